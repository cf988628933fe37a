/*
 * Checks the provider as the router it registers: an adapter get answers the seed's adapters, each
 * known subType reaches the method of that name on any resource registered under a type, and
 * deinit takes the router out of the registry.
 */
package com.wm.pkg.art.adminapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethods;
import com.wm.adapters.common.IResourceRouter;
import com.wm.adapters.common.ResourceRouter;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class ARTAdminAPIProviderTest extends AdminAPITestBase {

	@Test
	public void adapterGetAnswersEachRegisteredAdapter() throws Exception {
		IDataMap adapters = process("adapter", "get");
		// Display names are the keys and adapter type names the values.
		assertEquals(map("Database Adapter", "DatabaseAdapter", "File Adapter", "FileAdapter"), adapters);
	}

	@Test
	public void startRoutesEachSubTypeToItsMethodAndDeinitRemovesAll() throws Exception {
		assertSame(ARTAdminAPIProvider.getInstance(), router);
		// The proxy answers the name of the method called and its input, so each routed call shows
		// where it went.
		IResourceMethods probe = (IResourceMethods) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IResourceMethods.class}, (proxy, method, args) -> map("method", method.getName(), "in", args[0]));
		ARTAdminAPIProvider.getInstance().register("probe", probe);
		IDataMap in = map("key", "value");
		for(String subType : new String[] {"create", "update", "stateChange", "describe", "describeCF", "get", "list", "delete"})
			assertEquals(map("method", subType, "in", in), router.process("probe", subType, in));
		// A subType outside the eight is expected to give null.
		assertNull(router.process("probe", "patch", in));

		ARTAdminAPIProvider.getInstance().deinit();
		assertNull(ResourceRouter.getInstance().getRouter(IResourceRouter.AdapterClass.ART, "ART"));
		assertThrows(NullPointerException.class, () -> router.process("adapter", "get", new IDataMap()));
	}
}
