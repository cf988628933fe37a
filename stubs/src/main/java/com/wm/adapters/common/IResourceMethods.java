/* Stand-in for the Integration Server: the methods of one Admin API resource. */
package com.wm.adapters.common;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;

public interface IResourceMethods {

	IDataMap create(IDataMap in) throws AdminAPIException;

	IDataMap update(IDataMap in) throws AdminAPIException;

	IDataMap stateChange(IDataMap in) throws AdminAPIException;

	IDataMap describe(IDataMap in) throws AdminAPIException;

	IDataMap describeCF(IDataMap in) throws AdminAPIException;

	IDataMap get(IDataMap in) throws AdminAPIException;

	IDataMap list(IDataMap in) throws AdminAPIException;

	IDataMap delete(IDataMap in) throws AdminAPIException;
}
