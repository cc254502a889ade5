import java.io.DataOutputStream;

/**
 * The event objects of maps 1 and 2 (appended by MapData to each map script) and the cutscene
 * /text/ce1, so that every command EventPage.runCommands handles is reached by playing; the
 * pictures, portrait, opening images and sound effect they name. Cells: see README.md, "Where
 * things are". Switches 10-12 and variables 20-59 are the events' own.
 */
public class EventData {
    public static void make() throws Exception {
        Art.png("/images/speak/npc.png", 40, 48, 0xFF8090A0);
        Art.png("/images/showimage/pic.png", 64, 48, 0xFFC06040);
        Art.png("/images/showimage/fore.png", 176, 40, 0x604060A0);
        Art.png("/images/showimage/rain.png", 3 * 4, 8, 0xFFA0C0FF);
        Art.png("/images/showimage/anim.png", 4 * 16, 16, 0xFFFFA040);
        Art.png("/images/showimage/intro.png", 176, 24, 0xFF203020);
        Art.png("/images/title/openimage.png", 176, 220, 0xFF302840);
        Art.png("/images/title/opentext.png", 32, 16, 0xFFF0F0F0);
        Art.png("/images/title/openframe.png", 176, 220, 0);
        Art.silentMidi("/voice/sound/se1.mid");

        // The cutscene (also run by item 1104001): status menu and input locked, a message, the
        // hero turns round, the opening scroll, the intro picture, a wait, all unlocked again.
        DataOutputStream out = Art.data("/text/ce1");
        out.writeByte(0);
        out.writeShort(-1);
        // Types 39 and 20 with false lock; the same types with true unlock at the end, in reverse
        // order.
        g(out, 39, false, 0, 0);
        g(out, 20, false, 0, 0);
        say(out, "/y回忆/e开始了。", "npc.png");
        // The route is closed as command 9 by the bytes that follow, and only then added.
        route(out, new int[] {7, 1, 4, 1, 6, 1, 5, 1, 8, 5});
        out.write(new byte[] {9, -1});
        MapData.add(out);
        g(out, 22, false, 0, 0);
        // Type 22 twice: the opening scroll, then kind 1 with the intro picture.
        g(out, 22, false, 1, 0, 0, 0, 0, "intro.png");
        g(out, 44, false, 1000, 0);
        g(out, 20, true, 0, 0);
        g(out, 39, true, 0, 0);
        say(out, "回忆结束。", "");
        out.close();
    }

