/*
 * Reads and writes the game's three RMS record stores. createSaveStore turns the static switch and
 * variable arrays, the bag, the party and the GameData fields into a list of byte arrays and
 * writes them to record ids 1 upward in list order. readSaveStore reads records 1-4 back into the
 * same objects in the same field order, so the two methods must change together. The index and
 * extra stores get one small record per write. Most failures are printed and swallowed.
 */
package app.game;

import current.Hero;
import current.Inventory;
import current.Party;
import current.RPGMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The record stores of a game. The save store holds: 1 switches, 2 variables, 3 gold and bag,
 * 4 the party, 5-7 empty, 8 the SaveData record, 9 cleared flags (0 = set), 10 scores, 11 on one
 * record per map block of GameData.dataIds.
 */
public class SaveManager {
    /**
     * Record store names; exists compares them with the names the device lists.
     */
    private static final String INDEX = "tg.index";

    private static final String SAVE = "tg.save";

    private static final String EXTRA = "tg.extra";

    private GameCanvas canvas;

    private Graphics graphics;

    public SaveManager(GameCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
    }

    // The argument is kept from the callers; a store either exists or not.
    public boolean hasIndexStore(boolean check) {
        return exists(INDEX);
    }

    public boolean hasSaveStore(boolean check) {
        return exists(SAVE);
    }

    public boolean hasExtraStore(boolean check) {
        return exists(EXTRA);
    }

    /**
     * Each call appends another record, since writeStore always adds rather than replacing record
     * 1.
     */
    public void createIndexStore(boolean create, boolean feedback) {
        writeStore(INDEX, new byte[] { 1 });
    }

    public byte[] buildExtraData() {
        return new byte[] { 0 };
    }

    public void createExtraStore(byte[] data, boolean create) {
        writeStore(EXTRA, data);
    }

