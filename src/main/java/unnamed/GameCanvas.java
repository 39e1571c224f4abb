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
  private GameScreen battlefield;
  public MainMidlet mainMidlet;
  private Image loading;
  private int first = 0;
  private boolean state = true;
  
  private boolean hasSaveData()
  {
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore("wokao", true);
      if (localRecordStore.getNumRecords() == 0) {
        localRecordStore.closeRecordStore();
        return false;
      }
      byte[] arrayOfByte = localRecordStore.getRecord(1);
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
      localDataInputStream.readInt();
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
      System.gc();
      return true;
    }
    catch (Exception localException)
    {
      System.out.println("load save is Error:");
      localException.printStackTrace();
      return false;
    }
  }
  
  public GameCanvas(MainMidlet paramMainMidlet)
  {
    this.mainMidlet = paramMainMidlet;
    this.gameThread = new Thread(this);
    setFullScreenMode(true);
    this.battlefield = new GameScreen(paramMainMidlet);
    hasSaveData();
    try
    {
      this.loading = Image.createImage("/sp.png");
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    this.gameThread.start();
  }
  
  // Fixed-rate loop: tops each frame up to 50 ms.
  public final void run()
  {
    for (;;)
    {
      this.lastTime = System.currentTimeMillis();
      if ((this.battlefield != null) && (this.state)) {
        this.battlefield.update();
      }
      this.dTime = (System.currentTimeMillis() - this.lastTime);
      repaint();
      serviceRepaints();
      if (this.dTime < 50L) {
        try
        {
          Thread.sleep(50L - this.dTime);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
  }
  
  public final void keyPressed(int paramInt)
  {
    if (this.battlefield != null) {
      this.battlefield.keyPressed(paramInt);
    }
  }
  
  public final void keyReleased(int paramInt)
  {
    if (this.battlefield != null) {
      this.battlefield.keyReleased(paramInt);
    }
  }
  
  public final void hideNotify() {}
  
  public final void showNotify() {}
  
  public final void paint(Graphics paramGraphics)
  {
    this.first += 1;
    if (this.first < 2)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
      paramGraphics.drawImage(this.loading, Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    if (this.battlefield != null) {
      this.battlefield.paint(paramGraphics);
    }
  }
}
