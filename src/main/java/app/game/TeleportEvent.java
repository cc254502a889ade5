package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/** Command 0: teleport. Record: int map, byte x, byte y, byte facing (-1 keep, 0 up, 1 down, 2 left, 3 right), bool fade music, bool loading screen. */
final class TeleportEvent extends ScreenEffects {
    int mapIndex;
    byte startCol;
    byte startRow;
    byte startDir;
    boolean playMusic;
    boolean showLoading;

    TeleportEvent(DataInputStream in) throws IOException {
        state = 0;
        // The map is an int but the cells are signed bytes, so only cells 0-127 can be named.
        mapIndex = in.readInt();
        startCol = in.readByte();
        startRow = in.readByte();
        // Facing uses its own codes, not MapSprite's 0/3/6/9.
        startDir = in.readByte();
        playMusic = in.readBoolean();
        showLoading = in.readBoolean();
    }
}
