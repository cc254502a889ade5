package title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.game.SettingsScreen;
import app.game.TileMap;
import support.Emulator;
import support.Play;

/** The title menu and its system rows, played from the title as the host starts it. */
public class TitleMenuTest {
    /** Starts (or restarts) the MIDlet and waits for the menu of six rows. */
    static void menu() {
        Emulator.start();
        // Uses idle: the title loop must be waiting for keys before FIRE.
        Emulator.waitFor("the title", () -> Play.idle("TitleCanvas.showTitle"), 10000);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the menu", () -> Play.idle("TitleCanvas.runMenu"), 5000);
    }

    /** Row 5: the MIDlet ends (and its thread with it), as a player leaves before starting again. */
    static void exit() {
        row(5);
        Emulator.press(Canvas.FIRE);
        // "TitleCanvas.run" does not match runMenu under endsWith, so this waits until no thread
        // is still in run.
        Emulator.waitFor("the MIDlet's end", () -> !Play.in("TitleCanvas.run"), 3000);
    }

    /** Moves the cursor to a row from wherever it is, one press a row. */
    static void row(int row) {
        // DOWN wraps from row 5 to row 0, so every row is reached from any start.
        while ((Integer) Play.get(Emulator.canvas(), "menuIndex") != row) {
            Emulator.press(Canvas.DOWN);
        }
    }

    @Test
    public void settingsAreStoredAndReadAgainAfterARestart() throws Exception {
        menu();
        row(2);
        // The left soft key on row 2 opens the settings.
        Emulator.pressKey(Emulator.LEFT_SOFT);
        Emulator.waitFor("the settings", () -> Play.in("SettingsScreen.runLoop"), 3000);
        Emulator.press(Canvas.FIRE, Canvas.DOWN, Canvas.RIGHT, Canvas.RIGHT, Canvas.DOWN, Canvas.FIRE); // sound off, volume +2, back
        Emulator.waitFor("the menu again", () -> !Play.in("SettingsScreen.runLoop"), 3000);
        assertFalse(SettingsScreen.soundOn);
        assertEquals(43, SettingsScreen.getVolume());
        // Record 1 holds the sound flag, then the volume, read in that order.
        RecordStore store = RecordStore.openRecordStore("tg.setting", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertFalse(in.readBoolean());
        assertEquals(43, in.readInt());

        // the statics survive in this JVM: put them back so only the store can bring 43/OFF again
        exit();
        SettingsScreen.soundOn = true;
        SettingsScreen.setVolume(null, 40);
        menu();
        assertFalse(SettingsScreen.soundOn);
        assertEquals(43, SettingsScreen.getVolume());
        exit();
    }

    @Test
    public void bothListsScrollAndGoBackToTheMenu() {
        menu();
        String[] lists = { "SettingsScreen.showColorList", "SettingsScreen.showTextList" };
        for (int i = 0; i < 2; i++) {
            row(3 + i);
            Emulator.press(Canvas.FIRE);
            String list = lists[i];
            Emulator.waitFor(list, () -> Play.in(list), 3000);
            Emulator.press(Canvas.DOWN);
            // FIRE is held 400 ms. Its release returns to the menu, and the still-held key must
            // not open the list again.
            Emulator.hold(Emulator.canvas().getKeyCode(Canvas.FIRE), 400);
            Emulator.waitFor("the menu", () -> !Play.in(list), 3000);
            // Leaves time for a repeated FIRE to show.
            Emulator.sleep(300);
            assertFalse("a held FIRE must not reopen the list", Play.in(list));
            assertTrue(Play.in("TitleCanvas.runMenu"));
        }
        exit();
    }

    @Test
    public void pauseReleasesThePlayersAndResumeRestartsTheMusic() throws Exception {
        menu();
        SettingsScreen.setSoundEnabled(true); // as the in-game menu turns it on (another test turns it off)
        assertNotNull(TileMap.bgm);
        Emulator.pause();
        // Pause drops the music player; resume makes a new one with the title music.
        assertNull(TileMap.bgm);
        Emulator.resume();
        assertNotNull(TileMap.bgm);
        assertEquals("2205001.mid", app.game.TitleCanvas.currentMusic);
        exit();
    }

    @Test
    public void upWrapsToExitWhichEndsTheMidlet() {
        menu();
        row(0);
        // UP on row 0 wraps to row 5, and DOWN goes back to 0.
        Emulator.press(Canvas.UP);
        assertEquals(5, Play.get(Emulator.canvas(), "menuIndex"));
        Emulator.press(Canvas.DOWN);
        assertEquals(0, Play.get(Emulator.canvas(), "menuIndex"));
        exit();
    }
}
