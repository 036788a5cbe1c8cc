/*
 * Drives the shop and SMS purchases by key presses on a headless phone, then checks funds, bag
 * (`inventory`) and equipment box (`weaponTable`). Each test starts a new game and walks from the
 * town to shop 57. `shopResult` is asserted right after the keys. `smsResult` is polled with
 * `HeadlessPhone.await` because it changes only after the billing answer comes back. Billing is
 * answered by `SmsBilling.answerPaidForTest`; `@After` sets it back to unpaid so a paid test
 * cannot affect the next one.
 */
package dalvizo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.SmsBilling;
import forum.HeadlessPhone;

/** 商店 (金钱购买), 短信购买 (计费替身) 和羿神之弓的装备框, 从城镇用按键操作. */
public class ShopTest {

    /**
     * Codes as `HeadlessPhone.key` takes them: negative values for directions, fire and the two
     * soft keys, and 48, the character code of '0', which opens the SMS screen.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY0 = 48;

    GameData data;

    // 新游戏, 城镇的 商店 -> 人物对话 -> 商店
    @Before
    public void openShop() throws Exception {
        GameMIDlet game = HeadlessPhone.start(GameMIDlet.class, "m: n73");
        data = game.canvas.gameData;
        HeadlessPhone.await("sound prompt", () -> data.screenState[0] == GameData.SCREEN_SOUND);
        // SOFT_RIGHT answers the sound prompt, and the next keys reach the words of NPC 57.
        // Asserting `shopId` here pins the stock whose item positions every test counts on.
        keys(SOFT_RIGHT, FIRE, FIRE, DOWN, FIRE);
        assertEquals(57, data.shopId);
        keys(SOFT_LEFT);
        assertEquals(GameData.SCREEN_SHOP, data.screenState[0]);
    }

    @After
    public void unpaid() {
        // Resets billing to unpaid even when a test fails, since the paid flag outlives the test.
        SmsBilling.answerPaidForTest(false);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            HeadlessPhone.key(code);
        }
    }

    /**
     * In these tests, 2 follows a bag purchase and 4 an equipment purchase. 1, 3 and 5 follow the
     * three refusals: too little money, a charm already equipped, and a one-time item bought
     * again.
     */
    void result(int shop) {
        assertEquals(shop, data.shopResult);
    }

    void smsResult(int result) throws Exception {
        HeadlessPhone.await("sms result " + result, () -> data.smsResult == result);
    }

    @Test
    public void buyWithEnoughMoney() throws Exception {
        assertEquals("上下键选择物品, 确定键选择数量", data.hint);
        // 生命药水 $30, 数量 3
        keys(FIRE);
        assertEquals(1, data.screenPage[0]);
        // Quantity starts at 1, so three RIGHTs and one LEFT leave 3. That costs 3 × $30 = $90,
        // and 1000 − 90 = 910. The 3 potions join the 3 already carried, giving 6.
        keys(RIGHT, RIGHT, RIGHT, LEFT, FIRE);
        result(2);
        assertEquals(910, GameData.player.funds[0]);
        assertEquals(6, data.countItem(41, data.inventory));
        // FIRE closes the result box and returns to page 0, the item list; SOFT_RIGHT then leaves
        // for the town.
        keys(FIRE);
        assertEquals(0, data.screenPage[0]);
        keys(SOFT_RIGHT);
        assertEquals(GameData.SCREEN_TOWN, data.screenState[0]);
    }

    @Test
    public void equipmentGoesToTheBox() throws Exception {
        // 冰霜护符 $300 -> 装备 101 放入装备箱的第一个空位
        keys(DOWN, DOWN, DOWN, FIRE, RIGHT, FIRE);
        result(4);
        assertEquals(700, GameData.player.funds[0]);
        // Box records are 7 shorts each, so indices 14–20 are the third record; the charm fills it
        // as the first empty one. The money drops by 300.
        assertArrayEquals(new short[] {101, 1, 1, 0, 0, 0, 0}, java.util.Arrays.copyOfRange(data.weaponTable, 14, 21));
        assertEquals(0, data.countItem(34, data.inventory));
    }

