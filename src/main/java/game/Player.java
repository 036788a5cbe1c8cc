package game;

// 玩家: 金钱, 基础攻击, 状态值 ([10]蓄力百分比 [11]蓄力框宽 [18]隐藏武器), 装备槽 ([0]武器 [2]项链, 每个7个short), 技能
public class Player extends BattleData {
    public int[] funds = new int[1];
    public int[] baseAttack = new int[1];
    public int[] stats = new int[20];
    public short[][] weaponSlots = new short[3][7];
    public short[][] skills = new short[1][1];
}
