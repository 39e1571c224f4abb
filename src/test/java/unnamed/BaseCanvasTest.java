/*
 * Checks two BaseCanvas helpers: the mapping of key codes to bit masks, and how drawWrappedText
 * breaks text at newlines and at the width limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

public class BaseCanvasTest {
	@BeforeClass
	public static void startDevice() {
		// Starts the emulated device once, with an in-memory record store, before any test uses
		// lcdui classes.
		org.microemu.app.Headless.main(new String[] {"--rms", "memory"});
	}

	@Test
	public void keyMaskMapsKeysToBits() {
		// Each row is a key code and its expected mask; a digit key and a negative code share the
		// same bit, as with 5 and -5 on 262144, and an unmapped key such as 'a' gives 0.
		int[][] table = {
			{Canvas.KEY_NUM2, 1}, {-1, 1},
			{Canvas.KEY_NUM8, 2}, {-2, 2},
			{Canvas.KEY_NUM4, 4}, {-3, 4},
			{Canvas.KEY_NUM6, 8}, {-4, 8},
			{Canvas.KEY_NUM0, 16}, {Canvas.KEY_NUM1, 32}, {Canvas.KEY_NUM3, 64},
			{Canvas.KEY_NUM7, 128}, {Canvas.KEY_NUM9, 256},
			{Canvas.KEY_STAR, 512}, {Canvas.KEY_POUND, 1024},
			{-6, 2048}, {-7, 4096},
			{Canvas.KEY_NUM5, 262144}, {-5, 262144},
			{'a', 0},
		};
		BaseCanvas canvas = new BaseCanvas();
		for (int i = 0; i < table.length; i++) {
			assertEquals("key " + table[i][0], table[i][1], canvas.keyMask(table[i][0]));
		}
	}

	@Test
	public void drawWrappedTextBreaksOnNewlineAndWidth() {
		final Font font = Font.getDefaultFont();
		final List<String> lines = new ArrayList<String>();
		// Records only drawString calls and reports the default font, so the test sees each line
		// with its position and anchor.
		Graphics g = new Graphics() {
			public Font getFont() {
				return font;
			}

			public void drawString(String s, int x, int y, int anchor) {
				lines.add(s + "@" + x + "," + y + "," + anchor);
			}
		};
		// Measures one wide character and assumes the others in the string are equally wide.
		int w = font.charWidth('好');
		// A line three characters wide: "一二三四五" wraps after the third character.
		BaseCanvas.drawWrappedText(g, "ab\n一二三四五\n", 3 * w, 5, 10, 20);
		// Lines start at y 10 and move down by the step 20; the trailing newline adds no empty
		// line.
		int a = Graphics.TOP | Graphics.LEFT;
		assertEquals("[ab@5,10," + a + ", 一二三@5,30," + a + ", 四五@5,50," + a + "]", lines.toString());
	}
}