    @Test
    public void refusalsLeaveMoneyAndBag() throws Exception {
        // With $50, two $30 potions ($60) cannot be paid for, so funds, bag and box must all stay
        // as snapshotted.
        GameData.player.funds[0] = 50;
        snapshot();
        keys(FIRE, RIGHT, FIRE);
        result(1);
        unchanged(50);
        // 已装备火焰护符
        GameData.player.funds[0] = 1000;
        GameData.player.weaponSlots[1] = new short[] {100, 1, 1, 0, 0, 0, 0};
        keys(FIRE, DOWN, DOWN, FIRE, FIRE);
        result(3);
        unchanged(1000);
        // 精金限购一次: 第一次买到, 第二次不能再买
        keys(FIRE, DOWN, DOWN, DOWN, FIRE, RIGHT, FIRE);
        result(2);
        assertEquals(880, GameData.player.funds[0]);
        assertEquals(3, data.countItem(4, data.inventory));
        snapshot();
        keys(FIRE, FIRE, FIRE);
        result(5);
        unchanged(880);
    }

    /**
     * Copies taken by `snapshot`; `unchanged` compares against them, so `snapshot` must run before
     * the keys under test.
     */
    short[] bag, box;

    void snapshot() {
        bag = data.inventory.clone();
        box = data.weaponTable.clone();
    }

    void unchanged(int funds) {
        assertEquals(funds, GameData.player.funds[0]);
        assertArrayEquals(bag, data.inventory);
        assertArrayEquals(box, data.weaponTable);
    }

    @Test
    public void unpaidSmsPurchaseFails() throws Exception {
        snapshot();
        keys(KEY0);
        assertEquals(GameData.SCREEN_SMS, data.screenState[0]);
        assertEquals(1, data.screenPage[0]);
        keys(SOFT_LEFT);
        // Result 1 is set as soon as sending starts; the unpaid answer turns it into 3 later,
        // which is why the next line waits.
        assertEquals(1, data.smsResult);
        smsResult(3);
        unchanged(1000);
        // SOFT_LEFT closes the failure box and UP picks another offer; that one fails the same way
        // and money stays at 1000.
        keys(SOFT_LEFT, UP, SOFT_LEFT);
        smsResult(3);
        unchanged(1000);
        keys(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(GameData.SCREEN_SHOP, data.screenState[0]);
    }

    @Test
    public void paidGoldOncePerCompletedOffer() throws Exception {
        SmsBilling.answerPaidForTest(true);
        keys(KEY0, SOFT_LEFT);
        smsResult(2);
        // The first offer adds 3000: 1000 → 4000.
        assertEquals(4000, GameData.player.funds[0]);
        // 金钱20000 需 3 条信息: 发送两条后停止, 再继续发完
        keys(SOFT_LEFT, DOWN, SOFT_LEFT);
        // Result 4 marks an offer stopped part-way. `smsSent[2]` keeps the two messages already
        // sent, and pressing SOFT_LEFT again while stopped does not send more.
        smsResult(4);
        keys(SOFT_LEFT);
        smsResult(4);
        assertEquals(2, data.smsSent[2]);
        // Leaving the stopped offer clears the result but pays nothing. Sending again finishes the
        // third message, and only then is 20000 added: 4000 + 20000 = 24000.
        keys(SOFT_RIGHT);
        assertEquals(0, data.smsResult);
        assertEquals(4000, GameData.player.funds[0]);
        keys(SOFT_LEFT);
        smsResult(2);
        assertEquals(24000, GameData.player.funds[0]);
        keys(SOFT_LEFT);
        assertEquals(GameData.SCREEN_SMS, data.screenState[0]);
    }

    @Test
    public void paidBowAsksToEquip() throws Exception {
        SmsBilling.answerPaidForTest(true);
        keys(KEY0, UP, SOFT_LEFT);
        smsResult(2);
        // A paid bow costs no money; it goes into box record 14 as item 4, and SOFT_LEFT then
        // opens the bow screen asking whether to equip it.
        assertEquals(4, data.weaponTable[14]);
        assertEquals(1000, GameData.player.funds[0]);
        keys(SOFT_LEFT);
        assertEquals(GameData.SCREEN_BOW, data.screenState[0]);
        // 右软键: 弓留在装备箱
        keys(SOFT_RIGHT);
        assertEquals(GameData.SCREEN_SMS, data.screenState[0]);
        assertEquals(0, GameData.player.weaponSlots[0][0]);
        // 再买一把, 左软键装备, 青铜剑放回弓的位置
        keys(SOFT_LEFT);
        smsResult(2);
        // The second bow takes the next free record at 21. Equipping it empties that record, puts
        // item 4 in weapon slot 0 with `weaponIndex` 4 and base attack 50, and leaves the first
        // bow at 14.
        keys(SOFT_LEFT, SOFT_LEFT);
        assertEquals(4, GameData.player.weaponSlots[0][0]);
        assertEquals(4, GameData.player.weaponIndex);
        assertEquals(50, GameData.player.baseAttack[0]);
        assertEquals(0, data.weaponTable[21]);
        assertEquals(4, data.weaponTable[14]);
    }
}
