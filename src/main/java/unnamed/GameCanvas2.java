/*
 * Hosts a GameScreen on a full-screen canvas and drives it from its own thread. The constructor
 * builds the screen, prepares a looping MIDI player from the bundled "/musi.mid" resource, probes
 * the "wokao" record store, and starts the thread last. run() updates the game once it reports
 * initialized, repaints, and sleeps out the rest of a 50 ms frame. Key and paint events are
 * forwarded to game. applySound starts or stops the player, and update and markFinished pass the
 * midlet to MainMidlet.platform.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class GameCanvas2 extends Canvas implements Runnable {
   private Thread thread;
   private long startTime;
   private long frameTime;
   public GameScreen game;
   public boolean musicOn = false;
   private Player player;
   private VolumeControl volumeControl;
   private MainMidlet midlet;

   /**
    * Opens the store, creating it if absent. Returns false when it holds no records, and true once
    * the first int of record 1 can be read. Any exception, including a record shorter than four
    * bytes, is printed and returns false.
    */
   private boolean hasSaveData() {
      try {
         RecordStore store = RecordStore.openRecordStore("wokao", true);
         if (store.getNumRecords() == 0) {
            store.closeRecordStore();
            return false;
         } else {
            byte[] record = store.getRecord(1);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
            stream.readInt();
            stream.close();
            store.closeRecordStore();
            System.gc();
            return true;
         }
      } catch (Exception e) {
         System.out.println("load save is Error:");
         e.printStackTrace();
         return false;
      }
   }

   public GameCanvas2(MainMidlet midlet) {
      this.midlet = midlet;
      // Created here but started only at the end of the constructor, so game and player are
      // already assigned when run() begins.
      this.thread = new Thread(this);
      this.setFullScreenMode(true);
      this.game = new GameScreen(midlet);

      try {
         // A failure anywhere in this block is only printed; if it happens before createPlayer
         // returns, player stays null, which applySound checks.
         InputStream resourceStream = this.getClass().getResourceAsStream("/musi.mid");
         this.player = Manager.createPlayer(resourceStream, "audio/midi");
         this.player.realize();
         this.player.prefetch();
         // -1 makes playback repeat until stop() is called.
         this.player.setLoopCount(-1);
         this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
         // MMAPI volume levels run from 0 to 100.
         this.volumeControl.setLevel(40);
         resourceStream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The result is not used; the call still creates the record store when it is missing.
      this.hasSaveData();
      this.thread.start();
   }

   public final void run() {
      while(true) {
         this.startTime = System.currentTimeMillis();
         // Updates wait for game.initialized, but painting still runs every frame.
         if (this.game != null && this.game.initialized) {
            this.game.update();
         }

         // Only update time is measured, since the stamp is taken before repainting.
         this.frameTime = System.currentTimeMillis() - this.startTime;
         this.repaint();
         // Blocks until paint has finished, so painting never overlaps the next update.
         this.serviceRepaints();
         // An update of 20 ms sleeps 30 ms; frames of 50 ms or more do not sleep at all.
         if (this.frameTime < 50L) {
            try {
               Thread.sleep(50L - this.frameTime);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   public final void keyPressed(int keyCode) {
      if (this.game != null) {
         this.game.keyPressed(keyCode);
      }

   }

   public final void keyReleased(int keyCode) {
      if (this.game != null) {
         this.game.keyReleased(keyCode);
      }

   }

   public final void paint(Graphics g) {
      if (this.game != null) {
         this.game.paint(g);
      }

   }

   public final void applySound(boolean enabled) {
      this.musicOn = enabled;
      // Without a player (no music resource, or no MIDI on the device) only the setting is kept.
      if (this.player == null) {
         return;
      }

      try {
         if (this.musicOn) {
            this.player.start();
         } else {
            this.player.stop();
         }
      } catch (IllegalStateException e) {
         e.printStackTrace();
      } catch (MediaException e) {
         e.printStackTrace();
      }

   }

   public final void showNotify() {
   }

   public final void update() {
      MainMidlet.platform.update(this.midlet);
   }

   public final void markFinished() {
      MainMidlet.platform.markFinished(this.midlet);
   }
}
