import java.io.DataOutputStream;

/**
 * Battle data: heroes 1001001..1001005 (/text/Hero, /text/Lv), enemies 1401001..1401003 (same
 * layout), skills 15020xx/15010xx, encounters 1801001/1801002, animation scripts 1705001..1705007
 * and the blank battle art. Layouts are the readers' (HeroLoader, Skill, EffectConfig, ScriptPlayer).
 */
public class BattleData {
    /**
     * Status ids, used as immunity lists and as the statuses a healing skill removes.
     */
    static final int[] POISONS = {1901013, 1901014, 1901015}, PARALYSIS = {1901016, 1901022};

    public static void make() throws Exception {
        String[] names = {"林风", "苏月", "石岩", "云飞", "白芷"};
        int[][] skills = {{1502001, 1501001, 1501002, 1502002, 1502003, 1502004, 1502005}, {1502002, 1501002}, {1502003, 1501001}, {1502001}, {1501002}};
        int[] colors = {0xFF3060C0, 0xFFC03060, 0xFF808030, 0xFF30A0A0, 0xFFE0E0E0};
        // Heroes 1001001..1001005; the arrays are indexed n - 1.
        for (int n = 1; n <= 5; n++) {
            // level cap 10, level 1; HP 120.., MP 40..; exp to reach the next level in col 0
            unit(1001000 + n, "h" + n + ".png", names[n - 1], 10, 1, 5, 90, n, skills[n - 1], null,
                    new int[] {120, 40, 20, 12, 8, 18, 6, 5, 150}, 20, 5, 3);
            // The same file name in each of the three folders unit names for the walking sheet,
            // portrait and battle sprite.
            Art.png("/images/man/h" + n + ".png", 48, 64, colors[n - 1]);
            Art.png("/images/info/h" + n + ".png", 48, 40, colors[n - 1]);
            Art.png("/images/battle/h" + n + ".png", 32, 32, colors[n - 1]);
        }
        // Enemies have cap 1, so they get one Lv row and their per-level gains are 0.
        unit(1401001, "e1.png", "史莱姆", 1, 1, 0, 80, 0, new int[0], null,
                new int[] {60, 0, 16, 8, 6, 14, 0, 3, 150}, 0, 0, 0);
        unit(1401002, "e2.png", "毒蝙蝠", 1, 1, 0, 80, 0, new int[] {1502004}, PARALYSIS,
                new int[] {50, 20, 14, 10, 5, 14, 0, 3, 150}, 0, 0, 0);
        unit(1401003, "e3.png", "魔王", 1, 1, 0, 100, 0, new int[] {1502005}, POISONS,
                new int[] {3000, 900, 90, 40, 40, 40, 0, 30, 150}, 0, 0, 0);
        Art.png("/images/battle/e1.png", 32, 32, 0xFF40C040);
        Art.png("/images/battle/e2.png", 32, 32, 0xFF602080);
        Art.png("/images/battle/e3.png", 32, 32, 0xFF200000);

        // The healing skills carry a negative power.
        skill(1501001, "治疗", "恢复我方一人血量并解毒", 5, 1, -60, 10, 0, 1705004, POISONS, null);
        skill(1501002, "群疗", "恢复我方全体血量", 12, 2, -40, 10, 1, 1705005, null, null);
        skill(1502001, "火球", "以火焰攻击敌方一人", 6, 0, 45, 10, 2, 1705002, null, null);
        skill(1502002, "毒雾", "使敌方一人中毒", 4, 0, 8, 0, 3, 1705003, null, new int[] {1901014});
        skill(1502003, "麻痹针", "使敌方一人麻痹两回合", 4, 0, 5, 0, 4, 1705003, null, new int[] {1901022});
        skill(1502004, "毒牙", "咬伤并使对手中毒", 4, 0, 12, 10, 3, 1705006, null, new int[] {1901013});
        skill(1502005, "横扫", "攻击对方全体", 10, 5, 150, 10, 2, 1705007, null, null);

        // Items go as (id, count) pairs: here one of item 1101001.
        encounter(1801001, new int[] {1401001, 1401002}, 40, 50, new int[] {1101001, 1});
        encounter(1801002, new int[] {1401003, 1401003}, 500, 500, new int[0]);

        // Scripts, steps in play order (the highest step first). Frames: effect.png 8, hit.png 2.
        script(1705001, 16, new int[][] {{0x0F, 6, 0, 0x01}, {0x05, 0}, {0x05, 2}, {0x05, 4}, {0x10, -6, 0}});
        script(1705002, 0, new int[][] {{0x01, 0x0D}, {0x05, 0}, {0x05, 1, 0x07, -2, 0}, {0x05, 2},
                {0x05, 3, 0x08, 2, 0}, {0x05, 4}, {0x05, 5}, {0x05, 6}});
        script(1705003, 0, new int[][] {{0x01}, {0x05, 7}, {0x05, 6}, {0x05, 7}, {0x05, 6}, {0x05, 7}});
        script(1705004, 2, new int[][] {{0x01}, {0x05, 0}, {0x05, 1}, {0x05, 2}, {0x05, 3}, {0x05, 4}});
        script(1705005, 3, new int[][] {{0x01}, {0x06, 0}, {0x06, 1}, {0x06, 2}, {0x06, 3}, {0x06, 4}});
        script(1705006, 16, new int[][] {{0x0F, 8, 0, 0x01}, {0x05, 0}, {0x13, 0x15, 0, 0x05, 1},
                {0x11, 0, 0x05, 2}, {0x11, 1, 0x05, 3}, {0x15, 1, 0x05, 4}, {0x05, 5}, {0x10, -8, 0}});
        script(1705007, 17, new int[][] {{0x0F, 8, 0, 0x01}, {0x06, 0, 0x14}, {0x06, 2, 0x12, 0},
                {0x06, 4, 0x12, 1, 0x16, 0}, {0x06, 6, 0x16, 1}, {0x10, -8, 0}});
        Art.png("/images/battle/effect.png", 256, 32, 0x80FFA000);
        Art.png("/images/battle/hit.png", 64, 32, 0x60FF0000);
        // Thirteen 8x8 status icons in one row.
        Art.png("/images/battle/status.png", 13 * 8, 8, 0xFFFFFF00);
    }

