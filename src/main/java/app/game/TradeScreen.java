/*
 * Draws a shop screen for buying or selling items, and runs the yes/no confirmation loops that
 * move gold and items through the inventory. drawScreen (buy, mode 1) and drawSellScreen (sell,
 * mode 2) each paint the background layers, a gold header, one page of items starting at
 * scrollTop, the party's stat comparison, a scrolling description and page arrows, and can also
 * paint an owned-count message. Painting the row under cursor sets selectedItem and refreshes
 * limit through loadCount, so buy and sell act on whatever the last draw selected. drawText
 * repaints the screen for the current mode before writing message lines, so each message appears
 * over a fresh frame.
 */
package app.game;

import current.Config;
import current.Hero;
import current.Item;
import current.RPGMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public final class TradeScreen {
    private Graphics graphics;
    /**
     * Set to false only by sell, after the list has become empty and a key has been read following
     * the sold-out message.
     */
    boolean active = true;
    /**
     * 1 makes drawText repaint with drawScreen and lets drawMemberSlot add one to limit[1]; 2
     * makes drawText repaint with drawSellScreen.
     */
    int mode;
    private String title;
    private String portraitName;
    private Sprite portraitSprite;
    private Sprite buyBackground;
    private Sprite iconSprite;
    private Sprite cursorSprite;
    private Sprite yesNoCursor;
    private Sprite moneyFrame;
    private Sprite digitSprite;
    private Sprite addDigits;
    private Sprite delDigits;
    private Sprite memberSprite0;
    private Sprite memberSprite1;
    private Sprite memberSprite2;
    private Sprite pageArrow;
    private Sprite atkIcon;
    private Sprite defIcon;
    private Sprite addIcon;
    private Sprite delIcon;
    private Sprite quantityArrow;
    private Sprite equippedIcon;
    /**
     * Absolute index into items, not a row within the page; a row is highlighted when cursor
     * equals scrollTop plus its row offset.
     */
    int cursor;
    int scrollTop;
    private Item selectedItem;
    /**
     * Pair of item id and owned count filled by loadCount; a 0 in limit[0] means no inventory
     * entry was found.
     */
    int[] limit = new int[2];
    Vector items;
    /**
     * Rows per page; with rowHeight 18 the four rows start at itemY, itemY + 18, itemY + 36 and
     * itemY + 54.
     */
    int pageSize = 4;
    private int rowHeight = 18;
    private int titleX = TitleCanvas.offsetX + 6;
    private int titleY = TitleCanvas.offsetY + 4;
    private int moneyX = TitleCanvas.offsetX + 160;
    private int moneyY = TitleCanvas.offsetY + 9;
    private int pageUpX = TitleCanvas.offsetX + 158;
    private int pageUpY = TitleCanvas.offsetY + 58;
    private int pageDownX = TitleCanvas.offsetX + 158;
    private int pageDownY = TitleCanvas.offsetY + 132;
    private int memberX = TitleCanvas.offsetX + 6;
    private int memberY = TitleCanvas.offsetY + 29;
    private int iconX = TitleCanvas.offsetX + 7;
    private int itemY = TitleCanvas.offsetY + 65;
    private int itemPriceX = TitleCanvas.offsetX + 135;
    private int itemPriceY = TitleCanvas.offsetY + 68;
    private int textX = TitleCanvas.offsetX + 4;
    private int textY = TitleCanvas.offsetY + 138;
    private Image explainBackground;
    private int portraitX = 5;
    private int portraitY = 168;
    private int textEnd;
    private String yesLabel = TextStrings.getYesLabel();
    private String noLabel = TextStrings.getNoLabel();
    private String soldOutText = TextStrings.getSoldOutText();
    /**
     * The count digits are written into this array in place, after its last '/', so it holds the
     * previous count until the next write.
     */
    private char[] textBuffer = TextStrings.getCountText();
    
    private char[] idleText = TextStrings.getIdleText();
    
    private char[] notEnoughText = TextStrings.getNotEnoughText();
    
    private char[] noMoneyText = TextStrings.getNoMoneyText();
    
    private String sellConfirmLabel = TextStrings.getSellConfirmLabel();
    
    private String buyConfirmLabel = TextStrings.getBuyConfirmLabel();
    
    private int yesX = TitleCanvas.offsetX + 92;
    private int noX = TitleCanvas.offsetX + 132;
    private int buttonY = TitleCanvas.offsetY + 184;
    private int yesCursorX = TitleCanvas.offsetX + 70;
    private int noCursorX = TitleCanvas.offsetX + 112;
    private Vector party;
    /**
     * Number of items to buy or sell, drawn between the two quantity arrows on the cursor row.
     */
    int quantity;
    /**
     * Indexes 0 to 9 give the digit characters written into textBuffer; index 10 is written over
     * the two positions around the last '/' before a count is laid in.
     */
    private char[] digits = TextStrings.getDigitChars();
    private int charsPerLine;
    private int exitX = TitleCanvas.offsetX + 52;
    private int exitY = TitleCanvas.offsetY + 164;
    private Hero[] partyMembers;
    private LayerManager layers = new LayerManager();
    GameCanvas canvas;
    /**
     * Buying multiplies the price by this and selling divides by it: price 25 with rate 2 shows 50
     * when buying and 12 when selling, since the division truncates.
     */
    private int priceRate;
    private int textStartX;
    /**
     * Descriptions longer than this many characters scroll; shorter ones are drawn still.
     */
    private int maxLineChars = (GameScene.instance.speakFrame.getWidth() - 8) / TitleCanvas.charWidth;
    private int scrollX = textX;
    /**
     * Off-screen strip, 19 pixels high and 8 narrower than the speak frame; the description is
     * drawn into it so text moving past its edges is clipped to the strip.
     */
    private Image textImage = Image.createImage(GameScene.instance.speakFrame.getWidth() - 8, 19);
    private Graphics textGraphics = textImage.getGraphics();

    public TradeScreen(GameCanvas canvas, Graphics g, Vector itemList, int mode, 
                       int priceRate, String portrait, String title, String welcomeText, 
                       String idleText_, String notEnoughText_, String noMoneyText_) {
        this.canvas = canvas;
        graphics = g;
        items = itemList;
        this.mode = mode;
        this.priceRate = priceRate;
        portraitName = portrait;
        this.title = title;

        // An empty string keeps the default text from TextStrings; any other string replaces it.
        // None of these arguments may be null, since equals is called on each.
        if (!welcomeText.equals("")) {
            textBuffer = welcomeText.toCharArray();
        }

        if (!idleText_.equals("")) {
            idleText = idleText_.toCharArray();
        }

        if (!notEnoughText_.equals("")) {
            notEnoughText = notEnoughText_.toCharArray();
        }

        if (!noMoneyText_.equals("")) {
            noMoneyText = noMoneyText_.toCharArray();
        }

        // Must run before the lines below, which read the portrait sprite's width.
        initSprites();

        // The message area is the 176-pixel screen width minus the portrait. With a 48-pixel
        // portrait and 12-pixel characters: area 128, charsPerLine (128 - 8) / 12 = 10, and
        // textStartX is offsetX + 48 + (128 - 120) / 2 = offsetX + 52, centring the lines.
        int textAreaWidth = 176 - portraitSprite.getWidth();
        charsPerLine = (textAreaWidth - 8) / TitleCanvas.charWidth;
        textStartX = TitleCanvas.offsetX + portraitSprite.getWidth() +
                     (textAreaWidth - (charsPerLine * TitleCanvas.charWidth)) / 2;
        
        // Gives the description strip the same font as the screen, so the charWidth arithmetic in
        // drawExplain matches what is drawn.
        textGraphics.setFont(g.getFont());
    }

    private void initSprites() {
        Image img = TitleCanvas.loadImage("/images/transaction/number_money.png");
        // A strip of ten equal frames; drawNumber selects frame n to draw digit n.
        digitSprite = new Sprite(img, img.getWidth() / 10, img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/cursor.png");
        cursorSprite = new Sprite(img, img.getWidth(), img.getHeight());
        cursorSprite.setPosition(TitleCanvas.offsetX, itemY);
        img = TitleCanvas.loadImage("/images/transaction/yesnocursor.png");
        yesNoCursor = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/icon.png");
        // Six frames, selected by each row item's type.
        iconSprite = new Sprite(img, img.getWidth() / 6, img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/money_frame.png");
        moneyFrame = new Sprite(img, img.getWidth(), img.getHeight());
        moneyFrame.setPosition(TitleCanvas.offsetX + 116, TitleCanvas.offsetY + 4);
        img = TitleCanvas.loadImage("/images/speak/" + portraitName);
        portraitSprite = new Sprite(img, img.getWidth(), img.getHeight());
        portraitSprite.setPosition(portraitX, portraitY);
        img = TitleCanvas.loadImage("/images/transaction/arrow.png");
        // Frame 0 is drawn at the page-up position and frame 1 at the page-down position.
        pageArrow = new Sprite(img, img.getWidth() / 2, img.getHeight());
        quantityArrow = new Sprite(img, img.getWidth() / 2, img.getHeight());
        // Sprite.TRANS_ROT90 turns the same arrow image used for paging to serve as the quantity
        // arrows.
        quantityArrow.setTransform(Sprite.TRANS_ROT90);
        img = TitleCanvas.loadImage("/images/transaction/atk.png");
        atkIcon = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/def.png");
        defIcon = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/add.png");
        addIcon = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/del.png");
        delIcon = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/equipment_using.png");
        equippedIcon = new Sprite(img, img.getWidth(), img.getHeight());
        // partyMembers has three slots, so the party must hold at most three active heroes; a slot
        // with no hero leaves its member sprite null, which drawMembers checks.
        party = RPGMIDlet.instance.party.activeHeroes;
        partyMembers = new Hero[3];

        for (int i = 0; i < party.size(); i++) {
            partyMembers[i] = (Hero) party.elementAt(i);
            img = TitleCanvas.loadImage("/images/man/" + partyMembers[i].getTitle());

            switch (i) {
            case 0:
                // Hero sheets hold three columns and four rows of frames; the three slots sit 56
                // pixels apart.
                memberSprite0 = new Sprite(img, img.getWidth() / 3, img.getHeight() / 4);
                memberSprite0.setPosition(memberX, memberY);

                break;

            case 1:
                memberSprite1 = new Sprite(img, img.getWidth() / 3, img.getHeight() / 4);
                memberSprite1.setPosition(memberX + 56, memberY);

                break;

            case 2:
                memberSprite2 = new Sprite(img, img.getWidth() / 3, img.getHeight() / 4);
                memberSprite2.setPosition(memberX + 112, memberY);
            }
        }

        img = TitleCanvas.loadImage("/images/transaction/buybackground.png");
        buyBackground = new Sprite(img, img.getWidth(), img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/number_addability.png");
        addDigits = new Sprite(img, img.getWidth() / 10, img.getHeight());
        img = TitleCanvas.loadImage("/images/transaction/number_delability.png");
        delDigits = new Sprite(img, img.getWidth() / 10, img.getHeight());
        explainBackground = TitleCanvas.loadImage("/images/transaction/explainbackground.png");
        // LayerManager paints index 0 nearest the viewer, so the portrait appended first is drawn
        // over the buy background.
        layers.setViewWindow(0, 0, 176, 220);
        layers.append(portraitSprite);
        layers.append(buyBackground);
    }

    private void drawHeader() {
        graphics.setColor(255, 255, 255);
        graphics.drawString(title, titleX, titleY, 0);
        moneyFrame.paint(graphics);
        // drawNumber works right to left, so the gold total ends at moneyX and grows leftward.
        drawNumber(RPGMIDlet.instance.inventory.getGold(), moneyX, moneyY);
    }

    private void drawMembers() {
        if (memberSprite0 != null) {
            // Each number x is 48 pixels right of its member's x before offsetX is added: members
            // at 6, 62 and 118, numbers at 54, 110 and 166.
            drawMemberSlot(memberSprite0, 0, 54);
        }

        if (memberSprite1 != null) {
            drawMemberSlot(memberSprite1, 1, 110);
        }

        if (memberSprite2 != null) {
            drawMemberSlot(memberSprite2, 2, 166);
        }
    }

    /**
     * Paints one hero with attack and defense icons to its right, then, for an item whose type is
     * not 5, compares it with what the hero has in the slot matching that type (types 0 to 4 map
     * to slots 0 to 4). Type 0 compares hp on the attack row, other types compare mp on the
     * defense row. With selected hp 12 and equipped hp 8 it draws +4; with equipped hp 15 it draws
     * -3. A hero not listed in heroIds gets no number.
     */
    private void drawMemberSlot(Sprite memberSprite, int index, int numberX) {
        memberSprite.paint(graphics);
        atkIcon.setPosition(memberSprite.getX() + memberSprite.getWidth(), 
                                        memberSprite.getY());
        atkIcon.paint(graphics);
        defIcon.setPosition(memberSprite.getX() + memberSprite.getWidth(), 
                                        memberSprite.getY() + atkIcon.getHeight() + 7);
        defIcon.paint(graphics);

        if (selectedItem != null && selectedItem.type != 5) {
            int id = partyMembers[index].getHeroId();
            Item item = selectedItem;
            boolean contained = false;

            // Only heroes listed by the item can equip it
            for (int j = 0; j < item.heroIds.length; j++) {
                if (id == item.heroIds[j]) {
                    contained = true;
                    break;
                }
            }

            if (contained) {
                Hero hero = partyMembers[index];
                Item equippedItem = null;

                switch (selectedItem.type) {
                case 0:
                    equippedItem = Config.getItem(hero.getSlot0());

                    break;

                case 1:
                    equippedItem = Config.getItem(hero.getSlot1());

                    break;

                case 2:
                    equippedItem = Config.getItem(hero.getSlot2());

                    break;

                case 3:
                    equippedItem = Config.getItem(hero.getSlot3());

                    break;

                case 4:
                    equippedItem = Config.getItem(hero.getSlot4());
                }

                if (selectedItem.type == 0) {
                    if (equippedItem != null) {
                        short attack = equippedItem.hp;

                        // A different item equipped shows only the difference and returns, so the
                        // equipped marker and count update below happen only when the hero wears
                        // this very item.
                        if (equippedItem.id != selectedItem.id) {
                            drawSignedNumber(selectedItem.hp - attack, numberX + TitleCanvas.offsetX, 31 + TitleCanvas.offsetY);

                            return;
                        }

                        equippedIcon.setPosition(atkIcon.getX() + atkIcon.getWidth(), 
                                                          atkIcon.getY());
                        equippedIcon.paint(graphics);

                        // When loadCount found no inventory entry, the worn copy is counted as one
                        // of this id; otherwise the inventory count is reloaded and, in buy mode,
                        // one is added for the worn copy.
                        if (limit[0] == 0) {
                            limit[0] = equippedItem.id;
                            limit[1] = 1;
                        } else {
                            loadCount();

                            if (mode == 1) {
                                limit[1]++;
                            }
                        }
                    } else {
                        // An empty slot shows the item's full value as a gain.
                        drawSignedNumber(selectedItem.hp, numberX + TitleCanvas.offsetX, 31 + TitleCanvas.offsetY);
                    }
                } else {
                    if (equippedItem != null) {
                        short defense = equippedItem.mp;

                        if (equippedItem.id != selectedItem.id) {
                            drawSignedNumber(selectedItem.mp - defense, numberX + TitleCanvas.offsetX, 50 + TitleCanvas.offsetY);

                            return;
                        }

                        equippedIcon.setPosition(defIcon.getX() + defIcon.getWidth(), 
                                                          defIcon.getY());
                        equippedIcon.paint(graphics);

                        if (limit[0] == 0) {
                            limit[0] = equippedItem.id;
                            limit[1] = 1;
                        } else {
                            loadCount();

                            if (mode == 1) {
                                limit[1]++;
                            }
                        }
                    } else {
                        drawSignedNumber(selectedItem.mp, numberX + TitleCanvas.offsetX, 50 + TitleCanvas.offsetY);
                    }
                }
            }
        }
    }

    /**
     * The quantity sits between two arrows at the right edge: frame 0 arrow 5 pixels from the
     * edge, the number ending just left of it, and the frame 1 arrow one digit width further left.
     */
    private void drawCursor(int row) {
        cursorSprite.setPosition(TitleCanvas.offsetX, itemY + row * rowHeight);
        cursorSprite.paint(graphics);
        quantityArrow.setFrame(0);
        quantityArrow.setPosition(176 - quantityArrow.getWidth() - 5 + 
                                              TitleCanvas.offsetX, itemY + row * rowHeight + 1);
        quantityArrow.paint(graphics);
        drawNumber(quantity, 176 - quantityArrow.getWidth() - digitSprite.getWidth() - 
                   5 + TitleCanvas.offsetX, itemY + row * rowHeight + 3);
        quantityArrow.setFrame(1);
        quantityArrow.setPosition(176 - (quantityArrow.getWidth() << 1) - 
                                              digitSprite.getWidth() - 5 + TitleCanvas.offsetX,
                                              itemY + row * rowHeight + 1);
        quantityArrow.paint(graphics);
    }

    private void drawExplain() {
        if (selectedItem != null) {
            // Scroll descriptions that do not fit on one line
            if (selectedItem.description.length() > maxLineChars) {
                // Moves 2 pixels left per frame; once the whole text has passed the left edge it
                // restarts at maxLineChars * charWidth. With 12-pixel characters a 30-character
                // text restarts after scrollX drops below -360.
                scrollX -= 2;

                if (scrollX < -selectedItem.description.length() * TitleCanvas.charWidth) {
                    scrollX = TitleCanvas.charWidth * maxLineChars;
                }
            } else {
                scrollX = 0;
            }

            // Drawing the background over the strip first erases the previous frame's text.
            textGraphics.drawImage(explainBackground, 0, 0, 0);
            textGraphics.setColor(255, 255, 255);
            textGraphics.drawString(selectedItem.description, scrollX + 2, 2, 0);
            graphics.drawImage(textImage, textX, textY, 0);
        }
    }

    private void drawPageArrows() {
        // Shown when items lie above the page. With 10 items and scrollTop 6, 6 + 4 is not below
        // 10, so no down arrow is drawn.
        if (scrollTop > 0) {
            pageArrow.setPosition(pageUpX, pageUpY);
            pageArrow.setFrame(0);
            pageArrow.paint(graphics);
        }

        if (scrollTop + pageSize < items.size()) {
            pageArrow.setPosition(pageDownX, pageDownY);
            pageArrow.setFrame(1);
            pageArrow.paint(graphics);
        }
    }

    /**
     * Paints the buy view; each row shows icon, name and price times priceRate. Passing true also
     * writes the owned count, or the idle text when the item is not owned.
     */
    public final void drawScreen(boolean drawText) {
        layers.paint(graphics, TitleCanvas.offsetX, TitleCanvas.offsetY);
        drawHeader();
        // This assumes scrollTop + pageSize never exceeds the list size when the list is
        // longer than the window. Otherwise elementAt would throw.
        int visibleCount = Math.min(items.size(), pageSize);

        for (int rowOffset = 0; rowOffset < visibleCount; rowOffset++) {
            Item rowItem = (Item) items.elementAt(scrollTop + rowOffset);

            // Selecting here, before drawMembers runs, means the comparison and count below use
            // the row under the cursor.
            if (cursor == scrollTop + rowOffset) {
                graphics.setColor(238, 251, 4);
                drawCursor(rowOffset);
                selectedItem = rowItem;
                loadCount();
            } else {
                graphics.setColor(255, 255, 255);
            }

            iconSprite.setFrame(rowItem.type);
            iconSprite.setPosition(iconX, itemY + rowHeight * rowOffset);
            iconSprite.paint(graphics);
            drawNumber(rowItem.price * priceRate, itemPriceX, itemPriceY + 
                           rowHeight * rowOffset);
            graphics.drawString(rowItem.name, iconX + iconSprite.getWidth(), 
                               itemY + rowHeight * rowOffset, 0);
        }

        drawMembers();
        drawExplain();
        drawPageArrows();

        if (drawText) {
            graphics.setColor(255, 255, 255);

            // The owned count is written just after the last '/' of the text
            for (int charIdx = 0; charIdx < textBuffer.length; charIdx++) {
                if (textBuffer[charIdx] == 47) {
                    textEnd = charIdx + 1;
                }
            }

            // textEnd - 1 is the '/' itself, so it and the next character are cleared. Digits then
            // go right to left from textEnd: a count of 12 puts '2' at textEnd and '1' at textEnd
            // - 1.
            textBuffer[textEnd - 1] = digits[10];
            textBuffer[textEnd] = digits[10];

            // limit[0] holds the found item id, or 0 when loadCount found no entry. A zero
            // there shows the idle text instead of a count.
            if (limit[0] != 0) {
                int count = limit[1];
                int digit;

                // For a non-negative count, (count - digit) / 10 equals count / 10, dropping the
                // digit just written.
                for (int digitPos = 0; count > 0; count = (count - digit) / 10) {
                    digit = count % 10;
                    textBuffer[textEnd - digitPos] = digits[digit];
                    digitPos++;
                }

                drawText(textBuffer, charsPerLine);
            } else {
                drawText(idleText, charsPerLine);
            }
        }

        TitleCanvas.drawBottomBar(graphics);
    }

    /**
     * Blocks in its own draw loop until confirmation, then charges for selectedItem and quantity
     * as left by the last draw. With price 10, rate 2 and quantity 3 the total is 60; holding 50
     * gold shows noMoneyText and changes nothing.
     */
    public final void buy() {
        TitleCanvas.clearKeys();
        int keyStates = canvas.getKeyStates();
        boolean choice = false;

        // This loops until key state FIRE_PRESSED or -6 is read. LEFT_PRESSED selects yes and
        // RIGHT_PRESSED selects no. The choice starts at no, so confirming at once cancels.
        while (keyStates != GameCanvas.FIRE_PRESSED && keyStates != -6) {
            keyStates = canvas.getKeyStates();
            TitleCanvas.clearKeys();
            drawScreen(false);
            graphics.setColor(255, 255, 255);
            graphics.drawString(buyConfirmLabel, exitX, exitY, 0);
            graphics.drawString(yesLabel, yesX, buttonY, 0);
            graphics.drawString(noLabel, noX, buttonY, 0);

            switch (keyStates) {
            case GameCanvas.LEFT_PRESSED:
                choice = true;

                break;

            case GameCanvas.RIGHT_PRESSED:
                choice = false;
            }

            if (choice) {
                graphics.setColor(11344153);
                graphics.drawString(yesLabel, yesX, buttonY, 0);
                yesNoCursor.setPosition(yesCursorX, buttonY);
            } else {
                graphics.setColor(11344153);
                graphics.drawString(noLabel, noX, buttonY, 0);
                yesNoCursor.setPosition(noCursorX, buttonY);
            }

            yesNoCursor.paint(graphics);
            canvas.flushGraphics();
            TitleCanvas.sleep(100);
        }

        int totalPrice;

        if (choice) {
            // The price shown (price times priceRate) is charged for the quantity actually added.
            // If addItem adds fewer than asked, only those are paid for, and the shortfall
            // message is shown.
            if ((totalPrice = selectedItem.price * quantity * priceRate) <= RPGMIDlet.instance.inventory.getGold()) {
                int bought = RPGMIDlet.instance.inventory.addItem(selectedItem, quantity);
                // addItem returns how many were added: if it adds 2 of 3, only 2 * 10 * 2 = 40
                // gold is taken.
                int cost = selectedItem.price * priceRate * bought;

                if (bought < quantity) {
                    if (bought > 0) {
                        RPGMIDlet.instance.inventory.removeGold(cost);
                    }

                    drawText(notEnoughText, charsPerLine);
                } else {
                    RPGMIDlet.instance.inventory.removeGold(cost);
                    // Reloads the count so the repainted message shows the new owned total.
                    loadCount();
                    drawScreen(true);
                }
            } else {
                drawText(noMoneyText, charsPerLine);
            }
        } else {
            drawScreen(true);
        }

        // The result stays on screen for 1000 ms before keys are cleared and control returns.
        canvas.flushGraphics();
        TitleCanvas.sleep(1000);
        TitleCanvas.clearKeys();
    }

    /**
     * This copies the inventory entry for the selected item into limit, or zeros it when
     * the item is not owned.
     */
    private void loadCount() {
        int[] entry;

        // findEntry's first element is copied as the id and its second as the count.
        if ((entry = RPGMIDlet.instance.inventory.findEntry(selectedItem.id)) != null) {
            limit[0] = entry[0];
            limit[1] = entry[1];
        } else {
            limit[0] = 0;
            limit[1] = 0;
        }
    }

    /**
     * Draws a stat change right to left: non-negative values use the gain digits with the gain
     * icon left of them, negative values use the loss digits on the absolute value with the loss
     * icon. Each step moves one money-digit width, so -3 draws '3' at x and the loss icon at x
     * minus that width.
     */
    private void drawSignedNumber(int value, int x, int y) {
        int count;
        int digit;

        if (value >= 0) {
            addDigits.setPosition(x, y);

            // Zero would skip the loop, so a single '0' is drawn and the position moved so the
            // icon lands left of it.
            if (value == 0) {
                addDigits.setFrame(0);
                addDigits.paint(graphics);
                addDigits.move(-digitSprite.getWidth(), 0);
            }

            count = value;

            for (; count > 0; count = (count - digit) / 10) {
                digit = count % 10;
                addDigits.setFrame(digit);
                addDigits.paint(graphics);
                addDigits.move(-digitSprite.getWidth(), 0);
            }

            addIcon.setPosition(addDigits.getX(), y);
            addIcon.paint(graphics);
        } else {
            delDigits.setPosition(x, y);

            for (count = Math.abs(value); count > 0; count = (count - digit) / 10) {
                digit = count % 10;
                delDigits.setFrame(digit);
                delDigits.paint(graphics);
                delDigits.move(-digitSprite.getWidth(), 0);
            }

            delIcon.setPosition(delDigits.getX(), y);
            delIcon.paint(graphics);
        }
    }

    /**
     * Draws a non-negative number right to left from x: 305 puts '5' at x, '0' one digit width
     * left and '3' two widths left. Zero draws one '0'; a negative value draws nothing, because
     * the loop needs count above 0.
     */
    private void drawNumber(int value, int x, int y) {
        digitSprite.setPosition(x, y);

        if (value == 0) {
            digitSprite.setFrame(0);
            digitSprite.paint(graphics);
        }

        int count = value;
        int digit;

        // Digits are drawn right to left
        for (; count > 0; count = (count - digit) / 10) {
            digit = count % 10;
            digitSprite.setFrame(digit);
            digitSprite.paint(graphics);
            digitSprite.move(-digitSprite.getWidth(), 0);
        }
    }

    /**
     * Paints the sell view; row prices are price divided by priceRate. Unlike the buy view,
     * nothing is written in the message area when the item is not owned.
     */
    public final void drawSellScreen(boolean drawText) {
        layers.paint(graphics, TitleCanvas.offsetX, TitleCanvas.offsetY);
        drawHeader();
        int visibleCount = Math.min(items.size(), pageSize);

        for (int rowOffset = 0; rowOffset < visibleCount; rowOffset++) {
            Item rowItem = (Item) items.elementAt(scrollTop + rowOffset);

            if (cursor == scrollTop + rowOffset) {
                graphics.setColor(238, 251, 4);
                drawCursor(rowOffset);
                selectedItem = rowItem;
                loadCount();
            } else {
                graphics.setColor(255, 255, 255);
            }

            iconSprite.setFrame(rowItem.type);
            iconSprite.setPosition(iconX, itemY + rowHeight * rowOffset);
            iconSprite.paint(graphics);
            drawNumber(rowItem.price / priceRate, itemPriceX, itemPriceY + 
                           rowHeight * rowOffset);
            graphics.drawString(rowItem.name, iconX + iconSprite.getWidth(), 
                               itemY + rowHeight * rowOffset, 0);
        }

        drawMembers();
        drawExplain();
        drawPageArrows();

        if (drawText) {
            graphics.setColor(255, 255, 255);

            for (int charIdx = 0; charIdx < textBuffer.length; charIdx++) {
                if (textBuffer[charIdx] == 47) {
                    textEnd = charIdx + 1;
                }
            }

            textBuffer[textEnd - 1] = digits[10];
            textBuffer[textEnd] = digits[10];

            if (limit[0] != 0) {
                int count = limit[1];
                int digit;

                for (int digitPos = 0; count > 0; count = (count - digit) / 10) {
                    digit = count % 10;
                    textBuffer[textEnd - digitPos] = digits[digit];
                    digitPos++;
                }

                drawText(textBuffer, charsPerLine);
            }
        }

        TitleCanvas.drawBottomBar(graphics);
    }

    /**
     * Same confirmation loop as buy, drawn over the sell view with the sell label.
     */
    public final void sell() {
        TitleCanvas.clearKeys();
        int keyStates = canvas.getKeyStates();
        boolean choice = false;

        while (keyStates != GameCanvas.FIRE_PRESSED && keyStates != -6) {
            keyStates = canvas.getKeyStates();
            TitleCanvas.clearKeys();
            drawSellScreen(false);
            graphics.setColor(255, 255, 255);
            graphics.drawString(sellConfirmLabel, exitX, exitY, 0);
            graphics.drawString(yesLabel, yesX, buttonY, 0);
            graphics.drawString(noLabel, noX, buttonY, 0);

            switch (keyStates) {
            case GameCanvas.LEFT_PRESSED:
                choice = true;

                break;

            case GameCanvas.RIGHT_PRESSED:
                choice = false;
            }

            if (choice) {
                graphics.setColor(11344153);
                graphics.drawString(yesLabel, yesX, buttonY, 0);
                yesNoCursor.setPosition(yesCursorX, buttonY);
            } else {
                graphics.setColor(11344153);
                graphics.drawString(noLabel, noX, buttonY, 0);
                yesNoCursor.setPosition(noCursorX, buttonY);
            }

            yesNoCursor.paint(graphics);
            canvas.flushGraphics();
            TitleCanvas.sleep(100);
        }

        if (choice) {
            // Division comes before multiplication: price 25, rate 2 and quantity 3 gives 25 / 2 =
            // 12, then 36 gold.
            RPGMIDlet.instance.inventory.addGold(selectedItem.price / priceRate * quantity);

            // When removeItem returns true the row is dropped from items, and cursor and scrollTop
            // each step back one, clamped at 0; otherwise the owned count is reloaded.
            if (RPGMIDlet.instance.inventory.removeItem(selectedItem.id, quantity)) {
                items.removeElementAt(cursor);
                cursor--;

                if (cursor < 0) {
                    cursor = 0;
                }

                scrollTop--;

                if (scrollTop < 0) {
                    scrollTop = 0;
                }

                // Clearing the selection leaves the next draw to select the row now under the
                // cursor.
                selectedItem = null;
            } else {
                loadCount();
            }

            // Reset after every confirmed sale, whatever removeItem returned.
            quantity = 0;
        }

        drawSellScreen(true);
        canvas.flushGraphics();
        TitleCanvas.sleep(1000);
        TitleCanvas.clearKeys();

        // With nothing left to sell, the sold-out text stays up, polling readKeys every 500 ms
        // until a key is read, then the screen is marked inactive.
        if (items.size() == 0) {
            drawText(soldOutText.toCharArray(), charsPerLine);
            canvas.flushGraphics();

            while (GameScene.instance.readKeys() == 0) {
                TitleCanvas.sleep(500);
            }

            active = false;
        }
    }

    private void drawText(char[] text, int charsPerLine_) {
        // Line count rounds up: 25 characters at 10 per line gives 3 lines of 10, 10 and 5, each
        // drawn 18 pixels below the last from exitY.
        int lineCount = text.length / charsPerLine_;

        if (text.length % charsPerLine_ != 0) {
            lineCount++;
        }

        // The screen is repainted for the current mode first; a mode other than 1 or 2 leaves the
        // text drawn over the previous frame.
        switch (mode) {
        case 1:
            drawScreen(false);

            break;

        case 2:
            drawSellScreen(false);
        }

        for (int line = 0; line < lineCount; line++) {
            graphics.setColor(255, 255, 255);
            graphics.drawChars(text, line * charsPerLine_, 
                         Math.min(text.length - line * charsPerLine_, charsPerLine_), 
                         textStartX, exitY + line * rowHeight, 0);
        }
    }
}
