package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/** Command 9: walks a route on the hero (target -1) or on object target of this map, drawing each frame until it ends. */
final class ScriptEvent extends ScreenEffects {
    Vector actions;
    byte target;

    ScriptEvent(Vector actions, DataInputStream in) throws IOException {
        state = 9;
        this.actions = actions;
        target = in.readByte();
    }

    void run() {
        // Any negative target means the hero.
        MapSprite s = target < 0 ? GameScene.instance.hero : ((ObjectGroup) GameScene.instance.tileMap.objects.elementAt(target)).sprite;
        for (int i = 0; i < actions.size(); i++) {
            boolean end;
            do {
                // A record runs again until it reports the end; after each run, the step it
                // started is drawn to completion.
                end = ((ActionRecord) actions.elementAt(i)).run(s);
                do {
                    long l = System.currentTimeMillis();
                    s.advance();
                    GameScene.instance.centerCamera();
                    GameScene.instance.renderFrame();
                    RichText.limitFrameRate(l);
                } while (s.moveStep > 0);
            } while (!end);
        }
    }
}
