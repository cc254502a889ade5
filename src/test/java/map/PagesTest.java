/*
 * Checks two map-1 objects whose active page follows game state. The walker gets a page once
 * switch 10 is on; its trigger-4 page runs and sets its local switch 0. The figure's page moves
 * from 0 to 1 when variable 22 reaches 2, and to 2, mirrored, once switches 10 and 1 are both on.
 */
package map;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

import app.game.GameData;
import support.Emulator;
import support.Play;

/**
 * Map 1: the walker (11, 13) whose trigger-4 page runs on reaching (11, 12), and the figure
 * (10, 11) whose page follows variable 22 >= 2 (page 1) and switch 10 with the second switch 1
 * (page 2, mirrored). (8, 11) sets switch 10 and adds 1 to variable 22; (5, 10) sets switch 1.
 */
public class PagesTest {
    @Test
    public void triggerFourThenPagesByVariableAndBySecondSwitch() {
        Play.newGame();
        Object figure = MapTest.object(10, 11), walker = MapTest.object(11, 13);
        // The map's local-switch pad and the walker's index into it are read once; the walker's
        // local switch 0 is bit 0 of pad[index].
        byte[] pad = (byte[]) Play.get(MapTest.map(), "pad");
        byte index = (Byte) Play.get(walker, "index");
        assertEquals((byte) 0, Play.get(figure, "page"));
        assertEquals("no page before switch 10", (byte) -1, Play.get(walker, "page"));

        // From (7, 10), down to (7, 11), then talking right to (8, 11) turns switch 10 on and
        // makes variable 22 equal to 1.
        Play.walk(Canvas.DOWN, 1);
        Play.talk(Canvas.RIGHT);
        // Either the page running or its switch already set ends the wait, so a page that finishes
        // between polls is not missed.
        Emulator.waitFor("the walker's page", () -> Play.in("EventPage.runCommands") || (pad[index] & 1) == 1, 5000);
        Play.fireThrough();
        assertEquals("its page ran and set its local switch 0", 1, pad[index] & 1);
        Object sprite = Play.get(walker, "sprite");
        assertEquals("11,12", Play.get(sprite, "cellX") + "," + Play.get(sprite, "cellY"));
        Emulator.waitFor("its resting page", () -> (Byte) Play.get(walker, "page") == 1, 2000);
        assertEquals(1, GameData.variables[22]);
        assertEquals("variable 22 under 2, and switch 10 without the second switch", (byte) 0, Play.get(figure, "page"));

        // Talking to (8, 11) again raises variable 22 to 2, which moves the figure to page 1.
        Play.talk();
        Emulator.waitFor("variable 22 = 2: page 1", () -> (Byte) Play.get(figure, "page") == 1, 2000);

        // Up to (7, 10), then left twice stops at (6, 10) before the NPC at (5, 10); talking to it
        // turns switch 1 on.
        Play.walk(Canvas.UP, 1);
        Play.walk(Canvas.LEFT, 2);
        Play.talk();
        Emulator.waitFor("switches 10 and 1: page 2", () -> (Byte) Play.get(figure, "page") == 2, 2000);
        assertEquals("drawn mirrored", Sprite.TRANS_MIRROR, Play.get(Play.get(figure, "sprite"), "transform"));
    }
}
