package events;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.TileMap;
import support.Emulator;
import support.Play;

public class TeleportTest {
    /** Down the path to map 2 (loading screen, map music), then (8, 3) back to map 1 (10, 10) facing left with no loading screen and the music kept. */
    @Test
    public void toMapTwoAndBackWithoutLoading() {
        Play.newGame();
        // From the start cell (7, 10), five steps down reach (7, 15), the tile that teleports to
        // map 2.
        Play.walk(Canvas.DOWN, 5);
        // Both conditions are needed so fireThrough has map 2's automatic page to page through,
        // not a message still on map 1.
        Emulator.waitFor("map 2", () -> (Integer) Play.get(TileMap.class, "mapId") == 2 && Play.in("EventPage.runCommands"), 5000);
        Play.fireThrough();
        assertEquals(7, Play.x());
        assertEquals(3, Play.y());
        assertEquals("2205003.mid", Play.get(TileMap.class, "currentMusic"));
        // From (7, 3) one step right onto (8, 3), the teleport back.
        Play.walk(Canvas.RIGHT, 1);
        Emulator.waitFor("map 1", () -> (Integer) Play.get(TileMap.class, "mapId") == 1, 5000);
        // The map id changes before the command list ends, so position and facing are read only
        // after the list ends.
        Emulator.waitFor("the teleport's end", () -> !Play.in("EventPage.runCommands"), 5000);
        assertEquals(10, Play.x());
        assertEquals(10, Play.y());
        // Direction 6 is left, 3 is up, as in the other tests.
        assertEquals("facing left", (byte) 6, Play.get(Play.hero(), "direction"));
        assertEquals("music kept", "2205003.mid", Play.get(TileMap.class, "currentMusic"));
    }

    /** The ending (map 2, (7, 5)) ends the game; a new game from the title runs events again (the start event joins the party). */
    @Test
    public void endingThenNewGameRunsEvents() {
        Play.newGame();
        Play.walk(Canvas.DOWN, 5);
        Emulator.waitFor("map 2", () -> Play.in("EventPage.runCommands"), 5000);
        Play.fireThrough();
        // From (7, 3) one down to (7, 4); talking downward reaches the ending at (7, 5).
        Play.walk(Canvas.DOWN, 1);
        Play.talk(Canvas.DOWN);
        // All three conditions together mean only the title menu is running, not the game loop or
        // the intro.
        Emulator.waitFor("the title menu", () -> Play.in("TitleCanvas.runMenu") && !Play.in("GameScene.runLoop")
                && !Play.in("TitleCanvas.playIntro"), 20000);
        Play.startGame();
    }
}
