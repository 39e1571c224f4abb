package unnamed;

/**
 * The fields hold fight state that both fighters' steps read and write. Each call updates one side
 * against the other.
 */
public final class GameScreen extends BaseCanvas {
	private int elapsedTicks;
	private int mode = 0;
	private int groundLevel = 95;
	private int menuIndex = 0;
	private Hud hud = null;
	private int attackPhaseA = 0;
	private int chargeTicks;
	private int lastX;
	/**
	 * hitCount rises on each clean combo hit and drops to 0 on any blocked hit.
	 */
	private int hitCount = 0;
	private int cooldown2 = 0;
	private boolean isRunning;
	private boolean attacked;
	private int baseX;
	/**
	 * cameraX is only ever assigned baseX, and only at the start or contact of attacks.
	 */
	private int cameraX;  // commonly set to baseX when attacking
	private int flashCounter;
	private int phase;

	// Advances the fighter's state machine by one step, driven by the current key input.
	private void applyStep(final Sprite[] playerSet, final ActionState playerInput, final Sprite[] enemySet, final ActionState opponentInput) {
		// Facing is recomputed only while idle (state 0), so it stays locked during any move.
		// Equal X counts as facing left.
		if (playerInput.state == 0 && playerSet[0].getX() >= enemySet[0].getX()) {
			playerInput.facingLeft = true;
		} else if (playerInput.state == 0) {
			playerInput.facingLeft = false;
		}
		switch (playerInput.state) {
		case 0:
			if (playerInput.pendingInputs() > 0) {
				// The first tick with pending inputs only switches to action 5 and breaks.
				// Transitions can start no earlier than the next tick.
				if (playerSet[0].getAction() != 5) {
					playerSet[0].setAction((byte) 5);
					break;
				}
				// Input is read only in phases 0, 3, 5 and 7, and only while the opponent also has
				// pending inputs.
				switch (phase) {
				case 0:
				case 3:
				case 5:
				case 7:
					if (opponentInput.pendingInputs() > 0) {
						// keys is compared to single bit values by exact match. Holding two keys
						// at once gives a combined value, which falls to default, so nothing
						// happens.
						switch (super.keys) {
						case 1:
							playerInput.state = 4;
							break;
						case 2:
							playerInput.state = 18;
							break;
						case 4:
							// Keys 4 and 8 map to forward or back depending on facing. When keys
							// equals lastKeys the fighter dashes (20 or 21); otherwise it walks (1
							// or 2).
							if (playerInput.facingLeft) {
								if (super.keys == super.lastKeys) {
									playerInput.state = 20;
								} else {
									playerInput.state = 1;
								}
							} else if (super.keys == super.lastKeys) {
								playerInput.state = 21;
							} else {
								playerInput.state = 2;
							}
							break;
						case 8:
							if (playerInput.facingLeft) {
								if (super.keys == super.lastKeys) {
									playerInput.state = 21;
								} else {
									playerInput.state = 2;
								}
							} else if (super.keys == super.lastKeys) {
								playerInput.state = 20;
							} else {
								playerInput.state = 1;
							}
							break;
						case 16:
							playerInput.state = 19;
							break;
						case 32:
							if (playerInput.facingLeft) {
								playerInput.state = 5;
							} else {
								playerInput.state = 6;
							}
							break;
						case 64:
							if (playerInput.facingLeft) {
								playerInput.state = 6;
							} else {
								playerInput.state = 5;
							}
							break;
						case 128:
							playerInput.state = 16;
							break;
						case 256:
							playerInput.state = 17;
							break;
						case 512:
							playerInput.state = 14;
							break;
						case 1024:
							playerInput.state = 30;
							break;
						case 262144:
							// The substate chooses which combo link starts. A substate above 2
							// leaves the state at 0.
							if (playerInput.substate == 0) {
								playerInput.state = 11;
							} else if (playerInput.substate == 1) {
								playerInput.setState(12);
							} else if (playerInput.substate == 2) {
								playerInput.setState(13);
							}
							break;
						default:
							break;
						}
					}
					break;
				default:
					break;
				}
				break;
			}
			// This is reached only when pendingInputs() is not positive, because the branch above
			// always breaks. In mode 0 the first two calls step through step 0 and step 1, and
			// only after that can the phase advance.
			if (mode == 0) {
				if (playerInput.step == 0) {
					playerInput.nextStep();
					hud.setLeftState(1);
					playerInput.step = 1;
				} else if (playerInput.step == 1) {
					playerInput.nextStep();
					hud.setLeftState(2);
					playerInput.step = 2;
				} else if (enemySet[0].getY() >= 164) {
					switch (phase) {
					case 0:
						phase = 10;
						break;
					case 3:
					case 5:
						phase = 9;
						attackPhaseA = 0;
						attacked = false;
						break;
					default:
						break;
					}
				} else if (opponentInput.state == 33 && phase == 7) {
					phase = 9;
				}
			} else if (mode == 1) {
				phase = 9;
			}
			break;
		case 1:
			if (playerSet[0].getAction() != 4) {
				playerSet[0].setAction((byte) 4);
			} else {
				// Nothing moves on the tick action 4 is set. After that, moveGroup runs twice, so
				// each tick moves twice the speed.
				moveGroup(playerSet, enemySet, playerInput.speed());
				moveGroup(playerSet, enemySet, playerInput.speed());
			}
			switch (super.keys) {
			case 4:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				} else {
					if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					} else {
						playerInput.state = 2;
					}
				}
				break;
			case 8:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					} else {
						playerInput.state = 2;
					}
				} else {
					if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			if (playerSet[0].getAction() != 4) {
				playerSet[0].setAction((byte) 4);
			} else {
				moveGroup(playerSet, enemySet, -playerInput.speed());
				moveGroup(playerSet, enemySet, -playerInput.speed());
			}
			switch (super.keys) {
			case 4:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				} else if (super.keys == super.lastKeys) {
					playerInput.state = 21;
				}
				break;
			case 8:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					}
				} else if (super.keys == super.lastKeys) {
					playerInput.state = 20;
				} else {
					playerInput.state = 1;
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			if (playerInput.pendingInputs() > 0) {
				if (playerSet[0].getAction() != 13) {
					playerSet[0].setAction((byte) 13);
				}
				if (!isRunning && opponentInput.substate == 0 && !enemySet[1].idle) {
					playerInput.state = 0;
				}
			} else {
				playerInput.state = 0;
			}
			// This switch runs after the pending-input check, so a key press can override the
			// return to state 0 made on the same tick.
			switch (super.keys) {
				case 1:
					playerInput.state = 4;
					break;
				case  2:
					playerInput.state = 18;
					break;
				case 4:
					if (playerInput.facingLeft) {
						if (super.keys == super.lastKeys) {
							playerInput.state = 20;
						} else {
							playerInput.state = 1;
						}
					} else if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					}
					break;
				case  8:
					if (playerInput.facingLeft) {
						if (super.keys == super.lastKeys) {
							playerInput.state = 21;
						}
					} else if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
					break;
				case 16:
					playerInput.state = 19;
					break;
				case 32:
					if (playerInput.facingLeft) {
						playerInput.state = 5;
					} else {
						playerInput.state = 6;
					}
					break;
				case 64:
					if (playerInput.facingLeft) {
						playerInput.state = 6;
					} else {
						playerInput.state = 5;
					}
					break;
				case 128:
					playerInput.state = 16;
					break;
				case 256:
					playerInput.state = 17;
					break;
				case 512:
					playerInput.state = 14;
					break;
				case 1024:
					playerInput.state = 30;
					break;
				default:
					break;
			}
			break;
		case 4:
			settleActor(playerSet, playerInput);
			break;
		case 5:
			settleActor(playerSet, playerInput);
			// Unary minus binds before the shift, so state 6 gets (-speed)*2. Moving twice gives
			// 4*speed per tick: speed 3 gives offset 6 and 12 in total.
			playerInput.offset = playerInput.speed() << 1;
			moveGroup(playerSet, enemySet, playerInput.offset);
			moveGroup(playerSet, enemySet, playerInput.offset);
			break;
		case 6:
			settleActor(playerSet, playerInput);
			playerInput.offset = -playerInput.speed() << 1;
			moveGroup(playerSet, enemySet, playerInput.offset);
			moveGroup(playerSet, enemySet, playerInput.offset);
			break;
		case 7:
			// Falling works in Y bands: up to 84 it adds 5, up to 89 it adds 15, up to 104 it adds
			// 60, and at 164 or more it clamps to 164 and lands in state 26. For example 84 goes
			// to 89, then 104, then 164.
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
				playerInput.state = 26;
			} else if (playerSet[0].getY() <= 84) {
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerSet[0].moveBy(0, 5);
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAction() != 2) {
					playerSet[0].setAction((byte) 2);
				}
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerSet[0].moveBy(0, 15);
			} else if (playerSet[0].getY() <= 104) {
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerInput.offset = 0;
				playerSet[0].moveBy(0, 60);
			}
			break;
		case 8:
			if (playerSet[0].getAction() != 15) {
				playerSet[0].setAction((byte) 15);
				break;
			}
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
			} else if (playerSet[0].getY() <= 84) {
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerSet[0].moveBy(0, 5);
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAction() != 2) {
					playerSet[0].setAction((byte) 2);
				}
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerSet[0].moveBy(0, 15);
			} else if (playerSet[0].getY() <= 104) {
				moveGroup(playerSet, enemySet, playerInput.offset);
				playerInput.offset = 0;
				playerSet[0].moveBy(0, 60);
			}
			// A single contact check ends the aerial attack, whether it hits or misses. Afterwards
			// the fighter falls in state 7 with the substate cleared.
			if (playerSet[0].getContacts() >= 2) {
				if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
					switch (opponentInput.state) {
					case 0:
					case 1:
					case 11:
					case 12:
					case 13:
					case 14:
					case 16:
					case 17:
					case 18:
					case 30:
					case 36:
						playerInput.substate = 1;
						opponentInput.setState(22);
						opponentInput.setCooldown(1);
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						break;
					case 2:
						playerInput.substate = 0;
						opponentInput.setState(3);
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						// A guarded or blocked hit (opponent state 2 or 3) resets the combo count.
						// Only the clean-hit group increments it.
						if (hitCount != 0) {
							hitCount = 0;
						}
						break;
					case 3:
						playerInput.substate = 0;
						if (hitCount != 0) {
							hitCount = 0;
						}
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 28:
					case 37:
						// lastX is taken from this fighter's speed: speed 3 gives 12.
						lastX = 4 * playerInput.speed();
						opponentInput.setState(23);
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						if (hitCount != 0) {
							hitCount = 0;
						}
						break;
					default:
						break;
					}
					// This runs for every overlap, including opponent states not listed in the
					// switch. For listed states, startSwing is therefore reached a second time in
					// the same tick.
					startSwing(enemySet[0], playerInput.facingLeft);
					attacked = true;
				}
				playerInput.state = 7;
				playerInput.substate = 0;
			}
			break;
		case 9:
			if (playerSet[0].getAction() != 22) {
				// If playerSet[1] is idle, the attack is not started and the fighter drops into
				// the fall state instead.
				if (!playerSet[1].idle) {
					playerSet[0].setAction((byte) 22);
				} else {
					playerInput.state = 7;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 7;
				}
				// The attackPhaseA guard fires this once per attack. It also keeps a contact that
				// lasts several ticks from resetting cameraX again.
				if (playerSet[0].getContacts() == 2 && attackPhaseA != 3) {
					attackPhaseA = 3;
					cameraX = baseX;
				}
			}
			break;
		case 10:
			if (playerSet[0].getAction() != 3) {
				if (!playerSet[1].idle) {
					playerSet[0].setAction((byte) 3);
				} else {
					playerInput.state = 7;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 7;
				}
				if (playerSet[0].getContacts() == 2 && attackPhaseA != 4) {
					attackPhaseA = 4;
					cameraX = baseX;
				}
			}
			break;
		case 11:
			// In phase 0 the whole combo link is delegated to updateGuardB. The animation and hit
			// logic below run only in other phases.
			if (phase == 0) {
				updateGuardB(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAction() != 14) {
				playerSet[0].setAction((byte) 14);
				// The substate records which link was entered (1, 2 or 3). Case 0 reads it to
				// choose the follow-up.
				playerInput.substate = 1;
			} else {
				if (playerSet[0].getContacts() == 2) {
					if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
						switch (opponentInput.state) {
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
							hitCount += 1;  // combo
							cooldown2 = 10;
							opponentInput.setState(22);
							opponentInput.setCooldown(1);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							break;
						case 2:
							opponentInput.setState(3);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 3:
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							lastX = 4 * playerInput.speed();
							opponentInput.setState(23);
							opponentInput.setCooldown(1);
							playerInput.setState(0);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							startSwing(enemySet[0], playerInput.facingLeft);
							opponentInput.setCooldown(1);
							attacked = true;
							break;
						default:
							break;
						}
					} else {
						// A contact frame that misses cancels the link back to idle.
						playerInput.state = 0;
						playerInput.substate = 0;
					}
				}
				// On the last frame, the combo continues to the next link only if keys is exactly
				// 262144. Otherwise it returns to idle. Either way cooldown2 is set to 10.
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					cooldown2 = 10;
					if (super.keys == 262144) {
						playerInput.setState(12);
					} else {
						playerInput.setState(0);
					}
				}
			}
			break;
		case 12:
			if (phase == 0) {
				updateGuardB(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAction() != 24) {
				playerSet[0].setAction((byte) 24);
				playerInput.substate = 2;
			} else {
				if (playerSet[0].getContacts() == 2) {
					if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
						switch (opponentInput.state) {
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
							hitCount += 1;  // combo
							cooldown2 = 10;
							opponentInput.setState(22);
							opponentInput.setCooldown(1);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							break;
						case 2:
							opponentInput.setState(3);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 3:
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							lastX = 4 * playerInput.speed();
							opponentInput.setState(23);
							opponentInput.setCooldown(1);
							playerInput.setState(0);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							startSwing(enemySet[0], playerInput.facingLeft);
							opponentInput.setCooldown(1);
							attacked = true;
							break;
						default:
							break;
						}
					} else {
						playerInput.state = 0;
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					cooldown2 = 10;
					if (super.keys == 262144) {
						playerInput.setState(13);
					} else {
						playerInput.setState(0);
					}
				}
			}
			break;
		case 13:
			if (phase == 0) {
				updateGuardB(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAction() != 25) {
				playerSet[0].setAction((byte) 25);
				playerInput.substate = 3;
			} else {
				if (playerSet[0].getContacts() == 2) {
					if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
						switch (opponentInput.state) {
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
							hitCount += 1;  // combo
							cooldown2 = 10;
							opponentInput.setState(22);
							opponentInput.setCooldown(1);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							break;
						case 2:
							opponentInput.setState(3);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 3:
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							lastX = 4 * playerInput.speed();
							opponentInput.setState(23);
							opponentInput.setCooldown(1);
							playerInput.setState(0);
							startSwing(enemySet[0], playerInput.facingLeft);
							attacked = true;
							if (hitCount != 0) {
								hitCount = 0;
							}
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							startSwing(enemySet[0], playerInput.facingLeft);
							opponentInput.setCooldown(1);
							attacked = true;
							break;
						default:
							break;
						}
					} else {
						playerInput.state = 0;
						playerInput.substate = 0;
					}
				}
				// The third link has a second contact point (contacts 3). In the clean-hit states
				// it sends the opponent to state 23 rather than 22.
				if (playerSet[0].getContacts() == 3 && overlaps(playerSet[0], 1, enemySet[0], 0)) {
					switch (opponentInput.state) {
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
						playerInput.substate = 0;
						lastX = 4 * playerInput.speed();
						opponentInput.state = 23;
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						opponentInput.setCooldown(1);
						break;
					case 2:
						opponentInput.setState(3);
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						if (hitCount != 0) {
							hitCount = 0;
						}
						break;
					case 3:
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						if (hitCount != 0) {
							hitCount = 0;
						}
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 28:
						playerInput.substate = 0;
						lastX = 4 * playerInput.speed();
						opponentInput.state = 23;
						startSwing(enemySet[0], playerInput.facingLeft);
						opponentInput.setCooldown(1);
						attacked = true;
						break;
					case 33:
					case 34:
					case 35:
					case 38:
						startSwing(enemySet[0], playerInput.facingLeft);
						attacked = true;
						// Against states 33–38 this second contact gives a cooldown of 10 instead
						// of 1.
						opponentInput.setCooldown(10);
						break;
					default:
						break;
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
					playerInput.substate = 0;
				}
			}
			break;
		case 14:
			if (phase == 0) {
				if (playerSet[0].getAction() != 20) {
					// The move starts only if a shot can be consumed. With no shot left, the
					// fighter returns to idle and the animation is never set.
					if (hud.consumeLeftShot()) {
						playerSet[0].setAction((byte) 20);
						flashCounter = 6;
						cameraX = baseX;
					} else {
						playerInput.state = 0;
					}
					break;
				}
				// Frames 0–3 hold the camera and frames 4–7 lunge 30 per tick toward the facing
				// side until contact. Later frames drift back by 4 until the last frame.
				if (playerSet[0].getFrame() < 4) {
					cameraX = baseX;
				} else if (playerSet[0].getFrame() < 8) {
					if (playerSet[0].getContacts() > 1) {
						if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
							playerInput.state = 15;
							startSwing(enemySet[0], playerInput.facingLeft);
							opponentInput.setCooldown(1);
							attacked = true;
						} else if (playerInput.facingLeft) {
							moveGroupNoPush(playerSet, enemySet, -30);
						} else {
							moveGroupNoPush(playerSet, enemySet, 30);
						}
					} else if (playerInput.facingLeft) {
						moveGroupNoPush(playerSet, enemySet, -30);
					} else {
						moveGroupNoPush(playerSet, enemySet, 30);
					}
				} else if (playerSet[0].getFrame() < playerSet[0].getFrameCount() - 1) {
					if (playerInput.facingLeft) {
						moveGroupNoPush(playerSet, enemySet, 4);
					} else {
						moveGroupNoPush(playerSet, enemySet, -4);
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getAction() != 20) {
					if (hud.consumeLeftShot()) {
						playerSet[0].setAction((byte) 20);
						flashCounter = 6;
						cameraX = baseX;
					} else {
						playerInput.state = 0;
					}
					break;
				}
				if (playerSet[0].getFrame() < 4) {
					cameraX = baseX;
				} else if (playerSet[0].getFrame() < 8) {
					if (playerSet[0].getContacts() > 1) {
						if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
							switch (opponentInput.state) {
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
							case 20:
							case 21:
							case 28:
							case 30:
							case 36:
							case 37:
								playerInput.state = 15;
								opponentInput.state = 22;
								startSwing(enemySet[0], playerInput.facingLeft);
								opponentInput.setCooldown(1);
								hitCount += 1;  // combo
								attacked = true;
								break;
							case 2:
								opponentInput.setState(3);
								// A blocked lunge jumps ahead to frame 6, which shortens the lunge
								// window.
								if (playerSet[0].getFrame() < 6) {
									playerSet[0].setFrame((byte) 6);
								}
								if (hitCount != 0) {
									hitCount = 0;
								}
								break;
							case 3:
								if (playerSet[0].getFrame() < 6) {
									playerSet[0].setFrame((byte) 6);
								}
								break;
							// When both fighters use this move, both go to state 23. lastX comes
							// from this fighter's speed and chargeTicks from the opponent's.
							case 14:
								lastX = 4 * playerInput.speed();
								chargeTicks = 4 * opponentInput.speed();
								playerInput.setState(23);
								opponentInput.setState(23);
								break;
							default:
								break;
							}
						} else if (playerInput.facingLeft) {
							moveGroupNoPush(playerSet, enemySet, -30);
						} else {
							moveGroupNoPush(playerSet, enemySet, 30);
						}
					} else if (playerInput.facingLeft) {
						moveGroupNoPush(playerSet, enemySet, -30);
					} else {
						moveGroupNoPush(playerSet, enemySet, 30);
					}
				} else if (playerSet[0].getFrame() < playerSet[0].getFrameCount() - 1) {
					if (playerInput.facingLeft) {
						moveGroupNoPush(playerSet, enemySet, 4);
					} else {
						moveGroupNoPush(playerSet, enemySet, -4);
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
			}
			break;
		case 15:
			if (phase == 0) {
				if (playerSet[0].getAction() != 21) {
					playerSet[0].setAction((byte) 21);
					flashCounter = 3;
				} else {
					if (playerSet[0].getContacts() == 2) {
						if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
							startSwing(enemySet[0], playerInput.facingLeft);
							opponentInput.setCooldown(1);
							attacked = true;
						} else {
							playerInput.setState(0);
						}
					}
					// Finishing the follow-up gives the opponent cooldown 10, compared with 1 on
					// each contact.
					if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
						opponentInput.setCooldown(10);
						playerInput.state = 0;
						playerInput.substate = 0;
					}
				}
			} else {
				updateGuardA(playerSet, playerInput, enemySet, opponentInput);
			}
			break;
		case 16:
			if (playerSet[0].getAction() != 6) {
				if (!playerSet[1].idle) {
					playerSet[0].setAction((byte) 6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				if (playerSet[0].getContacts() == 2 && attackPhaseA != 1) {
					cameraX = baseX;
					attackPhaseA = 1;
				}
			}
			break;
		case 17:
			if (playerSet[0].getAction() != 6) {
				if (!playerSet[1].idle) {
					playerSet[0].setAction((byte) 6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				if (playerSet[0].getContacts() == 2 && attackPhaseA != 2) {
					cameraX = baseX;
					attackPhaseA = 2;
				}
			}
			break;
		case 18:
			if (playerSet[0].getAction() != 6) {
				if (!playerSet[1].idle) {
					playerSet[0].setAction((byte) 6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				if (playerSet[0].getContacts() == 2 && attackPhaseA != 5) {
					attackPhaseA = 5;
					cameraX = baseX;
				}
			}
			break;
		case 19:
			if (playerSet[0].getAction() != 7) {
				if (!playerSet[1].idle) {
					if (hud.consumeLeftShot()) {
						playerSet[0].setAction((byte) 7);
						flashCounter = 6;
						cameraX = baseX;
					} else {
						playerInput.state = 0;
					}
				} else {
					playerInput.state = 0;
				}
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				// attackPhaseA is set to 9 only on the last frame, not on contact as in the other
				// attacks.
				attackPhaseA = 9;
				flashCounter = 6;
				playerInput.state = 0;
			}
			break;
		case 20:
			if (playerSet[0].getAction() != 0) {
				playerSet[0].setAction((byte) 0);
			} else {
				// A dash moves 4*speed per tick once action 0 is set. At the end it returns to
				// idle only when Y is exactly 164; otherwise it falls in state 7.
				moveGroup(playerSet, enemySet, playerInput.speed() << 2);
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					if (playerSet[0].getY() == 164) {
						playerInput.state = 0;
					} else {
						playerInput.state = 7;
					}
				}
			}
			break;
		case 21:
			if (playerSet[0].getAction() != 1) {
				playerSet[0].setAction((byte) 1);
			}
			// Unlike the forward dash, this moves on the same tick the action is set.
			moveGroup(playerSet, enemySet, -playerInput.speed() << 2);
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				if (playerSet[0].getY() < 164) {
					playerInput.state = 7;
				} else {
					playerInput.state = 0;
				}
			}
			break;
		case 22:
			if (playerSet[0].getAction() != 8) {
				playerSet[0].setAction((byte) 8);
			}
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				// At the end of hit stun, the fighter recovers to idle only if inputs are pending.
				// Otherwise it is knocked down (25).
				if (playerInput.pendingInputs() > 0) {
					playerInput.state = 0;
				} else {
					playerInput.setState(25);
				}
			}
			break;
		case 23:
			// Rising bands run in reverse of the fall: from 164 it subtracts 60, from 104–163 it
			// subtracts 15, and from 89–103 it subtracts 5. Below 89 it goes to state 27. For
			// example 164 goes to 104, then 89, then 84, then state 27.
			if (playerSet[0].getY() < 164) {
				if (playerSet[0].getY() < 104) {
					if (playerSet[0].getY() < 89) {
						playerInput.state = 27;
					} else {
						playerSet[0].moveBy(0, -5);
						// Touching the opponent while rising cuts the rise short into the
						// knockdown fall.
						if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
							playerInput.setState(25);
						} else {
							moveGroupNoPush(playerSet, enemySet, chargeTicks);
						}
					}
				} else {
					playerSet[0].moveBy(0, -15);
					if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
						playerInput.setState(25);
					} else {
						moveGroupNoPush(playerSet, enemySet, chargeTicks);
					}
				}
			} else {
				if (playerSet[0].getAction() != 10) {
					playerSet[0].setAction((byte) 10);
				}
				playerSet[0].moveBy(0, -60);
				moveGroupNoPush(playerSet, enemySet, chargeTicks);
			}
			break;
		case 24:
			if (playerSet[0].getAction() != 16) {
				playerSet[0].setAction((byte) 16);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			break;
		case 25:
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
				if (playerSet[0].getAction() != 9) {
					playerSet[0].setAction((byte) 9);
				} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					// Landing from a knockdown clears chargeTicks so later states do not keep
					// drifting.
					playerInput.state = 24;
					chargeTicks = 0;
				}
			} else if (playerSet[0].getY() <= 84) {
				// Touching the opponent reverses chargeTicks, so the fighter bounces away instead
				// of passing through.
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					chargeTicks = -chargeTicks;
				} else {
					moveGroupNoPush(playerSet, enemySet, chargeTicks);
				}
				playerSet[0].moveBy(0, 5);
				// While compareByX is within 30 of zero on either side, the fighters are pushed 30
				// apart.
				if (compareByX(playerSet, enemySet) < 0) {
					if (compareByX(playerSet, enemySet) > -30) {
						if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
							chargeTicks = -chargeTicks;
						} else {
							moveGroupNoPush(playerSet, enemySet, -30);
						}
					}
				} else if (compareByX(playerSet, enemySet) < 30) {
					if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
						chargeTicks = -chargeTicks;
					} else {
						moveGroupNoPush(playerSet, enemySet, 30);
					}
				}
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAction() != 12) {
					playerSet[0].setAction((byte) 12);
				}
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					chargeTicks = -chargeTicks;
				} else {
					moveGroupNoPush(playerSet, enemySet, chargeTicks);
				}
				playerSet[0].moveBy(0, 15);
				if (compareByX(playerSet, enemySet) < 0) {
					if (compareByX(playerSet, enemySet) > -30) {
						nudgeSprites(enemySet, playerSet, 30);
					}
				} else if (compareByX(playerSet, enemySet) < 30) {
					nudgeSprites(enemySet, playerSet, -30);
				}
			} else if (playerSet[0].getY() <= 104) {
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					chargeTicks = -chargeTicks;
				} else {
					moveGroupNoPush(playerSet, enemySet, chargeTicks);
				}
				playerInput.offset = 0;
				playerSet[0].moveBy(0, 60);
			}
			break;
		case 26:
			if (playerSet[0].getAction() != 17) {
				playerSet[0].setAction((byte) 17);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
				if (compareByX(playerSet, enemySet) < 0) {
					if (canMoveLeft(playerSet[0])) {
						// Separation distance is half of each width minus compareByX. Widths 20
						// and 30 with compareByX -5 give -10 - 15 + 5 = -20, so the player is
						// moved 20 to the left. If the player cannot move left, the enemy is
						// nudged by the negated amount instead.
						moveGroupNoPush(playerSet, enemySet, -playerSet[0].getSize(0) / 2 - enemySet[0].getSize(0) / 2 - compareByX(playerSet, enemySet));
					} else if (canMoveRight(enemySet[0])) {
						nudgeSprites(enemySet, playerSet, -(-playerSet[0].getSize(0) / 2 - enemySet[0].getSize(0) / 2 - compareByX(playerSet, enemySet)));
					}
				} else {
					if (canMoveRight(playerSet[0])) {
						moveGroupNoPush(playerSet, enemySet, playerSet[0].getSize(0) / 2 + enemySet[0].getSize(0) / 2 - compareByX(playerSet, enemySet));
					} else if (canMoveLeft(enemySet[0])) {
						nudgeSprites(enemySet, playerSet, -(playerSet[0].getSize(0) / 2 + enemySet[0].getSize(0) / 2 - compareByX(playerSet, enemySet)));
					}
				}
			}
			break;
		case 27:
			if (playerSet[0].getAction() != 11) {
				playerSet[0].setAction((byte) 11);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 25;
				moveGroupNoPush(playerSet, enemySet, chargeTicks);
			}
			break;
		case 28:
			if (playerSet[0].getAction() != 18) {
				playerSet[0].setAction((byte) 18);
			}
			// In the air, keys picks follow-ups by exact value; 128, 512 and 1024 all lead to
			// state 9.
			if (super.keys == 262144) {
				playerInput.state = 8;
			} else if (super.keys == 128) {
				playerInput.state = 9;
			} else if (super.keys == 256) {
				playerInput.state = 10;
			} else if (super.keys == 512) {
				playerInput.state = 9;
			} else if (super.keys == 1024) {
				playerInput.state = 9;
			} else if (super.keys == 4) {
				// A held direction dashes. A newly pressed one only drifts by speed for this tick.
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						moveGroup(playerSet, enemySet, playerInput.speed());
					}
				} else {
					if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					} else {
						moveGroup(playerSet, enemySet, -playerInput.speed());
					}
				}
			} else if (super.keys == 8) {
				if (playerInput.facingLeft) {
					if (super.keys == super.lastKeys) {
						playerInput.state = 21;
					} else {
						moveGroup(playerSet, enemySet, -playerInput.speed());
					}
				} else {
					if (super.keys == super.lastKeys) {
						playerInput.state = 20;
					} else {
						moveGroup(playerSet, enemySet, playerInput.speed());
					}
				}
			}
			// The last frame always drops into the fall state. This can replace a state chosen by
			// the keys above on the same tick.
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 7;
			}
			break;
		case 29:
			// The state is forwarded with no animation of its own.
			playerInput.state = 25;
			break;
		case 30:
			if (playerSet[0].getAction() != 19) {
				playerSet[0].setAction((byte) 19);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			break;
		// There is no exit from this state here; it only holds action 23.
		case 39:
			if (playerSet[0].getAction() != 23) {
				playerSet[0].setAction((byte) 23);
			}
			break;
		default:
			break;
		}

		// The sprite facing is synced from facingLeft on every call (2 for left, 0 for right). It
		// is written only when it differs.
		if (playerInput.facingLeft) {
			if (playerSet[0].getFacing() != 2) {
				playerSet[0].setFacing((byte) 2);
			}
		} else {
			if (playerSet[0].getFacing() != 0) {
				playerSet[0].setFacing((byte) 0);
			}
		}
	}
}
