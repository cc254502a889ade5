/*
 * Runs two map events in a row on one new game. The first starts a picture overlay, a foreground,
 * rain, a frame animation and new music. The second clears all of them and restores the map track.
 * All checks read GameScene and TileMap fields by reflection, so they follow those field names.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.GameScene;
import app.game.TileMap;
import support.Play;

public class PicturesTest {
    /** (8, 12) starts a picture, a foreground, rain and a frame animation with new music; (6, 13) stops them and brings the map music back. */
    @Test
    public void startThenStopEverything() {
        Play.newGame();
        GameScene scene = GameScene.instance;
        // Two steps down from (7, 10) reach (7, 12); talking right reaches the event at (8, 12).
        Play.walk(Canvas.DOWN, 2);
        Play.talk(Canvas.RIGHT);
        assertNotNull(Play.get(scene, "overlay"));
        assertNotNull(Play.get(scene, "foreground"));
        assertEquals("rain", 1, Play.get(scene, "effectMode"));
        // With rain on, the test expects posX to hold ten entries.
        assertEquals(10, ((int[]) Play.get(scene, "posX")).length);
        assertNotNull(Play.get(scene, "effect"));
        assertEquals(true, Play.get(scene, "effectActive"));
        assertEquals("2205006.mid", Play.get(TileMap.class, "currentMusic"));
        // One more step reaches (7, 13), and talking left reaches (6, 13), which stops everything.
        Play.walk(Canvas.DOWN, 1);
        Play.talk(Canvas.LEFT);
        assertNull(Play.get(scene, "overlay"));
        assertNull(Play.get(scene, "foreground"));
        // Mode 0 is the state after the stop, as against 1 for rain.
        assertEquals(0, Play.get(scene, "effectMode"));
        assertNull(Play.get(scene, "effect"));
        assertEquals("2205002.mid", Play.get(TileMap.class, "currentMusic"));
    }
}
