/*
 * Static drawing helpers: eight 2x2 transform matrices whose codes also index the matching MIDP
 * Sprite transforms, a guarded region draw, a colour fill, a byte search and a frame counter.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 精灵绘制工具: 图片区域绘制, 颜色填充和变换矩阵表
public class SpriteRenderer {

    // 变换码 0..7 的矩阵(屏幕坐标, y 向下): 码 c = R^(c&3)·M^(c>>2), R 为顺时针旋转90度, M 为水平镜像
    public static final int[][][] TRANSFORM_MATRICES = {
        {{1, 0}, {0, 1}},
        {{0, -1}, {1, 0}},
        {{-1, 0}, {0, -1}},
        {{0, 1}, {-1, 0}},
        {{-1, 0}, {0, 1}},
        {{0, -1}, {-1, 0}},
        {{1, 0}, {0, -1}},
        {{0, 1}, {1, 0}}
    };

    // 变换码对应的 MIDP 变换
    private static final int[] MIDP_TRANSFORMS = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270
    };

    // 绘制图片的一个区域, 变换后的区域按锚点放在 (x, y), 不改变调用者的裁剪区
    public static void drawRegion(Image image, int srcX, int srcY, int w, int h, int x, int y,
                                  int anchor, int transform, Graphics g) {
        // A null image, an empty region or a code outside 0..7 draws nothing instead of throwing,
        // because the code indexes MIDP_TRANSFORMS directly.
        if (image == null || w <= 0 || h <= 0 || transform < 0 || transform > 7) {
            return;
        }
        g.drawRegion(image, srcX, srcY, w, h, MIDP_TRANSFORMS[transform], x, y, anchor);
    }

    /**
     * color stays the current colour of g for whatever is drawn next.
     */
    public static void fillRect(int x, int y, int w, int h, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // 数组中第一个等于 value 的下标, 没有时为 -1
    public static int indexOf(byte value, byte[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    // 按计时得到动画帧的偏移
    public static int frameIndex(int tick, int period) {
        // For non-negative ticks this cycles through 0..period-1; tick 10 with period 4 gives
        // frame 2. A negative tick yields a value from -(period-1) to 0, and period 0 throws
        // ArithmeticException.
        return tick % period;
    }
}
