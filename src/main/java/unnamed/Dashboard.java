/*
 * Draws a two-sided status bar: a centred tip image between two mirrored life frames, whose
 * coloured bars shrink toward the centre, plus a gas animation and up to three charge pips on each
 * side along the bottom. The constructor cuts every piece from one sprite sheet. The setters store
 * a bar value on a 0–95 scale and a mode for each side, and paint renders them. advanceLeftGas and
 * advanceRightGas run an animation that banks one charge per finished cycle, up to three, and
 * takeLeftCharge and takeRightCharge spend them. The gas sprites and pips are drawn only once
 * start has been called.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dashboard
  extends Component
{
  private Image leftTipImg;
  private Image rightTipImg;
  /**
   * Bar value on a 0–95 scale; 95 fills the whole 60-pixel bar.
   */
  private int leftValue = 95;
  private int rightValue = 95;
  private int leftLastValue = 0;
  private int rightLastValue = 0;
  /**
   * Charges banked, from 0 to 3; paint draws one pip for each.
   */
  private int leftGasRemainCount = 0;
  private int rightGasRemainCount = 0;
  private Sprite leftGas;
  private Sprite rightGas;
  private boolean isStart;
  /**
   * Bar mode: 0 draws green over a full yellow bar, 1 draws yellow over a full red bar, 2 draws
   * red alone, and 3 or more draws no bar; in each case the top colour is drawn at the value's
   * length.
   */
  private int leftMode = 0;
  private int rightMode = 0;
  private Image bodyImg;
  private Image tipImg;
  private Image barImg;
  private Image leftLifeImg;
  private Image rightLifeImg;
  private Image leftGasImg;
  private Image gasImg;
  
  public Dashboard()
  {
    this.leftGas = new Sprite("/gas.sprite", "/gas.png");
    this.rightGas = new Sprite("/gas.sprite", "/gas.png");
    // Both sprites sit on row 220, one at the left edge and one at x 176; the right one is
    // mirrored.
    this.leftGas.setPosition(0, 220);
    this.rightGas.setPosition(176, 220);
    this.rightGas.setTransform(Sprite.TRANS_MIRROR);
    this.isStart = false;
    this.bodyImg = getImage("/face.png");
    // The tip is 17 pixels wide, so paint's half-width offset is 8.
    this.tipImg = cutImg(this.bodyImg, 68, 0, 17, 21, 0);
    // Only the 60×9 size of this cut is used, as the full bar length and the bar height.
    this.barImg = cutImg(this.bodyImg, 3, 6, 60, 9, 0);
    this.leftMode = 0;
    this.rightMode = 0;
    this.leftLifeImg = cutImg(this.bodyImg, 0, 0, 68, 21, 0);
    // Transform 2 is the MIDP mirror constant, so the right frame is the left frame flipped
    // horizontally.
    this.rightLifeImg = cutImg(this.bodyImg, 0, 0, 68, 21, 2);
    // Pips are 8 pixels wide, matching the 8-pixel spacing of the pip positions in paint.
    this.leftTipImg = cutImg(this.bodyImg, 85, 2, 8, 4, 2);
    this.rightTipImg = cutImg(this.bodyImg, 85, 2, 8, 4, 0);
    this.leftGasImg = cutImg(this.bodyImg, 85, 8, 4, 3, 0);
    this.gasImg = this.leftGasImg;
    // Every piece has been cut by this point, so the sheet reference is dropped; any new cut must
    // come before this line.
    this.bodyImg = null;
  }
  
  // Rescales a value out of 95 to the given range in 10-bit fixed point.
  private static int scale(int value, int max, int range)
  {
    // Example with range 60: value 95 gives 95·1024·60/95 = 61440, and 61440 >> 10 = 60; value 50
    // gives 3072000/95 = 32336, which shifts down to 31.
    return (value << 10) * range / 95 >> 10;
  }
  
  final void setLeftValue(int value)
  {
    // A range of 95 keeps the value on its own scale, truncated toward zero; 40 stays 40.
    this.leftValue = scale(value, 95, 95);
  }
  
  final void setRightValue(int value)
  {
    this.rightValue = scale(value, 95, 95);
  }
  
  private static int getValueInBar(int value)
  {
    // Maps the 0–95 value to a 0–60 pixel width, the width of barImg.
    return scale(value, 95, 60);
  }
  
  private static Image getImage(String path)
  {
    // Stays null if the resource cannot be read, and that null is returned.
    Image image = null;
    try
    {
      image = Image.createImage(path);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return image;
  }
  
  private static Image cutImg(Image image, int x, int y, int width, int height, int transform)
  {
    return Image.createImage(image, x, y, width, height, transform);
  }
  
  protected final void paint(Graphics g)
  {
    // The tip is centred on x 88, and the life frames are placed flush against its left and right
    // edges.
    g.drawImage(this.tipImg, 88 - this.tipImg.getWidth() / 2, 1, 0);
    g.drawImage(this.leftLifeImg, 88 - this.tipImg.getWidth() / 2 - this.leftLifeImg.getWidth(), 1, 0);
    // Everything drawn after this point, including the right frame, bars, gas and pips, is clipped
    // to 176×220.
    g.setClip(0, 0, 176, 220);
    g.drawImage(this.rightLifeImg, 88 + this.tipImg.getWidth() / 2, 1, 0);
    // Layers are painted back to front: red, then yellow, then green. Layers below the mode's
    // colour are drawn full width, the mode's own layer is drawn at the value's length, and layers
    // above it are skipped.
    if (this.leftMode < 3)
    {
      g.setColor(16711680);
      if (this.leftMode == 2) {
        // Left bars keep their right end fixed at 88 - 8 - 5 = 75, so a smaller value pulls the
        // left end in toward the centre.
        g.fillRect(88 - this.tipImg.getWidth() / 2 - getValueInBar(this.leftValue) - 5, 7, getValueInBar(this.leftValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 - this.tipImg.getWidth() / 2 - this.barImg.getWidth() - 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.leftMode < 2)
    {
      g.setColor(16773120);
      if (this.leftMode == 1) {
        g.fillRect(88 - this.tipImg.getWidth() / 2 - getValueInBar(this.leftValue) - 5, 7, getValueInBar(this.leftValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 - this.tipImg.getWidth() / 2 - this.barImg.getWidth() - 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.leftMode < 1)
    {
      g.setColor(65280);
      if (this.leftMode == 0) {
        g.fillRect(88 - this.tipImg.getWidth() / 2 - getValueInBar(this.leftValue) - 5, 7, getValueInBar(this.leftValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 - this.tipImg.getWidth() / 2 - this.barImg.getWidth() - 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.rightMode < 3)
    {
      g.setColor(16711680);
      if (this.rightMode == 2) {
        // Right bars start 5 pixels right of the tip and grow rightward.
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, getValueInBar(this.rightValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.rightMode < 2)
    {
      g.setColor(16773120);
      if (this.rightMode == 1) {
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, getValueInBar(this.rightValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.rightMode < 1)
    {
      g.setColor(65280);
      if (this.rightMode == 0) {
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, getValueInBar(this.rightValue), this.barImg.getHeight());
      } else {
        g.fillRect(88 + this.tipImg.getWidth() / 2 + 5, 7, this.barImg.getWidth(), this.barImg.getHeight());
      }
    }
    if (this.isStart)
    {
      this.leftGas.draw(g);
      this.rightGas.draw(g);
    }
    if (this.isStart)
    {
      if (this.leftGasRemainCount > 0) {
        // Pips start at x 3 and are spaced 8 pixels apart, one for each banked charge.
        g.drawImage(this.leftTipImg, 3, 206, 0);
      }
      if (this.leftGasRemainCount > 1) {
        g.drawImage(this.leftTipImg, 11, 206, 0);
      }
      if (this.leftGasRemainCount > 2) {
        g.drawImage(this.leftTipImg, 19, 206, 0);
      }
    }
    if (this.isStart)
    {
      if (this.rightGasRemainCount > 0) {
        // Right pips mirror the left ones, measured in from the right edge at x 176.
        g.drawImage(this.rightTipImg, 176 - 3 - this.rightTipImg.getWidth(), 206, 0);
      }
      if (this.rightGasRemainCount > 1) {
        g.drawImage(this.rightTipImg, 176 - 11 - this.rightTipImg.getWidth(), 206, 0);
      }
      // Returning here skips only the third pip; nothing else in paint follows.
      if (this.rightGasRemainCount <= 2) {
        return;
      }
      g.drawImage(this.rightTipImg, 176 - 19 - this.rightTipImg.getWidth(), 206, 0);
      return;
    }
  }
  
  final void setLeftState(int state)
  {
    this.leftMode = state;
  }
  
  final void setRightState(int state)
  {
    this.rightMode = state;
  }
  
  final void start(boolean enabled)
  {
    // Turns on gas and pip drawing in paint; nothing here turns it off again.
    this.isStart = true;
  }
  
  final void advanceLeftGas()
  {
    // Each call moves one frame. On reaching the last frame the count rises and the animation
    // restarts at frame 0, so one full cycle banks one charge.
    if (this.leftGasRemainCount == 0)
    {
      this.leftGas.nextFrame();
      if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1)
      {
        this.leftGasRemainCount = 1;
        this.leftGas.setFrame(0);
      }
    }
    else if (this.leftGasRemainCount == 1)
    {
      this.leftGas.nextFrame();
      if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1)
      {
        this.leftGasRemainCount = 2;
        this.leftGas.setFrame(0);
      }
    }
    else if (this.leftGasRemainCount == 2)
    {
      // The third charge leaves the sprite on its last frame. At count 3 no branch matches, so
      // calls do nothing until a charge is spent.
      this.leftGas.nextFrame();
      if (this.leftGas.getFrame() == this.leftGas.getFrameCount() - 1) {
        this.leftGasRemainCount = 3;
      }
    }
  }
  
  final void advanceRightGas()
  {
    // Steps the right sprite and count in the same way as advanceLeftGas.
    if (this.rightGasRemainCount == 0)
    {
      this.rightGas.nextFrame();
      if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1)
      {
        this.rightGasRemainCount = 1;
        this.rightGas.setFrame(0);
      }
    }
    else if (this.rightGasRemainCount == 1)
    {
      this.rightGas.nextFrame();
      if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1)
      {
        this.rightGasRemainCount = 2;
        this.rightGas.setFrame(0);
      }
    }
    else if (this.rightGasRemainCount == 2)
    {
      this.rightGas.nextFrame();
      if (this.rightGas.getFrame() == this.rightGas.getFrameCount() - 1) {
        this.rightGasRemainCount = 3;
      }
    }
  }
  
  final boolean takeLeftCharge()
  {
    // With nothing banked, returns false and changes nothing; otherwise spends one charge.
    if (this.leftGasRemainCount > 0)
    {
      this.leftGasRemainCount -= 1;
      return true;
    }
    return false;
  }
  
  final boolean takeRightCharge()
  {
    if (this.rightGasRemainCount > 0)
    {
      this.rightGasRemainCount -= 1;
      return true;
    }
    return false;
  }
}
