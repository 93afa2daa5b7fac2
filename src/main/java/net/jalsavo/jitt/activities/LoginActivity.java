package net.jalsavo.jitt.activities;

import android.app.Activity;
import android.os.Bundle;

import com.kii.cloud.storage.Kii;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.kiicloud.SignInWithEmailFragment;

/**
 * China's mandatory login before a purchase: the e-mail login and sign-up form. A login finishes
 * it, back to the purchase screen.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Kii.initialize(getString(R.string.app_id), getString(R.string.app_key), Kii.Site.CN);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.login_container, new SignInWithEmailFragment()).commit();
		}
	}
}
