package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Command 1: a message. Record: UTF text, UTF portrait (under /images/speak/, "" none), int ms per
 * character. In the text "/r", "/y", "/b", "/g", "/w" and "/o" switch the colour and "/e" turns
 * it back.
 */
final class RichText extends ScreenEffects {
    /**
     * Same order as "rybgwo": the letter's index picks the colour.
     */
    private static final int[] COLORS = {0xFF0000, 0xFFFF00, 0x0000FF, 0x00FF00, 0xFFFFFF, 0xFF8000};
    int delay;
    String text;
    String portraitName;

    RichText(DataInputStream in) throws IOException {
        state = 1;
        text = in.readUTF();
        portraitName = in.readUTF();
        delay = in.readInt();
    }

    /**
     * Draws the scene, the window (unless hidden), the portrait and the characters
     * from..to of text, perLine a line, on the window's lines; true when the box is full.
     */
    boolean drawColoredText(String text, Graphics g, Image portrait, int x, int from, int to, int perLine) {
        // The starting colour comes back on "/e", on any unknown letter and at the end.
        int color = g.getColor();
        GameScene.instance.drawScene();
        if (GameScene.instance.visible) {
            g.drawImage(GameScene.instance.speakFrame, TitleCanvas.offsetX, GameScene.instance.textTop, 0);
        }
        if (portrait != null) {
            g.drawImage(portrait, TitleCanvas.offsetX, GameScene.instance.textTop, 0);
        }
        g.setColor(color);
        int n = 0;
        // Stops once a box is full, at perLine * linesPerBox characters; colour codes do not
        // count.
        for (int i = from; i < to && n < perLine * TitleCanvas.linesPerBox; i++) {
            char c = text.charAt(i);
            // A '/' at the very end has no letter after it and is drawn as a character.
            if (c == '/' && i + 1 < text.length()) {
                int k = "rybgwo".indexOf(text.charAt(++i));
                g.setColor(k < 0 ? color : COLORS[k]);
                continue;
            }
            g.drawChar(c, x + n % perLine * TitleCanvas.charWidth, GameScene.instance.lineOneY + n / perLine * TitleCanvas.fontHeight, 0);
            n++;
        }
        g.setColor(color);
        return n >= perLine * TitleCanvas.linesPerBox;
    }

    /** Sleeps out the rest of a 33 ms frame begun at start (at least 10 ms). */
    static void limitFrameRate(long start) {
        // If the frame began 20 ms ago this asks for 13 ms; past 33 ms the argument is negative.
        TitleCanvas.sleep((int) (33 - (System.currentTimeMillis() - start)));
    }
}
