/*
 * Shows a full-screen pause screen: it clears the display and draws two centred text lines, a
 * paused message and a prompt to press any key. Any key returns the display to midlet.gameCanvas,
 * calls its markFinished, and turns music off through applySound(false).
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class PauseCanvas extends Canvas {
   private MainMidlet midlet;

   public PauseCanvas(MainMidlet midlet) {
      this.midlet = midlet;
      this.setFullScreenMode(true);
   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(16777215);
      g.drawString("游戏暂停", this.getWidth() >> 1, (this.getHeight() >> 1) - 10, Graphics.HCENTER | Graphics.TOP);
      g.drawString("按任意键恢复", this.getWidth() >> 1, (this.getHeight() >> 1) + 10, Graphics.HCENTER | Graphics.TOP);
   }

   /**
    * Every key code resumes, since keyCode is not examined.
    */
   public final void keyPressed(int keyCode) {
      this.midlet.display.setCurrent(this.midlet.gameCanvas);
      this.midlet.gameCanvas.markFinished();
      this.midlet.gameCanvas.applySound(false);
   }
}
