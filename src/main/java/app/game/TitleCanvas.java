/*
 * Runs the title sequence of a MIDP game: startup logos, an animated title screen that waits for a
 * key, then a six-entry main menu that starts a new game, loads a save, or opens settings screens.
 * Rendering and input go through shared static state: keyPressed latches one key value into
 * keyStates, each loop reads and clears it, and flushGraphics overlays any pending dialog and the
 * softkey buttons before every screen flush. Starting or loading a game releases the title images,
 * hands the canvas, graphics, cursor sprite and buffer to GameScene, and calls initialize again
 * when the scene returns. Saves live in RecordStores, where record 8 holds the position data, 9
 * the cleared flags, 10 the scores and 11 onward the extra data blocks.
 */
package app.game;

import scene.EffectConfig;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Runnable so that run() can drive the blocking logo, title and menu loops on its own thread;
 * every loop sleeps between frames and polls the latched key state rather than reacting to events
 * directly.
 */
public final class TitleCanvas extends GameCanvas implements Runnable
{
    private int menuIndex = 0; // 当前选项

    private Sprite titleSprite; // 帧动画标题

    private Image selectImage; // 选择图片

    private Image textImage; // 主菜单选项图

    private Sprite stateSprite; // 菜单光标

    private Sprite pushKeySprite; // 按任意键

    private Sprite goldSprite; // 帧动画

    private Sprite buttonSprite; // 按钮图

    private boolean cursorFlip; // 光标闪

    private boolean running = true; // 主循环

    private int particleCount; // 星星个数

    /**
     * Design canvas size, starting at 176x220. When /text/set is present, initialize sets it to
     * 240x320, and every layout, the clip and the offsets are computed from it.
     */
    public static int designWidth = 176;

    public static int designHeight = 220;

    private LayerManager layerManager;

    public static int screenWidth;

    public static int screenHeight;

    /**
     * Offsets that centre the 176x220 particle field and the loading bar inside the design canvas;
     * for 240x320 they come to 32 and 50.
     */
    public static int offsetX;

    public static int offsetY;

    /**
     * Replaced in initialize, because switching to full-screen mode gives the canvas a new buffer
     * and the graphics object taken at construction may no longer match it.
     */
    private Graphics graphics = getGraphics();

    private int[] frames; // 粒子的帧序号

    private int[] speedY; // 粒子的Y轴移动

    private int[] speedX; // 粒子的X轴移动

    private int[] posX; // 粒子的X坐标

    private int[] posY; // 粒子的Y坐标

    private int[] transforms; // 粒子的变换

    static int charWidth;

    static int fontHeight;

    /**
     * One int per design-width column; it is zeroed by playIntro and passed to GameScene, so it
     * must outlive releaseImages.
     */
    private int[] buffer;

    private GameData gameData;

    private SaveManager saveManager;

    /**
     * Always set to 3 by initialize and not read in this class.
     */
    static int linesPerBox;

    private boolean showSelect = false;

    private int selectX = 0;

    private int selectY = 0;

    private int cursorX = 0;

    private int cursorY = 0;

    /**
     * Single latched key value shared by every canvas that calls the static helpers; it holds the
     * last mapped press until a matching release or an explicit reset, so only one key is seen at
     * a time.
     */
    private static volatile int keyStates = 0;

    private int lastKey;// 记录上次键

    /**
     * Compared by reference in showNotify against the music names held by TileMap and
     * EffectConfig, so it must hold the very same String instance to trigger a restart.
     */
    public static String currentMusic = "null";

    /**
     * While non-null, flushGraphics draws a dialog box containing this text on top of each frame;
     * showDialog sets it and clears it again.
     */
    private static String dialogText = null;

    /**
     * Tells flushGraphics to reserve two extra lines for the yes/no labels, and tells showDialog
     * to wait for -6 or -7 instead of a dismiss key.
     */
    private static boolean dialogChoice = false;

    public static Font font;

    /**
     * Height of the small system font. loadSave and the loading bar place text with it, and
     * fontHeight gets the same value.
     */
    public static int lineHeight;

    public TitleCanvas()
    {
        // Passing false keeps key events flowing to keyPressed and keyReleased, which is where the
        // latched keyStates value comes from.
        super(false);
        this.setFullScreenMode(true);
        Display.getDisplay(RPGMIDlet.instance).setCurrent(this);
        // Must come after setFullScreenMode, because initialize reads getGraphics and the canvas
        // size only after the switch.
        this.initialize();
    }