    /** Appends the event objects of map mapId to its script (called by MapData after its own objects). */
    public static void objects(int mapId, DataOutputStream out) throws Exception {
        // Map 2 gets only the ending and the way back. Every other map id gets map 1's objects.
        if (mapId == 2) {
            // the ending
            MapData.npc(out, 7, 5, "npc3.png", 3);
            say(out, "旅途到此结束。", "");
            g(out, 40, false, 0, 0);
            MapData.end(out);
            // stand on it: back to map 1 (10, 10) facing left, no loading screen, music kept
            MapData.object(out, 8, 3, 1);
            MapData.page(out, 0, 1, -1, -1, 0, -1, null, 0, false);
            MapData.teleport(out, 1, 10, 10, 2, false, false);
            MapData.add(out);
            MapData.end(out);
            return;
        }
        // New game: the first two heroes join, the starting bag and money, map 1's music; then
        // local switch 0 turns the page off.
        MapData.object(out, 0, 0, 1);
        MapData.page(out, 0, 3, -1, -1, 0, -1, null, 0, false);
        // Two heroes join, which is what Play.startGame waits for as a party of 2.
        g(out, 34, true, 1001001, 0);
        g(out, 34, true, 1001002, 0);
        // (item id, count) pairs, one command each.
        int[] bag = {1101001, 2, 1102001, 1, 1101003, 1, 1104001, 1, 1201001, 1, 1201002, 1, 1202001, 1};
        for (int i = 0; i < bag.length; i += 2) {
            g(out, 15, true, bag[i], 0, bag[i + 1], 0, 0, "");
        }
        // 500 gold, which SaveContinueTest expects at the save point.
        g(out, 16, true, 0, 500);
        g(out, 12, false, 0, 0, 0, 0, 0, "2205002.mid");
        g(out, 8, true, 0, 0);
        MapData.endPage(out);
        MapData.page(out, 0, 0, -1, -1, 0, 0, null, 0, false);
        MapData.end(out);

        // Battle 1801001: win sets switch 11 and gives an herb, loss says so, escape says so and sets switch 12.
        MapData.npc(out, 6, 8, "npc2.png", 9);
        say(out, "来打一场吧！", "");
        // Makes slot 0's win, lose and escape lists. Each make opcode pairs with the append opcode
        // six above it: 113/119, 114/120, 115/121.
        slot(out, 113, 0);
        slot(out, 114, 0);
        slot(out, 115, 0);
        // generic and message go without add here, because the following slot opcode appends the
        // command to a list instead of the page.
        MapData.message(out, "你赢了，拿去吧。");
        slot(out, 119, 0);
        MapData.generic(out, 6, true, 11, 0, 0, 0, 0, "");
        slot(out, 119, 0);
        MapData.generic(out, 15, true, 1101002, 0, 1, 0, 0, "");
        slot(out, 119, 0);
        MapData.message(out, "胜败乃兵家常事。");
        slot(out, 120, 0);
        MapData.message(out, "逃跑可不光彩。");
        slot(out, 121, 0);
        MapData.generic(out, 6, true, 12, 0, 0, 0, 0, "");
        slot(out, 121, 0);
        // The battle is added to the page only after its lists are filled.
        battle(out, 1801001, 0);
        MapData.add(out);
        MapData.end(out);
        // Battle 1801002 without lists: a loss is the game over.
        MapData.npc(out, 8, 8, "npc3.png", 6);
        say(out, "不知死活！", "");
        // -1 means no lists are written.
        battle(out, 1801002, -1);
        MapData.add(out);
        MapData.end(out);

        // The save point and the save command.
        MapData.npc(out, 6, 9, "npc1.png", 9);
        // Type 35 at (6, 9) is the save point SaveContinueTest faces.
        g(out, 35, false, 0, 0);
        MapData.end(out);
        MapData.npc(out, 8, 9, "npc1.png", 6);
        say(out, "要记录进度吗？", "");
        g(out, 10, false, 0, 0);
        MapData.end(out);

        // Messages and choices: portrait and colours, the window at the bottom, a message that
        // does not wait, a wait, a choice of three (each sets variable 20), then the list ends
        // before variable 21 is set.
        MapData.npc(out, 6, 11, "npc1.png", 9);
        say(out, "我是村长，这句话很长，要分成两页来显示，/r红字/e和/g绿字/e都可以，请按确定键继续看下去。", "npc.png");
        g(out, 11, true, 2, 0);
        say(out, "窗口在下面。", "");
        g(out, 41, true, 0, 0);
        say(out, "这句不等按键。", "");
        g(out, 41, false, 0, 0);
        g(out, 44, false, 300, 0);
        // Lists 110-112 are filled by 116-118 (115 + i), each with variable 20 set to i.
        slot(out, 110, 0);
        slot(out, 111, 0);
        slot(out, 112, 0);
        for (int i = 1; i <= 3; i++) {
            MapData.generic(out, 7, false, 20, 0, 0, i, 0, "");
            slot(out, 115 + i, 0);
        }
        MapData.message(out, "好的。");
        slot(out, 116, 0);
        choice(out, 0, "去东边", "去西边", "留下", 3, 0);
        MapData.add(out);
        // Type 36 ends the list, so variable 21 must stay unset; 99 there means the list ran on.
        g(out, 36, false, 0, 0);
        g(out, 7, false, 21, 0, 0, 99, 0, "");
        MapData.end(out);

        // Switches, variables (each operation, each operand kind; variable 22 counts the talks) and
        // the branch types 0-7: variable 40 + type is 1 when the branch holds, 2 when not.
        MapData.npc(out, 8, 11, "npc2.png", 6);
        g(out, 6, true, 10, 0);
        // Five ints a command: num, num2, kind, low, high. The last one adds 1 to variable 22 on
        // each talk.
        int[] ops = {30, 0, 0, 7, 0, 31, 0, 1, 30, 0, 30, 1, 0, 3, 0, 30, 2, 0, 4, 0, 30, 3, 0, 5, 0, 30, 4, 0, 4, 0,
            30, 5, 0, 4, 0, 32, 0, 2, 3, 5, 22, 1, 0, 1, 0};
        for (int i = 0; i < ops.length; i += 5) {
            g(out, 7, false, ops[i], ops[i + 1], ops[i + 2], ops[i + 3], ops[i + 4], "");
        }
        g(out, 8, true, 1, 0);
        g(out, 12, false, 0, 0, 0, 0, 0, "2205006.mid");
        // Three ints a branch, for types 0-5 and 7. Types 5 and 7 have no second operand, so their
        // third int is not written.
        int[] conds = {0, 10, 1, 1, 30, 4, 2, 1001001, 1, 3, 31, 30, 4, 1, 1, 5, 999999, 0, 7, 1101001, 0};
        for (int i = 0; i < conds.length; i += 3) {
            branch(out, conds[i], conds[i + 1], conds[i + 2], null, null);
        }
        // Type 6 compares two music names instead.
        branch(out, 6, 0, 0, "2205006.mid", "x.mid");
        // Map 1's music again, after 2205006 was set above.
        g(out, 12, false, 0, 0, 0, 0, 0, "2205002.mid");
        say(out, "算好了。", "");
        MapData.end(out);

        // Items, gold and party: an herb in twice and out once (by variable 50), gold in 100 and
        // out variable 51 (30), hero 1001003 joins and 1001002 leaves.
        MapData.npc(out, 6, 12, "npc3.png", 9);
        g(out, 15, true, 1101002, 0, 2, 0, 0, "");
        g(out, 7, false, 50, 0, 0, 1, 0, "");
        g(out, 15, false, 1101002, 1, 50, 0, 0, "");
        g(out, 16, true, 0, 100);
        g(out, 7, false, 51, 0, 0, 30, 0, "");
        g(out, 16, false, 1, 51);
        g(out, 34, true, 1001003, 0);
        g(out, 34, false, 1001002, 0);
        say(out, "给你些东西，换个同伴。", "");
        MapData.end(out);

        // Pictures, weather, animations and sound: stop the music and start another, a picture
        // (mirrored), a foreground, rain, a frame animation, a colour cut, a frame sequence, a
        // shake, a sound effect, a blink, a vibration, the owner hidden and shown again.
        MapData.npc(out, 8, 12, "npc1.png", 6);
        g(out, 5, false, 0, 0);
        g(out, 4, false, 0, 0, 0, 0, 0, "2205006.mid");
        g(out, 17, false, 56, 40, 0, 0, 0, "pic.png");
        g(out, 30, false, 2, 0);
        g(out, 23, false, 0, 150, 0, 0, 0, "fore.png");
        g(out, 24, false, 1, 10, 2, 0, 0, "rain.png");
        g(out, 26, false, 96, 128, 4, 120, 0, "anim.png");
        g(out, 25, false, 0xFFFFFF, 200);
        g(out, 27, false, 80, 100, 4, 60, 0, "anim.png");
        out.write(new byte[] {105, 13, 3, 8});
        MapData.add(out);
        g(out, 14, false, 1, 0, 0, 0, 0, "se1.mid");
        g(out, 42, false, 0, 0);
        g(out, 21, false, 200, 0);
        g(out, 18, false, 0, 0);
        g(out, 44, false, 300, 0);
        g(out, 18, true, 0, 0);
        say(out, "下雨了。", "");
        MapData.end(out);
        // ... and stopping them: picture, foreground, weather, animation one by one, a new
        // picture cleared by the reset, the music faded out over a second and changed back.
        MapData.npc(out, 6, 13, "npc2.png", 9);
        g(out, 28, false, 0, 0);
        g(out, 29, false, 0, 0);
        g(out, 31, false, 0, 0);
        g(out, 32, false, 0, 0);
        g(out, 17, false, 0, 0, 0, 0, 0, "pic.png");
        g(out, 33, false, 0, 0);
        g(out, 5, true, 1, 0);
        g(out, 12, false, 0, 0, 0, 0, 0, "2205002.mid");
        say(out, "雨停了。", "");
        MapData.end(out);

        // The cutscene.
        MapData.npc(out, 8, 13, "npc3.png", 6);
        g(out, 45, false, 1, 0);
        MapData.end(out);

        // The shops: buying (equipment of several slots and medicine, pages) and selling.
        MapData.npc(out, 6, 14, "npc2.png", 9);
        shop(out, 1, 2, "杂货店", new int[] {1101001, 1102001, 1101003, 1201001, 1202001, 1203001, 1301001, 1302001, 1101008});
        MapData.add(out);
        MapData.end(out);
        MapData.npc(out, 8, 14, "npc3.png", 6);
        shop(out, 2, 2, "当铺", new int[0]);
        MapData.add(out);
        MapData.end(out);

        // A walker with its own route: left, wait, right, wait.
        route(out, new int[] {2, 1, 8, 20, 3, 1, 8, 20});
        MapData.object(out, 11, 5, 2);
        MapData.page(out, 1, 0, -1, -1, 0, -1, "npc1.png", 0, true);
        say(out, "我在散步。", "");
        MapData.end(out);

        // Pages chosen by variable 22 >= 2 (page 1) and by switch 10 with the second switch 1
        // (page 2, drawn mirrored); (8, 11) adds to variable 22 and sets switch 10, (5, 10) switch 1.
        MapData.npc(out, 10, 11, "npc1.png", 0);
        say(out, "还没有变。", "");
        MapData.endPage(out);
        MapData.page(out, 0, 0, -1, 22, 2, -1, "npc2.png", 0, true);
        say(out, "变量够了。", "");
        MapData.endPage(out);
        MapData.page(out, 0, 0, 10, 1, -1, 0, -1, "npc3.png", 0, true, true, 0, 0);
        say(out, "两个开关都开了。", "");
        MapData.end(out);
        // Trigger 4: from switch 10 on it walks up and down; on reaching (11, 12) it speaks once,
        // and its local switch 0 then holds it there.
        route(out, new int[] {1, 1, 8, 30, 0, 1, 8, 30});
        MapData.object(out, 11, 13, 2);
        MapData.page(out, 1, 4, 10, -1, -1, 0, -1, "npc2.png", 0, true, false, 11, 12);
        say(out, "我走到了。", "");
        // Turns local switch 0 on. The second page, chosen by it, has no commands and holds the
        // walker at (11, 12).
        g(out, 8, true, 0, 0);
        MapData.endPage(out);
        MapData.page(out, 0, 0, -1, -1, 0, 0, "npc2.png", 0, true);
        MapData.end(out);
    }

