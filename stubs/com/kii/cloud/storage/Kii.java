/*
 * Stand-in for Kii Cloud's entry point com.kii.cloud.storage.Kii (Kii Cloud is a sign-in and storage
 * service that no registry serves). It keeps the application's id, key and site, and hands out the
 * social connectors; the users of each application and site are kept by KiiUser on this device.
 */
package com.kii.cloud.storage;

import com.kii.cloud.storage.social.KiiSocialConnect;

import java.util.EnumMap;
import java.util.Map;

public class Kii {

	/** The server sites of the service. */
	public enum Site {
		US, CN
	}

	private static String appId;
	private static String appKey;
	private static Site site;
	private static final Map<KiiSocialConnect.SocialNetwork, KiiSocialConnect> connectors =
			new EnumMap<KiiSocialConnect.SocialNetwork, KiiSocialConnect>(KiiSocialConnect.SocialNetwork.class);

	public static synchronized void initialize(String appId, String appKey, Site site) {
		if (appId == null || appId.length() == 0 || appKey == null || appKey.length() == 0 || site == null) {
			throw new IllegalArgumentException("Kii needs an application id, key and site");
		}
		Kii.appId = appId;
		Kii.appKey = appKey;
		Kii.site = site;
	}

	/** One connector per network, so that a login's result reaches the connector that started it. */
	public static synchronized KiiSocialConnect socialConnect(KiiSocialConnect.SocialNetwork network) {
		KiiSocialConnect connect = connectors.get(network);
		if (connect == null) {
			connect = new KiiSocialConnect(network);
			connectors.put(network, connect);
		}
		return connect;
	}

	/** A bucket of the application's objects (see KiiBucket). */
	public static KiiBucket bucket(String bucketName) {
		return new KiiBucket(null, bucketName);
	}

	/** Name of the store that keeps the users of the initialized application and site. */
	static synchronized String storeName() {
		if (site == null) {
			throw new IllegalStateException("Kii.initialize must be called first");
		}
		return "kii_" + appId + "_" + site.name().toLowerCase();
	}
}
