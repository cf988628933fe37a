/* Stand-in for the Integration Server: the one registry of resource routers. */
package com.wm.adapters.common;

import java.util.concurrent.ConcurrentHashMap;

public final class ResourceRouter implements IResourceRouter {

	private static final ResourceRouter instance = new ResourceRouter();

	private final ConcurrentHashMap<String, IResourceMethodRouter> routers = new ConcurrentHashMap<String, IResourceMethodRouter>();

	private ResourceRouter() {}

	public static ResourceRouter getInstance() {
		return instance;
	}

	@Override
	public void register(AdapterClass adapterClass, String name, IResourceMethodRouter router) {
		routers.put(adapterClass + "/" + name, router);
	}

	@Override
	public void deregister(AdapterClass adapterClass, String name) {
		routers.remove(adapterClass + "/" + name);
	}

	@Override
	public IResourceMethodRouter getRouter(AdapterClass adapterClass, String name) {
		return routers.get(adapterClass + "/" + name);
	}
}
