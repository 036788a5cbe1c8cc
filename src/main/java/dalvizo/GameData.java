/*
 * Holds the game's saved model and its fixed data tables, and runs a per-screen state machine.
 * update() takes the key presses gathered since the previous tick, switches on screenState[0]
 * (with screenPage[0] as the sub-page), and calls that screen's update method, which changes
 * shared fields. render() switches on the same screen number and passes those fields to GameCanvas
 * draw calls. State shared between screens includes the state[] array (scroll top, rows per page,
 * progress counters), the static player, inventory and weaponTable. Town services lead into the
 * battlefield, where clearing a level adds rewards, sets task bits and writes the save to a
 * RecordStore.
 */
package dalvizo;

import billing.SmsBilling;
import forum.ForumCanvas;
import forum.PageListener;
import game.BattleData;
import game.Character;
import game.GameConstants;
import game.Player;
import game.SpriteRenderer;
import game.ValueLookup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏数据与流程: 保存模型, 载入资源和数据表, 驱动各个画面.
 * update() 每 80 毫秒在游戏线程执行一次, render() 只由 paint 调用.
 */
public class GameData implements GameConstants {

    // ---------------------------------------------------------------- 画面编号
    static final int SCREEN_LOADING = 0;
    static final int SCREEN_SOUND = 1;
    static final int SCREEN_TITLE = 2;
    static final int SCREEN_SETTINGS = 3;
    static final int SCREEN_HELP = 4;
    static final int SCREEN_ABOUT = 5;
    static final int SCREEN_TOWN = 6;
    /**
     * SCREEN_FIELD and every number above SCREEN_TOWN fall to the default branches of update and
     * render, which send them on to updateService and renderService.
     */
    static final int SCREEN_FIELD = 7;
    static final int SCREEN_STATUS = 8, SCREEN_EQUIP_COMPARE = 9, SCREEN_EQUIP_SELECT = 10;
    static final int SCREEN_FORGE_MENU = 11, SCREEN_ENHANCE = 12, SCREEN_WEAPON = 13, SCREEN_UPGRADE = 14;
    static final int SCREEN_SHOP = 15, SCREEN_SMS = 16, SCREEN_BOW = 17;
    static final int SCREEN_TASK_LIST = 18, SCREEN_TASK_PAGE = 19, SCREEN_STAGE = 20;
    // 城镇的页: 操作菜单, 人物对话
    static final int TOWN_MENU = 0, TOWN_WORDS = 1;

    // 标题菜单项
    static final int MENU_NEW = 0, MENU_CONTINUE = 1, MENU_SETTINGS = 2, MENU_HELP = 3, MENU_ABOUT = 4,
            MENU_FORUM = 5, MENU_EXIT = 6, MENU_COUNT = 7;

    // ---------------------------------------------------------------- 按键
    // 记录状态的按键: 上 下 左 右 确定 左软键 右软键, 数字键 0..9, * 和 #
    static final int[] KEY_CODES = {-1, -2, -3, -4, -5, -6, -7, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 35};
    /**
     * Each K_ bit is 1 shifted by the index of its code in KEY_CODES, so K_FIRE (bit 4) is code -5
     * and K_NUM0 (bit 7) is code 48. Digit keys other than 0 have no named constant and are tested
     * as 1 << (7 + digit); for example, 1 << 8 is key 1.
     */
    static final int K_UP = 1, K_DOWN = 1 << 1, K_LEFT = 1 << 2, K_RIGHT = 1 << 3, K_FIRE = 1 << 4,
            K_SOFT_LEFT = 1 << 5, K_SOFT_RIGHT = 1 << 6, K_NUM0 = 1 << 7, K_STAR = 1 << 17;

    // ---------------------------------------------------------------- 画面状态
    public int[] screenState = {SCREEN_LOADING};
    public int[] screenPage = {0};
    // 通用状态: [4] 主题色, [17] 进度 [18] 目标 [19] 闪烁, [24] 首行 [25] 每页行数, [26] 区域, [43] 隐藏返回键,
    // [67] [68] 受击闪烁, [76] [87] 左右箭头
    public int[] state = new int[100];

    final GameCanvas canvas;
    /**
     * Held state per KEY_CODES index, written by setKeyState and cleared by stopWalking. It is
     * separate from pressedKeys, which only keeps presses until the next update takes them.
     */
    private final int[] keyStates = new int[KEY_CODES.length];
    /**
     * Bit set of KEY_CODES indexes pressed since the last takePressedKeys. Both the method that
     * sets bits and the method that reads and clears them are synchronized, so a press arriving
     * between the read and the clear is not lost.
     */
    private int pressedKeys;
    private boolean paused;
    // 标题动画计时
    final int[] menuTick = new int[1];
    /**
     * Selected title menu item, 0 to MENU_COUNT - 1, wrapped by updateTitle.
     */
    int titleEntry;
    /**
     * 1 while the new-game confirm box is open on the title screen; while it is open, updateTitle
     * handles only that box.
     */
    int confirmBox;
    int confirmChoice;
    /**
     * Number of sprite groups loaded so far. It stops at GROUPS + 1, which matches the total
     * passed to drawProgressBar, so the bar fills one tick after the last group is loaded.
     */
    int loadStep;
    int logoTicks;
    Image[] logos = new Image[2];

    // ---------------------------------------------------------------- 精灵表
    static final int GROUPS = 49;
    // 图片 [组][图片], 区域 [组][区域] = {图片, x, y, 宽, 高}
    public static Image[][] roleImages = new Image[GROUPS][];
    short[][][] regions = new short[GROUPS][][];
    // 动画 [组][动画][部件] = {区域, dx, dy, 变换}
    public short[][][][] roleFrames = new short[GROUPS][][][];
    // 序列 [组][序列][步] = {0, 动画}
    short[][][][] sequences = new short[GROUPS][][][];
    public static int[][][] roleOffsets = SpriteRenderer.TRANSFORM_MATRICES;
    // [0] 对话框下的暗色, [1] [2] 城镇背景
    public static Image[] backdrops = new Image[3];

    public static Player player;
    public static BattleData menuActor;

    // ---------------------------------------------------------------- 道具与装备表
    // 材料与道具: 每个编号 5 个整数 {类别, 图标, 底色, 价格, 0}
    public int[] itemInfo = new int[64 * 5];
    // 装备: [类别][序号*3] 图标, +1 底色, +2 名字颜色
    public int[][] itemStyles = {
        {3, 0x8C8C8C, 0x000000, 3, 0xA0A0A0, 0x000000, 4, 0xC83C28, 0xFA1E0C, 5, 0x3C8CC8, 0x1E64B4, 6, 0xD2B450, 0x8C5A00},
        {7, 0xC85028, 0xB42814, 8, 0x5096C8, 0x1E64B4},
        {9, 0x9C7CC8, 0x5A3C96, 9, 0xB48CDC, 0x6E3CA0, 10, 0xDCB43C, 0x966400}
    };
    public String[][] itemNames = {
        {"青铜剑", "精钢剑", "烈焰剑", "寒冰剑", "羿神之弓"},
        {"火焰护符", "冰霜护符"},
        {"石英项链", "紫晶项链", "金辉项链"}
    };
    // 武器 [编号] = {动画基数, 蓄力 红 黄 绿 蓝, 附魔孔数, 攻击, 每级攻击, 属性 (0 火 1 冰 其他物理)}
    public short[][] equipInfo = {
        {20, 2, 1, 0, 0, 1, 10, 2, 2},
        {20, 2, 2, 1, 0, 2, 18, 3, 2},
        {23, 2, 2, 2, 0, 2, 26, 4, 0},
        {23, 2, 2, 2, 1, 3, 34, 5, 1},
        {26, 3, 3, 2, 2, 3, 50, 5, 2}
    };
    /**
     * Same array object as equipInfo, not a copy, so a write through either name changes both.
     */
    public short[][] skillGauges = equipInfo;
    public String[] weaponTraits = {"无", "坚固耐用", "攻击附带火焰", "攻击附带冰冻", "远程射击"};
    public String[] equipDescriptions = {"武器特性无特殊效果", "武器特性坚固耐用", "武器特性附带火焰伤害", "武器特性附带冰冻伤害", "武器特性远程射击"};
    // 武器升级 [编号][0] = 材料 (编号, 数量) 对, 三个保留值, 金钱; [编号][1][0] = 下一件武器, -1 为没有
    public int[][][] upgradeTable = {
        {{0, 2, 4, 1, 0, 0, 0, 100}, {1}},
        {{0, 3, 4, 1, 0, 0, 0, 200}, {2}},
        {{1, 3, 4, 2, 0, 0, 0, 300}, {3}},
        {{2, 3, 4, 2, 0, 0, 0, 400}, {-1}},
        {{3, 2, 4, 2, 0, 0, 0, 500}, {-1}}
    };
    // 护符和项链 [类别][序号] = {防御, 火耐, 冰耐}
    public int[][][] equipStats = {
        {},
        {{2, 10, 0}, {2, 0, 10}},
        {{3, 2, 2}, {6, 4, 4}, {10, 8, 8}}
    };
    public String[] necklaceTraits = {"略微提升防御", "提升防御与耐性", "大幅提升防御与耐性"};
    // 装备加工 [类别][序号] = 材料对, 下一件标记 (-1 没有), 保留, 金钱
    public int[][][] recipes = {
        {},
        {},
        {{0, 2, 3, 1, 1, 0, 150}, {0, 3, 3, 2, 1, 0, 300}, {4, 2, 3, 3, -1, 0, 500}}
    };
    // 附魔 [属性][等级-1] 颜色, 长度为最高等级
    public int[][] enchantColors = {
        {0xFFC8B4, 0xFF9678, 0xFF643C, 0xE63214, 0xB41400},
        {0xC8E6FF, 0x96C8FF, 0x64AAFF, 0x3C82E6, 0x1450B4}
    };
    /**
     * Indexed by [element][level] with level 0 meaning an empty socket, so each row has one more
     * entry than the matching enchantColors row.
     */
    public String[][] enchantEffects = {
        {"无", "火焰1级", "火焰2级", "火焰3级", "火焰4级", "火焰5级"},
        {"无", "冰冻1级", "冰冻2级", "冰冻3级", "冰冻4级", "冰冻5级"}
    };
    // 附魔 [属性][等级] = 材料对, 金钱
    public int[][][] enchantCosts = {
        {{0}, {1, 1, 50}, {1, 2, 100}, {1, 3, 150}, {1, 4, 200}, {1, 5, 300}},
        {{0}, {2, 1, 50}, {2, 2, 100}, {2, 3, 150}, {2, 4, 200}, {2, 5, 300}}
    };
    // 套装: 每套两条, [0] 所需件数, 其后为效果
    public String[] setNames = {"烈焰套装", "冰霜套装"};
    /**
     * Rows 2*s and 2*s+1 belong to set s; getActiveSets parses [k][0] with Integer.parseInt as the
     * number of worn pieces needed.
     */
    public String[][] setBonusTexts = {
        {"2", "攻击+5"}, {"3", "火耐+20"},
        {"2", "防御+5"}, {"3", "冰耐+20"}
    };
    // 套装成员 (装备编号)
    int[][] setMembers = {{2, 100, 201}, {3, 101, 201}};
    // 属性升级: [类型][1] 的第 4, 5 字为属性名
    public String[][] upgradeNames = new String[33][];
    /**
     * Only types 5, 6 and 7 are filled in by initTables; every other entry stays null.
     */
    public int[][] upgradeCosts = new int[33][];

    // ---------------------------------------------------------------- 玩家的道具
    // 道具仓库, 每条 3 个 short: 编号, 数量, 等级
    public short[] inventory = {};
    // 道具栏显示用, 每条 3 个: 编号, 数量, 0
    public short[] bagData = {};
    // 装备箱, 每条 7 个 short: 编号, 数量, 等级, 附魔 x3, 0
    public short[] weaponTable = new short[12 * 7];
    // 武器加工用的列表, 每条 7 个 short: 编号, 数量, 装备箱位置, 附魔 x3, 1 为已装备
    public short[] itemSlots = {};
    public short[] upgradeItems = {};
    /**
     * Town command codes: 0 to 3 talk to the NPCs 56 to 59, 4 status, 5 change equipment, 6 save,
     * and any other value returns to the title.
     */
    public int[] commands = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * NPC number from 56 to 59 for the current town dialog. npcWords indexes texts[0] with shopId
     * - 56, and openService routes on it.
     */
    public int shopId = 56;
    public String hint;

    // ---------------------------------------------------------------- 文字
    // [0][npc-56][页] 人物对话; [1][画面][栏][页] 标题
    public String[][][][] texts = {
        {
            {{"欢迎来到任务公告板。", "这里有各个星级的任务,", "完成紧急任务可以开启", "下一个星级。",
                "星级越高, 奖励越丰富,", "怪物也越强大。"}},
            {{"欢迎光临本店!", "药水和护符应有尽有,", "金钱不够可以按0键购买。"}},
            {{"我是铁匠。", "我可以强化你的项链,", "也可以升级武器或附魔。"}},
            {{"想变得更强吗?", "用材料和金钱", "可以提升你的属性。"}}
        },
        {
            {{"武器升级", "武器升级"}, {"选择武器", "选择附魔位置", "选择附魔"}},
            {{"装备加工"}},
            {{"属性升级"}},
            {{"商店"}},
            {{"任务列表"}},
            {{"一星任务"}}, {{"二星任务"}}, {{"三星任务"}}, {{"四星任务"}}, {{"五星任务"}}, {{"六星任务"}}
        }
    };
    public String[] helpLines = {
        "【操作说明】", "方向键: 移动/选择", "5键或确定键: 确认", "左软键: 菜单/确认", "右软键: 返回",
        "0键: 切换显示", "1键: 使用生命药水", "3键: 使用狂暴药剂", "7键: 蓄力满时射箭", "*键: 查看地图",
        "【游戏说明】", "在城镇接受任务,", "消灭关卡中所有怪物", "即可完成任务并获得奖励。", "奖励的材料和金钱",
        "可以用来锻造装备", "和提升属性。", "完成紧急任务后", "可以开启下一星级。", "【存档】",
        "在城镇选择保存游戏,", "或完成任务时", "自动保存。"
    };
    public String[] labels = new String[20];
    /**
     * [0] is set to 5 while the rage potion works and [3] counts its remaining ticks down;
     * attackPower doubles damage while [0] is at least 5.
     */
    public int[] buffs = {0, 0, 0, 0};
    public int buffStride = 4;

    // ---------------------------------------------------------------- 任务与关卡
    // taskStates[星级+1]: 位 0 为该星级已开启, 位 1+i 为第 i 个任务已完成 (随存档保存)
    public byte[] taskStates = new byte[8];
    // 任务页的说明 (浏览中的任务), 已接受任务的说明 (没有时为 null)
    public String[] itemList = {""};
    public String[] taskLines;
    // 结算的奖励: (道具, 数量, 0) 三元组, 金钱
    public int[] rewardItems = {};
    public int gold;
    // 为 0 时战场菜单的 "放弃任务" 不可选 (紧急任务)
    public int unlockState;
    // 当前关卡 0..9
    public int level;
    // 房间地图的每格为 160x80 个世界像素
    public int tileWidth = 160;
    public int tileHeight = 80;
    /**
     * Indexed by level number; the field's drawBackdrop call receives only the level.
     */
    public short[] backdropTypes = {0, 1, 3, 4, 5, 3, 1, 3, 4, 5};
    // 关卡中背景全黑的帧 (闪电), 帧为战场计时除以 50 的余数
    public static byte[][] blackoutFrames = {{}, {}, {}, {}, {}, {20, 21, 24}, {}, {}, {}, {}};
    // 关卡中已清空的房间 (地图上为灰色)
    public static byte[][] levelRooms = new byte[10][0];
    // 当前关卡的怪物: attributes[0] 攻击, attributes[7] 所在房间
    public static Character[] activeTeam = new Character[0];

