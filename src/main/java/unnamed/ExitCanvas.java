/*
 * Shows a two-step exit screen, a quit prompt and then a promotional page, selected by the state
 * field. Key codes -6 and -7 and taps on the bottom-left and bottom-right labels trigger the same
 * transitions. In state 0, the left choice moves to state 1 and the right choice returns the
 * display to the midlet's game canvas. In state 1, the left choice opens a platform URL and then
 * ends the midlet, while the right choice just ends it. A background thread repaints every 40 ms
 * while the screen is shown, and hideNotify and showNotify stop and restart it.
 */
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
  private MainMidlet midlet;
  /**
   * 0 shows the quit prompt; any other value shows the promotional page.
   */
  private int state = 0;
  /** The repaint thread; cleared when the screen is hidden, which ends it. */
  private volatile Thread repaintThread;
  
  public ExitCanvas(MainMidlet midlet)
  {
    this.midlet = midlet;
    setFullScreenMode(true);
    (this.repaintThread = new Thread(this)).start();
    // The repaint thread starts before bgImg loads. This is harmless because state 0, shown first,
    // never draws bgImg; bgImg stays null if loading fails.
    try
    {
      this.bgImg = Image.createImage("/back.png");
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  protected final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight + 30);
    g.setColor(16777215);
    g.setFont(Layout.font);
    if (this.state == 0)
    {
      g.drawString("是否退出", Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      g.drawString("是", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("否", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
    else
    {
      g.drawImage(this.bgImg, 0, 0, 0);
      g.drawString("更多精彩游戏", Layout.screenWidth >> 1, (Layout.screenHeight >> 1) - Layout.fontHeight - 2, Graphics.HCENTER | Graphics.TOP);
      g.drawString("尽在游戏频道", Layout.screenWidth >> 1, Layout.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
      g.drawString("wap.gamesite.example", Layout.screenWidth >> 1, (Layout.screenHeight >> 1) + Layout.fontHeight + 2, Graphics.HCENTER | Graphics.TOP);
      g.drawString("确定", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("退出", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }
  
  public final void pointerPressed(int x, int y)
  {
    if (this.state == 0)
    {
      // Hit zones span two CJK characters, the length of each label, and one font height along the
      // bottom corners. The comparisons are strict, so x 0 and y equal to screenHeight fall
      // outside.
      if ((x > 0) && (x < 2 * Layout.cjkCharWidth) && (y < Layout.screenHeight) && (y > Layout.screenHeight - Layout.fontHeight)) {
        this.state = 1;
      }
      if ((x < Layout.screenWidth) && (x > Layout.screenWidth - 2 * Layout.cjkCharWidth) && (y < Layout.screenHeight) && (y > Layout.screenHeight - Layout.fontHeight)) {
        this.midlet.display.setCurrent(this.midlet.gameCanvas);
      }
    }
    else
    {
      if ((x > 0) && (x < 2 * Layout.cjkCharWidth) && (y < Layout.screenHeight) && (y > Layout.screenHeight - Layout.fontHeight)) {
        try
        {
          // If platformRequest throws, notifyDestroyed is skipped and the exception is only
          // printed, so this screen stays up.
          this.midlet.platformRequest(getPlatformUrl());
          this.midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if ((x < Layout.screenWidth) && (x > Layout.screenWidth - 2 * Layout.cjkCharWidth) && (y < Layout.screenHeight) && (y > Layout.screenHeight - Layout.fontHeight)) {
        this.midlet.notifyDestroyed();
      }
    }
  }
  
  public final void keyPressed(int keyCode)
  {
    if (this.state == 0)
    {
      // -6 triggers the left-label action and -7 the right-label action, the same as the touch
      // zones.
      if (keyCode == -6) {
        this.state = 1;
      }
      if (keyCode == -7) {
        this.midlet.display.setCurrent(this.midlet.gameCanvas);
      }
    }
    else
    {
      if (keyCode == -6) {
        try
        {
          this.midlet.platformRequest(getPlatformUrl());
          this.midlet.notifyDestroyed();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (keyCode == -7) {
        this.midlet.notifyDestroyed();
      }
    }
  }
  
  // Base URL plus the optional suffix stored in the "/u" resource.
  private String getPlatformUrl()
  {
    String url = "http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel";
    DataInputStream in = null;
    try
    {
      InputStream is = getClass().getResourceAsStream("/u");
      if (is != null)
      {
        in = new DataInputStream(is);
        // readUTF expects the resource to start with a two-byte length and then modified UTF-8
        // bytes. Without the resource, the base URL is returned unchanged.
        url = url + in.readUTF();
      }
    }
    catch (IOException e)
    {
      // A read failure also falls back to the base URL, because the concatenation never ran.
      e.printStackTrace();
    }
    finally
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return url;
  }
  
  protected final void showNotify()
  {
    // A new thread is started only if the old one was cleared, so repeated show events do not
    // stack loops.
    if (this.repaintThread == null) {
      (this.repaintThread = new Thread(this)).start();
    }
  }
  
  protected final void hideNotify()
  {
    // Clearing the field fails the loop's identity check, so the running thread exits after its
    // current sleep and repaint.
    this.repaintThread = null;
  }
  
  public final void run()
  {
    // Comparing against the current thread lets an old thread stop even after a newer one has been
    // assigned.
    while (this.repaintThread == Thread.currentThread())
    {
      try
      {
        Thread.sleep(40L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      repaint();
    }
  }
}
