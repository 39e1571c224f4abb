package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay canvas showing the swing battle, HUD, and menu overlays.
 */
public final class GameScreen extends BaseCanvas {

    // Game state variables
    private int state;                          // Current game state
    private int mode = 0;                       // Result overlay variant shown in phase 8

    // Menu screen state variables
    private int currentMenuIndex = 0;           // Currently selected menu item
    /**
     * With 6 levels the main menu has 7 rows, indices 0 to 6.
     */
    private int numberOfLevels = 6;
    private int pauseMenuIndex = 0;             // Selected entry of the pause menu
    private int optionIndex = 0;                // Selected entry of the three-option screen
    private int loadProgress = 0;               // Loading bar progress and general counter

    private Hud hud = null;

    // Resources - Background and UI
    private Image bgImage = null;                   // Background image for the game
    private Image menuBgImage = null;               // Background image for the menus
    private Image topArrow = null;                  // Left and right halves of the menu cursor
    private Image menuImage = null;                 // Main menu panel
    private Image selectedOptionsImage = null;      // Highlighted option strip
    private Image optionsImage = null;              // Option strip with three entries
    private Image shadowLarge = null;               // Shadow drawn when a sprite is near the ground
    private Image shadowMedium = null;
    private Image shadowSmall = null;               // Shadow drawn when a sprite is high up

    private String[] endingText = {"经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!"};

    /**
     * Shared by all instances and set on the graphics at the start of every paint; state 22
     * switches to ScreenMetrics.font.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int scrollOffset = 0;               // Vertical scroll of long text screens
    private Image pauseMenuImage = null;
    private Image pauseMenuSelection = null;

    // Player and opponent groups
    private Sprite[] playerSprites = new Sprite[3];
    /**
     * Slot 0 is the fighter drawn with a shadow, slot 1 is drawn behind the fighters, and slot 2
     * shows only in phases 0, 3, 5 and 7. Entries here may be null.
     */
    private Sprite[] effectSprites = new Sprite[3];

    private int refCount = 0;

    /**
     * Stage 15 flips the fighters' draw order, and settleActor sets stage 28 once an actor is high
     * enough.
     */
    private ActionState storyTrigger = null;

    private int bgWidth;                        // Width of the scrolling background
    /**
     * The movement code scrolls left only while this is below -20 and right only while it is above
     * 176 - bgWidth. The background is drawn 20 px left of it.
     */
    private int baseX;                          // Horizontal scroll of the background
    private int containerY;                     // Background scroll at the start of a swing
    private int flashCounter;                   // Frames left of the screen flash
    private int knockdownCount = 0;
    /**
     * Phases 0, 3, 5 and 7 show the slot 2 sprites, and 8 and 9 add result banners. Phase 0 also
     * keeps movement to the left half without scrolling.
     */
    private int phase;

