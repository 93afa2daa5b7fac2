package net.jalsavo.jitt.kiicloud;

import com.kii.cloud.storage.exception.CloudExecutionException;

public class Util {

	/**
	 * Text of the alert for an error that Kii Cloud answered: its message, with the status and the
	 * error code that tell the cases apart.
	 */
	public static String generateAlertMessage(CloudExecutionException e) {
		return e.getLocalizedMessage() + " (" + e.getStatus() + " " + e.getErrorCode() + ")";
	}
}
