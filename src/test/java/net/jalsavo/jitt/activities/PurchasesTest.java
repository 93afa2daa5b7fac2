/*
 * Drives the map screen's purchase fragment under Robolectric for two store settings, chosen by
 * writing the STORE entry of the package's application metadata before the map activity is built.
 * Every test starts with openPurchases, which opens the first POI's detail view and taps its play
 * control so the purchase fragment appears. The tests then click buy, restore or close and check
 * the results. They check the application's list of SKUs still to buy, the shared preferences or
 * the bought-objects setting, and the latest alert dialog's message. Paid outcomes are handed in
 * directly, through the map's onActivityResult or the fragment's onSuccess.
 */
package net.jalsavo.jitt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiUserCallBack;
import com.kii.payment.KiiPayment;
import com.kii.payment.Order;

import java.util.ArrayList;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.fragments.AppPurchasesFragment;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;
import net.jalsavo.jitt.kiicloud.connect.SettingUtils;
import net.jalsavo.stubs.billing.PurchaseFlowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.jalsavo.jitt.JittApplication;

/** The purchase screen from the map screen, Google Play billing and China payment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PurchasesTest {

	/**
	 * The cast in setUp needs the running application, configured as HostApplication, to be a
	 * JittApplication.
	 */
	private JittApplication app;
	/**
	 * SKU of the whole-app product: the package name followed by ".all". The tests look for it in
	 * getSkuToPurchaseList and read it as a shared-preferences key.
	 */
	private String all;
	/**
	 * Set only by openPurchases, so nextStarted and onActivityResult calls on it are valid only
	 * after that call.
	 */
	private MapActivity map;

	@Before
	public void setUp() {
		app = (JittApplication) Host.app();
		all = app.getPackageName() + ".all";
	}

	/** The map screen of the given store, with the purchase screen opened by a POI view's locked audio. */
	private AppPurchasesFragment openPurchases(String store) throws Exception {
		// Written before buildActivity so the activity created next sees the chosen store; the
		// tests use "CHINA" and "GOOGLE".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("STORE", store);
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		map.goToDetailPOI((VisitablePOI) app.getTour().getPois().get(0));
		map.findViewById(R.id.sound_bar_play).performClick();
		// Fragment transactions run on the main looper, so it is idled before the lookup; without
		// this the tag lookup can still return null.
		shadowOf(Looper.getMainLooper()).idle();
		// Null if no fragment with this tag was added.
		return (AppPurchasesFragment) map.getFragmentManager().findFragmentByTag("appPurchasesFragment");
	}

	/**
	 * Returns the most recent alert dialog's message as text, or null if no dialog has been shown.
	 * A dialog without a message gives the text "null" through String.valueOf.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Pops started intents off the activity's queue until one targets the expected class,
	 * discarding every intent before it. Returns null once the queue is empty, and consumed
	 * intents are gone for later calls.
	 */
	private static Intent nextStarted(Activity from, Class<?> expected) {
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(expected.getName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void lockedAudioOpensPurchaseScreenWithStandInPriceAndCloseClosesIt() throws Exception {
		AppPurchasesFragment purchases = openPurchases("CHINA");

		assertTrue(purchases.isVisible());
		// In the CHINA setup the buy-now price text reads "€4.99".
		assertEquals("€4.99", ((TextView) purchases.getView()
				.findViewById(R.id.custom_text_view_buy_now_price)).getText().toString());

		purchases.getView().findViewById(R.id.app_purchase_close_button).performClick();
		// Closing removes the fragment from the activity, not just hides it.
		assertFalse(purchases.isAdded());
	}

	@Test
	public void googleBuyIsUnpaidRestoreFindsNoneAndOnlyAPaidResultUnlocks() throws Exception {
		AppPurchasesFragment purchases = openPurchases("GOOGLE");

		// Buy starts an intent sender for request code 1001. The PurchaseFlowActivity it starts is
		// built from the matching intent, and its result code and intent are passed back to the
		// map.
		purchases.getView().findViewById(R.id.buy).performClick();
		assertEquals(1001, shadowOf(map).getLastIntentSenderRequest().requestCode);
		Activity flow = Robolectric.buildActivity(PurchaseFlowActivity.class,
				nextStarted(map, PurchaseFlowActivity.class)).setup().get();
		map.onActivityResult(1001, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
		// That result leaves the product unbought: the SKU is still to buy and the screen stays
		// open.
		assertTrue(app.getSkuToPurchaseList().contains(all));
		assertTrue(purchases.isAdded());

		purchases.getView().findViewById(R.id.restore).performClick();
		// Restore here ends in the something_went_wrong dialog and unlocks nothing.
		assertEquals(app.getString(R.string.something_went_wrong), latestMessage());
		assertTrue(app.getSkuToPurchaseList().contains(all));

		// The paid answer, which no stand-in gives: set here by the test alone.
		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + all + "\"}");
		// RESPONSE_CODE 0 with a productId equal to the SKU empties the to-buy list and closes the
		// screen.
		map.onActivityResult(1001, Activity.RESULT_OK, paid);
		assertTrue(app.getSkuToPurchaseList().isEmpty());
		// The read's default is true, so this passes only if the key was actually written as
		// false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(all, true));
		assertFalse(purchases.isAdded());
	}

	@Test
	public void googleRestoreOfAnOwnedProductUnlocks() throws Exception {
		// Google Play answering "already owned" (code 7): a billing service of this test alone.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric hands this stub to bindService calls whose intent matches bind, so the
		// action and package must match the ones the app binds with.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "Owned"), new IInAppBillingService.Stub() {
					@Override
					public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
						// An empty DETAILS_LIST: no product details are returned.
						Bundle none = new Bundle();
						none.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
						return none;
					}

					@Override
					public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
							String developerPayload) {
						Bundle owned = new Bundle();
						owned.putInt("RESPONSE_CODE", 7);
						return owned;
					}
				});
		// Opened after the stub is registered, so any binding made while the screen opens gets the
		// stub.
		AppPurchasesFragment purchases = openPurchases("GOOGLE");

		purchases.getView().findViewById(R.id.restore).performClick();
		// Restore against an owned product empties the to-buy list and closes the screen.
		assertTrue(app.getSkuToPurchaseList().isEmpty());
		assertFalse(purchases.isAdded());
	}

	@Test
	public void chinaNeedsLoginThenPaysUnpaidAndOnlyAPaidAnswerStoresTheProduct() throws Exception {
		final AppPurchasesFragment purchases = openPurchases("CHINA");

		// buying without a user: FirstLaunchTest
		purchases.getView().findViewById(R.id.restore).performClick();
		// With no logged-in user, restore starts LoginActivity.
		assertNotNull(nextStarted(map, LoginActivity.class));

		// Registers and logs in a KiiUser with no-op callbacks; their outcomes are not checked.
		KiiUser.builderWithName("traveller").build().register(new KiiUserCallBack() {}, "secret");
		KiiUser.logIn(new KiiUserCallBack() {}, "traveller", "secret");
		purchases.getView().findViewById(R.id.buy).performClick();
		final String unpaid = KiiPayment.getErrorMessage(app, KiiPayment.ERROR_UNPAID);
		// Buying ends with KiiPayment's unpaid error text in a dialog, and this waits up to 10000
		// ms for it through Host.waitFor.
		Host.waitFor(() -> unpaid.equals(latestMessage()), 10000);
		assertTrue(app.getSkuToPurchaseList().contains(all));
		// The unpaid attempt leaves the SKU to buy and the bought-objects setting null.
		assertNull(SettingUtils.getBoughtObjects(app));

		// The paid answer, which no stand-in gives: set here by the test alone.
		purchases.onSuccess(new Order("JiTT Munich", "all", "30.0", app.getPackageName(),
				KiiUser.getCurrentUser().getID()));
		assertTrue(app.getSkuToPurchaseList().isEmpty());
		assertTrue(SettingUtils.getBoughtObjects(app).contains(app.getPackageName()));

		purchases.getView().findViewById(R.id.buy).performClick();
		// A second buy only shows china_item_bought followed by a space and the package name.
		assertEquals(app.getString(R.string.china_item_bought) + " " + app.getPackageName(), latestMessage());
	}
}
