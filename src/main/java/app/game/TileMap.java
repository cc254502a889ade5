package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import current.Config;

public final class TileMap {
    public int tileWidth, tileHeight;
    public int width, height;
    private String[] tileFiles;
    private String mapName;
    public byte[][] collision;
    public byte[][] regions;
    // Animated tiles per layer: columns 0-3 frame tiles, 4 delay, 5 tick counter, 6 current frame.
    private byte[][] animLayer1;
    private byte[][] animLayer2;
    private byte[][] animLayer3;
    public Vector objects = new Vector();
    public Vector frontSprites = new Vector();
    public Vector midSprites = new Vector();
    public Vector topSprites = new Vector();
    public static Player bgm;
    public static Player sfx;
    static String currentMusic;
    public static String currentSfx = "";
    private ObjectGroup tempGroup;
    private EventPage tempEvent;
    private ScreenEffects tempAction;
    private Vector tempActionList;
    private Vector[] savedTemp1;
    private Vector[] savedTemp2;
    private Vector[] savedTemp3;
    private Vector[] savedTemp4;
    private Vector[] savedTemp5;
    private Vector[] savedTemp6;
    private Vector tempConditions;
    private TiledLayer groundLayer;
    private TiledLayer decorLayer;
    private TiledLayer objectLayer;
    private Image groundTileset;
    private Image decorTileset;
    private Image objectTileset;
    byte flag;
    static int mapId;
    byte[] pad;

