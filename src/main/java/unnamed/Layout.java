/*
 * Shared text and screen metrics: a small plain system font, its height and the width of one CJK
 * character. The screen size is set to 176 by 190.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Layout {
	public final static Font font;
	public final static int fontHeight;
	public final static int cjkCharWidth;
	public static int screenWidth;
	public static int screenHeight;

	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		cjkCharWidth = font.charWidth('好');
		screenWidth = 176;
		screenHeight = 190;
	}

}
