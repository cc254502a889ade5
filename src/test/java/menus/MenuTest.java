/*
 * Opens the in-game menu on a fresh game for each test and drives it with key presses through
 * Emulator. It checks results in hero stats, bag counts, settings statics and the save record
 * store, and reads menu state from sample pixel colours. The tests count key presses from each
 * page's first row, so a change to menu order or layout shifts every sequence. Sleeps after each
 * use let the previous effect finish before the next keys arrive.
 */
package menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.game.SettingsScreen;
import current.Hero;
import current.RPGMIDlet;
import support.Emulator;
import support.Play;

/**
 * The in-game menu from a new game (party 1001001 + 1001002; bag 2x1101001, 1102001, 1101003,
 * 1104001, 1201001, 1201002, 1202001; 500 gold): one test a page.
 */
public class MenuTest {
    /**
     * Colours the tests expect at the sample pixels for a skill icon, an item icon and the confirm
     * sub-panel.
     */
    static final int SKILL_ICON = 0x60A0C0, ITEM_ICON = 0xC0A060, SUB_PANEL = 0x403060;
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

    @Test
    public void statusShowsEachHeroAndPagesTheSkills() throws Exception {
        Play.newGame();
        Play.menu(0);
        // Pixel (60, 90) is in the portrait area; each hero shows a different colour there.
        assertEquals(0x3060C0, Play.pixel(60, 90)); // hero 1's portrait
        Emulator.press(DOWN); // equipped items: the slot icons
        assertEquals(ITEM_ICON, Play.pixel(47, 159));
        Emulator.press(DOWN); // skills 1-6 of 7
        assertEquals(SKILL_ICON, Play.pixel(47, 159));
        // Seven skills at six per page leave skill 7 alone on the next page, so no skill icon is
        // drawn at the first slot.
        Emulator.press(DOWN); // skill 7 alone
        assertNotEquals(SKILL_ICON, Play.pixel(47, 159));
        Emulator.press(UP);
        assertEquals(SKILL_ICON, Play.pixel(47, 159));
        Emulator.press(UP, RIGHT);
        assertEquals(0xC03060, Play.pixel(60, 90)); // hero 2
        Emulator.pressKey(Emulator.RIGHT_SOFT);
        // Two right soft presses are needed before the map is back.
        Emulator.pressKey(Emulator.RIGHT_SOFT);
        Emulator.waitFor("the map", () -> !Play.in("StatusScreen.show"), 2000);
    }

    @Test
    public void skillsHealOneAndAllAndNeedMp() {
        Play.newGame();
        Hero caster = Play.member(0), other = Play.member(1);
        other.setHp(30);
        Play.menu(1);
        Emulator.press(FIRE, DOWN, FIRE, DOWN, FIRE); // hero 1's 治疗 (5 MP) on hero 2
        Emulator.waitFor("the heal", () -> other.getHp() > 30, 2000);
        // The caster's MP must drop by the skill's 5, reaching 35.
        assertEquals(35, caster.getMp());
        Emulator.sleep(600);
        int hp = other.getHp();
        Emulator.press(DOWN, FIRE, FIRE); // 群疗 (12 MP) on the whole party
        Emulator.waitFor("the heal", () -> other.getHp() > hp, 2000);
        // The 12-MP group heal takes the caster from 35 to 23 and, as a party heal, leaves the
        // caster's HP at 120.
        assertEquals(23, caster.getMp());
        assertEquals(120, caster.getHp());
        Emulator.sleep(600);
        caster.setMp(3);
        int before = other.getHp();
        // With 3 MP, below the 12 needed, the cast is refused: MP, the target's HP and the open
        // menu all stay.
        Emulator.press(FIRE, FIRE); // 群疗 again with 3 MP: refused
        assertEquals(3, caster.getMp());
        assertEquals(before, other.getHp());
        assertTrue(Play.in("StatusScreen.show"));
    }

