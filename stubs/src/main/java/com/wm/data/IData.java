/* Stand-in for the Integration Server: IData, ordered key/value pairs. */
package com.wm.data;

import java.util.LinkedHashMap;

/**
 * In the Integration Server IData is an interface; here it is a LinkedHashMap, so equals compares
 * entries in order-free map fashion.
 */
public class IData extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public IDataCursor getCursor() {
		return new IDataCursor(this);
	}
}
