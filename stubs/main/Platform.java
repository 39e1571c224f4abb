package main;

/**
 * Stand-in for the carrier game platform's hooks, which are not rebuilt here. Both do nothing.
 */
public class Platform {
	public void update(MainMidlet midlet) {
	}

	public void markFinished(MainMidlet midlet) {
	}
}
