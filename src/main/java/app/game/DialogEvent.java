package app.game;

import java.util.Vector;

/**
 * Command 3: a shop. The strings come in TradeScreen's order: portrait file, title, welcome, idle,
 * not-enough and no-money texts; mode is 1 buy, 2 sell.
 */
final class DialogEvent extends ScreenEffects {
    Vector items;
    String portrait;
    String title;
    String welcomeText;
    String idleText;
    String notEnoughText;
    String noMoneyText;
    int mode;
    int priceRate;

    /**
     * Keeps the caller's items vector itself, not a copy, so later changes to it show in the shop.
     */
    DialogEvent(Vector items, String portrait, String title, String welcomeText, String idleText, String notEnoughText, String noMoneyText, int mode, int priceRate) {
        state = 3;
        this.items = items;
        this.portrait = portrait;
        this.title = title;
        this.welcomeText = welcomeText;
        this.idleText = idleText;
        this.notEnoughText = notEnoughText;
        this.noMoneyText = noMoneyText;
        this.mode = mode;
        this.priceRate = priceRate;
    }
}
