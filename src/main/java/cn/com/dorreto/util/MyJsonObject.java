/*
 * Parses the text into an org.json JSONObject in the constructor, which throws JSONException on
 * malformed input; reads go through optString, so they never throw.
 */
package cn.com.dorreto.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON object from the page whose getString gives "" for a missing key.
 */
public class MyJsonObject {
	private JSONObject json;

	public MyJsonObject(String in) throws JSONException {
		json = new JSONObject(in);
	}

	public String getString(String key) {
		return json.optString(key);
	}
}
