/*
 * Base of the Admin API tests: each test gets a runtime reloaded from the seed, so nodes made by
 * an earlier test are gone, and deinit runs after it; the helpers send requests through the kept
 * router.
 */
package com.wm.pkg.art.adminapi;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethodRouter;
import com.wm.adapters.common.IResourceRouter;
import com.wm.adapters.common.ResourceRouter;

import org.junit.After;
import org.junit.Before;

import standin.ArtRuntime;

/** Starts each test as the start does: a freshly loaded runtime, the provider's init(), its router. */
public abstract class AdminAPITestBase {

	protected IResourceMethodRouter router;

	@Before
	public void start() throws Exception {
		ArtRuntime.load(ArtRuntime.SEED);
		ARTAdminAPIProvider.getInstance().init();
		router = ResourceRouter.getInstance().getRouter(IResourceRouter.AdapterClass.ART, "ART");
	}

	@After
	public void stop() {
		ARTAdminAPIProvider.getInstance().deinit();
	}

	protected IDataMap process(String type, String subType, Object... keysAndValues) throws AdminAPIException {
		return router.process(type, subType, map(keysAndValues));
	}

	/**
	 * Reads the arguments as key, value pairs: map("a", 1) gives {a=1}; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	protected static IDataMap map(Object... keysAndValues) {
		IDataMap map = new IDataMap();
		for(int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}
}
