/*
 * Drives the town, NPC words, status tabs, equipment compare and select screens, and saving. Each
 * test builds a new MIDlet through `start` and answers the sound prompt. Keys are raw codes: −1…−7
 * for up, down, left, right, fire, left soft and right soft, and 53, the character code of '5'.
 * `newGame` then chooses new game and yes on the title screen, which ends on the town menu. Tests
 * read the model fields and the player's static state after each key sequence.
 */
package dalvizo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import forum.HeadlessPhone;

// 城镇, 人物对话, 人物状态, 更换装备, 存档
public class TownTest {

    private static GameData start() throws Exception {
        // 先让上一个游戏的循环结束, 它的 notifyDestroyed 不会落在新的 MIDlet 上
        GameCanvas.stopped = true;
        Thread.sleep(300);
        GameMIDlet game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
        // The `canvas != null` check comes first because the canvas may not be built yet while
        // loading.
        HeadlessPhone.await("loading", () -> game.canvas != null && game.canvas.gameData.screenState[0] == GameData.SCREEN_SOUND);
        HeadlessPhone.key(-6);
        return game.canvas.gameData;
    }

    // 标题画面: 新游戏, 是 -> 城镇
    private static GameData newGame() throws Exception {
        GameData data = start();
        keys(-5, -5);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);
        return data;
    }

    private static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            HeadlessPhone.key(code);
        }
    }

    private static void assertScreen(GameData data, int screen, int page) {
        assertEquals(screen, data.screenState[0]);
        assertEquals(page, data.screenPage[0]);
    }

    @Test
    public void townRunsTheChosenCommand() throws Exception {
        GameData data = newGame();
        // Four DOWNs pick the fifth command, the status screen on its item tab. Right soft, DOWN
        // and FIRE then reach equipment select.
        keys(-2, -2, -2, -2, -5);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_ITEMS);
        keys(-7, -2, -5);
        assertScreen(data, GameData.SCREEN_EQUIP_SELECT, 0);
        keys(-7, -7);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);
        // Two DOWNs and FIRE from the town menu lead to the title screen.
        keys(-2, -2, -5);
        assertScreen(data, GameData.SCREEN_TITLE, 0);
    }

    @Test
    public void npcWordsPageAndLeadOn() throws Exception {
        GameData data = newGame();
        keys(-5);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_WORDS);
        assertEquals(56, data.shopId);
        keys(-2);
        // DOWN pages the words to page 4, and a second DOWN on the last page keeps 4.
        assertEquals(4, data.state[24]);
        keys(-2);
        assertEquals("last page stays", 4, data.state[24]);
        // Leaving with right soft resets the page to 0. The next NPC is 57, whose left soft leaves
        // the words for its service.
        keys(-1, -7);
        assertEquals(0, data.state[24]);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);
        keys(-2, -5);
        assertEquals(57, data.shopId);
        keys(-6);
        assertFalse("left soft goes on to the service", data.screenState[0] == GameData.SCREEN_TOWN
                && data.screenPage[0] == GameData.TOWN_WORDS);
    }

    @Test
    public void saveRestoresAfterRestartAndNewGameClearsIt() throws Exception {
        HeadlessPhone.clearRecordStores();
        GameData data = newGame();
        // Changes money, bag, weapon slot, box and task state, then copies bag and box so the
        // restored arrays can be compared element by element.
        data.player.funds[0] = 4321;
        data.inventory[1] = 9;
        data.player.weaponSlots[0] = new short[] {3, 1, 4, 102, 0, 0, 0};
        data.weaponTable[7] = 2;
        data.taskStates[2] = 1;
        short[] inventory = data.inventory.clone();
        short[] box = data.weaponTable.clone();
        // Two UPs from the first command reach the save command.
        keys(-1, -1, -5);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);

        data = start();
        // After a restart, DOWN and FIRE on the title load the save. `weaponIndex` 3 comes from
        // the first short of the restored weapon slot.
        keys(-2, -5);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);
        assertEquals(4321, GameData.player.funds[0]);
        assertArrayEquals(inventory, data.inventory);
        assertArrayEquals(box, data.weaponTable);
        assertArrayEquals(new short[] {3, 1, 4, 102, 0, 0, 0}, GameData.player.weaponSlots[0]);
        assertEquals(3, GameData.player.weaponIndex);
        assertEquals(1, data.taskStates[2]);

        keys(-1, -5);
        assertScreen(data, GameData.SCREEN_TITLE, 0);
        // Starting a new game overwrites the save. Continuing after the next restart finds the
        // starting 1000 and an empty weapon slot, not 4321.
        keys(-1, -5, -5);
        assertEquals(1000, GameData.player.funds[0]);
        data = start();
        keys(-2, -5);
        assertEquals(1000, GameData.player.funds[0]);
        assertEquals(0, GameData.player.weaponSlots[0][0]);
    }

    @Test
    public void statusShowsTabsAndStats() throws Exception {
        GameData data = newGame();
        keys(-2, -2, -2, -2, -5);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_ITEMS);
        // The bag table holds 3 shorts per row for 7 rows (21). Row 5 starts at 5 × 3 = 15 and
        // holds item 41.
        assertEquals(7 * 3, data.bagData.length);
        assertEquals(41, data.bagData[5 * 3]);
        keys(-2, -2, -2, -2);
        // Four DOWNs move the bag cursor to 4, while the window row stops at 2.
        assertEquals(4, data.bagCursor[0][0][2]);
        assertEquals("cursor row stops at the window's last row", 2, data.bagWindow[0][2]);
        keys(-4);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_EQUIP);
        // 紫晶项链 +1: 防御 3 + 2, 火耐 2, 冰耐 2
        assertEquals(5, GameData.player.attributes[3]);
        assertEquals(2, GameData.player.attributes[4]);
        assertEquals(2, GameData.player.attributes[5]);
        keys(-4);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_TASK);
        // The task tab has no lines before any task is accepted. RIGHT then LEFT return to the
        // same tab.
        assertNull(data.taskLines);
        keys(-4, -3);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_TASK);
        keys(-7);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);
    }

    @Test
    public void compareSwapsOnYesOnly() throws Exception {
        GameData data = newGame();
        keys(-2, -2, -2, -2, -5, -4, -5);
        assertScreen(data, GameData.SCREEN_EQUIP_COMPARE, 0);
        short[] weapon = GameData.player.weaponSlots[0];
        short[] box = data.weaponTable.clone();
        // RIGHT moves to no. Answering no leaves the box unchanged and keeps the very same slot
        // array (reference compare).
        keys(-5, -4, -5);
        assertScreen(data, GameData.SCREEN_EQUIP_COMPARE, 0);
        assertArrayEquals("否 changes nothing", box, data.weaponTable);
        assertTrue(weapon == GameData.player.weaponSlots[0]);

        // Yes swaps: slot 0 takes box record 0 and the old weapon becomes box record 0 (indices
        // 0–6). Attack is 18 + 3 + strength 3 = 24.
        keys(-5, -5);
        assertEquals(2, data.screenPage[0]);
        assertArrayEquals(new short[] {1, 1, 1, 0, 0, 0, 0}, GameData.player.weaponSlots[0]);
        assertArrayEquals(weapon, java.util.Arrays.copyOfRange(data.weaponTable, 0, 7));
        assertEquals("weapon 18 + 3, 力量 3", 18 + 3 + 3, data.attackValue(0, GameData.player.weaponSlots[0], 0));
        // The necklace swap puts 201 in slot 2 and 200 into box record 1 at index 7. Defence
        // becomes 6 + 2 = 8.
        keys(-5, -4, -5, -5);
        assertEquals(201, GameData.player.weaponSlots[2][0]);
        assertEquals(200, data.weaponTable[7]);
        assertEquals("紫晶项链 +1: 防御 6 + 2", 8, GameData.player.attributes[3]);
        keys(-5, -7);
        assertScreen(data, GameData.SCREEN_STATUS, GameData.TAB_EQUIP);
    }

    @Test
    public void selectEquipsWeaponThenNecklaceAndReturns() throws Exception {
        GameData data = newGame();
        keys(-2, -2, -2, -2, -2, -5);
        assertScreen(data, GameData.SCREEN_EQUIP_SELECT, 0);
        // Key '5' asks to equip, and yes moves item 1 into weapon slot 0 and empties box record 0.
        // The list then turns to necklaces, page 1, with 201 first.
        keys(53);
        assertTrue(data.selectAsk);
        keys(-5);
        assertEquals(1, GameData.player.weaponSlots[0][0]);
        assertEquals(0, data.weaponTable[0]);
        assertScreen(data, GameData.SCREEN_EQUIP_SELECT, 1);
        assertEquals(201, data.selectList[0]);
        short[] box = data.weaponTable.clone();
        // LEFT picks no, which closes the question without changing the box; slot 2 keeps 200.
        keys(53, -3, -5);
        assertFalse(data.selectAsk);
        assertArrayEquals("否 changes nothing", box, data.weaponTable);
        assertEquals(200, GameData.player.weaponSlots[2][0]);
        keys(-7);
        assertScreen(data, GameData.SCREEN_TOWN, GameData.TOWN_MENU);

        // 从任务页打开时回到任务页的那一页
        data.setScreen(GameData.SCREEN_TASK_PAGE, 3);
        data.openEquipSelect(GameData.SCREEN_TASK_PAGE);
        keys(-7, -7);
        assertScreen(data, GameData.SCREEN_TASK_PAGE, 3);
    }

    @Test
    public void attackFollowsLevelAndSetsNeedEnoughPieces() throws Exception {
        GameData data = newGame();
        // The attack value rises with the third short of the record: 3 there gives 26 + 4 × 3 =
        // 38.
        assertEquals(26 + 4 * 3, data.attackValue(0, new short[] {2, 1, 3, 0, 0, 0, 0}, 1));
        short[][] slots = GameData.player.weaponSlots;
        slots[0] = new short[] {2, 1, 1, 0, 0, 0, 0};
        // `getActiveSets` returns four set entries, −1 for each set not active. One weapon alone
        // activates none. Adding necklace 201 activates set 0, and adding charm 100 activates set
        // 1 as well.
        assertArrayEquals(new int[] {-1, -1, -1, -1}, data.getActiveSets());
        slots[2] = new short[] {201, 1, 1, 0, 0, 0, 0};
        assertArrayEquals(new int[] {0, -1, -1, -1}, data.getActiveSets());
        slots[1] = new short[] {100, 1, 1, 0, 0, 0, 0};
        assertArrayEquals(new int[] {0, 1, -1, -1}, data.getActiveSets());
    }
}
