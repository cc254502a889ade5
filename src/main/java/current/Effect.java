/*
 * Keeps battle status effects as objects that each carry a start turn, a duration, flag bits, a
 * poison amount and twelve percentage stat scales, collected in a Vector such as
 * BattleState.effects. The static helpers scan such a vector: they answer flag queries, return the
 * first poison amount, drop expired entries after a random roll, and multiply every scale into one
 * array of twelve stats. applyEffects first removes the listed kinds. It then builds new effects
 * from a fixed id table, stamps them with EffectConfig.config.round, and calls itself with each
 * new effect's own id lists so that paired effects push each other out.
 */
package current;

import scene.BattleFlags;
import scene.BattleState;
import scene.EffectConfig;
import scene.RandomSource;

import java.util.Vector;

// 运行时效果对象，提供叠加与属性修正逻辑。
public final class Effect {
    // 效果开始回合
    public int startTurn;
    // 效果种类 id
    private int kindId;
    // 效果分类码
    private int category;
    // 持续效果的持续回合
    public int duration;
    // 效果强度
    public int strength;
    // 失效检查概率
    public int removeChance;
    // 状态图标帧
    public int iconFrame;
    private boolean stunned;
    /**
     * Read by hasParalysed; in the id table it is true only for 1901016 and 1901022, the same two
     * kinds that use category 4.
     */
    private boolean paralysed;
    /**
     * Read by hasSkillBlock; in the id table it is set for 1901013, 1901014, 1901015, 1901016 and
     * 1901017.
     */
    private boolean blocksSkills;
    /**
     * In the id table this is set for 1901013, 1901014, 1901015, 1901018 and 1901025, with
     * poisonDamage 3, 10, 17, 15 and 12 respectively.
     */
    public boolean poisoned;
    // 毒伤量
    public int poisonDamage;

    // 属性倍率缩放
    private int hpScale;
    /**
     * Each scale is a percentage used by combinedScales, where 100 leaves the stat as it is, 150
     * raises it by half and 50 halves it.
     */
    private int mpScale;
    private int atkScale;
    private int defScale;
    private int magicScale;
    private int magicDefScale;
    private int speedScale;
    private int evadeScale;
    private int hitScale;
    private int critScale;
    private int dodgeScale;
    private int luckScale;

    // 加入时要追加的效果 id
    private int[] addIds;
    // 加入时要移除的效果 id
    private int[] removeIds;

    /**
     * The constructor does not store every argument it receives. The name and several flags are
     * dropped. hpScale, mpScale and removeChance are fixed at 100, addIds at null, and stunned at
     * false. The silenced and shielded arguments are never read.
     */
    public Effect(int startTurn, int kindId, String name, int iconFrame, int category, int scale, int scaleDefault, int atkScale, int defScale, int magicScale,
            int magicDefScale, int speedScale, int evadeScale, int hitScale, int critScale, int dodgeScale, int luckScale, boolean stunned, int duration,
            int removeChance, int strength, boolean blocksSkills, boolean silenced, boolean shielded, boolean paralysed, boolean poisoned, int poisonDamage,
            int[] addIds, int[] removeIds) {
        this.startTurn = startTurn;
        this.kindId = kindId;
        this.category = category;
        // Because addIds is not taken from the argument, the recursive applyEffects call made
        // after adding an effect can only remove kinds, never add further ones.
        this.addIds = null;
        // applyEffects reads this right after the effect is appended, to drop the paired kind from
        // the same list.
        this.removeIds = removeIds;
        this.iconFrame = iconFrame;

        this.hpScale = 100;
        this.mpScale = 100;
        // The scale and scaleDefault arguments just before atkScale are not stored; from atkScale
        // on, the ten stat scales map one to one onto fields.
        this.atkScale = atkScale;
        this.defScale = defScale;
        this.magicScale = magicScale;
        this.magicDefScale = magicDefScale;
        this.speedScale = speedScale;
        this.evadeScale = evadeScale;
        this.hitScale = hitScale;
        this.critScale = critScale;
        this.dodgeScale = dodgeScale;
        this.luckScale = luckScale;

        this.blocksSkills = blocksSkills;
        // removeExpired compares turns elapsed since startTurn against this; with duration 3, an
        // effect started in round 5 becomes removable in round 8.
        this.duration = duration;
        this.removeChance = 100;
        this.strength = strength;
        this.stunned = false;
        this.paralysed = paralysed;
        this.poisoned = poisoned;
        this.poisonDamage = poisonDamage;
    }

