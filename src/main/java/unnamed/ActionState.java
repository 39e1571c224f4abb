/*
 * Holds one fighter's health and action fields, and makes its random picks of the next action
 * code. pickFromTable chooses from a 19-entry table, split by distance to the opponent, or from a
 * special pool. pickFromPool and the pair picks choose from short pools. rollChance compares a
 * roll from 0 to 10 against blockChance. All picks share one Random, and group selects which table
 * or pool is used. The other package-private fields are plain state set directly by callers.
 */
package unnamed;

import java.util.Random;

public final class ActionState {
	/**
	 * Starts at 95 and is restored to 95 by resetHealth; takeDamage does not clamp it, so it can
	 * fall below zero.
	 */
	private int health;

	/**
	 * Compared in rollChance against a roll from 0 to chanceRange - 1, so with chanceRange 11 a
	 * value of k passes about k times in 11.
	 */
	int blockChance;
	private int chanceRange;
	int state;
	int damage;
	boolean flag;
	boolean facingLeft;
	int count;
	int group;
	int pending;
	int offset;
	int hold;
	int barsLost;
	boolean pendingHit;
	boolean ready;

	private Random random;
	private int[] normalTable;
	private int[] alternateTable;
	private int[] smallPool;
	private int[] largePool;
	private int[] specialPool;
	private int[] pairPool;

	public ActionState() {
		this.health = 95;
		this.blockChance = 0;
		this.chanceRange = 11;
		this.state = 0;
		this.facingLeft = false;
		this.count = 0;
		this.group = 0;
		// When close, pickFromTable reads entries 0 to 7; when far, it reads entries 5 to 18, so
		// entries 5 to 7 can come from either range.
		this.normalTable = new int[] { 0X0B, 0X0B, 0X0B, 0X12, 0X12, 0X13, 0X02, 0X02, 0X0E,
				0X01, 0X1E, 0X1E, 0X04, 0X05, 0X06, 0X14, 0X15, 0X10, 0X11 };
		// Identical to normalTable except for the last two entries, which only the far range
		// reaches.
		this.alternateTable = new int[] { 0X0B, 0X0B, 0X0B, 0X12, 0X12, 0X13, 0X02, 0X02, 0X0E,
				0X01, 0X1E, 0X1E, 0X04, 0X05, 0X06, 0X14, 0X15, 0X24, 0X24 };
		this.smallPool = new int[] { 8, 20, 21, 28, 9, 9, 10, 10 };
		this.largePool = new int[] { 8, 20, 21, 28, 37, 37, 37, 37 };
		this.specialPool = new int[] { 34, 35, 38 };
		this.pairPool = new int[] { 20, 21, 3, 3 };

		random = new Random();
	}

	protected final void setAction(int n) {
		this.state = n;
	}

	protected final int getSpeed() {
		return (this.facingLeft) ? -4 : 4;
	}

	protected final int pickFromTable(int distance) {
		// |distance| < 50 is close: length - 11 = 8 gives an index from 0 to 7, since |x % n| lies
		// in 0..n-1 for any int x; far uses a remainder of 0 to 13 plus 5, giving 5 to 18.
		if (group == 0) {
			if (Math.abs(distance) < 50)
				return normalTable[Math.abs(random.nextInt()
						% (normalTable.length - 11))];
			else
				return normalTable[Math.abs(random.nextInt()
						% (normalTable.length - 5))
						+ 5];
		} else if (group == 1) {
			if (Math.abs(distance) < 50)
				return alternateTable[Math.abs(random.nextInt()
						% (alternateTable.length - 11))];
			else
				return alternateTable[Math.abs(random.nextInt()
						% (alternateTable.length - 5))
						+ 5];
		} else if (group == 2) {
			return this.specialPool[Math.abs(random.nextInt()
					% specialPool.length)];
		} else {
			// Groups outside 0 to 2 give action code 0.
			return 0;
		}
	}

	protected final int pickFromPool() {
		if (group == 0) {
			return this.smallPool[Math
					.abs(random.nextInt() % smallPool.length)];
		} else if (group == 1) {
			return this.largePool[Math
					.abs(random.nextInt() % largePool.length)];
		} else {
			return this.largePool[Math
					.abs(random.nextInt() % largePool.length)];
		}
	}

	protected final int pickPair() {
		return this.pairPool[Math.abs(random.nextInt() % pairPool.length)];
	}

	protected final int pickWidePair() {
		// pairPool.length - 2 is 2, so only indices 0 and 1 are drawn, giving 20 or 21, never 3.
		return this.pairPool[Math
				.abs(random.nextInt() % (pairPool.length - 2))];
	}

	final boolean rollChance() {
		// A blockChance of 0 or less never succeeds, 11 or more always does, and 10 fails only
		// when the roll is 10.
		if (blockChance > 0) {
			return Math.abs(random.nextInt()) % chanceRange < blockChance;
		} else {
			return false;
		}
	}

	final int getHealth() {
		return health;
	}

	final void takeDamage(int damage) {
		this.health -= damage;
	}

	public final void setHealth(int health) {
		this.health = health;
	}

	public final void resetHealth() {
		this.health = 95;
	}

	final void markDefeated() {
		// Defeat puts health back to 95 instead of leaving it at or below zero.
		resetHealth();
	}

}
