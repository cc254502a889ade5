/*
 * Entry point for the device. The constructor publishes the object in the static instance field,
 * and the first start runs the title canvas on its own thread; later resume and pause events go to
 * the canvas as showNotify and hideNotify.
 */
package current;

import app.game.TitleCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// MIDlet 启动入口，创建画布并负责生命周期转发。
public class RPGMIDlet extends MIDlet {
    // 全局单例引用
    public static RPGMIDlet instance;

    // 主画布 Display
    private Display display;
    // 主画布
    public TitleCanvas gameCanvas;
    // 背包
    public Inventory inventory;
    // 队伍
    public Party party;

    public RPGMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // A null display marks the first start; later startApp calls, after a pause, only notify
        // the existing canvas and start no second thread.
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.gameCanvas = new TitleCanvas();
            new Thread(this.gameCanvas).start();
            this.gameCanvas.showNotify();
        } else if (this.gameCanvas != null) {
            this.gameCanvas.showNotify();
        }
    }

    protected void pauseApp() {
        if (this.gameCanvas != null) {
            this.gameCanvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {}
}
