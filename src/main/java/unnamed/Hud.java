/*
 * Draws a two-sided status bar: a center icon with a frame on each side, three-color health bars
 * per side, and, while active, a gas animation and up to three shot icons per side. The
 * constructor cuts every image from one sheet. Callers set gauges and states, call
 * updateLeftShots/updateRightShots each tick to charge shots through the gas animation, and call
 * the consume methods to spend shots. paint reads all of this state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud extends Component {
    /**
     * Every image here is a crop of faceImage, so if the sheet fails to load, no crop can be made.
     */
    private Image faceImage, centerIcon, healthBar, leftFrame, rightFrame;
    private Image leftShotIcon, rightShotIcon, indicatorIcon, indicator;
    /**
     * Gauges run on a 0 to 95 scale, and 95 maps to the full 60-pixel bar width in paint.
     */
    private int leftGauge = 95;
    private int rightGauge = 95;
    private int leftGaugeRaw = 0;
    private int rightGaugeRaw = 0;
    /**
     * Charged shot counts run from 0 to 3. The update methods raise them and the consume methods
     * lower them.
     */
    private int leftShots = 0;
    private int rightShots = 0;
    private Sprite leftGasSprite;
    private Sprite rightGasSprite;
    private boolean active;
    /**
     * The side state picks which color layer is partial: 0 gives green over full yellow and red, 1
     * gives yellow over full red, 2 gives red alone, and 3 or more draws no bar.
     */
    private int leftState = 0;
    private int rightState = 0;

    public Hud() {
        this.leftGasSprite = new Sprite("/gas.sprite", "/gas.png");
        this.rightGasSprite = new Sprite("/gas.sprite", "/gas.png");
        // The two gas sprites sit at opposite screen edges, x 0 and x 176, and the right one is
        // mirrored.
        this.leftGasSprite.setPosition(0, 204);
        this.rightGasSprite.setPosition(176, 204);
        this.rightGasSprite.setTransform(Sprite.TRANS_MIRROR);
        this.active = false;
        this.faceImage = loadImage("/face.png");
        this.centerIcon = cropImage(faceImage, 68, 0, 17, 21, 0);
        this.healthBar = cropImage(faceImage, 3, 6, 60, 9, 0);

        this.leftState = 0;
        this.rightState = 0;

        this.leftFrame = cropImage(faceImage, 0, 0, 68, 21, 0);
        // Transform 2 is the MIDP mirror, so the right frame is the left frame flipped; the shot
        // icons below swap it the same way.
        this.rightFrame = cropImage(faceImage, 0, 0, 68, 21, 2);

        this.leftShotIcon = cropImage(faceImage, 85, 2, 8, 4, 2);
        this.rightShotIcon = cropImage(faceImage, 85, 2, 8, 4, 0);
        this.indicatorIcon = cropImage(faceImage, 85, 8, 4, 3, 0);
        this.indicator = this.indicatorIcon;
    }

    /**
     * Multiplies by to/from in 10-bit fixed point and truncates: scale(50,95,60) =
     * (51200*60/95)>>10 = 32336>>10 = 31. For to = 60, v must stay below about 34952, or v*1024*to
     * overflows int.
     */
    private static int scale(int v, int from, int to) {
        return ((v << 10) * to / from) >> 10;
    }

    /**
     * When from equals to, scale returns v unchanged as long as v*1024*95 fits in an int, so the
     * gauge is stored as given.
     */
    final void setLeftGauge(int v) {
        this.leftGauge = scale(v, 95, 95);
    }

    final void setRightGauge(int v) {
        this.rightGauge = scale(v, 95, 95);
    }

    /**
     * Maps a 0 to 95 gauge onto 0 to 60 pixels, the width of healthBar; 95 gives 60.
     */
    private static int scaleToBar(int v) {
        return scale(v, 95, 60);
    }

    /**
     * On IOException the stack trace is printed and null is returned, so callers get null instead
     * of an exception.
     */
    private static Image loadImage(String name) {
        Image img = null;
        try {
            img = Image.createImage(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    private static Image cropImage(Image img, int x, int y, int w, int h, int transform) {
        return Image.createImage(img, x, y, w, h, transform);
    }

    protected final void paint(Graphics g) {
        // centerIcon is 17 wide, so its half width is 8 and it starts at x 80 around the center x
        // 88. The frames butt against it on both sides.
        g.drawImage(centerIcon, 88 - (centerIcon.getWidth() / 2), 1, 0);
        g.drawImage(leftFrame, 88 - (centerIcon.getWidth() / 2) - leftFrame.getWidth(), 1, 0);
        g.setClip(0, 0, 176, 204);
        g.drawImage(rightFrame, 88 + (centerIcon.getWidth() / 2), 1, 0);

        // 左侧血条
        if (leftState < 3) {
            g.setColor(0XFF0000);
            if (leftState == 2)
                g.fillRect(88 - (centerIcon.getWidth() / 2) - scaleToBar(leftGauge) - 5, 7, scaleToBar(leftGauge), healthBar.getHeight());
            else
                g.fillRect(88 - (centerIcon.getWidth() / 2) - healthBar.getWidth() - 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }
        if (leftState < 2) {
            g.setColor(0XFFF000);
            if (leftState == 1)
                g.fillRect(88 - (centerIcon.getWidth() / 2) - scaleToBar(leftGauge) - 5, 7, scaleToBar(leftGauge), healthBar.getHeight());
            else
                g.fillRect(88 - (centerIcon.getWidth() / 2) - healthBar.getWidth() - 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }
        if (leftState < 1) {
            g.setColor(0X00FF00);
            if (leftState == 0)
                g.fillRect(88 - (centerIcon.getWidth() / 2) - scaleToBar(leftGauge) - 5, 7, scaleToBar(leftGauge), healthBar.getHeight());
            else
                g.fillRect(88 - (centerIcon.getWidth() / 2) - healthBar.getWidth() - 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }

        // 右侧血条
        if (rightState < 3) {
            g.setColor(0XFF0000);
            if (rightState == 2)
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, scaleToBar(rightGauge), healthBar.getHeight());
            else
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }
        if (rightState < 2) {
            g.setColor(0XFFF000);
            if (rightState == 1)
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, scaleToBar(rightGauge), healthBar.getHeight());
            else
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }
        if (rightState < 1) {
            g.setColor(0X00FF00);
            if (rightState == 0)
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, scaleToBar(rightGauge), healthBar.getHeight());
            else
                g.fillRect(88 + (centerIcon.getWidth() / 2) + 5, 7, healthBar.getWidth(), healthBar.getHeight());
        }

        if (active) {
            this.leftGasSprite.draw(g);
            this.rightGasSprite.draw(g);
        }

        if (active) {
            // The 8-wide icons are spaced 8 apart starting at x 3, so three shots cover x 3 to 26.
            if (leftShots > 0) {
                g.drawImage(leftShotIcon, 3, 190, 0);
            }
            if (leftShots > 1) {
                g.drawImage(leftShotIcon, 11, 190, 0);
            }
            if (leftShots > 2) {
                g.drawImage(leftShotIcon, 19, 190, 0);
            }
        }

        if (active) {
            if (rightShots > 0) {
                // Mirrors the left row: right edges fall at 173, 165 and 157, which puts the
                // 8-wide icons at x 165, 157 and 149.
                g.drawImage(rightShotIcon, 173 - rightShotIcon.getWidth(), 190, 0);
            }
            if (rightShots > 1) {
                g.drawImage(rightShotIcon, 165 - rightShotIcon.getWidth(), 190, 0);
            }
            if (rightShots > 2) {
                g.drawImage(rightShotIcon, 157 - rightShotIcon.getWidth(), 190, 0);
            }
        }
    }

    final void setLeftState(int state) {
        this.leftState = state;
    }

    final void setRightState(int state) {
        this.rightState = state;
    }

    final void activate(boolean active) {
        this.active = true;
    }

    /**
     * Each call advances the gas animation by one frame. Reaching the last frame charges a shot
     * and rewinds to frame 0, except on the third shot, which leaves the sprite on its last frame.
     * At 3 shots a call does nothing, so three is the cap.
     */
    final void updateLeftShots() {
        if (leftShots == 0) {
            leftGasSprite.nextFrame();
            if (leftGasSprite.getFrame() == leftGasSprite.getFrameCount() - 1) {
                leftShots = 1;
                leftGasSprite.setFrame(0);
            }
        } else if (leftShots == 1) {
            leftGasSprite.nextFrame();
            if (leftGasSprite.getFrame() == leftGasSprite.getFrameCount() - 1) {
                leftShots = 2;
                leftGasSprite.setFrame(0);
            }
        } else if (leftShots == 2) {
            leftGasSprite.nextFrame();
            if (leftGasSprite.getFrame() == leftGasSprite.getFrameCount() - 1) {
                leftShots = 3;
            }
        }
    }

    /**
     * Same charging sequence as updateLeftShots, applied to the right gas sprite and count.
     */
    final void updateRightShots() {
        if (rightShots == 0) {
            rightGasSprite.nextFrame();
            if (rightGasSprite.getFrame() == rightGasSprite.getFrameCount() - 1) {
                rightShots = 1;
                rightGasSprite.setFrame(0);
            }
        } else if (rightShots == 1) {
            rightGasSprite.nextFrame();
            if (rightGasSprite.getFrame() == rightGasSprite.getFrameCount() - 1) {
                rightShots = 2;
                rightGasSprite.setFrame(0);
            }
        } else if (rightShots == 2) {
            rightGasSprite.nextFrame();
            if (rightGasSprite.getFrame() == rightGasSprite.getFrameCount() - 1) {
                rightShots = 3;
            }
        }
    }

    /**
     * Spends one shot if any is charged and reports whether it did. With none charged it returns
     * false and the count stays 0.
     */
    final boolean consumeLeftShot() {
        if (leftShots > 0) {
            leftShots--;
            return true;
        }
        return false;
    }

    final boolean consumeRightShot() {
        if (rightShots > 0) {
            rightShots--;
            return true;
        }
        return false;
    }
}
