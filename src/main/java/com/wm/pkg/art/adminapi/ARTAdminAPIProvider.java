/*
 * Routes ART admin API requests to handler objects, one per resource type. init fills a static map
 * with four handlers keyed by resource type, then registers the singleton with the shared
 * ResourceRouter under the ART adapter class. deinit removes the same keys and deregisters it.
 * process picks the handler by type and an invoker by subtype, and the invoker runs that handler
 * against the input. init and deinit act through the static instance field, so getInstance must
 * have run first.
 */
package com.wm.pkg.art.adminapi;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethodInvoker;
import com.wm.adapters.common.IResourceMethodRouter;
import com.wm.adapters.common.IResourceMethods;
import com.wm.adapters.common.IResourceProvider;
import com.wm.adapters.common.IResourceRouter;
import com.wm.adapters.common.ResourceMethodInvokerProvider;
import com.wm.adapters.common.ResourceRouter;
import com.wm.pkg.art.adminapi.res.adapters.ARTAdapterHandlers;
import com.wm.pkg.art.adminapi.res.connections.ARTConnectionHandlers;
import com.wm.pkg.art.adminapi.res.listeners.ARTListenerHandlers;
import com.wm.pkg.art.adminapi.res.notifications.ARTNotificationsHandlers;

import java.util.HashMap;

public class ARTAdminAPIProvider implements IResourceProvider, IResourceMethodRouter {
	
	/**
	 * Static, so every caller shares one map from resource type to handler.
	 */
	private static HashMap<String, IResourceMethods> resources;
	
	private static ARTAdminAPIProvider instance = null;
	
	static {
		resources = new HashMap<String, IResourceMethods>();
	}
	
	private ARTAdminAPIProvider() {}
	
	/**
	 * Lazy creation under the class lock gives every caller the same object.
	 */
	public static synchronized ARTAdminAPIProvider getInstance() {
		if(instance == null)
			instance = new ARTAdminAPIProvider();
		
		return instance;
	}
	
	public synchronized void init() {
		instance.register("connection", new ARTConnectionHandlers());
		instance.register("listener", new ARTListenerHandlers());
		instance.register("notification", new ARTNotificationsHandlers());
		instance.register("adapter", new ARTAdapterHandlers());
		
		ResourceRouter.getInstance().register(IResourceRouter.AdapterClass.ART, "ART", instance);
	}
	
	public synchronized void deinit() {
		instance.deregister("connection");
		instance.deregister("listener");
		instance.deregister("notification");
		instance.deregister("adapter");
		
		ResourceRouter.getInstance().deregister(IResourceRouter.AdapterClass.ART, "ART");
	}
	
	/**
	 * Returns null when ResourceMethodInvokerProvider has no invoker for subType; otherwise the
	 * invoker's result is returned as is.
	 */
	public IDataMap process(String type, String subType, IDataMap in) throws AdminAPIException {
		IResourceMethods iResourceMethods = resources.get(type);
		IResourceMethodInvoker invoker = ResourceMethodInvokerProvider.getInvoker(subType);
		if(null != invoker)
			return invoker.execute(iResourceMethods, in);
	
		return null;
    }
	
	/**
	 * Putting a type that is already present replaces its earlier handler.
	 */
	public void register(String type, IResourceMethods o) {
		resources.put(type, o);
	}
	
	public void deregister(String type) {
		resources.remove(type);
	}

}
