package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class MainMidlet extends MIDlet {
	public GameCanvas gameScreen;
	public Display display = Display.getDisplay(this);

	public MainMidlet() {
		gameScreen = new GameCanvas(this);
	}

	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(gameScreen);
	}

	public final void exit() {
		
		this.notifyDestroyed();
		try {
			this.destroyApp(false);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}

	}
}