    private void initialize()
    {
        // Full-screen mode (set in the constructor) gives the canvas a new buffer.
        graphics = getGraphics();
        InputStream screenStream;
        // The resource holds two ints followed by two UTF strings. If it is missing, the design
        // size stays at its current value and the config names are left untouched.
        if ((screenStream = getClass()
                .getResourceAsStream("/text/set")) != null)
        {
            DataInputStream jstream = new DataInputStream(screenStream);
            try
            {
                designWidth = jstream.readInt();
                designHeight = jstream.readInt();
                // Whatever the resource says, the design size ends up as 240x320 after this read.
                // The two ints are still read so that the stream reaches the UTF strings that
                // follow.
                designWidth = 240;
                designHeight = 320;
                GameData.configName = jstream.readUTF();
                GameData.configInfo = jstream.readUTF();
                screenStream.close();
                jstream.close();
            }
            catch (Exception e)
            {
                // A read failure here is only logged, so layout continues with whatever size was
                // set before the exception was thrown.
                System.err.println("read screen size error!!");
                e.printStackTrace();
            }
        }
        screenWidth = designWidth;
        screenHeight = designHeight;
        linesPerBox = 3;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(font);
        lineHeight = font.getHeight();
        fontHeight = lineHeight;
        charWidth = font.charWidth(TextStrings.widthSampleChar) + 1;
        // Centres the fixed 176x220 layout; for example, (240 - 176) / 2 = 32 and (320 - 220) / 2
        // = 50.
        offsetX = (designWidth - 176) / 2;
        offsetY = (designHeight - 220) / 2;
        buffer = new int[designWidth];
        particleCount = 15;
        saveManager = new SaveManager(this, graphics);
        // loadSprite divides the image width by the column count, so the title gets one frame, the
        // buttons four and the gold particle five.
        titleSprite = loadSprite("/bbx/title.png", 1, 1);
        selectImage = loadImage("/images/title/select.png");
        buttonSprite = loadSprite("/buttons.png", 4, 1);
        // The menu panel sits 10 px from the right edge and 40 px above the bottom, and moveCursor
        // positions the entries from this corner.
        selectX = designWidth - selectImage.getWidth() - 10;
        selectY = designHeight - selectImage.getHeight() - 40;
        textImage = loadImage("/images/title/text.png");
        stateSprite = loadSprite("/images/title/state.png", 1, 1);
        pushKeySprite = loadSprite("/images/title/pushanykey.png", 1, 1);
        // Centres the prompt horizontally, 5 px above the bottom. The shift binds looser than the
        // subtraction, so the expression is (designWidth - width) / 2.
        pushKeySprite.setPosition(designWidth - pushKeySprite.getWidth()
                >> 1,
                designHeight - pushKeySprite.getHeight() - 5);
        pushKeySprite.setVisible(false);
        goldSprite = loadSprite("/images/title/gold.png", 5, 1);
        initParticles(particleCount);
        layerManager = new LayerManager();
        // The view window height is fixed at 320 rather than designHeight, so it covers the full
        // 240x320 design even though the paints clip to the design size.
        layerManager.setViewWindow(0, 0, designWidth, 320);
        // LayerManager paints the first appended layer on top, so the prompt covers the cursor and
        // both cover the title.
        layerManager.append(pushKeySprite);
        layerManager.append(stateSprite);
        layerManager.append(titleSprite);
    }

