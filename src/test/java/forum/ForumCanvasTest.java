/*
 * Checks the forum browser by key presses while its HTTP requests go to a local `ForumServer`. The
 * requests are routed there by setting `http.proxyHost` and `http.proxyPort` to that server. Each
 * test starts a game, builds a `ForumCanvas` the way the title menu does, and waits until the home
 * page is drawn. `seen` marks how many requests came before, so `requests()` returns only the
 * current test's. `close` stops the canvas loop and ends the launcher so the next test starts
 * fresh.
 */
package forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import dalvizo.GameMIDlet;
import deal.AppLauncher;
import forum.server.ForumServer;

/** The forum browser's jobs, driven by keys against the forum stand-in. */
public class ForumCanvasTest {

	/**
	 * Here LEFT and RIGHT are the soft keys (−6, −7). KEY1, KEY3 and KEY9 are the character codes
	 * of '1', '3' and '9'.
	 */
	static final int LEFT = -6, RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, KEY1 = 49, KEY3 = 51, KEY9 = 57;

	/**
	 * The start page's title, and its request prefix to which the user id is appended.
	 */
	static final String HOME = "星河互动论坛", START = "http://wap.forum.example?fid=103&gid=041&m=n73&uid=";

	static ForumServer server;

	GameMIDlet game;

	ForumCanvas forum;

	boolean loadingFirst;

	int seen;

