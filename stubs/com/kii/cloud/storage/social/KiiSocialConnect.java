/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.social.KiiSocialConnect. There is no social network
 * to ask here: a login signs in the service's user for that network (Facebook, or the provider that
 * the connector's options name) and reports it on the main thread.
 */
package com.kii.cloud.storage.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.callback.KiiSocialCallBack;
import com.kii.cloud.storage.social.connector.KiiSocialNetworkConnector;

public class KiiSocialConnect {

	public enum SocialNetwork {
		FACEBOOK, SOCIALNETWORK_CONNECTOR
	}

	private final SocialNetwork network;
	private String appKey;

	public KiiSocialConnect(SocialNetwork network) {
		this.network = network;
	}

	/** Facebook logins need the network's app id first; the connector needs none. */
	public void initialize(String key, String secret, Bundle options) {
		appKey = key;
	}

	public void logIn(Activity activity, Bundle options, final KiiSocialCallBack callback) {
		KiiUser user = null;
		Exception error = null;
		if (network == SocialNetwork.FACEBOOK) {
			if (appKey == null) {
				throw new IllegalStateException("initialize must be called before logIn");
			}
			user = KiiUser.logInWithNetwork("facebook");
		} else {
			KiiSocialNetworkConnector.Provider provider = options == null ? null
					: (KiiSocialNetworkConnector.Provider) options.getParcelable("provider");
			if (provider == null) {
				error = new IllegalArgumentException("The options name no provider");
			} else {
				user = KiiUser.logInWithNetwork(provider.name().toLowerCase());
			}
		}
		final KiiUser loggedIn = user;
		final Exception exception = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onLoginCompleted(network, loggedIn, exception);
			}
		});
	}

	/**
	 * Hands the result of a network's sign-in screen to the login. The stand-in opens no such
	 * screen: its logins complete at once, so no result is waiting here.
	 */
	public void respondAuthOnActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
