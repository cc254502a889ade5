package support;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import app.game.TitleCanvas;
import current.RPGMIDlet;

/**
 * Runs the real MIDlet in-process in MicroEmulator's headless host, with in-memory record stores
 * and the MIDlet loaded by the system class loader, so a test reads the game's own objects and
 * statics directly. A restart builds a new RPGMIDlet in the same host: the record stores stay,
 * static fields of the game's classes keep their values as the classes are not loaded again.
 * Keys go through the canvas as the host delivers them: keyPressed, then keyReleased once the game
 * has taken the key (or after a short hold).
 */
public final class Emulator {
    /** Raw codes the game reads (TitleCanvas.keyPressed). */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    /**
     * Null until the first start; one host serves the whole JVM.
     */
    private static Common host;

    private Emulator() {
    }

    /** Starts the MIDlet (a new host on the first call, else a restart) and waits for the title. */
    public static TitleCanvas start() {
        if (host == null) {
            // The system class loader makes the game's classes the same ones the tests load, so
            // their statics are shared.
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                    "current.RPGMIDlet"});
            try {
                // The host keeps itself in a private static of Common, read by reflection.
                Field f = Common.class.getDeclaredField("instance");
                f.setAccessible(true);
                host = (Common) f.get(null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            endGameThreads();
            host.initMIDlet(true);
        }
        // endGameThreads cleared RPGMIDlet.instance, so this waits for the new MIDlet and not the
        // old one.
        waitFor("the MIDlet's canvas", () -> RPGMIDlet.instance != null && RPGMIDlet.instance.gameCanvas != null, 5000);
        return canvas();
    }

    /**
     * On a phone the old MIDlet's VM ends with it; here its game thread (TitleCanvas.run) would
     * go on reading the shared key state and the game's statics, so it is ended before a new MIDlet
     * starts, and only the new MIDlet's game thread runs.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void endGameThreads() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                // The game thread is found by a TitleCanvas.run frame on its stack, not by its
                // name.
                if (e.getClassName().equals(TitleCanvas.class.getName()) && e.getMethodName().equals("run")) {
                    // One stop does not always end it (seen in its frame loop's sleep), so it is sent until it does.
                    waitFor("the old game thread's end", () -> {
                        t.stop();
                        t.join(100);
                        return !t.isAlive();
                    }, 5000);
                    // One match per thread is enough.
                    break;
                }
            }
        }
        // Clearing it makes start() wait for the new instance.
        RPGMIDlet.instance = null;
    }

    /** A new RPGMIDlet in the same host: the record stores are kept. */
    public static TitleCanvas restart() {
        return start();
    }

    public static TitleCanvas canvas() {
        return RPGMIDlet.instance.gameCanvas;
    }

    /** The host pauses the MIDlet (pauseApp) and resumes it (startApp). */
    public static void pause() throws Exception {
        MIDletBridge.getMIDletAccess(RPGMIDlet.instance).pauseApp();
    }

    public static void resume() throws Exception {
        MIDletBridge.getMIDletAccess(RPGMIDlet.instance).startApp();
    }

    /** Presses game actions (Canvas.UP, DOWN, LEFT, RIGHT, FIRE) in turn with the device's key codes. */
    public static void press(int... gameActions) {
        for (int a : gameActions) {
            // Codes come from the canvas, so the device's own key mapping is used.
            pressKey(canvas().getKeyCode(a));
        }
    }

    /** Presses a raw key code (LEFT_SOFT, RIGHT_SOFT, STAR, POUND, Canvas.KEY_NUM1 ...). */
    public static void pressKey(int keyCode) {
        TitleCanvas c = canvas();
        c.keyPressed(keyCode);
        // Released once the game has cleared the key states, or after 150 ms if it never does.
        long end = System.currentTimeMillis() + 150;
        while (c.getKeyStates() != 0 && System.currentTimeMillis() < end) {
            sleep(10);
        }
        c.keyReleased(keyCode);
        // A 120 ms gap after each release keeps two presses of one key apart.
        sleep(120);
    }

    /** Holds a key for ms milliseconds, as a player keeps it down. */
    public static void hold(int keyCode, int ms) {
        TitleCanvas c = canvas();
        c.keyPressed(keyCode);
        sleep(ms);
        c.keyReleased(keyCode);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails the test after timeoutMs. */
    public static void waitFor(String what, Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            // Checked after a try, so the condition runs at least once even with timeout 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
