package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/** The menu's side screens: about, help, more games, exit, and the system pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {
	static final String PROMPT_URL = "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
	static final String EXIT_URL = "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel";
	/** What the MIDlet asked of the host: "request URL" and "end". */
	static final List<String> host = Collections.synchronizedList(new ArrayList<String>());
	static MIDletContext context;

	/**
	 * Boots the game, then puts a recorder between the MIDlet and the host: platformRequest and
	 * notifyDestroyed are recorded and not passed on (so the MIDlet keeps running for the next
	 * step), the rest goes to MicroEmulator.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		final MicroEmulator real = MIDletBridge.getMicroEmulator();
		context = MIDletBridge.getMIDletContext(Phone.midlet);
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
					switch (method.getName()) {
					case "platformRequest":
						host.add("request " + args[0]);
						return false;
					case "notifyDestroyed":
						host.add(((MIDletContext) args[0]).getMIDlet() == Phone.midlet ? "end" : "end " + args[0]);
						return null;
					case "destroyMIDletContext":
						return null;
					default:
						return method.invoke(real, args);
					}
				}));
	}

	@Test
	public void a_aboutAndHelpShowAndGoBack() throws Exception {
		choose(4, Phone.FIRE);
		Phone.waitFor("currentScreen", 7);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("currentScreen", 2);

		choose(5, Phone.RIGHT_SOFT);
		Phone.waitFor("currentScreen", 8);
		Phone.key(Phone.DOWN);
		assertEquals(40, Phone.get("scrollOffset"));
		for (int i = 0; i < 10; i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(400, Phone.get("scrollOffset"));
		for (int i = 0; i < 11; i++) {
			Phone.key(Phone.UP);
		}
		assertEquals(0, Phone.get("scrollOffset"));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor("currentScreen", 2);
		assertEquals(0, Phone.get("scrollOffset"));
	}

	@Test
	public void b_systemPauseHoldsUntilAKey() throws Exception {
		MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
		shown(PauseCanvas.class);
		MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
		Phone.frames(4);
		assertTrue(Phone.current() instanceof PauseCanvas);
		Phone.key('5');
		assertSame(Phone.midlet.gameCanvas, shown(GameCanvas2.class));
		Phone.waitFor("currentScreen", 2);
	}

	@Test
	public void c_moreGamesAsksThenVisitsTheChannelAndEnds() throws Exception {
		choose(3, Phone.FIRE);
		shown(ExitPrompt.class);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(Phone.midlet.gameCanvas, shown(GameCanvas2.class));
		assertEquals(Collections.emptyList(), host);

		Phone.key(Phone.FIRE);
		shown(ExitPrompt.class);
		endingKey(Phone.LEFT_SOFT, "request " + PROMPT_URL, "end");
		Phone.key(Phone.RIGHT_SOFT);
		shown(GameCanvas2.class);
	}

	@Test
	public void d_exitAsksThenShowsTheChannelPage() throws Exception {
		choose(6, Phone.FIRE);
		shown(ExitCanvas.class);
		Phone.key(Phone.RIGHT_SOFT);
		assertSame(Phone.midlet.gameCanvas, shown(GameCanvas2.class));

		Phone.key(Phone.FIRE);
		Displayable exit = shown(ExitCanvas.class);
		Phone.key(Phone.LEFT_SOFT);
		assertSame(exit, Phone.current());
		assertEquals(Collections.emptyList(), host);
		// The second page: right soft ends, left soft visits the channel and ends.
		endingKey(Phone.RIGHT_SOFT, "end");
		assertSame(exit, Phone.current());
		endingKey(Phone.LEFT_SOFT, "request " + EXIT_URL, "end");
	}

	/** Moves the main-menu cursor to a row with DOWN, then confirms with a key. */
	private static void choose(int row, int confirm) throws Exception {
		for (int i = 0; i < 7 && Phone.get("currentMenuIndex") != row; i++) {
			Phone.key(Phone.DOWN);
		}
		assertEquals(row, Phone.get("currentMenuIndex"));
		Phone.key(confirm);
	}

	/** Waits up to two seconds for the display to show a screen of a class. */
	private static Displayable shown(Class<?> type) throws Exception {
		for (int i = 0; i < 100 && !type.isInstance(Phone.current()); i++) {
			Thread.sleep(20);
		}
		assertTrue(type.getSimpleName() + " not shown: " + Phone.current(), type.isInstance(Phone.current()));
		return Phone.current();
	}

	/**
	 * Presses a key that ends the MIDlet and checks the host calls it made, then lets the MIDlet go
	 * on as if not ended and releases the key.
	 */
	private static void endingKey(int key, String... calls) throws Exception {
		DisplayAccess display = Phone.display();
		display.keyPressed(key);
		for (int i = 0; i < 100 && host.size() < calls.length; i++) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList(calls), new ArrayList<String>(host));
		host.clear();
		// The bridge forgets an ended MIDlet; put it back so Phone.display() works again.
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(Phone.midlet) != null; i++) {
			Thread.sleep(20);
		}
		MIDletBridge.registerMIDletContext(context);
		display.keyReleased(key);
	}
}