	@BeforeClass
	public static void serve() throws Exception {
		// Created once and kept in the static, so its requests list keeps growing across tests;
		// `seen` offsets each test's view of it.
		if (server == null) {
			server = new ForumServer(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Before
	public void open() throws Exception {
		game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
		openForum();
	}

	@After
	public void close() {
		forum.running = false;
		AppLauncher.finish();
	}

	// as the game's title menu does it
	void openForum() throws Exception {
		seen = server.requests.size();
		PageListener.midlet = game;
		forum = new ForumCanvas(game, "041", "103");
		// Read right after construction, so it shows that the loading flag is set before the first
		// page arrives.
		loadingFirst = ForumCanvas.loading;
		PageListener.canvas = forum;
		Display.getDisplay(game).setCurrent(forum);
		shown(HOME);
	}

	void shown(String title) throws Exception {
		// A page counts as shown only when loading is over, lines exist, the first paint is done
		// and the title matches.
		HeadlessPhone.await(title, () -> !ForumCanvas.loading && forum.lines != null && !forum.firstPaint
				&& forum.title.equals(title));
	}

	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			HeadlessPhone.key(code);
		}
	}

	void follow(int link, String title) throws Exception {
		// Presses DOWN from the current selection up to index `link`; if the selection is already
		// there, no DOWN is pressed.
		for (int i = forum.selectedIndex; i < link; i++) {
			keys(DOWN);
		}
		keys(FIRE);
		shown(title);
	}

	List<String> requests() {
		// A copy, so requests that arrive later do not change the list being checked.
		return new ArrayList<String>(server.requests.subList(seen, server.requests.size()));
	}

	String lastRequest() {
		List<String> all = requests();
		return all.get(all.size() - 1);
	}

	@Test
	public void startPageLoadsAfterLoadingScreen() {
		assertTrue(loadingFirst);
		assertTrue(requests().get(0).startsWith(START));
		assertEquals(4, forum.links.length);
		assertEquals("http://wap.forum.example/board?fid=1", forum.links[0]);
	}

	@Test
	public void startPageShowsImageAfterTitle() {
		assertTrue(requests().contains("http://wap.forum.example/logo.png"));
		assertNotNull(forum.centerImage);
		assertEquals(160, forum.centerImage.getWidth());
	}

	@Test
	public void downUpMoveSelectionAndScroll() throws Exception {
		follow(2, "论坛规则");
		keys(DOWN);
		assertEquals(1, forum.selectedIndex);
		assertTrue(forum.showDownHint);
		keys(DOWN);
		// Once the last link is selected, DOWN scrolls the page by 20 px instead of moving the
		// selection.
		assertEquals(-20, forum.scrollY);
		assertEquals(1, forum.selectedIndex);
		keys(UP);
		assertEquals(0, forum.selectedIndex);
	}

	@Test
	public void keys9And3PageDownAndUp() throws Exception {
		follow(2, "论坛规则");
		// '9' pages down 220 px and selects link 2; '3' returns to the top and link 0.
		keys(KEY9);
		assertEquals(-220, forum.scrollY);
		assertEquals(2, forum.selectedIndex);
		keys(KEY3);
		assertEquals(0, forum.scrollY);
		assertEquals(0, forum.selectedIndex);
	}

	@Test
	public void menuPagesDownAndUp() throws Exception {
		follow(2, "论坛规则");
		// The left-soft menu's second entry pages down and its third pages up; choosing one closes
		// the menu (mode 0).
		keys(LEFT, DOWN, DOWN, LEFT);
		assertEquals(-220, forum.scrollY);
		keys(LEFT, DOWN, FIRE);
		assertEquals(0, forum.scrollY);
		assertEquals(0, forum.mode);
	}

	@Test
	public void fireFollowsSelectedLink() throws Exception {
		follow(1, "新手指南");
		assertEquals("http://wap.forum.example/board?fid=2", lastRequest());
		assertEquals(2, forum.history.size());
	}

	@Test
	public void downloadLinkGoesToThePhone() throws Exception {
		HeadlessPhone.platformRequests.clear();
		// The fourth link is a download. It is handed to the phone as a platform request and is
		// not fetched over HTTP.
		keys(DOWN, DOWN, DOWN, FIRE);
		assertEquals(Arrays.asList("http://wap.forum.example/download.php?file=game.jad"), HeadlessPhone.platformRequests);
		assertFalse(lastRequest().contains("download"));
	}

	@Test
	public void rightSoftKeyGoesBack() throws Exception {
		follow(0, "综合讨论区");
		keys(RIGHT);
		shown(HOME);
		assertEquals(1, forum.history.size());
		// Going back fetches the home page again, so the start URL appears twice.
		assertEquals(2, requests().stream().filter(sent -> sent.startsWith(START)).count());
	}

	@Test
	public void menuRefreshAndHomeKeepOneQuery() throws Exception {
		keys(LEFT, FIRE);
		shown(HOME);
		keys(LEFT, DOWN, DOWN, DOWN, FIRE);
		shown(HOME);
		List<String> sent = requests();
		// Refresh and home both request the start URL with the user id appended exactly once, and
		// `host` holds one query, not a repeated one.
		assertEquals(START + forum.userId, sent.get(2));
		assertEquals(START + forum.userId, sent.get(4));
		assertEquals("wap.forum.example?fid=103&gid=041&m=n73&uid=" + forum.userId, forum.host);
		assertEquals(2, forum.history.size());
	}

	@Test
	public void menuReturnsToTheSameGameCanvas() throws Exception {
		// The fifth menu entry shows the same game canvas again, stops the forum loop and clears
		// `PageListener.canvas`.
		keys(LEFT, DOWN, DOWN, DOWN, DOWN, FIRE);
		HeadlessPhone.await("game shown", () -> HeadlessPhone.current() == game.canvas);
		assertFalse(forum.running);
		assertNull(PageListener.canvas);
	}

	@Test
	public void editorOkKeepsTheText() throws Exception {
		follow(0, "综合讨论区");
		follow(0, "发表新帖");
		keys(KEY1);
		HeadlessPhone.await("editor", () -> HeadlessPhone.current() == forum.inputForm);
		forum.inputField.setString("你好 世界");
		// OK is sent straight to `commandAction`, which copies the field's text into
		// `inputValues[0]` and shows the forum again.
		forum.commandAction(forum.okCommand, forum.inputForm);
		assertEquals("你好 世界", forum.inputValues[0]);
		HeadlessPhone.await("forum", () -> HeadlessPhone.current() == forum);
	}

	@Test
	public void submittedPostIsListedOnTheBoard() throws Exception {
		follow(1, "新手指南");
		follow(0, "发表新帖");
		// The title contains '&', '=' and '+'. Finding it listed unchanged on the board shows the
		// values survive the round trip. `QueryStore.query` is emptied after posting.
		forum.inputValues[0] = "周末 & 活动=聚会+1";
		forum.inputValues[1] = "一起打副本";
		keys(DOWN, DOWN, FIRE);
		shown("发表成功");
		assertEquals("", QueryStore.query);
		follow(0, "新手指南");
		assertTrue(Arrays.asList(forum.lines).contains("^color^000000000^b^周末 & 活动=聚会+1"));
	}

	@Test
	public void userIdIsStoredAndSentBack() throws Exception {
		close();
		HeadlessPhone.clearRecordStores();
		openForum();
		// With the record stores cleared, the first request carries the fixed id in the assertion.
		// The `userId` the canvas ends up with (138 plus eight digits) is stored and sent on the
		// next start.
		assertEquals(START + "00000000000", requests().get(0));
		String uid = forum.userId;
		assertTrue(uid, uid.matches("138\\d{8}"));
		close();
		openForum();
		assertEquals(START + uid, requests().get(0));
	}

	@Test
	public void failedLoadShowsErrorAndRightSoftKeyReturnsToGame() throws Exception {
		// A port opened and closed at once has no listener, so the page load fails. The `finally`
		// restores the real port so later tests reach the server.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			keys(LEFT, FIRE);
			HeadlessPhone.await("error", () -> ForumCanvas.errorShown && !ForumCanvas.loading);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
		// On the error screen, right soft returns to the game and clears `errorShown`.
		keys(RIGHT);
		HeadlessPhone.await("game shown", () -> HeadlessPhone.current() == game.canvas);
		assertFalse(ForumCanvas.errorShown);
	}

	@Test
	public void pagesWithNoLinkOrOneLinkKeepAnsweringKeys() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 30; i++) {
			text.append("^color^000000000^p^第" + i + "行\n^br^\n");
		}
		// Pages are fed straight to `arrive`. The first has no links and the second has one, and
		// the keys below must still scroll and open the menu on both.
		arrive("^title^^color^000000000^p^通知\n^br^\n" + text, "通知");
		keys(DOWN, KEY9, KEY3, FIRE, LEFT, DOWN, DOWN, FIRE);
		assertEquals(-240, forum.scrollY);
		arrive("^title^^color^000000000^p^公告\n^br^\n^color^000000255^a^http://wap.forum.example/index^p^论坛首页\n^br^\n"
				+ text, "公告");
		keys(KEY9, KEY9, LEFT);
		assertEquals(2, forum.mode);
	}

	void arrive(String page, String title) throws Exception {
		// Clears the canvas state, then hands the text to `PageListener` without any HTTP request.
		forum.resetState();
		new PageListener().pageArrived(page);
		shown(title);
	}

	@Test
	public void splitLinesKeepsTheLastCharacter() throws Exception {
		// The loop is stopped and given 200 ms so it cannot redraw `lines` while `splitLines`
		// writes it. The last line has no trailing newline and must still keep its final 'c'.
		forum.running = false;
		Thread.sleep(200);
		forum.splitLines("^p^a\n^p^bc");
		assertEquals(Arrays.asList("^p^a", "^p^bc"), Arrays.asList(forum.lines));
	}
}
