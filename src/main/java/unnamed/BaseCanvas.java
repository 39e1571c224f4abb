package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
	/** Bits (from keyMask) of the keys held now. */
	protected int keys;
	/** Bit of the key released last on a fight screen; the same key pressed again dashes. */
	protected int lastReleasedKey;
	/** Fight frames counted; lastReleasedKey is cleared when it reaches tickLimit. */
	protected int tickCount;
	/** 10 frames of 50 ms: a released key is forgotten within half a second. */
	protected int tickLimit = 10;

	public BaseCanvas() {
		super();
		this.setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		
	}

	/**
	 * Maps a key code to its bit. Number keys and soft keys go by code, other keys by game action
	 * (arrows and fire). Unmapped keys give 0.
	 */
	protected int keyMask(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2: return 1;
		case KEY_NUM8: return 2;
		case KEY_NUM4: return 4;
		case KEY_NUM6: return 8;
		case KEY_NUM0: return 16;
		case KEY_NUM1: return 32;
		case KEY_NUM3: return 64;
		case KEY_NUM7: return 128;
		case KEY_NUM9: return 256;
		case KEY_STAR: return 512;
		case KEY_POUND: return 1024;
		case -6: return 2048;
		case -7: return 4096;
		case KEY_NUM5: return 262144;
		}
		switch (this.getGameAction(keyCode)) {
		case UP: return 1;
		case DOWN: return 2;
		case LEFT: return 4;
		case RIGHT: return 8;
		case FIRE: return 262144;
		}
		return 0;
	}

	/**
	 * Draws s from (x, y), one line every lineHeight pixels. Lines end at '\n' and before a
	 * character that would pass width pixels in the current font.
	 */
	static void drawWrappedText(Graphics g, String s, int width, int x, int y, int lineHeight) {
		Font font = g.getFont();
		int line = 0;
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\n') {
				g.drawString(s.substring(start, i), x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
				line++;
				start = i + 1;
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			if (lineWidth + w > width && i > start) {
				g.drawString(s.substring(start, i), x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
				line++;
				start = i;
				lineWidth = 0;
			}
			lineWidth += w;
		}
		if (start < s.length()) {
			g.drawString(s.substring(start), x, y + line * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}
}
