package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import main.Billing;
import main.MainMidlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Story mode (main-menu item 0): activation, fights, level changes, the end, and a lost level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
	static int charges;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void a_unpaidActivationIsRefusedAndTheMenuReturns() throws Exception {
		MainMidlet.billing = new Billing() {
			public boolean charge(MainMidlet m, Display d, int price, String name, int id) {
				charges++;
				return super.charge(m, d, price, name, id);
			}
		};
		Phone.key(Phone.FIRE);
		Phone.frames(2);
		assertEquals(1, charges);
		assertEquals(2, Phone.get("currentScreen"));
		assertEquals(0, MainMidlet.unlockState);
	}

	@Test
	public void b_paidStoryIsSavedFoughtAndCleared() throws Exception {
		MainMidlet.billing = new Billing() {
			public boolean charge(MainMidlet m, Display d, int price, String name, int id) {
				return true;
			}
		};
		Phone.key(Phone.RIGHT_SOFT);
		Phone.frames(2);
		assertEquals(3, Phone.get("currentScreen"));
		assertEquals(1, MainMidlet.unlockState);
		RecordStore store = RecordStore.openRecordStore("wokao", false);
		assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
		store.closeRecordStore();
		MainMidlet.unlockState = 0;
		MainMidlet.init();
		assertEquals(1, MainMidlet.unlockState);

		// Activated: leaving and starting again charges nothing.
		charges = 0;
		MainMidlet.billing = new Billing() {
			public boolean charge(MainMidlet m, Display d, int price, String name, int id) {
				charges++;
				return false;
			}
		};
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.FIRE);
		Phone.frames(2);
		assertEquals(3, Phone.get("currentScreen"));
		startFight();
		assertEquals(0, charges);

		// Level 0, round 1: walk up to the opponent and hit it with 5; then win the round for real.
		ActionState enemy = (ActionState) Phone.object("opponentState");
		hitUntil(enemy, 94);
		enemy.setHealth(1);
		for (int i = 0; i < 200 && Phone.get("phase") == 3; i++) {
			hit();
		}
		Phone.waitFor("phase", 5);
		// Rounds 2 and 3 won by the AI's own defeat check.
		knockOut(enemy, 1);
		Phone.waitFor("phase", 7);
		knockOut(enemy, 2);
		// Phase 8: the next level loads.
		Phone.waitFor("level", 2);
		assertEquals(4, Phone.get("currentScreen"));
		Phone.waitFor("currentScreen", 6);
		Phone.waitFor("phase", 3);

		// Levels 2, 4 and 6; after the last one (level past lastLevel) the phase stays 8 with the message.
		for (int level = 2; level <= 6; level += 2) {
			enemy = (ActionState) Phone.object("opponentState");
			knockOut(enemy, 0);
			Phone.waitFor("phase", 5);
			knockOut(enemy, 1);
			Phone.waitFor("phase", 7);
			knockOut(enemy, 2);
			if (level < 6) {
				Phone.waitFor("level", level + 2);
				startLoad();
			}
		}
		Phone.waitFor("phase", 8);
		Phone.frames(3);
		assertEquals(6, Phone.get("currentScreen"));
		assertEquals(8, Phone.get("phase"));
		assertTrue(Phone.get("level") > Phone.get("lastLevel"));
		String text = Phone.drawn();
		assertTrue(text, text.contains("已通关") && text.contains("按任意键返回主菜单"));
		Phone.key('7');
		Phone.waitFor("currentScreen", 2);
		assertEquals(0, Phone.get("level"));
	}

	@Test
	public void c_lostLevelRestartsOnFireAndLeavesOnRightSoftKey() throws Exception {
		Phone.key(Phone.FIRE);
		startFight();
		loseAllBars();
		String text = Phone.drawn();
		assertTrue(text, text.contains("按确定重新开始"));
		Phone.key(Phone.FIRE);
		assertEquals(4, Phone.get("currentScreen"));
		Phone.waitFor("currentScreen", 6);
		Phone.waitFor("phase", 3);
		assertEquals(0, Phone.get("level"));
		loseAllBars();
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor("currentScreen", 2);
	}

	/** Screen 3: FIRE loads the level (screen 4) and the fight starts (screen 6, phase 3). */
	private static void startFight() throws Exception {
		Phone.key(Phone.FIRE);
		startLoad();
	}

	private static void startLoad() throws Exception {
		assertEquals(4, Phone.get("currentScreen"));
		Phone.waitFor("currentScreen", 6);
		Phone.waitFor("phase", 3);
	}

	/** Walks to the opponent and presses 5 until its health is at most max. */
	private static void hitUntil(ActionState enemy, int max) throws Exception {
		for (int i = 0; i < 200 && enemy.getHealth() > max; i++) {
			hit();
		}
		assertTrue("opponent health " + enemy.getHealth(), enemy.getHealth() <= max);
	}

	private static void hit() throws Exception {
		int dx = ((Sprite[]) Phone.object("opponentSprites"))[0].getX() - ((Sprite[]) Phone.object("playerSprites"))[0].getX();
		if (Math.abs(dx) > 25) {
			int key = dx > 0 ? Phone.RIGHT : Phone.LEFT;
			Phone.display().keyPressed(key);
			Phone.frames(3);
			Phone.display().keyReleased(key);
		} else {
			Phone.key('5');
		}
	}

	/** Once the AI has taken the round's group, the opponent's health drops to 0. */
	private static void knockOut(ActionState enemy, int group) throws Exception {
		for (int i = 0; i < 100 && enemy.group != group; i++) {
			Phone.frames(1);
		}
		assertEquals(group, enemy.group);
		enemy.setHealth(0);
	}

	/** Empties the player's three bars (barsLost 0, 1, 2); only the third one loses the level (phase 9). */
	private static void loseAllBars() throws Exception {
		ActionState player = (ActionState) Phone.object("playerState");
		for (int bar = 1; bar <= 2; bar++) {
			player.setHealth(0);
			for (int i = 0; i < 100 && player.barsLost < bar; i++) {
				Phone.frames(1);
			}
			assertEquals(bar, player.barsLost);
			assertEquals(3, Phone.get("phase"));
		}
		player.setHealth(0);
		Phone.waitFor("phase", 9);
	}
}
