/*
 * Handles the "adapter" resource type: get delegates to ARTAdapters.get and ignores the request
 * map, while every other operation returns null and does nothing.
 */
package com.wm.pkg.art.adminapi.res.adapters;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethods;

public class ARTAdapterHandlers implements IResourceMethods {

	@Override
	public IDataMap create(IDataMap in) throws AdminAPIException {
		return null;
	}

	@Override
	public IDataMap update(IDataMap in) throws AdminAPIException {
		return null;
	}

	@Override
	public IDataMap stateChange(IDataMap in) throws AdminAPIException {
		return null;
	}

	@Override
	public IDataMap describe(IDataMap in) throws AdminAPIException {
		return null;
	}

	@Override
	public IDataMap describeCF(IDataMap in) throws AdminAPIException {
		return null;
	}

	/**
	 * The input map is not read, so parameters sent with the request do not change the result.
	 */
	@Override
	public IDataMap get(IDataMap in) throws AdminAPIException {
		return ARTAdapters.get();
	}

	@Override
	public IDataMap list(IDataMap in) throws AdminAPIException {
		return null;
	}

	@Override
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		return null;
	}
}
