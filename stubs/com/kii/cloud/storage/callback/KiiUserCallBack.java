/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.callback.KiiUserCallBack: receives, on the main
 * thread, the results of KiiUser's registration and login calls.
 */
package com.kii.cloud.storage.callback;

import com.kii.cloud.storage.KiiUser;

public abstract class KiiUserCallBack {

	public void onRegisterCompleted(int token, KiiUser user, Exception exception) {
	}

	public void onLoginCompleted(int token, KiiUser user, Exception exception) {
	}
}
