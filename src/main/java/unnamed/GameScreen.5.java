package unnamed;

/**
 * The combat fields belong to the screen, not to a fighter. One tempX, phaseTimer and attackPhaseB
 * serve whichever ActionState is passed to buildActions.
 */
public final class GameScreen extends BaseCanvas
{
	private static final int SPR_BODY = 0;
	private static final int SPR_HEAD = 1;

	private int counter;
	private int mode = 0;
	private Hud hud = null;
	private Sprite[] playerSprites = new Sprite[3];
	private int attackPhaseB;
	private int chargeSlowdown;
	private int tempX;
	private ActionState currentCell = null;
	private boolean disposingEnemy;
	private boolean attacked;
	private int phaseTimer = 0;
	private int baseX;
	private int cameraX;
	private int flash;
	private int disposedEnemy = 0;
	private int phase;

	/**
	 * Runs one tick for one fighter. player and p are the fighter being driven; enemy and
	 * enemyState are its opponent. While both counts are positive, an AI block first picks actions
	 * from mode, phase and phaseTimer. The switch then advances the current action's animation and
	 * movement. Ground Y is 164 and perch Y is 69.
	 */
	private void buildActions(final Sprite[] enemy, final ActionState enemyState, final Sprite[] player, final ActionState p)
	{
		// The AI block runs only while both counts are positive. The switch below still runs, so
		// animations and falls finish after a defeat.
		if(enemyState.getCount()>0&&p.getCount()>0)
		{
			// Facing follows playerSprites only when idle (0) or perched (33), so it does not flip
			// partway through an attack.
			if(p.action==0||p.action==33)
                p.facingRight = player[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX();
			if (mode == 0)
			{
				if (phase == 3)
				{
					if (p.group != 0)
						p.group = 0;
					phaseTimer++;
					// In mode 0, phase 3 waits 30 ticks before picking from idle. A hold in action
					// 3 lasts 30 ticks and then backs off through action 2.
					if (p.action == 0 && phaseTimer >= 30)
					{
						p.action = p.pickAction(compareByX(enemy, player));
						phaseTimer = 0;
					}
					if (p.action == 3 && phaseTimer >= 30)
					{
						p.setAction(2);
						phaseTimer = 0;
					}
				}
				else if (phase == 5)
				{
					if (p.group != 1)
						p.group = 1;
					phaseTimer++;
					// Phase 5 halves the idle wait to 15 ticks.
					if (p.action == 0 && phaseTimer >= 15)
					{
						p.action = p.pickAction(compareByX(enemy, player));
						phaseTimer = 0;
					}
					if (p.action == 3 && phaseTimer >= 30)
					{
						p.setAction(2);
						phaseTimer = 0;
					}
				}
				else if (phase == 7)
				{
					if (p.group != 2)
						p.group = 2;
					phaseTimer++;
					if (p.getCount() > 0 && p.action == 33 && phaseTimer >= 15)
					{
						p.action = p.pickAction(compareByX(enemy, player));
						phaseTimer = 0;
						// In phase 7, a picked action 38 becomes 34 while the head sprite is
						// landed.
						if (player[SPR_HEAD].landed && p.action == 38)
						{
							p.setAction(34);
						}
					}
				}
				else if (phase == 4)
				{
					if (p.action != 0)
					{
						p.setAction(0);
					}
				}
				else if (phase == 6)
				{
					if (p.action != 0)
					{
						p.setAction(0);
					}
				}
				else if (phase == 8 && p.action != 0)
				{
					p.setAction(0);
				}
				// Action 28 is swapped for nextAction() before the switch in both modes.
				if (p.action == 28)
				{
					p.action = p.nextAction();
				}
			}
			else if (mode == 1)
			{
				if (phase == 3)
				{
					if (p.group != 0)
						p.group = 0;
					// During action 3 the timer is advanced by the block below instead, so it
					// moves once per tick either way.
					if (p.action != 3)
						phaseTimer++;
					if (p.action == 0)
					{
						// the waiting time shrinks as disposedEnemy grows, down to 15 ticks
						if (30 - (disposedEnemy << 1) > 15)
						{
							if (phaseTimer >= 30 - (disposedEnemy << 1))
							{
								p.action = p.pickAction(compareByX(enemy, player));
								phaseTimer = 0;
							}
						}
						else if (phaseTimer >= 15)
						{
							p.action = p.pickAction(compareByX(enemy, player));
							phaseTimer = 0;
						}
					}
					if (p.action == 3)
					{
						phaseTimer++;
						if (phaseTimer >= 30)
						{
							p.setAction(2);
							phaseTimer = 0;
						}
					}
				}
				else if (phase == 8 && p.action != 0)
				{
					p.setAction(0);
				}
				if (p.action == 28)
				{
					p.action = p.nextAction();
				}
			}
		}
		switch (p.action)
		{
			case 0:
			{
				if (player[SPR_BODY].getY() < 164) // still in the air
				{
					p.setAction(7);
				}
				else
				{
					if (p.getCount() > 0)
					{
                        // On the ground with count left, a group 2 fighter climbs back to the
                        // perch.
                        if (p.group == 2)
						{
							p.setAction(31);
						}
						else if (player[SPR_BODY].getAnim() != 5)
						{
							player[SPR_BODY].setAnim((byte) 5);
						}
					}
					else
					{
						if (player[SPR_BODY].getAnim() != 5)
						{
							player[SPR_BODY].setAnim((byte) 5);
						}
						// Once this fighter is beaten and the enemy stands on the ground, the
						// phase advances by group. Group 0 goes to 4 in mode 0 or 8 in mode 1,
						// group 1 goes to 6, and group 2 goes to 8.
						if (enemy[SPR_BODY].getY() >= 164)
						{
                            if(p.group==0)
							{
								if (mode == 0)
								{
									if (phase != 4)
										phase = 4;
								}
								else if (mode == 1)
								{
									phase = 8;
								}
							}
							else if(p.group==1)
							{
								if (phase != 6)
									phase = 6;
							}
							else if (p.group == 2 && phase != 8)
							{
								phase = 8;
							}
						}
					}
				}
			}
			break;
			case 1:
			{
				if (player[SPR_BODY].getAnim() != 4)
				{
					player[SPR_BODY].setAnim((byte) 4);
				}
				else
				{
					if (p.facingRight)
					{
						if (!overlaps(player[SPR_BODY], 0, enemy[SPR_BODY], 0))
						{
							nudgeSprites(player, enemy, p.getStep());
						}
						else
						{
							p.setAction(2);
						}
					}
					else
					{
						if (!overlaps(player[SPR_BODY], 0, enemy[SPR_BODY], 0))
						{
							nudgeSprites(player, enemy, p.getStep());
						}
						else
						{
							p.setAction(1);
						}
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
			}
			break;
			case 2:
			{
				if (player[SPR_BODY].getAnim() != 4)
				{
					player[SPR_BODY].setAnim((byte) 4);
				}
				else
				{
					// Two nudges of −step each retreat two steps per tick.
					if (p.facingRight)
					{
						nudgeSprites(player, enemy, -p.getStep());
						nudgeSprites(player, enemy, -p.getStep());
					}
					else
					{
						nudgeSprites(player, enemy, -p.getStep());
						nudgeSprites(player, enemy, -p.getStep());
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
			}
			break;
			case 3:
			{
				if (player[SPR_BODY].getAnim() != 13)
				{
					player[SPR_BODY].setAnim((byte) 13);
				}
				// currentCell must be set before action 3 runs, or this line throws
				// NullPointerException. The hold ends only when attacked is false, the head has
				// not landed and the cell's pending is 0.
				if (!attacked && !playerSprites[SPR_HEAD].landed && currentCell.pending == 0)
				{
					p.action = 0;
				}
			}
			break;
			case 4:
				GameScreen.applyGravity(player, p);
				break;
			case 5:
			{
				GameScreen.applyGravity(player, p);
				// The velocity is twice the step and is applied twice, so the fighter moves four
				// steps per tick. A step of 3 gives velocity 6 and 12 units of movement.
				if(p.facingRight)
					p.velocity = p.getStep() << 1;
				else
					p.velocity = p.getStep() << 1;
				nudgeSprites(player, enemy, p.velocity);
				nudgeSprites(player, enemy, p.velocity);
			}
			break;
			case 6:
			{
				GameScreen.applyGravity(player, p);
				// Unary minus binds before the shift, so a step of 3 gives velocity −6.
				if(p.facingRight)
					p.velocity = -p.getStep() << 1;
				else
					p.velocity = -p.getStep() << 1;
				nudgeSprites(player, enemy, p.velocity);
				nudgeSprites(player, enemy, p.velocity);
			}
			break;
			case 7:
			{
				// On the ground this case only clamps Y. The handoff to 26 happens on the step
				// down from 104.
				if (player[SPR_BODY].getY() >= 164)
				{
					player[SPR_BODY].setY(164);
				}
				else if (player[SPR_BODY].getY() <= 84)
				{
					nudgeSprites(player, enemy, p.velocity);
					player[SPR_BODY].move(0, 5);
				}
				else if (player[SPR_BODY].getY() <= 89)
				{
					if (player[SPR_BODY].getAnim() != 2)
					{
						player[SPR_BODY].setAnim((byte) 2);
					}
					nudgeSprites(player, enemy, p.velocity);
					player[SPR_BODY].move(0, 15);
				}
				else if (player[SPR_BODY].getY() <= 104)
				{
					nudgeSprites(player, enemy, p.velocity);
					p.velocity = 0;
					player[SPR_BODY].move(0, 60);
					p.action = 26;
				}
			}
			break;
			case 8:
			{
				if (player[SPR_BODY].getAnim() != 15)
				{
					player[SPR_BODY].setAnim((byte) 15);
				}
				else
				{
					if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.action = 7;
					}
				}
			}
			break;
			case 9:
			{
				// The first tick only starts animation 22 and breaks, so frame and stage checks
				// begin on the next tick. At stage 2 it records attackPhaseB 3 and resets cameraX
				// to baseX. The inequality guard keeps this from repeating while the stage lasts.
				if (player[SPR_BODY].getAnim() != 22)
				{
					player[SPR_BODY].setAnim((byte) 22);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 7;
				}
				if ((player[SPR_BODY].getStage() == 2) && (attackPhaseB != 3))
				{
					cameraX = baseX;
					attackPhaseB = 3;
				}
			}
			break;
			case 10:
			{
				// Same pattern as action 9, recording 4.
				if (player[SPR_BODY].getAnim() != 3)
				{
					player[SPR_BODY].setAnim((byte) 3);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 7;
				}
				if ((player[SPR_BODY].getStage() == 2) && (attackPhaseB != 4))
				{
					cameraX = baseX;
					attackPhaseB = 4;
				}
			}
			break;
			case 11:
			{
				// Actions 11, 12 and 13 chain through animations 14, 24 and 25 and then return to
				// 0. Each one sets pending to 1 on its first tick. At stage 2 a miss aborts to
				// idle and clears pending.
				if (player[SPR_BODY].getAnim() != 14)
				{
					player[SPR_BODY].setAnim((byte) 14);
					p.pending = 1;
					break;
				}
				if (player[SPR_BODY].getStage() == 2)
				{
					if (overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
					{
						// In most enemy states the hit sends the enemy to 22. From 2 the enemy
						// goes to 3, and the player drops to idle unless keyState is exactly
						// 262144. In states 4–10 or 28 the enemy goes to 23, chargeSlowdown
						// becomes four steps, and the player returns to 0. Perched states 33–38
						// only get count 1.
						switch (enemyState.action)
						{
							case 0:
							case 1:
							case 11:
							case 12:
							case 13:
							case 14:
							case 16:
							case 17:
							case 18:
							case 22:
							case 30:
								enemyState.setAction(22);
								enemyState.setCount(1);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 2:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								enemyState.setAction(3);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 3:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								chargeSlowdown = 4 * p.getStep();
								enemyState.setAction(23);
								enemyState.setCount(1);
								p.setAction(0);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeEffect(enemy[SPR_BODY], p.facingRight);
								enemyState.setCount(1);
								disposingEnemy = true;
								break;
							default:
								break;
						}
					}
					else
					{
						p.action = 0;
						p.pending = 0;
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.setAction(12);
				}
			}
			break;
			case 12:
			{
				if (player[SPR_BODY].getAnim() != 24)
				{
					player[SPR_BODY].setAnim((byte) 24);
					p.pending = 1;
					break;
				}
				if (player[SPR_BODY].getStage() == 2)
				{
					if (overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
					{
						// Same reaction table as action 11.
						switch (enemyState.action)
						{
							case 0:
							case 1:
							case 11:
							case 12:
							case 13:
							case 14:
							case 16:
							case 17:
							case 18:
							case 22:
							case 30:
								enemyState.setAction(22);
								enemyState.setCount(1);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 2:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								enemyState.setAction(3);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 3:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								chargeSlowdown = 4 * p.getStep();
								enemyState.setAction(23);
								enemyState.setCount(1);
								p.setAction(0);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeEffect(enemy[SPR_BODY], p.facingRight);
								enemyState.setCount(1);
								disposingEnemy = true;
								break;
							default:
								break;
						}
					}
					else
					{
						p.action = 0;
						p.pending = 0;
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.setAction(13);
				}
			}
			break;
			case 13:
			{
				if (player[SPR_BODY].getAnim() != 25)
				{
					player[SPR_BODY].setAnim((byte) 25);
					p.pending = 1;
					break;
				}
				if (player[SPR_BODY].getStage() == 2)
				{
					if (overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
					{
						// Same reaction table as action 11.
						switch (enemyState.action)
						{
							case 0:
							case 1:
							case 11:
							case 12:
							case 13:
							case 14:
							case 16:
							case 17:
							case 18:
							case 22:
							case 30:
								enemyState.setAction(22);
								enemyState.setCount(1);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 2:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								enemyState.setAction(3);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 3:
								if (keyState != 262144)
								{
									p.setAction(0);
									p.pending = 0;
								}
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								chargeSlowdown = 4 * p.getStep();
								enemyState.setAction(23);
								enemyState.setCount(1);
								p.setAction(0);
								placeEffect(enemy[SPR_BODY], p.facingRight);
								disposingEnemy = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeEffect(enemy[SPR_BODY], p.facingRight);
								enemyState.setCount(1);
								disposingEnemy = true;
								break;
							default:
								break;
						}
					}
					else
					{
						p.action = 0;
						p.pending = 0;
					}
				}
				// Stage 3 lands a second hit. Here most enemy states clear pending and go straight
				// to 23, and perched states get count 10.
				if (player[SPR_BODY].getStage() == 3 && overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
				{
					switch (enemyState.action)
					{
						case 0:
						case 1:
						case 11:
						case 12:
						case 13:
						case 14:
						case 16:
						case 17:
						case 18:
						case 22:
						case 30:
							p.pending = 0;
							chargeSlowdown = 4 * p.getStep();
							enemyState.action = 23;
							placeEffect(enemy[SPR_BODY], p.facingRight);
							disposingEnemy = true;
							enemyState.setCount(1);
							break;
						case 2:
							enemyState.setAction(3);
							placeEffect(enemy[SPR_BODY], p.facingRight);
							disposingEnemy = true;
							break;
						case 3:
							placeEffect(enemy[SPR_BODY], p.facingRight);
							disposingEnemy = true;
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							p.pending = 0;
							chargeSlowdown = 4 * p.getStep();
							enemyState.action = 23;
							placeEffect(enemy[SPR_BODY], p.facingRight);
							enemyState.setCount(1);
							disposingEnemy = true;
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							placeEffect(enemy[SPR_BODY], p.facingRight);
							disposingEnemy = true;
							enemyState.setCount(10);
							break;
						default:
							break;
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
			}
			break;
			case 14:
			{
				if (player[SPR_BODY].getAnim() != 20)
				{
					// The shot is spent from the hud before the animation starts. With none
					// available the fighter returns to idle and animation 20 is never set.
					boolean fire = hud.consumeRightShot();
					if (fire)
					{
						player[SPR_BODY].setAnim((byte) 20);
						flash = 6;
						cameraX = baseX;
					}
					else
					{
						p.action = 0;
					}
					break;
				}
				// Hits count only on frames 4 to 7, and only once the stage is above 1. A labelled
				// break leaves the block without the jump to frame 6. The plain breaks for enemy
				// actions 2 and 3 fall through to that jump, so those two reactions skip the
				// animation ahead. With no hit, frames 4 to 7 nudge −30 when facing right and +30
				// otherwise. Frames 8 up to the second-last nudge +4 when facing right and −4
				// otherwise.
				hitCheck:
				{
					if (player[SPR_BODY].getFrame() >= 4)
					{
						if (player[SPR_BODY].getFrame() < 8)
						{
							if (player[SPR_BODY].getStage() > 1)
							{
								if (overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
								{
									switch (enemyState.action)
									{
										case 0:
										case 1:
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
										case 9:
										case 10:
										case 11:
										case 12:
										case 13:
										case 16:
										case 17:
										case 18:
										case 28:
										case 30:
											p.action = 15;
											placeEffect(enemy[SPR_BODY], enemyState.facingRight);
											enemyState.setCount(1);
											disposingEnemy = true;
											break hitCheck;
										case 2:
											if (player[SPR_BODY].getFrame() < 6)
											{
												player[SPR_BODY].setFrame((byte) 6);
											}
											enemyState.setAction(3);
											break;
										case 3:
											break;
										case 14:
											// Both fighters go into action 23. tempX, the drift
											// for the arc, becomes four times the enemy's step.
											tempX = 4 * enemyState.getStep();
											chargeSlowdown = 4 * p.getStep();
											enemyState.setAction(23);
											p.setAction(23);
											break hitCheck;
										case 33:
										case 34:
										case 35:
										case 38:
											startSwing(player[SPR_BODY], enemyState.facingRight);
											enemyState.setCount(1);
											attacked = true;
											break hitCheck;
										default:
											break hitCheck;
									}
									if (player[SPR_BODY].getFrame() < 6)
									{
										player[SPR_BODY].setFrame((byte) 6);
									}
								}
								else
								{
									if(p.facingRight)
										nudgeSprites(player, enemy, -(3 * 10));
									else
										nudgeSprites(player, enemy, 3 * 10);
								}
							}
							else
							{
								if(p.facingRight)
									nudgeSprites(player, enemy, -(3 * 10));
								else
									nudgeSprites(player, enemy, 3 * 10);
							}
						}
						else
						{
							if (player[SPR_BODY].getFrame() < player[SPR_BODY].getFrameCount() - 1)
							{
								if (p.facingRight)
									nudgeSprites(player, enemy, 4);
								else
									nudgeSprites(player, enemy, -4);
							}
						}
					}
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
			}
			break;
			case 15:
			{
				if (player[SPR_BODY].getAnim() != 21)
				{
					player[SPR_BODY].setAnim((byte) 21);
					flash = 3;
				}
				else
				{
					if (player[SPR_BODY].getStage() == 2)
					{
						if (overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
						{
							placeEffect(enemy[SPR_BODY], p.facingRight);
							enemyState.setCount(1);
							disposingEnemy = true;
							enemyState.action = 22;
						}
						else
						{
							p.setAction(0);
						}
					}
					// A stage 3 hit swings the enemy, sets count 10 and sends the enemy into 23.
					if (player[SPR_BODY].getStage() == 3 && overlaps(player[SPR_BODY], 1, enemy[SPR_BODY], 0))
					{
                        startSwing(enemy[SPR_BODY], p.facingRight);
						enemyState.setCount(10);
						disposingEnemy = true;
						chargeSlowdown = 4 * p.getStep();
						enemyState.action = 23;
						p.pending = 0;
					}
					if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.action = 0;
						p.pending = 0;
					}
				}
			}
			break;
			case 16:
			{
				// Same pattern as action 9, recording 1.
				if (player[SPR_BODY].getAnim() != 6)
				{
					player[SPR_BODY].setAnim((byte) 6);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				if (player[SPR_BODY].getStage() == 2 && attackPhaseB != 1)
				{
					cameraX = baseX;
					attackPhaseB = 1;
				}
			}
			break;
			case 17:
			{
				// Same pattern as action 9, recording 2.
				if (player[SPR_BODY].getAnim() != 6)
				{
					player[SPR_BODY].setAnim((byte) 6);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				if (player[SPR_BODY].getStage() == 2 && attackPhaseB != 2)
				{
					cameraX = baseX;
					attackPhaseB = 2;
				}
			}
			break;
			case 18:
			{
				// Same pattern as action 9, recording 8, but only in group 2.
				if (player[SPR_BODY].getAnim() != 6)
				{
					player[SPR_BODY].setAnim((byte) 6);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				if (player[SPR_BODY].getStage() == 2 && p.group == 2 && attackPhaseB != 8)
				{
					attackPhaseB = 8;
					cameraX = baseX;
				}
			}
			break;
			case 19:
			{
				if(player[SPR_BODY].getAnim()!=7)
				{
                    // Same shot check as action 14.
                    if (hud.consumeRightShot())
					{
						player[SPR_BODY].setAnim((byte) 7);
						flash = 6;
						cameraX = baseX;
					}
					else
					{
						p.action = 0;
					}
				}
				else
				{
					// The last frame records attackPhaseB 9 and sets flash again.
					if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						attackPhaseB = 9;
						flash = 6;
						cameraX = baseX;
						p.action = 0;
					}
				}
			}
			break;
			case 20:
			{
				if(player[SPR_BODY].getAnim()!=0)
				{
					player[SPR_BODY].setAnim((byte) 0);
				}
				// The dash moves four steps per tick. At the last frame only Y exactly 164 counts
				// as grounded.
				nudgeSprites(player, enemy, p.getStep() << 2);
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					if (player[SPR_BODY].getY() == 164)
					{
						p.action = 0;
					}
					else
					{
						p.action = 7;
					}
				}
			}
			break;
			case 21:
			{
				if (player[SPR_BODY].getAnim() != 1)
				{
					player[SPR_BODY].setAnim((byte) 1);
				}
				if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
				{
					p.setAction(20);
				}
				else
				{
					// −p.getStep() << 2 equals −4·step.
					nudgeSprites(player, enemy, -p.getStep() << 2);
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					if (player[SPR_BODY].getY() < 164)
					{
						p.action = 7;
					}
					else
					{
						p.action = 0;
					}
				}
			}
			break;
			case 22:
			{
				if (player[SPR_BODY].getAnim() != 8)
				{
					player[SPR_BODY].setAnim((byte) 8);
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					// A count of exactly 0 returns to idle; only a negative count goes to 25.
					if (p.getCount() < 0)
					{
						p.setAction(25);
					}
					else
					{
						p.action = 0;
					}
				}
			}
			break;
			case 23:
			{
				// Action 23 launches the fighter along a fixed arc. From ground 164 it steps −60
				// to 104, then −15 to 89, then −5 to 84. At 84, which is below 89, it hands off to
				// action 27. Falling actions 7, 25 and 29 retrace the same arc with +5, +15 and
				// +60, so a jump started on the ground lands back on exactly 164.
				if (player[SPR_BODY].getY() >= 164)
				{
					if (player[SPR_BODY].getAnim() != 10)
					{
						player[SPR_BODY].setAnim((byte) 10);
					}
					player[SPR_BODY].move(0, -60);
					nudgeSprites(player, enemy, tempX);
				}
				else if (player[SPR_BODY].getY() >= 104)
				{
					player[SPR_BODY].move(0, -15);
					nudgeSprites(player, enemy, tempX);
				}
				else if (player[SPR_BODY].getY() >= 89)
				{
					player[SPR_BODY].move(0, -5);
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						p.setAction(25);
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
				}
				else
				{
					p.action = 27;
				}
			}
			break;
			case 24:
			{
				if (player[SPR_BODY].getAnim() != 16)
				{
					player[SPR_BODY].setAnim((byte) 16);
				}
				else if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				// push the two fighters apart when they overlap
				if (overlaps(player[SPR_BODY], 0, enemy[SPR_BODY], 0))
				{
					// The shift is the sum of the two half-extents minus compareByX(player,
					// enemy). With extents 40 and 30 and compareByX −10, the nudge is −20 − 15 +
					// 10 = −25. The halves use integer division, so odd extents round down. If the
					// player cannot move, the enemy group takes the negated shift instead.
					if (compareByX(player, enemy) < 0)
					{
						if (canMoveLeft(player[SPR_BODY]))
						{
							nudgeSprites(player, enemy, -player[SPR_BODY].getExtent(0) / 2 - enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy));
						}
						else if (GameScreen.canMoveRight(enemy[SPR_BODY]))
						{
							GameScreen.moveGroupNoPush(enemy, player, -(-player[SPR_BODY].getExtent(0) / 2 - enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy)));
						}
					}
					else
					{
						if (GameScreen.canMoveRight(player[SPR_BODY]))
						{
							nudgeSprites(player, enemy, player[SPR_BODY].getExtent(0) / 2 + enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy));
						}
						else if (canMoveLeft(enemy[SPR_BODY]))
						{
							GameScreen.moveGroupNoPush(enemy, player, -(player[SPR_BODY].getExtent(0) / 2 + enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy)));
						}
					}
				}
			}
			break;
			case 25:
			{
				if (player[SPR_BODY].getY() >= 164)
				{
					player[SPR_BODY].setY(164);
					if (player[SPR_BODY].getAnim() != 9)
					{
						player[SPR_BODY].setAnim((byte) 9);
					}
					else
					{
						if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
						{
							// tempX is cleared on landing so the drift does not carry into action
							// 24.
							tempX = 0;
							p.action = 24;
						}
					}
				}
				else if (player[SPR_BODY].getY() <= 84)
				{
					// An overlap in the air reverses the drift instead of pushing into the enemy.
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						tempX = -tempX;
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
					player[SPR_BODY].move(0, 5);
				}
				else if (player[SPR_BODY].getY() <= 89)
				{
					if (player[SPR_BODY].getAnim() != 12)
					{
						player[SPR_BODY].setAnim((byte) 12);
					}
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						tempX = -tempX;
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
					player[SPR_BODY].move(0, 15);
				}
				else if (player[SPR_BODY].getY() <= 104)
				{
					nudgeSprites(player, enemy, tempX);
					p.velocity = 0;
					player[SPR_BODY].move(0, 60);
				}
			}
			break;
			case 26:
			{
				if (player[SPR_BODY].getAnim() != 17)
				{
					player[SPR_BODY].setAnim((byte) 17);
				}
				else if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				if (overlaps(player[SPR_BODY], 0, enemy[SPR_BODY], 0))
				{
					// Same separation as action 24.
					if (compareByX(player, enemy) < 0)
					{
						if (canMoveLeft(player[SPR_BODY]))
						{
							nudgeSprites(player, enemy, -player[SPR_BODY].getExtent(0) / 2 - enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy));
						}
						else if (GameScreen.canMoveRight(enemy[SPR_BODY]))
						{
							GameScreen.moveGroupNoPush(enemy, player, -(-player[SPR_BODY].getExtent(0) / 2 - enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy)));
						}
					}
					else
					{
						if (GameScreen.canMoveRight(player[SPR_BODY]))
						{
							nudgeSprites(player, enemy, player[SPR_BODY].getExtent(0) / 2 + enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy));
						}
						else if (canMoveLeft(enemy[SPR_BODY]))
						{
							GameScreen.moveGroupNoPush(enemy, player, -(player[SPR_BODY].getExtent(0) / 2 + enemy[SPR_BODY].getExtent(0) / 2 - compareByX(player, enemy)));
						}
					}
				}
			}
			break;
			case 27:
			{
				if (player[SPR_BODY].getAnim() != 11)
				{
					player[SPR_BODY].setAnim((byte) 11);
				}
				else
				{
					if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.action = 25;
						nudgeSprites(player, enemy, tempX);
					}
				}
			}
			break;
			case 28:
			{
				if (player[SPR_BODY].getAnim() != 18)
				{
					player[SPR_BODY].setAnim((byte) 18);
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 7;
				}
			}
			break;
			case 29:
			{
				// Unlike 25, landing here keeps tempX. An overlap in the 89 and 104 bands restarts
				// action 29 rather than reversing the drift.
				if (player[SPR_BODY].getY() >= 164)
				{
					player[SPR_BODY].setY(164);
					if (player[SPR_BODY].getAnim() != 9)
					{
						player[SPR_BODY].setAnim((byte) 9);
					}
					else
					{
						if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
						{
							p.action = 24;
						}
					}
				}
				else if (player[SPR_BODY].getY() <= 84)
				{
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						tempX = -tempX;
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
					player[SPR_BODY].move(0, 5);
				}
				else if (player[SPR_BODY].getY() <= 89)
				{
					if (player[SPR_BODY].getAnim() != 12)
					{
						player[SPR_BODY].setAnim((byte) 12);
					}
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						p.setAction(29);
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
					player[SPR_BODY].move(0, 15);
				}
				else if (player[SPR_BODY].getY() <= 104)
				{
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						p.setAction(29);
					}
					else
					{
						nudgeSprites(player, enemy, tempX);
					}
					p.velocity = 0;
					player[SPR_BODY].move(0, 60);
				}
			}
			break;
			case 30:
			{
				if(player[SPR_BODY].getAnim()!= 19)
				{
					player[SPR_BODY].setAnim((byte) 19);
				}
				else
				{
					if(player[SPR_BODY].getFrame()==player[SPR_BODY].getFrameCount()-1)
						p.action = 0;
				}
			}
			break;
            case 31:
			{
				if (player[SPR_BODY].getY() == 69)
				{
					if (player[SPR_BODY].getAnim() != 5)
					{
						player[SPR_BODY].setAnim((byte) 5);
					}
					if (player[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX())
					{
						p.facingRight = true;
					}
					else
					{
						p.facingRight = false;
					}
				}
				// The climb rises 10 per tick while Y is above 84. From 164 it reaches 84 after 8
				// ticks, then snaps to perch height 69 and enters action 33.
				if (player[SPR_BODY].getY() > 84)
				{
					player[SPR_BODY].move(0, -10);
					if (player[SPR_BODY].getAnim() != 18)
					{
						player[SPR_BODY].setAnim((byte) 18);
					}
				}
				else if (player[SPR_BODY].getY() > 69)
				{
					player[SPR_BODY].setY(69);
					if (player[SPR_BODY].getAnim() != 5)
					{
						player[SPR_BODY].setAnim((byte) 18);
					}
					p.setAction(33);
				}
			}
			break;
			case 32:
			{
				if (player[SPR_BODY].getY() < 164)
				{
					player[SPR_BODY].move(0, 10);
					if (player[SPR_BODY].getAnim() != 12)
					{
						player[SPR_BODY].setAnim((byte) 12);
					}
				}
				else
				{
					player[SPR_BODY].setY(164);
					p.setAction(25);
				}
			}
			break;
			case 33:
			{
				// On the perch, a count of 0 or less drops the fighter through action 32 at 10 per
				// tick, to 164 and then 25. Being off Y 69 climbs back through action 31.
				if (p.getCount() > 0)
				{
					if (player[SPR_BODY].getY() == 69)
					{
						if (player[SPR_BODY].getAnim() != 5)
						{
							player[SPR_BODY].setAnim((byte) 5);
						}
                        if (player[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX())
						{
							p.facingRight = true;
						}
						else
						{
							p.facingRight = false;
						}
					}
					else
					{
						p.setAction(31);
					}
				}
				else
				{
					p.setAction(32);
				}
			}
			break;
			case 34:
			{
				// Actions 34 and 35 shuttle along the perch by −10 and +10. They swap on overlap
				// and return to 33 on the last frame.
				if (player[SPR_BODY].getAnim() != 0)
				{
					player[SPR_BODY].setAnim((byte) 0);
				}
				else
				{
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						p.setAction(35);
					}
					else if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.setAction(33);
					}
					else
					{
						nudgeSprites(player, enemy, -10);
					}
				}
			}
			break;
			case 35:
			{
				if (player[SPR_BODY].getAnim() != 0)
				{
					player[SPR_BODY].setAnim((byte) 0);
				}
				else
				{
					if (overlaps(enemy[SPR_BODY], 0, player[SPR_BODY], 0))
					{
						p.setAction(34);
					}
					else if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.setAction(33);
					}
					else
					{
						nudgeSprites(player, enemy, 10);
					}
				}
			}
			break;
			case 36:
			{
				// Same pattern as action 9, recording 6.
				if (player[SPR_BODY].getAnim() != 6)
				{
					player[SPR_BODY].setAnim((byte) 6);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 0;
				}
				if (player[SPR_BODY].getStage() == 2 && attackPhaseB != 6)
				{
					cameraX = baseX;
					attackPhaseB = 6;
				}
			}
			break;
			case 37:
			{
				// Same pattern as action 9, recording 7.
				if (player[SPR_BODY].getAnim() != 3)
				{
					player[SPR_BODY].setAnim((byte) 3);
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 7;
				}
				if (player[SPR_BODY].getStage() == 2 && attackPhaseB != 7)
				{
					cameraX = baseX;
					attackPhaseB = 7;
				}
			}
			break;
			case 38:
			{
				// Action 38 starts only while attackPhaseB is still 0. Otherwise the fighter
				// returns to perch action 33.
				if (player[SPR_BODY].getAnim() != 6)
				{
					if (attackPhaseB == 0)
					{
						player[SPR_BODY].setAnim((byte) 6);
					}
					else
					{
						p.setAction(33);
					}
					break;
				}
				if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
				{
					p.action = 33;
				}
				if (player[SPR_BODY].getStage() == 2 && attackPhaseB != 8)
				{
					cameraX = baseX;
					attackPhaseB = 8;
				}
			}
			break;
			case 39:
			{
				if (player[SPR_BODY].getAnim() != 23)
				{
					player[SPR_BODY].setAnim((byte) 23);
				}
				else
				{
					if (player[SPR_BODY].getFrame() == player[SPR_BODY].getFrameCount() - 1)
					{
						p.setAction(0);
					}
				}
			}
			break;
			default:
				break;
		}
		// The flip is applied after the switch, so a facing change made this tick shows at once.
		// Flip 2 is used for facing right and 0 otherwise.
		if (p.facingRight)
		{
			if (player[SPR_BODY].getFlip() != 2)
			{
				player[SPR_BODY].setFlip((byte) 2);
			}
		}
		else
		{
			if (player[SPR_BODY].getFlip() != 0)
			{
				player[SPR_BODY].setFlip((byte) 0);
			}
		}
	}
}
