package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Display;

import main.Billing;
import main.MainMidlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Fight moves through the real MIDlet: practice mode (screen 16, the opponent stands idle) for the
 * player's moves, then story mode (screen 6) for the opponent's wave, which needs its AI.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MovesTest {
	interface Check {
		boolean ok() throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		MainMidlet.billing = new Billing() {
			public boolean charge(MainMidlet m, Display d, int price, String name, int id) {
				return true;
			}
		};
		Phone.key(Phone.DOWN);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.waitFor("currentScreen", 16);
		Phone.frames(2);
	}

	@Test
	public void a_jumpRisesAndLandsAt164() throws Exception {
		Phone.key(Phone.UP);
		assertTrue(until(() -> me().state == 4, 5));
		int[] top = {164};
		assertTrue(until(() -> {
			top[0] = Math.min(top[0], body(0).getY());
			return me().state == 0 && top[0] < 164;
		}, 40));
		assertTrue("top " + top[0], top[0] <= 104);
		assertEquals(164, body(0).getY());
	}

	@Test
	public void b_doubleTapDashesUntilTheReleaseExpires() throws Exception {
		int limit = (Integer) field(BaseCanvas.class, Phone.game, "tickLimit");
		Phone.frames(limit + 1);
		int x0 = body(0).getX();
		field(BaseCanvas.class, Phone.game, "tickCount", 0);
		Phone.display().keyPressed(Phone.RIGHT);
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(until(() -> (Integer) field(BaseCanvas.class, Phone.game, "lastReleasedKey") == 8, 5));
		Phone.display().keyPressed(Phone.RIGHT);
		assertTrue(until(() -> me().state == 20, 5));
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(until(() -> me().state == 0, 20));
		assertTrue("dash from " + x0 + " to " + body(0).getX(), body(0).getX() - x0 >= 48);

		// The release is forgotten within tickLimit frames: RIGHT walks again.
		Phone.frames(limit + 1);
		assertEquals(0, field(BaseCanvas.class, Phone.game, "lastReleasedKey"));
		Phone.display().keyPressed(Phone.RIGHT);
		assertTrue(until(() -> me().state == 1, 5));
		Phone.display().keyReleased(Phone.RIGHT);
		assertTrue(until(() -> me().state == 0, 5));
	}

	@Test
	public void c_waveTravelsAndHits() throws Exception {
		int health = foe().getHealth();
		Phone.key('7');
		assertTrue(until(() -> Phone.get("playerShotType") == 1 && body(1).active, 20));
		int launch = body(1).getX();
		assertTrue(until(() -> foe().getHealth() < health, 20));
		assertEquals(health - 10, foe().getHealth());
		assertTrue("wave at " + body(1).getX() + " from " + launch, body(1).getX() >= launch + 20);
		assertTrue(until(() -> Phone.get("playerShotType") == 0 && !body(1).active, 5));
	}

	@Test
	public void d_comboLinksOnFiveAndHitsOnContact() throws Exception {
		walk(Phone.RIGHT, 25, () -> true);
		assertEquals(126, body(0).getX());
		assertTrue(until(() -> foe().state == 0, 20));
		int health = foe().getHealth();
		Phone.key('5');
		assertTrue(until(() -> me().state == 11, 5));
		Phone.display().keyPressed('5');
		assertTrue(until(() -> me().state == 12, 20));
		Phone.display().keyReleased('5');
		int afterFirst = foe().getHealth();
		assertTrue("after link 1: " + afterFirst + " of " + health, afterFirst < health);
		assertTrue(until(() -> foe().getHealth() < afterFirst, 10));
		assertTrue(until(() -> me().state == 0, 20));
	}

	@Test
	public void e_walkingStaysWithin30And146AndScrollsAtTheRightEdge() throws Exception {
		int[] least = {999};
		walk(Phone.LEFT, 20, () -> (least[0] = Math.min(least[0], body(0).getX())) > 0);
		assertEquals(30, least[0]);
		assertEquals(30, body(0).getX());

		// The opponent stepped aside past the edge, so the player can walk up to it.
		((Sprite[]) Phone.object("opponentSprites"))[0].setPosition(190, 164);
		int baseX = Phone.get("baseX");
		int[] most = {0};
		walk(Phone.RIGHT, 30, () -> (most[0] = Math.max(most[0], body(0).getX())) > 0);
		assertEquals(146, most[0]);
		assertEquals(146, body(0).getX());
		assertTrue("baseX " + Phone.get("baseX") + " from " + baseX, Phone.get("baseX") < baseX);
	}

	@Test
	public void f_specialNeedsAndSpendsAGasShot() throws Exception {
		Object hud = Phone.object("hud");
		assertTrue(until(() -> foe().state == 0, 20));
		field(Hud.class, hud, "leftShots", 0);
		((Sprite) field(Hud.class, hud, "leftGasSprite")).setFrame(0);
		// The loop is held while the key goes in, so that the one-frame state 19 can be seen.
		hold();
		Phone.display().keyPressed('0');
		Phone.display().keyReleased('0');
		assertTrue(until(() -> me().state == 19, 20));
		Phone.set("initialized", true);
		assertTrue(until(() -> me().state == 0, 3));
		assertTrue(body(0).getAnim() != 7);

		// The HUD charges up to three shots; the move spends one of them and hits.
		assertTrue(until(() -> (Integer) field(Hud.class, hud, "leftShots") == 3, 60));
		int health = foe().getHealth();
		Phone.key('0');
		assertTrue(until(() -> body(0).getAnim() == 7, 5));
		assertEquals(2, field(Hud.class, hud, "leftShots"));
		assertTrue(until(() -> Phone.get("playerShotType") == 9, 20));
		assertTrue(until(() -> foe().getHealth() < health, 10));
	}

	@Test
	public void fa_advancingOpponentFacingRightBacksOffOnContact() throws Exception {
		hold();
		Phone.set("playerShotType", 0);
		foeBody().setPosition(body(0).getX() - 10, 164);
		foeBody().setAnim(4);
		foe().facingLeft = false;
		foe().state = 1;
		Phone.game.update();
		int state = foe().state;
		Phone.set("initialized", true);
		assertEquals(2, state);
	}

	@Test
	public void fb_wavesHitPerchedAndJumpingOpponents() throws Exception {
		// The air diagonal wave (playerShotType 4) on an opponent perched at y 69 (state 33).
		assertEquals("85 33", waveHits(4, 33, 69));
		// The horizontal wave (playerShotType 1) on an opponent in state 28 puts it in the hit state.
		assertEquals("85 23", waveHits(1, 28, 164));
	}

	@Test
	public void g_opponentWaveHitsThePlayer() throws Exception {
		// Practice ends through the in-game menu; story mode's opponent has the AI.
		Phone.key(Phone.LEFT_SOFT);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.waitFor("currentScreen", 2);
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.FIRE);
		Phone.waitFor("currentScreen", 6);
		// The AI picks from its table by chance; this die makes its first far pick the wave (16).
		field(ActionState.class, foe(), "random", new Random() {
			public int nextInt() {
				return 12;
			}
		});
		Phone.waitFor("phase", 3);
		int health = me().getHealth();
		assertTrue(until(() -> Phone.get("opponentShotType") == 1, 60));
		assertEquals(16, foe().state);
		assertTrue(until(() -> ((Sprite[]) Phone.object("opponentSprites"))[1].active, 3));
		assertTrue(until(() -> me().getHealth() < health, 20));
		assertEquals(health - 10, me().getHealth());
		assertEquals(22, me().state);
	}

	/** Runs one frame in which a wave of the player's touches the opponent; its health and state. */
	private static String waveHits(int playerShotType, int state, int y) throws Exception {
		hold();
		foeBody().setPosition(100, y);
		foe().setHealth(95);
		foe().state = state;
		body(1).setPosition(100, y);
		body(1).active = true;
		Phone.set("playerShotType", playerShotType);
		Phone.game.update();
		String result = foe().getHealth() + " " + foe().state;
		Phone.set("initialized", true);
		return result;
	}

	/** Holds the game loop (GameCanvas2 runs it only while the game is initialized). */
	private static void hold() throws Exception {
		Phone.set("initialized", false);
		Phone.frames(1);
	}

	private static Sprite foeBody() throws Exception {
		return ((Sprite[]) Phone.object("opponentSprites"))[0];
	}

	private static void walk(int key, int frames, Check each) throws Exception {
		Phone.display().keyPressed(key);
		for (int i = 0; i < frames * 10; i++) {
			each.ok();
			Thread.sleep(5);
		}
		Phone.display().keyReleased(key);
		Phone.frames(2);
		each.ok();
	}

	private static boolean until(Check check, int frames) throws Exception {
		for (int i = 0; i < frames * 25; i++) {
			if (check.ok()) {
				return true;
			}
			Thread.sleep(2);
		}
		return check.ok();
	}

	private static Sprite body(int slot) throws Exception {
		return ((Sprite[]) Phone.object("playerSprites"))[slot];
	}

	private static ActionState me() throws Exception {
		return (ActionState) Phone.object("playerState");
	}

	private static ActionState foe() throws Exception {
		return (ActionState) Phone.object("opponentState");
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static void field(Class<?> type, Object owner, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