    // 任务名 [星级][任务]; emergencyTasks[星级] 为该星级的紧急任务 (完成后开启下一星级), -1 为没有
    public String[][] taskNames = {
        {"清剿史莱姆", "林间骷髅", "紧急:石像鬼"},
        {"矿洞清理", "骷髅营地", "紧急:魔窟"},
        {"古堡探险", "最后的守卫"}
    };
    /**
     * Index of each star's emergency task within taskNames[star]. finishTask uses it to open the
     * next star, and startTask uses it to disable abandoning.
     */
    int[] emergencyTasks = {2, 2, -1};
    // 任务的故事 [星级][任务]
    String[][][] taskStories = {
        {{"村外草地出现了史莱姆,", "请把它们全部消灭。"}, {"树林里有骷髅兵出没,", "猎人们不敢进山了。"},
            {"石像鬼袭击了商队!", "完成后开启二星任务。"}},
        {{"矿洞被怪物占据,", "矿工们无法开工。"}, {"骷髅兵在山谷扎营,", "趁它们集结前出击。"},
            {"魔窟里电闪雷鸣,", "完成后开启三星任务。"}},
        {{"古堡中传来怪声,", "进去看看吧。"}, {"古堡深处的守卫", "是最强的敌人。"}}
    };
    // 任务的关卡 [星级][任务]
    byte[][] taskLevels = {{0, 1, 2}, {3, 4, 5}, {6, 7}};
    // 任务奖励 [星级][任务] = (道具, 数量, 0) 三元组, 和金钱
    int[][][] taskRewards = {
        {{0, 3, 0}, {0, 2, 0, 1, 1, 0}, {3, 1, 0, 41, 2, 0}},
        {{1, 2, 0, 2, 2, 0}, {4, 1, 0, 58, 1, 0}, {3, 2, 0, 4, 1, 0}},
        {{4, 2, 0}, {3, 3, 0, 4, 3, 0}}
    };
    /**
     * Gold paid by finishTask, indexed like taskNames.
     */
    int[][] taskGold = {{100, 150, 300}, {200, 250, 500}, {400, 600}};
    // 关卡 [编号] = 各房间的类型; 房间从左到右相连, 相邻房间在中间一行有门
    short[][] levelRoomTypes = {{0, 0}, {0, 1}, {0, 0, 1}, {1, 0}, {0, 1}, {0, 1, 0}, {1, 1}, {0, 1, 1}};
    // 房间类型 [类型*2] 宽, [类型*2+1] 高 (地图格)
    byte[] roomSizes = {3, 3, 4, 3};
    // 关卡的怪物 [编号] = (房间, 类型, x, y) 四元组, 每关最多 6 只
    short[][] levelMonsters = {
        {0, 13, 360, 140, 1, 13, 200, 100, 1, 13, 380, 170},
        {0, 13, 300, 120, 1, 14, 300, 150, 1, 14, 520, 100},
        {0, 14, 320, 140, 1, 13, 200, 120, 1, 13, 340, 160, 2, 15, 480, 140},
        {0, 14, 360, 120, 0, 14, 500, 170, 1, 13, 240, 100, 1, 13, 360, 160},
        {0, 14, 300, 140, 1, 14, 260, 100, 1, 14, 400, 170, 1, 15, 560, 140},
        {0, 15, 360, 140, 1, 14, 280, 100, 1, 14, 480, 170, 2, 15, 240, 120, 2, 15, 380, 160},
        {0, 15, 320, 120, 0, 15, 500, 170, 1, 14, 300, 100, 1, 14, 480, 160},
        {0, 14, 360, 140, 1, 15, 320, 120, 1, 14, 480, 170, 2, 15, 300, 100, 2, 15, 440, 160, 2, 15, 560, 130}
    };
    // 怪物 [类型-13] = {生命, 攻击}
    int[][] monsterStats = {{30, 6}, {50, 12}, {80, 18}};

    /**
     * Loads the two logo images, fills the sprite and item tables in initTables, and builds a
     * starting player. The sprite groups themselves are loaded later, one per tick, on the loading
     * screen.
     */
    public GameData(GameCanvas canvas) {
        this.canvas = canvas;
        state[4] = 0;
        state[25] = 10;
        for (int i = 0; i < logos.length; i++) {
            logos[i] = loadImage("/logo" + i + ".png");
        }
        initTables();
        newPlayer();
    }

    // ================================================================ 每帧流程

