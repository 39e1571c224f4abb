/*
 * Holds the game canvas and the saved unlock flag, switches screens on the display and ends the
 * application. init reads an int from the record store into unlockState, and saveRecord writes it
 * back. Both print and swallow any exception, so a failed read leaves unlockState at 0. startApp
 * readies the game but shows the canvas only when nothing is on screen yet.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ExitCanvas;
import unnamed.ExitPrompt;
import unnamed.GameCanvas2;
import unnamed.PauseCanvas;

public class MainMidlet extends MIDlet {
	/** 0 until the levels are activated, then 1; kept in record 1 of the store "wokao". */
	public static int unlockState;
	public static Billing billing = new Billing();
	public static Platform platform = new Platform();
	public GameCanvas2 gameCanvas;
	public Display display = Display.getDisplay(this);

	public MainMidlet() {
		gameCanvas = new GameCanvas2(this);
	}

	public static void init() {
		try {
			RecordStore store = RecordStore.openRecordStore("wokao", true);
			if (store.getNumRecords() > 0) {
				// Record IDs start at 1, so record 1 is the one saveRecord added to the empty
				// store.
				unlockState = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveRecord() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(unlockState);
			RecordStore store = RecordStore.openRecordStore("wokao", true);
			// On an empty store addRecord yields ID 1; later saves overwrite that same record.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			} else {
				store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Main-menu item 3: visit the game channel and exit. */
	public void showChannelPrompt() {
		display.setCurrent(new ExitPrompt(this));
	}

	/** Main-menu item 6: exit, then the channel page. */
	public void showExitScreen() {
		display.setCurrent(new ExitCanvas(this));
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {

	}

	protected void pauseApp() {
		display.setCurrent(new PauseCanvas(this));
	}

	protected void startApp() {
		gameCanvas.game.ensureInitialized();
		// After pauseApp the current screen is the PauseCanvas, so a resume keeps it instead of
		// jumping back into the game.
		if (display.getCurrent() == null) {
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}

	public final void exitGame() {
		
		// destroyApp is empty, so notifyDestroyed is what actually ends the MIDlet.
		this.notifyDestroyed();
		try {
			this.destroyApp(false);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
		}

	}
}
