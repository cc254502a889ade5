public class ItemData {
    public static void make() throws Exception {
    }
}
