/*
 * Holds one condition-gated page of an ObjectGroup's behaviour and runs its command list. The
 * stream constructor reads the page's conditions and sprite settings from
 * GameScene.instance.textStream in a fixed order, so it must run while that stream sits at this
 * page's record. evaluate tests the switch, pad-bit and variable conditions; on a match it makes
 * this page the owner's page, applies setup to the sprite when the page changes, and fires the
 * trigger. runCommands walks a Vector of command objects, choosing each one's behaviour by its
 * ScreenEffects state code and mutating the shared GameScene, TileMap, inventory and party
 * singletons. The static stopped flag is shared by every page.
 */
package app.game;

import scene.EffectConfig;

import current.Config;
import current.Item;
import current.Party;
import current.Hero;
import current.RPGMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class EventPage {
    /**
     * Group whose sprite, pad slot (index) and current page number this page reads and writes.
     * Only the stream constructor sets it; pages built with the (type, idx) constructor keep it
     * null.
     */
    ObjectGroup owner;
    /**
     * Trigger code read by evaluate and triggerAuto. 0 runs only from triggerAuto; 1 needs the
     * hero standing on the owner's cell; 2 needs the hero walking into it; 3 runs on every active
     * evaluate and from triggerAuto when switch flagIndex is on; 4 needs the owner's sprite at
     * targetX, targetY. Other values, including the default -1, run nothing.
     */
    private byte triggerType;

    /**
     * Index into config.switches for the first condition. It also gates trigger 3 in triggerAuto.
     * A negative value skips the check.
     */
    private short flagIndex;
    private short secondFlagIndex;
    /**
     * valueIndex picks a config.variables slot that must be at least minValue. A negative
     * valueIndex skips this check.
     */
    private short valueIndex;
    private short minValue;
    /**
     * Position of this page in owner.pages. evaluate compares it with owner.page to tell whether
     * the sprite must be set up again.
     */
    private byte pageIndex;
    /**
     * Command objects in run order. runCommands casts each entry to ScreenEffects to read its
     * state code, then to the concrete type that code implies.
     */
    Vector commands = new Vector();
    /**
     * The animation fields default to frame index 4 when the record has no appearance block. They
     * are copied to the sprite only by setup.
     */
    private byte animStart;
    private byte animEnd;
    private byte animSpeed;

    /**
     * Image name for the owner's sprite. An empty label makes setup skip every setting except the
     * frame.
     */
    private String label;
    private byte frame;
    private boolean visibleFlag;
    private boolean solidFlag;
    /**
     * Cell that trigger 4 waits for the owner's sprite to reach. It is read only inside the
     * appearance block, so without that block both stay 0.
     */
    private byte targetX;
    private byte targetY;
    /**
     * Pad bit number from 0 to 3 tested against tileMap.pad[owner.index]. Command 8 sets and
     * clears the same bits. A negative value skips the check.
     */
    private byte switchBit;
    private Vector moveList;
    private boolean mirrorX;
    private boolean mirrorY;
    private boolean keepFrame;
    private boolean keepDirection;
    /**
     * Target layer for the owner's sprite. 0 leaves the sprite where it is; any other value makes
     * setup move it to that layer.
     */
    private byte layerType;
    private boolean hold;

    /**
     * Set by command 40. Because it is static, it halts the command loop of every page and every
     * nested list before that loop's next command. Nothing in this class clears it.
     */
    public static boolean stopped = false;
    /**
     * Set by a teleport. After that, evaluate no longer refreshes this page's sprite, which
     * belongs to the map that was unloaded.
     */
    private boolean teleported = false;

    /**
     * Builds a page without reading the stream. The owner stays null, pageIndex stays 0 and the
     * command list starts empty, so a caller must fill commands before running it.
     */
    public EventPage(byte type, short idx) {
        label = "";
        frame = 0;
        animStart = 4;
        animEnd = 4;
        triggerType = -1;
        commands = new Vector();
        triggerType = type;
        flagIndex = idx;
    }

    /**
     * The read order below must match the record layout byte for byte: one misplaced read would
     * shift every later field. On IOException, the fields read so far keep their values and the
     * rest keep their defaults.
     */
    public EventPage(ObjectGroup owner, Vector move) {
        label = "";
        frame = 0;
        animStart = 4;
        animEnd = 4;
        triggerType = -1;

        try {
            this.owner = owner;
            moveList = move;
            // This leading flag decides whether the 15 appearance and target fields after
            // switchBit are present in the record.
            boolean hasAnimParams = GameScene.instance.textStream.readBoolean();
            triggerType = GameScene.instance.textStream.readByte();
            flagIndex = GameScene.instance.textStream.readShort();
            secondFlagIndex = GameScene.instance.textStream.readShort();
            valueIndex = GameScene.instance.textStream.readShort();
            minValue = GameScene.instance.textStream.readShort();
            switchBit = GameScene.instance.textStream.readByte();
            // The page takes the index it will have once appended, so it must be added to
            // owner.pages only after this constructor returns. For example, an owner that already
            // holds 2 pages gives this page index 2.
            pageIndex = (byte) owner.pages.size();

            if (hasAnimParams) {
                animStart = GameScene.instance.textStream.readByte();
                animEnd = GameScene.instance.textStream.readByte();
                animSpeed = GameScene.instance.textStream.readByte();
                visibleFlag = GameScene.instance.textStream.readBoolean();
                solidFlag = GameScene.instance.textStream.readBoolean();
                label = GameScene.instance.textStream.readUTF();
                frame = GameScene.instance.textStream.readByte();
                mirrorX = GameScene.instance.textStream.readBoolean();
                mirrorY = GameScene.instance.textStream.readBoolean();
                keepFrame = GameScene.instance.textStream.readBoolean();
                keepDirection = GameScene.instance.textStream.readBoolean();
                layerType = GameScene.instance.textStream.readByte();
                hold = GameScene.instance.textStream.readBoolean();
                targetX = GameScene.instance.textStream.readByte();
                targetY = GameScene.instance.textStream.readByte();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Checks this page's conditions in order: switch flagIndex, a pad bit of the owner, switch
     * secondFlagIndex, then variables[valueIndex] >= minValue. A negative index skips its check.
     * Each later check runs only while the earlier ones still pass. On a match the page becomes the
     * owner's page, and when isActive is true its trigger is tested. Returns whether every
     * condition held.
     */
    public final boolean evaluate(boolean isActive) {
        // Starting at true means a page whose indices are all negative always matches.
        boolean isMatch = true;

        if (flagIndex >= 0) {
            isMatch = GameScene.instance.config.switches[flagIndex];
        }

        if (isMatch && switchBit >= 0) {
            // The outer test already needs switchBit >= 0, so the == -1 branch can never be taken
            // here. The real test is the pad bit. Note that testPadBit takes the pad byte first
            // and the bit number second.
            isMatch &= (switchBit == -1) || testPadBit(GameScene.instance.tileMap.pad[owner.index], switchBit);
        }

        if (isMatch && secondFlagIndex >= 0) {
            isMatch &= GameScene.instance.config.switches[secondFlagIndex];
        }

        if (isMatch && valueIndex >= 0) {
            isMatch &= GameScene.instance.config.variables[valueIndex] >= minValue;
        }

        // Only the page that matched writes owner.page, so when several pages of one owner are
        // evaluated, the last matching one ends up current.
        if (isMatch) {
            // setup runs only when the owner switches to this page, so sprite settings are not
            // reapplied on every evaluate. For example, owner.page 0 and a matching page 1 run
            // setup and set page to 1; the next call skips setup.
            if (owner.page != pageIndex) {
                setup();
            }

            owner.page = pageIndex;

            // With isActive false, the page still takes over and the sprite still refreshes, but
            // no trigger is tested.
            if (isActive) {
                switch (triggerType) {
                    // The hero must be between steps (moveStep 0) and on the same cell as the
                    // owner's sprite. Every trigger branch calls hero.sync() before its commands.
                    case 1:
                        if (GameScene.instance.hero.moveStep == 0 && GameScene.instance.hero.cellX == owner.sprite.cellX && GameScene.instance.hero.cellY == owner.sprite.cellY) {
                            GameScene.instance.hero.sync();
                            runCommands(commands);
                        }
                        break;
                    case 2:
                        // Trigger 2 fires only while the hero is walking and the owner's sprite is
                        // the next cell in the hero's facing direction. Direction codes here are
                        // 0, 3, 6 and 9. Per the coordinate tests, 0 looks at cellY+1, 3 at cellY-1,
                        // 6 at cellX-1 and 9 at cellX+1.
                        if (GameScene.instance.hero.walking) {
                            GameScene.instance.hero.sync();
                            switch (GameScene.instance.hero.direction) {
                                case 0:
                                    if (GameScene.instance.hero.cellY + 1 == owner.sprite.cellY && GameScene.instance.hero.cellX == owner.sprite.cellX) {
                                        runCommands(commands);
                                    }
                                    break;

                                case 3:
                                    if (GameScene.instance.hero.cellY - 1 == owner.sprite.cellY && GameScene.instance.hero.cellX == owner.sprite.cellX) {
                                        runCommands(commands);
                                    }
                                    break;

                                case 6:
                                    if (GameScene.instance.hero.cellX - 1 == owner.sprite.cellX && GameScene.instance.hero.cellY == owner.sprite.cellY) {
                                        runCommands(commands);
                                    }
                                    break;

                                case 9:
                                    if (GameScene.instance.hero.cellX + 1 == owner.sprite.cellX && GameScene.instance.hero.cellY == owner.sprite.cellY) {
                                        runCommands(commands);
                                    }
                                    break;
                            }
                        }
                        break;
                    // Trigger 3 runs its commands on every active evaluate for as long as the
                    // conditions hold.
                    case 3:
                        GameScene.instance.hero.sync();
                        runCommands(commands);
                        break;
                    case 4:
                        // Both cells are compared exactly, and targetX and targetY are bytes, so
                        // targets beyond 127 cannot be expressed.
                        if (owner.sprite.cellX == targetX && owner.sprite.cellY == targetY) {
                            GameScene.instance.hero.sync();
                            runCommands(commands);
                        }
                        break;
                }
            }
        }

        // Sprites without a label skip the refresh. After a teleport has run, teleported also stops
        // the refresh.
        if (owner.sprite.label != null) {
            if (!teleported) owner.sprite.refresh();
        }

        // The result reflects only the conditions, not whether any command ran.
        return isMatch;
    }

    /**
     * Runs the commands of an automatic page without evaluate's checks. Trigger 0 always runs.
     * Trigger 3 runs only when flagIndex is non-negative and that switch is on. Every other
     * trigger type does nothing here.
     */
    public final void triggerAuto() {
        switch (triggerType) {
            case 0:
                runCommands(commands);
                return;

            case 3:
                if (flagIndex >= 0) {
                    if (GameScene.instance.config.switches[flagIndex] == true) {
                        runCommands(commands);
                    }
                }
                break;
        }
    }

    // Applies this page's appearance and movement settings to the owner's sprite.
    private void setup() {
        owner.sprite.label = label;
        // Frames are loaded from the label even when it is empty. In that case only the final
        // frame assignment below is applied.
        owner.sprite.loadFrames(owner.sprite.label, 3, 4);

        if (!label.equals("")) {
            owner.sprite.moves = moveList;
            owner.sprite.setFrameIndex(animStart);
            owner.sprite.visible = visibleFlag;
            owner.sprite.solid = solidFlag;
            owner.sprite.animEnd = animEnd;
            owner.sprite.animSpeed = animSpeed;
            owner.sprite.moves = moveList;
            owner.sprite.mirrorX = mirrorX;
            owner.sprite.mirrorY = mirrorY;
            owner.sprite.keepFrame = keepFrame;
            owner.sprite.keepDirection = keepDirection;
            owner.sprite.hold = hold;

            // The sprite is removed from the list that matches its current layer (1 front, 2 mid,
            // 3 top) before layer changes, so the removal finds it; addSprite then files it under
            // the new layer. A current layer outside 1 to 3 leaves both the list and the layer
            // untouched.
            if (layerType != 0) {
                switch (owner.sprite.layer) {
                    case 1:
                        owner.sprite.map.frontSprites.removeElement(owner.sprite);
                        owner.sprite.layer = layerType;
                        owner.sprite.map.addSprite(owner.sprite);
                        break;

                    case 2:
                        owner.sprite.map.midSprites.removeElement(owner.sprite);
                        owner.sprite.layer = layerType;
                        owner.sprite.map.addSprite(owner.sprite);
                        break;

                    case 3:
                        owner.sprite.map.topSprites.removeElement(owner.sprite);
                        owner.sprite.layer = layerType;
                        owner.sprite.map.addSprite(owner.sprite);
                        break;
                }
            }

            // When keepFrame is set, the region value under the sprite is cleared to 0. The
            // regions array is indexed row first: [cellY][cellX].
            if (keepFrame) {
                owner.sprite.map.regions[owner.sprite.cellY][owner.sprite.cellX] = 0;
            }
        }

        // This runs after the earlier setFrameIndex(animStart), so the page's frame value is the
        // frame the sprite finally shows.
        owner.sprite.setFrame(frame);
        owner.sprite.setFrameIndex(frame);
    }

    /**
     * Executes cmds in order and blocks until each command finishes, since message, shop, save and
     * ending commands run their own input loops. A null list returns before the text layout is
     * touched. The loop ends early when stopped is set, after a teleport, on a lost battle with no
     * loss list, on code 36 and after the ending screen. Codes this switch does not list run
     * nothing beyond the facing restore.
     */
    public final void runCommands(Vector cmds) {
        if (cmds == null) {
            return;
        }

        // -1 marks "no owner sprite" and turns off the facing restore after each command.
        byte direction = -1;

        if (owner != null && owner.sprite != null) {
            direction = owner.sprite.direction;
        }

        // The text layout is reset to 0 and shown before the first command; command 11 can change
        // both.
        GameScene.instance.layoutText(0);
        GameScene.instance.visible = true;

        Object entry = null;
        for (int i = 0; i < cmds.size(); i++) {
            entry = cmds.elementAt(i);
            // Checked before each entry, so a stop set inside a nested list also ends every
            // enclosing loop at its next entry.
            if (stopped) break;
            switch (((ScreenEffects) entry).state) {
                case 0: {
                    TeleportEvent event = (TeleportEvent) entry;

                    // playMusic controls both the fade-out before unloading and the map music
                    // started afterwards.
                    int mapIndex = event.mapIndex;
                    byte col = event.startCol;
                    byte row = event.startRow;
                    byte dir = event.startDir;
                    boolean fade = event.playMusic;
                    boolean showLoading = event.showLoading;

                    // The black screen and text are flushed before loading starts, so they stay
                    // visible while the new map is built.
                    if (showLoading) {
                        ScreenEffects.blinkSilently(5);
                        TitleCanvas.fillScreen(GameScene.instance.graphics, 0);
                        GameScene.setSoftKeys(null, null);
                        GameScene.instance.graphics.setColor(0xFFFF77);
                        // The anchor is HCENTER|BOTTOM, so the loading text sits horizontally
                        // centered just above the screen's vertical midpoint.
                        GameScene.instance.graphics.drawString("载入中...", TitleCanvas.designWidth >> 1, TitleCanvas.designHeight >> 1, Graphics.HCENTER | Graphics.BOTTOM);
                        GameScene.instance.flushCanvas();
                    }
                    if (fade) {
                        TileMap.fadeOutMusic(false, 0);
                    }

                    // Order matters here: old resources are released, the new map's text stream is
                    // opened, and TileMap is built while that stream is open. The hero is then
                    // attached to the new map and its hero layer, initialised, given the map's pad
                    // bytes and placed at the start cell.
                    GameScene.instance.releaseResources();
                    GameScene.instance.textStream = GameScene.instance.openTextStream(mapIndex);
                    GameScene.instance.tileMap = new TileMap(mapIndex);
                    GameScene.instance.hero.map = GameScene.instance.tileMap;
                    GameScene.instance.hero.layer = GameScene.instance.tileMap.heroLayer;
                    GameScene.instance.hero.map.addSprite(GameScene.instance.hero);
                    GameScene.instance.hero.init();
                    // Pad bytes are loaded per map from config, so the pad bits tested in evaluate
                    // and set by command 8 belong to the current map.
                    GameScene.instance.tileMap.pad = GameScene.instance.config.loadPad(mapIndex);
                    GameScene.instance.hero.setCell(col, row);

                    // Teleport direction codes are 0 to 3: up, down, left and right, which differ
                    // from the 0/3/6/9 codes used elsewhere.
                    if (dir >= 0) {
                        switch (dir) {
                            case 0:
                                GameScene.instance.hero.faceUp();
                                break;
                            case 1:
                                GameScene.instance.hero.faceDown();
                                break;
                            case 2:
                                GameScene.instance.hero.faceLeft();
                                break;
                            case 3:
                                GameScene.instance.hero.faceRight();
                                break;
                        }
                    }

                    // A close failure is only printed. The reference is nulled either way, so any
                    // later stream constructor needs a freshly opened stream.
                    try {
                        GameScene.instance.textStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    GameScene.instance.textStream = null;
                    // The camera is centred only after setCell and the facing change, so it frames
                    // the hero's new position.
                    GameScene.instance.centerCamera();

                    if (fade) {
                        GameScene.instance.tileMap.playMapMusic();
                    }

                    // The item cache is emptied and a collection requested so the memory of the
                    // old map can be reclaimed before entities update.
                    RPGMIDlet.instance.inventory.itemCache.clear();
                    System.gc();
                    GameScene.instance.updateEntities();

                    // This flash pairs with the blinkSilently that opened the loading screen.
                    if (showLoading) {
                        ScreenEffects.flashDefault(5);
                    }
                    GameScene.instance.repaintPending = true;
                    // teleported stops this page from refreshing its sprite from now on, and the
                    // return drops the rest of the list, because the owner belongs to the map that
                    // was just unloaded.
                    teleported = true;
                    return;
                }
                // Message box. When a page triggered by walking into the sprite shows a message,
                // the sprite first turns to face the hero. For example, a hero facing 0 (down)
                // makes it face up, and one facing 9 (right) makes it face left. Per the direction
                // restore below, the turn is undone once this command finishes.
                case 1: {
                    if (owner != null && owner.sprite != null && triggerType == 2) {
                        switch (GameScene.instance.hero.direction) {
                            case 0:
                                owner.sprite.faceUp();
                                break;
                            case 3:
                                owner.sprite.faceDown();
                                break;
                            case 6:
                                owner.sprite.faceRight();
                                break;
                            case 9:
                                owner.sprite.faceLeft();
                                break;
                        }
                    }
                    // delay is the milliseconds between revealed characters. The text may hold
                    // colour markup that drawColoredText interprets.
                    RichText event = (RichText) entry;
                    int delay = event.delay;
                    String text = event.text;
                    String portraitName = event.portraitName;

                    long frameStart = 0L;
                    // milliseconds since the last character; starts high so the first one shows at once
                    int elapsed = 10000;
                    // index of the first character in the current text box
                    int boxStart = 0;

                    GameScene.setSoftKeys("确定", null);
                    Image portrait = null;
                    int portraitWidth = 0;

                    // A portrait name loads /images/speak/<name>. The portrait width is then taken
                    // from the text area. portraitWidth stays 0 without one.
                    if (portraitName != null && !portraitName.equals("")) {
                        ScreenEffects.buffer.delete(0, ScreenEffects.buffer.length());
                        ScreenEffects.buffer.append("/images/speak/");
                        ScreenEffects.buffer.append(portraitName);
                        portrait = GameScene.instance.loadCachedImage(ScreenEffects.buffer.toString());
                        portraitWidth = portrait.getWidth();
                    }
                    // n is the number of characters per line. For example, a 176-pixel speakFrame
                    // with no portrait and charWidth 12 gives (176-0-8)/12 = 14. speakX then
                    // centres the 168-pixel line in the space right of the portrait: offsetX +
                    // (176-168)/2 = offsetX+4.
                    int k = TitleCanvas.charWidth;
                    int n = (GameScene.instance.speakFrame.getWidth() - portraitWidth - 8) / k;
                    int speakX = TitleCanvas.offsetX + portraitWidth + (GameScene.instance.speakFrame.getWidth() - portraitWidth - n * k) / 2;

                    int textTop = GameScene.instance.textTop;
                    // The wait arrow sits 10 pixels left of the line end and 13 pixels above the
                    // frame bottom. In the 14-character example that is offsetX+162.
                    int cursorX = n * k + speakX - 10;
                    int cursorY = textTop + GameScene.instance.speakFrame.getHeight() - 13;

                    // shown counts the characters revealed so far, and boxStart is where the
                    // current box begins.
                    int shown = 0;
                    while (shown < text.length()) {
                        // Frames are paced at 33 ms. If more than 10 ms of the frame remain, the
                        // rest is slept and the loop retries without counting time. Otherwise it
                        // sleeps 10 ms and adds the time passed to elapsed. With delay 100, about
                        // four 33 ms frames pass per character.
                        if (elapsed < delay) {
                            long passed = System.currentTimeMillis() - frameStart;
                            if (33L - passed > 10L) {
                                try {
                                    Thread.sleep((int) (33L - passed));
                                } catch (Exception ex) {
                                }
                                continue;
                            }
                            TitleCanvas.sleep(10);
                            elapsed = (int) (elapsed + passed);
                            frameStart += passed;
                            continue;
                        }
                        // Each reveal resets the timer and redraws the box from boxStart to shown
                        // at n characters per line. A true result from drawColoredText means the
                        // box is full and needs a page break.
                        shown++;
                        elapsed = 0;
                        frameStart = System.currentTimeMillis();
                        GameScene.instance.graphics.setColor(50, 60, 39);
                        boolean boxFull = event.drawColoredText(text, GameScene.instance.graphics, portrait, speakX, boxStart, shown, n);
                        GameScene.instance.flushCanvas();

                        // After the final character the loop ends here, and the closing wait below
                        // takes over from the per-box pause.
                        if (shown >= text.length()) {
                            break;
                        }

                        if (boxFull) {
                            int p = 0;
                            GameScene.instance.clearKeys();
                            int arrowY = cursorY;

                            // With skipMessageWaits set, a full box moves straight on to the next
                            // box without waiting for a key.
                            if (!GameScene.instance.skipMessageWaits) {
                                // p counts waiting frames. At frames 11 to 20 the arrow drops 3
                                // pixels, and at 21 it resets, so the arrow bobs about every 10
                                // frames. Each frame is paced by limitFrameRate.
                                while (GameScene.instance.readKeys() == 0) {
                                    if (++p > 10) {
                                        arrowY = cursorY + 3;
                                    }

                                    if (p > 20) {
                                        p = 0;
                                        arrowY = cursorY;
                                    }

                                    frameStart = System.currentTimeMillis();
                                    GameScene.instance.graphics.setColor(50, 60, 39);
                                    event.drawColoredText(text, GameScene.instance.graphics, portrait, speakX, boxStart, shown, n);
                                    GameScene.instance.graphics.drawImage(GameScene.instance.speakWait, cursorX, arrowY, 0);
                                    GameScene.instance.flushCanvas();
                                    RichText.limitFrameRate(frameStart);
                                }
                            }
                            // After the key press the next box starts at the current character, so
                            // the text shown is everything from boxStart on.
                            boxStart = shown;
                            GameScene.instance.clearKeys();
                        } else {
                            RichText.limitFrameRate(frameStart);
                        }

                        // skip ahead to the end of the current text box
                        if (!GameScene.instance.skipMessageWaits && GameScene.instance.readKeys() == GameCanvas.FIRE_PRESSED) {
                            // Pressing FIRE jumps to the end of the current box. The target is
                            // n*linesPerBox-2 characters past the box start. Each '/', r, y, b, g, w or
                            // o found in that range adds one, since those letters are counted as
                            // markup, and each 'e' takes back two. The target is capped at the
                            // last character. Any letter in the text that matches these is counted
                            // the same way, even when it is not markup.
                            shown = Math.min(boxStart + (n * TitleCanvas.linesPerBox - 1) - 1, text.length() - 1);

                            // For example, with boxStart 0, n 14, linesPerBox 3 and a
                            // 100-character text, shown becomes 40; two 'r' in range make it 42
                            // and one 'e' brings it back to 40. The loop bound rereads shown, so
                            // letters in the extended range are counted too.
                            for (int pos = boxStart; pos <= shown; pos++) {
                                if (text.charAt(pos) == '/' || text.charAt(pos) == 'r' || text.charAt(pos) == 'y' || text.charAt(pos) == 'b' || text.charAt(pos) == 'g' || text.charAt(pos) == 'w' || text.charAt(pos) == 'o') {
                                    shown++;
                                    if (shown >= text.length()) {
                                        shown = text.length() - 1;
                                        break;
                                    }
                                }
                            }

                            for (int pos = boxStart; pos <= shown; pos++) {
                                if (text.charAt(pos) == 'e') {
                                    shown -= 2;
                                }
                            }
                        }
                    }
                    // Keys are cleared so the press that ended the typing does not also dismiss
                    // the finished message.
                    GameScene.instance.clearKeys();

                    // After the last character the whole text stays on screen until any key is
                    // pressed. The skipMessageWaits flag skips this wait and the per-box waits.
                    if (!GameScene.instance.skipMessageWaits) {
                        while (GameScene.instance.readKeys() == 0) {
                            frameStart = System.currentTimeMillis();
                            GameScene.instance.graphics.setColor(50, 60, 39);
                            // The full text from boxStart to the end is redrawn each frame, with
                            // the same 33 ms pacing as the typing loop.
                            event.drawColoredText(text, GameScene.instance.graphics, portrait, speakX, boxStart, text.length(), n);
                            GameScene.instance.flushCanvas();

                            long frameTime = System.currentTimeMillis() - frameStart;

                            if (10L < 33L - frameTime) {
                                try {
                                    Thread.sleep((int) (33L - frameTime));
                                } catch (Exception ex) {
                                }
                                continue;
                            }
                            TitleCanvas.sleep(10);
                        }
                    }

                    GameScene.instance.clearKeys();
                    break;
                }
                // Battle. This does nothing unless battleEnabled is set. An escape runs only the
                // escape list and resumes map music. A win runs the win list. A loss with a loss
                // list runs it without restarting music. A loss with no loss list goes to the
                // title screen and abandons this list.
                case 2:
                    if (Settings.battleEnabled) {
                        MenuData event = (MenuData) entry;

                        int[] params = event.battleParams;
                        Vector winList = event.winList;
                        Vector loseList = event.loseList;
                        Vector escapeList = event.escapeList;
                        // Music is stopped before the battle, and battle.run() blocks until it
                        // ends. The battle object is dropped and a collection is requested before
                        // any outcome list runs.
                        TileMap.stopMusic();
                        boolean won, fled;
                        EffectConfig battle = new EffectConfig(GameScene.instance.canvas, GameScene.instance.graphics, params);
                        battle.run();

                        won = battle.success;
                        fled = battle.cancelled;
                        EffectConfig.current = null;
                        System.gc();
                        // Escape is checked before victory, so a battle that reports both is
                        // handled as an escape.
                        if (fled) {
                            if (escapeList != null) {
                                // Outcome lists run through this same method and page. A return
                                // inside a nested list ends only that nested call; the outer loop
                                // resumes with its next entry unless stopped is set.
                                runCommands(escapeList);
                            }
                            TileMap.playMusic(TileMap.currentMusic, -1);
                        } else if (won) {
                            if (winList != null) {
                                runCommands(winList);
                            }
                            TileMap.playMusic(TileMap.currentMusic, -1);
                        } else if (loseList != null) {
                            runCommands(loseList);
                        } else {
                            // The return abandons the remaining commands and skips the facing
                            // restore.
                            GameScene.instance.showGameOver();
                            return;
                        }
                    }
                    break;
                case 3: {
                    DialogEvent event = (DialogEvent) entry;
                    // The shop takes its item list, buy or sell mode, price rate, portrait and its
                    // messages from the dialog event.
                    TradeScreen shop = new TradeScreen(GameScene.instance.canvas, GameScene.instance.graphics, event.items, event.mode, event.priceRate, event.portrait, event.title, event.welcomeText, event.idleText, event.notEnoughText, event.noMoneyText);
                    System.out.println("买");

                    GameScene.setSoftKeys("确定", "返回");
                    GameScene.instance.renderFrame();

                    // The labelled block lets a sell shop with nothing to sell skip both its first
                    // draw and the whole input loop.
                    trade: {
                        switch (shop.mode) {
                            case 1:
                                shop.drawScreen(true);
                                shop.canvas.flushGraphics();
                                break;

                            case 2: {
                                // In sell mode the event's list is replaced by the player's
                                // inventory. Each entry is an int[] whose [0] is an item id, and
                                // only sellable items whose locked value is not 1 are offered.
                                shop.items = new Vector();
                                Vector entries = RPGMIDlet.instance.inventory.getEntries();

                                Item item = null;

                                int[] data;

                                for (int row = 0; row < RPGMIDlet.instance.inventory.getItemCount(); row++) {
                                    data = (int[]) entries.elementAt(row);
                                    item = Config.itemById(data[0]);

                                    if (item.locked != 1) {
                                        if (item.sellable) {
                                            shop.items.addElement(item);
                                        }
                                    }
                                }

                                // With no sellable items, a dialog is shown and the shop closes at
                                // once.
                                if (!(shop.items.size() > 0)) {
                                    RPGMIDlet.instance.gameCanvas.showDialog("没有可售卖的物品。", false);
                                    break trade;
                                }
                                shop.drawSellScreen(true);
                                shop.canvas.flushGraphics();
                                break;
                            }
                        }

                        // The loop polls every 100 ms and clears keys after each read. Key states
                        // must equal one constant exactly, so combined presses match no case. The
                        // raw codes -6 and -7 are accepted alongside FIRE and GAME_C.
                        while (shop.active) {
                            switch (shop.mode) {
                                case 1: {
                                    int keyStates = shop.canvas.getKeyStates();
                                    TitleCanvas.clearKeys();
                                    switch (keyStates) {
                                        case -7:
                                        case GameCanvas.GAME_C_PRESSED:
                                            shop.active = false;
                                            break;
                                        case -6:
                                        case GameCanvas.FIRE_PRESSED:
                                            // FIRE buys only when a quantity above 0 has been
                                            // chosen with LEFT and RIGHT.
                                            if (shop.quantity > 0) {
                                                shop.buy();
                                            }
                                            break;
                                        // Moving the cursor resets the quantity. UP clamps the
                                        // cursor at 0 and scrolls up to it. DOWN clamps at the
                                        // last item and scrolls one row once the cursor passes the
                                        // page. For example, pageSize 5, scrollTop 0 and cursor 5
                                        // give scrollTop 1.
                                        case GameCanvas.UP_PRESSED:
                                            shop.cursor--;
                                            if (shop.cursor < 0) {
                                                shop.cursor = 0;
                                            }
                                            if (shop.cursor < shop.scrollTop) {
                                                shop.scrollTop = shop.cursor;
                                            }
                                            shop.quantity = 0;
                                            break;
                                        case GameCanvas.LEFT_PRESSED:
                                            shop.quantity--;
                                            if (shop.quantity < 0) {
                                                shop.quantity = 0;
                                            }
                                            break;
                                        // The quantity stays between 0 and 9.
                                        case GameCanvas.RIGHT_PRESSED:
                                            shop.quantity++;
                                            if (shop.quantity > 9) {
                                                shop.quantity = 9;
                                            }
                                            break;
                                        case GameCanvas.DOWN_PRESSED:
                                            shop.cursor++;
                                            if (shop.cursor > shop.items.size() - 1) {
                                                shop.cursor = shop.items.size() - 1;
                                            }
                                            if (shop.cursor > shop.scrollTop + shop.pageSize - 1) {
                                                shop.scrollTop++;
                                            }
                                            shop.quantity = 0;
                                            break;
                                    }
                                    shop.drawScreen(true);
                                    break;
                                }

                                case 2: {
                                    int keyStates = shop.canvas.getKeyStates();
                                    TitleCanvas.clearKeys();
                                    switch (keyStates) {
                                        case -7:
                                        case GameCanvas.GAME_C_PRESSED:
                                            shop.active = false;
                                            break;
                                        case -6:
                                        case GameCanvas.FIRE_PRESSED:
                                            if (shop.quantity > 0) {
                                                shop.sell();
                                            }
                                            break;
                                        case GameCanvas.UP_PRESSED:
                                            shop.cursor--;
                                            if (shop.cursor < 0) {
                                                shop.cursor = 0;
                                            }
                                            if (shop.cursor < shop.scrollTop) {
                                                shop.scrollTop = shop.cursor;
                                            }
                                            shop.quantity = 0;
                                            break;
                                        case GameCanvas.LEFT_PRESSED:
                                            shop.quantity--;
                                            if (shop.quantity < 0) {
                                                shop.quantity = 0;
                                            }
                                            break;
                                        case GameCanvas.RIGHT_PRESSED:
                                            shop.quantity++;
                                            if (shop.quantity > 9) {
                                                shop.quantity = 9;
                                            }
                                            // When limit[0] is non-zero, the sell quantity is
                                            // further capped by limit[1]. For example, limit {1,
                                            // 3} turns 4 into 3.
                                            if (shop.limit[0] != 0 && shop.quantity > shop.limit[1]) {
                                                shop.quantity = shop.limit[1];
                                            }
                                            break;
                                        case GameCanvas.DOWN_PRESSED:
                                            shop.cursor++;
                                            if (shop.cursor > shop.items.size() - 1) {
                                                shop.cursor = shop.items.size() - 1;
                                            }
                                            if (shop.cursor > shop.scrollTop + shop.pageSize - 1) {
                                                shop.scrollTop++;
                                            }
                                            shop.quantity = 0;
                                            break;
                                    }
                                    shop.drawSellScreen(true);
                                    break;
                                }
                            }

                            shop.canvas.flushGraphics();
                            TitleCanvas.sleep(100);
                        }
                    }

                    // The item cache is emptied and keys cleared so the shop's last key press does
                    // not reach the map.
                    RPGMIDlet.instance.inventory.itemCache.clear();
                    System.gc();
                    GameScene.instance.clearKeys();
                    break;
                }
                case 4: {
                    String name = ((GenericEvent) entry).text;
                    if (name == null) {
                        name = "";
                    }
                    // A null track name is passed on as an empty string.
                    TileMap.playMusic(name, -1);
                    break;
                }
                case 5:
                    TileMap.fadeOutMusic(((GenericEvent) entry).flag, ((GenericEvent) entry).num);
                    break;
                case 6:
                    // num indexes config.switches, and flag becomes its new value.
                    GameScene.instance.config.switches[((GenericEvent) entry).num] = ((GenericEvent) entry).flag;
                    break;
                case 7: {
                    GenericEvent event = (GenericEvent) entry;
                    int value = 0;
                    int index = event.num;
                    int operator = event.num2;
                    int source = event.kind;
                    int low = event.low;
                    int high = event.high;
                    // Source 0 takes low as a constant, 1 reads variables[low], and 2 picks a
                    // random value from low to high inclusive. For example, low 3 and high 7 give
                    // a remainder 0 to 4 plus 3, so 3 to 7. Any other source leaves value at 0.
                    switch (source) {
                        case 0:
                            value = low;
                            break;

                        case 1:
                            value = GameScene.instance.config.variables[low];
                            break;

                        case 2:
                            value = (Math.abs(MapSprite.random.nextInt()) % (high - low + 1)) + low;
                            break;
                    }

                    // Operators 0 to 5 are set, add, subtract, multiply, divide and remainder on
                    // variables[index]. Any other code leaves the variable unchanged.
                    switch (operator) {
                        case 0:
                            GameScene.instance.config.variables[index] = value;
                            break;
                        case 1:
                            GameScene.instance.config.variables[index] += value;
                            break;
                        case 2:
                            GameScene.instance.config.variables[index] -= value;
                            break;
                        case 3:
                            GameScene.instance.config.variables[index] *= value;
                            break;
                        case 4:
                            GameScene.instance.config.variables[index] /= value;
                            break;
                        case 5:
                            GameScene.instance.config.variables[index] %= value;
                            break;
                    }
                    System.out.println(GameScene.instance.config.variables[index]);
                    break;
                }
                case 8: {
                    GenericEvent event = (GenericEvent) entry;
                    int num = event.num;
                    boolean flag = event.flag;
                    // Bit num (0 to 3) of this owner's pad byte is set when flag is true and
                    // cleared otherwise, then written back. For example, pad 5 with num 1 and flag
                    // true becomes 7. evaluate tests these same bits through testPadBit.
                    byte cur = GameScene.instance.tileMap.pad[owner.index];
                    switch (num) {
                        case 0:
                            if (flag) {
                                cur |= 1;
                            } else {
                                cur &= ~1;
                            }
                            break;
                        case 1:
                            if (flag) {
                                cur |= 2;
                            } else {
                                cur &= ~2;
                            }
                            break;
                        case 2:
                            if (flag) {
                                cur |= 4;
                            } else {
                                cur &= ~4;
                            }
                            break;
                        case 3:
                            if (flag) {
                                cur |= 8;
                            } else {
                                cur &= ~8;
                            }
                            break;
                    }
                    GameScene.instance.tileMap.pad[owner.index] = cur;
                    break;
                }
                case 9:
                    ((ScriptEvent) entry).run();
                    // The facing is saved again after the script, so a turn the script makes is
                    // kept rather than undone by the restore.
                    if (owner != null && owner.sprite != null) {
                        direction = owner.sprite.direction;
                    }
                    break;
                case 10:
                    GameScene.instance.saveGame();
                    break;
                case 11: {
                    int num = ((GenericEvent) entry).num;
                    boolean flag = ((GenericEvent) entry).flag;
                    // num picks the text layout and flag its visibility, overriding the defaults
                    // set at the top of this method.
                    GameScene.instance.layoutText(num);
                    GameScene.instance.visible = flag;
                    break;
                }
                case 12: {
                    GenericEvent event = (GenericEvent) entry;
                    int num = event.num;
                    String name = event.text;
                    if (name == null) {
                        name = "";
                    }
                    // Music is stopped, the track is set from name and num, and the current track
                    // is restarted.
                    TileMap.stopMusic();
                    TileMap.setMusic(name, num);
                    TileMap.playMusic(TileMap.currentMusic, -1);
                    break;
                }
                case 13:
                    ((ActionEvent) entry).run();
                    break;
                case 14:
                    ((GenericEvent) entry).playSound();
                    break;
                case 15: {
                    GenericEvent event = (GenericEvent) entry;
                    boolean add = event.flag;
                    int itemId = event.num;
                    int source = event.num2;
                    int operand = event.kind;
                    int value = 0;

                    // Source 0 uses the operand as the count, and 1 reads the count from
                    // variables[operand]. Any other source uses 0. flag chooses between adding and
                    // removing.
                    switch (source) {
                        case 0:
                            value = operand;
                            break;

                        case 1:
                            value = GameScene.instance.config.variables[operand];
                            break;
                    }

                    if (add) {
                        RPGMIDlet.instance.inventory.addItemById(itemId, value);
                    } else {
                        RPGMIDlet.instance.inventory.removeItem(itemId, value);
                    }
                    break;
                }
                case 16: {
                    GenericEvent event = (GenericEvent) entry;
                    boolean add = event.flag;
                    int source = event.num;
                    int operand = event.num2;
                    int value = 0;

                    // The gold amount follows the same rule: 0 means a constant and 1 means a
                    // variable; flag chooses add or remove.
                    switch (source) {
                        case 0:
                            value = operand;
                            break;

                        case 1:
                            value = GameScene.instance.config.variables[operand];
                            break;
                    }

                    if (add) {
                        RPGMIDlet.instance.inventory.addGold(value);
                    } else {
                        RPGMIDlet.instance.inventory.removeGold(value);
                    }
                    break;
                }
                case 17: {
                    GenericEvent event = (GenericEvent) entry;
                    String imageName = event.text;
                    // Positions are given in design coordinates and shifted by the screen offsets.
                    int x = event.num + TitleCanvas.offsetX;
                    int y = event.num2 + TitleCanvas.offsetY;
                    Image img = null;
                    try {
                        img = Image.createImage("/images/showimage/" + imageName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The overlay is a single-frame sprite the size of the image, with its
                    // reference pixel at the centre for later transforms. The scene is redrawn and
                    // flushed at once.
                    GameScene.instance.overlay = new Sprite(img, img.getWidth(), img.getHeight());
                    GameScene.instance.overlay.setPosition(x, y);
                    GameScene.instance.overlay.defineReferencePixel(img.getWidth() / 2, img.getHeight() / 2);
                    GameScene.instance.drawScene();
                    GameScene.instance.flushCanvas();
                    break;
                }
                case 18:
                    ((GenericEvent) entry).applyTo(owner.sprite);
                    break;
                case 19: {
                    ((MoveEvent) entry).run(this);
                    break;
                }
                case 20: {
                    boolean enabled = ((GenericEvent) entry).flag;
                    GameScene.instance.inputEnabled = enabled;
                    break;
                }
                case 21: {
                    int len = ((GenericEvent) entry).num;
                    // The duration is passed to Display.vibrate, which takes milliseconds.
                    Display.getDisplay(RPGMIDlet.instance).vibrate(len);
                    break;
                }
                case 22: {
                    GenericEvent event = (GenericEvent) entry;
                    int scene = event.num;

                    switch (scene) {
                        case 0:
                            try {
                                Image openpart = Image.createImage("/images/title/openimage.png");
                                Sprite opening = new Sprite(openpart, openpart.getWidth(), openpart.getHeight());
                                Image textpart = Image.createImage("/images/title/opentext.png");
                                Sprite openingText = new Sprite(textpart, textpart.getWidth(), textpart.getHeight());
                                Image framePart = Image.createImage("/images/title/openframe.png");
                                Sprite frame = new Sprite(framePart, framePart.getWidth(), framePart.getHeight());
                                // The text strip starts just off the left edge at y 50 and moves
                                // right 1 pixel per frame, while the image starts at x 176 and
                                // moves left. In a LayerManager the first appended layer paints on
                                // top, so the text covers the frame and the image. For example,
                                // text 100 pixels wide needs 276 frames of at least 50 ms each.
                                openingText.setPosition(-openingText.getWidth(), 50);
                                opening.setPosition(176, 0);
                                LayerManager layers = new LayerManager();
                                layers.setViewWindow(0, 0, 176, 220);
                                layers.append(openingText);
                                layers.append(frame);
                                layers.append(opening);
                                GameScene.instance.graphics.setColor(0, 0, 0);
                                while (openingText.getX() < 176) {
                                    TitleCanvas.fillScreen(GameScene.instance.graphics, 0xffffff);
                                    layers.paint(GameScene.instance.graphics, TitleCanvas.offsetX, TitleCanvas.offsetY);
                                    TitleCanvas.drawBottomBar(GameScene.instance.graphics);
                                    GameScene.instance.flushCanvas();
                                    // FIRE or the raw -6 key ends the opening early. Any loading
                                    // error skips the animation, and keys are cleared either way.
                                    if (GameScene.instance.readKeys() == GameCanvas.FIRE_PRESSED || GameScene.instance.readKeys() == -6) {
                                        break;
                                    }

                                    TitleCanvas.sleep(50);
                                    opening.move(-1, 0);
                                    openingText.move(+1, 0);
                                }

                            } catch (Exception ex) {
                                System.out.println("图片加载错误");
                            }
                            GameScene.instance.clearKeys();
                            break;
                        case 1:
                            // Scene codes other than 0 and 1 do nothing.
                            event.playIntro();
                            break;
                    }
                    break;
                }
                case 23:
                    ((GenericEvent) entry).executeScene();
                    break;
                case 24:
                    ((GenericEvent) entry).executeEffect();
                    break;
                case 25:
                    ((GenericEvent) entry).executeTransition();
                    break;
                case 26:
                    ((GenericEvent) entry).executeAnimation();
                    break;
                case 27:
                    ((GenericEvent) entry).executeSequence();
                    break;
                case 28:
                    GameScene.instance.foreground = null;
                    break;
                case 29:
                    GameScene.instance.overlay = null;
                    break;
                case 30: {
                    // The transform applies only when an overlay from command 17 is present.
                    int transform = ((GenericEvent) entry).num;
                    if (GameScene.instance.overlay != null) {
                        GameScene.instance.overlay.setTransform(transform);
                    }
                    break;
                }
                case 31:
                    GameScene.instance.effectMode = 0;
                    break;
                case 32:
                    // The effect, its tick counter and frame delays are cleared together and the
                    // effect is marked inactive, so none of that state outlives this command.
                    GameScene.instance.effect = null;
                    GameScene.instance.effectTick = 0;
                    GameScene.instance.effectFrameDelays = null;
                    GameScene.instance.effectActive = false;
                    break;
                case 33:
                    GenericEvent.resetScene();
                    break;
                case 34: {
                    GenericEvent event = (GenericEvent) entry;
                    boolean join = event.flag;
                    int memberId = event.num;
                    Party party = RPGMIDlet.instance.party;
                    if (join) {
                        // Joining is skipped while exactly 3 heroes are active. Otherwise the hero
                        // with memberId is revived and added, unless it is already active.
                        if (party.activeHeroes.size() != 3) {
                            for (int m = 0; m < party.heroes.size(); m++) {
                                Hero member = (Hero) party.heroes.elementAt(m);
                                if (member.getHeroId() == memberId && !Party.containsHero(party.activeHeroes, memberId)) {
                                    member.setAlive(true);
                                    party.activeHeroes.addElement(member);
                                }
                            }
                        }
                        break;
                    }
                    if (party.activeHeroes.size() != 0) {
                        // The scan runs backwards so that removeElementAt does not shift an
                        // unvisited entry. Every active hero with memberId is marked dead and
                        // removed.
                        for (int m = party.activeHeroes.size() - 1; m >= 0; m--) {
                            Hero member = (Hero) party.activeHeroes.elementAt(m);
                            if (member.getHeroId() == memberId) {
                                member.setAlive(false);
                                party.activeHeroes.removeElementAt(m);
                            }
                        }
                    }
                    break;
                }
                case 35: {
                    GenericEvent event = (GenericEvent) entry;
                    ScreenEffects.scrollTextLines(TextStrings.getSaveTitle());

                    // When flag is set, only the title text scrolls and nothing is saved.
                    // Otherwise, if save.open succeeds, the player is asked to confirm; if it
                    // fails, the game is saved straight away.
                    if (!event.flag) {
                        Image bg = TitleCanvas.loadImage("/images/title/saveupdata.png");
                        GenericEvent.drawTitleText(bg, TextStrings.getSaveHint());
                        SaveManager save = new SaveManager(GameScene.instance.canvas, GameScene.instance.graphics);

                        if (save.open(true)) {
                            String[] questions = TextStrings.getSaveQuestion();
                            GameScene.instance.clearKeys();
                            int startX = 30 + TitleCanvas.offsetX;
                            int yesY = 172 + TitleCanvas.offsetY;
                            int noY = 189 + TitleCanvas.offsetY;
                            int selectedOption = 0;
                            GameScene.instance.graphics.setColor(255, 255, 255);
                            GameScene.instance.graphics.drawImage(bg, TitleCanvas.offsetX, TitleCanvas.offsetY, 0);
                            GameScene.instance.graphics.drawImage(GameScene.instance.speakWait, TitleCanvas.offsetX + 162, TitleCanvas.offsetY + 150, 0);

                            for (int b = 0; b < questions.length; b++) {
                                GameScene.instance.graphics.drawString(questions[b], 4 + TitleCanvas.offsetX,
                                        TitleCanvas.offsetY + 30 + TitleCanvas.fontHeight * b, 0);
                            }
                            GameScene.instance.flushCanvas();

                            // The question stays on screen until any key is pressed before the
                            // yes/no choice appears.
                            while (GameScene.instance.readKeys() == 0) {
                                continue;
                            }
                            GameScene.instance.clearKeys();
                            String strYes = TextStrings.getYes();
                            String strNo = TextStrings.getNo();

                            confirm:
                            while (true) {
                                GameScene.instance.graphics.setColor(255, 255, 255);
                                GameScene.instance.graphics.drawImage(bg, TitleCanvas.offsetX, TitleCanvas.offsetY, 0);
                                GameScene.instance.graphics.drawImage(GameScene.instance.speakFrame, TitleCanvas.offsetX, TitleCanvas.offsetY + 158, 0);

                                for (int b = 0; b < questions.length; b++) {
                                    GameScene.instance.graphics.drawString(questions[b], 4 + TitleCanvas.offsetX,
                                            TitleCanvas.offsetY + 30 + TitleCanvas.fontHeight * b, 0);
                                }

                                GameScene.instance.graphics.setColor(58, 60, 39);
                                GameScene.instance.graphics.drawString(strYes, startX, yesY, 0);
                                GameScene.instance.graphics.drawString(strNo, startX, noY, 0);

                                GameScene.instance.graphics.setColor(255, 255, 0);

                                // UP selects 1, which is the first option and the one that saves,
                                // and DOWN selects 0. The default 0 therefore starts on the second
                                // option.
                                if (selectedOption != 0) {
                                    GameScene.instance.avatar.setPosition(8 + TitleCanvas.offsetX, yesY);
                                    GameScene.instance.avatar.paint(GameScene.instance.graphics);
                                } else {
                                    GameScene.instance.avatar.setPosition(8 + TitleCanvas.offsetX, noY);
                                    GameScene.instance.avatar.paint(GameScene.instance.graphics);
                                }

                                GameScene.instance.flushCanvas();

                                switch (GameScene.instance.readKeys()) {
                                    case -6:
                                    case GameCanvas.FIRE_PRESSED:
                                        TitleCanvas.clearKeys();

                                        if (selectedOption != 0) {
                                            save.saveGame(false, true);
                                            GenericEvent.drawTitleText(bg, TextStrings.getSavedMessage());
                                        } else {
                                            GenericEvent.drawTitleText(bg, TextStrings.getNotSavedMessage());
                                        }

                                        GenericEvent.drawTitleText(bg, TextStrings.getContinueMessage());
                                        break confirm;

                                    case GameCanvas.UP_PRESSED:
                                        selectedOption = 1;
                                        break;
                                    case GameCanvas.DOWN_PRESSED:
                                        selectedOption = 0;
                                        break;
                                }

                                TitleCanvas.sleep(200);
                            }
                            // This break leaves the switch, so after the confirmation the direct
                            // save below is not reached.
                            break;
                        }
                        save.saveGame(false, true);
                        GenericEvent.drawTitleText(bg, TextStrings.getSavedMessage());
                        GenericEvent.drawTitleText(bg, TextStrings.getContinueMessage());
                    }
                    break;
                }
                case 36:
                    // Ends the whole list at once and skips the facing restore for this entry.
                    return;
                case 37: {
                    ((OptionMenu) entry).showMenu(this);
                    break;
                }
                case 39: {
                    GenericEvent event = (GenericEvent) entry;
                    GameScene.instance.canExit = event.flag;
                    break;
                }
                case 40: {
                    GenericEvent event = (GenericEvent) entry;

                    TitleCanvas.fillScreen(GameScene.instance.graphics, 0);
                    String pressEnter = TextStrings.getEndingMessage();
                    // The text is centred using length times charWidth. For example, 10 characters
                    // at 12 pixels on a 176-wide design give textX 28.
                    int textWidth = pressEnter.length() * TitleCanvas.charWidth;
                    int textY = TitleCanvas.designHeight / 2;
                    int textX = (TitleCanvas.designWidth - textWidth) / 2;

                    GameScene.instance.clearKeys();

                    // The message is redrawn every 500 ms until a key is pressed.
                    while (GameScene.instance.readKeys() == 0) {
                        GameScene.instance.graphics.setColor(255, 255, 255);
                        GameScene.instance.graphics.drawString(pressEnter, textX, textY, 0);
                        GameScene.instance.flushCanvas();
                        TitleCanvas.sleep(500);
                    }

                    GameScene.instance.showConfirmDialog(true);
                    // Setting the static stop halts this list and any list that encloses it.
                    stopped = true;
                    return;
                }
                case 41: {
                    GenericEvent event = (GenericEvent) entry;
                    boolean allowJump = event.flag;
                    // This flag, read by the message command, removes both the per-box pauses and
                    // the final wait.
                    GameScene.instance.skipMessageWaits = allowJump;
                    break;
                }
                case 42:
                    ScreenEffects.blinkSilently(5);
                    ScreenEffects.flashDefault(5);
                    break;
                case 44: {
                    GenericEvent event = (GenericEvent) entry;
                    int delay = event.num;
                    // num is the pause in milliseconds passed to TitleCanvas.sleep.
                    TitleCanvas.sleep(delay);
                    break;
                }
                case 45: {
                    GenericEvent event = (GenericEvent) entry;
                    int cutsceneIndex = event.num;
                    // The cutscene page runs through triggerAuto, so its commands run only if it
                    // is type 0, or type 3 with its switch on.
                    EventPage cutscene = TileMap.loadCutscene(cutsceneIndex);
                    cutscene.triggerAuto();
                    break;
                }
            }
            // restore the direction the owner faced before the command
            if ((owner != null) && (owner.sprite != null) && (direction != -1)) {
                // The sprite turns back to its saved facing. This runs after every command,
                // including ones that never turned the sprite.
                switch (direction) {
                    // Saved codes map back as 0 to down, 3 to up, 6 to left and 9 to right. This
                    // mirrors the message command, where a hero facing 0 turns the sprite up.
                    case 0:
                        owner.sprite.faceDown();
                        break;
                    case 3:
                        owner.sprite.faceUp();
                        break;
                    case 6:
                        owner.sprite.faceLeft();
                        break;
                    case 9:
                        owner.sprite.faceRight();
                        break;
                }
            }
        }
    }

    /**
     * Tests bit number bit, from 0 to 3, of the pad byte pad. For example, pad 5 (0101) with bit 2
     * tests 4 and returns true. Any bit outside 0 to 3 returns false.
     */
    boolean testPadBit(int pad, int bit) {
        switch (bit) {
            case 0:
                return (pad & 1) != 0;

            case 1:
                return (pad & 2) != 0;

            case 2:
                return (pad & 4) != 0;

            case 3:
                return (pad & 8) != 0;
        }

        return false;
    }
}
