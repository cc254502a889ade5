package app.game;

import java.io.DataInputStream;
import java.io.IOException;

/** Command 13: shakes the map sideways by power pixels for a number of frames. Record: byte power, byte frames. */
final class ActionEvent extends ScreenEffects {
    byte power;
    byte frames;

    ActionEvent(DataInputStream in) throws IOException {
        state = 13;
        power = in.readByte();
        frames = in.readByte();
    }

    void run() {
        int x = GameScene.instance.cameraX;
        // Offsets alternate +power and -power from the saved x, one frame every 33 ms; frames of 0
        // or less skip straight to the restore.
        for (int i = 0; i < frames; i++) {
            GameScene.instance.cameraX = x + (i % 2 == 0 ? power : -power);
            GameScene.instance.renderFrame();
            TitleCanvas.sleep(33);
        }
        GameScene.instance.cameraX = x;
        GameScene.instance.renderFrame();
    }
}
