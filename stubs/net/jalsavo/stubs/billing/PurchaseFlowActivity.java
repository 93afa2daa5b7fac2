/*
 * Stand-in for Google Play's purchase dialog, started through the BUY_INTENT of BillingService.
 * It charges nothing: it answers unpaid, as when the user cancels, with no purchase data.
 */
package net.jalsavo.stubs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseFlowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra(BillingService.RESPONSE_CODE,
				BillingService.BILLING_RESPONSE_RESULT_USER_CANCELED));
		finish();
	}
}
