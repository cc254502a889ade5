package app.game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/** Save record 8: where the game was saved, in the order TitleCanvas.loadSave reads it. */
public class SaveData {
    public String playerName = "";

    public int gold;

    public byte mapId;

    public byte mapX;

    public byte mapY;

    public byte facing;

    public byte state;

    public String musicName = "";

    public SaveData() {
    }

    public SaveData(String playerName, int gold, int mapId, int mapX, int mapY, int facing, int state,
            String musicName) {
        this.playerName = playerName;
        this.gold = gold;
        this.mapId = (byte) mapId;
        this.mapX = (byte) mapX;
        this.mapY = (byte) mapY;
        this.facing = (byte) facing;
        this.state = (byte) state;
        this.musicName = musicName;
    }

    public byte[] toBytes() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(playerName);
            out.writeInt(gold);
            out.writeByte(mapId);
            out.writeByte(mapX);
            out.writeByte(mapY);
            out.writeByte(facing);
            out.writeByte(state);
            out.writeUTF(musicName);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