    public void update() {
        // Keys are taken before the pause check, so presses made during a pause are dropped and
        // are not applied on resume.
        int keys = takePressedKeys();
        if (paused) {
            return;
        }
        switch (screenState[0]) {
        case SCREEN_LOADING:
            updateLoading();
            break;
        case SCREEN_SOUND:
            if ((keys & (K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
                // The left soft key stores 1 and the right soft key stores 0 in lookup slot 0, and
                // either one moves on to the title.
                ValueLookup.setValue((byte) 0, (keys & K_SOFT_LEFT) != 0 ? 1 : 0);
                setScreen(SCREEN_TITLE, 0);
            }
            break;
        case SCREEN_TITLE:
            updateTitle(keys);
            break;
        case SCREEN_SETTINGS:
            // Lookup slot 1 is stepped by the left and right keys and kept within 0 to 4.
            int volume = ValueLookup.getValue((byte) 1);
            if ((keys & K_LEFT) != 0 && volume > 0) {
                ValueLookup.setValue((byte) 1, volume - 1);
            } else if ((keys & K_RIGHT) != 0 && volume < 4) {
                ValueLookup.setValue((byte) 1, volume + 1);
            }
            backToTitle(keys);
            break;
        case SCREEN_HELP:
            // 上下翻页, 停在第一页和最后一页
            int last = (helpLines.length - 1) / state[25] * state[25];
            if ((keys & K_UP) != 0 && state[24] > 0) {
                state[24] -= state[25];
            } else if ((keys & K_DOWN) != 0 && state[24] < last) {
                state[24] += state[25];
            }
            backToTitle(keys);
            break;
        case SCREEN_ABOUT:
            backToTitle(keys);
            break;
        case SCREEN_TOWN:
            updateTown(keys);
            break;
        default:
            updateService(keys);
            break;
        }
    }

    /**
     * Draws the screen that the last update selected. The pause overlay is drawn last so it covers
     * whatever screen is showing.
     */
    public void render() {
        Image[][] images = roleImages;
        switch (screenState[0]) {
        case SCREEN_LOADING:
            canvas.drawDialogBackground(logos, screenPage[0]);
            // The total is GROUPS + 1 to match the final value of loadStep in updateLoading.
            canvas.drawProgressBar(loadStep, GROUPS + 1);
            break;
        case SCREEN_SOUND:
            canvas.drawSoundPrompt(images, 0, null, regions, roleFrames, sequences, null, 0, 0);
            break;
        case SCREEN_TITLE:
            canvas.drawNewGameConfirm(images, sequences, roleFrames, regions, null, menuTick, titleEntry, confirmBox, confirmChoice);
            break;
        case SCREEN_SETTINGS:
            canvas.drawSettingsPage(images, 0, null, regions, roleFrames, sequences, null, 0, 0);
            break;
        case SCREEN_HELP:
            canvas.drawHelpPage(images, 0, null, regions, roleFrames, sequences, null, 0, 0);
            break;
        case SCREEN_ABOUT:
            canvas.drawAboutPage(images, 0, null, regions, roleFrames, sequences, null, 0, 0);
            break;
        case SCREEN_TOWN:
            renderTown(images);
            break;
        default:
            renderService(images);
            break;
        }
        if (paused) {
            canvas.fillAlphaRect(0x80, 0x000000, 0, 0, 240, 320);
            canvas.drawTextLines(new String[] {"游戏暂停"}, 120, 160, 0xffffff);
        }
    }

    /**
     * Advances menuTick and state[19] once per frame unless paused, so title animation and
     * blinking stop during a pause.
     */
    public void afterFrame() {
        if (paused) {
            return;
        }
        menuTick[0]++;
        state[19]++;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    // ================================================================ 按键

    public int getKeyType(int keyCode) {
        // The four direction codes and digits 2, 4, 6 and 8 return 1; every other code returns 0.
        switch (keyCode) {
        case -1: case -2: case -3: case -4:
        case 50: case 52: case 54: case 56:
            return 1;
        default:
            return 0;
        }
    }

    public void setKeyState(int keyCode, int keyState) {
        // Codes not listed in KEY_CODES are ignored.
        int i = keyIndex(keyCode);
        if (i >= 0) {
            keyStates[i] = keyState;
        }
    }

    public synchronized void onKeyPressed(int keyCode) {
        int i = keyIndex(keyCode);
        if (i >= 0) {
            pressedKeys |= 1 << i;
        }
    }

    // 按下过的键 (按键索引的位); 数字键 2 4 6 8 也算作方向, 5 键也算作确定
    synchronized int takePressedKeys() {
        // Reading and clearing under the same lock as onKeyPressed means each press is reported to
        // exactly one update.
        int keys = pressedKeys;
        pressedKeys = 0;
        // Digit aliases are ORed into the result. Index 9 is key 2 (up), 15 is key 8 (down), 11 is
        // key 4 (left), 13 is key 6 (right) and 12 is key 5 (fire). For example, pressing key 8
        // sets bit 15, and the result also carries K_DOWN.
        return keys | digitAlias(keys, 9, K_UP) | digitAlias(keys, 15, K_DOWN) | digitAlias(keys, 11, K_LEFT)
                | digitAlias(keys, 13, K_RIGHT) | digitAlias(keys, 12, K_FIRE);
    }

    private static int digitAlias(int keys, int index, int bit) {
        return (keys & (1 << index)) != 0 ? bit : 0;
    }

    // 持续按住的键
    boolean isHeld(int keyIndex) {
        return keyStates[keyIndex] != 0;
    }

    private static int keyIndex(int keyCode) {
        // Linear search through the 19 codes; returns -1 for an unknown code, which every caller
        // checks or never passes.
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    // ================================================================ 各画面

    void setScreen(int screen, int page) {
        screenState[0] = screen;
        screenPage[0] = page;
    }

    private void backToTitle(int keys) {
        if ((keys & K_SOFT_RIGHT) != 0) {
            setScreen(SCREEN_TITLE, 0);
        }
    }

    private void updateLoading() {
        // One group is loaded per tick, so group 48 is loaded when loadStep is 48. loadStep then
        // climbs to GROUPS + 1 and stays there.
        if (loadStep < GROUPS) {
            loadGroup(loadStep);
        }
        if (loadStep <= GROUPS) {
            loadStep++;
        }
        // 每个标志页至少显示一秒
        if (++logoTicks >= 12 && loadStep > GROUPS) {
            logoTicks = 0;
            if (screenPage[0] == 0) {
                screenPage[0] = 1;
            } else {
                setScreen(SCREEN_SOUND, 0);
            }
        }
    }

    private void updateTitle(int keys) {
        if (confirmBox == 1) {
            if ((keys & (K_LEFT | K_RIGHT)) != 0) {
                confirmChoice = confirmChoice == 1 ? 0 : 1;
            }
            // The right soft key, or confirming while choice 0 ("no") is selected, closes the box.
            // Because && binds tighter than ||, the choice test applies only to the confirm keys.
            if ((keys & K_SOFT_RIGHT) != 0 || (keys & (K_FIRE | K_SOFT_LEFT)) != 0 && confirmChoice != 1) {
                confirmBox = 0;
            } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                confirmBox = 0;
                // Confirming "yes" removes the stored record, builds a fresh player and opens the
                // town.
                deleteSave();
                newPlayer();
                enterTown();
            }
            return;
        }
        if ((keys & K_UP) != 0) {
            // Adding MENU_COUNT - 1 instead of subtracting 1 keeps the index non-negative: from 0
            // it wraps to 6.
            titleEntry = (titleEntry + MENU_COUNT - 1) % MENU_COUNT;
        } else if ((keys & K_DOWN) != 0) {
            titleEntry = (titleEntry + 1) % MENU_COUNT;
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            switch (titleEntry) {
            case MENU_NEW:
                confirmBox = 1;
                confirmChoice = 1;
                break;
            case MENU_CONTINUE:
                // If there is no record or reading fails, a new player is built so the town still
                // opens.
                if (!loadGame()) {
                    newPlayer();
                }
                enterTown();
                break;
            case MENU_SETTINGS:
                setScreen(SCREEN_SETTINGS, 0);
                break;
            case MENU_HELP:
                state[24] = 0;
                state[25] = 10;
                setScreen(SCREEN_HELP, 0);
                break;
            case MENU_ABOUT:
                setScreen(SCREEN_ABOUT, 0);
                break;
            case MENU_FORUM:
                openForum();
                break;
            // Every entry after MENU_FORUM sets the static GameCanvas.stopped flag.
            default:
                GameCanvas.stopped = true;
                break;
            }
        }
    }

    private void openForum() {
        // The midlet and the new forum canvas are handed to PageListener's static fields before
        // the forum becomes the current displayable, replacing this game's canvas on screen.
        PageListener.midlet = canvas.midlet;
        ForumCanvas forum = new ForumCanvas(canvas.midlet, "041", "103");
        PageListener.canvas = forum;
        Display.getDisplay(canvas.midlet).setCurrent(forum);
    }

    // ---------------------------------------------------------------- 城镇
    final int[][] townCursor = new int[1][3];

    void enterTown() {
        // Always returns to the command menu page; townCursor keeps its last position.
        setScreen(SCREEN_TOWN, TOWN_MENU);
    }

    private void updateTown(int keys) {
        if (screenPage[0] == TOWN_WORDS) {
            // 人物对话: 上下翻页, 左软键进入服务, 右软键回到城镇
            String[] words = npcWords();
            if ((keys & K_UP) != 0 && state[24] > 0) {
                state[24] -= state[25];
            } else if ((keys & K_DOWN) != 0 && state[24] + state[25] < words.length) {
                state[24] += state[25];
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                enterTown();
            } else if ((keys & K_SOFT_LEFT) != 0) {
                // The left soft key opens the service belonging to the NPC whose words are shown.
                openService(shopId);
            }
            return;
        }
        int[] cursor = townCursor[0];
        if ((keys & K_UP) != 0) {
            // The cursor wraps over commands.length entries in both directions.
            cursor[2] = (cursor[2] + commands.length - 1) % commands.length;
        } else if ((keys & K_DOWN) != 0) {
            cursor[2] = (cursor[2] + 1) % commands.length;
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            int command = commands[cursor[2]];
            switch (command) {
            case 0: case 1: case 2: case 3:
                // 接受任务, 商店, 锻造, 属性升级: 先听该人物的话 (人物编号从 56 起)
                shopId = 56 + command;
                state[24] = 0;
                state[25] = 4;
                setScreen(SCREEN_TOWN, TOWN_WORDS);
                break;
            case 4:
                openStatus();
                break;
            case 5:
                openEquipSelect(SCREEN_TOWN);
                break;
            case 6:
                saveGame();
                break;
            default:
                setScreen(SCREEN_TITLE, 0);
                break;
            }
        }
    }

    String[] npcWords() {
        // Expects shopId between 56 and 59, since texts[0] has four entries.
        return texts[0][shopId - 56][0];
    }

    private void renderTown(Image[][] images) {
        canvas.drawBackground(images, 0);
        if (screenPage[0] == TOWN_WORDS) {
            canvas.drawTextPanel(images, npcWords(), regions, roleFrames, shopId);
        } else {
            canvas.drawActionMenu(images, null, regions, roleFrames, sequences, 0, townCursor, null, 0, 0, player);
        }
    }

    // 人物 56 任务公告板, 57 商店, 58 铁匠, 59 属性升级
    void openService(int npc) {
        // NPC 59 and any number not matched above open the attribute upgrade screen.
        switch (npc) {
        case 56:
            openTaskList();
            break;
        case 57:
            openShop();
            break;
        case 58:
            openForgeMenu();
            break;
        default:
            openUpgrade();
            break;
        }
    }

    private void updateService(int keys) {
        // Reached from update's default branch for screens 7 to 20; an unknown screen number does
        // nothing for that tick.
        switch (screenState[0]) {
        case SCREEN_STATUS:
            updateStatus(keys);
            break;
        case SCREEN_EQUIP_COMPARE:
            updateEquipCompare(keys);
            break;
        case SCREEN_EQUIP_SELECT:
            updateEquipSelect(keys);
            break;
        case SCREEN_FORGE_MENU:
            updateForgeMenu(keys);
            break;
        case SCREEN_ENHANCE:
            updateEnhance(keys);
            break;
        case SCREEN_WEAPON:
            updateWeapon(keys);
            break;
        case SCREEN_UPGRADE:
            updateUpgrade(keys);
            break;
        case SCREEN_SHOP:
            updateShop(keys);
            break;
        case SCREEN_SMS:
            updateSms(keys);
            break;
        case SCREEN_BOW:
            updateBow(keys);
            break;
        case SCREEN_TASK_LIST:
            updateTaskList(keys);
            break;
        case SCREEN_TASK_PAGE:
            updateTaskPage(keys);
            break;
        case SCREEN_STAGE:
            updateStage(keys);
            break;
        case SCREEN_FIELD:
            updateField(keys);
            break;
        default:
            break;
        }
    }

    private void renderService(Image[][] images) {
        // Mirrors updateService, so each service screen has a matching update and render method.
        switch (screenState[0]) {
        case SCREEN_STATUS:
            renderStatus(images);
            break;
        case SCREEN_EQUIP_COMPARE:
            renderEquipCompare(images);
            break;
        case SCREEN_EQUIP_SELECT:
            renderEquipSelect(images);
            break;
        case SCREEN_FORGE_MENU:
            renderForgeMenu(images);
            break;
        case SCREEN_ENHANCE:
            renderEnhance(images);
            break;
        case SCREEN_WEAPON:
            renderWeapon(images);
            break;
        case SCREEN_UPGRADE:
            renderUpgrade(images);
            break;
        case SCREEN_SHOP:
            renderShop(images);
            break;
        case SCREEN_SMS:
            renderSms(images);
            break;
        case SCREEN_BOW:
            renderBow(images);
            break;
        case SCREEN_TASK_LIST:
            renderTaskList(images);
            break;
        case SCREEN_TASK_PAGE:
            renderTaskPage(images);
            break;
        case SCREEN_STAGE:
            renderStage(images);
            break;
        case SCREEN_FIELD:
            renderField(images);
            break;
        default:
            break;
        }
    }

    // ---------------------------------------------------------------- 人物状态, 更换装备
    // 人物状态的页 (screenPage[0]): 0 道具, 1 装备, 2 任务
    static final int TAB_ITEMS = 0, TAB_EQUIP = 1, TAB_TASK = 2;
    // 道具栏: [0][0][2] 选中项, [0][2] 光标在窗口中的行, [0][3] 可见行数
    static final int BAG_ROWS = 3;
    /**
     * Passed to drawEquipPanel; nothing here writes it after creation.
     */
    final int[] bagPage = {0};
    final int[][][] bagCursor = new int[1][1][3];
    final int[][] bagWindow = new int[1][4];
    // 装备格子 (每行 6 个, 全部可见): [0] 列 [1] 列数 [2] 行 [3] 行数; 光标 [2] 为选中的记录
    static final int GRID_COLUMNS = 6;
    /**
     * [2] is the selected record, row * GRID_COLUMNS + column, recomputed by moveGrid.
     */
    final int[] boxCursor = new int[3];
    /**
     * {column, columns, row, rows}; the row count is set each time a grid opens.
     */
    final int[] boxGrid = {0, GRID_COLUMNS, 0, 2};
    // 确认框的选择: 1 是, 0 否
    int equipChoice;
    // 更换装备: 页 0 武器 (2), 1 项链 (3); 候选列表 (装备箱中该类的记录) 及其在装备箱中的位置
    static final int[] SELECT_STEPS = {2, 3};
    /**
     * Candidates for the current selection step, packed from the front in 7-short records; unused
     * records keep count 0 and cannot be chosen.
     */
    short[] selectList = {};
    int[] selectIndex = {};
    /**
     * True while the "change equipment?" box is open on the selection grid.
     */
    boolean selectAsk;
    /**
     * Screen and page restored when the last selection step is done.
     */
    int selectReturn, selectReturnPage;

    void openStatus() {
        // bagData is rebuilt from the inventory every time the screen opens, so it reflects
        // purchases and rewards.
        buildBag();
        bagCursor[0][0][2] = 0;
        bagWindow[0][2] = 0;
        // Visible rows are capped at BAG_ROWS; for example, 8 bag entries show 3 rows and 2
        // entries show 2.
        bagWindow[0][3] = Math.min(BAG_ROWS, bagData.length / 3);
        state[24] = 0;
        state[25] = 5;
        hint = null;
        setScreen(SCREEN_STATUS, TAB_ITEMS);
    }

    // 道具栏: 仓库中数量大于 0 的材料和道具 (属性类型 5..32 不算)
    void buildBag() {
        short[] bag = new short[inventory.length];
        int n = 0;
        // Only whole 3-short records are read; the i + 2 bound skips a trailing partial record.
        // Types 5 to 32 are attribute levels shown on the upgrade screen, and entries with count 0
        // are left out, so bagData can be shorter than inventory.
        for (int i = 0; i + 2 < inventory.length; i += 3) {
            if (inventory[i + 1] > 0 && (inventory[i] < 5 || inventory[i] > 32)) {
                bag[n++] = inventory[i];
                bag[n++] = inventory[i + 1];
                bag[n++] = 0;
            }
        }
        // The scratch array is sized for the worst case and then trimmed to the n shorts actually
        // used.
        bagData = new short[n];
        System.arraycopy(bag, 0, bagData, 0, n);
    }

    private void updateStatus(int keys) {
        int tab = screenPage[0];
        if ((keys & (K_LEFT | K_RIGHT)) != 0) {
            // Left adds 2 and right adds 1, modulo 3, so left from tab 0 gives tab 2 and right
            // from tab 2 gives tab 0. The scroll top resets for the new tab.
            screenPage[0] = (tab + ((keys & K_LEFT) != 0 ? 2 : 1)) % 3;
            state[24] = 0;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            enterTown();
        } else if (tab == TAB_ITEMS) {
            // 上下移动光标, 窗口跟着滚动
            moveInList(keys, bagCursor[0][0], bagWindow[0], bagData.length / 3);
        } else if (tab == TAB_EQUIP) {
            if ((keys & K_FIRE) != 0) {
                openEquipCompare();
            }
        } else if (taskLines != null) {
            // Same last-page rule as the help screen; the task tab pages 5 lines at a time, as set
            // in openStatus.
            int last = (taskLines.length - 1) / state[25] * state[25];
            if ((keys & K_UP) != 0 && state[24] > 0) {
                state[24] -= state[25];
            } else if ((keys & K_DOWN) != 0 && state[24] < last) {
                state[24] += state[25];
            }
        }
    }

    private void renderStatus(Image[][] images) {
        // Clears the cursor offsets that renderEquipCompare and renderEquipSelect write into the
        // shared player sprite.
        player.sprites[0][5] = 0;
        player.sprites[0][6] = 0;
        canvas.drawEquipPanel(images, screenPage[0], bagPage, null, null, regions, roleFrames, sequences, null, bagCursor,
                0, 0, bagWindow, 20, player);
    }

    // 装备比较: 页 0 选择, 1 "是否更换?", 2 "装备更换完成!"
    void openEquipCompare() {
        // Column, row and selection all start at 0. With 84 shorts in weaponTable there are 12
        // records, giving 12 / 6 = 2 rows.
        boxGrid[0] = boxGrid[2] = boxCursor[2] = 0;
        boxGrid[3] = weaponTable.length / 7 / GRID_COLUMNS;
        setScreen(SCREEN_EQUIP_COMPARE, 0);
    }

    private void updateEquipCompare(int keys) {
        // Page 1 is the yes/no box. Yes swaps the selected box record in and shows page 2, while
        // no or the right soft key returns to the grid.
        if (screenPage[0] == 1) {
            if ((keys & (K_LEFT | K_RIGHT)) != 0) {
                equipChoice = equipChoice == 1 ? 0 : 1;
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                screenPage[0] = 0;
            } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                if (equipChoice == 1) {
                    swapEquip(boxCursor[2] * 7);
                    screenPage[0] = 2;
                } else {
                    screenPage[0] = 0;
                }
            }
        } else if (screenPage[0] == 2) {
            if ((keys & (K_FIRE | K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
                screenPage[0] = 0;
            }
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            setScreen(SCREEN_STATUS, TAB_EQUIP);
        } else if ((keys & K_FIRE) != 0) {
            // Only a record with count above 0 can be chosen; pressing fire on an empty cell does
            // nothing.
            if (weaponTable[boxCursor[2] * 7 + 1] > 0) {
                equipChoice = 1;
                screenPage[0] = 1;
            }
        } else {
            moveGrid(keys, boxGrid, boxCursor);
        }
    }

    private void renderEquipCompare(Image[][] images) {
        // 光标精灵的偏移为格子左上角
        player.sprites[0][5] = 22;
        // Pixel offsets for the cursor on this grid; renderEquipSelect uses other values, so each
        // render sets its own.
        player.sprites[0][6] = 125;
        canvas.drawEquipCompare(images, weaponTable, player.weaponSlots, regions, roleFrames, sequences, boxCursor, 0, null,
                boxGrid, screenPage[0], equipChoice, player);
    }

    // 格子光标: 左右换列, 上下换行, 到边上循环
    private static void moveGrid(int keys, int[] grid, int[] cursor) {
        if ((keys & K_LEFT) != 0) {
            // Adding count - 1 wraps left and up without going negative: from column 0 of 6 it
            // goes to column 5.
            grid[0] = (grid[0] + grid[1] - 1) % grid[1];
        } else if ((keys & K_RIGHT) != 0) {
            grid[0] = (grid[0] + 1) % grid[1];
        } else if ((keys & K_UP) != 0) {
            grid[2] = (grid[2] + grid[3] - 1) % grid[3];
        } else if ((keys & K_DOWN) != 0) {
            grid[2] = (grid[2] + 1) % grid[3];
        }
        // Recomputed on every call, even without a key, so cursor[2] matches the grid. For
        // example, row 1 and column 2 give 1 * 6 + 2 = 8.
        cursor[2] = grid[2] * grid[1] + grid[0];
    }

    // 装备箱 offset 处的记录换上, 原来装备的同类记录放回装备箱的这个位置
    void swapEquip(int offset) {
        // The equipment category is the hundreds digit of the id: 0 for weapons, 1 for amulets and
        // 2 for necklaces.
        int cat = weaponTable[offset] / 100;
        short[] worn = player.weaponSlots[cat];
        short[] taken = new short[7];
        // The box record is copied out first, because the loop below overwrites those 7 shorts.
        System.arraycopy(weaponTable, offset, taken, 0, 7);
        for (int i = 0; i < 7; i++) {
            // If something real was worn, its record moves into the box cell. Otherwise the cell
            // is zeroed, and the next step marks its id -1 as empty.
            weaponTable[offset + i] = worn[0] >= 0 && worn[1] > 0 ? worn[i] : 0;
        }
        if (worn[0] < 0 || worn[1] <= 0) {
            weaponTable[offset] = -1;
        }
        // The slot receives the copied array, so later changes to weaponTable do not reach the
        // worn item.
        player.weaponSlots[cat] = taken;
        equipChanged();
    }

    // 护符和项链带来的防御 (含等级加成) attributes[3], 冰耐 [4], 火耐 [5]
    void armorChanged() {
        // Starts at category 1 because weapons add no defence. local is the position within the
        // category's table; for example, the second necklace (local 1) at level 3 gives 6 + 3 * 2
        // = 12 defence.
        int defence = 0, fire = 0, ice = 0;
        for (int cat = 1; cat < player.weaponSlots.length; cat++) {
            short[] worn = player.weaponSlots[cat];
            if (worn[0] >= 0 && worn[1] > 0) {
                int local = worn[0] - CATEGORY_BASE[cat];
                defence += equipStats[cat][local][0] + enhanceDefense(local, worn[2]);
                fire += equipStats[cat][local][1];
                ice += equipStats[cat][local][2];
            }
        }
        player.attributes[3] = defence;
        // equipStats lists fire before ice, but the attributes keep ice at [4] and fire at [5].
        player.attributes[4] = ice;
        player.attributes[5] = fire;
    }

    // 更换装备, 结束后回到 returnScreen (打开时的页)
    void openEquipSelect(int returnScreen) {
        // Remembers the screen to return to and the page that was current, so the task page can
        // get its departure box back.
        selectReturn = returnScreen;
        selectReturnPage = screenPage[0];
        openSelectStep(0);
    }

    // 第 step 步: 0 武器, 1 项链; 之后回到打开时的画面
    private void openSelectStep(int step) {
        if (step >= SELECT_STEPS.length) {
            setScreen(selectReturn, selectReturnPage);
            return;
        }
        // Step 0 lists weapons (category 0) and step 1 lists necklaces (category 2); amulets are
        // not offered.
        int cat = step == 0 ? 0 : 2;
        selectList = new short[weaponTable.length];
        selectIndex = new int[weaponTable.length / 7];
        int n = 0;
        for (int off = 0; off < weaponTable.length; off += 7) {
            // Every record first marks its own position empty. Matches are then packed from the
            // front, which is never past the current position. For example, matches at box records
            // 3 and 7 land in list rows 0 and 1, with selectIndex {21, 49}.
            selectList[off] = -1;
            if (weaponTable[off + 1] > 0 && weaponTable[off] / 100 == cat) {
                System.arraycopy(weaponTable, off, selectList, n * 7, 7);
                selectIndex[n++] = off;
            }
        }
        boxGrid[0] = boxGrid[2] = boxCursor[2] = 0;
        // The row count comes from the full 12 positions, giving 2 rows, however many candidates
        // matched.
        boxGrid[3] = selectIndex.length / GRID_COLUMNS;
        selectAsk = false;
        setScreen(SCREEN_EQUIP_SELECT, step);
    }

    private void updateEquipSelect(int keys) {
        if (selectAsk) {
            if ((keys & (K_LEFT | K_RIGHT)) != 0) {
                equipChoice = equipChoice == 1 ? 0 : 1;
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                selectAsk = false;
            } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                selectAsk = false;
                if (equipChoice == 1) {
                    // selectIndex maps the list row back to its weaponTable offset. A successful
                    // swap moves on to the next step, while "no" keeps this grid open.
                    swapEquip(selectIndex[boxCursor[2]]);
                    openSelectStep(screenPage[0] + 1);
                }
            }
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            // The right soft key skips this step without changing anything.
            openSelectStep(screenPage[0] + 1);
        } else if ((keys & K_FIRE) != 0) {
            if (selectList[boxCursor[2] * 7 + 1] > 0) {
                equipChoice = 1;
                selectAsk = true;
            }
        } else {
            moveGrid(keys, boxGrid, boxCursor);
        }
    }

    private void renderEquipSelect(Image[][] images) {
        player.sprites[0][5] = 24;
        player.sprites[0][6] = 53;
        // When the box is open, the step's SELECT_STEPS value is passed as the box number, and 0
        // is passed otherwise.
        canvas.drawEquipSelect(images, selectList, player.weaponSlots, regions, roleFrames, sequences, boxCursor, screenPage[0],
                SELECT_STEPS, boxGrid, selectAsk ? SELECT_STEPS[screenPage[0]] : 0, equipChoice, player);
    }

    // ---------------------------------------------------------------- 锻造, 属性升级

    // 锻造菜单的项 (MENU_NAMES 的下标): 装备加工, 武器加工; forgeCursor[2] 为选中项
    final short[] forgeEntries = {4, 5};
    final int[] forgeCursor = new int[3];
    // 进度框走完的帧数 (state[18], 至少为 2)
    static final int FORGE_TICKS = 10;
    // 当前画面的提示框, 0 键切换的显示 (0 属性 1 材料), 确认框的选择 (1 是 0 否)
    int forgeBox;
    int forgeView;
    int forgeChoice;

    // 装备加工的列表, 每条 7 个 short: 编号, 等级, 装备箱位置, 附魔 x3, 0;
    // 已装备的一条在最前: 编号, 数量, 等级, 附魔 x3, 1
    short[] necklaceList = {};
    // [0][0] = {选中的编号, 0, 选中项}; 列表行 {0, 每页条数, 光标行, 可见行数}
    final int[][][] enhanceCursor = new int[1][1][3];
    final int[] enhancePage = new int[1];
    /**
     * {0, items per page, cursor row, visible rows}; the window shows 4 rows.
     */
    final int[] enhanceRows = {0, 1, 0, 4};

    // 武器加工: 模式 0 升级 1 附魔; 各模式的页; [模式][页] = {选中的值, 0, 选中项}; 各页的列表行
    // 武器列表是 itemSlots (已装备的武器在最前), 两个模式选中同一把武器
    int weaponMode;
    /**
     * weaponPages[mode] is the page within each mode. Only the enchant mode goes beyond page 0.
     */
    final int[] weaponPages = new int[2];
    /**
     * [mode][page] cursors. Page 0 of both modes is kept on the same weapon by refreshWeapon and
     * updateWeapon.
     */
    final int[][][] weaponCursor = new int[2][3][3];
    /**
     * One row window per page, shared by both modes.
     */
    final int[][] weaponRows = {{0, 1, 0, 4}, {0, 1, 0, 4}, {0, 1, 0, 4}};
    // 选中武器的附魔位置和可选的附魔, 每条 7 个 short, [0] = 属性*100+等级 (等级 0 为空)
    short[] socketList = {};
    short[] enchantList = {};
    // 附魔成功率 (百分比), 按附魔后的等级; 失败时材料和金钱照样扣除
    public int[] enchantRates = {0, 100, 90, 75, 60, 50};
    /**
     * Fixed seed, so the sequence of success rolls repeats each time a GameData is created.
     */
    public java.util.Random enchantRandom = new java.util.Random(20);
    // 列表光标 (玩家的光标) 和模式两边的箭头
    final BattleData weaponActor = new BattleData();

    // 属性升级的列表, 每条 3 个 short: 类型, 0, 在 inventory 中的位置 (+2 为等级)
    short[] upgradeList = {};
    final int[][][] upgradeCursor = new int[1][1][3];
    final int[] upgradePage = new int[1];
    final int[] upgradeRows = {0, 1, 0, 4};

    void openForgeMenu() {
        forgeCursor[2] = 0;
        setScreen(SCREEN_FORGE_MENU, 0);
    }

    private void updateForgeMenu(int keys) {
        if ((keys & K_UP) != 0) {
            forgeCursor[2] = (forgeCursor[2] + forgeEntries.length - 1) % forgeEntries.length;
        } else if ((keys & K_DOWN) != 0) {
            forgeCursor[2] = (forgeCursor[2] + 1) % forgeEntries.length;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            enterTown();
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            forgeBox = 0;
            forgeView = 0;
            if (forgeCursor[2] == 0) {
                // The selection is reset before refreshEnhance clamps it against the rebuilt list.
                enhanceCursor[0][0][2] = enhanceRows[2] = 0;
                setScreen(SCREEN_ENHANCE, 0);
                refreshEnhance();
            } else {
                // Both modes start on page 0 with every cursor and row window at the top.
                weaponMode = weaponPages[0] = weaponPages[1] = 0;
                for (int m = 0; m < 2; m++) {
                    for (int p = 0; p < 3; p++) {
                        weaponCursor[m][p][2] = weaponRows[p][2] = 0;
                    }
                }
                state[87] = 1;
                // The actor shares the player's sprite array at [0] (the same object), while [5]
                // and [6] get their own cursor sprites.
                weaponActor.sprites[0] = player.sprites[0];
                weaponActor.sprites[5] = cursorSprite(2, 0);
                weaponActor.sprites[6] = cursorSprite(3, 0);
                setScreen(SCREEN_WEAPON, 0);
                refreshWeapon();
            }
        }
    }

    private void renderForgeMenu(Image[][] images) {
        canvas.drawBackground(images, 0);
        canvas.drawForgeMenu(images, regions, roleFrames, forgeEntries, 0, forgeCursor);
    }

    // 提示框打开时的按键: 进度框 (编号 progressBox) 每帧前进, 走完的那一帧返回 true;
    // 走完后和其他提示框一样按确定或软键关闭
    private boolean runBox(int keys, int progressBox) {
        // With state[18] at 10, the first nine ticks raise state[17] and return false, and the
        // tick that makes it 10 returns true exactly once. Keys are ignored while the box is still
        // running. After that, this branch is skipped and any confirm or soft key closes the box.
        if (forgeBox == progressBox && state[17] < state[18]) {
            return ++state[17] >= state[18];
        }
        if ((keys & (K_FIRE | K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
            forgeBox = 0;
        }
        return false;
    }

    private void startProgress(int box) {
        forgeBox = box;
        state[17] = 0;
        state[18] = FORGE_TICKS;
    }

    // 上下键移动选中项 cursor[2]; 光标行 rows[2] 跟着移动, 到窗口边上时列表滚动
    private static void moveInList(int keys, int[] cursor, int[] rows, int count) {
        // For example, with 6 items and 4 visible rows, pressing down on item 3 at row 3 selects
        // item 4 but leaves the row at 3, so the window scrolls by one.
        if ((keys & K_UP) != 0 && cursor[2] > 0) {
            cursor[2]--;
            if (rows[2] > 0) {
                rows[2]--;
            }
        } else if ((keys & K_DOWN) != 0 && cursor[2] < count - 1) {
            cursor[2]++;
            if (rows[2] < Math.min(rows[3], count) - 1) {
                rows[2]++;
            }
        }
    }

    // 列表重建后让选中项留在列表内, 窗口 (选中项 - 光标行起的可见行) 不超出列表
    private static void clampList(int[] cursor, int[] rows, int count) {
        // Keeps the selection valid after a rebuild. With count 2, cursor 5 and row 3, the cursor
        // becomes 1 and the row becomes max(min(3, 1), 1 - 2 + 2) = 1.
        if (cursor[2] >= count) {
            cursor[2] = Math.max(0, count - 1);
        }
        // The lower bound keeps the window full at the end of the list. With count 6, cursor 5 and
        // row 0, the row becomes max(0, 5 - 6 + 4) = 3.
        rows[2] = Math.max(Math.min(rows[2], cursor[2]), cursor[2] - count + Math.min(rows[3], count));
    }

    // 加工列表: 已装备的 category 类装备在前 ([6] = 1, [2] 为等级), 然后是装备箱中的 ([1] 为等级, [2] 为箱中位置)
    private short[] forgeList(int category) {
        java.util.Vector rows = new java.util.Vector();
        short[] slot = player.weaponSlots[category];
        if (slot[0] >= 0 && slot[1] > 0) {
            // The worn item's record is copied as id, count, level and three enchant values, with
            // marker 1 in [6].
            rows.addElement(new short[] {slot[0], slot[1], slot[2], slot[3], slot[4], slot[5], 1});
        }
        for (int i = 0; i < weaponTable.length; i += 7) {
            if (weaponTable[i] >= 0 && weaponTable[i + 1] > 0 && weaponTable[i] / 100 == category) {
                // Box rows store the level in [1] and the record's weaponTable offset (at most 77)
                // in [2], which sourceOffset hands back for rows marked 0.
                rows.addElement(new short[] {weaponTable[i], weaponTable[i + 2], (short) i, weaponTable[i + 3],
                        weaponTable[i + 4], weaponTable[i + 5], 0});
            }
        }
        short[] list = new short[rows.size() * 7];
        for (int r = 0; r < rows.size(); r++) {
            System.arraycopy(rows.elementAt(r), 0, list, r * 7, 7);
        }
        return list;
    }

    // 列表第 row 条的装备记录: 所在的数组 (已装备的槽或装备箱) 和其中的位置
    private short[] sourceOf(short[] list, int row, int category) {
        // Returns the live array, so writes through it change the worn slot or the box directly.
        return list[row * 7 + 6] == 1 ? player.weaponSlots[category] : weaponTable;
    }

    private static int sourceOffset(short[] list, int row) {
        // A worn slot is a record of its own and starts at 0.
        return list[row * 7 + 6] == 1 ? 0 : list[row * 7 + 2];
    }

    // 费用表一行: end 之前为 (材料编号, 数量) 对, 最后一项为金钱
    private boolean hasMaterials(int[] cost, int end) {
        // Each pair is checked against the total of every inventory record with that id. For
        // example, {0, 2, 4, 1} with end 4 needs two of item 0 and one of item 4.
        for (int k = 0; k < end; k += 2) {
            if (countItem(cost[k], inventory) < cost[k + 1]) {
                return false;
            }
        }
        return true;
    }

    private void takeCosts(int[] cost, int end) {
        for (int k = 0; k < end; k += 2) {
            int need = cost[k + 1];
            // Takes the needed quantity from matching records in order, taking no more than each
            // one holds. Records that reach 0 stay in the inventory.
            for (int i = 0; i + 2 < inventory.length && need > 0; i += 3) {
                if (inventory[i] == cost[k]) {
                    int take = Math.min(need, inventory[i + 1]);
                    inventory[i + 1] -= take;
                    need -= take;
                }
            }
        }
        // Gold is always the last entry of the full row, not the entry at end.
        player.funds[0] -= cost[cost.length - 1];
    }

    // ---- 装备加工

    private void refreshEnhance() {
        necklaceList = forgeList(2);
        int[] cursor = enhanceCursor[0][0];
        clampList(cursor, enhanceRows, necklaceList.length / 7);
        // cursor[0] holds the selected necklace's id for drawing, or 0 when the list is empty.
        cursor[0] = necklaceList.length > 0 ? necklaceList[cursor[2] * 7] : 0;
    }

    private void updateEnhance(int keys) {
        int row = enhanceCursor[0][0][2];
        if (forgeBox != 0) {
            // Box 4 is the progress box. The necklace changes on the tick it completes, and the
            // list is rebuilt to show the new level.
            if (runBox(keys, 4)) {
                enhance(row);
                refreshEnhance();
            }
            return;
        }
        if ((keys & K_NUM0) != 0) {
            forgeView ^= 1;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            setScreen(SCREEN_FORGE_MENU, 0);
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0 && necklaceList.length > 0) {
            // The result code becomes the box to show, so failure codes open their message box.
            // Only code 4 starts the progress bar.
            forgeBox = checkEnhance(row);
            if (forgeBox == 4) {
                startProgress(4);
            }
        } else {
            moveInList(keys, enhanceCursor[0][0], enhanceRows, necklaceList.length / 7);
        }
        // Rebuilt every tick so the list and cursor[0] follow any change.
        refreshEnhance();
    }

    // 能否强化第 row 条项链: 6 已经满级, 2 材料不足, 5 余额不足,
    // 3 装备箱已满 (10 级升为下一件装备时要在装备箱中加工, 需要一个空位), 可以时为 4
    private int checkEnhance(int row) {
        short[] record = sourceOf(necklaceList, row, 2);
        int at = sourceOffset(necklaceList, row);
        // recipes rows hold material pairs, then a next-item marker at length - 3, a reserved
        // value and gold at the end.
        int[] recipe = recipes[2][record[at] - CATEGORY_BASE[2]];
        // A level-10 necklace whose recipe marker is -1 has nothing further to become.
        if (record[at + 2] >= 10 && recipe[recipe.length - 3] == -1) {
            return 6;
        }
        if (!hasMaterials(recipe, recipe.length - 3)) {
            return 2;
        }
        if (player.funds[0] < recipe[recipe.length - 1]) {
            return 5;
        }
        if (record[at + 2] >= 10) {
            int free = 0;
            for (int i = 0; i < weaponTable.length; i += 7) {
                if (weaponTable[i] < 0 || weaponTable[i + 1] <= 0) {
                    free++;
                }
            }
            if (free == 0) {
                return 3;
            }
        }
        return 4;
    }

    // 强化完成: 扣除材料和金钱, 等级加一; 10 级时变为下一件装备的 1 级; 已装备的项链的防御随之更新
    private void enhance(int row) {
        short[] record = sourceOf(necklaceList, row, 2);
        int at = sourceOffset(necklaceList, row);
        int[] recipe = recipes[2][record[at] - CATEGORY_BASE[2]];
        takeCosts(recipe, recipe.length - 3);
        // At level 10, record[at]++ turns the necklace into the next id of its category (200
        // becomes 201, for example) at level 1.
        if (record[at + 2] >= 10) {
            record[at]++;
            record[at + 2] = 1;
        } else {
            record[at + 2]++;
        }
        // Recomputed even when the changed necklace was in the box; only worn pieces count.
        armorChanged();
    }

    private void renderEnhance(Image[][] images) {
        canvas.drawEnhanceScreen(images, 0, enhancePage, necklaceList, regions, roleFrames, sequences, null,
                enhanceCursor, forgeBox, forgeView, enhanceRows, player);
    }

    // ---- 武器升级, 武器附魔

    private void refreshWeapon() {
        itemSlots = forgeList(0);
        int[] weapon = weaponCursor[1][0];
        // Upgrade and enchant share one weapon row. The enchant-mode cursor is clamped first and
        // then copied into the upgrade cursor.
        clampList(weapon, weaponRows[0], itemSlots.length / 7);
        weaponCursor[0][0][2] = weapon[2];
        weapon[0] = weaponCursor[0][0][0] = itemSlots[weapon[2] * 7];
        // 选中武器的附魔位置
        int sockets = equipInfo[weapon[0]][5];
        socketList = new short[sockets * 7];
        for (int s = 0; s < sockets; s++) {
            // Socket values come from enchant fields [3] to [5] of the list row, encoded as
            // element * 100 + level.
            socketList[s * 7] = itemSlots[weapon[2] * 7 + 3 + s];
        }
        int[] socket = weaponCursor[1][1];
        clampList(socket, weaponRows[1], sockets);
        socket[0] = sockets > 0 ? socketList[socket[2] * 7] : 0;
        // 可选的附魔: 每种属性一条, 与该位置的属性相同时为下一级, 否则为 1 级
        enchantList = new short[enchantCosts.length * 7];
        for (int e = 0; e < enchantCosts.length; e++) {
            // A socket holding 2 (fire level 2) offers 3 for fire and 101 (ice level 1) for ice. A
            // socket holding 102 offers 1 and 103, and an empty socket offers 1 and 101.
            int level = socket[0] / 100 == e && socket[0] % 100 > 0 ? socket[0] % 100 + 1 : 1;
            enchantList[e * 7] = (short) (e * 100 + level);
        }
        int[] enchant = weaponCursor[1][2];
        clampList(enchant, weaponRows[2], enchantCosts.length);
        enchant[0] = enchantList[enchant[2] * 7];
    }

    private void updateWeapon(int keys) {
        int mode = weaponMode;
        int page = weaponPages[mode];
        // Box 99 is the yes/no confirmation. Confirming runs the check, whose result code becomes
        // the next box.
        if (forgeBox == 99) {
            if ((keys & (K_LEFT | K_RIGHT)) != 0) {
                forgeChoice ^= 1;
            } else if ((keys & K_SOFT_RIGHT) != 0 || (keys & (K_FIRE | K_SOFT_LEFT)) != 0 && forgeChoice != 1) {
                forgeBox = 0;
            } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                // checkEnchant may already have taken the costs (code 3, failed roll), so the list
                // is refreshed right after.
                forgeBox = mode == 0 ? checkWeaponUpgrade() : checkEnchant();
                if (forgeBox == 1) {
                    startProgress(1);
                }
                refreshWeapon();
            }
            return;
        }
        if (forgeBox != 0) {
            // Progress box 1 applies the upgrade or the enchant once, on the tick it completes.
            if (runBox(keys, 1)) {
                if (mode == 0) {
                    upgradeWeapon();
                } else {
                    enchant();
                }
                refreshWeapon();
            }
            return;
        }
        if ((keys & (K_LEFT | K_RIGHT)) != 0) {
            // Switching modes keeps each mode's page and cursors; only the 0-key view resets.
            weaponMode ^= 1;
            forgeView = 0;
        } else if ((keys & K_NUM0) != 0) {
            forgeView ^= 1;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            // The right soft key steps back one page within the enchant flow, and leaves to the
            // forge menu from page 0.
            if (page > 0) {
                weaponPages[mode]--;
            } else {
                setScreen(SCREEN_FORGE_MENU, 0);
            }
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            // Enchanting goes from weapon to socket to enchant, resetting the next page's cursor
            // each time. Upgrading asks for confirmation straight from page 0.
            if (mode == 1 && page < 2) {
                // 附魔: 武器 -> 附魔位置 -> 附魔
                weaponPages[1]++;
                weaponCursor[1][page + 1][2] = weaponRows[page + 1][2] = 0;
                forgeView = 0;
            } else {
                forgeBox = 99;
                forgeChoice = 1;
            }
        } else {
            // Page 0 counts weapons, page 1 counts sockets and page 2 counts enchant choices, each
            // 7 shorts per row.
            int count = page == 0 ? itemSlots.length / 7 : (page == 1 ? socketList : enchantList).length / 7;
            moveInList(keys, weaponCursor[mode][page], weaponRows[page], count);
            if (page == 0) {
                // Moving on page 0 copies the row to the other mode, so both modes stay on the
                // same weapon.
                weaponCursor[1 - mode][0][2] = weaponCursor[mode][0][2];
            }
        }
        refreshWeapon();
    }

    // 能否升级选中的武器: 5 已经满级, 2 材料不足, 3 余额不足, 可以时为 1
    private int checkWeaponUpgrade() {
        int row = weaponCursor[0][0][2];
        short[] record = sourceOf(itemSlots, row, 0);
        int at = sourceOffset(itemSlots, row);
        // upgradeTable rows hold two material pairs, three reserved values and gold, so length - 4
        // limits the check to the pairs.
        int[] cost = upgradeTable[record[at]][0];
        if (record[at + 2] >= 10 && upgradeTable[record[at]][1][0] == -1) {
            return 5;
        }
        if (!hasMaterials(cost, cost.length - 4)) {
            return 2;
        }
        if (player.funds[0] < cost[cost.length - 1]) {
            return 3;
        }
        return 1;
    }

    // 升级完成: 扣除材料和金钱, 等级加一; 10 级时变为下一件武器的 1 级
    private void upgradeWeapon() {
        int row = weaponCursor[0][0][2];
        short[] record = sourceOf(itemSlots, row, 0);
        int at = sourceOffset(itemSlots, row);
        int[] cost = upgradeTable[record[at]][0];
        takeCosts(cost, cost.length - 4);
        if (record[at + 2] >= 10) {
            // At level 10 the weapon becomes the one named in upgradeTable[id][1][0], at level 1;
            // for example, weapon 0 becomes weapon 1.
            record[at] = (short) upgradeTable[record[at]][1][0];
            record[at + 2] = 1;
        } else {
            record[at + 2]++;
        }
        // Compares array identity. Only when the worn slot itself changed do the attack values
        // need recomputing.
        if (record == player.weaponSlots[0]) {
            equipChanged();
        }
    }

    // 能否附魔: 4 已经满级, 2 材料不足, 5 余额不足,
    // 3 附魔失败 (按 enchantRates 的成功率, 材料和金钱已扣除), 可以时为 1
    private int checkEnchant() {
        // The selected value is the socket's level after enchanting, encoded as element * 100 +
        // level.
        int value = weaponCursor[1][2][0];
        int element = value / 100;
        int level = value % 100;
        // enchantCosts rows have 6 entries (levels 0 to 5), so a target level of 6 or more returns
        // 4.
        if (level >= enchantCosts[element].length) {
            return 4;
        }
        int[] cost = enchantCosts[element][level];
        if (!hasMaterials(cost, cost.length - 2)) {
            return 2;
        }
        if (player.funds[0] < cost[cost.length - 1]) {
            return 5;
        }
        // nextInt(100) gives 0 to 99. At target level 3 the rate is 75, so rolls from 75 to 99
        // fail, and a failed attempt still pays its costs.
        if (enchantRandom.nextInt(100) >= enchantRates[level]) {
            takeCosts(cost, cost.length - 2);
            return 3;
        }
        return 1;
    }

    // 附魔完成: 扣除材料和金钱, 选中的附魔位置变为新的值
    private void enchant() {
        int value = weaponCursor[1][2][0];
        int[] cost = enchantCosts[value / 100][value % 100];
        takeCosts(cost, cost.length - 2);
        int row = weaponCursor[1][0][2];
        // Writes into field 3 + socket of the weapon's record, in the worn slot or in the box.
        sourceOf(itemSlots, row, 0)[sourceOffset(itemSlots, row) + 3 + weaponCursor[1][1][2]] = (short) value;
    }

    private void renderWeapon(Image[][] images) {
        // 附魔的第 3 页从 parentList 读所选附魔位置的值, 所以这一页传附魔位置列表
        boolean last = weaponMode == 1 && weaponPages[1] == 2;
        canvas.drawWeaponPanel(images, weaponMode, weaponPages, last ? socketList : itemSlots,
                last ? enchantList : socketList, regions, roleFrames, sequences, null, weaponCursor,
                forgeBox, forgeView, weaponRows, forgeChoice, weaponActor);
    }

    // ---- 属性升级

    void openUpgrade() {
        forgeBox = 0;
        forgeView = 0;
        upgradeCursor[0][0][2] = upgradeRows[2] = 0;
        setScreen(SCREEN_UPGRADE, 0);
        refreshUpgrade();
    }

    // 属性升级的列表: inventory 中类型 5..32 的记录
    private void refreshUpgrade() {
        // Two passes: one counts the matching records so the list can be sized exactly, and one
        // fills it. Field [1] of each entry stays 0.
        int count = 0;
        for (int i = 0; i + 2 < inventory.length; i += 3) {
            if (inventory[i] >= 5 && inventory[i] <= 32) {
                count++;
            }
        }
        upgradeList = new short[count * 3];
        for (int i = 0, n = 0; i + 2 < inventory.length; i += 3) {
            if (inventory[i] >= 5 && inventory[i] <= 32) {
                upgradeList[n] = inventory[i];
                upgradeList[n + 2] = (short) i;
                n += 3;
            }
        }
        int[] cursor = upgradeCursor[0][0];
        clampList(cursor, upgradeRows, count);
        cursor[0] = count > 0 ? upgradeList[cursor[2] * 3] : 0;
    }

    private void updateUpgrade(int keys) {
        int row = upgradeCursor[0][0][2];
        if (forgeBox != 0) {
            if (runBox(keys, 1)) {
                // Costs are keyed by the attribute type, and only the first pair of each row is
                // checked.
                int[] cost = upgradeCosts[upgradeList[row * 3]];
                takeCosts(cost, cost.length - 4);
                int at = upgradeList[row * 3 + 2] + 2;
                // The level short sits 2 after the record's inventory position; for example, level
                // 2 becomes 3.
                inventory[at] = (short) nextUpgrade(upgradeList[row * 3], inventory[at])[1];
                // Recomputes attack, maximum health and defence from the new levels, and refills
                // health.
                attributesChanged();
            }
            return;
        }
        if ((keys & K_NUM0) != 0) {
            forgeView ^= 1;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            enterTown();
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0 && upgradeList.length > 0) {
            forgeBox = checkUpgrade(row);
            if (forgeBox == 1) {
                startProgress(1);
            }
        } else {
            moveInList(keys, upgradeCursor[0][0], upgradeRows, upgradeList.length / 3);
        }
        refreshUpgrade();
    }

    // 能否升级第 row 条属性: 5 已经满级, 4 升级材料不足, 3 金钱不足, 可以时为 1
    private int checkUpgrade(int row) {
        int type = upgradeList[row * 3];
        int[] cost = upgradeCosts[type];
        // Levels stop at 5; nextUpgrade returns -1 in [0] at that point.
        if (nextUpgrade(type, inventory[upgradeList[row * 3 + 2] + 2])[0] < 0) {
            return 5;
        }
        if (!hasMaterials(cost, cost.length - 4)) {
            return 4;
        }
        if (player.funds[0] < cost[cost.length - 1]) {
            return 3;
        }
        return 1;
    }

    private void renderUpgrade(Image[][] images) {
        canvas.drawUpgradePanel(images, 0, upgradePage, upgradeList, regions, roleFrames, sequences, null,
                upgradeCursor, forgeBox, forgeView, upgradeRows, player);
    }

    // ---------------------------------------------------------------- 商店

    // 商店的物品与价格对: 编号, 价格; 负的价格为限购一次的物品 (显示绝对值)
    int[] shopItems = {41, 30, 58, 60, 33, 300, 34, 300, 3, 80, 4, -120};
    // [0][2] 选中的物品, [1][0] 购买数量, [1][2] 数量页滚动条的位置 (同选中的物品)
    final int[][] shopCursor = new int[2][3];
    // [2] 光标所在的行, [3] 显示的行数
    final int[] shopRows = new int[4];
    // 提示框: 1 金钱不足, 2 购买成功, 3 护符不能再购买, 4 已放入道具箱, 5 已经购买过
    int shopResult;
    // 提示语句的 x 坐标 (从右向左滚动)
    int hintX;
    // 已经买过的限购物品
    short[] boughtItems = {};
    static final String[] SHOP_HINTS = {"上下键选择物品, 确定键选择数量", "左右键改变数量, 确定键购买"};

    void openShop() {
        shopCursor[0][2] = 0;
        shopRows[2] = 0;
        // Shows at most 5 rows; with the 6 items listed, the window scrolls.
        shopRows[3] = Math.min(5, shopItems.length / 2);
        shopResult = 0;
        player.sprites[0][5] = 0;
        player.sprites[0][6] = 0;
        showShopTab(0);
    }

    // 商店的页: 0 物品列表, 1 购买数量
    private void showShopTab(int tab) {
        setScreen(SCREEN_SHOP, tab);
        hint = SHOP_HINTS[tab];
        // The hint restarts at x 240 each time the page changes.
        hintX = 240;
    }

    private void updateShop(int keys) {
        // The hint scrolls 3 pixels per tick and restarts at 240 once it has moved left past x 0
        // by its own width.
        hintX = hintX < -FONT.stringWidth(hint) ? 240 : hintX - 3;
        // While a result box is shown, only a confirm or soft key is accepted, and it returns to
        // the item list.
        if (shopResult > 0) {
            if ((keys & (K_FIRE | K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
                shopResult = 0;
                showShopTab(0);
            }
            return;
        }
        int count = shopItems.length / 2;
        int sel = shopCursor[0][2];
        if (screenPage[0] == 0) {
            if ((keys & K_UP) != 0) {
                shopCursor[0][2] = (sel + count - 1) % count;
                // Up from the first item wraps to the last and puts the highlight on the bottom
                // visible row; with 6 items and 5 rows, the row becomes 4.
                shopRows[2] = sel == 0 ? shopRows[3] - 1 : Math.max(0, shopRows[2] - 1);
            } else if ((keys & K_DOWN) != 0) {
                shopCursor[0][2] = (sel + 1) % count;
                // Down from the last item wraps to the first and moves the highlight to row 0.
                shopRows[2] = sel == count - 1 ? 0 : Math.min(shopRows[3] - 1, shopRows[2] + 1);
            } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                shopCursor[1][0] = 1;
                shopCursor[1][2] = sel;
                showShopTab(1);
            } else if ((keys & K_NUM0) != 0) {
                openSms();
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                enterTown();
            }
            return;
        }
        int id = shopItems[sel * 2];
        // 编号 32 以上的普通道具可以改变数量, 护符和限购物品只买一个
        boolean many = id > 32 && shopItems[sel * 2 + 1] > 0 && shopEquipment(id) < 0;
        if ((keys & K_LEFT) != 0 && many && shopCursor[1][0] > 1) {
            shopCursor[1][0]--;
        } else if ((keys & K_RIGHT) != 0 && many && shopCursor[1][0] < 99) {
            shopCursor[1][0]++;
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            buy(id, shopItems[sel * 2 + 1], shopCursor[1][0]);
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            showShopTab(0);
        }
    }

    // 购买 count 个物品 id: 先查护符和限购, 再查金钱
    private void buy(int id, int price, int count) {
        // A negative price marks a one-time item; the cost uses its absolute value.
        int cost = count * Math.abs(price);
        int equipment = shopEquipment(id);
        if (equipment >= 0 && ownsEquipment(equipment)) {
            shopResult = 3;
        } else if (price < 0 && indexOf(id, boughtItems) >= 0) {
            shopResult = 5;
        } else if (cost > player.funds[0]) {
            shopResult = 1;
        } else if (equipment >= 0) {
            // When the box is full, nothing is charged and shopResult stays 0, so no result box
            // opens.
            if (addToBox(equipment) < 0) {
                return;
            }
            player.funds[0] -= cost;
            shopResult = 4;
        } else {
            addBagItem(id, count);
            if (price < 0) {
                // The id is appended to the one-time list, which saveGame stores.
                short[] bought = new short[boughtItems.length + 1];
                System.arraycopy(boughtItems, 0, bought, 0, boughtItems.length);
                bought[boughtItems.length] = (short) id;
                boughtItems = bought;
            }
            player.funds[0] -= cost;
            shopResult = 2;
        }
    }

    // 道具 33 34 是护符, 买到的是装备 100 101; 其他道具为 -1
    private static int shopEquipment(int id) {
        // Maps ids 33 and 34 to the amulet ids; every other item returns -1.
        return id == 33 || id == 34 ? CATEGORY_BASE[1] + id - 33 : -1;
    }

    // 已装备或装备箱中有该装备
    private boolean ownsEquipment(int equipment) {
        // Checks the worn slot of the item's category first, then any box record with count above
        // 0.
        if (player.weaponSlots[equipment / 100][0] == equipment) {
            return true;
        }
        for (int i = 0; i < weaponTable.length; i += 7) {
            if (weaponTable[i] == equipment && weaponTable[i + 1] > 0) {
                return true;
            }
        }
        return false;
    }

    // 装备箱第一个空位的记录位置, 已满时为 -1
    private int freeBoxSlot() {
        for (int i = 0; i < weaponTable.length; i += 7) {
            // A record counts as free when its count is 0 or less, whatever id it still carries.
            if (weaponTable[i + 1] <= 0) {
                return i;
            }
        }
        return -1;
    }

    // 把 1 级的装备放入装备箱的空位, 返回记录的位置; 装备箱已满时为 -1
    private int addToBox(int equipment) {
        int i = freeBoxSlot();
        if (i >= 0) {
            // A new record is count 1, level 1, with no enchants.
            short[] record = {(short) equipment, 1, 1, 0, 0, 0, 0};
            System.arraycopy(record, 0, weaponTable, i, 7);
        }
        return i;
    }

    // 道具仓库加上 count 个 id
    private void addBagItem(int id, int count) {
        // Adds to the first record with this id, otherwise appends {id, count, 0}.
        for (int i = 0; i < inventory.length; i += 3) {
            if (inventory[i] == id) {
                inventory[i + 1] += count;
                return;
            }
        }
        short[] store = new short[inventory.length + 3];
        System.arraycopy(inventory, 0, store, 0, inventory.length);
        store[inventory.length] = (short) id;
        store[inventory.length + 1] = (short) count;
        inventory = store;
    }

    private static int indexOf(int id, short[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    private void renderShop(Image[][] images) {
        canvas.drawPurchasePanel(images, shopItems, regions, roleFrames, sequences, screenPage[0], shopCursor, shopRows,
                shopResult, hintX, player);
    }

    // ---------------------------------------------------------------- 短信购买

    // 每页的商品 {金钱, 信息条数, 武器编号 (-1 没有)}: 第 0 页羿神之弓, 第 1 2 页是同一段文字的第 3 4 行
    int[][] smsOffers = {{0, 1, 4}, {3000, 1, -1}, {20000, 3, -1}};
    String[][] smsTexts = {
        {"羿神之弓", "上古神弓, 攻击力50,", "可以远程射击。", "发送1条信息即可获得,", "按左软键购买。"},
        {"购买金钱", "请选择要购买的金钱:", "金钱3000 (1条信息)", "金钱20000 (3条信息)", "上下键选择, 左软键购买。"},
        {"购买金钱", "请选择要购买的金钱:", "金钱3000 (1条信息)", "金钱20000 (3条信息)", "上下键选择, 左软键购买。"}
    };
    // 购买结果: 1 购买中, 2 购买成功, 3 购买失败, 4 还需发送
    int smsResult;
    int smsTicks;
    // 每件商品已付费的信息条数
    final int[] smsSent = new int[smsOffers.length];
    // 买到的弓在装备箱中的位置
    int bowSlot;

    private void openSms() {
        smsResult = 0;
        // Opens on page 1, the first gold offer.
        setScreen(SCREEN_SMS, 1);
    }

    // 发送当前商品的下一条信息; 装备箱已满时不买装备
    private void sendSms() {
        // Only offers that include a weapon need a free box slot; if there is none, the key does
        // nothing.
        if (smsOffers[screenPage[0]][2] >= 0 && freeBoxSlot() < 0) {
            return;
        }
        smsResult = 1;
        smsTicks = 0;
    }

    private void updateSms(int keys) {
        int page = screenPage[0];
        int[] offer = smsOffers[page];
        switch (smsResult) {
        case 1:
            // 显示 "购买中..." 一会儿, 再由计费服务回答
            if (++smsTicks < 8) {
                break;
            }
            // A false result from SmsBilling.send shows failure (3).
            if (!SmsBilling.send(page)) {
                smsResult = 3;
            } else if (++smsSent[page] < offer[1]) {
                smsResult = 4;
            } else {
                smsSent[page] = 0;
                player.funds[0] += offer[0];
                if (offer[2] >= 0) {
                    // Remembers where the bow was placed, for updateBow.
                    bowSlot = addToBox(offer[2]);
                }
                smsResult = 2;
            }
            break;
        case 2:
        case 3:
            if ((keys & K_SOFT_LEFT) != 0) {
                // After a successful weapon purchase, the left soft key opens the bow screen on
                // the same page.
                if (smsResult == 2 && offer[2] >= 0) {
                    setScreen(SCREEN_BOW, page);
                }
                smsResult = 0;
            }
            break;
        case 4:
            if ((keys & K_SOFT_LEFT) != 0) {
                sendSms();
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                smsResult = 0;
            }
            break;
        default:
            if ((keys & K_UP) != 0) {
                // Up and down wrap over the 3 offers.
                screenPage[0] = (page + smsOffers.length - 1) % smsOffers.length;
            } else if ((keys & K_DOWN) != 0) {
                screenPage[0] = (page + 1) % smsOffers.length;
            } else if ((keys & K_SOFT_LEFT) != 0) {
                sendSms();
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                showShopTab(0);
            }
            break;
        }
    }

    // 当前商品还需发送的信息条数 (没有开始发送时为 0)
    private int smsRemaining() {
        int page = screenPage[0];
        // For example, after 1 of 3 messages it returns 2; before any message it returns 0.
        return smsSent[page] > 0 ? smsOffers[page][1] - smsSent[page] : 0;
    }

    private void renderSms(Image[][] images) {
        canvas.drawPurchaseInfo(images, regions, roleFrames, sequences, player, screenPage[0], smsResult, smsRemaining(),
                smsTexts);
    }

    // 买到弓后: 左软键装备 (原来的武器放回弓的位置), 右软键留在装备箱
    private void updateBow(int keys) {
        // Swaps whole 7-short records: the bow's record becomes the worn weapon, and the old
        // weapon takes the bow's box cell.
        if ((keys & K_SOFT_LEFT) != 0) {
            short[] bow = new short[7];
            System.arraycopy(weaponTable, bowSlot, bow, 0, 7);
            System.arraycopy(player.weaponSlots[0], 0, weaponTable, bowSlot, 7);
            player.weaponSlots[0] = bow;
            equipChanged();
        }
        if ((keys & (K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
            setScreen(SCREEN_SMS, screenPage[0]);
        }
    }

    private void renderBow(Image[][] images) {
        canvas.drawPurchaseInfo(images, regions, roleFrames, sequences, player, screenPage[0], 0, 0, smsTexts);
        canvas.drawEquipConfirm(images, regions, roleFrames, sequences, 0, player);
    }

    // ---------------------------------------------------------------- 任务与关卡

    // 战场 (画面 7) 的页: 18 为战斗 (方向键按住不放), 其余为房间地图, 菜单, 结算, 失败
    static final int FIELD_PLAY = 18, FIELD_MAP = 19, FIELD_MENU = 20, FIELD_RESULT = 21, FIELD_FAILURE = 22;
    // 走路速度, 活动范围, 门的高度范围 (房间中间一行), 攻击距离, 每次命中的蓄力, 受伤间隔, 狂暴时间, 结算提示出现的帧
    static final int WALK_SPEED = 8, MONSTER_SPEED = 2, MIN_X = 12, MIN_Y = 80, MAX_Y = 200, DOOR_BOTTOM = 80,
            DOOR_TOP = 160, REACH = 48, GAUGE_PER_HIT = 25, HURT_TICKS = 10, BUFF_TICKS = 150, RESULT_HINT = 10;
    // 图片组: 地形, 玩家, 怪物 (每种一组)
    static final int TERRAIN_GROUP = 39, PLAYER_GROUP = 40, MONSTER_GROUP = 41;
    // 地形表 {图片, x, y, 宽, 高}: 0 石块, 1 门
    static final short[][] TERRAIN_TABLE = {{0, 0, 0, 20, 20}, {1, 0, 0, 20, 80}};
    /**
     * Menu codes: 0 resume, 1 abandon task, 2 map, and any other value leaves to the title.
     */
    static final short[] FIELD_MENU_ENTRIES = {0, 1, 2, 3};
    // 上 下 左 右 的按键: 方向键和数字键 2 8 4 6 (KEY_CODES 的下标)
    static final int[][] WALK_KEYS = {{0, 9}, {1, 15}, {2, 11}, {3, 13}};

    // 任务列表: 光标 ([2] 行), 提示框
    final int[] listCursor = new int[3];
    /**
     * 1 while the "star locked" tip is shown on the task list.
     */
    int tipState;
    // 任务页: 星级, 光标 ([0] [2] 任务), 对话框 (1 接受, 99 换装备, 4 出发), 选择 (1 为是), 计时
    int taskStar;
    final int[] taskCursor = new int[3];
    int taskBox;
    int taskChoice;
    int boxTicks;
    // 战场: 房间, 镜头, 地形, 计时, 受伤冷却, 目标, 弓箭射线, 菜单光标, 结算/失败的状态和计数
    int room;
    /**
     * World x at the left edge of the view, set by moveCamera.
     */
    int camX;
    short[] terrain = {};
    /**
     * Ticks in battle; drives walk animation and the backdrop frame.
     */
    int fieldTicks;
    /**
     * Ticks until the player can be hit again.
     */
    int hurtTicks;
    /**
     * Last monster hit; its bar is drawn while it shares the player's room.
     */
    Character target;
    Character rayTarget;
    /**
     * Ticks left to draw the arrow line to rayTarget.
     */
    int rayTicks;
    final int[] menuCursor = new int[3];
    /**
     * Phase of the result or failure overlay.
     */
    int resultState;
    /**
     * Tick counter for the result, or the closing border for failure.
     */
    int resultCount;

    void openTaskList() {
        listCursor[2] = 0;
        tipState = 0;
        setScreen(SCREEN_TASK_LIST, 0);
    }

    boolean taskDone(int star, int task) {
        // Task i is bit 1 + i of taskStates[star + 1]; for example, task 1 of star 0 is mask 2 <<
        // 1 = 4 in taskStates[1].
        return (taskStates[star + 1] & (2 << task)) != 0;
    }

    // 一个星级各任务的完成状态, 每行 [0] > 0 为已完成
    int[][] levelProgress(int star) {
        // One single-element row per task, holding 1 when done, in the form countCompleted reads.
        int[][] rows = new int[taskNames[star].length][1];
        for (int i = 0; i < rows.length; i++) {
            rows[i][0] = taskDone(star, i) ? 1 : 0;
        }
        return rows;
    }

    // 开启各星级要完成的任务 [星级+1]: 上一星级的紧急任务
    int[][][] levelKeys() {
        // keys[s + 1] lists what opens star s. Star 0 and any star whose previous star has no
        // emergency task need nothing, and other stars need the previous star's emergency task.
        int[][][] keys = new int[taskNames.length + 1][][];
        keys[0] = new int[0][];
        for (int s = 0; s < taskNames.length; s++) {
            int e = s > 0 ? emergencyTasks[s - 1] : -1;
            keys[s + 1] = e < 0 ? new int[0][] : new int[][] {{taskDone(s - 1, e) ? 1 : 0}};
        }
        return keys;
    }

    boolean levelOpen(int star) {
        // A star is open when all its keys are done, so an empty key list means it is always open.
        int[][] keys = levelKeys()[star + 1];
        return countCompleted(keys) >= keys.length;
    }

    // 任务列表的行: 第一行为紧急任务 (100+星级, 没有时 -1), 其后为各星级
    short[] taskRows() {
        short[] rows = new short[taskNames.length + 1];
        rows[0] = -1;
        // Walks from the highest star down, so the lowest open star with an unfinished emergency
        // task ends up in row 0. For example, with star 1 open and its emergency task not done,
        // row 0 becomes 101.
        for (int s = taskNames.length - 1; s >= 0; s--) {
            rows[s + 1] = (short) s;
            if (levelOpen(s) && emergencyTasks[s] >= 0 && !taskDone(s, emergencyTasks[s])) {
                rows[0] = (short) (100 + s);
            }
        }
        return rows;
    }

    private void updateTaskList(int keys) {
        if (tipState > 0) {
            if ((keys & (K_FIRE | K_SOFT_LEFT | K_SOFT_RIGHT)) != 0) {
                tipState = 0;
            }
            return;
        }
        short[] rows = taskRows();
        if ((keys & K_UP) != 0) {
            listCursor[2] = (listCursor[2] + rows.length - 1) % rows.length;
        } else if ((keys & K_DOWN) != 0) {
            listCursor[2] = (listCursor[2] + 1) % rows.length;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            enterTown();
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            int entry = rows[listCursor[2]];
            // Row 0 opens the emergency task directly. A locked star shows the tip, an open star
            // opens at its first task, and -1 does nothing.
            if (entry >= 100) {
                openTaskPage(entry - 100, emergencyTasks[entry - 100]);
            } else if (entry >= 0 && !levelOpen(entry)) {
                tipState = 1;
            } else if (entry >= 0) {
                openTaskPage(entry, 0);
            }
        }
    }

    private void renderTaskList(Image[][] images) {
        int[][][] progress = new int[taskNames.length][][];
        for (int s = 0; s < progress.length; s++) {
            progress[s] = levelProgress(s);
        }
        canvas.drawTaskList(images, 0, new short[][] {taskRows()}, progress, levelKeys(), regions, roleFrames, tipState, listCursor);
    }

    void openTaskPage(int star, int task) {
        taskStar = star;
        taskBox = 0;
        // state[26] selects the NPC 56 + star for the page, and state[76] clears the left arrow.
        state[26] = 56 + star;
        state[76] = 0;
        showTask(task);
        setScreen(SCREEN_TASK_PAGE, 0);
    }

    private void showTask(int task) {
        taskCursor[0] = taskCursor[2] = task;
        itemList = taskText(taskStar, task);
        state[24] = 0;
        state[25] = 4;
    }

    // 任务的说明: 故事, 房间数, 怪物, 奖励
    String[] taskText(int star, int task) {
        java.util.Vector lines = new java.util.Vector();
        // Lines are built in order: story, room count, a count line for each monster type present,
        // reward items and gold.
        for (int i = 0; i < taskStories[star][task].length; i++) {
            lines.addElement(taskStories[star][task][i]);
        }
        int lv = taskLevels[star][task];
        lines.addElement("房间: " + levelRoomTypes[lv].length + "个");
        // Monster types run from 13 to 15; for example, level 2 gives counts of 2, 1 and 1 for
        // types 13, 14 and 15.
        for (int type = 13; type <= 15; type++) {
            int n = 0;
            for (int i = 0; i < levelMonsters[lv].length; i += 4) {
                n += levelMonsters[lv][i + 1] == type ? 1 : 0;
            }
            if (n > 0) {
                lines.addElement("怪物: " + labels[type] + " x" + n);
            }
        }
        int[] reward = taskRewards[star][task];
        for (int i = 0; i < reward.length; i += 3) {
            // Each reward is an (item, count, 0) triple, named through ITEM_NAMES.
            lines.addElement("奖励: " + ITEM_NAMES[reward[i]] + " x" + reward[i + 1]);
        }
        lines.addElement("奖励金钱: " + taskGold[star][task]);
        String[] text = new String[lines.size()];
        lines.copyInto(text);
        return text;
    }

    private void updateTaskPage(int keys) {
        // Confirm means fire or the left soft key; the right soft key always answers no.
        boolean ok = (keys & (K_FIRE | K_SOFT_LEFT)) != 0;
        // taskBox values: 0 browsing, 1 accept?, 99 change equipment?, 4 departing.
        if (taskBox == 0) {
            int count = taskNames[taskStar].length;
            if ((keys & K_LEFT) != 0) {
                showTask((taskCursor[2] + count - 1) % count);
            } else if ((keys & K_RIGHT) != 0) {
                showTask((taskCursor[2] + 1) % count);
            } else if ((keys & K_UP) != 0 && state[24] > 0) {
                state[24] -= state[25];
            } else if ((keys & K_DOWN) != 0 && state[24] + state[25] < itemList.length) {
                state[24] += state[25];
            } else if ((keys & K_SOFT_LEFT) != 0) {
                // The left soft key opens the accept box with "yes" selected.
                taskBox = 1;
                taskChoice = 1;
            } else if ((keys & K_SOFT_RIGHT) != 0) {
                setScreen(SCREEN_TASK_LIST, 0);
            }
        } else if (taskBox == 4) {
            // 任务出发: 一会儿或按键后进入关卡
            if (++boxTicks >= 10 || ok) {
                boxTicks = 0;
                setScreen(SCREEN_STAGE, 0);
            }
        } else if ((keys & (K_LEFT | K_RIGHT)) != 0) {
            taskChoice = 1 - taskChoice;
        } else if (ok || (keys & K_SOFT_RIGHT) != 0) {
            boolean yes = ok && taskChoice == 1;
            if (taskBox == 1) {
                // 接受任务, 再问是否更换装备
                taskBox = yes ? 99 : 0;
                taskChoice = 0;
                if (yes) {
                    taskLines = itemList;
                }
            } else {
                // 更换装备结束后回到本页的出发框
                taskBox = 4;
                boxTicks = 0;
                if (yes) {
                    openEquipSelect(SCREEN_TASK_PAGE);
                }
            }
        }
    }

    private void renderTaskPage(Image[][] images) {
        canvas.drawTaskPage(images, taskStar, taskStar, levelProgress(taskStar), taskNames, regions, roleFrames, sequences,
                taskBox, taskChoice, taskCursor, player);
    }

    private void updateStage(int keys) {
        // The level starts after 20 ticks or on confirm; startTask changes the screen, so this
        // runs once.
        if (++boxTicks >= 20 || (keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            startTask(taskStar, taskCursor[2]);
        }
    }

    private void renderStage(Image[][] images) {
        canvas.fillWhiteBackground(images, 0);
        canvas.drawStageScene(images, sequences, roleFrames, regions, null, menuTick, 7 + taskStar);
        // texts[1][5 + star] holds the star's title.
        canvas.drawTextLines(new String[] {texts[1][5 + taskStar][0][0], taskNames[taskStar][taskCursor[2]]}, 120, 160, 0xffffff);
    }

    // 进入关卡: 怪物队伍, 玩家在第一个房间的左侧
    void startTask(int star, int task) {
        // Each monster comes from one (room, type, x, y) quadruple, with health and attack taken
        // from monsterStats[type - 13].
        initFieldSprites();
        taskStar = star;
        taskCursor[0] = taskCursor[2] = task;
        level = taskLevels[star][task];
        // 0 marks an emergency task, which the field menu will not let the player abandon.
        unlockState = task == emergencyTasks[star] ? 0 : 1;
        short[] m = levelMonsters[level];
        activeTeam = new Character[m.length / 4];
        for (int i = 0; i < activeTeam.length; i++) {
            Character c = new Character();
            c.attributes[7] = m[i * 4];
            c.type = m[i * 4 + 1];
            c.posX = m[i * 4 + 2];
            c.posY = m[i * 4 + 3];
            c.hp[0] = c.hp[1] = monsterStats[c.type - 13][0];
            c.attributes[0] = monsterStats[c.type - 13][1];
            c.imageSet = MONSTER_GROUP + c.type - 13;
            c.partSet = MONSTER_GROUP;
            activeTeam[i] = c;
        }
        // Clears this level's list of cleared rooms.
        levelRooms[level] = new byte[0];
        player.imageSet = PLAYER_GROUP;
        player.partSet = 0;
        player.facing = 1;
        player.action = 0;
        // The bow gauge starts empty, and any rage effect is cancelled.
        player.stats[10] = 0;
        buffs[0] = 0;
        state[67] = state[68] = 0;
        hurtTicks = rayTicks = fieldTicks = 0;
        // The player enters room 0 at x 32 and y 140, halfway between MIN_Y and MAX_Y.
        enterRoom(0, MIN_X + 20, (MIN_Y + MAX_Y) / 2);
        setScreen(SCREEN_FIELD, FIELD_PLAY);
    }

    // 战场的精灵: 玩家 (图片组 40, 部件组 0) 和怪物 (图片组 41..43, 部件组 41) 的站立/行走动画 90/91, 地图标记
    private void initFieldSprites() {
        // Rewrites the same table entries each time a level starts, so calling it again does no
        // harm.
        regions[0][150] = new short[] {0, 0, 0, 24, 40};
        roleFrames[0][90] = new short[][] {{150, -12, -40, 0}};
        roleFrames[0][91] = new short[][] {{150, -12, -43, 0}};
        regions[MONSTER_GROUP][150] = new short[] {0, 0, 0, 24, 36};
        roleFrames[MONSTER_GROUP][90] = new short[][] {{150, -12, -36, 0}};
        roleFrames[MONSTER_GROUP][91] = new short[][] {{150, -12, -39, 0}};
        // Sequence 0 of groups 40 to 43 alternates animations 90 and 91.
        for (int g = PLAYER_GROUP; g < PLAYER_GROUP + 4; g++) {
            sequences[g][0] = new short[][] {{0, 90}, {0, 91}};
        }
        // 地图上的玩家 8x8 和怪物 6x6 标记, 取界面底图的颜色
        regions[44][168] = new short[] {1, 0, 0, 8, 8};
        regions[44][169] = new short[] {1, 0, 0, 6, 6};
        roleFrames[44][93] = new short[][] {{168, -4, -8, 0}};
        roleFrames[44][92] = new short[][] {{169, -3, -6, 0}};
    }

    int roomWidth(int r) {
        // For example, type 0 gives 3 tiles * 160 = 480 pixels, and type 1 gives 4 * 160 = 640.
        return roomSizes[levelRoomTypes[level][r] * 2] * tileWidth;
    }

    private void enterRoom(int r, int x, int y) {
        room = r;
        player.posX = x;
        player.posY = y;
        target = null;
        rayTicks = 0;
        // 地形: 上下两排石块, 通向相邻房间的一侧有门 (代码 -1 为空)
        int cells = roomWidth(r) / 20;
        terrain = new short[(cells + 2) * 3];
        for (int i = 0; i < cells; i += 2) {
            System.arraycopy(new short[] {(short) i, 3, 0, (short) (i + 1), 11, 0}, 0, terrain, i * 3, 6);
        }
        int last = levelRoomTypes[level].length - 1;
        // The two door triples sit at column 0 and column cells - 1, with code 8 where a
        // neighbouring room exists and -1 at either end of the level.
        System.arraycopy(new short[] {0, 4, (short) (r > 0 ? 8 : -1), (short) (cells - 1), 4, (short) (r < last ? 8 : -1)},
                0, terrain, cells * 3, 6);
        moveCamera();
    }

    private void moveCamera() {
        // Centres the player in the 240-pixel view, clamped to the room; for width 480 and x 400
        // this gives min(280, 240) = 240.
        camX = Math.max(0, Math.min(player.posX - 120, roomWidth(room) - 240));
    }

    // 换页; 离开战斗页时放开方向键 (GameCanvas 在战斗页松开方向键时仍保持按下)
    private void setFieldPage(int page) {
        if (page != FIELD_PLAY) {
            for (int d = 0; d < 4; d++) {
                stopWalking(d);
            }
        }
        screenPage[0] = page;
    }

    private boolean walking(int d) {
        // A direction counts as held if either its arrow key or its digit key is down.
        return isHeld(WALK_KEYS[d][0]) || isHeld(WALK_KEYS[d][1]);
    }

    private void stopWalking(int d) {
        keyStates[WALK_KEYS[d][0]] = keyStates[WALK_KEYS[d][1]] = 0;
    }

    private boolean inRoom(Character m) {
        return m.hp[0] > 0 && m.attributes[7] == room;
    }

    private void updateField(int keys) {
        switch (screenPage[0]) {
        case FIELD_PLAY:
            updatePlay(keys);
            break;
        case FIELD_MAP:
            // Any key closes the map and returns to battle.
            if (keys != 0) {
                setFieldPage(FIELD_PLAY);
            }
            break;
        case FIELD_MENU:
            updateFieldMenu(keys);
            break;
        case FIELD_RESULT:
            updateResult(keys);
            break;
        default:
            // 失败: 上下的黑边合拢, 然后按键回城镇
            if (resultState == 1 && (resultCount -= 20) <= 100) {
                resultCount = 100;
                resultState = 2;
            } else if (resultState == 2 && (keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
                leaveField();
            }
            break;
        }
    }

    private void updatePlay(int keys) {
        fieldTicks++;
        if ((keys & K_SOFT_LEFT) != 0) {
            menuCursor[2] = 0;
            setFieldPage(FIELD_MENU);
            return;
        }
        if ((keys & K_STAR) != 0) {
            setFieldPage(FIELD_MAP);
            return;
        }
        // 新按下的方向代替原来的方向; 确定键停下来攻击
        int pressed = keys & (K_UP | K_DOWN | K_LEFT | K_RIGHT);
        for (int d = 0; d < 4; d++) {
            // A newly pressed direction stops every other direction, and fire stops all four so
            // the player stands to attack. By precedence this reads (pressed and not this
            // direction) or fire.
            if (pressed != 0 && (pressed & (1 << d)) == 0 || (keys & K_FIRE) != 0) {
                stopWalking(d);
            }
        }
        walk();
        if ((keys & K_FIRE) != 0) {
            attack();
        }
        // 1 键生命药水, 3 键狂暴药剂, 7 键蓄力满时射箭
        if ((keys & 1 << 8) != 0) {
            useQuickItem(41);
        }
        if ((keys & 1 << 10) != 0) {
            useQuickItem(58);
        }
        if ((keys & 1 << 14) != 0) {
            fireBow();
        }
        moveMonsters();
        state[67] = Math.max(0, state[67] - 1);
        state[68] = Math.max(0, state[68] - 1);
        hurtTicks = Math.max(0, hurtTicks - 1);
        rayTicks = Math.max(0, rayTicks - 1);
        // At 80 ms a tick, 150 ticks of rage last about 12 seconds.
        if (buffs[0] >= 5 && --buffs[3] <= 0) {
            buffs[0] = 0;
        }
        // Victory is tested before defeat, so a level where both happen counts as won. An empty
        // team also counts as cleared.
        boolean cleared = true;
        for (int i = 0; i < activeTeam.length; i++) {
            cleared &= activeTeam[i].hp[0] <= 0;
        }
        if (cleared) {
            finishTask();
            rayTicks = 0;
            resultState = 1;
            resultCount = 0;
            // The page change means this branch runs once, so rewards are paid once.
            setFieldPage(FIELD_RESULT);
        } else if (player.hp[0] <= 0) {
            rayTicks = 0;
            resultState = 1;
            resultCount = 320;
            setFieldPage(FIELD_FAILURE);
        }
    }

    // 按住的方向走路; 碰到没有门的房间边缘就停下, 从门走出去进入相邻的房间
    private void walk() {
        // Opposite keys cancel: holding left and right gives dx 0.
        int dx = (walking(3) ? WALK_SPEED : 0) - (walking(2) ? WALK_SPEED : 0);
        int dy = (walking(0) ? WALK_SPEED : 0) - (walking(1) ? WALK_SPEED : 0);
        // The walk animation frame toggles every 2 ticks while moving.
        player.action = (dx != 0 || dy != 0) && fieldTicks % 4 < 2 ? 1 : 0;
        if (dx != 0) {
            player.facing = dx < 0 ? 2 : 1;
        }
        // y is kept between 80 and 200, and the direction that hit the limit stops.
        int y = Math.max(MIN_Y, Math.min(MAX_Y, player.posY + dy));
        if (y != player.posY + dy) {
            stopWalking(dy > 0 ? 0 : 1);
        }
        player.posY = y;
        int x = player.posX + dx;
        int width = roomWidth(room);
        // Doors are open only while y is between 80 and 160.
        boolean door = y >= DOOR_BOTTOM && y <= DOOR_TOP;
        if (x < MIN_X && door && room > 0) {
            // Leaving left puts the player 32 pixels from the right edge of the previous room, for
            // example at x 448 in a 480-wide room.
            enterRoom(room - 1, roomWidth(room - 1) - MIN_X - 20, y);
        } else if (x > width - MIN_X && door && room < levelRoomTypes[level].length - 1) {
            enterRoom(room + 1, MIN_X + 20, y);
        } else {
            if (x < MIN_X || x > width - MIN_X) {
                stopWalking(x < MIN_X ? 2 : 3);
            }
            player.posX = Math.max(MIN_X, Math.min(width - MIN_X, x));
            moveCamera();
        }
    }

    // 攻击力: 人物的攻击 (装备武器和力量), 狂暴时加倍
    int attackPower() {
        int power = attackValue(0, player.weaponSlots[0], 0);
        // For example, a power of 33 becomes 66 during rage.
        return buffs[0] >= 5 ? power * 2 : power;
    }

    // 面前够得着的怪物都受到攻击; 命中时蓄力
    private void attack() {
        boolean hit = false;
        for (int i = 0; i < activeTeam.length; i++) {
            Character m = activeTeam[i];
            // Distance ahead is measured along the facing direction, so monsters behind the player
            // come out negative.
            int ahead = (m.posX - player.posX) * (player.facing == 2 ? -1 : 1);
            // Every monster in the room that is from 0 to 48 pixels ahead and within 24 vertically
            // is hit.
            if (inRoom(m) && ahead >= 0 && ahead <= REACH && Math.abs(m.posY - player.posY) <= 24) {
                hurtMonster(m, attackPower());
                hit = true;
            }
        }
        if (hit) {
            // The gauge gains 25 per attack that hits anything, so four hits fill it to 100.
            player.stats[10] = Math.min(100, player.stats[10] + GAUGE_PER_HIT);
        }
    }

    private void hurtMonster(Character m, int damage) {
        // Health is clamped at 0, and inRoom then treats the monster as gone.
        m.hp[0] = Math.max(0, m.hp[0] - damage);
        target = m;
        state[68] = 6;
        // The room is only recorded once no living monster remains in it.
        for (int i = 0; i < activeTeam.length; i++) {
            if (inRoom(activeTeam[i])) {
                return;
            }
        }
        // 房间清空了, 在地图上标为灰色
        byte[] rooms = new byte[levelRooms[level].length + 1];
        System.arraycopy(levelRooms[level], 0, rooms, 0, rooms.length - 1);
        rooms[rooms.length - 1] = (byte) room;
        levelRooms[level] = rooms;
    }

    // 蓄力满时射箭: 最近的怪物受到三倍伤害, 蓄力清空
    private void fireBow() {
        Character nearest = null;
        for (int i = 0; i < activeTeam.length; i++) {
            Character m = activeTeam[i];
            // Nearest means by horizontal distance only.
            if (inRoom(m) && (nearest == null || Math.abs(m.posX - player.posX) < Math.abs(nearest.posX - player.posX))) {
                nearest = m;
            }
        }
        // Nothing happens unless the gauge is full and a target exists; otherwise the gauge is
        // kept.
        if (player.stats[10] >= 100 && nearest != null) {
            hurtMonster(nearest, attackPower() * 3);
            player.stats[10] = 0;
            rayTarget = nearest;
            rayTicks = 8;
        }
    }

    // 怪物走向玩家, 碰到玩家时造成 攻击-防御 (至少 1) 的伤害
    private void moveMonsters() {
        for (int i = 0; i < activeTeam.length; i++) {
            Character m = activeTeam[i];
            if (!inRoom(m)) {
                continue;
            }
            int dx = player.posX - m.posX;
            int dy = player.posY - m.posY;
            if (Math.abs(dx) > 20) {
                // Monsters close 2 pixels per tick horizontally and 1 vertically, stopping within
                // 20 and 2 pixels.
                m.posX += dx > 0 ? MONSTER_SPEED : -MONSTER_SPEED;
            }
            if (Math.abs(dy) > 2) {
                m.posY += dy > 0 ? 1 : -1;
            }
            m.facing = dx < 0 ? 2 : 1;
            // One shared cooldown of 10 ticks means only one monster can hurt the player per
            // window.
            if (Math.abs(dx) <= 24 && Math.abs(dy) <= 16 && hurtTicks == 0) {
                player.hp[0] = Math.max(0, player.hp[0] - contactDamage(m));
                hurtTicks = HURT_TICKS;
                state[67] = 6;
            }
        }
    }

    int contactDamage(Character m) {
        // For example, attack 12 against base defence 5 plus armour 3 deals 4, and any result
        // below 1 becomes 1.
        return Math.max(1, m.attributes[0] - (player.attributes[2] + player.attributes[3]));
    }

    // 快捷道具: 41 恢复 50 点生命, 58 一段时间内攻击加倍
    private void useQuickItem(int id) {
        if (countItem(id, inventory) <= 0) {
            return;
        }
        int i = 0;
        // The countItem check guarantees a record with this id and a positive count exists, so the
        // scan stops inside the array.
        while (inventory[i] != id || inventory[i + 1] <= 0) {
            i += 3;
        }
        // 用完的一条从仓库中删掉
        if (--inventory[i + 1] == 0) {
            short[] rest = new short[inventory.length - 3];
            System.arraycopy(inventory, 0, rest, 0, i);
            System.arraycopy(inventory, i + 3, rest, i, rest.length - i);
            inventory = rest;
        }
        if (id == 41) {
            // Healing is capped at the maximum health.
            player.hp[0] = Math.min(player.hp[1], player.hp[0] + 50);
        } else {
            buffs[0] = 5;
            buffs[1] = buffs[3] = BUFF_TICKS;
        }
    }

    // 任务完成: 奖励放入道具包, 记为完成 (紧急任务开启下一星级), 恢复生命, 存档
    private void finishTask() {
        int task = taskCursor[2];
        rewardItems = taskRewards[taskStar][task];
        gold = taskGold[taskStar][task];
        for (int i = 0; i < rewardItems.length; i += 3) {
            // Finds the reward's record, or appends one with count 0, and then adds the reward
            // count.
            int at = 0;
            while (at < inventory.length && inventory[at] != rewardItems[i]) {
                at += 3;
            }
            if (at == inventory.length) {
                short[] more = new short[at + 3];
                System.arraycopy(inventory, 0, more, 0, at);
                more[at] = (short) rewardItems[i];
                inventory = more;
            }
            inventory[at + 1] += rewardItems[i + 1];
        }
        player.funds[0] += gold;
        // Marks the task done; an emergency task also sets bit 0 for the next star while it fits
        // in the 8-byte array.
        taskStates[taskStar + 1] |= 2 << task;
        if (task == emergencyTasks[taskStar] && taskStar + 2 < taskStates.length) {
            taskStates[taskStar + 2] |= 1;
        }
        taskLines = null;
        player.hp[0] = player.hp[1];
        // Health is refilled before saving, so the stored state is the post-victory one.
        saveGame();
    }

    // 结算: 1 横幅, 2 横幅和 "按5键跳过", 3 任务完成, 4 奖励, 然后回城镇
    private void updateResult(int keys) {
        resultCount++;
        boolean ok = (keys & (K_FIRE | K_SOFT_LEFT)) != 0;
        // The banner stays 8 ticks. After that the skip hint allows fire from tick 10, and the
        // phase moves on by itself at tick 40.
        if (resultState == 1 && resultCount >= 8) {
            resultState = 2;
            resultCount = 0;
        } else if (resultState == 2 && (resultCount >= RESULT_HINT && (keys & K_FIRE) != 0 || resultCount >= 40)) {
            resultState = 3;
        } else if (resultState == 3 && ok) {
            resultState = 4;
        } else if (resultState == 4 && ok) {
            enterTown();
        }
    }

    private void updateFieldMenu(int keys) {
        int n = FIELD_MENU_ENTRIES.length;
        if ((keys & K_UP) != 0) {
            menuCursor[2] = (menuCursor[2] + n - 1) % n;
        } else if ((keys & K_DOWN) != 0) {
            menuCursor[2] = (menuCursor[2] + 1) % n;
        } else if ((keys & K_SOFT_RIGHT) != 0) {
            setFieldPage(FIELD_PLAY);
        } else if ((keys & (K_FIRE | K_SOFT_LEFT)) != 0) {
            switch (FIELD_MENU_ENTRIES[menuCursor[2]]) {
            case 0:
                setFieldPage(FIELD_PLAY);
                break;
            case 1:
                // 放弃任务: 灰色时不可选
                if (state[43] <= 0 && unlockState != 0) {
                    taskLines = null;
                    leaveField();
                }
                break;
            case 2:
                setFieldPage(FIELD_MAP);
                break;
            default:
                // Leaving to the title first restores health and passes through the town screen.
                leaveField();
                setScreen(SCREEN_TITLE, 0);
                break;
            }
        }
    }

    // 离开关卡回城镇 (任务没有完成, 仍是接受的任务), 生命恢复
    private void leaveField() {
        player.hp[0] = player.hp[1];
        enterTown();
    }

    private void renderField(Image[][] images) {
        if (screenPage[0] == FIELD_MAP) {
            renderMap(images);
            return;
        }
        // The backdrop frame is fieldTicks % 50, the same count blackoutFrames uses.
        canvas.drawBackdrop(level, fieldTicks % 50, 240, 320, camX, 0);
        canvas.drawMapObjects(terrain, images[TERRAIN_GROUP], camX, 0, TERRAIN_TABLE, null, 240, 320);
        for (int i = 0; i < activeTeam.length; i++) {
            if (inRoom(activeTeam[i])) {
                canvas.drawActor(activeTeam[i], images, regions, roleFrames, sequences, null, null, camX, 0);
            }
        }
        canvas.drawActor(player, images, regions, roleFrames, sequences, null, null, camX, 0);
        if (rayTicks > 0) {
            canvas.drawLine(player.posX, player.posY + 20, rayTarget.posX, rayTarget.posY + 18, 0xffff00, camX, 0);
        }
        canvas.drawStatusBar(images, player, 0, 0, regions, roleFrames, sequences);
        // The quick-slot counts are for items 41, 58 and 62.
        canvas.drawInventory(images, 0, 276, inventory, new int[] {countItem(41, inventory), countItem(58, inventory),
            countItem(62, inventory)}, regions, roleFrames, sequences, player);
        // The target's bar shows only while it is in the current room, even at 0 health.
        if (target != null && target.attributes[7] == room) {
            canvas.drawLevelBar(images, target, 0, 0, regions, roleFrames, sequences);
        }
        if (screenPage[0] == FIELD_MENU) {
            canvas.drawSlotList(images, FIELD_MENU_ENTRIES, regions, roleFrames, sequences, menuCursor);
        } else if (screenPage[0] == FIELD_RESULT) {
            canvas.drawTaskResult(images, 0, null, regions, roleFrames, resultState, 0, resultCount, 0, RESULT_HINT, false);
        } else if (screenPage[0] == FIELD_FAILURE) {
            canvas.drawTaskFailure(images, 0, null, regions, roleFrames, resultState, 0, 0, 240, resultCount, false);
        }
    }

    // 房间地图: 房间从左到右排成一行, 玩家的位置加上所在房间的偏移
    private void renderMap(Image[][] images) {
        short[] types = levelRoomTypes[level];
        short[] rooms = new short[types.length * 3];
        short[][] doors = new short[types.length][];
        for (int r = 0, x = 0; r < types.length; r++) {
            // x counts tiles across the rooms laid end to end; types {0, 1, 1} give starts 0, 3
            // and 7.
            int w = roomSizes[types[r] * 2];
            rooms[r * 3] = (short) r;
            rooms[r * 3 + 1] = (short) x;
            x += w;
            // 门在中间一行: 左边 (标志 4) 通向前一个房间, 右边 (标志 8) 通向后一个
            short[] left = {0, 1, 4}, right = {(short) (w - 1), 1, 8};
            // The first room has only a right door and the last only a left door. A one-room level
            // gets the right door, because r == 0 is tested first.
            doors[r] = r == 0 ? right : r == types.length - 1 ? left : new short[] {0, 1, 4, (short) (w - 1), 1, 8};
        }
        // The player's world x is the room's tile start times 160 plus posX.
        canvas.drawUnits(images, regions, roleFrames, rooms, doors, types, roomSizes,
                rooms[room * 3 + 1] * tileWidth + player.posX, player.posY, 0, -3);
    }

    // ================================================================ 玩家, 存档

    // 新游戏的玩家
    void newPlayer() {
        player = new Player();
        // A new player starts with 1000 gold, weapon 0 and necklace 200 at level 1, and no amulet.
        player.funds[0] = 1000;
        player.stats[11] = 101;
        player.weaponSlots = new short[][] {
            {0, 1, 1, 0, 0, 0, 0},
            {-1, 0, 0, 0, 0, 0, 0},
            {200, 1, 1, 0, 0, 0, 0}
        };
        player.skills = new short[][] {{0}};
        player.weaponIndex = 0;
        player.sprites[0] = cursorSprite(0, 0);
        // Triples are id, count and level; attribute types 5 to 7 start at level 1 with count 0.
        inventory = new short[] {0, 5, 0, 1, 5, 0, 2, 5, 0, 3, 3, 0, 4, 2, 0, 5, 0, 1, 6, 0, 1, 7, 0, 1, 41, 3, 0, 58, 1, 0};
        weaponTable = new short[12 * 7];
        for (int i = 0; i < weaponTable.length; i += 7) {
            // Every box record starts with id -1 (empty), then two records are filled: weapon 1
            // and necklace 201.
            weaponTable[i] = -1;
        }
        short[] box = {1, 1, 1, 0, 0, 0, 0, 201, 1, 1, 0, 0, 0, 0};
        System.arraycopy(box, 0, weaponTable, 0, box.length);
        taskStates = new byte[8];
        // Bit 0 of taskStates[1] opens star 0.
        taskStates[1] = 1;
        boughtItems = new short[0];
        taskLines = null;
        // equipChanged needs the slots and skills set above, and attributesChanged reads the
        // inventory, so both come last.
        equipChanged();
        attributesChanged();
    }

    private static final String SAVE_STORE = "save";

    // 保存玩家: 金钱, 生命, 道具, 装备箱, 已装备, 任务进度
    void saveGame() {
        try {
            // Written in order: gold, maximum health, inventory, box, each worn slot, task bytes
            // with their length, and the one-time purchases.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(player.funds[0]);
            out.writeInt(player.hp[1]);
            writeShorts(out, inventory);
            writeShorts(out, weaponTable);
            for (int i = 0; i < player.weaponSlots.length; i++) {
                writeShorts(out, player.weaponSlots[i]);
            }
            out.writeInt(taskStates.length);
            out.write(taskStates);
            writeShorts(out, boughtItems);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, true);
            // A new store gets the save as its first record (id 1), and later saves overwrite
            // record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读取存档, 没有存档时返回 false
    boolean loadGame() {
        byte[] data = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, true);
            if (rs.getNumRecords() > 0) {
                data = rs.getRecord(1);
            }
            rs.closeRecordStore();
            if (data == null) {
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The player is built fresh first, so fields not in the save get defaults; the rest is
            // read in the same order saveGame wrote it.
            newPlayer();
            player.funds[0] = in.readInt();
            in.readInt(); // 存档中的最大生命: 由读入的属性等级重算 (attributesChanged)
            inventory = readShorts(in);
            weaponTable = readShorts(in);
            for (int i = 0; i < player.weaponSlots.length; i++) {
                player.weaponSlots[i] = readShorts(in);
            }
            taskStates = new byte[in.readInt()];
            in.readFully(taskStates);
            boughtItems = readShorts(in);
            equipChanged();
            attributesChanged();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or store exception returns false, and the title then builds a new player.
            return false;
        }
    }

    void deleteSave() {
        try {
            // Deleting the whole store removes the save; a missing store throws and is ignored.
            RecordStore.deleteRecordStore(SAVE_STORE);
        } catch (Exception e) {
            // 没有存档
        }
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        // Each array is written as an int length followed by that many shorts; readShorts reads
        // the same layout back.
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        short[] values = new short[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    // 更换装备后更新武器有关的值
    void equipChanged() {
        int weapon = player.weaponSlots[0][0];
        // The weapon id indexes equipInfo; for example, weapon 4 has base attack 50.
        player.weaponIndex = weapon;
        player.skills[0][0] = (short) weapon;
        player.baseAttack[0] = equipInfo[weapon][6];
        armorChanged();
    }

    // 属性等级的加成 (effectValue): 力量 (5) 攻击 attributes[0], 体魄 (6) 最大生命 (生命回满), 坚韧 (7) 防御 attributes[2]
    void attributesChanged() {
        int[] levels = new int[8];
        for (int i = 0; i + 2 < inventory.length; i += 3) {
            if (inventory[i] >= 5 && inventory[i] <= 7) {
                // Levels are read from [2] of the records of types 5 to 7.
                levels[inventory[i]] = inventory[i + 2];
            }
        }
        // For example, levels 2, 1 and 1 give attack 6, maximum health 120 (refilled) and defence
        // 5 + 3 = 8.
        player.attributes[0] = effectValue(5, levels[5]);
        player.hp[0] = player.hp[1] = 100 + effectValue(6, levels[6]);
        player.attributes[2] = 5 + effectValue(7, levels[7]);
    }

    // ================================================================ 道具与装备的计算

    // 仓库 store 中编号 id 的数量
    public int countItem(int id, short[] store) {
        int count = 0;
        // Counts are summed over every record with the id, in case it appears more than once.
        for (int i = 0; i + 2 < store.length; i += 3) {
            if (store[i] == id) {
                count += store[i + 1];
            }
        }
        return count;
    }

    // 位于 offset 的武器记录的攻击力; flag 为 0 时是人物的攻击, 加上力量的加成
    public int attackValue(int offset, short[] records, int flag) {
        // For example, weapon 1 at level 3 with strength bonus 6 gives 18 + 3 * 3 + 6 = 33.
        return equipInfo[records[offset]][6] + weaponBonus(offset, records) + (flag == 0 ? player.attributes[0] : 0);
    }

    // 武器等级带来的攻击加成
    public int weaponBonus(int offset, short[] records) {
        return equipInfo[records[offset]][7] * records[offset + 2];
    }

    // 武器加工列表中一条的攻击力: [6] 为 1 时 [2] 是等级, 否则 [2] 是装备箱中的位置
    public int getItemValue(int offset, short[] records) {
        // For example, a box row with offset 14 reads its level from weaponTable[16].
        int level = records[offset + 6] == 1 ? records[offset + 2] : weaponTable[records[offset + 2] + 2];
        return equipInfo[records[offset]][6] + equipInfo[records[offset]][7] * level;
    }

    // 升一级后的攻击力 (记录的等级加一; 下一件武器的记录等级为 0, 即它的 1 级)
    public int getUpgradeValue(int offset, short[] record) {
        // The same formula with the level raised by one.
        return equipInfo[record[offset]][6] + equipInfo[record[offset]][7] * (record[offset + 2] + 1);
    }

    // 护符和项链的等级带来的防御加成
    public int enhanceDefense(int index, int level) {
        // Depends only on the level: 2 defence per level.
        return level * 2;
    }

    // 已满足件数的套装效果 (套装*2 + 条), 未满足的为 -1
    public int[] getActiveSets() {
        int[] active = new int[setBonusTexts.length];
        // For example, set 0 has members {2, 100, 201}; wearing weapon 2 and amulet 100 counts 2
        // pieces, so entry 0 (needs 2) is 0 and entry 1 (needs 3) is -1.
        for (int k = 0; k < active.length; k++) {
            int worn = 0;
            int[] members = setMembers[k / 2];
            for (int m = 0; m < members.length; m++) {
                for (int s = 0; s < player.weaponSlots.length; s++) {
                    if (player.weaponSlots[s][0] == members[m]) {
                        worn++;
                    }
                }
            }
            active[k] = worn >= Integer.parseInt(setBonusTexts[k][0]) ? k : -1;
        }
        return active;
    }

    // 属性升级: 下一级 {类型, 等级}, 满级时 [0] 为 -1
    public int[] nextUpgrade(int type, int level) {
        // For example, level 4 gives {type, 5}, and level 5 gives {-1, 5}.
        return level < 5 ? new int[] {type, level + 1} : new int[] {-1, level};
    }

    public int effectValue(int type, int level) {
        // Type 6 gives 20 per level and every other type gives 3.
        return level * (type == 6 ? 20 : 3);
    }

    // 任务列表中完成的任务数
    public byte countCompleted(int[][] tasks) {
        byte done = 0;
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i][0] > 0) {
                done++;
            }
        }
        return done;
    }

    // 队伍中第 slot 个活着的成员, 没有时为 null
    public Character getMember(Character[] team, int slot) {
        // Returns null for an out-of-range slot, an empty slot or a defeated member.
        if (slot < team.length && team[slot] != null && team[slot].hp[0] > 0) {
            return team[slot];
        }
        return null;
    }

    // ================================================================ 精灵计算 (屏幕坐标, y 向下)

    // 部件左上角相对锚点的偏移
    public int[] partOffset(short[] region, short[] part) {
        // Returns the part's dx and dy unchanged.
        return new int[] {part[1], part[2]};
    }

    // 部件按自身变换后的宽高, 奇数变换交换宽高
    public int[] partSize(short[] region, short[] part, boolean unused) {
        // For example, a 24x40 region with an odd code gives {40, 24}.
        return part[3] % 2 == 1 ? new int[] {region[4], region[3]} : new int[] {region[3], region[4]};
    }

    public int[][] frameMatrix(short[] part) {
        return SpriteRenderer.TRANSFORM_MATRICES[part[3]];
    }

    // 矩阵对应的变换码, null 或不在表中时为 -1
    public int transformCode(int[][] m) {
        // Compares all four entries against each table matrix in order and returns the first
        // matching index.
        if (m == null) {
            return -1;
        }
        for (int c = 0; c < SpriteRenderer.TRANSFORM_MATRICES.length; c++) {
            int[][] t = SpriteRenderer.TRANSFORM_MATRICES[c];
            if (t[0][0] == m[0][0] && t[0][1] == m[0][1] && t[1][0] == m[1][0] && t[1][1] == m[1][1]) {
                return c;
            }
        }
        return -1;
    }

    // a·b (先作用 b)
    public int[][] multiply(int[][] a, int[][] b) {
        // Standard 2x2 integer product.
        return new int[][] {
            {a[0][0] * b[0][0] + a[0][1] * b[1][0], a[0][0] * b[0][1] + a[0][1] * b[1][1]},
            {a[1][0] * b[0][0] + a[1][1] * b[1][0], a[1][0] * b[0][1] + a[1][1] * b[1][1]}
        };
    }

    public int[] transform(int[][] m, int[] v, boolean abs) {
        // Multiplies the matrix by the vector; abs is used for sizes, which must not be negative.
        int x = m[0][0] * v[0] + m[0][1] * v[1];
        int y = m[1][0] * v[0] + m[1][1] * v[1];
        return abs ? new int[] {Math.abs(x), Math.abs(y)} : new int[] {x, y};
    }

    // 父变换 c 作用后子部件左上角的偏移: 码 1 3 5 时位置反号, 再加上变换后宽高的负值部分
    public int[] alignPosition(int[] p, int c, int sx, int sy) {
        // For example, p {10, -5} with code 3, sx -24 and sy 40 gives {-10 - 24, 5 + 0} = {-34,
        // 5}.
        int sign = c == 1 || c == 3 || c == 5 ? -1 : 1;
        return new int[] {sign * p[0] + Math.min(0, sx), sign * p[1] + Math.min(0, sy)};
    }

    // ================================================================ 资源与数据表

    static Image loadImage(String name) {
        try {
            // An IOException, such as a missing resource, returns null; loadGroup relies on this
            // to stop its scan.
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }

    // 载入一组图片: /g<组>_<序号>.png, 没有时用空白图片
    private void loadGroup(int group) {
        java.util.Vector list = new java.util.Vector();
        // Tries /g<group>_0.png, _1 and so on until one fails to load.
        for (Image image; (image = loadImage("/g" + group + "_" + list.size() + ".png")) != null;) {
            list.addElement(image);
        }
        if (list.isEmpty()) {
            // A group with no images still gets one entry, so index 0 exists for the default
            // regions.
            list.addElement(loadImage("/blank.png"));
        }
        roleImages[group] = new Image[list.size()];
        list.copyInto(roleImages[group]);
    }

    private void initTables() {
        for (int i = 0; i < backdrops.length; i++) {
            backdrops[i] = loadImage("/backdrop" + i + ".png");
        }
        // 精灵表: 每组 170 个区域, 100 个动画, 12 个两步的序列; 区域 0 为空白图片的 8x8 部分
        for (int g = 0; g < GROUPS; g++) {
            // Every region defaults to an 8x8 piece of image 0, and every animation and sequence
            // to a harmless default, so any index draws something.
            regions[g] = new short[170][];
            for (int r = 0; r < regions[g].length; r++) {
                regions[g][r] = new short[] {0, 0, 0, 8, 8};
            }
            roleFrames[g] = new short[100][][];
            for (int a = 0; a < roleFrames[g].length; a++) {
                roleFrames[g][a] = new short[][] {{0, 0, 0, 0}};
            }
            sequences[g] = new short[12][][];
            for (int s = 0; s < sequences[g].length; s++) {
                sequences[g][s] = new short[][] {{0, (short) s}, {0, (short) s}};
            }
        }
        // 界面背景 [44][75] 是整屏的底图
        regions[44][1] = new short[] {1, 0, 0, 240, 320};
        roleFrames[44][75] = new short[][] {{1, 0, 0, 0}};
        // 标题各菜单项的页面 [47][0..6]
        for (int i = 0; i < MENU_COUNT; i++) {
            regions[47][1 + i] = new short[] {(short) (1 + i), 0, 0, 200, 280};
            roleFrames[47][i] = new short[][] {{(short) (1 + i), 20, 20, 0}};
        }
        menuActor = new BattleData();
        menuActor.sprites[4] = cursorSprite(0, 0);
        menuActor.sprites[5] = cursorSprite(1, 0);
        // 道具: {类别, 图标, 底色, 价格, 0}
        int[][] items = {
            {0, 11, 0x8C8C8C, 20}, {1, 12, 0xE65028, 40}, {2, 13, 0x50A0E6, 40}, {3, 14, 0xB478DC, 80}, {4, 15, 0xE6C83C, 120},
            {5, 16, 0xC83C28, 0}, {6, 17, 0x3CB450, 0}, {7, 18, 0x8C8C8C, 0},
            {33, 7, 0xC85028, 300}, {34, 8, 0x5096C8, 300},
            {41, 19, 0xE63C3C, 30}, {58, 20, 0xE6963C, 60}, {62, 21, 0xDCB43C, 0}
        };
        for (int i = 0; i < items.length; i++) {
            // Icon, colour and price go to positions 1 to 3 of the item's 5-int entry; for
            // example, item 41 fills itemInfo[206] to itemInfo[208].
            System.arraycopy(items[i], 1, itemInfo, items[i][0] * 5 + 1, 3);
        }
        upgradeNames[5] = new String[] {"力量", "增加角色攻击力"};
        upgradeNames[6] = new String[] {"体魄", "增加角色生命值"};
        upgradeNames[7] = new String[] {"坚韧", "增加角色防御力"};
        // 一种材料: 画面的金钱行画在第二种材料的位置上
        upgradeCosts[5] = new int[] {1, 2, 0, 0, 0, 100};
        upgradeCosts[6] = new int[] {2, 2, 0, 0, 0, 100};
        upgradeCosts[7] = new int[] {0, 3, 0, 0, 0, 150};
        labels[5] = "狂暴";
        labels[13] = "史莱姆";
        labels[14] = "骷髅兵";
        labels[15] = "石像鬼";
    }

    // 界面光标精灵: 组 44 的序列, 模式 0, 可见
    static int[] cursorSprite(int sequence, int x) {
        // A 13-int sprite holding group 44, the given sequence, x at [5] and 1 at [8].
        int[] sprite = new int[13];
        sprite[0] = 44;
        sprite[1] = sequence;
        sprite[5] = x;
        sprite[8] = 1;
        return sprite;
    }
}
