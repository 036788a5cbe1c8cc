/*
 * Shows a forum page on a full-screen canvas. Markup text is fetched through PageLoader and
 * parsed: caret-delimited tags become links, input fields, images and wrapped text, which are then
 * painted and scrolled under key control. The constructor starts a thread that calls updateScreen,
 * repaint and serviceRepaints about every frameInterval milliseconds. When the static busy flag is
 * set, updateScreen parses the page held in lines and then passes the last key to handleKey,
 * because keyPressed only records the key. Each navigation clears the per-page fields, pushes the
 * address onto a history Vector and creates a new PageLoader. The user id is kept as six bytes in
 * a record store and appended to the request URLs.
 */
package forum;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import deal.AppLauncher;

/**
 * 完成从网络取页面,分析页面,翻页的功能
 */
public class ForumCanvas extends Canvas implements Runnable, CommandListener {

	/**
	 * Target length of one loop pass in run, in milliseconds; when update and paint finish early,
	 * the thread sleeps for the rest.
	 */
	public int frameInterval = 160;

	/**
	 * Fixed to 240 by 320 in the constructor rather than read from the canvas; all layout, paging
	 * and clipping arithmetic uses these two values.
	 */
	public int screenWidth, screenHeight;

	MIDlet midlet;

	// 键盘辅助变量
	int lastKey = 0;

	/**
	 * keyPending is set on press and cleared after every update pass; keyHeld stays true until
	 * release, so a held key makes handleKey run again on every frame.
	 */
	boolean keyPending = false, keyHeld = false;

	/**
	 * Raw device key codes compared directly against lastKey; keyFireCode, not keyFire, is the one
	 * handleKey checks for selection.
	 */
	final int softLeftKey, softRightKey, keyFire, keyFireCode;

	final int keyGameLeft, keyGameRight, keyGameDown, keyGameUp;

	/**
	 * Digit key codes equal the characters' code points, for example '2' is 50; these instance
	 * fields hide the inherited Canvas constants of the same names, while KEY_NUM0, KEY_NUM3 and
	 * KEY_NUM9 still resolve to Canvas.
	 */
	final int KEY_NUM2, KEY_NUM4, KEY_NUM6, KEY_NUM8, KEY_NUM5;

	// 排版使用常量
	public final int pageMargin = 3;

	public final int statusOk = 1, statusBusy = 2;

	// 程序运行状态变量
	public int mode = 0, subState = 0, screenState = 0;

	/**
	 * Static, so they are shared by every instance and can be set without a reference to the
	 * canvas. loading blocks key handling and shows the loading view, busy makes updateScreen
	 * parse the page in lines, and errorShown switches paint to the error text.
	 */
	public static boolean loading = false, busy = false, errorShown = false;

	/**
	 * Bare start addresses; initUrls appends the fid, gid, m and uid parameters to them.
	 */
	String host = "wap.forum.example", baseUrl = "http://wap.forum.example";

	/**
	 * Replaced by the constructor arguments; sent as the gid and fid query parameters.
	 */
	public String gameId = "041", forumId = "103";

	/**
	 * Replaced in initUrls by the MIDlet's "m" application property and sent as the m parameter.
	 */
	String appMark = "n73";

	/**
	 * Page content split at newline characters; scanTags, parseTags and drawPage all walk it in
	 * order, so its element order fixes the order of links, inputs and images.
	 */
	public String[] lines;

	/**
	 * Drawn one per row from the middle of the screen while errorShown is true.
	 */
	String[] errorMessages = { "联网更新失败！！！", "请检查手机联网设置", ",重新尝试。" };

	// 菜单状态变量
	public int selectedIndex = 0;

	/**
	 * Targets of the ^a^ tags in page order; selectedIndex indexes this array together with linkX,
	 * linkY and linkTexts, all sized by scanTags.
	 */
	public String[] links = null;

	/**
	 * Selection before a page jump; page down never leaves the selection below it, and page up
	 * never leaves it above it.
	 */
	public int savedIndex = 0;

	/**
	 * Set when page down falls back to the last link and that link shares its row with the one
	 * before; the next Up press only clears the flag.
	 */
	public boolean atEnd = false;

	/**
	 * Number of ^a^ tags counted by scanTags; it sizes the link arrays.
	 */
	public int linkCount = 0;

