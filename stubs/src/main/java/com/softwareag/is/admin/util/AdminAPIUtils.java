/* Stand-in for the Integration Server: request parameters and links of the Admin API. */
package com.softwareag.is.admin.util;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;

import java.net.HttpURLConnection;

public final class AdminAPIUtils {

	private AdminAPIUtils() {}

	public static String getRequiredStrParam(IDataMap in, String name) throws AdminAPIException {
		String value = in.getAsString(name);
		if(value == null || value.isEmpty())
			throw new AdminAPIException("Missing required parameter: " + name, HttpURLConnection.HTTP_BAD_REQUEST, null, null);
		return value;
	}

	public static IData makeLink(String name, String[] path, Object query, boolean absolute) {
		IData link = new IData();
		link.put("name", name);
		link.put("href", "/" + String.join("/", path));
		return link;
	}
}
