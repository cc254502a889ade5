package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * One map object: a sprite and its event pages. Its record in the map stream is byte x, byte y,
 * byte layer (1-3); index is its slot in the map's pad (the local switches), page the current
 * page (-1 until one matches).
 */
final class ObjectGroup {
    byte index;
    MapSprite sprite;
    Vector pages = new Vector();
    byte page = -1;

    ObjectGroup(TileMap map) {
        // The number of objects the map holds at construction, so objects loaded in order are
        // numbered from 0.
        index = (byte) map.objects.size();
        DataInputStream in = GameScene.instance.textStream;
        try {
            // Java evaluates arguments left to right, so the bytes are read as x, y, layer.
            sprite = new MapSprite(map, in.readByte(), in.readByte(), in.readByte());
        } catch (IOException e) {
            e.printStackTrace();
        }
        map.addSprite(sprite);
    }

    /** Evaluates the pages from the last down to the first that holds; runs it if FIRE picked this object. */
    final void update(boolean active) {
        // Clears the once-a-frame guard in MapSprite.refresh.
        sprite.refreshed = false;
        // Empty body: later pages take priority, and the scan stops at the first page whose
        // evaluate returns true.
        for (int i = pages.size() - 1; i >= 0 && !((EventPage) pages.elementAt(i)).evaluate(active); i--) {
        }
        sprite.interactive = page >= 0;
        // target is cleared before the page runs, so one press triggers it once.
        if (active && GameScene.instance.hero.target == this) {
            GameScene.instance.hero.target = null;
            ((EventPage) pages.elementAt(page)).triggerAuto();
        }
    }
}
