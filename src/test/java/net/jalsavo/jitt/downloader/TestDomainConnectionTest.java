/*
 * Checks that TestDomainConnection.isNetworkAvailable reports to a Handler on the main looper
 * whether a URL answered in time. check collects the message's what value.
 */
package net.jalsavo.jitt.downloader;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import net.jalsavo.jitt.host.Host;
import net.jalsavo.stubs.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestDomainConnectionTest {

	private final List<Integer> answers = new ArrayList<Integer>();
	/**
	 * Records the what value of every message delivered to the handler, in arrival order.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what));

	/**
	 * Clears old answers, starts the check and waits up to the timeout plus 5000 ms for the first
	 * answer, which it returns.
	 */
	private int check(String url, int timeout) {
		answers.clear();
		TestDomainConnection.isNetworkAvailable(handler, timeout, url);
		Host.waitFor(() -> !answers.isEmpty(), timeout + 5000);
		return answers.get(0);
	}

	@Test
	public void handlerIsToldWhetherTheAddressAnsweredWithinTheTime() throws Exception {
		LocalServer server = new LocalServer(0).start();
		try {
			String url = "http://127.0.0.1:" + server.port() + "/schedule/schedule.csv";
			// The running server answers within 2000 ms and the handler gets 1; the free port
			// gives 0.
			assertEquals(1, check(url, 2000));
			// Nothing listens on a free port: no answer within the time.
			assertEquals(0, check("http://127.0.0.1:" + LocalServer.freePort() + "/", 300));
		} finally {
			server.stop();
		}
	}
}
