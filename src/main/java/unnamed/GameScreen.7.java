package unnamed;

/**
 * Fight screen logic. Each side is a Sprite array, where index 0 is the body and index 1 is a
 * sprite launched from it, plus an ActionState. The update methods take the acting side first and
 * the opponent second.
 */
public final class GameScreen extends BaseCanvas {
    private int mode;
    private int menuCursor = 0;
    private int groundY = 95;
    private int comboCount = 0;
    private Sprite[] effectSprites = new Sprite[3];
    private int hitCooldownA = 0;
    private int prevAttackKeyA;
    /**
     * Horizontal step per update for the launched sprite, chosen when it starts: 20 for the up
     * variants, 14 for the down variants, negative when facing left.
     */
    private int jumpOffsetA;
    private int p2ScreenOffset;
    private int attackScore = 0;
    private boolean isAirCombo;
    private int characterMidX;
    private int cameraOffset;
    /**
     * Snapshot of cameraOffset, taken on certain hits.
     */
    private int savedCameraOffset;
    private int parryFlashTimer;

    /**
     * The first call only activates effect sprite 2. Every call, including the first, advances it
     * by takeElapsed(). isAirCombo is cleared once the sprite is showing its last frame.
     */
    private void advanceAnimation() {
        if (!effectSprites[2].active) {
            effectSprites[2].active = true;
        } else {
            if (effectSprites[2].getFrame() == effectSprites[2].getFrameCount() - 1) {
                isAirCombo = false;
            }
        }
        effectSprites[2].move(takeElapsed(), 0);
    }

