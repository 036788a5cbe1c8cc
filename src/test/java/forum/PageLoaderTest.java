package forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import deal.AppLauncher;

/** PageLoader's rules, on a forum whose frame loop is stopped so that nothing consumes the flags. */
public class PageLoaderTest {

	ForumCanvasTest test = new ForumCanvasTest();

	ForumCanvas forum;

	@BeforeClass
	public static void serve() throws Exception {
		ForumCanvasTest.serve();
	}

	@Before
	public void open() throws Exception {
		test.open();
		forum = test.forum;
		forum.running = false;
		// Pause after stopping the frame loop so it has time to finish before the flags below are
		// reset.
		Thread.sleep(200);
		forum.lines = null;
		ForumCanvas.loading = true;
	}

	@After
	public void close() {
		test.close();
	}

	/**
	 * Resets busy and lines first so the await waits for this load's page and not an earlier one.
	 */
	void load(String url) throws Exception {
		ForumCanvas.busy = false;
		forum.lines = null;
		new PageLoader("", new PageListener(), url);
		// The query is already emptied when the constructor returns, so each stored query goes out
		// with one request only.
		assertEquals("", QueryStore.query);
		HeadlessPhone.await("page", () -> ForumCanvas.busy);
	}

	@Test
	public void schemeAddedAndQueryUsedOnce() throws Exception {
		QueryStore.query = "&subject=%E4%B8%AD%E6%96%87&body=x%3Dy";
		load("wap.forum.example/save?fid=2");
		QueryStore.query = "&uid=1";
		load("http://wap.forum.example/index");
		load("http://wap.forum.example/rules");
		// Indexes start at 2 because two requests were recorded before the first load here.
		List<String> sent = test.requests();
		assertEquals("http://wap.forum.example/save?fid=2&subject=%E4%B8%AD%E6%96%87&body=x%3Dy", sent.get(2));
		// The stored "&uid=1" has its leading '&' turned into '?', since "/index" has no query
		// yet.
		assertEquals("http://wap.forum.example/index?uid=1", sent.get(3));
		assertEquals("http://wap.forum.example/rules", sent.get(4));
	}

	@Test
	public void pageIsDeliveredOnlyAfterTheCanvasClearedItsLines() throws Exception {
		forum.lines = new String[0];
		new PageLoader("", new PageListener(), "http://wap.forum.example/rules");
		// Non-null lines holds the page back, so busy must still be false after this wait.
		Thread.sleep(500);
		assertFalse(ForumCanvas.busy);
		forum.lines = null;
		HeadlessPhone.await("page", () -> ForumCanvas.busy);
		assertEquals("^title^^color^000000000^p^论坛规则", forum.lines[0]);
		assertFalse(ForumCanvas.errorShown);
	}

	@Test
	public void answerOtherThan200ShowsTheErrorScreen() throws Exception {
		new PageLoader("", new PageListener(), "http://wap.forum.example/missing");
		HeadlessPhone.await("error", () -> ForumCanvas.errorShown);
		assertFalse(ForumCanvas.loading);
		assertFalse(ForumCanvas.busy);
	}

	@Test
	public void watchdogFailsAHungLoadAndDropsTheLateAnswer() throws Exception {
		// Backlog 1 on loopback, port 0 for any free port; it accepts the connection but never
		// answers on its own.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Routes the loader's HTTP connection to the silent socket.
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		PageLoader.timeout = 300;
		try {
			new PageLoader("", new PageListener(), "http://wap.forum.example/index");
			Socket client = silent.accept();
			HeadlessPhone.await("watchdog", () -> ForumCanvas.errorShown && !ForumCanvas.loading);
			// Answers only after the watchdog fired, so the asserts below check that this late
			// page is ignored.
			client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n^p^late\n".getBytes("UTF-8"));
			client.close();
			Thread.sleep(300);
			assertFalse(ForumCanvas.busy);
			assertNull(forum.lines);
		} finally {
			// Restores the timeout and calls the class set-up again, because the proxy port was
			// redirected above.
			PageLoader.timeout = 20000;
			silent.close();
			ForumCanvasTest.serve();
		}
	}

	@Test
	public void resultArrivingAfterLeavingTheForumIsDropped() throws Exception {
		forum.lines = new String[0];
		new PageLoader("", new PageListener(), "http://wap.forum.example/rules");
		AppLauncher.finish();
		// Points PageListener back at this forum so that a late delivery would show in
		// forum.lines.
		PageListener.canvas = forum;
		forum.lines = null;
		Thread.sleep(500);
		assertFalse(ForumCanvas.busy);
		assertFalse(ForumCanvas.errorShown);
		assertNull(forum.lines);
	}
}
