/*
 * Runs an in-game party menu as a blocking loop: show reads the keys each frame and acts on state
 * (0 command bar, 1 status, 2 skills, 3 items, 4 equipment, 5 settings) and on that state's step
 * field, then paintState redraws from the same fields. setState loads the backgrounds a state
 * needs and calls leaveState, which drops the old state's images and asks for garbage collection.
 * The paint helpers share the cursor, page and arrow fields, and also a scrolling description
 * ticker (scrollPos, scrollOffsetChars, scrollTime, lastScrollIndex). The constructor must run
 * before show, because it fills the hero array, the sprites and the text tables that every painter
 * reads.
 */
package layout;

import app.game.EventPage;
import app.game.GameScene;
import app.game.SettingsScreen;
import app.game.TextStrings;
import app.game.TileMap;
import app.game.TitleCanvas;
import current.Config;
import current.Hero;
import current.HeroLoader;
import current.Inventory;
import current.Item;
import current.RPGMIDlet;
import current.Skill;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * The screen is created with the canvas and its off-screen Graphics, then show is called. show
 * returns only after exitRequested is set, and cutscene may then hold an event page for the
 * caller.
 */
public final class StatusScreen extends ScreenLayout {
	/**
	 * show checks this once per frame. It is set by back in state 0, by an item that loads a
	 * cutscene, and by the exit entry in settings.
	 */
	private boolean exitRequested;// 退出菜单标志
	/**
	 * When true, the status steps also draw the hero's alive flag, and FIRE, GAME_A and GAME_B in
	 * state 1 run the extra actions: toggle alive, add gold and items, and lower or raise the
	 * level. It also hides the scrolling description in the equipment list.
	 */
	private boolean detailsVisible=false;
	/**
	 * Set through setState, or assigned 0 directly on back so the command cursor keeps its place.
	 */
	private byte state;// 当前状态

	/**
	 * In state 1: 1 shows the summary and parameters, 2 the equipped items, 3 the skill pages.
	 */
	private byte commandStep; // 主命令步骤
	/**
	 * In state 2: 0 is the hero list, 1 the skill grid, 2 target choice, and 3 a short pause after
	 * use that paintState ends.
	 */
	private byte skillStep;// 技能步骤
	/**
	 * In state 3: 0 is the item list, 1 target choice, and 2 a pause after use that ends with the
	 * inventory being reloaded.
	 */
	private byte itemStep;// 物品步骤
	/**
	 * In state 4: 1 selects a slot and 2 shows the candidate panel for that slot.
	 */
	private byte equipStep;// 装备步骤
	/**
	 * In state 5: 0 is the settings list and 1 the scrolling option text; paintState also draws
	 * steps 2 and 3.
	 */
	private byte configStep;// 配置步骤

	/**
	 * Taken from the party's size at construction. All hero index wrapping uses it as the bound.
	 */
	private int characterCount; // 角色数量
	/**
	 * Both page sizes are reset in the constructor from layoutMode. These initial values apply
	 * only until then.
	 */
	private int statusSkillsPerPage=12; // 状态页每页技能数
	private int skillsPerPage=11; // 技能页每页技能数
	// 动画与方向
	private boolean arrowToggle; // 箭头动画状态
	/**
	 * Each one flips the drawing position of one page arrow on the item and candidate lists
	 * between two spots 2 px apart.
	 */
	private boolean arrowTopToggle, arrowBottomToggle;// 上下箭头状态
	/**
	 * A single frame counter shared by all arrow animations. Setting it to arrowFrameDelay makes
	 * the next increment pass the threshold and flip at once.
	 */
	private int animTimer; // 动画计时器
	// 角色与道具
	private static Hero[] characters;// 角色数组
	/**
	 * Indexed in parallel with characters; a hero's row paints the portrait at the same index.
	 */
	private Sprite[] portraits;// 人物头像数组
	/**
	 * May contain null when an image fails to load; paintCharacterRow skips a null name.
	 */
	private Sprite[] nameSprites;// 角色姓名数组
	private Inventory bag;// 背包

	// 图片资源
	private Sprite selectCommandIcon, lockCommandIcon;
	private Sprite redNumber, blueNumber, whiteNumber;
	private Sprite initBackground, statusBackground, skillBackground, itemBackground;
	private Sprite equipBackground, itemSubBackground, targetBackground;
	private Sprite cursor, moneyBar, blueBar, redBar, stateBar;
	private Sprite upDownArrow, leftRightArrow;
	private Sprite itemIcon, skillIcon;
	private Sprite paramsPanel, subPanel;// 人物属性面板
	private Sprite plusIcon, negativeIcon;
	// 坐标与布局
	private int slotX = 168, slotY = 47;
	private int bodyX = 78, bodyY = 16;
	private int targetX = 168, targetY = 18;
 
	// 索引与分页
	/** 主菜单命令位置 */
	private int cursorIndex;
	/**
	 * The hero whose data the current view shows. It wraps from 0 to characterCount - 1.
	 */
	private int characterIndex;
	/**
	 * The hero chosen as the target in the skill and item target steps. It wraps the same way as
	 * characterIndex.
	 */
	private int targetIndex;

	/** 装备 */
	private int equipIndex;
	/** 技能 */
	private int skillCount;
	private int skillIndex;

	/**
	 * Candidate paging for the equipment panel. The page follows targetListIndex / targetsPerPage,
	 * and 4 rows fit per page.
	 */
	private int targetPage;
	private int targetPageCount;
	private int targetsPerPage = 4;

	/**
	 * Inventory cursor and paging. itemMaxIndex is the last valid index, and the page count is the
	 * size divided by itemsPerPage, rounded up.
	 */
	private int itemIndex;
	private int itemMaxIndex;
	private int itemPage;
	private int itemPageCount;
	private int itemsPerPage = 7;

	private int skillPage;
	private int skillPageCount;

	private int configIndex;// 配置索引

	/**
	 * First visible line of the scrolling settings text. scrollMax is the largest offset that
	 * still fills visibleRows lines.
	 */
	private int scrollOffset;
	private int scrollMax;

	/**
	 * Selected candidate in the equipment panel. targetListSize is fixed when the panel opens, and
	 * down presses clamp to it.
	 */
	private int targetListIndex;
	private int targetListSize;

	private int visibleRows = 6;// 可视行数
	/**
	 * True while the equipment candidate panel is open. It also decides whether the cursor follows
	 * the candidate list or the slot list.
	 */
	private boolean showingTargets;
	// 简单配置项
	private static boolean soundOn;

	/**
	 * Static, so a warning raised in one visit is cleared by setState(3) on the next entry. In
	 * state 3 it replaces the page arrows with a text panel, and the next key only dismisses it.
	 */
	private static boolean showWarning;
	/** 角色技能 */
	private Vector skills;
	// 装备槽
	private Vector characterItems;

	/**
	 * Rebuilt by loadTargets for one slot. When the slot is occupied, an unequip entry comes
	 * first.
	 */
	private Vector targetList;
	// 背包
	private Vector inventoryItems;
	private Vector inventoryCounts;
	private Item selectedItem;

	private Skill selectedSkill;

	private GameCanvas canvas;
	private Graphics graphics;

	/**
	 * Frames left before a finished skill or item use returns from the target panel. paintState
	 * counts it down.
	 */
	private int actionDelay;
	/**
	 * Consecutive presses speed up the volume change. Each press adds one more than the last, and
	 * a press in the other direction resets the count. Three right presses from 50 give 51, 53,
	 * then 56.
	 */
	private int volumeDownCount;
	private int volumeUpCount;



	/**
	 * The number of characters of width charWidth that fit in 166 px. It is the window of the
	 * description ticker.
	 */
	private int maxChars;
	/**
	 * Used as the column count of the skill grid and as the step size of up and down in it.
	 */
	private int layoutMode;
	/**
	 * Per-character advance used by the ticker and by the header of the target panel.
	 */
	private int charWidth;
	/**
	 * Set by paintItemList to the y of the selected row. The candidate cursor reads it, so the
	 * list must be painted before the cursor is placed.
	 */
	private int lastSelectedY;
	/**
	 * Ticker state. scrollPos is the first visible character, and scrollOffsetChars is a leading
	 * gap, in characters, used when the text comes back in from the right.
	 */
	private int scrollPos;
	private long scrollTime;
	private long nowTime;
	private int scrollOffsetChars;
	/**
	 * The selected index the ticker last drew. When the selection changes, the ticker restarts
	 * from the start of the text.
	 */
	private int lastScrollIndex;
	/**
	 * Built lazily from the sort option names on the first use of the sort menu and reused
	 * afterwards.
	 */
	private Vector menuItems;
	/**
	 * Set when a used item's cutscene loads. show then exits so the caller can run it.
	 */
	public EventPage cutscene;

	/**
	 * Every step runs inside one try block. An exception logs and skips the remaining loads, but
	 * the width and layout setup after the block still runs.
	 */
	public StatusScreen(GameCanvas canvas, Graphics graphics) {
		this.canvas = canvas;
		this.graphics = graphics;
		try {
			// Heroes are copied in activeHeroes order, so the index order on screen matches the
			// party vector.
			Vector heroes = RPGMIDlet.instance.party.activeHeroes;
			characterCount = heroes.size();
			StatusScreen.characters = new Hero[characterCount];
			portraits = new Sprite[characterCount];
			nameSprites = new Sprite[characterCount];
			for (int i = 0; i < characterCount; i++) {
				StatusScreen.characters[i] = (Hero) heroes.elementAt(i);
				// The arrays are new here, so loadSprite always loads. The portrait file is named
				// by getJob and the name image by getNote. A frame size of 0, 0 loads the whole
				// image as one frame.
				portraits[i] = loadSprite(portraits[i], "info/", characters[i].getJob(), 0, 0);
				nameSprites[i] = loadSprite(nameSprites[i], "info/", characters[i].getNote(), 0, 0);
			}
			bag = RPGMIDlet.instance.inventory;
			filledArray(slotX, slotY, -2007556337);
			filledArray(bodyX, bodyY, -2007556337);
			filledArray(targetX, targetY, -2007556337);
			// A non-zero size slices the image into frames. The command icons pick their frame by
			// cursorIndex.
			selectCommandIcon = loadSprite(selectCommandIcon, "info/", "info_command_select.png", 23, 12);
			lockCommandIcon = loadSprite(lockCommandIcon, "info/", "info_command_lock.png", 25, 14);
			// The digit sprites are 7 by 7 frames, and paintNumber sets the frame to the digit
			// value.
			redNumber = loadSprite(redNumber, "current/", "red_number_s.png", 7, 7);
			blueNumber = loadSprite(blueNumber, "current/", "blue_number_s.png", 7, 7);
			whiteNumber = loadSprite(whiteNumber, "current/", "white_number_s.png", 7, 7);

			cursor = loadSprite(cursor, "info/", "info_cursor.png", 0, 0);

			moneyBar = loadSprite(moneyBar, "info/", "info_moneybar.png", 0, 0);
			upDownArrow = loadSprite(upDownArrow, "info/", "info_updown.png", 15, 12);
			leftRightArrow = loadSprite(leftRightArrow, "info/", "info_leftright.png", 0, 0);
			// The bars are 1 px wide frames. paintBar uses frame 0 for the first column, 2 for the
			// last and 1 for the rest.
			redBar = loadSprite(redBar, "current/", "bar_red.png", 1, 3);
			blueBar = loadSprite(blueBar, "current/", "bar_blue.png", 1, 3);
			stateBar = loadSprite(stateBar, "info/", "info_statebar.png", 0, 0);
			// Item icons are framed by slot index in the equipment views and by item type in the
			// inventory. Skill icons are framed by iconFrame.
			itemIcon = loadSprite(itemIcon, "current/", "item_icon.png", 13, 13);
			skillIcon = loadSprite(skillIcon, "current/", "skill_icon.png", 13, 13);
			subPanel = loadSprite(subPanel, "info/", "info_sub.png", 0, 0);
			plusIcon = loadSprite(plusIcon, "info/", "plus.png", 0, 0);
			negativeIcon = loadSprite(negativeIcon, "info/", "nagative.png", 0, 0);
			skills = new Vector();

			characterItems = new Vector();

			targetList = new Vector();
			inventoryItems = new Vector();
			inventoryCounts = new Vector();
			// The settings views read these tables: textOptions with textColors for the scrolling
			// option text, textLines, infoLines and settingLabels.
			textLines = TextStrings.getScrollLines();
			textOptions = TextStrings.getColoredLines();
			textColors = TextStrings.getColorTable();
			infoLines = TextStrings.getStaticLines();
			settingLabels = TextStrings.getConfigLabels();
			// The state field starts at 0, so setState(0) loads the command background and the
			// following leaveState(0) releases nothing.
			setState((byte) 0);

		} catch (Exception e) {
			System.err.println("init err!!");
			e.printStackTrace();
		}
		exitRequested = false;
		// Copies the stored sound flag so the settings view shows ON or OFF to match it.
		soundOn = SettingsScreen.soundOn;
		// The width of one sample string becomes the advance per character for all ticker math. It
		// must be positive, or computeCharsPerLine never stops.
		charWidth = graphics.getFont().stringWidth(TextStrings.getWidthSample());
		graphics.getFont().getHeight();
		// This must run after charWidth is set, because it fills maxChars from it.
		this.layoutMode = this.computeCharsPerLine();
		// With layoutMode 1, both page sizes become 6. They serve as skills per page in loadSkills
		// and the skill paging math.
		this.statusSkillsPerPage = layoutMode == 1 ? 6 : 12;
		this.skillsPerPage = layoutMode == 1 ? 6 : 11;
		detailsVisible=false;
	}

