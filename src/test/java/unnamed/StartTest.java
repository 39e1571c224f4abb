/*
 * Checks that the game canvas shows first and that the main-menu cursor steps down and up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void menuCursorMovesOverSevenRowsAndWraps() throws Exception {
		assertEquals(Phone.midlet.gameCanvas, Phone.current());
		Phone.key(Phone.DOWN);
		assertEquals(1, Phone.get("currentMenuIndex"));
		Phone.key(Phone.UP);
		Phone.key(Phone.UP);
		// From row 1, two UP presses pass row 0 and wrap to row 6.
		assertEquals(6, Phone.get("currentMenuIndex") % 7);
	}
}
