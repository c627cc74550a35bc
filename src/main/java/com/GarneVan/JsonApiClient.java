/*
 * Thin layer over ApiClient that turns the reply text into a JSONObject.
 */
package com.GarneVan;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The same request as ApiClient, with the reply parsed as a JSON object.
 */
public class JsonApiClient {

	/**
	 * Returns null when nothing came back or the reply is not a JSON object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<? extends Pair> params) {
		// Only the exact string "POST" posts; "post", null or anything else sends GET.
		String body = new ApiClient().request(url, "POST".equals(method) ? ApiClient.POST : ApiClient.GET, params);
		if (body == null)
			return null;
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
