package main;

import javax.microedition.lcdui.Display;

/**
 * Stand-in for the carrier's SMS billing service, which is not rebuilt here. It charges nothing
 * and always answers unpaid.
 */
public class Billing {
	public boolean charge(MainMidlet midlet, Display display, int price, String name, int id) {
		return false;
	}
}
