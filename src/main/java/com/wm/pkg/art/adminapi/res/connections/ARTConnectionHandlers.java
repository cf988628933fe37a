/*
 * Serves the "connection" resource by forwarding each operation, with its input map unchanged, to
 * the static method of the same name in ARTConnection. describeCF is the one exception and goes to
 * describeConnectionFactory. The class has no fields, so one instance can serve every request.
 */
package com.wm.pkg.art.adminapi.res.connections;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethods;

public class ARTConnectionHandlers implements IResourceMethods {

	@Override
	public IDataMap create(IDataMap in) throws AdminAPIException {
		return ARTConnection.create(in);
	}

	@Override
	public IDataMap update(IDataMap in) throws AdminAPIException {
		return ARTConnection.update(in);
	}

	@Override
	public IDataMap stateChange(IDataMap in) throws AdminAPIException {
		return ARTConnection.stateChange(in);
	}

	@Override
	public IDataMap describe(IDataMap in) throws AdminAPIException {
		return ARTConnection.describe(in);
	}

	@Override
	public IDataMap get(IDataMap in) throws AdminAPIException {
		return ARTConnection.get(in);
	}

	@Override
	public IDataMap list(IDataMap in) throws AdminAPIException {
		return ARTConnection.list(in);
	}

	@Override
	public IDataMap delete(IDataMap in) throws AdminAPIException {
		return ARTConnection.delete(in);
	}

	@Override
	public IDataMap describeCF(IDataMap in) throws AdminAPIException {
		return ARTConnection.describeConnectionFactory(in);
	}
}
