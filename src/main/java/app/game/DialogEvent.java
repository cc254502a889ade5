package app.game;

import java.util.Vector;

/**
 * Command 3: a shop. The strings come in TradeScreen's order: portrait file, title, welcome, idle,
 * not-enough and no-money texts; titleX is the mode (1 buy, 2 sell), titleY the price rate.
 */
final class DialogEvent extends ScreenEffects {
    Vector items;
    String title;
    String portrait;
    String explain;
    String line1;
    String line2;
    String line3;
    int titleX;
    int titleY;

    DialogEvent(Vector items, String title, String portrait, String explain, String line1, String line2, String line3, int titleX, int titleY) {
        state = 3;
        this.items = items;
        this.title = title;
        this.portrait = portrait;
        this.explain = explain;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.titleX = titleX;
        this.titleY = titleY;
    }
}
