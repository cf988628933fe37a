/* Stand-in for the Integration Server: a cursor on one IData, read and written through IDataUtil. */
package com.wm.data;

public class IDataCursor {

	final IData data;

	IDataCursor(IData data) {
		this.data = data;
	}
}
