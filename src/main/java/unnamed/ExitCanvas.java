package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class ExitCanvas
  extends Canvas
  implements Runnable
{
  private Image bgImg;
  private MainMidlet main;
  private int state = 0;
  /** The repaint thread; cleared when the screen is hidden, which ends it. */
  private volatile Thread repaintThread;
  
  public ExitCanvas(MainMidlet paramMainMidlet)
  {
    this.main = paramMainMidlet;
    setFullScreenMode(true);
    (this.repaintThread = new Thread(this)).start();
    try
    {
      this.bgImg = Image.createImage("/back.png");
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
  
  protected final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight + 30);
    paramGraphics.setColor(16777215);
    paramGraphics.setFont(Layout.font);
    if (this.state == 0)
    {
      paramGraphics.drawString("是否退出", Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      paramGraphics.drawString("是", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      paramGraphics.drawString("否", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
    else
    {
      paramGraphics.drawImage(this.bgImg, 0, 0, 0);
      paramGraphics.drawString("更多精彩游戏", Layout.screenWidth >> 1, (Layout.screenHeight >> 1) - Layout.fontHeight - 2, Graphics.HCENTER | Graphics.TOP);
      paramGraphics.drawString("尽在游戏频道", Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      paramGraphics.drawString("wap.gamesite.example", Layout.screenWidth >> 1, (Layout.screenHeight >> 1) + Layout.fontHeight + 2, Graphics.HCENTER | Graphics.TOP);
      paramGraphics.drawString("确定", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      paramGraphics.drawString("退出", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }
  
  public final void pointerPressed(int paramInt1, int paramInt2)
  {
    if (this.state == 0)
    {
      if ((paramInt1 > 0) && (paramInt1 < 2 * Layout.cjkCharWidth) && (paramInt2 < Layout.screenHeight) && (paramInt2 > Layout.screenHeight - Layout.fontHeight)) {
        this.state = 1;
      }
      if ((paramInt1 < Layout.screenWidth) && (paramInt1 > Layout.screenWidth - 2 * Layout.cjkCharWidth) && (paramInt2 < Layout.screenHeight) && (paramInt2 > Layout.screenHeight - Layout.fontHeight)) {
        this.main.display.setCurrent(this.main.gameCanvas);
      }
    }
    else
    {
      if ((paramInt1 > 0) && (paramInt1 < 2 * Layout.cjkCharWidth) && (paramInt2 < Layout.screenHeight) && (paramInt2 > Layout.screenHeight - Layout.fontHeight)) {
        try
        {
          this.main.platformRequest(getPlatformUrl());
          this.main.notifyDestroyed();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      if ((paramInt1 < Layout.screenWidth) && (paramInt1 > Layout.screenWidth - 2 * Layout.cjkCharWidth) && (paramInt2 < Layout.screenHeight) && (paramInt2 > Layout.screenHeight - Layout.fontHeight)) {
        this.main.notifyDestroyed();
      }
    }
  }
  
  public final void keyPressed(int paramInt)
  {
    if (this.state == 0)
    {
      if (paramInt == -6) {
        this.state = 1;
      }
      if (paramInt == -7) {
        this.main.display.setCurrent(this.main.gameCanvas);
      }
    }
    else
    {
      if (paramInt == -6) {
        try
        {
          this.main.platformRequest(getPlatformUrl());
          this.main.notifyDestroyed();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      if (paramInt == -7) {
        this.main.notifyDestroyed();
      }
    }
  }
  
  // Base URL plus the optional suffix stored in the "/u" resource.
  private String getPlatformUrl()
  {
    String str = "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel";
    DataInputStream localDataInputStream = null;
    try
    {
      InputStream localInputStream = getClass().getResourceAsStream("/u");
      if (localInputStream != null)
      {
        localDataInputStream = new DataInputStream(localInputStream);
        String localObject = localDataInputStream.readUTF();
        str = str + localObject;
      }
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
    }
    finally
    {
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
    return str;
  }
  
  protected final void showNotify()
  {
    if (this.repaintThread == null) {
      (this.repaintThread = new Thread(this)).start();
    }
  }
  
  protected final void hideNotify()
  {
    this.repaintThread = null;
  }
  
  public final void run()
  {
    while (this.repaintThread == Thread.currentThread())
    {
      try
      {
        Thread.sleep(40L);
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      repaint();
    }
  }
}