    /**
     * Writes the whole save store. create makes the store when it is missing; feedback shows the
     * saved message on the canvas. Records are added the first time, overwritten after.
     */
    public void createSaveStore(GameData data, byte[] header, boolean create, boolean feedback) {
        RecordStore rs = null;
        try {
            // With create false a missing store throws here; the catch below leaves rs null, and
            // closeStore skips it.
            rs = RecordStore.openRecordStore(SAVE, create);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Vector records = new Vector();
            // Record 1 is one boolean per switch, 100 bytes with the array GameData's constructor
            // makes.
            for (int i = 0; i < GameData.switches.length; i++) {
                out.writeBoolean(GameData.switches[i]);
            }
            // take copies the bytes written so far and empties the buffer, so each record holds
            // only its own section.
            records.addElement(take(bytes));
            for (int i = 0; i < GameData.variables.length; i++) {
                out.writeInt(GameData.variables[i]);
            }
            records.addElement(take(bytes));
            Inventory bag = RPGMIDlet.instance.inventory;
            Vector entries = bag.getEntries();
            // Record 3 is the gold, the entry count, then two ints per bag entry.
            out.writeInt(bag.getGold());
            out.writeInt(entries.size());
            for (int i = 0; i < entries.size(); i++) {
                int[] entry = (int[]) entries.elementAt(i);
                out.writeInt(entry[0]);
                out.writeInt(entry[1]);
            }
            records.addElement(take(bytes));
            Party party = RPGMIDlet.instance.party;
            // Record 4 is the hero count with each hero's full state, then the active count and
            // the active heroes' ids.
            out.writeInt(party.heroes.size());
            for (int i = 0; i < party.heroes.size(); i++) {
                writeHero(out, (Hero) party.heroes.elementAt(i));
            }
            out.writeInt(party.activeHeroes.size());
            for (int i = 0; i < party.activeHeroes.size(); i++) {
                out.writeInt(((Hero) party.activeHeroes.elementAt(i)).getHeroId());
            }
            records.addElement(take(bytes));
            // Records 5-7 are written empty so the caller's header lands at id 8.
            records.addElement(new byte[0]);
            records.addElement(new byte[0]);
            records.addElement(new byte[0]);
            // A null header makes the write loop throw at record 8, so records 8 and later are not
            // written in that call.
            records.addElement(header);
            for (int i = 0; i < data.cleared.length; i++) {
                // The flag is stored inverted: a set flag is written as 0.
                out.writeByte(data.cleared[i] ? 0 : 1);
            }
            records.addElement(take(bytes));
            for (int i = 0; i < data.scores.length; i++) {
                out.writeInt(data.scores[i]);
            }
            records.addElement(take(bytes));
            // With dataIds {1, 2}, the two 32-byte map blocks become records 11 and 12.
            for (int i = 0; i < data.dataIds.length; i++) {
                if (data.getDataBlock(data.dataIds[i]) != null) {
                    records.addElement(data.getDataBlock(data.dataIds[i]));
                }
            }
            for (int i = 0; i < records.size(); i++) {
                byte[] r = (byte[]) records.elementAt(i);
                // Ids below getNextRecordID are overwritten in place; for a fresh store the next
                // id is 1, so all twelve records are added and get ids 1-12 in order.
                if (i + 1 < rs.getNextRecordID()) {
                    rs.setRecord(i + 1, r, 0, r.length);
                } else {
                    rs.addRecord(r, 0, r.length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after a failure too, so the store is not left open.
        closeStore(rs);
        if (feedback) {
            String text = TextStrings.getSavedMessage()[0];
            graphics.setColor(0xffffff);
            // A white band 176 pixels wide around the vertical middle; the text is centred at
            // offsetX + 88, half that width, and stays for 500 ms.
            graphics.fillRect(TitleCanvas.offsetX, TitleCanvas.designHeight / 2 - 2, 176, TitleCanvas.fontHeight + 4);
            graphics.setColor(0);
            graphics.drawString(text, TitleCanvas.offsetX + 88, TitleCanvas.designHeight / 2, Graphics.TOP | Graphics.HCENTER);
            canvas.flushGraphics();
            TitleCanvas.sleep(500);
        }
    }

    public RecordStore openSaveStore() {
        try {
            // Returns null when the store is missing; readSaveStore then fails on its first record
            // read and closeStore skips the null.
            return RecordStore.openRecordStore(SAVE, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Restores records 1-4 (switches, variables, gold and bag, party) and closes the store. */
    public void readSaveStore(RecordStore rs) {
        try {
            // Each record is read in the order createSaveStore wrote it; a short or missing record
            // ends the restore at that point.
            DataInputStream in = record(rs, 1);
            for (int i = 0; i < GameData.switches.length; i++) {
                GameData.switches[i] = in.readBoolean();
            }
            in = record(rs, 2);
            for (int i = 0; i < GameData.variables.length; i++) {
                GameData.variables[i] = in.readInt();
            }
            in = record(rs, 3);
            Inventory bag = RPGMIDlet.instance.inventory;
            bag.setGold(in.readInt());
            // Entries are appended to the bag's current list, two ints each.
            for (int i = in.readInt(); i > 0; i--) {
                bag.getEntries().addElement(new int[] { in.readInt(), in.readInt() });
            }
            in = record(rs, 4);
            Party party = RPGMIDlet.instance.party;
            for (int i = in.readInt(); i > 0; i--) {
                // The hero id is read first as the argument, matching writeHero, which writes the
                // id before the state.
                readHero(in, party.getHero(in.readInt()));
            }
            // The active list is rebuilt from the saved ids through party.getHero.
            party.activeHeroes.removeAllElements();
            for (int i = in.readInt(); i > 0; i--) {
                party.activeHeroes.addElement(party.getHero(in.readInt()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeStore(rs);
    }

    public static void closeStore(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether the save store can be opened (made when create); the save point asks only then. */
    public boolean open(boolean create) {
        try {
            // The store is closed at once; any failure, including a missing store with create
            // false, gives false.
            RecordStore.openRecordStore(SAVE, create).closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Saves the game in play. */
    public void saveGame(boolean create, boolean feedback) {
        // The arguments are not used; the scene does the saving.
        GameScene.instance.saveGame();
    }

    private static void writeHero(DataOutputStream out, Hero h) throws Exception {
        out.writeInt(h.getHeroId());
        // Twenty-two ints in a fixed order that readHero's setter calls must follow; alive is
        // stored as 1 or 0.
        int[] v = { h.getHp(), h.getHpCapBase(), h.getMp(), h.getMpCapBase(), h.getExp(), h.getNextExp(),
                h.getLevel(), h.getLevelCap(), h.getMagicBase(), h.getAgiBase(), h.getDefBase(), h.getSkillPoint(),
                h.getHpBonus(), h.getMpBonus(), h.getResBase(), h.getCritBase(), h.getCritDmgBase(),
                h.getEvadeBase(), h.getAccuracyBase(), h.getPosition(), h.getRow(), h.isAlive() ? 1 : 0 };
        for (int i = 0; i < v.length; i++) {
            out.writeInt(v[i]);
        }
        // Then MAX_SLOTS slot values, and the skill names as a count and UTF strings.
        for (int i = 0; i < Hero.MAX_SLOTS; i++) {
            out.writeInt(h.getSlots()[i]);
        }
        Vector skills = h.getSkills();
        out.writeInt(skills.size());
        for (int i = 0; i < skills.size(); i++) {
            out.writeUTF((String) skills.elementAt(i));
        }
    }

    private static void readHero(DataInputStream in, Hero h) throws Exception {
        h.setHp(in.readInt());
        h.setHpCapBase(in.readInt());
        h.setMp(in.readInt());
        h.setMpCapBase(in.readInt());
        h.setExp(in.readInt());
        h.setNextExp(in.readInt());
        h.setLevel(in.readInt());
        h.setLevelCap(in.readInt());
        h.setMagicBase(in.readInt());
        h.setAgiBase(in.readInt());
        h.setDefBase(in.readInt());
        h.setSkillPoint(in.readInt());
        h.setHpBonus(in.readInt());
        h.setMpBonus(in.readInt());
        h.setResBase(in.readInt());
        h.setCritBase(in.readInt());
        h.setCritDmgBase(in.readInt());
        h.setEvadeBase(in.readInt());
        h.setAccuracyBase(in.readInt());
        h.setPosition(in.readInt());
        h.setRow(in.readInt());
        // Only a stored 1 counts as alive.
        h.setAlive(in.readInt() == 1);
        for (int i = 0; i < Hero.MAX_SLOTS; i++) {
            h.setSlot(i, in.readInt());
        }
        Vector skills = new Vector();
        for (int i = in.readInt(); i > 0; i--) {
            skills.addElement(in.readUTF());
        }
        h.setSkills(skills);
    }

    private static DataInputStream record(RecordStore rs, int id) throws Exception {
        // getRecord throws for an id that does not exist, which ends the caller's read.
        return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
    }

    private static byte[] take(ByteArrayOutputStream bytes) {
        byte[] r = bytes.toByteArray();
        // Resetting keeps the same buffer for the next section.
        bytes.reset();
        return r;
    }

    private static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores gives null when the MIDlet has no stores, which counts as not found.
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static void writeStore(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Each call adds a new record to whatever the store already holds.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
