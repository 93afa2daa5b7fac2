/*
 * Stand-in for Kii Cloud's object storage (see com.kii.cloud.storage.KiiBucket): a condition on
 * the values of an object.
 */
package com.kii.cloud.storage.query;

import com.kii.cloud.storage.KiiObject;

public class KiiClause {

	private final String key;
	private final String value;

	private KiiClause(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/** The objects whose value of the key is the given text. */
	public static KiiClause equals(String key, String value) {
		return new KiiClause(key, value);
	}

	boolean matches(KiiObject object) {
		return value.equals(object.getString(key));
	}
}
