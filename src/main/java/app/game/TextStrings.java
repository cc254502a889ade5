/*
 * Hands out the fixed Chinese interface text through static getters. HELP, ABOUT, COLORS, CONFIG
 * and SORT are returned as the same shared array objects, some by more than one getter, so a
 * caller that writes into one changes what every other caller sees. The getters that build an
 * array from literals, including every char[] getter, give a new array on each call. HELP and
 * COLORS line up by index: each help row is drawn in the color at the same position.
 */
package app.game;

/**
 * Text the player reads.
 */
public class TextStrings {
    // 一个全角字，用来量中文字宽
    public static final char widthSampleChar = '中';

    /**
     * Fourteen rows, matching COLORS one for one; both getColorItems and getColoredLines return
     * this array.
     */
    private static final String[] HELP = { "操作说明", "方向键: 移动/选择", "确定键: 调查/确认", "左软键: 打开菜单",
            "右软键: 返回", "*键: 菜单/返回", "#键: 整理物品", "走到存档点可存档", "菜单中也可存档", "遇敌进入战斗",
            "胜利得经验和金钱", "商店买卖物品", "装备提升能力", "祝你旅途愉快" };

    /**
     * Plain 0xRRGGBB values with no alpha byte; entry i colors HELP row i, so both arrays must
     * keep the same length when rows are added.
     */
    private static final int[] COLORS = { 0xFFFF00, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
            0x80FF80, 0x80FF80, 0xFF8080, 0xFF8080, 0x80C0FF, 0x80C0FF, 0xFFFF00 };

    /**
     * The empty string is a spacer row; getTextItems, getScrollLines and getStaticLines all return
     * this one array.
     */
    private static final String[] ABOUT = { "关于本游戏", "角色扮演游戏", "版本 1.0", "画面为占位图", "音乐为静音",
            "地图: 两张", "同伴: 五人", "物品与装备", "技能与战斗", "存档与读档", "商店与剧情", "感谢游玩", "",
            "按返回键离开" };

    private static final String[] SORT = { "武器", "防具", "头盔", "饰品", "鞋子", "道具" };

    private static final String[] CONFIG = { "声音", "音量", "帮助", "存档", "退出" };

    /**
     * A new array on each call, unlike the getters that return HELP, ABOUT, COLORS, CONFIG or
     * SORT.
     */
    public static String[] getSaveFailedText() { return new String[] { "无法建立存档", "按确定键退出" }; }

    public static String getNoSaveText() { return "没有存档记录"; }

    public static String getToggleLabel() { return "声音"; }

    public static String getVolumeLabel() { return "音量"; }

    public static String getBackLabel() { return "返回"; }

    public static String[] getColorItems() { return HELP; }

    public static int[] getColorValues() { return COLORS; }

    public static String[] getTextItems() { return ABOUT; }

    public static String getExitPrompt() { return "退出游戏?"; }

    public static String getYesText() { return "是"; }

    public static String getNoText() { return "否"; }

    public static String[] getSaveTitle() { return new String[] { "存档点", "旅途暂歇" }; }

    public static String[] getSaveHint() { return new String[] { "这里可以存档" }; }

    public static String[] getSavedMessage() { return new String[] { "存档完成" }; }

    public static String[] getNotSavedMessage() { return new String[] { "没有存档" }; }

    public static String[] getContinueMessage() { return new String[] { "继续冒险吧" }; }

    public static String[] getSaveQuestion() { return new String[] { "要保存进度吗?" }; }

    public static String getYes() { return "是"; }

    public static String getNo() { return "否"; }

    public static String getEndingMessage() { return "全剧终 请按任意键"; }

    public static String getYesLabel() { return "是"; }

    public static String getNoLabel() { return "否"; }

    public static String getSoldOutText() { return "没有可卖的物品"; }

    public static String getSellConfirmLabel() { return "确定要卖吗？"; }

    public static String getBuyConfirmLabel() { return "确定要买吗？"; }

    // 店里会改写 '/' 两边的字, 所以每次给新数组
    public static char[] getCountText() { return "已有数量:  / ".toCharArray(); }

    public static char[] getIdleText() { return "欢迎光临, 请慢慢挑选".toCharArray(); }

    public static char[] getNotEnoughText() { return "数量不够".toCharArray(); }

    public static char[] getNoMoneyText() { return "金钱不够".toCharArray(); }

    /**
     * Digit d sits at index d, and index 10 is a space, so a caller can write a blank in place of
     * a digit.
     */
    public static char[] getDigitChars() { return "0123456789 ".toCharArray(); }

    public static String[] getScrollLines() { return ABOUT; }

    public static String[] getColoredLines() { return HELP; }

    public static int[] getColorTable() { return COLORS; }

    public static String[] getStaticLines() { return ABOUT; }

    public static String[] getConfigLabels() { return CONFIG; }

    public static String[] getSortOptions() { return SORT; }

    /**
     * The same character as widthSampleChar, given as a String for width calls that take text.
     */
    public static String getWidthSample() { return "中"; }

    public static String getItemUnusableText() { return "这里不能使用"; }

    public static String getNoEquipmentText() { return "没有可用的装备"; }

    public static String getTargetPrompt() { return "对谁使用?"; }

    public static String getUnequipName() { return "卸下"; }

    public static String getUnequipDescription() { return "卸下这件装备"; }

    public static String getLevelTooLowText() { return "等级不足无法装备"; }
}
