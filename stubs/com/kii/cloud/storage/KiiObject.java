/*
 * Stand-in for Kii Cloud's object storage (see KiiBucket): one object of a bucket, a set of named
 * values.
 */
package com.kii.cloud.storage;

import org.json.JSONObject;

public class KiiObject {

	private final JSONObject values;

	KiiObject(JSONObject values) {
		this.values = values;
	}

	/** The value of the key as text, or null when the object has no such key. */
	public String getString(String key) {
		return values.optString(key, null);
	}

	/** The value of the key as a number, or NaN when the object has no such key. */
	public double getDouble(String key) {
		return values.optDouble(key);
	}
}
