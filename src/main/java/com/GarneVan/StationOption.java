/*
 * Pairs a code with a display label; toString returns the label, so list widgets show it while
 * getCode gives the value behind it.
 */
package com.GarneVan;

/**
 * A code and its label; spinners show the label.
 */
public class StationOption {
	private final String code;
	private final String label;

	public StationOption(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return label;
	}
}
