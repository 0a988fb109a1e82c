/*
 * Runs Util's asynchronous HTTP fetch against a one-shot loopback server and checks the error code
 * it ends with. A UTF-8 or Shift_JIS game gives 0 with its text decoded. A 404, a missing or
 * too-long Content-Length, or a closed port gives -1. fetch starts the request, expects busy and
 * code -2 at once, then idles the main looper and polls until busy drops.
 */
package unbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unbalance.Engine.GAME;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CHttpAsyncTaskTest {
	/** Answers one request on a loopback port with the given status, Content-Length and body. */
	static String serveOnce(String status, int length, byte[] body) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of 1 is enough for the single
		// request.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// The try closes both sockets after one reply, so each URL serves one fetch only.
			try (ServerSocket listening = server; Socket client = listening.accept()) {
				client.getInputStream().read(new byte[4096]);
				// A negative length leaves the Content-Length header out entirely.
				String head = "HTTP/1.1 " + status + "\r\n" + (length < 0 ? "" : "Content-Length: " + length + "\r\n") + "\r\n";
				client.getOutputStream().write(head.getBytes("ISO-8859-1"));
				client.getOutputStream().write(body);
			} catch (IOException e) {
			}
		}).start();
		return "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/game.sgf";
	}

	/** Fetches url as the engine does: start, then poll until not busy. */
	static int fetch(String url) throws Exception {
		Util.startHttpAsync(url);
		assertTrue(Util.isHttpBusy());
		assertEquals(-2, Util.getHttpErrCode());
		// Polling gives up after 1000 rounds of 10 ms, about 10 s, returning whatever code is
		// current rather than hanging.
		for (int i = 0; i < 1000 && Util.isHttpBusy(); i++) {
			Engine.idle();
			Thread.sleep(10);
		}
		return Util.getHttpErrCode();
	}

	// Job 8: fetch a game over HTTP
	@Test
	public void gameInUtf8OrShiftJisComesBackWithCodeZero() throws Exception {
		Engine.launch();
		for (String charset : new String[] {"UTF-8", "Shift_JIS"}) {
			byte[] body = GAME.getBytes(charset);
			assertEquals(0, fetch(serveOnce("200 OK", body.length, body)));
			assertEquals(GAME, Util.getHttpText());
		}
	}

	@Test
	public void notFoundMissingOrShortLengthOrNoServerGiveMinusOne() throws Exception {
		Engine.launch();
		byte[] body = GAME.getBytes("UTF-8");
		String closed;
		// The port is bound and closed at once, so a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
		}
		// The third server announces 100 bytes more than it sends, so the body arrives short.
		for (String url : new String[] {
				serveOnce("404 Not Found", 0, new byte[0]),
				serveOnce("200 OK", -1, body),
				serveOnce("200 OK", body.length + 100, body),
				closed}) {
			assertEquals(url, -1, fetch(url));
		}
	}
}
