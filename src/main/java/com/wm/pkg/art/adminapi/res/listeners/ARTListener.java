/*
 * Serves listener administration requests for the adapter runtime as static operations. Each takes
 * an IDataMap request, copies the needed fields into a fresh IData pipeline and invokes a named
 * Integration Server service, then returns that service's output or a map reshaped from it. get
 * and list first find the requested adapter type among the entries of
 * ARTConnection.listRegisteredAdapterService whose value is true, then call listAdapterListeners
 * and, per listener, decode the namespace node's IRTNODE_PROPERTY string through the private
 * readers. create and update rewrite numeric settings as ints before forwarding them, and
 * exceptions raised inside each try block become a 400 AdminAPIException that carries the cause.
 */
package com.wm.pkg.art.adminapi.res.listeners;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.util.AdminAPIUtils;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.adminapi.res.connections.ARTConnection;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class ARTListener {
	
	/**
	 * Only the exact, case-sensitive action "enable" enables; any other value, such as "Enable" or
	 * "stop", invokes disableListener. The request key listenerAlias is sent to the service under
	 * the name listenerName.
	 */
	public static IDataMap stateChange(IDataMap in) throws AdminAPIException {
		String listenerName = AdminAPIUtils.getRequiredStrParam(in, "listenerAlias");
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action"));
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IData result = null;
			IDataUtil.put(cursor, "listenerName", listenerName);
			if (enable) {
				result = Service.doInvoke(NSName.create("pub.art.listener:enableListener"), input);
			} else {
				result = Service.doInvoke(NSName.create("pub.art.listener:disableListener"), input);
			}
			// The invoked service's output is returned wrapped as is, with no reshaping.
			return new IDataMap(result);
		} catch (Exception e) {
			// The exception's localized message becomes the API error text, with HTTP 400 and the
			// original exception attached as the cause.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	/**
	 * Removes the listener node by passing the alias as listenerName to deleteListenerNode and
	 * returns that service's output.
	 */
	public static IDataMap delete(IDataMap in) throws AdminAPIException {
		String listenerName = AdminAPIUtils.getRequiredStrParam(in, "listenerAlias");
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerName", listenerName);
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.listener:deleteListenerNode"), input));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}

	}

	/**
	 * The five private readers share one pattern: take the IRTNODE_PROPERTY string from the node
	 * data, decode it with ARTConnection.stringToIDataNodeProperties, then read a single key. Each
	 * call decodes the string again, so get and list decode it five times per listener. This
	 * reader returns null when the string is absent, when decoding gives null, or when the key is
	 * missing.
	 */
	private static String getListenerTemplateFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString(connPropertiesCursor, "listenerClassName");
			}
		}
		return null;
	}

	private static String getListenerStateFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString(connPropertiesCursor, "listenerEnabled");
			}
		}
		return null;
	}

	/**
	 * Yields 0 when the property string is absent, when decoding gives null, or when
	 * retryBackoffTimeout is missing, so an unset value and a configured 0 look the same to
	 * callers.
	 */
	private static int getListenerRetryBackoffTimeoutFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getInt(connPropertiesCursor, "retryBackoffTimeout", 0);
			}
		}
		return 0;
	}

	/**
	 * Same fallback to 0 as the backoff reader, here for retryLimit.
	 */
	private static int getListenerRetryLimitFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getInt(connPropertiesCursor, "retryLimit", 0);
			}
		}
		return 0;
	}

	/**
	 * Returns the nested IData stored under listenerProperties, or null on any of the same missing
	 * cases.
	 */
	private static IData getListenerProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
		if (null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if (null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return (IData) IDataUtil.get(connPropertiesCursor, "listenerProperties");
			}
		}
		return null;
	}

	/**
	 * Builds one flat detail map for a single listener. If the adapter type has no entry with
	 * value true, or no listener of that type has the given alias, the result is an empty map, not
	 * an error.
	 */
	public static IDataMap get(IDataMap in) throws AdminAPIException {
		String listener = AdminAPIUtils.getRequiredStrParam(in, "listenerAlias");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

		try {
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap outCM = new IDataMap();
			for (Entry<String, Boolean> entry : entrySet) {
				// The adapter-type match is exact string equality, so the loop acts on at most one
				// entry.
				if (entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					IData result = Service.doInvoke(NSName.create("pub.art.listener:listAdapterListeners"), input);
					IDataCursor resultCursor = result.getCursor();
					IData[] dataArray = IDataUtil.getIDataArray(resultCursor, "listenerDataList");
					if (dataArray != null) {
						for (IData listenerData : dataArray) {
							IDataCursor cursor2 = listenerData.getCursor();
							String listenerName = IDataUtil.getString(cursor2, "listenerNodeName");
							// The alias must equal listenerNodeName exactly; the break stops the
							// scan at the first match.
							if (listenerName.equals(listener)) {
								String pkgName = IDataUtil.getString(cursor2, "packageName");
								// The alias itself serves as the full namespace name for the node
								// lookup, so node properties come from the namespace and not from
								// the list service's data.
								NSNode node = Namespace.current().getNode(NSName.create(listener));
								IData asData = node.getAsData();
								String listenerTemplate = getListenerTemplateFromProperties(asData);
								IData listenerProperties = getListenerProperties(asData);
								IDataMap listenerPropertiesMap = new IDataMap(listenerProperties);
								String listenerState  = getListenerStateFromProperties(asData);
								int retryBackoffTimeout  = getListenerRetryBackoffTimeoutFromProperties(asData);
								int retryLimit  = getListenerRetryLimitFromProperties(asData);

								// Retry values go out as ints that fall back to 0, while
								// listenerEnabled stays the raw string from the properties, or
								// null.
								outCM.put("listenerNodeName", listenerName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adapterType);
								outCM.put("listenerClassName", listenerTemplate);
								outCM.put("listenerEnabled", listenerState);
								outCM.put("retryBackoffTimeout", retryBackoffTimeout);
								outCM.put("retryLimit", retryLimit);
								outCM.put("listenerProperties", listenerPropertiesMap);
								break;
							}
						}
					}
				}
			}
			return outCM;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Returns one of two shapes. With expand, each listener's detail map is stored under its own
	 * name. Without it, the map holds one "listeners" array of links; for adapter type T and
	 * listener pkg:L1, the link path is admin, adapters, listener, T, pkg:L1.
	 */
	public static IDataMap list(IDataMap in) throws AdminAPIException {

		boolean expand = in.getAsBoolean("expand");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		List<IData> listenerList = new ArrayList<>();
		IDataMap resultLM = new IDataMap();
		try {
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			for (Entry<String, Boolean> entry : entrySet) {
				if (entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					IData result = Service.doInvoke(NSName.create("pub.art.listener:listAdapterListeners"), input);
					IDataCursor resultCursor = result.getCursor();
					IData[] dataArray = IDataUtil.getIDataArray(resultCursor, "listenerDataList");
					if (dataArray != null) {
						for (IData listenerData : dataArray) {
							IDataCursor cursor2 = listenerData.getCursor();
							String listenerName = IDataUtil.getString(cursor2, "listenerNodeName");
							// The expanded branch repeats the detail assembly of get, so a change
							// to the output keys should be made in both places.
							if (expand) {
								String pkgName = IDataUtil.getString(cursor2, "packageName");
								NSNode node = Namespace.current().getNode(NSName.create(listenerName));
								IData asData = node.getAsData();
								String listenerTemplate = getListenerTemplateFromProperties(asData);
								IData listenerProperties = getListenerProperties(asData);
								IDataMap listenerPropertiesMap = new IDataMap(listenerProperties);
								String listenerState  = getListenerStateFromProperties(asData);
								int retryBackoffTimeout  = getListenerRetryBackoffTimeoutFromProperties(asData);
								int retryLimit  = getListenerRetryLimitFromProperties(asData);
								
								IDataMap outCM = new IDataMap();
								outCM.put("listenerNodeName", listenerName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adapterType);
								outCM.put("listenerClassName", listenerTemplate);
								outCM.put("listenerEnabled", listenerState);
								outCM.put("retryBackoffTimeout", retryBackoffTimeout);
								outCM.put("retryLimit", retryLimit);
								outCM.put("listenerProperties", listenerPropertiesMap);
								// Listeners are keyed by name, so a later listener with the same
								// name replaces the earlier entry.
								resultLM.put(listenerName, outCM);
							}else {
								String[] path = { "admin", "adapters", "listener", adapterType, listenerName };
								IData listenerLink = AdminAPIUtils.makeLink(listenerName, path, null, false);
								listenerList.add(listenerLink);
							}
							
						}
					}
				}
			}
			// The links array is added only in link mode. When nothing matches it is still present
			// as an empty array, whereas expanded mode then returns an empty map.
			if(!expand) {
				IData[] cmArray = new IData[listenerList.size()];
				resultLM.put("listeners", listenerList.toArray(cmArray));
			}
			return resultLM;

		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	/**
	 * Returns the template's adapter and listener type names and a templateProperties map keyed by
	 * each property's systemName, every value an empty string. Duplicate systemNames collapse into
	 * one key, and a missing templateProperties array yields an empty map.
	 */
	public static IDataMap describe(IDataMap in) throws AdminAPIException {

		String listenerTemplate = AdminAPIUtils.getRequiredStrParam(in, "listenerTemplate");
		IDataMap resultCM = new IDataMap();
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerTemplate", listenerTemplate);
			IData result = Service.doInvoke(NSName.create("wm.art.dev.listener:fetchListenerTemplateMetadata"), input);
			IDataCursor resultCursor = result.getCursor();
			resultCM.put("adapterTypeName", IDataUtil.getString(resultCursor, "adapterTypeName"));
			resultCM.put("listenerTypeName", IDataUtil.getString(resultCursor, "listenerTypeName"));
			IData[] dataArray = IDataUtil.getIDataArray(resultCursor, "templateProperties");
			IDataMap outCP = new IDataMap();
			if (dataArray != null) {
				for (IData templateProperty : dataArray) {
					IDataCursor cursor2 = templateProperty.getCursor();
					String systemName = IDataUtil.getString(cursor2, "systemName");
					outCP.put(systemName, "");
				}
			}
			resultCM.put("templateProperties", outCP);
			return resultCM;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

	/**
	 * Lists the listenerTypeName of each listener type the service returns for the adapter. When
	 * the service returns no listenerTypes array, the listenerTypeName key is left out of the
	 * result instead of holding an empty list.
	 */
	public static IDataMap describeListenerTemplate(IDataMap in) throws AdminAPIException {

		String adapterTypeName = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		IDataMap outCM = new IDataMap();
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
			IData result = Service.doInvoke(NSName.create("wm.art.admin:retrieveListenerTypes"), input);
			IDataCursor resultCursor = result.getCursor();
			IData[] dataArray = IDataUtil.getIDataArray(resultCursor, "listenerTypes");
			if (dataArray != null) {
				ArrayList<String> list = new ArrayList<>();
				for (IData listenerType : dataArray) {
					IDataCursor cursor2 = listenerType.getCursor();
					String listenerTypeName = IDataUtil.getString(cursor2, "listenerTypeName");
					list.add(listenerTypeName);
				}
				outCM.put("listenerTypeName", list);
			}
			return outCM;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Rewrites the caller's settings IData in place and does nothing for null. For each of
	 * retryLimit, retryBackoffTimeout, waitInterval and backoutThreshhold that is present, the
	 * value is read with getInt using a default of 0 and stored back as an int, so "3" becomes 3.
	 * Absent keys are not added.
	 */
	private static void updateListenerAttributes(IData setting) {		
		if(setting == null)
			return;
		IDataCursor cursor2 = setting.getCursor();
		int retryLimit = 0, retryBackoffTimeout = 0, waitInterval = 0, backoutThreshhold = 0;
		if (IDataUtil.contains(cursor2, "retryLimit")) {
			retryLimit = IDataUtil.getInt(cursor2, "retryLimit", 0);
			// Removing the key before putInt leaves one entry holding the int in place of the
			// original value.
			IDataUtil.remove(cursor2, "retryLimit");
			IDataUtil.putInt(cursor2, "retryLimit", retryLimit);
		}
		if (IDataUtil.contains(cursor2, "retryBackoffTimeout")) {
			retryBackoffTimeout = IDataUtil.getInt(cursor2, "retryBackoffTimeout", 0);
			IDataUtil.remove(cursor2, "retryBackoffTimeout");
			IDataUtil.putInt(cursor2, "retryBackoffTimeout", retryBackoffTimeout);
		}
		if (IDataUtil.contains(cursor2, "waitInterval")) {
			waitInterval = IDataUtil.getInt(cursor2, "waitInterval", 0);
			IDataUtil.remove(cursor2, "waitInterval");
			IDataUtil.putInt(cursor2, "waitInterval", waitInterval);
		}

		if (IDataUtil.contains(cursor2, "backoutThreshhold")) {
			backoutThreshhold = IDataUtil.getInt(cursor2, "backoutThreshhold", 0);
			IDataUtil.remove(cursor2, "backoutThreshhold");
			IDataUtil.putInt(cursor2, "backoutThreshhold", backoutThreshhold);
		}
	}

	/**
	 * Settings are rewritten before the other fields are read. None of these fields goes through
	 * getRequiredStrParam here, so a missing value is forwarded as null to createListenerNode.
	 */
	public static IDataMap create(IDataMap in) throws AdminAPIException {
		IData listenerPropertiesMap = in.getAsIData("listenerSettings");
		updateListenerAttributes(listenerPropertiesMap);
		String listenerName = in.getAsString("listenerName");
		String packageName = in.getAsString("packageName");
		String connectionAlias = in.getAsString("connectionAlias");
		String listenerTemplate = in.getAsString("listenerTemplate");

		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerName", listenerName);
			IDataUtil.put(cursor, "packageName", packageName);
			IDataUtil.put(cursor, "connectionAlias", connectionAlias);
			IDataUtil.put(cursor, "listenerTemplate", listenerTemplate);
			IDataUtil.put(cursor, "listenerSettings", listenerPropertiesMap);
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.listener:createListenerNode"), input));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	
	}

	/**
	 * Only listenerName is required; connectionAlias and listenerSettings may be null and are
	 * forwarded as is. The settings rewrite runs before the required-name check, so it has already
	 * happened even when that check fails.
	 */
	public static IDataMap update(IDataMap in) throws AdminAPIException {
		String connectionAlias = in.getAsString("connectionAlias");
		IData listenerSettingsMap = in.getAsIData("listenerSettings");
		updateListenerAttributes(listenerSettingsMap);
		String listenerName = AdminAPIUtils.getRequiredStrParam(in, "listenerName");
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "listenerName", listenerName);
			IDataUtil.put(cursor, "connectionAlias", connectionAlias);
			IDataUtil.put(cursor, "listenerSettings", listenerSettingsMap);
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.listener:updateListenerNode"), input));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}

}
