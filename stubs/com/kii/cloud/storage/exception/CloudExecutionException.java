/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.exception.CloudExecutionException: an error that
 * the service answered, with its HTTP status, its error code and its message.
 */
package com.kii.cloud.storage.exception;

public class CloudExecutionException extends Exception {

	private final int status;
	private final String errorCode;

	public CloudExecutionException(int status, String errorCode, String message) {
		super(message);
		this.status = status;
		this.errorCode = errorCode;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