    /**
     * Shows the startup logos, then runs the title screen and the main menu.
     */
    public final void run()
    {
        // The outer catch swallows anything thrown by the title or menu loops, so an exception
        // there ends run() without calling exitApp.
        try
        {
            try
            {
                // Shows /logo1.png to /logo3.png for one second each on white. A missing logo
                // throws into the inner catch, which skips the remaining logos and the settings
                // load but still continues to the title.
                for (int k = 1; k < 4; k++)
                {
                    Image image = Image.createImage("/logo" + k + ".png");
                    graphics.setColor(0xffffff);
                    graphics.setClip(0, 0, designWidth, designHeight);
                    graphics.fillRect(0, 0, designWidth, designHeight);
                    graphics.drawImage(image, designWidth >> 1,
                            designHeight >> 1,
                            Graphics.HCENTER | Graphics.VCENTER);
                    flushGraphics();
                    sleep(1000);
                }
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, designWidth, designHeight);
                SettingsScreen.loadSettings();
            }
            catch (Exception e)
            {
            }
            // Blocks until any key is latched, then hands that state to runMenu, which clears it
            // before reading again.
            showTitle();
            // 进入主界面
            runMenu();
            exitApp();
        }
        catch (Exception e)
        {
        }
    }

    // 显示标题画面，直到有按键
    private void showTitle()
    {
        // 播放转动画
        playIntro();
        // Cleared here so that a key held through the logos or the intro does not skip the title
        // straight away.
        keyStates = 0;
        TileMap.playMusic("2205001.mid", -1);
        pushKeySprite.setVisible(true);
        stateSprite.setVisible(false);
        int displaytime = 0;
        // Loops while keyStates is zero. Because keyReleased clears the state, only a key still
        // latched at the check ends the loop.
        while (getKeyStates() == 0)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, designWidth, designHeight);
            layerManager.paint(graphics, (designWidth - titleSprite.getWidth()) >> 1,
                    (designHeight - titleSprite.getHeight()
                            ) >> 1);
            // Each frame adds 200, so the prompt is visible at 200, 400, 600 and 800 and hidden on
            // the fifth frame at 1000, then the count resets. This gives a blink of four frames on
            // and one off, with frames about 100 ms apart.
            displaytime += 200;
            if (displaytime >= 1000)
            {
                pushKeySprite.setVisible(false);
                displaytime = 0;
            }
            else
            {
                pushKeySprite.setVisible(true);
            }
            // 更新粒子
            updateParticles(0, 0, 176, 220, particleCount, offsetX, offsetY);
            drawBottomBar(graphics);
            flushGraphics();
            sleep(100);
        }
    }

    // 运行菜单
    private void runMenu()
    {
        // Discards the key that ended the title screen so that it is not treated as a menu choice.
        keyStates = 0;
        pushKeySprite.setVisible(false);
        showSelect = true;
        stateSprite.setVisible(true);
        // Called before the first frame so the cursor and highlight positions match menuIndex;
        // otherwise they would start at 0,0.
        moveCursor();
        while (running)
        {
            GameScene.setSoftKeys("确定", null);
            // Frame start time; the sleep at the end of the loop subtracts the elapsed time so
            // that frames stay near 60 ms.
            long start = System.currentTimeMillis();
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, designWidth, designHeight);
            layerManager.paint(graphics, (designWidth - titleSprite.getWidth())
                    >> 1,
                    (designHeight - titleSprite.getHeight())
                    >> 1);
            if (showSelect)
            {
                graphics.drawImage(selectImage, selectX, selectY, Graphics.TOP
                        | Graphics.LEFT);
                int cursorWidth;
                // text.png holds six labels side by side. The clip shows one label-width cell at
                // the cursor, and the image is shifted left by one cell per menuIndex so that
                // label falls inside the clip. For example, with a 240 px image each cell is 40
                // px, and index 2 draws at cursorX - 80.
                graphics.setClip(cursorX, cursorY, cursorWidth = textImage.getWidth()
                        / 6, textImage.getHeight());
                graphics.drawImage(textImage, cursorX - cursorWidth * menuIndex,
                        cursorY, Graphics.TOP | Graphics.LEFT);
                // Restores the full clip. Later drawing, including the particles and the overlays
                // in flushGraphics, would otherwise be cut to the label cell.
                graphics.setClip(0, 0, designWidth, designHeight);
            }
            updateParticles(0, 0, 176, 220, particleCount, offsetX, offsetY);
            drawBottomBar(graphics);
            flushGraphics();
            int keyPressed = getKeyStates();
            // Reading and then clearing makes each press act once, even if the key is still held
            // on the next frame.
            keyStates = 0;
            switch (keyPressed)
            {
            // The raw key code -6 is stored unmapped by keyPressed and selects the entry just as
            // FIRE does.
            case -6:
            case FIRE_PRESSED:
                switch (menuIndex)
                {
                case 0:
                    // 开始游戏
                    GameScene.soundMuted = true;
                    initGameData();
                    Image failImage = loadImage("/images/title/saveupdata.png");
                    drawLoadingBar(1);
                    // A local manager that shadows the field. The field, created in initialize, is
                    // the one that loadUnlocks uses later.
                    SaveManager saveManager = new SaveManager(this, graphics);
                    // A null role id is replaced with an empty string before the record is built,
                    // because SaveData writes it with the other fields.
                    if (gameData.roleId == null)
                    {
                        gameData.roleId = "";
                    }
                    SaveData saveData = new SaveData(gameData.roleId,
                            gameData.gold,
                            gameData.mapId,
                            gameData.mapX,
                            gameData.mapY,
                            gameData.facing,
                            gameData.hp, "");
                    byte[] saveRecord = saveData.toBytes();
                    // Creates each of the three stores only if it is missing, so an existing save
                    // is not overwritten when a new game starts.
                    if (!saveManager.hasIndexStore(false))
                    {
                        saveManager.createIndexStore(true, false);
                    }
                    if (!saveManager.hasSaveStore(false))
                    {
                        saveManager.createSaveStore(gameData, saveRecord, true, false);
                    }
                    if (!saveManager.hasExtraStore(false))
                    {
                        saveManager.createExtraStore(saveManager.buildExtraData(), true);
                    }
                    // Checks all three stores again after creation. If any of them still does not
                    // exist, the game cannot continue, and the app shows the message and closes.
                    if (!(saveManager.hasIndexStore(false)
                            && saveManager.hasSaveStore(false) && saveManager.hasExtraStore(
                                    false)))
                    {
                        // 存档创建失败，提示后退出
                        String[] failText = TextStrings.getSaveFailedText();
                        Graphics g = this.graphics;
                        keyStates = 0;
                        if (failImage != null)
                        {
                            g.drawImage(failImage, 0, 0, 0);
                        }
                        g.setColor(0xffffff);
                        // A white band just large enough for the message lines, starting 27 px
                        // below offsetY, with one pixel of padding above and below the text inside
                        // the red frame.
                        g.fillRect(0, offsetY + 27, designWidth,
                                fontHeight * failText.length + 6);
                        g.setColor(0xAA0000);
                        g.drawRect(-1, offsetY + 28, designWidth + 2,
                                fontHeight * failText.length + 4);
                        for (int i = 0; i < failText.length; i++)
                        {
                            g.drawString(failText[i], designWidth >> 1,
                                    offsetY + 30 + fontHeight * i,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                        flushGraphics();
                        // Blocks until exactly FIRE_PRESSED is latched. Other keys, including -6,
                        // do not dismiss this message.
                        waitForKey(this, FIRE_PRESSED);
                        keyStates = 0;
                        exitApp();
                        break;
                    }
                    // Progress n draws "n0%" and fills n*17 px of the 170 px bar; each step stands
                    // for one stage of scene setup.
                    drawLoadingBar(2);
                    drawLoadingBar(3);
                    // Frees the title sprites and particle arrays before the game scene loads.
                    // stateSprite, buttonSprite and buffer are kept because the scene and
                    // flushGraphics go on using them.
                    releaseImages();
                    drawLoadingBar(4);
                    TileMap.fadeOutMusic(false, 0);
                    drawLoadingBar(5);
                    GameScene gameScene = new GameScene(this, graphics, stateSprite,
                            buffer, gameData);
                    drawLoadingBar(6);
                    // Reads the cleared flags for unlock ids from record 9 of the save store. It
                    // must run after GameScene is built, because it fills the gameData that the
                    // scene holds.
                    loadUnlocks();
                    drawLoadingBar(7);
                    // 滚动画面
                    ScreenEffects.scrollImage("/images/title/story.png");
                    ScreenEffects.flashColor(10, 0x23000000);
                    // 初始化 场景 开始
                    gameScene.runLoop();
                    GameScene.instance = null;
                    // Reloads every title image, sprite and particle array and resets the layer
                    // manager. Without this, the next menu frame would dereference the fields that
                    // releaseImages set to null.
                    initialize();
                    TileMap.fadeOutMusic(false, 0);
                    TileMap.playMusic("2205001.mid", -1);
                    playIntro();
                    break;
                case 1:
                    // 读取记录
                    initGameData();
                    // Replaces the field with a fresh manager and only continues if a save store
                    // exists; otherwise it falls through to the no-save dialog.
                    if ((saveManager = new SaveManager(this, graphics)).hasSaveStore(
                            true))
                    {
                        // Steps the bar through 10% to 90% with 100 ms pauses, giving about one
                        // second of progress before loading.
                        for (int i = 1; i < 10; i++)
                        {
                            drawLoadingBar(i);
                            sleep(100);
                        }
                        GameScene.dialogOpen = true;
                        // 释放 图片
                        releaseImages();
                        TileMap.fadeOutMusic(false, 0);
                        // The store is opened twice: once for readSaveStore and once more for the
                        // record reads below, and only the second handle is closed here.
                        saveManager.readSaveStore(saveManager.openSaveStore());
                        RecordStore store = saveManager.openSaveStore();
                        // The loaders run in record order: position data from record 8, then
                        // cleared flags from 9, scores from 10 and the data blocks from 11 onward,
                        // each into the fresh gameData made by initGameData.
                        loadSave(store, 8);
                        loadClearedFlags(store, 9);
                        loadScores(store, 10);
                        loadSlots(store, 11);
                        SaveManager.closeStore(store);
                        // 读取资源
                        GameScene gameScene2 = new GameScene(this, graphics,
                                stateSprite, buffer, gameData);
                        // 切换场景
                        ScreenEffects.flashDefault(5);
                        gameScene2.runLoop();
                        // 卸载场景
                        GameScene.instance = null;
                        initialize();
                        TileMap.fadeOutMusic(false, 0);
                        TileMap.playMusic("2205001.mid", -1);
                        playIntro();
                        break;
                    }
                    keyStates = 0;
                    // 没有存档时提示
                    showDialog(TextStrings.getNoSaveText(), false);
                    break;
                case 2:
                    // 设置界面
                    SettingsScreen settingsScreen = new SettingsScreen(stateSprite,
                            this, graphics);
                    settingsScreen.runLoop();
                    break;
                case 3:
                    settingsScreen = new SettingsScreen(stateSprite, this,
                            graphics);
                    // Entries 3 and 4 use the same SettingsScreen class but open its colour list
                    // and its text list instead of the main settings loop.
                    settingsScreen.showColorList();
                    break;
                case 4:
                    settingsScreen = new SettingsScreen(stateSprite, this,
                            graphics);
                    settingsScreen.showTextList();
                    break;
                case 5:
                    // 退出程序
                    running = false;
                    break;
                }
                break;
            case UP_PRESSED:
                // Up and down wrap around the six entries, so moving up from 0 goes to 5 and
                // moving down from 5 goes to 0.
                menuIndex--;
                if (menuIndex < 0)
                {
                    menuIndex = 5;
                }
                break;
            case DOWN_PRESSED:
                menuIndex++;
                if (menuIndex > 5)
                {
                    menuIndex = 0;
                }
                break;
            }
            // Runs every frame, so the cursor also jitters while no key is pressed.
            moveCursor();

            // If the frame took longer than 60 ms the argument is zero or negative, and sleep
            // turns it into the 10 ms minimum.
            sleep((int) (60 - (System.currentTimeMillis() - start)));
        }
    }

    // 菜单滚动
    private void moveCursor()
    {
        showSelect = true;
        // Entries are 12 px apart, and the cursor sprite sits 2 px left of the panel at the row of
        // menuIndex.
        stateSprite.setPosition(
                selectX - stateSprite.getWidth() - 2,
                selectY + 12 * menuIndex);
        cursorX = selectX - 1;
        cursorY = selectY + 12 * menuIndex;
        // Because the position is reset each call and then moved by ±1, consecutive frames
        // alternate 2 px apart, which makes the cursor wobble.
        if (cursorFlip)
        {
            cursorFlip = false;
            stateSprite.move(1, 0);
        }
        else
        {
            cursorFlip = true;
            stateSprite.move(-1, 0);
        }
    }

    /**
     * destroyApp is called with true, then notifyDestroyed tells the platform that the MIDlet has
     * ended.
     */
    private static void exitApp()
    {
        RPGMIDlet currentInst = RPGMIDlet.instance;
        currentInst.destroyApp(true);
        currentInst.notifyDestroyed();
    }

    // 去初始化游戏数据
    private void initGameData()
    {
        // Resets the event stop flag and replaces the global inventory, game data and party, so
        // nothing from a previous session carries over.
        EventPage.stopped = false;
        RPGMIDlet.instance.inventory = new current.Inventory();
        gameData = new GameData();
        RPGMIDlet.instance.party = new current.Party();

        // Every new or loaded game starts with heroes 1 to 5 in the party.
        RPGMIDlet.instance.party.addHero(1);
        RPGMIDlet.instance.party.addHero(2);
        RPGMIDlet.instance.party.addHero(3);
        RPGMIDlet.instance.party.addHero(4);
        RPGMIDlet.instance.party.addHero(5);
    }

    // 清理内存
    private void releaseImages()
    {
        // Sets the title-only resources to null and asks for garbage collection. initialize must
        // run before showTitle, runMenu or playIntro draws again, or those fields would be
        // dereferenced while null.
        layerManager = null;
        titleSprite = null;
        selectImage = null;
        textImage = null;
        pushKeySprite = null;
        goldSprite = null;
        frames = null;
        speedY = null;
        speedX = null;
        posX = null;
        posY = null;
        transforms = null;
        System.gc();
    }

    // 播放标题动画
    private void playIntro()
    {
        // Zeroes the shared buffer before the intro, so the scene never receives stale data from a
        // previous session.
        ScreenEffects.fillArray(buffer, 0);
        titleSprite.setPosition((designWidth - titleSprite.getWidth()
                ) >> 1,
                (designHeight - titleSprite.getHeight()
                        ) >> 1);
        // Draws the centred title five times at 200 ms intervals, about one second. No background
        // fill is done, so it paints over whatever is already on screen.
        for (int i = 0; i < 5; i++)
        {
            drawBottomBar(graphics);
            titleSprite.paint(graphics);
            flushGraphics();
            sleep(200);
        }
        // Moved back to 0,0 because the title and menu loops pass the centring offset to
        // layerManager.paint, which would otherwise apply it twice.
        titleSprite.setPosition(0, 0);
    }

    // 初始化粒子数组
    private void initParticles(int max)
    {
        speedY = new int[max];
        speedX = new int[max];
        posX = new int[max];
        posY = new int[max];
        frames = new int[max];
        transforms = new int[max];
        for (int i = 0; i < max; i++)
        {
            // Speeds fall in 1..3, and Math.abs is applied after the modulo so that negative
            // random ints also map into range.
            speedX[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
            speedY[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
            // There is no Math.abs here, so the start x lies between offsetX - 175 and offsetX +
            // 175, and some particles begin left of the field and drift in.
            posX[i] = Viewport.random.nextInt() % 176 + offsetX;
            posY[i] = Math.abs(Viewport.random.nextInt() % 220);
            // Frame 0..4 matches the five columns of gold.png, and 0..7 covers the eight MIDP
            // sprite transform constants.
            frames[i] = Math.abs(Viewport.random.nextInt() % 5);
            transforms[i] = Math.abs(Viewport.random.nextInt() % 8);
        }
    }

    // 更新并绘制粒子
    private void updateParticles(int clipX, int clipY, int clipWidth,
            int clipHeight, int maxParticles, int originX,
            int originY)
    {
        // Each particle moves by its own speed every frame, so all of them drift right and down.
        for (int n = 0; n < maxParticles; n++)
        {
            posY[n] += speedY[n];
            posX[n] += speedX[n];
            // Only leaving the right edge triggers a respawn. The new x and y come from an
            // unsigned-free modulo and can be negative, so the particle re-enters from the left or
            // the top.
            if (posX[n] > 176)
            {
                posX[n] = Viewport.random.nextInt() % 176;
                posY[n] = Viewport.random.nextInt() % 220;
                speedX[n] = Math.abs(Viewport.random.nextInt() % 3) + 1;
                speedY[n] = Math.abs(Viewport.random.nextInt() % 3) + 1;
                frames[n] = Math.abs(Viewport.random.nextInt() % 5);
            }
            // Each frame a particle has an 8 in 200 chance (4%) of a new orientation. Cases 1 to 3
            // also raise both speeds by 1, 2 or 3, and that boost lasts until the next respawn
            // resets the speeds.
            switch (Math.abs(Viewport.random.nextInt() % 200))
            {
            case 0:
                transforms[n] = Sprite.TRANS_NONE;
                break;
            case 1:
                transforms[n] = Sprite.TRANS_MIRROR_ROT180;
                speedX[n]++;
                speedY[n]++;
                break;
            case 2:
                transforms[n] = Sprite.TRANS_MIRROR;
                speedX[n] = speedX[n] + 2;
                speedY[n] = speedY[n] + 2;
                break;
            case 3:
                transforms[n] = Sprite.TRANS_ROT180;
                speedX[n] = speedX[n] + 3;
                speedY[n] = speedY[n] + 3;
                break;
            case 4:
                transforms[n] = Sprite.TRANS_MIRROR_ROT270;
                break;
            case 5:
                transforms[n] = Sprite.TRANS_ROT90;
                break;
            case 6:
                transforms[n] = Sprite.TRANS_ROT270;
                break;
            case 7:
                transforms[n] = Sprite.TRANS_MIRROR_ROT90;
            }
            goldSprite.setTransform(transforms[n]);
            // Positions are relative to the 176x220 field, and originX and originY shift them into
            // the centred area of the design canvas.
            goldSprite.setPosition(posX[n] + originX,
                    posY[n] + originY);
            goldSprite.setFrame(frames[n]);
            goldSprite.paint(graphics);
        }
    }

    // 加载记录数据
    private void loadSave(RecordStore currentFile, int currentSlot)
    {
        // Defaults stand in for any field the stream fails to deliver, because a parse error is
        // only logged and the copy into gameData below still runs.
        SaveData saveData = new SaveData();
        try
        {
            // Always reads record 8, whatever slot is passed.
            byte[] data = currentFile.getRecord(8);
            try
            {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Field order in the record is UTF role id, int gold, five signed bytes (map id,
                // x, y, facing, hp) and a UTF music name. Each byte field therefore holds only
                // values from -128 to 127.
                saveData.roleId = dis.readUTF();
                saveData.gold = dis.readInt();
                saveData.mapId = dis.readByte();
                saveData.mapX = dis.readByte();
                saveData.mapY = dis.readByte();
                saveData.facing = dis.readByte();
                saveData.hp = dis.readByte();
                saveData.musicName = dis.readUTF();
                dis.close();
                bais.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            gameData.roleId = saveData.roleId;
            gameData.mapY = saveData.mapY;
            gameData.gold = saveData.gold;
            gameData.mapId = saveData.mapId;
            gameData.mapX = saveData.mapX;
            gameData.facing = saveData.facing;
            gameData.hp = saveData.hp;
            // The restored music name goes into TileMap, so that the game scene can resume the
            // track that was saved.
            TileMap.currentMusic = saveData.musicName;
        }
        catch (RecordStoreNotOpenException e1)
        {
            e1.printStackTrace();
        }
        catch (InvalidRecordIDException e1)
        {
            e1.printStackTrace();
        }
        catch (RecordStoreException e1)
        {
            e1.printStackTrace();
        }
    }

    // 加载解锁数据
    private void loadUnlocks()
    {
        RecordStore rs;
        // Uses the field saveManager from initialize, not the local one in the new-game branch.
        // Record 9 must already exist, which the store creation earlier in that branch is meant to
        // ensure.
        rs = saveManager.openSaveStore();
        try
        {
            byte[] bArr;
            ByteArrayInputStream bais = new ByteArrayInputStream(
                    bArr = rs.getRecord(9));
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < gameData.cleared.length; i++)
            {
                byte isClear;
                // A zero byte means cleared, but here the flag is set only when the index also
                // appears in unlockIds. For example, with unlockIds {2, 5} and zeros at bytes 2
                // and 3, only cleared[2] becomes true.
                if ((isClear = dis.readByte()) == 0)
                {
                    for (int j = 0; j < gameData.unlockIds.length; j++)
                    {
                        if (i == gameData.unlockIds[j])
                        {
                            gameData.cleared[i] = true;
                        }
                    }
                }
            }

            // The record store is closed after the try, so it is closed even when reading the
            // record fails.
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        SaveManager.closeStore(rs);
    }

    // 加载通关标记
    private void loadClearedFlags(RecordStore currentFile, int currentSlot)
    {
        try
        {
            // Reads one byte per entry of gameData.cleared. Zero marks an entry as cleared, and
            // any other value leaves it as it is; a record shorter than the array ends the loop
            // with a logged exception.
            byte[] data = currentFile.getRecord(9);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < gameData.cleared.length; i++)
            {
                byte isClear;
                if ((isClear = dis.readByte()) == 0)
                {
                    gameData.cleared[i] = true;
                }
            }
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 加载分数
    private void loadScores(RecordStore currentFile, int currentSlot)
    {
        try
        {
            // Record 10 holds one int per entry of gameData.scores, in array order.
            byte[] data = currentFile.getRecord(10);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < gameData.scores.length; i++)
            {
                int score = dis.readInt();
                gameData.scores[i] = score;
            }

            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 加载其他数据
    private void loadSlots(RecordStore currentFile, int currentSlot)
    {
        int load = 0;
        try
        {
            // Block ids without data are skipped and do not use up a record, so the records are
            // numbered only across the non-null blocks. For example, ids whose blocks are null, A
            // and B read A from record 11 and B from 12.
            for (int i = 0; i < gameData.dataIds.length; i++)
            {
                byte[] data = gameData.getDataBlock(gameData.dataIds[i]);
                if (data != null)
                {
                    byte[] record;
                    record = currentFile.getRecord(load + 11);
                    // Copies into the existing block array in place, so the data reaches gameData
                    // without reassignment. A record shorter than the block throws, and the single
                    // try then skips every remaining block.
                    for (int j = 0; j < data.length; j++)
                    {
                        data[j] = record[j];
                    }
                    load++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void drawBottomBar(Graphics g)
    {
        g.setColor(0, 0, 0);
        // Covers the strip between designHeight and screenHeight, which is empty whenever the two
        // are equal, as initialize sets them.
        g.fillRect(0, designHeight, screenWidth, screenHeight - designHeight);
    }

    public static Image loadImage(String filename)
    {
        try
        {
            // Returns null on any failure, and callers that dereference the result need the image
            // to exist.
            return Image.createImage(filename);
        }
        catch (Exception e)
        {
            System.out.println("加载图片" + filename + "错误");
        }
        return null;
    }

    private static Sprite loadSprite(String imageName, int cols, int rows)
    {
        Image image = loadImage(imageName);
        // Frames are image width divided by cols at full image height. A null image from loadImage
        // makes getWidth throw here.
        return new Sprite(image, image.getWidth() / cols,
                image.getHeight());
    }

    // 清空按键状态
    public static void clearKeys()
    {
        keyStates = 0;
    }

    // 等待按键状态
    public static void waitForKey(GameCanvas canvas, int key)
    {
        // Clears first so that a key already latched does not count, then waits for exactly that
        // state value. For a TitleCanvas the polling reads the shared keyStates through its
        // override.
        keyStates = 0;
        while (canvas.getKeyStates() != key)
        {
            sleep(100);
        }
    }

    // 延迟
    public static void sleep(int millis)
    {
        try
        {
            // Enforces a 10 ms minimum, so zero or negative delays still yield the thread.
            if (millis > 10)
            {
                Thread.sleep(millis);
            }
            else
            {
                Thread.sleep(10);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void fillScreen(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, designWidth, designHeight);
    }

    public final void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        // -6 and -7 are stored as raw codes, which is what the menu and showDialog compare
        // against. All other keys are mapped to GameCanvas bit flags.
        if (keyCode != -6 && keyCode != -7)
        {
            // Keys 7, 9, star and pound map to GAME_A to GAME_D. Keys 1 and 3 are stored as their
            // Canvas key codes 49 and 51 instead of bit flags.
            if (keyCode == Canvas.KEY_NUM7)
            {
                // 特殊按键记录
                keyStates = GAME_A_PRESSED;
            }
            else if (keyCode == Canvas.KEY_NUM9)
            {
                // 特殊按键记录
                keyStates = GAME_B_PRESSED;
            }
            else if (keyCode == Canvas.KEY_STAR)
            {
                // 特殊按键记录
                keyStates = GAME_C_PRESSED;
            }
            else if (keyCode == Canvas.KEY_POUND)
            {
                // 特殊按键记录
                keyStates = GAME_D_PRESSED;
            }
            else if (keyCode == Canvas.KEY_NUM1)
            {
                // 特殊按键记录
                // 1的按键状态
                keyStates = Canvas.KEY_NUM1;
            }
            else if (keyCode == Canvas.KEY_NUM3)
            {
                // 特殊按键记录
                // 3的按键状态
                keyStates = Canvas.KEY_NUM3;
            }
            else
            {
                try
                {
                    // getGameAction can throw for codes the device does not map, and the catch
                    // then clears the state.
                    switch (getGameAction(keyCode))
                    {
                    case UP:
                        keyStates = UP_PRESSED;
                        break;
                    case DOWN:
                        keyStates = DOWN_PRESSED;
                        break;
                    case LEFT:
                        keyStates = LEFT_PRESSED;
                        break;
                    case RIGHT:
                        keyStates = RIGHT_PRESSED;
                        break;
                    case FIRE:
                        keyStates = FIRE_PRESSED;
                        // FIRE returns after latching its state, and other unmapped actions return
                        // with keyStates left as it was.
                        return;
                    default:
                        return;
                    }
                }
                catch (Exception e)
                {
                    keyStates = 0;
                }
            }
        }
        else
        {
            keyStates = keyCode;
        }
    }

    // 释放按键直接清零
    public final void keyReleased(int keyCode)
    {
        // Clears only when the key that was last pressed is released. Releasing an older key while
        // a newer one is held does not drop the newer state.
        if (keyCode == lastKey)
        {
            lastKey = 0;
            keyStates = 0;
        }
    }

    // 获取按键状态
    public final int getKeyStates()
    {
        // Replaces GameCanvas polling with the latched value, so every loop here and waitForKey
        // sees the state set by keyPressed.
        return keyStates;
    }

    public final void hideNotify()
    {
        try
        {
            // When the canvas is hidden, the music, sound and battle players are stopped, closed
            // and set to null so that no audio keeps playing. showNotify starts playback again.
            if (TileMap.bgm != null)
            {
                TileMap.bgm.stop();
                TileMap.bgm.deallocate();
                TileMap.bgm.close();
                TileMap.bgm = null;
            }
            if (TileMap.sfx != null)
            {
                TileMap.sfx.stop();
                TileMap.sfx.deallocate();
                TileMap.sfx.close();
                TileMap.sfx = null;
            }
            if (EffectConfig.player != null)
            {
                EffectConfig.player.stop();
                EffectConfig.player.close();
                EffectConfig.player = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 恢复显示时播放对应音乐
    public final void showNotify()
    {
        // Matches by reference to decide which player to restart: TileMap music, the TileMap sound
        // or the EffectConfig battle track, each looped with -1. If nothing matches, no audio is
        // resumed.
        if (currentMusic == TileMap.currentMusic)
        {
            TileMap.playMusic(currentMusic, -1);
        }
        else if (currentMusic == TileMap.currentSfx)
        {
            TileMap.playSound(currentMusic, -1);
        }
        else if (currentMusic == EffectConfig.battleMusic)
        {
            EffectConfig.play(currentMusic, -1);
        }
    }

    // 切割成正确的字符串 并且换行 配合\n 使用
    public static String[] splitText(String text, Font labelFont, int width)
    {
        // A null text or font gives a single line that carries the marker text, rather than
        // throwing.
        if (text == null || labelFont == null)
        {
            return new String[]
                { "BUG split: " + text };
        }
        // Inserts a line break wherever the width would be exceeded. Each char is counted as its
        // width plus 1 px. breaksAdded shifts insert positions by the breaks already added.
        StringBuffer sb = new StringBuffer(text);
        int textSize = 0, lineCount = 0, breaksAdded = 0;
        char chars[];
        // Worked example: width 10 with 4 px chars costs 5 each. "abc" reaches 5, then 10, then 15
        // > 10 at c, so a break goes before c, textSize restarts at 5, and the result is "ab" and
        // "c".
        for (int i = 0, max = (chars = text.toCharArray()).length; i < max;
                i++)
        {
            if (chars[i] == '\n')
            {
                // Explicit newlines reset the running width and count as a line. Since they are
                // already in the buffer, they need no insertion.
                lineCount++;
                textSize = 0;
            }
            else
            {
                textSize += labelFont.charWidth(chars[i]) + 1;
                if (textSize > width)
                {
                    lineCount++;
                    // The overflowing char starts the next line, so its width becomes the new
                    // running total.
                    textSize = labelFont.charWidth(chars[i]) + 1;
                    sb.insert(breaksAdded + i, '\n');
                    breaksAdded++;
                }
            }

        }
        // Counts the last line and adds a closing newline, so splitLines finds a terminator for
        // every line.
        lineCount++;
        sb.append('\n');
        return splitLines(sb.toString(), '\n', lineCount);
    }

    private static String[] splitLines(String str, char split, int lineCount)
    {
        String[] stringArr;
        // With a positive count given, the string is cut into that many lines. A count of zero or
        // less is replaced by the number of newlines plus one.
        if (lineCount <= 0)
        {
            int i = -1;
            lineCount = 1;
            while ((i = str.indexOf('\n', i + 1)) >= 0)
            {
                lineCount++;
            }
            if (lineCount < 0)
            {
                return new String[]
                    { str };
            }
        }
        stringArr = new String[lineCount];
        // Cuts at each newline in turn. If fewer breaks remain than slots, the remaining slots all
        // receive the leftover text.
        for (int i = 0, k; i < lineCount; i++)
        {
            if ((k = str.indexOf('\n')) == -1)
            {
                stringArr[i] = str;
            }
            else
            {
                stringArr[i] = str.substring(0, k);
                str = str.substring(k + 1);
            }
        }
        return stringArr;
    }

    // 显示对话框
    public final boolean showDialog(String Text, boolean yesno)
    {
        // Saves the caller's clip so that each return can restore it after the dialog drew with
        // the full-screen clip.
        int originClipX = graphics.getClipX();
        int originClipY = graphics.getClipY();
        int originClipWidth = graphics.getClipWidth();
        int originClipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, designWidth, designHeight);
        // Flushes once with empty text, which draws a one-line blank box, then after 100 ms
        // flushes again with the real text and choice mode.
        dialogText = "";
        dialogChoice = false;
        flushGraphics();
        sleep(100);// 休眠100
        // draw dialog
        dialogText = Text;
        dialogChoice = yesno;// 两个选项结果
        flushGraphics();
        // Clears the key that opened the dialog so it cannot dismiss the dialog at once.
        keyStates = 0;
        // 获得按键等待
        while (true)
        {
            int key = getKeyStates();
            keyStates = 0;
            if (dialogChoice)
            {
                // In yes/no mode only -6 (yes) and -7 (no) end the wait, and every other key is
                // ignored.
                if (key == -6)
                {
                    dialogText = null;
                    graphics.setClip(originClipX, originClipY, originClipWidth,
                            originClipHeight);
                    return true;
                }
                if (key == -7)
                {
                    dialogText = null;
                    graphics.setClip(originClipX, originClipY, originClipWidth,
                            originClipHeight);
                    return false;
                }
                sleep(70);// 休眠70
            }
            else if ((GameScene.soundMuted || GameScene.dialogOpen) ? (key
                    != -6 && key != FIRE_PRESSED) : (key == 0))
            {
                sleep(70);
            }
            else
            {
                dialogText = null;
                graphics.setClip(originClipX, originClipY, originClipWidth,
                        originClipHeight);
                return false;
            }
        }
    }

    public final void flushGraphics()
    {
        int dialogY;
        if (dialogText != null)
        {
            Font normalFont = Font.getDefaultFont();
            graphics.setFont(normalFont);

            String[] dialogLines;
            // Wraps to the design width minus 20, leaving margin for the 5 px left indent.
            dialogLines = splitText(dialogText, normalFont,
                    designWidth - 20);
            // Each line takes the font height plus 1, with two extra lines when yes/no labels are
            // shown, plus 5 px padding. For example, with two lines, no choice and a 15 px font,
            // the box is 2*16+5 = 37 px tall, centred at designHeight/2 - 18.
            int dialogHeight = (dialogLines.length + (dialogChoice ? 2 : 0)) * (
                    normalFont.getHeight() + 1) + 5;

            dialogY = ((designHeight >> 1) - (dialogHeight >> 1));
            int lineY = dialogY + 3;
            graphics.setColor(0xA89F91);
            graphics.fillRect(0, dialogY, designWidth, dialogHeight);
            graphics.setColor(0x97595A);
            // The outline starts at -1 and is 2 px wider than the screen, so only its top and
            // bottom edges are visible.
            graphics.drawRect(-1, dialogY + 1, designWidth + 2,
                    dialogHeight - 3);
            graphics.setColor(0xffffff);
            for (int i = 0; i < dialogLines.length; i++)
            {
                graphics.drawString(dialogLines[i], 5, lineY,
                        Graphics.TOP | Graphics.LEFT);
                lineY += normalFont.getHeight() + 1;
            }
            if (dialogChoice)
            {
                graphics.drawString("是", 5, (dialogY + dialogHeight) - 6,
                        Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("否", designWidth - 5,
                        (dialogY + dialogHeight) - 6, Graphics.BOTTOM | Graphics.RIGHT);
            }
            // Switches back to the small font so that later drawing is not left in the dialog's
            // default font.
            graphics.setFont(font);
        }
        // softkeys 底部功能键设置是否存在
        if (GameScene.leftSoftKey != null && !"".equals(GameScene.leftSoftKey))
        {
            // Labels are compared with ==, so only the same String instance matches; equal
            // literals are interned and therefore match. An unmatched label keeps the frame from
            // the last draw.
            if (GameScene.leftSoftKey == "菜单")
            {
                buttonSprite.setFrame(0);
            }
            else if (GameScene.leftSoftKey == "确定")
            {
                buttonSprite.setFrame(1);
            }
            else if (GameScene.leftSoftKey == "返回")
            {
                buttonSprite.setFrame(3);
            }
            buttonSprite.setPosition(0 + 1,
                    designHeight - buttonSprite.getHeight() - 1);
            buttonSprite.paint(graphics);
        }
        if (GameScene.rightSoftKey != null && !"".equals(GameScene.rightSoftKey))
        {
            if (GameScene.rightSoftKey == "菜单")
            {
                buttonSprite.setFrame(0);
            }
            else if (GameScene.rightSoftKey == "确定")
            {
                buttonSprite.setFrame(1);
            }
            else if (GameScene.rightSoftKey == "返回")
            {
                buttonSprite.setFrame(3);
            }
            buttonSprite.setPosition(
                    designWidth - buttonSprite.getWidth()
                            - 1, designHeight
                            - buttonSprite.getHeight() - 1
                    );
            buttonSprite.paint(graphics);
        }
        // Every flush in the class goes through this override, so the dialog and the softkey
        // buttons are redrawn on top of each frame before it reaches the screen.
        super.flushGraphics();
    }

    // 绘制加载进度条
    private void drawLoadingBar(int progress)
    {
        // Clears both softkey labels, so flushGraphics draws no buttons over the loading screen.
        GameScene.setSoftKeys(null, null);
        graphics.setClip(0, 0, designWidth, designHeight);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, designWidth, designHeight);
        graphics.setColor(0xE8CA6E);
        graphics.drawString(progress + "0%",
                (designWidth / 2),
                ((designHeight / 2) - lineHeight),
                Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(0x483A0E);
        graphics.drawRect(offsetX, (designHeight / 2), 170,
                7);
        graphics.setColor(0x560F0F);
        graphics.fillRect(offsetX, (designHeight / 2), 170,
                7);
        graphics.setColor(0xE8CA6E);
        // Fills progress*17 px of the 170 px bar, in step with the "n0%" text. For example,
        // progress 7 gives 119 px and "70%", and progress 10 fills the whole bar.
        graphics.fillRect(offsetX, (designHeight / 2),
                progress * 17,
                7);
        flushGraphics();
    }

}
