package app.game;

/**
 * State of one game: the seven values of save record 8, the story switches and variables, and
 * one local-switch block per map (one byte per map object).
 */
public class GameData {
    public static String configName;

    public static String configInfo;

    public static int maxGold = 999999;

    // Static, because the title's readSaveStore restores them before the scene exists.
    public static boolean[] switches;

    public static int[] variables;

    public String roleId;

    public int gold;

    public byte mapId;

    public byte mapX;

    public byte mapY;

    public byte facing;

    public byte hp;

    public boolean[] cleared = new boolean[4];

    public int[] unlockIds = { 0 };

    public int[] scores = new int[4];

    // Ids of the maps whose local switches are saved, in record order from 11.
    public int[] dataIds = { 1, 2 };

    /**
     * Sized from dataIds when the object is built: one 32-byte block per listed map, in dataIds
     * order.
     */
    private byte[][] blocks = new byte[dataIds.length][32];

    public GameData() {
        // Every new GameData replaces the shared static arrays with fresh 100-entry ones, dropping
        // any values already in them.
        switches = new boolean[100];
        variables = new int[100];
        roleId = "hero.png";
        mapId = 1;
        mapX = 7;
        mapY = 10;
        facing = 0;
        hp = 100;
    }

    /**
     * Returns null for an id not in dataIds, so a map without saved local switches gets no pad.
     */
    public byte[] getDataBlock(int id) {
        for (int i = 0; i < dataIds.length; i++) {
            if (dataIds[i] == id) {
                return blocks[i];
            }
        }
        return null;
    }

    // The map's live block: writes during play go straight into what the save stores.
    public byte[] loadPad(int mapId) {
        return getDataBlock(mapId);
    }
}