    public TileMap(int mapId) {
        new Vector();
        byte[] pngSig = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
        byte[] iendMarker = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        this.savedTemp1 = new Vector[10];
        this.savedTemp2 = new Vector[10];
        this.savedTemp3 = new Vector[10];
        this.savedTemp4 = new Vector[10];
        this.savedTemp5 = new Vector[10];
        this.savedTemp6 = new Vector[10];
        this.tempConditions = null;
        int i = 0;
        int row = 0;
        DataInputStream localConfiguration = GameScene.instance.textStream;

        try {

            TileMap.mapId = mapId;
            localConfiguration.readUTF();

            // Maps 82 and 2 clear both soft-key labels as soon as they load.
            if (mapId == 82 || mapId == 2) {
                GameScene.setSoftKeys((String)null, (String)null);
            }

            this.tileFiles = new String[localConfiguration.readInt()];

            for(i = 0; i < this.tileFiles.length; ++i) {
                this.tileFiles[i] = localConfiguration.readUTF();
            }

            // The row count is a signed byte. A value above 127 reads as negative and makes the
            // array allocation throw, which the catch below only prints.
            this.animLayer1 = new byte[localConfiguration.readByte()][7];

            for(i = 0; i < this.animLayer1.length; ++i) {
                // Only columns 0-4 (four frames and the delay) come from the stream. Columns 5 and
                // 6 start at zero, so every animation begins at frame 0 with an empty tick
                // counter.
                for(row = 0; row < 5; ++row) {
                    this.animLayer1[i][row] = localConfiguration.readByte();
                }
            }

            this.animLayer2 = new byte[localConfiguration.readByte()][7];

            for(i = 0; i < this.animLayer2.length; ++i) {
                for(row = 0; row < 5; ++row) {
                    this.animLayer2[i][row] = localConfiguration.readByte();
                }
            }

            this.animLayer3 = new byte[localConfiguration.readByte()][7];

            for(i = 0; i < this.animLayer3.length; ++i) {
                for(row = 0; row < 5; ++row) {
                    this.animLayer3[i][row] = localConfiguration.readByte();
                }
            }

            this.flag = localConfiguration.readByte();
            this.tileWidth = localConfiguration.readInt();
            this.tileHeight = localConfiguration.readInt();
            localConfiguration.readInt();
            int numPairs;
            // The keys and values arrays stay null when the count is zero or negative. Readers of
            // these fields must allow for null.
            if ((numPairs = localConfiguration.readInt()) > 0) {
                this.keys = new int[numPairs];

                int index;
                for(index = 0; index < numPairs; ++index) {
                    this.keys[index] = localConfiguration.readInt();
                }

                this.values = new int[numPairs];

                for(index = 0; index < numPairs; ++index) {
                    this.values[index] = localConfiguration.readInt();
                }
            }

            this.startCol = localConfiguration.readInt();
            this.startRow = localConfiguration.readInt();
            this.mapName = localConfiguration.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Layers must be read before the script. Both consume the shared text stream in this fixed
        // order.
        this.loadLayers(localConfiguration);
        this.readScript(localConfiguration);
    }

    int[] keys;
    int[] values;
    int startCol;
    int startRow;

    public final void playMapMusic() {
        playMusic(this.mapName, -1);
    }

    public static void playMusic(String musicFile, int loopCount) {
        // An existing player is resumed as is, and musicFile is ignored. stopMusic must be called
        // first to switch tracks.
        if (bgm != null) {
            try {
                if (SettingsScreen.soundOn) {
                    bgm.start();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } else if (!musicFile.equals("")) {
            String layer = null;
            // The extension is everything after the first dot. An unknown extension leaves the
            // content type null, and the platform must guess it.
            String fileExt = musicFile.substring(musicFile.indexOf(".") + 1, musicFile.length());
            if (fileExt.toLowerCase().equals("mid")) {
                layer = "audio/midi";
            } else if (fileExt.toLowerCase().equals("wav")) {
                layer = "audio/x-wav";
            } else if (fileExt.toLowerCase().equals("mp3")) {
                layer = "audio/mpeg";
            }

            TileMap.currentMusic = musicFile;
            TitleCanvas.currentMusic = musicFile;

            try {
                if (SettingsScreen.soundOn) {
                    bgm = Manager.createPlayer(TileMap.class.getResourceAsStream("/voice/sound/" + musicFile), (String)layer);
                    bgm.realize();
                    // Background music always loops forever. The loopCount argument is not used.
                    bgm.setLoopCount(-1);
                    bgm.prefetch();
                    VolumeControl control;
                    (control = (VolumeControl)((Controllable)bgm).getControl("VolumeControl")).setLevel(SettingsScreen.getVolume());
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

    public static void fadeOutMusic(boolean z, int i) {
        currentMusic = "";
        if (bgm != null) {
            try {
                if (z) {
                    VolumeControl voumecontrol = (VolumeControl)((Controllable)bgm).getControl("VolumeControl");
                    int j = 0;
                    int k = 0;
                    j = voumecontrol.getLevel();
                    // The volume drops in i equal steps over about i seconds. For example, level
                    // 90 with i=3 gives 60, 30, 0. Integer division can leave a small remainder
                    // above 0. An i of 0 throws ArithmeticException, which is not caught here.
                    k = j / i;

                    for(int l = 0; l < i; ++l) {
                        j -= k;
                        voumecontrol.setLevel(j);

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

    public static void playSound(String musicFile, int loopCount) {
        // Background music is fully closed during an effect, then restarted from currentMusic at
        // the end, so the track starts from its beginning.
        stopMusic();
        stopSound();
        if (!musicFile.equals("")) {
            System.out.println("音效播放" + musicFile);
            String layer = null;
            String fileExt = musicFile.substring(musicFile.indexOf(".") + 1, musicFile.length());
            if (fileExt.toLowerCase().equals("mid")) {
                layer = "audio/midi";
            } else if (fileExt.toLowerCase().equals("wav")) {
                layer = "audio/x-wav";
            }

            try {
                if (SettingsScreen.soundOn) {
                    currentSfx = musicFile;
                    TitleCanvas.currentMusic = musicFile;
                    sfx = Manager.createPlayer(TileMap.class.getResourceAsStream("/voice/sound/" + musicFile), (String)layer);
                    sfx.realize();
                    sfx.setLoopCount(loopCount);
                    sfx.prefetch();
                    sfx.start();
                    VolumeControl control;
                    (control = (VolumeControl)((Controllable)sfx).getControl("VolumeControl")).setLevel(SettingsScreen.getVolume());
                    // This blocks the caller for about 3 seconds and then cuts the effect,
                    // whatever loopCount asked for.
                    int i = 3000;

                    TitleCanvas.sleep(i);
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

        // This runs even when sound is off or the file is empty. If the music was faded out,
        // currentMusic is "" and nothing plays.
        playMusic(currentMusic, -1);
    }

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

    private void loadLayers(DataInputStream Loader) {
        int i = 0;

        try {
            this.groundTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[0]);
            this.decorTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[1]);
            this.objectTileset = GameScene.instance.loadCachedImage("/images/map/" + this.tileFiles[2]);
            // Every layer uses 16x16 pixel tiles. tileWidth and tileHeight are counts of columns
            // and rows, not pixels.
            this.groundLayer = new TiledLayer(this.tileWidth, this.tileHeight, this.groundTileset, 16, 16);
            this.decorLayer = new TiledLayer(this.tileWidth, this.tileHeight, this.decorTileset, 16, 16);
            this.objectLayer = new TiledLayer(this.tileWidth, this.tileHeight, this.objectTileset, 16, 16);
            // The shift by 4 multiplies by the 16-pixel tile size. For example, 20 columns give
            // 320 pixels.
            this.width = this.tileWidth << 4;
            this.height = this.tileHeight << 4;
            this.regions = new byte[this.tileHeight][this.tileWidth];
            this.collision = new byte[this.tileHeight][this.tileWidth];

            // Only the first frame of each animation is passed as its initial tile. The order of
            // these calls fixes the negative index that paint later updates.
            for(i = 0; i < this.animLayer1.length; ++i) {
                this.groundLayer.createAnimatedTile(this.animLayer1[i][0]);
            }

            for(i = 0; i < this.animLayer2.length; ++i) {
                this.decorLayer.createAnimatedTile(this.animLayer2[i][0]);
            }

            for(i = 0; i < this.animLayer3.length; ++i) {
                this.objectLayer.createAnimatedTile(this.animLayer3[i][0]);
            }

            // The collision grid is stored row by row, height first, before the three layers' cell
            // data. The regions grid is allocated but not read from the stream.
            for(i = 0; i < this.tileHeight; ++i) {
                for(int row = 0; row < this.tileWidth; ++row) {
                    this.collision[i][row] = Loader.readByte();
                }
            }

            TileMap.readLayerCells(this.tileWidth, this.tileHeight, Loader, this.groundLayer);
            TileMap.readLayerCells(this.tileWidth, this.tileHeight, Loader, this.decorLayer);
            TileMap.readLayerCells(this.tileWidth, this.tileHeight, Loader, this.objectLayer);
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("地图的图有问题");
        }
    }

    /**
     * Cells are 16-bit shorts, so negative values can reference animated tiles. Any read error
     * stops filling silently, leaving the remaining cells empty (0).
     */
    private static void readLayerCells(int layersx, int layersy, DataInputStream data, TiledLayer btiledlayer1) {
        try {
            for(int i = 0; i < layersy; ++i) {
                for(int row = 0; row < layersx; ++row) {
                    btiledlayer1.setCell(row, i, data.readShort());
                }
            }
        } catch (Exception ex) {
            ;
        }

    }

    public final void paint(Graphics graphics, int i, int j) {
        TileMap tmp = this;

        for(int k = 0; k < tmp.animLayer1.length; ++k) {
            // Column 5 counts frames since the last switch and column 4 is the delay. A delay of 2
            // advances the tile on every third paint call: the counter goes 0, 1, 2, then resets.
            if (tmp.animLayer1[k][5] >= tmp.animLayer1[k][4]) {
                tmp.animLayer1[k][5] = 0;
                // Animated tile indices are negative and start at -1. Row k of animLayer1 maps to
                // -(k+1), matching the order in which loadLayers created them. Column 6 picks
                // which of frame columns 0-3 to show.
                tmp.groundLayer.setAnimatedTile(-(k + 1), tmp.animLayer1[k][tmp.animLayer1[k][6]]);
                ++tmp.animLayer1[k][6];
                // The frame index wraps after column 3. All four frame columns are always cycled,
                // so the map data must fill all four.
                if (tmp.animLayer1[k][6] > 3) {
                    tmp.animLayer1[k][6] = 0;
                }
            } else {
                ++tmp.animLayer1[k][5];
            }
        }

        for(int l = 0; l < tmp.animLayer2.length; ++l) {
            if (tmp.animLayer2[l][5] >= tmp.animLayer2[l][4]) {
                tmp.animLayer2[l][5] = 0;
                tmp.decorLayer.setAnimatedTile(-(l + 1), tmp.animLayer2[l][tmp.animLayer2[l][6]]);
                ++tmp.animLayer2[l][6];
                if (tmp.animLayer2[l][6] > 3) {
                    tmp.animLayer2[l][6] = 0;
                }
            } else {
                ++tmp.animLayer2[l][5];
            }
        }

        for(int j1 = 0; j1 < tmp.animLayer3.length; ++j1) {
            if (tmp.animLayer3[j1][5] >= tmp.animLayer3[j1][4]) {
                tmp.animLayer3[j1][5] = 0;
                tmp.objectLayer.setAnimatedTile(-(j1 + 1), tmp.animLayer3[j1][tmp.animLayer3[j1][6]]);
                ++tmp.animLayer3[j1][6];
                if (tmp.animLayer3[j1][6] > 3) {
                    tmp.animLayer3[j1][6] = 0;
                }
            } else {
                ++tmp.animLayer3[j1][5];
            }
        }

        sortByY(tmp.frontSprites);
        sortByY(tmp.midSprites);
        sortByY(tmp.topSprites);
        ((Layer) tmp.groundLayer).setPosition(i, j);
        tmp.groundLayer.paint(graphics);

        int k1;
        int i2;
        for(k1 = 0; k1 < tmp.frontSprites.size(); ++k1) {
            MapSprite ph = (MapSprite)tmp.frontSprites.elementAt(k1);
            i2 = ph.getX();
            int j2 = ph.getY();
            // Sprites hold map coordinates. They are shifted by the view offset only for drawing,
            // then restored so game logic keeps map coordinates.
            ph.setPosition(i + i2, j + j2);
            ph.paint(graphics);
            ph.setPosition(i2, j2);
        }

        ((Layer) tmp.decorLayer).setPosition(i, j);
        tmp.decorLayer.paint(graphics);

        for(k1 = 0; k1 < tmp.midSprites.size(); ++k1) {
            MapSprite ph = (MapSprite)tmp.midSprites.elementAt(k1);
            i2 = ph.getX();
            int j2 = ph.getY();
            ph.setPosition(i + i2, j + j2);
            ph.paint(graphics);
            ph.setPosition(i2, j2);
        }

        ((Layer) tmp.objectLayer).setPosition(i, j);
        tmp.objectLayer.paint(graphics);

        for(k1 = 0; k1 < tmp.topSprites.size(); ++k1) {
            MapSprite ph = (MapSprite)tmp.topSprites.elementAt(k1);
            i2 = ph.getX();
            int j2 = ph.getY();
            ph.setPosition(i + i2, j + j2);
            ph.paint(graphics);
            ph.setPosition(i2, j2);
        }

    }

    final void addSprite(MapSprite sprite) {
        // Sprites whose layer is not 1 to 3 are not added to any list and are never drawn.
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

    private static void sortByY(Vector vector1) {
        int k = 0;

        for(boolean check = true; k < vector1.size() - 1 && check; ++k) {
            check = false;

            for(int i = 0; i < vector1.size() - k - 1; ++i) {
                // Bubble sort by getY, ascending, so sprites lower on screen are painted later and
                // overlap those above them. It stops early after a pass with no swaps. An empty or
                // one-element vector skips the outer loop.
                MapSprite sprite = (MapSprite)vector1.elementAt(i);
                MapSprite sprite2 = (MapSprite)vector1.elementAt(i + 1);
                if (sprite2.getY() < sprite.getY()) {
                    vector1.setElementAt(sprite, i + 1);
                    vector1.setElementAt(sprite2, i);
                    check = true;
                }
            }
        }

    }

    // Reads the map's object groups and event commands as a stream of opcode records.
    private void readScript(DataInputStream data) {
        int i = 0;

        while(true) {
            try {
                if (data.available() > 0) {
                    byte type;
                    switch(type = data.readByte()) {
                        case 2:
                            int menuId = data.readInt();
                            if (data.readBoolean()) {
                                Vector vector4 = null;
                                Vector vector5 = null;
                                Vector vector6 = null;
                                // Slot indices select one of the ten entries in the saved lists. A
                                // value outside 0-9 throws and ends script reading.
                                int slot = data.readInt();
                                if (data.readBoolean()) {
                                    vector4 = this.savedTemp1[slot];
                                }

                                if (data.readBoolean()) {
                                    vector5 = this.savedTemp2[slot];
                                }

                                if (data.readBoolean()) {
                                    vector6 = this.savedTemp3[slot];
                                }

                                this.tempAction = new MenuData(new int[]{menuId}, vector4, vector5, vector6);
                                // Lists 1 and 2 are cleared after use so later commands in the
                                // same slot start fresh. List 3 is kept.
                                this.savedTemp1[slot] = null;
                                this.savedTemp2[slot] = null;
                            } else {
                                this.tempAction = new MenuData(new int[]{menuId}, (Vector)null, (Vector)null, (Vector)null);
                            }
                            break;
                        case 3:
                            this.tempAction = new DialogEvent(this.tempConditions, data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readUTF(), data.readInt(), data.readInt());
                            break;
                        case 9:
                            this.tempAction = new ScriptEvent(this.tempActionList, data);
                            break;
                        case 19:
                            i = data.readInt();
                            String text1 = data.readUTF();
                            String text2 = data.readUTF();
                            String text3 = data.readUTF();
                            int firstInt = data.readInt();
                            int secondInt = data.readInt();
                            this.tempAction = new OptionMenu(this.savedTemp4[i], this.savedTemp5[i], this.savedTemp6[i], text1, text2, text3, firstInt, secondInt);
                            this.savedTemp4[i] = null;
                            this.savedTemp5[i] = null;
                            this.savedTemp6[i] = null;
                            break;
                        case 37:
                            i = data.readInt();
                            byte moveType;
                            switch(moveType = data.readByte()) {
                                case 0:
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 1:
                                    int red = data.readInt();
                                    int green = data.readInt();
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], red, green, moveType);
                                    break;
                                case 2:
                                    int hpType = data.readInt();
                                    int hpValue = data.readInt();
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], hpType, hpValue, moveType);
                                    break;
                                case 3:
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 4:
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], data.readInt(), data.readInt(), moveType);
                                    break;
                                case 5:
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], data.readInt(), moveType);
                                    break;
                                case 6:
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], data.readUTF(), data.readUTF(), moveType);
                                    break;
                                case 7:
                                    int weaponId = data.readInt();
                                    this.tempAction = new MoveEvent(this.savedTemp1[i], this.savedTemp2[i], weaponId, moveType);
                            }

                            // A moveType outside 0-7 leaves tempAction unchanged but still clears
                            // the slot.
                            this.savedTemp1[i] = null;
                            this.savedTemp2[i] = null;
                            break;
                        case 100:
                            this.tempGroup = new ObjectGroup(this);
                            break;
                        case 101:
                            this.objects.addElement(this.tempGroup);
                            break;
                        case 102:
                            switch(data.readByte()) {
                                case 0:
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
                            this.tempGroup.pages.addElement(this.tempEvent);
                            break;
                        case 105:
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
                            // This attaches the last built action. Without a new 105 or other
                            // builder opcode in between, the same object is added again.
                            this.tempEvent.commands.addElement(this.tempAction);
                            break;
                        case 107:
                            this.tempActionList.addElement(new ActionRecord(data));
                            break;
                        case 108:
                            this.tempConditions = new Vector();
                            break;
                        case 109:
                            this.tempConditions.addElement(Config.lookup(data.readInt()));
                            break;
                        case 110:
                            // Opcodes 110-115 create the slot lists, and 116-121 append tempAction
                            // to them. A create must come before an append, or the append hits a
                            // null and ends reading.
                            this.savedTemp4[data.readInt()] = new Vector();
                            break;
                        case 111:
                            this.savedTemp5[data.readInt()] = new Vector();
                            break;
                        case 112:
                            this.savedTemp6[data.readInt()] = new Vector();
                            break;
                        case 113:
                            this.savedTemp1[data.readInt()] = new Vector();
                            break;
                        case 114:
                            this.savedTemp2[data.readInt()] = new Vector();
                            break;
                        case 115:
                            this.savedTemp3[data.readInt()] = new Vector();
                            break;
                        case 116:
                            this.savedTemp4[data.readInt()].addElement(this.tempAction);
                            break;
                        case 117:
                            this.savedTemp5[data.readInt()].addElement(this.tempAction);
                            break;
                        case 118:
                            this.savedTemp6[data.readInt()].addElement(this.tempAction);
                            break;
                        case 119:
                            this.savedTemp1[data.readInt()].addElement(this.tempAction);
                            break;
                        case 120:
                            this.savedTemp2[data.readInt()].addElement(this.tempAction);
                            break;
                        case 121:
                            this.savedTemp3[data.readInt()].addElement(this.tempAction);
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
     * This has the same opcode format as readScript, minus the object-group opcodes. It reads its
     * own resource file and returns null on any error. Slot lists are not cleared after use here.
     */
    public static EventPage loadCutscene(int cutsceneId) {
        ScreenEffects screenEffects = null;
        Vector actionList = null;
        Vector[] vector1 = new Vector[10];
        Vector[] vector2 = new Vector[10];
        Vector[] vector3 = new Vector[10];
        Vector[] vector4 = new Vector[10];
        Vector[] vector5 = new Vector[10];
        Vector[] vector6 = new Vector[10];
        Vector conditions = null;
        DataInputStream stream = new DataInputStream(TileMap.class.getResourceAsStream("/text/ce" + cutsceneId));
        int i1 = 0;

        try {
            // The header is a byte and a short, passed to EventPage before the command opcodes.
            EventPage page = new EventPage(stream.readByte(), stream.readShort());

            while (stream.available() > 0) {
                byte opcode;
                try {
                    opcode = stream.readByte();
                } catch (Exception ex) {
                    break;
                }

                switch (opcode) {
                    case 2:
                        int menuId = stream.readInt();
                        if (stream.readBoolean()) {
                            Vector firstList = null;
                            Vector secondList = null;
                            Vector thirdList = null;
                            int j = stream.readInt();
                            if (stream.readBoolean()) {
                                firstList = vector1[j];
                            }

                            if (stream.readBoolean()) {
                                secondList = vector2[j];
                            }

                            if (stream.readBoolean()) {
                                thirdList = vector3[j];
                            }

                            screenEffects = new MenuData(new int[]{menuId}, firstList, secondList, thirdList);
                        } else {
                            screenEffects = new MenuData(new int[]{menuId}, (Vector) null, (Vector) null, (Vector) null);
                        }
                        break;
                    case 3:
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
                        int firstInt = stream.readInt();
                        int secondInt = stream.readInt();
                        screenEffects = new OptionMenu(vector4[index], vector5[index], vector6[index], text1, text2, text3, firstInt, secondInt);
                        break;
                    case 37:
                        int moveid = stream.readInt();
                        byte mt;
                        switch (mt = stream.readByte()) {
                            case 0:
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], stream.readInt(), stream.readInt(), mt);
                                break;
                            case 1:
                                int red = stream.readInt();
                                int green = stream.readInt();
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], red, green, mt);
                                break;
                            case 2:
                                int hpType = stream.readInt();
                                int hpValue = stream.readInt();
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], hpType, hpValue, mt);
                                break;
                            case 3:
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], stream.readInt(), stream.readInt(), mt);
                                break;
                            case 4:
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], stream.readInt(), stream.readInt(), mt);
                                break;
                            case 5:
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], stream.readInt(), mt);
                                break;
                            case 6:
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], stream.readUTF(), stream.readUTF(), mt);
                                break;
                            case 7:
                                int weaponId = stream.readInt();
                                screenEffects = new MoveEvent(vector1[moveid], vector2[moveid], weaponId, mt);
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
                        page.commands.addElement(screenEffects);
                        break;
                    case 107:
                        actionList.addElement(new ActionRecord(stream));
                        break;
                    case 108:
                        conditions = new Vector();
                        break;
                    case 109:
                        conditions.addElement(Config.lookup(stream.readInt()));
                        break;
                    case 110:
                        vector4[stream.readInt()] = new Vector();
                        break;
                    case 111:
                        vector5[stream.readInt()] = new Vector();
                        break;
                    case 112:
                        vector6[stream.readInt()] = new Vector();
                        break;
                    case 113:
                        vector1[stream.readInt()] = new Vector();
                        break;
                    case 114:
                        vector2[stream.readInt()] = new Vector();
                        break;
                    case 115:
                        vector3[stream.readInt()] = new Vector();
                        break;
                    case 116:
                        vector4[stream.readInt()].addElement(screenEffects);
                        break;
                    case 117:
                        vector5[stream.readInt()].addElement(screenEffects);
                        break;
                    case 118:
                        vector6[stream.readInt()].addElement(screenEffects);
                        break;
                    case 119:
                        vector1[stream.readInt()].addElement(screenEffects);
                        break;
                    case 120:
                        vector2[stream.readInt()].addElement(screenEffects);
                        break;
                    case 121:
                        vector3[stream.readInt()].addElement(screenEffects);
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
