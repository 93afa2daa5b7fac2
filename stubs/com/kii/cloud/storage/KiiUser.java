/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.KiiUser (Kii Cloud is a sign-in service that no
 * registry serves). The users of the initialized application and site are kept on this device, in
 * the application's private preferences: a name can be registered once, logging in needs the
 * registered password, and the logged-in user is the current user until another one logs in.
 * Results reach the callbacks on the main thread, as a service's answers would.
 */
package com.kii.cloud.storage;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.kii.cloud.storage.callback.KiiUserCallBack;
import com.kii.cloud.storage.exception.CloudExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class KiiUser {

	private static final String USER = "user.";
	private static final String TOKEN = "token.";
	private static final String CURRENT = "current";
	private static final AtomicInteger tasks = new AtomicInteger();

	private final String username;
	private String id;
	private String email;
	private String accessToken;

	private KiiUser(String username) {
		this.username = username;
	}

	public static KiiUser getCurrentUser() {
		String name = store().getString(CURRENT, null);
		return name == null ? null : load(name);
	}

	public static Builder builderWithName(String username) {
		return new Builder(username);
	}

	public static class Builder {
		private final KiiUser user;

		Builder(String username) {
			user = new KiiUser(username);
		}

		public Builder withEmail(String email) {
			if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				throw new IllegalArgumentException("Invalid email format: " + email);
			}
			user.email = email;
			return this;
		}

		public KiiUser build() {
			return user;
		}
	}

	public String getID() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** A bucket of this user's objects (see KiiBucket). */
	public KiiBucket bucket(String bucketName) {
		return new KiiBucket(getID(), bucketName);
	}

	/** Registers this user with the password; a name that is taken is refused by the service. */
	public void register(final KiiUserCallBack callback, String password) {
		checkFilled(username, password);
		final int task = tasks.incrementAndGet();
		Exception error = null;
		synchronized (KiiUser.class) {
			SharedPreferences store = store();
			if (store.contains(USER + username)) {
				error = new CloudExecutionException(409, "USER_ALREADY_EXISTS",
						"User already exists: " + username);
			} else {
				id = UUID.randomUUID().toString();
				accessToken = UUID.randomUUID().toString();
				save(store.edit(), hash(password)).commit();
			}
		}
		final Exception exception = error;
		post(new Runnable() {
			public void run() {
				callback.onRegisterCompleted(task, exception == null ? KiiUser.this : null, exception);
			}
		});
	}

	/** Logs in with the registered password; the user becomes the current user. */
	public static void logIn(final KiiUserCallBack callback, String username, String password) {
		checkFilled(username, password);
		KiiUser user = load(username);
		if (user == null || !hash(password).equals(user.passwordHash())) {
			completeLogin(callback, null, new Exception("Wrong user name or password"));
		} else {
			completeLogin(callback, user, null);
		}
	}

	/** Logs in the user that the access token was given to. */
	public static void loginWithToken(final KiiUserCallBack callback, String token) {
		String name = store().getString(TOKEN + token, null);
		KiiUser user = name == null ? null : load(name);
		if (user == null) {
			completeLogin(callback, null, new CloudExecutionException(401, "INVALID_ACCESS_TOKEN",
					"The access token is not valid"));
		} else {
			completeLogin(callback, user, null);
		}
	}

	/** Signs in the service's user of a social network, registering it on its first login. */
	public static synchronized KiiUser logInWithNetwork(String network) {
		String name = network + "-user";
		KiiUser user = load(name);
		if (user == null) {
			user = new KiiUser(name);
			user.id = UUID.randomUUID().toString();
			user.accessToken = UUID.randomUUID().toString();
			user.save(store().edit(), "").commit();
		}
		store().edit().putString(CURRENT, name).commit();
		return user;
	}

	private static void completeLogin(final KiiUserCallBack callback, final KiiUser user, final Exception exception) {
		if (user != null) {
			store().edit().putString(CURRENT, user.username).commit();
		}
		final int task = tasks.incrementAndGet();
		post(new Runnable() {
			public void run() {
				callback.onLoginCompleted(task, user, exception);
			}
		});
	}

	private static void checkFilled(String username, String password) {
		if (username == null || username.length() == 0 || password == null || password.length() == 0) {
			throw new IllegalArgumentException("Ensure all fields are filled");
		}
	}

	private SharedPreferences.Editor save(SharedPreferences.Editor editor, String passwordHash) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id).put("email", email).put("password", passwordHash).put("token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return editor.putString(USER + username, json.toString()).putString(TOKEN + accessToken, username);
	}

	private String passwordHash() {
		try {
			return new JSONObject(store().getString(USER + username, "{}")).optString("password");
		} catch (JSONException e) {
			return "";
		}
	}

	private static KiiUser load(String username) {
		String saved = store().getString(USER + username, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			KiiUser user = new KiiUser(username);
			user.id = json.getString("id");
			user.email = json.optString("email", null);
			user.accessToken = json.getString("token");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SharedPreferences store() {
		return ActivityThread.currentApplication().getSharedPreferences(Kii.storeName(), Context.MODE_PRIVATE);
	}

	private static void post(Runnable result) {
		new Handler(Looper.getMainLooper()).post(result);
	}
}
