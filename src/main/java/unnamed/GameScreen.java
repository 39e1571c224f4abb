/*
 * Runs the game screen as a frame-driven state machine. update() advances the state in
 * currentScreen once per frame, paint() draws what that state shows, and keyPressed and
 * keyReleased turn key bits into screen changes or fighter actions. In a fight, each update steps
 * the sprites, runs updateOpponent and updatePlayer, then the projectile handlers chosen by the
 * two shot-type fields, then the hit-effect handlers. These methods pass results through shared
 * fields such as phase, the knockback values, baseX with scrollSnapshot, and the hit-effect flags.
 * Loading in state 4 must finish first, because it creates hud, the sprites, both ActionStates and
 * the shadow frames that the fight and drawing code dereference.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

/**
 * Main gameplay canvas showing the battle, HUD, and menu overlays.
 */
public final class GameScreen extends BaseCanvas {

    /**
     * Set at loading step 20 to the map image width minus 40. The right-edge scroll limit 176 -
     * bgWidth in movePlayerPushing, movePlayer and moveOpponent is derived from it, so right
     * scrolling stops once baseX is at or below that value.
     */
    private int bgWidth;                        // Width of the scrolling background
    private int actorHeight;
    /**
     * Counts hits in the current combo. Combo links, the rush and its follow-up each add 1. Hits
     * on an opponent in state 2 or 3, phase transitions, and comboTimer reaching exactly 0 set it
     * back to 0.
     */
    private int hitCount = 0;
    /**
     * Starts at 95 and is written in only three places: the unlock path, phase 8 of state 15, and
     * the retry key in phase 9 of screen 15. Loading step 35 reads it in modes 1 and 2 only.
     */
    private int carriedHealth = 95;
    /**
     * keyPressed on screen 2 moves this by one in either direction with no bounds. paint folds it
     * into 0..lastMenuIndex each time it draws the menu, so -1 becomes lastMenuIndex and 7 becomes
     * 0.
     */
    private int currentMenuIndex = 0;           // Currently selected menu item
    /**
     * Index of the last main-menu row. With 6 there are seven rows, which matches confirm entries
     * 0 to 6 in keyPressed. paint divides the panel height by lastMenuIndex + 1 to space the
     * cursor rows.
     */
    private int lastMenuIndex = 6;
    private int cooldown = 0;
    /**
     * Set to 10 by combo-link hits and again when a link reaches its last frame. A follow-up link
     * therefore has ten fight updates before the combo count is cleared.
     */
    private int comboTimer = 0;
    private int dodgeTimer = 0;
    private boolean paused = false;
    /**
     * The owning MIDlet. It supplies the display for the unlock charge and handles exitGame, the
     * channel prompt and the exit screen that the menu opens.
     */
    private MainMidlet midlet;
    /**
     * Created at loading step 15 and set to null in state 18. The fight updates feed its gauges
     * and side states, and consumeLeftShot and consumeRightShot decide whether a special move may
     * start.
     */
    private Hud hud = null;
    private int frameCount;

    // 通用图片
    private Image bgImage = null;                   // Background image for the game
    private Image menuBgImage = null;               // Background image for the menus
    private Image menuCursorImage = null;           // Left and right halves of the menu cursor
    private Image menuImage = null;                 // Main menu panel
    /**
     * bodyImage with shotImage, and altBodyImage with altShotImage, are filled by createSprites:
     * case 0 fills the first pair and cases 1 and 2 fill the second. Each case sets the other pair
     * to null, and state 18 clears all four.
     */
    private Image bodyImage = null;
    private Image altBodyImage = null;
    private Image shotImage = null;
    private Image altShotImage = null;
    private Image selectedPortraitsImage = null;    // Highlighted portrait strip
    private Image portraitsImage = null;            // Strip of three portraits
    private Image shadowLarge = null;               // Shadow drawn when a sprite is near the ground
    /**
     * Middle third of the shadow strip. drawBattle uses it for a fighter whose y lies between 90
     * and 104.
     */
    private Image shadowMedium = null;
    private Image shadowSmall = null;               // Shadow drawn when a sprite is high up
    /**
     * Loaded at loading step 22. That is before createSprites runs at steps 24 and 35, and
     * createSprites builds every slot-2 sprite from this image.
     */
    private Image boomImage = null;

    /**
     * The message arrays are indexed by messageIndex. Fight phases copy one entry into
     * currentMessage, and keyPressed compares messageIndex with the array lengths before it
     * reloads the fight or returns to the menu.
     */
    private String[] winMessages = {"0\uff1a\u80dc\u5229,\u51fb\u5012\u4eba\u6570\uff1a"};
    private String[] loseMessages = {"0\uff1a\u51fb\u5012\u4eba\u6570\uff1a", "\u5de6\u8f6f\u952e\n\u786e\u5b9a\u952e",
            "\u8fd4\u56de\u4e3b\u83dc\u5355\n\u91cd\u65b0\u5f00\u59cb\u3002"};
    /**
     * Drawn wrapped by paint in screen 17, over the bottom black band.
     */
    private String[] endingText = {"经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!"};
    private String[] defeatMessages = {"0：我竟然失败了，不服，再来！", "左软键\n确定键", "游戏菜单\n继续游戏。"};
    private String[] challengeMessages = {"0\uff1a\u65b0\u7684\u6311\u6218\u5f00\u59cb\u4e86\uff01", "1\uff1a\u6765\u5427\uff01"};
    private String currentMessage = null;
    /**
     * Cleared whenever a fight is reloaded or left, and when phase 6 or the challenge start in
     * phase 2 runs. Only the defeat screen in phase 10 ever moves it past 0.
     */
    private int messageIndex = 0;
    /**
     * Shared by every instance. The constructor replaces this medium system font with a small bold
     * proportional one. paint sets it on the Graphics and also measures glyph widths with it to
     * centre the pause banner.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Moved in steps of 40 between 0 and 400 by screens 8 and 21, and reset to 0 when those
     * screens close. Help text is drawn at y 5 - scrollOffset, so at 400 the first line sits 395
     * pixels above the top edge.
     */
    private int scrollOffset = 0;               // Vertical scroll of long text screens
    /**
     * The pause images are loaded by update in state 12 whenever they are null. Every way out of
     * the pause menu sets them to null again, except the options that open screens 22 and 21.
     */
    private Image pauseMenuImage = null;
    private Image selectedPauseMenuImage = null;
    /**
     * Drawn by drawHelpScreen for screens 8 and 21 and scrolled by scrollOffset.
     */
    private String helpText = "故事模式：\n玩家有三管生命。每个敌人每局可分为3个阶段，能力逐渐提高，每局后生命值给予回复。"
            + "\n\n挑战模式：\n玩家只有一管生命。敌人源源不断地出现，尽可能的坚持到生命值用完，最后统计击倒人数。"
            + "\n\n练习模式：\n供玩家练习操作，练习连续技之用。"
            + "\n\n基本操作：\n6键:前进/冲刺，4键:后退/急退，1，2，3键:跳\n5，确定键:确定/攻击\n7键:横向波，9键:斜向波"
            + "\n8键:击飞\n#键:反弹技，*键:乱舞技\n0键:全屏攻击技\n左软键:返回/弹出菜单 \n右软键:确定/暂停 \n";
    /**
     * Sprite slots for each side. createSprites replaces both arrays at loading steps 24 and 35,
     * and state 18 sets both arrays to null. Before any load the arrays hold only null slots, so
     * fight and drawing code may run only after loading.
     */
    private Sprite[] playerSprites = new Sprite[3];
    private Sprite[] opponentSprites = new Sprite[3];
    /**
     * Selected pause-menu row. Key handling can push it to 3 or beyond, and paint folds it into
     * 0..2 before drawing the highlight.
     */
    private int pauseMenuIndex = 0;
    /**
     * Selects which handler moves the player's slot-1 sprite each fight tick: 1 updateWave, 2
     * updateDiagonalWave, 3 updateAirWave, 4 updateAirDiagonalWave, 5 updateLauncher, 9
     * updateFullScreenAttack. 0 means none, and any value without a handler deactivates slot 1.
     */
    private int playerShotType;
    /**
     * The opponent's counterpart, with values 1 to 9 each routed to an updateOpponent handler.
     * Attack actions set it on their stage-2 frame or last frame. Hits and leaving the screen set
     * it back to 0.
     */
    private int opponentShotType;
    /**
     * Horizontal step that the player's slot-1 sprite adds on each move. It is chosen at launch
     * from facing: plus or minus 20 for the level waves and 14 for the diagonal ones.
     * opponentShotStep does the same for the opponent's projectile.
     */
    private int playerShotStep;
    private int opponentShotStep;
    /**
     * Horizontal drift applied to the player while launched or falling (states 23, 25 and 27).
     * Hits set it to 2, 4 or 6 times the attacker's speed. Bouncing off the opponent negates it,
     * and finishing the knockdown landing clears it. opponentKnockback plays the same role for the
     * opponent.
     */
    private int playerKnockback;
    /**
     * Chosen on screen 3 and folded into 0..2 by paint. Loading step 24 passes it to createSprites
     * to build the player.
     */
    private int characterIndex = 0;
    /**
     * A counter with several uses: the loading step in state 4, the loading-bar width, the
     * ten-update HUD refresh in fights, the 100-update wait in state 17, the checkpoint on screen
     * 14, and a y offset on screen 3. The menu confirm and the end of loading clear it. Any new
     * use must not assume it starts at 0.
     */
    private int stepCounter = 0;
    private int tick = 0;
    private int opponentKnockback = 0;
    /**
     * The two fighters' action states. Loading creates playerState at step 15 and opponentState at
     * step 35, and state 18 sets both to null.
     */
    private ActionState playerState = null;
    private ActionState opponentState = null;
    /**
     * True while the matching slot-2 hit effect should keep animating. Placing an effect sets the
     * flag, and the update methods clear it on the effect's last frame.
     */
    private boolean opponentHitEffectActive;
    private boolean playerHitEffectActive;
    private int flashCounter;                   // Frames left of the screen flash
    private int baseX;                          // Horizontal scroll of the background
    /**
     * Set at loading step 20 to the negative of baseX's starting value. The starting x formulas
     * therefore reduce to 88 - 58 = 30 for the player and 88 + 58 = 146 for the opponent.
     */
    private int centerOffset;
    /**
     * scrollSnapshot is only ever assigned baseX: at load, when a hit effect is placed, and by
     * takeScrollDelta.
     */
    private int scrollSnapshot;  // commonly set to baseX when attacking
    private int session;
    private int lastTimeX;
    /**
     * In mode 0 this is the level index, stepping by 2 between levels. In mode 1 it picks the
     * opponent set passed to createSprites.
     */
    private int level = 0;
    /**
     * This is the upper bound that level must not pass when the next level is loaded.
     */
    private int lastLevel = 6;
    /**
     * Sub-state inside a fight screen. In mode 0 it runs 3, 4, 5, 6, 7 and 8 as the opponent is
     * beaten in three groups, with 9 and 10 for defeat. Mode 1 uses 3, 8 and 9, and mode 2 stays
     * in 3.
     */
    private int phase;
    public boolean initialized;
    /**
     * The value both update and paint switch on. Some transitions happen in each: paint moves 0 to
     * 1, 1 to 2 and 14 to 2, while update moves 5 to 6, 17 to 18 and 18 to 2.
     */
    private int currentScreen;
    /**
     * The fight screen (6, 15 or 16) to go back to when the pause menu (12) or the pause banner
     * (20) closes.
     */
    private int returnScreen;
    /**
     * mode 0, 1 and 2 send the end of loading to state 6, 15 or 16.
     */
    private int mode = 0;
    /**
     * Set at loading step 35 once the opponent exists. It is cleared when loading hands over to a
     * fight, so the next visit to state 4 loads again from the start of the step table.
     */
    private boolean loaded = false;
    /**
     * Slot indices used by updateOpponent: 0 is the body sprite and 1 the projectile sprite.
     */
    private static final int SPR_BODY = 0;
    private static final int SPR_SHOT = 1;
    /**
     * Ticks since the AI last chose an action. It is not cleared when the phase changes, so the
     * first choice in a new phase can come sooner than that phase's normal wait.
     */
    private int opponentWaitTicks = 0;
    private int refCount = 0;

    // 字号参数
    static {
        font.stringWidth("中");
        font.getHeight();
    }

