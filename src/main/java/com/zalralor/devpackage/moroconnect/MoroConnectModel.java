package com.zalralor.devpackage.moroconnect;

import com.zalralor.models.DataRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MoroConnect login reply: the apps the account may open, a JSON array of objects whose
 * members are row keys (kId, kName, kIconImgurl, kImg for the splash). Anything else, such as the
 * server's refusal or no reply at all, throws.
 */
public class MoroConnectModel {
	private final List<DataRow> apps = new ArrayList<>();

	public MoroConnectModel(byte[] json) throws Exception {
		// The top level must be a JSON array. An object, invalid JSON or a null reply throws here,
		// so no model is made.
		JSONArray array = new JSONArray(new String(json, StandardCharsets.UTF_8));
		for (int i = 0; i < array.length(); i++) {
			JSONObject app = array.getJSONObject(i);
			List<String> keys = new ArrayList<>();
			List<String> values = new ArrayList<>();
			for (Iterator<String> names = app.keys(); names.hasNext(); ) {
				String key = names.next();
				keys.add(key);
				// optString gives non-string members, such as numbers, as text. keys and values
				// stay parallel: index i of each comes from the same member.
				values.add(app.optString(key));
			}
			apps.add(new DataRow(keys, values));
		}
	}

	public List<DataRow> getData() {
		return apps;
	}
}