    /** A GenericEvent with flag, num and num2 only, added to the page. */
    private static void g(DataOutputStream out, int type, boolean flag, int num, int num2) throws Exception {
        // Kind, low and high are 0, and there is no text.
        g(out, type, flag, num, num2, 0, 0, 0, "");
    }

    /** A GenericEvent added to the page. */
    private static void g(DataOutputStream out, int type, boolean flag, int num, int num2, int kind, int low, int high, String text)
            throws Exception {
        MapData.generic(out, type, flag, num, num2, kind, low, high, text);
        // Every g is added to the page at once; to append to a slot list instead, call
        // MapData.generic directly.
        MapData.add(out);
    }

    /** A message (portrait "" = none, 20 ms a character) added to the page. */
    private static void say(DataOutputStream out, String text, String portrait) throws Exception {
        MapData.message(out, text, portrait, 20);
        MapData.add(out);
    }

    /** Opcodes 110-121: make (110-115) or append the last command to (116-121) slot list s. */
    private static void slot(DataOutputStream out, int op, int s) throws Exception {
        // A byte opcode, then the slot as an int.
        out.writeByte(op);
        out.writeInt(s);
    }

    /** Command 2 (opcode 2): encounter id with the win, lose and escape lists of slot s (-1 none). */
    private static void battle(DataOutputStream out, int id, int s) throws Exception {
        out.writeByte(2);
        out.writeInt(id);
        // The lists flag; the slot and three 1 bytes follow only when it is true.
        out.writeBoolean(s >= 0);
        if (s >= 0) {
            out.writeInt(s);
            out.write(new byte[] {1, 1, 1});
        }
    }

