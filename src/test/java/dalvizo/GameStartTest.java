/*
 * Covers start-up, the sound prompt, the title menu and its screens, the forum round trip, pausing
 * and key handling on a headless phone, plus the transform arithmetic used for sprite parts. Each
 * test starts the MIDlet and clears the record stores. It then drives the game with raw key codes
 * (-1 up, -2 down, -3 left, -4 right, -5 fire, -6 and -7 soft keys) and reads GameData fields or
 * pixels of the rendered frame. Timed screens and the forum page are polled until they are ready.
 */
package dalvizo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import forum.ForumCanvas;
import forum.HeadlessPhone;
import forum.PageListener;
import forum.server.ForumServer;
import game.SpriteRenderer;
import game.ValueLookup;

// 启动, 声音提示, 标题菜单, 设置, 帮助, 关于, 退出, 暂停, 以及它们依赖的按键与精灵计算规则
public class GameStartTest {
    GameMIDlet game;
    GameData data;

    @Before
    public void start() throws Exception {
        game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
        HeadlessPhone.clearRecordStores();
        // data is captured once; the forum test checks that returning from the forum keeps this
        // same object.
        data = game.canvas.gameData;
    }

    private void toTitle() throws Exception {
        HeadlessPhone.await("sound prompt", () -> data.screenState[0] == GameData.SCREEN_SOUND);
        // SOFT_LEFT answers the sound prompt with sound on.
        HeadlessPhone.key(-6);
        assertEquals(GameData.SCREEN_TITLE, data.screenState[0]);
    }

    // 标题菜单第 entry 项
    private void choose(int entry) throws Exception {
        // Presses DOWN until the wanted entry is highlighted, so that entry must be reachable by
        // DOWN from the current one.
        while (data.titleEntry != entry) {
            HeadlessPhone.key(-2);
        }
        HeadlessPhone.key(-5);
    }

    private static int pixel(int x, int y) {
        // Masking off alpha lets colours compare as 0xRRGGBB.
        return HeadlessPhone.frame().getRGB(x, y) & 0xffffff;
    }

    @Test
    public void startUpShowsLogosAndLoadingBarThenSoundPromptThenTitle() throws Exception {
        // A non-black centre pixel marks the first painted frame.
        HeadlessPhone.await("first frame", () -> pixel(120, 160) != 0);
        assertEquals(GameData.SCREEN_LOADING, data.screenState[0]);
        assertEquals(0xffffff, pixel(120, 160));
        assertEquals(0xBBBEB5, pixel(8, 288));
        HeadlessPhone.await("second logo", () -> data.screenPage[0] == 1);
        HeadlessPhone.await("sound prompt", () -> data.screenState[0] == GameData.SCREEN_SOUND);
        // SOFT_RIGHT at the prompt turns sound off, stored as 0 under key 0.
        HeadlessPhone.key(-7);
        assertEquals(0, ValueLookup.getValue((byte) 0));
        assertEquals(GameData.SCREEN_TITLE, data.screenState[0]);
    }

    @Test
    public void newGameBoxNoClosesAndYesStartsFromTheInitialPlayer() throws Exception {
        toTitle();
        data.saveGame();
        choose(GameData.MENU_NEW);
        // confirmBox 1 is the new-game question; RIGHT then FIRE answers no, and the existing save
        // still loads.
        assertEquals(1, data.confirmBox);
        HeadlessPhone.key(-4);
        HeadlessPhone.key(-5);
        assertEquals(0, data.confirmBox);
        assertEquals(GameData.SCREEN_TITLE, data.screenState[0]);
        assertTrue(data.loadGame());

        // FIRE reopens the box and a second FIRE answers yes. The 5 gold set in between must come
        // back as 1000, and loadGame must then find no save.
        HeadlessPhone.key(-5);
        GameData.player.funds[0] = 5;
        HeadlessPhone.key(-5);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
        assertEquals(1000, GameData.player.funds[0]);
        assertFalse(data.loadGame());
    }

    @Test
    public void continueLoadsTheSave() throws Exception {
        toTitle();
        // The save holds 4321 and newPlayer resets memory, so only loading the save can bring the
        // value back.
        GameData.player.funds[0] = 4321;
        data.saveGame();
        data.newPlayer();
        choose(GameData.MENU_CONTINUE);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
        assertEquals(4321, GameData.player.funds[0]);
    }

