/*
 * Walks from the start (7, 10) to (7, 13), faces right and fires at (8, 13) to start a cutscene.
 * It checks that menu exit and input are locked and that the hero was turned while the cutscene
 * runs, then that both come back once the text is fired through.
 */
package events;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.GameScene;
import support.Emulator;
import support.Play;

public class CutsceneTest {
    /** (8, 13) runs /text/ce1: menu and input locked, the hero turned round (route), opening and intro scrolls, all unlocked at the end. */
    @Test
    public void cutsceneLocksTurnsAndUnlocks() {
        Play.newGame();
        GameScene scene = GameScene.instance;
        Play.walk(Canvas.DOWN, 3);
        Play.walk(Canvas.RIGHT, 1);
        Emulator.press(Canvas.FIRE);
        // FIRE is pressed on each poll so the messages before the intro picture never stall the
        // wait; the 20-second limit covers the whole opening.
        Emulator.waitFor("the intro picture", () -> {
            Emulator.press(Canvas.FIRE);
            return Play.in("ScreenEffects.scrollImage");
        }, 20000);
        // Read while the scroll is still shown, so these show the locked state in mid-cutscene.
        assertEquals(false, Play.get(scene, "inputEnabled"));
        assertEquals(false, Play.get(scene, "canExit"));
        assertEquals("the route's last turn: up", (byte) 3, Play.get(Play.hero(), "direction"));
        // Fires through the remaining pages to the cutscene's end, after which both flags must be
        // back on.
        Play.fireThrough();
        assertEquals(true, Play.get(scene, "inputEnabled"));
        assertEquals(true, Play.get(scene, "canExit"));
    }
}
