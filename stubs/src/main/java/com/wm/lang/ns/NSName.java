/* Stand-in for the Integration Server: the name of a namespace node or service. */
package com.wm.lang.ns;

public final class NSName {

	private final String name;

	private NSName(String name) {
		this.name = name;
	}

	public static NSName create(String name) {
		return new NSName(name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NSName && ((NSName) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
