/* Stand-in for the Integration Server's WmART package: the adapters registered in the seed
 * (stubs/registered-adapters.json) and the ART services that the Admin API calls. */
package standin;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class ArtRuntime {

	public static final String SEED = "stubs/registered-adapters.json";

	private static final String PROPERTY = "IRTNODE_PROPERTY";

	private final JSONObject seed;

	/** Each ART node by name: its kind, adapter type and package. */
	private final Map<String, String[]> nodes = new LinkedHashMap<String, String[]>();

	private ArtRuntime(JSONObject seed) {
		this.seed = seed;
	}

	/** Starts the runtime afresh from a seed: the ART services registered, and a namespace of the seed's notifications alone. */
	public static void load(String seedPath) throws Exception {
		Namespace.current().clear();
		ArtRuntime runtime = new ArtRuntime(new JSONObject(Files.readString(Path.of(seedPath))));
		runtime.registerServices();
		for(Object item : runtime.seed.getJSONArray("notifications")) {
			JSONObject notification = (JSONObject) item;
			String adapterType = notification.getString("adapterTypeName");
			runtime.add(notification.getString("kind") + "Notification", "notificationNodeName", pairs(
					"notificationNodeName", notification.getString("notificationNodeName"), "packageName", notification.getString("packageName")),
					adapterType, pairs("adapterTypeName", adapterType, "notificationClassName", notification.getString("notificationClassName"),
							"suspendStatus", notification.getString("suspendStatus"), "extendedStatus", pairs("state", notification.getString("state"))));
		}
	}

	private void registerServices() {
		Service.register("pub.art:listRegisteredAdapters", in -> {
			List<IData> adapters = new ArrayList<IData>();
			for(Object adapter : seed.getJSONArray("adapters"))
				adapters.add(pairs("adapterDisplayName", ((JSONObject) adapter).getString("adapterDisplayName"),
						"adapterTypeName", ((JSONObject) adapter).getString("adapterTypeName")));
			return pairs("registeredAdapterList", adapters.toArray(new IData[0]));
		});

		Service.register("pub.art.connection:listAdapterConnections", in -> list("connection", "connectionDataList", "connectionAlias", in));
		Service.register("wm.art.dev.connection:createConnectionNode", in -> {
			String adapterType = (String) in.get("adapterTypeName");
			String factoryType = (String) in.get("connectionFactoryType");
			factory(adapterType, factoryType);
			return add("connection", "connectionAlias", in, adapterType, pairs("adapterTypeName", adapterType,
					"connectionFactoryTypeName", factoryType,
					"connectionProperties", settings(in, "connectionSettings"),
					"connectionManagerProperties", settings(in, "connectionManagerSettings")));
		});
		Service.register("wm.art.dev.connection:updateConnectionNode", in -> update("connection", "connectionAlias", in, properties -> {
			merge(properties, "connectionProperties", in, "connectionSettings");
			merge(properties, "connectionManagerProperties", in, "connectionManagerSettings");
		}));
		Service.register("wm.art.dev.connection:deleteConnectionNode", in -> delete("connection", "connectionAlias", in));
		Service.register("wm.art.dev.connection:fetchConnectionMetadata", in -> items("connectionProperties", "systemName",
				factory((String) in.get("adapterTypeName"), (String) in.get("connectionFactoryType")).getJSONArray("properties")));
		Service.register("wm.art.dev.connection:fetchConnectionManagerMetadata", in -> items("connectionManagerProperties", "systemName",
				seed.getJSONArray("connectionManagerProperties")));
		Service.register("wm.art.admin.connection:retrieveConnectionTypes", in -> {
			List<Object> types = new ArrayList<Object>();
			JSONObject adapter = adapter((String) in.get("adapterTypeName"));
			if(adapter != null)
				for(Object factory : adapter.getJSONArray("connectionFactoryTypes"))
					types.add(((JSONObject) factory).getString("connectionFactoryType"));
			return items("mgdConnTypes", "connectionFactoryType", types);
		});

		Service.register("pub.art.listener:listAdapterListeners", in -> list("listener", "listenerDataList", "listenerNodeName", in));
		Service.register("wm.art.dev.listener:createListenerNode", in -> {
			String adapterType = template((String) in.get("listenerTemplate")).getString("adapterTypeName");
			properties("connection", (String) in.get("connectionAlias"));
			IData properties = pairs("adapterTypeName", adapterType, "listenerClassName", in.get("listenerTemplate"),
					"connectionAlias", in.get("connectionAlias"), "listenerEnabled", "false",
					"listenerProperties", settings(in, "listenerSettings"));
			retries(properties);
			return add("listener", "listenerName", in, adapterType, properties);
		});
		Service.register("wm.art.dev.listener:updateListenerNode", in -> {
			Object connectionAlias = in.get("connectionAlias");
			if(connectionAlias != null)
				properties("connection", (String) connectionAlias);
			return update("listener", "listenerName", in, properties -> {
				if(connectionAlias != null)
					properties.put("connectionAlias", connectionAlias);
				merge(properties, "listenerProperties", in, "listenerSettings");
				retries(properties);
			});
		});
		Service.register("wm.art.dev.listener:deleteListenerNode", in -> delete("listener", "listenerName", in));
		Service.register("wm.art.dev.listener:fetchListenerTemplateMetadata", in -> {
			JSONObject adapter = template((String) in.get("listenerTemplate"));
			JSONObject type = adapter.getJSONObject("listenerType");
			IData out = items("templateProperties", "systemName", type.getJSONArray("properties"));
			out.put("adapterTypeName", adapter.getString("adapterTypeName"));
			out.put("listenerTypeName", type.getString("listenerTypeName"));
			return out;
		});
		Service.register("wm.art.admin:retrieveListenerTypes", in -> {
			JSONObject adapter = adapter((String) in.get("adapterTypeName"));
			return items("listenerTypes", "listenerTypeName",
					adapter == null ? List.of() : List.of(adapter.getJSONObject("listenerType").getString("listenerTypeName")));
		});

		for(String kind : new String[] {"Polling", "Listener"}) {
			Service.register("pub.art.notification:listAdapter" + kind + "Notifications",
					in -> list(kind + "Notification", "notificationDataList", "notificationNodeName", in));
			Service.register("wm.art.dev.notification:delete" + kind + "NotificationNode", in -> delete(kind + "Notification", "notificationName", in));
		}

		for(String action : new String[] {"enable", "disable"}) {
			String state = action + "d";
			Service.register("pub.art.connection:" + action + "Connection",
					setState("connection", "connectionAlias", state, properties -> properties.put("state", state)));
			Service.register("pub.art.listener:" + action + "Listener", setState("listener", "listenerName", state,
					properties -> properties.put("listenerEnabled", String.valueOf(action.equals("enable")))));
			for(String kind : new String[] {"Polling", "Listener"})
				Service.register("pub.art.notification:" + action + kind + "Notification", setState(kind + "Notification", "notificationName", state,
						properties -> ((IData) properties.get("extendedStatus")).put("state", state)));
		}
	}

	private JSONObject adapter(String adapterType) {
		for(Object adapter : seed.getJSONArray("adapters"))
			if(((JSONObject) adapter).getString("adapterTypeName").equals(adapterType))
				return (JSONObject) adapter;
		return null;
	}

	private JSONObject factory(String adapterType, String factoryType) throws Exception {
		JSONObject adapter = adapter(adapterType);
		if(adapter == null)
			throw new Exception("Unknown adapter type: " + adapterType);
		for(Object factory : adapter.getJSONArray("connectionFactoryTypes"))
			if(((JSONObject) factory).getString("connectionFactoryType").equals(factoryType))
				return (JSONObject) factory;
		throw new Exception("Unknown connection factory type: " + factoryType);
	}

	/** The adapter whose listener type has that template. */
	private JSONObject template(String template) throws Exception {
		for(Object adapter : seed.getJSONArray("adapters"))
			if(((JSONObject) adapter).getJSONObject("listenerType").getString("listenerTemplate").equals(template))
				return (JSONObject) adapter;
		throw new Exception("Unknown listener template: " + template);
	}

	/** The names and packages of the nodes of one kind and adapter type. */
	private IData list(String kind, String listKey, String nameKey, IData in) {
		List<IData> list = new ArrayList<IData>();
		for(Map.Entry<String, String[]> node : nodes.entrySet())
			if(node.getValue()[0].equals(kind) && node.getValue()[1].equals(in.get("adapterTypeName")))
				list.add(pairs(nameKey, node.getKey(), "packageName", node.getValue()[2]));
		return pairs(listKey, list.toArray(new IData[0]));
	}

	/** Makes the node named under nameKey, with its properties; the name must be new. */
	private IData add(String kind, String nameKey, IData in, String adapterType, IData properties) throws Exception {
		String name = (String) in.get(nameKey);
		if(name == null || name.isEmpty() || Namespace.current().getNode(NSName.create(name)) != null)
			throw new Exception("Missing or taken node name: " + name);
		store(name, properties);
		nodes.put(name, new String[] {kind, adapterType, (String) in.get("packageName")});
		return pairs(nameKey, name);
	}

	/** Changes the properties of the node of that kind named under nameKey. */
	private IData update(String kind, String nameKey, IData in, Consumer<IData> change) throws Exception {
		String name = (String) in.get(nameKey);
		IData properties = properties(kind, name);
		change.accept(properties);
		store(name, properties);
		return pairs(nameKey, name);
	}

	/** Records the state in the node of that kind named under nameKey, and answers it. */
	private Service.Body setState(String kind, String nameKey, String state, Consumer<IData> record) {
		return in -> {
			IData out = update(kind, nameKey, in, record);
			out.put("state", state);
			return out;
		};
	}

	private IData delete(String kind, String nameKey, IData in) throws Exception {
		String name = (String) in.get(nameKey);
		properties(kind, name);
		nodes.remove(name);
		Namespace.current().removeNode(NSName.create(name));
		return pairs(nameKey, name);
	}

	/** The decoded properties of the node of that kind and name. */
	private IData properties(String kind, String name) throws Exception {
		String[] node = nodes.get(name);
		if(node == null || !node[0].equals(kind))
			throw new Exception("No " + kind + " named " + name);
		String encoded = (String) Namespace.current().getNode(NSName.create(name)).getAsData().get(PROPERTY);
		return new IDataBinCoder().decode(new ByteArrayInputStream(Base64.decode(encoded.getBytes(StandardCharsets.UTF_8))));
	}

	private void store(String name, IData properties) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new IDataBinCoder().encode(bytes, properties);
		String encoded = new String(Base64.encode(bytes.toByteArray()), StandardCharsets.UTF_8);
		Namespace.current().putNode(new NSNode(NSName.create(name), pairs(PROPERTY, encoded)));
	}

	/** The given settings, or none. */
	private static IData settings(IData in, String key) {
		return in.get(key) instanceof IData ? (IData) in.get(key) : new IData();
	}

	/** The given settings overwrite those of the same keys in properties. */
	private static void merge(IData properties, String key, IData in, String settingsKey) {
		((IData) properties.get(key)).putAll(settings(in, settingsKey));
	}

	/** The listener's retry settings, as ints, beside its properties. */
	private static void retries(IData properties) {
		IDataCursor settings = ((IData) properties.get("listenerProperties")).getCursor();
		properties.put("retryLimit", IDataUtil.getInt(settings, "retryLimit", 0));
		properties.put("retryBackoffTimeout", IDataUtil.getInt(settings, "retryBackoffTimeout", 0));
	}

	/** A list of IData under listKey, each with one value under field. */
	private static IData items(String listKey, String field, Iterable<Object> values) {
		List<IData> items = new ArrayList<IData>();
		for(Object value : values)
			items.add(pairs(field, value));
		return pairs(listKey, items.toArray(new IData[0]));
	}

	/** An IData of the given keys and values, in turn. */
	private static IData pairs(Object... keysAndValues) {
		IData data = new IData();
		for(int i = 0; i < keysAndValues.length; i += 2)
			data.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return data;
	}
}
