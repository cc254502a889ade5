package support;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import app.game.GameData;
import app.game.GameScene;
import current.Hero;
import current.RPGMIDlet;

/** A player on the map (cells as README.md's "Where things are" names them): new game, walking, talking, the menu, the game's own fields. */
public final class Play {
    private Play() {
    }

    /** Title, new game, the story skipped; returns once the start event has joined the party. */
    public static void newGame() {
        Emulator.start();
        Emulator.waitFor("the title", () -> in("TitleCanvas.showTitle"), 10000);
        startGame();
    }

    /** From the title (or its menu on row 0): FIRE until the map runs, then the start event's end (party, bag, gold, music). */
    public static void startGame() {
        // At most 100 presses 200 ms apart, about 20 s. FIRE passes the title, picks row 0 and
        // skips the story until the map loop runs.
        for (int i = 0; i < 100 && !in("GameScene.runLoop"); i++) {
            Emulator.press(Canvas.FIRE);
            Emulator.sleep(200);
        }
        // The start event adds two heroes, so a party of 2 with switches set and no command list
        // running marks its end.
        Emulator.waitFor("the start event", () -> GameData.switches != null && party() == 2 && !in("EventPage.runCommands"), 5000);
    }

    public static int party() {
        return RPGMIDlet.instance.party.activeHeroes.size();
    }

    /** The party's active hero i. */
    public static Hero member(int i) {
        return (Hero) RPGMIDlet.instance.party.activeHeroes.elementAt(i);
    }

    /** How many of the item the bag holds. */
    public static int count(int id) {
        // findEntry gives null for an item not in the bag, else {id, count}.
        int[] e = RPGMIDlet.instance.inventory.findEntry(id);
        return e == null ? 0 : e[1];
    }

    public static int gold() {
        return RPGMIDlet.instance.inventory.getGold();
    }

    /** The colour on screen at (x, y) once a few frames are drawn. */
    public static int pixel(int x, int y) throws Exception {
        // Waits so that a few frames reach the buffer before it is read.
        Emulator.sleep(150);
        // The canvas's back buffer is private, so it is read by reflection.
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) f.get(Emulator.canvas())).getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so compare with 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether the game thread is inside the method (Class.method). */
    public static boolean in(String method) {
        // Every thread's stack is searched, and a match in any of them counts. endsWith lets a
        // bare Class.method match the full class name, and "TitleCanvas.run" does not match
        // runMenu.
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
        return (Integer) get(hero(), "cellX");
    }

    public static int y() {
        return (Integer) get(hero(), "cellY");
    }

    /** Walks n cells (or turns and bumps when blocked) with a game action, one press a cell. */
    public static void walk(int action, int n) {
        for (int i = 0; i < n; i++) {
            // The cell is read before the press, so the wait can see the hero leave it.
            int x = x(), y = y();
            int code = Emulator.canvas().getKeyCode(action);
            Emulator.canvas().keyPressed(code);
            // The step has begun once the cell changes or the walking flag is up.
            Emulator.waitFor("a step", () -> x() != x || y() != y || (Boolean) get(hero(), "walking"), 2000);
            // Released once the step starts, so the held key does not start a second cell.
            Emulator.canvas().keyReleased(code);
            // moveStep 0 means the step has ended. With the pause after it, the next press starts
            // from standstill.
            Emulator.waitFor("the step's end", () -> (Integer) get(hero(), "moveStep") == 0, 2000);
            Emulator.sleep(100);
        }
    }

    /** Faces the neighbour with a game action (bumping it) and talks. */
    public static void talk(int action) {
        walk(action, 1);
        talk();
    }

    /** Talks to the faced neighbour: FIRE until its commands have run. */
    public static void talk() {
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the event", () -> in("EventPage.runCommands"), 3000);
        fireThrough();
    }

    /** Presses FIRE until no command list runs. */
    public static void fireThrough() {
        // Stops at 100 presses, so a list that never ends cannot block forever.
        for (int i = 0; i < 100 && in("EventPage.runCommands"); i++) {
            Emulator.press(Canvas.FIRE);
        }
    }

    /** From the map: the in-game menu with * (the left soft key does the same), then RIGHT to the command and FIRE (-1 = none). */
    public static void menu(int command) {
        Emulator.pressKey(Emulator.STAR);
        Emulator.waitFor("the menu", () -> in("StatusScreen.show"), 3000);
        if (command >= 0) {
            // Commands are reached with RIGHT from the first one, one press each.
            for (int i = 0; i < command; i++) {
                Emulator.press(Canvas.RIGHT);
            }
            Emulator.press(Canvas.FIRE);
        }
    }

    /** In-game menu, settings, exit, yes: back on the title menu, ready for the next key. */
    public static void quitToTitle() {
        menu(-1);
        Emulator.press(Canvas.LEFT, Canvas.FIRE, Canvas.UP); // settings, its last row
        exitToTitle();
    }

    /** On the menu settings' exit row: FIRE, yes, and back on the title menu, ready for the next key. */
    public static void exitToTitle() {
        Emulator.press(Canvas.FIRE);
        Emulator.waitFor("the exit prompt", () -> in("GameScene.showConfirmDialog"), 3000);
        Emulator.press(Canvas.LEFT, Canvas.FIRE);
        // Uses idle, not in: the menu's loop must be waiting for keys before the caller presses
        // one.
        Emulator.waitFor("the title menu", () -> idle("TitleCanvas.runMenu"), 5000);
    }

    /** Waits until a TitleCanvas.showDialog shows its text and reads keys. */
    public static void dialog() {
        // An empty dialogText means no text is shown yet. The loop must also be sleeping, so it
        // reads keys.
        Emulator.waitFor("the dialog", () -> !"".equals(get(Emulator.canvas(), "dialogText")) && idle("TitleCanvas.showDialog"), 3000);
    }

    /** Whether the game thread waits in the method's own frame loop (its sleep), so it reads the next key. */
    public static boolean idle(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // Frames run innermost first. The method must be the direct caller of
            // TitleCanvas.sleep, one frame deeper than it.
            for (int i = 1; i < stack.length; i++) {
                if (stack[i - 1].toString().contains("TitleCanvas.sleep") && stack[i].toString().contains(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The field of o, or the static field of o when o is a Class. */
    public static Object get(Object o, String name) {
        try {
            // For a Class, f.get ignores the receiver, as it does for any static field.
            Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) {
                    // getDeclaredField sees only the class's own fields, so inherited ones are
                    // sought up the chain. Past Object, the NoSuchFieldException is rethrown.
                    c = c.getSuperclass();
                    if (c == null) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Unchecked, so the waitFor lambdas can call it.
            throw new IllegalStateException(e);
        }
    }
}
