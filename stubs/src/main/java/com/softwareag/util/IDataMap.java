/* Stand-in for the Integration Server: an IData read by key, as the Admin API hands it in and out. */
package com.softwareag.util;

import com.wm.data.IData;

import java.util.Map;

public class IDataMap extends IData {

	private static final long serialVersionUID = 1L;

	public IDataMap() {}

	public IDataMap(Map<String, ?> map) {
		if(map != null)
			putAll(map);
	}

	public IDataMap(IData data) {
		this((Map<String, ?>) data);
	}

	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public IData getAsIData(String key) {
		Object value = get(key);
		return value instanceof IData ? (IData) value : null;
	}

	public boolean getAsBoolean(String key) {
		Object value = get(key);
		return Boolean.TRUE.equals(value) || "true".equals(value);
	}
}
