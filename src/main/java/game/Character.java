package game;

// 战斗角色: 标志, 是否活动, 生命 [0]当前 [1]最大, 类型 (>= 13 为怪物), 属性 ([7] 所在房间)
public class Character extends Actor {
    public boolean[] flags = new boolean[4];
    public boolean active = true;
    public int[] hp = new int[2];
    public int type;
    public int[] attributes = new int[8];
}
