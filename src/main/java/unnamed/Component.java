package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the HUD classes: something GameScreen paints over the fight.
 */
public abstract class Component {
	protected abstract void paint(Graphics g);
}
