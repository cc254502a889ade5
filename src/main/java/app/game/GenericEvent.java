package app.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Every other command (state = its type). Record: bool flag, int num, int num2, int kind, int low,
 * int high, UTF text; each command reads the fields its case in EventPage.runCommands names.
 * Images of pictures, foregrounds, weather and animations are under /images/showimage/.
 */
final class GenericEvent extends ScreenEffects {
    boolean flag;
    int num;
    int num2;
    int kind;
    int low;
    int high;
    String text;

    GenericEvent(DataInputStream in, byte type) throws IOException {
        state = type;
        flag = in.readBoolean();
        num = in.readInt();
        num2 = in.readInt();
        kind = in.readInt();
        low = in.readInt();
        high = in.readInt();
        text = in.readUTF();
    }

    /** 14: plays the sound effect text, num times. */
    void playSound() {
        TileMap.playSound(text, num);
    }

    /** 18: shows (flag) or hides the owner's sprite. */
    void applyTo(MapSprite sprite) {
        // Keeps the sprite's own visible field and the layer visibility in step.
        sprite.visible = flag;
        sprite.setVisible(flag);
    }

    /** 22 with num 1: scrolls the picture text up the screen. */
    void playIntro() {
        ScreenEffects.scrollImage("/images/showimage/" + text);
    }

    /** 23: the foreground picture text, drawn over the map at (num, num2) of the screen. */
    void executeScene() {
        LayerManager layers = new LayerManager();
        // Replaces any earlier foreground; layerX and layerY are screen pixels, so it does not
        // scroll with the camera.
        layers.append(new Sprite(image()));
        GameScene.instance.foreground = layers;
        GameScene.instance.layerX = num + TitleCanvas.offsetX;
        GameScene.instance.layerY = num2 + TitleCanvas.offsetY;
    }

    /**
     * 24: weather num (1 rain, 2 snow, 3 snow blown right) of num2 particles falling kind pixels a
     * frame; text holds three particle frames side by side.
     */
    void executeEffect() {
        GameScene scene = GameScene.instance;
        // Rain and snow share one sprite cut into three frames; drawWeather picks the look by
        // effectMode.
        scene.rainSprite = scene.snowSprite = frames(3);
        scene.particleCount = num2;
        scene.windSpeed = kind;
        // Sized num2 because drawWeather indexes them up to particleCount, set to the same num2.
        scene.posX = new int[num2];
        scene.posY = new int[num2];
        scene.velocityX = new int[num2];
        scene.velocityY = new int[num2];
        scene.particleFrames = new int[num2];
        for (int i = 0; i < num2; i++) {
            // Particles start anywhere on the map; a map width or height of 0 throws
            // ArithmeticException here.
            scene.posX[i] = Math.abs(Viewport.random.nextInt() % scene.tileMap.width);
            scene.posY[i] = Math.abs(Viewport.random.nextInt() % scene.tileMap.height);
            // kind is the starting fall speed, and through windSpeed also the speed after a
            // respawn in modes 2 and 3; mode 1 respawns at 1 to 3.
            scene.velocityX[i] = kind;
            scene.velocityY[i] = 1;
            scene.particleFrames[i] = i % 3;
        }
        // Weather is drawn only once the mode is nonzero.
        scene.effectMode = num;
    }

    /** 25: a cut to the colour num for num2 ms, then back to the map. */
    void executeTransition() {
        TitleCanvas.fillScreen(GameScene.instance.graphics, num);
        GameScene.instance.flushCanvas();
        // Holds the game thread for num2 ms with the colour on screen.
        TitleCanvas.sleep(num2);
        GameScene.instance.renderFrame();
    }

    /** 26: loops the kind frames of text at map pixel (num, num2), low ms a frame. */
    void executeAnimation() {
        GameScene scene = GameScene.instance;
        scene.effect = frames(kind);
        // Every frame gets the same delay; drawScene divides it by 30 and counts paints, so low
        // 120 shows each frame for six paints.
        scene.effectFrameDelays = new int[kind];
        for (int i = 0; i < kind; i++) {
            scene.effectFrameDelays[i] = low;
        }
        // Map pixels: drawScene adds the camera each frame, so the animation scrolls with the map.
        scene.effectX = num;
        scene.effectY = num2;
        scene.effectTick = 0;
        scene.effectActive = true;
    }

    /** 27: plays the kind frames of text once at (num, num2) of the screen, low ms a frame. */
    void executeSequence() {
        Sprite sprite = frames(kind);
        // Screen pixels, not map: only the screen offset is added.
        sprite.setPosition(num + TitleCanvas.offsetX, num2 + TitleCanvas.offsetY);
        for (int i = 0; i < kind; i++) {
            sprite.setFrame(i);
            TitleCanvas.fillScreen(GameScene.instance.graphics, 0xFFFFFF);
            GameScene.instance.drawScene();
            sprite.paint(GameScene.instance.graphics);
            GameScene.instance.flushCanvas();
            TitleCanvas.sleep(low);
        }
    }

    private Image image() {
        return GameScene.instance.loadCachedImage("/images/showimage/" + text);
    }

    private Sprite frames(int count) {
        Image img = image();
        // Frames lie side by side across the image: a 96-pixel-wide image with count 3 gives
        // 32-pixel frames.
        return new Sprite(img, img.getWidth() / count, img.getHeight());
    }

    /** 33: drops the picture, the foreground, the weather and the frame animation. */
    static void resetScene() {
        // The weather arrays and sprites stay allocated; effectMode 0 alone stops drawWeather from
        // using them.
        GameScene.instance.overlay = null;
        GameScene.instance.foreground = null;
        GameScene.instance.effectMode = 0;
        GameScene.instance.effect = null;
        GameScene.instance.effectActive = false;
    }

    /** The save point's screens: the lines over bg until a key is pressed. */
    static void drawTitleText(Image bg, String[] lines) {
        Graphics g = GameScene.instance.graphics;
        GameScene.instance.clearKeys();
        g.drawImage(bg, TitleCanvas.offsetX, TitleCanvas.offsetY, 0);
        g.setColor(255, 255, 255);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 4 + TitleCanvas.offsetX, TitleCanvas.offsetY + 30 + TitleCanvas.fontHeight * i, 0);
        }
        GameScene.instance.flushCanvas();
        // Keys are cleared before the wait so a key already held does not end it, and after so the
        // closing press is not read again.
        while (GameScene.instance.readKeys() == 0) {
            TitleCanvas.sleep(50);
        }
        GameScene.instance.clearKeys();
    }
}