    // 判断效果列表是否包含眩晕
    public static boolean hasStunned(Vector effects) {
        // A null or empty vector counts as having no stunned effect.
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                if (((Effect) effects.elementAt(idx)).stunned) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断效果列表是否包含麻痹
    public static boolean hasParalysed(Vector effects) {
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                if (((Effect) effects.elementAt(idx)).paralysed) {
                    return true;
                }
            }
        }
        return false;
    }

    // 获取第一个毒伤效果的毒伤量
    public static int getPoisonDamage(Vector effects) {
        // Only the first poisoned entry counts. Poison damage from later effects in the list is
        // not added together.
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                Effect effect;
                if ((effect = (Effect) effects.elementAt(idx)).poisoned) {
                    return effect.poisonDamage;
                }
            }
        }
        // Returns 0 when the vector is null, empty or holds no poisoned effect.
        return 0;
    }

    // 判断是否存在禁止使用技能的效果
    public static boolean hasSkillBlock(Vector effects) {
        // Unlike the other scans there is no null check here, so the vector must not be null or a
        // NullPointerException is thrown.
        for (int idx = 0; idx < effects.size(); idx++) {
            if (((Effect) effects.elementAt(idx)).blocksSkills) {
                return true;
            }
        }
        return false;
    }

    // 清理已过期的效果
    public static void removeExpired(Vector effects, int turnIndex) {
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                Effect effect = (Effect) effects.elementAt(idx);
                int elapsed = turnIndex - effect.startTurn;
                // (nextInt() >>> 16) is 0 to 65535; % 100 maps it to 0..99 and +1 to 1..100, so
                // the entry goes when the roll is at most removeChance. With removeChance fixed at
                // 100, every entry with elapsed >= duration is removed. Example: startTurn 5,
                // duration 3: at turnIndex 7 elapsed is 2 and it stays; at turnIndex 8 elapsed is
                // 3 and it goes.
                if (elapsed >= effect.duration && (RandomSource.random.nextInt() >>> 16) % 100 + 1 <= effect.removeChance) {
                    // The element that slides into this slot is checked next.
                    effects.removeElementAt(idx);
                    idx--;
                }
            }
        }
    }

    // 判断效果列表是否包含分类为 4 的效果
    public static boolean hasParalysisCategory(Vector effects, int unused) {
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                // The second argument is not read; in the id table category 4 belongs only to
                // 1901016 and 1901022.
                if (((Effect) effects.elementAt(idx)).category == 4) {
                    return true;
                }
            }
        }
        return false;
    }

    // 计算所有效果的属性缩放结果
    public static int[] combinedScales(Vector effects) {
        // Each stat starts at 100 percent and is multiplied by every effect's matching scale in
        // list order, using integer division and a floor of 1.
        int hp = 100;
        int mp = 100;
        int atk = 100;
        int def = 100;
        int magic = 100;
        int magicDef = 100;
        int speed = 100;
        int evade = 100;
        int hit = 100;
        int crit = 100;
        int dodge = 100;
        int luck = 100;
        if (effects != null && effects.size() > 0) {
            for (int idx = 0; idx < effects.size(); idx++) {
                Effect effect;
                // Example: atkScale 150 then 65 gives 100*150/100 = 150, then 150*65/100 = 97
                // after truncation. The floor of 1 keeps a product from reaching 0, which would
                // pin every later multiplication at 0.
                hp = Math.max((effect = (Effect) effects.elementAt(idx)).hpScale * hp / 100, 1);
                mp = Math.max(effect.mpScale * mp / 100, 1);
                atk = Math.max(effect.atkScale * atk / 100, 1);
                def = Math.max(effect.defScale * def / 100, 1);
                magic = Math.max(effect.magicScale * magic / 100, 1);
                magicDef = Math.max(effect.magicDefScale * magicDef / 100, 1);
                speed = Math.max(effect.speedScale * speed / 100, 1);
                evade = Math.max(effect.evadeScale * evade / 100, 1);
                hit = Math.max(effect.hitScale * hit / 100, 1);
                crit = Math.max(effect.critScale * crit / 100, 1);
                dodge = Math.max(effect.dodgeScale * dodge / 100, 1);
                luck = Math.max(effect.luckScale * luck / 100, 1);
            }
        }
        // Callers depend on this index order: 0 hp, 1 mp, 2 atk, 3 def, 4 magic, 5 magicDef, 6
        // speed, 7 evade, 8 hit, 9 crit, 10 dodge, 11 luck; with no effects every entry is 100.
        return new int[]{hp, mp, atk, def, magic, magicDef, speed, evade, hit, crit, dodge, luck};
    }

    // 应用效果移除/添加逻辑
    public static void applyEffects(BattleState state, int[] removeIds, int[] addIds) {
        // Every effect built in this call gets the current round as its start turn, and
        // removeExpired later measures duration from it.
        int startTurn = EffectConfig.config.round;
        if (removeIds != null) {
            // Each id removes at most the first matching entry, and the outer loop stops as soon
            // as the list is empty.
            for (int i = 0; i < removeIds.length && state.effects.size() != 0; i++) {
                for (int j = 0; j < state.effects.size(); j++) {
                    if (((Effect) state.effects.elementAt(j)).kindId == removeIds[i]) {
                        state.effects.removeElementAt(j);
                        break;
                    }
                }
            }
        }
        if (addIds != null) {
            for (int i = 0; i < addIds.length; i++) {
                boolean canAdd = true;
                // An id whose kind is already in the list is skipped, so the existing effect keeps
                // its old startTurn instead of being renewed.
                if (state.effects.size() != 0) {
                    for (int j = 0; j < state.effects.size(); j++) {
                        if (((Effect) state.effects.elementAt(j)).kindId == addIds[i]) {
                            canAdd = false;
                            break;
                        }
                    }
                } else {
                    canAdd = true;
                }
                // If the hero's immuneIds contain the id, the effect is refused and
                // BattleFlags.immune is raised.
                if (state.hero.immuneIds != null) {
                    for (int k = 0; k < state.hero.immuneIds.length; k++) {
                        if (state.hero.immuneIds[k] == addIds[i]) {
                            canAdd = false;
                            // The immunity check runs even when the id was already refused as a
                            // duplicate, so the flag can be raised in that case too; this method
                            // only ever sets it to true.
                            BattleFlags.immune = true;
                            break;
                        }
                    }
                }
                if (canAdd) {
                    new SkillTip();
                    int kindId = addIds[i];
                    int st = startTurn;
                    Effect effect = null;
                    // Arguments follow the constructor order: name, iconFrame, category, two
                    // unstored values, the ten scales atk through luck, stunned, duration,
                    // removeChance, strength, blocksSkills, two unread flags, paralysed, poisoned,
                    // poisonDamage, addIds, removeIds.
                    switch (kindId) {
                        case 1901001:
                            // 1901001 and 1901002 name each other in removeIds, so adding one
                            // drops the other; 1901003/1901004 and 1901019/1901020 are paired the
                            // same way.
                            effect = new Effect(st, 1901001, "防御1.5倍", 2, 0, 100, 100, 100, 150, 100, 100, 100, 150, 100, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, new int[]{1901002});
                            break;
                        case 1901002:
                            effect = new Effect(st, 1901002, "防御2倍", 2, 0, 100, 100, 100, 200, 100, 100, 100, 200, 100, 100, 100, 100, false, 2, 100, 0,
                                    false, false, false, false, false, 0, null, new int[]{1901001});
                            break;
                        case 1901003:
                            effect = new Effect(st, 1901003, "攻击1.5倍", 0, 0, 100, 100, 150, 100, 100, 100, 150, 100, 100, 100, 100, 100, false, 2, 100, 0,
                                    false, false, false, false, false, 0, null, new int[]{1901004});
                            break;
                        case 1901004:
                            effect = new Effect(st, 1901004, "攻击2倍", 0, 0, 100, 100, 200, 100, 100, 100, 200, 100, 100, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, new int[]{1901003});
                            break;
                        case 1901005:
                            effect = new Effect(st, 1901005, "速度1.5倍", 4, 0, 100, 100, 100, 100, 150, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901006:
                            effect = new Effect(st, 1901006, "速度2倍", 4, 0, 100, 100, 100, 100, 200, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901007:
                            effect = new Effect(st, 1901007, "闪避2倍", 8, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 200, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901008:
                            effect = new Effect(st, 1901008, "命中0.5倍", 11, 0, 100, 100, 100, 100, 100, 100, 100, 100, 50, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901009:
                            effect = new Effect(st, 1901009, "魔防1.5倍", 2, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 150, false, 2, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901010:
                            effect = new Effect(st, 1901010, "魔防2倍", 2, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 200, false, 2, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901011:
                            // luckScale 1000 multiplies that stat tenfold, so 100 becomes 1000 in
                            // combinedScales.
                            effect = new Effect(st, 1901011, "魔法无效", 2, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 1000, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901012:
                            effect = new Effect(st, 1901012, "攻击减半", 1, 0, 100, 100, 50, 100, 100, 100, 50, 100, 100, 100, 100, 100, false, 2, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901013:
                            effect = new Effect(st, 1901013, "小毒", 6, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0, true,
                                    false, false, false, true, 3, null, null);
                            break;
                        case 1901014:
                            effect = new Effect(st, 1901014, "中毒", 6, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0, true,
                                    false, false, false, true, 10, null, null);
                            break;
                        case 1901015:
                            effect = new Effect(st, 1901015, "大毒", 6, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 2, 100, 0, true,
                                    false, false, false, true, 17, null, null);
                            break;
                        case 1901016:
                            // This kind has duration 1 and category 4, sets both blocksSkills and
                            // paralysed, and is the only entry with a nonzero strength, 50.
                            effect = new Effect(st, 1901016, "小麻痹", 7, 4, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 1, 100, 50,
                                    true, false, false, true, false, 0, null, null);
                            break;
                        case 1901017:
                            // All ten stat scales are 65, so each stat of 100 comes out as 65 in
                            // combinedScales; blocksSkills is set as well.
                            effect = new Effect(st, 1901017, "魔王诅咒", 12, 0, 100, 100, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, false, 3, 100, 0, true,
                                    false, false, false, false, 0, null, null);
                            break;
                        case 1901018:
                            effect = new Effect(st, 1901018, "咒术", 12, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0,
                                    false, false, false, false, true, 15, null, null);
                            break;
                        case 1901019:
                            // Raises atkScale and speedScale to 150 while cutting defScale and
                            // evadeScale to 25.
                            effect = new Effect(st, 1901019, "狂暴", 0, 0, 100, 100, 150, 25, 100, 100, 150, 25, 100, 100, 100, 100, false, 4, 100, 0, false,
                                    false, false, false, false, 0, null, new int[]{1901020});
                            break;
                        case 1901020:
                            effect = new Effect(st, 1901020, "硬", 2, 0, 100, 100, 50, 200, 100, 100, 50, 200, 100, 100, 100, 100, false, 4, 100, 0, false,
                                    false, false, false, false, 0, null, new int[]{1901019});
                            break;
                        case 1901021:
                            effect = new Effect(st, 1901021, "防御减半", 3, 0, 100, 100, 100, 35, 100, 100, 100, 35, 100, 100, 100, 100, false, 3, 100, 0, false,
                                    false, false, false, false, 0, null, null);
                            break;
                        case 1901022:
                            effect = new Effect(st, 1901022, "麻痹2回合", 7, 4, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 2, 100, 0,
                                    false, false, false, true, false, 0, null, null);
                            break;
                        case 1901023:
                            effect = new Effect(st, 1901023, "速度减半", 5, 0, 100, 100, 100, 100, 50, 100, 100, 100, 100, 100, 100, 100, false, 2, 100, 0, false,
                                    false, false, false, false, 0, null, null);
                            break;
                        case 1901024:
                            effect = new Effect(st, 1901024, "魔攻1.5倍", 0, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 150, 100, false, 3, 100, 0,
                                    false, false, false, false, false, 0, null, null);
                            break;
                        case 1901025:
                            effect = new Effect(st, 1901025, "蛊咒", 12, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, false, 3, 100, 0, false,
                                    false, false, false, true, 12, null, null);
                            break;
                        case 1901026:
                            effect = new Effect(st, 1901026, "降魔攻", 1, 0, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 40, 100, false, 2, 100, 0, false,
                                    false, false, false, false, 0, null, null);
                            break;
                    }
                    // An id missing from the table ends the whole method, so no id after it in
                    // addIds is processed.
                    if (effect == null) {
                        return;
                    }
                    state.effects.addElement(effect);
                    // Example: with 1901001 present, adding 1901002 appends it first, then this
                    // call with {1901001} removes the older entry; removal matches by kindId, so
                    // the new entry stays.
                    applyEffects(state, effect.removeIds, effect.addIds);
                }
            }
        }
    }
}
