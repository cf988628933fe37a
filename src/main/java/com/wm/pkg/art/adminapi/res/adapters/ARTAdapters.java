/*
 * Lists the adapters registered with the server by invoking pub.art:listRegisteredAdapters, and
 * returns them as a map from display name to adapter type name. Any failure is rethrown as an
 * AdminAPIException carrying HTTP 400.
 */
package com.wm.pkg.art.adminapi.res.adapters;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;

import java.net.HttpURLConnection;
import java.util.HashMap;

public final class ARTAdapters {
	private ARTAdapters() {}
	
	public static IDataMap get() throws AdminAPIException {
		try {
			HashMap<String, String> adapterMap = new HashMap<String, String>();
			IData result = Service.doInvoke(NSName.create("pub.art:listRegisteredAdapters"), IDataFactory.create());
			IDataCursor iDataCursor = result.getCursor();
			IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "registeredAdapterList");
	
			for(IData iData : iDataArray) {
				IDataCursor cursor2 = iData.getCursor();
				String adapterDisplayName = IDataUtil.getString(cursor2, "adapterDisplayName");
				String adapterTypeName = IDataUtil.getString(cursor2, "adapterTypeName");
				
				// Adapters with a null or empty display name are left out. If two adapters share a
				// display name, the one read later overwrites the earlier one.
				if(null != adapterDisplayName && !adapterDisplayName.isEmpty()) {
					adapterMap.put(adapterDisplayName, adapterTypeName);
				}
			}
			
			return new IDataMap(adapterMap);
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
}
