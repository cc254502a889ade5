/*
 * Packs a saved position into one byte array: the constructor narrows the map id, cell, facing and
 * hp to bytes, and toBytes writes UTF role, int gold, five single bytes and UTF music name with a
 * DataOutputStream.
 */
package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Save record 8: where the game was saved, in the order TitleCanvas.loadSave reads it. */
public class SaveData {
    public String roleId = "";

    public int gold;

    public byte mapId;

    public byte mapX;

    public byte mapY;

    public byte facing;

    public byte hp;

    public String musicName = "";

    public SaveData() {
    }

    public SaveData(String roleId, int gold, int mapId, int mapX, int mapY, int facing, int hp,
            String musicName) {
        this.roleId = roleId;
        this.gold = gold;
        // The casts keep only the low eight bits, so values outside -128..127 wrap, for example
        // 200 is stored as -56; the default hp of 100 fits.
        this.mapId = (byte) mapId;
        this.mapX = (byte) mapX;
        this.mapY = (byte) mapY;
        this.facing = (byte) facing;
        this.hp = (byte) hp;
        this.musicName = musicName;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(roleId);
            out.writeInt(gold);
            out.writeByte(mapId);
            out.writeByte(mapX);
            out.writeByte(mapY);
            out.writeByte(facing);
            out.writeByte(hp);
            out.writeUTF(musicName);
            // Closing flushes the data stream before the buffer is copied out.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // A write failure is printed and the caller gets null instead of a record.
            return null;
        }
    }
}
