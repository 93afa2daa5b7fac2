/*
 * Runs the email login and sign-up screen, along with Facebook, Google and skip options, using Kii
 * cloud for accounts. onCreateView initializes Kii for the CN or US site and starts a background
 * check that can reveal the Facebook button. onActivityCreated then wires every button, so Kii is
 * set up before any tap. Email login and sign-up both open a progress dialog and share one
 * KiiUserCallBack, which closes that dialog and reports through showAlert. The "signUp" argument
 * switches between login mode, where sign-up takes two taps, and a direct sign-up form with the
 * social and login buttons hidden.
 */
package net.jalsavo.jitt.fragments.getstarted;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kii.cloud.storage.Kii;
import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiSocialCallBack;
import com.kii.cloud.storage.callback.KiiUserCallBack;
import com.kii.cloud.storage.exception.CloudExecutionException;
import com.kii.cloud.storage.social.KiiSocialConnect;
import com.kii.cloud.storage.social.connector.KiiSocialNetworkConnector;

import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.activities.TutorialActivity;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.custom.elements.CustomTextView;
import net.jalsavo.jitt.kiicloud.Util;
import net.jalsavo.jitt.utils.CheckConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

import pt.jalsavo.jitt.JittApplication;

public class LoginFragment extends Fragment {
    private final static String TAG = "SignInWithEmailFragment";

    /**
     * Set by each email login or sign-up click and dismissed either by the shared callback or by
     * the click's catch block; the callback dismisses it without a null check, so it relies on a
     * click having created it.
     */
    ProgressDialog progressDialog;

    private View view;
    private TextView mUsernameField;
    private TextView mPasswordField;
    private TextView mConfirmPasswordField;
    /**
     * Set in onAttach and cleared in onDetach; the Facebook login and both keyboard-hiding steps
     * read it, so they need the fragment attached.
     */
    private Activity activity;
    private Intent intentTutorial;

    /**
     * Holds the callback of the most recent Google tap, replaced on each tap just before logIn.
     */
    KiiSocialCallBack kiiSocialCallBack;

    private CheckConnection cc;

    JittApplication jittApplication;

    private boolean mShowingBack = false;
    /**
     * Becomes true when the first sign-up tap in login mode reveals the confirm-password row, so
     * the next tap submits the registration; nothing here resets it.
     */
    private boolean signUpActivated = false;



    /**
     * Stores the message under "EXTRA_MESSAGE"; the "signUp" flag read in onActivityCreated is not
     * set here, so instances made this way open in login mode.
     */
    public static final LoginFragment newInstance(String message)
    {
        LoginFragment f = new LoginFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("EXTRA_MESSAGE", message);
        f.setArguments(bdl);
        return f;
    }

    /**
     * Shared by KiiUser.logIn and user.register. Each handler first returns when the fragment has
     * no host activity, before it touches the progress dialog or calls getString.
     */
    KiiUserCallBack callback = new KiiUserCallBack() {


        public void onRegisterCompleted(final int token, final KiiUser user, Exception e) {
            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (e == null) {
                // After registration succeeds, the new user's access token is used to log in, and
                // that result comes back through this same callback object. The success alert
                // shown here finishes the activity when OK is tapped.
                KiiUser.loginWithToken(callback, String.valueOf(user.getAccessToken()));
                showAlert(true,getString(R.string.user_registered_success));
                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(), "SignIn", "Email");
            } else {
                // A CloudExecutionException is turned into text by Util.generateAlertMessage; any
                // other error is shown as the no-connection message.
                if (e instanceof CloudExecutionException) {

                    showAlert(false,Util.generateAlertMessage((CloudExecutionException)e));

                } else {
                    showAlert(false,getString(R.string.kii_no_internet));
                }
            }

        }