    @Test
    public void settingsChangeTheVolumeWithinZeroToFour() throws Exception {
        toTitle();
        choose(GameData.MENU_SETTINGS);
        assertEquals(GameData.SCREEN_SETTINGS, data.screenState[0]);
        // Five presses exceed the 0..4 range from any start, so the volume must stop at 4 and then
        // at 0.
        for (int i = 0; i < 5; i++) {
            HeadlessPhone.key(-4);
        }
        assertEquals(4, ValueLookup.getValue((byte) 1));
        for (int i = 0; i < 5; i++) {
            HeadlessPhone.key(-3);
        }
        assertEquals(0, ValueLookup.getValue((byte) 1));
        HeadlessPhone.key(-7);
        assertEquals(GameData.SCREEN_TITLE, data.screenState[0]);
    }

    @Test
    public void helpPagesStopAtTheFirstAndLastPage() throws Exception {
        toTitle();
        choose(GameData.MENU_HELP);
        assertEquals(GameData.SCREEN_HELP, data.screenState[0]);
        HeadlessPhone.key(-1);
        // state[24] follows the help page. UP at the top stays 0, DOWN steps by 10 and stops at 20
        // after four presses, and UP goes back to 10.
        assertEquals(0, data.state[24]);
        for (int i = 0; i < 4; i++) {
            HeadlessPhone.key(-2);
        }
        assertEquals(20, data.state[24]);
        HeadlessPhone.key(-1);
        assertEquals(10, data.state[24]);
    }

    @Test
    public void forumEntryOpensTheForumAndItsMenuReturnsToTheSameGame() throws Exception {
        // Port 0 lets the server pick a free port, and the standard proxy properties route HTTP
        // requests to it.
        ForumServer server = new ForumServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            toTitle();
            choose(GameData.MENU_FORUM);
            assertTrue(HeadlessPhone.current() instanceof ForumCanvas);
            // Waits until loading has finished and the forum canvas holds its page lines.
            HeadlessPhone.await("forum page", () -> !ForumCanvas.loading && PageListener.canvas.lines != null);
            // A second startApp while the forum is shown must not switch back to the game.
            MIDletBridge.getMIDletAccess(game).startApp();
            assertTrue(HeadlessPhone.current() instanceof ForumCanvas);
            // Soft-left, four DOWNs and FIRE choose the forum menu entry that returns to the game;
            // the test polls for the switch.
            for (int code : new int[] {-6, -2, -2, -2, -2, -5}) {
                HeadlessPhone.key(code);
            }
            HeadlessPhone.await("game shown", () -> HeadlessPhone.current() == game.canvas);
            assertTrue(game.canvas.gameData == data);
            assertEquals(GameData.SCREEN_TITLE, data.screenState[0]);
            // The title cursor is still on the forum entry, so one DOWN reaches exit.
            HeadlessPhone.key(-2);
            assertEquals(GameData.MENU_EXIT, data.titleEntry);
        } finally {
            // Stopping the server and clearing the proxy properties keeps later tests from routing
            // through it.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void aboutPageAndExit() throws Exception {
        toTitle();
        choose(GameData.MENU_ABOUT);
        assertEquals(GameData.SCREEN_ABOUT, data.screenState[0]);
        // SOFT_RIGHT leaves the about page for the title.
        HeadlessPhone.key(-7);
        choose(GameData.MENU_EXIT);
        // Choosing exit sets the same static stop flag that GameMIDlet.destroyApp sets.
        assertTrue(GameCanvas.stopped);
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        toTitle();
        int lit = pixel(5, 5);
        // hideNotify must paint a dimmed frame: the red channel at (5,5) drops, and some pixels in
        // 90..149 × 160..177 have every channel at 0xC0 or above.
        game.canvas.hideNotify();
        BufferedImage paused = HeadlessPhone.frame();
        assertTrue((paused.getRGB(5, 5) & 0xff0000) < (lit & 0xff0000));
        int white = 0;
        for (int x = 90; x < 150; x++) {
            for (int y = 160; y < 178; y++) {
                white += (paused.getRGB(x, y) & 0xc0c0c0) == 0xc0c0c0 ? 1 : 0;
            }
        }
        assertTrue(white > 0);
        // Keys are ignored while hidden, so DOWN leaves the cursor at 0 until showNotify.
        HeadlessPhone.key(-2);
        assertEquals(0, data.titleEntry);
        game.canvas.showNotify();
        HeadlessPhone.key(-2);
        assertEquals(1, data.titleEntry);
    }

