/*
 * Builds one game map from the text stream that GameScene.instance holds open. The header comes
 * first: tileset names, animated-tile tables, size, key/value pairs, start cell and music. Then
 * come a collision grid, cell data for three TiledLayers, and an opcode script that builds object
 * groups and their event pages. Every part comes from the same DataInputStream, so the constructor
 * must read them in exactly this order. paint advances the tile animations and draws the layers
 * with sprite lists between them; static methods share one music Player and one effect Player
 * across all maps; loadCutscene parses the same opcodes from its own resource.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import current.Config;

public final class TileMap {
    /**
     * Map size in tiles, read from the header; every grid and layer is sized from these two
     * values.
     */
    public int columns, rows;
    /**
     * Map size in pixels, set in loadLayers as tiles times 16.
     */
    public int width, height;
    /**
     * Image names under /images/map/; loadLayers uses entries 0, 1 and 2 as the ground, decor and
     * object tilesets, so the header must list at least three.
     */
    private String[] tileFiles;
    /**
     * Sound file name that playMapMusic hands to playMusic.
     */
    private String mapMusic;
    /**
     * One byte per cell, indexed [row][column], read from the stream in row-major order by
     * loadLayers.
     */
    public byte[][] collision;
    /**
     * Same shape as collision; loadLayers allocates it, but nothing in this class fills it.
     */
    public byte[][] regions;
    // Animated tiles per layer: columns 0-3 frame tiles, 4 delay, 5 tick counter, 6 current frame.
    private byte[][] animLayer1;
    private byte[][] animLayer2;
    private byte[][] animLayer3;
    /**
     * ObjectGroup entries, each appended when readScript meets opcode 101.
     */
    public Vector objects = new Vector();
    /**
     * Sprites with layer 1, drawn between the ground layer and the decor layer.
     */
    public Vector frontSprites = new Vector();
    /**
     * Sprites with layer 2, drawn between the decor layer and the object layer.
     */
    public Vector midSprites = new Vector();
    /**
     * Sprites with layer 3, drawn above every tiled layer.
     */
    public Vector topSprites = new Vector();
    /**
     * Music player shared by all maps; null means none is open, which tells playMusic to build a
     * new player instead of restarting this one.
     */
    public static Player bgm;
    /**
     * Player for the current sound effect; stopSound closes it and sets it back to null.
     */
    public static Player sfx;
    /**
     * Track that playSound restarts after an effect; setMusic and playMusic set it, and
     * fadeOutMusic clears it.
     */
    static String currentMusic;
    /**
     * Name of the last effect started while sound was on.
     */
    public static String currentSfx = "";
    /**
     * Parser state for readScript: the group, page and command most recently built, which later
     * opcodes attach to one another.
     */
    private ObjectGroup tempGroup;
    private EventPage tempEvent;
    private ScreenEffects tempAction;
    private Vector tempActionList;
    /**
     * Ten numbered slots per array, each holding a branch or choice list that the script builds
     * before a command takes it; a slot index outside 0 to 9 throws, which ends readScript.
     */
    private Vector[] firstBranches;
    private Vector[] secondBranches;
    private Vector[] thirdBranches;
    private Vector[] firstChoices;
    private Vector[] secondChoices;
    private Vector[] thirdChoices;
    private Vector tempConditions;
    /**
     * Three tiled layers drawn in this order, each built from the matching tileset image.
     */
    private TiledLayer groundLayer;
    private TiledLayer decorLayer;
    private TiledLayer objectLayer;
    private Image groundTileset;
    private Image decorTileset;
    private Image objectTileset;
    /**
     * Byte read from the header directly after the three animation tables.
     */
    byte heroLayer;
    /**
     * Id of the most recently constructed map, set before any reading so it holds even if the
     * header fails.
     */
    static int mapId;
    byte[] pad;

    /**
     * Reads the header fields in stream order, then hands the same stream to loadLayers and
     * readScript; a failure in the header skips only the remaining header fields.
     */
    public TileMap(int mapId) {
        new Vector();
        byte[] pngSig = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] iendMarker = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        this.firstBranches = new Vector[10];
        this.secondBranches = new Vector[10];
        this.thirdBranches = new Vector[10];
        this.firstChoices = new Vector[10];
        this.secondChoices = new Vector[10];
        this.thirdChoices = new Vector[10];
        this.tempConditions = null;
        int i = 0;
        int col = 0;
        // The stream is neither opened nor closed here, so the caller must leave it positioned at
        // the start of this map's record.
        DataInputStream data = GameScene.instance.textStream;

        try {

            TileMap.mapId = mapId;
            // A leading string is read only to move the stream past it.
            data.readUTF();

            // For these two map ids both soft-key labels are set to null before loading.
            if (mapId == 82 || mapId == 2) {
                GameScene.setSoftKeys((String)null, (String)null);
            }

            // An int count is followed by that many UTF names.
            this.tileFiles = new String[data.readInt()];

            for(i = 0; i < this.tileFiles.length; ++i) {
                this.tileFiles[i] = data.readUTF();
            }

            // The count is a byte, and each row reads only five values: four frame tiles and the
            // delay. Columns 5 and 6, the tick counter and frame index, start at 0.
            this.animLayer1 = new byte[data.readByte()][7];

            for(i = 0; i < this.animLayer1.length; ++i) {
                for(col = 0; col < 5; ++col) {
                    this.animLayer1[i][col] = data.readByte();
                }
            }

            this.animLayer2 = new byte[data.readByte()][7];

            for(i = 0; i < this.animLayer2.length; ++i) {
                for(col = 0; col < 5; ++col) {
                    this.animLayer2[i][col] = data.readByte();
                }
            }

            this.animLayer3 = new byte[data.readByte()][7];

            for(i = 0; i < this.animLayer3.length; ++i) {
                for(col = 0; col < 5; ++col) {
                    this.animLayer3[i][col] = data.readByte();
                }
            }

            // After the animation tables the header continues: this byte, then columns, rows and
            // one int that is read and dropped.
            this.heroLayer = data.readByte();
            this.columns = data.readInt();
            this.rows = data.readInt();
            data.readInt();
            int numPairs;
            // All keys come first, then all values, so keys[i] pairs with values[i]; with zero
            // pairs both arrays stay null.
            if ((numPairs = data.readInt()) > 0) {
                this.keys = new int[numPairs];

                int index;
                for(index = 0; index < numPairs; ++index) {
                    this.keys[index] = data.readInt();
                }

                this.values = new int[numPairs];

                for(index = 0; index < numPairs; ++index) {
                    this.values[index] = data.readInt();
                }
            }

            // The start cell and the music name close the header.
            this.startCol = data.readInt();
            this.startRow = data.readInt();
            this.mapMusic = data.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The layer data follows the header in the stream, and the script follows the layer data,
        // so these two calls cannot swap.
        this.loadLayers(data);
        this.readScript(data);
    }

    /**
     * Parallel arrays from the header; each index pairs one key with one value.
     */
    int[] keys;
    int[] values;
    /**
     * Starting cell, as a column and a row, read from the header.
     */
    int startCol;
    int startRow;

    /**
     * The -1 count has no effect, because playMusic always loops indefinitely.
     */
    public final void playMapMusic() {
        playMusic(this.mapMusic, -1);
    }

    /**
     * If a player already exists, it is restarted when sound is on and musicFile is ignored.
     * Otherwise a non-empty name picks a content type from the text after its first dot:
     * "town.mid" gives "mid" and audio/midi, while "a.b.mp3" gives "b.mp3" and a null type.
     * loopCount is not read.
     */
    public static void playMusic(String musicFile, int loopCount) {
        if (bgm != null) {
            try {
                if (SettingsScreen.soundOn) {
                    bgm.start();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } else if (!musicFile.equals("")) {
            String contentType = null;
            String fileExt = musicFile.substring(musicFile.indexOf(".") + 1, musicFile.length());
            if (fileExt.toLowerCase().equals("mid")) {
                contentType = "audio/midi";
            } else if (fileExt.toLowerCase().equals("wav")) {
                contentType = "audio/x-wav";
            } else if (fileExt.toLowerCase().equals("mp3")) {
                contentType = "audio/mpeg";
            }

            // Both names are recorded even when sound is off, so playSound can later restart this
            // track through currentMusic.
            TileMap.currentMusic = musicFile;
            TitleCanvas.currentMusic = musicFile;

            try {
                if (SettingsScreen.soundOn) {
                    // Loop count and volume are set before start, since MMAPI does not allow
                    // setLoopCount on a started player. If the player has no VolumeControl, the
                    // cast call fails and the last catch prints its message. If createPlayer
                    // itself throws, bgm stays null; a later failure leaves bgm set, so the next
                    // call takes the restart branch.
                    bgm = Manager.createPlayer(TileMap.class.getResourceAsStream("/voice/sound/" + musicFile), contentType);
                    bgm.realize();
                    bgm.setLoopCount(-1);
                    bgm.prefetch();
                    ((VolumeControl)bgm.getControl("VolumeControl")).setLevel(SettingsScreen.getVolume());
                    bgm.start();
                }
            } catch (IOException ex) {
                System.out.println("取得音乐档案资源有误");
            } catch (MediaException ex) {
                System.out.println("音乐播放有问题");
            } catch (Exception ex) {
                System.out.println("音乐方法有问题");
            }

        }
    }

    /**
     * The player is closed and cleared so the next playMusic builds a fresh one; currentMusic is
     * kept. If stop throws, bgm is not cleared.
     */
    public static void stopMusic() {
        if (bgm != null) {
            try {
                bgm.stop();
                bgm.close();
                bgm = null;
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Command 12: the track the next playMusic(currentMusic, ...) starts; the count is not used.
    public static void setMusic(String musicFile, int loopCount) {
        currentMusic = musicFile;
    }

    /**
     * currentMusic is cleared first, so a later playSound restarts nothing. With fade true the
     * calling thread blocks for seconds times one second. bgm is cleared even if stop or close
     * throws.
     */
    public static void fadeOutMusic(boolean fade, int seconds) {
        currentMusic = "";
        if (bgm != null) {
            try {
                if (fade) {
                    VolumeControl volumeControl = (VolumeControl)bgm.getControl("VolumeControl");
                    int level = 0;
                    int step = 0;
                    level = volumeControl.getLevel();
                    // The volume drops in equal steps, one a second, for the given number of
                    // seconds. For example, level 90 with seconds=3 gives 60, 30, 0. Integer
                    // division can leave a small remainder above 0. A seconds of 0 throws
                    // ArithmeticException, which is not caught here.
                    step = level / seconds;

                    for(int l = 0; l < seconds; ++l) {
                        level -= step;
                        volumeControl.setLevel(level);

                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ex) {
                        }
                    }
                }

                bgm.stop();
                bgm.close();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }

            bgm = null;
        }
    }

    /**
     * Any music and any earlier effect are stopped, then the effect plays for the time
     * TitleCanvas.sleep(3000) takes before it is stopped, and then currentMusic is rebuilt. That
     * track therefore starts from its beginning. An empty name skips the effect but still stops
     * and restarts the music.
     */
    public static void playSound(String musicFile, int loopCount) {
        stopMusic();
        stopSound();
        if (!musicFile.equals("")) {
            System.out.println("音效播放" + musicFile);
            String contentType = null;
            String fileExt = musicFile.substring(musicFile.indexOf(".") + 1, musicFile.length());
            // Only mid and wav get a content type here; any other extension passes null to
            // createPlayer.
            if (fileExt.toLowerCase().equals("mid")) {
                contentType = "audio/midi";
            } else if (fileExt.toLowerCase().equals("wav")) {
                contentType = "audio/x-wav";
            }

            try {
                if (SettingsScreen.soundOn) {
                    // Unlike playMusic, both names are recorded only when sound is on.
                    currentSfx = musicFile;
                    TitleCanvas.currentMusic = musicFile;
                    // Here the volume is set after start, unlike in playMusic.
                    sfx = Manager.createPlayer(TileMap.class.getResourceAsStream("/voice/sound/" + musicFile), contentType);
                    sfx.realize();
                    sfx.setLoopCount(loopCount);
                    sfx.prefetch();
                    sfx.start();
                    ((VolumeControl)sfx.getControl("VolumeControl")).setLevel(SettingsScreen.getVolume());
                    TitleCanvas.sleep(3000);
                    stopSound();
                }
            } catch (IOException ex) {
                System.out.println("取得声音文件资源有误");
            } catch (MediaException ex) {
                System.out.println("音效播放有问题");
            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("音效方法有问题");
            }
        }

        playMusic(currentMusic, -1);
    }

    /**
     * sfx is cleared even when stop or close throws, so a broken player is never reused.
     */
    private static void stopSound() {
        if (sfx != null) {
            try {
                sfx.stop();
                sfx.close();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }

            sfx = null;
        }
    }

    /**
     * Reads the collision grid and then the three layers' cells from the stream, continuing
     * directly after the header.
     */
    private void loadLayers(DataInputStream data) {
        int i = 0;

        try {
            // Images come through GameScene's cache, keyed by the full resource path.
            this.groundTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[0]);
            this.decorTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[1]);
            this.objectTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[2]);
            // Every layer uses 16x16 pixel tiles. columns and rows are counts of tiles, not
            // pixels.
            this.groundLayer = new TiledLayer(this.columns, this.rows, this.groundTileset, 16, 16);
            // All three layers have the same size in tiles, so one x,y offset lines them up.
            this.decorLayer = new TiledLayer(this.columns, this.rows, this.decorTileset, 16, 16);
            this.objectLayer = new TiledLayer(this.columns, this.rows, this.objectTileset, 16, 16);
            // Shifting by 4 multiplies by 16, the tile size: 40 columns give 640 pixels.
            this.width = this.columns << 4;
            this.height = this.rows << 4;
            this.regions = new byte[this.rows][this.columns];
            this.collision = new byte[this.rows][this.columns];

            // Only the first frame of each animation is passed as its initial tile. The order of
            // these calls fixes the negative index that paint later updates.
            for(i = 0; i < this.animLayer1.length; ++i) {
                // TiledLayer numbers animated tiles -1, -2 and so on in creation order, which is
                // the index -(k+1) that paint uses for row k.
                this.groundLayer.createAnimatedTile(this.animLayer1[i][0]);
            }

            for(i = 0; i < this.animLayer2.length; ++i) {
                this.decorLayer.createAnimatedTile(this.animLayer2[i][0]);
            }

            for(i = 0; i < this.animLayer3.length; ++i) {
                this.objectLayer.createAnimatedTile(this.animLayer3[i][0]);
            }

            // Collision takes rows times columns bytes, row by row, and comes before the three
            // layers' cell data.
            for(i = 0; i < this.rows; ++i) {
                for(int col = 0; col < this.columns; ++col) {
                    this.collision[i][col] = data.readByte();
                }
            }

            // Each layer reads rows times columns shorts in the same row-major order: ground, then
            // decor, then object.
            TileMap.readLayerCells(this.columns, this.rows, data, this.groundLayer);
            TileMap.readLayerCells(this.columns, this.rows, data, this.decorLayer);
            TileMap.readLayerCells(this.columns, this.rows, data, this.objectLayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("地图的图有问题");
        }
    }

    /**
     * setCell takes the column first. Any failure stops filling this layer without a message, and
     * the cells not reached stay 0, which TiledLayer draws as empty.
     */
    private static void readLayerCells(int columns, int rows, DataInputStream data, TiledLayer layer) {
        try {
            for(int i = 0; i < rows; ++i) {
                for(int col = 0; col < columns; ++col) {
                    layer.setCell(col, i, data.readShort());
                }
            }
        } catch (Exception ex) {
            ;
        }

    }

    /**
     * Each call is one animation tick. Row k waits until its counter reaches the delay, then shows
     * the frame at its index and moves the index on, wrapping after 3. With a delay of 2, the
     * counter goes 0, 1, 2 and the tile changes on every third call. The first switch shows frame
     * 0, which is already the initial tile, so the first visible change is frame 1. All four frame
     * columns are cycled.
     */
    public final void paint(Graphics graphics, int x, int y) {
        for(int k = 0; k < this.animLayer1.length; ++k) {
            if (this.animLayer1[k][5] >= this.animLayer1[k][4]) {
                this.animLayer1[k][5] = 0;
                this.groundLayer.setAnimatedTile(-(k + 1), this.animLayer1[k][this.animLayer1[k][6]]);
                ++this.animLayer1[k][6];
                if (this.animLayer1[k][6] > 3) {
                    this.animLayer1[k][6] = 0;
                }
            } else {
                ++this.animLayer1[k][5];
            }
        }

        // Decor layer animations use the same counter and frame rules as the ground layer.
        for(int l = 0; l < this.animLayer2.length; ++l) {
            if (this.animLayer2[l][5] >= this.animLayer2[l][4]) {
                this.animLayer2[l][5] = 0;
                this.decorLayer.setAnimatedTile(-(l + 1), this.animLayer2[l][this.animLayer2[l][6]]);
                ++this.animLayer2[l][6];
                if (this.animLayer2[l][6] > 3) {
                    this.animLayer2[l][6] = 0;
                }
            } else {
                ++this.animLayer2[l][5];
            }
        }

        // Object layer animations use the same rules again.
        for(int j1 = 0; j1 < this.animLayer3.length; ++j1) {
            if (this.animLayer3[j1][5] >= this.animLayer3[j1][4]) {
                this.animLayer3[j1][5] = 0;
                this.objectLayer.setAnimatedTile(-(j1 + 1), this.animLayer3[j1][this.animLayer3[j1][6]]);
                ++this.animLayer3[j1][6];
                if (this.animLayer3[j1][6] > 3) {
                    this.animLayer3[j1][6] = 0;
                }
            } else {
                ++this.animLayer3[j1][5];
            }
        }

        // Sorting each list by y before drawing puts sprites lower on the map over those above
        // them.
        sortByY(this.frontSprites);
        sortByY(this.midSprites);
        sortByY(this.topSprites);
        // x,y is where the map's origin lands on screen; each layer is moved there before it
        // paints.
        this.groundLayer.setPosition(x, y);
        this.groundLayer.paint(graphics);

        int k1;
        int spriteX;
        // Sprite positions are stored relative to the map; each one is shifted by x,y only while
        // it paints and is then put back, so game logic keeps map coordinates.
        for(k1 = 0; k1 < this.frontSprites.size(); ++k1) {
            MapSprite sprite = (MapSprite)this.frontSprites.elementAt(k1);
            spriteX = sprite.getX();
            int spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, y + spriteY);
            sprite.paint(graphics);
            sprite.setPosition(spriteX, spriteY);
        }

        this.decorLayer.setPosition(x, y);
        this.decorLayer.paint(graphics);

        for(k1 = 0; k1 < this.midSprites.size(); ++k1) {
            MapSprite sprite = (MapSprite)this.midSprites.elementAt(k1);
            spriteX = sprite.getX();
            int spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, y + spriteY);
            sprite.paint(graphics);
            sprite.setPosition(spriteX, spriteY);
        }

        this.objectLayer.setPosition(x, y);
        this.objectLayer.paint(graphics);

        for(k1 = 0; k1 < this.topSprites.size(); ++k1) {
            MapSprite sprite = (MapSprite)this.topSprites.elementAt(k1);
            spriteX = sprite.getX();
            int spriteY = sprite.getY();
            sprite.setPosition(x + spriteX, y + spriteY);
            sprite.paint(graphics);
            sprite.setPosition(spriteX, spriteY);
        }

    }

    /**
     * Only layers 1, 2 and 3 are accepted; a sprite with any other layer value is not added and so
     * is never drawn.
     */
    final void addSprite(MapSprite sprite) {
        switch(sprite.layer) {
            case 1:
                this.frontSprites.addElement(sprite);
                break;
            case 2:
                this.midSprites.addElement(sprite);
                break;
            case 3:
                this.topSprites.addElement(sprite);
        }

    }

    /**
     * Bubble sort with an early stop once a pass makes no swap. The strict less-than keeps sprites
     * with equal y in their current order. For y values 30, 10, 20 the first pass gives 10, 20, 30
     * and the second pass finds nothing, so the sort ends. Lists of zero or one sprite are left
     * alone.
     */
    private static void sortByY(Vector sprites) {
        int k = 0;

        for(boolean check = true; k < sprites.size() - 1 && check; ++k) {
            check = false;

            for(int i = 0; i < sprites.size() - k - 1; ++i) {
                MapSprite sprite = (MapSprite)sprites.elementAt(i);
                MapSprite sprite2 = (MapSprite)sprites.elementAt(i + 1);
                if (sprite2.getY() < sprite.getY()) {
                    sprites.setElementAt(sprite, i + 1);
                    sprites.setElementAt(sprite2, i);
                    check = true;
                }
            }
        }

    }

    // Reads the map's object groups and event commands as a stream of opcode records.
    private void readScript(DataInputStream data) {
        int i = 0;

        // Each record starts with a one-byte opcode; opcodes not listed read nothing further. The
        // loop returns when available() reports 0 or when any exception is thrown, and the
        // exception is printed first.
        while(true) {
            try {
                if (data.available() > 0) {
                    byte type;
                    switch(type = data.readByte()) {
                        // Encounter command: an id, then an optional slot with three flags
                        // choosing which branch lists to attach. The first and second slots are
                        // then cleared for reuse; the third slot keeps its list.
                        case 2:
                            int encounterId = data.readInt();
                            if (data.readBoolean()) {
                                Vector firstList = null;
                                Vector secondList = null;
                                Vector thirdList = null;
                                int slot = data.readInt();
                                if (data.readBoolean()) {
                                    firstList = this.firstBranches[slot];
                                }

                                if (data.readBoolean()) {
                                    secondList = this.secondBranches[slot];
                                }

                                if (data.readBoolean()) {
                                    thirdList = this.thirdBranches[slot];
                                }

                                this.tempAction = new MenuData(new int[]{encounterId}, firstList, secondList, thirdList);
                                this.firstBranches[slot] = null;
                                this.secondBranches[slot] = null;
                            } else {
                                this.tempAction = new MenuData(new int[]{encounterId}, (Vector)null, (Vector)null, (Vector)null);
                            }
                            break;
                        case 3:
                            // Java evaluates arguments left to right, so the six strings and two
                            // ints come from the stream in this order. The condition list is
                            // whatever opcodes 108 and 109 built most recently.
                            this.tempAction = new DialogEvent(this.tempConditions, data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readInt(), data.readInt());
                            break;
                        case 9:
                            // Receives the action list filled by opcode 107 and reads its own
                            // fields from the stream.
                            this.tempAction = new ScriptEvent(this.tempActionList, data);
                            break;
                        case 19:
                            // A slot number, then three texts, a count and a start; the three
                            // choice lists in that slot go to the menu and the slot is cleared.
                            i = data.readInt();
                            String text1 = data.readUTF();
                            String text2 = data.readUTF();
                            String text3 = data.readUTF();
                            int count = data.readInt();
                            int start = data.readInt();
                            this.tempAction = new OptionMenu(this.firstChoices[i], this.secondChoices[i], this.thirdChoices[i], text1, text2, text3, count, start);
                            this.firstChoices[i] = null;
                            this.secondChoices[i] = null;
                            this.thirdChoices[i] = null;
                            break;
                        case 37:
                            // A slot number and a subtype, followed by subtype-specific arguments
                            // read left to right. With an unknown subtype tempAction keeps the
                            // previous command, but the slot is still cleared.
                            i = data.readInt();
                            byte moveType;
                            switch(moveType = data.readByte()) {
                                case 0:
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 1:
                                    int variable = data.readInt();
                                    int value = data.readInt();
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], variable, value, moveType);
                                    break;
                                case 2:
                                    int heroId = data.readInt();
                                    int inParty = data.readInt();
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], heroId, inParty, moveType);
                                    break;
                                case 3:
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 4:
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 5:
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], data.readInt(), moveType);
                                    break;
                                case 6:
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], data.readUTF(), data.readUTF(), moveType);
                                    break;
                                case 7:
                                    int itemId = data.readInt();
                                    this.tempAction = new MoveEvent(this.firstBranches[i], this.secondBranches[i], itemId, moveType);
                            }

                            this.firstBranches[i] = null;
                            this.secondBranches[i] = null;
                            break;
                        case 100:
                            // A group is built across several records: 100 starts it, 102 and 104
                            // add pages, and 101 appends it to objects.
                            this.tempGroup = new ObjectGroup(this);
                            break;
                        case 101:
                            this.objects.addElement(this.tempGroup);
                            break;
                        case 102:
                            switch(data.readByte()) {
                                case 0:
                                    // Subtype 0 gives the page no action list; subtype 1 gives it
                                    // the list started by the latest 103.
                                    this.tempEvent = new EventPage(this.tempGroup, (Vector)null);
                                    break;
                                case 1:
                                    this.tempEvent = new EventPage(this.tempGroup, this.tempActionList);
                            }
                            break;
                        case 103:
                            this.tempActionList = new Vector();
                            break;
                        case 104:
                            // Adds the current page to the current group; its commands may be
                            // added before or after this record.
                            this.tempGroup.pages.addElement(this.tempEvent);
                            break;
                        case 105:
                            // Builds a command by subtype without attaching it; a later 106 or 116
                            // to 121 record decides where it goes.
                            switch(type = data.readByte()) {
                                case 0:
                                    this.tempAction = new TeleportEvent(data);
                                    break;
                                case 1:
                                    this.tempAction = new RichText(data);
                                    break;
                                case 13:
                                    this.tempAction = new ActionEvent(data);
                                    break;
                                default:
                                    this.tempAction = new GenericEvent(data, type);
                            }
                            break;
                        case 106:
                            // Appends the most recently built command to the current page.
                            this.tempEvent.commands.addElement(this.tempAction);
                            break;
                        case 107:
                            this.tempActionList.addElement(new ActionRecord(data));
                            break;
                        case 108:
                            this.tempConditions = new Vector();
                            break;
                        case 109:
                            // 108 must come first; a 109 with no list throws, which ends parsing.
                            this.tempConditions.addElement(Config.lookup(data.readInt()));
                            break;
                        case 110:
                            // Opcodes 110 to 115 create an empty list in a slot; 116 to 121 append
                            // tempAction to a list created earlier, and throw if there is none.
                            this.firstChoices[data.readInt()] = new Vector();
                            break;
                        case 111:
                            this.secondChoices[data.readInt()] = new Vector();
                            break;
                        case 112:
                            this.thirdChoices[data.readInt()] = new Vector();
                            break;
                        case 113:
                            this.firstBranches[data.readInt()] = new Vector();
                            break;
                        case 114:
                            this.secondBranches[data.readInt()] = new Vector();
                            break;
                        case 115:
                            this.thirdBranches[data.readInt()] = new Vector();
                            break;
                        case 116:
                            this.firstChoices[data.readInt()].addElement(this.tempAction);
                            break;
                        case 117:
                            this.secondChoices[data.readInt()].addElement(this.tempAction);
                            break;
                        case 118:
                            this.thirdChoices[data.readInt()].addElement(this.tempAction);
                            break;
                        case 119:
                            this.firstBranches[data.readInt()].addElement(this.tempAction);
                            break;
                        case 120:
                            this.secondBranches[data.readInt()].addElement(this.tempAction);
                            break;
                        case 121:
                            this.thirdBranches[data.readInt()].addElement(this.tempAction);
                    }
                    continue;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return;
        }
    }

    /**
     * Opens the resource /text/ce plus the id. A byte and a short form the page header, then
     * commands are parsed with the same opcodes as readScript, all going into this one page. Group
     * opcodes 100, 101, 102 and 104 are ignored. The slot arrays are local, so nothing is shared
     * with any map, and slots are never cleared after use. Any exception returns null, including a
     * missing resource, since getResourceAsStream then gives null and the first read fails. The
     * stream is closed only on success.
     */
    public static EventPage loadCutscene(int cutsceneId) {
        ScreenEffects screenEffects = null;
        Vector actionList = null;
        Vector[] firstBranches = new Vector[10];
        Vector[] secondBranches = new Vector[10];
        Vector[] thirdBranches = new Vector[10];
        Vector[] firstChoices = new Vector[10];
        Vector[] secondChoices = new Vector[10];
        Vector[] thirdChoices = new Vector[10];
        Vector conditions = null;
        DataInputStream stream = new DataInputStream(TileMap.class.getResourceAsStream("/text/ce" + cutsceneId));

        try {
            EventPage page = new EventPage(stream.readByte(), stream.readShort());

            while (stream.available() > 0) {
                byte opcode;
                try {
                    // If reading the opcode fails, the loop stops and the page built so far is
                    // returned.
                    opcode = stream.readByte();
                } catch (Exception ex) {
                    break;
                }

                switch (opcode) {
                    case 2:
                        int encounterId = stream.readInt();
                        if (stream.readBoolean()) {
                            Vector firstList = null;
                            Vector secondList = null;
                            Vector thirdList = null;
                            int slot = stream.readInt();
                            if (stream.readBoolean()) {
                                firstList = firstBranches[slot];
                            }

                            if (stream.readBoolean()) {
                                secondList = secondBranches[slot];
                            }

                            if (stream.readBoolean()) {
                                thirdList = thirdBranches[slot];
                            }

                            screenEffects = new MenuData(new int[]{encounterId}, firstList, secondList, thirdList);
                        } else {
                            screenEffects = new MenuData(new int[]{encounterId}, (Vector) null, (Vector) null, (Vector) null);
                        }
                        break;
                    case 3:
                        // Arguments are read left to right, as in readScript; conditions is null
                        // until an opcode 108 appears.
                        screenEffects = new DialogEvent(conditions, stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt());
                        break;
                    case 9:
                        screenEffects = new ScriptEvent(actionList, stream);
                        break;
                    case 19:
                        int index = stream.readInt();
                        String text1 = stream.readUTF();
                        String text2 = stream.readUTF();
                        String text3 = stream.readUTF();
                        int count = stream.readInt();
                        int start = stream.readInt();
                        screenEffects = new OptionMenu(firstChoices[index], secondChoices[index], thirdChoices[index], text1, text2, text3, count, start);
                        break;
                    case 37:
                        // Same subtype layout as readScript; an unknown subtype leaves
                        // screenEffects as the previous command.
                        int moveid = stream.readInt();
                        byte moveType;
                        switch (moveType = stream.readByte()) {
                            case 0:
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], stream.readInt(), stream.readInt(), moveType);
                                break;
                            case 1:
                                int variable = stream.readInt();
                                int value = stream.readInt();
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], variable, value, moveType);
                                break;
                            case 2:
                                int heroId = stream.readInt();
                                int inParty = stream.readInt();
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], heroId, inParty, moveType);
                                break;
                            case 3:
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], stream.readInt(), stream.readInt(), moveType);
                                break;
                            case 4:
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], stream.readInt(), stream.readInt(), moveType);
                                break;
                            case 5:
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], stream.readInt(), moveType);
                                break;
                            case 6:
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], stream.readUTF(), stream.readUTF(), moveType);
                                break;
                            case 7:
                                int itemId = stream.readInt();
                                screenEffects = new MoveEvent(firstBranches[moveid], secondBranches[moveid], itemId, moveType);
                                break;
                        }
                        break;
                    case 103:
                        actionList = new Vector();
                        break;
                    case 105:
                        switch (opcode = stream.readByte()) {
                            case 0:
                                screenEffects = new TeleportEvent(stream);
                                break;
                            case 1:
                                screenEffects = new RichText(stream);
                                break;
                            case 13:
                                screenEffects = new ActionEvent(stream);
                                break;
                            default:
                                screenEffects = new GenericEvent(stream, opcode);
                        }
                        break;
                    case 106:
                        // Every command lands in the single page created from the header.
                        page.commands.addElement(screenEffects);
                        break;
                    case 107:
                        // 103 must come before this record, or actionList is null and the parse
                        // ends with null.
                        actionList.addElement(new ActionRecord(stream));
                        break;
                    case 108:
                        conditions = new Vector();
                        break;
                    case 109:
                        conditions.addElement(Config.lookup(stream.readInt()));
                        break;
                    case 110:
                        firstChoices[stream.readInt()] = new Vector();
                        break;
                    case 111:
                        secondChoices[stream.readInt()] = new Vector();
                        break;
                    case 112:
                        thirdChoices[stream.readInt()] = new Vector();
                        break;
                    case 113:
                        firstBranches[stream.readInt()] = new Vector();
                        break;
                    case 114:
                        secondBranches[stream.readInt()] = new Vector();
                        break;
                    case 115:
                        thirdBranches[stream.readInt()] = new Vector();
                        break;
                    case 116:
                        firstChoices[stream.readInt()].addElement(screenEffects);
                        break;
                    case 117:
                        secondChoices[stream.readInt()].addElement(screenEffects);
                        break;
                    case 118:
                        thirdChoices[stream.readInt()].addElement(screenEffects);
                        break;
                    case 119:
                        firstBranches[stream.readInt()].addElement(screenEffects);
                        break;
                    case 120:
                        secondBranches[stream.readInt()].addElement(screenEffects);
                        break;
                    case 121:
                        thirdBranches[stream.readInt()].addElement(screenEffects);
                        break;
                }
            }

            stream.close();
            return page;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
