/* Stand-in for the Integration Server: the routers registered by adapter class and name. */
package com.wm.adapters.common;

public interface IResourceRouter {

	enum AdapterClass { ART }

	void register(AdapterClass adapterClass, String name, IResourceMethodRouter router);

	void deregister(AdapterClass adapterClass, String name);

	IResourceMethodRouter getRouter(AdapterClass adapterClass, String name);
}
