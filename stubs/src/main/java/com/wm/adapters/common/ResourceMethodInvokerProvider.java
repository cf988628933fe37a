/* Stand-in for the Integration Server: the invoker that calls the method named by a request's subType. */
package com.wm.adapters.common;

import java.util.HashMap;
import java.util.Map;

public final class ResourceMethodInvokerProvider {

	private static final Map<String, IResourceMethodInvoker> invokers = new HashMap<String, IResourceMethodInvoker>(Map.of(
			"create", IResourceMethods::create,
			"update", IResourceMethods::update,
			"stateChange", IResourceMethods::stateChange,
			"describe", IResourceMethods::describe,
			"describeCF", IResourceMethods::describeCF,
			"get", IResourceMethods::get,
			"list", IResourceMethods::list,
			"delete", IResourceMethods::delete));

	private ResourceMethodInvokerProvider() {}

	public static IResourceMethodInvoker getInvoker(String subType) {
		return invokers.get(subType);
	}
}