        public void onLoginCompleted(final int token, final KiiUser user, Exception e) {

            if (getActivity() == null) return;
            progressDialog.dismiss();
            if (e == null) {
                boolean actv = true;
                // When the host activity's class name contains "MapActivity", OK pops this
                // fragment's back stack instead of finishing the host activity; for any other host
                // it finishes the activity.
                if(getActivity().getComponentName().getClassName().contains("MapActivity"))
                {
                    actv = false;
                }
                showAlert(actv,getString(R.string.user_loggedIn_success));
                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(), "Login", "Email");
            } else {
                if (e instanceof CloudExecutionException) {
                    showAlert(false,Util.generateAlertMessage((CloudExecutionException)e));

                } else {
                    // Non-cloud login failures show the mail/password message rather than the
                    // no-connection one that registration uses.
                    showAlert(false,getString(R.string.kii_pass_mail));
                }
            }
        }
    };



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_login, container, false);

        jittApplication = (JittApplication) getActivity().getApplication();

        cc = new CheckConnection(getActivity().getApplicationContext());


        // The CN site is chosen when the store manifest is "CHINA" or the package name contains
        // "zh"; otherwise US. This repeats on every view creation, before onActivityCreated wires
        // any button.
        if(jittApplication.getStoreManifest().equals("CHINA") || getActivity().getPackageName().contains("zh")) {
            Kii.initialize(getString(R.string.app_id), getString(R.string.app_key), Kii.Site.CN);

        }
        else
        {
            Kii.initialize(getString(R.string.app_id), getString(R.string.app_key), Kii.Site.US);
        }
        // Runs off the main thread; its onPostExecute looks up the Facebook button in view, which
        // is assigned above.
        new CheckFacebook().execute();

        return view;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getBoolean returns false for an absent key, so login mode is the default.
        boolean signUp = getArguments().getBoolean("signUp");
        LinearLayout loginFacebook = (LinearLayout) view.findViewById(R.id.login_linear_layout_login_facebook);
        LinearLayout llConfirmPassword = (LinearLayout) view.findViewById(R.id.login_linear_layout_edit_text_confirm_password);

        LinearLayout loginGoogle = (LinearLayout) view.findViewById(R.id.login_linear_layout_login_google);
        CustomTextView loginButton =(CustomTextView) view.findViewById(R.id.login_button);
        CustomTextView signUpButton = (CustomTextView) view.findViewById(R.id.login_sign_up);
        CustomTextView skipButton = (CustomTextView) view.findViewById(R.id.login_skip_button);

        loginFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cc.isConnectingToInternet())
                {
                    KiiSocialConnect conn = Kii.socialConnect(KiiSocialConnect.SocialNetwork.FACEBOOK);
                    conn.initialize(getString(R.string.app_id_facebook), null, null);
                    Bundle options = new Bundle();
                    options.putStringArray("permissions", new String[]{"email", "public_profile","publish_actions"});
                    // The login is started on the activity field captured in onAttach, while the
                    // Google branch below passes getActivity(); both name the attached host.
                    conn.logIn(activity, options, new KiiSocialCallBack() {
                        @Override
                        public void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception) {
                            if (getActivity() == null) return;
                            if (exception == null) {
                                showAlert(true, getString(R.string.user_loggedIn_success));
                                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(),"Login","Facebook");

                            } else {
                                // Any Facebook error, whatever its cause, shows the wrong-password
                                // text, and OK pops the back stack.
                                showAlert(false, getString(R.string.user_password_incorrect));
                            }
                        }
                    });

                }
                else
                {
                    showAlert(false, getString(R.string.kii_no_internet));
                }

            }
        });

        loginGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cc.isConnectingToInternet())
                {
                    KiiSocialConnect connect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
                    Bundle options = new Bundle();
                    options.putParcelable("provider", KiiSocialNetworkConnector.Provider.GOOGLE);
                    kiiSocialCallBack = new KiiSocialCallBack() {
                        @Override
                        public void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception) {
                            if (getActivity() == null) return;
                            if (exception == null) {
                                showAlert(true, getString(R.string.user_loggedIn_success));
                                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(),"Login","Google+");
                            } else {
                                showAlert(false, getString(R.string.user_password_incorrect));
                            }
                        }
                    };
                    connect.logIn(getActivity(), options, kiiSocialCallBack);


                }
                else
                {
                    showAlert(false, getString(R.string.kii_no_internet));
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(), "none", "none");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // The tutorial is skipped only for the CHINA store once "loadTutorial" exists.
                // Other stores always get it, and CHINA gets it on the first skip; for example, a
                // CHINA user skipping a second time sees no tutorial.
                if(!jittApplication.getStoreManifest().equals("CHINA") || !prefs.contains("loadTutorial")) {
                    intentTutorial = new Intent(getActivity().getApplicationContext(), TutorialActivity.class);
                    startActivity(intentTutorial);

                    prefsEditor.putBoolean("loadTutorial", true);
                    prefsEditor.commit();
                }
                // The host activity finishes whether or not the tutorial was started.
                getActivity().finish();
            }
        });
        mUsernameField = (EditText) view.findViewById(R.id.login_edit_text_email);
        mPasswordField = (EditText) view.findViewById(R.id.login_edit_text_password);
        mConfirmPasswordField = (EditText) view.findViewById(R.id.login_edit_text_confirm_password);
        // All three fields get the same light font loaded from assets, each with its own
        // createFromAsset call.
        mPasswordField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
        mConfirmPasswordField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
        mUsernameField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Light.ttf"));
        // Masking is applied both as a transformation method and through the password input type.
        mPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mConfirmPasswordField.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mConfirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CustomTextView loginBtn = (CustomTextView) view.findViewById(R.id.login_button);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                onLoginButtonClicked(v);
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // In login mode the first tap only reveals the confirm-password row and hides the
                // login button; later taps, and every tap in sign-up mode, submit the
                // registration.
                if(!signUpActivated && !signUp)
                {
                    signUpActivated = true;
                    llConfirmPassword.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);



                }
                else
                {
                    onSignupButtonClicked(v);
                }

            }
        });

        // For the CHINA store both social buttons are hidden, though CheckFacebook can show the
        // Facebook one again.
        if(jittApplication.getStoreManifest().equals("CHINA"))
        {
            loginFacebook.setVisibility(View.INVISIBLE);
            loginGoogle.setVisibility(View.INVISIBLE);
        }
        // Sign-up mode hides the social and login buttons and leaves the confirm-password row
        // visible; login mode hides only that row.
        if(signUp)
        {
            loginFacebook.setVisibility(View.INVISIBLE);
            loginGoogle.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.GONE);


        }
        else
        {
            llConfirmPassword.setVisibility(View.GONE);
        }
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Hides the keyboard, shows the progress dialog, then starts an asynchronous Kii login whose
     * result reaches the shared callback.
     */
    public void onLoginButtonClicked(View v) {


        // Hide the software keyboard
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.kii_connect) , true);
        String username = mUsernameField.getText().toString();
        String password = mPasswordField.getText().toString();
        if(isValidEmail(username)) {
            username = username.replace('@', '_');
        }
        else{
            username =  "";
        }
        // Only an exception thrown synchronously by KiiUser.logIn lands here; asynchronous
        // failures go to callback.onLoginCompleted, which dismisses the dialog itself.
        try {

            KiiUser.logIn(callback, username, password);

        } catch (Exception e) {
            progressDialog.dismiss();
            showAlert(false,getString(R.string.user_password_incorrect));
        }

    }
    /**
     * One-button dialog titled with the app name. With dissmissActivity true, OK finishes the host
     * activity; otherwise OK pops the back stack of the fragment manager that holds this fragment.
     */
    void showAlert(final boolean dissmissActivity,String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dissmissActivity)
                {
                    getActivity().finish();
                }
                else{
                    FragmentManager manager = getFragmentManager();
                    manager.popBackStack();

                }
            }
        });
        builder.setMessage(message).setTitle(getString(R.string.app_name));
        AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Null yields false; otherwise the whole text must match the platform's EMAIL_ADDRESS pattern,
     * not just part of it.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Builds the same '@'-to-'_' user name as login, registers it with the password, and lets the
     * shared callback report the result and log in on success.
     */
    public void onSignupButtonClicked(View v) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.kii_connect) , true);
        String username = mUsernameField.getText().toString();
        String password = mPasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        if(isValidEmail(username))
        {
            username = username.replace('@','_');
        }
        else{
            username =  "";
        }
        // Mismatched passwords blank the user name just as an invalid email does; registration is
        // still attempted with that empty name.
        if(!password.equals(confirmPassword))
        {
            username = "";
        }
        try {

            KiiUser.Builder builder = KiiUser.builderWithName(username);
            builder.withEmail(mUsernameField.getText().toString());

            KiiUser user = builder.build();
            user.register(callback, password);


        } catch (Exception e) {
            progressDialog.dismiss();
            // A synchronous failure is mapped to a localized message by matching its text in
            // getErrorMessages.
            showAlert(false,getErrorMessages(e.getLocalizedMessage()));

        }

    }

    /**
     * Returns the first localized string that occurs inside the server text, checked in the order
     * empty fields, bad email format, existing user; anything else falls back to the
     * wrong-password message.
     */
    private String getErrorMessages(String messageGetFromServer){
        String message;
        if(messageGetFromServer.contains(getString(R.string.ensure_all_fields_filled)))
        {
            message = getString(R.string.ensure_all_fields_filled);
        }
        else if(messageGetFromServer.contains(getString(R.string.invalid_email_format)))
        {
            message = getString(R.string.invalid_email_format);
        }
        else if(messageGetFromServer.contains(getString(R.string.user_already_exists)))
        {
            message = getString(R.string.user_already_exists);
        }
        else
        {
            message = getString(R.string.user_password_incorrect);
        }
        return message;

    }
    /**
     * Fetches a fixed page in the background and passes its HTTP status to onPostExecute, which
     * decides whether the Facebook button is shown.
     */
    private class CheckFacebook extends AsyncTask<URL, Integer, Integer> {



        protected Integer doInBackground(URL... params) {

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                // The URL passed to execute is ignored; the address is fixed here.
                URI uri = new URI("http://data.app-host.example/android/facebook.html");
                // Requests are routed through the system's default ProxySelector, so device proxy
                // settings apply.
                httpclient.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));

                HttpResponse response = httpclient.execute(new HttpGet(uri));
                // The status code is returned for any response, not only 200; onPostExecute
                // filters it.
                return response.getStatusLine().getStatusCode();

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including after the return value above has been computed, so
                // the connection manager is always shut down.
                httpclient.getConnectionManager().shutdown();
            }
            // Reached only after one of the caught exceptions, which makes onPostExecute leave the
            // button unchanged.
            return null;
        }

        /**
         * A 200 shows the Facebook button, also where onActivityCreated hid it for the CHINA store,
         * but not in sign-up mode. A null result or any other status leaves the button as it is.
         */
        protected void onPostExecute(Integer result) {
            if(result != null) {
                if (result == 200 && !getArguments().getBoolean("signUp")) {
                    LinearLayout loginFacebook = (LinearLayout) view.findViewById(R.id.login_linear_layout_login_facebook);
                    loginFacebook.setVisibility(View.VISIBLE);

                }
            }
        }
    }




}
