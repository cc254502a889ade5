package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import current.Inventory;
import current.Party;
import current.RPGMIDlet;
import support.Play;

public class ItemsGoldPartyTest {
    /** The start event's bag and money, then (6, 12): herbs in and out, gold in and out (by constant and variable), a hero in and one out. */
    @Test
    public void startEventThenItemsGoldAndParty() {
        Play.newGame();
        Inventory bag = RPGMIDlet.instance.inventory;
        Party party = RPGMIDlet.instance.party;
        assertNotNull("the start event's letter", bag.findEntry(1104001));
        int gold = bag.getGold();
        // Later gold checks are relative to this 500.
        assertEquals(500, gold);
        Play.walk(Canvas.DOWN, 2);
        Play.talk(Canvas.LEFT);
        // A bag entry holds the item's count at index 1.
        assertEquals("two in, one out", 1, bag.findEntry(1101002)[1]);
        // Worked: 500 + 100 - 30 = 570.
        assertEquals("100 in, 30 out", gold + 70, bag.getGold());
        assertTrue(Party.containsHero(party.activeHeroes, 1001001));
        assertTrue(Party.containsHero(party.activeHeroes, 1001003));
        assertTrue(!Party.containsHero(party.activeHeroes, 1001002));
    }
}
