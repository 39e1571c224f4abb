/*
 * Each test reaches a fight through fight(), then sets players' health by reflection and waits for
 * GameScreen's screen, phase and level fields to show the outcome. The tests share one running
 * MIDlet, so fight() first returns to the main menu instead of relying on where the last test
 * stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import main.Billing;
import main.MainMidlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Challenge and practice modes, the in-game menu and the pause screen, through the real MIDlet. */
public class ModesTest {
	@BeforeClass
	public static void start() throws Exception {
		// Installed before start so every charge request reports success.
		MainMidlet.billing = new Billing() {
			public boolean charge(MainMidlet m, Display d, int price, String name, int id) {
				return true;
			}
		};
		Phone.start();
	}

	@Test
	public void challengeWinCountsKnockdownAndNextOpponentKeepsHealth() throws Exception {
		fight(1, 15);
		assertEquals(0, Phone.get("level"));
		((ActionState) Phone.object("playerState")).setHealth(60);
		((ActionState) Phone.object("opponentState")).setHealth(0);
		// With the opponent at 0 health, the win leads to phase 8.
		Phone.waitFor("phase", 8);
		Phone.frames(2);
		int health = ((ActionState) Phone.object("playerState")).getHealth();
		// The player was set to 60 before the win, and the health kept afterwards must be stored
		// in carriedHealth.
		assertNotEquals(95, health);
		assertEquals(health, Phone.get("carriedHealth"));
		// Phone.drawn gives one string per line, so the expected line is matched together with its
		// trailing newline.
		assertTrue(Phone.drawn().indexOf("\u51fb\u5012\u4eba\u65701\n") >= 0);

		Phone.key(Phone.FIRE);
		// FIRE on the result screen advances level from 0 to 1.
		assertEquals(1, Phone.get("level"));
		Phone.waitFor("currentScreen", 15);
		Phone.waitFor("phase", 3);
		assertEquals(health, ((ActionState) Phone.object("playerState")).getHealth());
		// The next opponent starts at 95 while the player keeps the carried health.
		assertEquals(95, ((ActionState) Phone.object("opponentState")).getHealth());
	}

	@Test
	public void practiceNeverEndsAndInGameMenuLeadsToHelpAndMainMenu() throws Exception {
		fight(2, 16);
		((ActionState) Phone.object("opponentState")).setHealth(0);
		Phone.frames(3);
		// Three frames later the beaten practice opponent is back at 95 and the fight is still on
		// screen 16 in phase 3.
		assertEquals(95, ((ActionState) Phone.object("opponentState")).getHealth());
		assertEquals(16, Phone.get("currentScreen"));
		assertEquals(3, Phone.get("phase"));

		// row 0 continues
		Phone.key(Phone.LEFT_SOFT);
		// Left soft opens the in-game menu, screen 12, at row 0, where FIRE returns to the fight.
		assertEquals(12, Phone.get("currentScreen"));
		Phone.key(Phone.FIRE);
		assertEquals(16, Phone.get("currentScreen"));

		// row 2 is help; it scrolls within 0..400 and left soft goes back to the menu
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		// Two DOWNs move to row 2, and FIRE opens help, screen 21.
		assertEquals(21, Phone.get("currentScreen"));
		Phone.key(Phone.DOWN);
		// One DOWN scrolls help by 40.
		assertEquals(40, Phone.get("scrollOffset"));
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		// Two UPs from 40 stop at 0 rather than going to -40.
		assertEquals(0, Phone.get("scrollOffset"));
		Phone.set("scrollOffset", Integer.valueOf(400));
		Phone.key(Phone.DOWN);
		// DOWN at the top of the range, 400, leaves the offset unchanged.
		assertEquals(400, Phone.get("scrollOffset"));
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(12, Phone.get("currentScreen"));
		// Leaving help resets the scroll offset to 0.
		assertEquals(0, Phone.get("scrollOffset"));

		// row 1 asks to confirm the return to the main menu; left soft goes back, confirm leaves
		Phone.key(Phone.UP);
		// UP moves from row 2 to row 1; right soft confirms the row here, as FIRE does at the next
		// step.
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(22, Phone.get("currentScreen"));
		Phone.key(Phone.LEFT_SOFT);
		assertEquals(12, Phone.get("currentScreen"));
		// The menu kept row 1, so FIRE reopens the confirmation screen 22.
		Phone.key(Phone.FIRE);
		assertEquals(22, Phone.get("currentScreen"));
		Phone.key(Phone.FIRE);
		Phone.waitFor("currentScreen", 2);
		// The second FIRE confirms, and the main menu comes back with pauseMenuIndex reset to 0.
		assertEquals(0, Phone.get("pauseMenuIndex"));
	}

	@Test
	public void rightSoftPausesTheFightUntilPressedAgain() throws Exception {
		fight(2, 16);
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(20, Phone.get("currentScreen"));
		assertTrue(Phone.drawn().indexOf("\u6e38\u620f\u6682\u505c\n") >= 0);
		// a beaten practice opponent is restored every frame, but not while paused
		((ActionState) Phone.object("opponentState")).setHealth(0);
		Phone.frames(3);
		// Health stays 0 over three paused frames because the per-frame restore does not run.
		assertEquals(0, ((ActionState) Phone.object("opponentState")).getHealth());
		Phone.key(Phone.RIGHT_SOFT);
		assertEquals(16, Phone.get("currentScreen"));
		Phone.frames(1);
		// One frame after resuming, the practice opponent is restored to 95.
		assertEquals(95, ((ActionState) Phone.object("opponentState")).getHealth());
	}

	/** From wherever the game is, back to the main menu (screen 18), then into the fight of a mode. */
	private static void fight(int menuRow, int screen) throws Exception {
		// Screen 2 is the main menu; setting screen 18 is the way back to it from anywhere else.
		if (Phone.get("currentScreen") != 2) {
			Phone.set("currentScreen", Integer.valueOf(18));
			Phone.waitFor("currentScreen", 2);
		}
		// The menu row chooses the mode: the first FIRE shows screen 3, and the second FIRE starts
		// loading the fight screen, which is awaited together with phase 3.
		Phone.set("currentMenuIndex", Integer.valueOf(menuRow));
		Phone.key(Phone.FIRE);
		assertEquals(3, Phone.get("currentScreen"));
		Phone.key(Phone.FIRE);
		Phone.waitFor("currentScreen", screen);
		Phone.waitFor("phase", 3);
	}
}
