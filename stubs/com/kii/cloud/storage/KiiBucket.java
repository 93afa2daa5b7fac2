/*
 * Stand-in for Kii Cloud's object storage: a bucket of KiiObjects, kept in memory for the life of
 * the process. An application bucket (Kii.bucket) starts with the objects of the data file of its
 * name beside this class, if there is one (products.json holds the city's product); a user's
 * bucket (KiiUser.bucket) starts empty.
 */
package com.kii.cloud.storage;

import com.kii.cloud.storage.exception.app.AppException;
import com.kii.cloud.storage.query.KiiQuery;
import com.kii.cloud.storage.query.KiiQueryResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class KiiBucket {

	private static final Map<String, List<KiiObject>> BUCKETS = new HashMap<String, List<KiiObject>>();

	private final String name;
	private final String userId;

	/** A bucket of the application when userId is null, else of that user. */
	KiiBucket(String userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public KiiQueryResult<KiiObject> query(KiiQuery query) throws IOException, AppException {
		List<KiiObject> found = new ArrayList<KiiObject>();
		synchronized (BUCKETS) {
			for (KiiObject object : objects()) {
				if (query.matches(object)) {
					found.add(object);
				}
			}
		}
		return new KiiQueryResult<KiiObject>(found);
	}

	private List<KiiObject> objects() throws IOException, AppException {
		String path = (userId == null ? "" : "users/" + userId + "/") + "buckets/" + name;
		List<KiiObject> objects = BUCKETS.get(path);
		if (objects == null) {
			objects = new ArrayList<KiiObject>();
			InputStream seed = userId == null ? KiiBucket.class.getResourceAsStream(name + ".json") : null;
			if (seed != null) {
				try {
					JSONArray array = new JSONArray(read(seed));
					for (int i = 0; i < array.length(); i++) {
						objects.add(new KiiObject(array.getJSONObject(i)));
					}
				} catch (JSONException e) {
					throw new AppException("Bucket " + name + " holds no JSON array of objects: " + e.getMessage());
				}
			}
			BUCKETS.put(path, objects);
		}
		return objects;
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
