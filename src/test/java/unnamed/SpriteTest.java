/*
 * Checks that sprites loaded from resource files step and wrap their frames, restart when the
 * animation changes, mirror their image and hit boxes about the anchor, and reach an opponent's
 * boxes at close range.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {
	/** Keeps where and how the last region was drawn. */
	static class Recorder extends Graphics {
		/**
		 * Destination and transform of the latest drawRegion call; each call overwrites them.
		 */
		int x, y, transform;

		public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int dx, int dy, int anchor) {
			this.x = dx;
			this.y = dy;
			this.transform = t;
		}
	}

	/**
	 * Builds a sprite with no image, anchored at the given x and at y 164.
	 */
	private static Sprite fighter(String name, int anim, int frame, int transform, int x) {
		Sprite s = new Sprite("/" + name + ".sprite", (Image) null);
		s.setAnim(anim);
		s.setFrame(frame);
		s.setTransform(transform);
		s.setPosition(x, 164);
		return s;
	}

	/**
	 * Strict test on box i of a and box j of b: boxes that only touch at an edge do not overlap.
	 */
	private static boolean overlaps(Sprite a, int i, Sprite b, int j) {
		return a.boxX(i) < b.boxX(j) + b.boxWidth(j)
				&& b.boxX(j) < a.boxX(i) + a.boxWidth(i)
				&& a.boxY(i) < b.boxY(j) + b.boxHeight(j)
				&& b.boxY(j) < a.boxY(i) + a.boxHeight(i);
	}

	@Test
	public void framesWrapAndAnimationChangeRestarts() {
		Sprite s = fighter("aaa", 5, 0, 0, 0);
		int n = s.getFrameCount();
		for (int i = 1; i < n; i++) {
			s.nextFrame();
			assertEquals(i, s.getFrame());
		}
		// After n - 1 steps the last frame is shown, so one more step wraps to 0.
		s.nextFrame();
		assertEquals(0, s.getFrame());
		s.setFrame(2);
		s.setAnim(20);
		assertEquals(20, s.getAnim());
		assertEquals(0, s.getFrame());
	}

	@Test
	public void mirrorFlipsImageAndBoxesAroundTheAnchor() {
		// Anim 3 frame 1: a 50-wide image from 15 left of the anchor, attack box 1 from x+4, 40 wide.
		Sprite s = fighter("aaa", 3, 1, Sprite.TRANS_NONE, 100);
		Recorder g = new Recorder();
		s.draw(g);
		assertEquals(85, g.x);
		assertEquals(104, g.y);
		assertEquals(0, g.transform);
		assertEquals(104, s.boxX(1));
		assertEquals(114, s.boxY(1));
		s.setTransform(Sprite.TRANS_MIRROR);
		s.draw(g);
		// Mirrored, the image reaches 15 right of the anchor, 100 + 15 - 50 = 65, and box 1 lands
		// at 100 - 4 - 40 = 56.
		assertEquals(65, g.x);
		assertEquals(Sprite.TRANS_MIRROR, g.transform);
		assertEquals(56, s.boxX(1));
		assertEquals(40, s.boxWidth(1));
		assertEquals(88, s.boxX(0));
		assertEquals(24, s.boxWidth(0));
	}

	@Test
	public void attackBoxesReachAnOpponentAtCloseRange() {
		Sprite right = fighter("aa1", 0, 0, Sprite.TRANS_NONE, 130);
		Sprite left = fighter("aaa", 14, 0, Sprite.TRANS_NONE, 100);
		assertEquals(1, left.getStage());
		left.nextFrame();
		assertEquals(2, left.getStage());
		assertTrue(overlaps(left, 1, right, 0));
		Sprite mirrored = fighter("aa2", 25, 3, Sprite.TRANS_MIRROR, 130);
		assertEquals(3, mirrored.getStage());
		assertTrue(overlaps(mirrored, 1, fighter("aaa", 5, 0, 0, 100), 0));
		assertFalse(overlaps(left, 0, right, 0));
		// Moving the right fighter 10 to the left closes the gap until box 0 of each sprite meets.
		right.move(-10, 0);
		assertTrue(overlaps(left, 0, right, 0));
	}
}