    /** Command 3 (opcodes 108, 109, 3): mode 1 buy / 2 sell, price rate, the items on sale. */
    private static void shop(DataOutputStream out, int mode, int rate, String title, int[] items) throws Exception {
        out.writeByte(108);
        // 108 starts the goods and each item is 109 plus its id. Opcode 3 and the shop's texts
        // follow; a sell shop lists none.
        for (int i = 0; i < items.length; i++) {
            out.writeByte(109);
            out.writeInt(items[i]);
        }
        out.writeByte(3);
        out.writeUTF("shop.png");
        out.writeUTF(title);
        out.writeUTF("持有:  / ");
        out.writeUTF(mode == 1 ? "要买点什么？" : "要卖点什么？");
        out.writeUTF("数量不够。");
        out.writeUTF("钱不够。");
        out.writeInt(mode);
        out.writeInt(rate);
    }

    /** Opcodes 103, 107: a route of ActionRecord (type, count) pairs, for a page of kind 1 or a command 9 (opcode 9, byte target). */
    private static void route(DataOutputStream out, int[] steps) throws Exception {
        out.writeByte(103);
        for (int i = 0; i < steps.length; i += 2) {
            out.write(new byte[] {107, (byte) steps[i], (byte) steps[i + 1]});
        }
    }

