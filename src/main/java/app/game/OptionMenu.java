package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/** A choice of up to three in the message window; count options are shown, the cursor starts on start. */
final class OptionMenu extends ScreenEffects {
    Vector[] lists;
    String[] texts;
    int count;
    int start;

    OptionMenu(Vector list1, Vector list2, Vector list3, String text1, String text2, String text3, int count, int start) {
        // the runner's case 37 (the reader's opcode 19 builds it)
        state = 37;
        lists = new Vector[] {list1, list2, list3};
        texts = new String[] {text1, text2, text3};
        this.count = count;
        this.start = start;
    }

    /** Up/down move the cursor, FIRE or the left soft key runs the chosen list on page. */
    void showMenu(EventPage page) {
        GameScene scene = GameScene.instance;
        Graphics g = scene.graphics;
        // start must be below count; the cursor only wraps inside 0..count-1.
        int cursor = start;
        // Clears keys so the press that opened the menu is not taken as a choice.
        scene.clearKeys();
        while (true) {
            scene.drawScene();
            g.drawImage(scene.speakFrame, TitleCanvas.offsetX, scene.textTop, 0);
            g.setColor(50, 60, 39);
            for (int i = 0; i < count; i++) {
                // Only the first count texts are drawn; the rest may be null.
                g.drawString(texts[i], TitleCanvas.offsetX + 20, scene.lineOneY + i * TitleCanvas.fontHeight, 0);
            }
            scene.avatar.setPosition(TitleCanvas.offsetX + 6, scene.lineOneY + cursor * TitleCanvas.fontHeight);
            scene.avatar.paint(g);
            scene.flushCanvas();
            int key = scene.readKeys();
            // Cleared after every read, so one press moves the cursor once.
            scene.clearKeys();
            switch (key) {
                case GameCanvas.UP_PRESSED:
                    // Adding count - 1 keeps the value non-negative: with count 3, cursor 0 goes
                    // to 2.
                    cursor = (cursor + count - 1) % count;
                    break;
                case GameCanvas.DOWN_PRESSED:
                    cursor = (cursor + 1) % count;
                    break;
                case -6:
                case GameCanvas.FIRE_PRESSED:
                    // Returns at once, so the chosen list runs exactly once.
                    page.runCommands(lists[cursor]);
                    return;
            }
            // Paces the loop at about ten checks a second.
            TitleCanvas.sleep(100);
        }
    }
}
