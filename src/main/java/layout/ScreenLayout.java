/*
 * Holds the fixed screen positions, spacings, counts and colours that screens read as public
 * fields of one object. Every coordinate adds the TitleCanvas.offsetX and offsetY values copied
 * when the object is built, so changing those offsets later does not move a layout that already
 * exists. Flat int arrays store x,y pairs one after another unless noted otherwise.
 */
package layout;

import app.game.TitleCanvas;

import java.util.Random;

// 场景布局配置，集中存放界面元素位置与节奏参数。
public class ScreenLayout {
    // 帧间隔
    public long frameDelay = 33L;
    // 随机数生成器
    public Random random = new Random(System.currentTimeMillis());
    // 状态条宽度
    public int barWidth = 64;

    // 游戏区域偏移
    public int baseX = TitleCanvas.offsetX;
    /**
     * baseX and baseY must stay declared above every field that adds them, because instance fields
     * are initialized in textual order.
     */
    public int baseY = TitleCanvas.offsetY;

    // 生成原点
    public int originX = 0 + baseX;
    public int backgroundY = 0 + baseY;
    // 背景位置与生成原点相同
    public int backgroundX = originX;

    // 锚点列表
    public int[][] anchors = {{37 + baseX, 78 + baseY}, {69 + baseX, 87 + baseY}};

    // 选中头像的横向偏移
    public int selectedOffsetX = -6;
    // 角色行高
    public int characterRowHeight = 56;

    // 轮廓点
    public int[] bodyPoints = {11 + baseX, 23 + baseY, 61 + baseX, 23 + baseY, 61 + baseX, 27 + baseY, 87 + baseX, 38 + baseY, 120 + baseX, 38 + baseY,
            62 + baseX, 47 + baseY, 87 + baseX, 54 + baseY, 120 + baseX, 54 + baseY, 62 + baseX, 63 + baseY, 155 + baseX, 31 + baseY, 167 + baseX, 47 + baseY,
            167 + baseX, 60 + baseY};

    // 数字间距
    public int[] digitSpacings = {-1, 0, 1};

    // 金钱栏坐标
    public int[] moneyPoints = {115 + baseX, 175 + baseY, 166 + baseX, 180 + baseY};

    // 装备页属性数值坐标
    public int[] equipStatPoints = {42 + baseX, 72 + baseY, 106 + baseX, 72 + baseY};

    // 框体端点
    public int[][] compareAnchors = {{44 + baseX, 72 + baseY, 52 + baseX, 72 + baseY}, {108 + baseX, 72 + baseY, 116 + baseX, 72 + baseY}};

    // 腿部装饰
    public int[] statusSkillPoints = {9 + baseX, 85 + baseY, 25 + baseX, 82 + baseY, 80 + baseX, 73 + baseY, 80 + baseX, 71 + baseY, 80 + baseX, 184 + baseY, 80 + baseX,
            186 + baseY};

    // 主面板高度
    public int statusSkillColSpacing = 82;

    // 列表项高度
    public int skillRowSpacing = 18;

    // 属性面板坐标
    public int[] paramPoints = {7 + baseX, 78 + baseY + 4, 55 + baseX, 81 + baseY + 4, 55 + baseX, 94 + baseY + 4, 55 + baseX, 107 + baseY + 4, 55 + baseX,
            120 + baseY + 4, 55 + baseX, 133 + baseY + 4, 55 + baseX, 146 + baseY + 4, 55 + baseX, 159 + baseY + 4, 55 + baseX, 172 + baseY + 4, 55 + baseX,
            185 + baseY + 4};

    // 按钮坐标
    public int[] skillPoints = {10 + baseX, 70 + baseY, 11 + baseX, 73 + baseY, 26 + baseX, 72 + baseY, 1 + baseX, 74 + baseY, 6 + baseX, 206 + baseY,
            158 + baseX, 175 + baseY, 159 + baseX, 84 + baseY, 159 + baseX, 164 + baseY};

    // 选项组配置
    public int skillColSpacing = 75;
    /**
     * This holds the same 18 as skillRowSpacing and rowSpacing, but as its own field, so changing
     * one leaves the others as they are.
     */
    public int statusSkillRowSpacing = 18;
    /**
     * equipSlotCount and slotCount are separate fields that both hold 5.
     */
    public int equipSlotCount = 5;

    // 状态页装备栏：{x, y, 行距}，图标一行、名称一行
    public int[][] statusEquipPoints = {{10 + baseX, 80 + baseY, 21}, {25 + baseX, 79 + baseY, 21}};

    // 角色行光标位置
    public int rowCursorX = 42 + baseX;
    public int rowCursorY = 27 + baseY;
    // 默认选中
    public int selectedIndex = 0;
    // 列数
    public int cursorMax = 4;
    /**
     * The first two entries form an offset point; the third gets no offset, so it is not a screen
     * coordinate.
     */
    public int[] iconPoints = {15 + baseX, 4 + baseY, 31};
    public int listCursorX = 60 + baseX;
    // 道具图标位置
    public int equipCursorX = 4 + baseX;
    public int equipCursorY = 85 + baseY;
    // 按键坐标
    public int[] equipPoints = {4 + baseX, 82 + baseY, 21 + baseX, 85 + baseY, 35 + baseX, 84 + baseY};
    // 按键行高
    public int rowSpacing = 18;
    /**
     * labelX and labelY repeat the fifth pair of skillPoints as separate values, so editing one
     * does not update the other.
     */
    public int labelX = 6 + baseX;
    public int labelY = 206 + baseY;

    public int arrowFrameDelay = 2;
    public int slotCount = 5;
    public int colorSelected = 16773497;
    public int colorNormal = 16775134;
    public int colorText = 16777215;

    /**
     * These five arrays have no initializer, so they stay null until code elsewhere assigns them,
     * and readers must expect null.
     */
    public String[] textLines;
    public String[] textOptions;
    public int[] textColors;
    public String[] infoLines;
    public String[] settingLabels;

    // 主体坐标
    public int[] settingPoints = {41 + baseX, 51 + baseY, 115 + baseX, 51 + baseY, 100 + baseX, 54 + baseY, 14 + baseX, 52 + baseY, 14 + baseX, 40 + baseY,
            24 + baseX, 60 + baseY, 88 + baseX, 60 + baseY, 88 + baseX, 20 + baseY, 83 + baseX, 46 + baseY, 83 + baseX, 176 + baseY, 121 + baseX, 76 + baseY};
    // 底部坐标
    public int[] itemPoints = {4 + baseX, 35 + baseY, 20 + baseX, 38 + baseY, 34 + baseX, 37 + baseY, 160 + baseX, 38 + baseY, 1 + baseX, 39 + baseY};
    // 指针点
    public int[] pointerPoints = {115 + baseX, 85 + baseY, 115 + baseX, 148 + baseY};
}
