import java.io.DataOutputStream;

/**
 * Maps /text/1 (15 x 20, the start map) and /text/2 (20 x 30, so the camera scrolls), walled
 * round, with their map objects; the tilesets, character sheets and message frame they
 * need. The record writers are public for tools/EventData.java: an object is
 * object(...), page(...) with its commands (a command writer, then add), endPage, endObject
 * (npc(...) and end(...) for the usual pairs).
 */
public class MapData {
    public static void make() throws Exception {
        Art.png("/images/map/grass.png", 16, 16, 0xFF3C8C3C);
        Art.png("/images/map/sand.png", 16, 16, 0xFFC8B478);
        Art.png("/images/map/wall.png", 16, 16, 0xFF606060);
        Art.png("/images/map/none.png", 16, 16, 0);
        Art.png("/images/man/manempty.png", 48, 64, 0);
        Art.png("/images/man/hero.png", 48, 64, 0xFFD02020);
        Art.png("/images/man/npc1.png", 48, 64, 0xFF2040D0);
        Art.png("/images/man/npc2.png", 48, 64, 0xFFE0C020);
        Art.png("/images/man/npc3.png", 48, 64, 0xFF9030B0);
        Art.png("/images/title/speakframe.png", 176, 64, 0xFFF0E8C8);
        Art.png("/images/title/speakwait.png", 8, 8, 0xFF3C3C27);
        Art.png("/images/title/over.png", 128, 32, 0xFF800000);

        // Map 1 is 15 x 20. Its collision layer has 300 bytes, and the three short layers have 600
        // bytes each.
        DataOutputStream out = header(1, "grass.png", 15, 20, "2205002.mid");
        // trigger 0: speaks when faced and FIRE pressed; turns switch 1 on
        npc(out, 5, 10, "npc1.png", 9);
        message(out, "你好，按确定键和我说话。");
        add(out);
        // Type 6 with num 1 sets switch 1. That shows the object on page 152, which needs sw = 1.
        generic(out, 6, true, 1, 0, 0, 0, 0, "");
        add(out);
        end(out);
        // trigger 2: speaks when walked into
        object(out, 9, 10, 2);
        page(out, 0, 2, -1, -1, 0, -1, "npc2.png", 0, true);
        message(out, "别撞我！");
        add(out);
        end(out);
        // shown only while switch 1 is on
        object(out, 7, 7, 2);
        page(out, 0, 0, 1, -1, 0, -1, "npc3.png", 0, true);
        message(out, "开关打开了，我出现了。");
        add(out);
        end(out);
        // trigger 1: stepping on it goes to map 2
        object(out, 7, 15, 1);
        // With a null label the page writes no appearance block, so nothing is drawn and solid is
        // ignored.
        page(out, 0, 1, -1, -1, 0, -1, null, 0, false);
        // The player arrives on map 2 at (7, 3), facing down, one cell below that map's return
        // trigger at (7, 2). This keeps the arrival from firing it at once.
        teleport(out, 2, 7, 3, 1, true, true);
        add(out);
        end(out);
        // Extra objects must follow the ones above and come before close, or they land outside the
        // file.
        EventData.objects(1, out);
        out.close();

        out = header(2, "sand.png", 20, 30, "2205003.mid");
        // trigger 1: back to map 1
        object(out, 7, 2, 1);
        page(out, 0, 1, -1, -1, 0, -1, null, 0, false);
        // The player arrives at (7, 14), facing up, one cell above the trigger at (7, 15) that
        // leads here.
        teleport(out, 1, 7, 14, 0, true, true);
        add(out);
        end(out);
        // trigger 3: runs on arrival until its local switch 0 is on, then page 1 (nothing) holds
        object(out, 0, 0, 1);
        page(out, 0, 3, -1, -1, 0, -1, null, 0, false);
        message(out, "这里是第二张地图。");
        add(out);
        // Type 8 with num 0 sets this object's local switch 0. After that, page 1 (bit 0) applies
        // and the message does not repeat.
        generic(out, 8, true, 0, 0, 0, 0, 0, "");
        add(out);
        endPage(out);
        // Page 1 needs local switch 0 and has no commands.
        page(out, 0, 0, -1, -1, 0, 0, null, 0, false);
        end(out);
        EventData.objects(2, out);
        out.close();
    }

