/*
 * Stand-in for Kii's China payment SDK (see KiiPayment): one product that a user pays for.
 */
package com.kii.payment;

public class Order {

	private final String subject;
	private final String body;
	private final String price;
	private final String productId;
	private final String userId;

	public Order(String subject, String body, String price, String productId, String userId) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.productId = productId;
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "Order[" + productId + " \"" + subject + "\" (" + body + ") " + price + " for user "
				+ userId + "]";
	}
}
