/*
 * Drives GetStartedActivity's pager pages: e-mail sign-up and login, social login, and skip. Every
 * step shares one pattern: a tap is followed by idling the main looper, so dialogs and posted
 * results exist before assertions read them. alerts() collects every alert shown during the test
 * in order, so its indexes keep counting across all the steps of that test. page() and type() read
 * the activity field, so tests that open a new screen reassign it first.
 */
package net.jalsavo.jitt.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiUserCallBack;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.fragments.getstarted.LoginFragment;
import net.jalsavo.stubs.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Get-started screen: e-mail sign-up and login, social login and skip. */
@RunWith(RobolectricTestRunner.class)
public class GetStartedActivityTest {

	/**
	 * Kept so a test can destroy the screen, which happens mid-login in one test.
	 */
	private ActivityController<GetStartedActivity> controller;
	private GetStartedActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(GetStartedActivity.class).setup();
		activity = controller.get();
		// Idles so the pager's fragments are attached before page() looks them up.
		shadowOf(getMainLooper()).idle();
	}

	/** The view of the pager's page: 0 is the e-mail login and sign-up, 1 the social networks. */
	private View page(int position) {
		// A FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>". For
		// example, page(1) looks up the tag ending in ":1".
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.get_started_pager + ":" + position).getView();
	}

	private void type(int id, String text) {
		((TextView) page(0).findViewById(id)).setText(text);
	}

	private void click(View page, int id) {
		page.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as fragment changes, alerts and task
		// results, before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	/** Messages of the alerts shown so far, in order (progress dialogs left out). */
	private List<String> alerts() {
		List<String> messages = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it must be excluded explicitly.
			// Otherwise progress spinners would shift the alert indexes.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				messages.add(shadowOf((AlertDialog) d).getMessage().toString());
			}
		}
		return messages;
	}

	private void signUp(String email, String password, String confirm) {
		type(R.id.login_edit_text_email, email);
		type(R.id.login_edit_text_password, password);
		type(R.id.login_edit_text_confirm_password, confirm);
		// The confirm field stays hidden until the first sign-up tap. On a fresh screen this takes
		// two taps, reveal then submit. Once the field is visible, a single tap submits. The
		// confirm text typed before the reveal is kept.
		if (page(0).findViewById(R.id.login_linear_layout_edit_text_confirm_password).getVisibility() != View.VISIBLE) {
			click(page(0), R.id.login_sign_up);
		}
		click(page(0), R.id.login_sign_up);
	}

	@Test
	public void skipOpensTheTutorialOnceAndReturnsToTheMap() {
		click(page(0), R.id.login_skip_button);
		// Skip queues the tutorial and finishes the screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());

		GetStartedActivity again = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		// page() and click() read this field, so it must point at the new screen before the next
		// tap.
		activity = again;
		click(page(0), R.id.login_skip_button);
		assertNull("the China store shows the tutorial once", shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void signUpWithMatchingPasswordsRegistersAndLogsIn() {
		View confirm = page(0).findViewById(R.id.login_linear_layout_edit_text_confirm_password);
		assertEquals(View.GONE, confirm.getVisibility());
		click(page(0), R.id.login_sign_up);
		// The first tap only changes the form: confirm is shown, the login button hidden, and no
		// alert appears.
		assertEquals("the first tap only asks to confirm the password", View.VISIBLE, confirm.getVisibility());
		assertEquals(View.GONE, page(0).findViewById(R.id.login_button).getVisibility());
		assertTrue(alerts().isEmpty());

		signUp("anna@example.org", "secret1", "secret1");
		// Registration and the login that follows it give two alerts, in that order, at indexes 0
		// and 1.
		assertEquals(activity.getString(R.string.user_registered_success), alerts().get(0));
		assertEquals(activity.getString(R.string.user_loggedIn_success), alerts().get(1));
		assertNotNull(KiiUser.getCurrentUser());
	}

	@Test
	public void aLoginResultAfterTheScreenIsGoneIsDropped() {
		KiiUser.builderWithName("anna_example.org").withEmail("anna@example.org").build()
				.register(new KiiUserCallBack() {}, "secret1");
		type(R.id.login_edit_text_email, "anna@example.org");
		type(R.id.login_edit_text_password, "secret1");
		// The login button is clicked without idling, so the result is still pending when the
		// screen is destroyed. Idling afterwards delivers it to a gone screen. No alert appears,
		// but the user is logged in.
		page(0).findViewById(R.id.login_button).performClick();
		controller.destroy(); // e.g. rotated before the result arrives
		shadowOf(getMainLooper()).idle();
		assertTrue(alerts().isEmpty());
		assertNotNull(KiiUser.getCurrentUser());
	}

	@Test
	public void okAfterAFailedLoginPopsTheLoginOffTheBackStackThatHoldsIt() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Hosts a LoginFragment alone in a plain FragmentActivity, on the back stack under the tag
		// "login". OK on the failure alert must pop it, after which the tag lookup returns null.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, LoginFragment.newInstance(""), "login")
				.addToBackStack(null).commit();
		shadowOf(getMainLooper()).idle();
		View login = host.getSupportFragmentManager().findFragmentByTag("login").getView();
		((TextView) login.findViewById(R.id.login_edit_text_email)).setText("nobody@example.org");
		((TextView) login.findViewById(R.id.login_edit_text_password)).setText("secret1");
		click(login, R.id.login_button);
		// The address was never registered, so the login fails and the latest alert is the failure
		// alert.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(host.getSupportFragmentManager().findFragmentByTag("login"));
	}

	@Test
	public void signUpFailuresGiveTheirMessages() {
		signUp("anna@example.org", "secret1", "secret1");
		// The first sign-up gave alerts 0 and 1. The duplicate's failure is therefore index 2. The
		// invalid address gives 3 and the mismatched passwords give 4.
		signUp("anna@example.org", "other22", "other22");
		assertTrue(alerts().get(2).contains(activity.getString(R.string.user_already_exists)));

		signUp("not-an-email", "secret1", "secret1");
		assertEquals(activity.getString(R.string.invalid_email_format), alerts().get(3));

		signUp("ben@example.org", "secret1", "secret2");
		assertEquals(activity.getString(R.string.ensure_all_fields_filled), alerts().get(4));
	}

	@Test
	public void loginNeedsTheRegisteredPassword() {
		signUp("anna@example.org", "secret1", "secret1");
		// A new screen in the same test. The alert list still holds the first sign-up's two
		// alerts, so the wrong password's alert is index 2 and the later success alert is index 3.
		GetStartedActivity second = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		activity = second;

		type(R.id.login_edit_text_email, "anna@example.org");
		type(R.id.login_edit_text_password, "wrong");
		click(page(0), R.id.login_button);
		assertEquals(activity.getString(R.string.kii_pass_mail), alerts().get(2));

		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		// OK on a refused login keeps the screen. OK on a successful one finishes it.
		assertFalse("a refused login stays on the screen", activity.isFinishing());

		type(R.id.login_edit_text_password, "secret1");
		click(page(0), R.id.login_button);
		assertEquals(activity.getString(R.string.user_loggedIn_success), alerts().get(3));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue("a login returns to the map", activity.isFinishing());
	}

	@Test
	public void chinaShowsTheFacebookButtonOnlyWhenTheServerAnswersItsCheck() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check is done before the screen is looked at
		LocalServer server = new LocalServer(0).start();
		try {
			// While the local server answers the check, the Facebook button of a normal screen is
			// visible.
			assertEquals(View.VISIBLE, facebookButtonOfANewScreen());
			LoginFragment signUp = LoginFragment.newInstance("");
			// In sign-up mode, the fragment keeps the Facebook button invisible even though the
			// server answers.
			signUp.getArguments().putBoolean("signUp", true);
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, signUp).commit();
			shadowOf(getMainLooper()).idle();
			assertEquals(View.INVISIBLE, signUp.getView().findViewById(R.id.login_linear_layout_login_facebook).getVisibility());
			// Once HTTP goes through a proxy with no listener, the check fails and a new screen
			// hides the button.
			LocalServer.useAsHttpProxy(LocalServer.freePort()); // nothing listens there
			assertEquals(View.INVISIBLE, facebookButtonOfANewScreen());
		} finally {
			server.stop();
		}
	}

	private int facebookButtonOfANewScreen() {
		// Reassigns the field so that page() reads the newly built screen.
		activity = Robolectric.buildActivity(GetStartedActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		return page(0).findViewById(R.id.login_linear_layout_login_facebook).getVisibility();
	}

	@Test
	public void socialButtonsLogInThroughTheServiceOrNeedAConnection() {
		click(page(1), R.id.login_linear_layout_login_facebook);
		assertEquals(activity.getString(R.string.user_loggedIn_success), alerts().get(0));
		String facebookUser = KiiUser.getCurrentUser().getID();

		click(page(1), R.id.login_linear_layout_login_google);
		assertEquals(activity.getString(R.string.user_loggedIn_success), alerts().get(1));
		assertNotNull(KiiUser.getCurrentUser());
		// The two networks log in different user IDs.
		assertTrue("each network signs in its own user", !facebookUser.equals(KiiUser.getCurrentUser().getID()));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, both social buttons give the no-internet alert, at indexes 2 and
		// 3. The Google button is also reached here through page(0).
		shadowOf(cm).setActiveNetworkInfo(null);
		click(page(1), R.id.login_linear_layout_login_facebook);
		click(page(0), R.id.login_linear_layout_login_google);
		assertEquals(activity.getString(R.string.kii_no_internet), alerts().get(2));
		assertEquals(activity.getString(R.string.kii_no_internet), alerts().get(3));
	}
}
