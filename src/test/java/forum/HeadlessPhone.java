package forum;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A headless MicroEmulator phone (240x320, RMS in memory) for JUnit tests, the same set-up as
 * org.microemu.app.Headless but kept in this JVM. Surefire runs with -Djava.awt.headless=true.
 * <pre>
 * GameMIDlet game = HeadlessPhone.start(GameMIDlet.class, "m: n73"); // new MIDlet, startApp done; JAD lines optional
 * HeadlessPhone.key(-5);                      // press and release on the shown Displayable, then wait two frames
 * HeadlessPhone.await("page shown", () -> ...); // poll a condition, fail after 10 s
 * HeadlessPhone.current();                    // the Displayable shown
 * HeadlessPhone.frame();                      // copy of the last fully painted screen (ImageIO.write it to look)
 * HeadlessPhone.platformRequests;             // URLs handed to MIDlet.platformRequest
 * HeadlessPhone.clearRecordStores();          // empty the RMS (it lives as long as the JVM)
 * HeadlessPhone.stop();                       // destroy the running MIDlet (start does it too), let its threads end
 * </pre>
 * The MIDlet is loaded by the test's own class loader, so a test reads and sets its fields directly.
 */
public final class HeadlessPhone {

	public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

	static final NoUiDisplayComponent display = new NoUiDisplayComponent();

	static final BufferedImage lastFrame = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);

	static Common emulator;

	static {
		display.addDisplayRepaintListener(new DisplayRepaintListener() {
			public void repaintInvoked(MutableImage image) {
				synchronized (lastFrame) {
					lastFrame.getGraphics().drawImage(((J2SEMutableImage) image).getImage(), 0, 0, null);
				}
			}
		});
	}

	public static synchronized <T extends MIDlet> T start(Class<T> midletClass, String... jadLines) throws Exception {
		if (emulator == null) {
			emulator = new Common(new EmulatorContext() {
				InputMethod inputMethod = new J2SEInputMethod();
				DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				FontManager fontManager = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				public InputStream getResourceAsStream(String name) {
					return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					platformRequests.add(url);
					return false;
				}
			});
		}
		stop();
		synchronized (lastFrame) {
			lastFrame.getGraphics().clearRect(0, 0, 240, 320);
		}
		File jad = File.createTempFile("phone", ".jad");
		jad.deleteOnExit();
		StringBuilder text = new StringBuilder("MIDlet-1: Test, , " + midletClass.getName() + "\nMIDlet-Name: Test\n"
				+ "MIDlet-Vendor: Test\nMIDlet-Version: 1.0\n");
		for (String line : jadLines) {
			text.append(line).append('\n');
		}
		FileOutputStream out = new FileOutputStream(jad);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		emulator.initParams(new ArrayList<String>(Arrays.asList("--quiet", "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
				"--propertiesjad", jad.getPath(), midletClass.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		if (!midletClass.isInstance(midlet)) {
			throw new IllegalStateException("MIDlet did not start: " + midletClass.getName());
		}
		return midletClass.cast(midlet);
	}

	// destroy the running MIDlet as the phone does, then give its threads time to end: a game loop that
	// calls notifyDestroyed on its way out must not hit the next MIDlet
	public static synchronized void stop() throws InterruptedException {
		MIDletContext context = MIDletBridge.getMIDletContext();
		if (emulator != null && context != null && !context.isLauncher()) {
			emulator.notifyDestroyed(context);
			MIDletBridge.destroyMIDletContext(context);
			Thread.sleep(500);
		}
	}

	public static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	public static void key(int code) throws InterruptedException {
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		access.keyPressed(code);
		access.keyReleased(code);
		Thread.sleep(350);
	}

	public static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting: " + what);
			}
		}
	}

	// the last frame painted to the end
	public static BufferedImage frame() {
		BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		synchronized (lastFrame) {
			copy.getGraphics().drawImage(lastFrame, 0, 0, null);
		}
		return copy;
	}

	public static void clearRecordStores() {
		((MemoryRecordStoreManager) emulator.getRecordStoreManager()).init();
	}
}
