/*
 * Covers the task list, task page and field screens against one game started once for the whole
 * class. `data` and `game` are shared statics, so each test rebuilds its own state through `field`
 * or a `set` block that calls `newPlayer`. Every edit of the model goes through `set`, which
 * pauses the game thread, waits, applies the change and resumes it, so edits do not interleave
 * with `update`. After the edit, key presses drive the screens and assertions read the model
 * fields directly or wait for them with `await`.
 */
package dalvizo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

import forum.HeadlessPhone;
import game.Character;

/** Tasks and the field: task list, task page, stage, play, room map, field menu, result and failure. */
public class TaskFieldTest {

    /**
     * Same negative key codes as the other dalvizo tests: directions, fire and the two soft keys.
     */
    static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static GameMIDlet game;
    static GameData data;

    @BeforeClass
    public static void start() throws Exception {
        game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
        HeadlessPhone.await("loading", () -> game.canvas.gameData.screenState[0] == GameData.SCREEN_SOUND);
        data = game.canvas.gameData;
    }

    // 改模型时暂停游戏线程, 免得与 update 同时进行
    static void set(Runnable change) throws InterruptedException {
        // The 120 ms sleep after `pause` gives an update already in progress time to finish before
        // `change` touches the model.
        data.pause();
        Thread.sleep(120);
        change.run();
        data.resume();
    }

    // 新玩家进入一个任务的关卡
    static void field(int star, int task) throws InterruptedException {
        // Record stores are cleared first so no save from an earlier test leaks into the new
        // player.
        HeadlessPhone.clearRecordStores();
        set(() -> {
            data.newPlayer();
            data.startTask(star, task);
        });
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        HeadlessPhone.await(what, condition);
    }

    static Character monster(int i) {
        return GameData.activeTeam[i];
    }

    // 只留下第 i 只怪物, 放在玩家面前
    static void onlyMonster(int i, int dx) {
        for (Character m : GameData.activeTeam) {
            m.hp[0] = 0;
        }
        Character m = monster(i);
        m.hp[0] = m.hp[1];
        m.attributes[7] = data.room;
        m.posX = GameData.player.posX + dx;
        m.posY = GameData.player.posY;
    }

