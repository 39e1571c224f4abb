package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
	public BaseCanvas() {
		super();
		this.setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		
	}
}
