public class MapData {
    public static void make() throws Exception {
    }
}
