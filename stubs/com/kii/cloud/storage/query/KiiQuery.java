/*
 * Stand-in for Kii Cloud's object storage (see com.kii.cloud.storage.KiiBucket): a query that
 * selects the objects of a bucket that meet its clause.
 */
package com.kii.cloud.storage.query;

import com.kii.cloud.storage.KiiObject;

public class KiiQuery {

	private final KiiClause clause;

	public KiiQuery(KiiClause clause) {
		this.clause = clause;
	}

	/** Whether the object meets this query's clause; KiiBucket.query asks it of each object. */
	public boolean matches(KiiObject object) {
		return clause.matches(object);
	}
}