    @Test
    public void acceptTaskFromTheTown() throws Exception {
        set(() -> {
            data.newPlayer();
            data.enterTown();
            data.townCursor[0][2] = 0;
        });
        // FIRE on the first town command and SOFT_LEFT open the task list, whose first row is task
        // 100.
        HeadlessPhone.key(FIRE);
        HeadlessPhone.key(SOFT_LEFT);
        assertEquals(GameData.SCREEN_TASK_LIST, data.screenState[0]);
        assertEquals(100, data.taskRows()[0]);
        HeadlessPhone.key(DOWN);
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.SCREEN_TASK_PAGE, data.screenState[0]);
        assertEquals(0, data.taskCursor[2]);
        // RIGHT moves `taskCursor[2]` from 0 to 1, and DOWN pages the text to page 4 in
        // `state[24]`.
        HeadlessPhone.key(RIGHT);
        assertEquals(1, data.taskCursor[2]);
        HeadlessPhone.key(DOWN);
        assertEquals(4, data.state[24]);
        // SOFT_LEFT opens box 1 and FIRE turns it into box 99, the departure box. At this point
        // the task text is the same array as `itemList`.
        HeadlessPhone.key(SOFT_LEFT);
        assertEquals(1, data.taskBox);
        HeadlessPhone.key(FIRE);
        assertEquals(99, data.taskBox);
        assertSame(data.itemList, data.taskLines);
        HeadlessPhone.key(FIRE);
        // Starting passes through the stage screen before the field begins at level 1.
        await("stage", () -> data.screenState[0] == GameData.SCREEN_STAGE);
        await("field", () -> data.screenPage[0] == GameData.FIELD_PLAY && data.screenState[0] == GameData.SCREEN_FIELD);
        assertEquals(1, data.level);
    }

    @Test
    public void starLevelsLockAndUnlock() throws Exception {
        set(() -> {
            data.newPlayer();
            data.openTaskList();
        });
        HeadlessPhone.key(DOWN);
        HeadlessPhone.key(DOWN);
        // The third row is a locked star level: FIRE only raises the tip box (`tipState` 1), and
        // the next FIRE closes it.
        HeadlessPhone.key(FIRE);
        assertEquals(1, data.tipState);
        HeadlessPhone.key(FIRE);
        assertEquals(0, data.tipState);
        assertFalse(data.levelOpen(1));
        assertEquals(0, data.countCompleted(data.levelProgress(0)));
        set(() -> data.taskStates[1] |= 2 << 2 | 2);
        assertTrue(data.levelOpen(1));
        assertFalse(data.levelOpen(2));
        assertEquals(2, data.countCompleted(data.levelProgress(0)));
        assertEquals(101, data.taskRows()[0]);
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.SCREEN_TASK_PAGE, data.screenState[0]);
        assertEquals(1, data.taskStar);
        // 换装备框选 "是": 先设好出发框, 再进入更换装备
        set(() -> {
            // Presetting box 99 with choice 1 stands for answering yes in the change-equipment
            // box. FIRE then opens box 4 and leaves the task page.
            data.taskBox = 99;
            data.taskChoice = 1;
        });
        HeadlessPhone.key(FIRE);
        assertEquals(4, data.taskBox);
        assertTrue(data.screenState[0] != GameData.SCREEN_TASK_PAGE);
    }

    @Test
    public void walkingStopsAtEdgesAndPassesDoors() throws Exception {
        field(0, 0);
        HeadlessPhone.key(LEFT);
        // The player stops at `MIN_X`; the key is no longer held and `facing` is 2 for left.
        await("left edge", () -> GameData.player.posX == GameData.MIN_X);
        assertFalse(data.isHeld(2));
        assertEquals(2, GameData.player.facing);
        set(() -> GameData.player.posX = data.roomWidth(0) - 60);
        HeadlessPhone.key(RIGHT);
        await("next room", () -> data.room == 1);
        assertTrue(data.isHeld(3));
        await("camera follows", () -> data.camX > 0);
        HeadlessPhone.key(UP);
        // UP runs to `MAX_Y`. On that row, room 1 has no door on the right, so the walk stops at
        // width − `MIN_X` and the room stays 1.
        await("top", () -> GameData.player.posY == GameData.MAX_Y);
        HeadlessPhone.key(RIGHT);
        await("right edge without door", () -> GameData.player.posX == data.roomWidth(1) - GameData.MIN_X);
        assertEquals(1, data.room);
        assertFalse(data.isHeld(3));
    }

    @Test
    public void attacksHurtAndKillMonsters() throws Exception {
        field(0, 0);
        set(() -> onlyMonster(1, 30));
        // Power 15 = weapon 12 + strength 3. One hit takes the monster from 30 to 15, makes it the
        // target, and fills the gauge (`stats[10]`) to 25.
        int power = data.attackPower();
        assertEquals("weapon 12 + 力量 3", 12 + 3, power);
        HeadlessPhone.key(FIRE);
        assertEquals(30 - power, monster(1).hp[0]);
        assertSame(monster(1), data.target);
        assertEquals(25, GameData.player.stats[10]);
        set(() -> {
            // Facing left with the monster on the right, FIRE misses and hp stays at 15.
            GameData.player.facing = 2;
            monster(1).posX = GameData.player.posX + 30;
        });
        HeadlessPhone.key(FIRE);
        assertEquals(30 - power, monster(1).hp[0]);
        set(() -> GameData.player.facing = 1);
        HeadlessPhone.key(FIRE);
        HeadlessPhone.key(FIRE);
        // Facing right again, further hits bring hp to 0 and no lower, and `getMember` no longer
        // returns the dead monster.
        assertEquals(0, monster(1).hp[0]);
        assertEquals(null, data.getMember(GameData.activeTeam, 1));
    }

    @Test
    public void contactDamageUsesDefenceWithAFloorOfOne() throws Exception {
        field(0, 0);
        set(() -> {
            onlyMonster(0, 10);
            monster(0).attributes[0] = 30;
            GameData.player.attributes[3] = 5;
        });
        // 生命 100 + 体魄 20; 防御 5 + 坚韧 3 + 5
        await("hit", () -> GameData.player.hp[0] < 120);
        // Defence 13 = 5 + 3 + 5, so an attack of 30 deals 30 − 13 = 17, and 120 − 17 = 103.
        assertEquals(120 - (30 - 13), GameData.player.hp[0]);
        set(() -> monster(0).attributes[0] = 3);
        // An attack of 3 is below the defence of 13, so each touch still costs the floor of 1: 103
        // → 102.
        await("hit again", () -> GameData.player.hp[0] < 103);
        assertEquals(102, GameData.player.hp[0]);
    }

    @Test
    public void quickItemsOnlyWhenHeld() throws Exception {
        field(0, 0);
        set(() -> {
            GameData.player.hp[0] = 20;
            data.inventory = new short[] {41, 1, 0};
        });
        // Key '1' uses potion 41 for +50 hp, 20 → 70. With none left, '1' does nothing, and '3'
        // does nothing without item 58.
        HeadlessPhone.key('1');
        assertEquals(70, GameData.player.hp[0]);
        assertEquals(0, data.countItem(41, data.inventory));
        HeadlessPhone.key('1');
        HeadlessPhone.key('3');
        assertEquals(70, GameData.player.hp[0]);
        assertEquals(0, data.buffs[0]);
        set(() -> data.inventory = new short[] {58, 2, 0});
        // One of the two item-58s is used. It sets buff 0 to 5 and starts `buffs[3]` counting down
        // from `BUFF_TICKS`, and attack power goes from 15 to 30 while the buff lasts.
        HeadlessPhone.key('3');
        assertEquals(1, data.countItem(58, data.inventory));
        assertEquals(5, data.buffs[0]);
        assertTrue(data.buffs[3] < GameData.BUFF_TICKS);
        assertEquals(30, data.attackPower());
    }

    @Test
    public void fullGaugeFiresTheBow() throws Exception {
        field(0, 0);
        set(() -> {
            onlyMonster(0, 150);
            GameData.player.stats[10] = 75;
        });
        // With the gauge at 75, key '7' does nothing and the monster keeps 30 hp.
        HeadlessPhone.key('7');
        assertEquals(30, monster(0).hp[0]);
        set(() -> GameData.player.stats[10] = 100);
        // At 100 the bow fires: it kills the last monster and empties the gauge. Killing the last
        // monster ends the task on the result page, which also clears the ray's ticks.
        HeadlessPhone.key('7');
        assertEquals(0, monster(0).hp[0]);
        assertEquals(0, GameData.player.stats[10]);
        assertSame(monster(0), data.rayTarget);
        assertEquals("the ray ends with the task", GameData.FIELD_RESULT, data.screenPage[0]);
        assertEquals(0, data.rayTicks);
    }

    @Test
    public void roomMapAndFieldMenu() throws Exception {
        // Task (0, 2) is an emergency task: '*' opens the room map and FIRE returns to play.
        field(0, 2);
        HeadlessPhone.key('*');
        assertEquals(GameData.FIELD_MAP, data.screenPage[0]);
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.FIELD_PLAY, data.screenPage[0]);
        HeadlessPhone.key(SOFT_LEFT);
        assertEquals(GameData.FIELD_MENU, data.screenPage[0]);
        // In the field menu, the give-up entry has no effect on this task; the next entry opens
        // the map.
        HeadlessPhone.key(DOWN);
        HeadlessPhone.key(FIRE);
        assertEquals("emergency task cannot be given up", GameData.FIELD_MENU, data.screenPage[0]);
        HeadlessPhone.key(DOWN);
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.FIELD_MAP, data.screenPage[0]);
        field(0, 0);
        set(() -> {
            GameData.player.hp[0] = 40;
            // For an ordinary task, giving up returns to the town fully healed (40 → 120), clears
            // the accepted task and records no completion.
            data.taskLines = data.taskText(0, 0);
        });
        HeadlessPhone.key(SOFT_LEFT);
        HeadlessPhone.key(DOWN);
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
        assertEquals(120, GameData.player.hp[0]);
        assertNull("放弃任务 clears the accepted task", data.taskLines);
        assertEquals(0, data.countCompleted(data.levelProgress(0)));
    }

    @Test
    public void resultAddsRewardsOnceAndOpensTheNextLevel() throws Exception {
        field(0, 2);
        int funds = GameData.player.funds[0];
        int potions = data.countItem(41, data.inventory);
        set(() -> {
            // A monster at 1 hp dies from one hit, which ends the task and opens the result page.
            onlyMonster(0, 20);
            monster(0).hp[0] = 1;
        });
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.FIELD_RESULT, data.screenPage[0]);
        // Key '5' only works once the result has reached state 2 and its counter has passed
        // `RESULT_HINT`.
        await("hint", () -> data.resultState == 2 && data.resultCount >= GameData.RESULT_HINT);
        HeadlessPhone.key('5');
        assertEquals(3, data.resultState);
        // Rewards are added at state 4, +300 money and +2 potions; the last FIRE returns to town
        // without adding them again.
        HeadlessPhone.key(FIRE);
        assertEquals(4, data.resultState);
        assertEquals(funds + 300, GameData.player.funds[0]);
        assertEquals(potions + 2, data.countItem(41, data.inventory));
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
        assertEquals(funds + 300, GameData.player.funds[0]);
        assertTrue(data.taskDone(0, 2));
        assertTrue(data.levelOpen(1));
        assertTrue(data.taskStates[2] > 0);
        set(() -> assertTrue(data.loadGame()));
        assertEquals(funds + 300, GameData.player.funds[0]);
        assertTrue(data.levelOpen(1));
    }

    @Test
    public void failureAtZeroHpReturnsToTownHealedWithTheTaskStillAccepted() throws Exception {
        field(0, 1);
        set(() -> {
            // A monster 10 px away touches a player with 1 hp until hp reaches 0, which opens the
            // failure page.
            onlyMonster(1, 10);
            GameData.player.hp[0] = 1;
            data.taskLines = data.taskText(0, 1);
        });
        await("failure", () -> data.screenPage[0] == GameData.FIELD_FAILURE);
        await("box", () -> data.resultState == 2);
        // Failing returns to town healed to 120 with the task still not done.
        HeadlessPhone.key(FIRE);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
        assertEquals(120, GameData.player.hp[0]);
        assertFalse(data.taskDone(0, 1));
        // 人物状态的任务页: 接受的任务, 上下翻页
        set(() -> data.townCursor[0][2] = 4);
        HeadlessPhone.key(FIRE);
        HeadlessPhone.key(LEFT);
        assertEquals(GameData.TAB_TASK, data.screenPage[0]);
        assertArrayEquals(data.taskText(0, 1), data.taskLines);
        HeadlessPhone.key(DOWN);
        assertEquals(5, data.state[24]);
    }

    @Test
    public void hidingTheCanvasPausesTheField() throws Exception {
        field(0, 0);
        Display display = Display.getDisplay(game);
        // Showing another `Displayable` hides the canvas. After a 200 ms settle, `fieldTicks` must
        // stay still for 300 ms, and it must advance again once the canvas is shown.
        display.setCurrent(new Form("x"));
        Thread.sleep(200);
        int ticks = data.fieldTicks;
        Thread.sleep(300);
        assertEquals(ticks, data.fieldTicks);
        display.setCurrent(game.canvas);
        await("resumed", () -> data.fieldTicks > ticks);
    }
}
