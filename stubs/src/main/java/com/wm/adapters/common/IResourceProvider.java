/* Stand-in for the Integration Server: holds the resources by type. */
package com.wm.adapters.common;

public interface IResourceProvider {

	void register(String type, IResourceMethods o);

	void deregister(String type);
}
