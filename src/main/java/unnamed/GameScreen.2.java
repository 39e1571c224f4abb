package unnamed;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

/**
 * A game canvas driven one frame at a time through b(). lastFrameTime selects the current screen
 * state, and phase selects the step within a fight.
 */
public final class GameScreen extends BaseCanvas {
    private int lastFrameTime;
    private int elapsedTicks;

    /**
     * gameMode 0, 1 and 2 send the end of loading to state 6, 15 or 16.
     */
    private int gameMode = 0;
    /**
     * This is the player's value carried between challenges in modes 1 and 2, starting at 95.
     */
    private int savedValue = 95;
    private int levelLimit = 6;
    private int menuIndex = 0;
    private int playerType = 0;
    /**
     * This counter is shared between states. It is the load step in state 4, the 10-frame HUD
     * counter in fights, and the 100-frame wait in state 17.
     */
    private int stepCounter = 0;
    private boolean loaded = false;

    private MainMidlet midlet;
    private Hud hud = null;
    private int frameCount;

    private Image
            background = null,
            backdrop = null,
            arrowImage = null,
            menuImage = null,
            bannerImage = null,
            attackImage = null,
            bodyHitImage = null,
            attackHitImage = null,
            avatarImage = null,
            avatarBackImage = null,
            effectHigh = null,
            effectMid = null,
            effectLow = null,
            boomImage = null;

    private String[] winMessages = {"0\uff1a\u80dc\u5229,\u51fb\u5012\u4eba\u6570\uff1a"};
    private String[] loseMessages = {"0\uff1a\u51fb\u5012\u4eba\u6570\uff1a", "\u5de6\u8f6f\u952e\n\u786e\u5b9a\u952e",
            "\u8fd4\u56de\u4e3b\u83dc\u5355\n\u91cd\u65b0\u5f00\u59cb\u3002"};
    private String[] challengeMessages = {"0\uff1a\u65b0\u7684\u6311\u6218\u5f00\u59cb\u4e86\uff01", "1\uff1a\u6765\u5427\uff01"};
    private String currentMessage = null;
    private int messageIndex = 0;

    private Image backImage = null;
    private Image startMenuImage = null;

    private Sprite[] playerSprites = new Sprite[3];
    private Sprite[] effectSprites = new Sprite[3];

    private int attackPhaseA = 0;
    private int attackPhaseB;
    private int hitCount = 0;
    private int cooldown = 0;
    private int cooldown2 = 0;
    private int dodgeTimer = 0;

    private ActionState currentCell = null;
    private ActionState enemyData = null;

    private boolean isRunning;
    private boolean attacked;
    private int actorWidth;
    private int baseX;
    private int centerOffset;
    private int cameraX;
    /**
     * In mode 0 delay is the level index, stepping by 2 between levels. In mode 1 it picks the
     * opponent set passed to createSprites.
     */
    private int delay = 0;
    /**
     * This is the upper bound that delay must not pass when the next level is loaded.
     */
    private int lives = 5;
    private int phase;