    @Test
    public void itemsHealReviveWarnSortAndPlayTheLetter() throws Exception {
        Play.newGame();
        Hero h = Play.member(1);
        h.setHp(10);
        h.setMp(5);
        Play.menu(2);
        Emulator.press(FIRE, DOWN, FIRE); // 金疮药 on hero 2
        // The potion takes hero 2 from 10 to 90 HP and leaves one of the two potions in the bag.
        Emulator.waitFor("the potion", () -> h.getHp() == 90, 2000);
        assertEquals(1, Play.count(1101001));
        Emulator.sleep(600);
        Emulator.press(DOWN, FIRE, DOWN, FIRE); // 回气丹
        Emulator.waitFor("the MP potion", () -> h.getMp() == 35, 2000);
        assertEquals(0, Play.count(1102001));
        Emulator.sleep(600);
        h.setHp(0);
        Emulator.press(DOWN, FIRE, DOWN, FIRE); // 返魂香 on the fallen hero
        // Reviving needs the hero at 0 HP; the item brings HP back to 50.
        Emulator.waitFor("the revive", () -> h.getHp() == 50, 2000);
        assertEquals(0, Play.count(1101003));
        Emulator.sleep(600);
        Emulator.press(DOWN, DOWN, DOWN, FIRE); // 铁剑 is not used here: the warning
        // The warning sub-panel appears and the sword is not used up; FIRE then closes the panel.
        assertEquals(SUB_PANEL, Play.pixel(150, 215));
        assertEquals(1, Play.count(1201001));
        Emulator.press(FIRE);
        assertNotEquals(SUB_PANEL, Play.pixel(150, 215));
        // POUND opens sorting, and FIRE applies it, putting both weapon ids at the front of the
        // bag.
        Emulator.pressKey(Emulator.POUND);
        Emulator.press(FIRE); // sort: weapons first
        Vector bag = RPGMIDlet.instance.inventory.getEntries();
        assertEquals(1201001, ((int[]) bag.elementAt(0))[0]);
        assertEquals(1201002, ((int[]) bag.elementAt(1))[0]);
        Emulator.press(DOWN, DOWN, DOWN, FIRE); // 密信 closes the menu and plays /text/ce1
        Emulator.waitFor("the cutscene", () -> Play.in("EventPage.runCommands"), 3000);
        assertFalse(Play.in("StatusScreen.show"));
        // The letter is used up and hands control to the event runner, closing the menu.
        assertEquals(0, Play.count(1104001));
    }

    @Test
    public void equipmentInEachSlotUnequipAndLevelCheck() {
        Play.newGame();
        int[] ids = {1201001, 1202001, 1203001, 1301001, 1302001};
        // The new game's bag covers slots 0 and 1, so items for slots 2 to 4 are added.
        for (int i = 2; i < 5; i++) {
            RPGMIDlet.instance.inventory.addItemById(ids[i], 1);
        }
        Hero h = Play.member(0);
        Play.menu(3);
        for (int slot = 0; slot < 5; slot++) {
            // FIRE, FIRE equips the slot's first candidate, and DOWN moves to the next slot; the
            // item then leaves the bag.
            Emulator.press(FIRE, FIRE, DOWN); // the first candidate of the slot
            assertEquals(ids[slot], h.getSlots()[slot]);
            assertEquals(0, Play.count(ids[slot]));
        }
        assertEquals(8, h.getMaxHp()); // ATK of 铁剑
        // With all five equipped, getMaxMp reads 5 + 3 + 1 + 2 = 11.
        assertEquals(11, h.getMaxMp()); // DEF 5 + 3 + 1 + 2
        assertEquals(140, h.getHpCap(0)); // HP cap + 20 (玉佩)
        // The second weapon needs level 9, so the slot keeps the first weapon and the bag keeps
        // the second.
        Emulator.press(FIRE, DOWN, FIRE); // back on slot 0: 宝剑 needs level 9
        Emulator.press(FIRE); // closes the refusal
        assertEquals(1201001, h.getSlots()[0]);
        assertEquals(1, Play.count(1201002));
        // Unequipping returns the weapon to the bag, and getMaxHp falls back from 8 to 0.
        Emulator.press(UP, FIRE); // 卸下
        assertEquals(0, h.getSlots()[0]);
        assertEquals(1, Play.count(1201001));
        assertEquals(0, h.getMaxHp());
    }

    @Test
    public void settingsSoundVolumeHelpSaveAndQuit() throws Exception {
        Play.newGame();
        boolean sound = SettingsScreen.soundOn;
        int volume = SettingsScreen.getVolume();
        Play.menu(4);
        Emulator.press(FIRE);
        // FIRE on the first row toggles sound, and RIGHT on the second row raises the volume by
        // one step.
        assertEquals(!sound, SettingsScreen.soundOn);
        Emulator.press(DOWN, RIGHT);
        assertEquals(volume + 1, SettingsScreen.getVolume());
        Emulator.press(DOWN, FIRE, DOWN);
        Emulator.pressKey(Emulator.RIGHT_SOFT); // the help list and back
        // Seven gold is added before saving, making 507, so the saved record shows the menu's save
        // reached the store.
        RPGMIDlet.instance.inventory.addGold(7);
        Emulator.press(DOWN, FIRE); // save, then its message for half a second
        Emulator.sleep(700);
        // Opened with createIfNecessary false, so it fails unless the save created the store;
        // record 3 starts with the gold as an int.
        RecordStore store = RecordStore.openRecordStore("tg.save", false);
        assertEquals(507, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(3))).readInt());
        store.closeRecordStore();
        Emulator.press(DOWN); // quit
        Play.exitToTitle();
    }
}
