/*
 * Drives the title's Continue row against the game's save store in three tests that must run in
 * name order: the first expects no save yet, the second saves at the save point and checks that
 * Continue restores it after quitting to the title and again after a MIDlet restart, and the third
 * overwrites the save through the menu. state() snapshots what a save must restore and assertState
 * compares a fresh snapshot with an earlier one. continueGame and key steer the game thread by
 * waiting until its stack shows a named method.
 */
package title;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameData;
import app.game.GameScene;
import app.game.TextStrings;
import current.Hero;
import current.RPGMIDlet;
import support.Emulator;
import support.Play;

/** The save point, the menu's save and Continue (title row 1), played from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {
    @Test
    public void a_continueWithoutASaveShowsTheNoSaveDialog() {
        TitleMenuTest.menu();
        TitleMenuTest.row(1);
        Emulator.press(Canvas.FIRE);
        Play.dialog();
        // The no-save text is read from the canvas's private dialogText field; FIRE then closes
        // the dialog and the menu loop must be running again.
        assertEquals(TextStrings.getNoSaveText(), Play.get(Emulator.canvas(), "dialogText"));
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the menu", () -> !Play.in("TitleCanvas.showDialog"), 3000);
        assertTrue(Play.in("TitleCanvas.runMenu"));
        TitleMenuTest.exit();
    }

    @Test
    public void b_continueRestoresTheGameOfTheSavePointAlsoAfterARestart() {
        Play.newGame();
        Play.walk(Canvas.LEFT, 1);
        Play.talk(Canvas.LEFT); // the NPC at (5,10) turns switch 1 on
        Play.walk(Canvas.RIGHT, 1);
        Play.walk(Canvas.UP, 1);
        Play.walk(Canvas.LEFT, 1); // face the save point at (6,9)
        Emulator.press(Canvas.FIRE);
        // The save point first scrolls text; FIRE ends the scroll, then the hint and the question
        // each wait inside drawTitleText.
        Emulator.waitFor("the save point", () -> Play.in("ScreenEffects.scrollTextLines"), 3000);
        Emulator.press(Canvas.FIRE); // ends the scroll
        key("GenericEvent.drawTitleText", Canvas.FIRE); // the hint
        Emulator.waitFor("the question", () -> !Play.in("GenericEvent.drawTitleText"), 3000);
        Emulator.press(Canvas.FIRE);
        // the yes/no loop reads a key every 200 ms: held a little longer, as a player does
        Emulator.hold(Emulator.canvas().getKeyCode(Canvas.UP), 300); // yes
        Emulator.hold(Emulator.canvas().getKeyCode(Canvas.FIRE), 300);
        key("GenericEvent.drawTitleText", Canvas.FIRE); // saved
        key("GenericEvent.drawTitleText", Canvas.FIRE); // go on
        Object[] saved = state();
        assertTrue(GameData.switches[1]);
        assertEquals(500, Play.gold());

        // The step after the snapshot moves the hero off the saved cell, so a passing assertState
        // shows the cell came from the save.
        Play.walk(Canvas.DOWN, 1);
        Play.quitToTitle();
        continueGame();
        assertState(saved);
        Play.quitToTitle();
        TitleMenuTest.exit();
        // restart starts the MIDlet anew, so this Continue checks the save after a fresh start
        // rather than after a quit.
        Emulator.restart();
        continueGame();
        assertState(saved);
        Play.quitToTitle();
        TitleMenuTest.exit();
    }

    @Test
    public void c_theMenusSaveIsWhatTheNextContinueShows() {
        // This test continues the save left by the one before it, so it relies on the fixed name
        // order.
        TitleMenuTest.menu();
        continueGame();
        Play.walk(Canvas.DOWN, 1);
        Object[] saved = state();
        Play.menu(-1);
        Emulator.press(Canvas.LEFT, Canvas.FIRE); // the last command: settings
        // Three DOWNs from the settings' first row reach the row whose FIRE starts
        // createSaveStore.
        Emulator.press(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        Emulator.waitFor("the save", () -> Play.in("SaveManager.createSaveStore"), 3000);
        // Both waits matter: first for the write to start, then for it to return, so the exit does
        // not begin mid-write.
        Emulator.waitFor("the save's end", () -> !Play.in("SaveManager.createSaveStore"), 3000);
        // One more DOWN lands on the exit row that exitToTitle expects.
        Emulator.press(Canvas.DOWN);
        Play.exitToTitle();
        continueGame();
        assertState(saved);
        Play.quitToTitle();
        TitleMenuTest.exit();
    }

    /** What the save must bring back: cell and facing, gold, bag, party (ids, levels, exp, HP, MP, slots, skills), switches, local switches. */
    static Object[] state() {
        Object hero = Play.get(GameScene.instance, "hero");
        Vector members = new Vector();
        // Every hero in heroes, active or not, becomes one string, so comparing the Vectors
        // compares all these stats at once.
        for (int i = 0; i < party().heroes.size(); i++) {
            Hero h = (Hero) party().heroes.elementAt(i);
            members.addElement(h.getHeroId() + " " + h.getLevel() + " " + h.getExp() + " " + h.getHp() + " "
                    + h.getMp() + " " + h.isAlive() + " " + h.getSlot0() + " " + h.getSkills());
        }
        Vector bag = new Vector();
        for (int i = 0; i < RPGMIDlet.instance.inventory.getEntries().size(); i++) {
            int[] e = (int[]) RPGMIDlet.instance.inventory.getEntries().elementAt(i);
            bag.addElement(e[0] + "x" + e[1]);
        }
        Vector active = new Vector();
        for (int i = 0; i < party().activeHeroes.size(); i++) {
            active.addElement(new Integer(((Hero) party().activeHeroes.elementAt(i)).getHeroId()));
        }
        // Entries 0-6 compare with equals; 7-9 are arrays cloned so later play cannot change the
        // snapshot.
        return new Object[] { Play.get(hero, "cellX"), Play.get(hero, "cellY"), Play.get(hero, "direction"),
                new Integer(Play.gold()), bag, members, active,
                GameData.switches.clone(), GameData.variables.clone(), GameScene.instance.config.getDataBlock(1).clone() };
    }

    static void assertState(Object[] saved) {
        Object[] now = state();
        // Arrays need assertArrayEquals because an array's equals compares identity only.
        for (int i = 0; i < 7; i++) {
            assertEquals("value " + i, saved[i], now[i]);
        }
        assertArrayEquals((boolean[]) saved[7], (boolean[]) now[7]);
        assertArrayEquals((int[]) saved[8], (int[]) now[8]);
        assertArrayEquals((byte[]) saved[9], (byte[]) now[9]);
    }

    static current.Party party() {
        return RPGMIDlet.instance.party;
    }

    /** Title row 1 from the menu, until the scene runs. */
    static void continueGame() {
        TitleMenuTest.row(1);
        Emulator.press(Canvas.FIRE);
        // Continue may first show the story's image scroll; either that or the map loop ends this
        // wait.
        Emulator.waitFor("the map", () -> Play.in("GameScene.runLoop") || Play.in("ScreenEffects.scrollImage"), 20000);
        if (Play.in("ScreenEffects.scrollImage")) {
            Emulator.press(Canvas.FIRE); // skips the story
        }
        // The second wait also lets any event that runs on arrival finish.
        Emulator.waitFor("the map", () -> Play.in("GameScene.runLoop") && !Play.in("EventPage.runCommands"), 20000);
    }

    /** Waits until the game thread is in the method, then presses the key. */
    static void key(String method, int action) {
        // Pressing only once the thread is in the method makes the key go to that screen rather
        // than the one before.
        Emulator.waitFor(method, () -> Play.in(method), 5000);
        Emulator.press(action);
    }

}
