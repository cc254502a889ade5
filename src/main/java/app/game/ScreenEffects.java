/*
 * Full-screen effects that block the calling thread. Text or an image scrolls up from the bottom
 * of a 176x220 area until it passes the top or a key is pressed. Short flashes refill the scene's
 * shared lineBuffer with one colour, then redraw or re-flush for a few frames. Every method draws
 * through GameScene.instance, which must exist before any call.
 */
package app.game;

import javax.microedition.lcdui.Image;

public abstract class ScreenEffects {
  byte state;
  static StringBuffer buffer = new StringBuffer();

  public static void scrollTextLines(String[] lines) {	// 滚动文本显示
    GameScene.instance.clearKeys();	// 清空按键状态
    int xOffset = TitleCanvas.charWidth;	// 计算文本绘制位置
    int lineHeight = TitleCanvas.fontHeight;
    int lineCount = lines.length;
    int endY = -(lineHeight * lineCount);	// 终止Y坐标（文本完全移出屏幕顶部）
    // The scroll starts at y = 220 and moves one pixel per frame until the last line clears the
    // top; with 10 lines of 16 px, endY is -160, giving 380 frames.
    for (int y = 220; y > endY; y--) {	// 逐像素向上滚动
    	TitleCanvas.fillScreen(GameScene.instance.graphics, 0); // 清屏
    	GameScene.instance.graphics.setColor(255, 255, 255);	// 设置白色文本
      for (int i = 0; i < lineCount; i++)	// 绘制每一行文本
    	  GameScene.instance.graphics.drawString(lines[i], TitleCanvas.offsetX + xOffset, TitleCanvas.offsetY + lineHeight * i + y, 0);
    	// Black strips cover the top 15 px and everything from 205 down to the real screen bottom,
    	// so lines appear and vanish inside a band.
    	GameScene.instance.graphics.setColor(0, 0, 0);	// 绘制黑色遮罩（顶部和底部）
    	GameScene.instance.graphics.fillRect(TitleCanvas.offsetX, 0, 176, TitleCanvas.offsetY + 15);
    	GameScene.instance.graphics.fillRect(TitleCanvas.offsetX, TitleCanvas.offsetY + 220 - 15, 176, TitleCanvas.offsetY + 15 + TitleCanvas.screenHeight - TitleCanvas.designHeight);
    	TitleCanvas.drawBottomBar(GameScene.instance.graphics); // 绘制底部工具栏
    	GameScene.instance.canvas.flushGraphics();	// 刷新屏幕
    	if (GameScene.instance.readKeys() != 0)  // 检查按键中断
        break;
    	TitleCanvas.sleep(20);	// 控制滚动速度
    } 	TileMap.fadeOutMusic(false, 0);
    TitleCanvas.sleep(2000);	// 延迟2秒
  }

  public static void scrollImage(String imagePath) {	// 滚动图片显示
    GameScene.instance.clearKeys();	// 清空按键状态
    Image image = null;
    try {
      image = Image.createImage(imagePath);	// 加载图片
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // The image starts just below the area and rises until its bottom edge passes y = 0.
    int endY = -(image.getHeight());	// 终止Y坐标（图片完全移出屏幕顶部）
    for (int y = 220; y > endY; y--) {	// 逐帧向上滚动
    	TitleCanvas.fillScreen(GameScene.instance.graphics, 0);	// 清屏
    	GameScene.instance.graphics.drawImage(image, TitleCanvas.offsetX, TitleCanvas.offsetY + y, 0);	// 绘制图片
    	GameScene.instance.graphics.setColor(0, 0, 0);	// 绘制黑色遮罩
    	GameScene.instance.graphics.fillRect(TitleCanvas.offsetX, 0, 176, TitleCanvas.offsetY + 15);	// 顶部黑色遮罩
    	GameScene.instance.graphics.fillRect(TitleCanvas.offsetX, TitleCanvas.offsetY + 220 - 15, 176, TitleCanvas.offsetY + 15 + TitleCanvas.screenHeight - TitleCanvas.designHeight);
    	TitleCanvas.drawBottomBar(GameScene.instance.graphics);	// 绘制底部工具栏
    	GameScene.instance.canvas.flushGraphics();	// 刷新屏幕
    	if (GameScene.instance.readKeys() != 0)  // 检查按键中断
      	break;
    	TitleCanvas.sleep(33);	// 控制滚动速度（约30帧/秒）
    } TitleCanvas.sleep(2000);	// 延迟2秒
  }

  public static void flashDefault(int color){
    // lineBuffer is refilled before the frames are drawn so each redraw shows the new values; the
    // color argument is not used.
    fillArray(GameScene.instance.lineBuffer, GameScene.instance.defaultFlashColor);
    for (int i = 0; i < 5; i++) {	// 重绘5帧
      GameScene.instance.drawScene();	// 绘制场景
      GameScene.instance.flushCanvas();
      TitleCanvas.sleep(33);	// 控制闪烁速度
    }
    GameScene.instance.drawScene();
    GameScene.instance.flushCanvas();
  }

  public static void flashColor(int color1, int color2){
    // Only color2 fills the buffer; the scene is redrawn for ten frames plus one final frame.
    fillArray(GameScene.instance.lineBuffer, color2);
    for (int i = 0; i < 10; i++) {	// 重绘10帧
      GameScene.instance.drawScene();
      GameScene.instance.flushCanvas();
      TitleCanvas.sleep(33);	// 控制闪烁速度
    }
    GameScene.instance.drawScene();
    GameScene.instance.flushCanvas();
  }

  public static void blinkSilently(int color){
    // No drawScene call is made here, so the canvas is re-flushed five times and then cleared to
    // black.
    fillArray(GameScene.instance.lineBuffer, GameScene.instance.defaultFlashColor);
    for (int i = 0; i < 5; i++) {  // 刷新5次
      GameScene.instance.flushCanvas();
      TitleCanvas.sleep(33);	// 控制闪烁速度
    }
    TitleCanvas.fillScreen(GameScene.instance.graphics, 0);	// 清屏
    GameScene.instance.flushCanvas();
  }

  public static void fillArray(int[] array, int value){
    // Only element 0 is compared, so an array whose first entry already equals value is left as is
    // even if later entries differ; an empty array throws on this read.
    if (array[0] != value)
      for (int i = array.length - 1; i >= 0; i--)
        array[i] = value;
  }
}
