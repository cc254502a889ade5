/*
 * Runs the map exploration screen. The constructor loads the dialog frame images, builds the tile
 * map and hero from GameData, centers the camera and starts the map music. runLoop then repeats a
 * cycle: it renders a frame, turns queued automatic steps or key states into hero moves or
 * interactions, updates every map object, and sleeps to pace each frame at about 33 ms. Drawing
 * layers the tile map, an optional animated effect, the overlay, the foreground layer, weather
 * particles and the bottom bar, offset by cameraX and cameraY. The live scene is published in the
 * static instance field, which several methods read in place of this; showConfirmDialog clears
 * running to end the loop.
 */
package app.game;

import current.RPGMIDlet;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import layout.StatusScreen;

public final class GameScene {

	/**
	 * Set by the constructor. showGameOver, showConfirmDialog, loadCachedImage, saveGame and the
	 * FIRE branch of runLoop read it instead of this, so it must point at the running scene.
	 */
	public static GameScene instance;

	/**
	 * Labels written by setSoftKeys; runLoop resets them on every pass and the dialogs change them
	 * while open.
	 */
	public static String leftSoftKey = null;
	public static String rightSoftKey = null;

	/**
	 * If this is set during an update pass, runLoop clears it and runs exactly one more
	 * updateObjects pass.
	 */
	boolean repaintPending;

	int cx = 58;

	int cy = 60;

	int col = 39;

	public int defaultFlashColor = 0x70000000;

	public boolean skipMessageWaits = false;

	/**
	 * The runLoop condition; in this class only showConfirmDialog clears it.
	 */
	private boolean running = true;

	public GameData config;

	TileMap tileMap;

	Hero hero;

	Graphics graphics;

	GameCanvas canvas;

	Image speakFrame;

	Image speakWait;

	/**
	 * Top of the dialog frame, chosen by layoutText.
	 */
	int textTop;

	/**
	 * Baselines of three text lines, one font height apart, starting 5 pixels below textTop.
	 */
	int lineOneY;

	int lineTwoY;

	int lineThreeY;

	boolean visible = true;

	/**
	 * Images keyed by resource path; loadCachedImage fills it and releaseResources empties it.
	 */
	private Hashtable imageCache = new Hashtable();

	/**
	 * Offsets added to map coordinates when painting; the centerCamera methods keep them at or
	 * below zero.
	 */
	int cameraX, cameraY;

	Sprite overlay;

	boolean inputEnabled = true;

	boolean canExit = true;

	int[] mapCells;

	int[] lineBuffer;

	LayerManager foreground;

	int layerY;

	int layerX;

	Sprite effect;

	/**
	 * Per-frame delays for effect, indexed by its current frame; drawScene turns them into frame
	 * counts.
	 */
	int[] effectFrameDelays;

	boolean effectActive;

	int effectTick;

	int effectX, effectY;

	/**
	 * Selects the weather in drawWeather: 1 uses rainSprite, 2 and 3 use snowSprite, and any other
	 * value draws nothing.
	 */
	int effectMode;

	/**
	 * Number of particles drawWeather animates, so the particle arrays must hold at least this
	 * many entries.
	 */
	int particleCount;

	Sprite rainSprite;

	Sprite snowSprite;

	/**
	 * The particle arrays are shared by the weather modes and the game-over gold animation, which
	 * reallocates them. In the weather code velocityX holds the fall speed, and velocityY holds a
	 * sway counter or, at index 0, the sideways drift.
	 */
	int[] particleFrames;

	int[] velocityY;

	int[] velocityX;

	int[] posX;

	int[] posY;

	private Sprite goldSprite;

	private int[] transforms;

	/**
	 * Fall speed given to a respawned particle in weather modes 2 and 3.
	 */
	int windSpeed;

	/**
	 * Holds the last frame's sleep time, or the elapsed work time when the frame ran over budget.
	 */
	private int frameSleepMs;

	Sprite avatar;

	DataInputStream textStream;

	public static boolean soundMuted = false;

	public static boolean dialogOpen = false;

