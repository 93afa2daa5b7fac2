/*
 * Stand-in for Kii Cloud's com.kii.cloud.storage.social.connector.KiiSocialNetworkConnector: names the
 * providers that the generic social connector signs in with.
 */
package com.kii.cloud.storage.social.connector;

import android.os.Parcel;
import android.os.Parcelable;

public class KiiSocialNetworkConnector {

	public enum Provider implements Parcelable {
		GOOGLE;

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name());
		}

		public static final Creator<Provider> CREATOR = new Creator<Provider>() {
			public Provider createFromParcel(Parcel source) {
				return Provider.valueOf(source.readString());
			}

			public Provider[] newArray(int size) {
				return new Provider[size];
			}
		};
	}
}
