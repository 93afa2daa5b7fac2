/*
 * Stand-in for Kii's China payment SDK (see KiiPayment): what a pay call answers.
 */
package com.kii.payment;

public interface KiiPaymentCallback {

	void onSuccess(Order order);

	void onError(int errorCode);
}
