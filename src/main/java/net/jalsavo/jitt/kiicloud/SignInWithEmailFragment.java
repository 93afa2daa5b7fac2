/*
 * Lets a user sign in or register with an email address and password through KiiUser, showing a
 * progress dialog while the request runs. Both buttons read the two fields and turn a valid
 * address into a username by replacing '@' with '_'. They then pass the shared callback to the
 * KiiUser call. The callback dismisses the dialog, reports the outcome through showAlert and
 * records analytics on success. The attached activity is kept from onAttach to onDetach for the
 * keyboard service lookups.
 */
package net.jalsavo.jitt.kiicloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiUserCallBack;
import com.kii.cloud.storage.exception.CloudExecutionException;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.custom.elements.CustomTextView;

public class SignInWithEmailFragment extends Fragment {

	private static final String TAG = "SignInWithEmailFragment";
	private TextView mMailField;
	private TextView mPasswordField;

	ProgressDialog progressDialog;
	/**
	 * Set in onAttach and cleared in onDetach; the click handlers use it to hide the soft
	 * keyboard, so they assume the fragment is attached.
	 */
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.sign_in_with_email, container,
				false);

		mMailField = (EditText) view.findViewById(R.id.email_email_field);
		mPasswordField = (EditText) view
				.findViewById(R.id.email_password_field);

		// Masks the typed characters and sets the password input type so the field behaves as a
		// password entry.
		mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
		mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		CustomTextView loginBtn = (CustomTextView) view
				.findViewById(R.id.email_login_button);
		CustomTextView signupBtn = (CustomTextView) view
				.findViewById(R.id.email_signup_button);

		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginButtonClicked(v);
			}
		});

		signupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignupButtonClicked(v);
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	/**
	 * Returns false for null; otherwise the whole sequence, not just part of it, must match
	 * Android's EMAIL_ADDRESS pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target)
					.matches();
		}
	}

	public void onLoginButtonClicked(View v) {

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Kept in a field because the callback dismisses it once the request finishes.
		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.kii_connect), true);
		String username = mMailField.getText().toString();
		String password = mPasswordField.getText().toString();
		if (isValidEmail(username)) {
			username = username.replace('@', '_');
		} else {
			username = "";
		}

		try {
			KiiUser.logIn(callback, username, password);
		} 
		catch (Exception e) {
			progressDialog.dismiss();
			showAlert(false, e.getLocalizedMessage());
		}
	}

	
	/**
	 * Shared by login, registration and the token login started after registration, so each
	 * completion method can be reached from either button.
	 */
	KiiUserCallBack callback = new KiiUserCallBack() {
		
		@Override
		public void onLoginCompleted(int token, KiiUser user, Exception e) {

			// A detached fragment has no activity, so no dialog or alert is touched once the
			// fragment is gone.
			if (getActivity() == null) return;
			progressDialog.dismiss();
			if (e == null) {
				
				boolean finishActivity = true;
				// When the host activity's class name contains "MapActivity", the alert pops the
				// back stack instead of finishing the host.
				if(getActivity().getComponentName().getClassName()
				          .contains("MapActivity")) {
					//don't finish activity
					finishActivity = false;
					}		
			
				showAlert(finishActivity, getString(R.string.user_loggedIn_success));
				
				JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(), "Login", "Email");
			}
			else if (e instanceof CloudExecutionException) {
				showAlert(false, Util.generateAlertMessage((CloudExecutionException)e));
			}
			else {
				showAlert(false, getString(R.string.kii_pass_mail));
			}

		}

		@Override
		public void onRegisterCompleted(int token, KiiUser user, Exception e) {

			if (getActivity() == null) return;
			progressDialog.dismiss();
			if (e == null) {
				// Passes this same callback, so the outcome of the token login is delivered to
				// onLoginCompleted.
				KiiUser.loginWithToken(callback, String.valueOf(user.getAccessToken()));
				showAlert(true, getString(R.string.user_registered_success));
				
				JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(), "Signin", "Email");
							
			}
			else if (e instanceof CloudExecutionException) {
				showAlert(false, Util.generateAlertMessage((CloudExecutionException) e));
			}
			else {
				showAlert(false, getString(R.string.kii_no_internet));
			}
		}

	};

	/**
	 * On OK, true finishes the host activity and false pops the top entry of its fragment back
	 * stack; the message appears with the app name as its title.
	 */
	void showAlert(final boolean dissmissActivity, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						if (dissmissActivity) {
							getActivity().finish();
						}
						else {
							FragmentManager fm = getActivity().getFragmentManager();
	                        fm.popBackStack();
						}						
					}
				});

		builder.setMessage(message).setTitle(getString(R.string.app_name));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void onSignupButtonClicked(View v) {

		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		progressDialog = ProgressDialog.show(getActivity(), "",
				getString(R.string.kii_connect), true);
		String username = mMailField.getText().toString();
		String password = mPasswordField.getText().toString();
		if (isValidEmail(username)) {
			username = username.replace('@', '_');
		} else {
			username = "";
		}

		try {
			KiiUser.Builder builder = KiiUser.builderWithName(username);
			// The username carries the altered address, while the unaltered field text is
			// registered as the email.
			builder.withEmail(mMailField.getText().toString());
			KiiUser user = builder.build();
			user.register(callback, password);
		} 
		catch (Exception e) {
			progressDialog.dismiss();
			showAlert(false, e.getLocalizedMessage());
		}
	}

}
