/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, which the app binds
 * with the action "com.android.vending.billing.InAppBillingService.BIND" in package
 * com.android.vending). It knows the app's products and their prices and answers unpaid: its
 * purchase flow, PurchaseFlowActivity, charges nothing, so no product is ever owned and a restore
 * finds none. Under Robolectric the host registers its binder for the app's bind intent.
 */
package net.jalsavo.stubs.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BillingService extends Service {

	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** The app's products, by the suffix that follows its package name, and their prices. */
	private static final Map<String, String> PRICES = new HashMap<String, String>();
	static {
		PRICES.put(".all", "€4.99");
		PRICES.put(".routeplanner", "€1.99");
		PRICES.put(".writtencontent", "€1.99");
		PRICES.put(".audio", "€2.99");
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type,
				Bundle skusBundle) {
			Bundle answer = new Bundle();
			if (!isSupported(apiVersion, type)) {
				answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
				return answer;
			}
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				String price = priceOf(packageName, sku);
				if (price != null) {
					Map<String, String> detail = new HashMap<String, String>();
					detail.put("productId", sku);
					detail.put("type", type);
					detail.put("price", price);
					details.add(new JSONObject(detail).toString());
				}
			}
			answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			answer.putStringArrayList("DETAILS_LIST", details);
			return answer;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle answer = new Bundle();
			if (!isSupported(apiVersion, type)) {
				answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
			} else if (priceOf(packageName, sku) == null) {
				answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
			} else {
				Intent flow = new Intent(BillingService.this, PurchaseFlowActivity.class)
						.putExtra("sku", sku);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this,
						0, flow, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			}
			return answer;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private static boolean isSupported(int apiVersion, String type) {
		return apiVersion >= 3 && "inapp".equals(type);
	}

	/** The price of a product of the given app, or null when it sells no such product. */
	private static String priceOf(String packageName, String sku) {
		return sku.startsWith(packageName) ? PRICES.get(sku.substring(packageName.length())) : null;
	}
}
