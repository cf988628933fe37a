/* Stand-in for the Integration Server: Base64, handing on to java.util.Base64. */
package com.wm.util;

public final class Base64 {

	private Base64() {}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