    // Header, collision (the border is wall), ground (all tile 1), decor (wall tile 1 on the
    // border), object layer (empty); ground tileset, wall, none.
    static DataOutputStream header(int id, String ground, int w, int h, String music) throws Exception {
        DataOutputStream out = Art.data("/text/" + id);
        out.writeUTF("map" + id);
        // The count must match the three tileset names that follow.
        out.writeInt(3);
        out.writeUTF(ground);
        out.writeUTF("wall.png");
        out.writeUTF("none.png");
        out.write(new byte[] {0, 0, 0, 2});
        out.writeInt(w);
        out.writeInt(h);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(7);
        out.writeInt(10);
        out.writeUTF(music);
        // Layers are written row by row, y outer and x inner. Layer 0 is one byte per cell; layers
        // 1-3 are one short per cell.
        for (int layer = 0; layer < 4; layer++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // A cell on any edge gets 1. So collision and decor both wall the map in,
                    // while the ground layer is tile 1 everywhere.
                    int wall = x == 0 || y == 0 || x == w - 1 || y == h - 1 ? 1 : 0;
                    if (layer == 0) {
                        out.writeByte(wall);
                    } else {
                        out.writeShort(layer == 1 ? 1 : layer == 2 ? wall : 0);
                    }
                }
            }
        }
        return out;
    }

    /** Opcode 100: a map object on cell (x, y), drawn in list layer 1-3. */
    public static void object(DataOutputStream out, int x, int y, int layer) throws Exception {
        out.writeByte(100);
        // x, y and layer are single bytes, so cells past 255 wrap.
        out.writeByte(x);
        out.writeByte(y);
        out.writeByte(layer);
    }

    /** A page without a second switch, mirror or trigger-4 target. */
    public static void page(DataOutputStream out, int kind, int trigger, int sw, int var, int min, int bit, String label, int frame,
            boolean solid) throws Exception {
        // sw2 -1 means no second switch; mirror off and trigger-4 cell (0, 0).
        page(out, kind, trigger, sw, -1, var, min, bit, label, frame, solid, false, 0, 0);
    }

    /**
     * Opcode 102: a page (kind 1 = the move route built by 103/107 before it). trigger 0-4; sw and
     * sw2 switches that must be on, var with variables[var] >= min, bit a local switch 0-3 (-1 =
     * none for each). label null = no appearance (invisible, keeps the sprite); frame 0-11 sets
     * the facing; mirrorX draws it mirrored; trigger 4 runs when the sprite is on cell (x, y).
     */
    public static void page(DataOutputStream out, int kind, int trigger, int sw, int sw2, int var, int min, int bit, String label,
            int frame, boolean solid, boolean mirrorX, int x, int y) throws Exception {
        out.writeByte(102);
        out.writeByte(kind);
        // The reader uses this flag to decide whether the appearance block below follows. Flag and
        // block must agree.
        out.writeBoolean(label != null);
        out.writeByte(trigger);
        // writeShort(-1) stores 0xFFFF, the "none" value for sw, sw2 and var.
        out.writeShort(sw);
        out.writeShort(sw2);
        out.writeShort(var);
        out.writeShort(min);
        out.writeByte(bit);
        if (label != null) {
            out.write(new byte[] {0, 0, 0, 1});
            out.writeBoolean(solid);
            out.writeUTF(label);
            // frame, mirror and the trigger-4 cell are bytes, so x and y must stay within 0-255.
            out.write(new byte[] {(byte) frame, (byte) (mirrorX ? 1 : 0), 0, 0, 0, 0, 0, (byte) x, (byte) y});
        }
    }

    /** An NPC on cell (x, y), list layer 2, with one solid page that runs when faced and FIRE is pressed. */
    public static void npc(DataOutputStream out, int x, int y, String label, int frame) throws Exception {
        object(out, x, y, 2);
        page(out, 0, 0, -1, -1, 0, -1, label, frame, true);
    }

    /** Ends the page and its object. */
    public static void end(DataOutputStream out) throws Exception {
        endPage(out);
        endObject(out);
    }

    /** Opcode 104: ends the page (appends it to the object). */
    public static void endPage(DataOutputStream out) throws Exception {
        out.writeByte(104);
    }

    /** Opcode 101: ends the object (appends it to the map). */
    public static void endObject(DataOutputStream out) throws Exception {
        out.writeByte(101);
    }

    /** Opcode 106: appends the command just written to the page. */
    public static void add(DataOutputStream out) throws Exception {
        out.writeByte(106);
    }

    /** Command 0; dir -1 keep, 0 up, 1 down, 2 left, 3 right. */
    public static void teleport(DataOutputStream out, int map, int x, int y, int dir, boolean fadeMusic, boolean loading) throws Exception {
        // Opcode 105 opens a command; the next byte selects it: 0 teleport, 1 message, others
        // generic.
        out.writeByte(105);
        out.writeByte(0);
        out.writeInt(map);
        out.writeByte(x);
        out.writeByte(y);
        out.writeByte(dir);
        out.writeBoolean(fadeMusic);
        out.writeBoolean(loading);
    }

    /** Command 1: a message without portrait, 20 ms a character. */
    public static void message(DataOutputStream out, String text) throws Exception {
        // An empty portrait means none is shown.
        message(out, text, "", 20);
    }

    public static void message(DataOutputStream out, String text, String portrait, int ms) throws Exception {
        out.writeByte(105);
        out.writeByte(1);
        out.writeUTF(text);
        out.writeUTF(portrait);
        out.writeInt(ms);
    }

    /** Any other command of opcode 105 (GenericEvent record). */
    public static void generic(DataOutputStream out, int type, boolean flag, int num, int num2, int kind, int low, int high, String text)
            throws Exception {
        out.writeByte(105);
        out.writeByte(type);
        out.writeBoolean(flag);
        out.writeInt(num);
        out.writeInt(num2);
        out.writeInt(kind);
        out.writeInt(low);
        out.writeInt(high);
        out.writeUTF(text);
    }
}
