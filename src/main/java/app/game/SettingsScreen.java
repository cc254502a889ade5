/*
 * A three-row settings menu (sound on/off, volume, back) drawn with sprites in a LayerManager,
 * plus two scrolling read-only lists. Each runs its own blocking loop that polls keys, redraws and
 * sleeps about 100 ms. The sound flag and volume are static and shared with the music code through
 * setSoundEnabled, setVolume and getVolume. They persist in record 1 of an RMS store as a boolean
 * followed by an int. The constructor builds the sprites that runLoop, showColorList and
 * showTextList all use, so it must run first.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/* Settings menu */
public final class SettingsScreen {
  /**
   * Kept within 0..100 by the clamps in runLoop and setVolume.
   */
  private static int volume =40;
  public static boolean soundOn =true;
  private int itemCount =3;
  private int selected =0;
  private Sprite markerSprite;
  private Sprite titleSprite;
  private Sprite cursorSprite;
  private Sprite arrowSprite;
  private int arrowUpX =163;
  private int arrowUpY =35;
  private int arrowDownX =163;
  private int arrowDownY =193;
  private boolean running =true;
  private Graphics graphics;
  private TitleCanvas canvas;
  private int rowY;
  private LayerManager layers =new LayerManager();
  private VolumeControl volumeControl;
  /**
   * Count of consecutive presses in one direction, used as the step size; a press in the other
   * direction resets it to 0.
   */
  private int holdLeft =0; private int holdRight =0;
  private String labelToggle =TextStrings.getToggleLabel();
  private String labelVolume =TextStrings.getVolumeLabel();
  private String labelBack =TextStrings.getBackLabel();
  private static String recordStoreName ="tg.setting";

  /**
   * Overwrites record 1 when the store already has a record, otherwise adds the first one. The
   * write order, boolean then int, must match loadSettings. Any exception is swallowed.
   */
  public static void saveSettings(){
    try{
      ByteArrayOutputStream out =new ByteArrayOutputStream();
      DataOutputStream dos =new DataOutputStream(out);
      dos.writeBoolean(soundOn);
      dos.writeInt(volume);
      byte[] data =out.toByteArray();
      RecordStore store =RecordStore.openRecordStore(recordStoreName, true);
      if (store.getNumRecords()>=1){
        store.setRecord(1, data,0,data.length);
      } else {
        store.addRecord(data,0,data.length);
      }
      store.closeRecordStore();
      dos.close();
      out.close();
    } catch(Exception e){}
  }

  /**
   * Restore sound/volume preferences from RMS.
   */
  public static void loadSettings(){
    try{
      byte[] data =null;
      RecordStore store =RecordStore.openRecordStore(recordStoreName, false);
      // If the store does not exist, opening with false throws. If it is empty, data stays null
      // and building the stream fails. Both cases reach the catch, which saves the current values
      // (true and 40 at start).
      if (store.getNumRecords()>=1) data =store.getRecord(1);
      store.closeRecordStore();
      ByteArrayInputStream in =new ByteArrayInputStream(data);
      DataInputStream dis =new DataInputStream(in);
      soundOn =dis.readBoolean();
      volume =dis.readInt();
      dis.close();
      in.close();
    } catch(Exception e){
      saveSettings();
    }
  }

  SettingsScreen(Sprite marker, TitleCanvas canvas, Graphics graphics){
    this.canvas =canvas;
    this.graphics =graphics;
    markerSprite =marker;
    // Without background music there is no volume control, and runLoop then only changes and saves
    // the stored value.
    if (TileMap.bgm!=null){
      volumeControl =(VolumeControl)TileMap.bgm.getControl("VolumeControl");
    }
    TitleCanvas.clearKeys();
    initSprites();
  }

  /**
   * Build the menu sprites.
   */
  private void initSprites(){
    try{
      Image frame = Image.createImage("/images/title/saveupdata.png");
      titleSprite =new Sprite(frame);
      frame =Image.createImage("/images/title/systemcursor.png");
      cursorSprite =new Sprite(frame);
      frame =Image.createImage("/images/transaction/arrow.png");
      arrowSprite =new Sprite(frame,11,7);
      layers.setViewWindow(0,0,176,220);
      // Layers appended earlier are painted on top, so the marker lies over the cursor, which lies
      // over the title image.
      layers.append(markerSprite);
      layers.append(cursorSprite);
      layers.append(titleSprite);
      cursorSprite.setPosition(0, rowY);
      markerSprite.setPosition(20, rowY+2);
    } catch(Exception e){ e.printStackTrace(); }
  }

