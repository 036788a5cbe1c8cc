package game;

// 角色: 世界坐标 (y 向上), 状态, 图片组, 部件组, 动作, 方向与朝向
public class Actor {
    public int posX;
    public int posY;
    public int state;
    public int imageSet;
    public int partSet;
    public int action;
    public byte[] directions = new byte[1];
    public int facing = 1;
}
