package com.android.vending.billing;

import android.os.Bundle;

/**
 * Google Play's in-app billing service (API version 3), with the calls that the purchase screen
 * makes. Each answer is a Bundle whose "RESPONSE_CODE" is 0 on success.
 */
interface IInAppBillingService {
    /**
     * Details of the SKUs listed under "ITEM_ID_LIST" in skusBundle: "DETAILS_LIST" holds one JSON
     * text per known SKU, with "productId", "type" and "price".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    /**
     * Starts buying a SKU: "BUY_INTENT" holds the PendingIntent of the purchase flow, whose result
     * carries "RESPONSE_CODE" and, when paid, "INAPP_PURCHASE_DATA". Code 7 means already owned.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload);
}
