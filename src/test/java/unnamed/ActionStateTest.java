/*
 * Checks ActionState's health arithmetic and, by sampling each random pick, the exact set of
 * values a pick can return for a given distance, group or blockChance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntSupplier;

import org.junit.Test;

public class ActionStateTest {

	/** Every value a random pick gives in 2000 draws. */
	private static Set<Integer> seen(IntSupplier pick) {
		Set<Integer> s = new HashSet<Integer>();
		// Each value used here has at least a 1 in 14 chance, so missing one in 2000 draws is
		// vanishingly unlikely.
		for (int i = 0; i < 2000; i++) {
			s.add(pick.getAsInt());
		}
		return s;
	}

	private static Set<Integer> set(Integer... v) {
		return new HashSet<Integer>(Arrays.asList(v));
	}

	@Test
	public void healthTakesDamageAndIsRestoredTo95() {
		ActionState a = new ActionState();
		a.takeDamage(10);
		a.takeDamage(90);
		// 95 - 10 - 90 = -5, showing that takeDamage does not stop at zero.
		assertEquals(-5, a.getHealth());
		a.resetHealth();
		assertEquals(95, a.getHealth());
		a.setHealth(-3);
		a.markDefeated();
		assertEquals(95, a.getHealth());
	}

	@Test
	public void tablePickDependsOnDistanceAndGroup() {
		final ActionState a = new ActionState();
		Set<Integer> close = set(11, 18, 19, 2);
		assertEquals(close, seen(() -> a.pickFromTable(49)));
		assertEquals(close, seen(() -> a.pickFromTable(-49)));
		// -50 is not closer than 50, so indices 5 to 18 are used; 19 and 2 appear in both ranges.
		assertEquals(set(19, 2, 14, 1, 30, 4, 5, 6, 20, 21, 16, 17), seen(() -> a.pickFromTable(-50)));
		a.group = 1;
		assertEquals(close, seen(() -> a.pickFromTable(0)));
		// In group 1 the last two far entries are both 36, replacing 16 and 17.
		assertEquals(set(19, 2, 14, 1, 30, 4, 5, 6, 20, 21, 36), seen(() -> a.pickFromTable(120)));
		a.group = 2;
		assertEquals(set(34, 35, 38), seen(() -> a.pickFromTable(120)));
	}

	@Test
	public void poolPickDependsOnGroup() {
		final ActionState a = new ActionState();
		assertEquals(set(8, 20, 21, 28, 9, 10), seen(a::pickFromPool));
		a.group = 2;
		// Group 2 uses largePool, so 9 and 10, found only in smallPool, never appear.
		assertEquals(set(8, 20, 21, 28, 37), seen(a::pickFromPool));
	}

	@Test
	public void blockChanceComesFromKind() {
		final ActionState a = new ActionState();
		assertEquals(set(0), seen(() -> a.rollChance() ? 1 : 0));
		a.blockChance = 11;
		// blockChance equals chanceRange, so every roll from 0 to 10 is below it.
		assertEquals(set(1), seen(() -> a.rollChance() ? 1 : 0));
		a.blockChance = 10;
		assertEquals(set(0, 1), seen(() -> a.rollChance() ? 1 : 0));
		assertEquals(set(20, 21, 3), seen(a::pickPair));
		// Only indices 0 and 1 are drawn, so 3 never appears.
		assertEquals(set(20, 21), seen(a::pickWidePair));
	}

	@Test
	public void speedSignFollowsFacing() {
		ActionState a = new ActionState();
		assertEquals(4, a.getSpeed());
		a.facingLeft = true;
		assertEquals(-4, a.getSpeed());
	}
}
