/*
 * Hosts the game on a full-screen canvas. One thread updates the GameScreen and repaints
 * synchronously at about 50 ms per frame, and key events are forwarded to the same GameScreen. The
 * first paint shows a splash image, and later paints delegate to the game. The constructor builds
 * the game, probes the record store and loads the splash before starting the thread, so the loop
 * never sees those fields unset.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  private long lastTime;
  private long dTime;
  private Thread gameThread;
  private GameScreen game;
  public MainMidlet mainMidlet;
  private Image splashImage;
  private int paintCount = 0;
  private boolean running = true;
  
  /**
   * Returns true only if record 1 of store "wokao" exists and starts with a readable int. Opening
   * creates the store if it is absent, an empty store gives false, and any exception gives false.
   */
  private boolean hasSaveData()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("wokao", true);
      if (store.getNumRecords() == 0) {
        store.closeRecordStore();
        return false;
      }
      byte[] record = store.getRecord(1);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
      in.readInt();
      in.close();
      store.closeRecordStore();
      System.gc();
      return true;
    }
    catch (Exception e)
    {
      System.out.println("load save is Error:");
      e.printStackTrace();
      return false;
    }
  }
  
  public GameCanvas(MainMidlet midlet)
  {
    this.mainMidlet = midlet;
    this.gameThread = new Thread(this);
    setFullScreenMode(true);
    this.game = new GameScreen(midlet);
    hasSaveData();
    try
    {
      this.splashImage = Image.createImage("/sp.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    this.gameThread.start();
  }
  
  // Fixed-rate loop: tops each frame up to 50 ms.
  public final void run()
  {
    for (;;)
    {
      this.lastTime = System.currentTimeMillis();
      if ((this.game != null) && (this.running)) {
        this.game.update();
      }
      // dTime is taken before repaint, so it covers update time only. A 12 ms update sleeps 38 ms,
      // however long painting takes.
      this.dTime = (System.currentTimeMillis() - this.lastTime);
      repaint();
      // serviceRepaints waits until the queued paint has finished, so update and paint never
      // overlap.
      serviceRepaints();
      // An update taking 50 ms or more skips the sleep entirely.
      if (this.dTime < 50L) {
        try
        {
          Thread.sleep(50L - this.dTime);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    if (this.game != null) {
      this.game.keyPressed(keyCode);
    }
  }
  
  public final void keyReleased(int keyCode)
  {
    if (this.game != null) {
      this.game.keyReleased(keyCode);
    }
  }
  
  public final void hideNotify() {}
  
  public final void showNotify() {}
  
  public final void paint(Graphics g)
  {
    this.paintCount += 1;
    // paintCount is below 2 only on the first paint, so the splash is shown exactly once.
    if (this.paintCount < 2)
    {
      g.setColor(16777215);
      g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
      g.drawImage(this.splashImage, Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    if (this.game != null) {
      this.game.paint(g);
    }
  }
}
