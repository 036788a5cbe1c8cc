/*
 * Drives the forge and attribute-upgrade services with simulated key presses on a headless phone,
 * starting each test from a fresh game in town. Helpers walk the town menu to a service and turn
 * money, inventory, equipment box and equipped slots into one string snapshot. They check that a
 * refused action only opens a message box, and that a successful one runs a progress box to the
 * end. Tests read the game's arrays directly and overwrite counts, money, levels or rates to reach
 * each rule's edge. Box numbers are per screen, so the same number means different refusals on
 * different screens.
 */
package dalvizo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import forum.HeadlessPhone;

/** 锻造 (装备加工, 武器升级, 武器附魔) 和属性升级, 从城镇开始用按键操作. */
public class ForgeTest {

    /**
     * These are the key codes the canvas receives; KEY0 is the character code of '0'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY0 = 48;

    GameData d;

    // 新游戏: 声音开, 新游戏, 是
    @Before
    public void newGame() throws Exception {
        GameMIDlet game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
        HeadlessPhone.clearRecordStores();
        // Polls until the canvas has built its data and shows the sound prompt, so d is never read
        // before it exists.
        HeadlessPhone.await("sound prompt", () -> game.canvas != null && game.canvas.gameData != null
                && game.canvas.gameData.screenState[0] == GameData.SCREEN_SOUND);
        d = game.canvas.gameData;
        keys(SOFT_LEFT, FIRE, FIRE);
        assertEquals(GameData.SCREEN_TOWN, d.screenState[0]);
    }

    // 等游戏线程结束再开下一局, 否则它最后的 notifyDestroyed 会结束新开的一局
    @After
    public void stop() throws Exception {
        GameCanvas.stopped = true;
        Thread.sleep(300);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            HeadlessPhone.key(code);
        }
    }

    // 城镇第 entry 项: 人物的话, 左软键进入服务
    void service(int entry) throws Exception {
        // The town cursor must start on the first command. entry counts from 0, so 2 reaches
        // forging and 3 reaches attribute upgrades, as the tests assert.
        for (int i = 0; i < entry; i++) {
            keys(DOWN);
        }
        keys(FIRE);
        // FIRE first opens the character's words; only after that does SOFT_LEFT enter the
        // service.
        assertEquals(GameData.TOWN_WORDS, d.screenPage[0]);
        keys(SOFT_LEFT);
    }

    void weaponScreen() throws Exception {
        service(2);
        // The weapon service is the second forge menu entry; the first leads to SCREEN_ENHANCE.
        keys(DOWN, FIRE);
        assertEquals(GameData.SCREEN_WEAPON, d.screenState[0]);
    }

    int count(int id) {
        return d.countItem(id, d.inventory);
    }

    void setCount(int id, int n) {
        // Inventory is a run of short triples: item id first, count second. Every triple with that
        // id is set, and an absent id changes nothing.
        for (int i = 0; i < d.inventory.length; i += 3) {
            if (d.inventory[i] == id) {
                d.inventory[i + 1] = (short) n;
            }
        }
    }

    static short[] slot(int category) {
        return GameData.player.weaponSlots[category];
    }

    static int funds() {
        return GameData.player.funds[0];
    }

    // 金钱, 道具 (材料和属性等级), 装备箱和已装备的记录
    String model() {
        // A single string lets one assertEquals compare the whole tracked state before and after
        // an action.
        StringBuilder s = new StringBuilder().append(funds()).append(Arrays.toString(d.inventory))
                .append(Arrays.toString(d.weaponTable));
        for (short[] slot : GameData.player.weaponSlots) {
            s.append(Arrays.toString(slot));
        }
        return s.toString();
    }

    // 按键后出现提示框 box, 模型不变; 确定关闭提示框
    void refused(int box, int... codes) throws Exception {
        String before = model();
        keys(codes);
        // A refused action must open the given box and leave every tracked value unchanged.
        assertEquals(box, d.forgeBox);
        assertEquals(before, model());
        keys(FIRE);
        assertEquals(0, d.forgeBox);
    }

    // 进度框: state[18] 至少为 2, state[17] 数到 state[18] 后确定关闭
    void progress(int box) throws Exception {
        assertEquals(box, d.forgeBox);
        assertTrue(d.state[18] >= 2);
        // The counter advances on the game thread, so the test waits for it instead of checking at
        // once.
        HeadlessPhone.await("progress", () -> d.state[17] >= d.state[18]);
        keys(FIRE);
        assertEquals(0, d.forgeBox);
    }

    @Test
    public void forgeMenu() throws Exception {
        service(2);
        assertEquals(GameData.SCREEN_FORGE_MENU, d.screenState[0]);
        // 58 is the shop id the forge service sets; the test pins the value as it stands.
        assertEquals(58, d.shopId);
        keys(DOWN);
        assertEquals(1, d.forgeCursor[2]);
        keys(UP);
        assertEquals(0, d.forgeCursor[2]);
        keys(FIRE);
        assertEquals(GameData.SCREEN_ENHANCE, d.screenState[0]);
        // The first SOFT_RIGHT leaves the enhance screen and the second leaves the forge menu.
        keys(SOFT_RIGHT, SOFT_RIGHT);
        assertEquals(GameData.SCREEN_TOWN, d.screenState[0]);
    }

    @Test
    public void enhanceNecklace() throws Exception {
        service(2);
        keys(FIRE);
        // 已装备的石英项链在前, 装备箱中的紫晶项链其后
        assertArrayEquals(new short[] {200, 1, 1, 0, 0, 0, 1, 201, 1, 7, 0, 0, 0, 0}, d.necklaceList);
        // KEY0 switches the list to its second view; only the flag is checked.
        keys(KEY0);
        assertEquals(1, d.forgeView);
        int defence = defence();
        keys(FIRE);
        // Starting from 1000 gold, the equipped necklace's first upgrade costs 150 (1000 to 850)
        // and leaves 3 of item 0 and 2 of item 3.
        progress(4);
        assertEquals(2, slot(2)[2]);
        assertEquals("已装备的项链 +1 级: 防御 +2", defence + 2, defence());
        assertEquals(3, count(0));
        assertEquals(2, count(3));
        assertEquals(850, funds());
        // Upgrading the box necklace takes the remaining 3 of item 0, 2 of item 3 and 300 gold
        // (850 to 550). Its level is the third short of the second box entry, index 7 + 2 = 9.
        keys(DOWN, FIRE);
        progress(4);
        assertEquals(2, d.weaponTable[9]);
        assertEquals(0, count(0));
        assertEquals(0, count(3));
        assertEquals(550, funds());
    }

    @Test
    public void enhanceRules() throws Exception {
        service(2);
        keys(FIRE);
        setCount(0, 1);
        // With one of item 0 the upgrade gives box 2; after that, 100 gold is too little and gives
        // box 5.
        refused(2, FIRE);
        setCount(0, 5);
        GameData.player.funds[0] = 100;
        refused(5, FIRE);
        GameData.player.funds[0] = 1000;
        // 10 级升为下一件装备时装备箱要有空位
        slot(2)[2] = 10;
        // Every entry is 7 shorts wide. Filling all of them with necklace 202 leaves no free
        // place, so the level-10 upgrade gives box 3.
        for (int i = 0; i < d.weaponTable.length; i += 7) {
            System.arraycopy(new short[] {202, 1, 1}, 0, d.weaponTable, i, 3);
        }
        refused(3, FIRE);
        // Index 77 starts an entry (77 = 11 × 7), and id -1 there marks that entry as the free
        // place.
        d.weaponTable[77] = -1;
        d.weaponTable[78] = 0;
        keys(FIRE);
        progress(4);
        // At level 10 the equipped 200 becomes 201 at level 1, for the same 150 gold and materials
        // as a level 1 to 2 upgrade.
        assertEquals(201, slot(2)[0]);
        assertEquals(1, slot(2)[2]);
        assertEquals(3, count(0));
        assertEquals(2, count(3));
        assertEquals(850, funds());
        // 金辉项链没有下一件
        slot(2)[0] = 202;
        slot(2)[2] = 10;
        refused(6, FIRE);
    }

    @Test
    public void upgradeWeapon() throws Exception {
        weaponScreen();
        assertEquals(0, d.weaponMode);
        keys(KEY0);
        assertEquals(1, d.forgeView);
        // 否
        keys(FIRE);
        assertEquals(99, d.forgeBox);
        // RIGHT moves to the second choice, so FIRE closes box 99 without upgrading and the level
        // stays 1.
        keys(RIGHT, FIRE);
        assertEquals(0, d.forgeBox);
        assertEquals(1, slot(0)[2]);
        // FIRE reopens the box and a second FIRE confirms. Level 1 to 2 costs 100 gold (1000 to
        // 900) and leaves 3 of item 0 and 1 of item 4.
        keys(FIRE, FIRE);
        progress(1);
        assertEquals(2, slot(0)[2]);
        assertEquals(3, count(0));
        assertEquals(1, count(4));
        assertEquals(900, funds());
    }

    @Test
    public void upgradeWeaponRules() throws Exception {
        weaponScreen();
        setCount(0, 1);
        // Here box 2 means too few materials and box 3 too little money (50 gold); on the necklace
        // screen, box 3 means the box is full.
        refused(2, FIRE, FIRE);
        setCount(0, 5);
        GameData.player.funds[0] = 50;
        refused(3, FIRE, FIRE);
        GameData.player.funds[0] = 1000;
        // 10 级的青铜剑变为精钢剑 1 级
        slot(0)[2] = 10;
        // At level 10 the weapon becomes id 1 at level 1 with base attack 18, for the same 100
        // gold as an ordinary upgrade.
        keys(FIRE, FIRE);
        progress(1);
        assertEquals(1, slot(0)[0]);
        assertEquals(1, slot(0)[2]);
        assertEquals(18, GameData.player.baseAttack[0]);
        assertEquals(900, funds());
        // 寒冰剑没有下一件
        slot(0)[0] = 3;
        slot(0)[2] = 10;
        // Id 3 has no successor, so the upgrade gives box 5.
        refused(5, FIRE, FIRE);
    }

    @Test
    public void enchantWeapon() throws Exception {
        weaponScreen();
        // 附魔装备箱中的精钢剑的第二个位置: 冰冻 1 级
        keys(RIGHT, DOWN, FIRE);
        // A weaponPages[1] of 1 and two 7-short sockets show that the box weapon's sockets are
        // listed.
        assertEquals(1, d.weaponPages[1]);
        assertEquals(2, d.socketList.length / 7);
        keys(DOWN, FIRE, DOWN);
        // An enchant code is category × 100 + level, with 0 for fire and 1 for ice; so 101 is ice
        // level 1, and 5 later is fire level 5.
        assertEquals(101, d.weaponCursor[1][2][0]);
        keys(FIRE);
        assertEquals(99, d.forgeBox);
        keys(FIRE);
        progress(1);
        // The result lands in the first box entry's second socket, offset 4, while offset 3 stays
        // empty; 4 of item 2 and 950 gold remain.
        assertEquals(101, d.weaponTable[4]);
        assertEquals(0, d.weaponTable[3]);
        assertEquals(4, count(2));
        assertEquals(950, funds());
    }

    @Test
    public void enchantRules() throws Exception {
        weaponScreen();
        keys(RIGHT, FIRE, FIRE);
        // Cursor value 1 offers fire level 1 for the equipped weapon's empty first socket.
        assertEquals(1, d.weaponCursor[1][2][0]);
        setCount(1, 0);
        // Without item 1 the attempt gives box 2; with 10 gold it gives box 5.
        refused(2, FIRE, FIRE);
        setCount(1, 5);
        GameData.player.funds[0] = 10;
        refused(5, FIRE, FIRE);
        GameData.player.funds[0] = 1000;
        // 失败: 材料和金钱扣除, 附魔位置不变
        d.enchantRates[1] = 0;
        keys(FIRE, FIRE);
        // The failed attempt still costs one of item 1 (5 to 4) and 50 gold (1000 to 950).
        assertEquals(3, d.forgeBox);
        assertEquals(0, slot(0)[3]);
        assertEquals(4, count(1));
        assertEquals(950, funds());
        keys(FIRE);
        // 火焰 4 级的位置可附火焰 5 级, 之后满级
        d.enchantRates[5] = 100;
        slot(0)[3] = 4;
        setCount(1, 9);
        // Leaving and reopening the screen recomputes the cursor from the new socket level, 4 + 1
        // = 5.
        keys(SOFT_RIGHT, FIRE);
        assertEquals(5, d.weaponCursor[1][2][0]);
        keys(FIRE, FIRE);
        progress(1);
        // Level 5 costs 5 of item 1 (9 to 4) and 300 gold (950 to 650). After it the cursor shows
        // 6, which box 4 refuses.
        assertEquals(5, slot(0)[3]);
        assertEquals(4, count(1));
        assertEquals(650, funds());
        assertEquals(6, d.weaponCursor[1][2][0]);
        refused(4, FIRE, FIRE);
    }

    // 人物状态上的防御
    static int defence() {
        // The defence figure is the sum of attributes 2 and 3.
        return GameData.player.attributes[2] + GameData.player.attributes[3];
    }

    // 人物状态上的攻击, 生命, 防御
    String figures() {
        return "攻击 " + d.attackValue(0, slot(0), 0) + " 生命 " + GameData.player.hp[0] + "/" + GameData.player.hp[1]
                + " 防御 " + defence();
    }

    @Test
    public void upgradeAttribute() throws Exception {
        service(3);
        assertEquals(GameData.SCREEN_UPGRADE, d.screenState[0]);
        // The triples start with attribute item ids 5, 6 and 7; the test pins the other values as
        // they stand.
        assertArrayEquals(new short[] {5, 0, 15, 6, 0, 18, 7, 0, 21}, d.upgradeList);
        keys(KEY0);
        assertEquals(1, d.forgeView);
        // The figures are read before upgrading, so the later check compares gains rather than
        // absolute values.
        int attack = d.attackValue(0, slot(0), 0), life = GameData.player.hp[1], defence = defence();
        keys(FIRE);
        progress(1);
        // Index 17 is the third short of the triple at 15 and becomes 2 after one upgrade. The
        // upgrade costs 100 gold and leaves 3 of item 1.
        assertEquals(2, d.inventory[17]);
        assertEquals(3, count(1));
        assertEquals(900, funds());
        // 力量, 体魄, 坚韧各升到 2 级: 攻击 +3, 生命 +20 (回满), 防御 +3; 读档后一样
        GameData.player.hp[0] = 50;
        keys(DOWN, FIRE);
        progress(1);
        keys(DOWN, FIRE);
        progress(1);
        String figures = figures();
        assertEquals("攻击 " + (attack + 3) + " 生命 " + (life + 20) + "/" + (life + 20) + " 防御 " + (defence + 3), figures);
        // Saving, resetting the player and loading must rebuild the same attack, life and defence
        // figures.
        d.saveGame();
        d.newPlayer();
        d.loadGame();
        assertEquals(figures, figures());
        keys(SOFT_RIGHT);
        assertEquals(GameData.SCREEN_TOWN, d.screenState[0]);
    }

    @Test
    public void upgradeAttributeRules() throws Exception {
        service(3);
        // DOWN selects the second attribute. Its boxes are 4 for too few of item 2, 3 for too
        // little money, and 5 once index 20, the third short of its triple, is 5.
        keys(DOWN);
        setCount(2, 1);
        refused(4, FIRE);
        setCount(2, 5);
        GameData.player.funds[0] = 50;
        refused(3, FIRE);
        GameData.player.funds[0] = 1000;
        d.inventory[20] = 5;
        refused(5, FIRE);
    }
}
