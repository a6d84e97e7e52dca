package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in school server, module AppApi: getAllWebApp. Table "web_app" (seed; OrgApp keys id, app_name,
 * app_entry (URL), large_icon_url (relative to {base}/storage/app/), type 2 = an organisation's own app, 1 = public)
 * plus company_id (0 for public apps).
 */
public class AppApi extends Module {
	public AppApi() {
		// The organisation's apps and the public ones.
		on("getAllWebApp", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject w : r.st.rows("web_app"))
				if (J.i(w, "company_id") == 0 || J.i(w, "company_id") == r.i("company_id"))
					a.add(J.pub(w));
			return a;
		});
	}
}
