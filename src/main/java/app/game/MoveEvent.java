package app.game;

import current.Party;
import current.RPGMIDlet;

import java.util.Vector;

/**
 * A conditional branch: runs thenList when the condition holds, else elseList. Types: 0 switch a
 * is on (b 1) / off (b 0); 1 variable a >= b; 2 hero a is (b 1) / is not (b 0) in the active
 * party; 3 variable a >= variable b; 4 the owner's local switch a is on (b 1) / off (b 0); 5 gold
 * >= a; 6 the music playing is text1 or text2; 7 the bag holds item a.
 */
final class MoveEvent extends ScreenEffects {
    Vector thenList;
    Vector elseList;
    int a;
    int b;
    String text1;
    String text2;
    byte type;

    MoveEvent(Vector thenList, Vector elseList, int a, int b, byte type) {
        // the runner's case 19 (the reader's opcode 37 builds it)
        state = 19;
        this.thenList = thenList;
        this.elseList = elseList;
        this.a = a;
        this.b = b;
        this.type = type;
    }

    MoveEvent(Vector thenList, Vector elseList, int a, byte type) {
        // b defaults to 0, so types 0, 2 and 4 then test off, or not in the party.
        this(thenList, elseList, a, 0, type);
    }

    MoveEvent(Vector thenList, Vector elseList, String text1, String text2, byte type) {
        // Form for type 6; a and b stay 0.
        this(thenList, elseList, 0, 0, type);
        this.text1 = text1;
        this.text2 = text2;
    }

    void run(EventPage page) {
        GameData data = GameScene.instance.config;
        boolean holds = false;
        switch (type) {
            case 0:
                // Any nonzero b counts as on.
                holds = data.switches[a] == (b != 0);
                break;
            case 1:
                holds = data.variables[a] >= b;
                break;
            case 2:
                holds = Party.containsHero(RPGMIDlet.instance.party.activeHeroes, a) == (b != 0);
                break;
            case 3:
                // Both a and b index variables here, unlike type 1.
                holds = data.variables[a] >= data.variables[b];
                break;
            case 4:
                // The local switch is bit a of the pad entry at the owner's index.
                holds = page.testPadBit(GameScene.instance.tileMap.pad[page.owner.index], a) == (b != 0);
                break;
            case 5:
                holds = RPGMIDlet.instance.inventory.getGold() >= a;
                break;
            case 6:
                holds = TileMap.currentMusic.equals(text1) || TileMap.currentMusic.equals(text2);
                break;
            case 7:
                holds = RPGMIDlet.instance.inventory.findEntry(a) != null;
                break;
        }
        page.runCommands(holds ? thenList : elseList);
    }
}
