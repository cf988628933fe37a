/* Stand-in for the Integration Server: calls one method of a resource. */
package com.wm.adapters.common;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;

public interface IResourceMethodInvoker {

	IDataMap execute(IResourceMethods methods, IDataMap in) throws AdminAPIException;
}
