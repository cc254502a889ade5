/*
 * Shares the viewport's Random and a mutable battlefield origin as statics.
 */
package scene;

// 战斗随机数与战场原点（脚本 0x0C 的基准）。
public final class RandomSource {
    public static java.util.Random random = app.game.Viewport.random;
    public static int baseX, baseY;
}
