/*
 * Shows the login layout with only its Facebook and Google entries wired up. Each tap checks
 * connectivity, then starts a Kii social login on the host activity and reports the outcome in a
 * dialog. The connectivity helper is built in onActivityCreated, which runs after onCreateView
 * attaches the click listeners; the listeners read it only when tapped. onActivityResult hands
 * activity results back to the generic social connector, which is the one the Google button logs
 * in through. On success the dialog's OK finishes the host activity; on failure or with no
 * connection it only closes the dialog.
 */
package net.jalsavo.jitt.fragments.getstarted;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.kii.cloud.storage.Kii;
import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiSocialCallBack;
import com.kii.cloud.storage.social.KiiSocialConnect;
import com.kii.cloud.storage.social.connector.KiiSocialNetworkConnector;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.utils.CheckConnection;

public class ConnectWithFragment extends Fragment {
    private final static String TAG = "LoginFragment";
    /**
     * Captured in onCreateView and passed to both logIn calls as the activity that runs the social
     * login flow.
     */
    private Activity activity;
    private CheckConnection cc;
    private net.jalsavo.jitt.kiicloud.SignInWithEmailFragment signFrag;

    /**
     * Puts the message under "EXTRA_MESSAGE" in a one-entry Bundle as the fragment's arguments;
     * nothing in this class reads that key back.
     */
    public static final ConnectWithFragment newInstance(String message)
    {
        ConnectWithFragment f = new ConnectWithFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString("EXTRA_MESSAGE", message);
        f.setArguments(bdl);
        return f;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with this request code are forwarded to the connector; every other result
        // is dropped here without calling super.
        if (requestCode == 32667) {
            // Forward the activity result to the connector.
            KiiSocialConnect conn = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
            conn.respondAuthOnActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Uses the application context, so the helper does not hold the activity; the listeners
        // set up in onCreateView use it only at click time, after this has run.
        cc = new CheckConnection(getActivity().getApplicationContext());

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JiTTAnalytics.screenWithName(getActivity().getApplicationContext(),"ScreenConnectWithView");
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        activity = this.getActivity();
        LinearLayout facebookBtn = (LinearLayout) view.findViewById(R.id.login_linear_layout_login_facebook);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cc.isConnectingToInternet())
                {
                    KiiSocialConnect conn = Kii.socialConnect(KiiSocialConnect.SocialNetwork.FACEBOOK);
                    // The Facebook connector is initialized with the resource app id on every tap,
                    // right before logIn.
                    conn.initialize(getString(R.string.app_id_facebook), null, null);
                    Bundle options = new Bundle();
                    // Asks Facebook for the email, public_profile and publish_actions permissions.
                    options.putStringArray("permissions", new String[]{"email", "public_profile","publish_actions"});
                    conn.logIn(activity, options, new KiiSocialCallBack() {
                        @Override
                        public void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception) {
                            // Any login exception shows the same no-connection text as the offline
                            // branch, with OK only closing the dialog.
                            if (exception == null) {
                                showAlert(true, getString(R.string.user_loggedIn_success));
                                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(),"Login","Facebook");


                            } else {
                                showAlert(false, getString(R.string.kii_no_internet));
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
        LinearLayout googleBtn = (LinearLayout) view.findViewById(R.id.login_linear_layout_login_google);
        googleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cc.isConnectingToInternet())
                {
                    KiiSocialConnect connect = Kii.socialConnect(KiiSocialConnect.SocialNetwork.SOCIALNETWORK_CONNECTOR);
                    Bundle options = new Bundle();
                    // Google has no dedicated connector here; the generic connector is told which
                    // provider to use through the "provider" parcelable, and its result arrives
                    // via onActivityResult.
                    options.putParcelable("provider", KiiSocialNetworkConnector.Provider.GOOGLE);
                    connect.logIn(activity, options, new KiiSocialCallBack() {
                        @Override
                        public void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception) {
                            if (exception == null) {
                                showAlert(true, getString(R.string.user_loggedIn_success));
                                JiTTAnalytics.userLoggedIn(getActivity().getApplicationContext(),"Login","Google+");
                            } else {
                                showAlert(false, getString(R.string.kii_no_internet));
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
        // When app_site is exactly "ZH-Hans" or "ZH-Hant", both social buttons are hidden.
        // INVISIBLE keeps their layout space, and the hidden buttons cannot be tapped even though
        // their listeners stay attached.
        if("ZH-Hans".equals(getString(R.string.app_site)) || "ZH-Hant".equals(getString(R.string.app_site)))
        {
            facebookBtn.setVisibility(View.INVISIBLE);
            googleBtn.setVisibility(View.INVISIBLE);
        }



        return view;
    }
    /**
     * Builds a one-button dialog titled with the app name. With true, OK finishes the host
     * activity; with false, OK just closes the dialog, because the positive button dismisses it by
     * default.
     */
    void showAlert(boolean dissmissActivity,String message)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(dissmissActivity)
                {
                    getActivity().finish();
                }
            }
        });
        builder.setMessage(message).setTitle(getString(R.string.app_name));
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
