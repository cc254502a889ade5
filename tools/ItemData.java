/*
 * Writes eleven item records, each to its own /text/<id> file through item(), then blank art for
 * the in-game menu, the shop and the shop keeper's portrait. make() passes values in item()'s
 * parameter order, and item() writes them in the record's read order, filling the fields it
 * doesn't take with fixed values.
 */
import java.io.DataOutputStream;

/**
 * Menu and shop data: item records /text/<id> (Inventory.loadItem's layout), the in-game menu's
 * blank art (layout.StatusScreen's), the shop's (app.game.TradeScreen's) and the shop keeper's
 * portrait.
 */
public class ItemData {
    /**
     * The five ids written after every equipment record (types 0-4) through BattleData.ids; usable
     * items pass null instead.
     */
    static final int[] ALL = {1001001, 1001002, 1001003, 1001004, 1001005};

    public static void make() throws Exception {
        // id, name, type (0-4 slot, 5 usable), desc, cutscene, hp, mp, attack, speed, defense,
        // rare, levelReq, price, locked, sellable, targetType (1 one, 2 all)
        item(1101001, "金疮药", 5, "恢复一人八十点血量", 0, 80, 0, 0, 0, 0, false, 0, 20, 0, true, 1);
        item(1101002, "解毒草", 5, "解毒", 0, 30, 0, 0, 0, 0, false, 0, 10, 0, true, 1);
        item(1101003, "返魂香", 5, "使倒下的同伴复活", 0, 50, 0, 0, 0, 0, false, 0, 100, 0, true, 1);
        item(1102001, "回气丹", 5, "恢复一人三十点法力", 0, 0, 30, 0, 0, 0, false, 0, 30, 0, true, 1);
        // The letter differs from every other record: cutscene 1, rare, price 0, locked 1, not
        // sellable and targetType 0.
        item(1104001, "密信", 5, "一封写给村长的信", 1, 0, 0, 0, 0, 0, true, 0, 0, 1, false, 0);
        // Equipment (types 0-4) leaves targetType 0; for a weapon, item() also copies the hp
        // argument (8 here) into the sixth stat.
        item(1201001, "铁剑", 0, "普通的铁剑，攻击加八", 0, 8, 0, 0, 0, 0, false, 1, 100, 0, true, 0);
        item(1201002, "宝剑", 0, "锋利的宝剑，九级以上可用", 0, 30, 0, 0, 0, 0, false, 9, 900, 0, true, 0);
        item(1202001, "皮甲", 1, "皮革护甲，防御加五", 0, 0, 5, 0, 0, 3, false, 1, 80, 0, true, 0);
        item(1203001, "布帽", 2, "布帽，防御加三", 0, 0, 3, 0, 0, 1, false, 1, 40, 0, true, 0);
        item(1301001, "玉佩", 3, "玉佩，血量上限加二十", 0, 0, 1, 20, 0, 0, false, 1, 60, 0, true, 0);
        item(1302001, "草鞋", 4, "草鞋，防御加二", 0, 0, 2, 0, 5, 0, false, 1, 30, 0, true, 0);

        String info = "/images/info/", cur = "/images/current/";
        String[] bg = {"info_cmd_initbg", "info_cmd_statebg", "info_cmd_skillbg", "info_select_targetbg",
                "info_cmd_itembg", "info_cmd_eqbg"};
        // The six backgrounds share one size and step their colour by 0x080808 per index: index 0
        // gets 0xFF283850 and index 5 gets 0xFF506078, with no channel carrying over.
        for (int i = 0; i < bg.length; i++) Art.png(info + bg[i] + ".png", 176, 220, 0xFF283850 + i * 0x080808);
        Art.png(info + "info_command_select.png", 5 * 23, 12, 0xFFE0C060);
        Art.png(info + "info_command_lock.png", 5 * 25, 14, 0xFF907040);
        Art.png(info + "info_cursor.png", 12, 12, 0xFFFFFF00);
        Art.png(info + "info_moneybar.png", 56, 14, 0xFF604020);
        Art.png(info + "info_updown.png", 2 * 15, 12, 0xFFFFFFFF);
        Art.png(info + "info_leftright.png", 2 * 12, 15, 0xFFFFFFFF);
        Art.png(info + "info_statebar.png", 48, 4, 0xFF40A040);
        Art.png(info + "info_sub.png", 100, 100, 0xFF403060);
        Art.png(info + "info_params.png", 50, 115, 0xFF304060);
        Art.png(info + "plus.png", 7, 7, 0xFF40C0FF);
        Art.png(info + "nagative.png", 7, 7, 0xFFFF4040);
        Art.png(cur + "red_number_s.png", 10 * 7, 7, 0xFFFF4040);
        Art.png(cur + "blue_number_s.png", 10 * 7, 7, 0xFF40C0FF);
        Art.png(cur + "white_number_s.png", 10 * 7, 7, 0xFFFFFFFF);
        Art.png(cur + "bar_red.png", 3, 3, 0xFFE03030);
        Art.png(cur + "bar_blue.png", 3, 3, 0xFF3060E0);
        Art.png(cur + "item_icon.png", 6 * 13, 13, 0xFFC0A060);
        Art.png(cur + "skill_icon.png", 8 * 13, 13, 0xFF60A0C0);

        // Shop screen art; cursor.png's colour has alpha 0x60, the only partly transparent image
        // in this method.
        String tr = "/images/transaction/";
        Art.png(tr + "buybackground.png", 176, 220, 0xFF304030);
        Art.png(tr + "number_money.png", 10 * 7, 9, 0xFFFFE080);
        Art.png(tr + "number_addability.png", 10 * 7, 9, 0xFF40C0FF);
        Art.png(tr + "number_delability.png", 10 * 7, 9, 0xFFFF4040);
        Art.png(tr + "cursor.png", 176, 18, 0x60FFFFFF);
        Art.png(tr + "yesnocursor.png", 16, 12, 0xFFFFFF00);
        Art.png(tr + "icon.png", 6 * 13, 13, 0xFFC0A060);
        Art.png(tr + "money_frame.png", 56, 18, 0xFF604020);
        Art.png(tr + "atk.png", 12, 9, 0xFFE06030);
        Art.png(tr + "def.png", 12, 9, 0xFF3090E0);
        Art.png(tr + "add.png", 7, 9, 0xFF40C0FF);
        Art.png(tr + "del.png", 7, 9, 0xFFFF4040);
        Art.png(tr + "equipment_using.png", 9, 9, 0xFFFFFF00);
        Art.png(tr + "explainbackground.png", 168, 19, 0xFF202830);
        Art.png("/images/speak/shop.png", 40, 48, 0xFFA08060);
    }

