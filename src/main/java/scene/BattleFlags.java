/*
 * act clears it before calling applyEffects and reads it right after.
 */
package scene;

// 战斗标志：效果被免疫时举起，由战斗画面读取并提示。
public final class BattleFlags {
    public static boolean immune;
}
