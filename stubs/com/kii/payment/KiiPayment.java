/*
 * Stand-in for Kii's China payment SDK (com.kii.payment). No payment service is reached: every
 * pay call answers unpaid, on the main thread, through the onError of the callback given to init.
 */
package com.kii.payment;

import android.content.Context;
import android.os.Handler;

public class KiiPayment {

	/** The order was not paid: this build has no payment service. */
	public static final int ERROR_UNPAID = 1;

	private static KiiPaymentCallback callback;

	public static void init(KiiPaymentCallback paymentCallback) {
		callback = paymentCallback;
	}

	public static void pay(Context context, Order order) {
		final KiiPaymentCallback answerTo = callback;
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answerTo.onError(ERROR_UNPAID);
			}
		});
	}

	public static String getErrorMessage(Context context, int errorCode) {
		if (errorCode == ERROR_UNPAID) {
			return "The order was not paid: no payment service is available.";
		}
		return "Payment error " + errorCode + ".";
	}
}
