/* Stand-in for the Integration Server's WmART package: the adapters registered in the seed
 * (stubs/registered-adapters.json) and the ART services that the Admin API calls. */
package standin;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ArtRuntime {

	public static final String SEED = "stubs/registered-adapters.json";

	private final JSONObject seed;

	private ArtRuntime(JSONObject seed) {
		this.seed = seed;
	}

	/** Starts the runtime afresh from a seed: an empty namespace and the ART services registered. */
	public static void load(String seedPath) throws IOException {
		Namespace.current().clear();
		new ArtRuntime(new JSONObject(Files.readString(Path.of(seedPath)))).registerServices();
	}

	private void registerServices() {
		Service.register("pub.art:listRegisteredAdapters", in -> {
			List<IData> adapters = new ArrayList<IData>();
			for(Object adapter : seed.getJSONArray("adapters"))
				adapters.add(pairs("adapterDisplayName", ((JSONObject) adapter).getString("adapterDisplayName"),
						"adapterTypeName", ((JSONObject) adapter).getString("adapterTypeName")));
			return pairs("registeredAdapterList", adapters.toArray(new IData[0]));
		});
	}

	/** An IData of the given keys and values, in turn. */
	private static IData pairs(Object... keysAndValues) {
		IData data = new IData();
		for(int i = 0; i < keysAndValues.length; i += 2)
			data.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return data;
	}
}