    public final void paint(Graphics g) {
        g.setFont(font);
        g.setColor(0x00ffffff);
        // Every frame starts white, so a state that draws nothing, such as 18, shows a blank
        // screen.
        g.fillRect(0, 0, getWidth(), getHeight());

        switch (state) {
            // States 0 and 1 draw only the white background and each advances one state per paint,
            // so the menu appears on the third paint with loadProgress cleared.
            case 0:
                loadProgress = 0;
                state = 1;
                return;
            case 1:
                loadProgress = 0;
                state = 2;
                return;
            case 2:
                if (menuBgImage != null) {
                    g.drawImage(menuBgImage, 0, 0, 0);
                }
                // Wraps the selection over numberOfLevels + 1 rows. Any negative index jumps to
                // the last row, and an index past the end wraps to the top.
                if (currentMenuIndex < 0) {
                    currentMenuIndex = numberOfLevels;
                } else {
                    currentMenuIndex %= numberOfLevels + 1;
                }
                // Cursor halves on both sides of the selected menu row
                g.setClip(88 - menuImage.getWidth() / 2 - topArrow.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (numberOfLevels + 1)) - 5,
                        topArrow.getWidth() / 2, topArrow.getHeight());
                // topArrow holds both cursor halves side by side, and each is clipped to half its
                // width. Rows are menuImage height / (numberOfLevels + 1) apart: a 140 px panel
                // gives 20 px rows, so row 3 sits at 137 - 70 + 60 - 5 = 122.
                g.drawImage(topArrow, 88 - menuImage.getWidth() / 2 - topArrow.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (numberOfLevels + 1)) - 5, 0);
                g.setClip(88 + menuImage.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (numberOfLevels + 1)) - 5,
                        topArrow.getWidth() / 2, topArrow.getHeight());
                // Drawn half an arrow further left, so the image's right half falls into the clip
                // at the panel's right edge.
                g.drawImage(topArrow, 88 + menuImage.getWidth() / 2 - topArrow.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (numberOfLevels + 1)) - 5, 0);
                // Later states and drawBattle expect the clip to cover the full 176 × 204 screen,
                // so it is reset after every clipped draw.
                g.setClip(0, 0, 176, 204);
                g.drawImage(menuImage, 88 - menuImage.getWidth() / 2, 132 - menuImage.getHeight() / 2, 0);
                g.setClip(0, 0, 176, 204);
                return;
            case 3:
                if (menuBgImage != null) {
                    g.drawImage(menuBgImage, 0, 0, 0);
                }
                // Same wrap as the main menu, over three entries.
                if (optionIndex < 0) {
                    optionIndex = 2;
                } else {
                    optionIndex %= 3;
                }
                if (optionsImage != null) {
                    // optionsImage is three equal cells side by side. Each draw shifts the image
                    // so cell k lands in a clip centred on x 44, 88 or 132. For cell 1 the image
                    // starts at 88 - w/2, which puts its middle third at 88 - w/6.
                    g.setClip(44 - optionsImage.getWidth() / 6, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(optionsImage, 44 - optionsImage.getWidth() / 6, 102 - (optionsImage.getHeight() >> 1), 0);
                    g.setClip(88 - optionsImage.getWidth() / 6 + 1, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(optionsImage, 88 - optionsImage.getWidth() / 6 * 3, 102 - (optionsImage.getHeight() >> 1), 0);
                    g.setClip(132 - optionsImage.getWidth() / 6 + 2, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(optionsImage, 132 - optionsImage.getWidth() / 6 * 5, 102 - (optionsImage.getHeight() >> 1), 0);
                }
                // The highlight uses the same cell layout and is drawn over the plain strip for
                // the selected option only.
                if (optionIndex == 0) {
                    g.setClip(44 - selectedOptionsImage.getWidth() / 6, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(selectedOptionsImage, 44 - optionsImage.getWidth() / 6, 102 - (optionsImage.getHeight() >> 1), 0);
                } else if (optionIndex == 1) {
                    g.setClip(88 - optionsImage.getWidth() / 6 + 1, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(selectedOptionsImage, 88 - optionsImage.getWidth() / 6 * 3, 102 - (optionsImage.getHeight() >> 1), 0);
                } else {
                    g.setClip(132 - optionsImage.getWidth() / 6 + 2, 102 - (optionsImage.getHeight() >> 1),
                            optionsImage.getWidth() / 3, optionsImage.getHeight());
                    g.drawImage(selectedOptionsImage, 132 - optionsImage.getWidth() / 6 * 5, 102 - (optionsImage.getHeight() >> 1), 0);
                }
                if (selectedOptionsImage != null) {
                    g.drawImage(selectedOptionsImage, 5, 299 - optionsImage.getHeight() + loadProgress, 0);
                }
                g.setClip(0, 0, 176, 204);
                return;
            case 4:
                // Loading bar
                g.setColor(0x00000000);
                g.fillRect(0, 0, 176, 204);
                g.setColor(0x00ffffff);
                g.drawRect(8, 102, 160, 10);
                g.setColor(0x0000ff00);
                // The bar grows 3 px per step. At loadProgress 0 it is 6 px wide; at 50 it is 156
                // px and ends at x 167, just inside the outline from 8 to 168.
                g.fillRect(11, 104, 3 * (loadProgress + 2), 7);
                return;
            case 5:
                drawBattle(g);
                return;
            case 6:
            case 15:
            case 16:
                drawBattle(g);
                return;
            case 7:
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, 176, 204);
                g.setColor(0x00000000);
                g.fillRect(0, 0, 176, 204);
                g.setClip(0, 0, 176, 204);
                g.setColor(0x00ffffff);
                g.setClip(0, 0, 176, 184);
                BaseCanvas.drawWrappedText(g, "客服电话：000-00000000-0000 \n", 166, 5, 50 - scrollOffset, 20);
                g.setClip(0, 0, 176, 204);
                g.drawString("返回", 4, 204 - g.getFont().getHeight() - 2, 0);
                return;
            case 8:
                drawMessageScreen(g);
                return;
            case 10:
                g.setColor(0x00000000);
                g.drawString("退出", 5, 5, 0);
                return;
            case 11:
                g.setColor(0x00000000);
                g.drawString("选关", 5, 5, 0);
                return;
            case 12:
                drawBattle(g);
                if (pauseMenuIndex < 0) {
                    pauseMenuIndex = 2;
                } else {
                    pauseMenuIndex %= 3;
                }
                g.setClip(0, 0, 176, 204);
                if (pauseMenuImage != null) {
                    g.drawImage(pauseMenuImage, 88 - (pauseMenuImage.getWidth() >> 1), 102 - (pauseMenuImage.getHeight() >> 1), 0);
                }
                if (pauseMenuSelection != null) {
                    g.setClip(88 - (pauseMenuImage.getWidth() >> 1),
                            102 - (pauseMenuImage.getHeight() >> 1) + pauseMenuIndex * pauseMenuImage.getHeight() / 3,
                            pauseMenuImage.getWidth(), pauseMenuImage.getHeight() / 3);
                    g.drawImage(pauseMenuSelection, 88 - (pauseMenuImage.getWidth() >> 1), 102 - (pauseMenuImage.getHeight() >> 1), 0);
                }
                return;
            case 14:
                if (bgImage != null) {
                    g.drawImage(bgImage, 0, 0, 0);
                }
                // A one-frame pass: it clears the load and flash counters, runs the collector and
                // hands over to the menu on the next paint.
                loadProgress = 0;
                flashCounter = 0;
                System.gc();
                state = 2;
                return;
            case 17:
                if (bgImage != null) {
                    g.drawImage(bgImage, 0, 0, 0);
                }
                if (g.getColor() != 0x00000000) {
                    g.setColor(0x00000000);
                }
                // Letterbox bars. The lower one runs past the 204 px screen bottom, and the text
                // is written inside it.
                g.fillRect(0, 0, 176, 34);
                g.fillRect(0, 153, 176, 68);
                if (g.getColor() != 0x00ffffff) {
                    g.setColor(0x00ffffff);
                }
                BaseCanvas.drawWrappedText(g, endingText[0], 136, 20, 158, 25);
                return;
            case 18:
                return;
            case 20:
                drawBattle(g);
                g.setColor(0x00000000);
                g.fillRect(0, 68, 176, 68);
                g.setColor(0x00ffffff);
                // Centring assumes every glyph is as wide as the sample character. The four-glyph
                // title starts two widths left of 88 and the six-glyph line three widths left.
                g.drawString("游戏暂停", 88 - (font.charWidth('游') << 1), 102 - font.getHeight() - 5, 0);
                g.drawString("按右软键返回", 88 - font.charWidth('游') * 3, 107, 0);
                return;
            case 21:
                drawMessageScreen(g);
                return;
            case 22:
                g.setColor(0x00000000);
                // Unlike the other states, this one sizes itself from ScreenMetrics instead of the
                // fixed 176 × 204 layout.
                g.fillRect(0, 0, ScreenMetrics.width, ScreenMetrics.height);
                g.setColor(-1);
                g.setFont(ScreenMetrics.font);
                g.drawString("你确定返回主菜单", ScreenMetrics.width >> 1,
                        (ScreenMetrics.height >> 1) - ScreenMetrics.fontOffset,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 0, ScreenMetrics.height, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("确定", ScreenMetrics.width, ScreenMetrics.height, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the battle scene: background, flash effect, sprites with shadows and phase overlays.
     */
    private void drawBattle(Graphics g) {
        if (bgImage != null) {
            g.drawImage(bgImage, baseX - 20, 0, 0);
        }

        // Screen flash cycling black, white and red
        if (flashCounter > 0) {
            // One colour and one step down per paint, so a count of 6 shows black, white, red,
            // black, white, red. The flash covers the background only; sprites and the HUD are
            // drawn over it afterwards.
            if (flashCounter % 3 == 0) {
                g.setColor(0x00000000);
                g.fillRect(0, 0, 176, 204);
                flashCounter--;
            } else if (flashCounter % 3 == 2) {
                g.setColor(0x00ffffff);
                g.fillRect(0, 0, 176, 204);
                flashCounter--;
            } else if (flashCounter % 3 == 1) {
                g.setColor(0x00ff0000);
                g.fillRect(0, 0, 176, 204);
                flashCounter--;
            }
            // The counter has already been decremented above, so this runs on the frame that
            // leaves one flash frame to go, not on the last one.
            if (flashCounter == 1) {
                System.gc();
            }
        }

        // Battle painting reads playerSprites[0] and [1] without a null check and needs
        // storyTrigger set. Slot 1 is drawn first so the fighters cover it.
        if (playerSprites[1].visible) {
            playerSprites[1].draw(g);
        }
        if (effectSprites[1] != null && effectSprites[1].visible) {
            effectSprites[1].draw(g);
        }

        // Draw order of the two fighters depends on the stage; shadow size follows the height
        if (storyTrigger.stage == 15) {
            // In stage 15 the effect fighter is drawn first and the player fighter overlaps it;
            // otherwise the order is reversed.
            if (effectSprites[0] != null && effectSprites[0].visible) {
                // Shadows sit on the ground line at y 164. A sprite with y over 104 gets the large
                // one, 90 to 104 the medium one, and 89 or less the small one.
                if (effectSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (effectSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                effectSprites[0].draw(g);
            }
            if (playerSprites[0].visible) {
                if (playerSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (playerSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                playerSprites[0].draw(g);
            }
        } else {
            if (playerSprites[0].visible) {
                if (playerSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (playerSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                playerSprites[0].draw(g);
            }
            if (effectSprites[0] != null && effectSprites[0].visible) {
                if (effectSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (effectSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, effectSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                effectSprites[0].draw(g);
            }
        }

        // This runs during paint and clears visible on the slot 2 sprites, so leaving these phases
        // keeps them hidden until something sets visible again.
        if (phase != 0 && phase != 3 && phase != 5 && phase != 7) {
            if (playerSprites[2] != null) {
                playerSprites[2].visible = false;
            }
            if (effectSprites[2] != null) {
                effectSprites[2].visible = false;
            }
        } else {
            if (playerSprites[2] != null && playerSprites[2].visible) {
                playerSprites[2].draw(g);
            }
            if (effectSprites[2] != null && effectSprites[2].visible) {
                effectSprites[2].draw(g);
            }
        }

        if (phase == 1) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
        } else if (phase == 2) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
        } else if (phase == 4) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
        } else if (phase == 6) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
        } else if (phase == 8) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
            // Mode 0 shows its banner only after at least one knockdown, while mode 1 shows
            // knockdownCount + 1.
            if (mode == 0) {
                if (knockdownCount > 0) {
                    g.setColor(0x00000000);
                    // The black band spans y 68 to 136, centred on the screen's middle row 102.
                    g.fillRect(0, 68, 176, 68);
                    g.setColor(0x00ffffff);
                    g.drawString("已通关", 20, 92, 0);
                    g.drawString("按任意键返回主菜单", 20, 112, 0);
                }
            } else if (mode == 1) {
                g.setColor(0x00000000);
                g.fillRect(0, 68, 176, 68);
                g.setColor(0x00ffffff);
                g.drawString("按确定键继续", 20, 92, 0);
                g.drawString(new StringBuffer("击倒人数").append(knockdownCount + 1).toString(), 20, 112, 0);
            }
        } else if (phase == 9) {
            g.setColor(0x00000000);
            g.fillRect(0, 68, 176, 68);
            g.setColor(0x00ffffff);
            g.drawString("按右软键返回主菜单", 20, 92, 0);
            g.drawString("按确定重新开始", 20, 112, 0);
        } else if (phase == 10) {
            if (g.getColor() != 0x00ffffff) {
                g.setColor(0x00ffffff);
            }
        } else if (phase == 11 && g.getColor() != 0x00ffffff) {
            g.setColor(0x00ffffff);
        }

        // The HUD is drawn last, over every overlay.
        if (hud != null) {
            hud.paint(g);
        }
    }

    /**
     * Draws the scrolling status text with a back label.
     */
    private void drawMessageScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);

        g.setColor(0x00ffffff);
        // The clip stops 20 px short of the bottom so scrolled text cannot run over the back
        // label.
        g.setClip(0, 0, 176, 184);
        // scrollOffset moves the text up, and 5 is the top margin at offset 0.
        BaseCanvas.drawWrappedText(g, statusText, 166, 5, 5 - scrollOffset, 20);
        g.setClip(0, 0, 176, 204);

        g.drawString("返回", 4, 204 - g.getFont().getHeight() - 2, 0);
    }

    /**
     * Loads an image resource.
     *
     * @param path image resource path
     * @return the image, or null when loading failed
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            // Only IOException is caught, in which case null is returned, so callers must check
            // the result before drawing.
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Helper to keep actors moving up once they leave the ground.
     */
    private static void settleActor(Sprite[] sprites, ActionState state) {
        // One step per call, and screen y shrinks as the actor rises. From 164 the steps go 164,
        // 104, 89, 84; the next call finds y below 89 and sets stage 28 without moving.
        int y = sprites[0].getY();

        if (y >= 164) {
            // Only at y 164 or lower on screen is the sprite switched to state 2, and only if it
            // is not in that state already.
            if (sprites[0].getState() != 2) {
                sprites[0].setState((byte) 2);
            }
            sprites[0].move(0, -60);
        } else if (y >= 104) {
            sprites[0].move(0, -15);
        } else if (y >= 89) {
            sprites[0].move(0, -5);
        } else {
            state.stage = 28;
        }
    }

    private static boolean canMoveLeft(Sprite sprite) {
        // The bound is strict: a sprite already at x 30 cannot move left, and one at 146 cannot
        // move right.
        final int MIN_X = 30;
        int x = sprite.getX();
        return x > MIN_X;
    }

    private static boolean canMoveRight(Sprite sprite) {
        final int MAX_X = 146;
        int x = sprite.getX();
        return x < MAX_X;
    }

    // 执行move 逻辑，如果是主角被撑到屏幕边缘，就移动地图，反之则检查两者的重叠情况，进行主角或者对手的移动
    private void moveGroup(Sprite[] primary, Sprite[] opponent, int deltaX) {
        final int MIN_X = 30;
        final int MAX_X = 146;
        final int CENTER_X = 88;
        // In phase 0 the fighter moves on its own without scrolling, and it may step right only
        // while left of the centre x 88.
        if (phase == 0) {
            if (deltaX < 0) {
                if (canMoveLeft(primary[0])) {
                    primary[0].move(deltaX, 0);
                }
            } else if (deltaX > 0 && primary[0].getX() < CENTER_X) {
                primary[0].move(deltaX, 0);
            }
        } else if (deltaX < 0) {
            // Away from the left edge the fighter moves unless it overlaps an opponent standing to
            // its left. In that case the opponent is pushed along too, if it still has room.
            if (primary[0].getX() > MIN_X) {
                if (!opponent[0].visible) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                } else if (canMoveLeft(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].visible) {
                // At the left edge the background scrolls instead. baseX rises by the size of
                // deltaX while it is below -20, and nudgeSprites gets the same shift.
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() < MAX_X && baseX < -20) {
                        baseX -= deltaX;
                        nudgeSprites(opponent, primary, -deltaX);
                    }
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    if (baseX < -20) {
                        baseX -= deltaX;
                        nudgeSprites(opponent, primary, -deltaX);
                    }
                } else if (baseX < -20) {
                    baseX -= deltaX;
                }
            } else if (baseX < -20) {
                baseX -= deltaX;
            }
        } else if (deltaX > 0) {
            if (primary[0].getX() < MAX_X) {
                if (!opponent[0].visible) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() > opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                } else if (canMoveRight(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].visible) {
                // At the right edge the scroll step is a fixed 4 px whatever deltaX is. It applies
                // only while baseX is above 176 - bgWidth.
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() > MIN_X && baseX > 176 - bgWidth) {
                        baseX -= 4;
                        nudgeSprites(opponent, primary, -4);
                    }
                } else if (primary[0].getX() > opponent[0].getX()) {
                    if (baseX > 176 - bgWidth) {
                        baseX -= 4;
                        nudgeSprites(opponent, primary, -4);
                    }
                } else if (canMoveRight(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (baseX > 176 - bgWidth) {
                baseX -= 4;
                nudgeSprites(opponent, primary, -4);
            }
        }
    }

    // Same as moveGroup, but the opponent is never pushed along
    private void moveGroupNoPush(Sprite[] primary, Sprite[] opponent, int deltaX) {
        final int MIN_X = 30;
        final int MAX_X = 146;
        final int CENTER_X = 88;
        if (phase == 0) {
            if (deltaX < 0) {
                if (primary[0].getX() > MIN_X) {
                    primary[0].move(deltaX, 0);
                }
            } else if (deltaX > 0 && primary[0].getX() < CENTER_X) {
                primary[0].move(deltaX, 0);
            }
        } else if (deltaX < 0) {
            // An overlapping opponent on the side of travel blocks the move outright, and nothing
            // is pushed.
            if (primary[0].getX() > MIN_X) {
                if (!opponent[0].visible) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].visible) {
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() < MAX_X && baseX < -20) {
                        baseX -= deltaX;
                        nudgeSprites(opponent, primary, -deltaX);
                    }
                } else if (primary[0].getX() <= opponent[0].getX() && baseX < -20) {
                    baseX -= deltaX;
                    nudgeSprites(opponent, primary, -deltaX);
                }
            } else if (baseX < -20) {
                baseX -= deltaX;
                nudgeSprites(opponent, primary, -deltaX);
            }
        } else if (deltaX > 0) {
            if (primary[0].getX() < MAX_X) {
                if (!opponent[0].visible) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() > opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].visible) {
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() > MIN_X && baseX > 176 - bgWidth) {
                        baseX -= 4;
                        nudgeSprites(opponent, primary, -4);
                    }
                } else if (primary[0].getX() > opponent[0].getX() && baseX > 176 - bgWidth) {
                    baseX -= 4;
                    nudgeSprites(opponent, primary, -4);
                }
            } else if (baseX > 176 - bgWidth) {
                baseX -= 4;
                nudgeSprites(opponent, primary, -4);
            }
        }
    }

    private void startSwing(Sprite attacker, boolean facingRight) {
        // Records the scroll position at the moment the swing starts.
        containerY = baseX;
        // The swing sprite is always slot 2 of playerSprites, whichever attacker is passed in, and
        // refCount restarts at 10.
        playerSprites[2].setState((byte) 0);
        refCount = 10;
        // With attacker x 80, frame offset 40 and width 20, the swing sits at 160 - 40 - 10 = 110
        // facing right and at 20 + 40 = 60 facing left. In both cases y is the middle of frame 0.
        if (facingRight) {
            playerSprites[2].setPose((byte) 2);
            playerSprites[2].setPosition(2 * attacker.getX() - attacker.frameOffsetX(0) - attacker.frameWidth(0) / 2,
                    attacker.frameOffsetY(0) + attacker.frameHeight(0) / 2);
            return;
        }
        playerSprites[2].setPose((byte) 0);
        playerSprites[2].setPosition(attacker.frameOffsetX(0) / 2 + attacker.getX() / 2,
                attacker.frameOffsetY(0) + attacker.frameHeight(0) / 2);
    }
}
