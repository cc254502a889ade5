public class BattleData {
    public static void make() throws Exception {
    }
}
