package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import current.RPGMIDlet;
import support.Emulator;
import support.Play;

/** The shops of map 1: buying at (6,14) and selling at (8,14), both at price rate 2. */
public class ShopTest {
    static final int DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

    /** From the start cell (7,10) down to (7,14), facing the keeper on the side given. */
    static void enter(int side) {
        Play.walk(DOWN, 4);
        Play.walk(side, 1);
        Emulator.press(FIRE);
        Emulator.waitFor("the shop", () -> Play.in("EventPage.runCommands"), 3000);
    }

    /** After a purchase's message (one second), the right soft key closes the shop. */
    static void leave() {
        Emulator.waitFor("the purchase's end", () -> !Play.in("TradeScreen.buy"), 3000);
        Emulator.pressKey(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the map", () -> !Play.in("EventPage.runCommands"), 3000);
    }

    @Test
    public void buyingChargesTheShownPriceForTheQuantity() {
        Play.newGame();
        enter(LEFT);
        // Quantity 2 at 100 * 2 = 200 each: 500 - 400 = 100.
        Emulator.press(DOWN, DOWN, DOWN, RIGHT, RIGHT, FIRE, LEFT, FIRE); // 2 x 铁剑 at 100 x 2
        // A new game already holds one 1201001, so 1 + 2 = 3.
        Emulator.waitFor("the purchase", () -> Play.count(1201001) == 3, 3000);
        assertEquals(100, Play.gold());
        leave();
    }

    @Test
    public void sellingPaysHalfUpToWhatIsOwnedUntilSoldOut() {
        Play.newGame();
        // The bag is emptied first so only these two herbs can be sold.
        RPGMIDlet.instance.inventory.getEntries().removeAllElements();
        RPGMIDlet.instance.inventory.addItemById(1101001, 2);
        enter(RIGHT);
        // 3 asked is capped at the 2 owned, at 20 / 2 = 10 each: 500 + 20 = 520.
        Emulator.press(RIGHT, RIGHT, RIGHT, FIRE, LEFT, FIRE); // 3 asked, 2 owned, 20 / 2 each
        Emulator.waitFor("the sale", () -> Play.gold() == 520, 3000);
        assertEquals(0, Play.count(1101001));
        Emulator.sleep(1200); // the sold-out text waits for a key
        // Held for 600 ms instead of pressKey's short press.
        Emulator.hold(Emulator.canvas().getKeyCode(FIRE), 600);
        Emulator.waitFor("the map", () -> !Play.in("EventPage.runCommands"), 3000);
    }

    @Test
    public void tooLittleGoldAndNothingToSellAreRefused() {
        Play.newGame();
        enter(LEFT);
        // At rate 2 one costs 960, already more than the 500 gold, so nothing changes.
        Emulator.press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN); // 大补丸, 480 x 2
        for (int i = 0; i < 9; i++) {
            Emulator.press(RIGHT);
        }
        Emulator.press(FIRE, LEFT, FIRE);
        assertEquals(500, Play.gold());
        assertEquals(0, Play.count(1101008));
        leave();
        // With the bag empty, the seller at (8, 14) has nothing to buy. The step right is blocked
        // by it and only turns the hero.
        RPGMIDlet.instance.inventory.getEntries().removeAllElements();
        Play.walk(RIGHT, 1);
        Emulator.press(FIRE);
        Play.dialog(); // the refusal
        Emulator.press(FIRE);
        Emulator.waitFor("the map", () -> !Play.in("EventPage.runCommands"), 3000);
        assertEquals(500, Play.gold());
        assertTrue(Play.in("GameScene.runLoop"));
    }
}
