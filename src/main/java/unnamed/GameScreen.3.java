package unnamed;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class GameScreen extends BaseCanvas {
   private int lag;
   private int mode = 0;
   private int roundLimit = 6;
   private int roundIndex = 0;
   private int selectedIndex = 0;
   private int scrollOffset = 0;
   private boolean paused = false;
   private MainMidlet midlet;
   private Hud hud = null;
   private int frameCount;
   private Image bannerImage = null;
   private Image attackImage = null;
   private Image bodyHitImage = null;
   private Image attackHitImage = null;
   private Image boomImage = null;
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
   private int phase;

   /**
    * Builds three sprite slots: 0 is the visible body, 1 the hidden hit sprite and 2 the boom
    * sprite. Cases 0 to 2 also swap which image fields are held and null the others. The default
    * case loads by path, leaves those fields unchanged and starts on action 0 instead of 5. In
    * mode 1, i = 6 selects case 2.
    */
   private Sprite[] createSprites(int i) {
      Sprite[] sprites = new Sprite[3];
      // in mode 1 the index wraps into 0..3
      if(this.mode == 1) {
         i %= 4;
      }

      switch(i) {
      case 0:
         this.bannerImage = loadImage("/aaa.png");
         this.bodyHitImage = loadImage("/hit2.png");
         this.attackImage = null;
         this.attackHitImage = null;
         sprites[0] = createSprite("/aaa.sprite", this.bannerImage, true);
         sprites[0].setAction((byte)5);
         sprites[1] = createSprite("/hit2.sprite", this.bodyHitImage, false);
         sprites[1].visible = false;
         break;
      case 1:
         this.attackImage = loadImage("/aa2.png");
         this.attackHitImage = loadImage("/hit2.png");
         this.bannerImage = null;
         this.bodyHitImage = null;
         sprites[0] = createSprite("/aa2.sprite", this.attackImage, true);
         sprites[0].setAction((byte)5);
         sprites[1] = createSprite("/hit2.sprite", this.attackHitImage, false);
         sprites[1].visible = false;
         break;
      case 2:
         this.attackImage = loadImage("/aa1.png");
         this.attackHitImage = loadImage("/hit2.png");
         this.bannerImage = null;
         this.bodyHitImage = null;
         sprites[0] = createSprite("/aa1.sprite", this.attackImage, true);
         sprites[0].setAction((byte)5);
         sprites[1] = createSprite("/hit2.sprite", this.attackHitImage, false);
         sprites[1].visible = false;
         break;
      default:
         sprites[0] = createSprite("/aa2.sprite", "/aa2.png", true);
         sprites[0].setAction((byte)0);
         sprites[1] = createSprite("/hit2.sprite", "/hit2.png", false);
         sprites[1].visible = false;
      }

      sprites[2] = new Sprite("/boom.sprite", this.boomImage);
      return sprites;
   }

   private static Sprite createSprite(String resource, String imagePath, boolean visible) {
      Sprite sprite;
      (sprite = new Sprite(resource, imagePath)).visible = visible;
      return sprite;
   }

   private static Sprite createSprite(String resource, Image image, boolean visible) {
      Sprite sprite;
      (sprite = new Sprite(resource, image)).visible = visible;
      return sprite;
   }

   /**
    * Per-tick update. Animation, attack phases, timers and HUD run only in phase 3; the defeat
    * check and action timer run on every call.
    */
   private void updateBattle() {
      if(this.phase == 3) {
         if(this.playerSprites[0].visible) {
            this.playerSprites[0].nextFrame();
         }

         if(this.effectSprites[0] != null && this.effectSprites[0].visible) {
            this.effectSprites[0].nextFrame();
         }

         if(this.playerSprites[1].visible) {
            this.playerSprites[1].nextFrame();
         }

         if(this.effectSprites[1] != null && this.effectSprites[1].visible) {
            this.effectSprites[1].nextFrame();
         }

         if(this.playerSprites[2].visible) {
            this.playerSprites[2].nextFrame();
         }

         if(this.effectSprites[2] != null && this.effectSprites[2].visible) {
            this.effectSprites[2].nextFrame();
         }

         // This is set after the frame step above, so a newly shown effectSprites[0] starts
         // advancing on the next tick.
         if(this.effectSprites[0] != null && !this.effectSprites[0].visible) {
            this.effectSprites[0].visible = true;
         }

         if(this.playerSprites[2] != null && this.playerSprites[2].getAction() != 0) {
            this.playerSprites[2].setAction((byte)0);
         }

         // Every attack step needs effectSprites[0], so a null slot skips them all.
         if(this.effectSprites[0] != null) {
            this.updateAction(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
         }

         if(this.effectSprites[0] != null) {
            this.applyStep(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
         }

         if(this.effectSprites[0] != null) {
            // A defeated enemy forces attackPhaseA to 0 before dispatch, so the else branch hides
            // playerSprites[1] on this same tick.
            if(this.enemyData.getHealth() <= 0) {
               this.attackPhaseA = 0;
            }

            // attackPhaseA handles 1 to 5 and 9; values 6 to 8 fall through and only hide the
            // sprite.
            if(this.attackPhaseA == 1) {
               this.updateJumpUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseA == 2) {
               this.updateJumpDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseA == 3) {
               this.updateWalkUp(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseA == 4) {
               this.updateWalkDown(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseA == 5) {
               this.updateHoldA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseA == 9) {
               this.updateHoldB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else {
               this.playerSprites[1].visible = false;
            }

            // Likewise, a player at zero health cancels attackPhaseB and hides effectSprites[1] on
            // this tick.
            if(this.currentCell.getHealth() <= 0) {
               this.attackPhaseB = 0;
            }

            if(this.attackPhaseB == 1) {
               this.updateGroupOne(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 2) {
               this.updateGroupTwo(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 3) {
               this.updateGroupThree(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 4) {
               this.updateGroupFour(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 5) {
               this.updateGroupFive(this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 6) {
               this.updateStrikeA(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 7) {
               this.updateStrikeB(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 8) {
               this.updateStrikeC(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else if(this.attackPhaseB == 9) {
               this.updateSlide(this.playerSprites, this.currentCell, this.effectSprites, this.enemyData);
            } else {
               this.effectSprites[1].visible = false;
            }
         }

         if(this.isRunning) {
            this.updateEffect();
         } else if(this.effectSprites[2] != null) {
            this.effectSprites[2].visible = false;
         }

         if(this.attacked) {
            this.updateHitEffect();
         } else {
            this.playerSprites[2].visible = false;
         }

         // Both timers drop every tick and are tested with ==, so each reset fires once, on the
         // tick the timer reaches exactly zero. A cooldown2 of 3 clears the combo three ticks
         // later. A timer already at or below zero never triggers its reset.
         --this.cooldown2;
         --this.dodgeTimer;
         if(this.cooldown2 == 0) {
            this.hitCount = 0;
            this.currentCell.combo = 0;
         }

         if(this.dodgeTimer == 0) {
            this.cooldown = 0;
         }

         // Health goes to the HUD last, so it shows the values after this tick's attacks.
         this.hud.update();
         this.hud.setPlayerHealth(this.currentCell.getHealth());
         this.hud.setEnemyHealth(this.enemyData.getHealth());
      }

      // This runs outside the phase 3 block, so markDefeated is called on every tick while enemy
      // health stays at or below zero.
      if(this.enemyData.getHealth() <= 0) {
         this.enemyData.markDefeated();
      }

      super.actionTicks++;
      // The action ends only on exact equality with actionDuration; currentAction then returns to
      // 0 and counting restarts.
      if(super.actionTicks == super.actionDuration) {
         super.currentAction = 0;
         super.actionTicks = 0;
      }

   }

}
