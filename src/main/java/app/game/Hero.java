package app.game;

/**
 * The map walker the player moves (not current.Hero, a party member): one cell per arrow key,
 * blocked by walls and solid sprites. walking is true while an arrow key pushes him against
 * something (the bump of trigger 2); target is the object FIRE picked (ObjectGroup.update runs it).
 */
final class Hero extends MapSprite {
    String roleId;
    int hp, maxHp, money;
    boolean autoUp, autoDown, autoLeft, autoRight, idle, walking;
    boolean talkUp, talkDown, talkLeft, talkRight;
    ObjectGroup target;

    Hero(TileMap map, String roleId) {
        super(map, 0, 0, map.heroLayer);
        this.roleId = roleId;
        solid = true;
        label = roleId;
        loadFrames(roleId, 3, 4);
        // Adds itself to the map's sprites, so the tile map must exist before a Hero is built.
        map.addSprite(this);
    }

    final void setHp(int hp) {
        this.hp = hp;
    }

    // A key held while standing starts the next step; otherwise the step under way goes on.
    private void walk(int d) {
        if (moveStep == 0) {
            // move reports false when blocked; walking is rewritten only when a new step starts
            // and keeps its value mid-step.
            walking = !move(d);
        }
        step();
    }

    // the step under way, with the camera following
    private void step() {
        // Called on every frame the main loop reads keys, moving or not, and the camera recenters
        // each time.
        advance();
        GameScene.instance.centerCamera();
    }

    final void moveUp() {
        walk(3);
    }

    final void moveDown() {
        walk(0);
    }

    final void moveLeft() {
        walk(6);
    }

    final void moveRight() {
        walk(9);
    }

    /** An auto flag walks one cell: it is cleared once the hero stands on a cell again. */
    final void finishAutoStep() {
        if (moveStep == 0) {
            autoUp = autoDown = autoLeft = autoRight = false;
        }
    }

    /**
     * Used when no arrow key is read: clears the bump but lets a step under way finish.
     */
    final void stopMoving() {
        walking = false;
        step();
    }

    /** Per-map state dropped on a teleport. */
    final void init() {
        target = null;
        walking = autoUp = autoDown = autoLeft = autoRight = false;
        talkUp = talkDown = talkLeft = talkRight = false;
        // Zeroing moveStep drops any half-done step, so the hero starts standing on the new map.
        moveStep = 0;
    }
}
