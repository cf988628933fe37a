/* Stand-in for the Integration Server: a namespace node and its data. */
package com.wm.lang.ns;

import com.wm.data.IData;

public class NSNode {

	private final NSName name;

	private final IData data;

	public NSNode(NSName name, IData data) {
		this.name = name;
		this.data = data;
	}

	public NSName getNSName() {
		return name;
	}

	public IData getAsData() {
		return data;
	}
}
