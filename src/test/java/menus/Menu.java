package menus;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import current.Hero;
import current.RPGMIDlet;
import support.Emulator;
import support.Play;

/** The in-game menu as a player works it, and what a test reads back: heroes, bag, screen. */
final class Menu {
    private Menu() {
    }

    /** From the map: the left soft key, then RIGHT to the command and FIRE (command -1 = none). */
    static void open(int command) {
        Emulator.pressKey(Emulator.LEFT_SOFT);
        Emulator.waitFor("the menu", () -> Play.in("StatusScreen.show"), 3000);
        if (command >= 0) {
            for (int i = 0; i < command; i++) {
                Emulator.press(Canvas.RIGHT);
            }
            Emulator.press(Canvas.FIRE);
        }
    }

    static void keys(int... actions) {
        for (int a : actions) {
            Emulator.press(a);
        }
    }

    static Hero hero(int i) {
        return (Hero) RPGMIDlet.instance.battleScreen.activeHeroes.elementAt(i);
    }

    static int count(int id) {
        int[] e = RPGMIDlet.instance.menuScreen.findEntry(id);
        return e == null ? 0 : e[1];
    }

    static int gold() {
        return RPGMIDlet.instance.menuScreen.getGold();
    }

    /** The colour on screen at (x, y) once a few frames are drawn. */
    static int pixel(int x, int y) throws Exception {
        Emulator.sleep(150);
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) f.get(Emulator.canvas())).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
