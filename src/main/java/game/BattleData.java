package game;

// 带界面精灵的角色: sprites 每条 13 个整数 ([0]组 [1]序列 [2]步 [5][6]偏移 [7]翻转 [8]可见 [11]绝对位置 [12]模式)
public class BattleData extends Character {
    public int[][] sprites = new int[8][13];
    public int weaponIndex;
}
