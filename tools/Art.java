import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

/**
 * Shared helpers of the data makers: blank placeholder art (one flat colour), silent sounds and
 * the output stream of a data file, all under src/main/resources.
 */
public class Art {
    public static final String ROOT = "src/main/resources";

    /** A w x h PNG of one flat ARGB colour (0 = transparent). */
    public static void png(String path, int w, int h, int argb) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Every pixel gets the same colour, so ARGB 0 gives a fully transparent image.
                img.setRGB(x, y, argb);
            }
        }
        File f = file(path);
        ImageIO.write(img, "png", f);
    }

    /** A silent standard MIDI file: one track holding only its end marker. */
    public static void silentMidi(String path) throws Exception {
        DataOutputStream out = data(path);
        out.writeBytes("MThd");
        // Header of 6 data bytes: format 0, one track, 96 ticks a quarter note.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        // A track of 4 bytes: delta time 0, then the end-of-track meta event FF 2F 00.
        out.writeInt(4);
        out.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        out.close();
    }

    /** The stream of a data file, e.g. data("/text/1"). */
    public static DataOutputStream data(String path) throws Exception {
        return new DataOutputStream(new FileOutputStream(file(path)));
    }

    private static File file(String path) {
        // Paths start with '/', so they join ROOT directly. Parent directories are made first.
        File f = new File(ROOT + path);
        f.getParentFile().mkdirs();
        return f;
    }
}
