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

/** Issue 2: the title menu and its system rows, played from the title as the host starts it. */
public class TitleMenuTest {
    /** Starts (or restarts) the MIDlet and waits for the menu of six rows. */
    static void menu() {
        Emulator.start();
        Emulator.waitFor("the title", () -> T.in("TitleCanvas.showTitle") && !T.in("TitleCanvas.playIntro"), 10000);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the menu", () -> T.in("TitleCanvas.runMenu"), 5000);
    }

    /** Moves the cursor to a row from wherever it is, one press a row. */
    static void row(int row) {
        while ((Integer) T.get(Emulator.canvas(), "menuIndex") != row) {
            Emulator.press(Canvas.DOWN);
        }
    }

    @Test
    public void settingsAreStoredAndReadAgainAfterARestart() throws Exception {
        menu();
        row(2);
        Emulator.pressKey(Emulator.LEFT_SOFT);
        Emulator.waitFor("the settings", () -> T.in("SettingsScreen.runLoop"), 3000);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.RIGHT);
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the menu again", () -> !T.in("SettingsScreen.runLoop"), 3000);
        assertFalse(SettingsScreen.soundOn);
        assertEquals(43, SettingsScreen.getVolume());
        RecordStore store = RecordStore.openRecordStore("tg.setting", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertFalse(in.readBoolean());
        assertEquals(43, in.readInt());

        // the statics survive in this JVM: put them back so only the store can bring 43/OFF again
        SettingsScreen.soundOn = true;
        SettingsScreen.setVolume(null, 40);
        menu();
        assertFalse(SettingsScreen.soundOn);
        assertEquals(43, SettingsScreen.getVolume());
    }

    @Test
    public void bothListsScrollAndGoBackToTheMenu() {
        menu();
        String[] lists = { "SettingsScreen.showColorList", "SettingsScreen.showTextList" };
        for (int i = 0; i < 2; i++) {
            row(3 + i);
            Emulator.press(Canvas.FIRE);
            String list = lists[i];
            Emulator.waitFor(list, () -> T.in(list), 3000);
            Emulator.press(Canvas.DOWN);
            Emulator.hold(Emulator.canvas().getKeyCode(Canvas.FIRE), 400);
            Emulator.waitFor("the menu", () -> !T.in(list), 3000);
            Emulator.sleep(300);
            assertFalse("a held FIRE must not reopen the list", T.in(list));
            assertTrue(T.in("TitleCanvas.runMenu"));
        }
    }

    @Test
    public void pauseReleasesThePlayersAndResumeRestartsTheMusic() throws Exception {
        menu();
        assertNotNull(TileMap.bgm);
        Emulator.pause();
        assertNull(TileMap.bgm);
        Emulator.resume();
        assertNotNull(TileMap.bgm);
        assertEquals("2205001.mid", app.game.TitleCanvas.currentMusic);
    }

    @Test
    public void upWrapsToExitWhichEndsTheMidlet() {
        menu();
        row(0);
        Emulator.press(Canvas.UP);
        assertEquals(5, T.get(Emulator.canvas(), "menuIndex"));
        Emulator.press(Canvas.DOWN);
        assertEquals(0, T.get(Emulator.canvas(), "menuIndex"));
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the MIDlet's end", () -> !T.in("TitleCanvas.run"), 3000);
    }
}