    /**
     * /text/Hero/<id> (HeroLoader.loadHero's layout plus the immunity list) and its /text/Lv/<id>
     * table of `cap` rows: row 1 is `lv`, each further row adds `hpUp`, `mpUp` and `statUp` to the
     * stats; col 0 is the total exp that reaches the next level.
     */
    static void unit(int id, String image, String name, int cap, int level, int evade, int accuracy,
            int position, int[] skillIds, int[] immune, int[] lv, int hpUp, int mpUp, int statUp)
            throws Exception {
        DataOutputStream out = Art.data("/text/Hero/" + id);
        out.writeUTF(image); // /images/man (walking sheet in the shop)
        out.writeUTF(image); // /images/info (menu portrait)
        out.writeUTF("");
        out.writeUTF("");
        out.writeUTF(image); // sprite: /images/battle (battle sprite)
        for (int i = 0; i < 5; i++) out.writeUTF("");
        out.writeUTF(name);
        // Eight ints in this order; the unset ones go as 0.
        for (int v : new int[] {cap, level, 0, 0, evade, accuracy, 0, position}) out.writeInt(v);
        out.writeByte(0); // equipment
        out.writeByte(0); // skill names (rebuilt from the table below)
        out.writeByte(skillIds.length);
        // Each skill goes as three ints: 1, the skill id, 0.
        for (int s : skillIds) { out.writeInt(1); out.writeInt(s); out.writeInt(0); }
        for (int v : new int[] {16, 8, 16, 16, 16, 24}) out.writeInt(v); // joints (x, y) x 3
        ids(out, immune);
        out.close();
        out = Art.data("/text/Lv/" + id);
        for (int l = 0; l < cap; l++) {
            // Total exp for the next level is 30 * (l+1)(l+2) / 2. That gives 30, 90, 180, ... up
            // to 1650 at row 9.
            out.writeInt(30 * (l + 1) * (l + 2) / 2);
            // Row l adds l gains. Over 10 rows a hero's HP runs 120 to 300 and MP 40 to 85.
            out.writeInt(lv[0] + l * hpUp);
            out.writeInt(lv[1] + l * mpUp);
            // Columns 2-8; column 5 keeps its row-1 value at every level.
            for (int c = 2; c < 9; c++) out.writeInt(c == 5 ? lv[c] : lv[c] + l * statUp);
        }
        out.close();
    }

    static void skill(int id, String name, String desc, int mp, int target, int power, int spread,
            int icon, int anim, int[] remove, int[] add) throws Exception {
        DataOutputStream out = Art.data("/text/" + id);
        out.writeUTF(name);
        out.writeUTF(desc);
        out.writeInt(mp);
        out.writeByte(target);
        out.writeInt(power);
        out.writeInt(spread);
        out.writeInt(icon);
        out.writeInt(anim);
        ids(out, remove);
        ids(out, add);
        out.close();
    }

    /** UTF music, byte n + n enemy ids, int exp, int gold, byte m + m (item id, count). */
    static void encounter(int id, int[] enemies, int exp, int gold, int[] items) throws Exception {
        DataOutputStream out = Art.data("/text/" + id);
        out.writeUTF("2205004.mid");
        ids(out, enemies);
        out.writeInt(exp);
        out.writeInt(gold);
        // The pair count, then each id and count as ints.
        out.writeByte(items.length / 2);
        for (int v : items) out.writeInt(v);
        out.close();
    }

    /** ScriptPlayer layout: short count, short mode, then per step (highest first) short size + words. */
    static void script(int code, int mode, int[][] steps) throws Exception {
        DataOutputStream out = Art.data("/text/" + code);
        // All words are shorts, so negative ones such as -6 go as two's complement.
        out.writeShort(steps.length);
        out.writeShort(mode);
        for (int[] step : steps) {
            out.writeShort(step.length);
            for (int w : step) out.writeShort(w);
        }
        out.close();
    }

    /** Byte n + n ints (n = 0 for null); also ItemData's hero lists. */
    static void ids(DataOutputStream out, int[] ids) throws Exception {
        // The count is one byte.
        out.writeByte(ids == null ? 0 : ids.length);
        if (ids != null) for (int v : ids) out.writeInt(v);
    }
}
