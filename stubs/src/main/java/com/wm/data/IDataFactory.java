/* Stand-in for the Integration Server: makes empty IData. */
package com.wm.data;

public final class IDataFactory {

	private IDataFactory() {}

	public static IData create() {
		return new IData();
	}
}
