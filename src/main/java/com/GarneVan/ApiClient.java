/*
 * Builds a form-encoded parameter string, sends it as a POST body or a GET query string over
 * HttpURLConnection, and reads the whole reply as UTF-8 text; any failure or empty reply gives
 * null.
 */
package com.GarneVan;

import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request to the enquiry server and returns the reply body as text.
 */
public class ApiClient {

	public static final int GET = 1;
	public static final int POST = 2;

	/**
	 * method 2 posts the name/value pairs form-encoded, method 1 sends them in the query string.
	 * Returns null when nothing came back.
	 */
	public String request(String url, int method, List<? extends Pair> params) {
		HttpURLConnection conn = null;
		try {
			// Example: the pairs (from, "A B") and (n, 2) encode to "from=A+B&n=2"; a null first
			// or second becomes the text "null" through String.valueOf.
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Pair p : params) {
					if (form.length() > 0)
						form.append('&');
					form.append(URLEncoder.encode(String.valueOf(p.first), "UTF-8")).append('=')
							.append(URLEncoder.encode(String.valueOf(p.second), "UTF-8"));
				}
			}
			// Any method value other than POST, unknown values included, takes the GET branch.
			if (method == POST) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			} else {
				conn = (HttpURLConnection) new URL(form.length() > 0 ? url + "?" + form : url).openConnection();
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Status 400 and above read the error stream, so the text of an error page is returned
			// like a normal reply.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; )
				body.write(buf, 0, n);
			in.close();
			// An empty reply gives null, the same as a failure.
			return body.size() == 0 ? null : body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("ApiClient", "Request failed: " + url, e);
			return null;
		} finally {
			// Runs on every exit, including the early null return and the catch.
			if (conn != null)
				conn.disconnect();
		}
	}
}
