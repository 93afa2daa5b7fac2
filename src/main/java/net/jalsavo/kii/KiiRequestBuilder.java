package net.jalsavo.kii;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Builds the requests to Kii Cloud's REST interface. Its address is the setting kii.api.url,
 * by default Kii's own, so that a run can point it at another server.
 */
public class KiiRequestBuilder {

	private static final String DEFAULT_API_URL = "https://api.kii.com/api";
	private static final String APP_ID = "jittmunich";
	private static final String APP_KEY = "jittmunichkey";
	private static final String LOGIN_NAME = "jittuser";
	private static final String PASSWORD = "jittpassword";

	/**
	 * Sends the sign-up of the app's user and returns the connection, whose response code is
	 * 201 when the user was created and 409 when the login name is taken.
	 */
	public static HttpURLConnection doSignup() throws Exception {
		URL url = new URL(System.getProperty("kii.api.url", DEFAULT_API_URL) + "/apps/" + APP_ID + "/users");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("POST");
		con.setRequestProperty("X-Kii-AppID", APP_ID);
		con.setRequestProperty("X-Kii-AppKey", APP_KEY);
		con.setRequestProperty("Content-Type", "application/vnd.kii.RegistrationRequest+json");
		con.setDoOutput(true);

		JSONObject body = new JSONObject();
		body.put("loginName", LOGIN_NAME);
		body.put("password", PASSWORD);
		OutputStream out = con.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		return con;
	}
}