  /**
   * Show the settings menu and react to input.
   */
  public final void runLoop(){
    while(running){
      GameScene.setSoftKeys("确定","返回");
      int keys =canvas.getKeyStates();
      TitleCanvas.clearKeys();
      // The whole key-state value is compared, so two keys held together match no case.
      switch(keys){
        case GameCanvas.DOWN_PRESSED: // move cursor down
          selected =(selected +1)%itemCount;
          break;
        case GameCanvas.UP_PRESSED: // move cursor up
          selected--;
          // Wraps from the first row to the third, the last of the three rows.
          if (selected<0) selected =2;
          break;
        case GameCanvas.RIGHT_PRESSED: // increase volume
          if (selected==1){
            holdLeft =0;
            // Example: from 40, three right presses add 1, 2, then 3, giving 41, 43, 46; the value
            // is capped at 100 and saved after each press.
            holdRight++;
            volume +=holdRight;
            if (volumeControl != null){
              volumeControl.setLevel(volume);
            }
            if (volume > 100) volume = 100;
            saveSettings();
          }
          break;
        case GameCanvas.LEFT_PRESSED: // decrease volume
          if (selected==1){
            holdRight =0;
            holdLeft++;
            volume -=holdLeft;
            if (volumeControl != null){
              volumeControl.setLevel(volume);
            }
            if (volume < 0) volume = 0;
            saveSettings();
          }
          break;
        // Fire and the left soft key share this branch: row 0 toggles sound, row 1 does nothing,
        // row 2 leaves the menu.
        case GameCanvas.FIRE_PRESSED: // activate the selected item
        case -6: // left soft key
          switch(selected){
            case 0:
              soundOn =!soundOn;
              setSoundEnabled(soundOn);
              break;
            case 1: break;
            case 2:
              running =false;
              break;
          }
          TitleCanvas.clearKeys();
          break;
        case -7: // right soft key
          running =false;
          break;
        default:
          break;
      }
      // Once running is false, no further frame is drawn.
      if (running){
        titleSprite.setPosition(0,0);
        // Rows start at y = 69 and are TitleCanvas.lineHeight apart; the cursor and marker follow
        // the selected row.
        rowY =69+TitleCanvas.lineHeight*selected;
        graphics.setColor(0,0,0);
        graphics.fillRect(0,0,TitleCanvas.screenWidth,TitleCanvas.screenHeight);
        cursorSprite.setPosition(0,rowY);
        markerSprite.setPosition(15, rowY+2);
        layers.paint(graphics,TitleCanvas.offsetX,TitleCanvas.offsetY);
        int gx =TitleCanvas.offsetX; int gy =69+TitleCanvas.offsetY;
        graphics.setColor(255,255,255);
        graphics.drawString(labelToggle, gx+30, gy, 0);
        if (soundOn) graphics.drawString("ON", gx+115, gy, 0); else graphics.drawString("OFF", gx+115, gy,0);
        graphics.drawString(labelVolume, gx+30, gy+TitleCanvas.lineHeight, 0);
        graphics.setColor(0x483A0E); graphics.drawRect(gx+115, gy+TitleCanvas.lineHeight+5, 50, 7);
        graphics.setColor(0x560F0F); graphics.fillRect(gx+115, gy+TitleCanvas.lineHeight+5, 50, 7);
        // Gold fill over a dark 50-pixel track, scaled from 0..100: volume 40 gives a 20-pixel
        // bar.
        graphics.setColor(0xE8CA6E); graphics.fillRect(gx+115, gy+TitleCanvas.lineHeight+5, volume*50/100, 7);
        graphics.setColor(255,255,255); graphics.drawString(labelBack, gx+30, gy+TitleCanvas.lineHeight*2, 0);
        TitleCanvas.drawBottomBar(graphics);
        canvas.flushGraphics();
        TitleCanvas.sleep(100);
      }
    }
  }

