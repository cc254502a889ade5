package events;

import support.Play;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import app.game.GameScene;
import support.Emulator;

public class ScratchTest {
    static void st(String what) {
        System.err.println("=== " + what + " hero " + Play.x() + "," + Play.y() + " dir " + Play.get(Play.hero(), "direction"));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            StackTraceElement[] s = t.getStackTrace();
            boolean game = false;
            for (StackTraceElement e : s) if (e.getClassName().startsWith("app.game")) game = true;
            if (game) for (int i = 0; i < Math.min(12, s.length); i++) System.err.println("   " + s[i]);
        }
    }
    @Test
    public void scratch() {
        try { Play.newGame(); } catch (Throwable t) { System.err.println("=== party " + Play.party() + " objs " + ((java.util.Vector) Play.get(Play.get(GameScene.instance, "tileMap"), "objects")).size() + " pad " + ((byte[]) Play.get(Play.get(GameScene.instance, "tileMap"), "pad"))[4]); st("fail"); throw t; }
        st("start");
        Play.walk(Canvas.DOWN, 1);
        st("down");
        Play.walk(Canvas.LEFT, 1);
        st("left");
        Emulator.press(Canvas.FIRE);
        Emulator.sleep(500);
        st("fire");
        for (int i = 0; i < 5; i++) { Emulator.press(Canvas.FIRE); Emulator.sleep(500); st("fire" + i); }
    }
}
