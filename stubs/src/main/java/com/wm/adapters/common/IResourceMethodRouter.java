/* Stand-in for the Integration Server: routes a request to a resource's method. */
package com.wm.adapters.common;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;

public interface IResourceMethodRouter {

	IDataMap process(String type, String subType, IDataMap in) throws AdminAPIException;
}