  /**
   * Display a scrolling list of lines, each drawn in its own colour.
   */
  public final void showColorList(){
    String[] items = TextStrings.getColorItems();
    // Colours are read by the same index as items, so this array needs at least as many entries.
    int[] colors = TextStrings.getColorValues();
    TitleCanvas.clearKeys(); GameScene.setSoftKeys(null, "\u8fd4\u56de");
    int index = 0;
    int lineHeight = TitleCanvas.lineHeight + 2;
    int total = items.length;
    // Example: if lineHeight were 14, rows are 16 px and 185/16 gives 11 visible rows, fewer when
    // the list is shorter.
    int rows = Math.min(185 / lineHeight, total); // rows that fit in the list area
    graphics.setColor(0);
    graphics.fillRect(0, 0, TitleCanvas.designWidth, TitleCanvas.designHeight);
    boolean active = true;
    titleSprite.setPosition(TitleCanvas.offsetX, TitleCanvas.offsetY);
    while(active){
      int keys = canvas.getKeyStates();
      TitleCanvas.clearKeys();
      titleSprite.paint(graphics);
      switch (keys){
        case GameCanvas.DOWN_PRESSED:
          index++;
          // Undoing the step keeps index at most total - rows, so the window ends on the last
          // item; with 15 items and 11 rows, index stays within 0..4.
          if (index + rows > total) index--;
          break;
        case GameCanvas.UP_PRESSED:
          index--;
          if (index < 0) index = 0;
          break;
        // Fire, the right soft key and GAME_C all close the list.
        case GameCanvas.FIRE_PRESSED:
          active = false;
          break;
        case -7: // right soft key
        case GameCanvas.GAME_C_PRESSED:
          active = false;
          break;
      }
      graphics.setColor(255, 255, 255);
      for (int i = 0, j = index; i < rows; i++, j++) { graphics.setColor(colors[j]); graphics.drawString(items[j], 88 + TitleCanvas.offsetX, lineHeight * i + TitleCanvas.offsetY + 35, Graphics.TOP | Graphics.HCENTER); }
      // The down arrow (frame 1) shows while items remain below, the up arrow (frame 0) while
      // items are scrolled off above.
      if (index + rows < total) {
        arrowSprite.setPosition(TitleCanvas.offsetX + arrowDownX, TitleCanvas.offsetY + arrowDownY);
        arrowSprite.setFrame(1);
        arrowSprite.paint(graphics);
      }
      if (index > 0) {
        arrowSprite.setPosition(TitleCanvas.offsetX + arrowUpX, TitleCanvas.offsetY + arrowUpY);
        arrowSprite.setFrame(0);
        arrowSprite.paint(graphics);
      }
      canvas.flushGraphics(); TitleCanvas.sleep(100);
    }
  }
  /**
   * Same scrolling list as showColorList, but every line is white and the bottom bar is drawn.
   */
  public final void showTextList(){
    // Same windowing and exit keys as showColorList.
    String[] items = TextStrings.getTextItems();
    TitleCanvas.clearKeys(); GameScene.setSoftKeys(null, "\u8fd4\u56de");
    int index = 0;
    int lineHeight = TitleCanvas.lineHeight + 2;
    int total = items.length;
    int rows = Math.min(185 / lineHeight, total); // rows that fit in the list area
    graphics.setColor(0);
    graphics.fillRect(0, 0, TitleCanvas.designWidth, TitleCanvas.designHeight);
    boolean active = true;
    titleSprite.setPosition(TitleCanvas.offsetX, TitleCanvas.offsetY);
    while (active) {
      int keys = canvas.getKeyStates();
      TitleCanvas.clearKeys();
      titleSprite.paint(graphics);
      switch (keys) {
        case GameCanvas.DOWN_PRESSED:
          index++;
          if (index + rows > total) index--;
          break;
        case GameCanvas.UP_PRESSED:
          index--;
          if (index < 0) index = 0;
          break;
        case GameCanvas.FIRE_PRESSED:
          active = false;
          break;
        case -7: // right soft key
        case GameCanvas.GAME_C_PRESSED:
          active = false;
          break;
      }
      graphics.setColor(255, 255, 255);
      for (int i = 0, j = index; i < rows; i++, j++) graphics.drawString(items[j], 88 + TitleCanvas.offsetX, lineHeight * i + TitleCanvas.offsetY + 35, Graphics.TOP | Graphics.HCENTER);
      if (index + rows < total) {
        arrowSprite.setPosition(TitleCanvas.offsetX + arrowDownX, TitleCanvas.offsetY + arrowDownY);
        arrowSprite.setFrame(1);
        arrowSprite.paint(graphics);
      }
      if (index > 0) {
        arrowSprite.setPosition(TitleCanvas.offsetX + arrowUpX, TitleCanvas.offsetY + arrowUpY);
        arrowSprite.setFrame(0);
        arrowSprite.paint(graphics);
      }
      TitleCanvas.drawBottomBar(graphics);
      canvas.flushGraphics();
      try { Thread.sleep(100); } catch (Exception ex) {}
    }
  }

  /**
   * Set and persist the sound option, starting or stopping the music.
   */
  public static void setSoundEnabled(boolean enabled){
    soundOn = enabled;
    if (enabled) {
      // Turning sound on restarts TileMap.currentMusic; either way the new flag is saved.
      TileMap.playMusic(TileMap.currentMusic, -1);
    } else {
      TileMap.stopMusic();
    }
    saveSettings();
  }

  /**
   * Apply the given volume to the player.
   */
  public static void setVolume(Player player, int level){
    // Example: 120 is stored as 100 and -5 as 0. The clamped value goes to the player's volume
    // control and is not saved here.
    SettingsScreen.volume =level;
    if (level>100) SettingsScreen.volume =100;
    if (level<0) SettingsScreen.volume =0;
    if (player != null){
      VolumeControl vc =(VolumeControl)player.getControl("VolumeControl");
      vc.setLevel(SettingsScreen.volume);
    }
  }

  
  public static int getVolume(){
    return volume;
  }
}
