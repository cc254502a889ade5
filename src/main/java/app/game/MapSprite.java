package app.game;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite standing on a map cell, cut from a 3 x 4 sheet: frame = direction + 0 (standing) or
 * + 1, + 2 (walking), direction 0 down, 3 up, 6 left, 9 right. The cell is (cellX, cellY); the
 * pixel position is kept in map coordinates (TileMap shifts it only while painting).
 */
public class MapSprite extends Sprite {
    /**
     * Shares the generator of Viewport, so both draw from one sequence.
     */
    static Random random = Viewport.random;

    String label;
    Vector moves;
    int moveIndex;
    boolean visible = true, solid, mirrorX, mirrorY, keepFrame, keepDirection, hold, interactive, refreshed;
    byte animEnd, animSpeed, animTick, frameIndex;
    byte layer;
    TileMap map;
    int cellX, cellY;
    byte direction;
    // pixels left of the step under way; 0 = standing on the cell (cellX, cellY)
    int moveStep;

    MapSprite(TileMap map, int x, int y, byte layer) {
        // A frame is a third of the sheet's width and a quarter of its height, the 3 x 4 layout; a
        // 48 x 128 sheet gives 16 x 32 frames.
        super(Viewport.manEmptyImage, Viewport.manEmptyImage.getWidth() / 3, Viewport.manEmptyImage.getHeight() / 4);
        this.map = map;
        this.layer = layer;
        setCell(x, y);
    }

    final void loadFrames(String label, int cols, int rows) {
        // An empty label falls back to the empty sheet; integer division drops any pixels that do
        // not divide evenly by cols or rows.
        Image image = label.equals("") ? Viewport.manEmptyImage : GameScene.instance.loadCachedImage("/images/man/" + label);
        setImage(image, image.getWidth() / cols, image.getHeight() / rows);
        // A new frame size changes the centring offset, so the position is worked out again.
        place();
    }

    final void setFrameIndex(int frame) {
        frameIndex = (byte) frame;
        // The direction is the first frame of the frame's group of three: frame 7 gives direction
        // 6.
        direction = (byte) (frame - frame % 3);
        setFrame(frame);
    }

    final void setDirection(int direction) {
        // Rounds down to the standing frame: 10 gives 9.
        setFrameIndex(direction - direction % 3);
    }

    final void setCell(int x, int y) {
        cellX = x;
        cellY = y;
        // Drops any step under way; the sprite jumps straight to the cell.
        moveStep = 0;
        place();
    }

    // feet on the cell's bottom edge, centred across it, less what is left of the step
    final void place() {
        // The offset points back toward the cell being left, because moveStep counts down to 0.
        // For a 16 x 24 frame facing right on cell (3, 2) with 12 left: x = 48 + 0 - 12 = 36, y =
        // 32 + 16 - 24 = 24.
        int dx = direction == 6 ? 1 : direction == 9 ? -1 : 0;
        int dy = direction == 3 ? 1 : direction == 0 ? -1 : 0;
        setPosition((cellX << 4) + (16 - getWidth()) / 2 + dx * moveStep, (cellY << 4) + 16 - getHeight() + dy * moveStep);
    }

    /** Starts a one-cell step in direction d if the cell there is inside the map, free in TileMap.collision and holds no solid sprite. */
    final boolean move(int d) {
        // Turns even when the step is refused, so walking into a wall still faces it.
        turn(d);
        int x = cellX + (d == 6 ? -1 : d == 9 ? 1 : 0);
        int y = cellY + (d == 3 ? -1 : d == 0 ? 1 : 0);
        // Bounds come first so collision, indexed [row][column], is never read outside the map.
        if (x < 0 || y < 0 || x >= map.columns || y >= map.rows || map.collision[y][x] != 0 || solidAt(map.frontSprites, x, y)
                || solidAt(map.midSprites, x, y) || solidAt(map.topSprites, x, y)) {
            return false;
        }
        // The target cell is taken at once and only the pixels catch up, so other sprites already
        // find it occupied.
        cellX = x;
        cellY = y;
        moveStep = 16;
        return true;
    }

    private boolean solidAt(Vector sprites, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            MapSprite s = (MapSprite) sprites.elementAt(i);
            // Skips itself, so a solid sprite never blocks its own move.
            if (s != this && s.solid && s.cellX == x && s.cellY == y) {
                return true;
            }
        }
        return false;
    }

    // one frame of the step under way: 4 pixels, walking frames, the standing frame at the end
    final void advance() {
        if (moveStep > 0) {
            // 16 pixels at 4 a frame is four frames a cell. At 12 and 8 the frame is direction +
            // 2, at 4 it is + 1, and at 0 it is the standing frame.
            moveStep -= 4;
            setFrame(moveStep == 0 ? direction : direction + 1 + (moveStep >> 3 & 1));
            place();
        }
    }

    /** Finishes the step under way at once. */
    final void sync() {
        if (moveStep > 0) {
            // Set to 4 so the single advance lands on 0 and shows the standing frame.
            moveStep = 4;
            advance();
        }
    }

    /** Once a frame: the step under way, else the next record of the own route, else the frame animation. */
    void refresh() {
        // Runs once until refreshed is cleared again (ObjectGroup.update clears it), so a second
        // call in the same frame does nothing.
        if (refreshed) {
            return;
        }
        refreshed = true;
        setVisible(visible);
        // the page's mirror flags, as a Sprite mirrors; a new transform moves the sprite, so place it again
        setTransform(mirrorX ? (mirrorY ? TRANS_ROT180 : TRANS_MIRROR) : mirrorY ? TRANS_MIRROR_ROT180 : TRANS_NONE);
        place();
        if (moveStep > 0) {
            advance();
        } else if (moves != null && moves.size() > 0) {
            // The route moves on only when the record reports it finished, and wraps so the route
            // repeats.
            if (((ActionRecord) moves.elementAt(moveIndex)).run(this)) {
                moveIndex = (moveIndex + 1) % moves.size();
            }
        } else if (animSpeed > 0 && ++animTick >= animSpeed) {
            animTick = 0;
            setFrame(getFrame() >= animEnd ? frameIndex : getFrame() + 1);
        }
    }

    final void turn(int d) {
        // keepDirection holds both the direction and the shown frame.
        if (!keepDirection) {
            direction = (byte) d;
            setFrame(d);
        }
    }

    // Each only turns the sprite, unless keepDirection holds it.
    final void faceDown() {
        turn(0);
    }

    final void faceUp() {
        turn(3);
    }

    final void faceLeft() {
        turn(6);
    }

    final void faceRight() {
        turn(9);
    }
}
