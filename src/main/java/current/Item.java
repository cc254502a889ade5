/*
 * Plain data holder for one item; no method here reads or checks the fields. The short constructor
 * fills only name and description, and the long one copies a whole record field by field. used and
 * owned are left 0 by both.
 */
package current;

// 道具：名称、类别、价格和各项数值，字段按 /text/<id> 记录顺序读入。
public final class Item {
    public int id;
    public String name;
    // 类别：0-4 装备栏位，5 可使用道具；也是图标帧
    public int type;
    public String description;
    public byte minCount;
    // 使用后播放的剧情 /text/ce<cutsceneId>，0 为无
    public int cutsceneId;
    // 装备加成；消耗品的 hp/mp 为回复量
    public short hp, mp, attack, speed, magic, agility, defense, resistance, crit, evade, critDamage, accuracy;
    public byte maxCount;
    public boolean rare;
    public byte levelReq;
    public int price;
    // 1 = 不能在菜单中使用，也不能卖出
    public byte locked;
    public boolean sellable;
    // 1/3 单体，2/4 全体
    public byte targetType;
    // 可装备的武将编号
    public int[] heroIds;
    public int used, owned;

    /**
     * Every number stays 0 and heroIds stays null, so such an item has type 0 and price 0.
     */
    public Item(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Several parameters land in fields with another name: icon goes to type, str to attack, spd
     * to speed, critPercent to critDamage and cost to price.
     */
    public Item(int id, String name, int icon, String desc, byte minCount, int cutsceneId, byte healType,
            short hp, short mp, short str, short intel, short spd, short magic, short agi, short def,
            short resistance, short crit, short evade, short critPercent, short accuracy, byte maxCount,
            boolean rare, byte levelReq, int cost, byte locked, boolean sellable, byte targetType,
            int[] heroIds, int[] ratio, int[] slv) {
        this.id = id;
        this.name = name;
        type = icon;
        description = desc;
        this.minCount = minCount;
        this.cutsceneId = cutsceneId;
        this.hp = hp;
        this.mp = mp;
        attack = str;
        speed = spd;
        this.magic = magic;
        agility = agi;
        defense = def;
        this.resistance = resistance;
        this.crit = crit;
        this.evade = evade;
        critDamage = critPercent;
        this.accuracy = accuracy;
        this.maxCount = maxCount;
        this.rare = rare;
        this.levelReq = levelReq;
        price = cost;
        this.locked = locked;
        this.sellable = sellable;
        this.targetType = targetType;
        this.heroIds = heroIds;
    }
}
