/*
 * Runs SessionService's signup against a local server. It captures standard output to find the
 * printed response code and records which thread the promise's done callback runs on.
 */
package net.jalsavo.kii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.jalsavo.stubs.server.LocalServer;

import org.jdeferred.Promise;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionServiceTest {

	@Test
	public void signupIsSentOffTheCallersThreadAndItsResponseCodePrinted() throws Exception {
		// Port 0 lets the system pick a free port, which port() reads back for the URL below.
		LocalServer server = new LocalServer(0).start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			System.setProperty("kii.api.url", "http://127.0.0.1:" + server.port() + "/api");
			SessionService service = new SessionService();
			// An array, so the lambda can store the thread through an effectively final variable.
			final Thread[] ranOn = new Thread[1];
			Promise first = service.doSignup();
			// The request waits two seconds on a pool thread, so the promise is still pending here.
			assertEquals(Promise.State.PENDING, first.state());
			first.done(result -> ranOn[0] = Thread.currentThread());
			first.waitSafely(10000);
			assertEquals(Promise.State.RESOLVED, first.state());
			assertNotEquals(Thread.currentThread(), ranOn[0]);
			assertTrue(printed.toString(), printed.toString().contains("Response Code : 201"));
		} finally {
			// Output, property and server are restored even when an assertion fails, so later
			// tests see the real System.out.
			System.setOut(out);
			System.clearProperty("kii.api.url");
			server.stop();
		}
	}
}