	public static void setSoftKeys(String left, String right) {
		leftSoftKey = left;
		rightSoftKey = right;
	}

	/**
	 * speakFrame and speakWait are loaded before layoutText runs. Both hp and maxHp come from
	 * config.hp, so the hero starts at full health. The text stream opened for the map is closed
	 * again before the constructor returns.
	 */
	GameScene(GameCanvas canvas, Graphics graphics, Sprite avatar, int[] lineBuffer, GameData config) {
		// PNG signature and IEND chunk bytes
		byte[] pngHeader = {-119, 80, 78, 71, 13, 10, 26, 10};
		byte[] pngTrailer = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
		GameScene.instance = this;
		this.canvas = canvas;
		this.graphics = graphics;
		this.avatar = avatar;
		this.lineBuffer = lineBuffer;
		this.config = config;
		// Clears the screen with color 0 and shows it before any resource is loaded.
		TitleCanvas.fillScreen(this.graphics, 0);
		this.canvas.flushGraphics();
		Viewport.manEmptyImage = TitleCanvas.loadImage("/images/man/manempty.png");
		speakFrame = TitleCanvas.loadImage("/images/title/speakframe.png");
		speakWait = TitleCanvas.loadImage("/images/title/speakwait.png");
		this.layoutText(0);
		this.textStream = this.openTextStream(this.config.mapId);
		// The map must be built before the hero, which is given the tile map, and the hero must be
		// placed before centerCamera reads its position.
		this.tileMap = new TileMap(this.config.mapId);
		this.tileMap.pad = this.config.loadPad(this.config.mapId);
		this.hero = new Hero(this.tileMap, this.config.roleId);
		this.hero.setFrame(this.config.facing);
		this.hero.setHp(this.config.hp);
		this.hero.maxHp = this.config.hp;
		this.hero.money = this.config.gold;
		this.hero.setCell(this.config.mapX, this.config.mapY);
		this.hero.setDirection(this.config.facing);
		this.centerCamera();
		this.updateEntities();
		TileMap.playMusic(TileMap.currentMusic, -1);
		try {
			this.textStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.textStream = null;
	}

	/**
	 * Wraps the resource /text/<textId>; the caller owns the stream and must close it, as the
	 * constructor does.
	 */
	final DataInputStream openTextStream(int textId) {
		return new DataInputStream(this.getClass().getResourceAsStream(
				"/text/" + textId));
	}

	/**
	 * Places the dialog frame within a 220-pixel-tall area. Alignment 0 puts it at the top, 1
	 * centers it and 2 puts it at the bottom, all shifted by offsetY; other values keep the top.
	 * For example, a 60-pixel frame with offsetY 0 gives 80 for alignment 1 and 160 for alignment
	 * 2.
	 */
	final void layoutText(int alignment) {
		this.textTop = TitleCanvas.offsetY;
		switch (alignment) {
		case 0:
			this.textTop = TitleCanvas.offsetY;
			break;
		case 1:
			this.textTop = (220 - this.speakFrame.getHeight())
					/ 2 + TitleCanvas.offsetY;
			break;
		case 2:
			this.textTop = 220 + TitleCanvas.offsetY
					- this.speakFrame.getHeight();
			break;
		}

		// With fontHeight 16 and textTop 80, the three lines fall at 85, 101 and 117.
		this.lineOneY = 0 * TitleCanvas.fontHeight + 5 + this.textTop;
		this.lineTwoY = 1 * TitleCanvas.fontHeight + 5 + this.textTop;
		this.lineThreeY = 2 * TitleCanvas.fontHeight + 5 + this.textTop;
	}

	/**
	 * Clears to color 0xFFFFFF, draws every layer, then pushes the off-screen buffer to the
	 * display.
	 */
	public final void renderFrame() {
		TitleCanvas.fillScreen(this.graphics, 0xFFFFFF);
		this.drawScene();
		this.canvas.flushGraphics();
	}

	public final void drawScene() {
		this.tileMap.paint(this.graphics, this.cameraX, this.cameraY);
		// Map 81 also gets a background image drawn over the tiles at 0,0, with no camera offset.
		if (TileMap.mapId == 81) {
			Image image = TitleCanvas.loadImage("/images/map/map81_bg.png");
			this.graphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (effect != null && effectActive && effectFrameDelays != null) {
			// effectX and effectY are shifted by the camera, so they are map coordinates.
			effect.setPosition(effectX + cameraX, effectY + cameraY);
			effect.paint(graphics);
			// A frame's delay is divided by 30 and compared with effectTick, which counts painted
			// frames. For example, a delay of 120 advances the frame after the timer passes 4.
			if (effectFrameDelays[effect.getFrame()] / 30 < effectTick) {
				effectTick = 0;
				effect.nextFrame();
			} else {
				effectTick++;
			}
		}
		if (overlay != null) {
			overlay.paint(graphics);
		}
		if (foreground != null) {
			foreground.paint(graphics, layerX, layerY);
		}
		// The weather area is the whole map, shifted by the camera.
		drawWeather(TitleCanvas.offsetX, TitleCanvas.offsetY, this.tileMap.width,
				this.tileMap.height, particleCount, graphics, cameraX, cameraY, true);
		TitleCanvas.drawBottomBar(graphics);
	}

	final void centerCamera() {
		centerCameraY();
		centerCameraX();
	}

	final void centerCameraY() {
		// Example: designHeight 220, hero Y 300 and map height 640 give 110 - 300 - 16 = -206,
		// which lies inside the clamp range of -420 to 0. Near the top of the map a positive
		// result is clamped to 0.
		this.cameraY = TitleCanvas.designHeight / 2 - this.hero.getY() - 16;
		this.cameraY = Math.min(this.cameraY, 0);
		this.cameraY = Math.max(this.cameraY, TitleCanvas.designHeight
				- this.tileMap.height);
	}

	final void centerCameraX() {
		this.cameraX = TitleCanvas.designWidth / 2 - this.hero.getX() - 16;
		this.cameraX = Math.min(this.cameraX, 0);
		this.cameraX = Math.max(this.cameraX, TitleCanvas.designWidth
				- this.tileMap.width);
	}

	/**
	 * Each pass renders before it reads input, so a move appears on the next frame. Automatic
	 * steps take priority over keys: at most one runs per pass, checked up, down, left, right in
	 * that order, and finishAutoStep follows it. Key states are matched as exact values, so two
	 * keys held together fall to default and stop the hero.
	 */
	final void runLoop() {
		// main game loop
		long beforeTime = 0;
		long afterTime = 0;
		long elapsedTime = 0;
		while (running) {
			beforeTime = System.currentTimeMillis();
			setSoftKeys("菜单", "");
			this.renderFrame();
			if (this.inputEnabled) {
				if (this.hero.autoUp) {
					this.hero.moveUp();
					this.hero.finishAutoStep();
				} else if (this.hero.autoDown) {
					this.hero.moveDown();
					this.hero.finishAutoStep();
				} else if (this.hero.autoLeft) {
					this.hero.moveLeft();
					this.hero.finishAutoStep();
				} else if (this.hero.autoRight) {
					this.hero.moveRight();
					this.hero.finishAutoStep();
				} else {
					// Cleared on every pass that reads keys; only the FIRE branch that drops a
					// target sets it again.
					this.hero.idle = false;
					switch (this.canvas.getKeyStates()) {
					// The key-state value -6 is handled the same as the GAME_C_PRESSED bit; both
					// open the status screen, and only when canExit is set.
					case -6:
					case GameCanvas.GAME_C_PRESSED:
						if (this.canExit) {
							// The frame is repainted with the new soft keys before show blocks.
							// After show returns, any cutscene it produced is triggered, keys are
							// cleared, and the inventory image cache is emptied before a garbage
							// collection.
							StatusScreen status = new StatusScreen(this.canvas, this.graphics);
							TitleCanvas.clearKeys();
							setSoftKeys("确定", "返回");
							this.renderFrame();
							status.show();
							if (status.cutscene != null) {
								status.cutscene.triggerAuto();
							}
							TitleCanvas.clearKeys();
							RPGMIDlet.instance.inventory.itemCache.clear();
							System.gc();
						}
						break;
					case GameCanvas.UP_PRESSED:
						this.hero.moveUp();
						break;
					case GameCanvas.LEFT_PRESSED:
						this.hero.moveLeft();
						break;
					case GameCanvas.RIGHT_PRESSED:
						this.hero.moveRight();
						break;
					case GameCanvas.DOWN_PRESSED:
						this.hero.moveDown();
						break;
					case GameCanvas.FIRE_PRESSED: {
						// look for an interactive object on the tile the hero faces
						int index = 0;
						ObjectGroup object;
						search: while (true) {
							if (index >= this.hero.map.objects.size()) {
								object = null;
								break;
							}
							ObjectGroup candidate;
							if ((candidate = (ObjectGroup) this.hero.map.objects.elementAt(index)).sprite.interactive) {
								switch (this.hero.direction) {
								case 0:
									if (candidate.sprite.cellY == this.hero.cellY + 1 && candidate.sprite.cellX == this.hero.cellX) {
										this.hero.talkDown = true;
										object = candidate;
										break search;
									}
									break;
								case 3:
									if (candidate.sprite.cellY == this.hero.cellY - 1 && candidate.sprite.cellX == this.hero.cellX) {
										this.hero.talkUp = true;
										object = candidate;
										break search;
									}
									break;
								case 6:
									if (candidate.sprite.cellX == this.hero.cellX - 1 && candidate.sprite.cellY == this.hero.cellY) {
										this.hero.talkLeft = true;
										object = candidate;
										break search;
									}
									break;
								case 9:
									if (candidate.sprite.cellX == this.hero.cellX + 1 && candidate.sprite.cellY == this.hero.cellY) {
										this.hero.talkRight = true;
										object = candidate;
										break search;
									}
									break;
								default:
									break;
								}
							}
							index++;
						}

						// FIRE toggles. With no target, a found object becomes the target;
						// otherwise, or if nothing was found, the target and all talk flags are
						// cleared and idle is set.
						if (this.hero.target == null && object != null) {
							this.hero.target = object;
						} else {
							this.hero.target = null;
							this.hero.talkUp = false;
							this.hero.talkDown = false;
							this.hero.talkLeft = false;
							this.hero.talkRight = false;
							this.hero.idle = true;
						}
						// Waits until all keys are released, so one press is handled once.
						while (instance.canvas.getKeyStates() != 0) {
							;
						}
						break;
					}
					// Also reached when no key is held.
					default:
						this.hero.stopMoving();
						break;
					}
				}
			}
			do {
				updateObjects();
			} while (repaintPending ? !(repaintPending = false) : false);
			afterTime = System.currentTimeMillis();
			elapsedTime = afterTime - beforeTime;
			// If more than 10 ms of the 33 ms budget remain, the rest is slept; otherwise a fixed
			// 10 ms is slept. For example, 12 ms of work sleeps 21 ms, while 25 ms of work leaves
			// 8 ms and so sleeps 10.
			long frameMs = 33;

			if (10L < frameMs - elapsedTime) {
				frameSleepMs = (int) (frameMs - elapsedTime);
				TitleCanvas.sleep(frameSleepMs);
			} else {
				frameSleepMs = (int) elapsedTime;
				TitleCanvas.sleep(10);
			}
		}
		ScreenEffects.blinkSilently(5);
		TitleCanvas.sleep(100);
	}

	/**
	 * Passes false to each object's update; the constructor uses this once, while runLoop's
	 * updateObjects passes true.
	 */
	final void updateEntities() {
		for (int i = 0; i < this.tileMap.objects.size(); i++) {
			((ObjectGroup) this.tileMap.objects.elementAt(i)).update(false);
		}
	}

	private void updateObjects() {
		for (int i = 0; i < this.tileMap.objects.size(); i++) {
			((ObjectGroup) this.tileMap.objects.elementAt(i)).update(true);
		}
	}

	/**
	 * Switches the music and loads the 16 by 16 gold particle frames and the game-over image. It
	 * redraws them every 300 ms until a key is held, then calls showConfirmDialog(true), which
	 * only clears running.
	 */
	final void showGameOver() {
		Image image = null;
		TileMap.fadeOutMusic(false, 0);
		TileMap.playMusic("2205005.mid", -1);
		try {
			image = Image.createImage("/images/title/gold.png");
			goldSprite = new Sprite(image, 16, 16);
			initGoldParticles(15);

			image = Image.createImage("/images/title/over.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TitleCanvas.clearKeys();
		while (instance.canvas.getKeyStates() == 0) {
			TitleCanvas.fillScreen(this.graphics, 0);
			// Centers the image in a 176 by 220 area, plus the screen offsets.
			this.graphics.drawImage(image,
					(176 - image.getWidth()) / 2 + TitleCanvas.offsetX,
					(220 - image.getHeight()) / 2 + TitleCanvas.offsetY, 0);
			drawGoldParticles(0, 0, 176, 220, 15, TitleCanvas.offsetX,
					TitleCanvas.offsetY);
			this.canvas.flushGraphics();
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
		showConfirmDialog(true);
	}

	/**
	 * Taking the absolute value of each remainder gives speeds of 1 to 3, frames of 0 to 4 and
	 * transforms of 0 to 7. posX keeps the sign of its remainder, so it can start left of offsetX.
	 */
	private void initGoldParticles(int count) {
		this.velocityY = new int[15];
		this.velocityX = new int[15];
		this.posX = new int[15];
		this.posY = new int[15];
		this.particleFrames = new int[15];
		this.transforms = new int[15];
		for (int i = 0; i < 15; i++) {
			this.velocityX[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
			this.velocityY[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
			this.posX[i] = Viewport.random.nextInt() % 176 + TitleCanvas.offsetX;
			this.posY[i] = Math.abs(Viewport.random.nextInt() % 220);
			this.particleFrames[i] = Math.abs(Viewport.random.nextInt() % 5);
			this.transforms[i] = Math.abs(Viewport.random.nextInt() % 8);
		}
	}

	/**
	 * Moves each of the 15 particles down and right by its speeds. A particle past x 176 respawns
	 * with new speeds and a new frame. A roll of 0 to 199 on each frame sets a new transform for
	 * rolls 0 to 7, and rolls 1, 2 and 3 also add 1, 2 or 3 to both speeds, so a particle keeps
	 * speeding up until it respawns.
	 */
	private void drawGoldParticles(int x, int y, int w, int h, int count, int originX,
			int originY) {
		for (int i = 0; i < 15; i++) {
			this.posY[i] = this.posY[i] + this.velocityY[i];
			this.posX[i] = this.posX[i] + this.velocityX[i];
			if (this.posX[i] > 176) {
				this.posX[i] = Viewport.random.nextInt() % 176;
				this.posY[i] = Viewport.random.nextInt() % 220;
				this.velocityX[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
				this.velocityY[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
				this.particleFrames[i] = Math
						.abs(Viewport.random.nextInt() % 5);
			}
			// occasionally change the sprite transform; some transforms also speed the particle up
			switch (Math.abs(Viewport.random.nextInt() % 200)) {
			case 0:
				this.transforms[i] = 0;
				break;
			case 1:
				this.transforms[i] = 1;
				this.velocityX[i]++;
				this.velocityY[i]++;
				break;
			case 2:
				this.transforms[i] = 2;
				this.velocityX[i] += 2;
				this.velocityY[i] += 2;
				break;
			case 3:
				this.transforms[i] = 3;
				this.velocityX[i] += 3;
				this.velocityY[i] += 3;
				break;
			case 4:
				this.transforms[i] = 4;
				break;
			case 5:
				this.transforms[i] = 5;
				break;
			case 6:
				this.transforms[i] = 6;
				break;
			case 7:
				this.transforms[i] = 7;
				break;
			}
			// A single Sprite is repositioned and painted once for each particle.
			this.goldSprite.setTransform(this.transforms[i]);
			this.goldSprite.setPosition(this.posX[i] + originX, this.posY[i]
					+ originY);
			this.goldSprite.setFrame(this.particleFrames[i]);
			this.goldSprite.paint(this.graphics);
		}
	}

	/**
	 * With ack true this only ends the loop. Otherwise it shows the exit prompt until FIRE or key
	 * -6 is pressed. LEFT selects the yes text (selected 1) and RIGHT selects no (0, the starting
	 * choice). Confirming yes clears running; confirming no returns and leaves the loop running.
	 */
	public final void showConfirmDialog(boolean ack) {
		setSoftKeys("确定", null);
		if (!ack) {
			String prompt = TextStrings.getExitPrompt();
			TitleCanvas.clearKeys();
			int selected = 0;

			// Centers the prompt assuming every character is charWidth wide.
			int x = (TitleCanvas.designWidth - prompt.length() * TitleCanvas.charWidth) / 2;
			int y = (TitleCanvas.designHeight - TitleCanvas.fontHeight) / 2;
			// The two choices sit one charWidth to either side of the center.
			int leftX = (TitleCanvas.designWidth / 2 - TitleCanvas.charWidth);
			int rightX = (TitleCanvas.designWidth / 2 + TitleCanvas.charWidth);
			int commY = y + TitleCanvas.fontHeight;
			while (true) {
				TitleCanvas.fillScreen(this.graphics, 0);
				this.graphics.setColor(255, 255, 255);
				this.graphics.drawString(prompt, x, y, 0);
				this.graphics.drawString(TextStrings.getYesText(), leftX, commY, 0);
				this.graphics.drawString(TextStrings.getNoText(), rightX, commY, 0);
				// The selected choice is drawn again in red over its white text.
				if (selected != 0) {
					this.graphics.setColor(255, 0, 0);
					this.graphics.drawString(TextStrings.getYesText(), leftX, commY, 0);
				} else {
					this.graphics.setColor(255, 0, 0);
					this.graphics.drawString(TextStrings.getNoText(), rightX, commY, 0);
				}
				this.canvas.flushGraphics();
				switch (instance.canvas.getKeyStates()) {
				case -6:
				case GameCanvas.FIRE_PRESSED:
					if (selected != 0) {
						running = false;
						return;
					} else
						return;
				case GameCanvas.LEFT_PRESSED:
					selected = 1;
					break;
				case GameCanvas.RIGHT_PRESSED:
					selected = 0;
					break;
				}
				TitleCanvas.sleep(100);
			}
		}
		running = false;
	}

	/**
	 * Sets effectMode to 0, so drawWeather draws nothing. tileMap becomes null, so drawScene and
	 * the camera methods must not run until a map is set again.
	 */
	final void releaseResources() {
		this.tileMap = null;
		this.mapCells = null;
		this.overlay = null;
		this.foreground = null;
		this.effect = null;
		this.effectFrameDelays = null;
		imageCache.clear();
		this.effectMode = 0;
		GameScene.instance.rainSprite = null;
		GameScene.instance.snowSprite = null;
		GameScene.instance.particleFrames = null;
		GameScene.instance.velocityX = null;
		GameScene.instance.velocityY = null;
		GameScene.instance.posX = null;
		GameScene.instance.posY = null;
		System.gc();
	}

	/**
	 * In mode 1 each particle falls by its velocityX, and velocityY counts up on every frame, with
	 * its remainder mod 6 giving the sideways sway. A particle below height + y respawns at y with
	 * a new x, a speed of 1 to 3, a sway start of -19 to 19 and a frame of 0 to 2.
	 */
	public final void drawWeather(int x, int y, int width, int height,
			int count, Graphics g, int offsetX, int offsetY, boolean animate) {
		switch (effectMode) {
		case 1:
			// falling particles that sway sideways
			for (int i = 0; i < count; i++) {
				this.posY[i] += this.velocityX[i];
				if (this.posY[i] > height + y) {
					this.posX[i] = Viewport.random.nextInt() % width + x;
					this.posY[i] = y;
					this.velocityX[i] = Math.abs(Viewport.random.nextInt() % 3) + 1;
					this.velocityY[i] = Viewport.random.nextInt() % 20;
					this.particleFrames[i] = Math.abs(Viewport.random.nextInt() % 3);
				}
				this.velocityY[i]++;
				this.rainSprite.setPosition(this.posX[i] + this.velocityY[i] % 6 + offsetX,
						this.posY[i] + offsetY);
				this.rainSprite.setFrame(this.particleFrames[i]);
				this.rainSprite.paint(g);
			}
			return;
		case 2:
			// particles drifting with the wind
			for (int i = 0; i < count; i++) {
				// Every particle drifts left by velocityY[0]. A respawned particle takes windSpeed
				// as its fall speed and a random height instead of the top.
				this.posY[i] += this.velocityX[i];
				this.posX[i] -= this.velocityY[0];
				if (this.posY[i] > height + y) {
					this.posX[i] = Viewport.random.nextInt() % width + x;
					this.posY[i] = Math.abs(Viewport.random.nextInt() % height) + y;
					this.velocityX[i] = this.windSpeed;
					this.particleFrames[i] = Math.abs(Viewport.random.nextInt() % 3);
				}
				this.snowSprite.setPosition(this.posX[i] + offsetX, this.posY[i] + offsetY);
				this.snowSprite.setFrame(this.particleFrames[i]);
				this.snowSprite.paint(g);
			}
			return;
		case 3:
			// like case 2, but particles respawn shifted half a width to the right
			for (int i = 0; i < count; i++) {
				this.posY[i] += this.velocityX[i];
				this.posX[i] -= this.velocityY[0];
				if (this.posY[i] > height + y) {
					this.posX[i] = Viewport.random.nextInt() % width + x + width / 2;
					this.posY[i] = Math.abs(Viewport.random.nextInt() % height) + y;
					this.velocityX[i] = this.windSpeed;
					this.particleFrames[i] = Math.abs(Viewport.random.nextInt() % 3);
				}
				this.snowSprite.setPosition(this.posX[i] + offsetX, this.posY[i] + offsetY);
				this.snowSprite.setFrame(this.particleFrames[i]);
				this.snowSprite.paint(g);
				// One extra random draw per particle advances the shared generator.
				Viewport.random.nextInt();
			}
			break;
		default:
			break;
		}
	}

	public final void clearKeys() {
		TitleCanvas.clearKeys();
	}

	/**
	 * 判断按了那个键
	 * 
	 * @return
	 */
	public final int readKeys() {
		// Returns the raw key-state bits, which runLoop compares against single values.
		return this.canvas.getKeyStates();
	}

	/**
	 * @return the cached image at the specified path
	 */
	public final Image loadCachedImage(String path) {
		// Only successful loads are cached, so a missing image is tried again on every call; the
		// cache belongs to instance, not this.
		Image image;
		if ((image = (Image) instance.imageCache.get(path)) == null) {
			image = loadImage(path);
			if (image != null) {
				instance.imageCache.put(path, image);
			}
		}
		return image;
	}

	private Image loadImage(String filename) {
		// The stream is closed in finally; a decoding failure prints a message and returns null.
		InputStream stream = this.getClass().getResourceAsStream(filename);
		try {
			return Image.createImage(stream);
		} catch (Exception ex) {
			System.out.println("加载图片" + filename + "错误");
			return null;
		} finally {
			try {
				stream.close();
			} catch (Exception ex) {
			}
		}
	}

	public final void flushCanvas() {
		this.canvas.flushGraphics();
	}

	public final void saveGame() {
		SaveManager screen = new SaveManager(this.canvas, this.graphics);
		// Packs the hero's role, money, map id, cell, facing frame, hp and the current music into
		// a record, and passes its bytes with config to a new SaveManager.
		SaveData record = new SaveData(instance.hero.roleId, instance.hero.money,
				TileMap.mapId, instance.hero.cellX, instance.hero.cellY,
				(byte) instance.hero.getFrame(), instance.hero.hp,
				TileMap.currentMusic);
		screen.createSaveStore(this.config, record.toBytes(), false, true);
	}
}
