/*
 * Stand-in for Kii Cloud's storage errors (see com.kii.cloud.storage.KiiBucket): the storage
 * refused a request or holds data it cannot read.
 */
package com.kii.cloud.storage.exception.app;

public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}
}