    /**
     * Leaves currentScreen at 0. paint then steps it to 1 and 2, and update's state 1 loads the
     * menu images while it is still 1. The font assigned here replaces the static default for
     * every instance.
     */
    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        MainMidlet.init();
    }

    /**
     * With an empty body, nothing runs when the screen
     * is shown.
     */
    public final void showNotify() {}

    /** 标记为已初始化 */
    public final void ensureInitialized() {
        initialized = true;
    }


    /**
     * Advances one frame of the state held in currentScreen. States 1 and 18 load the menu, 3
     * unlocks, and 4 spreads level loading over frames. States 5 and 6 run the mode 0 fight, 15
     * runs mode 1 and 16 runs mode 2. States 10 and 11 wait for keys, 12 loads the start menu, and
     * 17 is a timed wait. Any other value returns at once.
     */
    public final void update() {
        switch (this.currentScreen) {
            // Loads the menu images without changing state; paint's case 1 moves on to the menu.
            // The System.gc calls sit between loads so that images dropped by the previous screen
            // can be collected before the portrait strips are read. level is reset so the next
            // game starts from level 0.
            case 1:
                this.menuImage = loadImage("/menu1.png");
                this.menuBgImage = loadImage("/menubb.png");
                this.menuCursorImage = loadImage("/jiantou.png");
                System.gc();
                this.portraitsImage = loadImage("/image_touxiang_back.png");
                this.selectedPortraitsImage = loadImage("/image_touxiang.png");
                loadImage("/shengyin1.png");
                this.level = 0;
                System.gc();
                return;

            // The main menu has no per-frame work. Everything for it happens in keyPressed and
            // paint.
            case 2:
                return;

            case 3:
                // Screen 3 is also the character-select screen, so this check runs on every update
                // there while unlockState is 0. The boolean result of the charge call picks the
                // branch. Once unlockState is 1, the case does nothing.
                if (MainMidlet.unlockState == 0) {
                    if (MainMidlet.billing.charge(this.midlet, this.midlet.display, 4, "\u5173\u5361\u6fc0\u6d3b", 0)) {
                        System.out.println("\u8ba1\u8d39\u6210\u529f");
                        // On success the unlocked state is saved and this state stays 3. Combat
                        // state is cleared and carriedHealth returns to its start value 95, so the
                        // next load starts fresh.
                        MainMidlet.unlockState = 1;
                        MainMidlet.saveRecord();
                        this.comboTimer = 0;
                        this.hitCount = 0;
                        if (this.playerSprites != null) {
                            this.playerSprites[0] = null;
                            this.playerSprites[1] = null;
                            this.playerSprites[2] = null;
                        }
                        if (this.opponentSprites != null) {
                            this.opponentSprites[0] = null;
                            this.opponentSprites[1] = null;
                            this.opponentSprites[2] = null;
                        }
                        this.playerState = null;
                        this.opponentState = null;
                        this.shadowMedium = null;
                        this.shadowSmall = null;
                        this.carriedHealth = 95;
                        return;
                    } else {
                        // On failure, the locked value 0 is saved again and the main menu at
                        // screen 2 reopens.
                        System.out.println("\u8ba1\u8d39\u5931\u8d25");
                        MainMidlet.unlockState = 0;
                        MainMidlet.saveRecord();
                        this.currentScreen = 2;
                    }
                }
                return;

            case 4: {
                // Loading is spread over several frames, one step per value of stepCounter
                int currentLevel = this.level;
                // Once step 35 has set loaded, no further step actions run. The counter still
                // advances so that the exit test below can fire.
                if (!this.loaded) {
                    // Steps 3 and 7 drop the portrait and menu images before the collections at
                    // steps 5 and 10. Those images can then be reclaimed before the map and the
                    // sprites are loaded.
                    if (this.stepCounter == 3) {
                        this.selectedPortraitsImage = null;
                        this.portraitsImage = null;
                    } else if (this.stepCounter == 5) {
                        System.gc();
                    } else if (this.stepCounter == 7) {
                        this.menuImage = null;
                        this.menuBgImage = null;
                        this.menuCursorImage = null;
                        // map.png must load successfully here, because step 20 reads its width
                        // without a null check.
                        this.bgImage = loadImage("/map.png");
                    } else if (this.stepCounter == 10) {
                        System.gc();
                    } else if (this.stepCounter == 15) {
                        // Step 35 calls into hud and playerState in modes 1 and 2, so both must
                        // exist before then.
                        this.hud = new Hud();
                        this.hud.activate(true);
                        this.playerState = new ActionState();
                    } else if (this.stepCounter == 20) {
                        // The map is 40 pixels wider than the fighting width, and baseX and
                        // centerOffset always come out as exact negatives of each other, so they
                        // cancel in every sprite position below. A 240-wide map gives bgWidth
                        // 200, baseX -12 and centerOffset 12, and scrollSnapshot starts at -12.
                        this.bgWidth = this.bgImage.getWidth() - 40;
                        this.baseX = 88 - (this.bgWidth / 2);
                        this.scrollSnapshot = this.baseX;
                        this.centerOffset = (this.bgWidth / 2) - 88;
                    } else if (this.stepCounter == 22) {
                        this.boomImage = loadImage("/boom.png");
                    } else if (this.stepCounter == 24) {
                        // With baseX and centerOffset cancelling, the player starts at x 30 and
                        // the opponent at 146 (step 35). These are exactly the limits canMoveLeft
                        // and canMoveRight test. y 164 is the ground line that all the jump and
                        // fall code compares against.
                        this.playerSprites = createSprites(this.characterIndex);
                        this.playerSprites[0].setPosition((this.baseX + 88) - 58 + this.centerOffset, 164);
                    } else if (this.stepCounter == 26) {
                        // Split the shadow strip into three equal frames
                        this.shadowLarge = loadImage("/shadow.png");
                        this.shadowMedium = Image.createImage(this.shadowLarge, (1 * this.shadowLarge.getWidth()) / 3, 0, this.shadowLarge.getWidth() / 3, this.shadowLarge.getHeight(), 0);
                        this.shadowSmall = Image.createImage(this.shadowLarge, (2 * this.shadowLarge.getWidth()) / 3, 0, this.shadowLarge.getWidth() / 3, this.shadowLarge.getHeight(), 0);
                        // shadowLarge is cut last because the two lines above still measure the
                        // full strip through it. Moving this line up would make them slice a frame
                        // that was already cut. A 90-wide strip gives three 30-wide frames at x 0,
                        // 30 and 60. For a width not divisible by three the leftover right columns
                        // are dropped: 100 gives 33-wide frames at 0, 33 and 66.
                        this.shadowLarge = Image.createImage(this.shadowLarge, (0 * this.shadowLarge.getWidth()) / 3, 0, this.shadowLarge.getWidth() / 3, this.shadowLarge.getHeight(), 0);
                    } else if (this.stepCounter == 28) {
                        // The old opponent's sprites and state are dropped before the collection
                        // at step 30 and before the new ones are made at step 35. opponentSprites
                        // itself may be null after state 18, hence the outer check.
                        if (this.opponentSprites != null) {
                            for (int i = 0; i < this.opponentSprites.length; i++) {
                                this.opponentSprites[i] = null;
                            }
                        }
                        this.opponentState = null;
                    } else if (this.stepCounter == 30) {
                        System.gc();
                    } else if (this.stepCounter == 35) {
                        if (this.mode == 0) {
                            // Mode 0 maps even levels to sprite sets: level 0 uses set 1, level 2
                            // set 2, level 4 set 0, and level 6 set 3, which createSprites serves
                            // through its default case. The opponent is mirrored to face the
                            // player, and its blockChance equals level, so 0, 2, 4 or 6.
                            if (currentLevel == 0) {
                                this.opponentSprites = createSprites(1);
                                this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                                this.opponentSprites[0].active = true;
                                this.opponentState = new ActionState();
                                this.opponentState.ready = true;
                                this.opponentState.blockChance = this.level;
                                this.loaded = true;
                            } else if (currentLevel == 2) {
                                this.opponentSprites = createSprites(2);
                                this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                                this.opponentSprites[0].active = true;
                                this.opponentState = new ActionState();
                                this.opponentState.ready = true;
                                this.opponentState.blockChance = this.level;
                                this.loaded = true;
                            } else if (currentLevel == 4) {
                                this.opponentSprites = createSprites(0);
                                this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                                this.opponentSprites[0].active = true;
                                this.opponentState = new ActionState();
                                this.opponentState.ready = true;
                                this.opponentState.blockChance = this.level;
                                this.loaded = true;
                            } else if (currentLevel == 6) {
                                this.opponentSprites = createSprites(3);
                                this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                                this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                                this.opponentSprites[0].active = true;
                                this.opponentState = new ActionState();
                                this.opponentState.ready = true;
                                this.opponentState.blockChance = this.level;
                                this.loaded = true;
                            }
                        } else if (this.mode == 1) {
                            // In the challenge modes both HUD sides start in state 2. Mode 0
                            // instead steps the right side through states 1 and 2 as its phases
                            // advance.
                            this.hud.setRightState(2);
                            this.hud.setLeftState(2);
                            // Modes 1 and 2 carry the player's value over from the previous
                            // challenge through carriedHealth. It is 95 at start and after an unlock.
                            this.playerState.setHealth(this.carriedHealth);
                            // In mode 1, level selects the opponent sprite set and is also stored
                            // as the opponent's blockChance. Mode 2 stores 0 instead.
                            this.opponentSprites = createSprites(this.level);
                            this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                            this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                            this.opponentSprites[0].active = true;
                            this.opponentState = new ActionState();
                            this.opponentState.ready = true;
                            this.opponentState.blockChance = this.level;
                            this.loaded = true;
                        } else if (this.mode == 2) {
                            this.hud.setRightState(2);
                            this.hud.setLeftState(2);
                            this.playerState.setHealth(this.carriedHealth);
                            this.opponentSprites = createSprites(this.level);
                            this.opponentSprites[0].setPosition((this.baseX + 88) + 58 + this.centerOffset, 164);
                            this.opponentSprites[0].setTransform(Sprite.TRANS_MIRROR);
                            this.opponentSprites[0].active = true;
                            this.opponentState = new ActionState();
                            this.opponentState.ready = true;
                            this.opponentState.blockChance = 0;
                            this.loaded = true;
                        }
                    } else if (this.stepCounter == 40) {
                        System.gc();
                    }
                }

                // Counted on every update, loaded or not, so the loading bar in paint keeps
                // growing until the exit test passes.
                this.stepCounter++;
                // Leaving needs both conditions: at least 43 frames counted, and a step-35 branch
                // that set loaded. In mode 0, loaded is set only for level 0, 2, 4 or 6. For any
                // other value the counter keeps rising and this state is not left.
                if (this.stepCounter > 42 && this.loaded) {
                    if (this.mode == 0) {
                        this.currentScreen = 6;
                    } else if (this.mode == 1) {
                        this.currentScreen = 15;
                    } else if (this.mode == 2) {
                        this.currentScreen = 16;
                    }
                    // The phase set here is a starting point. Even levels get 2, which the first
                    // fight update turns into a visit to state 5, and state 5 sets phase 3 before
                    // returning to 6. Odd levels start in phase 1 and wait for key 262144, which
                    // sends the fight through state 5 into phase 0.
                    if (this.mode == 0) {
                        this.stepCounter = 0;
                        this.loaded = false;
                        if (this.level == 0) {
                            this.phase = 2;
                            return;
                        } else if (this.level == 1) {
                            this.phase = 1;
                            return;
                        } else if (this.level == 2) {
                            this.phase = 2;
                            return;
                        } else if (this.level == 3) {
                            this.phase = 1;
                            return;
                        } else if (this.level == 4) {
                            this.phase = 2;
                            return;
                        } else if (this.level == 5) {
                            this.phase = 1;
                            return;
                        } else if (this.level == 6) {
                            this.phase = 2;
                            return;
                        } else if (this.level == 7) {
                            this.phase = 1;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Mode 1 goes straight to phase 3. It refills the opponent's health and
                        // sets both HUD sides again after the settings made at step 35.
                        if (this.mode == 1) {
                            this.stepCounter = 0;
                            this.loaded = false;
                            this.phase = 3;
                            if (this.opponentState != null) {
                                this.opponentState.resetHealth();
                            }
                            this.hud.setLeftState(2);
                            this.hud.setRightState(2);
                            return;
                        } else if (this.mode == 2) {
                            this.stepCounter = 0;
                            this.loaded = false;
                            // Mode 2 clears level once loading is done.
                            this.level = 0;
                            this.phase = 3;
                            return;
                        }
                    }
                }
                return;
            }

            // This state bridges loading and the fight in mode 0. Even level picks phase 3 and odd
            // level picks phase 0; values above 7 also get phase 3. One animation step is then
            // taken and control returns to state 6.
            case 5:
                if (this.level == 0) {
                    this.phase = 3;
                } else if (this.level == 1) {
                    this.phase = 0;
                } else if (this.level == 2) {
                    this.phase = 3;
                } else if (this.level == 3) {
                    this.phase = 0;
                } else if (this.level == 4) {
                    this.phase = 3;
                } else if (this.level == 5) {
                    this.phase = 0;
                } else if (this.level == 6) {
                    this.phase = 3;
                } else if (this.level == 7) {
                    this.phase = 0;
                } else if (this.phase != 3) {
                    this.phase = 3;
                }
                // Asks for one collection between loading and the fight, after the loading
                // resources have been dropped.
                System.gc();
                if (this.playerSprites != null && this.playerSprites[0].active) {
                    this.playerSprites[0].nextFrame();
                }
                if (this.opponentSprites[0] != null && this.opponentSprites[0].active) {
                    this.opponentSprites[0].nextFrame();
                }
                this.currentScreen = 6;
                return;

            case 6:
                // Each fight update first advances every active sprite by one frame, so animations
                // keep running during the one-frame transition phases too. The player's slots are
                // read without null checks, which relies on createSprites having filled all three.
                if (this.playerSprites[0].active) {
                    this.playerSprites[0].nextFrame();
                }
                if (this.opponentSprites[0] != null && this.opponentSprites[0].active) {
                    this.opponentSprites[0].nextFrame();
                }
                if (this.playerSprites[1].active) {
                    this.playerSprites[1].nextFrame();
                }
                if (this.opponentSprites[1] != null && this.opponentSprites[1].active) {
                    this.opponentSprites[1].nextFrame();
                }
                if (this.playerSprites[2].active) {
                    this.playerSprites[2].nextFrame();
                }
                if (this.opponentSprites[2] != null && this.opponentSprites[2].active) {
                    this.opponentSprites[2].nextFrame();
                }
                // phase selects the step within the fight. Phases 0 and 3 run the fight, and 1
                // only holds comboTimer at 0. Phase 2 hands over to state 5. Phases 4, 6 and 8 are
                // one-frame transitions, 5 and 7 are later rounds, and 10 shows a message.
                switch (this.phase) {
                    case 0:
                        // Phase 0 copies the projectile's mirroring onto the effect sprite and
                        // updates effects, timers and the HUD. It calls neither updatePlayer nor
                        // updateOpponent, so neither fighter changes state in this phase.
                        if (this.playerSprites[1].getTransform() == Sprite.TRANS_MIRROR) {
                            this.playerSprites[2].setTransform(Sprite.TRANS_MIRROR);
                        } else {
                            this.playerSprites[2].setTransform(Sprite.TRANS_NONE);
                        }
                        if (this.opponentHitEffectActive) {
                            updateOpponentHitEffect();
                        }
                        if (this.playerHitEffectActive) {
                            updateHitEffect();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        // comboTimer counts down every frame. It clears hitCount and hold only on
                        // the frame it reaches exactly 0, then goes negative and stays quiet until
                        // set again. Set to 3, the clear happens on the third frame.
                        this.comboTimer--;
                        if (this.comboTimer == 0) {
                            this.hitCount = 0;
                            this.playerState.hold = 0;
                        }
                        if (this.dodgeTimer == 0) {
                            this.cooldown = 0;
                        }
                        this.frameCount++;
                        this.stepCounter++;
                        // Loading leaves stepCounter at 0. The shot counters therefore first
                        // refresh on the tenth fight update and every tenth update after that.
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.playerState.getHealth());
                        break;

                    case 1:
                        // Phase 1 waits for key 262144 in keyPressed, which sends the fight to
                        // state 5. comboTimer is held at 0 meanwhile.
                        this.comboTimer = 0;
                        break;

                    case 2:
                        // Phase 2 hands over to state 5, which picks the fight phase from level on
                        // the next update.
                        this.currentScreen = 5;
                        break;

                    case 3:
                        // Phase 3 is the group-0 fight in mode 0. The opponent body is forced
                        // visible, and the player's effect sprite is put back on animation 0
                        // before the fighters run.
                        if (this.opponentSprites[0] != null) {
                            this.opponentSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getAnim() != 0) {
                            this.playerSprites[2].setAnim(0);
                        }
                        // updateOpponent runs before updatePlayer. Any hit the opponent lands this
                        // tick has therefore already changed playerState by the time the player's
                        // state machine reads it.
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            // playerShotType is forced to 0 once opponentState's value is 0 or less. The
                            // final else then deactivates playerSprites[1] instead of running an A
                            // handler.
                            if (this.opponentState.getHealth() <= 0) {
                                this.playerShotType = 0;
                            }
                            if (this.playerShotType == 1) {
                                updateWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 2) {
                                updateDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 3) {
                                updateAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 4) {
                                updateAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 5) {
                                updateLauncher(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 9) {
                                updateFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // In the same way, opponentShotType is forced to 0 once playerState's
                            // value is 0 or less, and the final else deactivates opponentSprites[1].
                            if (this.playerState.getHealth() <= 0) {
                                this.opponentShotType = 0;
                            }
                            if (this.opponentShotType == 1) {
                                updateOpponentWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 2) {
                                updateOpponentDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 3) {
                                updateOpponentAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 4) {
                                updateOpponentAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 5) {
                                updateOpponentLauncher(this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 6) {
                                updateOpponentAltWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 7) {
                                updateOpponentAltAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 8) {
                                updateOpponentPerchWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 9) {
                                updateOpponentFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.opponentSprites[1].active = false;
                            }
                        }
                        // Effects are stepped after the shots, so an effect placed by a shot this
                        // tick starts animating in the same tick. Because placeHitEffect has just
                        // taken a scroll snapshot, that first step adds no scroll offset.
                        if (this.opponentHitEffectActive) {
                            updateOpponentHitEffect();
                        } else if (this.opponentSprites[2] != null) {
                            this.opponentSprites[2].active = false;
                        }
                        if (this.playerHitEffectActive) {
                            updateHitEffect();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        this.comboTimer--;
                        if (this.comboTimer == 0) {
                            this.hitCount = 0;
                            this.playerState.hold = 0;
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
                        this.hud.setLeftGauge(this.playerState.getHealth());
                        this.hud.setRightGauge(this.opponentState.getHealth());
                        break;

                    // Phase 4 is entered from updateOpponent when the group-0 opponent is down and
                    // the player stands on the ground. For one update it clears every projectile
                    // and effect and lets both fighters run once. It then refills any empty
                    // health, sets the right HUD side to 1, and starts the group-1 fight in phase
                    // 5.
                    case 4:
                        this.playerShotType = 0;
                        this.opponentShotType = 0;
                        this.playerHitEffectActive = false;
                        this.playerSprites[2].active = false;
                        this.opponentSprites[2].active = false;
                        this.opponentHitEffectActive = false;
                        this.opponentSprites[1].active = false;
                        this.playerSprites[1].active = false;
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        // pending is cleared on both sides so that no half-finished combo link
                        // carries into the next group.
                        this.playerState.pending = 0;
                        this.opponentState.pending = 0;
                        if (this.opponentState.getHealth() <= 0) {
                            this.opponentState.resetHealth();
                        }
                        if (this.playerState.getHealth() <= 0) {
                            this.playerState.resetHealth();
                        }
                        this.hud.setRightGauge(this.opponentState.getHealth());
                        this.hud.setRightState(1);
                        this.hitCount = 0;
                        this.phase = 5;
                        this.currentMessage = null;
                        break;

                    case 5:
                        // Phase 5 is the group-1 fight. It repeats phase 3's steps, while
                        // updateOpponent uses group 1 and a 15-tick wait between choices.
                        if (this.opponentSprites[0] != null) {
                            this.opponentSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getAnim() != 0) {
                            this.playerSprites[2].setAnim(0);
                        }
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            if (this.playerState.getHealth() <= 0) {
                                this.opponentShotType = 0;
                            }
                            if (this.opponentState.getHealth() <= 0) {
                                this.playerShotType = 0;
                            }
                            if (this.playerShotType == 1) {
                                updateWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 2) {
                                updateDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 3) {
                                updateAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 4) {
                                updateAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 5) {
                                updateLauncher(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 9) {
                                updateFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // Unlike phase 3, phase 5 has no branch for opponentShotType 8. A value of
                            // 8 falls to the else and deactivates opponentSprites[1].
                            if (this.opponentShotType == 1) {
                                updateOpponentWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 2) {
                                updateOpponentDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 3) {
                                updateOpponentAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 4) {
                                updateOpponentAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 5) {
                                updateOpponentLauncher(this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 6) {
                                updateOpponentAltWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 7) {
                                updateOpponentAltAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.opponentShotType == 9) {
                                updateOpponentFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.opponentSprites[1].active = false;
                            }
                        }
                        if (this.opponentHitEffectActive) {
                            updateOpponentHitEffect();
                        } else if (this.opponentSprites[2] != null) {
                            this.opponentSprites[2].active = false;
                        }
                        if (this.playerHitEffectActive) {
                            updateHitEffect();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        this.comboTimer--;
                        if (this.comboTimer == 0) {
                            this.hitCount = 0;
                            this.playerState.hold = 0;
                        }
                        this.stepCounter++;
                        if (this.stepCounter == 10) {
                            this.hud.updateLeftShots();
                            this.hud.updateRightShots();
                            this.stepCounter = 0;
                        }
                        this.hud.setLeftGauge(this.playerState.getHealth());
                        this.hud.setRightGauge(this.opponentState.getHealth());
                        break;

                    case 6:
                        // Phase 6 mirrors phase 4 after the group-1 opponent is beaten. It sets
                        // the right HUD side to 2 and switches to the perched group-2 fight in
                        // phase 7.
                        this.playerShotType = 0;
                        this.opponentShotType = 0;
                        this.playerHitEffectActive = false;
                        this.opponentHitEffectActive = false;
                        this.playerSprites[2].active = false;
                        this.opponentSprites[2].active = false;
                        this.opponentSprites[1].active = false;
                        this.playerSprites[1].active = false;
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        this.playerState.pending = 0;
                        this.opponentState.pending = 0;
                        if (this.opponentState.getHealth() <= 0) {
                            this.opponentState.resetHealth();
                        }
                        if (this.playerState.getHealth() <= 0) {
                            this.playerState.resetHealth();
                        }
                        this.hud.setRightGauge(this.opponentState.getHealth());
                        this.hud.setRightState(2);
                        this.hitCount = 0;
                        this.messageIndex = 0;
                        this.phase = 7;
                        this.currentMessage = null;
                        break;

                    case 7:
                        // Phase 7 is the group-2 fight. Unlike phases 3 and 5, it also counts
                        // dodgeTimer down.
                        if (this.opponentSprites[0] != null) {
                            this.opponentSprites[0].active = true;
                        }
                        if (this.playerSprites[2] != null && this.playerSprites[2].getAnim() != 0) {
                            this.playerSprites[2].setAnim(0);
                        }
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            if (this.playerState.getHealth() <= 0) {
                                this.opponentShotType = 0;
                            }
                            if (this.opponentState.getHealth() <= 0) {
                                this.playerShotType = 0;
                            }
                            if (this.playerShotType == 1) {
                                updateWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 2) {
                                updateDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 3) {
                                updateAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 4) {
                                updateAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 5) {
                                updateLauncher(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else if (this.playerShotType == 9) {
                                updateFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.playerSprites[1].active = false;
                            }
                            // Phase 7 runs only opponentShotType 8. Every other value deactivates
                            // opponentSprites[1].
                            if (this.opponentShotType == 8) {
                                updateOpponentPerchWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                            } else {
                                this.opponentSprites[1].active = false;
                            }
                        }
                        if (this.opponentHitEffectActive) {
                            updateOpponentHitEffect();
                        } else if (this.opponentSprites[2] != null) {
                            this.opponentSprites[2].active = false;
                        }
                        if (this.playerHitEffectActive) {
                            updateHitEffect();
                        } else {
                            this.playerSprites[2].active = false;
                        }
                        this.comboTimer--;
                        this.dodgeTimer--;
                        if (this.comboTimer == 0) {
                            this.hitCount = 0;
                            this.playerState.hold = 0;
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
                        this.hud.setLeftGauge(this.playerState.getHealth());
                        this.hud.setRightGauge(this.opponentState.getHealth());
                        break;

                    // This is the last transition. It clears attacks and resets both sides like
                    // phases 4 and 6, then advances level by 2 and reloads through state 4.
                    case 8:
                        this.playerShotType = 0;
                        this.opponentShotType = 0;
                        this.playerHitEffectActive = false;
                        this.opponentHitEffectActive = false;
                        this.playerSprites[2].active = false;
                        this.opponentSprites[2].active = false;
                        this.opponentSprites[1].active = false;
                        this.playerSprites[1].active = false;
                        if (this.opponentSprites[0] != null) {
                            updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        if (this.opponentSprites[0] != null) {
                            updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        }
                        this.playerState.pending = 0;
                        this.opponentState.pending = 0;
                        if (this.playerState.getHealth() <= 0) {
                            this.playerState.resetHealth();
                        }
                        if (this.opponentState.getHealth() <= 0) {
                            this.opponentState.resetHealth();
                        }
                        this.hitCount = 0;
                        this.messageIndex = 0;
                        // Move on to the next level while any remain
                        this.level += 2;
                        // With lastLevel at its initial 6, level runs 0, 2, 4, 6, and the step to 8
                        // after the last level fails this test. The phase then stays 8 with the
                        // cleared message, so this block runs again next frame and level keeps
                        // rising by 2 until a key leaves.
                        if (this.level <= this.lastLevel) {
                            this.currentScreen = 4;
                            this.currentMessage = null;
                        }
                        break;

                    case 10:
                        // Phase 10 is the defeat screen reached from phase 0. Health is refilled,
                        // and the message at messageIndex stays up until keyPressed moves on.
                        if (this.playerState.getHealth() <= 0) {
                            this.playerState.resetHealth();
                        }
                        this.hitCount = 0;
                        this.currentMessage = this.defeatMessages[this.messageIndex];
                        break;

                    default:
                        break;
                }
                // lastReleasedKey is cleared every tickLimit frames. The count has to hit tickLimit
                // exactly for this to happen.
                this.tickCount++;
                if (this.tickCount == this.tickLimit) {
                    this.lastReleasedKey = 0;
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
                // keys holds the bit of every key still held down, so each test matches only when
                // that one key is held alone.
                if (this.keys == 262144 || this.keys == 2048) {
                    this.midlet.exitGame();
                    return;
                } else if (this.keys == 4096) {
                    this.currentScreen = 2;
                    return;
                } else {
                    return;
                }

            case 11:
                // Screen 11 returns to the menu only on key 4096, tested against the held set as
                // in screen 10.
                if (this.keys == 4096) {
                    this.currentScreen = 2;
                }
                return;

            case 12:
                // The pause images are loaded on the first frame of the pause menu and kept until
                // it closes. The fight itself does not advance while this state is current.
                if (this.pauseMenuImage == null) {
                    this.pauseMenuImage = loadImage("/startMenuBack.png");
                }
                if (this.selectedPauseMenuImage == null) {
                    this.selectedPauseMenuImage = loadImage("/startMenu.png");
                }
                return;

            case 14:
                return;

            case 15:
                // In phase 2 of state 15, the secondary sprites are stopped and comboTimer is held
                // at 0. The challenge message shows while the gauges keep updating.
                if (this.phase == 2) {
                    this.opponentSprites[1].active = false;
                    this.playerSprites[1].active = false;
                    this.comboTimer = 0;
                    this.currentMessage = this.challengeMessages[this.messageIndex];
                    this.hud.setLeftGauge(this.playerState.getHealth());
                    this.hud.setRightGauge(this.opponentState.getHealth());
                } else if (this.phase == 3) {
                    // Phase 3 of the challenge screen repeats state 6's work inline: the frame
                    // step, both fighters, the shot dispatch, the effects and the HUD.
                    if (this.playerSprites[0].active) {
                        this.playerSprites[0].nextFrame();
                    }
                    if (this.opponentSprites[0] != null && this.opponentSprites[0].active) {
                        this.opponentSprites[0].nextFrame();
                    }
                    if (this.playerSprites[1].active) {
                        this.playerSprites[1].nextFrame();
                    }
                    if (this.opponentSprites[1] != null && this.opponentSprites[1].active) {
                        this.opponentSprites[1].nextFrame();
                    }
                    if (this.playerSprites[2].active) {
                        this.playerSprites[2].nextFrame();
                    }
                    if (this.opponentSprites[2] != null && this.opponentSprites[2].active) {
                        this.opponentSprites[2].nextFrame();
                    }
                    if (this.opponentSprites[0] != null) {
                        this.opponentSprites[0].active = true;
                    }
                    if (this.playerSprites[2] != null && this.playerSprites[2].getAnim() != 0) {
                        this.playerSprites[2].setAnim(0);
                    }
                    // Here updatePlayer runs before updateOpponent, the reverse of the order in state
                    // 6. Keep each state's order when changing either one.
                    if (this.opponentSprites[0] != null) {
                        updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    if (this.opponentSprites[0] != null) {
                        updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    if (this.opponentSprites[0] != null) {
                        if (this.opponentState.getHealth() <= 0) {
                            this.playerShotType = 0;
                        }
                        if (this.playerShotType == 1) {
                            updateWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.playerShotType == 2) {
                            updateDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.playerShotType == 3) {
                            updateAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.playerShotType == 4) {
                            updateAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.playerShotType == 5) {
                            updateLauncher(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.playerShotType == 9) {
                            updateFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else {
                            this.playerSprites[1].active = false;
                        }
                        if (this.playerState.getHealth() <= 0) {
                            this.opponentShotType = 0;
                        }
                        if (this.opponentShotType == 1) {
                            updateOpponentWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 2) {
                            updateOpponentDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 3) {
                            updateOpponentAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 4) {
                            updateOpponentAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 5) {
                            updateOpponentLauncher(this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 6) {
                            updateOpponentAltWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 7) {
                            updateOpponentAltAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 8) {
                            updateOpponentPerchWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else if (this.opponentShotType == 9) {
                            updateOpponentFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                        } else {
                            this.opponentSprites[1].active = false;
                        }
                    }
                    if (this.opponentHitEffectActive) {
                        updateOpponentHitEffect();
                    } else if (this.opponentSprites[2] != null) {
                        this.opponentSprites[2].active = false;
                    }
                    if (this.playerHitEffectActive) {
                        updateHitEffect();
                    } else {
                        this.playerSprites[2].active = false;
                    }
                    this.comboTimer--;
                    this.dodgeTimer--;
                    // Unlike state 6, hold is not cleared here when comboTimer reaches 0.
                    if (this.comboTimer == 0) {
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
                    this.hud.setLeftGauge(this.playerState.getHealth());
                    this.hud.setRightGauge(this.opponentState.getHealth());
                } else if (this.phase == 8) {
                    // Phase 8 of screen 15 follows a won challenge. Everything in flight is
                    // cleared and the opponent's health is refilled. The win message then waits
                    // for key 262144, which raises level and reloads.
                    this.playerShotType = 0;
                    this.opponentShotType = 0;
                    this.playerHitEffectActive = false;
                    this.opponentHitEffectActive = false;
                    this.playerSprites[2].active = false;
                    this.opponentSprites[2].active = false;
                    this.opponentSprites[1].active = false;
                    this.playerSprites[1].active = false;
                    if (this.opponentSprites[0] != null) {
                        updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    if (this.opponentSprites[0] != null) {
                        updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    this.playerState.pending = 0;
                    this.opponentState.pending = 0;
                    if (this.opponentState.getHealth() <= 0) {
                        this.opponentState.resetHealth();
                    }
                    // The player's remaining value is kept in carriedHealth and handed to setHealth at
                    // the next load, so it carries from one challenge to the next.
                    this.carriedHealth = this.playerState.getHealth();
                    this.currentMessage = this.winMessages[this.messageIndex];
                    this.hitCount = 0;
                } else if (this.phase == 9) {
                    // The opponent's mode and pending are cleared every frame before updateOpponent
                    // and updatePlayer run.
                    this.opponentState.group = 0;
                    this.opponentState.pending = 0;
                    if (this.opponentSprites[0] != null) {
                        updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    if (this.opponentSprites[0] != null) {
                        updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
                    }
                    if (this.playerState.getHealth() <= 0) {
                        this.playerState.resetHealth();
                    }
                    this.hitCount = 0;
                    this.currentMessage = this.loseMessages[this.messageIndex];
                }
                this.tickCount++;
                if (this.tickCount == this.tickLimit) {
                    this.lastReleasedKey = 0;
                    this.tickCount = 0;
                }
                return;

            case 16:
                updateBattle();
                return;

            case 17:
                // State 17 moves on when the counter reaches exactly 100, so stepCounter must be
                // below 100 on entry for the wait to end.
                this.stepCounter++;
                if (this.stepCounter == 100) {
                    this.currentScreen = 18;
                }
                return;

            case 18:
                // State 18 returns to the menu. It reloads the menu images, then drops every fight
                // resource and hands over to screen 2 in the same update. Nothing is drawn in this
                // state beyond the white clear.
                this.menuImage = loadImage("/menu1.png");
                this.menuBgImage = loadImage("/menubb.png");
                this.menuCursorImage = loadImage("/jiantou.png");
                System.gc();
                this.portraitsImage = loadImage("/image_touxiang_back.png");
                this.selectedPortraitsImage = loadImage("/image_touxiang.png");
                loadImage("/shengyin1.png");
                this.level = 0;
                this.stepCounter = 0;
                this.opponentSprites[0] = null;
                this.opponentSprites[1] = null;
                this.opponentSprites[2] = null;
                this.playerSprites[0] = null;
                this.playerSprites[1] = null;
                this.playerSprites[2] = null;
                this.boomImage = null;
                this.shotImage = null;
                this.bodyImage = null;
                this.altBodyImage = null;
                this.altShotImage = null;
                // With the arrays null, step 24 recreates playerSprites and step 35 recreates
                // opponentSprites. Step 28 checks opponentSprites for null for this reason.
                this.playerSprites = null;
                this.playerState = null;
                this.opponentState = null;
                this.opponentSprites = null;
                this.bgImage = null;
                this.hud = null;
                this.currentScreen = 2;
                System.gc();
                return;

            case 20:
                return;

            default:
                return;
        }
    }


   /**
    * Builds three sprite slots: 0 is the visible body, 1 the hidden shot sprite and 2 the boom
    * sprite. Cases 0 to 2 also swap which image fields are held and null the others. The default
    * case loads by path, leaves those fields unchanged and starts on action 0 instead of 5. In
    * mode 1, i = 6 selects case 2.
    */
   private Sprite[] createSprites(int i) {
      // Slot 2 is built after the switch from boomImage, so loading must already have loaded
      // boom.png.
      Sprite[] sprites = new Sprite[3];
      // in mode 1 the index wraps into 0..3
      if(this.mode == 1) {
         // For example, level 5 gives 1, so the second and sixth challenges use the same sprite
         // set.
         i %= 4;
      }

      // Outside mode 1 the index is used as given. Any value other than 0, 1 or 2 falls to the
      // default case.
      switch(i) {
      case 0:
         // Body sprites start on animation 5, the animation state 0 keeps playing. Shot sprites
         // start inactive until a shot handler launches them.
         this.bodyImage = loadImage("/aaa.png");
         this.shotImage = loadImage("/hit2.png");
         this.altBodyImage = null;
         this.altShotImage = null;
         sprites[0] = createSprite("/aaa.sprite", this.bodyImage, true);
         sprites[0].setAnim(5);
         sprites[1] = createSprite("/hit2.sprite", this.shotImage, false);
         sprites[1].active = false;
         break;
      case 1:
         this.altBodyImage = loadImage("/aa2.png");
         this.altShotImage = loadImage("/hit2.png");
         this.bodyImage = null;
         this.shotImage = null;
         sprites[0] = createSprite("/aa2.sprite", this.altBodyImage, true);
         sprites[0].setAnim(5);
         sprites[1] = createSprite("/hit2.sprite", this.altShotImage, false);
         sprites[1].active = false;
         break;
      case 2:
         this.altBodyImage = loadImage("/aa1.png");
         this.altShotImage = loadImage("/hit2.png");
         this.bodyImage = null;
         this.shotImage = null;
         sprites[0] = createSprite("/aa1.sprite", this.altBodyImage, true);
         sprites[0].setAnim(5);
         sprites[1] = createSprite("/hit2.sprite", this.altShotImage, false);
         sprites[1].active = false;
         break;
      default:
         // The default case passes paths to the Sprite constructor instead of loaded images, and
         // starts on animation 0. The first state-0 update then switches it to 5.
         sprites[0] = createSprite("/aa2.sprite", "/aa2.png", true);
         sprites[0].setAnim(0);
         sprites[1] = createSprite("/hit2.sprite", "/hit2.png", false);
         sprites[1].active = false;
      }

      sprites[2] = new Sprite("/boom.sprite", this.boomImage);
      return sprites;
   }

   /**
    * Builds a sprite from a data resource and an image path, and sets active from visible.
    */
   private static Sprite createSprite(String resource, String imagePath, boolean visible) {
      Sprite sprite = new Sprite(resource, imagePath);
      sprite.active = visible;
      return sprite;
   }

   /**
    * Same as the path overload, but takes an image that is already loaded.
    */
   private static Sprite createSprite(String resource, Image image, boolean visible) {
      Sprite sprite = new Sprite(resource, image);
      sprite.active = visible;
      return sprite;
   }

   /**
    * Mode 2's fight update, run by state 16. It matches state 6's phase 3, except that the HUD
    * shot counters refresh on every call rather than every tenth. updateOpponent makes no choices
    * in mode 2, so the opponent only leaves idle when hits or its own running actions move it.
    */
   private void updateBattle() {
      if(this.phase == 3) {
         if(this.playerSprites[0].active) {
            this.playerSprites[0].nextFrame();
         }

         if(this.opponentSprites[0] != null && this.opponentSprites[0].active) {
            this.opponentSprites[0].nextFrame();
         }

         if(this.playerSprites[1].active) {
            this.playerSprites[1].nextFrame();
         }

         if(this.opponentSprites[1] != null && this.opponentSprites[1].active) {
            this.opponentSprites[1].nextFrame();
         }

         if(this.playerSprites[2].active) {
            this.playerSprites[2].nextFrame();
         }

         if(this.opponentSprites[2] != null && this.opponentSprites[2].active) {
            this.opponentSprites[2].nextFrame();
         }

         // This is set after the frame step above, so a newly shown opponentSprites[0] starts
         // advancing on the next tick.
         if(this.opponentSprites[0] != null && !this.opponentSprites[0].active) {
            this.opponentSprites[0].active = true;
         }

         if(this.playerSprites[2] != null && this.playerSprites[2].getAnim() != 0) {
            this.playerSprites[2].setAnim(0);
         }

         // Every attack step needs opponentSprites[0], so a null slot skips them all.
         if(this.opponentSprites[0] != null) {
            this.updateOpponent(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
         }

         if(this.opponentSprites[0] != null) {
            this.updatePlayer(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
         }

         if(this.opponentSprites[0] != null) {
            // A defeated enemy forces playerShotType to 0 before dispatch, so the else branch hides
            // playerSprites[1] on this same tick.
            if(this.opponentState.getHealth() <= 0) {
               this.playerShotType = 0;
            }

            // playerShotType handles 1 to 5 and 9; values 6 to 8 fall through and only hide the
            // sprite.
            if(this.playerShotType == 1) {
               this.updateWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.playerShotType == 2) {
               this.updateDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.playerShotType == 3) {
               this.updateAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.playerShotType == 4) {
               this.updateAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.playerShotType == 5) {
               this.updateLauncher(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.playerShotType == 9) {
               this.updateFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else {
               this.playerSprites[1].active = false;
            }

            // Likewise, a player at zero health cancels opponentShotType and hides opponentSprites[1] on
            // this tick.
            if(this.playerState.getHealth() <= 0) {
               this.opponentShotType = 0;
            }

            if(this.opponentShotType == 1) {
               this.updateOpponentWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 2) {
               this.updateOpponentDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 3) {
               this.updateOpponentAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 4) {
               this.updateOpponentAirDiagonalWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 5) {
               this.updateOpponentLauncher(this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 6) {
               this.updateOpponentAltWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 7) {
               this.updateOpponentAltAirWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 8) {
               this.updateOpponentPerchWave(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else if(this.opponentShotType == 9) {
               this.updateOpponentFullScreenAttack(this.playerSprites, this.playerState, this.opponentSprites, this.opponentState);
            } else {
               this.opponentSprites[1].active = false;
            }
         }

         if(this.opponentHitEffectActive) {
            this.updateOpponentHitEffect();
         } else if(this.opponentSprites[2] != null) {
            this.opponentSprites[2].active = false;
         }

         if(this.playerHitEffectActive) {
            this.updateHitEffect();
         } else {
            this.playerSprites[2].active = false;
         }

         // Both timers drop every tick and are tested with ==, so each reset fires once, on the
         // tick the timer reaches exactly zero. A comboTimer of 3 clears the combo three ticks
         // later. A timer already at or below zero never triggers its reset.
         --this.comboTimer;
         --this.dodgeTimer;
         if(this.comboTimer == 0) {
            this.hitCount = 0;
            this.playerState.hold = 0;
         }

         if(this.dodgeTimer == 0) {
            this.cooldown = 0;
         }

         // No stepCounter gate here, so both shot counters are updated on every call.
         this.hud.updateLeftShots();
         this.hud.updateRightShots();
         this.hud.setLeftGauge(this.playerState.getHealth());
         this.hud.setRightGauge(this.opponentState.getHealth());
      }

      // This runs outside the phase 3 block, so markDefeated restores a defeated enemy in any
      // phase as soon as its health is at or below zero.
      if(this.opponentState.getHealth() <= 0) {
         this.opponentState.markDefeated();
      }

      super.tickCount++;
      // The action ends only on exact equality with tickLimit; lastReleasedKey then returns to
      // 0 and counting restarts.
      if(super.tickCount == super.tickLimit) {
         super.lastReleasedKey = 0;
         super.tickCount = 0;
      }

   }


	// Advances the fighter's state machine by one step, driven by the current key input.
	private void updatePlayer(final Sprite[] playerSet, final ActionState playerInput, final Sprite[] enemySet, final ActionState opponentInput) {
		// Facing is only recalculated while idle, and a tie in x counts as facing left. With the
		// player at 100 and the opponent at 80, facingLeft becomes true and stays so for the whole
		// of any action started from here.
		if (playerInput.state == 0 && playerSet[0].getX() >= enemySet[0].getX()) {
			playerInput.facingLeft = true;
		} else if (playerInput.state == 0) {
			playerInput.facingLeft = false;
		}
		switch (playerInput.state) {
		case 0:
			if (playerInput.getHealth() > 0) {
				// The first tick with health left only switches to action 5 and breaks.
				// Transitions can start no earlier than the next tick.
				if (playerSet[0].getAnim() != 5) {
					playerSet[0].setAnim(5);
					break;
				}
				// Input is read only in phases 0, 3, 5 and 7, and only while the opponent also has
				// health left.
				switch (phase) {
				case 0:
				case 3:
				case 5:
				case 7:
					if (opponentInput.getHealth() > 0) {
						// keys is the whole held set, so each case matches only when exactly that
						// key is held.
						switch (super.keys) {
						case 1:
							playerInput.state = 4;
							break;
						case 2:
							playerInput.state = 18;
							break;
						case 4:
							// Keys 4 and 8 map to forward or back depending on facing. When keys
							// equals lastReleasedKey the fighter dashes (20 or 21); otherwise it walks (1
							// or 2).
							if (playerInput.facingLeft) {
								if (super.keys == super.lastReleasedKey) {
									playerInput.state = 20;
								} else {
									playerInput.state = 1;
								}
							} else if (super.keys == super.lastReleasedKey) {
								playerInput.state = 21;
							} else {
								playerInput.state = 2;
							}
							break;
						// Key 4 always leads away from the opponent and key 8 toward it. States 1
						// and 20 move right and states 2 and 21 move left, and facingLeft, true
						// when the opponent is on the left, decides which pair is away.
						case 8:
							if (playerInput.facingLeft) {
								if (super.keys == super.lastReleasedKey) {
									playerInput.state = 21;
								} else {
									playerInput.state = 2;
								}
							} else if (super.keys == super.lastReleasedKey) {
								playerInput.state = 20;
							} else {
								playerInput.state = 1;
							}
							break;
						// Key 16 starts the full-screen attack (19). Keys 128 and 256 start the
						// two ground shots (16 and 17), 512 the rush (14), and 1024 the reflect
						// stance (30). Key 1 is the vertical jump and key 2 the launcher shot.
						case 16:
							playerInput.state = 19;
							break;
						// Key 32 jumps away from the opponent and key 64 toward it. State 5 drifts
						// right and state 6 drifts left, and facing picks between them.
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
							// The pending link chooses which combo link starts. A pending above 2
							// leaves the state at 0.
							if (playerInput.pending == 0) {
								playerInput.state = 11;
							} else if (playerInput.pending == 1) {
								playerInput.setAction(12);
							} else if (playerInput.pending == 2) {
								playerInput.setAction(13);
							}
							break;
						}
					}
					break;
				}
				break;
			}
			// This is reached only when getHealth() is not positive, because the branch above
			// always breaks. In mode 0 the first two calls step through barsLost 0 and 1, and
			// only after that can the phase advance.
			if (mode == 0) {
				// After the first two empty bars, the phase changes only under these conditions.
				// If the opponent's y is at least 164, phase 0 goes to 10, and phase 3 or 5 goes
				// to 9 with the player's shot cleared. Phase 7 goes to 9 only while the opponent
				// is off the ground in perch state 33.
				if (playerInput.barsLost == 0) {
					playerInput.resetHealth();
					hud.setLeftState(1);
					playerInput.barsLost = 1;
				} else if (playerInput.barsLost == 1) {
					playerInput.resetHealth();
					hud.setLeftState(2);
					playerInput.barsLost = 2;
				} else if (enemySet[0].getY() >= 164) {
					switch (phase) {
					case 0:
						phase = 10;
						break;
					case 3:
					case 5:
						phase = 9;
						playerShotType = 0;
						playerHitEffectActive = false;
						break;
					default:
						break;
					}
				} else if (opponentInput.state == 33 && phase == 7) {
					phase = 9;
				}
			} else if (mode == 1) {
				// Mode 1 ends the challenge on the first empty bar. Mode 2 has no branch here, so
				// its fight continues.
				phase = 9;
			}
			break;
		case 1:
			if (playerSet[0].getAnim() != 4) {
				playerSet[0].setAnim(4);
			} else {
				// Nothing moves on the tick action 4 is set. After that, movePlayerPushing runs twice, so
				// each tick moves twice the speed.
				movePlayerPushing(playerSet, enemySet, playerInput.getSpeed());
				movePlayerPushing(playerSet, enemySet, playerInput.getSpeed());
			}
			// While walking, the held key is read again every tick. If lastReleasedKey still
			// equals it, the key was released and pressed again before the tick counter cleared
			// the record, and the walk becomes a dash.
			switch (super.keys) {
			case 4:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				} else {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					} else {
						playerInput.state = 2;
					}
				}
				break;
			case 8:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					} else {
						playerInput.state = 2;
					}
				} else {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				}
				break;
			}
			break;
		case 2:
			// Backing off mirrors state 1 with a negative speed, and again moves only from the
			// second tick.
			if (playerSet[0].getAnim() != 4) {
				playerSet[0].setAnim(4);
			} else {
				movePlayerPushing(playerSet, enemySet, -playerInput.getSpeed());
				movePlayerPushing(playerSet, enemySet, -playerInput.getSpeed());
			}
			switch (super.keys) {
			case 4:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 20;
					} else {
						playerInput.state = 1;
					}
				} else if (super.keys == super.lastReleasedKey) {
					playerInput.state = 21;
				}
				break;
			case 8:
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					}
				} else if (super.keys == super.lastReleasedKey) {
					playerInput.state = 20;
				} else {
					playerInput.state = 1;
				}
				break;
			}
			break;
		case 3:
			// State 3 holds guard animation 13. It returns to idle once the opponent's hit effect,
			// pending link and projectile have all finished, and at once if the player has no
			// health left.
			if (playerInput.getHealth() > 0) {
				if (playerSet[0].getAnim() != 13) {
					playerSet[0].setAnim(13);
				}
				if (!opponentHitEffectActive && opponentInput.pending == 0 && !enemySet[1].active) {
					playerInput.state = 0;
				}
			} else {
				playerInput.state = 0;
			}
			// Keys are read after that check and override it, so a listed key leaves the guard
			// even while the opponent's attack is still running.
			switch (super.keys) {
				case 1:
					playerInput.state = 4;
					break;
				case  2:
					playerInput.state = 18;
					break;
				case 4:
					if (playerInput.facingLeft) {
						if (super.keys == super.lastReleasedKey) {
							playerInput.state = 20;
						} else {
							playerInput.state = 1;
						}
					} else if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					}
					break;
				case  8:
					if (playerInput.facingLeft) {
						if (super.keys == super.lastReleasedKey) {
							playerInput.state = 21;
						}
					} else if (super.keys == super.lastReleasedKey) {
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
			}
			break;
		case 4:
			// Vertical jump: only the height changes, through updateJumpRise, until the fighter
			// reaches the air-idle state 28.
			updateJumpRise(playerSet, playerInput);
			break;
		case 5:
			updateJumpRise(playerSet, playerInput);
			// Unary minus binds before the shift, so state 6 gets (-speed)*2. Moving twice gives
			// 4*speed per tick: speed 4 gives offset 8 and 16 in total.
			playerInput.offset = playerInput.getSpeed() << 1;
			movePlayerPushing(playerSet, enemySet, playerInput.offset);
			movePlayerPushing(playerSet, enemySet, playerInput.offset);
			break;
		case 6:
			updateJumpRise(playerSet, playerInput);
			playerInput.offset = -playerInput.getSpeed() << 1;
			movePlayerPushing(playerSet, enemySet, playerInput.offset);
			movePlayerPushing(playerSet, enemySet, playerInput.offset);
			break;
		case 7:
			// The fall runs in height bands. From y 84 it drops 5 to 89, then 15 to 104, then 60
			// to the ground at 164; on the next tick y is snapped there and the fighter lands in
			// state 26. Each band applies the horizontal drift from offset, and the last drop
			// clears it.
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
				playerInput.state = 26;
			} else if (playerSet[0].getY() <= 84) {
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerSet[0].move(0, 5);
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAnim() != 2) {
					playerSet[0].setAnim(2);
				}
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerSet[0].move(0, 15);
			} else if (playerSet[0].getY() <= 104) {
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerInput.offset = 0;
				playerSet[0].move(0, 60);
			}
			break;
		case 8:
			// The air attack switches to animation 15 and stops for that first tick. It then falls
			// through the same bands as state 7 while the hit check below waits for a two-box
			// frame.
			if (playerSet[0].getAnim() != 15) {
				playerSet[0].setAnim(15);
				break;
			}
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
			} else if (playerSet[0].getY() <= 84) {
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerSet[0].move(0, 5);
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAnim() != 2) {
					playerSet[0].setAnim(2);
				}
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerSet[0].move(0, 15);
			} else if (playerSet[0].getY() <= 104) {
				movePlayerPushing(playerSet, enemySet, playerInput.offset);
				playerInput.offset = 0;
				playerSet[0].move(0, 60);
			}
			// A single contact check ends the aerial attack, whether it hits or misses. Afterwards
			// the fighter falls in state 7 with pending cleared.
			if (playerSet[0].getStage() >= 2) {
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
						playerInput.pending = 1;
						opponentInput.setAction(22);
						opponentInput.takeDamage(1);
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						break;
					case 2:
						playerInput.pending = 0;
						opponentInput.setAction(3);
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						hitCount = 0;
						break;
					case 3:
						playerInput.pending = 0;
						hitCount = 0;
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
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
						// opponentKnockback is taken from this fighter's speed: speed 4 gives 16.
						opponentKnockback = 4 * playerInput.getSpeed();
						opponentInput.setAction(23);
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						hitCount = 0;
						break;
					default:
						break;
					}
					// This runs for every overlap, including opponent states not listed in the
					// switch. For listed states, placeHitEffect is therefore reached a second time in
					// the same tick.
					placeHitEffect(enemySet[0], playerInput.facingLeft);
					playerHitEffectActive = true;
				}
				playerInput.state = 7;
				playerInput.pending = 0;
			}
			break;
		case 9:
			// Air shots use the same slot-1 sprite as ground shots. While a projectile is still
			// out, the fighter falls instead of firing.
			if (playerSet[0].getAnim() != 22) {
				// The attack starts only while playerSet[1] is idle; otherwise the fighter drops into
				// the fall state instead.
				if (!playerSet[1].active) {
					playerSet[0].setAnim(22);
				} else {
					playerInput.state = 7;
				}
			} else {
				// On the last frame the fighter is switched to falling, but the stage check below
				// still runs in the same tick.
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 7;
				}
				// The playerShotType guard fires this once per attack. It also keeps a contact that
				// lasts several ticks from resetting scrollSnapshot again.
				if (playerSet[0].getStage() == 2 && playerShotType != 3) {
					playerShotType = 3;
					scrollSnapshot = baseX;
				}
			}
			break;
		case 10:
			// The falling air shot uses animation 3 and playerShotType 4. Otherwise it follows
			// state 9 step for step.
			if (playerSet[0].getAnim() != 3) {
				if (!playerSet[1].active) {
					playerSet[0].setAnim(3);
				} else {
					playerInput.state = 7;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 7;
				}
				if (playerSet[0].getStage() == 2 && playerShotType != 4) {
					playerShotType = 4;
					scrollSnapshot = baseX;
				}
			}
			break;
		case 11:
			// In phase 0 the whole combo link is delegated to updateComboLink. The animation and hit
			// logic below run only in other phases.
			if (phase == 0) {
				updateComboLink(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAnim() != 14) {
				playerSet[0].setAnim(14);
				// pending records which link was entered (1, 2 or 3). Case 0 reads it to
				// choose the follow-up.
				playerInput.pending = 1;
			} else {
				// The hit check runs on every tick whose frame has two boxes. A two-box frame that
				// misses drops the link back to idle with pending cleared.
				if (playerSet[0].getStage() == 2) {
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
							comboTimer = 10;
							opponentInput.setAction(22);
							opponentInput.takeDamage(1);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							break;
						case 2:
							opponentInput.setAction(3);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 3:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							opponentKnockback = 4 * playerInput.getSpeed();
							opponentInput.setAction(23);
							opponentInput.takeDamage(1);
							playerInput.setAction(0);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						// Perched targets (33 to 35 and 38) take 1 damage and get an effect but no
						// change of state.
						case 33:
						case 34:
						case 35:
						case 38:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							opponentInput.takeDamage(1);
							playerHitEffectActive = true;
							break;
						default:
							break;
						}
					} else {
						playerInput.state = 0;
						playerInput.pending = 0;
					}
				}
				// On the last frame, the combo continues to the next link only if keys is exactly
				// 262144. Otherwise it returns to idle. Either way comboTimer is set to 10.
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					comboTimer = 10;
					if (super.keys == 262144) {
						playerInput.setAction(12);
					} else {
						playerInput.setAction(0);
					}
				}
			}
			break;
		// The second link uses animation 24 and records pending 2. Its last frame chains to link 3
		// only if keys is exactly 262144.
		case 12:
			if (phase == 0) {
				updateComboLink(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAnim() != 24) {
				playerSet[0].setAnim(24);
				playerInput.pending = 2;
			} else {
				if (playerSet[0].getStage() == 2) {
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
							comboTimer = 10;
							opponentInput.setAction(22);
							opponentInput.takeDamage(1);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							break;
						case 2:
							opponentInput.setAction(3);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 3:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							opponentKnockback = 4 * playerInput.getSpeed();
							opponentInput.setAction(23);
							opponentInput.takeDamage(1);
							playerInput.setAction(0);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							opponentInput.takeDamage(1);
							playerHitEffectActive = true;
							break;
						default:
							break;
						}
					} else {
						playerInput.state = 0;
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					comboTimer = 10;
					if (super.keys == 262144) {
						playerInput.setAction(13);
					} else {
						playerInput.setAction(0);
					}
				}
			}
			break;
		// The third link records pending 3. Its stage-2 frame acts as in the other links, and its
		// last frame always returns to idle with pending cleared.
		case 13:
			if (phase == 0) {
				updateComboLink(playerSet, playerInput, enemySet, opponentInput);
			} else if (playerSet[0].getAnim() != 25) {
				playerSet[0].setAnim(25);
				playerInput.pending = 3;
			} else {
				if (playerSet[0].getStage() == 2) {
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
							comboTimer = 10;
							opponentInput.setAction(22);
							opponentInput.takeDamage(1);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							break;
						case 2:
							opponentInput.setAction(3);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 3:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							opponentKnockback = 4 * playerInput.getSpeed();
							opponentInput.setAction(23);
							opponentInput.takeDamage(1);
							playerInput.setAction(0);
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							playerHitEffectActive = true;
							hitCount = 0;
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							opponentInput.takeDamage(1);
							playerHitEffectActive = true;
							break;
						default:
							break;
						}
					} else {
						playerInput.state = 0;
						playerInput.pending = 0;
					}
				}
				// On the three-box frame a hit launches most opponents into state 23 with
				// knockback of 4 times this fighter's speed. pending is cleared so the next combo
				// starts from link 1.
				if (playerSet[0].getStage() == 3 && overlaps(playerSet[0], 1, enemySet[0], 0)) {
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
						playerInput.pending = 0;
						opponentKnockback = 4 * playerInput.getSpeed();
						opponentInput.state = 23;
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						opponentInput.takeDamage(1);
						break;
					case 2:
						opponentInput.setAction(3);
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						hitCount = 0;
						break;
					case 3:
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						hitCount = 0;
						break;
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 28:
						playerInput.pending = 0;
						opponentKnockback = 4 * playerInput.getSpeed();
						opponentInput.state = 23;
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						opponentInput.takeDamage(1);
						playerHitEffectActive = true;
						break;
					case 33:
					case 34:
					case 35:
					case 38:
						placeHitEffect(enemySet[0], playerInput.facingLeft);
						playerHitEffectActive = true;
						// Against states 33–38 this second contact deals 10 damage instead
						// of 1.
						opponentInput.takeDamage(10);
						break;
					default:
						break;
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
					playerInput.pending = 0;
				}
			}
			break;
		case 14:
			if (phase == 0) {
				// In phase 0 the rush needs a left-side shot from the HUD and returns to idle
				// without one. Frames below 4 keep scrollSnapshot current, frames 4 to 7 dash 30
				// per tick until contact, and later frames slide back 4. Four missed dash frames
				// cover 120 pixels.
				if (playerSet[0].getAnim() != 20) {
					if (hud.consumeLeftShot()) {
						playerSet[0].setAnim(20);
						flashCounter = 6;
						scrollSnapshot = baseX;
					} else {
						playerInput.state = 0;
					}
					break;
				}
				if (playerSet[0].getFrame() < 4) {
					scrollSnapshot = baseX;
				} else if (playerSet[0].getFrame() < 8) {
					if (playerSet[0].getStage() > 1) {
						if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
							playerInput.state = 15;
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							opponentInput.takeDamage(1);
							playerHitEffectActive = true;
						} else if (playerInput.facingLeft) {
							movePlayer(playerSet, enemySet, -30);
						} else {
							movePlayer(playerSet, enemySet, 30);
						}
					} else if (playerInput.facingLeft) {
						movePlayer(playerSet, enemySet, -30);
					} else {
						movePlayer(playerSet, enemySet, 30);
					}
				} else if (playerSet[0].getFrame() < playerSet[0].getFrameCount() - 1) {
					if (playerInput.facingLeft) {
						movePlayer(playerSet, enemySet, 4);
					} else {
						movePlayer(playerSet, enemySet, -4);
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
			} else {
				// Outside phase 0 the timing is the same, but the reaction depends on the
				// opponent's state. Most states take 1 damage and start the follow-up state 15
				// with the opponent in hit stun. A backing or guarding opponent makes the
				// animation skip ahead, and a rush meeting a rush knocks both fighters back.
				if (playerSet[0].getAnim() != 20) {
					if (hud.consumeLeftShot()) {
						playerSet[0].setAnim(20);
						flashCounter = 6;
						scrollSnapshot = baseX;
					} else {
						playerInput.state = 0;
					}
					break;
				}
				if (playerSet[0].getFrame() < 4) {
					scrollSnapshot = baseX;
				} else if (playerSet[0].getFrame() < 8) {
					if (playerSet[0].getStage() > 1) {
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
								placeHitEffect(enemySet[0], playerInput.facingLeft);
								opponentInput.takeDamage(1);
								hitCount += 1;  // combo
								playerHitEffectActive = true;
								break;
							case 2:
								opponentInput.setAction(3);
								// Against a backing opponent the animation jumps to frame 6, so
								// frames 4 and 5 of the dash are skipped if they have not played
								// yet.
								if (playerSet[0].getFrame() < 6) {
									playerSet[0].setFrame(6);
								}
								hitCount = 0;
								break;
							case 3:
								if (playerSet[0].getFrame() < 6) {
									playerSet[0].setFrame(6);
								}
								break;
							// When both fighters use this move, both go to state 23. opponentKnockback comes
							// from this fighter's speed and playerKnockback from the opponent's.
							case 14:
								opponentKnockback = 4 * playerInput.getSpeed();
								playerKnockback = 4 * opponentInput.getSpeed();
								playerInput.setAction(23);
								opponentInput.setAction(23);
								break;
							default:
								break;
							}
						} else if (playerInput.facingLeft) {
							movePlayer(playerSet, enemySet, -30);
						} else {
							movePlayer(playerSet, enemySet, 30);
						}
					} else if (playerInput.facingLeft) {
						movePlayer(playerSet, enemySet, -30);
					} else {
						movePlayer(playerSet, enemySet, 30);
					}
				} else if (playerSet[0].getFrame() < playerSet[0].getFrameCount() - 1) {
					if (playerInput.facingLeft) {
						movePlayer(playerSet, enemySet, 4);
					} else {
						movePlayer(playerSet, enemySet, -4);
					}
				}
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
			}
			break;
		case 15:
			if (phase == 0) {
				if (playerSet[0].getAnim() != 21) {
					playerSet[0].setAnim(21);
					flashCounter = 3;
				} else {
					if (playerSet[0].getStage() == 2) {
						if (overlaps(playerSet[0], 1, enemySet[0], 0)) {
							placeHitEffect(enemySet[0], playerInput.facingLeft);
							opponentInput.takeDamage(1);
							playerHitEffectActive = true;
						} else {
							playerInput.setAction(0);
						}
					}
					// Finishing the follow-up deals the opponent 10 damage, compared with 1 on
					// each contact.
					if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
						opponentInput.takeDamage(10);
						playerInput.state = 0;
						playerInput.pending = 0;
					}
				}
			} else {
				updateRushFollowUp(playerSet, playerInput, enemySet, opponentInput);
			}
			break;
		case 16:
			// Ground shots: state 16 fires playerShotType 1, 17 fires 2 and 18 fires 5, all from
			// animation 6 on its stage-2 frame. A projectile already in flight sends the fighter
			// straight back to idle.
			if (playerSet[0].getAnim() != 6) {
				if (!playerSet[1].active) {
					playerSet[0].setAnim(6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				// The playerShotType guard fires the shot once per attack. It also takes the
				// scroll snapshot that the projectile's first move is measured from.
				if (playerSet[0].getStage() == 2 && playerShotType != 1) {
					scrollSnapshot = baseX;
					playerShotType = 1;
				}
			}
			break;
		case 17:
			if (playerSet[0].getAnim() != 6) {
				if (!playerSet[1].active) {
					playerSet[0].setAnim(6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				if (playerSet[0].getStage() == 2 && playerShotType != 2) {
					scrollSnapshot = baseX;
					playerShotType = 2;
				}
			}
			break;
		case 18:
			if (playerSet[0].getAnim() != 6) {
				if (!playerSet[1].active) {
					playerSet[0].setAnim(6);
				} else {
					playerInput.state = 0;
				}
			} else {
				if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					playerInput.state = 0;
				}
				if (playerSet[0].getStage() == 2 && playerShotType != 5) {
					playerShotType = 5;
					scrollSnapshot = baseX;
				}
			}
			break;
		case 19:
			// The full-screen attack spends a left-side shot. Without one, or while a projectile
			// is out, the fighter goes back to idle.
			if (playerSet[0].getAnim() != 7) {
				if (!playerSet[1].active) {
					if (hud.consumeLeftShot()) {
						playerSet[0].setAnim(7);
						flashCounter = 6;
						scrollSnapshot = baseX;
					} else {
						playerInput.state = 0;
					}
				} else {
					playerInput.state = 0;
				}
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				// playerShotType is set to 9 only on the last frame, not on contact as in the other
				// attacks.
				playerShotType = 9;
				flashCounter = 6;
				playerInput.state = 0;
			}
			break;
		case 20:
			// Dash right. From its second tick the fighter moves 4 times its speed each tick, so a
			// speed of 3 gives 12. The last frame lands in idle on the ground or starts the fall
			// in the air.
			if (playerSet[0].getAnim() != 0) {
				playerSet[0].setAnim(0);
			} else {
				movePlayerPushing(playerSet, enemySet, playerInput.getSpeed() << 2);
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
			// Dash left. The move sits outside the animation check, so it starts on the first
			// tick; -speed << 2 is -4 times speed.
			if (playerSet[0].getAnim() != 1) {
				playerSet[0].setAnim(1);
			}
			movePlayerPushing(playerSet, enemySet, -playerInput.getSpeed() << 2);
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				if (playerSet[0].getY() < 164) {
					playerInput.state = 7;
				} else {
					playerInput.state = 0;
				}
			}
			break;
		case 22:
			// Hit stun: animation 8 plays once. The fighter then returns to idle, or enters
			// knockdown state 25 if its health is gone.
			if (playerSet[0].getAnim() != 8) {
				playerSet[0].setAnim(8);
			}
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				if (playerInput.getHealth() > 0) {
					playerInput.state = 0;
				} else {
					playerInput.setAction(25);
				}
			}
			break;
		case 23:
			// Launched arc, the reverse of the fall bands: y goes 164, 104, 89, 84, and then state
			// 27 takes over at the top. Each rising step drifts by playerKnockback, unless the
			// bodies touch on the two upper steps, which switches to knockdown 25 early.
			if (playerSet[0].getY() < 164) {
				if (playerSet[0].getY() < 104) {
					if (playerSet[0].getY() < 89) {
						playerInput.state = 27;
					} else {
						playerSet[0].move(0, -5);
						if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
							playerInput.setAction(25);
						} else {
							movePlayer(playerSet, enemySet, playerKnockback);
						}
					}
				} else {
					playerSet[0].move(0, -15);
					if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
						playerInput.setAction(25);
					} else {
						movePlayer(playerSet, enemySet, playerKnockback);
					}
				}
			} else {
				if (playerSet[0].getAnim() != 10) {
					playerSet[0].setAnim(10);
				}
				playerSet[0].move(0, -60);
				movePlayer(playerSet, enemySet, playerKnockback);
			}
			break;
		case 24:
			// Getting up: animation 16 plays once, then the fighter returns to idle.
			if (playerSet[0].getAnim() != 16) {
				playerSet[0].setAnim(16);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			break;
		case 25:
			// The knockdown fall uses the same height bands as state 7, with drift from
			// playerKnockback and extra separation pushes near the opponent. On the ground,
			// animation 9 plays once before getting up in state 24.
			if (playerSet[0].getY() >= 164) {
				playerSet[0].setY(164);
				if (playerSet[0].getAnim() != 9) {
					playerSet[0].setAnim(9);
				} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
					// Landing from a knockdown clears playerKnockback so later states do not keep
					// drifting.
					playerInput.state = 24;
					playerKnockback = 0;
				}
			} else if (playerSet[0].getY() <= 84) {
				// Touching the opponent reverses playerKnockback, so the fighter bounces away instead
				// of passing through.
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					playerKnockback = -playerKnockback;
				} else {
					movePlayer(playerSet, enemySet, playerKnockback);
				}
				playerSet[0].move(0, 5);
				// While distanceX is within 30 of zero on either side, the fighters are pushed 30
				// apart.
				if (distanceX(playerSet, enemySet) < 0) {
					if (distanceX(playerSet, enemySet) > -30) {
						if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
							playerKnockback = -playerKnockback;
						} else {
							movePlayer(playerSet, enemySet, -30);
						}
					}
				} else if (distanceX(playerSet, enemySet) < 30) {
					if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
						playerKnockback = -playerKnockback;
					} else {
						movePlayer(playerSet, enemySet, 30);
					}
				}
			} else if (playerSet[0].getY() <= 89) {
				if (playerSet[0].getAnim() != 12) {
					playerSet[0].setAnim(12);
				}
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					playerKnockback = -playerKnockback;
				} else {
					movePlayer(playerSet, enemySet, playerKnockback);
				}
				playerSet[0].move(0, 15);
				if (distanceX(playerSet, enemySet) < 0) {
					if (distanceX(playerSet, enemySet) > -30) {
						moveOpponent(enemySet, playerSet, 30);
					}
				} else if (distanceX(playerSet, enemySet) < 30) {
					moveOpponent(enemySet, playerSet, -30);
				}
			} else if (playerSet[0].getY() <= 104) {
				if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
					playerKnockback = -playerKnockback;
				} else {
					movePlayer(playerSet, enemySet, playerKnockback);
				}
				playerInput.offset = 0;
				playerSet[0].move(0, 60);
			}
			break;
		case 26:
			// Landing: animation 17 plays once, and meanwhile any overlap with the opponent is
			// resolved by moving one of the two apart.
			if (playerSet[0].getAnim() != 17) {
				playerSet[0].setAnim(17);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			if (overlaps(playerSet[0], 0, enemySet[0], 0)) {
				if (distanceX(playerSet, enemySet) < 0) {
					if (canMoveLeft(playerSet[0])) {
						// Separation distance is half of each width minus distanceX. Widths 20
						// and 30 with distanceX -5 give -10 - 15 + 5 = -20, so the player is
						// moved 20 to the left. If the player cannot move left, the enemy is
						// nudged by the negated amount instead.
						movePlayer(playerSet, enemySet, -playerSet[0].boxWidth(0) / 2 - enemySet[0].boxWidth(0) / 2 - distanceX(playerSet, enemySet));
					} else if (canMoveRight(enemySet[0])) {
						moveOpponent(enemySet, playerSet, -(-playerSet[0].boxWidth(0) / 2 - enemySet[0].boxWidth(0) / 2 - distanceX(playerSet, enemySet)));
					}
				} else {
					if (canMoveRight(playerSet[0])) {
						movePlayer(playerSet, enemySet, playerSet[0].boxWidth(0) / 2 + enemySet[0].boxWidth(0) / 2 - distanceX(playerSet, enemySet));
					} else if (canMoveLeft(enemySet[0])) {
						moveOpponent(enemySet, playerSet, -(playerSet[0].boxWidth(0) / 2 + enemySet[0].boxWidth(0) / 2 - distanceX(playerSet, enemySet)));
					}
				}
			}
			break;
		case 27:
			// Top of a launch: animation 11 plays once, then the knockdown fall of state 25 starts
			// with one drift step.
			if (playerSet[0].getAnim() != 11) {
				playerSet[0].setAnim(11);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 25;
				movePlayer(playerSet, enemySet, playerKnockback);
			}
			break;
		case 28:
			// Air idle at the top of a jump. Key 262144 picks air attack 8, 256 the falling shot
			// 10, and 128, 512 or 1024 the air shot 9; keys 4 and 8 drift or dash. The last frame
			// starts the fall.
			if (playerSet[0].getAnim() != 18) {
				playerSet[0].setAnim(18);
			}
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
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 20;
					} else {
						movePlayerPushing(playerSet, enemySet, playerInput.getSpeed());
					}
				} else {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					} else {
						movePlayerPushing(playerSet, enemySet, -playerInput.getSpeed());
					}
				}
			} else if (super.keys == 8) {
				if (playerInput.facingLeft) {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 21;
					} else {
						movePlayerPushing(playerSet, enemySet, -playerInput.getSpeed());
					}
				} else {
					if (super.keys == super.lastReleasedKey) {
						playerInput.state = 20;
					} else {
						movePlayerPushing(playerSet, enemySet, playerInput.getSpeed());
					}
				}
			}
			if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 7;
			}
			break;
		case 29:
			// State 29 only hands over to the knockdown fall.
			playerInput.state = 25;
			break;
		case 30:
			// Reflect stance: animation 19 plays once, then the fighter returns to idle. The shot
			// handlers test its box 1 on the stage-2 frame.
			if (playerSet[0].getAnim() != 19) {
				playerSet[0].setAnim(19);
			} else if (playerSet[0].getFrame() == playerSet[0].getFrameCount() - 1) {
				playerInput.state = 0;
			}
			break;
		case 39:
			if (playerSet[0].getAnim() != 23) {
				playerSet[0].setAnim(23);
			}
			break;
		default:
			break;
		}

		// The sprite facing is synced from facingLeft on every call (2 for left, 0 for right).
		if (playerInput.facingLeft) {
			playerSet[0].setTransform(Sprite.TRANS_MIRROR);
		} else {
			playerSet[0].setTransform(Sprite.TRANS_NONE);
		}
	}


	/**
	 * Runs one tick for one fighter. player and p are the fighter being driven; enemy and
	 * enemyState are its opponent. While both counts are positive, an AI block first picks actions
	 * from mode, phase and opponentWaitTicks. The switch then advances the current action's animation and
	 * movement. Ground Y is 164 and perch Y is 69.
	 */
	private void updateOpponent(final Sprite[] playerSet, final ActionState playerInput, final Sprite[] enemySet, final ActionState opponentInput)
	{
		if(playerInput.getHealth()>0&&opponentInput.getHealth()>0)
		{
			// Facing is refreshed only in idle state 0 and perch state 33. A tie in x counts as
			// facing left.
			if(opponentInput.state==0||opponentInput.state==33)
                opponentInput.facingLeft = enemySet[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX();
			if (mode == 0)
			{
				// Mode 0 ties each fight phase to an action group and a wait. Phase 3 uses group 0
				// and chooses every 30 ticks, phase 5 group 1 every 15, and phase 7 group 2 every
				// 15 from the perch. pickFromTable gets the signed distance, player x minus
				// opponent x, and a guard (3) held 30 ticks turns into backing off (2).
				if (phase == 3)
				{
					opponentInput.group = 0;
					opponentWaitTicks++;
					if (opponentInput.state == 0 && opponentWaitTicks >= 30)
					{
						opponentInput.state = opponentInput.pickFromTable(distanceX(playerSet, enemySet));
						opponentWaitTicks = 0;
					}
					if (opponentInput.state == 3 && opponentWaitTicks >= 30)
					{
						opponentInput.setAction(2);
						opponentWaitTicks = 0;
					}
				}
				else if (phase == 5)
				{
					opponentInput.group = 1;
					opponentWaitTicks++;
					if (opponentInput.state == 0 && opponentWaitTicks >= 15)
					{
						opponentInput.state = opponentInput.pickFromTable(distanceX(playerSet, enemySet));
						opponentWaitTicks = 0;
					}
					if (opponentInput.state == 3 && opponentWaitTicks >= 30)
					{
						opponentInput.setAction(2);
						opponentWaitTicks = 0;
					}
				}
				else if (phase == 7)
				{
					opponentInput.group = 2;
					opponentWaitTicks++;
					if (opponentInput.getHealth() > 0 && opponentInput.state == 33 && opponentWaitTicks >= 15)
					{
						opponentInput.state = opponentInput.pickFromTable(distanceX(playerSet, enemySet));
						opponentWaitTicks = 0;
						// In phase 7, a picked action 38 becomes 34 while the shot sprite is
						// active.
						if (enemySet[SPR_SHOT].active && opponentInput.state == 38)
						{
							opponentInput.setAction(34);
						}
					}
				}
				else if (phase == 4)
				{
					// The transition phases force the opponent back to idle, so it stands still
					// while phase 4, 6 or 8 runs.
					if (opponentInput.state != 0)
					{
						opponentInput.setAction(0);
					}
				}
				else if (phase == 6)
				{
					if (opponentInput.state != 0)
					{
						opponentInput.setAction(0);
					}
				}
				else if (phase == 8 && opponentInput.state != 0)
				{
					opponentInput.setAction(0);
				}
				// Action 28 is swapped for pickFromPool() before the switch in both modes.
				if (opponentInput.state == 28)
				{
					opponentInput.state = opponentInput.pickFromPool();
				}
			}
			else if (mode == 1)
			{
				if (phase == 3)
				{
					opponentInput.group = 0;
					if (opponentInput.state != 3)
						opponentWaitTicks++;
					// In mode 1 the counter pauses in state 3 here and is advanced by the guard
					// branch below instead. Level 3 waits 30 - 6 = 24 ticks. From level 8 on, 30 -
					// 16 = 14 is not above 15, so the wait stays at 15.
					if (opponentInput.state == 0)
					{
						// the waiting time shrinks as level grows, down to 15 ticks
						if (30 - (level << 1) > 15)
						{
							if (opponentWaitTicks >= 30 - (level << 1))
							{
								opponentInput.state = opponentInput.pickFromTable(distanceX(playerSet, enemySet));
								opponentWaitTicks = 0;
							}
						}
						else if (opponentWaitTicks >= 15)
						{
							opponentInput.state = opponentInput.pickFromTable(distanceX(playerSet, enemySet));
							opponentWaitTicks = 0;
						}
					}
					if (opponentInput.state == 3)
					{
						opponentWaitTicks++;
						if (opponentWaitTicks >= 30)
						{
							opponentInput.setAction(2);
							opponentWaitTicks = 0;
						}
					}
				}
				else if (phase == 8 && opponentInput.state != 0)
				{
					opponentInput.setAction(0);
				}
				if (opponentInput.state == 28)
				{
					opponentInput.state = opponentInput.pickFromPool();
				}
			}
		}
		switch (opponentInput.state)
		{
			case 0:
			{
				// Idle: an airborne opponent starts falling (7), a group-2 opponent climbs back to
				// the perch (31), and otherwise animation 5 plays.
				if (enemySet[SPR_BODY].getY() < 164) // still in the air
				{
					opponentInput.setAction(7);
				}
				else
				{
					if (opponentInput.getHealth() > 0)
					{
                        if (opponentInput.group == 2)
						{
							opponentInput.setAction(31);
						}
						else if (enemySet[SPR_BODY].getAnim() != 5)
						{
							enemySet[SPR_BODY].setAnim(5);
						}
					}
					else
					{
						// A beaten opponent idles on the ground until the player has landed too,
						// and then advances the phase. Group 0 goes to phase 4 in mode 0 or 8 in
						// mode 1, group 1 goes to 6, and group 2 goes to 8.
						if (enemySet[SPR_BODY].getAnim() != 5)
						{
							enemySet[SPR_BODY].setAnim(5);
						}
						if (playerSet[SPR_BODY].getY() >= 164)
						{
                            if(opponentInput.group==0)
							{
								if (mode == 0)
								{
									phase = 4;
								}
								else if (mode == 1)
								{
									phase = 8;
								}
							}
							else if(opponentInput.group==1)
							{
								phase = 6;
							}
							else if (opponentInput.group == 2 && phase != 8)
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
				// Walking: animation 4, then a step of +speed per tick until the bodies touch,
				// which turns the walk into backing off. The last frame returns to idle.
				if (enemySet[SPR_BODY].getAnim() != 4)
				{
					enemySet[SPR_BODY].setAnim(4);
				}
				else
				{
					if (opponentInput.facingLeft)
					{
						if (!overlaps(enemySet[SPR_BODY], 0, playerSet[SPR_BODY], 0))
						{
							moveOpponent(enemySet, playerSet, opponentInput.getSpeed());
						}
						else
						{
							opponentInput.setAction(2);
						}
					}
					else
					{
						if (!overlaps(enemySet[SPR_BODY], 0, playerSet[SPR_BODY], 0))
						{
							moveOpponent(enemySet, playerSet, opponentInput.getSpeed());
						}
						else
						{
							opponentInput.setAction(2);
						}
					}
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
			}
			break;
			case 2:
			{
				// Backing off moves -speed twice per tick from the second tick on, whichever way
				// the opponent faces.
				if (enemySet[SPR_BODY].getAnim() != 4)
				{
					enemySet[SPR_BODY].setAnim(4);
				}
				else
				{
					if (opponentInput.facingLeft)
					{
						moveOpponent(enemySet, playerSet, -opponentInput.getSpeed());
						moveOpponent(enemySet, playerSet, -opponentInput.getSpeed());
					}
					else
					{
						moveOpponent(enemySet, playerSet, -opponentInput.getSpeed());
						moveOpponent(enemySet, playerSet, -opponentInput.getSpeed());
					}
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
			}
			break;
			case 3:
			{
				if (enemySet[SPR_BODY].getAnim() != 13)
				{
					enemySet[SPR_BODY].setAnim(13);
				}
				// playerState must be set before action 3 runs, or this line throws
				// NullPointerException. The hold ends only when playerHitEffectActive is false, the shot is
				// not active and the player's pending is 0.
				if (!playerHitEffectActive && !playerSprites[SPR_SHOT].active && playerState.pending == 0)
				{
					opponentInput.state = 0;
				}
			}
			break;
			case 4:
				// Jumps use the same rise bands as the player's and end in air-idle state 28.
				GameScreen.updateJumpRise(enemySet, opponentInput);
				break;
			case 5:
			{
				GameScreen.updateJumpRise(enemySet, opponentInput);
				// The velocity is twice the step and is applied twice, so the fighter moves four
				// steps per tick. A step of 4 gives velocity 8 and 16 units of movement.
				if(opponentInput.facingLeft)
					opponentInput.offset = opponentInput.getSpeed() << 1;
				else
					opponentInput.offset = opponentInput.getSpeed() << 1;
				moveOpponent(enemySet, playerSet, opponentInput.offset);
				moveOpponent(enemySet, playerSet, opponentInput.offset);
			}
			break;
			case 6:
			{
				GameScreen.updateJumpRise(enemySet, opponentInput);
				// Unary minus binds before the shift, so a step of 4 gives velocity −8.
				if(opponentInput.facingLeft)
					opponentInput.offset = -opponentInput.getSpeed() << 1;
				else
					opponentInput.offset = -opponentInput.getSpeed() << 1;
				moveOpponent(enemySet, playerSet, opponentInput.offset);
				moveOpponent(enemySet, playerSet, opponentInput.offset);
			}
			break;
			case 7:
			{
				// The opponent's fall differs from the player's at the last band: the 60-pixel
				// drop itself sets landing state 26, so the y 164 branch only snaps the position.
				if (enemySet[SPR_BODY].getY() >= 164)
				{
					enemySet[SPR_BODY].setY(164);
				}
				else if (enemySet[SPR_BODY].getY() <= 84)
				{
					moveOpponent(enemySet, playerSet, opponentInput.offset);
					enemySet[SPR_BODY].move(0, 5);
				}
				else if (enemySet[SPR_BODY].getY() <= 89)
				{
					if (enemySet[SPR_BODY].getAnim() != 2)
					{
						enemySet[SPR_BODY].setAnim(2);
					}
					moveOpponent(enemySet, playerSet, opponentInput.offset);
					enemySet[SPR_BODY].move(0, 15);
				}
				else if (enemySet[SPR_BODY].getY() <= 104)
				{
					moveOpponent(enemySet, playerSet, opponentInput.offset);
					opponentInput.offset = 0;
					enemySet[SPR_BODY].move(0, 60);
					opponentInput.state = 26;
				}
			}
			break;
			case 8:
			{
				// The opponent's air attack only plays animation 15 and then falls; this case has
				// no hit check.
				if (enemySet[SPR_BODY].getAnim() != 15)
				{
					enemySet[SPR_BODY].setAnim(15);
				}
				else
				{
					if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.state = 7;
					}
				}
			}
			break;
			case 9:
			{
				// The first tick only starts animation 22 and breaks, so frame and stage checks
				// begin on the next tick. At stage 2 it records opponentShotType 3 and resets scrollSnapshot
				// to baseX. The inequality guard keeps this from repeating while the stage lasts.
				if (enemySet[SPR_BODY].getAnim() != 22)
				{
					enemySet[SPR_BODY].setAnim(22);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 7;
				}
				if ((enemySet[SPR_BODY].getStage() == 2) && (opponentShotType != 3))
				{
					scrollSnapshot = baseX;
					opponentShotType = 3;
				}
			}
			break;
			case 10:
			{
				if (enemySet[SPR_BODY].getAnim() != 3)
				{
					enemySet[SPR_BODY].setAnim(3);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 7;
				}
				if ((enemySet[SPR_BODY].getStage() == 2) && (opponentShotType != 4))
				{
					scrollSnapshot = baseX;
					opponentShotType = 4;
				}
			}
			break;
			case 11:
			{
				// The opponent's three links (11, 12 and 13) chain on their last frames without
				// any key, and each records pending 1.
				if (enemySet[SPR_BODY].getAnim() != 14)
				{
					enemySet[SPR_BODY].setAnim(14);
					opponentInput.pending = 1;
					break;
				}
				if (enemySet[SPR_BODY].getStage() == 2)
				{
					if (overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
					{
						// In most enemy states the hit sends the enemy to 22. From 2 the enemy
						// goes to 3, and the player drops to idle unless keys is exactly
						// 262144. In states 4–10 or 28 the enemy goes to 23, playerKnockback
						// becomes four steps, and the player returns to 0. Perched states 33–38
						// only get count 1.
						switch (playerInput.state)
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
								playerInput.setAction(22);
								playerInput.takeDamage(1);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 2:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								playerInput.setAction(3);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 3:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								playerKnockback = 4 * opponentInput.getSpeed();
								playerInput.setAction(23);
								playerInput.takeDamage(1);
								opponentInput.setAction(0);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								playerInput.takeDamage(1);
								opponentHitEffectActive = true;
								break;
							default:
								break;
						}
					}
					else
					{
						opponentInput.state = 0;
						opponentInput.pending = 0;
					}
				}
				// The link hands over to the next one on its last frame whether or not it hit.
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.setAction(12);
				}
			}
			break;
			case 12:
			{
				if (enemySet[SPR_BODY].getAnim() != 24)
				{
					enemySet[SPR_BODY].setAnim(24);
					opponentInput.pending = 1;
					break;
				}
				if (enemySet[SPR_BODY].getStage() == 2)
				{
					if (overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
					{
						switch (playerInput.state)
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
								playerInput.setAction(22);
								playerInput.takeDamage(1);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 2:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								playerInput.setAction(3);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 3:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								playerKnockback = 4 * opponentInput.getSpeed();
								playerInput.setAction(23);
								playerInput.takeDamage(1);
								opponentInput.setAction(0);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								playerInput.takeDamage(1);
								opponentHitEffectActive = true;
								break;
							default:
								break;
						}
					}
					else
					{
						opponentInput.state = 0;
						opponentInput.pending = 0;
					}
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.setAction(13);
				}
			}
			break;
			case 13:
			{
				if (enemySet[SPR_BODY].getAnim() != 25)
				{
					enemySet[SPR_BODY].setAnim(25);
					opponentInput.pending = 1;
					break;
				}
				if (enemySet[SPR_BODY].getStage() == 2)
				{
					if (overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
					{
						switch (playerInput.state)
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
								playerInput.setAction(22);
								playerInput.takeDamage(1);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 2:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								playerInput.setAction(3);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 3:
								if (keys != 262144)
								{
									opponentInput.setAction(0);
									opponentInput.pending = 0;
								}
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
							case 28:
								playerKnockback = 4 * opponentInput.getSpeed();
								playerInput.setAction(23);
								playerInput.takeDamage(1);
								opponentInput.setAction(0);
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								opponentHitEffectActive = true;
								break;
							case 33:
							case 34:
							case 35:
							case 38:
								placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
								playerInput.takeDamage(1);
								opponentHitEffectActive = true;
								break;
							default:
								break;
						}
					}
					else
					{
						opponentInput.state = 0;
						opponentInput.pending = 0;
					}
				}
				// On link 3's three-box frame a hit launches the player into state 23, with
				// knockback of 4 times the opponent's speed.
				if (enemySet[SPR_BODY].getStage() == 3 && overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
				{
					switch (playerInput.state)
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
							opponentInput.pending = 0;
							playerKnockback = 4 * opponentInput.getSpeed();
							playerInput.state = 23;
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							opponentHitEffectActive = true;
							playerInput.takeDamage(1);
							break;
						case 2:
							playerInput.setAction(3);
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							opponentHitEffectActive = true;
							break;
						case 3:
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							opponentHitEffectActive = true;
							break;
						case 4:
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
						case 10:
						case 28:
							opponentInput.pending = 0;
							playerKnockback = 4 * opponentInput.getSpeed();
							playerInput.state = 23;
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							playerInput.takeDamage(1);
							opponentHitEffectActive = true;
							break;
						case 33:
						case 34:
						case 35:
						case 38:
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							opponentHitEffectActive = true;
							playerInput.takeDamage(10);
							break;
						default:
							break;
					}
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
			}
			break;
			case 14:
			{
				if (enemySet[SPR_BODY].getAnim() != 20)
				{
					// The opponent's rush spends a right-side shot from the HUD. With none left it
					// returns to idle.
					boolean fire = hud.consumeRightShot();
					if (fire)
					{
						enemySet[SPR_BODY].setAnim(20);
						flashCounter = 6;
						scrollSnapshot = baseX;
					}
					else
					{
						opponentInput.state = 0;
					}
					break;
				}
				// Hits count only on frames 4 to 7, and only once the stage is above 1. A labelled
				// break leaves the block without the jump to frame 6. The plain breaks for enemy
				// actions 2 and 3 fall through to that jump, so those two reactions skip the
				// animation ahead. With no hit, frames 4 to 7 nudge −30 when facing left and +30
				// otherwise. Frames 8 up to the second-last nudge +4 when facing left and −4
				// otherwise.
				hitCheck:
				{
					if (enemySet[SPR_BODY].getFrame() >= 4)
					{
						if (enemySet[SPR_BODY].getFrame() < 8)
						{
							if (enemySet[SPR_BODY].getStage() > 1)
							{
								if (overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
								{
									switch (playerInput.state)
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
											opponentInput.state = 15;
											placeOpponentHitEffect(playerSet[SPR_BODY], playerInput.facingLeft);
											playerInput.takeDamage(1);
											opponentHitEffectActive = true;
											break hitCheck;
										case 2:
											if (enemySet[SPR_BODY].getFrame() < 6)
											{
												enemySet[SPR_BODY].setFrame(6);
											}
											playerInput.setAction(3);
											break;
										case 3:
											break;
										case 14:
											// Both fighters go into action 23. opponentKnockback, the drift
											// for the arc, becomes four times the enemy's step.
											opponentKnockback = 4 * playerInput.getSpeed();
											playerKnockback = 4 * opponentInput.getSpeed();
											playerInput.setAction(23);
											opponentInput.setAction(23);
											break hitCheck;
										case 33:
										case 34:
										case 35:
										case 38:
											placeHitEffect(playerSet[SPR_BODY], playerInput.facingLeft);
											playerInput.takeDamage(1);
											playerHitEffectActive = true;
											break hitCheck;
										default:
											break hitCheck;
									}
									if (enemySet[SPR_BODY].getFrame() < 6)
									{
										enemySet[SPR_BODY].setFrame(6);
									}
								}
								else
								{
									if(opponentInput.facingLeft)
										moveOpponent(enemySet, playerSet, -(3 * 10));
									else
										moveOpponent(enemySet, playerSet, 3 * 10);
								}
							}
							else
							{
								if(opponentInput.facingLeft)
									moveOpponent(enemySet, playerSet, -(3 * 10));
								else
									moveOpponent(enemySet, playerSet, 3 * 10);
							}
						}
						else
						{
							if (enemySet[SPR_BODY].getFrame() < enemySet[SPR_BODY].getFrameCount() - 1)
							{
								if (opponentInput.facingLeft)
									moveOpponent(enemySet, playerSet, 4);
								else
									moveOpponent(enemySet, playerSet, -4);
							}
						}
					}
				}
				// The last frame ends the rush whichever path the hit check took.
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
			}
			break;
			case 15:
			{
				// Rush follow-up for the opponent. The first tick sets animation 21 and a
				// three-paint flash. On a two-box frame a hit puts the player in hit stun, and a
				// miss ends the follow-up.
				if (enemySet[SPR_BODY].getAnim() != 21)
				{
					enemySet[SPR_BODY].setAnim(21);
					flashCounter = 3;
				}
				else
				{
					if (enemySet[SPR_BODY].getStage() == 2)
					{
						if (overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
						{
							placeOpponentHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
							playerInput.takeDamage(1);
							opponentHitEffectActive = true;
							playerInput.state = 22;
						}
						else
						{
							opponentInput.setAction(0);
						}
					}
					// A stage 3 hit places the hit effect on the enemy, sets count 10 and sends the enemy into 23.
					if (enemySet[SPR_BODY].getStage() == 3 && overlaps(enemySet[SPR_BODY], 1, playerSet[SPR_BODY], 0))
					{
                        placeHitEffect(playerSet[SPR_BODY], opponentInput.facingLeft);
						playerInput.takeDamage(10);
						opponentHitEffectActive = true;
						playerKnockback = 4 * opponentInput.getSpeed();
						playerInput.state = 23;
						opponentInput.pending = 0;
					}
					if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.state = 0;
						opponentInput.pending = 0;
					}
				}
			}
			break;
			case 16:
			{
				// Ground shots 16 and 17 fire opponentShotType 1 and 2 on the stage-2 frame.
				// Unlike the player's, they do not check whether a projectile is already out.
				if (enemySet[SPR_BODY].getAnim() != 6)
				{
					enemySet[SPR_BODY].setAnim(6);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				if (enemySet[SPR_BODY].getStage() == 2 && opponentShotType != 1)
				{
					scrollSnapshot = baseX;
					opponentShotType = 1;
				}
			}
			break;
			case 17:
			{
				if (enemySet[SPR_BODY].getAnim() != 6)
				{
					enemySet[SPR_BODY].setAnim(6);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				if (enemySet[SPR_BODY].getStage() == 2 && opponentShotType != 2)
				{
					scrollSnapshot = baseX;
					opponentShotType = 2;
				}
			}
			break;
			case 18:
			{
				if (enemySet[SPR_BODY].getAnim() != 6)
				{
					enemySet[SPR_BODY].setAnim(6);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				// Action 18 fires opponentShotType 8 only in group 2. In other groups it only
				// plays animation 6.
				if (enemySet[SPR_BODY].getStage() == 2 && opponentInput.group == 2 && opponentShotType != 8)
				{
					opponentShotType = 8;
					scrollSnapshot = baseX;
				}
			}
			break;
			case 19:
			{
				// The opponent's full-screen attack spends a right-side shot and fires type 9 on
				// its last frame.
				if(enemySet[SPR_BODY].getAnim()!=7)
				{
                    if (hud.consumeRightShot())
					{
						enemySet[SPR_BODY].setAnim(7);
						flashCounter = 6;
						scrollSnapshot = baseX;
					}
					else
					{
						opponentInput.state = 0;
					}
				}
				else
				{
					// The last frame records opponentShotType 9 and sets flash again.
					if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentShotType = 9;
						flashCounter = 6;
						scrollSnapshot = baseX;
						opponentInput.state = 0;
					}
				}
			}
			break;
			case 20:
			{
				// Dash right at 4 times speed. It ends in idle on the ground or in the fall when
				// airborne.
				if(enemySet[SPR_BODY].getAnim()!=0)
				{
					enemySet[SPR_BODY].setAnim(0);
				}
				moveOpponent(enemySet, playerSet, opponentInput.getSpeed() << 2);
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					if (enemySet[SPR_BODY].getY() == 164)
					{
						opponentInput.state = 0;
					}
					else
					{
						opponentInput.state = 7;
					}
				}
			}
			break;
			case 21:
			{
				// Dash left. Touching the player switches it to the right dash instead.
				if (enemySet[SPR_BODY].getAnim() != 1)
				{
					enemySet[SPR_BODY].setAnim(1);
				}
				if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
				{
					opponentInput.setAction(20);
				}
				else
				{
					// −opponentInput.getSpeed() << 2 equals −4·step.
					moveOpponent(enemySet, playerSet, -opponentInput.getSpeed() << 2);
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					if (enemySet[SPR_BODY].getY() < 164)
					{
						opponentInput.state = 7;
					}
					else
					{
						opponentInput.state = 0;
					}
				}
			}
			break;
			case 22:
			{
				// Hit stun: animation 8 plays once, then knockdown 25 if health is below 0,
				// otherwise idle.
				if (enemySet[SPR_BODY].getAnim() != 8)
				{
					enemySet[SPR_BODY].setAnim(8);
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					if (opponentInput.getHealth() < 0)
					{
						opponentInput.setAction(25);
					}
					else
					{
						opponentInput.state = 0;
					}
				}
			}
			break;
			case 23:
			{
				// Launched arc seen from the opponent's side: y goes 164, 104, 89, 84, then state
				// 27. Touching the player on the last rising step switches to knockdown 25 early.
				if (enemySet[SPR_BODY].getY() >= 164)
				{
					if (enemySet[SPR_BODY].getAnim() != 10)
					{
						enemySet[SPR_BODY].setAnim(10);
					}
					enemySet[SPR_BODY].move(0, -60);
					moveOpponent(enemySet, playerSet, opponentKnockback);
				}
				else if (enemySet[SPR_BODY].getY() >= 104)
				{
					enemySet[SPR_BODY].move(0, -15);
					moveOpponent(enemySet, playerSet, opponentKnockback);
				}
				else if (enemySet[SPR_BODY].getY() >= 89)
				{
					enemySet[SPR_BODY].move(0, -5);
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentInput.setAction(25);
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
				}
				else
				{
					opponentInput.state = 27;
				}
			}
			break;
			case 24:
			{
				if (enemySet[SPR_BODY].getAnim() != 16)
				{
					enemySet[SPR_BODY].setAnim(16);
				}
				else if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				// push the two fighters apart when they overlap
				if (overlaps(enemySet[SPR_BODY], 0, playerSet[SPR_BODY], 0))
				{
					// The shift is the sum of the two half-extents minus distanceX(enemySet,
					// playerSet). With extents 40 and 30 and distanceX −10, the nudge is −20 − 15 +
					// 10 = −25. The halves use integer division, so odd extents round down. If the
					// opponent cannot move, the player takes the negated shift instead.
					if (distanceX(enemySet, playerSet) < 0)
					{
						if (canMoveLeft(enemySet[SPR_BODY]))
						{
							moveOpponent(enemySet, playerSet, -enemySet[SPR_BODY].boxWidth(0) / 2 - playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet));
						}
						else if (GameScreen.canMoveRight(playerSet[SPR_BODY]))
						{
							movePlayer(playerSet, enemySet, -(-enemySet[SPR_BODY].boxWidth(0) / 2 - playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet)));
						}
					}
					else
					{
						if (GameScreen.canMoveRight(enemySet[SPR_BODY]))
						{
							moveOpponent(enemySet, playerSet, enemySet[SPR_BODY].boxWidth(0) / 2 + playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet));
						}
						else if (canMoveLeft(playerSet[SPR_BODY]))
						{
							movePlayer(playerSet, enemySet, -(enemySet[SPR_BODY].boxWidth(0) / 2 + playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet)));
						}
					}
				}
			}
			break;
			case 25:
			{
				if (enemySet[SPR_BODY].getY() >= 164)
				{
					enemySet[SPR_BODY].setY(164);
					if (enemySet[SPR_BODY].getAnim() != 9)
					{
						enemySet[SPR_BODY].setAnim(9);
					}
					else
					{
						if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
						{
							// opponentKnockback is cleared on landing so the drift does not carry into action
							// 24.
							opponentKnockback = 0;
							opponentInput.state = 24;
						}
					}
				}
				else if (enemySet[SPR_BODY].getY() <= 84)
				{
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentKnockback = -opponentKnockback;
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
					enemySet[SPR_BODY].move(0, 5);
				}
				else if (enemySet[SPR_BODY].getY() <= 89)
				{
					if (enemySet[SPR_BODY].getAnim() != 12)
					{
						enemySet[SPR_BODY].setAnim(12);
					}
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentKnockback = -opponentKnockback;
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
					enemySet[SPR_BODY].move(0, 15);
				}
				else if (enemySet[SPR_BODY].getY() <= 104)
				{
					moveOpponent(enemySet, playerSet, opponentKnockback);
					opponentInput.offset = 0;
					enemySet[SPR_BODY].move(0, 60);
				}
			}
			break;
			case 26:
			{
				// Landing: animation 17 plays once. Overlaps are resolved by pushing the opponent,
				// or the player when the opponent is at the edge.
				if (enemySet[SPR_BODY].getAnim() != 17)
				{
					enemySet[SPR_BODY].setAnim(17);
				}
				else if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				if (overlaps(enemySet[SPR_BODY], 0, playerSet[SPR_BODY], 0))
				{
					if (distanceX(enemySet, playerSet) < 0)
					{
						if (canMoveLeft(enemySet[SPR_BODY]))
						{
							moveOpponent(enemySet, playerSet, -enemySet[SPR_BODY].boxWidth(0) / 2 - playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet));
						}
						else if (GameScreen.canMoveRight(playerSet[SPR_BODY]))
						{
							movePlayer(playerSet, enemySet, -(-enemySet[SPR_BODY].boxWidth(0) / 2 - playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet)));
						}
					}
					else
					{
						if (GameScreen.canMoveRight(enemySet[SPR_BODY]))
						{
							moveOpponent(enemySet, playerSet, enemySet[SPR_BODY].boxWidth(0) / 2 + playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet));
						}
						else if (canMoveLeft(playerSet[SPR_BODY]))
						{
							movePlayer(playerSet, enemySet, -(enemySet[SPR_BODY].boxWidth(0) / 2 + playerSet[SPR_BODY].boxWidth(0) / 2 - distanceX(enemySet, playerSet)));
						}
					}
				}
			}
			break;
			case 27:
			{
				// Top of a launch: animation 11 plays once, then the knockdown fall 25 starts with
				// one drift step.
				if (enemySet[SPR_BODY].getAnim() != 11)
				{
					enemySet[SPR_BODY].setAnim(11);
				}
				else
				{
					if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.state = 25;
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
				}
			}
			break;
			case 28:
			{
				// Reached when the AI has not swapped 28 for a pickFromPool choice. It plays
				// animation 18 and then falls.
				if (enemySet[SPR_BODY].getAnim() != 18)
				{
					enemySet[SPR_BODY].setAnim(18);
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 7;
				}
			}
			break;
			case 29:
			{
				// Unlike 25, landing here keeps opponentKnockback. An overlap in the 89 and 104 bands restarts
				// action 29 rather than reversing the drift.
				if (enemySet[SPR_BODY].getY() >= 164)
				{
					enemySet[SPR_BODY].setY(164);
					if (enemySet[SPR_BODY].getAnim() != 9)
					{
						enemySet[SPR_BODY].setAnim(9);
					}
					else
					{
						if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
						{
							opponentInput.state = 24;
						}
					}
				}
				else if (enemySet[SPR_BODY].getY() <= 84)
				{
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentKnockback = -opponentKnockback;
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
					enemySet[SPR_BODY].move(0, 5);
				}
				else if (enemySet[SPR_BODY].getY() <= 89)
				{
					if (enemySet[SPR_BODY].getAnim() != 12)
					{
						enemySet[SPR_BODY].setAnim(12);
					}
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentInput.setAction(29);
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
					enemySet[SPR_BODY].move(0, 15);
				}
				else if (enemySet[SPR_BODY].getY() <= 104)
				{
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentInput.setAction(29);
					}
					else
					{
						moveOpponent(enemySet, playerSet, opponentKnockback);
					}
					opponentInput.offset = 0;
					enemySet[SPR_BODY].move(0, 60);
				}
			}
			break;
			case 30:
			{
				// Reflect stance for the opponent: animation 19 plays once, then it returns to
				// idle.
				if(enemySet[SPR_BODY].getAnim()!= 19)
				{
					enemySet[SPR_BODY].setAnim(19);
				}
				else
				{
					if(enemySet[SPR_BODY].getFrame()==enemySet[SPR_BODY].getFrameCount()-1)
						opponentInput.state = 0;
				}
			}
			break;
            case 31:
			{
				// From the ground this climbs 10 per tick with animation 18. Going from 164 to 84
				// takes eight ticks, and the ninth snaps y to the perch height 69 and enters perch
				// idle 33.
				if (enemySet[SPR_BODY].getY() == 69)
				{
					if (enemySet[SPR_BODY].getAnim() != 5)
					{
						enemySet[SPR_BODY].setAnim(5);
					}
					opponentInput.facingLeft = enemySet[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX();
				}
				if (enemySet[SPR_BODY].getY() > 84)
				{
					enemySet[SPR_BODY].move(0, -10);
					if (enemySet[SPR_BODY].getAnim() != 18)
					{
						enemySet[SPR_BODY].setAnim(18);
					}
				}
				else if (enemySet[SPR_BODY].getY() > 69)
				{
					enemySet[SPR_BODY].setY(69);
					if (enemySet[SPR_BODY].getAnim() != 5)
					{
						enemySet[SPR_BODY].setAnim(5);
					}
					opponentInput.setAction(33);
				}
			}
			break;
			case 32:
			{
				// Dropping from the perch: 10 pixels per tick with animation 12 until y 164, then
				// knockdown state 25.
				if (enemySet[SPR_BODY].getY() < 164)
				{
					enemySet[SPR_BODY].move(0, 10);
					if (enemySet[SPR_BODY].getAnim() != 12)
					{
						enemySet[SPR_BODY].setAnim(12);
					}
				}
				else
				{
					enemySet[SPR_BODY].setY(164);
					opponentInput.setAction(25);
				}
			}
			break;
			case 33:
			{
				// Perch idle keeps facing the player while exactly at y 69. It climbs back through
				// 31 if moved off that height, and drops through 32 once its health is gone.
				if (opponentInput.getHealth() > 0)
				{
					if (enemySet[SPR_BODY].getY() == 69)
					{
						if (enemySet[SPR_BODY].getAnim() != 5)
						{
							enemySet[SPR_BODY].setAnim(5);
						}
                        opponentInput.facingLeft = enemySet[SPR_BODY].getX() >= playerSprites[SPR_BODY].getX();
					}
					else
					{
						opponentInput.setAction(31);
					}
				}
				else
				{
					opponentInput.setAction(32);
				}
			}
			break;
			case 34:
			{
				// Perch slides: 34 moves 10 left per tick and 35 moves 10 right. Touching the
				// player swaps direction, and the last frame returns to perch idle.
				if (enemySet[SPR_BODY].getAnim() != 0)
				{
					enemySet[SPR_BODY].setAnim(0);
				}
				else
				{
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentInput.setAction(35);
					}
					else if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.setAction(33);
					}
					else
					{
						moveOpponent(enemySet, playerSet, -10);
					}
				}
			}
			break;
			case 35:
			{
				if (enemySet[SPR_BODY].getAnim() != 0)
				{
					enemySet[SPR_BODY].setAnim(0);
				}
				else
				{
					if (overlaps(playerSet[SPR_BODY], 0, enemySet[SPR_BODY], 0))
					{
						opponentInput.setAction(34);
					}
					else if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.setAction(33);
					}
					else
					{
						moveOpponent(enemySet, playerSet, 10);
					}
				}
			}
			break;
			case 36:
			{
				// Action 36 fires opponentShotType 6 and returns to idle. Action 37, an air move
				// ending in a fall, fires 7.
				if (enemySet[SPR_BODY].getAnim() != 6)
				{
					enemySet[SPR_BODY].setAnim(6);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 0;
				}
				if (enemySet[SPR_BODY].getStage() == 2 && opponentShotType != 6)
				{
					scrollSnapshot = baseX;
					opponentShotType = 6;
				}
			}
			break;
			case 37:
			{
				if (enemySet[SPR_BODY].getAnim() != 3)
				{
					enemySet[SPR_BODY].setAnim(3);
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 7;
				}
				if (enemySet[SPR_BODY].getStage() == 2 && opponentShotType != 7)
				{
					scrollSnapshot = baseX;
					opponentShotType = 7;
				}
			}
			break;
			case 38:
			{
				// Action 38 starts only while opponentShotType is still 0. Otherwise the fighter
				// returns to perch action 33.
				if (enemySet[SPR_BODY].getAnim() != 6)
				{
					if (opponentShotType == 0)
					{
						enemySet[SPR_BODY].setAnim(6);
					}
					else
					{
						opponentInput.setAction(33);
					}
					break;
				}
				if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
				{
					opponentInput.state = 33;
				}
				if (enemySet[SPR_BODY].getStage() == 2 && opponentShotType != 8)
				{
					scrollSnapshot = baseX;
					opponentShotType = 8;
				}
			}
			break;
			case 39:
			{
				// Action 39 plays animation 23 once and returns to idle.
				if (enemySet[SPR_BODY].getAnim() != 23)
				{
					enemySet[SPR_BODY].setAnim(23);
				}
				else
				{
					if (enemySet[SPR_BODY].getFrame() == enemySet[SPR_BODY].getFrameCount() - 1)
					{
						opponentInput.setAction(0);
					}
				}
			}
			break;
			default:
				break;
		}
		// The flip is applied after the switch, so a facing change made this tick shows at once.
		// Flip 2 is used for facing left and 0 otherwise.
		if (opponentInput.facingLeft)
		{
			enemySet[SPR_BODY].setTransform(Sprite.TRANS_MIRROR);
		}
		else
		{
			enemySet[SPR_BODY].setTransform(Sprite.TRANS_NONE);
		}
	}


    public final void paint(Graphics g) {
        // Every paint first clears the canvas to white, so states that draw nothing else show a
        // blank screen.
        g.setFont(font);
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        switch (currentScreen) {
            // States 0 and 1 draw only the white background and each advances one state per paint,
            // so the menu appears on the third paint with stepCounter cleared.
            case 0:
                stepCounter = 0;
                currentScreen = 1;
                return;
            case 1:
                stepCounter = 0;
                currentScreen = 2;
                return;
            case 2:
                // The menu background is optional. menuImage and menuCursorImage are read without
                // checks, so state 1's loading must have produced them.
                if (menuBgImage != null) {
                    g.drawImage(menuBgImage, 0, 0, 0);
                }
                // Wraps the selection over lastMenuIndex + 1 rows. Any negative index jumps to
                // the last row, and an index past the end wraps to the top.
                if (currentMenuIndex < 0) {
                    currentMenuIndex = lastMenuIndex;
                } else {
                    currentMenuIndex %= lastMenuIndex + 1;
                }
                // Cursor halves on both sides of the selected menu row
                g.setClip(88 - menuImage.getWidth() / 2 - menuCursorImage.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (lastMenuIndex + 1)) - 5,
                        menuCursorImage.getWidth() / 2, menuCursorImage.getHeight());
                // menuCursorImage holds both cursor halves side by side, and each is clipped to half its
                // width. Rows are menuImage height / (lastMenuIndex + 1) apart: a 140 px panel
                // gives 20 px rows, so row 3 sits at 137 - 70 + 60 - 5 = 122.
                g.drawImage(menuCursorImage, 88 - menuImage.getWidth() / 2 - menuCursorImage.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (lastMenuIndex + 1)) - 5, 0);
                g.setClip(88 + menuImage.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (lastMenuIndex + 1)) - 5,
                        menuCursorImage.getWidth() / 2, menuCursorImage.getHeight());
                g.drawImage(menuCursorImage, 88 + menuImage.getWidth() / 2 - menuCursorImage.getWidth() / 2,
                        137 - menuImage.getHeight() / 2 + currentMenuIndex * (menuImage.getHeight() / (lastMenuIndex + 1)) - 5, 0);
                // The clip is reset to a fixed 176 × 204 area, the size the menu, fight and
                // overlays are all laid out for.
                g.setClip(0, 0, 176, 204);
                // The panel is centred at x 88 and y 132. The cursor rows are measured from 137, 5
                // pixels lower, and then lifted 5 again.
                g.drawImage(menuImage, 88 - menuImage.getWidth() / 2, 132 - menuImage.getHeight() / 2, 0);
                return;
            case 3:
                if (menuBgImage != null) {
                    g.drawImage(menuBgImage, 0, 0, 0);
                }
                // characterIndex is folded into 0..2 before drawing: -1 becomes 2 and 3 becomes 0.
                if (characterIndex < 0) {
                    characterIndex = 2;
                } else {
                    characterIndex %= 3;
                }
                if (portraitsImage != null) {
                    // portraitsImage is three equal cells side by side. Each draw shifts the image
                    // so cell k lands in a clip centred on x 44, 88 or 132. For cell 1 the image
                    // starts at 88 - w/2, which puts its middle third at 88 - w/6.
                    g.setClip(44 - portraitsImage.getWidth() / 6, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(portraitsImage, 44 - portraitsImage.getWidth() / 6, 102 - (portraitsImage.getHeight() >> 1), 0);
                    g.setClip(88 - portraitsImage.getWidth() / 6 + 1, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(portraitsImage, 88 - portraitsImage.getWidth() / 6 * 3, 102 - (portraitsImage.getHeight() >> 1), 0);
                    g.setClip(132 - portraitsImage.getWidth() / 6 + 2, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(portraitsImage, 132 - portraitsImage.getWidth() / 6 * 5, 102 - (portraitsImage.getHeight() >> 1), 0);
                }
                // The highlighted cell for characterIndex is drawn over the plain strip, clipped
                // to the same area as that cell.
                if (characterIndex == 0) {
                    g.setClip(44 - selectedPortraitsImage.getWidth() / 6, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(selectedPortraitsImage, 44 - portraitsImage.getWidth() / 6, 102 - (portraitsImage.getHeight() >> 1), 0);
                } else if (characterIndex == 1) {
                    g.setClip(88 - portraitsImage.getWidth() / 6 + 1, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(selectedPortraitsImage, 88 - portraitsImage.getWidth() / 6 * 3, 102 - (portraitsImage.getHeight() >> 1), 0);
                } else {
                    g.setClip(132 - portraitsImage.getWidth() / 6 + 2, 102 - (portraitsImage.getHeight() >> 1),
                            portraitsImage.getWidth() / 3, portraitsImage.getHeight());
                    g.drawImage(selectedPortraitsImage, 132 - portraitsImage.getWidth() / 6 * 5, 102 - (portraitsImage.getHeight() >> 1), 0);
                }
                if (selectedPortraitsImage != null) {
                    g.drawImage(selectedPortraitsImage, 5, 299 - portraitsImage.getHeight() + stepCounter, 0);
                }
                g.setClip(0, 0, 176, 204);
                return;
            case 4:
                // Loading bar
                g.setColor(0x00000000);
                // The loading screen is black with a white outline and a green bar that grows with
                // stepCounter.
                g.fillRect(0, 0, 176, 204);
                g.setColor(0x00ffffff);
                g.drawRect(8, 102, 160, 10);
                g.setColor(0x0000ff00);
                // The bar grows 3 px per step. At stepCounter 0 it is 6 px wide; at 50 it is 156
                // px and ends at x 167, just inside the outline from 8 to 168.
                g.fillRect(11, 104, 3 * (stepCounter + 2), 7);
                return;
            case 5:
                drawBattle(g);
                return;
            case 6:
            // The three fight screens share drawBattle. They differ only in how update and
            // keyPressed drive them.
            case 15:
            case 16:
                drawBattle(g);
                return;
            case 7:
                // Screen 7 draws a single fixed text block, shifted up by scrollOffset and clipped
                // above a back label.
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
                drawHelpScreen(g);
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
                // pauseMenuIndex is folded into 0..2 here, so 3 becomes 0 and 4 becomes 1.
                if (pauseMenuIndex < 0) {
                    pauseMenuIndex = 2;
                } else {
                    pauseMenuIndex %= 3;
                }
                g.setClip(0, 0, 176, 204);
                if (pauseMenuImage != null) {
                    g.drawImage(pauseMenuImage, 88 - (pauseMenuImage.getWidth() >> 1), 102 - (pauseMenuImage.getHeight() >> 1), 0);
                }
                if (selectedPauseMenuImage != null) {
                    // The highlight shows one third of selectedPauseMenuImage over the same area
                    // of the plain panel. A 90-pixel panel gives 30-pixel rows, so index 2 shows
                    // the band 60 pixels down.
                    g.setClip(88 - (pauseMenuImage.getWidth() >> 1),
                            102 - (pauseMenuImage.getHeight() >> 1) + pauseMenuIndex * pauseMenuImage.getHeight() / 3,
                            pauseMenuImage.getWidth(), pauseMenuImage.getHeight() / 3);
                    g.drawImage(selectedPauseMenuImage, 88 - (pauseMenuImage.getWidth() >> 1), 102 - (pauseMenuImage.getHeight() >> 1), 0);
                }
                return;
            case 14:
                // Screen 14 shows the map once and returns to the menu on the same paint, clearing
                // the counters it used.
                if (bgImage != null) {
                    g.drawImage(bgImage, 0, 0, 0);
                }
                stepCounter = 0;
                flashCounter = 0;
                System.gc();
                currentScreen = 2;
                return;
            case 17:
                if (bgImage != null) {
                    g.drawImage(bgImage, 0, 0, 0);
                }
                // Screen 17 covers the top and bottom of the map with black bands and wraps the
                // ending text into the lower band.
                g.setColor(0x00000000);
                g.fillRect(0, 0, 176, 34);
                g.fillRect(0, 153, 176, 68);
                g.setColor(0x00ffffff);
                BaseCanvas.drawWrappedText(g, endingText[0], 136, 20, 158, 25);
                return;
            case 18:
                return;
            case 20:
                drawBattle(g);
                // The pause banner is a black strip from y 68 to 136, drawn over the unchanging
                // fight picture.
                g.setColor(0x00000000);
                g.fillRect(0, 68, 176, 68);
                g.setColor(0x00ffffff);
                // Both lines are centred by glyph count. The first has four characters, so it
                // starts two glyph widths left of x 88; the second has six, so it starts three.
                g.drawString("游戏暂停", 88 - (font.charWidth('游') << 1), 102 - font.getHeight() - 5, 0);
                g.drawString("按右软键返回", 88 - font.charWidth('游') * 3, 107, 0);
                return;
            case 21:
                drawHelpScreen(g);
                return;
            case 22:
                g.setColor(0x00000000);
                // Unlike the other states, this one sizes itself from Layout instead of the
                // fixed 176 × 204 layout.
                g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
                g.setColor(-1);
                g.setFont(Layout.font);
                g.drawString("你确定返回主菜单", Layout.screenWidth >> 1,
                        (Layout.screenHeight >> 1) - Layout.fontHeight,
                        Graphics.TOP | Graphics.HCENTER);
                g.drawString("返回", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("确定", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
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
            // The map is drawn 20 pixels left of baseX. With the starting baseX of -12 it begins
            // at x -32.
            g.drawImage(bgImage, baseX - 20, 0, 0);
        }

        // Screen flash cycling black, white and red
        if (flashCounter > 0) {
            // flashCounter drops by one per paint, and its value mod 3 picks the colour. A start
            // of 6 gives black, white, red, black, white, red, and a start of 3 gives one such
            // cycle. The collection runs on the paint that brings it to 1.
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
            if (flashCounter == 1) {
                System.gc();
            }
        }

        // Battle painting reads playerSprites[0] and [1] without a null check and needs
        // playerState set. Slot 1 is drawn first so the fighters cover it.
        if (playerSprites[1].active) {
            playerSprites[1].draw(g);
        }
        if (opponentSprites[1] != null && opponentSprites[1].active) {
            opponentSprites[1].draw(g);
        }

        // Draw order of the two fighters depends on the stage; shadow size follows the height
        if (playerState.state == 15) {
            if (opponentSprites[0] != null && opponentSprites[0].active) {
                if (opponentSprites[0].getY() > 104) {
                    // Shadows stay on the ground line at y 164 and shrink with height: large above
                    // y 104, medium from 90 to 104, small at 89 or less. All three are offset by
                    // shadowLarge's size, which fits because loading cut them to equal widths.
                    g.drawImage(shadowLarge, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (opponentSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                opponentSprites[0].draw(g);
            }
            if (playerSprites[0].active) {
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
            if (playerSprites[0].active) {
                if (playerSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (playerSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, playerSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                playerSprites[0].draw(g);
            }
            if (opponentSprites[0] != null && opponentSprites[0].active) {
                if (opponentSprites[0].getY() > 104) {
                    g.drawImage(shadowLarge, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else if (opponentSprites[0].getY() > 89) {
                    g.drawImage(shadowMedium, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                } else {
                    g.drawImage(shadowSmall, opponentSprites[0].getX() - shadowLarge.getWidth() / 2, 164 - shadowLarge.getHeight() / 2, 0);
                }
                opponentSprites[0].draw(g);
            }
        }

        // Hit effects only show in fight phases 0, 3, 5 and 7. Every other phase switches them off
        // here, during drawing.
        if (phase != 0 && phase != 3 && phase != 5 && phase != 7) {
            if (playerSprites[2] != null) {
                playerSprites[2].active = false;
            }
            if (opponentSprites[2] != null) {
                opponentSprites[2].active = false;
            }
        } else {
            if (playerSprites[2] != null && playerSprites[2].active) {
                playerSprites[2].draw(g);
            }
            if (opponentSprites[2] != null && opponentSprites[2].active) {
                opponentSprites[2].draw(g);
            }
        }

        if (phase == 1) {
            g.setColor(0x00ffffff);
        } else if (phase == 2) {
            g.setColor(0x00ffffff);
        } else if (phase == 4) {
            g.setColor(0x00ffffff);
        } else if (phase == 6) {
            g.setColor(0x00ffffff);
        } else if (phase == 8) {
            g.setColor(0x00ffffff);
            // Mode 0 shows its banner only after at least one knockdown, while mode 1 shows
            // level + 1.
            if (mode == 0) {
                if (level > 0) {
                    g.setColor(0x00000000);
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
                // The count drawn is level + 1, because level counts previous wins starting from
                // 0.
                g.drawString(new StringBuffer("击倒人数").append(level + 1).toString(), 20, 112, 0);
            }
        } else if (phase == 9) {
            g.setColor(0x00000000);
            g.fillRect(0, 68, 176, 68);
            g.setColor(0x00ffffff);
            g.drawString("按右软键返回主菜单", 20, 92, 0);
            g.drawString("按确定重新开始", 20, 112, 0);
        } else if (phase == 10) {
            g.setColor(0x00ffffff);
        } else if (phase == 11) {
            g.setColor(0x00ffffff);
        }

        // The HUD is painted last, over the fighters and overlays.
        if (hud != null) {
            hud.paint(g);
        }
    }

    /**
     * Draws the scrolling status text with a back label.
     */
    private void drawHelpScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 204);

        g.setColor(0x00ffffff);
        // Text is clipped to the top 184 pixels, which keeps the bottom 20 free for the back
        // label.
        g.setClip(0, 0, 176, 184);
        BaseCanvas.drawWrappedText(g, helpText, 166, 5, 5 - scrollOffset, 20);
        g.setClip(0, 0, 176, 204);

        g.drawString("返回", 4, 204 - g.getFont().getHeight() - 2, 0);
    }

    /**
     * Loads an image resource.
     *
     * @param path image resource path
     * @return the image, or null when loading failed
     */
    static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    private static boolean canMoveLeft(Sprite sprite) {
        // x must be strictly greater than 30. A sprite standing exactly at 30, as the player does
        // after loading, therefore cannot move left.
        final int MIN_X = 30;
        int x = sprite.getX();
        return x > MIN_X;
    }

    private static boolean canMoveRight(Sprite sprite) {
        // x must be strictly below 146, so the opponent at its starting x 146 cannot move right.
        final int MAX_X = 146;
        int x = sprite.getX();
        return x < MAX_X;
    }

    // 执行move 逻辑，如果是主角被撑到屏幕边缘，就移动地图，反之则检查两者的重叠情况，进行主角或者对手的移动
    private void movePlayerPushing(Sprite[] primary, Sprite[] opponent, int deltaX) {
        final int MIN_X = 30;
        final int MAX_X = 146;
        final int CENTER_X = 88;
        // In phase 0 the field does not scroll and nothing is pushed. Left moves stop at x 30, and
        // right moves are allowed only while x is below the centre 88.
        if (phase == 0) {
            if (deltaX < 0) {
                if (canMoveLeft(primary[0])) {
                    primary[0].move(deltaX, 0);
                }
            } else if (deltaX > 0 && primary[0].getX() < CENTER_X) {
                primary[0].move(deltaX, 0);
            }
        } else if (deltaX < 0) {
            if (primary[0].getX() > MIN_X) {
                if (!opponent[0].active) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                } else if (canMoveLeft(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].active) {
                // At the left edge the background scrolls instead. baseX rises by the size of
                // deltaX while it is below -20, and moveOpponent gets the same shift.
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() < MAX_X && baseX < -20) {
                        baseX -= deltaX;
                        moveOpponent(opponent, primary, -deltaX);
                    }
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    if (baseX < -20) {
                        baseX -= deltaX;
                        moveOpponent(opponent, primary, -deltaX);
                    }
                } else if (baseX < -20) {
                    baseX -= deltaX;
                }
            } else if (baseX < -20) {
                baseX -= deltaX;
                moveOpponent(opponent, primary, -deltaX);
            }
        } else if (deltaX > 0) {
            // Right moves mirror the left case. At the right edge the map scrolls by a fixed 4
            // whatever deltaX is, until baseX reaches 176 - bgWidth.
            if (primary[0].getX() < MAX_X) {
                if (!opponent[0].active) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() > opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                } else if (canMoveRight(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].active) {
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    // The scroll moves the opponent 4 left through moveOpponent, so it is only
                    // done while the opponent is right of x 30.
                    if (opponent[0].getX() > MIN_X && baseX > 176 - bgWidth) {
                        baseX -= 4;
                        moveOpponent(opponent, primary, -4);
                    }
                } else if (primary[0].getX() > opponent[0].getX()) {
                    if (baseX > 176 - bgWidth) {
                        baseX -= 4;
                        moveOpponent(opponent, primary, -4);
                    }
                } else if (canMoveRight(opponent[0])) {
                    opponent[0].move(deltaX, 0);
                    primary[0].move(deltaX, 0);
                }
            } else if (baseX > 176 - bgWidth) {
                baseX -= 4;
                moveOpponent(opponent, primary, -4);
            }
        }
    }

    // Same as movePlayerPushing, but the opponent is never pushed along
    private void movePlayer(Sprite[] primary, Sprite[] opponent, int deltaX) {
        final int MIN_X = 30;
        final int MAX_X = 146;
        final int CENTER_X = 88;
        // Unlike movePlayerPushing, a touching opponent on the side of the move blocks it rather
        // than being pushed along.
        if (phase == 0) {
            if (deltaX < 0) {
                if (primary[0].getX() > MIN_X) {
                    primary[0].move(deltaX, 0);
                }
            } else if (deltaX > 0 && primary[0].getX() < CENTER_X) {
                primary[0].move(deltaX, 0);
            }
        } else if (deltaX < 0) {
            if (primary[0].getX() > MIN_X) {
                if (!opponent[0].active) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() <= opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].active) {
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() < MAX_X && baseX < -20) {
                        baseX -= deltaX;
                        moveOpponent(opponent, primary, -deltaX);
                    }
                } else if (primary[0].getX() <= opponent[0].getX() && baseX < -20) {
                    baseX -= deltaX;
                    moveOpponent(opponent, primary, -deltaX);
                }
            } else if (baseX < -20) {
                baseX -= deltaX;
                moveOpponent(opponent, primary, -deltaX);
            }
        } else if (deltaX > 0) {
            if (primary[0].getX() < MAX_X) {
                if (!opponent[0].active) {
                    primary[0].move(deltaX, 0);
                } else if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    primary[0].move(deltaX, 0);
                } else if (primary[0].getX() > opponent[0].getX()) {
                    primary[0].move(deltaX, 0);
                }
            } else if (opponent[0].active) {
                if (!overlaps(primary[0], 0, opponent[0], 0)) {
                    if (opponent[0].getX() > MIN_X && baseX > 176 - bgWidth) {
                        baseX -= 4;
                        moveOpponent(opponent, primary, -4);
                    }
                } else if (primary[0].getX() > opponent[0].getX() && baseX > 176 - bgWidth) {
                    baseX -= 4;
                    moveOpponent(opponent, primary, -4);
                }
            } else if (baseX > 176 - bgWidth) {
                baseX -= 4;
                moveOpponent(opponent, primary, -4);
            }
        }
    }

    private void placeHitEffect(Sprite target, boolean facingLeft) {
        // Records the scroll position when the effect is placed.
        scrollSnapshot = baseX;
        // The effect sprite is always slot 2 of playerSprites, whichever target is passed in, and
        // refCount restarts at 10.
        playerSprites[2].setAnim(0);
        refCount = 10;
        // With target x 80, frame offset 40 and width 20, the effect sits at 160 - 40 - 10 = 110
        // facing left and at 20 + 40 = 60 facing right. In both cases y is the middle of frame 0.
        if (facingLeft) {
            playerSprites[2].setTransform(Sprite.TRANS_MIRROR);
            playerSprites[2].setPosition(2 * target.getX() - target.boxX(0) - target.boxWidth(0) / 2,
                    target.boxY(0) + target.boxHeight(0) / 2);
            return;
        }
        playerSprites[2].setTransform(Sprite.TRANS_NONE);
        playerSprites[2].setPosition(target.boxX(0) / 2 + target.getX() / 2,
                target.boxY(0) + target.boxHeight(0) / 2);
    }


    /**
     * The first call only activates playerSprites[2]. Every call, including the first, advances it
     * by takeScrollDelta(). playerHitEffectActive is cleared once the sprite is showing its last frame.
     */
    private void updateHitEffect() {
        if (!playerSprites[2].active) {
            playerSprites[2].active = true;
        } else {
            if (playerSprites[2].getFrame() == playerSprites[2].getFrameCount() - 1) {
                playerHitEffectActive = false;
            }
        }
        playerSprites[2].move(takeScrollDelta(), 0);
    }

    private void updateWave(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        // The first call only launches: slot 1 appears at the body's position with animation 0,
        // and the step is set from facing. Movement starts on the next call, so the projectile
        // spends one tick at its origin.
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                playerShotStep = -20;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                playerShotStep = 20;
            }
        } else {
            // The checks run in this order: second sprite against second sprite, then the
            // opponent's box 1 in state 30, then the opponent's body box 0. More than one can fire
            // in the same update, and each one resets playerShotType again.
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    playerShotType = 0;
                    placeHitEffect(sOwn[1], aOwn.facingLeft);
                    playerHitEffectActive = true;
                }
            }
            // In state 30 with two boxes, touching box 1 counts as a separate hit. It also
            // snapshots the camera offset and sets opponentShotType to 1.
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    playerShotType = 0;
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    playerHitEffectActive = true;
                    scrollSnapshot = baseX;
                    opponentShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        // A successful rollChance means the opponent answers with pickPair's state
                        // and takes no damage, but the shot still ends here. Otherwise the
                        // opponent goes to hit stun 22 and takes 10.
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickPair();
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            playerHitEffectActive = true;
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            playerHitEffectActive = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        playerShotType = 0;
                        aOpp.takeDamage(1);
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 3:
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        // A blocked hit only changes the opponent's state. playerShotType is not
                        // reset, so the sprite keeps flying and can test for contact again on the
                        // next update.
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickWidePair();
                        } else {
                            aOpp.state = 23;
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            playerHitEffectActive = true;
                            // The push is 2 times aOwn.getSpeed(). Hold attacks use 6 and the
                            // strong follow-up hit uses 4.
                            opponentKnockback = 2 * aOwn.getSpeed();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        opponentKnockback = 2 * aOwn.getSpeed();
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
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);

                        playerShotType = 0;
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        break;
                }
                // The second sprite keeps moving whether or not it hit, since both branches make
                // the same move. Each update x changes by takeScrollDelta() plus 20 or minus 20,
                // depending on facing.
                sOwn[1].move(takeScrollDelta() + playerShotStep, 0);
            } else {
                sOwn[1].move(takeScrollDelta() + playerShotStep, 0);
            }
        }
        // Leaving the 0..176 horizontal range clears playerShotType. The second sprite is left
        // active here; unlike the down variants, this method does not call placeHitEffect on it.
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            playerShotType = 0;
        }
    }

    /**
     * Same scheme as updateWave, but with animation 1 and a horizontal step of 14. Each update
     * also moves the sprite by -14 vertically.
     */
    private void updateDiagonalWave(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(1);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                playerShotStep = -14;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                playerShotStep = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    playerShotType = 0;
                    placeHitEffect(sOwn[1], aOwn.facingLeft);
                    playerHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    playerShotType = 0;
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    playerHitEffectActive = true;
                    scrollSnapshot = baseX;
                    opponentShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.rollChance()) {
                            // Only a pickPair result of 3 blocks and ends the shot. Any other
                            // result gives the opponent pickWidePair's state and leaves the shot
                            // flying.
                            if (aOpp.pickPair() == 3) {
                                aOpp.state = 3;
                                playerShotType = 0;
                                aOpp.takeDamage(10);
                                placeHitEffect(sOpp[0], aOwn.facingLeft);
                                scrollSnapshot = baseX;
                                playerHitEffectActive = true;
                            } else {
                                aOpp.state = aOpp.pickWidePair();
                            }
                            break;
                        }
                        // not blocking: handled like the states below
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                        if (sOpp[0].getStage() == 2 && overlaps(sOwn[1], 0, sOpp[0], 1)) {
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            playerHitEffectActive = true;
                            scrollSnapshot = baseX;
                            opponentShotType = 1;
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            scrollSnapshot = baseX;
                            playerHitEffectActive = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 3:
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 28:
                    case 37:
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickWidePair();
                        } else {
                            aOpp.state = 23;
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            scrollSnapshot = baseX;
                            aOpp.takeDamage(10);
                            playerHitEffectActive = true;
                            opponentKnockback = 2 * aOwn.getSpeed();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        opponentKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 30:
                        // A reflect stance still on a one-box frame takes the hit. On any other
                        // frame nothing happens here, since the two-box reflect is handled above.
                        if (sOpp[0].getStage() == 1) {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            playerHitEffectActive = true;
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
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        playerHitEffectActive = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;

                        aOpp.takeDamage(10);
                        playerShotType = 0;
                        playerHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + playerShotStep, -14);
            } else {
                sOwn[1].move(takeScrollDelta() + playerShotStep, -14);
            }
        }
        // Besides the horizontal range, going past y 184 also ends the flight. Here placeHitEffect is
        // also called on the sprite itself.
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            playerShotType = 0;
            placeHitEffect(sOwn[1], aOwn.facingLeft);
            playerHitEffectActive = true;
        }
    }

    /**
     * Same launch and collision order as updateWave. A blocking opponent in state 0 or 1 whose
     * block state is 3 is put into state 3 without taking damage.
     */
    private void updateAirWave(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                playerShotStep = -20;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                playerShotStep = 20;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    playerShotType = 0;
                    placeHitEffect(sOwn[1], aOwn.facingLeft);
                    playerHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    playerShotType = 0;
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    playerHitEffectActive = true;
                    scrollSnapshot = baseX;
                    opponentShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.rollChance()) {
                            if (aOpp.pickPair() == 3) {
                                aOpp.state = 3;
                                playerShotType = 0;
                                placeHitEffect(sOpp[0], aOwn.facingLeft);
                                playerHitEffectActive = true;
                            } else {
                                aOpp.state = aOpp.pickWidePair();
                            }
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            playerHitEffectActive = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 3:
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickWidePair();
                        } else {
                            aOpp.state = 23;
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            playerHitEffectActive = true;
                            opponentKnockback = 2 * aOwn.getSpeed();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        opponentKnockback = 2 * aOwn.getSpeed();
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
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 30:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        playerShotType = 0;
                        playerHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + playerShotStep, 0);
            } else {
                sOwn[1].move(takeScrollDelta() + playerShotStep, 0);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            playerShotType = 0;
        }
    }

    /**
     * Same scheme as updateAirWave, but with animation 2, a horizontal step of 14, a vertical move
     * of +14 per update, and the extra y > 184 exit.
     */
    private void updateAirDiagonalWave(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(2);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                playerShotStep = -14;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                playerShotStep = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    playerShotType = 0;
                    placeHitEffect(sOwn[1], aOwn.facingLeft);
                    playerHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    playerShotType = 0;
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    playerHitEffectActive = true;
                    scrollSnapshot = baseX;
                    opponentShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                        if (aOpp.rollChance()) {
                            if (aOpp.pickPair() == 3) {
                                aOpp.state = 3;
                                playerShotType = 0;
                                placeHitEffect(sOpp[0], aOwn.facingLeft);
                                playerHitEffectActive = true;
                            } else {
                                aOpp.state = aOpp.pickWidePair();
                            }
                        } else {
                            aOpp.state = 22;

                            aOpp.takeDamage(10);
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            playerHitEffectActive = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        aOpp.takeDamage(1);
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 3:
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        playerHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickWidePair();
                        } else {
                            aOpp.state = 23;
                            playerShotType = 0;
                            placeHitEffect(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            playerHitEffectActive = true;
                            opponentKnockback = 2 * aOwn.getSpeed();
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        opponentKnockback = 2 * aOwn.getSpeed();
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
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 30:
                        aOpp.state = 22;

                        aOpp.takeDamage(10);
                        playerShotType = 0;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        playerHitEffectActive = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);

                        playerShotType = 0;
                        aOpp.takeDamage(10);
                        playerHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + playerShotStep, 14);
            } else {
                sOwn[1].move(takeScrollDelta() + playerShotStep, 14);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            playerShotType = 0;
            placeHitEffect(sOwn[1], aOwn.facingLeft);
            playerHitEffectActive = true;
        }
    }

    /**
     * Like the flying sprites, this needs a launch update first. Here the sprite moves only by
     * takeScrollDelta(), without a facing-based step.
     */
    private void updateLauncher(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (!sOwn[1].active) {
            // The launcher appears at the body's position and stays there, moving only with the
            // scroll, until its animation ends.
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(3);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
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
                        if (aOpp.rollChance()) {
                            aOpp.state = aOpp.pickWidePair();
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
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(8);
                        playerHitEffectActive = true;
                        opponentKnockback = 6 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        // A perched opponent is marked rather than hit at once; the deferred hit
                        // lands at the end below.
                        aOpp.pendingHit = true;
                        playerHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta(), 0);
            } else {
                sOwn[1].move(takeScrollDelta(), 0);
            }
        }
        // On the animation's last frame, a hit deferred through pendingHit lands for 20.
        // pendingHit and playerShotType are then cleared whether or not anything connected, so a
        // pending hit never carries over to the next action.
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                placeHitEffect(sOpp[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                playerHitEffectActive = true;
            }
            aOpp.pendingHit = false;
            playerShotType = 0;
        }
    }

    private void updateFullScreenAttack(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        // The beam starts at x 0 at the body's height. Like the other shots, its first call only
        // launches it.
        if (!sOwn[1].active) {
            sOwn[1].setPosition(0, sOwn[0].getY());
            sOwn[1].setAnim(7);
            sOwn[1].active = true;
            return;
        }
        // Every overlapping box of the second sprite applies the hit again, so two overlapping
        // boxes deal 20 twice in one update. move() also runs once per box, so the sprite advances
        // getStage() times per update, and not at all when it has no boxes.
        for (int box = 0; box < sOwn[1].getStage(); box += 1) {
            if (overlaps(sOwn[1], box, sOpp[0], 0)) {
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
                        // check, unlike updateLauncher.
                        aOpp.state = 23;
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(20);
                        playerHitEffectActive = true;
                        opponentKnockback = 6 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.pendingHit = true;
                        playerHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta(), 0);
            } else {
                sOwn[1].move(takeScrollDelta(), 0);
            }
        }
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                placeHitEffect(sOpp[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                playerHitEffectActive = true;
            }
            aOpp.pendingHit = false;
            playerShotType = 0;
        }
    }

    /**
     * Entering the follow-up sets animation 21 and starts the three-update flashCounter. Checks run
     * from the next update. A two-box frame that misses ends the follow-up at once, and the last frame
     * always returns to state 0 with pending 0.
     */
    private void updateRushFollowUp(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (sOwn[0].getAnim() != 21) {
            sOwn[0].setAnim(21);
            flashCounter = 3;
        } else {
            if (sOwn[0].getStage() == 2) {
                if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    aOpp.takeDamage(1);
                    playerHitEffectActive = true;
                    aOpp.state = 22;

                    hitCount += 1;
                } else {
                    aOwn.state = 0;
                }
            }
            // The three-box frame is the strong counter: 10 damage, push of 4 per direction unit,
            // and the opponent goes to state 23. Both counter hits also add 1 to hitCount.
            if (sOwn[0].getStage() == 3) {
                if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                    placeHitEffect(sOpp[0], aOwn.facingLeft);
                    aOpp.takeDamage(10);
                    playerHitEffectActive = true;
                    opponentKnockback = 4 * aOwn.getSpeed();
                    aOpp.state = 23;

                    aOwn.pending = 0;
                    hitCount += 1;
                }
            }
            if (sOwn[0].getFrame() == sOwn[0].getFrameCount() - 1) {
                aOwn.state = 0;
                aOwn.pending = 0;
            }
        }
    }

    /**
     * Unlike updateRushFollowUp, the checks run on the same update that sets animation 14.
     */
    private void updateComboLink(Sprite[] sOwn, ActionState aOwn, Sprite[] sOpp, ActionState aOpp) {
        if (sOwn[0].getAnim() != 14) {
            sOwn[0].setAnim(14);
            aOwn.pending = 1;
        }
        if (sOwn[0].getStage() == 2) {
            if (overlaps(sOwn[0], 1, sOpp[0], 0)) {
                // The combo link continues after a hit only while keys equals exactly 262144. Any
                // other key combination, including extra held keys, drops back to state 0.
                if (super.keys != 262144) {
                    aOwn.state = 0;
                    aOwn.pending = 0;
                }
                aOpp.takeDamage(1);
                placeHitEffect(sOpp[0], aOwn.facingLeft);
                playerHitEffectActive = true;
            } else {
                aOwn.state = 0;
                aOwn.pending = 0;
            }
            // The last frame clears pending, so the next 262144 press starts again from link 1.
            if (sOwn[0].getFrame() == sOwn[0].getFrameCount() - 1) {
                aOwn.pending = 0;
            }
        }
    }

    private static void updateJumpRise(Sprite[] sOwn, ActionState aOwn) {
        // Rise bands: from the ground y goes 164 to 104 (with animation 2), then 89, then 84. The
        // next call finds y below 89 and switches to air-idle state 28, so a jump peaks at 84
        // after three moves.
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
            if (sOwn[0].getAnim() != 2) {
                sOwn[0].setAnim(2);
            }
            sOwn[0].move(0, -60);
        }
    }

    // Moves the own sprite sideways; at the screen edge the opponent is shifted instead.
    private void moveOpponent(Sprite[] sOwn, Sprite[] sOpp, int dx) {
        if (dx < 0) {
            // Inside the field the moving body goes through unless the other body touches it on
            // the side it is moving toward.
            if (sOwn[0].getX() > 30) {
                if (!sOpp[0].active) {
                    sOwn[0].move(dx, 0);
                } else {
                    if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                        sOwn[0].move(dx, 0);
                    } else {
                        if (sOwn[0].getX() <= sOpp[0].getX()) {
                            sOwn[0].move(dx, 0);
                        }
                    }
                }
            } else {
                // At the left edge the camera scrolls instead: baseX rises by -dx and the
                // opponent is moved the other way. This only happens while baseX is below
                // -20. For example, with dx -4 the offset goes from -22 to -18, and then scrolling
                // stops.
                if (sOpp[0].active) {
                    if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                        if (sOpp[0].getX() < 146) {
                            if (baseX < -20) {
                                baseX -= dx;
                                sOpp[0].move(-dx, 0);
                            }
                        }
                    } else {
                        if (sOwn[0].getX() <= sOpp[0].getX()) {
                            if (baseX < -20) {
                                baseX -= dx;
                                sOpp[0].move(-dx, 0);
                            }
                        }
                    }
                } else {
                    if (baseX < -20) {
                        baseX -= dx;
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
                            if (sOwn[0].getX() > sOpp[0].getX()) {
                                sOwn[0].move(dx, 0);
                            }
                        }
                    }
                } else {
                    // At the right edge the scroll step is a fixed 4, whatever dx is. It is
                    // limited by 176 - bgWidth; for example, with bgWidth 88,
                    // scrolling continues while baseX is above 88.
                    if (sOpp[0].active) {
                        if (!overlaps(sOpp[0], 0, sOwn[0], 0)) {
                            if (sOpp[0].getX() > 30) {
                                // The limit depends on bgWidth, so changing that field also
                                // moves the point where right-edge scrolling stops.
                                if (baseX > 176 - bgWidth) {
                                    baseX -= 4;
                                    sOpp[0].move(-4, 0);
                                }
                            }
                        } else {
                            if (sOwn[0].getX() > sOpp[0].getX()) {
                                if (baseX > 176 - bgWidth) {
                                    baseX -= 4;
                                    sOpp[0].move(-4, 0);
                                }
                            }
                        }
                    } else {
                        if (baseX > 176 - bgWidth) {
                            baseX -= 4;
                            sOpp[0].move(-4, 0);
                        }
                    }
                }
            }
        }
    }

	public final void keyPressed(int key) {

			// The key's bit is added to keys before the screen dispatch, so the held set is
			// updated even on screens that ignore the key.
			int keyBit = keyMask(key);
			keys |= keyBit;
			
			// currentScreen selects the current screen. Each case handles only the keys that
			// screen reacts to, and changes screen by assigning currentScreen.
			switch(currentScreen) {
				
				case 2:
					// Keys 1 and 4 move the selection up and keys 2 and 8 move it down, one row
					// per press.
					switch(keyBit) {
						case 1:
						case 4:
							currentMenuIndex--;
							break;
						case 2:
						case 8:
							currentMenuIndex++;
							break;
						// In the menu, 262144 and 4096 both confirm. currentMenuIndex has no bounds
						// check, so a value outside 0–6 confirms nothing.
						case 262144:
						case 4096:
							System.out.println(keyBit);
					switch(currentMenuIndex) {
						
						// Entries 0–2 all open screen 3 with characterIndex cleared; they differ only in
						// the mode they set.
						case 0:
							currentScreen = 3;
							characterIndex = 0;
							mode = 0;
							break;
						case 1:
							currentScreen = 3;
							characterIndex = 0;
							mode = 1;
							break;
						case 2:
							currentScreen = 3;
							characterIndex = 0;
							mode = 2;
							break;
						case 3:
							midlet.showChannelPrompt();break;
						case 4:
							currentScreen = 7;break;
						case 5:
							currentScreen = 8;break;
						case 6:
							midlet.showExitScreen();break;
					}
	// System.gc() runs on every confirm, including when currentMenuIndex matched no entry.
	System.gc();break;
					}
					break;
				
				// The character choice moves by one per press and is folded into 0..2 by paint.
				case 3:
					switch(keyBit) {
						case 1:
						case 4:
							characterIndex--;
							break;
						case 2:
						case 8:
							characterIndex++;
							break;
						// 2048 goes back to the menu; 262144 and 4096 open screen 4 with stepCounter
						// cleared.
						case 2048:
							System.gc();
							currentScreen = 2;
							break;
						case 262144:
						case 4096:
							// Confirm starts loading from step 0 with the character just chosen.
							stepCounter = 0;
							currentScreen = 4;
							break;
					
					}
					break;
				
				case 4:
					break;
				
				case 6:
					switch(phase) {
						
							
							// Phase 1 waits for key 262144, which sends the fight through state 5
							// to pick its phase.
							case 1:
							
								if(keyBit == 262144) {
									currentScreen = 5;
								}
								break;
						case 0:
							break;
						
						case 3:
						case 5:
						case 7:
							// Both keys record 6 in returnScreen before switching. Screens 12 and
							// 20 send the player back with currentScreen = returnScreen, so this
							// value must match the current screen.
							if(keyBit == 4096) {
								returnScreen = 6;
								currentScreen = 20;
								break;
							}
							if(keyBit == 2048) {
								returnScreen = 6;
								currentScreen = 12;
								break;
							}
							// Once the opponent is out of health, presses no longer change the
							// player's state; the pause keys above still work.
							if(opponentState.getHealth()<=0) break; 
							switch(playerState.state) {							
								// The press handler sets states directly, on top of the per-tick
								// key checks in updatePlayer, so a single press takes effect on
								// the next update even if the key is already released by then.
								case 0:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										
										case 4:
											// pressing the key that was just released
											if(playerState.facingLeft) {
												// lastReleasedKey is set by keyReleased
												// while the screen is 6, 15 or 16. Pressing a
												// direction again right after releasing it gives 20
												// or 21 instead of 1 or 2.
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64:
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;    
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024:
											playerState.state = 30;  
											break;
										case 262144:
											// A pending other than 0, 1 or 2 leaves the state
											// unchanged, and control falls out of the switch.
											if(playerState.pending==0) {
												playerState.state = 11;
												break;
											}
											if(playerState.pending==1) {
												playerState.state = 12;
												break;
											}
											if(playerState.pending==2) {
												playerState.state = 13;
												break;
											}
											
										
									}
									break;
								
								// During a combo link only 512 does anything: it cancels the link
								// into the rush, state 14.
								case 11:
								case 12:
								case 13:
									switch(keyBit) {
										case 512:
											playerState.state = 14;
									}
									break;
								
								case 1:							
									// While walking, pressing any key other than 4 or 8 stops the
									// walk.
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								// While backing off, key 4 when not facing left and not a repeat
								// leaves the state unchanged, and any key other than 4 or 8 stops.
								case 2:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;  
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
										
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
										
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								case 3:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
											}
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
										
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64:
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;    
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024:
											playerState.state = 30;  
											break;
										
										case 262144:
											if(playerState.pending==0) {
												playerState.state = 11;
												break;
											}
											if(playerState.pending==1) {
												playerState.state = 12;
												break;
											}
											if(playerState.pending==2) {
												playerState.state = 13;
												break;
											}
											
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									
									
									// In these states, direction keys move the sprites instead of
									// changing state. The sign of the speed depends on the key and
									// on facingLeft: when false, 4 moves by -speed and 8 by +speed;
									// true reverses both.
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, playerState.getSpeed());
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
										
											movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed());
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed() );
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											movePlayerPushing(playerSprites, opponentSprites,  playerState.getSpeed());
											break;
											
										case 128:
											playerState.state = 9;
										break;
										case 256:
											playerState.state = 10;
										break;
										case 512:
											playerState.state = 9;
										break;
										case 1024:
											playerState.state = 9;
										break;
										
										case 262144:
											playerState.state = 8;
										break;
										
										
									}
									
									break;
								
							}
							break;
						
						// In phase 8 any key clears level and phase and opens screen 18.
						case 8:
							level = 0;
							phase = 0;
							currentScreen = 18;
							break;
						
						case 9:
							// Phase 9 in mode 0: 262144 reloads the same level through state 4,
							// and 4096 returns to the menu through state 18.
							if(keyBit == 262144) {
								messageIndex = 0;
								currentScreen = 4;
								break;
							}
							if(keyBit == 4096) {
								messageIndex = 0;
								currentScreen = 18;
								System.gc();
							}
							break;
						
						case 10: 
							// 262144 moves through the defeat messages until messageIndex reaches
							// length - 2. With 3 messages the indices shown are 0 and 1. From
							// there, 262144 goes to screen 4 and 4096 goes to screen 18.
							if(messageIndex < defeatMessages.length - 2) {
								if(keyBit == 262144) {
									messageIndex++;
									break;
								}
								if(keyBit == 4096) {
									messageIndex = 0;
									currentScreen = 18;
									currentMessage = null;
									System.gc();
									break;
								}							
							} else {
								if(keyBit == 262144) {
									messageIndex = 0;
									currentScreen = 4;
									currentMessage = null;
									break;
								} 
								if(keyBit == 4096) {
									messageIndex = 0;
									currentScreen = 18;
									currentMessage = null;
									System.gc();
								}
							}
							break;
							
					}
					break;
				
				case 7:
					// The screen opened from menu entry 4 closes only on 2048, which also resets
					// its scroll.
					if(keyBit == 2048) {
						scrollOffset = 0;
						currentScreen = 2;
						System.out.println("sssss");
					}
					break;
					
				// Each press scrolls 40 pixels, within 0 to 400, so ten presses reach the end.
				case 8: if(keyBit == 2 || keyBit == 8) {
						if(scrollOffset < 400)
							scrollOffset += 40;
						break;
					}
					
					if(keyBit == 4 || keyBit == 1) {
						if(scrollOffset > 0)
							scrollOffset -= 40;
						break;
					}
					if(keyBit == 2048) {
						scrollOffset = 0;
						currentScreen = 2;
					}
					break;
					
				case 10: 	
					break;
					
				case 11:
					if(keyBit == 4096) {
						currentScreen = 2;
					}
					break;
					
				case 12:
					switch(keyBit) {
						case 1:
						case 4:
							// Up or left wraps pauseMenuIndex from 0 to 3. Down or right increments it
							// with no upper limit. Confirm acts only when it is 0, 1 or 2.
							switch(pauseMenuIndex) {
								case 0:pauseMenuIndex = 3;break;
								default:pauseMenuIndex--;break;
							}
							break;
						case 2:
						case 8:
							pauseMenuIndex++;
							break;
							
						case 262144:
						case 4096:
							switch(pauseMenuIndex) {
								// Option 0 releases both images and returns to the screen stored
								// in returnScreen. Option 1 opens 22 and option 2 opens 21.
								case 0:
									pauseMenuImage = null;
									selectedPauseMenuImage = null;
									currentScreen = returnScreen;
									stepCounter = 0;
									pauseMenuIndex = 0;
									break;
								case 1:
									currentScreen = 22;
									break;
								case 2:
									currentScreen = 21;
							}
							break;
						
						// Back returns to the stored screen like option 0, but leaves stepCounter and
						// pauseMenuIndex as they are.
						case 2048:
							pauseMenuImage = null;
							selectedPauseMenuImage = null;
							currentScreen = returnScreen;
							System.gc();
					}
					break;
				
				case 15:
					switch(phase) {
						
						// In phase 2 any key clears messageIndex and starts the fight.
						case 2:
							messageIndex = 0;
							phase = 3;
							break;
							
						case 3:
							if(keyBit == 2048) {
								returnScreen = 15;
								currentScreen = 12;
								break;
							} else if(keyBit == 4096) {
								returnScreen = 15;
								currentScreen = 20;
								break;
							}
							
							if(opponentState.getHealth() <= 0) break;
							
							
							switch(playerState.state) {
								
								case 0:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64: 
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;     
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024:
											playerState.state = 30;  
											break;
											
										case 262144:
											if(playerState.pending==0) {
												playerState.state = 11;
												break;
											}
											if(playerState.pending==1) {
												playerState.state = 12;
												break;
											}
											if(playerState.pending==2) {
												playerState.state = 13;
												break;
											}
											
										
									}
									break;
								
								case 11:
								case 12:
								case 13:
									switch(keyBit) {
										case 512:
											playerState.state = 14;
									}
									break;
									
								case 1:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}

											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								case 2:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								// In the challenge screens the guard state has no 262144 case, so
								// a combo cannot start from a guard there, unlike screen 6.
								case 3:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
											}
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64:
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;    
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024: 
											playerState.state = 30;  
											break;
				
										default:
											
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, playerState.getSpeed());
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											
											
											movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed());
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed());
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											movePlayerPushing(playerSprites, opponentSprites,playerState.getSpeed());
											break;
											
										case 128:
											playerState.state = 9;
										break;
										case 256:
											playerState.state = 10;
										break;
										case 512:
											playerState.state = 9;
										break;
										case 1024:
											playerState.state = 9;
										break;
										
										case 262144:
											playerState.state = 8;
										break;
									}
									
									break;
								
							}
							
							break;
						
						case 8:
							if(keyBit == 262144) {
								// winMessages has a single entry, so length - 1 is 0. The first
								// 262144 goes straight to screen 4 and increments level.
								if(messageIndex < winMessages.length - 1) {
									messageIndex++;
									break;
								} 
								messageIndex = 0;
								level++;
								currentScreen = 4;
								currentMessage = null;
								break;
								
							}
							
							break;
						
						case 9:
							// 4096 quits to the menu with level cleared. 262144 or 2048 retries
							// from level 0, with the player's health refilled and carried into the
							// new load.
							if(keyBit == 4096 ) {
								messageIndex = 0;
								level = 0;
								currentScreen = 18;
								currentMessage = null;
								System.gc();
								break;
								
							} else if(keyBit == 262144||keyBit == 2048) {
								messageIndex = 0;
								level = 0;
								// resetHealth() runs before getHealth(), so carriedHealth takes the health
								// value after the reset.
								playerState.resetHealth();
								carriedHealth = playerState.getHealth();
								currentScreen = 4;
								System.gc();
								break;
								
							}
							
							break;
							
					}
					
					break;
					
				// Each press skips stepCounter ahead to the next checkpoint. Presses that land inside
				// a waiting window are ignored: 176–179, 336–359, 488–499, 560–574, 618–649,
				// 695–709, 740–759 and 790–814. For example, 100 becomes 176, 178 stays 178, and
				// 200 becomes 336.
				case 14:
					// jump stepCounter ahead to the next checkpoint
					if(stepCounter < 176) stepCounter = 176;
					else {
						if(stepCounter < 180) break;
						if(stepCounter < 336) stepCounter = 336;
						else {
							if(stepCounter < 340) break;
							if(stepCounter < 360) break;
							if(stepCounter < 410) stepCounter = 410;
							else {
								if(stepCounter < 444) {
									if(playerSprites[0].getFrame() == 21)
										stepCounter = 444;
								} else {
									if(stepCounter < 488) stepCounter = 488;
									else {
										if(stepCounter < 500) break;
										if(stepCounter < 560) stepCounter = 560;
										else {
											if(stepCounter < 575) break;
											if(stepCounter < 618) stepCounter = 618;
											else {
												if(stepCounter < 650) break;
												if(stepCounter < 695) stepCounter = 695;
												else {
													if(stepCounter < 710) break;
													if(stepCounter < 740) stepCounter = 740;
													else {
														if(stepCounter < 760) break;
														if(stepCounter < 790) stepCounter = 790;
														else {
															if(stepCounter < 800) break;
															if(stepCounter < 815) break;
															if(stepCounter < 850) stepCounter = 850;
															else {
																// From 850 a press goes to 860, and from 860 it goes
																// to 980. A press at 980 or above clears
																// flashCounter and stepCounter and returns to screen 2.
																if(stepCounter < 860) stepCounter = 860;
																else if(stepCounter < 980) stepCounter = 980;
																else {
																	
																	flashCounter = 0;
																	stepCounter = 0;
																	System.gc();
																	currentScreen = 2;
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					break;
			
	// Screen 16 handles only phase 3, and there it repeats the fight input of screen 15. It stores
	// 16 in returnScreen so that screens 12 and 20 return here.
	case 16:

    switch(phase) {
						
						case 3:
							if(keyBit == 4096) {
								returnScreen = 16;
								currentScreen = 20;
								break;
							} else if(keyBit == 2048) {
								returnScreen = 16;
								currentScreen = 12;
								break;
							}
							
							if(opponentState.getHealth() <= 0) break;
							
							
							switch(playerState.state) {
								
								case 0:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64: 
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;     
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024:
											playerState.state = 30;  
											break;
											
										case 262144:
											if(playerState.pending==0) {
												playerState.state = 11;
												break;
											}
											if(playerState.pending==1) {
												playerState.state = 12;
												break;
											}
											if(playerState.pending==2) {
												playerState.state = 13;
												break;
											}
											
										
									}
									break;
								
								case 11:
								case 12:
								case 13:
									switch(keyBit) {
										case 512:
											playerState.state = 14;
									}
									break;
									
								case 1:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}

											playerState.state = 2;
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												playerState.state = 2;
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								case 2:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										default:
											playerState.state = 0;
									}
									break;
								
								case 3:
									switch(keyBit) {
										case 1:
											playerState.state = 4;
											break;
										case 2:
											playerState.state = 18;
											break;
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												playerState.state = 1;
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
											}
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
												}
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											playerState.state = 1;
											
											break;
										case 16:
											playerState.state =19; 
										break;  
										case 32:
											
											if(playerState.facingLeft) {
												playerState.state = 5;
												break;  
											}
											playerState.state = 6;
											break;   
										case 64:
											if(playerState.facingLeft) {
												playerState.state = 6;
												break; 
											}
											playerState.state = 5; break;    
										case 128:
											playerState.state = 16;
											break;  
										case 256:
											playerState.state = 17;
											break;
										case 512:
											playerState.state = 14;
											break;  
										case 1024: 
											playerState.state = 30;  
											break;
				
										default:
											
									}
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 28:
									switch(keyBit) {
										case 4:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 20;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, playerState.getSpeed());
												break;
											}
											if (keyBit == lastReleasedKey) {
												playerState.state = 21;
												break;
											}
											
											
											movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed());
											break;
										case 8:
											if(playerState.facingLeft) {
												if (keyBit == lastReleasedKey) {
													playerState.state = 21;
													break;
												}
												movePlayerPushing(playerSprites, opponentSprites, -playerState.getSpeed());
												break;
											}
											
											if (keyBit == lastReleasedKey) {
												playerState.state = 20;
												break;
											}
											movePlayerPushing(playerSprites, opponentSprites,playerState.getSpeed());
											break;
											
										case 128:
											playerState.state = 9;
										break;
										case 256:
											playerState.state = 10;
										break;
										case 512:
											playerState.state = 9;
										break;
										case 1024:
											playerState.state = 9;
										break;
										
										case 262144:
											playerState.state = 8;
										break;
									}
									
									break;
								
							}
							
							break;
							
					}
					
	break;	
	case 18:
					break;
	// Only 4096 leaves this screen, returning to the screen stored in returnScreen.
	case 20:  
									if(keyBit == 4096) {
										currentScreen = returnScreen;
									}							
									break;
	// The help text opened from the pause menu scrolls like screen 8 and returns to the pause menu
	// on 2048.
	case 21: if(keyBit == 2 || keyBit == 8) {
						if(scrollOffset < 400)
							scrollOffset += 40;
						break;
					}
					
					if(keyBit == 4 || keyBit == 1) {
						if(scrollOffset > 0)
							scrollOffset -= 40;
						break;
					}
					if(keyBit == 2048) {
						scrollOffset = 0;
						currentScreen = 12;
					}
					break;
				// Back returns to 12. Confirm releases both images, clears stepCounter and
				// pauseMenuIndex, and opens 18.
				case 22: 
											switch(keyBit) {
													case 2048: 
													currentScreen = 12;
													break;		
													case 262144:	
													case 4096:
													pauseMenuImage = null;
													selectedPauseMenuImage = null;
													currentScreen = 18;
													stepCounter = 0;
													pauseMenuIndex = 0;
											}
											break;
			}
			
		}

	public final void keyReleased(int key) {
			
			
			int keyBit = keyMask(key);
			
			// Only fight screens record lastReleasedKey. update resets it to 0 when tickCount
			// reaches tickLimit, which limits how long a quick re-press still counts as a dash.
			if(currentScreen == 6 || currentScreen == 15||currentScreen == 16) {
				lastReleasedKey = keyBit;
				
				// Releasing a direction ends walking state 1 or 2 back to 0. Releasing 4 ends
				// state 2 always and ends state 1 only when facingLeft. Releasing 8 ends state 1
				// always and ends state 2 only when facingLeft.
				switch(keyBit) {
					case 4:
						switch(playerState.state) {
							case 1:
								if(playerState.facingLeft) {
									playerState.state = 0;
								}
								break;
							case 2:playerState.state = 0;break;
						}
						break;
					
					case 8:
						switch(playerState.state) {
							case 1:playerState.state = 0;break;
							case 2:
								if(playerState.facingLeft) {
									playerState.state = 0;
								}
						}
						break;
				}
				
			}
			
			// The key's bit is cleared from keys after the release handling, on every screen.
			keys &= ~keyBit;
			
		}

    /**
     * True when box boxA of a's current frame meets box boxB of b's current frame. A box index
     * that the frame does not have never meets anything.
     */
    private static boolean overlaps(Sprite a, int boxA, Sprite b, int boxB) {
        if (boxA >= a.getStage() || boxB >= b.getStage()) {
            return false;
        }
        // The tests are strict, so boxes that only share an edge do not meet. One box spanning x 0
        // to 10 and another starting at 10 give 10 < 10, which is false.
        return a.boxX(boxA) < b.boxX(boxB) + b.boxWidth(boxB)
                && b.boxX(boxB) < a.boxX(boxA) + a.boxWidth(boxA)
                && a.boxY(boxA) < b.boxY(boxB) + b.boxHeight(boxB)
                && b.boxY(boxB) < a.boxY(boxA) + a.boxHeight(boxA);
    }

    /** Signed horizontal distance from b's body to a's body. */
    private static int distanceX(Sprite[] a, Sprite[] b) {
        // Positive when a is right of b: a at 120 and b at 90 give 30.
        return a[0].getX() - b[0].getX();
    }

    /** The background scroll since the last snapshot in scrollSnapshot, which it takes as the new one. */
    private int takeScrollDelta() {
        // Each call consumes the scroll since the last snapshot, so when several sprites move in
        // one tick only the first sees the change. Placing a hit effect or starting an attack also
        // resets the snapshot. With baseX at -16 and the snapshot at -12, the call returns -4.
        int delta = baseX - scrollSnapshot;
        scrollSnapshot = baseX;
        return delta;
    }

    /** The opponent's twin of placeHitEffect: places opponentSprites[2] on the target. */
    private void placeOpponentHitEffect(Sprite target, boolean facingLeft) {
        scrollSnapshot = baseX;
        opponentSprites[2].setAnim(0);
        if (facingLeft) {
            opponentSprites[2].setTransform(Sprite.TRANS_MIRROR);
            opponentSprites[2].setPosition(2 * target.getX() - target.boxX(0) - target.boxWidth(0) / 2,
                    target.boxY(0) + target.boxHeight(0) / 2);
            return;
        }
        opponentSprites[2].setTransform(Sprite.TRANS_NONE);
        opponentSprites[2].setPosition(target.boxX(0) / 2 + target.getX() / 2,
                target.boxY(0) + target.boxHeight(0) / 2);
    }

    /** The opponent's twin of updateHitEffect, on opponentSprites[2] and opponentHitEffectActive. */
    private void updateOpponentHitEffect() {
        if (!opponentSprites[2].active) {
            opponentSprites[2].active = true;
        } else {
            if (opponentSprites[2].getFrame() == opponentSprites[2].getFrameCount() - 1) {
                opponentHitEffectActive = false;
            }
        }
        opponentSprites[2].move(takeScrollDelta(), 0);
    }

    /**
     * opponentShotType 1, the opponent's horizontal wave (action 16): updateWave for the other side.
     * The player never blocks by chance, and its reflect (state 30, box 1) hands the wave over to
     * playerShotType 1.
     */
    private void updateOpponentWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        // Here sOwn and aOwn are the opponent, whose slot 1 flies, and sOpp and aOpp are the
        // player it hits, because the callers pass playerSprites first.
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                opponentShotStep = -20;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                opponentShotStep = 20;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                }
            }
            // The player's reflect stance on a two-box frame ends this wave and sets
            // playerShotType 1. updateWave then launches the player's own slot 1 on the next tick
            // if that slot is idle.
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                    scrollSnapshot = baseX;
                    playerShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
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
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentHitEffectActive = true;
                        break;
                    case 2:
                        aOpp.state = 3;
                        opponentShotType = 0;
                        aOpp.takeDamage(1);
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentHitEffectActive = true;
                        break;
                    case 3:
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                        aOpp.state = 23;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        playerKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        playerKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentShotType = 0;
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 0);
            } else {
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 0);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            opponentShotType = 0;
        }
    }

    /**
     * opponentShotType 2, the opponent's rising wave (action 17): updateDiagonalWave for the other side,
     * animation 1, 14 sideways and -14 down each update.
     */
    private void updateOpponentDiagonalWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(1);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                opponentShotStep = -14;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                opponentShotStep = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                    scrollSnapshot = baseX;
                    playerShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
                    case 0:
                    case 1:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                        if (sOpp[0].getStage() == 2 && overlaps(sOwn[1], 0, sOpp[0], 1)) {
                            opponentShotType = 0;
                            placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                            aOpp.takeDamage(10);
                            opponentHitEffectActive = true;
                            scrollSnapshot = baseX;
                            playerShotType = 1;
                        } else {
                            aOpp.state = 22;
                            aOpp.takeDamage(10);
                            opponentShotType = 0;
                            placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                            scrollSnapshot = baseX;
                            opponentHitEffectActive = true;
                        }
                        break;
                    case 2:
                        aOpp.state = 3;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 3:
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 28:
                    case 37:
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        playerKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 30:
                        if (sOpp[0].getStage() == 1) {
                            aOpp.state = 22;
                            aOpp.takeDamage(10);
                            opponentShotType = 0;
                            placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                            opponentHitEffectActive = true;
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
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        opponentHitEffectActive = true;
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        scrollSnapshot = baseX;
                        aOpp.takeDamage(10);
                        opponentShotType = 0;
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + opponentShotStep, -14);
            } else {
                sOwn[1].move(takeScrollDelta() + opponentShotStep, -14);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            opponentShotType = 0;
            placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
            opponentHitEffectActive = true;
        }
    }

    /**
     * opponentShotType 3, the opponent's air wave (action 9): updateAirWave for the other side.
     */
    private void updateOpponentAirWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(0);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                opponentShotStep = -20;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                opponentShotStep = 20;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                    scrollSnapshot = baseX;
                    playerShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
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
                        aOpp.state = 22;
                        aOpp.takeDamage(10);
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentHitEffectActive = true;
                        break;
                    case 2:
                        aOpp.state = 3;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 3:
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        playerKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        opponentShotType = 0;
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 0);
            } else {
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 0);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0) {
            opponentShotType = 0;
        }
    }

    /**
     * opponentShotType 4, the opponent's falling air shot (action 10): updateAirDiagonalWave for the other
     * side, animation 2, 14 sideways and +14 down each update.
     */
    private void updateOpponentAirDiagonalWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(2);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
                opponentShotStep = -14;
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
                opponentShotStep = 14;
            }
        } else {
            if (sOpp[1].active) {
                if (overlaps(sOwn[1], 0, sOpp[1], 0)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                }
            }
            if (aOpp.state == 30 && sOpp[0].getStage() == 2) {
                if (overlaps(sOwn[1], 0, sOpp[0], 1)) {
                    opponentShotType = 0;
                    placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                    opponentHitEffectActive = true;
                    scrollSnapshot = baseX;
                    playerShotType = 1;
                }
            }
            if (overlaps(sOwn[1], 0, sOpp[0], 0)) {
                switch (aOpp.state) {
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
                        aOpp.state = 22;
                        aOpp.takeDamage(10);
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentHitEffectActive = true;
                        break;
                    case 2:
                        aOpp.state = 3;
                        aOpp.takeDamage(1);
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentHitEffectActive = true;
                        break;
                    case 3:
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(1);
                        opponentHitEffectActive = true;
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 20:
                    case 21:
                    case 28:
                    case 37:
                    case 8:
                    case 9:
                    case 10:
                        aOpp.state = 23;
                        opponentShotType = 0;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        playerKnockback = 2 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        opponentShotType = 0;
                        aOpp.takeDamage(10);
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 14);
            } else {
                sOwn[1].move(takeScrollDelta() + opponentShotStep, 14);
            }
        }
        if (sOwn[1].getX() > 176 || sOwn[1].getX() < 0 || sOwn[1].getY() > 184) {
            opponentShotType = 0;
            placeOpponentHitEffect(sOwn[1], aOwn.facingLeft);
            opponentHitEffectActive = true;
        }
    }

    /**
     * opponentShotType 5, the opponent's launcher: updateLauncher for the other side, with
     * playerSprites as the player's sprites. Nothing sets opponentShotType to 5.
     */
    private void updateOpponentLauncher(ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(sOwn[0].getX(), sOwn[0].getY());
            sOwn[1].setAnim(3);
            sOwn[1].active = true;
            if (aOwn.facingLeft) {
                sOwn[1].setTransform(Sprite.TRANS_MIRROR);
            } else {
                sOwn[1].setTransform(Sprite.TRANS_NONE);
            }
        } else {
            // The target is always the playerSprites field, and aOpp is the player's state passed
            // in by the caller.
            if (overlaps(sOwn[1], 0, playerSprites[0], 0)) {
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
                        placeOpponentHitEffect(playerSprites[0], aOwn.facingLeft);
                        aOpp.takeDamage(8);
                        opponentHitEffectActive = true;
                        playerKnockback = 6 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(playerSprites[0], aOwn.facingLeft);
                        aOpp.pendingHit = true;
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta(), 0);
            } else {
                sOwn[1].move(takeScrollDelta(), 0);
            }
        }
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                placeOpponentHitEffect(playerSprites[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                opponentHitEffectActive = true;
            }
            aOpp.pendingHit = false;
            opponentShotType = 0;
        }
    }

    /**
     * opponentShotType 6, action 36: the group-1 table's wave in place of actions 16 and 17, the same
     * move as opponentShotType 1.
     */
    private void updateOpponentAltWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        updateOpponentWave(sOpp, aOpp, sOwn, aOwn);
    }

    /**
     * opponentShotType 7, action 37: the air shot of animation 3 in place of actions 9 and 10, the
     * same move as opponentShotType 4.
     */
    private void updateOpponentAltAirWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        updateOpponentAirDiagonalWave(sOpp, aOpp, sOwn, aOwn);
    }

    /**
     * opponentShotType 8, action 38 from the perch (y 69) or 18 in group 2: the falling shot of
     * opponentShotType 4, which comes down to the player on the ground.
     */
    private void updateOpponentPerchWave(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        updateOpponentAirDiagonalWave(sOpp, aOpp, sOwn, aOwn);
    }

    /**
     * opponentShotType 9, the opponent's full-screen beam (action 19): updateFullScreenAttack from the other
     * side, placed mirrored at x 176 instead of 0.
     */
    private void updateOpponentFullScreenAttack(Sprite[] sOpp, ActionState aOpp, Sprite[] sOwn, ActionState aOwn) {
        if (!sOwn[1].active) {
            sOwn[1].setPosition(176, sOwn[0].getY());
            sOwn[1].setAnim(7);
            sOwn[1].setTransform(Sprite.TRANS_MIRROR);
            sOwn[1].active = true;
            return;
        }
        // As in updateFullScreenAttack, each overlapping box hits again and moves the beam again.
        for (int box = 0; box < sOwn[1].getStage(); box += 1) {
            if (overlaps(sOwn[1], box, sOpp[0], 0)) {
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
                        aOpp.state = 23;
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.takeDamage(20);
                        opponentHitEffectActive = true;
                        playerKnockback = 6 * aOwn.getSpeed();
                        break;
                    case 33:
                    case 34:
                    case 35:
                    case 38:
                        placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                        aOpp.pendingHit = true;
                        opponentHitEffectActive = true;
                        break;
                }
                sOwn[1].move(takeScrollDelta(), 0);
            } else {
                sOwn[1].move(takeScrollDelta(), 0);
            }
        }
        if (sOwn[1].getFrame() == sOwn[1].getFrameCount() - 1) {
            if (aOpp.pendingHit) {
                placeOpponentHitEffect(sOpp[0], aOwn.facingLeft);
                aOpp.takeDamage(20);
                opponentHitEffectActive = true;
            }
            aOpp.pendingHit = false;
            opponentShotType = 0;
        }
    }
}