    /**
     * Advances one frame of the state held in lastFrameTime. States 1 and 18 load the menu, 3
     * unlocks, and 4 spreads level loading over frames. States 5 and 6 run the mode 0 fight, 15
     * runs mode 1 and 16 runs mode 2. States 10 and 11 wait for keys, 12 loads the start menu, and
     * 17 is a timed wait. Any other value returns at once.
     */
    public final void b() {
        switch (this.lastFrameTime) {
            case 1:
                this.menuImage = loadImage("/menu1.png");
                this.backdrop = loadImage("/menubb.png");
                this.arrowImage = loadImage("/jiantou.png");
                System.gc();
                this.avatarBackImage = loadImage("/image_touxiang_back.png");
                this.avatarImage = loadImage("/image_touxiang.png");
                loadImage("/shengyin1.png");
                this.delay = 0;
                System.gc();
                return;

            case 2:
                return;

            case 3:
                // The charge is attempted only while unlockState is 0. Once it is 1, this state
                // does nothing on later frames.
                if (MainMidlet.unlockState == 0) {
                    if (MainMidlet.billing.charge(this.midlet, this.midlet.display, 4, "\u5173\u5361\u6fc0\u6d3b", 0)) {
                        System.out.println("\u8ba1\u8d39\u6210\u529f");
                        // On success the unlocked state is saved and this state stays 3. Combat
                        // state is cleared and savedValue returns to its start value 95, so the
                        // next load starts fresh.
                        MainMidlet.unlockState = 1;
                        MainMidlet.saveRecord();
                        if (this.cooldown2 != 0) {
                            this.cooldown2 = 0;
                        }
                        if (this.hitCount != 0) {
                            this.hitCount = 0;
                        }
                        if (this.playerSprites != null) {
                            this.playerSprites[0] = null;
                            this.playerSprites[1] = null;
                            this.playerSprites[2] = null;
                        }
                        if (this.effectSprites != null) {
                            this.effectSprites[0] = null;
                            this.effectSprites[1] = null;
                            this.effectSprites[2] = null;
                        }
                        this.currentCell = null;
                        this.enemyData = null;
                        this.effectMid = null;
                        this.effectLow = null;
                        if (this.savedValue != 95) {
                            this.savedValue = 95;
                        }
                        return;
                    } else {
                        // On failure the locked state is saved and control returns to state 2.
                        System.out.println("\u8ba1\u8d39\u5931\u8d25");
                        MainMidlet.unlockState = 0;
                        MainMidlet.saveRecord();
                        this.lastFrameTime = 2;
                        return;
                    }
                }
                return;

            case 4: {
                // Loading is spread over several frames, one step per value of stepCounter
                int currentLevel = this.delay;
                // Each step is keyed to one exact counter value, so it runs once per load. Once
                // loaded is set, no step runs again, while the counter keeps counting toward the
                // exit test.
                if (!this.loaded) {
                    if (this.stepCounter == 3) {
                        this.avatarImage = null;
                        this.avatarBackImage = null;
                    } else if (this.stepCounter == 5) {
                        // System.gc() between steps that drop and load images lets released
                        // bitmaps be reclaimed before the next allocation. It is only a request to
                        // the VM.
                        System.gc();
                    } else if (this.stepCounter == 7) {
                        // The menu images are dropped before the map is decoded, so they are not
                        // held together with it.
                        this.menuImage = null;
                        this.backdrop = null;
                        this.arrowImage = null;
                        this.background = loadImage("/map.png");
                    } else if (this.stepCounter == 10) {
                        System.gc();
                    } else if (this.stepCounter == 15) {
                        // Step 35 calls into hud and currentCell in modes 1 and 2, so both must
                        // exist before then.
                        this.hud = new Hud();
                        this.hud.setVisible(true);
                        this.currentCell = new ActionState();
                    } else if (this.stepCounter == 20) {
                        // The map is 40 pixels wider than the fighting width, and baseX and
                        // centerOffset always come out as exact negatives of each other, so they
                        // cancel in every sprite position below. A 240-wide map gives actorWidth
                        // 200, baseX -12 and centerOffset 12, and cameraX starts at -12.
                        this.actorWidth = this.background.getWidth() - 40;
                        this.baseX = 88 - (this.actorWidth / 2);
                        this.cameraX = this.baseX;
                        this.centerOffset = (this.actorWidth / 2) - 88;
                    } else if (this.stepCounter == 22) {
                        this.boomImage = loadImage("/boom.png");
                    } else if (this.stepCounter == 24) {
                        this.playerSprites = createSprites(this.playerType);
                        // Because baseX and centerOffset cancel, the player always starts at x =
                        // 88 - 58 = 30, y = 164, whatever the map width. This step needs step 20
                        // to have run first.
                        this.playerSprites[0].setPosition((this.baseX + 88) - 58 + this.centerOffset, 164);
                    } else if (this.stepCounter == 26) {
                        // Split the shadow strip into three equal frames
                        this.effectHigh = loadImage("/shadow.png");
                        this.effectMid = Image.createImage(this.effectHigh, (1 * this.effectHigh.getWidth()) / 3, 0, this.effectHigh.getWidth() / 3, this.effectHigh.getHeight(), 0);
                        this.effectLow = Image.createImage(this.effectHigh, (2 * this.effectHigh.getWidth()) / 3, 0, this.effectHigh.getWidth() / 3, this.effectHigh.getHeight(), 0);
                        // effectHigh is cut last because the two lines above still measure the
                        // full strip through it. Moving this line up would make them slice a frame
                        // that was already cut. A 90-wide strip gives three 30-wide frames at x 0,
                        // 30 and 60. For a width not divisible by three the leftover right columns
                        // are dropped: 100 gives 33-wide frames at 0, 33 and 66.
                        this.effectHigh = Image.createImage(this.effectHigh, (0 * this.effectHigh.getWidth()) / 3, 0, this.effectHigh.getWidth() / 3, this.effectHigh.getHeight(), 0);
                    } else if (this.stepCounter == 28) {
                        // The old opponent's sprites and state are dropped before the collection
                        // at step 30 and before the new ones are made at step 35. effectSprites
                        // itself may be null after state 18, hence the outer check.
                        if (this.effectSprites != null) {
                            for (int i = 0; i < this.effectSprites.length; i++) {
                                if (this.effectSprites[i] != null) {
                                    this.effectSprites[i] = null;
                                }
                            }
                        }
                        if (this.enemyData != null) {
                            this.enemyData = null;
                        }
                    } else if (this.stepCounter == 30) {
                        System.gc();
                    } else if (this.stepCounter == 35) {
                        if (this.gameMode == 0) {
                            if (currentLevel == 0) {
                                this.effectSprites = createSprites(1);
                                // The opponent starts at 88 + 58 = 146, 58 pixels on the other
                                // side of x 88 from the player. The same placement is repeated for
                                // every level and mode below.
                                this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.effectSprites[0].setState((byte) 2);
                                this.effectSprites[0].active = true;
                                this.enemyData = new ActionState();
                                this.enemyData.ready = true;
                                this.enemyData.kind = this.delay;
                                this.loaded = true;
                            } else if (currentLevel == 2) {
                                this.effectSprites = createSprites(2);
                                this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.effectSprites[0].setState((byte) 2);
                                this.effectSprites[0].active = true;
                                this.enemyData = new ActionState();
                                this.enemyData.ready = true;
                                this.enemyData.kind = this.delay;
                                this.loaded = true;
                            } else if (currentLevel == 4) {
                                this.effectSprites = createSprites(0);
                                this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.effectSprites[0].setState((byte) 2);
                                this.effectSprites[0].active = true;
                                this.enemyData = new ActionState();
                                this.enemyData.ready = true;
                                this.enemyData.kind = this.delay;
                                this.loaded = true;
                            } else if (currentLevel == 6) {
                                this.effectSprites = createSprites(3);
                                this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.effectSprites[0].setState((byte) 2);
                                this.effectSprites[0].active = true;
                                this.enemyData = new ActionState();
                                this.enemyData.ready = true;
                                this.enemyData.kind = this.delay;
                                this.loaded = true;
                            }
                        } else if (this.gameMode == 1) {
                            this.hud.setRightState(2);
                            this.hud.setLeftState(2);
                            // Modes 1 and 2 carry the player's value over from the previous
                            // challenge through savedValue. It is 95 at start and after an unlock.
                            this.currentCell.setLevel(this.savedValue);
                            // In mode 1, delay selects the opponent sprite set and is also stored
                            // as the opponent kind. Mode 2 stores kind 0 instead.
                            this.effectSprites = createSprites(this.delay);
                            this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                            this.effectSprites[0].setState((byte) 2);
                            this.effectSprites[0].active = true;
                            this.enemyData = new ActionState();
                            this.enemyData.ready = true;
                            this.enemyData.kind = this.delay;
                            this.loaded = true;
                        } else if (this.gameMode == 2) {
                            this.hud.setRightState(2);
                            this.hud.setLeftState(2);
                            this.currentCell.setLevel(this.savedValue);
                            this.effectSprites = createSprites(this.delay);
                            this.effectSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                            this.effectSprites[0].setState((byte) 2);
                            this.effectSprites[0].active = true;
                            this.enemyData = new ActionState();
                            this.enemyData.ready = true;
                            this.enemyData.kind = 0;
                            this.loaded = true;
                        }
                    } else if (this.stepCounter == 40) {
                        System.gc();
                    }
                }

                this.stepCounter++;
                // Leaving needs both conditions: at least 43 frames counted, and a step-35 branch
                // that set loaded. In mode 0, loaded is set only for delay 0, 2, 4 or 6. For any
                // other value the counter keeps rising and this state is not left.
                if (this.stepCounter > 42 && this.loaded) {
                    if (this.gameMode == 0) {
                        this.lastFrameTime = 6;
                    } else if (this.gameMode == 1) {
                        this.lastFrameTime = 15;
                    } else if (this.gameMode == 2) {
                        this.lastFrameTime = 16;
                    }
                    if (this.gameMode == 0) {
                        // stepCounter is reset here because the fight states reuse it as a
                        // 10-frame counter for the HUD shot update. That update fires only on an
                        // exact match with 10.
                        this.stepCounter = 0;
                        this.loaded = false;
                        // Even levels go to phase 2 and odd ones to phase 1. In state 6, phase 2
                        // hands over to state 5, which moves even levels on to phase 3. Values
                        // above 7 leave phase unchanged.
                        if (this.delay == 0) {
                            this.phase = 2;
                            return;
                        } else if (this.delay == 1) {
                            this.phase = 1;
                            return;
                        } else if (this.delay == 2) {
                            this.phase = 2;
                            return;
                        } else if (this.delay == 3) {
                            this.phase = 1;
                            return;
                        } else if (this.delay == 4) {
                            this.phase = 2;
                            return;
                        } else if (this.delay == 5) {
                            this.phase = 1;
                            return;
                        } else if (this.delay == 6) {
                            this.phase = 2;
                            return;
                        } else if (this.delay == 7) {
                            this.phase = 1;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        if (this.gameMode == 1) {
                            this.stepCounter = 0;
                            this.loaded = false;
                            this.phase = 3;
                            // Mode 1 resets the opponent state here because the fight begins
                            // directly in phase 3.
                            if (this.enemyData != null) {
                                this.enemyData.reset();
                            }
                            this.hud.setLeftState(2);
                            this.hud.setRightState(2);
                            return;
                        } else if (this.gameMode == 2) {
                            this.stepCounter = 0;
                            this.loaded = false;
                            // Mode 2 clears delay once loading is done.
                            this.delay = 0;
                            this.phase = 3;
                            return;
                        } else {
                            return;
                        }
                    }
                }
                return;
            }

            // This state bridges loading and the fight in mode 0. Even delay picks phase 3 and odd
            // delay picks phase 0; values above 7 also get phase 3. One animation step is then
            // taken and control returns to state 6.
            case 5:
                if (this.delay == 0) {
                    if (this.phase != 3) {
                        this.phase = 3;
                    }
                } else if (this.delay == 1) {
                    if (this.phase != 0) {
                        this.phase = 0;
                    }
                } else if (this.delay == 2) {
                    if (this.phase != 3) {
                        this.phase = 3;
                    }
                } else if (this.delay == 3) {
                    if (this.phase != 0) {
                        this.phase = 0;
                    }
                } else if (this.delay == 4) {
                    if (this.phase != 3) {
                        this.phase = 3;
                    }
                } else if (this.delay == 5) {
                    if (this.phase != 0) {
                        this.phase = 0;
                    }
                } else if (this.delay == 6) {
                    if (this.phase != 3) {
                        this.phase = 3;
                    }
                } else if (this.delay == 7) {
                    if (this.phase != 0) {
                        this.phase = 0;
                    }
                } else if (this.phase != 3) {
                    this.phase = 3;
                }
                System.gc();
                if (this.playerSprites != null && this.playerSprites[0].active) {
                    this.playerSprites[0].advance();
                }
                if (this.effectSprites[0] != null && this.effectSprites[0].active) {
                    this.effectSprites[0].advance();
                }
                this.lastFrameTime = 6;
                return;

            case 6:
                if (this.playerSprites[0].active) {
                    this.playerSprites[0].advance();
                }
                if (this.effectSprites[0] != null && this.effectSprites[0].active) {
                    this.effectSprites[0].advance();
                }
                if (this.playerSprites[1].active) {
                    this.playerSprites[1].advance();
                }
                if (this.effectSprites[1] != null && this.effectSprites[1].active) {
                    this.effectSprites[1].advance();
                }
                if (this.playerSprites[2].active) {
                    this.playerSprites[2].advance();
                }
                if (this.effectSprites[2] != null && this.effectSprites[2].active) {
                    this.effectSprites[2].advance();
                }
                // phase selects the step within the fight. Phases 0 and 3 run the fight, and 1
                // only holds cooldown2 at 0. Phase 2 hands over to state 5. Phases 4, 6 and 8 are
                // one-frame transitions, 5 and 7 are later rounds, and 10 shows a message.
                switch (this.phase) {
                    case 0:
                        if (this.playerSprites[1].getAction() == 2) {
                            this.playerSprites[2].setState((byte) 2);
                        } else {
                            this.playerSprites[2].setState((byte) 0);
                        }
                        if (this.isRunning) {
                            updateEffect();
                        }
                        if (this.attacked) {
                            advanceAnimation();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        // cooldown2 counts down every frame. It clears hitCount and hold only on
                        // the frame it reaches exactly 0, then goes negative and stays quiet until
                        // set again. Set to 3, the clear happens on the third frame.
                        this.cooldown2--;
                        if (this.cooldown2 == 0) {
                            this.hitCount = 0;
                            this.currentCell.hold = 0;
                        }
                        // In phase 0 dodgeTimer is only tested, never decremented, so cooldown
                        // clears only if the timer is already 0.
                        if (this.dodgeTimer == 0) {
                            this.cooldown = 0;
                        }
                        this.frameCount++;
                        this.stepCounter++;
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.currentCell.getValue());
                        break;

                    case 1:
                        if (this.cooldown2 != 0) {
                            this.cooldown2 = 0;
                        }
                        break;

                    case 2:
                        this.lastFrameTime = 5;
                        break;

                    case 3:
                        if (this.effectSprites[0] != null && !this.effectSprites[0].active) {
                            this.effectSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getState() != 0) {
                            this.playerSprites[2].setDirection((byte) 0);
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            // attackPhaseA is forced to 0 once enemyData's value is 0 or less. The
                            // final else then deactivates playerSprites[1] instead of running an A
                            // handler.
                            if (this.enemyData.getValue() <= 0) {
                                this.attackPhaseA = 0;
                            }
                            if (this.attackPhaseA == 1) {
                                updateJumpUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 2) {
                                updateJumpDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 3) {
                                updateWalkUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 4) {
                                updateWalkDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 5) {
                                updateHoldA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 9) {
                                updateHoldB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // In the same way, attackPhaseB is forced to 0 once currentCell's
                            // value is 0 or less, and the final else deactivates effectSprites[1].
                            if (this.currentCell.getValue() <= 0) {
                                this.attackPhaseB = 0;
                            }
                            if (this.attackPhaseB == 1) {
                                updateGuardA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 2) {
                                updateGroupOne(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 3) {
                                updateGroupTwo(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 4) {
                                updateGroupThree(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 5) {
                                updateGroupFive(this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 6) {
                                updateStrikeA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 7) {
                                updateStrikeB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 8) {
                                updateStrikeC(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 9) {
                                updateSlide(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.effectSprites[1].active = false;
                            }
                        }
                        if (this.isRunning) {
                            updateEffect();
                        } else if (this.effectSprites[2] != null) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.attacked) {
                            advanceAnimation();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        this.cooldown2--;
                        if (this.cooldown2 == 0) {
                            this.hitCount = 0;
                            this.currentCell.hold = 0;
                        }
                        if (this.dodgeTimer == 0) {
                            this.cooldown = 0;
                        }
                        this.stepCounter++;
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.currentCell.getValue());
                        this.hud.setRightGauge(this.enemyData.getValue());
                        break;

                    // This is a one-frame transition. Every running attack and effect is stopped,
                    // and one last action and step are applied. Pending values are then dropped
                    // and any side at 0 or below is reset, and phase 5 follows. The right HUD
                    // state is set to 1 here and to 2 in phase 6.
                    case 4:
                        if (this.attackPhaseA != 0) {
                            this.attackPhaseA = 0;
                        }
                        if (this.attackPhaseB != 0) {
                            this.attackPhaseB = 0;
                        }
                        if (this.attacked) {
                            this.attacked = false;
                        }
                        if (this.playerSprites[2].active) {
                            this.playerSprites[2].active = false;
                        }
                        if (this.effectSprites[2].active) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.isRunning) {
                            this.isRunning = false;
                        }
                        if (this.effectSprites[1].active) {
                            this.effectSprites[1].active = false;
                        }
                        if (this.playerSprites[1].active) {
                            this.playerSprites[1].active = false;
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.currentCell.pending != 0) {
                            this.currentCell.pending = 0;
                        }
                        if (this.enemyData.pending != 0) {
                            this.enemyData.pending = 0;
                        }
                        // The reset comes before setRightGauge, so the gauge shows the restored
                        // value rather than the depleted one.
                        if (this.enemyData.getValue() <= 0) {
                            this.enemyData.reset();
                        }
                        if (this.currentCell.getValue() <= 0) {
                            this.currentCell.reset();
                        }
                        this.hud.setRightGauge(this.enemyData.getValue());
                        this.hud.setRightState(1);
                        if (this.hitCount != 0) {
                            this.hitCount = 0;
                        }
                        this.phase = 5;
                        this.currentMessage = null;
                        break;

                    case 5:
                        if (this.effectSprites[0] != null && !this.effectSprites[0].active) {
                            this.effectSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getState() != 0) {
                            this.playerSprites[2].setDirection((byte) 0);
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            if (this.currentCell.getValue() <= 0) {
                                this.attackPhaseB = 0;
                            }
                            if (this.enemyData.getValue() <= 0) {
                                this.attackPhaseA = 0;
                            }
                            if (this.attackPhaseA == 1) {
                                updateJumpUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 2) {
                                updateJumpDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 3) {
                                updateWalkUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 4) {
                                updateWalkDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 5) {
                                updateHoldA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 9) {
                                updateHoldB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // Unlike phase 3, phase 5 has no branch for attackPhaseB 8. A value of
                            // 8 falls to the else and deactivates effectSprites[1].
                            if (this.attackPhaseB == 1) {
                                updateGuardA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 2) {
                                updateGroupOne(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 3) {
                                updateGroupTwo(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 4) {
                                updateGroupThree(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 5) {
                                updateGroupFive(this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 6) {
                                updateStrikeA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 7) {
                                updateStrikeB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseB == 9) {
                                updateSlide(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.effectSprites[1].active = false;
                            }
                        }
                        if (this.isRunning) {
                            updateEffect();
                        } else if (this.effectSprites[2] != null) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.attacked) {
                            advanceAnimation();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        // Phase 5 neither decrements nor tests dodgeTimer, so cooldown is left as
                        // it is.
                        this.cooldown2--;
                        if (this.cooldown2 == 0) {
                            this.hitCount = 0;
                            this.currentCell.hold = 0;
                        }
                        this.stepCounter++;
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.currentCell.getValue());
                        this.hud.setRightGauge(this.enemyData.getValue());
                        break;

                    // This is the second one-frame transition. It is like phase 4, but it also
                    // resets messageIndex and then moves to phase 7.
                    case 6:
                        if (this.attackPhaseA != 0) {
                            this.attackPhaseA = 0;
                        }
                        if (this.attackPhaseB != 0) {
                            this.attackPhaseB = 0;
                        }
                        if (this.attacked) {
                            this.attacked = false;
                        }
                        if (this.isRunning) {
                            this.isRunning = false;
                        }
                        if (this.playerSprites[2].active) {
                            this.playerSprites[2].active = false;
                        }
                        if (this.effectSprites[2].active) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.effectSprites[1].active) {
                            this.effectSprites[1].active = false;
                        }
                        if (this.playerSprites[1].active) {
                            this.playerSprites[1].active = false;
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.currentCell.pending != 0) {
                            this.currentCell.pending = 0;
                        }
                        if (this.enemyData.pending != 0) {
                            this.enemyData.pending = 0;
                        }
                        if (this.enemyData.getValue() <= 0) {
                            this.enemyData.reset();
                        }
                        if (this.currentCell.getValue() <= 0) {
                            this.currentCell.reset();
                        }
                        this.hud.setRightGauge(this.enemyData.getValue());
                        this.hud.setRightState(2);
                        if (this.hitCount != 0) {
                            this.hitCount = 0;
                        }
                        this.messageIndex = 0;
                        this.phase = 7;
                        this.currentMessage = null;
                        break;

                    case 7:
                        if (this.effectSprites[0] != null && !this.effectSprites[0].active) {
                            this.effectSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getState() != 0) {
                            this.playerSprites[2].setDirection((byte) 0);
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            if (this.currentCell.getValue() <= 0) {
                                this.attackPhaseB = 0;
                            }
                            if (this.enemyData.getValue() <= 0) {
                                this.attackPhaseA = 0;
                            }
                            if (this.attackPhaseA == 1) {
                                updateJumpUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 2) {
                                updateJumpDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 3) {
                                updateWalkUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 4) {
                                updateWalkDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 5) {
                                updateHoldA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else if (this.attackPhaseA == 9) {
                                updateHoldB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // Phase 7 runs only attackPhaseB 8. Every other value deactivates
                            // effectSprites[1].
                            if (this.attackPhaseB == 8) {
                                updateStrikeC(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                            } else {
                                this.effectSprites[1].active = false;
                            }
                        }
                        if (this.isRunning) {
                            updateEffect();
                        } else if (this.effectSprites[2] != null) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.attacked) {
                            advanceAnimation();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        this.cooldown2--;
                        // Within state 6, only phase 7 counts dodgeTimer down. Phases 0 and 3 only
                        // test it.
                        this.dodgeTimer--;
                        if (this.cooldown2 == 0) {
                            this.hitCount = 0;
                            this.currentCell.hold = 0;
                        }
                        if (this.dodgeTimer == 0) {
                            this.cooldown = 0;
                        }
                        this.stepCounter++;
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.currentCell.getValue());
                        this.hud.setRightGauge(this.enemyData.getValue());
                        break;

                    // This is the last transition. It clears attacks and resets both sides like
                    // phases 4 and 6, then advances delay by 2 and reloads through state 4.
                    case 8:
                        if (this.attackPhaseA != 0) {
                            this.attackPhaseA = 0;
                        }
                        if (this.attackPhaseB != 0) {
                            this.attackPhaseB = 0;
                        }
                        if (this.attacked) {
                            this.attacked = false;
                        }
                        if (this.isRunning) {
                            this.isRunning = false;
                        }
                        if (this.playerSprites[2].active) {
                            this.playerSprites[2].active = false;
                        }
                        if (this.effectSprites[2].active) {
                            this.effectSprites[2].active = false;
                        }
                        if (this.effectSprites[1].active) {
                            this.effectSprites[1].active = false;
                        }
                        if (this.playerSprites[1].active) {
                            this.playerSprites[1].active = false;
                        }
                        if (this.effectSprites[0] != null) {
                            updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.effectSprites[0] != null) {
                            applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        }
                        if (this.currentCell.pending != 0) {
                            this.currentCell.pending = 0;
                        }
                        if (this.enemyData.pending != 0) {
                            this.enemyData.pending = 0;
                        }
                        if (this.currentCell.getValue() <= 0) {
                            this.currentCell.reset();
                        }
                        if (this.enemyData.getValue() <= 0) {
                            this.enemyData.reset();
                        }
                        if (this.hitCount != 0) {
                            this.hitCount = 0;
                        }
                        this.messageIndex = 0;
                        // Move on to the next level while any remain
                        this.delay += 2;
                        // With lives at its initial 5, delay runs 0, 2, 4, and the step to 6 fails
                        // this test. When the test fails the phase stays 8, so this block runs
                        // again next frame and delay keeps rising by 2.
                        if (this.delay <= this.lives) {
                            this.lastFrameTime = 4;
                            this.currentMessage = null;
                        }
                        break;

                    case 10:
                        if (this.currentCell.getValue() <= 0) {
                            this.currentCell.reset();
                        }
                        if (this.hitCount != 0) {
                            this.hitCount = 0;
                        }
                        // currentMessage is reassigned only when the reference differs, so the
                        // same entry is not stored again every frame.
                        if (this.currentMessage != this.defeatMessages[this.messageIndex]) {
                            this.currentMessage = this.defeatMessages[this.messageIndex];
                        }
                        break;

                    default:
                        break;
                }
                // repeatKey is cleared every tickLimit frames. The count has to hit tickLimit
                // exactly for this to happen.
                this.tickCount++;
                if (this.tickCount == this.tickLimit) {
                    this.repeatKey = 0;
                    this.tickCount = 0;
                }
                return;

            case 7:
                return;

            case 8:
                return;

            case 9:
                return;

            case 10:
                // Key values 262144 and 2048 quit the game, and 4096 goes back to state 2. keys
                // must equal one value exactly to match.
                if (this.keys == 262144 || this.keys == 2048) {
                    this.midlet.exitGame();
                    return;
                } else if (this.keys == 4096) {
                    this.lastFrameTime = 2;
                    return;
                } else {
                    return;
                }

            case 11:
                if (this.keys == 4096) {
                    this.lastFrameTime = 2;
                    return;
                }
                return;

            case 12:
                // The start menu images are loaded once and kept across later visits, since each
                // is loaded only while it is null.
                if (this.backImage == null) {
                    this.backImage = loadImage("/startMenuBack.png");
                }
                if (this.startMenuImage == null) {
                    this.startMenuImage = loadImage("/startMenu.png");
                    return;
                }
                return;

            case 14:
                return;

            case 15:
                // In phase 2 of state 15, the secondary sprites are stopped and cooldown2 is held
                // at 0. The challenge message shows while the gauges keep updating.
                if (this.phase == 2) {
                    if (this.effectSprites[1].active) {
                        this.effectSprites[1].active = false;
                    }
                    if (this.playerSprites[1].active) {
                        this.playerSprites[1].active = false;
                    }
                    if (this.cooldown2 != 0) {
                        this.cooldown2 = 0;
                    }
                    // challengeMessages has two entries, so messageIndex must be 0 or 1 here.
                    if (this.currentMessage != this.challengeMessages[this.messageIndex]) {
                        this.currentMessage = this.challengeMessages[this.messageIndex];
                    }
                    this.hud.setLeftGauge(this.currentCell.getValue());
                    this.hud.setRightGauge(this.enemyData.getValue());
                } else if (this.phase == 3) {
                    if (this.playerSprites[0].active) {
                        this.playerSprites[0].advance();
                    }
                    if (this.effectSprites[0] != null && this.effectSprites[0].active) {
                        this.effectSprites[0].advance();
                    }
                    if (this.playerSprites[1].active) {
                        this.playerSprites[1].advance();
                    }
                    if (this.effectSprites[1] != null && this.effectSprites[1].active) {
                        this.effectSprites[1].advance();
                    }
                    if (this.playerSprites[2].active) {
                        this.playerSprites[2].advance();
                    }
                    if (this.effectSprites[2] != null && this.effectSprites[2].active) {
                        this.effectSprites[2].advance();
                    }
                    if (this.effectSprites[0] != null && !this.effectSprites[0].active) {
                        this.effectSprites[0].active = true;
                    }
                    if (this.playerSprites[2] != null && this.playerSprites[2].getState() != 0) {
                        this.playerSprites[2].setDirection((byte) 0);
                    }
                    // Here applyStep runs before updateAction, the reverse of the order in state
                    // 6. Keep each state's order when changing either one.
                    if (this.effectSprites[0] != null) {
                        applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.effectSprites[0] != null) {
                        updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.effectSprites[0] != null) {
                        if (this.enemyData.getValue() <= 0) {
                            this.attackPhaseA = 0;
                        }
                        if (this.attackPhaseA == 1) {
                            updateJumpUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseA == 2) {
                            updateJumpDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseA == 3) {
                            updateWalkUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseA == 4) {
                            updateWalkDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseA == 5) {
                            updateHoldA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseA == 9) {
                            updateHoldB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else {
                            this.playerSprites[1].active = false;
                        }
                        if (this.currentCell.getValue() <= 0) {
                            this.attackPhaseB = 0;
                        }
                        if (this.attackPhaseB == 1) {
                            updateGuardA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 2) {
                            updateGroupOne(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 3) {
                            updateGroupTwo(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 4) {
                            updateGroupThree(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 5) {
                            updateGroupFive(this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 6) {
                            updateStrikeA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 7) {
                            updateStrikeB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 8) {
                            updateStrikeC(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else if (this.attackPhaseB == 9) {
                            updateSlide(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                        } else {
                            this.effectSprites[1].active = false;
                        }
                    }
                    if (this.isRunning) {
                        updateEffect();
                    } else if (this.effectSprites[2] != null) {
                        this.effectSprites[2].active = false;
                    }
                    if (this.attacked) {
                        advanceAnimation();
                    } else {
                        this.playerSprites[2].active = false;
                    }
                    this.cooldown2--;
                    this.dodgeTimer--;
                    // Unlike state 6, hold is not cleared here when cooldown2 reaches 0.
                    if (this.cooldown2 == 0) {
                        this.hitCount = 0;
                    }
                    if (this.dodgeTimer == 0) {
                        this.cooldown = 0;
                    }
                    this.stepCounter++;
                    if (this.stepCounter == 10) {
                        this.hud.updateLeftShots();
                        this.hud.updateRightShots();
                        this.stepCounter = 0;
                    }
                    this.hud.setLeftGauge(this.currentCell.getValue());
                    this.hud.setRightGauge(this.enemyData.getValue());
                } else if (this.phase == 8) {
                    if (this.attackPhaseA != 0) {
                        this.attackPhaseA = 0;
                    }
                    if (this.attackPhaseB != 0) {
                        this.attackPhaseB = 0;
                    }
                    if (this.attacked) {
                        this.attacked = false;
                    }
                    if (this.isRunning) {
                        this.isRunning = false;
                    }
                    if (this.playerSprites[2].active) {
                        this.playerSprites[2].active = false;
                    }
                    if (this.effectSprites[2].active) {
                        this.effectSprites[2].active = false;
                    }
                    if (this.effectSprites[1].active) {
                        this.effectSprites[1].active = false;
                    }
                    if (this.playerSprites[1].active) {
                        this.playerSprites[1].active = false;
                    }
                    if (this.effectSprites[0] != null) {
                        updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.effectSprites[0] != null) {
                        applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.currentCell.pending != 0) {
                        this.currentCell.pending = 0;
                    }
                    if (this.enemyData.pending != 0) {
                        this.enemyData.pending = 0;
                    }
                    if (this.enemyData.getValue() <= 0) {
                        this.enemyData.reset();
                    }
                    // The player's remaining value is kept in savedValue and handed to setLevel at
                    // the next load, so it carries from one challenge to the next.
                    this.savedValue = this.currentCell.getValue();
                    // winMessages has a single entry, so messageIndex must be 0 when this phase is
                    // reached.
                    if (this.currentMessage != this.winMessages[this.messageIndex]) {
                        this.currentMessage = this.winMessages[this.messageIndex];
                    }
                    if (this.hitCount != 0) {
                        this.hitCount = 0;
                    }
                } else if (this.phase == 9) {
                    // The opponent's mode and pending are cleared every frame before updateAction
                    // and applyStep run.
                    if (this.enemyData.mode != 0) {
                        this.enemyData.mode = 0;
                    }
                    if (this.enemyData.pending != 0) {
                        this.enemyData.pending = 0;
                    }
                    if (this.effectSprites[0] != null) {
                        updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.effectSprites[0] != null) {
                        applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
                    }
                    if (this.currentCell.getValue() <= 0) {
                        this.currentCell.reset();
                    }
                    if (this.hitCount != 0) {
                        this.hitCount = 0;
                    }
                    // loseMessages has three entries, so messageIndex must stay within 0 to 2
                    // here.
                    if (this.currentMessage != this.loseMessages[this.messageIndex]) {
                        this.currentMessage = this.loseMessages[this.messageIndex];
                    }
                }
                this.tickCount++;
                if (this.tickCount == this.tickLimit) {
                    this.repeatKey = 0;
                    this.tickCount = 0;
                }
                return;

            case 16:
                updateBattle();
                return;

            case 17:
                // This state waits 100 frames, then moves to state 18. The counter must enter
                // below 100 to reach the exact match, and state 18 sets it back to 0.
                this.stepCounter++;
                if (this.stepCounter == 100) {
                    this.lastFrameTime = 18;
                    return;
                }
                return;

            case 18:
                // This reloads the menu images as state 1 does and drops every combat reference,
                // arrays included, so the next load in state 4 rebuilds them. The gc at the end
                // runs only after all of these references are gone.
                this.menuImage = loadImage("/menu1.png");
                this.backdrop = loadImage("/menubb.png");
                this.arrowImage = loadImage("/jiantou.png");
                System.gc();
                this.avatarBackImage = loadImage("/image_touxiang_back.png");
                this.avatarImage = loadImage("/image_touxiang.png");
                loadImage("/shengyin1.png");
                this.delay = 0;
                this.stepCounter = 0;
                if (this.effectSprites[0] != null) {
                    this.effectSprites[0] = null;
                }
                if (this.effectSprites[1] != null) {
                    this.effectSprites[1] = null;
                }
                if (this.effectSprites[2] != null) {
                    this.effectSprites[2] = null;
                }
                if (this.playerSprites[0] != null) {
                    this.playerSprites[0] = null;
                }
                if (this.playerSprites[1] != null) {
                    this.playerSprites[1] = null;
                }
                if (this.playerSprites[2] != null) {
                    this.playerSprites[2] = null;
                }
                this.boomImage = null;
                this.bodyHitImage = null;
                this.bannerImage = null;
                this.attackImage = null;
                this.attackHitImage = null;
                // With the arrays null, step 24 recreates playerSprites and step 35 recreates
                // effectSprites. Step 28 checks effectSprites for null for this reason.
                this.playerSprites = null;
                this.currentCell = null;
                this.enemyData = null;
                this.effectSprites = null;
                this.background = null;
                this.hud = null;
                this.lastFrameTime = 2;
                System.gc();
                return;

            case 20:
                return;

            default:
                return;
        }
    }

}
