/*
 * All four methods do the same lookup: the id becomes its decimal string, e.g. 1101003 becomes
 * "1101003", which goes to Inventory.loadItem.
 */
package current;

// 按编号取道具，经由背包的道具缓存（Inventory.loadItem）。
public final class Config {
    public static Item getItem(int id) {
        return RPGMIDlet.instance.inventory.loadItem(String.valueOf(id));
    }

    public static Item findItem(int id) {
        return getItem(id);
    }

    public static Item itemById(int id) {
        return getItem(id);
    }

    public static Item lookup(int id) {
        return getItem(id);
    }
}