	// 增加 maxChars 直到一行超过 166 像素, 再退回一个字符
	private int computeCharsPerLine() {
		// Counts maxChars up from zero until the width passes 166, then steps back by one. For
		// charWidth 12, 14 * 12 = 168 is the first to exceed 166, so maxChars ends at 13. Both
		// branches return 1.
		while (true) {
			if (maxChars * charWidth > 166) {
				maxChars--;
				if ((charWidth << 2) > 73) {
					return 1;
				}
				return 1;
			}
			maxChars++;
		}
	}

	/**
	 * Loads the target state's resources and resets its cursors, releases the old state's
	 * backgrounds, and only then records the new state.
	 */
	private void setState(byte state) {
		byte oldState = this.state;
		switch (state) {
		case 0:
			// loadSprite returns an existing sprite unchanged, and leaveState has no case for
			// state 0, so the command background loads once and is kept.
			initBackground = loadSprite(initBackground, "info/", "info_cmd_initbg.png", 0, 0);
			initBackground.setPosition(backgroundX, backgroundY);
			cursorIndex = 0;
			break;
		// Unlike the other states, entering status sets the soft keys and paints at once. It
		// starts on step 1 with the first hero's equipment loaded.
		case 1:
			statusBackground = loadSprite(statusBackground, "info/", "info_cmd_statebg.png", 0, 0);
			statusBackground.setPosition(backgroundX, backgroundY);
			paramsPanel = loadSprite(paramsPanel, "info/", "info_params.png", 0, 0);
			paramsPanel.setPosition(paramPoints[0], paramPoints[1]);
			characterIndex = 0;
			animTimer = arrowFrameDelay;
			commandStep = 1;
			loadItems(characterIndex);
			GameScene.setSoftKeys(null, "返回");
			GameScene.instance.drawScene();
			paintState();
			break;
		// skillStep is not reset here. State 2 is left only from step 0, so a new visit opens on
		// the hero list.
		case 2:
			skillBackground = loadSprite(skillBackground, "info/", "info_cmd_skillbg.png", 0, 0);
			skillBackground.setPosition(backgroundX, backgroundY);
			targetBackground = loadSprite(targetBackground, "info/", "info_select_targetbg.png", 0, 0);
			targetBackground.setPosition(backgroundX, backgroundY);
			characterIndex = 0;
			targetIndex = 0;
			break;
		// itemStep is also not reset. State 3 is left only from step 0.
		case 3:
			itemBackground = loadSprite(itemBackground, "info/", "info_cmd_itembg.png", 0, 0);
			itemBackground.setPosition(backgroundX, backgroundY);
			targetBackground = loadSprite(targetBackground, "info/", "info_select_targetbg.png", 0, 0);
			targetBackground.setPosition(backgroundX, backgroundY);
			// Starting animTimer at arrowFrameDelay makes the first arrow bob happen on the next
			// frame.
			animTimer = arrowFrameDelay;
			loadInventory();
			targetIndex = 0;
			showWarning=false;
			break;
		// Opens straight on slot selection, with the first hero's equipment loaded.
		case 4:
			equipBackground = loadSprite(equipBackground, "info/", "info_cmd_eqbg.png", 0, 0);
			equipBackground.setPosition(backgroundX, backgroundY);
			characterIndex = 0;
			equipIndex = 0;
			targetListIndex = 0;
			loadItems(characterIndex);
			equipStep = 1;
			break;
		case 5:
			// itemBackground is passed as the cached sprite. It is null after state 3 has been
			// left, so a separate copy of the item background image is loaded.
			itemSubBackground = loadSprite(itemBackground, "info/", "info_cmd_itembg.png", 0, 0);
			itemSubBackground.setPosition(backgroundX, backgroundY);
			configIndex = 0;
			break;
		default:
			break;
		}
		leaveState(oldState);
		this.state = state;
	}

	/**
	 * targetBackground is shared by states 2 and 3, so leaving either one drops it. System.gc then
	 * asks for the released image memory to be reclaimed.
	 */
	private void leaveState(byte state) {
		switch (state) {
		case 1:
			statusBackground = null;
			break;
		case 2:
			skillBackground = null;
			targetBackground = null;
			break;
		case 3:
			itemBackground = null;
			targetBackground = null;
			break;
		case 4:
			equipBackground = null;
			break;
		case 5:
			itemSubBackground = null;
			break;
		default:
			break;
		}
		System.gc();
	}

