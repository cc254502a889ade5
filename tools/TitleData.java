public class TitleData {
    public static void make() throws Exception {
    }
}
