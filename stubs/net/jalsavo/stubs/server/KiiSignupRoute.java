// Part of the local server: stands in for Kii Cloud's REST user sign-up
// (POST <api>/apps/<appID>/users with a JSON body holding loginName and password). A new login name
// is created (201, with a new userID); a taken one answers 409 USER_ALREADY_EXISTS, as Kii does.
package net.jalsavo.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KiiSignupRoute implements HttpHandler {

	/** Login name -> userID of the users signed up since the server started. */
	private final Map<String, String> users = new HashMap<String, String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/users")) {
				answer(exchange, 404, new JSONObject().put("errorCode", "NOT_FOUND"));
				return;
			}
			String loginName;
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				loginName = request.getString("loginName");
				request.getString("password");
			} catch (JSONException e) {
				answer(exchange, 400, new JSONObject().put("errorCode", "INVALID_INPUT_DATA").put("message", e.getMessage()));
				return;
			}
			String userId = UUID.randomUUID().toString();
			synchronized (users) {
				if (users.containsKey(loginName)) {
					userId = null;
				} else {
					users.put(loginName, userId);
				}
			}
			if (userId == null) {
				answer(exchange, 409, new JSONObject().put("errorCode", "USER_ALREADY_EXISTS")
						.put("message", "User with loginName " + loginName + " already exists"));
			} else {
				answer(exchange, 201, new JSONObject().put("userID", userId).put("loginName", loginName));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void answer(HttpExchange exchange, int code, JSONObject json) throws IOException {
		LocalServer.send(exchange, code, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}
}
