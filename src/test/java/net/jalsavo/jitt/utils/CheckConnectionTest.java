/*
 * Checks CheckConnection against three states the shadow connectivity manager can report: a
 * connected network, a disconnected one, and no active network at all.
 */
package net.jalsavo.jitt.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CheckConnectionTest {

	@Test
	public void connectedDeviceIsToldFromOneWithoutConnection() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		CheckConnection check = new CheckConnection(c);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(check.isConnectingToInternet());

		// The type and availability match the case above, so only the disconnected state turns the
		// answer to false.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(check.isConnectingToInternet());

		// No active network must give false rather than fail on the missing info.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(check.isConnectingToInternet());
	}
}