    /** One record in read order F1..F30; stats not listed are 0, equipment lists every hero. */
    static void item(int id, String name, int type, String desc, int cutscene, int hp, int mp,
            int attack, int speed, int defense, boolean rare, int levelReq, int price, int locked,
            boolean sellable, int target) throws Exception {
        // Art.data opens the stream for /text/<id>; every field below goes to it in order until it
        // is closed at the end.
        DataOutputStream out = Art.data("/text/" + id);
        out.writeInt(id);
        out.writeUTF(name);
        out.writeInt(type);
        out.writeUTF(desc);
        out.writeByte(0); // minCount
        out.writeInt(cutscene);
        out.writeByte(0);
        // a weapon's attack (hp, the ATK the menus show) is also its magic, which a plain attack reads
        int[] stats = {hp, mp, attack, 0, speed, type == 0 ? hp : 0, 0, defense, 0, 0, 0, 0, 0};
        for (int s : stats) out.writeShort(s);
        out.writeByte(99); // maxCount
        out.writeBoolean(rare);
        // levelReq, and later locked and target, are written with writeByte, which keeps only the
        // low eight bits of each value.
        out.writeByte(levelReq);
        out.writeInt(price);
        out.writeByte(locked);
        out.writeBoolean(sellable);
        out.writeByte(target);
        // Types 0-4 pass ALL and type 5 passes null; what is written in each case is decided by
        // BattleData.ids.
        BattleData.ids(out, type < 5 ? ALL : null);
        out.writeByte(0);
        out.writeByte(0);
        out.close();
    }
}
