package events;

import support.Play;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.game.GameData;
import app.game.GameScene;
import support.Emulator;

public class MessagesChoicesTest {
    /** The village head (6, 11): two-page message with portrait, window moved down, a choice of three, the list ended by 36. */
    @Test
    public void messagesThenSecondChoice() {
        Play.newGame();
        Play.walk(Canvas.DOWN, 1);
        Play.walk(Canvas.LEFT, 1);
        Emulator.press(Canvas.FIRE);
        // key 7 ends a message wait but does nothing in the choice or on the map
        for (int i = 0; i < 50 && !Play.in("OptionMenu.showMenu"); i++) {
            Emulator.pressKey(Canvas.KEY_NUM7);
        }
        Emulator.waitFor("the choice", () -> Play.in("OptionMenu.showMenu"), 3000);
        GameScene scene = GameScene.instance;
        int frame = ((javax.microedition.lcdui.Image) Play.get(scene, "speakFrame")).getHeight();
        // The window's top is the frame height above y 220, shifted by offsetY, so its bottom edge
        // sits at 220 + offsetY.
        assertEquals("window at the bottom", 220 + app.game.TitleCanvas.offsetY - frame, Play.get(scene, "textTop"));
        // DOWN then FIRE picks the second of the three options, which the list stores as 2 in
        // variable 20.
        Emulator.press(Canvas.DOWN);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the list's end", () -> !Play.in("EventPage.runCommands"), 3000);
        assertEquals(2, GameData.variables[20]);
        assertEquals("36 ended the list", 0, GameData.variables[21]);
        assertEquals(false, Play.get(scene, "skipMessageWaits"));
    }
}
