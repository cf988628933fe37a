/*
 * Fits the listener resource to the IResourceMethods interface by forwarding each callback, with
 * its input and result unchanged, to the matching static method of ARTListener.
 */
package com.wm.pkg.art.adminapi.res.listeners;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethods;

public class ARTListenerHandlers implements IResourceMethods {

	@Override
	public IDataMap create(IDataMap in) throws AdminAPIException {
	
		return ARTListener.create(in);
	}

	@Override
	public IDataMap update(IDataMap in) throws AdminAPIException {
		
		return ARTListener.update(in);
	}

	@Override
	public IDataMap stateChange(IDataMap in) throws AdminAPIException {
	
		return ARTListener.stateChange(in);
	}

	@Override
	public IDataMap describe(IDataMap in) throws AdminAPIException {
	
		return ARTListener.describe(in);
	}

	/**
	 * describeCF goes to describeListenerTemplate, which lists the listener types of an adapter,
	 * and not to describe, which reads one template's property names.
	 */
	@Override
	public IDataMap describeCF(IDataMap in) throws AdminAPIException {
		
		return ARTListener.describeListenerTemplate(in);
	}

	@Override
	public IDataMap get(IDataMap in) throws AdminAPIException {
		
		return ARTListener.get(in);
	}

	@Override
	public IDataMap list(IDataMap in) throws AdminAPIException {
		
		return ARTListener.list(in);
	}

	@Override
	public IDataMap delete(IDataMap in) throws AdminAPIException {

		return ARTListener.delete(in);
	}

		
}
