/*
 * Runs the two methods of net.jalsavo.jitt.Test with System.out redirected into a buffer and
 * checks what they printed. test2 is called before test, and the test waits up to ten seconds for
 * the done line, because that line is printed by a callback rather than before test() returns.
 */
package net.jalsavo.jitt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.jalsavo.stubs.server.LocalServer;

import org.junit.Test;

/** net.jalsavo.jitt.Test's two tries of jdeferred, with its fixed web address answered by the local server. */
public class TestTest {

	@Test
	public void testResolvesAfterItsRequestAndTest2sDeferredNeverDoes() throws Exception {
		LocalServer server = new LocalServer(0).start();
		// Keeps the real stream so the finally block can put it back even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once, so the polling loop below sees it
		// as soon as it is printed.
		System.setOut(new PrintStream(printed, true));
		try {
			net.jalsavo.jitt.Test t = new net.jalsavo.jitt.Test();
			t.test2();
			t.test();
			long end = System.currentTimeMillis() + 10000;
			// Polls every 50 ms and stops at the first match or after 10 s, whichever comes first.
			while (!printed.toString().contains("onDone!!!: Hello World!") && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertTrue(printed.toString(), printed.toString().contains("onDone!!!: Hello World!"));
			assertTrue(printed.toString().contains("TESTE!!!a"));
			// A bare "TESTE!!!" followed by a line end must never appear.
			assertFalse(printed.toString().contains("TESTE!!!\n"));
		} finally {
			System.setOut(out);
			server.stop();
		}
	}
}
