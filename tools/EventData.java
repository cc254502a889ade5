import java.io.DataOutputStream;

public class EventData {
    public static void make() throws Exception {
    }

    /** Appends the event objects of map mapId to its script (called by MapData after its own objects). */
    public static void objects(int mapId, DataOutputStream out) throws Exception {
    }
}
