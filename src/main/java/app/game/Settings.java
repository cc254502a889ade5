package app.game;

/** Game switches. When battleEnabled is false the battle command does nothing. */
public class Settings {
    /**
     * Static, so the setting holds for the whole run and every scene.
     */
    public static boolean battleEnabled = true;
}
