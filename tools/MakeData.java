/**
 * Makes every resource of the game under src/main/resources: the binary /text data in the layouts
 * their readers read, blank placeholder art and silent sounds. Run from the repository root:
 *   javac -d target/tools tools/*.java && java -cp target/tools MakeData
 */
public class MakeData {
    public static void main(String[] args) throws Exception {
        // MapData.make itself calls EventData.objects to write each map's extra objects into the
        // map files.
        TitleData.make();
        MapData.make();
        EventData.make();
        ItemData.make();
        BattleData.make();
    }
}
