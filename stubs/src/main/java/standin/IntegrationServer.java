/* Stand-in for the Integration Server: its start. Loads the ART runtime, starts the Admin API provider as the
 * WmART package's start-up does, and answers the admin requests typed on standard input, one a line:
 * <type> <subType> [<JSON object>] */
package standin;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.adapters.common.IResourceMethodRouter;
import com.wm.adapters.common.IResourceRouter;
import com.wm.adapters.common.ResourceRouter;
import com.wm.pkg.art.adminapi.ARTAdminAPIProvider;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class IntegrationServer {

	private IntegrationServer() {}

	public static void main(String[] args) throws Exception {
		ArtRuntime.load(args.length > 0 ? args[0] : ArtRuntime.SEED);
		ARTAdminAPIProvider.getInstance().init();
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while((line = reader.readLine()) != null) {
			line = line.trim();
			if(!line.isEmpty() && !line.startsWith("#"))
				System.out.println(answer(line));
		}
		ARTAdminAPIProvider.getInstance().deinit();
	}

	private static String answer(String line) {
		String[] words = line.split("\\s+", 3);
		if(words.length < 2)
			return "error: expected <type> <subType> [<JSON object>]";
		try {
			IDataMap in = words.length > 2 ? toIData(new JSONObject(words[2]).toMap()) : new IDataMap();
			IResourceMethodRouter router = ResourceRouter.getInstance().getRouter(IResourceRouter.AdapterClass.ART, "ART");
			return String.valueOf(JSONObject.wrap(router.process(words[0], words[1], in)));
		} catch(AdminAPIException e) {
			return "error " + e.getStatus() + ": " + e.getMessage();
		} catch(Exception e) {
			return "error: " + e;
		}
	}

	/** The request's JSON object as IData, its inner objects too. */
	private static IDataMap toIData(Map<String, Object> json) {
		IDataMap data = new IDataMap();
		for(Map.Entry<String, Object> entry : json.entrySet())
			data.put(entry.getKey(), entry.getValue() instanceof Map ? toIData((Map<String, Object>) entry.getValue()) : entry.getValue());
		return data;
	}
}