    // 窗口最小化再恢复: MicroEmulator 调用 pauseApp, 然后再次 startApp
    @Test
    public void restoringTheMinimisedGameKeepsItAnsweringKeys() throws Exception {
        toTitle();
        // Minimising calls pauseApp and then startApp; startApp keeps the existing canvas, which
        // must still answer keys.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        HeadlessPhone.key(-2);
        assertEquals(1, data.titleEntry);
    }

    @Test
    public void aPressShorterThanAFrameIsNotLost() throws Exception {
        toTitle();
        for (int i = 0; i < 3; i++) {
            // Press and release come together between frames, and each DOWN must still move the
            // cursor, so 3 presses give entry 3.
            game.canvas.keyPressed(-2);
            game.canvas.keyReleased(-2);
            Thread.sleep(200);
        }
        assertEquals(3, data.titleEntry);
    }

    @Test
    public void heldDirectionsStayHeldOnlyOnTheField() throws Exception {
        toTitle();
        // On the title LEFT is not kept as held; on the field screen it is held as direction 2,
        // while FIRE is not held as 4.
        game.canvas.keyPressed(-3);
        game.canvas.keyReleased(-3);
        assertFalse(data.isHeld(2));
        data.setScreen(GameData.SCREEN_FIELD, 18);
        game.canvas.keyPressed(-3);
        game.canvas.keyReleased(-3);
        assertTrue(data.isHeld(2));
        game.canvas.keyPressed(-5);
        game.canvas.keyReleased(-5);
        assertFalse(data.isHeld(4));
    }

    @Test
    public void transformTableIsClosedAndCodesMatchTheirMatrices() throws Exception {
        int[][][] table = SpriteRenderer.TRANSFORM_MATRICES;
        for (int a = 0; a < 8; a++) {
            // Each code 0..7 in a frame's fourth short maps to its matrix and back. Any product of
            // two table matrices also has a code, so the table is closed under multiplication.
            assertEquals(a, data.transformCode(data.frameMatrix(new short[] {0, 0, 0, (short) a})));
            for (int b = 0; b < 8; b++) {
                assertTrue(data.transformCode(data.multiply(table[a], table[b])) >= 0);
            }
        }
        // null and a matrix outside the table, such as 2× scaling, give -1.
        assertEquals(-1, data.transformCode(null));
        assertEquals(-1, data.transformCode(new int[][] {{2, 0}, {0, 2}}));
        // Mirror times a quarter turn: {{-1,0},{0,1}}·{{0,-1},{1,0}} = {{0,1},{1,0}}, which is
        // table entry 7.
        assertArrayEquals(new int[][] {{0, 1}, {1, 0}}, data.multiply(table[4], table[1]));
    }

    @Test
    public void rotatedPartsSwapSizeAndAlignToTheirTopLeft() throws Exception {
        short[] region = {0, 0, 0, 10, 4};
        // The region's shorts 3 and 4 give a 10 × 4 part; a half turn (code 2) keeps that size and
        // a quarter turn (code 1) swaps it.
        assertArrayEquals(new int[] {10, 4}, data.partSize(region, new short[] {0, 5, 3, 2}, false));
        assertArrayEquals(new int[] {4, 10}, data.partSize(region, new short[] {0, 5, 3, 1}, false));
        // A 10x4 part at (5,3) turned a quarter by its parent covers x -7..-3, y 5..15 about the anchor.
        int[][] m = SpriteRenderer.TRANSFORM_MATRICES[1];
        int[] p = data.transform(m, new int[] {5, -3}, false);
        // The y component is negated before alignment, and the test pins the expected corner (-7,
        // 5).
        p[1] *= -1;
        int[] size = data.transform(m, new int[] {10, 4}, false);
        assertArrayEquals(new int[] {-7, 5}, data.alignPosition(p, 1, size[0], size[1]));
        // With the last flag true, the transformed size comes out as {4, 10}.
        assertArrayEquals(new int[] {4, 10}, data.transform(m, new int[] {10, 4}, true));
    }
}
