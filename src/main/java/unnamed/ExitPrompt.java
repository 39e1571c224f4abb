/*
 * Full-screen prompt asking whether to visit the game channel and exit. Two inputs confirm: the
 * left soft key and a tap on the bottom-left label. Both open the URL from buildUrl through
 * platformRequest, then end the MIDlet. The right soft key or a tap on the bottom-right label
 * shows the game canvas again. A background thread repaints every 40 ms while the prompt is
 * visible. hideNotify clears repaintThread to stop it, and showNotify starts a fresh one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class ExitPrompt extends Canvas implements Runnable {
	private MainMidlet midlet;
	private Image backImage;
	/** The repaint thread; cleared when the prompt is hidden, which ends it. */
	private volatile Thread repaintThread;

	public ExitPrompt(MainMidlet midlet) {
		this.midlet=midlet;
		this.setFullScreenMode(true);
	    (this.repaintThread = new Thread(this)).start();
		try {
			this.backImage=Image.createImage("/back.png");
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, Layout.screenWidth,Layout.screenHeight+30);
	    
		g.setColor(0xFFFFFF);
		g.drawImage(backImage, 0, 0, 0);
		g.setFont(Layout.font);
		g.drawString("你确定要访问游戏",Layout.screenWidth >> 1 , (Layout.screenHeight>>1) -Layout.fontHeight, Graphics.HCENTER | Graphics.TOP);
		g.drawString("频道并退出游戏吗?",Layout.screenWidth >> 1 , (Layout.screenHeight>>1) +Layout.fontHeight, Graphics.HCENTER | Graphics.TOP);
		// These corner labels match the touch zones in pointerPressed: two CJK character widths
		// wide and one font height tall.
		g.drawString("确定", 0, Layout.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", Layout.screenWidth, Layout.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		
		
	}

	public final void pointerPressed(int x, int y) {
		// With screenHeight 190 and a font height of 12, a tap counts only for y between 178 and
		// 190.
		if (x > 0 && x < Layout.cjkCharWidth * 2 && y < Layout.screenHeight
				&& y > Layout.screenHeight - Layout.fontHeight) {
			
			try {
				
				this.midlet.platformRequest(buildUrl());
				// Reached only if platformRequest did not throw, so a failed request leaves the
				// prompt on screen.
				this.midlet.notifyDestroyed();
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
		}

		if (x < Layout.screenWidth && x > Layout.screenWidth - Layout.cjkCharWidth * 2
				&& y < Layout.screenHeight
				&& y > Layout.screenHeight - Layout.fontHeight) {
			
			midlet.display.setCurrent(midlet.gameCanvas);
		} 
	}

	public final void keyPressed(int keyCode) {
		// -6: left soft key
		if (keyCode == -6) {
			
			try {
				
				this.midlet.platformRequest(buildUrl());
				
				this.midlet.notifyDestroyed();
			} catch (Exception e) {
				e.printStackTrace();
			} 

		}

		// -7: right soft key
		if (keyCode == -7) {
			
			this.midlet.display.setCurrent(midlet.gameCanvas);
		}

	

	}
	
	// Appends the suffix stored in the "/u" resource, if present, to the channel URL.
	private String buildUrl(){
		String url="http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel";
		
		DataInputStream dis  = null;
    	try{
    	       // Without the resource the base URL is returned unchanged. readUTF expects a
    	       // two-byte length followed by modified UTF-8 bytes.
    	       InputStream is =this.getClass().getResourceAsStream("/u");
    	       if (is != null) {
    	          dis =new DataInputStream(is);
    	          url+=dis.readUTF();
    	       } 
    	       
    	       } catch (IOException ex) { 
    	    	ex.printStackTrace();
    	    	
    	       } finally{
    	    	   if(dis!=null)
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
    	       }
    	
		return url;
	
	}

	protected final void showNotify() {
		if (this.repaintThread == null) {
			(this.repaintThread = new Thread(this)).start();
		}
	}

	protected final void hideNotify() {
		this.repaintThread = null;
	}

	public final void run() {
		// Comparing with the current thread lets a thread started by showNotify replace an old
		// one. The old loop exits after its next sleep.
		while (this.repaintThread == Thread.currentThread()) {
			try {
				
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.repaint();
		}
	}
	
	

}
