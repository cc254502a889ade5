package support;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import app.game.GameData;
import app.game.GameScene;
import support.Emulator;

/** A player on the map (cells of /work/coord/board.txt): new game, walking, talking, the game's own fields. */
public final class Play {
    private Play() {
    }

    /** Title, new game, the story skipped; returns once the start event has joined the party. */
    public static void newGame() {
        Emulator.start();
        Emulator.waitFor("the title", () -> in("TitleCanvas.showTitle"), 10000);
        for (int i = 0; i < 100 && !in("GameScene.runLoop"); i++) {
            Emulator.press(Canvas.FIRE);
            Emulator.sleep(200);
        }
        Emulator.waitFor("the start event", () -> GameData.switches != null && party() == 2, 5000);
    }

    public static int party() {
        return current.RPGMIDlet.instance.battleScreen.activeHeroes.size();
    }

    /** Whether the game thread is inside the method (Class.method). */
    public static boolean in(String method) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                String name = e.getClassName() + "." + e.getMethodName();
                if (name.endsWith(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Object hero() {
        return get(GameScene.instance, "hero");
    }

    public static int x() {
        return (Integer) get(hero(), "row");
    }

    public static int y() {
        return (Integer) get(hero(), "col");
    }

    /** Walks n cells (or turns and bumps when blocked) with a game action, one press a cell. */
    public static void walk(int action, int n) {
        for (int i = 0; i < n; i++) {
            int x = x(), y = y();
            int code = Emulator.canvas().getKeyCode(action);
            Emulator.canvas().keyPressed(code);
            Emulator.waitFor("a step", () -> x() != x || y() != y || (Boolean) get(hero(), "walking"), 2000);
            Emulator.canvas().keyReleased(code);
            Emulator.waitFor("the step's end", () -> (Integer) get(hero(), "moveStep") == 0, 2000);
            Emulator.sleep(100);
        }
    }

    /** Faces the neighbour with a game action (bumping it) and talks: FIRE until its commands have run. */
    public static void talk(int action) {
        walk(action, 1);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the event", () -> in("EventPage.runCommands"), 3000);
        fireThrough();
    }

    /** Presses FIRE until no command list runs. */
    public static void fireThrough() {
        for (int i = 0; i < 100 && in("EventPage.runCommands"); i++) {
            Emulator.press(Canvas.FIRE);
        }
    }

    /** In-game menu, settings, exit, yes: back on the title menu, ready for the next key. */
    public static void quitToTitle() {
        Emulator.pressKey(Emulator.STAR);
        Emulator.waitFor("the menu", () -> in("StatusScreen.show"), 3000);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        Emulator.press(Canvas.UP);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the exit prompt", () -> in("GameScene.showConfirmDialog"), 3000);
        Emulator.press(Canvas.LEFT);
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the title menu", () -> idle("TitleCanvas.runMenu"), 5000);
    }

    /** Whether the game thread waits in the method's own frame loop (its sleep), so it reads the next key. */
    public static boolean idle(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i - 1].toString().contains("TitleCanvas.sleep") && stack[i].toString().contains(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Object get(Object o, String name) {
        try {
            Class<?> c = o.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
