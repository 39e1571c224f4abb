package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Test helper: the real MIDlet in MicroEmulator's headless host, one per JVM. */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static MainMidlet midlet;
	static GameScreen game;

	/** Starts main.MainMidlet and waits until the main menu (screen 2) is up. */
	static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.MainMidlet"});
		for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet); i++) {
			Thread.sleep(20);
		}
		midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
		game = midlet.gameCanvas.game;
		waitFor("currentScreen", 2);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key, then lets two frames run. */
	static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		frames(2);
	}

	static void frames(int n) throws InterruptedException {
		Thread.sleep(50L * n + 20);
	}

	static int get(String field) throws Exception {
		return ((Number) field(field).get(game)).intValue();
	}

	static Object object(String field) throws Exception {
		return field(field).get(game);
	}

	static void set(String field, Object value) throws Exception {
		field(field).set(game, value);
	}

	/** Waits up to ten seconds for an int field of the game to reach a value. */
	static void waitFor(String field, int value) throws Exception {
		for (int i = 0; i < 500 && get(field) != value; i++) {
			Thread.sleep(20);
		}
		if (get(field) != value) {
			throw new AssertionError(field + " is " + get(field) + ", not " + value);
		}
	}

	/** The strings one paint of the current screen draws, one a line (other drawing is dropped). */
	static String drawn() {
		final StringBuffer text = new StringBuffer();
		game.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}
			public void drawImage(Image img, int x, int y, int anchor) {}
			public void drawRegion(Image src, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {}
			public void fillRect(int x, int y, int w, int h) {}
			public void setClip(int x, int y, int w, int h) {}
			public void setColor(int rgb) {}
			public int getColor() {
				return 0;
			}
			public void setFont(Font font) {}
		});
		return text.toString();
	}

	private static Field field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
