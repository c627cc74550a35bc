/*
 * Loads the HelloJNI native library on class initialization and declares a native method.
 */
package com.GarneVan;

public class GetS {
	static {
		System.loadLibrary("HelloJNI");
	}

	protected native String  HelloJNI();

}
