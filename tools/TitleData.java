/*
 * Writes the /text/set record (two ints, 240 and 320, then two strings), the logo, title and
 * system screen art, and six silent MIDI files.
 */
import java.io.DataOutputStream;

/** Title area resources: /text/set, the title and system screen art, and every silent music file. */
public class TitleData {
    public static void make() throws Exception {
        // The set stream is closed before any art is written.
        DataOutputStream set = Art.data("/text/set");
        set.writeInt(240);
        set.writeInt(320);
        set.writeUTF("RPG");
        set.writeUTF("1.0");
        set.close();
        // The three logos step their red channel by 0x20: logo 1 gets 0xFF200080 and logo 3 gets
        // 0xFF600080.
        for (int i = 1; i <= 3; i++) {
            Art.png("/logo" + i + ".png", 64, 32, 0xFF000080 + i * 0x200000);
        }
        Art.png("/bbx/title.png", 240, 320, 0xFF203050);
        Art.png("/buttons.png", 4 * 30, 16, 0xFF806040);
        Art.png("/images/title/select.png", 80, 76, 0xFF604020);
        Art.png("/images/title/text.png", 6 * 78, 12, 0xFFC0A060);
        Art.png("/images/title/state.png", 8, 8, 0xFFFFFF00);
        Art.png("/images/title/pushanykey.png", 100, 12, 0xFFFFFFFF);
        Art.png("/images/title/gold.png", 5 * 16, 16, 0xFFFFD700);
        Art.png("/images/title/saveupdata.png", 176, 220, 0xFF304060);
        Art.png("/images/title/systemcursor.png", 176, 14, 0x80FFFFFF);
        Art.png("/images/transaction/arrow.png", 2 * 11, 7, 0xFFFFFFFF);
        Art.png("/images/title/story.png", 176, 60, 0xFF402020);
        // Writes 2205001.mid through 2205006.mid, which include the 2205002 and 2205003 music that
        // MapData's map headers name.
        for (int i = 1; i <= 6; i++) {
            Art.silentMidi("/voice/sound/220500" + i + ".mid");
        }
    }
}
