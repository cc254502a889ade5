package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.game.GameData;
import app.game.GameScene;
import app.game.TitleCanvas;
import support.Emulator;
import support.Play;

/**
 * One new game walked through in order (cells of tools/MapData.java): the start on map 1, walls,
 * the three triggers, the conditional page, map 2 and back, the menu and the way out.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    /**
     * Runs once for the class, so every test shares this single game.
     */
    @BeforeClass
    public static void newGame() {
        Play.newGame();
    }

    /**
     * Read on each call, so after a teleport it gives whatever tileMap holds at that moment.
     */
    static Object map() {
        return Play.get(GameScene.instance, "tileMap");
    }

    static int mapId() {
        return (Integer) Play.get(map(), "mapId");
    }

    static Object hero(String field) {
        return Play.get(Play.hero(), field);
    }

    /** The map object on cell (x, y). */
    static Object object(int x, int y) {
        // Scans the map's objects in order and returns the first whose sprite sits on the cell. If
        // none does, it throws AssertionError, failing the test with the cell named.
        Vector objects = (Vector) Play.get(map(), "objects");
        for (int i = 0; i < objects.size(); i++) {
            Object sprite = Play.get(objects.elementAt(i), "sprite");
            if ((Integer) Play.get(sprite, "cellX") == x && (Integer) Play.get(sprite, "cellY") == y) {
                return objects.elementAt(i);
            }
        }
        throw new AssertionError("no object on " + x + "," + y);
    }

    /**
     * Compares "x,y" strings so a failure shows both expected and actual coordinates.
     */
    static void at(int x, int y) {
        assertEquals(x + "," + y, Play.x() + "," + Play.y());
    }

    @Test
    public void a_newGameShowsMap1WithTheHero() throws Exception {
        assertEquals(1, mapId());
        at(7, 10);
        assertEquals((byte) 0, hero("direction"));
        assertTrue("in the map's draw list", ((Vector) Play.get(map(), "midSprites")).contains(Play.hero()));
        // Samples the centre of cell (7, 10) with 16-pixel cells: 7*16+8=120, 10*16+8=168. It
        // polls because drawing runs on the game thread.
        Emulator.waitFor("the hero drawn on his cell", () -> Play.pixel(7 * 16 + 8, 10 * 16 + 8) == 0xD02020, 2000);
        // Page -1 means no page of the object is active; its page needs switch 1, which test c
        // sets.
        assertEquals("the switch-1 page is not shown yet", (byte) -1, Play.get(object(7, 7), "page"));
    }

    @Test
    public void b_arrowsWalkOneCellEachAndWallsBlock() {
        // From row 10, each step up must land one row higher, with the sprite's y at row*16, e.g.
        // row 9 gives 144.
        for (int y = 9; y >= 1; y--) {
            Play.walk(Canvas.UP, 1);
            at(7, y);
            assertEquals("placed on the cell", y * 16, ((Sprite) Play.hero()).getY());
        }
        // The step past row 1 is blocked, yet the facing still turns to 3 (up).
        Play.walk(Canvas.UP, 1);
        at(7, 1);
        assertEquals((byte) 3, hero("direction"));
        Play.walk(Canvas.DOWN, 8);
        at(7, 9);
    }

    @Test
    public void c_fireTalksToTheFacedNpc() {
        // From (7, 9): down to (7, 10), then only one of the two steps left succeeds. The NPC at
        // (5, 10) stops the hero at (6, 10), now facing it.
        Play.walk(Canvas.DOWN, 1);
        Play.walk(Canvas.LEFT, 2);
        at(6, 10);
        assertFalse("a solid NPC blocks, and trigger 0 waits for FIRE", Play.in("EventPage.runCommands") || GameData.switches[1]);
        Play.talk();
        assertTrue(GameData.switches[1]);
    }

    @Test
    public void d_walkingIntoAnNpcMakesItSpeak() {
        // Of three steps right from (6, 10), the third bumps the NPC at (9, 10). That bump, not
        // FIRE, starts its event.
        Play.walk(Canvas.RIGHT, 3);
        at(8, 10);
        Object npc = Play.get(object(9, 10), "sprite");
        Emulator.waitFor("the message", () -> Play.in("EventPage.runCommands"), 3000);
        // While the event runs, the NPC faces 6, toward the hero; after the text it returns to its
        // own facing 0.
        assertEquals("turned to the hero", (byte) 6, Play.get(npc, "direction"));
        Play.fireThrough();
        assertEquals("its own facing back", (byte) 0, Play.get(npc, "direction"));
    }

    @Test
    public void e_aPageShowsOnlyWhileItsSwitchIsOn() {
        // Up three from (7, 10) stops at (7, 8), because the object on (7, 7) is now solid under
        // page 0.
        Play.walk(Canvas.LEFT, 1);
        Play.walk(Canvas.UP, 3);
        at(7, 8);
        Object npc = object(7, 7);
        assertEquals((byte) 0, Play.get(npc, "page"));
        assertEquals(true, Play.get(Play.get(npc, "sprite"), "solid"));
        Play.talk();
    }

    @Test
    public void f_tileTeleportsToMap2AndBack() {
        // Seven steps down from (7, 8) reach the teleport tile; the hero lands on map 2 at (7, 3).
        Play.walk(Canvas.DOWN, 7);
        Emulator.waitFor("map 2's automatic page", () -> mapId() == 2 && Play.in("EventPage.runCommands"), 5000);
        at(7, 3);
        assertEquals((byte) 0, hero("direction"));
        Play.fireThrough();
        Emulator.sleep(300);
        assertFalse("the page ran once: its local switch is on", Play.in("EventPage.runCommands"));
        // Bit 0 of byte 1 in map 2's saved pad is the local switch the automatic page set, so it
        // stays done.
        assertEquals(1, GameScene.instance.config.loadPad(2)[1] & 1);
        // (7, 3) down 1, right 1, down 6 gives (8, 10), low enough that the camera must scroll.
        Play.walk(Canvas.DOWN, 1);
        Play.walk(Canvas.RIGHT, 1);
        Play.walk(Canvas.DOWN, 6);
        at(8, 10);
        int cameraY = (Integer) Play.get(GameScene.instance, "cameraY");
        assertTrue("the camera follows", cameraY < 0);
        // With the camera following, the hero's screen y is fixed at half the design height less
        // one cell, 16 pixels.
        assertEquals(TitleCanvas.designHeight / 2 - 16, ((Sprite) Play.hero()).getY() + cameraY);
        // Back up to (8, 4), left to (7, 4), then up onto the return teleport; map 1 places the
        // hero at (7, 14), facing up.
        Play.walk(Canvas.UP, 6);
        Play.walk(Canvas.LEFT, 1);
        Play.walk(Canvas.UP, 2);
        Emulator.waitFor("map 1", () -> mapId() == 1 && !Play.in("EventPage.runCommands"), 5000);
        at(7, 14);
        assertEquals((byte) 3, hero("direction"));
    }

    @Test
    public void g_leftSoftKeyOpensTheMenuAndLeavingReturnsToTheTitle() {
        // The left soft key opens the status menu and the right soft key closes it again.
        Emulator.pressKey(Emulator.LEFT_SOFT);
        Emulator.waitFor("the menu", () -> Play.in("StatusScreen.show"), 3000);
        Emulator.pressKey(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the map again", () -> !Play.in("StatusScreen.show"), 3000);
        Play.quitToTitle(); // opens it with *, which the map takes as the left soft key
    }
}
