/*
 * Thin wrapper over SharedPreferences in which every call names its context and file, so one
 * instance can reach any file.
 */
package com.GarneVan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class PrefsHelper {

	/**
	 * The context argument is not kept; each method takes its own.
	 */
	public PrefsHelper(Context context) {
	}

	private SharedPreferences file(Context ctx, String file) {
		return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public int getInt(Context ctx, String file, String key, int defValue) {
		return file(ctx, file).getInt(key, defValue);
	}

	public String getString(Context ctx, String file, String key, String defValue) {
		return file(ctx, file).getString(key, defValue);
	}

	public void putInt(Context ctx, String file, String key, int value) {
		// apply() updates the in-memory value at once and writes it to disk in the background.
		file(ctx, file).edit().putInt(key, value).apply();
	}

	public void putString(Context ctx, String file, String key, String value) {
		file(ctx, file).edit().putString(key, value).apply();
	}

	/**
	 * Writes the value only where nothing is stored under the key yet.
	 */
	public void putDefaultInt(Context ctx, String file, String key, int value) {
		// Any stored value counts, even 0: with 0 stored under the key, putDefaultInt with 5
		// leaves 0 in place.
		if (!file(ctx, file).contains(key))
			putInt(ctx, file, key, value);
	}
}
