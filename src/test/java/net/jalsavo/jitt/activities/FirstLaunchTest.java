/*
 * Exercises the first-launch flow and the login that comes before a purchase. Activities are built
 * with Robolectric, and the intents they start are read from the shadow's queue through
 * nextStarted. Within one test, later map screens see what earlier ones stored, such as the first
 * launch being used up and the Kii user that is currently logged in. So the order of the steps
 * inside each test matters.
 */
package net.jalsavo.jitt.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiUserCallBack;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.fragments.AppPurchasesFragment;
import net.jalsavo.jitt.host.Host;
import net.jalsavo.jitt.host.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pt.jalsavo.jitt.JittApplication;

/** First launch from the map screen, and China's mandatory login before a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FirstLaunchTest {

	/**
	 * Removes and returns the oldest intent the activity started, or null once none are left. Each
	 * call therefore uses up what it returns.
	 */
	private static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void firstLaunchOpensGetStartedOnce() {
		MapActivity map = Host.reachMap();
		// The map starts get-started, not the tutorial, on the first launch.
		assertNotNull(Host.follow(map, GetStartedActivity.class));
		assertNull(Host.follow(map, TutorialActivity.class));

		// A second map screen built in the same test starts nothing, because the first screen has
		// already used up the first launch.
		MapActivity again = Robolectric.buildActivity(MapActivity.class).setup().get();
		assertNull(nextStarted(again));
	}

	@Test
	public void tcpStoreOpensTheTutorialOnceInsteadAndCloseReturns() {
		JittApplication app = (JittApplication) Host.app();
		// Sets the STORE meta-data before the map screen is built, so the screen sees "TCP" when
		// it decides what to open.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("STORE", "TCP");
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		TutorialActivity tutorial = Host.follow(map, TutorialActivity.class);
		assertNotNull(tutorial);
		// The tutorial is also shown only once. A second map screen queues no intent.
		assertNull(nextStarted(Robolectric.buildActivity(MapActivity.class).setup().get()));

		tutorial.findViewById(R.id.tutorial_close_button).performClick();
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void chinaBuyWithoutUserOpensLoginWhichReturnsToThePurchaseScreen() {
		JittApplication app = (JittApplication) Host.app();
		MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Drains the first-launch intent, so the nextStarted(map) call after the buy click returns
		// only what that click started.
		nextStarted(map);
		map.goToDetailPOI((VisitablePOI) app.getTour().getPois().get(0));
		map.findViewById(R.id.sound_bar_play).performClick();
		// The play tap adds the purchases fragment. Idling the main looper runs the pending
		// transaction, so the lookup by tag below can find it.
		shadowOf(getMainLooper()).idle();
		AppPurchasesFragment purchases = (AppPurchasesFragment) map.getFragmentManager()
				.findFragmentByTag("appPurchasesFragment");

		purchases.getView().findViewById(R.id.buy).performClick();
		// With no current Kii user, buy starts LoginActivity instead of going on with the
		// purchase.
		Intent login = nextStarted(map);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Builds the login screen from the very intent the map started, so it gets whatever extras
		// the map put in it.
		LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((TextView) loginActivity.findViewById(R.id.email_email_field)).setText("li@example.cn");
		((TextView) loginActivity.findViewById(R.id.email_password_field)).setText("secret1");
		// Signing up registers this address. The success alert is then acknowledged, and that
		// finishes the login screen.
		loginActivity.findViewById(R.id.email_signup_button).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.user_loggedIn_success), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(loginActivity.isFinishing());

		assertNotNull(KiiUser.getCurrentUser());
		// The purchases fragment is still showing after the login screen closes.
		assertTrue(purchases.isVisible());
		purchases.getView().findViewById(R.id.buy).performClick();
		// The second buy tap now has a current user, so nothing is queued.
		assertNull("logged in, buying goes on without the login screen", nextStarted(map));
	}

	@Test
	public void loginScreenRefusesAWrongPasswordAndStaysOpen() {
		// Registers the account directly through Kii before the screen opens, so the later login
		// differs only in its password.
		KiiUser.builderWithName("li_example.cn").withEmail("li@example.cn").build()
				.register(new KiiUserCallBack() {}, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.email_email_field)).setText("li@example.cn");
		((TextView) login.findViewById(R.id.email_password_field)).setText("secret2");
		login.findViewById(R.id.email_login_button).performClick();
		shadowOf(getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.kii_pass_mail), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// After OK on a refused login, the screen does not finish and no user is logged in.
		assertFalse(login.isFinishing());
		assertNull(KiiUser.getCurrentUser());
	}
}
