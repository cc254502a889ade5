/*
 * Pairs a Hero with its battle Sprite: position comes from the sprite, while hit points and joints
 * come from the hero. effects is the Vector that hero.getBuffs returned when the unit was built.
 */
package scene;

import current.Hero;

import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

// 战斗单位：一名武将或一个敌人在战场上的精灵、状态效果与资料。
public final class BattleState {
    public Sprite sprite;
    // 状态效果列表（Effect）
    public Vector effects;
    public Hero hero;
    // 敌方单位
    public boolean enemy;

    public BattleState(Hero hero, Sprite sprite, boolean enemy) {
        this.hero = hero;
        this.sprite = sprite;
        this.enemy = enemy;
        this.effects = hero.getBuffs();
    }

    public final int getX() {
        return sprite.getX();
    }

    public final int getY() {
        return sprite.getY();
    }

    // 关节表：hero 的 jointTable，第 k 个关节在 2k、2k+1
    public final int getJointCoord(int slot) {
        return hero.getJointTable()[slot];
    }

    // 行动者的效果落在目标的躯干（第 1 个关节）
    public final int jointIndex() {
        return 1;
    }

    // 效果图的热点：32x32 帧的中心
    public final int getOriginCoord(int axis) {
        return 16;
    }

    // 倒下的单位为 2：不参与闪烁、覆盖与全体效果
    public final int getKind() {
        // Worked out from hit points on every call, so a unit turns 2 as soon as its hp reaches 0;
        // getFlag gives the same value.
        return hero.getHp() <= 0 ? 2 : 0;
    }

    public final int getFlag() {
        return getKind();
    }
}
