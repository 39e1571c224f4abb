/*
 * Draws a two-sided status display over a game canvas. The constructor cuts every piece from
 * "/face.png": a centre face, end caps, side panels, a bar frame and charge icons, with the
 * right-hand copies mirrored by transform 2. paint lays these out around the face, fills each
 * side's bar by its state and width, draws a combo counter from a ten-glyph digit strip, and, once
 * activate has run, the gas sprites and up to three charge icons per side. Callers push values
 * through the setters. updateLeft/updateRight run the gas animation to earn charges, and
 * consumeLeftCharge/consumeRightCharge spend them.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel extends GameCanvas {
   private Image faceSheet;
   private Image faceCenter;
   private Image leftCap;
   private Image rightCap;
   private Image barFrame;
   private Image leftPanel;
   private Image rightPanel;
   private Image leftChargeIcon;
   private Image rightChargeIcon;
   private Image markIcon;
   private Image markIconCopy;
   private Image comboDigits = null;
   private Image comboDigitSheet = null;
   private Image comboLabel = null;
   private int comboCount = 0;
   private int reserved1 = 0;
   /**
    * Bar widths start at 95, the width of the barFrame crop, so a fresh bar is drawn full.
    */
   private int leftBarWidth = 95;
   private int rightBarWidth = 95;
   private int reserved2 = 0;
   private int reserved3 = 0;
   /**
    * Charge counts stay between 0 and 3: updateLeft/updateRight raise them and the consume methods
    * lower them.
    */
   private int leftCharges = 0;
   private int rightCharges = 0;
   private Sprite leftGas;
   private Sprite rightGas;
   private Sprite leftCounter;
   private Sprite rightCounter;
   private boolean active;
   /**
    * A state of 0 to 2 picks which fill layer is drawn at the partial width, over full-width
    * layers beneath it. A state of 3 or more leaves only the frame.
    */
   private int leftState = 0;
   private int rightState = 0;

   public HudPanel() {
      this.leftGas = new Sprite("/gas.sprite", "/gas.png");
      this.rightGas = new Sprite("/gas.sprite", "/gas.png");
      // The two gas sprites are placed at the bottom-left and bottom-right corner coordinates.
      this.leftGas.setPosition(0, super.height);
      this.rightGas.setPosition(super.width, super.height);
      this.rightGas.setFrameDelay(2);
      this.leftCounter = new Sprite("/count.sprite", "/count.png");
      this.rightCounter = new Sprite("/count.sprite", "/count.png");
      this.active = false;
      // Both counters start on frame 1 and sit 6 px either side of the screen centre, at y 43.
      this.leftCounter.setFrame(1);
      this.rightCounter.setFrame(1);
      this.leftCounter.setPosition(super.width / 2 - 6, 43);
      this.rightCounter.setPosition(super.width / 2 + 6, 43);
      this.faceSheet = loadImage("/face.png");
      // Transform 0 keeps a crop as cut and 2 (TRANS_MIRROR) flips it horizontally. The right cap,
      // panel and charge icon therefore reuse the left-hand regions of the sheet.
      this.faceCenter = cropImage(this.faceSheet, 98, 0, 38, 25, 0);
      this.leftCap = cropImage(this.faceSheet, 0, 3, 2, 19, 0);
      this.rightCap = cropImage(this.faceSheet, 0, 3, 2, 19, 2);
      this.barFrame = cropImage(this.faceSheet, 136, 6, 95, 13, 0);
      this.leftState = 0;
      this.rightState = 0;
      this.leftPanel = cropImage(this.faceSheet, 2, 0, 96, 25, 0);
      this.rightPanel = cropImage(this.faceSheet, 2, 0, 96, 25, 2);
      this.leftChargeIcon = cropImage(this.faceSheet, 142, 21, 8, 4, 0);
      this.rightChargeIcon = cropImage(this.faceSheet, 142, 21, 8, 4, 2);
      this.markIcon = cropImage(this.faceSheet, 137, 22, 4, 3, 0);
      // These fields alias the same Image objects, so paint can take glyph sizes from comboDigits
      // or comboDigitSheet interchangeably.
      this.markIconCopy = this.markIcon;
      this.comboLabel = loadImage("/imageCon.png");
      this.comboDigitSheet = loadImage("/imageCon00.png");
      this.comboDigits = this.comboDigitSheet;
   }

   // Fixed-point scaling by 95/95; the range arguments are not used.
   private static int scaleBarWidth(int value, int max, int range) {
      // value comes back unchanged, for example 60 gives 60, for values up to 22075. Beyond that,
      // value×1024×95 exceeds the int range.
      return (value << 10) * 95 / 95 >> 10;
   }

   final void setComboCount(int count) {
      this.comboCount = count;
   }

   final void setLeftBarWidth(int value) {
      this.leftBarWidth = scaleBarWidth(value, 95, 95);
   }

   final void setRightBarWidth(int value) {
      this.rightBarWidth = scaleBarWidth(value, 95, 95);
   }

   /**
    * An IOException is printed and null is returned, so the cropImage calls that follow depend on
    * every image loading.
    */
   private static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         e.printStackTrace();
      }

      return image;
   }

   private static Image cropImage(Image source, int x, int y, int width, int height, int transform) {
      return Image.createImage(source, x, y, width, height, transform);
   }

   protected final void paint(Graphics g) {
      int panelY = 30;
      int capY = 33;
      int barY = 36;
      // Rows are fixed: panels and face at y 30, caps at 33, bars at 36. The face is centred
      // horizontally.
      g.drawImage(this.faceCenter, super.width / 2 - this.faceCenter.getWidth() / 2, panelY, 0);
      this.leftCounter.draw(g);
      this.rightCounter.draw(g);
      g.drawImage(this.leftCap, 3, capY, 0);
      g.drawImage(this.rightCap, super.width - 3 - this.rightCap.getWidth(), capY, 0);
      // The clip runs from just past the left cap to the face's left edge. On a 176-wide screen it
      // spans x 5 to 69, so the 96-wide panel drawn at x -27 shows only that span and never covers
      // the cap.
      g.setClip(3 + this.leftCap.getWidth(), panelY, super.width / 2 - this.faceCenter.getWidth() / 2 - 3 - this.leftCap.getWidth(), this.leftPanel.getHeight());
      g.drawImage(this.leftPanel, super.width / 2 - this.faceCenter.getWidth() / 2 - this.leftPanel.getWidth(), panelY, 0);
      // The right panel is limited the same way, to the gap between the face and the right cap.
      g.setClip(super.width / 2 + this.faceCenter.getWidth() / 2, panelY, super.width - 3 - this.rightCap.getWidth() - (super.width / 2 + this.faceCenter.getWidth() / 2), this.rightPanel.getHeight());
      g.drawImage(this.rightPanel, super.width / 2 + this.faceCenter.getWidth() / 2, panelY, 0);
      // Clip is reset so the next images are not cut to the panel area.
      g.setClip(0, 0, super.width, super.height);
      // The layers are drawn in order. For state 1 with leftBarWidth 40, the first colour fills
      // all 95 px and the second colour covers the 40 px next to the face. The left fills are
      // right-aligned to the face and grow leftward.
      if (this.leftState < 3) {
         g.setColor(16711680);

         if (this.leftState == 2) {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.leftBarWidth, barY, this.leftBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.barFrame.getWidth(), barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      if (this.leftState < 2) {
         g.setColor(16773120);

         if (this.leftState == 1) {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.leftBarWidth, barY, this.leftBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.barFrame.getWidth(), barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      if (this.leftState < 1) {
         g.setColor(65280);

         if (this.leftState == 0) {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.leftBarWidth, barY, this.leftBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 - this.faceCenter.getWidth() / 2 - this.barFrame.getWidth(), barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      // The frame goes on after the fills so its outline sits on top of them.
      g.drawImage(this.barFrame, super.width / 2 - this.faceCenter.getWidth() / 2 - this.barFrame.getWidth(), barY, 0);
      // Right fills follow the same layering as the left, but start at the face's right edge and
      // grow rightward.
      if (this.rightState < 3) {
         g.setColor(16711680);

         if (this.rightState == 2) {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.rightBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      if (this.rightState < 2) {
         g.setColor(16773120);

         if (this.rightState == 1) {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.rightBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      if (this.rightState < 1) {
         g.setColor(65280);

         if (this.rightState == 0) {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.rightBarWidth, this.barFrame.getHeight());
         } else {
            g.fillRect(super.width / 2 + this.faceCenter.getWidth() / 2, barY, this.barFrame.getWidth(), this.barFrame.getHeight());
         }
      }

      g.drawImage(this.barFrame, super.width / 2 + this.faceCenter.getWidth() / 2, barY, 0);
      // Combo counter: digit strip holds ten glyphs side by side.
      if (this.comboCount > 1) {
         if (this.comboCount >= 10) {
            g.setClip(27, 134, this.comboDigits.getWidth() / 10, this.comboDigits.getHeight());
            g.drawImage(this.comboDigits, 27 - this.comboCount / 10 * this.comboDigits.getWidth() / 10, 134, 0);
         }

         // The ones window stays one glyph right of the tens position even when no tens digit is
         // drawn.
         g.setClip(27 + this.comboDigits.getWidth() / 10, 134, this.comboDigitSheet.getWidth() / 10, this.comboDigitSheet.getHeight());
         g.drawImage(this.comboDigits, 27 - this.comboCount % 10 * this.comboDigits.getWidth() / 10 + this.comboDigits.getWidth() / 10, 134, 0);
         g.setClip(0, 0, super.width, super.height);
         // The label sits after two glyph widths, past both digit windows.
         g.drawImage(this.comboLabel, 27 + 2 * this.comboDigits.getWidth() / 10, 134, 0);
      }

      // Gas sprites and charge icons appear only after activate.
      if (this.active) {
         this.leftGas.draw(g);
         this.rightGas.draw(g);
      }

      if (this.active) {
         // Left icons sit at x 3, 11 and 19, an 8-px step matching the 8-px icon width, 14 px
         // above the bottom. Each icon is drawn once the count exceeds its index.
         if (this.leftCharges > 0) {
            g.drawImage(this.leftChargeIcon, 3, super.height - 14, 0);
         }

         if (this.leftCharges > 1) {
            g.drawImage(this.leftChargeIcon, 11, super.height - 14, 0);
         }

         if (this.leftCharges > 2) {
            g.drawImage(this.leftChargeIcon, 19, super.height - 14, 0);
         }
      }

      if (this.active) {
         if (this.rightCharges > 0) {
            // Right icons mirror the left ones, measured from the right edge.
            g.drawImage(this.rightChargeIcon, super.width - 3 - this.rightChargeIcon.getWidth(), super.height - 14, 0);
         }

         if (this.rightCharges > 1) {
            g.drawImage(this.rightChargeIcon, super.width - 11 - this.rightChargeIcon.getWidth(), super.height - 14, 0);
         }

         if (this.rightCharges > 2) {
            g.drawImage(this.rightChargeIcon, super.width - 19 - this.rightChargeIcon.getWidth(), super.height - 14, 0);
         }
      }

   }

   /**
    * Uses the same digit-window method as paint, but shifted by the caller's offset from base y
    * 114. It draws from a count of 1 upward and adds no label.
    */
   final void drawCombo(Graphics g, int count, int offsetX, int offsetY) {
      int baseY = 114;
      if (count > 0) {
         if (count >= 10) {
            g.setClip(offsetX + 27, offsetY + baseY, this.comboDigits.getWidth() / 10, this.comboDigits.getHeight());
            g.drawImage(this.comboDigits, offsetX + 27 - count / 10 * this.comboDigits.getWidth() / 10, offsetY + baseY, 0);
         }

         g.setClip(offsetX + 27 + this.comboDigits.getWidth() / 10, offsetY + baseY, this.comboDigitSheet.getWidth() / 10, this.comboDigitSheet.getHeight());
         g.drawImage(this.comboDigits, offsetX + 27 - count % 10 * this.comboDigits.getWidth() / 10 + this.comboDigits.getWidth() / 10, offsetY + baseY, 0);
         g.setClip(0, 0, super.width, super.height);
      }

   }

   final void setLeftState(int state) {
      this.leftState = state;
   }

   final void setRightState(int state) {
      this.rightState = state;
   }

   /**
    * Sets active, which turns on the gas and charge drawing in paint. Nothing in this class clears
    * it again.
    */
   final void activate(boolean enabled) {
      this.active = true;
   }

   /**
    * Each call with fewer than 3 charges advances the gas sprite one frame. A call that lands on
    * the last frame adds a charge and rewinds to frame 0, except the third charge, which leaves
    * the sprite on its last frame. At 3 charges the call does nothing.
    */
   final void updateLeft() {
      if (this.leftCharges == 0) {
         this.leftGas.advanceFrame();
         if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1) {
            this.leftCharges = 1;
            this.leftGas.setFrame(0);
         }
      } else if (this.leftCharges == 1) {
         this.leftGas.advanceFrame();
         if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1) {
            this.leftCharges = 2;
            this.leftGas.setFrame(0);
         }
      } else if (this.leftCharges == 2) {
         this.leftGas.advanceFrame();
         if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1) {
            this.leftCharges = 3;
         }
      }

   }

   /**
    * Mirrors updateLeft for rightGas and rightCharges.
    */
   final void updateRight() {
      if (this.rightCharges == 0) {
         this.rightGas.advanceFrame();
         if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1) {
            this.rightCharges = 1;
            this.rightGas.setFrame(0);
         }
      } else if (this.rightCharges == 1) {
         this.rightGas.advanceFrame();
         if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1) {
            this.rightCharges = 2;
            this.rightGas.setFrame(0);
         }
      } else if (this.rightCharges == 2) {
         this.rightGas.advanceFrame();
         if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1) {
            this.rightCharges = 3;
         }
      }

   }

   /**
    * Returns false and changes nothing at zero. Spending from 3 lets updateLeft resume earning
    * charges.
    */
   final boolean consumeLeftCharge() {
      if (this.leftCharges > 0) {
         --this.leftCharges;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Mirrors consumeLeftCharge for the right side.
    */
   final boolean consumeRightCharge() {
      if (this.rightCharges > 0) {
         --this.rightCharges;
         return true;
      } else {
         return false;
      }
   }
}
