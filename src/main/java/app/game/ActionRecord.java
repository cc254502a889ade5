package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One step of a move route (a sprite's own route in MapSprite.moves, or a ScriptEvent's). Record:
 * byte type (0-3 step down, up, left, right; 4-7 turn that way; 8 wait), byte count (steps or
 * frames).
 */
final class ActionRecord {
    byte type;
    byte count;
    private int done;

    ActionRecord(DataInputStream in) throws IOException {
        type = in.readByte();
        count = in.readByte();
    }

    /** Does one repetition on s (a blocked step counts as done); true once count are done. */
    boolean run(MapSprite s) {
        if (type < 4) {
            // Type times 3 gives the direction code Hero uses: 0 down, 3 up, 6 left, 9 right.
            s.move(type * 3);
        } else if (type < 8) {
            s.turn(type % 4 * 3);
        }
        // Type 8 and above only counts frames. A count of 0 or less still finishes after one
        // repetition.
        if (++done < count) {
            return false;
        }
        done = 0;
        return true;
    }
}
