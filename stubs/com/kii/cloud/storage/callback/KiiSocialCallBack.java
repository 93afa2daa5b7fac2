/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.callback.KiiSocialCallBack: receives, on the main
 * thread, the result of a social network login.
 */
package com.kii.cloud.storage.callback;

import com.kii.cloud.storage.KiiUser;
import com.kii.cloud.storage.social.KiiSocialConnect;

public abstract class KiiSocialCallBack {

	public void onLoginCompleted(KiiSocialConnect.SocialNetwork network, KiiUser user, Exception exception) {
	}
}
