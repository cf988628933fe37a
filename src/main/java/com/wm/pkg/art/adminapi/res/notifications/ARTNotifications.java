/*
 * Serves admin requests for adapter notifications of two kinds, listener and polling: enabling or
 * disabling one, deleting one, fetching one, and listing those of an adapter type. Each public
 * entry reads required string parameters from the request map, builds an IData input keyed by
 * notificationName or adapterTypeName, and invokes a named server service. Any exception thrown
 * inside that work is rethrown as an AdminAPIException with HTTP 400. The get and list paths first
 * check that the adapter type is registered with a true flag. They then fetch each notification's
 * namespace node and decode its IRTNODE_PROPERTY string through ARTConnection to read the template
 * class, adapter type, suspend status and extended status.
 */
package com.wm.pkg.art.adminapi.res.notifications;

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
import java.util.Map;
import java.util.Set;

/**
 * Holds only static operations and no fields, so calls share no state and may run in any order.
 */
public class ARTNotifications {
	
	/**
	 * A Method will enable or disable any ART polling notification based on state.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap pollingNotificationStateChange(IDataMap in) throws AdminAPIException{
		// Both parameters are read before the try block, so a missing one surfaces as the
		// AdminAPIException from getRequiredStrParam rather than being rewrapped below.
		String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
		// The match is exact and case-sensitive, so any action other than "enable", such as
		// "Enable" or "start", takes the disable branch.
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action"));
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IData result = null;
			// The invoked services expect the alias under the key notificationName, not the
			// request's notificationAlias.
			IDataUtil.put(cursor, "notificationName", notifName);
			if(enable) {
				result = Service.doInvoke(NSName.create("pub.art.notification:enablePollingNotification"), input);
			} else {
				result = Service.doInvoke(NSName.create("pub.art.notification:disablePollingNotification"), input);
			}
			// The service's output is wrapped and handed back to the caller, whereas the listener
			// variant discards it.
			return new IDataMap(result);
		} catch(Exception e) {
			// Every failure from the service call, including lookup of an unknown alias, is
			// reported as a bad request, with the original exception kept as the cause.
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * This method will update the state of the ART notification
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static  IDataMap stateChange(IDataMap in) throws AdminAPIException {
		// Only the exact value "listener" selects the listener path; every other node value,
		// "polling" or not, goes to the polling path.
		return ("listener".equals(AdminAPIUtils.getRequiredStrParam(in, "node")))? listenerNotificationStateChange(in) : pollingNotificationStateChange(in);
	}
	
	/**
	 * A Method will enable or disable any ART Listener notification based on state.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap listenerNotificationStateChange(IDataMap in) throws AdminAPIException{
		String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action"));
		
		// The invoked service's output is ignored, so a successful call returns this empty map.
		IDataMap outCM = new IDataMap();
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "notificationName", notifName);
			if(enable) {
				Service.doInvoke(NSName.create("pub.art.notification:enableListenerNotification"), input);
			} else {
				Service.doInvoke(NSName.create("pub.art.notification:disableListenerNotification"), input);
			}
			return outCM;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * A Method will delete any ART polling and ART listener notification based on notification node.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap delete(IDataMap in) throws AdminAPIException {
		String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
		String node = AdminAPIUtils.getRequiredStrParam(in, "node");
		IDataMap outCM = new IDataMap();
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "notificationName", notifName);
			// Unlike stateChange, node values other than "listener" and "polling" invoke no
			// service at all, yet still return the empty map as success.
			if("listener".equals(node)) {
				Service.doInvoke(NSName.create("wm.art.dev.notification:deleteListenerNotificationNode"), input);
			} else if("polling".equals(node)) {
				Service.doInvoke(NSName.create("wm.art.dev.notification:deletePollingNotificationNode"), input);
			}
			return outCM;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * A Private method which will get Notification Template from Properties
	 * @param nodeIData
	 * @return NotificationTemplate
	 */
	private static String getNotificationTemplateFromProperties(IData nodeIData) {
		// Yields null when the node has no IRTNODE_PROPERTY string or decoding it gives null;
		// otherwise yields the decoded notificationClassName, which may itself be absent.
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties( encodedProperties );
			if(null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString( connPropertiesCursor, "notificationClassName" );
			}
		}
		return null;
	}
	
	/**
	 * A Private method which will get Adapter Type Name
	 * @param nodeIData
	 * @return AdapterTypeName
	 */
	private static String getAdapterTypeNameFromProperties(IData nodeIData) {
		// Uses the same decoding as the template lookup but reads adapterTypeName; each helper
		// decodes the property string again, so one node is decoded once per helper called.
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties( encodedProperties );
			if(null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString( connPropertiesCursor, "adapterTypeName" );
			}
		}
		return null;
	}
	
	/**
	 * A Private method which will get Suspend Status
	 * @param nodeIData
	 * @return SuspendStatus
	 */
	private static String getSuspendStatusFromProperties(IData nodeIData) {
		// Reads suspendStatus as a string from the decoded properties, with the same null results
		// when the property string is absent or undecodable.
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null != encodedProperties) {
			IData nodeProperties = ARTConnection.stringToIDataNodeProperties( encodedProperties );
			if(null != nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				return IDataUtil.getString( connPropertiesCursor, "suspendStatus" );
			}
		}
		return null;
	}

	/**
	 * A Private method which will get Notification Extended Status Properties
	 * @param nodeIData
	 * @return
	 */
	private static IData getNotificationExtendedStatusProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties =  IDataUtil.getString(cursor,"IRTNODE_PROPERTY");
		if(null != encodedProperties){
			IData nodeProperties =  ARTConnection.stringToIDataNodeProperties(encodedProperties);
			if(null != nodeProperties){
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				// extendedStatus is held as a nested IData rather than a string; a value of
				// another type makes the cast throw, which the calling method turns into HTTP 400.
				return (IData) IDataUtil.get(connPropertiesCursor, "extendedStatus");
			}
		}
		return null;
	}
	
	/**
	 * A Method will return an ART Polling Notification for a specific adapterTypeName and notificationAlias.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap getPollingNotification(IDataMap in) throws AdminAPIException{
		String notName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

		try {
			// Each registered adapter type name is paired with a Boolean flag. Only an entry whose
			// flag is true and whose key equals the requested type is queried, so an unknown or
			// flagged-off type yields an empty map.
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap outCM = new IDataMap();
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					// Lists all polling notifications of the adapter type; each element of
					// notificationDataList carries at least notificationNodeName and packageName.
					IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
					
					if(iDataArray != null ) {
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
							
							// The requested alias is compared exactly against the full node name
							// returned by the service.
							if(notifName.equals(notName)) {
								String pkgName = IDataUtil.getString(cursor2, "packageName");
								// The alias doubles as a namespace name, and the node found there
								// holds the encoded properties from which the remaining output
								// fields come.
								NSNode node = Namespace.current().getNode(NSName.create(notName));
								IData asData = node.getAsData();
								String notificationTemplate = getNotificationTemplateFromProperties(asData);
								String adptTypeName = getAdapterTypeNameFromProperties(asData);
								IData extendStatusProperties =  getNotificationExtendedStatusProperties(asData);
								IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
								
								outCM.put("notificationNodeName", notifName);
								outCM.put("packageName", pkgName);
								// This adapter type comes from the node's own properties, not from
								// the request parameter.
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("notificationClassName", notificationTemplate);
								outCM.put("notificationProperties", extendStatusPropertiesMap);
								outCM.put("suspendStatus", getSuspendStatusFromProperties(asData));
								// Stops at the first matching name; since map keys are unique, no
								// other adapter entry can match afterwards, so at most one
								// notification is returned.
								break;
							}
						}
					}
				}
			}
			// When nothing matched, the caller gets an empty map rather than an error.
			return outCM;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * A Method will return an ART Listener Notification for a specific adapterTypeName and notificationAlias.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap getListenerNotification(IDataMap in) throws AdminAPIException {
		String notName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

		try {
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap outCM = new IDataMap();
			for(Map.Entry<String, Boolean> entry: entrySet) {
				// Same adapter filter as the polling lookup: only the requested type, and only
				// when its registration flag is true.
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					// Differs from getPollingNotification only in the listing service queried; the
					// output keys and the first-match rule are identical.
					IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterListenerNotifications"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
					
					if(iDataArray != null ) {
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
							
							if(notifName.equals(notName)) {
								String pkgName = IDataUtil.getString(cursor2, "packageName");
								NSNode node = Namespace.current().getNode(NSName.create(notName));
								IData asData = node.getAsData();
								String notificationTemplate = getNotificationTemplateFromProperties(asData);
								String adptTypeName = getAdapterTypeNameFromProperties(asData);
								IData extendStatusProperties =  getNotificationExtendedStatusProperties(asData);
								IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
								
								
								outCM.put("notificationNodeName", notifName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("notificationClassName", notificationTemplate);
								outCM.put("notificationProperties", extendStatusPropertiesMap);
								outCM.put("suspendStatus", getSuspendStatusFromProperties(asData));
								break;
							}
						}
					}
				}
			}
			return outCM;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * A Method will return an ART Listener/polling Notification for a specific adapterTypeName and notificationAlias.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap get(IDataMap in) throws AdminAPIException {
		// Same routing as stateChange: only "listener" selects listener lookup, and every other
		// node value falls through to polling.
		return ("listener".equals(AdminAPIUtils.getRequiredStrParam(in, "node")))? getListenerNotification(in) : getPollingNotification(in);
	}
	
	/**
	 * A Method will return a list of ART Listener/Polling  notification for a given adapter type.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap list(IDataMap in) throws AdminAPIException {
		// Routes on the node parameter exactly as get and stateChange do.
		return ("listener".equals(AdminAPIUtils.getRequiredStrParam(in, "node")))? listListenerNotifications(in) : listPollingNotifications(in);
	}
	
	/**
	 * A Method will return a list of ART Polling notification for a given adapter type.
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap listPollingNotifications(IDataMap in) throws AdminAPIException {
		// expand selects the output shape: full details keyed by node name, or a compact array of
		// links under notifications.
		boolean expand = in.getAsBoolean("expand");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		
		try {
			// An adapter type that is missing or flagged false leaves the loop idle, so the result
			// is an empty map in expanded mode or an empty notifications array otherwise.
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap resultCM = new IDataMap();
			List<IData> notList = new ArrayList<IData>();
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
					
					if(iDataArray != null ) {
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
							String pkgName = IDataUtil.getString(cursor2, "packageName");
							// Every listed node is resolved and decoded in both modes, because
							// even a link needs the adapter type read from the node's properties.
							NSNode node = Namespace.current().getNode(NSName.create(notifName));
							IData asData = node.getAsData();
							String notificationTemplate = getNotificationTemplateFromProperties(asData);
							String adptTypeName = getAdapterTypeNameFromProperties(asData);
							
							if(expand) {
								IDataMap outCM = new IDataMap();
								IData extendStatusProperties =  getNotificationExtendedStatusProperties(asData);
								IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
								
								outCM.put("notificationNodeName", notifName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("notificationClassName", notificationTemplate);
								outCM.put("notificationProperties", extendStatusPropertiesMap);
								outCM.put("suspendStatus", getSuspendStatusFromProperties(asData));
								// Each notification's map goes under its own node name, so the
								// expanded result has one key per notification and no
								// notifications array. A repeated name would overwrite the earlier
								// entry.
								resultCM.put(notifName, outCM);
							} else {
								// The link path segments are admin, adapters, notification, the
								// node's own adapter type and the node name. For a node of type T
								// named a:b this gives segments admin, adapters, notification, T,
								// a:b.
								String[] path = {"admin", "adapters", "notification", adptTypeName, notifName};
								IData notLink = AdminAPIUtils.makeLink(notifName, path, null, false);
								notList.add(notLink);
							}
						}
					}
				}
			}
			// The links are written only in compact mode, so expanded results never carry a
			// notifications key.
			if(!expand) {
				// Sizing the array to the list's length lets toArray fill it in place; an empty
				// list gives a zero-length array.
				IData[] cmArray = new IData[notList.size()];
				resultCM.put("notifications", notList.toArray(cmArray));
			}
			return resultCM;

		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Mirrors listPollingNotifications but enumerates listener notifications. The output shapes
	 * and the admin/adapters/notification link prefix are the same, so links for both kinds share
	 * one path form.
	 */
	public static IDataMap listListenerNotifications(IDataMap in) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		
		try {
			HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdapterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap resultCM = new IDataMap();
			List<IData> notList = new ArrayList<IData>();
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					// Only this service name differs from the polling listing; the rest of the
					// loop is identical.
					IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterListenerNotifications"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
					
					if(iDataArray != null ) {
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
							String pkgName = IDataUtil.getString(cursor2, "packageName");
							NSNode node = Namespace.current().getNode(NSName.create(notifName));
							IData asData = node.getAsData();
							String notificationTemplate = getNotificationTemplateFromProperties(asData);
							String adptTypeName = getAdapterTypeNameFromProperties(asData);
							
							if(expand) {
								IDataMap outCM = new IDataMap();
								IData extendStatusProperties =  getNotificationExtendedStatusProperties(asData);
								IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
								
								outCM.put("notificationNodeName", notifName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("notificationClassName", notificationTemplate);
								outCM.put("notificationProperties", extendStatusPropertiesMap);
								outCM.put("suspendStatus", getSuspendStatusFromProperties(asData));
								resultCM.put(notifName, outCM);
							} else {
								String[] path = {"admin", "adapters", "notification", adptTypeName, notifName};
								IData notLink = AdminAPIUtils.makeLink(notifName, path, null, false);
								notList.add(notLink);
							}
						}
					}
				}
			}
			// With no matching adapter or no notifications, compact mode still returns an empty
			// notifications array.
			if(!expand) {
				IData[] cmArray = new IData[notList.size()];
				resultCM.put("notifications", notList.toArray(cmArray));
			}
			return resultCM;
		} catch(Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
}