	/**
	 * Per-frame painter chosen by state and the current sub-step. Input handling in show
	 * changes the steps, and this only reads them.
	 */
	private void paintState() {
		switch (state) {
		case 0:
			paintMainList();
			break;
		case 1:// 状态
			// Status sub-steps: 1 draws the row plus nine parameter values, 2 the equipped items,
			// and 3 the paged skill grid.
			switch (commandStep) {
			case 0:
				paintMainList();
				break;
			case 1:
				statusBackground.paint(graphics);
				paintCursor();
				paintCharacterRow(characterIndex, -1, 0,0,0,0,0,false);
				if(detailsVisible) {
					graphics.drawString(characters[characterIndex].isAlive()?"Yes":"No",11+originX,66+baseY, Graphics.LEFT | Graphics.TOP);
				}
				 
				paramsPanel.paint(graphics);
				// Each value is right-aligned at a pair of paramPoints, x at an even index and y
				// at the next odd index.
				paintNumber(graphics, whiteNumber, characters[characterIndex].getMagic(), paramPoints[2], paramPoints[3],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getAgility(), paramPoints[4], paramPoints[5],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getDefense(), paramPoints[6], paramPoints[7],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getCritDamage(), paramPoints[8], paramPoints[9],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getEvade(), paramPoints[10], paramPoints[11],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getAccuracy(), paramPoints[12], paramPoints[13],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getResistance(), paramPoints[14],
						paramPoints[15], digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getMaxHp(), paramPoints[16], paramPoints[17],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				paintNumber(graphics, whiteNumber, characters[characterIndex].getMaxMp(), paramPoints[18], paramPoints[19],
						digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
				upDownArrow.setFrame(1);
				if (!arrowToggle) {
					// The arrow alternates between two positions 2 px apart, switching every
					// arrowFrameDelay + 1 frames.
					if (++animTimer > arrowFrameDelay) {
						upDownArrow.setPosition(132 + originX, 185+baseY);
						arrowToggle = true;
						animTimer = 0;
					}
				} else if (++animTimer > arrowFrameDelay) {
					upDownArrow.setPosition(132 + originX, 183+baseY);
					arrowToggle = false;
					animTimer = 0;
				}
				upDownArrow.paint(graphics);
				break;
				// One icon per slot, framed by slot index. The name is drawn only for a non-null
				// slot, so an empty slot shows its icon alone.
				case 2:
					statusBackground.paint(graphics);
					paintCursor();
					paintCharacterRow(characterIndex, -1, 0,0,0,0,0,false);
					if(detailsVisible) {
						graphics.drawString(characters[characterIndex].isAlive()?"Yes":"No",11+originX,66+baseY, Graphics.LEFT | Graphics.TOP);
					}
					for (int i = 0; i < equipSlotCount; i++) {
						itemIcon.setFrame(i);
						itemIcon.setPosition(statusEquipPoints[0][0], statusEquipPoints[0][1] + i * statusEquipPoints[0][2]);
						itemIcon.paint(graphics);
						if (characterItems.size() > 0) {
							graphics.setColor(colorNormal);
							if (characterItems.elementAt(i) != null)
								graphics.drawString(((Item) (characterItems.elementAt(i))).name, statusEquipPoints[1][0],
										statusEquipPoints[1][1] + i * statusEquipPoints[1][2], Graphics.LEFT | Graphics.TOP);
						}
					}
					upDownArrow.setFrame(1);
					if (!arrowToggle) {
						if (++animTimer > arrowFrameDelay) {
							upDownArrow.setPosition(132 + originX, 185+baseY);
							arrowToggle = true;
							animTimer = 0;
						}
					} else if (++animTimer > arrowFrameDelay) {
						upDownArrow.setPosition(132 + originX, 183+baseY);
						arrowToggle = false;
						animTimer = 0;
					}
					upDownArrow.paint(graphics);				 
					break;
				case 3:
					statusBackground.paint(graphics);
					paintCursor();
					paintCharacterRow(characterIndex, -1, 0,0,0,0,0,false);
					// selected is -1, so no skill is highlighted and the description ticker does
					// not run. Names and icons use the same column and row spacing, so each icon
					// lines up with its name.
					paintSkillGrid(graphics, skills, -1, skillPage, statusSkillsPerPage, skillPageCount, layoutMode,
							statusSkillPoints[2], statusSkillPoints[3], statusSkillColSpacing, statusSkillRowSpacing);
					paintSpriteGrid(graphics, skills, skillIcon, skillPage, statusSkillsPerPage, skillPageCount, layoutMode,
							statusSkillPoints[0], statusSkillPoints[1], statusSkillColSpacing, statusSkillRowSpacing);
					if (skillPage >= 0) {
						upDownArrow.setFrame(0);
						if (!arrowToggle) {
							upDownArrow.setPosition(statusSkillPoints[4], statusSkillPoints[5]);
						} else {
							upDownArrow.setPosition(statusSkillPoints[6], statusSkillPoints[7]);
						}
						upDownArrow.paint(graphics);
					}
					if (skillPage < skillPageCount - 1) {
						upDownArrow.setFrame(1);
						if (!arrowToggle) {
							upDownArrow.setPosition(statusSkillPoints[8], statusSkillPoints[9]);
						} else {
							upDownArrow.setPosition(statusSkillPoints[10], statusSkillPoints[11]);
						}
						upDownArrow.paint(graphics);
					}
					// This variant sets arrowToggle but moves neither arrow itself. The two
					// positions come from statusSkillPoints, and animTimer is incremented once per
					// frame after the check.
					if (!arrowToggle) {
						if (animTimer > arrowFrameDelay) {
							arrowToggle = true;
							animTimer = 0;
						}
					} else if (animTimer > arrowFrameDelay) {
						arrowToggle = false;
						animTimer = 0;
					}
					animTimer++;
					break;
			default:
				break;
			}
			break;
		case 2:// 技能
			switch (skillStep) {
			case 0:
				paintMainList();
				break; 
			case 1:
				skillBackground.paint(graphics);
				paintCursor();
				paintCharacterRow(characterIndex, -1, 0,0,0,0,0,false);
				// With no skills, the grid and the cost are skipped, because
				// skills.elementAt(skillIndex) would fail on an empty vector.
				if (skillCount > 0) {
					paintSkillGrid(graphics, skills, skillIndex, skillPage, skillsPerPage, skillPageCount, layoutMode,
							skillPoints[4], skillPoints[5], skillColSpacing, skillRowSpacing);

					paintSpriteGrid(graphics, skills, skillIcon, skillPage, skillsPerPage, skillPageCount, layoutMode,
							skillPoints[2], skillPoints[3], skillColSpacing, skillRowSpacing);
					// The cost is shown for the selected skill only, in red digits.
					paintNumber(graphics, redNumber, ((Skill) (skills.elementAt(skillIndex))).mpCost, skillPoints[10],
							skillPoints[11], digitSpacings[0], Graphics.TOP | Graphics.LEFT);
				}
				if (skillPage > 0) {
					paintNumber(graphics, blueNumber, 7, skillPoints[12] + 2, skillPoints[13] + 15, digitSpacings[0],
							Graphics.TOP | Graphics.LEFT);
					upDownArrow.setFrame(0);
					upDownArrow.setPosition(skillPoints[12], skillPoints[13]);
					upDownArrow.paint(graphics);
				}
				if (skillPage < skillPageCount - 1) {
					paintNumber(graphics, blueNumber, 9, skillPoints[14] + 2, skillPoints[15] - 7, digitSpacings[0],
							Graphics.TOP | Graphics.LEFT);
					upDownArrow.setFrame(1);
					upDownArrow.setPosition(skillPoints[14], skillPoints[15]);
					upDownArrow.paint(graphics);
				}
				break;
			// Target choice paints the hero rows. The highlight shows either targetIndex or every
			// hero, depending on the skill's targetType.
			case 2:
			 
				paintTargetPanel();
				break;
			case 3:
			 
				paintTargetPanel();
				// show sets actionDelay to 10 after use, so the panel stays for 10 frames, each
				// one frameDelay ms long, before the grid returns.
				if (--actionDelay == 0) {
					skillStep = 1;
				}
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (itemStep) {
			case 0:
				// Icons, names and counts are drawn by three helpers that share itemPage and
				// itemsPerPage, so their rows line up.
				itemBackground.paint(graphics);
				paintCursor();
				if (inventoryItems.size() > 0) {
					 
					paintSpriteGrid(graphics, inventoryItems, itemIcon, itemPage, itemsPerPage, itemPageCount,
							1, itemPoints[2], itemPoints[3], 0, rowSpacing);
					paintInventoryNames(graphics, inventoryItems, itemIndex, itemPage, itemsPerPage, itemPageCount,
							itemPoints[4], itemPoints[5], rowSpacing);
					paintItemList(graphics, inventoryCounts, 1, itemIndex, itemPage, itemsPerPage, itemPageCount,
							itemPoints[6], itemPoints[7], rowSpacing, false);
					// The cursor row is the index within the page. With itemIndex 9 and 7 per page
					// it sits on row 2 of page 1.
					cursor.setPosition(itemPoints[8], itemPoints[9] + itemIndex % itemsPerPage * rowSpacing);
					cursor.paint(graphics);
					if(showWarning) {
						subPanel.setPosition(anchors[0][0], anchors[0][1]);
						subPanel.paint(graphics);
						graphics.setColor(colorText);
						String[] texts = TitleCanvas.splitText(TextStrings.getItemUnusableText(), TitleCanvas.font,
								subPanel.getWidth() - 2);
						int y = anchors[0][1] + TitleCanvas.lineHeight;
						for (int i = 0; i < texts.length; i++) {
							graphics.drawString(texts[i], anchors[0][0] + 4, y, Graphics.LEFT | Graphics.TOP);
							y += TitleCanvas.lineHeight;
						}
					}else {
						// On the first page only the lower arrow (frame 1) shows, on the last page
						// only the upper one (frame 0), and on middle pages both show. Each
						// visible arrow increments the shared animTimer.
						if (itemPageCount > 1) {
							boolean up = false, down = false;
							if (itemPage == 0) {
								up = true;
							} else if (itemPage == itemPageCount - 1) {
								down = true;
							} else {
								up = true;
								down = true;
							}
							if (up) {
								upDownArrow.setFrame(1);
 								if (!arrowBottomToggle) {
									upDownArrow.setPosition(84 + originX, 162 + baseY);
									if (++animTimer > arrowFrameDelay) {
										arrowBottomToggle = true;
										animTimer = 0;
									}
								} else {
									upDownArrow.setPosition(84 + originX, 164 + baseY);
									if (++animTimer > arrowFrameDelay) {
										arrowBottomToggle = false;
										animTimer = 0;
									}
								}
									 upDownArrow.paint(graphics);
							}
							if (down) {
								upDownArrow.setFrame(0);
								if (!arrowTopToggle) {
									upDownArrow.setPosition(84 + originX, 22 + baseY);
									if (++animTimer > arrowFrameDelay) {
										arrowTopToggle = true;
										animTimer = 0;
									}
								} else {
									upDownArrow.setPosition(84 + originX, 24 + baseY);
									if (++animTimer > arrowFrameDelay) {
										arrowTopToggle = false;
										animTimer = 0;
									}
								}
									upDownArrow.paint(graphics);
							}
						}
					}
				}

				break;
			case 1:
			 
				paintTargetPanel();
				break;
			case 2:
			 
				paintTargetPanel();
				// Reloading after the pause updates counts and removes used-up entries. It also
				// moves the cursor back to the first item.
				if (--actionDelay == 0) {
					itemStep = 0;
					loadInventory();
				}
				break;
			default:
				break;
			}
			break;
		case 4:
			switch (equipStep) {
			case 0:
				paintMainList();
				break;

			// Steps 1 and 2 share one painter. showingTargets decides whether the candidate panel
			// is drawn over the slot list.
			case 1:
				paintEquipList();
				break;
			case 2:
				paintEquipList();
				break;
			default:
				break;
			}
			break;
		case 5:
			itemSubBackground.paint(graphics);
			paintCursor();
			// The volume bar is 50 px wide and filled in proportion to getVolume out of 100. A
			// volume of 60 fills 30 px.
			if (configStep == 0) {
				cursor.setPosition(settingPoints[6], settingPoints[7] + configIndex * rowSpacing);
				cursor.paint(graphics);
				graphics.setColor(colorText);
				for (int i = 0; i < settingLabels.length; i++) {
					graphics.drawString(settingLabels[i], settingPoints[0], settingPoints[1] + i * rowSpacing,
							Graphics.LEFT | Graphics.TOP);
				}
				graphics.drawString(soundOn ? "ON" : "OFF", settingPoints[2], settingPoints[3],
						Graphics.LEFT | Graphics.TOP);
				graphics.setColor(4733454);
				graphics.drawRect(settingPoints[20], settingPoints[21], 50, 7);
				graphics.setColor(5639951);
				graphics.fillRect(settingPoints[20], settingPoints[21], 50, 7);
				graphics.setColor(15256174);
				graphics.fillRect(settingPoints[20], settingPoints[21],
						SettingsScreen.getVolume() * 50 / 100, 7);
			} else if (configStep == 1) {
				// The clip keeps the scrolling lines between the bottom of the upper arrow and the
				// top of the lower arrow. It is reset to the full design size before the arrows
				// are drawn.
				graphics.setClip(0, settingPoints[17] + upDownArrow.getHeight(), TitleCanvas.designWidth,
						settingPoints[19] - settingPoints[17] - upDownArrow.getHeight());
				for (int i = 0; i < visibleRows; i++) {
					graphics.setColor(textColors[i + scrollOffset]);
					graphics.drawString(textOptions[i + scrollOffset], settingPoints[10],
							settingPoints[11] + i * rowSpacing, Graphics.LEFT | Graphics.TOP);
				}
				graphics.setClip(0, 0, TitleCanvas.designWidth, TitleCanvas.designHeight);
				if (scrollOffset > 0) {
					upDownArrow.setFrame(0);
					upDownArrow.setPosition(settingPoints[16], settingPoints[17]);
					upDownArrow.paint(graphics);
				}
				if (scrollOffset < scrollMax) {
					upDownArrow.setFrame(1);
					upDownArrow.setPosition(settingPoints[18], settingPoints[19]);
					upDownArrow.paint(graphics);
				}
			} else if (configStep == 2) {
				graphics.setColor(colorText);
				graphics.setClip(0, settingPoints[17] + upDownArrow.getHeight(), TitleCanvas.designWidth,
						settingPoints[19] - settingPoints[17] - upDownArrow.getHeight());
				for (int i = 0; i < visibleRows; i++) {
					graphics.drawString(textLines[i + scrollOffset], settingPoints[12],
							settingPoints[13] + i * rowSpacing, Graphics.HCENTER | Graphics.TOP);
				}
				graphics.setClip(0, 0, TitleCanvas.designWidth, TitleCanvas.designHeight);
				if (scrollOffset > 0) {
					upDownArrow.setFrame(0);
					upDownArrow.setPosition(settingPoints[16], settingPoints[17]);
					upDownArrow.paint(graphics);
				}
				if (scrollOffset < scrollMax) {
					upDownArrow.setFrame(1);
					upDownArrow.setPosition(settingPoints[18], settingPoints[19]);
					upDownArrow.paint(graphics);
				}
			} else if (configStep == 3) {
				graphics.setColor(colorText);
				for (int i = 0; i < infoLines.length; i++) {
					graphics.drawString(infoLines[i], settingPoints[14], settingPoints[15] + i * rowSpacing,
							Graphics.HCENTER | Graphics.TOP);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inside a command the locked icon marks the active one; in state 0 the select icon moves with
	 * the cursor. The x position advances iconPoints[2] per command.
	 */
	private void paintCursor() {
		if (state != 0) {
			lockCommandIcon.setFrame(cursorIndex);
			lockCommandIcon.setPosition(iconPoints[0] + cursorIndex * iconPoints[2], iconPoints[1]);
			lockCommandIcon.paint(graphics);
		} else {
			selectCommandIcon.setFrame(cursorIndex);
			selectCommandIcon.setPosition(iconPoints[0] + cursorIndex * iconPoints[2], iconPoints[1]);
			selectCommandIcon.paint(graphics);
		}
	}

	/**
	 * offset moves the whole row down for list views. When yellow is set and this row is the
	 * selected one, the portrait shifts by selectedOffsetX and the cursor is drawn beside it.
	 */
	private void paintCharacterRow(int characterIndex, int selected, int offset, int spriteX, int spriteY, int barX,
			int barY, boolean yellow) {
		
		 if(yellow&&characterIndex==selected) {
			portraits[characterIndex].setPosition(bodyPoints[0]+selectedOffsetX, bodyPoints[1]+offset);
			portraits[characterIndex].paint(graphics);
			cursor.setPosition(rowCursorX, rowCursorY+offset);
			cursor.paint(graphics);
		 }else {			
			 portraits[characterIndex].setPosition(bodyPoints[0], bodyPoints[1]+offset);
				portraits[characterIndex].paint(graphics);
		 }
		
		stateBar.setPosition(bodyPoints[4], bodyPoints[5]+offset);
		stateBar.paint(graphics);
		if (nameSprites[characterIndex] != null) {
			nameSprites[characterIndex].setPosition(bodyPoints[2], bodyPoints[3]+offset);
			nameSprites[characterIndex].paint(graphics);
		}
		// HP uses getHpCap(0) as its cap, the same cap that equipping and applyEffect clamp to.
		this.paintNumber(graphics, whiteNumber, characters[characterIndex].getHp(),
				bodyPoints[6], bodyPoints[7]+offset, digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getHpCap(0), bodyPoints[8], bodyPoints[9]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintBar(graphics, redBar, characters[characterIndex].getHp(), characters[characterIndex].getHpCap(0),
				bodyPoints[10], bodyPoints[11]+offset, barWidth);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getMp(), bodyPoints[12], bodyPoints[13]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getMpCap(), bodyPoints[14], bodyPoints[15]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintBar(graphics, blueBar, characters[characterIndex].getMp(), characters[characterIndex].getMpCap(),
				bodyPoints[16], bodyPoints[17]+offset, barWidth);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getLevel(), bodyPoints[18], bodyPoints[19]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getExp(), bodyPoints[20], bodyPoints[21]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
		paintNumber(graphics, redNumber, characters[characterIndex].getNextExp(), bodyPoints[22], bodyPoints[23]+offset,
				digitSpacings[0], Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Draws one row per hero, each characterRowHeight lower than the last. In state 0 no row is
	 * highlighted. In other states the row at characterIndex gets the cursor, and the gold display
	 * appears only in state 0.
	 */
	private void paintMainList() {
		initBackground.paint(graphics);
		paintCursor();
		for (int i = 0; i < characters.length; i++) {
			int yOffset = characterRowHeight * i; 
			paintCharacterRow(i,characterIndex, yOffset, 0,0,0,0,state!=0);
		}

		if (state == 0) {
			moneyBar.setPosition(moneyPoints[0], moneyPoints[1]);
			moneyBar.paint(graphics);
			paintNumber(graphics, whiteNumber, bag.getGold(), moneyPoints[2], moneyPoints[3], digitSpacings[0],
					Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**
	 * Flushes the buffer before drawing, in addition to the flush show does after paintState. Rows
	 * are read from characterItems, so slotCount must not exceed the equipSlotCount entries that
	 * loadItems adds.
	 */
	private void paintEquipList() {
		RPGMIDlet.instance.gameCanvas.flushGraphics();
		equipBackground.paint(graphics);
		paintCursor();
		paintCharacterRow(characterIndex, -1, 0,0,0,0,0,false);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getMaxHp(), equipStatPoints[0],equipStatPoints[1], digitSpacings[0], Graphics.RIGHT|Graphics.TOP);
		paintNumber(graphics, whiteNumber, characters[characterIndex].getMaxMp(), equipStatPoints[2], equipStatPoints[3], digitSpacings[0], Graphics.RIGHT|Graphics.TOP);
		for (int i = 0; i < slotCount; i++) {
			itemIcon.setFrame(i);
			itemIcon.setPosition(equipPoints[2], equipPoints[3] + i * rowSpacing);
			itemIcon.paint(graphics);
			if (characterItems.size() > 0) {
				if (i == equipIndex) {
					// The ticker works the same way in every list. With 20 characters and maxChars
					// 13, it shows characters 0 to 12, waits 2000 ms, then shifts one character
					// every 300 ms. When scrollPos reaches 23 it restarts with a 12-character gap,
					// and the text slides in from the right before the long pause repeats.
					if (characterItems.elementAt(i) != null&&!detailsVisible) {
						graphics.setColor(16771248);
						Item item = (Item) (characterItems.elementAt(equipIndex));
						// Moving to another slot restarts the ticker, so the new description
						// starts from its first character.
						if (lastScrollIndex != equipIndex) {
							lastScrollIndex = equipIndex;
							scrollPos = 0;
							scrollOffsetChars = 0;
						}
						int fullWidth = item.description.length();
						int scrollY = labelY - (TitleCanvas.lineHeight >> 1);
						graphics.setColor(16771248);
						if (fullWidth <= maxChars) {
							graphics.drawString(item.description, labelX, scrollY, Graphics.LEFT | Graphics.TOP);
						} else {
							if (fullWidth - scrollPos >= maxChars) {
								graphics.drawSubstring(item.description, scrollPos, maxChars - (scrollOffsetChars),
										labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
							} else {
								if (scrollPos < fullWidth) {
									graphics.drawSubstring(item.description, scrollPos, fullWidth - scrollPos - (scrollOffsetChars),
											labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
								}
							}
						}
						nowTime = System.currentTimeMillis();
						// The extra 1700 ms applies only when the text is fully at rest at its
						// start, so the pause happens before the scrolling begins.
						int d = (scrollPos == 0) ? (scrollOffsetChars == 0 ? 1400 + 300 : 0) : 0;
						if (nowTime - scrollTime > 300 + d) {
							scrollTime = nowTime;
							scrollOffsetChars--;
							if (scrollOffsetChars < 0) {
								scrollOffsetChars = 0;
								scrollPos++;
							}
							if (scrollPos >= fullWidth + 3) {
								scrollPos = 0;
								scrollOffsetChars = maxChars - 1;
							}
						} 
					}
					graphics.setColor(colorSelected);
				} else {
					graphics.setColor(colorNormal);
				}
				if (characterItems.elementAt(i) != null) {
					graphics.drawString(((Item) (characterItems.elementAt(i))).name, equipPoints[4],
							equipPoints[5] + i * rowSpacing, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
		// Compares the candidate with the item in the slot. A gain is drawn with the plus icon in
		// blue, no change as a white 0, and a loss with the minus icon in red. A current hp of 10
		// against a candidate's 25 shows +15.
		if(showingTargets){
			subPanel.setPosition(anchors[1][0], anchors[1][1]);
			subPanel.paint(graphics);
			if(targetList.size()>0) {
				int d=compareStat((Item) characterItems.elementAt(equipIndex),(Item) targetList.elementAt(targetListIndex),0);
				if (d > 0) {
					plusIcon.setPosition(compareAnchors[0][0], compareAnchors[0][1]);
					plusIcon.paint(graphics);
					paintNumber(graphics, blueNumber, Math.abs(d), compareAnchors[0][2], compareAnchors[0][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				} else if (d == 0) {
					paintNumber(graphics, whiteNumber, Math.abs(d), compareAnchors[0][2], compareAnchors[0][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				} else {
					negativeIcon.setPosition(compareAnchors[0][0], compareAnchors[0][1]);
					negativeIcon.paint(graphics);
					paintNumber(graphics, redNumber, Math.abs(d), compareAnchors[0][2], compareAnchors[0][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				}
				d=compareStat((Item) characterItems.elementAt(equipIndex),(Item) targetList.elementAt(targetListIndex),1);
				if (d > 0) {
					plusIcon.setPosition(compareAnchors[1][0], compareAnchors[1][1]);
					plusIcon.paint(graphics);
					paintNumber(graphics, blueNumber, Math.abs(d), compareAnchors[1][2], compareAnchors[1][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				} else if (d == 0) {
					paintNumber(graphics, whiteNumber, Math.abs(d), compareAnchors[1][2], compareAnchors[1][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				} else {
					negativeIcon.setPosition(compareAnchors[1][0], compareAnchors[1][1]);
					negativeIcon.paint(graphics);
					paintNumber(graphics, redNumber, Math.abs(d), compareAnchors[1][2], compareAnchors[1][3], digitSpacings[0],
							Graphics.LEFT | Graphics.TOP);
				}
				// checkLevel is true here, so candidates above the hero's level are drawn in a
				// warning color.
				paintItemList(graphics, targetList, 0, targetListIndex, targetPage, targetsPerPage, targetPageCount,
						anchors[1][0]+8, anchors[1][1]+4, rowSpacing, true);
				if(targetPageCount>1) {
					boolean up=false,down=false;
					if(targetPage==0) {
						up=true;
					}else if(targetPage==targetPageCount-1) {
						down=true;
					}else {
						up=true;
						down=true;
					}
					if(up) {
						upDownArrow.setFrame(1);
						if(!arrowBottomToggle) {
							upDownArrow.setPosition(154+originX, 174+baseY);
							if(++animTimer>arrowFrameDelay) {
								arrowBottomToggle=true;
								animTimer=0;
							}
						}else {
							upDownArrow.setPosition(154+originX, 176+baseY);
							if(++animTimer>arrowFrameDelay) {
								arrowBottomToggle=false;
								animTimer=0;
							}
						}
						upDownArrow.paint(graphics);
					}
					if(down) {
						upDownArrow.setFrame(0);
						if(!arrowTopToggle) {
							upDownArrow.setPosition(154+originX, 114+baseY);
							if(++animTimer>arrowFrameDelay) {
								arrowTopToggle=true;
								animTimer=0;
							}
						}else {
							upDownArrow.setPosition(154+originX, 116+baseY);
							if(++animTimer>arrowFrameDelay) {
								arrowTopToggle=false;
								animTimer=0;
							}
						}
						upDownArrow.paint(graphics);
					}
				 
				}
			}else {
				// With no candidates, the panel shows the no-equipment text wrapped to the panel
				// width, and FIRE does nothing.
				graphics.setColor(16777215);
				int x=anchors[1][0]+8;
				String[] texts= TitleCanvas.splitText(TextStrings.getNoEquipmentText(), TitleCanvas.font, subPanel.getWidth()-2);
				int y=anchors[1][1]+4;
				for (int i = 0; i < texts.length; i++) {
					graphics.drawString(texts[i], x, y, Graphics.LEFT | Graphics.TOP);
					y+=TitleCanvas.lineHeight;
				}
			}
		}
		if(showingTargets) {
			 // The cursor follows lastSelectedY, which the list call above has just set. With an
			 // empty list it keeps its last position.
			 if(targetList.size()>0)cursor.setPosition(listCursorX, lastSelectedY+TitleCanvas.lineHeight/3);
		}else {
			cursor.setPosition(equipCursorX, equipCursorY+equipIndex*rowSpacing);
		}
		cursor.paint(graphics);
	}

	/**
	 * The header is the item or skill name followed by the prompt. The prompt's x is estimated as
	 * the name's length times charWidth.
	 */
	private void paintTargetPanel() {
		targetBackground.paint(graphics);
		int sectionx=6+originX;
		int sectiony=4+baseY;
		graphics.setColor(16773497);
		if(state==3) {
			graphics.drawString(selectedItem.name,sectionx,sectiony, Graphics.LEFT|Graphics.TOP);
			sectionx+=selectedItem.name.length()*charWidth;
		}else if(state==2) {
			graphics.drawString(selectedSkill.name,sectionx,sectiony, Graphics.LEFT|Graphics.TOP);
			sectionx+=selectedSkill.name.length()*charWidth;
		}
		graphics.setColor(colorText);
		graphics.drawString(TextStrings.getTargetPrompt(),sectionx,sectiony, Graphics.LEFT|Graphics.TOP);
		
		for (int i = 0; i < characters.length; i++) {
			// The rows are shifted 8 px down to make room for the header line.
			int yOffset = characterRowHeight * i + 8;
			// 作用于全体时, 每个角色都高亮
			if ((state == 3&&(selectedItem.targetType==2||selectedItem.targetType==4))||(state == 2&&(selectedSkill.targetType==2||selectedSkill.targetType==4)) ) {
				paintCharacterRow(i,i,yOffset, 0,0,0,0,true);
			} else {
				paintCharacterRow(i,targetIndex,yOffset, 0,0,0,0,true);
			}
		}
	}

	/**
	 * Fills characterItems with one entry per slot up to equipSlotCount. A slot id of 0 adds null, so
	 * indexes line up with the hero's slots.
	 */
	private void loadItems(int characterIndex) {
		if (characterCount > 0) {
			Hero character = characters[characterIndex];
			Item item = null;
			int[] slots = character.getSlots();
			// Cleared only when a hero exists, so an empty party leaves the previous entries in
			// place.
			characterItems.removeAllElements();
			for (int i = 0; i < equipSlotCount; i++) {
				item = null;
				if (slots[i] != 0)
					item = Config.findItem(slots[i]);
				characterItems.addElement(item);
			}
		}
	}

	/**
	 * Candidates for the given slot: an unequip entry first when the slot is occupied, then each
	 * bag item of that kind whose heroIds list contains this hero's id.
	 */
	private void loadTargets(int characterIndex, int slot) {
		Vector vector;
		Item item;
		try {
			if (characterCount > 0) {
				vector = bag.getEntries();
				Hero character = characters[characterIndex];
				targetList.removeAllElements();
				// The unequip row is offered only when the slot holds something.
				if (character.getSlotItem(slot) != null) {
					targetList.addElement(new Item(TextStrings.getUnequipName(), TextStrings.getUnequipDescription()));
				}
				int i = 0;
				while (i < vector.size()) {
					int[] entry = (int[]) (vector.elementAt(i));
					item = Config.findItem(entry[0]);
					// The slot index doubles as the item type, so slot 2 lists only items of type
					// 2.
					if (item != null && item.type == slot) {
						int[] equipable = item.heroIds;
						if (equipable != null) {
							// An item is added once for each matching entry in heroIds, so a
							// repeated id would list the item twice.
							for (int j = 0; j < equipable.length; j++) {
								if (equipable[j] == character.getHeroId()) {
									targetList.addElement(item);
								}
							}
						}
					}
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the parallel item and count vectors from the bag entries. Ids that findItem cannot
	 * resolve are dropped from both vectors.
	 */
	private void loadInventory() {
		Vector bagItems;
		Item itemdefine;
		bagItems = bag.getEntries();
		inventoryItems.removeAllElements();
		inventoryCounts.removeAllElements();
		int i = 0;
		while (i < bagItems.size()) {
			int[] entry = (int[]) (bagItems.elementAt(i));
			itemdefine = Config.findItem(entry[0]);
			if (itemdefine != null) {
				inventoryItems.addElement(itemdefine);
				inventoryCounts.addElement(Integer.toString(entry[1]));
			}
			i++;
		}
		// The page count is the size divided by the page size, rounded up: 15 items at 7 per page
		// give 2 + 1 = 3 pages. With an empty bag the index and page fields keep their old values,
		// and the painters and FIRE check the size first.
		if (inventoryItems.size() > 0) {
			itemIndex = 0;
			itemMaxIndex = inventoryItems.size() - 1;
			itemPage = 0;
			itemPageCount = inventoryItems.size() / itemsPerPage;
			if (inventoryItems.size() % itemsPerPage > 0)
				itemPageCount++;
		}
	}

	/**
	 * The hero's skills are stored as id strings, and each one becomes a new Skill. The page count
	 * is rounded up: 13 skills at 6 per page give 3. An empty list gives 1 page.
	 */
	private void loadSkills(int characterIndex, int perPage, boolean loadAll) {
		if (characterCount > 0) {
			Hero character = characters[characterIndex];
			skills.removeAllElements();
			int amount = character.getSkills().size();
			int i = 0;
			while (i < amount) {
				Skill skill = new Skill(Integer.parseInt((String) character.getSkills().elementAt(i)));
				skills.addElement(skill);
				i++;
			}
			skillCount = skills.size();
			skillPageCount = skills.size() > 0 ? skills.size() / perPage : 1;
			if (skills.size() % perPage != 0)
				skillPageCount++;
			skillPage = 0;
			skillIndex = 0;
		}
	}

	private static int[] filledArray(int width, int height, int color) {
		int[] array = new int[width * height];
		for (int i = 0; i < array.length; ++i) {
			array[i] = color;
		}
		return array;
	}

	/**
	 * Main menu loop. Each frame reads and clears key states, handles input for the current state,
	 * paints, flushes, then sleeps frameDelay. Exceptions are logged per frame so the loop
	 * keeps running until exitRequested.
	 */
	public final void show() {
		while (!exitRequested) {
			try {
				// Reads the key states and clears them at once, so one press acts only once. The
				// value is compared as a whole, so two keys held together match no case.
				int key = canvas.getKeyStates();
				TitleCanvas.clearKeys();
				switch (state) {

				case 0:
				 
					switch (key) {
					// Raw key code -7 works the same as GAME_C (back), and -6 works the same as
					// FIRE.
					case -7:
					case GameCanvas.GAME_C_PRESSED:
						exitRequested = true;
						break;

					case -6:
					case GameCanvas.FIRE_PRESSED:
						// Command slots 0 to 4 open states 1 to 5.
						switch (cursorIndex) {

						case 0:
							setState((byte) 1);
							break;

						case 1:
							setState((byte) 2);
							break;

						case 2:
							setState((byte) 3);
							break;

						case 3:
							setState((byte) 4);
							break;
						case 4:
							setState((byte) 5);
							break;
						default:
							break;
						}
						break;

					case GameCanvas.LEFT_PRESSED:
						if (--cursorIndex < 0) {
							cursorIndex = cursorMax;
						}
						break;

					case GameCanvas.RIGHT_PRESSED:
						if (++cursorIndex > cursorMax) {
							cursorIndex = 0;
						}
						break;
					default:
						break;
					}
					break;

				case 1:
					switch (key) {

					case -7:
					case GameCanvas.GAME_C_PRESSED:
						switch (commandStep) {
						case 1:
						case 2:
						case 3:
							// state is set directly instead of through setState(0), so the command
							// cursor keeps its position. The screen is redrawn at once with the
							// confirm soft keys.
							state = 0;
							leaveState((byte) 1);
							GameScene.setSoftKeys("确定", "返回");
							GameScene.instance.drawScene();
							paintState();
							break;
						default:
							break;
						}
						break;

					case -6:
					case GameCanvas.FIRE_PRESSED:
						switch (commandStep) {
						case 0:
							loadItems(characterIndex);
							commandStep = 1;
							break;
						case 1:
							// Flips the selected hero's alive flag.
							if(detailsVisible)characters[characterIndex].setAlive(!characters[characterIndex].isAlive());
							break;
						case 2:
							if(detailsVisible) {
							// Adds 500 gold, then 99 of every id in the three scanned ranges that
							// resolves to a non-rare item. Ids with no item are skipped.
							bag.addGold(500);
							Item item=null;
							for (int i = 1100000; i < 1107000; i++) {
								item= Config.findItem(i);
								if(item==null)continue;
								if(item.rare)continue;
								RPGMIDlet.instance.inventory.addItemById(i, 99);
							}
							for (int i = 1200000; i < 1204000; i++) {
								item= Config.findItem(i);
								if(item==null)continue;
								if(item.rare)continue;
								RPGMIDlet.instance.inventory.addItemById(i, 99);
							}
							for (int i = 1300000; i < 1305000; i++) {
								item= Config.findItem(i);
								if(item==null)continue;
								if(item.rare)continue;
								RPGMIDlet.instance.inventory.addItemById(i, 99);
							}
							}
							break;
						default:
							break;
						}
						break;

					case GameCanvas.UP_PRESSED:
						switch (commandStep) {
						case 0:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							break;
						case 2:
							commandStep = 1;
							break;
						// Paging up from the first skill page returns to the equipment step.
						case 3:
							if (--skillPage < 0) {
								skillPage = 0;
								commandStep = 2;
							}
							break;
						default:
							break;
						}
						break;

					case GameCanvas.LEFT_PRESSED:
						switch (commandStep) {
						case 1:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							loadItems(characterIndex);
							break;

						case 2:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							loadItems(characterIndex);
							// In step 2 the skills are reloaded as well, so step 3 shows the new
							// hero's skills.
							loadSkills(characterIndex, statusSkillsPerPage, false);
							animTimer = arrowFrameDelay;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.RIGHT_PRESSED:
						switch (commandStep) {
						case 1:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							loadItems(characterIndex);
							break;

						case 2:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							loadItems(characterIndex);
							loadSkills(characterIndex, statusSkillsPerPage, false);
							animTimer = arrowFrameDelay;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.DOWN_PRESSED:
						switch (commandStep) {
						case 0:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							break;

						case 1:
							// Skills are loaded on the way down into step 2, so they are ready
							// when step 3 is reached.
							loadSkills(characterIndex, statusSkillsPerPage, false);
							animTimer = arrowFrameDelay;
							commandStep = 2;
							this.scrollTime = System.currentTimeMillis();
							break;
						case 2:
							commandStep = 3;
							break;
						case 3:
							// Paging down stops at the last page; there is no step below 3.
							if (++skillPage > skillPageCount - 1)
								skillPage = skillPageCount - 1;
							break;
						default:
							break;
						}
						break;
					case GameCanvas.GAME_A_PRESSED:
						switch (commandStep) {
						case 1:
							if(detailsVisible) {
							 // Lowers the level by one, down to a minimum of 1. applyLevelUp
							 // refills HP and MP and rebuilds the skills, then the displayed skill
							 // list is refreshed.
							 int level=characters[characterIndex].getLevel();
							 level--;
							 if(level<1) {
								 level=1;
							}
							applyLevelUp(level, characters[characterIndex]);
							loadSkills(characterIndex, statusSkillsPerPage, false);
							}
							break;
						default:
							break;
						}
						break;
					case GameCanvas.GAME_B_PRESSED:
						switch (commandStep) {
						case 1:
							if(detailsVisible) {
							int level=characters[characterIndex].getLevel();
							level++;
							// Raises the level by one, up to getLevelCap.
							if(level>characters[characterIndex].getLevelCap()) {
								level=characters[characterIndex].getLevelCap();
							}
							applyLevelUp(level, characters[characterIndex]);
							loadSkills(characterIndex, statusSkillsPerPage, false);
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;

				case 2:
					switch (key) {
					case -7:
					case GameCanvas.GAME_C_PRESSED:
						// Back goes up one step, and from step 0 it leaves the state. No case
						// handles step 3, so the pause after use cannot be cut short.
						switch (skillStep) {
						case 0:
							state = 0;
							leaveState((byte) 2);
							break;
						case 1:
							skillStep = 0;
							break;

						case 2:
							skillStep = 1;
							break;
						default:
							break;
						}
						break;

					case -6:
					case GameCanvas.FIRE_PRESSED:
						switch (skillStep) {
						case 0:
							skillStep = 1;
							// Loads the hero's skills using skillsPerPage for the paging.
							loadSkills(characterIndex, skillsPerPage, false);
							break;

						case 1:
							// With an empty skill list, FIRE does nothing.
							if (skills.size() > 0) {
								Hero character = characters[characterIndex];
								selectedSkill = (Skill) skills.elementAt(skillIndex);
								// A skill needs enough getMp for its mpCost and a
								// targetType of 1 to 4. Otherwise the warning flag is set.
								if (character.getMp() >= selectedSkill.mpCost && selectedSkill.targetType >= 1
										&& selectedSkill.targetType <= 4) {
									skillStep = 2;
									targetIndex = 0;
								} else {
									showWarning = true;
								}
							}
							break;
						case 2:
							// Types 1 and 3 affect only targetIndex, types 2 and 4 every hero. The
							// caster at characterIndex pays the MP, whoever the target is.
							if (selectedSkill != null) {
								if (selectedSkill.targetType == 1 || selectedSkill.targetType == 3) {
									applyEffect(characters[targetIndex], (byte) 2);
								} else {
									if (selectedSkill.targetType == 2 || selectedSkill.targetType == 4)
										for (int i = 0; i < characterCount; i++)

											applyEffect(characters[i], (byte) 2);
								}
								characters[characterIndex]
										.setMp(characters[characterIndex].getMp() - selectedSkill.mpCost);
								actionDelay = 10;
								skillStep = 3;
							}
							break;
						default:
							break;
						}
						break;

					case GameCanvas.UP_PRESSED:
						switch (skillStep) {
						case 0:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							break;
						case 1:
							// Up and down move a full grid row of layoutMode cells. The page is
							// recomputed with skillsPerPage as the per-page size.
							skillIndex = skillIndex - layoutMode;
							if (skillIndex < 0) {
								skillIndex = 0;
								skillPage = 0;
							} else {
								skillPage = skillIndex / skillsPerPage;
							}
							break;
						// The target cursor wraps over the whole party in both directions.
						case 2:
							if (--targetIndex < 0)
								targetIndex = characterCount - 1;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.LEFT_PRESSED:
						switch (skillStep) {
						case 1:
							// The page follows the index: with 11 per page, skillIndex 11 is on
							// page 1.
							--skillIndex;
							if (skillIndex < 0) {
								skillIndex = 0;
								skillPage = 0;
							} else
								skillPage = skillIndex / skillsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.RIGHT_PRESSED:
						switch (skillStep) {
						case 1:
							++skillIndex;
							// Moving past the end clamps to the last skill and the last page.
							if (skillIndex > skillCount - 1) {
								skillIndex = skillCount - 1;
								skillPage = skillPageCount - 1;
							} else
								skillPage = skillIndex / skillsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.DOWN_PRESSED:
						switch (skillStep) {
						case 0:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							break;
						case 1:
							skillIndex = skillIndex + layoutMode;
							if (skillIndex > skillCount - 1) {
								skillIndex = skillCount - 1;
								skillPage = skillPageCount - 1;
							} else
								skillPage = skillIndex / skillsPerPage;
							break;
						case 2:
							if (++targetIndex > characterCount - 1)
								targetIndex = 0;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.GAME_A_PRESSED:
						switch (skillStep) {
						case 1:
							// Paging moves the index to the first skill of the new page.
							if (--skillPage < 0)
								skillPage = 0;
							skillIndex = skillPage * skillsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.GAME_B_PRESSED:
						switch (skillStep) {
						case 1:
							if (++skillPage > skillPageCount - 1)
								skillPage = skillPageCount - 1;
							skillIndex = skillPage * skillsPerPage;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;

				case 3:
					switch (key) {
					case -7:
					case GameCanvas.GAME_C_PRESSED:
						switch (itemStep) {
						case 0:
							// While a warning shows, back only dismisses it. Back does not act in
							// step 2.
							if (showWarning) {
								showWarning = false;
								break;
							}
							state = 0;
							leaveState((byte) 3);
							break;
						case 1:
							itemStep = 0;
							break;
						default:
							break;
						}
						break;

					case -6:
					case GameCanvas.FIRE_PRESSED:
							switch (itemStep) {
							case 0:
								// Dismissing a warning uses up the press, so the item is not
								// selected in the same frame.
								if (showWarning) {
									showWarning = false;
									break;
								}

								if (inventoryItems.size() > 0) {
									selectedItem = (Item) inventoryItems.elementAt(itemIndex);
									// Only type 5 items can be used; any other type raises the
									// warning. One listed id also has its used and owned flags set
									// when chosen.
									if(selectedItem.type==5) {
										if(selectedItem.id==1104001) {
											selectedItem.used=1;//已使用过
											selectedItem.owned=1;//已拥有
										}
										// When the item's cutscene loads, one unit is removed and
										// exitRequested ends show after this frame.
										if (selectedItem.cutsceneId != 0) {
											this.cutscene = TileMap.loadCutscene(selectedItem.cutsceneId);
											if (this.cutscene != null) {
												bag.removeItem(selectedItem.id, 1);
												this.exitRequested = true;
											}
										}
									// Items that are locked, or whose targetType is outside 1 to
									// 4, do nothing here and raise no warning.
									if (selectedItem.locked!=1&&(selectedItem.targetType >= 1 &&selectedItem.targetType <= 4)) {
									    itemStep = 1;
										targetIndex = 0;
									}} else {
										showWarning = true;
									}
								}
								break;
							case 1:
								// For one target, a false result from applyEffect keeps the item
								// and stays in the target step. For all heroes, results are
								// ignored and one unit is used however many heroes are affected.
								if (selectedItem.targetType == 1 || selectedItem.targetType == 3) {
									if (!applyEffect(characters[targetIndex], (byte) 3)) {
										break;
									}
								} else {
									if (selectedItem.targetType == 2 || selectedItem.targetType == 4)
										for (int i = 0; i < characterCount; i++)

											applyEffect(characters[i], (byte) 3);
								}
								bag.removeItem(selectedItem.id, 1);
								actionDelay = 10;
								itemStep = 2;
								break;
							default:
								break;
							}
						break;

					case GameCanvas.UP_PRESSED:
						switch (itemStep) {
						case 0:
							if (showWarning) {
								showWarning = false;
								break;
							}
							// Up clamps at the first item, and the page follows the index.
							--itemIndex;
							if (itemIndex < 0) {
								itemIndex = 0;
								itemPage = 0;
							} else
								itemPage = itemIndex / itemsPerPage;
							break;

						case 1:
							if (--targetIndex < 0)
								targetIndex = characterCount - 1;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.LEFT_PRESSED:
						switch (itemStep) {
						case 0:
							if (showWarning) {
								showWarning = false;
								break;
							}
							// Page jumps put the cursor on the first row of the new page: page 2
							// at 7 per page gives index 14.
							--itemPage;
							if (itemPage < 0)
								itemPage = 0;
							itemIndex = itemPage * itemsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.RIGHT_PRESSED:
						switch (itemStep) {
						case 0:
							if (showWarning) {
								showWarning = false;
								break;
							}
							++itemPage;
							if (itemPage > itemPageCount - 1)
								itemPage = itemPageCount - 1;
							itemIndex = itemPage * itemsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.DOWN_PRESSED:
						switch (itemStep) {
						case 0:
							if (showWarning) {
								showWarning = false;
								break;
							}
							++itemIndex;
							// Down clamps to the last item and its page.
							if (itemIndex > itemMaxIndex) {
								itemIndex = itemMaxIndex;
								itemPage = itemPageCount - 1;
							} else {
								itemPage = itemIndex / itemsPerPage;
							}
							break;

						case 1:
							if (++targetIndex > characterCount - 1)
								targetIndex = 0;
							break;
						default:
							break;
						}
						break;

					// Opens the sort menu, which blocks until it is confirmed or cancelled.
					case GameCanvas.GAME_D_PRESSED:
						showSortMenu();
						break;
					default:
						break;
					}
					break;

				case 4:
					switch (key) {

					case -7:
					case GameCanvas.GAME_C_PRESSED:
						// Back from slot selection leaves the state; back from the candidate panel
						// closes it.
						switch (equipStep) {
						case 0:
							state = 0;
							leaveState((byte) 4);
							break;
						case 1:
							state = 0;
							leaveState((byte) 4);
							break;
						case 2:
							showingTargets = false;
							equipStep = 1;
							break;
						default:
							break;
						}
						break;

					case -6:
					case GameCanvas.FIRE_PRESSED:
						switch (equipStep) {
						case 1:
							// Builds the candidates for the selected slot. The page count is
							// rounded up: 9 candidates at 4 per page give 3 pages.
							loadTargets(characterIndex, equipIndex);
							targetListIndex = 0;
							targetListSize = targetList.size();
							targetPage = 0;
							targetPageCount = targetListSize / targetsPerPage;
							if (targetListSize % targetsPerPage != 0)
								targetPageCount++;
							showingTargets = true;
							equipStep = 2;
							break;

						case 2:
							// FIRE on an empty candidate list does nothing.
							if (targetList.size() > 0) {
								// Equipping is refused with a prompt when the hero's level is below
								// the item's levelReq.
								if (characters[characterIndex].getLevel() < ((Item) (targetList.elementAt(targetListIndex))).levelReq) {
									showPrompt(TextStrings.getLevelTooLowText(),4);
									break;
								}
								 
									Hero character = characters[characterIndex];
									Inventory bag = this.bag;
									int slot = equipIndex;// 装备槽位
									Item item = (Item) targetList.elementAt(targetListIndex);// 将要装备的新物品
									int newItemId = item.id;// 新物品ID
									int[] playerSlots = character.getSlots();// 玩家角色槽位
									int oldItemId = playerSlots[slot];// 原物品ID

									// The old item goes back to the bag before the new one is
									// taken out, so the bag count changes by one in each
									// direction.
									if (oldItemId != 0)
										bag.addItemById(oldItemId, 1);
									character.setSlot(slot, newItemId);// 替换上新的装备

									bag.removeItem(newItemId, 1);
									character = characters[characterIndex];
									// New equipment can lower the caps from getHpCap(0) and
									// getMpCap, so the current values are clamped to them.
									if (character.getHp() > character.getHpCap(0))
										character.setHp(character.getHpCap(0));
									if (character.getMp() > character.getMpCap())
										character.setMp(character.getMpCap());
									showingTargets = false;
									equipStep = 1;
									// Reloading the slots makes the list show the new equipment.
									loadItems(characterIndex); 
							}
							break;
						default:
							break;
						}
						break;

					case GameCanvas.UP_PRESSED:
						switch (equipStep) {
						case 0:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							break;
						case 1:
							// Slot selection wraps within slotCount.
							if (--equipIndex < 0) {
								equipIndex = slotCount - 1;
							}
							break;
						case 2:
							// The candidate cursor clamps rather than wraps, and its page follows
							// it.
							--targetListIndex;
							if (targetListIndex < 0) {
								targetListIndex = 0;
								targetPage = 0;
							} else
								targetPage = targetListIndex / targetsPerPage;
							break;
						default:
							break;
						}
						break;

					case GameCanvas.LEFT_PRESSED:
						switch (equipStep) {
						// Left and right change hero only in slot selection, reloading the slots
						// each time.
						case 1:
							if (--characterIndex < 0) {
								characterIndex = characterCount - 1;
							}
							loadItems(characterIndex);
							break;
						default:
							break;
						}
						break;

					case GameCanvas.RIGHT_PRESSED:
						switch (equipStep) {
						case 1:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							loadItems(characterIndex);
							break;
						default:
							break;
						}
						break;

					case GameCanvas.DOWN_PRESSED:
						switch (equipStep) {
						case 0:
							if (++characterIndex > characterCount - 1) {
								characterIndex = 0;
							}
							break;
						case 1:
							if (++equipIndex > slotCount - 1) {
								equipIndex = 0;
							}
							break;
						case 2:
							++targetListIndex;
							if (targetListIndex >= targetListSize) {
								targetListIndex = targetListSize - 1;
								targetPage = targetPageCount - 1;
							} else {
								targetPage = targetListIndex / targetsPerPage;
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
					case 5:
						switch (key) {
						case -7:
						case GameCanvas.GAME_C_PRESSED:
							// Back from a text view returns to the settings list and redraws it
							// with the confirm soft keys.
							switch (configStep) {
							case 0:
								state = 0;
								leaveState((byte) 5);
								break;

							case 1:
							case 2:
							case 3:
								configStep = 0;
								GameScene.setSoftKeys("确定", "返回");
								GameScene.instance.drawScene();
								paintState();
								break;
							default:
								break;
							}
							break;

						case -6:
						case GameCanvas.FIRE_PRESSED:
							switch (configStep) {
							case 0:
								// Row 0 toggles sound and stores it, row 2 opens the scrolling
								// text, row 3 saves, and row 4 leaves the menu and asks for
								// confirmation. Row 1 has no FIRE action; its volume changes with
								// left and right.
								switch (configIndex) {
								case 0:
									SettingsScreen.setSoundEnabled(soundOn = !soundOn);
									break;
								case 2:
									configStep = 1;
									scrollOffset = 0;
									// With 10 option lines and 6 visible rows, scrollMax is 4.
									scrollMax= textOptions.length-visibleRows;
									GameScene.setSoftKeys(null, "返回");
									GameScene.instance.drawScene();
									paintState();
									break;
								case 3:
									GameScene.instance.saveGame();
									break;
								case 4:
									exitRequested = true;
									GameScene.instance.showConfirmDialog(false);
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							break;

						case GameCanvas.UP_PRESSED:
							switch (configStep) {
							case 0:
								// The settings rows wrap over settingLabels.length.
								if (--configIndex < 0) {
									configIndex = settingLabels.length - 1;
								}
								break;
							case 1:
							case 2:
								if (--scrollOffset < 0)
									scrollOffset = 0;
								break;
							default:
								break;
							}
							break;

						case GameCanvas.LEFT_PRESSED:
							switch (configStep) {
							case 0:
								switch (configIndex) {
								case 1:
									volumeUpCount = 0;
									volumeDownCount++;
									// Each press changes the volume by one more than the last and
									// saves the settings at once.
									SettingsScreen.setVolume(TileMap.bgm, SettingsScreen.getVolume() - volumeDownCount);
									SettingsScreen.saveSettings();
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							break;

						case GameCanvas.RIGHT_PRESSED:
							switch (configStep) {
							case 0:
								switch (configIndex) {
								case 1:
									volumeUpCount++;
									volumeDownCount = 0;
									SettingsScreen.setVolume(TileMap.bgm, SettingsScreen.getVolume() + volumeUpCount);
									SettingsScreen.saveSettings();
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							break;

						case GameCanvas.DOWN_PRESSED:
							switch (configStep) {
							case 0:
								if (++configIndex > settingLabels.length - 1) {
									configIndex = 0;
								}
								break;
							case 1:
							case 2:
								// Scrolling down stops at scrollMax, so the last view is filled
								// completely.
								if (++scrollOffset > scrollMax)
									scrollOffset = scrollMax;
								break;
							default:
								break;
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
				}
				// Input is handled before painting, so each frame shows the result of its own key.
				// The flush sits outside the try block, so the frame is still shown after a logged
				// exception.
				paintState();
			} catch (Exception e) {
				System.err.println("run err!!");
				e.printStackTrace();
			}
			canvas.flushGraphics();
			try {
				// frameDelay sets the pace of every frame counter in this class, such as animTimer
				// and actionDelay.
				Thread.sleep(frameDelay);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
 
	/**
	 * Returns the given sprite unchanged when it is non-null, which makes repeated setState calls
	 * reuse loaded images. Otherwise it loads /images/ + dir + filename, as a single frame when
	 * both sizes are 0, and returns null after logging if loading fails.
	 */
	private static Sprite loadSprite(Sprite sprite, String dir, String filename, int frameWidth, int frameHeight) {
		if (null != sprite) {
			return sprite;
		} else {
			Sprite sprite1 = null;
			try {
				if (frameWidth == 0 && frameHeight == 0) {
					sprite1 = new Sprite(Image.createImage("/images/" + dir + filename));
				} else {
					sprite1 = new Sprite(Image.createImage("/images/" + dir + filename), frameWidth, frameHeight);
				}
			} catch (Exception e) {
				System.out.println("path = " + dir + " err!!");
				System.err.println("image's name = " + filename + " err!!");
				e.printStackTrace();
			}
			return sprite1;
		}
	}

	/**
	 * Draws len one-pixel columns from x. The first uses frame 0, the last frame 2, and the rest
	 * frame 1; when len is 1 only frame 0 is drawn. A value of 0 draws nothing, and max must not
	 * be 0 because it is the divisor.
	 */
	private static void paintBar(Graphics graphics, Sprite barSprite, int value, int max, int x, int y, int lineWidth) {
		int fractionBits = 10;

		// This is fixed point with 10 fractional bits. For example, value 50, max 200 and lineWidth
		// 40 give (51200 / 200) * 40 >> 10 = 10 pixels.
		int len = ((value << fractionBits) / max * lineWidth) >> fractionBits;
		int i;
		if (value != 0) {
			for (i = x; i < len + x; i++) {

				if (i == x) {
					barSprite.setFrame(0);
				} else if (i == len + x - 1) {
					barSprite.setFrame(2);
				} else {
					barSprite.setFrame(1);
				}

				barSprite.setPosition(i, y);
				barSprite.paint(graphics);
			}

		}
	}

	/**
	 * statType 0 compares hp and any other value compares mp. A null candidate gives 0, and a null
	 * current item counts as 0. A candidate mp of 15 against an equipped 5 gives 10.
	 */
	private static int compareStat(Item equipUsing, Item equipItem, int statType) {
		if (statType == 0) {
			return (equipItem == null) ? 0 : equipItem.hp - ((equipUsing == null) ? 0 : equipUsing.hp);
		} else {
			return (equipItem == null) ? 0 : equipItem.mp - ((equipUsing == null) ? 0 : equipUsing.mp);
		}
	}

	/**
	 * The last page shows only the remainder: 9 entries at 4 per page put 1 row on page 2. Mode 0
	 * draws Item names that may wrap over several lines, runs the ticker for the selected one and
	 * records its y. Mode 1 draws Strings centered at a fixed spacing. Any other mode draws
	 * nothing.
	 */
	private void paintItemList(Graphics graphics, Vector items, int mode, int selected, int page,
			int perPage, int pageCount, int x, int y, int spacing, boolean checkLevel) {
		if (items.size() > 0) {
			int count = 0;
			if (page == pageCount - 1) {
				if (items.size() % perPage != 0) {
					count = items.size() % perPage;
				} else {
					count = perPage;
				}
			} else {
				count = perPage;
			}
			if (mode == 0) {
				// lineY grows by one line height for each wrapped line, so a long name pushes the
				// rows after it further down.
				int lineY = y;
				for (int i = 0; i < count; i++) {
					int row = page * perPage + i;
					if (row == selected) {
						graphics.setColor(16771248);
						Item item = (Item) (items.elementAt(row));
						if (lastScrollIndex != selected) {
							lastScrollIndex = selected;
							scrollPos = 0;
							scrollOffsetChars = 0;
						}
						int fullWidth = item.description.length();
						graphics.setColor(16771248);
						int scrollY = labelY - (TitleCanvas.lineHeight >> 1);
						if (fullWidth <= maxChars) {
							graphics.drawString(item.description, labelX, scrollY, Graphics.LEFT | Graphics.TOP);
						} else {
							if (fullWidth - scrollPos >= maxChars) {
								graphics.drawSubstring(item.description, scrollPos, maxChars - (scrollOffsetChars),
										labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
							} else {
								if (scrollPos < fullWidth) {
									graphics.drawSubstring(item.description, scrollPos, fullWidth - scrollPos - (scrollOffsetChars),
											labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
								}
							}
						}

						nowTime = System.currentTimeMillis();
						int d = (scrollPos == 0) ? (scrollOffsetChars == 0 ? 1400 + 300 : 0) : 0;
						if (nowTime - scrollTime > 300 + d) {
							scrollTime = nowTime;
							scrollOffsetChars--;
							if (scrollOffsetChars < 0) {
								scrollOffsetChars = 0;
								scrollPos++;
							}
							if (scrollPos >= fullWidth + 3) {
								scrollPos = 0;
								scrollOffsetChars = maxChars - 1;
							}
						} 
						// After the ticker, the selected name itself is drawn in the highlight
						// color.
						graphics.setColor(16773497);
						lastSelectedY = lineY;
					} else {
						graphics.setColor(16775134);
					}
					// checkLevel recolors rows whose levelReq is above the current hero's level, so
					// they read as not yet equippable.
					if (checkLevel) {
						if (characters[characterIndex].getLevel() < ((Item) (items.elementAt(row))).levelReq) {
							graphics.setColor(9830420);
						}
					}
					// Names wrap to the sub panel's width minus 2 px.
					String[] texts = TitleCanvas.splitText(((Item) (items.elementAt(row))).name, TitleCanvas.font,
							subPanel.getWidth() - 2);
					for (int j = 0; j < texts.length; j++) {
						graphics.drawString(texts[j], x, lineY, Graphics.LEFT | Graphics.TOP);
						lineY += TitleCanvas.lineHeight;
					}
				}
			} else
				{
				if (mode == 1) {
					for (int i = 0; i < count; i++) {
						int row = page * perPage + i;
						if (row == selected) {
							graphics.setColor(16773497);
						} else {
							graphics.setColor(16775134);
						}
						graphics.drawString((String) (items.elementAt(row)), x, y + i * spacing, Graphics.HCENTER | Graphics.TOP);
					}
				}
			}
		}
	}

	// 背包物品名称列表, 选中项的说明在标签栏滚动显示
	private void paintInventoryNames(Graphics graphics, Vector items, int selected, int page, int perPage,
			int pageCount, int x, int y, int spacing) {
		// Only type 5 items get a highlight when selected. Otherwise they are colored as rare,
		// locked or normal, and every other type is drawn in one dim color, even when selected.
		if (items.size() > 0) {
			int count = 0;
			if (page == pageCount - 1) {
				if (items.size() % perPage != 0) {
					count = items.size() % perPage;
				} else {
					count = perPage;
				}
			} else {
				count = perPage;
			}
			for (int i = 0; i < count; i++) {
				int row = page * perPage + i;
				Item item = (Item) (items.elementAt(row));
				if (row == selected) {
					if (lastScrollIndex != selected) {
						lastScrollIndex = selected;
						scrollPos = 0;
						scrollOffsetChars = 0;
					}
					int fullWidth = item.description.length();
					graphics.setColor(16771248);
					int scrollY = labelY - (TitleCanvas.lineHeight >> 1);
					if (fullWidth <= maxChars) {
						graphics.drawString(item.description, labelX, scrollY, Graphics.LEFT | Graphics.TOP);
					} else {
						if (fullWidth - scrollPos >= maxChars) {
							graphics.drawSubstring(item.description, scrollPos, maxChars - (scrollOffsetChars),
									labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
						} else {
							if (scrollPos < fullWidth) {
								graphics.drawSubstring(item.description, scrollPos, fullWidth - scrollPos - (scrollOffsetChars),
										labelX + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
					nowTime = System.currentTimeMillis();
					int d = (scrollPos == 0) ? (scrollOffsetChars == 0 ? 1400 + 300 : 0) : 0;
					if (nowTime - scrollTime > 300 + d) {
						scrollTime = nowTime;
						scrollOffsetChars--;
						if (scrollOffsetChars < 0) {
							scrollOffsetChars = 0;
							scrollPos++;
						}
						if (scrollPos >= fullWidth + 3) {
							scrollPos = 0;
							scrollOffsetChars = maxChars - 1;
						}
					}
				}
				// The ticker above runs for the selected row whatever its type; only the name
				// color depends on the type.
				switch (item.type) {
				case 5:
					if (row == selected) {
						graphics.setColor(16773497);
						break;
					}
					graphics.setColor(item.rare ? 16754688 : item.locked == 1 ? 12105912 : 16777215);
					break;
				default:
					graphics.setColor(12105912);
					break;
				}
				graphics.drawString(item.name, x, y + i * spacing, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	private void paintSkillGrid(Graphics graphics, Vector skills, int selected, int page, int perPage,
			int pageCount, int columns, int x, int y, int colSpacing, int rowSpacing) {
		if (skills.size() > 0) {
			int count = 0;
			if (page == pageCount - 1) {
				if (skills.size() % perPage != 0) {
					count = skills.size() % perPage;
				} else {
					count = perPage;
				}
			} else {
				count = perPage;
			}
			for (int i = 0; i < count; i++) {
				int row = page * perPage + i;
				int col = i % columns;
				int line = i / columns;
				Skill skill = (Skill) (skills.elementAt(row));
				graphics.setColor(16777215);
				if (selected == row) {
					if (lastScrollIndex != selected) {
						lastScrollIndex = selected;
						scrollPos = 0;
						scrollOffsetChars = 0;
					}
					graphics.setColor(16771248);
					int fullWidth = skill.description.length();
					int scrollY = labelY - (TitleCanvas.lineHeight >> 1);
					if (fullWidth <= maxChars) {
						graphics.drawString(skill.description, skillPoints[8], scrollY, Graphics.LEFT | Graphics.TOP);
					} else {
						if (fullWidth - scrollPos >= maxChars) {
							graphics.drawSubstring(skill.description, scrollPos, maxChars - (scrollOffsetChars),
									skillPoints[8] + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
						} else {
							if (scrollPos < fullWidth) {
								graphics.drawSubstring(skill.description, scrollPos, fullWidth - scrollPos - (scrollOffsetChars),
										skillPoints[8] + (scrollOffsetChars * charWidth), scrollY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
					nowTime = System.currentTimeMillis();
					int d = (scrollPos == 0) ? (scrollOffsetChars == 0 ? 1400 + 300 : 0) : 0;
					if (nowTime - scrollTime > 300 + d) {
						scrollTime = nowTime;
						scrollOffsetChars--;
						if (scrollOffsetChars < 0) {
							scrollOffsetChars = 0;
							scrollPos++;
						}
						if (scrollPos >= fullWidth + 3) {
							scrollPos = 0;
							scrollOffsetChars = maxChars - 1;
						}
					} 
					graphics.setColor(16773497);
				}

				graphics.drawString(skill.name, x + col * colSpacing, y + line * rowSpacing, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Paging and grid placement match paintSkillGrid, so each icon sits beside its text. The
	 * inventory passes 1 column, giving a single vertical strip.
	 */
	private void paintSpriteGrid(Graphics graphics, Vector entries, Sprite icons, int page, int perPage,
			int pageCount, int columns, int x, int y, int spacingX, int spacingY) {
		if (entries.size() > 0) {
			int count = 0;
			if (page == pageCount - 1) {
				if (entries.size() % perPage != 0) {
					count = entries.size() % perPage;
				} else {
					count = perPage;
				}
			} else {
				count = perPage;
			}
			for (int i = 0; i < count; i++) {
				int row = page * perPage + i;
				int col = i % columns;
				int line = i / columns;
				int id = 0;
				// Icon frames come from item.type in state 3 and from skill.iconFrame in states 1
				// and 2. In any other state, frame 0 is used.
				if (state == 3) {
					Item item = (Item) (entries.elementAt(row));
					id = item.type;
				} else {
					if (state == 2 || state == 1) {
						Skill skill = (Skill) (entries.elementAt(row));
						id = skill.iconFrame;
					}
				}
				icons.setFrame(id);
				icons.setPosition(x + col * spacingX, y + line * spacingY);
				icons.paint(graphics);
			}
		}
	}

	// 每行 4 个字符显示提示, 按任意键关闭
	private void showPrompt(String s,int i) {
		TitleCanvas.clearKeys();
		// The text is drawn four characters per row; the last row holds what is left. For
		// example, a 10-character string gives 3 rows of 4, 4 and 2.
		int rows=(s.length()+3)/4;
		// The local baseY hides the field of the same name, so the field is read through this.
		int baseX=40+originX;
		int baseY=95+this.baseY;
		int offsetY=rowSpacing;
		// Blocking modal prompt. It repaints the sub panel every 33 ms until any key is down, then
		// clears keys so the same press is not handled again by show.
		while (true) {
 			subPanel.setPosition(anchors[0][0], anchors[0][1]);
			subPanel.paint(graphics);
 			graphics.setColor(colorText);
			 for (int j = 0; j < rows; j++) {
				graphics.drawSubstring(s,j*4,Math.min(4,s.length()-j*4), baseX,
						baseY+offsetY*j, Graphics.LEFT | Graphics.TOP);
			}
			 canvas.flushGraphics();
			if (canvas.getKeyStates()!=0) {
				TitleCanvas.clearKeys();
				return;
			}
			try {
				Thread.sleep(33);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

 

	

	/**
	 * Splits the absolute value into digits drawn as frames of the digit sprite. For a negative
	 * value the minus icon goes left of the first digit. An anchor not listed leaves the number
	 * drawn from x, y.
	 */
	private void paintNumber(Graphics g, Sprite digits, int value, int x, int y, int spacing, int anchor) {
		int result = value;
		int px = x;
		int py = y;
		int digitCount = 0;
		int temp = Math.abs(result);
		boolean negative = false;
		if (result < 0) {
			negative = true;
			result = -result;
		}
		// The do-while counts at least one digit, so 0 is drawn as one 0 frame.
		do {
			digitCount++;
			temp /= 10;
		} while (temp != 0);
		switch (anchor) {
		case Graphics.HCENTER | Graphics.VCENTER:
			px = x - digitCount * (digits.getWidth() + spacing) / 2;
			py = y - digits.getHeight() / 2;
			break;
		case Graphics.LEFT | Graphics.VCENTER:
			px = x;
			py = y - digits.getHeight() / 2;
			break;
		case Graphics.RIGHT | Graphics.VCENTER:
			px = x - digitCount * (digits.getWidth() + spacing);
			py = y - digits.getHeight() / 2;
			break;
		case Graphics.HCENTER | Graphics.TOP:
			px = x - digitCount * (digits.getWidth() + spacing) / 2;
			py = y;
			break;
		case Graphics.LEFT | Graphics.TOP:
			px = x;
			py = y;
			break;
		case Graphics.RIGHT | Graphics.TOP:
			// Right alignment shifts left by the full width: 3 digits, 7 px wide with spacing 1,
			// start 24 px left of x.
			px = x - digitCount * (digits.getWidth() + spacing);
			py = y;
			break;
		case Graphics.HCENTER | Graphics.BOTTOM:
			px = x - digitCount * (digits.getWidth() + spacing) / 2;
			py = y - digits.getHeight();
			break;
		case Graphics.LEFT | Graphics.BOTTOM:
			px = x;
			py = y - digits.getHeight();
			break;
		case Graphics.RIGHT | Graphics.BOTTOM:
			px = x - digitCount * (digits.getWidth() + spacing);
			py = y - digits.getHeight();
			break;
		default:
			break;
		}
		for (int i = digitCount; i > 0; i--) {
			int digit = 0;
			if (i == 1) {
				digit = result % 10;
			} else {
				// divisor is 10^(i-1). For 305 at i = 3, divisor is 100 and 305 / 100 % 10 = 3.
				int divisor = 1;
				for (int j = i; j > 1; j--) {
					divisor *= 10;
				}
				digit = (result / divisor) % 10;
			}
			digits.setFrame(digit);
			digits.setPosition(px + (digitCount - i) * (digits.getWidth() + spacing), py);
			digits.paint(g);
		}
		if (negative) {
			negativeIcon.setPosition(px - negativeIcon.getWidth(), py);
			negativeIcon.paint(g);
		}
	}

	/**
	 * Applies the selected skill (source 2) or the selected item (source 3) to one hero. The value
	 * from getHp is treated as the quantity being reduced and is capped by getHpCap(0), the
	 * same cap used after equipping.
	 */
	private boolean applyEffect(Hero character, byte source) {
		int newMp = character.getMp();
		int amount = 0;
		int evadePercent = 0;
		int damage,newHp;
		int damageValue;
		switch (source) {
		case 2:
			Skill skill = null;
			skill=selectedSkill;
			// A power of 0 leaves amount at 0, so only the spread term could change anything, and
			// it scales that same 0.
			if (skill.power > 0) {
				amount = skill.power;
				evadePercent = character.getEvade();
			} else {
				if (skill.power < 0) {
					amount = skill.power;
					evadePercent = 0;
				}
			}
			int spreadAmount=skill.spread;
			int spreadPercent=0;
			if(spreadAmount==0) {
				spreadPercent = 0;
			} else {
				// The unsigned shift gives 0 to 65535, and the modulo then subtraction gives
				// -spread to +spread. A spread of 10 yields -10 to 10.
				spreadPercent= ((random.nextInt() >>> 16) %(spreadAmount*2+1))-spreadAmount;
			}
			damage =amount;
			// Example: power 100 with spreadPercent -10 gives 100 + (100 * -10) / 100 = 90.
			damageValue=damage+(damage*spreadPercent)/100;
			// Only a positive power is reduced by getEvade as a percentage. With damageValue 90
			// and evade 20, 90 * 80 / 100 = 72 is subtracted. A negative power raises the value,
			// and the cap on the next line keeps it at or below getHpCap(0).
			newHp=character.getHp()-(damageValue*(100-evadePercent) /  100);
			// A skill changes only the HP value; MP is taken from the caster in show.
			character.setHp(newHp>character.getHpCap(0)?character.getHpCap(0):newHp);
			return true;

		case 3:
			Item item = null;
			
			item=selectedItem;
			if (item.hp > 0) {
				// A positive item hp becomes a negative amount, so subtracting it below raises the
				// value, up to the cap.
				amount = -1 * item.hp;
			} else if (item.hp < 0) {
				// For a negative power, amount is positive and grows by getMaxMp * mp / 20. For
				// example, hp -30, maxMp 100 and mp 2 give 30 - 10 = 20.
				amount = -1 * item.hp - character.getMaxMp() * item.mp / 20;
			}
			// mp is added to getMp and clamped to getMpCap. It is stored only after
			// the zero check below passes.
			if(item.mp!=0){
				newMp=character.getMp()+item.mp;
				newMp=newMp>character.getMpCap()?character.getMpCap():newMp;
			}
			int multi = 20 / 20;
			// multi is always 1. A positive amount is doubled, so amount 20 subtracts 40.
			int baseval = amount * multi * (amount > 0 ? 2 : 1);
			random.nextInt();
			newHp=character.getHp()-baseval;

			// A hero whose value is 0 is rejected with a dialog unless the item is one of the two
			// listed ids. Nothing is changed in that case, and false tells the caller to keep the
			// item.
			if (item.id!=1101003&&item.id!=1102006&&character.getHp()==0) {
				// The dialog is rendered at once, and nothing about the hero changes.
				RPGMIDlet.instance.gameCanvas.showDialog("此角色已死亡,必须用返魂香、招魂符才能复活!", false);
				GameScene.instance.renderFrame();
				return false;
			}
			character.setHp(newHp>character.getHpCap(0)?character.getHpCap(0):newHp);
			// MP is stored only on this path, after the zero check has passed.
			character.setMp(newMp);
			break;

		default:
			break;
		}
		return true;
	}
	
	/**
	 * A blocking loop with up to 8 options, 4 per page and two pages. Back returns without
	 * sorting. FIRE sorts the bag by the chosen option and reloads the inventory, which moves the
	 * cursor back to the first item.
	 */
	private void showSortMenu() {
		TitleCanvas.clearKeys();
		int current = 0;
		int total = 0;
		int firstVisible = 0;
		subPanel.setPosition(anchors[0][0], anchors[0][1]);

		if (menuItems == null) {
			menuItems = new Vector();
			String[] names = TextStrings.getSortOptions();
			for (int i = 0; i < names.length; i++) {
				menuItems.addElement(names[i]);
			}
		}

		current = 0;
		total = menuItems.size() - 1;
		firstVisible = 0;

		// Keys other than up, down, back and FIRE are neither acted on nor cleared here.
		for (int key; (key = canvas.getKeyStates()) != GameCanvas.FIRE_PRESSED && key != -6;) {
			if (key == GameCanvas.GAME_C_PRESSED || key == -7) {
				return;
			}
			if (key == GameCanvas.UP_PRESSED) {
				--current;
				if (current < 0) {
					current = 0;
					firstVisible = 0;
				} else {
					firstVisible = current / 4;
				}
				TitleCanvas.clearKeys();
			} else if (key == GameCanvas.DOWN_PRESSED) {
				++current;
				// Moving past the last option clamps to it and shows the second page.
				if (current > total) {
					current = total;
					firstVisible = 1;
				} else {
					// The page is the option index divided by 4, so option 5 is on page 1.
					firstVisible = current / 4;
				}
				TitleCanvas.clearKeys();
			}
			subPanel.paint(graphics);
			paintItemList(graphics, menuItems, 1, current, firstVisible, 4, 2, anchors[0][0] + 37,
					anchors[0][1] + 3, rowSpacing, false);
			if (firstVisible > 0) {
				this.upDownArrow.setFrame(0);
				this.upDownArrow.setPosition(pointerPoints[0], pointerPoints[1]);
				this.upDownArrow.paint(graphics);
			}
			if (firstVisible < 1) {
				this.upDownArrow.setFrame(1);
				this.upDownArrow.setPosition(pointerPoints[2], pointerPoints[3]);
				this.upDownArrow.paint(graphics);
			}
			canvas.flushGraphics();
			try {
				Thread.sleep(33);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		TitleCanvas.clearKeys();
		// current is passed as the sort option's index in the names list.
		bag.sortEntries(current);
		loadInventory();
	}

	/**
	 * Rebuilds a hero's stats from the table row for the given level. The row is read as data[0]
	 * to data[9], so the loader must return at least ten values.
	 */
	public static void applyLevelUp(int level, Hero player) {
		// The stats are read fresh for this hero and level on every call.
		HeroLoader loader =new HeroLoader();
		int[] data = loader.loadLevelStats(player.getHeroId(), level);
		// setLevel must run first because the skill loop below compares against getLevel.
		player.setLevel(level);// 置于最先
		player.setNextExp(
				 data[0]);
		player.setHpCapBase(data[1]);
		// This refill must follow setHpCapBase so it fills to the new cap read by getHpCap(0).
		player.setHp(player.getHpCap(0));// 血量回满
		player.setMpCapBase(data[2]);
		// Likewise, this must follow setMpCapBase so getMpCap already reflects the new level.
		player.setMp(player.getMpCap());// 魔法回满
		player.setMagicBase(data[3]);
		player.setAgiBase(data[4]);
		player.setDefBase(data[5]);
		player.setSkillPoint(data[6]);
		player.setResBase(data[7]);
		player.setCritBase(data[8]);
		player.setCritDmgBase(data[9]);
		// Skills are rebuilt from scratch. Each skillMap row whose column 0 is at or below the new
		// level adds the skill in column 1, and first removes the one in column 2 when that is
		// non-zero.
		player.getSkills().removeAllElements();
		// Rows are applied in table order, so a later row's column 2 can remove a skill that an
		// earlier row added.
		int[][] skillMap = player.getSkillTable();
		if (skillMap != null) {
			for (int i = 0; i < skillMap.length; i++) {
				if (skillMap[i][0] <= player.getLevel()) {
					if(skillMap[i][2]!=0) player.removeSkill(String.valueOf(new Skill(skillMap[i][2]).id));
						player.addSkill(String.valueOf(new Skill(skillMap[i][1]).id));
				}
			}
		}
	}
}
