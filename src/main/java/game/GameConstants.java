package game;

import javax.microedition.lcdui.Font;

// 游戏常量: 字体, 编号基数, 图标下标, 颜色表, 名称表
public interface GameConstants {
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    // 标题画面动画的帧数
    int ANIM_PERIOD = 4;

    // 每类装备的第一个编号 (编号/100 为类别): 0 武器, 1 护符, 2 项链
    int[] CATEGORY_BASE = {0, 100, 200};

    // 附魔类别 (0 火焰, 1 冰冻) 在图标表 [46] 中的图标
    int[] MAGIC_ICON_INDEX = {1, 2};
    String[] CATEGORY_NAMES = {"火焰", "冰冻"};

    // 道具名称, 按道具编号: 0..4 材料, 5..32 可升级的属性, 33 以上商店道具
    String[] ITEM_NAMES = {
        "铁矿石", "火晶石", "冰晶石", "魔力水晶", "精金",
        "力量", "体魄", "坚韧", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "",
        "火焰护符", "冰霜护符", "", "", "", "", "", "",
        "生命药水", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "狂暴药剂", "", "", "", "羿神之弓", ""
    };

    // 弹出菜单的选项
    String[] MENU_NAMES = {"继续", "放弃任务", "地图", "返回主菜单", "装备加工", "武器加工"};

    // 城镇操作
    String[] COMMAND_NAMES = {"接受任务", "商店", "锻造", "属性升级", "人物状态", "更换装备", "保存游戏", "返回主菜单"};

    // 选中行的底色
    int[] PANEL_COLORS = {0xC8963C, 0x6C9AC8, 0x78B464};
}
