/* Stand-in for the Integration Server: reads and writes the IData behind a cursor. */
package com.wm.data;

public final class IDataUtil {

	private IDataUtil() {}

	public static Object get(IDataCursor cursor, String key) {
		return cursor.data.get(key);
	}

	public static void put(IDataCursor cursor, String key, Object value) {
		cursor.data.put(key, value);
	}

	public static String getString(IDataCursor cursor, String key) {
		Object value = cursor.data.get(key);
		return value instanceof String ? (String) value : null;
	}

	public static int getInt(IDataCursor cursor, String key, int defaultValue) {
		Object value = cursor.data.get(key);
		if(value instanceof Number)
			return ((Number) value).intValue();
		try {
			return value instanceof String ? Integer.parseInt(((String) value).trim()) : defaultValue;
		} catch(NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void putInt(IDataCursor cursor, String key, int value) {
		cursor.data.put(key, value);
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		Object value = cursor.data.get(key);
		return value instanceof IData[] ? (IData[]) value : null;
	}

	public static boolean contains(IDataCursor cursor, String key) {
		return cursor.data.containsKey(key);
	}

	public static void remove(IDataCursor cursor, String key) {
		cursor.data.remove(key);
	}
}
