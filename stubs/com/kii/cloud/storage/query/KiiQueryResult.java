/*
 * Stand-in for Kii Cloud's object storage (see com.kii.cloud.storage.KiiBucket): the objects that
 * a query found.
 */
package com.kii.cloud.storage.query;

import java.util.List;

public class KiiQueryResult<T> {

	private final List<T> result;

	public KiiQueryResult(List<T> result) {
		this.result = result;
	}

	public List<T> getResult() {
		return result;
	}
}
