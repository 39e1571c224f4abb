package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animated sprite: animations of frames cut from one image, each frame with its collision
 * boxes (0 body, 1 attack or reflector, 2 marker of a second hit). The position is the anchor in
 * screen coordinates (a fighter's feet, horizontally centred); mirroring flips the image and the
 * boxes around the anchor x.
 *
 * The .sprite resource is big-endian shorts: the number of animations, then for each animation
 * its number of frames, then for each frame sx sy w h (source rectangle in the image), dx dy
 * (top-left of that rectangle from the anchor), the box count, and x y w h of each box from the
 * anchor. Offsets are those of the unmirrored frame.
 */
public final class Sprite {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR = 2;

	/** Whether the sprite is in play; the callers test it, draw does not. */
	public boolean active;
	private Image image;
	/** [animation][frame] = sx, sy, w, h, dx, dy. */
	private short[][][] rects;
	/** [animation][frame] = x, y, w, h of each box in turn. */
	private short[][][] boxes;
	private int anim;
	private int frame;
	private int transform;
	private int x;
	private int y;

	public Sprite(String spriteResource, String imageResource) {
		this(spriteResource, GameScreen.loadImage(imageResource));
	}

	public Sprite(String spriteResource, Image image) {
		this.image = image;
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(spriteResource));
			this.rects = new short[in.readShort()][][];
			this.boxes = new short[this.rects.length][][];
			for (int a = 0; a < this.rects.length; a++) {
				this.rects[a] = new short[in.readShort()][];
				this.boxes[a] = new short[this.rects[a].length][];
				for (int f = 0; f < this.rects[a].length; f++) {
					this.rects[a][f] = readShorts(in, 6);
					this.boxes[a][f] = readShorts(in, 4 * in.readShort());
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static short[] readShorts(DataInputStream in, int n) throws IOException {
		short[] s = new short[n];
		for (int i = 0; i < n; i++) {
			s[i] = in.readShort();
		}
		return s;
	}

	/** One frame on; after the last frame the animation starts over. */
	public void nextFrame() {
		this.frame++;
		if (this.frame >= this.rects[this.anim].length) {
			this.frame = 0;
		}
	}

	public int getAnim() {
		return this.anim;
	}

	/** Selects an animation and restarts it at frame 0. */
	public void setAnim(int anim) {
		this.anim = anim;
		this.frame = 0;
	}

	public int getTransform() {
		return this.transform;
	}

	/** TRANS_NONE draws the frame as stored, TRANS_MIRROR flips it around the anchor x. */
	public void setTransform(int transform) {
		this.transform = transform;
	}

	public int getFrame() {
		return this.frame;
	}

	public int getFrameCount() {
		return this.rects[this.anim].length;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void move(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	/** Number of boxes of the current frame: 1 body only, 2 with an attack box, 3 a second hit. */
	public int getStage() {
		return this.boxes[this.anim][this.frame].length / 4;
	}

	/** Left edge of a box of the current frame, in screen coordinates after mirroring. */
	public int boxX(int box) {
		short[] b = this.boxes[this.anim][this.frame];
		if (this.transform == TRANS_MIRROR) {
			return this.x - b[4 * box] - b[4 * box + 2];
		}
		return this.x + b[4 * box];
	}

	public int boxY(int box) {
		return this.y + this.boxes[this.anim][this.frame][4 * box + 1];
	}

	public int boxWidth(int box) {
		return this.boxes[this.anim][this.frame][4 * box + 2];
	}

	public int boxHeight(int box) {
		return this.boxes[this.anim][this.frame][4 * box + 3];
	}

	/** Draws the current frame at the anchor, whether or not the sprite is active. */
	public void draw(Graphics g) {
		short[] r = this.rects[this.anim][this.frame];
		int left = this.transform == TRANS_MIRROR ? this.x - r[4] - r[2] : this.x + r[4];
		g.drawRegion(this.image, r[0], r[1], r[2], r[3], this.transform, left, this.y + r[5],
				Graphics.TOP | Graphics.LEFT);
	}
}
