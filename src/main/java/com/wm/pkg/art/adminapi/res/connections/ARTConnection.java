/*
 * Carries out the connection operations of the ART admin API by invoking server services through
 * Service.doInvoke and reshaping their IData output into IDataMap replies. get, list and describe
 * first check the requested adapter type against the names returned by
 * listRegisteredAdapterService, so an unregistered type yields an empty reply rather than an
 * error. get and list then load each connection's namespace node and decode its encoded
 * IRTNODE_PROPERTY value through four private helpers. create, update, stateChange and delete each
 * pass their parameters straight to one service. Failures inside the service calls are rethrown as
 * AdminAPIException with HTTP 400, and required-parameter checks run before the try blocks.
 */
package com.wm.pkg.art.adminapi.res.connections;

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
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ARTConnection {
	
	/**
	 * Builds the set of registered adapter type names, each mapped to true, from
	 * pub.art:listRegisteredAdapters. If the call or the reading of its result throws, the map
	 * built so far is returned, possibly empty. In that case get, list and describe find no match
	 * and return empty replies.
	 */
	public static HashMap<String, Boolean> listRegisteredAdapterService() {
		HashMap<String, Boolean> adapterMap = new HashMap<String, Boolean>();
		
		try {
			IData result = Service.doInvoke(NSName.create("pub.art:listRegisteredAdapters"), IDataFactory.create());
			IDataCursor iDataCursor = result.getCursor();
			IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "registeredAdapterList");
			
			for(IData iData : iDataArray) {
				IDataCursor cursor2 = iData.getCursor();
				String adapterTypeName = IDataUtil.getString(cursor2, "adapterTypeName");
				
				// Null or empty type names are skipped, so every key works in the callers' equals
				// checks and every value is true.
				if(null !=  adapterTypeName && !adapterTypeName.isEmpty()) {
					adapterMap.put(adapterTypeName, true);
				}
			}
		} catch (Exception e) {
			
		}
		
		return adapterMap;
	}
	
	/**
	 * Turns the string into UTF-8 bytes, Base64-decodes them and reads the bytes as a binary-coded
	 * IData. Any Throwable, including one from a null str or malformed input, gives null instead
	 * of an exception. The property helpers below treat that null as having no properties.
	 */
	public static IData stringToIDataNodeProperties(String str) {
        ByteArrayInputStream bis = null;
        
        try {
            IDataBinCoder coder = new IDataBinCoder();
            bis = new ByteArrayInputStream(Base64.decode(str.getBytes("UTF-8")));
            return coder.decode(bis);
        } catch (Throwable t) {
            return null;
        } finally {
            // The stream is closed on every path, and an error while closing is ignored so it
            // cannot replace the decoded result.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable t) {}

                bis = null;
            }
        }
    }
	
	/**
	 * Returns the connectionProperties child of the decoded node properties, or null when
	 * IRTNODE_PROPERTY is missing or does not decode. Each of the four helpers decodes the
	 * property again on its own, so get and list decode one node four times.
	 */
	private static IData getConnectionProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
        
        if(null != encodedProperties) {
	        IData nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
	        
	        if(null != nodeProperties) {
	        	IDataCursor connPropertiesCursor = nodeProperties.getCursor();
	            return (IData) IDataUtil.get(connPropertiesCursor, "connectionProperties");
	        }
		}
         
        return null;
	}
	
	/**
	 * Same decoding as getConnectionProperties, but returns the connectionFactoryTypeName string,
	 * or null under the same conditions.
	 */
	private static String getConnectionFactoryTypeNameFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
        
        if(null != encodedProperties) {
	        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
	        
	        if(null != nodeProperties) {
	        	IDataCursor connPropertiesCursor = nodeProperties.getCursor();
	            return IDataUtil.getString(connPropertiesCursor,"connectionFactoryTypeName");
	        }
		}
         
        return null;
	}
	
	/**
	 * Returns the adapterTypeName recorded in the node's own properties; list uses it in link
	 * paths in place of the requested type.
	 */
	private static String getAdapterTypeNameFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
        
        if(null != encodedProperties) {
	        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
	        
	        if(null != nodeProperties) {
	        	IDataCursor connPropertiesCursor = nodeProperties.getCursor();
	            return IDataUtil.getString(connPropertiesCursor,"adapterTypeName");
	        }
		}
         
        return null;
	}
	
	/**
	 * Returns the connectionManagerProperties child, or null when the property is absent or cannot
	 * be decoded.
	 */
	private static IData getConnectionManagementProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString(cursor,"IRTNODE_PROPERTY");
        
        if(null != encodedProperties) {
	        IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
	        
	        if(null != nodeProperties) {
	        	IDataCursor connPropertiesCursor = nodeProperties.getCursor();
	            return (IData) IDataUtil.get(connPropertiesCursor, "connectionManagerProperties");
	        }
		}
        return null;
	}
	
	/**
	 * Returns the details of one connection: alias, package, adapter type, factory type and both
	 * property groups. The reply is an empty map when the adapter type is not registered or no
	 * connection of that type has the requested alias.
	 */
	public static IDataMap get(IDataMap in) throws AdminAPIException {
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		
		try {
			HashMap<String, Boolean> adapterMap = listRegisteredAdapterService();
			Set<Map.Entry<String,Boolean>> entrySet = adapterMap.entrySet();
			IDataMap outCM = new IDataMap();
			
			// Map keys are unique, so at most one entry matches adapterType and
			// listAdapterConnections runs at most once.
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor,"adapterTypeName", entry.getKey());
				
					IData result = Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"),input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");
					
					if(iDataArray != null) {
						for(IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String connName = IDataUtil.getString(cursor2, "connectionAlias");
			
							// The first connection with the requested alias wins; break ends only
							// the scan of this connection list.
							if(connName.equals(conName)) {
								String pkgName = IDataUtil.getString(cursor2, "packageName");
							
								// The alias is used as the full namespace name of the connection
								// node, whose data holds the encoded IRTNODE_PROPERTY.
								NSNode node = Namespace.current().getNode(NSName.create(connName));
								IData asData = node.getAsData();
			
								String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
								String adptTypeName  = getAdapterTypeNameFromProperties(asData);
								IData connectionNodeProperties = getConnectionProperties(asData);
								IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
								
								IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);
								IDataMap cmMap = new IDataMap(connectionNodeProperties);
								
								// The reported adapter type comes from the node's decoded
								// properties, not from the adapterTypeName request parameter.
								outCM.put("connectionAlias", connName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("connectionFactoryTypeName", connectionFactoryTypeName);
								
								outCM.put("connectionProperties", cmMap);
								outCM.put("connectionManagerProperties", conManagementMap);
								break;
							}
						}
					}
				}
			}
					
			return outCM;
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Inputs are read with plain getters rather than getRequiredStrParam, so no parameter is
	 * checked here and validation is left to createConnectionNode.
	 */
	public static IDataMap create(IDataMap in) throws AdminAPIException {
		IData cPropIData = in.getAsIData("connectionSettings");
		IData cmPropIData = in.getAsIData("connectionManagerSettings");
		String conName = in.getAsString("connectionAlias");
		String packageName = in.getAsString("packageName");
		String adapterTypeName = in.getAsString("adapterTypeName");
		String conFactoryType = in.getAsString("connectionFactoryType");
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor,"connectionAlias", conName);
			IDataUtil.put(cursor,"adapterTypeName", adapterTypeName);
			IDataUtil.put(cursor,"connectionFactoryType", conFactoryType);
			IDataUtil.put(cursor,"packageName", packageName);
			IDataUtil.put(cursor,"connectionSettings", cPropIData);
			IDataUtil.put(cursor,"connectionManagerSettings", cmPropIData);
		
			IData result = Service.doInvoke(NSName.create("wm.art.dev.connection:createConnectionNode"),input);
			
			// The service output is returned as the reply without reshaping.
			return new IDataMap(result);
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Enables or disables one connection. Only an action of exactly "enable" enables; any other
	 * value, such as "Enable" or "disable", calls disableConnection.
	 */
	public static IDataMap stateChange(IDataMap in) throws AdminAPIException {
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		boolean enable = "enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action"));
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IData result = null;
			IDataUtil.put(cursor,"connectionAlias", conName);
			
			if(enable)
				result = Service.doInvoke(NSName.create("pub.art.connection:enableConnection"),input);
			else
				result = Service.doInvoke(NSName.create("pub.art.connection:disableConnection"),input);
			
			return new IDataMap(result);
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Deletes the connection node named by the required alias and returns the service output as
	 * the reply.
	 */
	public static IDataMap delete(IDataMap in) throws AdminAPIException {
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor,"connectionAlias", conName);
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.connection:deleteConnectionNode"), input));
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * With expand true, the reply is keyed by connection alias, and each value holds that
	 * connection's full details. With expand false, the reply has one key, "connections", holding
	 * an array of links. For example, a connection with alias orders whose node records adapter
	 * type T gets the path admin/adapters/connection/T/orders.
	 */
	public static IDataMap list(IDataMap in) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		IDataMap resultCM = new IDataMap();
		List <IData> connList = new ArrayList<>();
		
		try {
			HashMap<String, Boolean> adapterMap = listRegisteredAdapterService();
			Set<Map.Entry<String,Boolean>> entrySet = adapterMap.entrySet();
			
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor,"adapterTypeName", entry.getKey());
				
					IData result = Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"),input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");
					
					if(iDataArray != null) {
						for(IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String connName = IDataUtil.getString(cursor2, "connectionAlias");
							String pkgName = IDataUtil.getString(cursor2, "packageName");
						
							// Each node is loaded in both modes because the link path also uses
							// the adapter type read from the node's properties.
							NSNode node = Namespace.current().getNode(NSName.create(connName));
							IData asData = node.getAsData();
		
							String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
							String adptTypeName = getAdapterTypeNameFromProperties(asData);
							IData connectionNodeProperties = getConnectionProperties(asData);
							IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
							
							IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);
							IDataMap outCM = null;
							
							if(expand) {
								IDataMap cmMap = new IDataMap(connectionNodeProperties);
								outCM = new IDataMap();
								outCM.put("connectionAlias", connName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("connectionFactoryTypeName", connectionFactoryTypeName);
								
								outCM.put("connectionProperties", cmMap);
								outCM.put("connectionManagerProperties", conManagementMap);
								resultCM.put(connName, outCM);
							} else {
								String[] path = {"admin","adapters", "connection", adptTypeName, connName};
				                IData conLink = AdminAPIUtils.makeLink(connName, path, null, false);
				                connList.add(conLink);
							}
						}
					}
				}
			}
			
			// The connections key is added only in link mode. An unregistered type, or a type with
			// no connections, therefore gives an empty array here but an empty map when expand is
			// true.
			if(!expand) {
				IData[] cmArray = new IData[connList.size()];
				resultCM.put("connections", connList.toArray(cmArray));
			}
			
			return resultCM;
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Returns a template for a new connection of the given adapter and factory type, where both
	 * property groups map each property's systemName to an empty string. An unregistered adapter
	 * type gives an empty map.
	 */
	public static IDataMap describe(IDataMap in) throws AdminAPIException {
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		String connectionFactoryType = AdminAPIUtils.getRequiredStrParam(in, "connectionFactoryTypeName");
		IDataMap resultCM = new IDataMap();
		
		try {
			HashMap<String, Boolean> adapterMap = listRegisteredAdapterService();
			Set<Map.Entry<String,Boolean>> entrySet = adapterMap.entrySet();
			
			for(Map.Entry<String, Boolean> entry: entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)) {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor,"connectionAlias", "");
					IDataUtil.put(cursor,"adapterTypeName", entry.getKey());
					IDataUtil.put(cursor,"connectionFactoryType", connectionFactoryType);
					
					resultCM.put("adapterTypeName", entry.getKey());
					resultCM.put("connectionFactoryTypeName", connectionFactoryType);
					resultCM.put("PackageName", "");
					
					IData result = Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionMetadata"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionProperties");
					IDataMap outCP = new IDataMap();
					
					if(iDataArray != null) {
						for(IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String systemName = IDataUtil.getString(cursor2, "systemName");
							
							// A systemName that appears twice yields one key.
							outCP.put(systemName,"");
						}
					}
					resultCM.put("connectionProperties", outCP);
					
					// The manager metadata is requested with an empty input, so nothing from the
					// request is sent for this part of the reply.
					IData result1 = Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionManagerMetadata"), 
														IDataFactory.create());
					IDataCursor iDataCursor1 = result1.getCursor();
					IData[] iDataArray1 = IDataUtil.getIDataArray(iDataCursor1, "connectionManagerProperties");
					
					IDataMap outCMP = new IDataMap();
					
					if(iDataArray1 != null) {
						for(IData iData : iDataArray1) {
							IDataCursor cursor2 = iData.getCursor();
							String systemName = IDataUtil.getString(cursor2, "systemName");
							
							outCMP.put(systemName,"");
						}
					}
					resultCM.put("connectionManagerProperties", outCMP);
					// Keys are unique, so this break only ends the loop after the single possible
					// match.
					break;
				}
			}
			
			return resultCM;
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Lists the connection factory types available for an adapter type under
	 * connectionFactoryTypes, one entry per element of mgdConnTypes in service order, null values
	 * included. The key is absent when the service returns no mgdConnTypes array.
	 */
	public static IDataMap describeConnectionFactory(IDataMap in) throws AdminAPIException {
		String adapterTypeName = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		IDataMap outCM = new IDataMap();
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor,"adapterTypeName", adapterTypeName);
			
			IData result = Service.doInvoke(NSName.create("wm.art.admin.connection:retrieveConnectionTypes"),input);
			IDataCursor iDataCursor = result.getCursor();
			IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "mgdConnTypes");
			
			if(iDataArray != null) {
				ArrayList <String> list = new ArrayList<>();
				
				for(IData iData : iDataArray) {
					IDataCursor cursor2 = iData.getCursor();
					String connectionFactoryType = IDataUtil.getString(cursor2, "connectionFactoryType");
					
					list.add(connectionFactoryType);
				}
				
				outCM.put("connectionFactoryTypes", list);
			}
				
			return outCM;
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Only the alias is required; either settings group may be absent and is passed to
	 * updateConnectionNode as read.
	 */
	public static IDataMap update(IDataMap in) throws AdminAPIException {
		IData cPropIData = in.getAsIData("connectionSettings");
		IData cmPropIData = in.getAsIData("connectionManagerSettings");
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "connectionAlias", conName);
			IDataUtil.put(cursor, "connectionSettings", cPropIData);
			IDataUtil.put(cursor, "connectionManagerSettings", cmPropIData);
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.connection:updateConnectionNode"), input));
		} catch(Exception  e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
}