    /**
     * Drives the second sprite (index 1) of the acting side against the opponent. The first call
     * only launches it from the body's position; collisions and movement start on the next call.
     */
    private void updateJumpUp(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnimation((byte) 0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform((byte) 2);
                jumpOffsetA = -20;
            } else {
                sOwn[1].setTransform((byte) 0);
                jumpOffsetA = 20;
            }
        } else {
            // The checks run in this order: second sprite against second sprite, then the
            // opponent's box 1 in state 30, then the opponent's body box 0. More than one can fire
            // in the same update, and each one resets hitCooldownA again.
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    hitCooldownA = 0;
                    startSwing(sOwn[1], aOwn.facingLeft);
                    isAirCombo = true;
                }
            }
            // In state 30 with two boxes, touching box 1 counts as a separate hit. It also
            // snapshots the camera offset and sets prevAttackKeyA to 1.
            if (aOpp.state == 30 && sOpp[0].getBoxCount() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    hitCooldownA = 0;
                    startSwing(sOpp[0], aOwn.facingLeft);
                    isAirCombo = true;
                    savedCameraOffset = cameraOffset;
                    prevAttackKeyA = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getBlockState();
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            isAirCombo = true;
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            isAirCombo = true;
                        }
                        break;
                    // An opponent in state 2 moves to state 3 and takes only 1 damage. In state 3
                    // it stays there and takes 1 per hit.
                    case 2:
                        aOpp.state = 3;
                        hitCooldownA = 0;
                        aOpp.takeDamage(1);
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 3:
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        // A blocked hit only changes the opponent's state. hitCooldownA is not
                        // reset, so the sprite keeps flying and can test for contact again on the
                        // next update.
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getRecoverState();
                        } else {
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            isAirCombo = true;
                            // The push is 2 times aOwn.getDirection(). Hold attacks use 6 and the
                            // strong guard counter uses 4.
                            p2ScreenOffset = 2 * aOwn.getDirection();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        isAirCombo = true;
                        p2ScreenOffset = 2 * aOwn.getDirection();
                        break;
                    case 30:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 36:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);

                        hitCooldownA = 0;
                        aOpp.takeDamage(10);
                        isAirCombo = true;
                        break;
                }
                // The second sprite keeps moving whether or not it hit, since both branches make
                // the same move. Each update x changes by takeElapsed() plus 20 or minus 20,
                // depending on facing.
                sOwn[1].move(takeElapsed() + jumpOffsetA, 0);
            } else {
                sOwn[1].move(takeElapsed() + jumpOffsetA, 0);
            }
        }
        // Leaving the 0..176 horizontal range clears hitCooldownA. The second sprite is left
        // active here; unlike the down variants, this method does not call startSwing on it.
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            hitCooldownA = 0;
        }
    }

    /**
     * Same scheme as updateJumpUp, but with animation 1 and a horizontal step of 14. Each update
     * also moves the sprite by -14 vertically.
     */
    private void updateJumpDown(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnimation((byte) 1);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform((byte) 2);
                jumpOffsetA = -14;
            } else {
                sOwn[1].setTransform((byte) 0);
                jumpOffsetA = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    hitCooldownA = 0;
                    startSwing(sOwn[1], aOwn.facingLeft);
                    isAirCombo = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getBoxCount() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    hitCooldownA = 0;
                    startSwing(sOpp[0], aOwn.facingLeft);
                    isAirCombo = true;
                    savedCameraOffset = cameraOffset;
                    prevAttackKeyA = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.isBlocking()) {
                            if (aOpp.getBlockState() == 3) {
                                aOpp.state = 3;
                                hitCooldownA = 0;
                                aOpp.takeDamage(10);
                                startSwing(sOpp[0], aOwn.facingLeft);
                                savedCameraOffset = cameraOffset;
                                isAirCombo = true;
                            } else {
                                aOpp.state = aOpp.getRecoverState();
                            }
                            break;
                        }
                        // not blocking: handled like the states below
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                        if (sOpp[0].getBoxCount() == 2 && overlaps(sOwn[1], 0, sOpp[0], 1)) {
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            isAirCombo = true;
                            savedCameraOffset = cameraOffset;
                            prevAttackKeyA = 1;
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            savedCameraOffset = cameraOffset;
                            isAirCombo = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 3:
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 28:
                    case 37:
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getRecoverState();
                        } else {
                            aOpp.state = 23;
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            savedCameraOffset = cameraOffset;
                            aOpp.takeDamage(10);
                            isAirCombo = true;
                            p2ScreenOffset = 2 * aOwn.getDirection();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;
                        aOpp.takeDamage(10);
                        isAirCombo = true;
                        p2ScreenOffset = 2 * aOwn.getDirection();
                        break;
                    // Only the single-box form is handled here. With two boxes, box 1 was already
                    // tested before this switch.
                    case 30:
                        if (sOpp[0].getBoxCount() == 1) {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            isAirCombo = true;
                        }
                        break;
                    case 14:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 36:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;
                        isAirCombo = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);
                        savedCameraOffset = cameraOffset;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        isAirCombo = true;
                        break;
                }
                sOwn[1].move(takeElapsed() + jumpOffsetA, -14);
            } else {
                sOwn[1].move(takeElapsed() + jumpOffsetA, -14);
            }
        }
        // Besides the horizontal range, going past y 184 also ends the flight. Here startSwing is
        // also called on the sprite itself.
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            hitCooldownA = 0;
            startSwing(sOwn[1], aOwn.facingLeft);
            isAirCombo = true;
        }
    }

    /**
     * Same launch and collision order as updateJumpUp. A blocking opponent in state 0 or 1 whose
     * block state is 3 is put into state 3 without taking damage.
     */
    private void updateWalkUp(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnimation((byte) 0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform((byte) 2);
                jumpOffsetA = -20;
            } else {
                sOwn[1].setTransform((byte) 0);
                jumpOffsetA = 20;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    hitCooldownA = 0;
                    startSwing(sOwn[1], aOwn.facingLeft);
                    isAirCombo = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getBoxCount() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    hitCooldownA = 0;
                    startSwing(sOpp[0], aOwn.facingLeft);
                    isAirCombo = true;
                    savedCameraOffset = cameraOffset;
                    prevAttackKeyA = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.isBlocking()) {
                            if (aOpp.getBlockState() == 3) {
                                aOpp.state = 3;
                                hitCooldownA = 0;
                                startSwing(sOpp[0], aOwn.facingLeft);
                                isAirCombo = true;
                            } else {
                                aOpp.state = aOpp.getRecoverState();
                            }
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            isAirCombo = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 3:
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getRecoverState();
                        } else {
                            aOpp.state = 23;
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            isAirCombo = true;
                            p2ScreenOffset = 2 * aOwn.getDirection();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        isAirCombo = true;
                        p2ScreenOffset = 2 * aOwn.getDirection();
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 36:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 30:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        isAirCombo = true;
                        break;
                }
                sOwn[1].move(takeElapsed() + jumpOffsetA, 0);
            } else {
                sOwn[1].move(takeElapsed() + jumpOffsetA, 0);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            hitCooldownA = 0;
        }
    }

    /**
     * Same scheme as updateWalkUp, but with animation 2, a horizontal step of 14, a vertical move
     * of +14 per update, and the extra y > 184 exit.
     */
    private void updateWalkDown(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnimation((byte) 2);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform((byte) 2);
                jumpOffsetA = -14;
            } else {
                sOwn[1].setTransform((byte) 0);
                jumpOffsetA = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    hitCooldownA = 0;
                    startSwing(sOwn[1], aOwn.facingLeft);
                    isAirCombo = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getBoxCount() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    hitCooldownA = 0;
                    startSwing(sOpp[0], aOwn.facingLeft);
                    isAirCombo = true;
                    savedCameraOffset = cameraOffset;
                    prevAttackKeyA = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.isBlocking()) {
                            if (aOpp.getBlockState() == 3) {
                                aOpp.state = 3;
                                hitCooldownA = 0;
                                startSwing(sOpp[0], aOwn.facingLeft);
                                isAirCombo = true;
                            } else {
                                aOpp.state = aOpp.getRecoverState();
                            }
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            isAirCombo = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        aOpp.takeDamage(1);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 3:
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        isAirCombo = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getRecoverState();
                        } else {
                            aOpp.state = 23;
                            hitCooldownA = 0;
                            startSwing(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            isAirCombo = true;
                            p2ScreenOffset = 2 * aOwn.getDirection();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        isAirCombo = true;
                        p2ScreenOffset = 2 * aOwn.getDirection();
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 36:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 30:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        hitCooldownA = 0;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        isAirCombo = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);

                        hitCooldownA = 0;
                        isAirCombo = true;
                        break;
                }
                sOwn[1].move(takeElapsed() + jumpOffsetA, 14);
            } else {
                sOwn[1].move(takeElapsed() + jumpOffsetA, 14);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            hitCooldownA = 0;
            startSwing(sOwn[1], aOwn.facingLeft);
            isAirCombo = true;
        }
    }

    /**
     * Like the flying sprites, this needs a launch update first. Here the sprite moves only by
     * takeElapsed(), without a facing-based step.
     */
    private void updateHoldA(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnimation((byte) 3);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform((byte) 2);
            } else {
                sOwn[1].setTransform((byte) 0);
            }
        } else {
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                    case 28:
                    case 30:
                    case 36:
                        if (aOpp.isBlocking()) {
                            aOpp.state = aOpp.getRecoverState();
                            break;
                        }
                        // not blocking: takes the hit like the states below
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 37:
                        aOpp.state = 23;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(8);
                        isAirCombo = true;
                        p2ScreenOffset = 6 * aOwn.getDirection();
                        break;
                    // For states 33 to 35 and 38 the hit is only flagged here. Its damage is
                    // applied once, on the sprite's last frame, below.
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.pendingHit = true;
                        isAirCombo = true;
                        break;
                }
                sOwn[1].move(takeElapsed(), 0);
            } else {
                sOwn[1].move(takeElapsed(), 0);
            }
        }
        // On the animation's last frame, a hit deferred through pendingHit lands for 20.
        // pendingHit and hitCooldownA are then cleared whether or not anything connected, so a
        // pending hit never carries over to the next action.
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                startSwing(sOpp[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                isAirCombo = true;
            }
            aOpp.pendingHit = false;
            hitCooldownA = 0;
        }
    }

    private void updateHoldB(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        // On its first update the sprite is only placed at x 0 on the body's row and activated.
        // The early return means nothing can be hit until the next update.
        if (!sOwn[1].active) {
            sOwn[1].setPosition(0, sOwn[0].getY());
            sOwn[1].setAnimation((byte) 7);
            sOwn[1].active = true;
            return;
        }
        // Every overlapping box of the second sprite applies the hit again, so two overlapping
        // boxes deal 20 twice in one update. move() also runs once per box, so the sprite advances
        // getBoxCount() times per update, and not at all when it has no boxes.
        for (int ii = 0; ii < sOwn[1].getBoxCount(); ii += 1) {
            if (overlaps(sOwn[1], ii, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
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
                    case 14:
                    case 16:
                    case 17:
                    case 18:
                    case 20:
                    case 21:
                    case 28:
                    case 30:
                    case 36:
                    case 37:
                        // Every listed state takes the full 20 here, and there is no blocking
                        // check, unlike updateHoldA.
                        aOpp.state = 23;
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(20);
                        isAirCombo = true;
                        p2ScreenOffset = 6 * aOwn.getDirection();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        startSwing(sOpp[0], aOwn.facingLeft);
                        aOpp.pendingHit = true;
                        isAirCombo = true;
                        break;
                }
                sOwn[1].move(takeElapsed(), 0);
            } else {
                sOwn[1].move(takeElapsed(), 0);
            }
        }
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                startSwing(sOpp[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                isAirCombo = true;
            }
            aOpp.pendingHit = false;
            hitCooldownA = 0;
        }
    }

    /**
     * Entering the guard sets animation 21 and starts the three-update parryFlashTimer. Checks run
     * from the next update. A two-box frame that misses ends the guard at once, and the last frame
     * always returns to state 0 with step 0.
     */
    private void updateGuardA(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (sOwn[0].getAnimation() != 21) {
            sOwn[0].setAnimation((byte) 21);
            parryFlashTimer = 3;
        } else {
            if (sOwn[0].getBoxCount() == 2) {
                if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                    startSwing(sOpp[0], aOwn.facingLeft);
                    aOpp.takeDamage(1);
                    isAirCombo = true;
                    aOpp.state = 22;

                    attackScore += 1;
                } else {
                    aOwn.state = 0;
                }
            }
            // The three-box frame is the strong counter: 10 damage, push of 4 per direction unit,
            // and the opponent goes to state 23. Both counter hits also add 1 to attackScore.
            if (sOwn[0].getBoxCount() == 3) {
                if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                    startSwing(sOpp[0], aOwn.facingLeft);
                    aOpp.takeDamage(10);
                    isAirCombo = true;
                    p2ScreenOffset = 4 * aOwn.getDirection();
                    aOpp.state = 23;

                    aOwn.step = 0;
                    attackScore += 1;
                }
            }
            if (sOwn[0].getFrame() == sOwn[0].getFrameCount() - 1) {
                aOwn.state = 0;
                aOwn.step = 0;
            }
        }
    }

    /**
     * Unlike updateGuardA, the checks run on the same update that sets animation 14.
     */
    private void updateGuardB(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (sOwn[0].getAnimation() != 14) {
            sOwn[0].setAnimation((byte) 14);
            aOwn.step = 1;
        }
        if (sOwn[0].getBoxCount() == 2) {
            if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                // The guard continues after a hit only while heldKeys equals exactly 262144. Any
                // other key combination, including extra held keys, drops back to state 0.
                if (super.heldKeys != 262144) {
                    aOwn.state = 0;
                    aOwn.step = 0;
                }
                aOpp.takeDamage(1);
                startSwing(sOpp[0], aOwn.facingLeft);
                isAirCombo = true;
            } else {
                aOwn.state = 0;
                aOwn.step = 0;
            }
            if (sOwn[0].getFrame() == sOwn[0].getFrameCount() - 1) {
                aOwn.step = 0;
            }
        }
    }

    /**
     * Vertical motion of the body chosen by height bands. For example, starting at y 170: 170 goes
     * to 110 (step -60, animation 2), then 95 (step -15), then 90 (step -5), then 85. Below 89 the
     * state becomes 28 instead of moving.
     */
    private static void applyGravity(Sprite[] sOwn, ActionState aOwn) {
        if (sOwn[0].getY() < 164) {
            if (sOwn[0].getY() < 104) {
                if (sOwn[0].getY() < 89) {
                    aOwn.state = 28;
                } else {
                    sOwn[0].move(0, -5);
                }
            } else {
                sOwn[0].move(0, -15);
            }
        } else {
            if (sOwn[0].getAnimation() != 2) {
                sOwn[0].setAnimation((byte) 2);
            }
            sOwn[0].move(0, -60);
        }
    }

    // Moves the own sprite sideways; at the screen edge the opponent is shifted instead.
    private void nudgeSprites(Sprite[] sOwn, Sprite[] sOpp, int dx) {
        if (dx < 0) {
            if (sOwn[0].getX() > 30) {
                if (!sOpp[0].active) {
                    sOwn[0].move(dx, 0);
                } else {
                    if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                        sOwn[0].move(dx, 0);
                    } else {
                        // While overlapping, the body may only move left if the opponent is not on
                        // its left side. This keeps the two bodies from passing through each
                        // other.
                        if (sOwn[0].getX() <= sOpp[0].getX()) {
                            sOwn[0].move(dx, 0);
                        }
                    }
                }
            } else {
                // At the left edge the camera scrolls instead: cameraOffset rises by -dx and the
                // opponent is moved the other way. This only happens while cameraOffset is below
                // -20. For example, with dx -4 the offset goes from -22 to -18, and then scrolling
                // stops.
                if (sOpp[0].active) {
                    if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                        if (sOpp[0].getX() < 146) {
                            if (cameraOffset < -20) {
                                cameraOffset -= dx;
                                sOpp[0].move(-dx, 0);
                            }
                        }
                    } else {
                        // Overlapping with the opponent on the left, so moving further left would
                        // push into it. Nothing moves.
                        if (sOwn[0].getX() > sOpp[0].getX()) {
                        } else {
                            if (cameraOffset < -20) {
                                cameraOffset -= dx;
                                sOpp[0].move(-dx, 0);
                            }
                        }
                    }
                } else {
                    if (cameraOffset < -20) {
                        cameraOffset -= dx;
                        sOpp[0].move(-dx, 0);
                    }
                }
            }
        } else {
            if (dx > 0) {
                if (sOwn[0].getX() < 146) {
                    if (!sOpp[0].active) {
                        sOwn[0].move(dx, 0);
                    } else {
                        if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                            sOwn[0].move(dx, 0);
                        } else {
                            // The mirror rule on the right side: while overlapping, the body only
                            // moves right if it is already right of the opponent.
                            if (sOwn[0].getX() > sOpp[0].getX()) {
                                sOwn[0].move(dx, 0);
                            }
                        }
                    }
                } else {
                    // At the right edge the scroll step is a fixed 4, whatever dx is. It is
                    // limited by 176 - characterMidX; for example, with characterMidX 88,
                    // scrolling continues while cameraOffset is above 88.
                    if (sOpp[0].active) {
                        if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                            if (sOpp[0].getX() > 30) {
                                // The limit depends on characterMidX, so changing that field also
                                // moves the point where right-edge scrolling stops.
                                if (cameraOffset > 176 - characterMidX) {
                                    cameraOffset -= 4;
                                    sOpp[0].move(-4, 0);
                                }
                            }
                        } else {
                            if (sOwn[0].getX() > sOpp[0].getX()) {
                                if (cameraOffset > 176 - characterMidX) {
                                    cameraOffset -= 4;
                                    sOpp[0].move(-4, 0);
                                }
                            }
                        }
                    } else {
                        if (cameraOffset > 176 - characterMidX) {
                            cameraOffset -= 4;
                            sOpp[0].move(-4, 0);
                        }
                    }
                }
            }
        }
    }
}
