package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class GameScreen extends BaseCanvas {

    private int actorWidth;
    private int actorHeight;
    private int hitCount = 0;
    private int groundLevel = 95;
    private int menuIndex = 0;
    private int itemCount = 6;
    private int cooldown = 0;
    private int cooldown2 = 0;
    private int dodgeTimer = 0;
    private boolean paused = false;
    private MainMidlet midlet;
    private Hud hud = null;
    private int frameCount;

    // 通用图片
    private Image background = null;
    private Image backdrop = null;
    private Image arrowImage2 = null;
    private Image enemyImage = null;
    private Image bannerImage = null;
    private Image attackImage = null;
    private Image bodyHitImage = null;
    private Image attackHitImage = null;
    private Image avatarImage = null;
    private Image arrowImage = null;
    private Image effectHigh = null;
    private Image effectMid = null;
    private Image effectLow = null;
    private Image boomImage = null;

    private String[] winText = {"0：胜利,击倒人数："};
    /**
     * The second and third entries match up line by line on '\n', so both must keep the same
     * number of lines.
     */
    private String[] loseText = {"0：击倒人数：", "左软键\n确定键", "返回主菜单\n重新开始。"};
    private String[] endingText = {"经过漫长的战斗，巫女终于解决了异变，神社回复了以往的和平!"};
    private String[] missionLoseText = {"0：我竟然失败了，不服，再来！", "左软键\n确定键", "游戏菜单\n继续游戏。"};
    private String[] challengeStartText = {"0：新的挑战开始了！", "1：来吧！"};
    private String dialogText = null;
    private int textIndex = 0;
    /**
     * Static, so every instance shares one font, and each new GameScreen replaces it for all of
     * them.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private int scrollOffset = 0;
    private Image particle = null;
    private Image cursorOverlay = null;
    private String instructionText = "故事模式：\n玩家有三管生命。每个敌人每局可分为3个阶段，能力逐渐提高，每局后生命值给予回复。"
            + "\n\n挑战模式：\n玩家只有一管生命。敌人源源不断地出现，尽可能的坚持到生命值用完，最后统计击倒人数。"
            + "\n\n练习模式：\n供玩家练习操作，练习连续技之用。"
            + "\n\n基本操作：\n6键:前进/冲刺，4键:后退/急退，1，2，3键:跳\n5，确定键:确定/攻击\n7键:横向波，9键:斜向波"
            + "\n8键:击飞\n#键:反弹技，*键:乱舞技\n0键:全屏攻击技\n左软键:返回/弹出菜单 \n右软键:确定/暂停 \n";
    private Sprite[] playerSprites = new Sprite[3];
    private Sprite[] effectSprites = new Sprite[3];
    private int comboCount = 0;
    private int attackPhaseA;
    private int attackPhaseB;
    private int jumpOffset;
    private int stepOffset;
    private int chargeTicks;
    private int counterM = 0;
    private int counterN = 0;
    private int tick = 0;
    private int lastX = 0;
    private ActionState currentCell = null;
    private ActionState enemyData = null;
    private boolean inAir;
    private boolean moveStatus;
    private int flashCounter = 0;
    private int positionX;
    private int positionY;
    private int cameraX;
    private int session;
    private int lastTimeX;
    private int delay = 0;
    private int lives = 5;
    private int phase;
    public boolean initialized;

    // 字号参数
    static {
        // The return values are not kept, so nothing here depends on these measurements.
        font.stringWidth("中");
        font.getHeight();
    }

    public GameScreen(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // Replaces the system font set in the field initializer, so any drawing after construction
        // uses this proportional bold small font.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        MainMidlet.init();
    }

    /**
     * With an empty body and no super call, BaseCanvas's showNotify does not run when the screen
     * is shown.
     */
    public final void showNotify() {}

    /** 标记为已初始化 */
    public final void ensureInitialized() {
        // Only sets the flag, so repeated calls have no further effect.
        if (!initialized) {
            initialized = true;
        }
    }
}
