/* Stand-in for the Integration Server: runs the services registered by name. */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.concurrent.ConcurrentHashMap;

public final class Service {

	public interface Body {
		IData invoke(IData in) throws Exception;
	}

	private static final ConcurrentHashMap<NSName, Body> services = new ConcurrentHashMap<NSName, Body>();

	private Service() {}

	public static void register(String name, Body body) {
		services.put(NSName.create(name), body);
	}

	public static IData doInvoke(NSName name, IData in) throws Exception {
		Body body = services.get(name);
		if(body == null)
			throw new Exception("Service not found: " + name);
		return body.invoke(in);
	}
}