	// 字体与文本常量
	Font fontPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL), fontBold = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Pixel height of one text row; also the one-row scroll step and the height of the soft-key
	 * bar.
	 */
	int lineHeight = 20;

	/**
	 * Address of the page on display; refresh reloads it, and drawPage compares it with
	 * prevBaseUrl to decide whether the paging arrows appear.
	 */
	String currentUrl = "";

	// 输入相关变量
	public static boolean fetching = false;

	/**
	 * inputIndex is the fill cursor used by parseTags, and inputCount is the number of ^input^
	 * tags. focusIndex ranges from 0 to inputCount, where the value inputCount means the submit
	 * button has focus.
	 */
	public int inputIndex = 0, inputCount = 0, focusIndex = 0;

	/**
	 * focusTick counts input boxes passed during painting until it matches focusIndex; focusX and
	 * focusY are where that box was drawn, used for the caret.
	 */
	int focusTick = 0, focusX = 0, focusY = 0;

	/**
	 * Becomes true once the focused box has been located during painting; clearing it on a focus
	 * change makes the next paint search again.
	 */
	boolean focusFound = false;

	/**
	 * Parallel arrays: names come from ^input^ tags, values from the text form; a null value is
	 * left out of the query.
	 */
	public String[] inputNames = null, inputValues = null;

	/**
	 * Drawing positions of each field's text; an entry is written only when that field is the one
	 * found focused, so fields never focused keep 0.
	 */
	public int[] inputX, inputPosY;

	/**
	 * Target of the ^submit^ tag; while it is non-null, updateScreen sets subState to 1 and keys
	 * move between the fields.
	 */
	public String submitUrl = null;

	public boolean hasSubmit = false;

	/**
	 * Frame counter for the caret. Painting draws the caret when the counter reaches a multiple of
	 * 10 and then sets it to 1, so the caret appears once every nine paints.
	 */
	int cursorBlink = 0;

	/**
	 * Separate screen for typing one field's value; commandAction switches back to this canvas.
	 */
	public Form inputForm = new Form("输入");

	public Command okCommand = new Command("确定", Command.OK, 1);

	public Command cancelCommand = new Command("取消", Command.BACK, 1);

	/**
	 * Holds up to 200 characters of any kind; openInputForm fills it with the focused field's
	 * current value.
	 */
	public TextField inputField = new TextField(null, "", 200,
			TextField.ANY);

	// 菜单图标相关变量
	int menuIndex = 0, menuTick = 0;

	/**
	 * Images loaded from the application JAR: the bottom bar, the header and the tile repeated
	 * below it, the submit button, and the two paging arrows. They are all set to null on leaving
	 * the forum.
	 */
	Image buttonImage = null, titleImage = null, tileImage = null,
			referImage = null, upImage = null, downImage = null;

	// 线程控制
	boolean running = false;

	// 历史与图片相关变量
	Vector history = new Vector();

	/**
	 * URLs from ^img^ tags; images holds the decoded picture for each URL at the same index, or
	 * null when fetching failed.
	 */
	public String[] imageUrls = null;

	public int imageCount = 0;

	/**
	 * Filled by parseContent through fetchImage, one entry per URL in imageUrls.
	 */
	public Image[] images = null;

	/**
	 * imageIndex walks the images during each paint; imageX and imageY hold each image's position
	 * as recorded on the first paint after a load.
	 */
	public int imageIndex = 0, imageY[], imageX[];

	/**
	 * Bare addresses without parameters. Example: on the first initUrls call prevHost is empty, so
	 * the bare host is saved and then extended; on later calls host is first restored from it, so
	 * the parameters appear once.
	 */
	String prevHost = "", prevBaseUrl = "";

	/**
	 * Greatest drawY reached while painting, used as the content bottom that limits scrolling
	 * down.
	 */
	int maxY = 0;

	/**
	 * While true, painting no longer raises maxY; every navigation sets it back to false.
	 */
	boolean maxYFixed = false;

	/**
	 * linkX and linkY hold the pen position of each link on the first paint, and handleKey adds
	 * scrollY to them to get screen positions. linkDrawIndex is the fill cursor for these arrays.
	 */
	public int linkDrawIndex = 0, linkX[], linkY[];

	public String[] linkTexts = null;

	/**
	 * Link positions are captured only on the first paint after a load and image positions only on
	 * the first paint with images; drawPage clears both flags at the end of that pass.
	 */
	public boolean firstPaint = true, firstPaintImages = true;

	/**
	 * A page in the same caret markup: ^color^ takes nine digits as three 0–255 components, ^a^ a
	 * link target, ^p^ plain text, ^br^ a new row and ^title^ marks the heading.
	 */
	String[] homeMenu = { "^title^^color^000000000^p^星河互动官方论坛",
			"^color^000000000", "^p^您所在的游戏：", "^br^", "^color^000000000", "^p^|--",
			"^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=103&gid=041^p^七神器",
			"^br^", "^group^", "^color^000000000", "^p^站务管理", "^br^",
			"^color^000000000", "^p^|--", "^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=31&gid=041",
			"^p^公告通知/新手指南", "^br^", "^color^000000000", "^p^|--",
			"^color^255000000^a^http://203.0.113.10/gamewap/forums.php?fid=96&gid=041^p^官方客服接啊区測試的區域啊啊督法",
			"^br^", "^color^000000000", "^p^综合服务区", "^br^",
			"^color^000000000", "^p^|--", "^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=84&gid=041",
			"^p^玩家综合讨论区", "^br^", "^color^000000000", "^p^|--^color",
			"^000000255^a^http://203.0.113.10/gamewap/forums.php?fid=93&gid=041",
			"^p^经典怀旧专区", "^br^", "^color^000000000", "^p^|--",
			"^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=55&gid=041",
			"^p^宠物王国 紫", "^br^", "^color^000000000", "^p^|--",
			"^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=58&gid=041",
			"^p^聊斋Ⅱ之妖魔道", "^br^", "^color^000000000", "^p^|--",
			"^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=57&gid=041",
			"^p^聊斋Ⅰ之聂小倩", "^br^", "^color^000000000", "^p^|--",
			"^color^000000255",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=102&gid=041",
			"^p^剑侣仙缘（内测中）", "^br^", "^color^000000000",
			"^p^猎鹰组(铁甲系列 反恐系列)",
			"^a^http://203.0.113.10/gamewap/forums.php?fid=102&gid=041",
			"^br^", "^p^铁甲" };

	/**
	 * Scratch indexes: the first four are used by splitLines, while linkIdx and imageIdx are the
	 * fill cursors of parseTags.
	 */
	int lineStart = 0, lineEnd = 0, lineIndex = 0, lineCount = 0, linkIdx = 0, imageIdx = 0, textIdx = 0,
			rowCount = 0;

	/**
	 * Allocated with 20 slots in parseContent and set to null on every navigation.
	 */
	String[][] textRows = null;

	int[] rowWidths = null;

	/**
	 * Remainder of the line being scanned; scanTags and parseTags cut it past each tag until no
	 * caret is left.
	 */
	String markup;

	/**
	 * Caches of wrapped rows, one entry per wide plain line, per link and per ^p^ or ^b^ run
	 * respectively. An entry is filled by wrapText the first time it is needed and reused
	 * afterwards, so painting has to meet these items in the same order every time.
	 */
	String[][] wrapCache = null, linkWrapCache = null, textWrapCache = null;

	/**
	 * wrapIndex and textWrapIndex are cursors into the caches and are reset after every paint.
	 * contentLines counts lines that do not start with a caret and paragraphCount counts ^p^ and
	 * ^b^ tags; the two counts size the caches.
	 */
	public int wrapIndex = 0, textWrapIndex = 0, contentLines = 0, paragraphCount = 0,
			linkDrawX = 0, linkDrawY = 0;

	/**
	 * When wrapReset is false, wrapText's first row uses the width left after startX. noReturn and
	 * noRefresh come from the ^noreturn^ and ^norefresh^ tags and disable the back key and the
	 * refresh menu item.
	 */
	boolean wrapReset = true, noReturn = false, noRefresh = false;

	/**
	 * Counts paints while loading; its value modulo 9 drives the dot animation.
	 */
	int loadTick = 0;

	String loadingDots = ".";

	/**
	 * Layout pen for drawPage, moved by every tag; drawX returns to marginLeft at each new row.
	 */
	int drawX = 8, drawY = 0;

	/**
	 * Set by ^title^; the next ^p^ or ^b^ text, or the next image, becomes the page heading
	 * instead of body content.
	 */
	boolean titlePending = false;

	/**
	 * Zero or negative offset added to every content y; scrolling down makes it more negative.
	 */
	int scrollY = 0;

	/**
	 * Heading text; while it is non-empty, drawPage clips the content to the band between
	 * contentTop and the soft-key bar.
	 */
	public String title = "";

	/**
	 * contentTop is the top of the visible content band used for paging and visibility checks;
	 * marginLeft is the x where every row starts.
	 */
	public int contentTop = 40, marginLeft = 13;

	public String pendingText = "";

	/**
	 * Index of the last non-null wrapped row, used to place the pen after the end of a wrapped
	 * run.
	 */
	public int wrapLine = 0;

	/**
	 * Image shown in place of a heading, drawn centred near the top of the screen.
	 */
	Image centerImage = null;

	/**
	 * Size of the popup menu box; drawPage places it just above the soft-key bar, so with the
	 * defaults it spans y 200 to 300.
	 */
	public int menuWidth = 80, menuHeight = 100;

	/**
	 * Five entries matching menuIndex cases 0 to 4 in handleKey. Row i is drawn at screenHeight -
	 * (6 - i) * lineHeight, which puts rows 0 to 4 at y 200 to 280 on a 320-pixel screen.
	 */
	public String[] menuLabels = { "刷新页面", "上翻    (3)", "下翻    (9)", "论坛首页",
			"返回游戏" };

	/**
	 * Texts scrolled across the bottom bar after the third Up or Down press.
	 */
	public String[] hints = { "按3键可向上翻页", "按9键可向下翻页" };

	/**
	 * The counts keep rising, so a hint starts only when a count equals exactly 3. The x values
	 * are where each hint text is drawn; they start at 200 and drop by 10 each paint.
	 */
	public int upPressCount = 0, downPressCount = 0, upHintX = 200,
			downHintX = 200;

	/**
	 * The First flags make each hint cross the bar twice: the first time it passes x -20 it
	 * restarts at 200, the second time it is hidden.
	 */
	public boolean showUpHint = false, showDownHint = false, downHintFirst = true,
			upHintFirst = true;

	/**
	 * Decimal digit string sent as the uid parameter; loadUserId rebuilds it from the six stored
	 * bytes.
	 */
	String userId = "0";

	/**
	 * The six bytes kept in the "userid" record: five two-digit parts and a final single digit.
	 */
	public byte uidPart1, uidPart2, uidPart3, uidPart4, uidPart5, uidPart6;

	/**
	 * Decimal text of each part; the first five are padded to two digits.
	 */
	public String uidText1 = "", uidText2 = "", uidText3 = "",
			uidText4 = "", uidText5 = "", uidText6 = "";

	// 构造函数，初始化属性，建立网络连接，读取资源，开启线程
	public ForumCanvas(MIDlet midlet, String gameIndex, String forumIndex) {

		// Fixed key codes; keyPressed stores raw codes and handleKey compares against these, so
		// getGameAction is never consulted.
		softLeftKey = -6;

		softRightKey = -7;

		keyFire = -10;

		keyFireCode = -5;

		keyGameLeft = -3;

		keyGameRight = -4;

		keyGameDown = -2;

		keyGameUp = -1;

		KEY_NUM2 = 50;

		KEY_NUM4 = 52;

		KEY_NUM6 = 54;

		KEY_NUM8 = 56;

		KEY_NUM5 = 53;

		// Full-screen mode hides system soft-key labels, so drawMenuBar paints its own.
		this.setFullScreenMode(true);
		this.midlet = midlet;

		// Must run before initUrls so that userId already holds the stored id when the query is
		// built.
		this.loadUserId();

		this.gameId = gameIndex;

		this.forumId = forumIndex;

		// Needs gameId and forumId set just above, since they go into the query string.
		this.initUrls(midlet);

		// Fixed size; the page layout assumes these values rather than getWidth and getHeight.
		screenWidth = 240;
		screenHeight = 320;

		// loadImage returns null when a resource is missing or fails to decode.
		buttonImage = this.loadImage("/button.png");
		titleImage = this.loadImage("/title.png");
		tileImage = this.loadImage("/center.png");
		referImage = this.loadImage("/refer.png");
		upImage = this.loadImage("/3.png");
		downImage = this.loadImage("/9.png");

		// Starts the first fetch of host before the update thread exists; the page appears once
		// busy is set and updateScreen parses it.
		this.reloadPage();

		// running must be true before the thread starts, or run's loop exits at once.
		running = true;
		this.startThread();
	}

	/**
	 * Rebuilds host and baseUrl from the bare addresses plus fid, gid, m and uid, so calling it
	 * again after userId changes gives URLs carrying the new id.
	 */
	public void initUrls(MIDlet midlet) {
		// 用户ID代入
		appMark = midlet.getAppProperty("m");
		// Restores the bare addresses so parameters are not added a second time.
		if (prevHost.length() > 0) { host = prevHost; baseUrl = prevBaseUrl; }
		prevHost = host;
		// Parameter order is fid, gid, m, uid, using the current field values.
		host += "?fid=" + forumId + "&gid=" + gameId + "&m=" + appMark + "&uid=" + userId;
		prevBaseUrl = baseUrl;
		baseUrl += "?fid=" + forumId + "&gid=" + gameId + "&m=" + appMark + "&uid=" + userId;
	}

	/**
	 * OK copies the typed text into the focused field's value; Cancel discards it. Both return to
	 * the canvas and restore full-screen mode.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Relies on focusIndex not having changed since openInputForm, and on inputValues
			// having been sized by scanTags.
			inputValues[focusIndex] = inputField.getString();
			Display.getDisplay(midlet).setCurrent(this);
			this.setFullScreenMode(true);
		} else if (c == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(this);
			this.setFullScreenMode(true);
		}

	}

	// 线程主循环：处理更新和绘制
	public void run() {
		// Any exception thrown by update or paint ends the loop and with it the thread.
		try {
			long lastTime = 0L;
			while (running) {
				lastTime = this.currentTime();
				this.updateScreen();
				this.repaint();
				// Waits for the pending paint, so the measured time covers both update and
				// painting.
				this.serviceRepaints();
				lastTime = this.currentTime() - lastTime;
				// Example: with a 160 ms interval and a 60 ms pass, the thread sleeps 100 ms; a
				// pass longer than 160 ms is followed by no sleep.
				if (lastTime < this.frameInterval) {
					Thread.sleep(this.frameInterval - lastTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按状态更新屏幕或调用按键处理
	public void updateScreen() {
		// Only state 3 is handled; the other values set elsewhere leave the frame without updates.
		switch (screenState) {

		case 3: {

			// A finished load is parsed here on the update thread; clearing loading afterwards
			// lets paint switch from the loading view to the page.
			if (busy) {
				// Rebuilds the URLs from the MIDlet held by PageListener before parsing, since
				// scanTags may replace the uid.
				this.initUrls(PageListener.midlet);
				this.parseContent();
				loading = false;
				busy = false;
			}

			// Pages with a ^submit^ tag use the input key handling (subState 1); all others use
			// link navigation (subState 0).
			if (submitUrl != null) {
				subState = 1;
			} else {
				subState = 0;
			}

			// A held key repeats every frame through keyHeld, while a quick tap is handled once
			// through keyPending.
			if (keyPending || keyHeld) {
				this.handleKey();
			}
			// Cleared after each pass so one press is not handled twice.
			keyPending = false;

			break;
		}

		}
	}

	/**
	 * Builds the form query from the parallel name and value arrays, skipping pairs whose name or
	 * value is null or empty. Example: names {"a","b"} with values {"x", null} give "&a=x". Each
	 * part is encoded with PageLoader.encode.
	 */
	public String buildQuery() {
		String query = "";
		if (inputNames != null && inputNames.length > 0) {
			for (int i = 0; i < inputNames.length; i++) {
				if (inputNames[i] != null && inputNames[i].length() > 0
						&& inputValues[i] != null && inputValues[i].length() > 0) {
					// Each pair starts with '&', so the result can be appended after existing
					// parameters.
					query += "&" + PageLoader.encode(inputNames[i]) + "=" + PageLoader.encode(inputValues[i]);
				}
			}
		}
		return query;
	}

	/**
	 * Loads the start page; it does nothing while busy, so a second request cannot start before
	 * the first is parsed.
	 */
	public void reloadPage() {
		// Page arrays are not cleared here; they are replaced when the new page is parsed.
		if (!busy) {
			screenState = 3;

			loading = true;
			loadTick = 0;
			errorShown = false;
			currentUrl = host;
			// Pushes host even if it is already the last entry in history.
			this.pushHistory(host);
			firstPaint = true;
			firstPaintImages = true;
			wrapCache = null;
			linkWrapCache = null;
			textWrapCache = null;
			keyPending = false;
			keyHeld = false;

			new PageLoader("", new PageListener(), currentUrl);
		}
	}

	/**
	 * Appends to the end; back navigation reads the entry before the last one.
	 */
	public void pushHistory(String url) {
		history.addElement(url);
	}

	/**
	 * Keeps at least one entry, so the first page can never be removed by going back.
	 */
	public void popHistory() {
		if (history.size() > 1) {
			history.removeElementAt(history.size() - 1);
		}
	}

	/**
	 * Runs on the update thread for the key in lastKey. It handles the input keys first, then link
	 * navigation and paging when no input page is shown, and then the popup menu when mode is 2.
	 * The menuTick check skips the menu block on the frame the menu opened.
	 */
	public void handleKey() {
		switch (screenState) {

		case 3: {
			// Keys are ignored while a page is loading.
			if (loading) {
				break;
			}
			// 非菜单大页面主操作
			if (mode != 2 && (!errorShown)) {
				// Case 1 is a page with a submit target; focus moves over the fields and then onto
				// the submit button, which has index inputCount.
				switch (subState) {

				case 1: // 子状态为1时，处理输入区相关键操作
				{
					// On a field: Down moves toward the submit button, Up moves back, and any
					// digit key opens the text form for this field.
					if (focusIndex != inputCount) {

						if (lastKey == keyGameDown) {
							downPressCount++;
							if (downPressCount == 3) {
								showDownHint = true;
							}
							if (inputCount > 0) {
								if (focusIndex < inputCount) {
									focusFound = false;
									focusTick = 0;
									// Setting 9 makes the next paint step the counter to 10, so
									// the caret shows at once on the new field.
									cursorBlink = 9;
									focusIndex++;
								}
							}
						} else if (lastKey == keyGameUp) {
							upPressCount++;
							if (upPressCount == 3) {
								showUpHint = true;
							}

							if (inputCount > 0) {
								if (focusIndex > 0) {
									focusFound = false;
									focusTick = 0;
									cursorBlink = 9;
									focusIndex--;
								}
							}
						} else if (lastKey >= KEY_NUM0 && lastKey <= KEY_NUM9) {
							// Clears the key flags so the held digit does not reopen the form
							// after the user returns.
							keyPending = false;
							keyHeld = false;
							this.openInputForm();
						}
					} else {
						// On the submit button: Up or 2 goes back to the last field, and fire or 5
						// submits.
						if (lastKey == keyGameUp || lastKey == KEY_NUM2) {
							upPressCount++;
							if (upPressCount == 3) {
								showUpHint = true;
							}

							if (inputCount > 0) {
								if (focusIndex > 0) {
									focusFound = false;
									focusTick = 0;
									cursorBlink = 9;
									focusIndex--;
								}
							}
						} else if (lastKey == keyFireCode
								|| lastKey == KEY_NUM5) {

							// Submitting sends the form values separately from the URL and then
							// clears the fields and all page state for the result page.
							if (!busy) {
								loading = true;
								loadTick = 0;
								errorShown = false;

								String query = this.buildQuery();
								// The query goes to QueryStore.query, while currentUrl stays the
								// bare submit target.
								QueryStore.query = query;

								currentUrl = submitUrl;
								this.pushHistory(currentUrl);

								keyPending = false;
								keyHeld = false;

								// The new loader is created before the page state is reset, so the
								// reset must not depend on the request.
								new PageLoader("", new PageListener(), currentUrl);

								inputIndex = 0;
								inputCount = 0;
								focusIndex = 0;
								inputNames = null;
								inputValues = null;
								inputX = null;
								inputPosY = null;
								submitUrl = null;
								hasSubmit = false;

								// resetState also clears savedIndex, which the inline reset blocks
								// leave untouched.
								this.resetState();

							}
						}
					}

					// menuTick = 1 keeps the menu block below from handling this same key on this
					// frame.
					if (lastKey == softLeftKey) {
						mode = 2;
						menuTick = 1;
					} else if (lastKey == softRightKey) {

						// Back needs more than one history entry, no ^noreturn^ tag and no load in
						// progress.
						if (history.size() > 1 && (!noReturn) && (!busy)) {

							loading = true;
							loadTick = 0;
							errorShown = false;
							// Example: history [A, B, C] loads B and leaves [A, B].
							String previous = (String) history.elementAt(history.size() - 2);
							this.popHistory();
							currentUrl = previous;

							keyPending = false;
							keyHeld = false;

							new PageLoader("", new PageListener(), previous);

							// The same per-page reset as resetState, written out inline, except
							// that savedIndex is kept.
							lines = null;
							links = null;
							selectedIndex = 0;
							textRows = null;
							rowWidths = null;
							scrollY = 0;
							maxYFixed = false;
							maxY = 0;
							title = "";
							firstPaint = true;
							firstPaintImages = true;

							inputIndex = 0;
							inputCount = 0;
							focusIndex = 0;
							inputNames = null;
							inputValues = null;
							inputX = null;
							inputPosY = null;
							submitUrl = null;
							hasSubmit = false;

							focusTick = 0;
							focusX = 0;
							focusY = 0;
							cursorBlink = 0;
							focusFound = false;
							linkTexts = null;
							linkDrawIndex = 0;
							linkX = null;
							linkY = null;

							wrapCache = null;
							linkWrapCache = null;
							textWrapCache = null;

							imageUrls = null;
							imageCount = 0;
							images = null;
							imageY = null;
							imageX = null;
							centerImage = null;

						}
					}

					break;
				}
				}
			}

			// 非输入子状态下的通用处理
			if (mode != 2) {
				// Link navigation for pages without a submit target; these checks index linkY with
				// selectedIndex, so they expect the link arrays to exist when links are present.
				if (subState != 1) {

					// Down or 8 first tries to select the next link if it lies above the soft-key
					// bar; otherwise it scrolls one row.
					if (((lastKey == keyGameDown) || (lastKey == KEY_NUM8))
							&& (!errorShown)) {
						downPressCount++;
						if (downPressCount == 3) {
							showDownHint = true;
						}
						// 按下键的情形
						if ((links != null && selectedIndex < links.length - 1)
								&& (linkY[selectedIndex + 1] + scrollY < screenHeight
										- lineHeight)) {
							selectedIndex++;
						} else {
							// Scrolls only while content lies below the visible bottom. Example:
							// on a 320-pixel screen with scrollY 0 and maxY 500, 300 < 500, so
							// scrollY becomes -20.
							if (screenHeight - lineHeight - scrollY < maxY) {
								scrollY -= lineHeight;
							}
							// After scrolling, the next link is selected only if it is now visible
							// and sits on a different row from the current one.
							if ((links != null && selectedIndex < links.length - 1)
									&& (linkY[selectedIndex + 1] + scrollY < screenHeight
											- lineHeight)
									&& (linkY[selectedIndex] != linkY[selectedIndex + 1])) {
								selectedIndex++;
							}
						}

					} else if (((lastKey == keyGameUp) || (lastKey == KEY_NUM2))
							&& (!errorShown)) {
						upPressCount++;
						if (upPressCount == 3) {
							showUpHint = true;
						}
						// 按上键的情形
						if ((selectedIndex > 0)
								&& (linkY[selectedIndex - 1] + scrollY >= contentTop)) {
							// Up selects the previous link when it is still at or below
							// contentTop; otherwise it scrolls up one row first.
							selectedIndex--;
						} else {
							// scrollY never rises above 0.
							if (scrollY < 0) {
								scrollY += lineHeight;
							}
							if ((selectedIndex > 0)
									&& (linkY[selectedIndex - 1] + scrollY >= contentTop)) {
								// After a page down that set atEnd, this Up press only clears the
								// flag.
								if (atEnd) {
									atEnd = false;
								} else {
									selectedIndex--;
								}
							}
						}

					} else if ((lastKey == KEY_NUM9) && (!errorShown)) {
						// 按9键且屏幕上有下一页内容的情形
						if (screenHeight - lineHeight - scrollY < maxY) {
							// Key 9 pages down when content lies below the visible area.
							savedIndex = selectedIndex;
							if (-(scrollY - (screenHeight - lineHeight - contentTop)) < maxY) {
								// One page is screenHeight - 3 * lineHeight - contentTop, which is
								// 220 pixels with the defaults, so scrollY goes from 0 to -220.
								scrollY -= screenHeight - lineHeight * 3
										- contentTop;
								// If the last link is still in view, this selects the first link
								// at or below the content top. With scrollY -220 that is the first
								// link with y of at least 260.
								if (linkY != null && linkY[linkY.length - 1] + scrollY >= contentTop) {
									int next = selectedIndex;
									for (int index = 0; index < linkY.length; index++) {
										if (linkY[index] >= -(scrollY - contentTop)) {
											next = index;
											break;
										}
									}// 结束for循环
									selectedIndex = next;
								} else if (linkY != null) {
									// Every link has scrolled above the view, so the last one is
									// selected.
									selectedIndex = linkY.length - 1;
									if (selectedIndex > 0 && linkY[selectedIndex] == linkY[selectedIndex - 1]) {
										atEnd = true;
									}
								}
							}
							// Paging down never moves the selection backwards.
							if (savedIndex > selectedIndex) {
								selectedIndex = savedIndex;
							}
						}
					} else if ((lastKey == KEY_NUM3) && (!errorShown)) {
						// 按3键且屏幕上有上一页内容的情形
						savedIndex = selectedIndex;
						// Key 3 pages up by the same 220 pixels and clamps at 0; for example, -300
						// becomes -80, and -100 becomes 0.
						if (scrollY != 0) {
							scrollY += screenHeight - lineHeight * 3 - contentTop;
							// 修正值
							if (scrollY > 0) {
								scrollY = 0;
							}
							// Picks the first link visible below contentTop, falling back to the
							// current selection when none qualifies.
							int next = selectedIndex;
							for (int index = 0; linkY != null && index < linkY.length; index++) {
								if (linkY[index] >= -(scrollY - contentTop)) {
									next = index;
									break;
								}
							}// 结束for循环
							selectedIndex = next;
							// Paging up never moves the selection forwards.
							if (savedIndex < selectedIndex) {
								selectedIndex = savedIndex;
							}
						}
					} else if ((lastKey == softLeftKey) && (!errorShown)) {
						mode = 2;
						menuTick = 1;
					} else if ((lastKey == softRightKey)) {
						// From the error screen, the right soft key leaves the forum: it clears
						// the state, drops the images, stops the run loop and hands control to
						// AppLauncher.
						if (errorShown) {
							this.resetState();

							mode = 0;
							menuIndex = 0;
							savedIndex = 0;
							screenState = 0;
							buttonImage = null;
							titleImage = null;
							tileImage = null;
							referImage = null;
							upImage = null;
							downImage = null;
							running = false;

							// launch runs before finish.
							AppLauncher.launch(midlet, gameId, forumId);
							AppLauncher.finish();
							break;
						}

						// Same back navigation as in input mode.
						if (history.size() > 1 && (!noReturn) && (!busy)) {

							loading = true;
							loadTick = 0;
							errorShown = false;
							String previous = (String) history.elementAt(history.size() - 2);
							this.popHistory();
							currentUrl = previous;

							keyPending = false;
							keyHeld = false;

							new PageLoader("", new PageListener(), previous);

							lines = null;
							links = null;
							selectedIndex = 0;
							textRows = null;
							rowWidths = null;
							scrollY = 0;
							maxYFixed = false;
							maxY = 0;
							title = "";
							firstPaint = true;
							firstPaintImages = true;

							inputIndex = 0;
							inputCount = 0;
							focusIndex = 0;
							inputNames = null;
							inputValues = null;
							inputX = null;
							inputPosY = null;
							submitUrl = null;
							hasSubmit = false;

							focusTick = 0;
							focusX = 0;
							focusY = 0;
							cursorBlink = 0;
							focusFound = false;
							linkTexts = null;
							linkDrawIndex = 0;
							linkX = null;
							linkY = null;

							wrapCache = null;
							linkWrapCache = null;
							textWrapCache = null;

							imageUrls = null;
							imageCount = 0;
							images = null;
							imageY = null;
							imageX = null;
							centerImage = null;

						}
						// Reset after every right-soft press, whether or not back navigation
						// happened.
						savedIndex = 0;

					} else if (((lastKey == keyFireCode) || (lastKey == KEY_NUM5))
							&& (!errorShown)) {
						// 按中键非输入子状态下（即选择）的处理
						if (linkY != null && (linkY[selectedIndex] + scrollY >= contentTop)
								&& (linkY[selectedIndex] + scrollY <= screenHeight
										- lineHeight * 2)) {
							// Fire or 5 opens the selected link only when it lies between
							// contentTop and two rows above the bottom. A URL containing the
							// download marker is handed to platformRequest and the MIDlet is
							// destroyed; other URLs load in place.
							if (subState == 0) {
								if (links != null
										&& links[selectedIndex].indexOf("download.php?") != -1) {
									// A failed platformRequest is only logged; notifyDestroyed
									// still follows.
									try {
										midlet.platformRequest(links[selectedIndex]);
									} catch (Exception e) {
										e.printStackTrace();
									}
									midlet.notifyDestroyed();
								} else {
									// While busy the press is ignored and the current page stays.
									if (!busy) {
										loading = true;
										loadTick = 0;
										errorShown = false;
										currentUrl = links[selectedIndex];
										this.pushHistory(currentUrl);

										keyPending = false;
										keyHeld = false;

										new PageLoader("", new PageListener(), currentUrl);

										lines = null;
										links = null;
										selectedIndex = 0;
										textRows = null;
										rowWidths = null;
										scrollY = 0;
										maxYFixed = false;
										maxY = 0;
										title = "";
										firstPaint = true;
										firstPaintImages = true;

										inputIndex = 0;
										inputCount = 0;
										focusIndex = 0;
										inputNames = null;
										inputValues = null;
										inputX = null;
										inputPosY = null;
										submitUrl = null;
										hasSubmit = false;

										focusTick = 0;
										focusX = 0;
										focusY = 0;
										cursorBlink = 0;
										focusFound = false;
										linkTexts = null;
										linkDrawIndex = 0;
										linkX = null;
										linkY = null;

										wrapCache = null;
										linkWrapCache = null;
										textWrapCache = null;

										imageUrls = null;
										imageCount = 0;
										images = null;
										imageY = null;
										imageX = null;
										centerImage = null;

									}
								}
							}

							// Runs even when nothing was loaded.
							mode = 0;
							menuIndex = 0;
							savedIndex = 0;
						}
					}
				}
			}
			// menuTick is 1 only on the frame the left soft key opened the menu; it is cleared at
			// the end of this method.
			if (menuTick == 0) {
				switch (mode) {

				case 2: {
					// Up stops at the first item.
					if ((lastKey == keyGameUp) || (lastKey == KEY_NUM2)) {
						if (menuIndex > 0) {
							menuIndex--;
						}

					} else if ((lastKey == keyGameDown) || (lastKey == KEY_NUM8)) {
						// Down stops at index 4, the last of the five labels.
						if (menuIndex < 4) {
							menuIndex++;
						}
					} else if ((lastKey == softLeftKey)
							|| (lastKey == keyFireCode) || (lastKey == KEY_NUM5)) {

						switch (menuIndex) {
						// 刷新页面
						case 0:
							// Refresh reloads currentUrl without pushing history; it is blocked by
							// ^norefresh^ or by a load in progress.
							if ((noRefresh == false) && (!busy)) {
								loading = true;
								loadTick = 0;
								errorShown = false;

								keyPending = false;
								keyHeld = false;

								new PageLoader("", new PageListener(), currentUrl);

								lines = null;
								links = null;
								selectedIndex = 0;
								textRows = null;
								rowWidths = null;
								scrollY = 0;
								maxYFixed = false;
								maxY = 0;
								title = "";
								firstPaint = true;
								firstPaintImages = true;

								inputIndex = 0;
								inputCount = 0;
								focusIndex = 0;
								inputNames = null;
								inputValues = null;
								inputX = null;
								inputPosY = null;
								submitUrl = null;
								hasSubmit = false;

								focusTick = 0;
								focusX = 0;
								focusY = 0;
								cursorBlink = 0;
								focusFound = false;
								linkTexts = null;
								linkDrawIndex = 0;
								linkX = null;
								linkY = null;

								wrapCache = null;
								linkWrapCache = null;
								textWrapCache = null;

								imageUrls = null;
								imageCount = 0;
								images = null;
								imageY = null;
								imageX = null;
								centerImage = null;

								mode = 0;
								menuIndex = 0;
								savedIndex = 0;

							}
							// The menu closes even when the refresh was blocked.
							mode = 0;
							menuIndex = 0;
							break;

						// 上翻
						case 1:
							// Menu page up uses the same step as key 3, but it picks the first
							// link whose y exceeds -scrollY, without adding contentTop.
							savedIndex = selectedIndex;
							if (scrollY != 0) {
								scrollY += screenHeight - lineHeight * 3
										- contentTop;
								if (scrollY > 0) {
									scrollY = 0;
								}
								int next = selectedIndex;
								for (int index = 0; linkY != null && index < linkY.length; index++) {
									if (linkY[index] > -scrollY) {
										next = index;
										break;
									}
								}// 结束for循环
								selectedIndex = next;
								if (savedIndex < selectedIndex) {
									selectedIndex = savedIndex;
								}
							}
							mode = 0;
							menuIndex = 0;
							break;

						// 下翻
						case 2:
							// Menu page down repeats the key 9 logic.
							if (screenHeight - lineHeight - scrollY < maxY) {
								savedIndex = selectedIndex;
								if (-(scrollY - (screenHeight - lineHeight - contentTop)) < maxY) {
									scrollY -= screenHeight - lineHeight * 3
											- contentTop;
									if (linkY != null && linkY[linkY.length - 1] + scrollY >= contentTop) {
										int next = selectedIndex;
										for (int index = 0; index < linkY.length; index++) {
											if (linkY[index] >= -(scrollY - contentTop)) {
												next = index;
												break;
											}
										}// 结束for循环
										selectedIndex = next;
									} else if (linkY != null) {
										selectedIndex = linkY.length - 1;
										if (selectedIndex > 0 && linkY[selectedIndex] == linkY[selectedIndex - 1]) {
											atEnd = true;
										}
									}
								}
								if (savedIndex > selectedIndex) {
									selectedIndex = savedIndex;
								}
							}

							mode = 0;
							menuIndex = 0;
							break;

						// 论坛首页
						case 3:

							// Home loads baseUrl and pushes it onto history; while busy the menu
							// stays open.
							if (!busy) {
								loading = true;
								loadTick = 0;
								errorShown = false;
								currentUrl = baseUrl;
								this.pushHistory(currentUrl);

								keyPending = false;
								keyHeld = false;

								new PageLoader("", new PageListener(), currentUrl);

								lines = null;
								links = null;
								selectedIndex = 0;
								textRows = null;
								rowWidths = null;
								scrollY = 0;
								maxYFixed = false;
								maxY = 0;
								title = "";
								firstPaint = true;
								firstPaintImages = true;

								inputIndex = 0;
								inputCount = 0;
								focusIndex = 0;
								inputNames = null;
								inputValues = null;
								inputX = null;
								inputPosY = null;
								submitUrl = null;
								hasSubmit = false;

								focusTick = 0;
								focusX = 0;
								focusY = 0;
								cursorBlink = 0;
								focusFound = false;
								linkTexts = null;
								linkDrawIndex = 0;
								linkX = null;
								linkY = null;

								wrapCache = null;
								linkWrapCache = null;
								textWrapCache = null;

								imageUrls = null;
								imageCount = 0;
								images = null;
								imageY = null;
								imageX = null;
								centerImage = null;

								mode = 0;
								menuIndex = 0;
								savedIndex = 0;

							}
							break;

						// 返回
						case 4:
							// Leaves the forum the same way as the error-screen exit.
							this.resetState();

							mode = 0;
							menuIndex = 0;
							savedIndex = 0;
							screenState = 0;
							buttonImage = null;
							titleImage = null;
							referImage = null;
							downImage = null;
							tileImage = null;
							upImage = null;

							running = false;

							AppLauncher.launch(midlet, gameId, forumId);
							AppLauncher.finish();
							break;

						}

					}

					else if (lastKey == softRightKey) {
						// Right soft closes the menu without acting.
						mode = 0;
						menuIndex = 0;
					}

					break;
				}

				}
			}
			// Re-enables menu key handling from the next frame on.
			if (menuTick == 1) {
				menuTick = 0;
			}
			break;
		}
		}

	}

	/**
	 * Rebuilds the form for the field at focusIndex, prefilled with its stored value, and shows
	 * it; commandAction takes the result.
	 */
	public void openInputForm() {
		// Clearing first keeps a single text field in the form, since the same field is appended
		// each time.
		inputForm.deleteAll();
		if (inputValues[focusIndex] != null) {
			inputField.setString(inputValues[focusIndex]);
		} else {
			inputField.setString("");
		}
		inputForm.addCommand(okCommand);
		inputForm.addCommand(cancelCommand);
		inputForm.append(inputField);
		inputForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(inputForm);
	}

	/**
	 * Clears every per-page field so the next load fills them from scratch. It does not touch
	 * history, the loading flags or the hint counters.
	 */
	public void resetState() {
		// 初始化变量
		lines = null;
		links = null;
		selectedIndex = 0;
		textRows = null;
		rowWidths = null;
		scrollY = 0;
		maxYFixed = false;
		maxY = 0;
		title = "";
		firstPaint = true;
		firstPaintImages = true;

		inputIndex = 0;
		inputCount = 0;
		focusIndex = 0;
		inputNames = null;
		inputValues = null;
		inputX = null;
		inputPosY = null;
		submitUrl = null;
		hasSubmit = false;

		focusTick = 0;
		focusX = 0;
		focusY = 0;
		cursorBlink = 0;
		focusFound = false;
		linkTexts = null;
		linkDrawIndex = 0;
		linkX = null;
		linkY = null;
		savedIndex = 0;

		wrapCache = null;
		linkWrapCache = null;
		textWrapCache = null;

		imageUrls = null;
		imageCount = 0;
		images = null;
		imageY = null;
		imageX = null;
		centerImage = null;
	}

	/**
	 * Called on the event thread; it only records the key, which handleKey acts on later on the
	 * update thread.
	 */
	public void keyPressed(int keyCode) {
		lastKey = keyCode;
		keyPending = true;
		keyHeld = true;
	}

	/**
	 * keyPending stays set, so a press shorter than one frame is still handled once.
	 */
	public void keyReleased(int keyCode) {
		lastKey = keyCode;
		keyHeld = false;
	}

	protected long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Parses lines in two passes: scanTags counts the tags and allocates arrays, then parseTags
	 * fills them. Images are then fetched one after another on the calling thread, so network time
	 * delays the frame loop.
	 */
	public void parseContent() {
		// Must come first, because parseTags writes into the arrays that scanTags sizes.
		this.scanTags(lines);
		linkIdx = 0;
		imageIdx = 0;
		rowCount = 0;
		inputIndex = 0;
		textRows = new String[20][];
		rowWidths = new int[20];

		for (int i = 0; i < lines.length; i++) {
			if (lines[i] != null) {
				this.parseTags(lines[i], i);
			}
		}

		// fetchImage returns null on failure; painting skips null entries.
		if (imageUrls != null && imageUrls.length > 0) {
			for (int i = 0; i < imageUrls.length; i++) {
				images[i] = ForumCanvas.fetchImage(imageUrls[i]);
			}
		}
	}

	/**
	 * Splits content at newline characters (code 10) into lines. Example: "a\nb" gives {"a","b"},
	 * "a\n" gives {"a"}, and an empty string gives a zero-length array. Carriage returns stay in
	 * the text.
	 */
	public void splitLines(String content) {
		lineStart = 0;
		lineEnd = 0;
		lineIndex = 0;
		lineCount = 0;
		char[] chars = content.toCharArray();
		// First pass counts lines: each newline ends one, and a last character that is not a
		// newline ends the final one.
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 10) {
				lineCount++;
			} else if (i == chars.length - 1) {
				lineCount++;
			}
		}

		lines = new String[lineCount];

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == 10) {
				lineEnd = i;
				lines[lineIndex] = content.substring(lineStart, lineEnd);
				lineStart = lineEnd + 1;
				lineIndex++;
			} else if (i == chars.length - 1) {
				// The text after the last newline becomes the final line.
				lines[lineIndex] = content.substring(lineStart, chars.length);
			}
		}
	}

	/**
	 * Walks the tags of one line from left to right and stores the values of ^a^, ^input^,
	 * ^submit^ and ^img^. Example: "^a^URL^p^text" stores URL in links and then skips the ^p^ tag.
	 */
	public void parseTags(String line, int lineNumber) {
		markup = line;
		String tagName;
		while (markup.indexOf("^") != -1) {
			tagName = this.tagBetween(markup, "^", "^");

			if (tagName.equals("a")) {
				// The value runs from after the tag to the next caret, or to the end of the line
				// if there is none.
				links[linkIdx] = this.tagAfter(markup, "^" + tagName + "^", "^");
				linkIdx++;
			}
			if (tagName.equals("input")) {
				inputNames[inputIndex] = this.tagAfter(markup, "^" + tagName + "^", "^");
				inputIndex++;
			}
			if (tagName.equals("submit")) {
				submitUrl = this.tagAfter(markup, "^" + tagName + "^", "^");
				hasSubmit = true;
			}
			if (tagName.equals("img")) {
				imageUrls[imageIdx] = this.tagAfter(markup, "^" + tagName + "^", "^");
				imageIdx++;
			}
			// Cuts past the first occurrence of "^name^"; the loop ends when no caret remains, as
			// in trailing text after the last tag.
			markup = markup.substring(this.indexAfter(markup, "^" + tagName + "^"));
		}
	}

	/**
	 * Breaks text into at most 80 rows that are filled up to maxWidth; unused slots stay null. A
	 * row ends at the first character that brings its width to maxWidth or more, and that
	 * character stays on the row. When startX is greater than marginLeft, the first row gets only
	 * maxWidth - startX.
	 */
	public String[] wrapText(String text, int maxWidth, int startX) {
		// A start to the right of the margin means the text continues a row that already holds
		// other content.
		if (startX > marginLeft) {
			wrapReset = false;
		}
		int textLength = text.length();
		int startIdx = 0, endIdx = startIdx + 1;
		String[] wrapped = new String[80];
		for (int i = 0; i < wrapped.length; i++) {
			if (startIdx < textLength && endIdx <= textLength) {
				if (wrapReset) {
					// Grows the row one character at a time while it is narrower than the limit.
					while (endIdx < textLength
							&& fontPlain.stringWidth(text.substring(startIdx, endIdx)) < maxWidth) {
						endIdx++;
					}
				} else {
					while (endIdx < textLength
							&& fontPlain.stringWidth(text.substring(startIdx, endIdx)) < maxWidth - startX) {
						endIdx++;
					}
					// Only the first row is shortened; the rows after it use the full width.
					wrapReset = true;
				}

				if (endIdx > textLength) {
					endIdx = textLength;
				}
				// The next row starts where this one ended; its first loop pass adds at least one
				// character.
				wrapped[i] = text.substring(startIdx, endIdx);
				startIdx = endIdx;
				endIdx = startIdx;
			}
		}
		return wrapped;
	}

	/**
	 * Returns the text between the first startTag and the next endTag after it, or "" when no
	 * endTag follows. Example: "^color^000000255" with carets gives "color".
	 */
	public String tagBetween(String text, String startTag, String endTag) {
		String result = "";
		if (text.substring(this.indexAfter(text, startTag)).indexOf(endTag) != -1) {
			result = text.substring(this.indexAfter(text, startTag),
					this.indexAfter(text, startTag)
							+ text.substring(this.indexAfter(text, startTag)).indexOf(endTag));
		}
		return result;
	}

	/**
	 * Like tagBetween, but returns the whole rest of the string when no endTag follows. Example:
	 * "^p^hello" with "^p^" and "^" gives "hello".
	 */
	public String tagAfter(String text, String startTag, String endTag) {
		String result = "";
		if (text.substring(this.indexAfter(text, startTag)).indexOf(endTag) != -1) {
			result = text.substring(this.indexAfter(text, startTag),
					this.indexAfter(text, startTag)
							+ text.substring(this.indexAfter(text, startTag)).indexOf(endTag));
		} else {
			// A tag value at the end of a line has no closing caret.
			result = text.substring(this.indexAfter(text, startTag));
		}
		return result;
	}

	/**
	 * First parsing pass. It counts links, inputs, images, text runs and plain lines; sets the
	 * no-refresh and no-return flags; and adopts a server uid. It then allocates the arrays that
	 * parseTags and drawPage fill. A count of zero leaves that group's arrays as they were.
	 */
	public void scanTags(String[] lines) {
		noRefresh = false;
		noReturn = false;
		linkCount = 0;
		imageCount = 0;
		inputCount = 0;

		String tagName;

		if (lines.length > 0) {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					markup = lines[i];

					// Lines not starting with a caret are drawn as plain rows, and each needs a
					// slot in wrapCache.
					if (!markup.startsWith("^")) {
						contentLines++;
					}

					while (markup.indexOf("^") != -1) {
						tagName = this.tagBetween(markup, "^", "^");
						if (tagName.equals("a")) {
							linkCount++;
						}
						if (tagName.equals("input")) {
							inputCount++;
						}
						if (tagName.equals("norefresh")) {
							noRefresh = true;
						}
						if (tagName.equals("noreturn")) {
							noReturn = true;
						}
						// The ^uid^ tag is adopted only while userId equals this literal. Its
						// eleven digits are split into five two-digit bytes and one single digit,
						// which fit in a byte.
						if (userId.equals("00000000000") && tagName.equals("uid")) {
							userId = this.tagAfter(markup, "^" + tagName + "^", "^");

							// 把uid字符串按位段解析为byte型
							uidPart1 = Byte.parseByte(userId.substring(0, 2));
							uidPart2 = Byte.parseByte(userId.substring(2, 4));
							uidPart3 = Byte.parseByte(userId.substring(4, 6));
							uidPart4 = Byte.parseByte(userId.substring(6, 8));
							uidPart5 = Byte.parseByte(userId.substring(8, 10));
							uidPart6 = Byte.parseByte(userId.substring(10, 11));

							// Saving and then loading rebuilds userId and the uid text fields in
							// the stored format.
							this.saveUserId();
							this.loadUserId();

							// The URLs are rebuilt from the bare addresses so they carry the new
							// uid.
							currentUrl = prevHost + "?fid=" + forumId + "&gid=" + gameId + "&m=" + appMark + "&uid=" + userId;
							baseUrl = prevBaseUrl + "?fid=" + forumId + "&gid=" + gameId + "&m=" + appMark + "&uid=" + userId;

							// Replaces the first history entry: for example [H] becomes [H'],
							// where H' is the address with the new uid.
							history.removeElementAt(0);
							this.pushHistory(currentUrl);
						}
						if (tagName.equals("p") || tagName.equals("b")) {
							paragraphCount++;
						}
						if (tagName.equals("img")) {
							imageCount++;
						}
						markup = markup.substring(this.indexAfter(markup, "^" + tagName + "^"));
					}
				}
			}
		}

		// Each group of parallel arrays is sized from the same count, so a given index refers to
		// the same item in every array of the group.
		if (linkCount > 0) {
			links = new String[linkCount];
			linkX = new int[linkCount];
			linkY = new int[linkCount];
			linkTexts = new String[linkCount];
			linkWrapCache = new String[linkCount][];
		}
		if (imageCount > 0) {
			imageUrls = new String[imageCount];
			images = new Image[imageCount];
			imageY = new int[imageCount];
			imageX = new int[imageCount];
		}

		// Sized by the number of ^p^ and ^b^ tags; drawPage uses one slot per run that needs
		// wrapping.
		if (paragraphCount > 0) {
			textWrapCache = new String[paragraphCount][];
		}

		if (contentLines > 0) {
			wrapCache = new String[contentLines][];
		}

		if (inputCount > 0) {
			inputNames = new String[inputCount];
			inputValues = new String[inputCount];
			inputX = new int[inputCount];
			inputPosY = new int[inputCount];
		}
	}

	/**
	 * Index just past the first occurrence of sub. Example: "^a^x" with "^a^" gives 3. If sub is
	 * absent, indexOf returns -1, so the result is sub.length() - 1.
	 */
	int indexAfter(String content, String sub) {
		int result = 0;
		try {
			// The catch only logs the exception; the method then returns 0.
			result = content.indexOf(sub) + sub.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void startThread() {
		new Thread(this).start();
	}

	/**
	 * In state 3 it paints one of three views: the error text, the loading animation, or the page
	 * with its menu bar.
	 */
	public void paint(Graphics g) {
		g.setFont(fontPlain);
		
		switch (screenState) {

		case 3: {
			this.clearScreen(g);
			// The error view shows the messages and a back label on the right soft key.
			if (errorShown) {
				g.setColor(0);
				this.drawLines(g, 30, screenHeight / 2, lineHeight, errorMessages);
				g.drawString("返回", screenWidth, screenHeight - 1, Graphics.RIGHT | Graphics.BOTTOM);
			} else if (loading) {
				// Counts paints, so the dots change every third paint within a cycle of nine: tick
				// 9 shows one dot, 3 shows two, and 6 shows three.
				loadTick++;
				if (loadTick % 9 == 0) {
					loadingDots = " .";
				} else if (loadTick % 9 == 3) {
					loadingDots = " . .";
				} else if (loadTick % 9 == 6) {
					loadingDots = " . . .";
				}
				g.setFont(fontPlain);
				g.setColor(0);
				g.drawString("载入中" + loadingDots, (screenWidth - fontPlain.stringWidth("载入中")) / 2,
						screenHeight / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				this.drawMenuBar(g);
			}
			break;
		}
		}
	}

	public void drawLines(Graphics g, int x, int startY, int gap, String[] strings) {
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] != null) {
				g.setFont(fontPlain);
				g.drawString(strings[i], x, startY + gap * i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws the page, then the bottom bar and any scrolling hint on top of it.
	 */
	public void drawMenuBar(Graphics g) {
		this.drawPage(g);
		g.setColor(0);
		g.setFont(fontPlain);
		// Clip to the bottom row so the bar and labels do not overwrite the page.
		g.setClip(0, screenHeight - lineHeight, screenWidth, lineHeight);
		if (buttonImage != null) {
			g.drawImage(buttonImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (mode != 2) {
			g.drawString("菜单", 10, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
		} else {
			g.drawString("选择", 10, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (mode == 2) {
			g.drawString("取消", screenWidth - 10, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
		} else if (history.size() > 1 && (!noReturn)) {
			g.drawString("返回", screenWidth - 10, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
		}

		// The hint moves 10 pixels left per paint from 200 inside a clip from x 50 to 190, and at
		// most one hint shows at a time, with Down first.
		if (showDownHint) {
			g.setClip(50, screenHeight - lineHeight, 140, lineHeight);
			g.drawString(hints[1], downHintX, screenHeight - 20, Graphics.LEFT | Graphics.TOP);
			// Checked before moving: the text restarts or hides once x has gone below -20, which
			// happens after 23 steps from 200.
			if (downHintX < -20) {
				if (!downHintFirst) {
					showDownHint = false;
				}
				if (downHintFirst) {
					downHintFirst = false;
				}
				downHintX = 200;
			}
			downHintX -= 10;
		} else if (showUpHint) {
			g.setClip(50, screenHeight - lineHeight, 140, lineHeight);
			g.drawString(hints[0], upHintX, screenHeight - 20, Graphics.LEFT | Graphics.TOP);
			if (upHintX < -20) {
				if (!upHintFirst) {
					showUpHint = false;
				}
				if (upHintFirst) {
					upHintFirst = false;
				}
				upHintX = 200;
			}
			upHintX -= 10;
		}

	}

	/**
	 * Fills the whole screen white; the value is 0xFFFFFF.
	 */
	public void clearScreen(Graphics g) {
		g.setColor((255 << 16) | (255 << 8) | 255);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Lays out and draws the page by walking lines and their tags with a pen (drawX, drawY). On
	 * the first paint after a load it records link and image positions. Wrapped text is cached in
	 * visit order, and the popup menu is drawn last when mode is 2.
	 */
	public void drawPage(Graphics g) {
		if (titleImage != null) {
			g.drawImage(titleImage, screenWidth / 2, titleImage.getHeight() / 2, Graphics.HCENTER
					| Graphics.VCENTER);
		}
		if (centerImage != null) {
			g.drawImage(centerImage, screenWidth / 2, 20, Graphics.HCENTER | Graphics.VCENTER);
		}

		// The tiles start below the header, so this loop also needs titleImage to be loaded.
		if (tileImage != null) {
			for (int i = titleImage.getHeight(); i < screenHeight; i += tileImage.getHeight()) {
				g.drawImage(tileImage, 0, i, Graphics.LEFT | Graphics.TOP);
			}
		}

		// With a heading, the content is clipped between contentTop and the soft-key bar so
		// scrolled rows do not cover the header.
		if (title.length() > 0) {
			g.drawString(title, screenWidth / 2, 10, Graphics.HCENTER | Graphics.TOP);
			g.setClip(0, contentTop, screenWidth, screenHeight - lineHeight - contentTop);
		} else {
			g.setClip(0, 0, screenWidth, screenHeight);
		}

		drawX = marginLeft;
		drawY = 0;
		imageIndex = 0;

		// The pen starts at scrollY, so every content y is shifted by the scroll amount.
		drawY += scrollY;

		String line;
		String tagName, tagValue;

		for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
			if (lines[lineIdx] != null) {
				line = lines[lineIdx];
				if (!line.startsWith("^")) {
					g.setColor(0);

					// Plain lines wider than 200 pixels (screenWidth - 40) are wrapped to 195 and
					// cached by their order of appearance; each row starts a new line.
					if (fontPlain.stringWidth(line) > screenWidth - 40) {
						if (wrapCache[wrapIndex] == null) {
							wrapReset = true;
							wrapCache[wrapIndex] = this.wrapText(line, 195, marginLeft);
						}
						if (wrapCache[wrapIndex] != null) {
							for (int i1 = 0; i1 < wrapCache[wrapIndex].length; i1++) {
								if (wrapCache[wrapIndex][i1] != null) {
									drawX = marginLeft;
									drawY += lineHeight;
									g.drawString(wrapCache[wrapIndex][i1], drawX, drawY, Graphics.LEFT
											| Graphics.TOP);
								}
							}
						}
						wrapIndex++;
					} else {
						drawX = marginLeft;
						drawY += lineHeight;

						g.drawString(line, drawX, drawY, Graphics.LEFT | Graphics.TOP);
					}
				}
				// Tags are handled in order; each pass cuts line past the current tag.
				while (line.indexOf("^") != -1) {
					tagName = this.tagBetween(line, "^", "^");

					if (tagName.equals("br")) {
						drawX = marginLeft;
						drawY += lineHeight;
					}

					if (tagName.equals("color")) {
						tagValue = this.tagAfter(line, "^" + tagName + "^", "^");
						// Nine digits form three 0–255 colour components; for example "255000000"
						// selects pure red.
						g.setColor(Integer.parseInt(tagValue.substring(0, 3)),
								Integer.parseInt(tagValue.substring(3, 6)),
								Integer.parseInt(tagValue.substring(6, 9)));
					}

					if (tagName.equals("nbsp")) {
						// Adds the length of a four-space string, so the pen moves 4 pixels.
						drawX += "    ".length();
					}

					if (tagName.equals("input")) {
						g.setColor(255 << 16);
						g.drawRect(drawX, drawY, screenWidth - drawX - 3, lineHeight - 3);
						// Finds the focused box by counting boxes. Example: with focusIndex 2, box
						// 0 moves focusTick to 1, box 1 moves it to 2, and box 2 matches and
						// records the position.
						if (!focusFound && focusIndex < inputCount) {
							if (focusTick != focusIndex) {
								focusTick++;
							} else {
								focusFound = true;
								focusX = drawX;
								focusY = drawY;

								inputX[focusIndex] = focusX + 3;
								inputPosY[focusIndex] = focusY;
							}
						}
						if (focusFound && focusIndex < inputCount) {
							cursorBlink++;
							if (cursorBlink % 10 == 0) {
								cursorBlink = 1;
								g.setColor(0);
								g.drawLine(focusX + 2, focusY, focusX + 2, focusY + lineHeight - 3);
							}
						}
						// Every field's value is drawn at its recorded position, cut to fit before
						// the right edge.
						if (inputValues != null && inputValues.length > 0) {
							for (int i1 = 0; i1 < inputValues.length; i1++) {
								g.setColor(0);
								if (inputValues[i1] != null && inputX != null) {
									g.drawString(this.cutLine(inputValues[i1], screenWidth
											- inputX[i1] - 20), inputX[i1], inputPosY[i1],
											Graphics.LEFT | Graphics.TOP);
								}
							}
						}
					}

					// The submit image gets a frame when focus is on the button, which is index
					// inputCount.
					if (tagName.equals("submit")) {
						g.drawImage(referImage, drawX + 2, drawY + 5, Graphics.LEFT | Graphics.TOP);

						if (focusIndex == inputCount) {
							g.setColor(0);
							g.drawRect(drawX + 2, drawY + 4, referImage.getWidth() + 2,
									referImage.getHeight() + 2);
						}
					}
					// A link is recorded one tag after its ^a^, when the remaining line begins
					// with the URL; its text is the ^p^ value that follows.
					if (firstPaint) {
						if (line.startsWith("http://")) {
							linkX[linkDrawIndex] = drawX;
							linkY[linkDrawIndex] = drawY;
							linkTexts[linkDrawIndex] = this.tagAfter(line, "^p^", "^");
							linkDrawIndex++;
						}
					}

					// Text runs: a pending heading is drawn centred in white and stored in title.
					// Other runs are drawn inline when they fit, or wrapped otherwise.
					if (tagName.equals("p") || tagName.equals("b")) {
						tagValue = this.tagAfter(line, "^" + tagName + "^", "^");

						// The heading takes two rows and is consumed, so only one text run becomes
						// the heading.
						if (titlePending) {
							titlePending = false;
							g.setColor((255 << 16) | (255 << 8) | 255);

							if (tagName.equals("p")) {
								g.setFont(fontPlain);
							} else {
								g.setFont(fontBold);
							}
							g.drawString(tagValue, screenWidth / 2, drawY + 10,
									Graphics.HCENTER | Graphics.TOP);
							drawY += lineHeight * 2;
							title = tagValue;
						} else {
							if (tagName.equals("p")) {
								g.setFont(fontPlain);
							} else {
								g.setFont(fontBold);
							}

							// A run stays inline only when both its width and its right end are
							// within 200 pixels.
							if (fontPlain.stringWidth(tagValue) <= screenWidth - 40
									&& (drawX + fontPlain.stringWidth(tagValue)) <= screenWidth - 40) {
								g.drawString(tagValue, drawX, drawY, Graphics.LEFT | Graphics.TOP);
								drawX += fontPlain.stringWidth(tagValue);
							} else {
								// The first wrapped row continues at the current x; later rows
								// start at marginLeft.
								if (textWrapCache[textWrapIndex] == null) {
									wrapReset = true;
									textWrapCache[textWrapIndex] = this.wrapText(tagValue, 195,
											drawX);
								}
								if (textWrapCache[textWrapIndex] != null) {
									for (int i1 = 0; i1 < textWrapCache[textWrapIndex].length; i1++) {
										if (textWrapCache[textWrapIndex][i1] != null) {
											g.drawString(textWrapCache[textWrapIndex][i1], drawX,
													drawY, Graphics.LEFT | Graphics.TOP);
											drawX = marginLeft;
											drawY += lineHeight;
											wrapLine = i1;
										}
									}
								}
								// Moves the pen back up to the last wrapped row and places it
								// after that row's text, so the next run continues on the same
								// row.
								if (textWrapCache[textWrapIndex] != null) {
									drawX = marginLeft
											+ fontPlain
													.stringWidth(textWrapCache[textWrapIndex][wrapLine]);
									drawY -= lineHeight;
								}
								textWrapIndex++;
							}

							// The selected link is redrawn after each text run in the link colour,
							// with an underline, at its recorded position plus scrollY.
							if (subState != 1) {
								if (linkTexts != null && linkTexts[this.selectedIndex] != null) {
									this.drawLinkUnderline(g, linkX[this.selectedIndex], linkY[this.selectedIndex]
											+ scrollY, linkX[this.selectedIndex]
											+ fontPlain
													.stringWidth(linkTexts[this.selectedIndex]),
											linkY[this.selectedIndex] + scrollY);
								}
							}
						}
					}
					// Image positions are recorded only on the first paint with images, and null
					// images are skipped.
					if (tagName.equals("img")) {
						if (firstPaintImages && images != null && images.length > 0) {
							if (images[imageIndex] != null && imageIndex < images.length) {
								imageY[imageIndex] = drawY;
								// An image after ^title^ becomes centerImage, centred on y 30, and
								// moves the pen 40 pixels down; other images go inline and move
								// the pen by their size.
								if (titlePending) {
									titlePending = false;
									imageX[imageIndex] = (screenWidth - images[imageIndex].getWidth()) / 2;
									imageY[imageIndex] = 30 - images[imageIndex].getHeight()
											/ 2;
									centerImage = images[imageIndex];
									drawY += 40;
								} else {
									imageX[imageIndex] = drawX;
									imageY[imageIndex] = drawY;
									drawX += images[imageIndex].getWidth();
									drawY += images[imageIndex].getHeight();
								}
							}
							imageIndex++;
						}
					}
					if (tagName.equals("small")) {
						tagValue = this.tagAfter(line, "^" + tagName + "^", "^");
						g.setFont(fontPlain);
						g.drawString(tagValue, drawX, drawY, Graphics.LEFT | Graphics.TOP);
						drawX += fontPlain.stringWidth(tagValue);
					}

					if (tagName.equals("title")) {
						titlePending = true;
					}
					// maxY tracks the lowest pen position, which is what handleKey scrolls
					// against.
					if (!maxYFixed && drawY > maxY) {
						maxY = drawY;
					}

					line = line.substring(this.indexAfter(line, "^" + tagName + "^"));
				}
			}
		}
		// The paging arrows show only when currentUrl begins with the bare base address.
		if (currentUrl.length() >= prevBaseUrl.length()) {
			if (currentUrl.substring(0, prevBaseUrl.length()).equals(prevBaseUrl)) {
				if (upImage != null) {
					g.drawImage(upImage, screenWidth - 10, contentTop, Graphics.RIGHT | Graphics.TOP);
				}
				if (downImage != null) {
					g.drawImage(downImage, screenWidth - 10, screenHeight - lineHeight, Graphics.RIGHT
							| Graphics.BOTTOM);
				}
			}
		}
		// Cleared only after a whole pass, so every link and image on the page gets its position
		// recorded.
		if (firstPaint) {
			firstPaint = false;
		}
		if (firstPaintImages) {
			firstPaintImages = false;
		}
		// Reset so the next paint reads the caches from the start in the same order.
		textWrapIndex = 0;
		wrapIndex = 0;
		// The menu box is drawn last so it sits over the page; the item at menuIndex is drawn in
		// red.
		if (mode == 2) {
			g.setClip(0, screenHeight - menuHeight - lineHeight, menuWidth, menuHeight);
			g.setColor((255 << 16) | (255 << 8) | 255);
			g.fillRect(0, screenHeight - menuHeight - lineHeight, menuWidth, menuHeight);
			g.setColor(0);
			g.drawRect(0, screenHeight - menuHeight - lineHeight, menuWidth - 1, menuHeight - 1);
			for (int i = 0; i < menuLabels.length; i++) {
				if (i == menuIndex) {
					g.setColor(255 << 16);
				} else {
					g.setColor(0);
				}
				// Each label is centred within menuWidth.
				g.drawString(menuLabels[i], (menuWidth - fontPlain.stringWidth(menuLabels[i])) / 2,
						screenHeight - (6 - i) * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Returns the shortest prefix of str whose width reaches width, or all of str if it is
	 * narrower; the character that reaches the limit is kept.
	 */
	public String cutLine(String str, int width) {
		String ret = "";
		int startIdx = 0, endIdx = 0;
		while (endIdx <= str.length()
				&& fontPlain.stringWidth(str.substring(startIdx, endIdx)) < width) {
			endIdx++;
		}
		if (endIdx > str.length()) {
			endIdx = str.length();
		}
		ret = str.substring(startIdx, endIdx);
		return ret;
	}

	/**
	 * Redraws the selected link's text in the link colour and underlines it 3 pixels above the row
	 * bottom. Text that would pass x 200 is wrapped with linkWrapCache, and rows after the first
	 * start at marginLeft.
	 */
	public void drawLinkUnderline(Graphics g, int x1, int y1, int x2, int y2) {
		// An RGB value of 143 is a dark blue (red 0, green 0, blue 143).
		g.setColor((143));

		if (linkTexts[this.selectedIndex] != null) {
			g.setFont(fontPlain);
			// Wraps when the link text starting at x1 would pass x 200.
			if (fontPlain.stringWidth(linkTexts[this.selectedIndex]) + x1 > screenWidth - 40) {
				if (linkWrapCache[this.selectedIndex] == null) {
					wrapReset = true;
					linkWrapCache[this.selectedIndex] = this.wrapText(linkTexts[this.selectedIndex],
							195, x1);
				}
				if (linkWrapCache[this.selectedIndex] != null) {
					linkDrawX = x1;
					linkDrawY = y1;
					for (int i1 = 0; i1 < linkWrapCache[this.selectedIndex].length; i1++) {
						if (linkWrapCache[this.selectedIndex][i1] != null) {
							if (i1 != 0) {
								linkDrawX = marginLeft;
							}
							g.drawString(linkWrapCache[this.selectedIndex][i1], linkDrawX, linkDrawY
									+ i1 * lineHeight, Graphics.LEFT | Graphics.TOP);
							g.drawLine(linkDrawX, linkDrawY + (i1 + 1) * lineHeight - 3, linkDrawX
									+ fontPlain.stringWidth(linkWrapCache[this.selectedIndex][i1]),
									linkDrawY + (i1 + 1) * lineHeight - 3);
						}
					}
				}
			} else {
				g.drawString(linkTexts[this.selectedIndex], linkX[this.selectedIndex], y1, Graphics.LEFT | Graphics.TOP);
				g.drawLine(x1, y1 + lineHeight - 3, x2, y1 + lineHeight - 3);
			}
		}
	}

	/**
	 * Returns null and logs the exception when the resource cannot be read or decoded.
	 */
	public Image loadImage(String name) {
		Image image = null;

		try {
			image = Image.createImage(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Downloads an image over HTTP and returns null on any failure or a non-200 reply. Only URLs
	 * ending in .png, .gif or .jpg, or containing '?', are requested.
	 */
	public static Image fetchImage(String imageUrl) {
		String lowerUrl = imageUrl.toLowerCase();
		// Asks for garbage collection before the whole body is buffered in memory.
		Runtime.getRuntime().gc();

		Image img = null;

		// URLs of any other kind skip the download and return null.
		if (lowerUrl.endsWith(".png") || lowerUrl.endsWith(".gif")
				|| lowerUrl.endsWith(".jpg") || lowerUrl.indexOf('?') != -1) {
			try {
				// The static fetching flag is set around Connector.open.
				fetching = true;
				HttpConnection httpConn = (HttpConnection) Connector.open(imageUrl);
				fetching = false;
				if (httpConn.getResponseCode() != HttpConnection.HTTP_OK) {
					httpConn.close();
					httpConn = null;
					throw new Exception();
				}
				// Reads the body in 1 KB chunks into one byte array.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataInputStream dis = httpConn.openDataInputStream();
				byte[] chunk = new byte[1024];
				int read;
				while ((read = dis.read(chunk)) != -1) {
					bos.write(chunk, 0, read);
				}
				byte[] buffer = bos.toByteArray();
				int size = buffer.length;
				bos = null;
				dis.close();
				dis = null;
				httpConn.close();
				httpConn = null;

				// createImage decodes the bytes; data the platform cannot decode throws, and the
				// catch returns null.
				if (lowerUrl.endsWith(".png") || lowerUrl.indexOf('?') != -1) {
					img = Image.createImage(buffer, 0, size);
				}

			} catch (Exception e) {
				return null;
			}
		}
		return img;
	}

	/**
	 * Reads the six id bytes from the "userid" store into the part fields and builds userId from
	 * them. An empty store gets six zero bytes as its first record. Example: bytes {12, 3, 45, 6,
	 * 78, 9} give "12034506789".
	 */
	public void loadUserId() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("userid", true);
			byte[] localData = new byte[] { 0, 0, 0, 0, 0, 0 };
			// The first record added to the store gets ID 1, which getRecord then reads.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(localData, 0, localData.length);
			} else {
				localData = recordStore.getRecord(1);
			}
			uidPart1 = localData[0];
			uidPart2 = localData[1];
			uidPart3 = localData[2];
			uidPart4 = localData[3];
			uidPart5 = localData[4];
			uidPart6 = localData[5];

			// Parts below 10 get a leading zero, so each of the first five contributes two digits.
			if (uidPart1 < 10) {
				uidText1 = "0" + uidPart1 + "";
			} else {
				uidText1 = uidPart1 + "";
			}
			if (uidPart2 < 10) {
				uidText2 = "0" + uidPart2 + "";
			} else {
				uidText2 = uidPart2 + "";
			}
			if (uidPart3 < 10) {
				uidText3 = "0" + uidPart3 + "";
			} else {
				uidText3 = uidPart3 + "";
			}
			if (uidPart4 < 10) {
				uidText4 = "0" + uidPart4 + "";
			} else {
				uidText4 = uidPart4 + "";
			}
			if (uidPart5 < 10) {
				uidText5 = "0" + uidPart5 + "";
			} else {
				uidText5 = uidPart5 + "";
			}
			// The last part is not padded, so userId is eleven digits when all parts are in range.
			uidText6 = uidPart6 + "";

			userId = uidText1 + uidText2 + uidText3 + uidText4 + uidText5 + uidText6;
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			// Closes the store in all cases; close failures are only logged.
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreNotOpenException rstnoe) {
				rstnoe.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}

	/**
	 * Writes the six parts to record 1, creating the record when the store is empty, so loadUserId
	 * can read them back.
	 */
	public void saveUserId() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("userid", true);
			byte[] localData = new byte[] { uidPart1, uidPart2, uidPart3, uidPart4, uidPart5,
					uidPart6 };
			// An empty store has no record 1 yet, so the record is added instead of set.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(localData, 0, localData.length);
			} else {
				recordStore.setRecord(1, localData, 0, localData.length);
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			try {
				recordStore.closeRecordStore();
			}

			catch (RecordStoreNotOpenException rstnoe) {
				rstnoe.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
	}

}
