/*
 * Delivers one page load's outcome to the forum canvas. The loader calls pageArrived or
 * pageFailed, and a watchdog may also call pageFailed; finish() runs under the class lock and lets
 * only the first call of the current session take effect.
 */
package forum;

import javax.microedition.midlet.MIDlet;

/**
 * 页面载入结果：把页面交给论坛画布，或显示出错页；每次载入只结束一次
 */
public class PageListener {

	public static MIDlet midlet;

	// 正在显示的论坛画布，打开论坛的一方在构造之后设置
	public static ForumCanvas canvas;

	// 离开论坛时加一，之前的载入结果作废
	public static int session = 0;

	int loadSession = session;

	boolean done = false;

	// 等待画布就绪的最长时间（毫秒）
	static final int waitLimit = 5000;

	public PageListener() {
	}

	// 页面到达：画布已设置且已清空旧页后交付
	void pageArrived(String body) {
		ForumCanvas target = null;
		// Polls every 20 ms, at most 250 times, until the canvas is set and holds no page, the
		// load has ended, or the forum was left.
		for (int waited = 0; waited < waitLimit; waited += 20) {
			target = canvas;
			if (done || loadSession != session || (target != null && target.lines == null)) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		synchronized (PageListener.class) {
			// After the wait, a missing canvas or one that already holds a page counts as a
			// failure.
			if (target == null || target.lines != null) {
				this.pageFailed();
				return;
			}
			if (!this.finish()) {
				return;
			}
			target.splitLines(body);
			ForumCanvas.busy = true;
		}
	}

	// 载入失败或超时：显示出错页
	void pageFailed() {
		synchronized (PageListener.class) {
			if (this.finish()) {
				ForumCanvas.errorShown = true;
				ForumCanvas.loading = false;
			}
		}
	}

	// 只允许一次结束，且只对当前论坛有效
	boolean finish() {
		if (done || loadSession != session) {
			return false;
		}
		done = true;
		return true;
	}
}
