package net.jalsavo.jitt.kiicloud.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.kii.cloud.storage.KiiObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The products bought through the China (Kii) payment, kept on the device by their product ids.
 */
public class SettingUtils {

	private static final String BOUGHT_OBJECTS = "boughtObjects";

	/**
	 * The product ids of the bought products, or null when nothing was bought on this device.
	 */
	public static List<String> getBoughtObjects(Context context) throws JSONException {
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(BOUGHT_OBJECTS, null);
		if (saved == null) {
			return null;
		}
		JSONArray array = new JSONArray(saved);
		List<String> productIds = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			productIds.add(array.getString(i));
		}
		return productIds;
	}

	/**
	 * Keeps the product (a KiiObject of the "products" bucket) as bought.
	 */
	public static void addBoughtObjects(Context context, KiiObject product) throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		JSONArray array = new JSONArray(prefs.getString(BOUGHT_OBJECTS, "[]"));
		array.put(product.getString("product_id"));
		prefs.edit().putString(BOUGHT_OBJECTS, array.toString()).commit();
	}
}
