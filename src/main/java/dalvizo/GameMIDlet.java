/*
 * Builds the one GameCanvas on the first startApp and shows it; later startApp calls leave the
 * display alone, and destroyApp raises the shared stop flag.
 */
package dalvizo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 程序入口: 创建一次游戏画布并显示; 恢复 (再次 startApp) 时留在当时显示的画面
public class GameMIDlet extends MIDlet {
    public GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stopped = true;
    }
}