    /** Opcode 19: the choice of slot s's lists 4-6. */
    private static void choice(DataOutputStream out, int s, String t1, String t2, String t3, int count, int start) throws Exception {
        out.writeByte(19);
        out.writeInt(s);
        out.writeUTF(t1);
        out.writeUTF(t2);
        out.writeUTF(t3);
        out.writeInt(count);
        out.writeInt(start);
    }

    /** Opcode 37 with its lists (slot 1): variable 40 + type = 1 when the condition holds, else 2; added to the page. */
    private static void branch(DataOutputStream out, int type, int a, int b, String t1, String t2) throws Exception {
        // Slot 1's two lists are made again on every call, so each branch reuses slot 1.
        slot(out, 113, 1);
        slot(out, 114, 1);
        MapData.generic(out, 7, false, 40 + type, 0, 0, 1, 0, "");
        slot(out, 119, 1);
        MapData.generic(out, 7, false, 40 + type, 0, 0, 2, 0, "");
        slot(out, 120, 1);
        out.writeByte(37);
        out.writeInt(1);
        out.writeByte(type);
        // Operands by type: 6 takes two strings, 5 and 7 one int, the rest two ints.
        if (type == 6) {
            out.writeUTF(t1);
            out.writeUTF(t2);
        } else {
            out.writeInt(a);
            if (type != 5 && type != 7) {
                out.writeInt(b);
            }
        }
        MapData.add(out);
    }
}
