/*
 * Runs an in-game pause menu. An animated ring of five entries leads to pages for spending stat
 * points, managing inventory and equipment, browsing a skill tree, reading tasks and changing
 * system options, and the inventory page can open crafting and socket-research popups. update
 * handles the current AppConfig.pressedKey and render draws a frame; both dispatch on menuState to
 * the open page's updateX or drawX method. update gives research and crafting precedence, render
 * draws research in place of the page, and drawItemTab draws the crafting popup over the
 * inventory. Each page has an open method that loads images and resets cursors, and a close method
 * that releases them. cursor, subCursor, subState and pageLines are reused by several pages, so
 * their meaning depends on which page is open.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
    private GameCanvas canvas;
    /**
     * -1 shows the ring; 0 to 4 shows the page at that index (stat points, inventory, skill tree,
     * tasks, options, in menuLabels order). It is set from mainCursor when an entry is selected,
     * and each page's back key sets it to -1 again.
     */
    private int menuState = -1;
    /**
     * Page-local mode, reset by each open method. On the stat page, 0 browses and 1 shows the
     * confirm. On the item page, 0 browses, 1 shows the action menu and 3 the hotkey chooser. On
     * the skill page, 0 is the tree and 1 the action menu. On the options page, 0 is the entry
     * list, 1 the chosen page and 2 the save-purchase confirm.
     */
    private int subState = 0;
    /**
     * Selection index whose meaning depends on the page: a stat row 0 to 3, a line of a popup menu
     * or confirm, the skill index in the tree, the highlighted task row, an options entry, a save
     * slot, or, on the help page, the scroll position returned by drawScrollingText.
     */
    private int cursor = 0;
    private Image bgImage = null;
    private Image panelImage = null;
    /**
     * Index of the first item shown in the 5-by-3 item grid; every assignment keeps it a multiple
     * of 5, so it always starts a row.
     */
    private int itemScroll = 0;
    private Animation menuAnim = null;
    /**
     * Ring animation sequence and tick counter; render shows frame animFrame / 3, so each frame
     * stays up for three calls.
     */
    int animState = 0;
    int animFrame = 0;
    /**
     * Top-left corner of the centred panel image, set in enter; every page draws at fixed offsets
     * from it.
     */
    int originX = 0;
    int originY = 0;
    private Image engImage = null;
    private Image stateFont = null;
    private Image numFont = null;
    private Image cashImage = null;
    private Image selectFrame = null;
    private Image tabIcons = null;
    private Image mainImage = null;
    /**
     * Tab of the item page, 0 to 4; tabs 0 to 3 list player.getItems(tabIndex), and tab 4 lists
     * types 8, 9, 10 and 11 together.
     */
    private int tabIndex = 0;
    private Vector itemList = null;
    /**
     * Selected equipment slot, 0 to 5, in the 3-row, 2-column slot grid, where slot = row * 2 +
     * col.
     */
    private int slotCursor = 0;
    /**
     * Absolute index into itemList, not relative to itemScroll; the grid cell that shows it is
     * itemCursor - itemScroll.
     */
    private int itemCursor = 0;
    /**
     * Which part of the item page takes the arrow keys: 0 the tab strip, 1 the equipment slots, 2
     * the item grid.
     */
    private int focusArea = 0;
    /**
     * Item under the cursor, re-read after every key in updateItemTab; crafting and research, both
     * opened from its action menu, modify this entity.
     */
    private Entity selectedItem = null;
    private String[] subMenuItems = null;
    private Image skillPointImage = null;
    /**
     * targetPos is the point handed to SkillUtil.drawTree. moveToward eases it toward currentPos
     * each frame, and skill-page arrow keys are ignored until the two match.
     */
    private int[] targetPos = {100, 100};
    private int[] currentPos = new int[2];
    /**
     * True from openSkills until the slide-in finishes; while it is set, drawSkills keeps pinning
     * currentPos to the tree box centre.
     */
    public boolean moving = false;
    private SkillEntry selectedSkill = null;
    private SkillEntry pendingSkill = null;
    private int subCursor = 0;
    /**
     * Wrapped description lines of the selected skill, drawn in a scrolling strip; scrollTick is
     * the pixel offset of that scroll.
     */
    private String[] descLines = null;
    private int scrollTick = 0;
    private Image taskImage = null;
    /**
     * Number of task rows that fit a 76-pixel list area and the height each row gets; both are set
     * in openTasks from the font height.
     */
    private int taskVisibleRows = 0;
    private int taskRowHeight = 0;
    /**
     * True when the current-task box has focus and false when the task list below it does; in the
     * second case cursor indexes taskIds.
     */
    private boolean taskListFocus = true;
    private Image popupImage = null;
    private Image optionMenuImage = null;
    private Image optionItemImage = null;
    private Image optionSetImage = null;
    /**
     * Ring entry 0 to 4, wrapping both ways; it becomes menuState on select and picks the ring
     * label and animation sequence.
     */
    private int mainCursor = 0;
    /**
     * Set while the socket research or crafting popup is open; update then routes all keys to that
     * popup instead of the page.
     */
    private boolean inResearch = false;
    private boolean inCrafting = false;
    /**
     * Material list shared by crafting (type 10) and research (type 11), with its first visible
     * index, cursor and cached size; listScroll follows the same multiple-of-5 rule as itemScroll.
     */
    private Vector bagList = null;
    private int listScroll = 0;
    private int listCursor = 0;
    private int listSize = 0;
    /**
     * Socket row 0 to 2 chosen on the research page, wrapping both ways.
     */
    private int socketIndex = 0;
    /**
     * Step of the open popup. Crafting uses 0 for picking a material and 1 for the cost confirm.
     * Research uses 0 for picking a socket, 1 for the unlock confirm, 2 for picking a material and
     * 3 for the insert confirm.
     */
    private int researchStage = 0;
    private Image kaiqiImage = null;
    private Image slvImage = null;
    /**
     * Holds whichever text list the active page needs: task names on the task page, the three
     * save-slot labels on the save page, or wrapped help lines on the help page.
     */
    private String[] pageLines = null;
    /**
     * Task ids kept parallel to pageLines on the task page, so cursor picks both the name shown
     * and the id whose intro text is read.
     */
    private int[] taskIds = null;
    /**
     * Ring labels indexed by mainCursor; the trailing spaces are part of the drawn strings.
     */
    private String[] menuLabels = {"Nhân vật     ", "Túi đồ  ", "Kỹ năng    ", "Nhiệm vụ      ", "Hệ thống      "};
    /**
     * Working copies of the sound settings. The sound page edits these and passes them to
     * GameCanvas.sound only when its select key is pressed.
     */
    private boolean musicOn = false;
    private int volume = 0;
    /**
     * Set while the skill action menu shows the four hotkey choices; the next select then stores
     * the skill in that hotkey instead of running a menu action.
     */
    boolean waitingShortcut = false;

    public GameMenu(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Prepares the menu for display: loads the backdrop and panel, starts the ring on its opening
     * sequence (6) and resets the cursors. render and update both draw with these images and this
     * origin.
     */
    public void enter() {
        this.bgImage = GraphicsUtil.loadImage(this.bgImage, "/UIbg.png");
        this.panelImage = GraphicsUtil.loadImage(this.panelImage, "/ui/bigUI.png");
        this.menuAnim = new Animation("/ui/menuPackage.ani");
        this.menuState = -1;
        this.animState = 6;
        // Centres the panel: for a 240-pixel-wide screen and a 188-pixel panel, originX = (240 -
        // 188) / 2 = 26.
        this.originX = (GameCanvas.screen.width - this.panelImage.getWidth()) / 2;
        this.originY = (GameCanvas.screen.height - this.panelImage.getHeight()) / 2;
        this.subCursor = 0;
        this.cursor = 0;
        this.mainCursor = 0;
        this.subState = 0;
        // The working copies are refreshed each time the menu opens, so sound edits that were left
        // without applying are dropped.
        this.musicOn = GameCanvas.musicEnabled;
        this.volume = Game.volume;
    }

    /**
     * Loads the fonts and cash icon for the stat page and returns it to browsing mode; update
     * resets cursor right after this call.
     */
    public void openBag() {
        this.cashImage = GraphicsUtil.loadImage(this.cashImage, "/ui/sw.png");
        this.engImage = GraphicsUtil.loadImage(this.engImage, "/ui/eng.png");
        this.stateFont = GraphicsUtil.loadImage(this.stateFont, "/ui/statefont.png");
        this.numFont = GraphicsUtil.loadImage(this.numFont, "/ui/num.png");
        this.subState = 0;
    }

    public void closeBag() {
        this.engImage = null;
        this.stateFont = null;
        this.numFont = null;
    }

    /**
     * Draws the stat page each frame: the player's animation in a framed portrait, then level,
     * health, mana and experience, then ten stat rows in two columns and the cash counter from
     * counters[0]. Last comes either the row pointer or the apply confirm.
     */
    public void drawBag(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(this.originX + 34, this.originY + 36, 120, 68);
        graphics.fillRect(this.originX + 34, this.originY + 106, 120, 82);
        graphics.setColor(16114369);
        graphics.fillRect(this.originX + 36, this.originY + 38, 38, 64);
        graphics.setColor(13746341);
        graphics.fillRect(this.originX + 38, this.originY + 40, 34, 60);
        graphics.setColor(6574663);
        graphics.fillRect(this.originX + 74, this.originY + 38, 78, 64);
        graphics.fillRect(this.originX + 36, this.originY + 108, 116, 78);
        graphics.setColor(4799539);
        graphics.fillRect(this.originX + 76, this.originY + 40, 74, 60);
        graphics.fillRect(this.originX + 38, this.originY + 110, 54, 74);
        graphics.fillRect(this.originX + 94, this.originY + 110, 56, 74);
        Animation.draw(this.canvas.animationCache.get(this.canvas.player.animationSet, this.canvas.player.animationVariant), graphics, this.originX + 55, this.originY + 91, 1, 0, false);
        // The four label tiles from engImage line up with the four numbers drawn below at y
        // offsets 43, 58, 73 and 88, which are 15 pixels apart.
        for (int i = 0; i < 4; i++) {
            GraphicsUtil.drawTile(graphics, this.engImage, this.originX + 77, this.originY + 45 + 15 * i, 15, 6, i);
        }
        // Draws ten rows in two columns of five, with stat k = i * 5 + j. For example, i = 1, j =
        // 2 is stat 7, drawn at originX + 98, originY + 142. Only stats 0 to 3, the ones cursor
        // can edit, also get a base value at the left.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                GraphicsUtil.drawTile(graphics, this.stateFont, this.originX + 41 + i * 57, this.originY + 112 + 15 * j, 21, 10, i * 5 + j);
                if (i * 5 + j < 4) {
                    this.canvas.player.drawBaseStat(graphics, this.numFont, i * 5 + j, this.originX + 31 + i * 57, this.originY + 112 + 15 * j);
                }
                this.canvas.player.drawStat(graphics, this.numFont, i * 5 + j, this.originX + 69 + i * 57, this.originY + 112 + 15 * j, 1);
            }
        }
        GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 94, this.originY + 43, String.valueOf(this.canvas.player.level), 1, false);
        GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 94, this.originY + 58, this.canvas.player.health + "/" + this.canvas.player.maxHealth, 1, false);
        GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 94, this.originY + 73, this.canvas.player.mana + "/" + this.canvas.player.maxMana, 1, false);
        GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 94, this.originY + 88, this.canvas.player.experience + "/" + this.canvas.player.maxExp, 1, false);
        graphics.drawImage(this.cashImage, (GameCanvas.screen.width - 51) / 2, this.originY + 195, 0);
        GraphicsUtil.drawNumber(graphics, this.numFont, (GameCanvas.screen.width - 51) / 2 + 16, this.originY + 199, String.valueOf(this.canvas.counters[0]), 2, false);
        // The pointer sits beside the editable row at cursor and bobs sideways by frameCount / 3 %
        // 3, giving offsets 0, 1 and 2, each held for three frames.
        if (this.subState == 0) {
            graphics.drawImage(GameCanvas.pointerImage, this.originX + 83 + GameCanvas.frameCount / 3 % 3, this.originY + 110 + 15 * this.cursor, 0);
        } else if (this.subState == 1) {
            // drawConfirm lays out the dialog and returns where the highlighted choice sits; the
            // pointer is placed just above that point.
            int[] position = GraphicsUtil.drawConfirm(this.canvas, "Tăng điểm?", graphics, this.cursor);
            graphics.drawImage(GameCanvas.pointerImage, position[0], position[1] - 5, 0);
        }
    }

    /**
     * Handles one key on the stat page. In browsing mode, up and down cycle the four editable
     * stats, and left and right add or remove a pending point through addStatPoint. Select or back
     * opens the confirm when hasUnsavedStatPoints reports pending points, and back with nothing
     * pending closes the page.
     */
    public void updateBag() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 512:
                // In the confirm the two choices wrap: from 0, up jumps to 1, and from 1 the
                // ordinary decrement lands on 0. Down mirrors this.
                if (this.subState == 1 && this.cursor == 0) {
                    this.cursor = 1;
                } else {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 3;
                    }
                }
                return;
            case 2:
            case 32768:
                if (this.subState == 1 && this.cursor == 1) {
                    this.cursor = 0;
                } else {
                    this.cursor++;
                    if (this.cursor > 3) {
                        this.cursor = 0;
                    }
                }
                return;
            case 4:
            case 2048:
                if (this.subState == 1 && this.cursor == 0) {
                    this.cursor = 1;
                } else if (this.subState == 0) {
                    this.canvas.player.addStatPoint(this.cursor, -1);
                }
                return;
            case 8:
            case 8192:
                if (this.subState == 1 && this.cursor == 1) {
                    this.cursor = 0;
                    return;
                } else {
                    if (this.subState == 0) {
                        this.canvas.player.addStatPoint(this.cursor, 1);
                        return;
                    }
                    return;
                }
            case 16:
            case 32:
            case 4096:
                // Choice 1 applies the pending points and choice 0 discards them. The pending
                // check below runs afterwards, so a select in browsing mode with points pending
                // opens the confirm at cursor 0.
                if (this.subState == 1) {
                    if (this.cursor == 1) {
                        this.canvas.player.applyStatPoints();
                    } else {
                        this.canvas.player.discardStatPoints();
                    }
                    this.subState = 0;
                }
                if (this.canvas.player.hasUnsavedStatPoints()) {
                    this.subState++;
                    this.cursor = 0;
                    return;
                }
                return;
            case 64:
                // Back with points pending opens the confirm instead of leaving, so the points
                // must be applied or discarded first.
                if (this.subState == 0) {
                    if (this.canvas.player.hasUnsavedStatPoints()) {
                        this.subState++;
                    } else {
                        closeBag();
                        this.menuState = -1;
                    }
                }
                this.cursor = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Loads the item-page images and starts on tab 0, with focus on the tab strip and the list
     * scrolled to the top.
     */
    public void openItemTab() {
        this.cashImage = GraphicsUtil.loadImage(this.cashImage, "/ui/cash.png");
        this.stateFont = GraphicsUtil.loadImage(this.stateFont, "/ui/statefont.png");
        this.numFont = GraphicsUtil.loadImage(this.numFont, "/ui/num.png");
        this.selectFrame = GraphicsUtil.loadImage(this.selectFrame, "/ui/package_op2.png");
        this.tabIcons = GraphicsUtil.loadImage(this.tabIcons, "/ui/package_op.png");
        this.mainImage = GraphicsUtil.loadImage(this.mainImage, "/ui/main.png");
        this.tabIndex = 0;
        this.itemScroll = 0;
        this.subState = 0;
        this.focusArea = 0;
        this.itemList = this.canvas.player.getItems(this.tabIndex);
    }

    /**
     * Releases the item-page images and resets focus and both cursors, so the next open starts on
     * the tabs.
     */
    public void closeItemTab() {
        this.stateFont = null;
        this.numFont = null;
        this.selectFrame = null;
        this.tabIcons = null;
        this.mainImage = null;
        this.selectedItem = null;
        this.cashImage = null;
        this.focusArea = 0;
        this.slotCursor = 0;
        this.itemCursor = 0;
    }

    /**
     * Draws the item page: the stat block with comparison numbers, the six equipment slots, the
     * visible item grid, one highlight frame, the tab strip, the scrollbar and the gold count. The
     * action popup and then the crafting popup are drawn on top.
     */
    public void drawItemTab(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(this.originX + 34, this.originY + 36, 120, 68);
        graphics.fillRect(this.originX + 34, this.originY + 120, 120, 68);
        graphics.setColor(6574663);
        graphics.fillRect(this.originX + 36, this.originY + 38, 116, 64);
        graphics.fillRect(this.originX + 36, this.originY + 122, 116, 64);
        graphics.setColor(4799539);
        graphics.fillRect(this.originX + 38, this.originY + 40, 112, 61);
        graphics.fillRect(this.originX + 38, this.originY + 123, 112, 61);
        graphics.drawImage(this.mainImage, this.originX + 53, this.originY + 42, 0);
        ItemDisplay display = null;
        ItemDisplay previewDisplay = null;
        // Comparison runs only for a grid item in tab 0 or 2. The item's equipment slot is its
        // type, with every type from 5 up sharing slot 5, and previewDisplay is the item already
        // in that slot.
        if (this.focusArea == 2 && (this.tabIndex == 0 || this.tabIndex == 2)) {
            display = EntityTable.getInfo(this.selectedItem);
            if (this.canvas.player.equipment[this.selectedItem.type >= 5 ? 5 : this.selectedItem.type] != null) {
                previewDisplay = EntityTable.getInfo(this.canvas.player.equipment[this.selectedItem.type >= 5 ? 5 : this.selectedItem.type]);
            }
        }
        // Stats 5 to 8 are listed with the player's value and, when comparing, the difference
        // taken from stats[i + 2]. An item value of 12 against an equipped 9 draws "+3", and equal
        // values draw nothing.
        for (int i = 0; i < 4; i++) {
            GraphicsUtil.drawTile(graphics, this.stateFont, this.originX + 104, this.originY + 43 + 15 * i, 21, 10, 5 + i);
            this.canvas.player.drawStat(graphics, this.numFont, i + 5, this.originX + 130, this.originY + 45 + 15 * i, 1);
            if (display != null) {
                int delta = 0;
                int statValue;
                // For type 6, the stats come from getStats on an entity rebuilt with the item's
                // level, so each item's level is part of the comparison.
                if (this.selectedItem.type == 6) {
                    Entity copy = EntityTable.toEntity(display);
                    copy.level = this.selectedItem.level;
                    statValue = EntityTable.getStats(copy)[i + 2];
                } else {
                    statValue = display.stats[i + 2];
                }
                if (previewDisplay != null) {
                    if (this.selectedItem.type == 6) {
                        Entity copy = EntityTable.toEntity(previewDisplay);
                        copy.level = this.canvas.player.equipment[5].level;
                        statValue -= EntityTable.getStats(copy)[i + 2];
                    } else {
                        statValue -= previewDisplay.stats[i + 2];
                    }
                }
                if (statValue > 0) {
                    GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 153, this.originY + 45 + 15 * i, "+" + statValue, 1, false);
                } else if (statValue < 0) {
                    GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 153, this.originY + 45 + 15 * i, String.valueOf(statValue), 1, false);
                }
            }
        }
        // Highlight offsets are relative to the origin. Whichever grid holds the focus sets them,
        // and they stay 0 when the tabs are focused.
        int highlightX = 0;
        int highlightY = 0;
        graphics.setColor(0);
        // Equipment slots fill 3 rows of 2 with slot = row * 2 + col, so row 2, col 1 is slot 5,
        // drawn at originX + 80, originY + 81.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                graphics.fillRect(this.originX + 38 + 42 * col, this.originY + 39 + row * 21, 20, 20);
                if (this.canvas.player.equipment[row * 2 + col] != null) {
                    EntityTable.drawIcon(this.canvas.player.equipment[row * 2 + col], graphics, this.originX + 40 + 42 * col, this.originY + 41 + row * 21, true);
                }
                if (this.focusArea == 1 && row * 2 + col == this.slotCursor) {
                    highlightX = 37 + 42 * col;
                    highlightY = 38 + row * 21;
                }
            }
        }
        int size = this.itemList.size();
        graphics.setColor(0);
        // Cell (row, col) shows itemList[itemScroll + row * 5 + col]. With itemScroll 10, row 1,
        // col 3 shows entry 18; cells past the end of the list stay empty.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                graphics.fillRect(this.originX + 38 + 21 * col, this.originY + 123 + row * 21, 20, 20);
                if (row * 5 + col + this.itemScroll < size) {
                    EntityTable.drawIcon((Entity) this.itemList.elementAt(row * 5 + col + this.itemScroll), graphics, this.originX + 40 + col * 21, this.originY + 125 + 21 * row, true);
                }
                if (this.focusArea == 2 && row * 5 + col + this.itemScroll == this.itemCursor) {
                    highlightX = 37 + 21 * col;
                    highlightY = 122 + row * 21;
                }
            }
        }
        if (this.focusArea > 0) {
            graphics.setColor(11992832);
            graphics.drawRect(this.originX + highlightX, this.originY + highlightY, 22, 22);
            graphics.drawRect(this.originX + highlightX + 1, this.originY + highlightY + 1, 20, 20);
        }
        for (int tab = 0; tab < 5; tab++) {
            if (tab == this.tabIndex && this.focusArea == 0) {
                GraphicsUtil.drawTile(graphics, this.selectFrame, this.originX + 22 + 20 * tab, this.originY + 98, 28, 28, tab);
            } else {
                GraphicsUtil.drawTile(graphics, this.tabIcons, this.originX + 30 + 20 * tab, this.originY + 105, 13, 13, tab);
            }
        }
        // The scrollbar knob offset is 53 / (rows + 1) * top row, in integer steps. For example,
        // 23 items give 23 / 5 + 1 = 5 and a step of 10, so itemScroll 10 (row 2) puts the knob 20
        // pixels down.
        int scrollY = 53 / (this.itemList.size() / 5 + 1) * (this.itemScroll / 5);
        graphics.setColor(0);
        graphics.fillRect(this.originX + 144, this.originY + 124 + scrollY, 7, 7);
        graphics.fillRect(this.originX + 146, this.originY + 126, 3, 56);
        graphics.setColor(16747265);
        graphics.fillRect(this.originX + 146, this.originY + 126 + scrollY, 3, 3);
        graphics.drawImage(this.cashImage, (GameCanvas.screen.width - 57) / 2, this.originY + 195, 0);
        GraphicsUtil.drawNumber(graphics, this.numFont, (GameCanvas.screen.width - 57) / 2 + 16, this.originY + 199, String.valueOf(GameCanvas.gold), 2, false);
        // The popup's x and y first subtract highlightX + 10 and highlightY + 10, and the drawing
        // adds them back, so the menu ends up centred on screen; its width fits four characters.
        if (this.subState == 1 || this.subState == 3) {
            int menuWidth = this.canvas.charWidth * 4 + 10;
            int menuHeight = this.subMenuItems.length * (this.canvas.lineHeight + 4) + 6;
            int menuX = (GameCanvas.screen.width - menuWidth) / 2 - highlightX - 10;
            int menuY = (GameCanvas.screen.height - menuHeight) / 2 - highlightY - 10;
            GraphicsUtil.drawPanel(graphics, menuX + highlightX + 10, menuY + highlightY + 10, menuWidth, menuHeight, true, 3);
            graphics.setColor(0);
            for (int line = 0; line < this.subMenuItems.length; line++) {
                graphics.drawString(this.subMenuItems[line], menuX + highlightX + 15, menuY + highlightY + 15 + line * (this.canvas.lineHeight + 4), 0);
                if (line == this.cursor) {
                    graphics.drawImage(GameCanvas.pointerImage, menuX + highlightX + menuWidth + GameCanvas.frameCount / 3 % 3, menuY + highlightY + 15 + line * (this.canvas.lineHeight + 4), 0);
                }
            }
        }
        // Drawn after everything else, so the crafting popup covers the page.
        if (this.inCrafting) {
            drawCraftPopup(graphics);
        }
    }

    /**
     * Handles one key on the item page, then re-reads selectedItem from the focused cursor and
     * refreshes the info text. Arrow keys move within the focused area or hop between areas; in
     * the popup modes, up and down move the menu cursor instead.
     */
    public void updateItemTab() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 512:
                // Up from the tabs enters the equipment slots. Inside the slots it moves up one
                // row of two, and in the item grid it moves up one row of five; from the top grid
                // row it goes back to the tabs.
                if (this.subState == 0) {
                    if (this.focusArea == 0) {
                        this.focusArea = 1;
                    } else if (this.focusArea == 1) {
                        this.slotCursor -= 2;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 0;
                        }
                    } else if (this.focusArea == 2) {
                        this.itemCursor -= 5;
                        if (this.itemCursor < 0) {
                            this.itemCursor = 0;
                            this.focusArea = 0;
                        }
                        // Scrolls up when the cursor is above the first visible row: itemCursor 9
                        // with itemScroll 10 sets itemScroll to 9 / 5 * 5 = 5.
                        if (this.itemCursor - this.itemScroll < 0) {
                            this.itemScroll = this.itemCursor / 5 * 5;
                        }
                    }
                } else if (this.subState == 1 || this.subState == 3) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = this.subMenuItems.length - 1;
                    }
                }
                break;
            case 2:
            case 32768:
                if (this.subState == 0) {
                    // The grid is entered from the tabs only when the list has items; moving down
                    // past the bottom slot row returns focus to the tabs.
                    if (this.focusArea == 0 && this.itemList.size() != 0) {
                        this.focusArea = 2;
                    } else if (this.focusArea == 1) {
                        this.slotCursor += 2;
                        if (this.slotCursor > 5) {
                            this.slotCursor = 5;
                            this.focusArea = 0;
                        }
                    } else if (this.focusArea == 2) {
                        this.itemCursor += 5;
                        if (this.itemCursor >= this.itemList.size()) {
                            this.itemCursor = this.itemList.size() - 1;
                        }
                        // The grid shows 15 items, so an offset over 14 means the cursor went
                        // below the last row. itemCursor 17 with itemScroll 0 gives ((17 - 14) / 5
                        // + 1) * 5 = 5, showing entries 5 to 19.
                        if (this.itemCursor - this.itemScroll > 14) {
                            this.itemScroll = ((this.itemCursor - 14) / 5 + 1) * 5;
                        }
                    }
                } else if (this.subState == 1 || this.subState == 3) {
                    this.cursor++;
                    if (this.cursor >= this.subMenuItems.length) {
                        this.cursor = 0;
                    }
                }
                break;
            case 4:
            case 2048:
                if (this.subState == 0) {
                    // On the tabs, left and right cycle through the five tabs and rebuild itemList
                    // for the new tab at once.
                    if (this.focusArea == 0) {
                        this.tabIndex--;
                        if (this.tabIndex < 0) {
                            this.tabIndex = 4;
                        }
                        if (this.tabIndex == 4) {
                            this.itemList = this.canvas.player.getItemsOfTypes(new int[]{8, 9, 10, 11});
                        } else {
                            this.itemList = this.canvas.player.getItems(this.tabIndex);
                        }
                    } else if (this.focusArea == 1) {
                        this.slotCursor--;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 0;
                        }
                    } else if (this.focusArea == 2) {
                        this.itemCursor--;
                        if (this.itemCursor < 0) {
                            this.itemCursor = 0;
                            this.focusArea = 0;
                        }
                        if (this.itemCursor - this.itemScroll < 0) {
                            this.itemScroll = this.itemCursor / 5 * 5;
                        }
                    }
                }
                break;
            case 8:
            case 8192:
                if (this.subState == 0) {
                    if (this.focusArea == 0) {
                        this.tabIndex++;
                        if (this.tabIndex > 4) {
                            this.tabIndex = 0;
                        }
                        if (this.tabIndex == 4) {
                            this.itemList = this.canvas.player.getItemsOfTypes(new int[]{8, 9, 10, 11});
                        } else {
                            this.itemList = this.canvas.player.getItems(this.tabIndex);
                        }
                    } else if (this.focusArea == 1) {
                        this.slotCursor++;
                        if (this.slotCursor > 5) {
                            this.slotCursor = 5;
                            this.focusArea = 0;
                        }
                    } else if (this.focusArea == 2) {
                        this.itemCursor++;
                        if (this.itemCursor >= this.itemList.size()) {
                            this.itemCursor = this.itemList.size() - 1;
                        }
                        if (this.itemCursor - this.itemScroll > 14) {
                            this.itemScroll = ((this.itemCursor - 14) / 5 + 1) * 5;
                        }
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                // Select on the tabs only refreshes the screen. On a slot it builds a one-entry
                // menu holding the unequip label; an empty slot decrements subState, so the
                // increment below leaves it at 0.
                if (this.subState == 0) {
                    this.canvas.hintText = null;
                    if (this.focusArea == 0) {
                        GameCanvas.screen.refresh();
                        return;
                    }
                    if (this.focusArea == 1) {
                        this.selectedItem = this.canvas.player.equipment[this.slotCursor];
                        if (this.selectedItem != null) {
                            this.subMenuItems = new String[1];
                            this.subMenuItems[0] = "Tháo";
                        } else {
                            this.subState--;
                        }
                    } else if (this.focusArea == 2) {
                        // For a grid item, the menu entries depend on its type's category.
                        // Category 0 offers equip, sort and info, with crafting added for type 0.
                        // Category 2 offers equip, sort, pet info and the entry that opens socket
                        // research. Category 1 offers use, hotkey, sort and info, and any other
                        // category offers sort and info only.
                        if (EntityTable.types[this.selectedItem.type].category == 0) {
                            if (this.selectedItem.type == 0) {
                                this.subMenuItems = new String[4];
                                this.subMenuItems[0] = "TBị";
                                this.subMenuItems[1] = "C-Hóa";
                                this.subMenuItems[2] = "Sắp xếp";
                                this.subMenuItems[3] = "TTin";
                            } else {
                                this.subMenuItems = new String[3];
                                this.subMenuItems[0] = "TBị";
                                this.subMenuItems[1] = "Sắp xếp";
                                this.subMenuItems[2] = "TTin";
                            }
                        } else if (EntityTable.types[this.selectedItem.type].category == 2) {
                            this.subMenuItems = new String[4];
                            this.subMenuItems[0] = "TBị";
                            this.subMenuItems[1] = "Sắp xếp";
                            this.subMenuItems[2] = "TTin Pet";
                            this.subMenuItems[3] = "Kĩ năng";
                        } else if (EntityTable.types[this.selectedItem.type].category == 1) {
                            this.subMenuItems = new String[4];
                            this.subMenuItems[0] = "Sử dụng";
                            this.subMenuItems[1] = "Phím tắt";
                            this.subMenuItems[2] = "Sắp xếp";
                            this.subMenuItems[3] = "TTin";
                        } else {
                            this.subMenuItems = new String[2];
                            this.subMenuItems[0] = "Sắp xếp";
                            this.subMenuItems[1] = "TTin";
                        }
                    }
                    this.subState++;
                    this.cursor = 0;
                } else if (this.subState == 1) {
                    this.canvas.hintText = null;
                    handleSubAction(this.subMenuItems[this.cursor]);
                } else if (this.subState == 3) {
                    this.canvas.player.hotkeys[this.cursor][0] = this.selectedItem.type;
                    this.canvas.player.hotkeys[this.cursor][1] = this.selectedItem.id;
                    this.subState = 0;
                }
                break;
            // Back in browsing mode leaves to the ring; in any popup mode it returns to browsing.
            case 64:
                if (this.subState == 0) {
                    this.selectedItem = null;
                    closeItemTab();
                    this.menuState = -1;
                    this.canvas.hintText = null;
                } else {
                    this.subState = 0;
                }
                this.cursor = 0;
                break;
            default:
                break;
        }
        // After every key, selectedItem follows the focused cursor. If the list has become empty,
        // focus falls back to the tabs, and while the tabs are focused the info text is cleared.
        if (this.focusArea == 2) {
            if (this.itemList.size() == 0) {
                this.itemCursor = 0;
                this.focusArea = 0;
            } else {
                this.selectedItem = (Entity) this.itemList.elementAt(this.itemCursor);
                // Skipped while crafting, so the material info that openCrafting just showed is
                // not replaced by the item's.
                if (!this.inCrafting) {
                    this.canvas.showInfo(EntityTable.describe(this.selectedItem, false), true);
                }
            }
        } else if (this.focusArea == 1) {
            this.selectedItem = this.canvas.player.equipment[this.slotCursor];
            if (this.selectedItem != null) {
                this.canvas.showInfo(EntityTable.describe(this.selectedItem, false), true);
            }
        } else {
            this.canvas.infoText = null;
        }
        if (this.selectedItem == null) {
            this.canvas.infoText = null;
        }
    }

    /**
     * Opens the crafting popup over the item page, with the player's type 10 items as materials.
     * With none, it closes again and shows a message; otherwise it shows the first material's
     * info.
     */
    public void openCrafting() {
        this.popupImage = GraphicsUtil.loadImage(this.popupImage, "/ui/jiao.png");
        this.inCrafting = true;
        this.bagList = this.canvas.player.getItemsOfTypes(new int[]{10});
        this.listSize = this.bagList.size();
        this.listScroll = 0;
        this.listCursor = 0;
        if (this.listSize == 0) {
            closeCrafting();
            this.canvas.showMessage("Không đủ nguyên liệu");
        } else {
            this.canvas.showInfo(EntityTable.describe((Entity) this.bagList.elementAt(this.listCursor), false), true);
        }
    }

    /**
     * Also resets researchStage, which crafting shares with research.
     */
    public void closeCrafting() {
        this.inCrafting = false;
        this.bagList = null;
        this.popupImage = null;
        this.researchStage = 0;
    }

    /**
     * Draws the crafting popup: a 120-by-72 panel centred on screen with a framed border, a 5-by-3
     * material grid with a scrollbar, and the highlight around listCursor in absolute screen
     * coordinates. At stage 1 the 300-gold confirm is drawn on top.
     */
    public void drawCraftPopup(Graphics graphics) {
        int popupX = (GameCanvas.screen.width - 120) / 2;
        int popupY = (GameCanvas.screen.height - 72) / 2;
        graphics.setColor(3223857);
        graphics.fillRoundRect(popupX - 20, popupY - 20, 160, 112, 3, 3);
        graphics.setColor(0);
        graphics.fillRect(popupX - 18, popupY - 18, 156, 108);
        graphics.setColor(6574663);
        graphics.fillRect(popupX - 14, popupY - 14, 148, 100);
        graphics.setColor(0);
        graphics.fillRect(popupX - 12, popupY - 12, 144, 96);
        graphics.drawImage(this.popupImage, popupX - 20, popupY - 20, 0);
        // The corner image is drawn once plainly and three more times with different transform
        // arguments to fill the other three corners.
        GraphicsUtil.drawRegion(graphics, this.popupImage, 0, 0, 20, 20, 2, popupX - 20 + 140, popupY - 20, 0);
        GraphicsUtil.drawRegion(graphics, this.popupImage, 0, 0, 20, 20, 1, popupX - 20, popupY - 20 + 92, 0);
        GraphicsUtil.drawRegion(graphics, this.popupImage, 0, 0, 20, 20, 3, popupX - 20 + 140, popupY - 20 + 92, 0);
        graphics.setColor(4799539);
        graphics.fillRect(popupX + 2, popupY + 2, 116, 68);
        graphics.setColor(6574663);
        graphics.fillRect(popupX + 4, popupY + 4, 112, 64);
        graphics.setColor(0);
        graphics.fillRect(popupX + 113, popupY + 5, 3, 63);
        // Uses the same knob formula as the item page over a 60-pixel track: 12 materials give 12
        // / 5 + 1 = 3, a step of 20 per row.
        int scrollY = 60 / (this.bagList.size() / 5 + 1) * (this.listScroll / 5);
        graphics.fillRect(popupX + 111, popupY + 3 + scrollY, 7, 7);
        graphics.setColor(16747265);
        graphics.fillRect(popupX + 113, popupY + 5 + scrollY, 3, 3);
        graphics.setColor(0);
        int highlightX = 0;
        int highlightY = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                graphics.fillRect(popupX + 5 + 21 * col, popupY + 5 + row * 21, 20, 20);
                if (row * 5 + col + this.listScroll < this.listSize) {
                    EntityTable.drawIcon((Entity) this.bagList.elementAt(row * 5 + col + this.listScroll), graphics, popupX + 7 + col * 21, popupY + 7 + 21 * row, true);
                }
                if (row * 5 + col + this.listScroll == this.listCursor) {
                    highlightX = popupX + 4 + 21 * col;
                    highlightY = popupY + 4 + row * 21;
                }
            }
        }
        graphics.setColor(11992832);
        graphics.drawRect(highlightX, highlightY, 22, 22);
        graphics.drawRect(highlightX + 1, highlightY + 1, 20, 20);
        if (this.researchStage == 1) {
            int[] position = GraphicsUtil.drawConfirm(this.canvas, "Cường hóa cần 300 vàng", graphics, this.cursor);
            graphics.drawImage(GameCanvas.pointerImage, position[0] + GameCanvas.frameCount / 3 % 3, position[1] - 6, 0);
        }
    }

    /**
     * Handles one key in the crafting popup. Stage 0 moves over the material grid with the same
     * clamping and scrolling as the item grid but never leaves it, and select opens the cost
     * confirm. Stage 1 toggles between the two choices, and back closes the popup from either
     * stage.
     */
    public void updateCrafting() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 512:
                if (this.researchStage == 0) {
                    this.listCursor -= 5;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                    }
                    if (this.listCursor - this.listScroll < 0) {
                        this.listScroll = this.listCursor / 5 * 5;
                    }
                } else if (this.researchStage == 1) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }
                }
                break;
            case 2:
            case 32768:
                if (this.researchStage == 0) {
                    this.listCursor += 5;
                    if (this.listCursor >= this.bagList.size()) {
                        this.listCursor = this.bagList.size() - 1;
                    }
                    if (this.listCursor - this.listScroll > 14) {
                        this.listScroll = ((this.listCursor - 14) / 5 + 1) * 5;
                    }
                } else if (this.researchStage == 1) {
                    this.cursor++;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
                }
                break;
            case 4:
            case 2048:
                if (this.researchStage == 0) {
                    this.listCursor--;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                    }
                    if (this.listCursor - this.listScroll < 0) {
                        this.listScroll = this.listCursor / 5 * 5;
                    }
                } else if (this.researchStage == 1) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }
                }
                break;
            case 8:
            case 8192:
                if (this.researchStage == 0) {
                    this.listCursor++;
                    if (this.listCursor >= this.bagList.size()) {
                        this.listCursor = this.bagList.size() - 1;
                    }
                    if (this.listCursor - this.listScroll > 14) {
                        this.listScroll = ((this.listCursor - 14) / 5 + 1) * 5;
                    }
                } else if (this.researchStage == 1) {
                    this.cursor++;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                if (this.researchStage == 0) {
                    this.researchStage++;
                } else if (this.researchStage == 1) {
                    if (this.cursor == 1) {
                        // Choice 1 with at least 300 gold takes the gold, writes the material's id
                        // into the selected item's quality, removes the material and closes the
                        // popup. When short of gold, it shows a message and returns to picking.
                        if (GameCanvas.gold >= 300) {
                            GameCanvas.gold -= 300;
                            Entity chosen = (Entity) this.bagList.elementAt(this.listCursor);
                            this.selectedItem.quality = chosen.id;
                            this.canvas.showMessage("#" + EntityTable.getInfo(this.selectedItem).name + "/Quyến rũ*" + EntityTable.getInfo(chosen).name + "/Thành công");
                            this.canvas.player.removeItem(chosen);
                            closeCrafting();
                            break;
                        }
                        this.canvas.showMessage("Thiếu vàng");
                        this.researchStage = 0;
                        break;
                    }
                    this.researchStage = 0;
                }
                break;
            case 64:
                closeCrafting();
                break;
            default:
                break;
        }
        // bagList is null after closeCrafting, so info is shown only while picking a material in
        // an open popup.
        if (this.researchStage == 0 && this.bagList != null) {
            this.canvas.showInfo(EntityTable.describe((Entity) this.bagList.elementAt(this.listCursor), false), true);
        }
    }

    /**
     * Draws socket research in place of the page: the selected item's name and animation on the
     * left, its three sockets on the right and the type 11 material grid below. At stages 1 and 3
     * the unlock or insert confirm is drawn on top.
     */
    public void drawResearch(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(this.originX + 34, this.originY + 36, 120, 82);
        graphics.fillRect(this.originX + 34, this.originY + 120, 120, 68);
        graphics.setColor(16114369);
        graphics.fillRect(this.originX + 36, this.originY + 38, 56, 14);
        graphics.fillRect(this.originX + 36, this.originY + 54, 56, 62);
        graphics.setColor(13746341);
        graphics.fillRect(this.originX + 38, this.originY + 40, 52, 10);
        graphics.fillRect(this.originX + 38, this.originY + 56, 52, 58);
        graphics.setColor(6574663);
        graphics.fillRect(this.originX + 36, this.originY + 122, 116, 64);
        // Socket entry 0 holds 0 while the socket is unopened and a count from 1 up once it is
        // opened. Unopened rows draw the label tile for their slot and action frame 0, opened rows
        // an icon cell and action frame 1, and the selected row in stage 0 adds 2 to the frame.
        for (int slot = 0; slot < 3; slot++) {
            graphics.setColor(13411656);
            graphics.fillRect(this.originX + 94, this.originY + 38 + slot * 27, 58, 24);
            graphics.setColor(5053708);
            graphics.fillRect(this.originX + 96, this.originY + 40 + slot * 27, 54, 20);
            graphics.setColor(13411656);
            graphics.fillRect(this.originX + 121, this.originY + 42 + slot * 27, 27, 16);
            int highlight = 0;
            if (this.researchStage == 0 && slot == this.socketIndex) {
                highlight = 2;
            }
            if (this.selectedItem.sockets[slot][0] == 0) {
                GraphicsUtil.drawTile(graphics, this.slvImage, this.originX + 99, this.originY + 46 + slot * 27, 19, 8, slot);
                GraphicsUtil.drawTile(graphics, this.kaiqiImage, this.originX + 124, this.originY + 45 + slot * 27, 21, 10, highlight);
            } else {
                graphics.setColor(0);
                graphics.fillRect(this.originX + 96, this.originY + 40 + slot * 27, 20, 20);
                graphics.setColor(13411656);
                graphics.fillRect(this.originX + 116, this.originY + 40 + slot * 27, 3, 20);
                // The icon is drawn only when entry 1 holds type 11, which is what updateResearch
                // stores on insert.
                if (this.selectedItem.sockets[slot][1] == 11) {
                    EntityTable.drawIcon(EntityTable.createItem(this.selectedItem.sockets[slot][1], this.selectedItem.sockets[slot][2]), graphics, this.originX + 98, this.originY + 42 + 27 * slot, true);
                }
                GraphicsUtil.drawTile(graphics, this.kaiqiImage, this.originX + 124, this.originY + 45 + slot * 27, 21, 10, 1 + highlight);
            }
        }
        graphics.setColor(0);
        graphics.fillRect(this.originX + 146, this.originY + 126, 3, 57);
        int scrollY = 57 / (this.bagList.size() / 5 + 1) * (this.listScroll / 5);
        graphics.fillRect(this.originX + 144, this.originY + 124 + scrollY, 7, 7);
        graphics.setColor(16747265);
        graphics.fillRect(this.originX + 146, this.originY + 126 + scrollY, 3, 3);
        graphics.setColor(0);
        int highlightX = 0;
        int highlightY = 0;
        // Unlike the item page, the highlight here is kept in screen coordinates, and it is drawn
        // only while picking a material (stage 2).
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 5; col++) {
                graphics.fillRect(this.originX + 38 + 21 * col, this.originY + 123 + row * 21, 20, 20);
                if (row * 5 + col + this.listScroll < this.listSize) {
                    EntityTable.drawIcon((Entity) this.bagList.elementAt(row * 5 + col + this.listScroll), graphics, this.originX + 40 + col * 21, this.originY + 125 + 21 * row, true);
                }
                if (row * 5 + col + this.listScroll == this.listCursor) {
                    highlightX = this.originX + 37 + 21 * col;
                    highlightY = this.originY + 122 + row * 21;
                }
            }
        }
        graphics.setColor(0);
        int textOffset = 0;
        // Centres the name in a 56-pixel box: a 40-pixel name without '/' sits (56 - 40) / 2 = 8
        // pixels in. When the name contains '/', the width of "#/" is added before halving.
        if (EntityTable.getInfo(this.selectedItem).name.indexOf("/") != -1) {
            textOffset = AppConfig.font.stringWidth("#/");
        }
        GraphicsUtil.drawRichText(GameCanvas.screen, graphics, EntityTable.getInfo(this.selectedItem).name, this.originX + 36 + (56 + textOffset - AppConfig.font.stringWidth(EntityTable.getInfo(this.selectedItem).name)) / 2, this.originY + 38 + (14 - AppConfig.fontHeight) / 2, 0);
        Animation icon = this.canvas.animationCache.get(EntityTable.getInfo(this.selectedItem).animationId, 0);
        // The first frame's rectangle sets the y offset that centres the animation vertically. The
        // frame index advances every two ticks and wraps at the animation's frame count.
        Animation.draw(icon, graphics, this.originX + 63, this.originY + 56 + (58 + Animation.getFrameRect(icon, 1, 0)[1]) / 2, 1, GameCanvas.frameCount / 2 % Animation.getFrameCount(icon, 1), false);
        if (this.researchStage == 2) {
            graphics.setColor(11992832);
            graphics.drawRect(highlightX, highlightY, 22, 22);
            graphics.drawRect(highlightX + 1, highlightY + 1, 20, 20);
        }
        // Stage 1 prompts for the fixed 1000-gold unlock. Stage 3 names the chosen material and
        // the insert cost of socket count times 500, so a socket holding 2 costs 1000.
        if (this.researchStage == 1 || this.researchStage == 3) {
            String prompt = "Kỹ năng để có 1000 vàng";
            if (this.researchStage == 3) {
                prompt = "Nghiên cứu#" + EntityTable.getInfo((Entity) this.bagList.elementAt(this.listCursor)).name + "/Yêu cầu*" + this.selectedItem.sockets[this.socketIndex][0] * 500 + "/Số tiền phải trả";
            }
            int[] position = GraphicsUtil.drawConfirm(this.canvas, prompt, graphics, this.cursor);
            graphics.drawImage(GameCanvas.pointerImage, position[0] + GameCanvas.frameCount / 3 % 3, position[1] - 6, 0);
        }
    }

    /**
     * Opens socket research on selectedItem with the player's type 11 items as materials, starting
     * on socket 0. Unlike crafting, it stays open when the list is empty.
     */
    public void openResearch() {
        this.kaiqiImage = GraphicsUtil.loadImage(this.kaiqiImage, "/ui/kaiqi.png");
        this.slvImage = GraphicsUtil.loadImage(this.slvImage, "/ui/slv.png");
        this.inResearch = true;
        this.bagList = this.canvas.player.getItemsOfTypes(new int[]{11});
        this.listSize = this.bagList.size();
        this.listScroll = 0;
        this.listCursor = 0;
        this.researchStage = 0;
        this.socketIndex = 0;
    }

    public void closeResearch() {
        this.kaiqiImage = null;
        this.slvImage = null;
        this.inResearch = false;
    }

    /**
     * Handles one key in research. Stage 0 cycles the three sockets with any arrow, stages 1 and 3
     * toggle the confirm choice, and stage 2 moves over the material grid. Select advances through
     * the stages, and back either returns to stage 0 or leaves research.
     */
    public void updateResearch() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 512:
                if (this.researchStage == 0) {
                    this.socketIndex--;
                    if (this.socketIndex < 0) {
                        this.socketIndex = 2;
                    }
                } else if (this.researchStage == 1 || this.researchStage == 3) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }
                } else if (this.researchStage == 2) {
                    this.listCursor -= 5;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                    }
                    if (this.listCursor - this.listScroll < 0) {
                        this.listScroll = this.listCursor / 5 * 5;
                    }
                }
                break;
            case 2:
            case 32768:
                if (this.researchStage == 0) {
                    this.socketIndex++;
                    if (this.socketIndex > 2) {
                        this.socketIndex = 0;
                    }
                } else if (this.researchStage == 1 || this.researchStage == 3) {
                    this.cursor++;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
                } else if (this.researchStage == 2) {
                    this.listCursor += 5;
                    if (this.listCursor >= this.bagList.size()) {
                        this.listCursor = this.bagList.size() - 1;
                    }
                    if (this.listCursor - this.listScroll > 14) {
                        this.listScroll = ((this.listCursor - 14) / 5 + 1) * 5;
                    }
                }
                break;
            case 4:
            case 2048:
                if (this.researchStage == 0) {
                    this.socketIndex--;
                    if (this.socketIndex < 0) {
                        this.socketIndex = 2;
                    }
                } else if (this.researchStage == 1 || this.researchStage == 3) {
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                    }
                } else if (this.researchStage == 2) {
                    this.listCursor--;
                    if (this.listCursor < 0) {
                        this.listCursor = 0;
                    }
                    if (this.listCursor - this.listScroll < 0) {
                        this.listScroll = this.listCursor / 5 * 5;
                    }
                }
                break;
            case 8:
            case 8192:
                if (this.researchStage == 0) {
                    this.socketIndex++;
                    if (this.socketIndex > 2) {
                        this.socketIndex = 0;
                    }
                } else if (this.researchStage == 1 || this.researchStage == 3) {
                    this.cursor++;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                    }
                } else if (this.researchStage == 2) {
                    this.listCursor++;
                    if (this.listCursor >= this.bagList.size()) {
                        this.listCursor = this.bagList.size() - 1;
                    }
                    if (this.listCursor - this.listScroll > 14) {
                        this.listScroll = ((this.listCursor - 14) / 5 + 1) * 5;
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                // On an unopened socket, the item's level must reach 3, 6 or 9 for sockets 0, 1 or
                // 2 before the unlock confirm opens. An opened socket needs at least one material
                // to move on to stage 2.
                if (this.researchStage == 0) {
                    if (this.selectedItem.sockets[this.socketIndex][0] == 0) {
                        this.cursor = 0;
                        if (this.selectedItem.level >= (this.socketIndex + 1) * 3) {
                            this.researchStage = 1;
                        } else {
                            this.canvas.showMessage("Không đủ mức");
                        }
                    } else if (this.listSize == 0) {
                        this.canvas.showMessage("Không có tay nghề đạo cụ");
                    } else {
                        this.listCursor = 0;
                        this.researchStage = 2;
                    }
                } else if (this.researchStage == 1) {
                    if (this.cursor == 1) {
                        // The 1000 gold is taken before the roll, so a failed unlock still costs
                        // it. The roll must come out at most 100, 60 or 20 for sockets 0, 1 and 2.
                        if (GameCanvas.gold >= 1000) {
                            GameCanvas.gold -= 1000;
                            // Unlock chance drops by 40% for each further slot
                            if (GraphicsUtil.random(100) <= 100 - this.socketIndex * 40) {
                                this.selectedItem.sockets[this.socketIndex][0] = 1;
                                this.canvas.showMessage("Mở");
                            } else {
                                this.canvas.showMessage("Mở thất bại");
                            }
                        } else {
                            this.canvas.showMessage("Thiếu vàng");
                        }
                    }
                    this.researchStage = 0;
                } else if (this.researchStage == 2) {
                    this.researchStage++;
                    this.cursor = 0;
                } else if (this.researchStage == 3) {
                    // An insert costs the socket count times 500 and then raises the count, so
                    // each later insert into the same socket costs 500 more: 500 at count 1, then
                    // 1000 at count 2. The material's type and id are stored, the material is
                    // removed and the list is rebuilt.
                    if (this.cursor == 1) {
                        if (GameCanvas.gold >= this.selectedItem.sockets[this.socketIndex][0] * 500) {
                            GameCanvas.gold -= this.selectedItem.sockets[this.socketIndex][0] * 500;
                            Entity chosen = (Entity) this.bagList.elementAt(this.listCursor);
                            this.researchStage = 0;
                            this.selectedItem.sockets[this.socketIndex][0]++;
                            this.selectedItem.sockets[this.socketIndex][1] = chosen.type;
                            this.selectedItem.sockets[this.socketIndex][2] = chosen.id;
                            this.canvas.showMessage("#" + EntityTable.getInfo(this.selectedItem).name + "/ Tìm hiểu *" + EntityTable.getInfo(chosen).name + "/");
                            this.canvas.player.removeItem(chosen);
                            this.bagList = this.canvas.player.getItemsOfTypes(new int[]{11});
                            // After the rebuild, the cursor steps back one, and the scroll goes up
                            // a row when it has passed the cursor. The cursor is then clamped to
                            // the new last index.
                            if (this.listCursor > 0) {
                                this.listCursor--;
                            }
                            if (this.listScroll > this.listCursor) {
                                this.listScroll -= 5;
                            }
                            this.listSize = this.bagList.size();
                            if (this.listCursor >= this.listSize - 1) {
                                this.listCursor = this.listSize - 1;
                            }
                        } else {
                            this.canvas.showMessage("Thiếu vàng");
                        }
                    }
                    this.researchStage = 0;
                }
                break;
            // Back from stages 1 to 3 returns to socket selection. From stage 0 it closes
            // research, and update then routes keys to the item page again, because menuState was
            // never changed.
            case 64:
                if (this.researchStage != 0) {
                    this.researchStage = 0;
                } else {
                    closeResearch();
                }
                break;
            default:
                break;
        }
        // While picking a material, each key shows that material's description in the info area.
        if (this.researchStage == 2) {
            this.canvas.showInfo(EntityTable.getInfo((Entity) this.bagList.elementAt(this.listCursor)).description, true);
        }
    }

    /**
     * Opens the skill page on skill 0 with the slide-in running, and wraps that skill's
     * description to 108 pixels.
     */
    public void openSkills() {
        this.numFont = GraphicsUtil.loadImage(this.numFont, "/ui/num.png");
        this.skillPointImage = GraphicsUtil.loadImage(this.skillPointImage, "/ui/skillpoint.png");
        this.moving = true;
        this.cursor = 0;
        this.subState = 0;
        this.selectedSkill = SkillUtil.getSkill(this.cursor);
        this.descLines = GraphicsUtil.wrapText(SkillUtil.describe(this.canvas.player, this.selectedSkill), 108, GameCanvas.screen);
    }

    public void closeSkills() {
        this.numFont = null;
        this.skillPointImage = null;
        this.selectedSkill = null;
        this.pendingSkill = null;
        this.descLines = null;
        this.cashImage = null;
    }

    /**
     * Draws the skill page each frame: the skill-point count, the tree moved toward its resting
     * place by moveToward, and the description strip scrolling upward. Last comes the pointer or
     * the action menu.
     */
    public void drawSkills(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(this.originX + 34, this.originY + 36, 120, 101);
        graphics.fillRect(this.originX + 34, this.originY + 139, 120, 49);
        graphics.setColor(13746341);
        graphics.fillRect(this.originX + 36, this.originY + 141, 116, 45);
        graphics.setColor(16114369);
        graphics.fillRect(this.originX + 38, this.originY + 143, 112, 41);
        graphics.setColor(4799539);
        graphics.fillRect(this.originX + 38, this.originY + 40, 112, 93);
        graphics.setColor(6574663);
        graphics.fillRect(this.originX + 36, this.originY + 38, 116, 97);
        graphics.drawImage(this.skillPointImage, this.originX + 83, this.originY + 36, 0);
        GraphicsUtil.drawNumber(graphics, this.numFont, this.originX + 132, this.originY + 41, String.valueOf(this.canvas.player.skillPoints), 0, false);
        int boxW = 112;
        int boxH = 79;
        int boxX = this.originX + 38;
        int boxY = this.originY + 54;
        // On opening, the tree view slides in until it reaches the box centre
        if (this.moving) {
            // While sliding in, currentPos is pinned to the box centre less half a 16-pixel icon,
            // here boxX + 48 and boxY + 31, and targetPos eases toward it. The back key parks
            // targetPos at 250, 250, so the next open slides in from there.
            this.currentPos[0] = boxX + (boxW - 16) / 2;
            this.currentPos[1] = boxY + (boxH - 16) / 2;
            moveToward(this.targetPos, this.currentPos);
            if (this.targetPos[0] == this.currentPos[0] && this.targetPos[1] == this.currentPos[1]) {
                this.moving = false;
            }
        } else {
            // After the slide-in the easing continues, which is what animates a jump made by
            // selectSkill.
            moveToward(this.targetPos, this.currentPos);
        }
        SkillUtil.drawTree(this.canvas.player, this.cursor, graphics, boxX, boxY, boxW, boxH, this.targetPos);
        // Clipping to the 112-by-41 description box hides lines that have scrolled above or below
        // it.
        graphics.setClip(this.originX + 38, this.originY + 143, 112, 41);
        graphics.setColor(0);
        for (int line = 0; line < this.descLines.length; line++) {
            // Each line's y is box top + 41 + line * (lineHeight + 2) - scrollTick, so text starts
            // just under the box and rises one pixel per frame. With lineHeight 12 and three
            // lines, scrollTick wraps to 0 after passing 3 * 14 + 41 = 83.
            GraphicsUtil.drawRichText(GameCanvas.screen, graphics, this.descLines[line], this.originX + 38, this.originY + 143 + line * (this.canvas.lineHeight + 2) - this.scrollTick + 41, 0);
        }
        this.scrollTick++;
        if (this.scrollTick > (this.canvas.lineHeight + 2) * this.descLines.length + 41) {
            this.scrollTick = 0;
        }
        // The clip is reset so that the pointer and any later drawing cover the whole screen.
        graphics.setClip(0, 0, GameCanvas.screen.width, GameCanvas.screen.height);
        int cursorX = 0;
        int cursorY = 0;
        if (this.subState == 0) {
            cursorX = boxX + (boxW + 42) / 2;
            cursorY = boxY + boxH / 2;
        } else if (this.subState == 1) {
            int menuWidth = this.canvas.charWidth * 4 + 10;
            int menuHeight = this.subMenuItems.length * (this.canvas.lineHeight + 4) + 6;
            GraphicsUtil.drawPanel(graphics, boxX + (boxW - menuWidth) / 2, boxY + (boxH - menuHeight) / 2, menuWidth, menuHeight, true, 3);
            graphics.setColor(78, 143, 212);
            for (int item = 0; item < this.subMenuItems.length; item++) {
                graphics.drawString(this.subMenuItems[item], boxX + (boxW - menuWidth) / 2 + 5, boxY + (boxH - menuHeight) / 2 + 5 + item * (this.canvas.lineHeight + 4), 0);
            }
            // The pointer sits two thirds of the way across the menu, beside the line at
            // subCursor.
            cursorX = boxX + (boxW - menuWidth) / 2 + menuWidth / 3 * 2;
            cursorY = boxY + (boxH - menuHeight) / 2 + 10 + this.subCursor * (this.canvas.lineHeight + 4);
        }
        graphics.drawImage(GameCanvas.pointerImage, cursorX + GameCanvas.frameCount / 3 % 3, cursorY, 0);
    }

    /**
     * Handles one key on the skill page. In tree mode, the arrows pick the neighbouring skill
     * through SkillUtil and act only once the view has settled. In the action menu, up and down
     * wrap over its entries.
     */
    public void updateSkills() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 512:
                if (this.subState == 0) {
                    if (this.currentPos[0] == this.targetPos[0] && this.currentPos[1] == this.targetPos[1]) {
                        this.pendingSkill = SkillUtil.above(this.selectedSkill);
                        if (this.pendingSkill != null) {
                            selectSkill();
                        }
                    }
                } else if (this.subState == 1 || this.subState == 2) {
                    this.subCursor--;
                    if (this.subCursor < 0) {
                        this.subCursor = this.subMenuItems.length - 1;
                    }
                }
                break;
            case 2:
            case 32768:
                if (this.subState == 0) {
                    if (this.currentPos[0] == this.targetPos[0] && this.currentPos[1] == this.targetPos[1]) {
                        this.pendingSkill = SkillUtil.below(this.selectedSkill);
                        if (this.pendingSkill != null) {
                            selectSkill();
                        }
                    }
                } else if (this.subState == 1 || this.subState == 2) {
                    this.subCursor++;
                    if (this.subCursor >= this.subMenuItems.length) {
                        this.subCursor = 0;
                    }
                }
                break;
            case 4:
            case 2048:
                if (this.subState == 0 && this.currentPos[0] == this.targetPos[0] && this.currentPos[1] == this.targetPos[1]) {
                    this.pendingSkill = SkillUtil.getAt(this.selectedSkill.row, this.selectedSkill.column - 1);
                    if (this.pendingSkill != null) {
                        selectSkill();
                    }
                }
                break;
            case 8:
            case 8192:
                if (this.subState == 0 && this.currentPos[0] == this.targetPos[0] && this.currentPos[1] == this.targetPos[1]) {
                    this.pendingSkill = SkillUtil.getAt(this.selectedSkill.row, this.selectedSkill.column + 1);
                    if (this.pendingSkill != null) {
                        selectSkill();
                    }
                }
                break;
            case 16:
            case 32:
            case 4096:
                // Builds the action menu for the skill at cursor. It offers only the buy-points
                // entry when SkillUtil reports the skill unavailable, learn plus buy when it is
                // not learned yet, upgrade plus buy when its castType is -1, and upgrade, hotkey
                // and buy otherwise. The last entry is the buy-points label in every case.
                if (this.subState == 0) {
                    this.subMenuItems = null;
                    this.subCursor = 0;
                    if (!SkillUtil.isAvailable(this.canvas.player, this.cursor)) {
                        this.subMenuItems = new String[1];
                        this.subMenuItems[0] = "Mua điểm";
                    } else {
                        if (this.canvas.player.skills[this.cursor] == null) {
                            this.subMenuItems = new String[2];
                            this.subMenuItems[0] = "Học";
                        } else if (SkillUtil.getSkill(this.canvas.player.skills[this.cursor].value).castType == -1) {
                            this.subMenuItems = new String[2];
                            this.subMenuItems[0] = "Nâng cấp";
                        } else {
                            this.subMenuItems = new String[3];
                            this.subMenuItems[0] = "Nâng cấp";
                            this.subMenuItems[1] = "Phím tắt";
                        }
                        this.subMenuItems[this.subMenuItems.length - 1] = "Mua điểm";
                    }
                    if (this.subMenuItems == null) {
                        this.subState--;
                    }
                }
                // This check runs before the increment below, so a select in tree mode only opens
                // the menu, and the chosen action runs on the next select. With waitingShortcut
                // set, the player.skillHotkeys slot at subCursor takes the skill index, and the -2
                // followed by +1 returns to tree mode.
                if (this.subState == 1) {
                    if (!this.waitingShortcut) {
                        handleSkillMenu(this.subMenuItems[this.subCursor]);
                    } else {
                        this.canvas.player.skillHotkeys[this.subCursor] = this.cursor;
                        this.subState -= 2;
                        this.waitingShortcut = false;
                    }
                }
                this.subState++;
                break;
            // Back from the tree parks targetPos away from the tree box for the next slide-in and
            // returns to the ring. Back from the menu returns to the tree and cancels a pending
            // hotkey choice.
            case 64:
                if (this.subState == 0) {
                    this.targetPos[0] = 250;
                    this.targetPos[1] = 250;
                    this.menuState = -1;
                    this.cursor = 0;
                    this.canvas.hintText = null;
                    break;
                } else {
                    this.subState = 0;
                    this.waitingShortcut = false;
                    break;
                }
        }
    }

    /**
     * Sizes the task list from the font: with a font height of 11, 76 / 19 gives 4 rows of 19
     * pixels. Focus starts on the current-task box.
     */
    public void openTasks() {
        this.taskImage = GraphicsUtil.loadImage(this.taskImage, "/ui/taskFont.png");
        this.taskVisibleRows = 76 / (AppConfig.fontHeight + 8);
        this.taskRowHeight = 76 / this.taskVisibleRows;
        this.subCursor = 0;
        this.taskListFocus = true;
        buildTaskList();
    }

    public void closeTasks() {
        this.taskImage = null;
        this.taskIds = null;
        this.pageLines = null;
    }

    /**
     * Draws the task page. It shows the current task's name, or the none label when currentTask is
     * -1, then up to taskVisibleRows names starting at row subCursor. While the list has focus,
     * the row equal to cursor is framed.
     */
    public void drawTasks(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(this.originX + 34, this.originY + 36, 120, 49);
        graphics.fillRect(this.originX + 34, this.originY + 87, 120, 101);
        graphics.setColor(13746341);
        graphics.fillRect(this.originX + 36, this.originY + 38, 116, 19);
        graphics.fillRect(this.originX + 36, this.originY + 89, 116, 19);
        graphics.setColor(16114369);
        graphics.fillRect(this.originX + 38, this.originY + 40, 112, 15);
        graphics.fillRect(this.originX + 38, this.originY + 91, 112, 15);
        graphics.setColor(6574663);
        graphics.fillRect(this.originX + 36, this.originY + 57, 116, 26);
        graphics.fillRect(this.originX + 36, this.originY + 108, 116, 78);
        graphics.setColor(4799539);
        graphics.fillRect(this.originX + 38, this.originY + 59, 112, 22);
        for (int row = 0; row < this.taskVisibleRows; row++) {
            graphics.fillRect(this.originX + 38, this.originY + 110 + row * this.taskRowHeight, 112, this.taskRowHeight - 2);
        }
        GraphicsUtil.drawTile(graphics, this.taskImage, this.originX + 69, this.originY + 42, 47, 11, 0);
        GraphicsUtil.drawTile(graphics, this.taskImage, this.originX + 69, this.originY + 93, 47, 11, 1);
        String label = "Không có";
        graphics.setColor(0);
        if (this.canvas.player.currentTask != -1) {
            label = ShopTable.entries[this.canvas.player.currentTask].name;
        }
        graphics.drawString(label, this.originX + 45, this.originY + 59 + (22 - AppConfig.fontHeight) / 2, 0);
        if (this.pageLines != null) {
            // Draws the smaller of the visible row count and the number of tasks, so a list
            // shorter than the area draws only its own rows.
            for (int row = 0; row < (this.taskVisibleRows > this.pageLines.length ? this.pageLines.length : this.taskVisibleRows); row++) {
                if (!this.taskListFocus && row + this.subCursor == this.cursor) {
                    graphics.setColor(11992832);
                    graphics.drawRect(this.originX + 38, this.originY + 110 + row * this.taskRowHeight, 112, this.taskRowHeight - 2);
                    graphics.drawRect(this.originX + 37, this.originY + 109 + row * this.taskRowHeight, 114, this.taskRowHeight);
                    graphics.setColor(0);
                }
                graphics.drawString(this.pageLines[row + this.subCursor], this.originX + 45, this.originY + 110 + row * this.taskRowHeight + (this.taskRowHeight - 2 - AppConfig.fontHeight) / 2, 0);
            }
        }
        graphics.setColor(11992832);
        if (this.taskListFocus) {
            graphics.drawRect(this.originX + 37, this.originY + 58, 114, 24);
            graphics.drawRect(this.originX + 38, this.originY + 59, 112, 22);
        }
    }

    /**
     * Handles one key on the task page. Up and left move to the previous row or, from the first
     * row, back to the current-task box. Down and right leave the box for the list or advance, and
     * subCursor scrolls so the selected row stays visible.
     */
    public void updateTasks() {
        switch (AppConfig.pressedKey) {
            case 1:
            case 4:
            case 512:
                if (!this.taskListFocus) {
                    if (this.cursor == 0) {
                        this.taskListFocus = true;
                    } else {
                        this.cursor--;
                    }
                }
                if (this.subCursor >= this.cursor) {
                    this.subCursor = this.cursor;
                    return;
                }
                return;
            case 2:
            case 8:
            case 32768:
                if (this.taskIds == null || this.taskIds.length <= 0) {
                    return;
                }
                if (this.taskListFocus) {
                    this.taskListFocus = false;
                } else if (this.cursor < this.taskIds.length - 1) {
                    this.cursor++;
                }
                // Scrolls so that cursor is the last visible row: with 4 rows, cursor 5 gives
                // subCursor 2, showing rows 2 to 5.
                if (this.cursor - this.taskVisibleRows >= 0) {
                    this.subCursor = (this.cursor - this.taskVisibleRows) + 1;
                    return;
                }
                return;
            case 16:
            case 32:
            case 4096:
                // Select reads the intro text of the focused task from a per-id file and drops its
                // first character. For a task with a target, it appends the markTable value whose
                // first column matches target[0]. With no task, it shows a message instead.
                int taskId = -1;
                if (this.taskListFocus) {
                    if (this.canvas.player.currentTask != -1) {
                        taskId = this.canvas.player.currentTask;
                    }
                } else {
                    taskId = this.taskIds[this.cursor];
                }
                if (taskId != -1) {
                    StringBuffer buffer = new StringBuffer("/option/taskintro/");
                    buffer.append(taskId);
                    buffer.append(".txt");
                    String text = GameCanvas.screen.readText(buffer.toString());
                    String body = text.substring(1, text.length());
                    if (ShopTable.entries[taskId].target != null) {
                        String header = body + "Đã giết#";
                        for (int j = 0; j < this.canvas.markTable.length; j++) {
                            if (this.canvas.markTable[j][0] == ShopTable.entries[taskId].target[0]) {
                                header = header + this.canvas.markTable[j][1];
                                break;
                            }
                        }
                        body = header + "/Tên";
                    }
                    this.canvas.showMessage(body);
                    return;
                }
                this.canvas.showMessage("Không nhận được nhiệm vụ");
                return;
            case 64:
                this.menuState = -1;
                closeTasks();
                return;
            default:
                return;
        }
    }

    /**
     * Loads the option-page images and starts on the entry list with the first entry selected.
     */
    public void openOptions() {
        this.optionMenuImage = GraphicsUtil.loadImage(this.optionMenuImage, "/ui/option_memu.png");
        this.optionItemImage = GraphicsUtil.loadImage(this.optionItemImage, "/ui/op.png");
        this.optionSetImage = GraphicsUtil.loadImage(this.optionSetImage, "/ui/option_set.png");
        this.cursor = 0;
        this.subCursor = 0;
        this.subState = 0;
    }

    public void closeOptions() {
        this.optionMenuImage = null;
        this.optionItemImage = null;
        this.optionSetImage = null;
    }

    /**
     * Draws the options page. The entry list shows in mode 0 and under the exit confirm. In mode
     * 1, subCursor picks the help text (2), save slots (1) or sound page (3), and the save slots
     * also stay visible under the purchase confirm in mode 2.
     */
    public void drawOptions(Graphics graphics) {
        if (this.subState != 0 && (this.subState != 1 || this.subCursor != 4)) {
            if (this.subState == 1 || (this.subCursor == 1 && this.subState == 2)) {
                if (this.subCursor == 2) {
                    graphics.setColor(0);
                    graphics.fillRect(this.originX + 34, this.originY + 36, 120, 152);
                    graphics.setColor(16114369);
                    graphics.fillRect(this.originX + 36, this.originY + 38, 116, 148);
                    graphics.setColor(13746341);
                    graphics.fillRect(this.originX + 38, this.originY + 40, 112, 144);
                    graphics.setColor(0);
                    // pageLines here holds the wrapped help text set in updateOptions. The draw call
                    // returns the updated scroll position.
                    this.cursor = GraphicsUtil.drawScrollingText(GameCanvas.screen, graphics, this.pageLines, this.cursor, this.originX + 39, this.originY + 42, 110, 140, false);
                } else if (this.subCursor == 1) {
                    for (int row = 0; row < 3; row++) {
                        graphics.setColor(0);
                        graphics.fillRect(this.originX + 47, this.originY + 55 + row * 45, 94, 20);
                        if (row == this.cursor && this.subState == 1) {
                            graphics.setColor(16770048);
                            graphics.fillRect(this.originX + 49, this.originY + 57 + row * 45, 90, 16);
                            graphics.setColor(16747008);
                            graphics.fillRect(this.originX + 51, this.originY + 59 + row * 45, 86, 12);
                            graphics.drawImage(this.optionItemImage, this.originX + 26, this.originY + 53 + row * 45, 0);
                            GraphicsUtil.drawRegion(graphics, this.optionItemImage, 0, 0, 25, 24, 2, this.originX + 137, this.originY + 53 + row * 45, 0);
                        } else {
                            graphics.setColor(16114369);
                            graphics.fillRect(this.originX + 49, this.originY + 57 + row * 45, 90, 16);
                            graphics.setColor(13746341);
                            graphics.fillRect(this.originX + 51, this.originY + 59 + row * 45, 86, 12);
                        }
                        graphics.setColor(0);
                        // pageLines holds the three save-slot labels while on the save page.
                        graphics.drawString(this.pageLines[row], this.originX + 51 + (86 - AppConfig.font.stringWidth(this.pageLines[row])) / 2, this.originY + 59 + row * 45 + (12 - this.canvas.lineHeight) / 2, 0);
                    }
                } else if (this.subCursor == 3) {
                    graphics.setColor(0);
                    graphics.fillRect(this.originX + 34, this.originY + 36, 120, 152);
                    graphics.setColor(6574919);
                    graphics.fillRect(this.originX + 36, this.originY + 38, 116, 148);
                    graphics.setColor(4799539);
                    graphics.fillRect(this.originX + 38, this.originY + 40, 112, 144);
                    graphics.setColor(16777215);
                    // Both music labels are white except the current setting, which is drawn red
                    // while cursor is on row 0.
                    if (this.musicOn && this.cursor == 0) {
                        graphics.setColor(16711680);
                    }
                    graphics.drawString("Bật", this.originX + 42, this.originY + 51, 0);
                    graphics.setColor(16777215);
                    if (!this.musicOn && this.cursor == 0) {
                        graphics.setColor(16711680);
                    }
                    graphics.drawString("Tắt", this.originX + 98, this.originY + 51, 0);
                    graphics.setColor(16777215);
                    // Volume 0 to 100 shows as ten bars, each 8 pixels taller than the last,
                    // sharing a bottom edge. Volume 70 fills bars 0 to 6, and bar 7 is drawn red
                    // while cursor is on the volume row.
                    int level = this.volume / 10;
                    int barWidth = 5;
                    int barStep = 8;
                    for (int bar = 0; bar < 10; bar++) {
                        if (bar < level) {
                            graphics.fillRect(this.originX + 45 + bar * 10, this.originY + 177 - 8 * bar, barWidth, barStep * bar + 1);
                        } else if (bar == level && this.cursor == 1) {
                            graphics.setColor(16711680);
                            graphics.fillRect(this.originX + 45 + bar * 10, this.originY + 177 - 8 * bar, barWidth, barStep * bar + 1);
                            graphics.setColor(16777215);
                        } else {
                            graphics.drawRect(this.originX + 45 + bar * 10, this.originY + 177 - 8 * bar, barWidth, barStep * bar + 1);
                        }
                    }
                }
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(this.originX + 34, this.originY + 36, 120, 152);
            graphics.setColor(6574919);
            graphics.fillRect(this.originX + 36, this.originY + 38, 116, 148);
            graphics.setColor(4799539);
            graphics.fillRect(this.originX + 38, this.originY + 40, 112, 144);
            graphics.drawImage(this.optionSetImage, this.originX + 63, this.originY + 40, 0);
            for (int i = 0; i < 5; i++) {
                graphics.setColor(0);
                graphics.fillRect(this.originX + 47, this.originY + 63 + i * 24, 94, 20);
                if (i == this.cursor && this.subState == 0) {
                    graphics.setColor(16770048);
                    graphics.fillRect(this.originX + 49, this.originY + 65 + i * 24, 90, 16);
                    graphics.setColor(16747008);
                    graphics.fillRect(this.originX + 51, this.originY + 67 + i * 24, 86, 12);
                    graphics.drawImage(this.optionItemImage, this.originX + 26, this.originY + 61 + i * 24, 0);
                    GraphicsUtil.drawRegion(graphics, this.optionItemImage, 0, 0, 25, 24, 2, this.originX + 137, this.originY + 61 + i * 24, 0);
                } else {
                    graphics.setColor(16114369);
                    graphics.fillRect(this.originX + 49, this.originY + 65 + i * 24, 90, 16);
                    graphics.setColor(13746341);
                    graphics.fillRect(this.originX + 51, this.originY + 67 + i * 24, 86, 12);
                }
                GraphicsUtil.drawTile(graphics, this.optionMenuImage, this.originX + 70, this.originY + 67 + i * 24, 47, 11, i);
            }
        }
        if (this.subState == 1 && this.subCursor == 4) {
            int[] position = GraphicsUtil.drawConfirm(this.canvas, "                    Quay về menu", graphics, this.cursor);
            graphics.drawImage(GameCanvas.pointerImage, position[0] + GameCanvas.frameCount / 3 % 3, position[1] - 6, 0);
        }
        if (this.subCursor == 1 && this.subState == 2) {
            int[] position = GraphicsUtil.drawConfirm(this.canvas, "Lưu trữ này cần 3500 vàng.", graphics, this.cursor);
            graphics.drawImage(GameCanvas.pointerImage, position[0] + GameCanvas.frameCount / 3 % 3, position[1] - 6, 0);
        }
    }

    /**
     * Handles one key on the options page. Input splits three ways: the sound page, the exit
     * confirm, and one branch for the entry list, save slots, purchase confirm and help text.
     */
    public void updateOptions() {
        // On the sound page, row 0 toggles music and row 1 steps volume by 10. Select applies both
        // to GameCanvas.sound and returns to the list, while back returns without applying.
        // Afterwards, cursor and volume are clamped, not wrapped.
        if (this.subState == 1 && this.subCursor == 3) {
            switch (AppConfig.pressedKey) {
                case 1:
                case 512:
                    this.cursor--;
                    break;
                case 2:
                case 32768:
                    this.cursor++;
                    break;
                case 4:
                case 2048:
                    if (this.cursor != 0) {
                        this.volume -= 10;
                        break;
                    } else if (this.musicOn) {
                        this.musicOn = false;
                        break;
                    } else {
                        this.musicOn = true;
                        break;
                    }
                case 8:
                case 8192:
                    if (this.cursor != 0) {
                        this.volume += 10;
                        break;
                    } else if (this.musicOn) {
                        this.musicOn = false;
                        break;
                    } else {
                        this.musicOn = true;
                        break;
                    }
                case 16:
                case 32:
                case 4096:
                    GameCanvas.sound.setVolume(this.volume);
                    if (this.musicOn) {
                        GameCanvas.sound.play(Game.musicId, -1);
                    } else {
                        GameCanvas.sound.play((byte) -1, -1);
                    }
                    this.subState--;
                    this.cursor = 0;
                    break;
                case 64:
                    this.subState--;
                    this.cursor = 0;
                    break;
            }
            if (this.cursor < 0) {
                this.cursor = 0;
            } else if (this.cursor > 1) {
                this.cursor = 1;
            }
            if (this.volume < 0) {
                this.volume = 0;
            } else if (this.volume > 100) {
                this.volume = 100;
            }
        } else if (this.subState == 1 && this.subCursor == 4) {
            switch (AppConfig.pressedKey) {
                case 1:
                case 4:
                case 512:
                case 2048:
                    this.cursor--;
                    if (this.cursor < 0) {
                        this.cursor = 1;
                        break;
                    }
                    break;
                case 2:
                case 8:
                case 8192:
                case 32768:
                    this.cursor++;
                    if (this.cursor > 1) {
                        this.cursor = 0;
                        break;
                    }
                    break;
                case 16:
                case 32:
                case 4096:
                    // Choice 1 returns to the title screen; choice 0 goes back to the entry list.
                    if (this.cursor != 1) {
                        this.subState = 0;
                        this.subCursor = 0;
                        this.cursor = 0;
                        break;
                    } else {
                        this.canvas.returnToTitle();
                        break;
                    }
            }
        } else {
            switch (AppConfig.pressedKey) {
                case 1:
                case 4:
                case 512:
                    this.cursor--;
                    break;
                case 2:
                case 8:
                case 32768:
                    this.cursor++;
                    break;
                case 16:
                case 32:
                case 4096:
                    // Selecting an entry stores it in subCursor and reuses cursor for that page.
                    // Entry 0 closes the whole menu, 1 loads the three slot labels, 2 reads the
                    // help text and wraps it to 100 pixels, and 3 and 4 need no set-up.
                    if (this.subState == 0) {
                        this.subCursor = this.cursor;
                        this.cursor = 0;
                        this.pageLines = null;
                        switch (this.subCursor) {
                            case 0:
                                closeMenu();
                                break;
                            case 1:
                                this.pageLines = new String[3];
                                this.pageLines[0] = "Tự động lưu trữ";
                                this.pageLines[1] = GameCanvas.screen.slotLabels[1];
                                this.pageLines[2] = GameCanvas.screen.slotLabels[2];
                                break;
                            case 2:
                                String text = GameCanvas.screen.readText("/help");
                                this.pageLines = GraphicsUtil.wrapText(text.substring(1, text.length()), 100, GameCanvas.screen);
                                break;
                            case 3:
                            default:
                                if (this.subCursor == 4) {
                                    this.cursor = 0;
                                    break;
                                }
                                break;
                        }
                    } else if (this.subCursor == 1) {
                        // Once GameFlags.flagInt is set, saving goes straight to the slot at
                        // cursor and refreshes that slot's label; otherwise the purchase confirm
                        // opens. The subState decrements here are undone by the shared increment
                        // below, so a save or a blocked save keeps the save page open.
                        if (this.subState == 1) {
                            if (!this.canvas.saveBlocked) {
                                if (GameFlags.flagInt) {
                                    GameFlags.saveSlot = this.cursor;
                                    new GameSaveManager(this.canvas, GameCanvas.screen).saveToSlot(GameFlags.saveSlot);
                                    if (GameFlags.saveSlot == 0) {
                                        this.pageLines[0] = "Tự động lưu trữ";
                                    } else {
                                        this.pageLines[GameFlags.saveSlot] = GameCanvas.screen.slotLabels[GameFlags.saveSlot];
                                    }
                                    this.subState--;
                                } else {
                                    this.cursor = 0;
                                    this.subState++;
                                }
                            } else {
                                this.canvas.showMessage("Không thể lưu");
                                this.subState--;
                            }
                        } else if (this.subState == 2) {
                            // Paying 3500 gold sets GameFlags.flagInt, after which the save page
                            // writes directly. Either way, the page returns to the slot list.
                            if (this.cursor == 1) {
                                if (GameCanvas.gold >= 3500) {
                                    GameCanvas.gold -= 3500;
                                    GameFlags.flagInt = true;
                                    this.canvas.showMessage(" lưu trữ thành công");
                                } else {
                                    this.canvas.showMessage("Thiếu tiền");
                                }
                            }
                            this.cursor = 0;
                            this.subState--;
                        }
                    }
                    // The shared step into the next mode. It is skipped when subState is 1 or the
                    // purchase confirm is open, so pages stay where the branch above left them.
                    // For example, from the list 0 becomes 1, and after a save 1 drops to 0 and
                    // climbs back to 1.
                    if (this.subState != 1 && (this.subCursor != 1 || this.subState != 2)) {
                        this.subState++;
                        break;
                    }
                    break;
                // Back from the list leaves to the ring. Elsewhere it drops one mode: from a page
                // to the list, or from the purchase confirm to the slots.
                case 64:
                    if (this.subState == 0) {
                        this.menuState = -1;
                        closeOptions();
                    }
                    this.subState--;
                    break;
            }
            // The slot list wraps over three entries, the purchase confirm over two and the entry
            // list over five. On the help page, cursor is the scroll offset and is left unwrapped.
            if (this.subCursor == 1 && this.subState == 1) {
                if (this.cursor < 0) {
                    this.cursor = 2;
                } else if (this.cursor > 2) {
                    this.cursor = 0;
                }
            } else if (this.subCursor == 1 && this.subState == 2) {
                if (this.cursor < 0) {
                    this.cursor = 1;
                } else if (this.cursor > 1) {
                    this.cursor = 0;
                }
            }
            if (this.subState == 0) {
                if (this.cursor < 0) {
                    this.cursor = 4;
                } else if (this.cursor > 4) {
                    this.cursor = 0;
                }
            }
        }
    }

    /**
     * Draws one frame: the backdrop, the panel whenever a page is open, then research in place of
     * the page when active, otherwise the ring or the page selected by menuState. The canvas
     * overlay is drawn last.
     */
    public void render(Graphics graphics) {
        graphics.drawImage(this.bgImage, 0, 0, 0);
        if (this.menuState != -1) {
            graphics.drawImage(this.panelImage, this.originX, this.originY, 0);
        }
        if (this.inResearch) {
            drawResearch(graphics);
        } else {
            switch (this.menuState) {
                case -1:
                    // The ring label box is as wide as a fixed string plus 100 pixels, and the
                    // label is drawn 50 pixels in from its left edge.
                    int width = AppConfig.font.stringWidth("Hoặc hai") + 100;
                    GraphicsUtil.drawPanel(graphics, (GameCanvas.screen.width - width) / 2, 0, width, AppConfig.fontHeight + 10, true, 3);
                    graphics.setColor(0);
                    graphics.drawString(this.menuLabels[this.mainCursor], (GameCanvas.screen.width - width) / 2 + 50, 5, 0);
                    Animation.draw(this.menuAnim, graphics, GameCanvas.screen.width / 2, GameCanvas.screen.height / 2, this.animState, this.animFrame / 3, false);
                    // Animation states: 6 opening, 5 idle, 7 closing, 0-4 the selected entry
                    if (this.animFrame / 3 < Animation.getFrameCount(this.menuAnim, this.animState) - 1) {
                        // Each animation frame is held for three calls, so with a 4-frame sequence
                        // animFrame runs 0 to 9. At 9 (frame 3, the last) the sequence ends:
                        // opening gives way to idle, closing closes the menu, and idle hands over
                        // to the sequence of the entry at mainCursor.
                        this.animFrame++;
                        break;
                    } else if (this.animState == 6) {
                        this.animState = 5;
                        this.animFrame = 0;
                        break;
                    } else if (this.animState == 7) {
                        closeMenu();
                        this.animFrame = 0;
                        break;
                    } else if (this.animState == 5) {
                        this.animState = this.mainCursor;
                        this.animFrame = 0;
                        break;
                    }
                    break;
                case 0:
                    drawBag(graphics);
                    break;
                case 1:
                    drawItemTab(graphics);
                    break;
                case 2:
                    drawSkills(graphics);
                    break;
                case 3:
                    drawTasks(graphics);
                    break;
                case 4:
                    drawOptions(graphics);
                    break;
            }
        }
        GameCanvas.drawOverlay(graphics, 0);
    }

    // Moves the first point half the remaining distance toward the second, closing the last pixel too.
    public void moveToward(int[] target, int[] current) {
        // Java division truncates, so each call closes about half the gap: a gap of 7 goes 7, 4,
        // 2, 1, 0, and -5 goes -5, -3, -2, -1, 0. A gap of ±1 is closed by the extra step, because
        // half of it is 0.
        int dx = target[0] - current[0];
        int dy = target[1] - current[1];
        if (dx < 0) {
            target[0] -= dx / 2;
            if (dx == -1) {
                target[0]++;
            }
        } else if (dx > 0) {
            target[0] -= dx / 2;
            if (dx == 1) {
                target[0]--;
            }
        }
        if (dy < 0) {
            target[1] -= dy / 2;
            if (dy == -1) {
                target[1]++;
            }
        } else if (dy > 0) {
            target[1] -= dy / 2;
            if (dy == 1) {
                target[1]--;
            }
        }
    }

    public void onHide() {
    }

    /**
     * Runs the item action chosen from the popup, then leaves the popup. Actions that change the
     * inventory rebuild itemList so the grid shows the new contents.
     */
    void handleSubAction(String action) {
        if (action.equals("Sắp xếp")) {
            this.canvas.player.sortItems();
            this.itemCursor = 0;
            this.itemScroll = 0;
            if (this.tabIndex == 4) {
                this.itemList = this.canvas.player.getItemsOfTypes(new int[]{8, 9, 10, 11});
            } else {
                this.itemList = this.canvas.player.getItems(this.tabIndex);
            }
        } else if (action.equals("TBị")) {
            // Equipping steps the cursor back one, and the scroll back a row when it has passed
            // the cursor, before the list is rebuilt.
            this.canvas.player.equip(this.selectedItem);
            if (this.itemCursor > 0) {
                this.itemCursor--;
            }
            if (this.itemScroll > this.itemCursor) {
                this.itemScroll -= 5;
            }
            this.itemList = this.canvas.player.getItems(this.tabIndex);
        } else if (action.equals("TTin") || action.equals("TTin Pet")) {
            this.canvas.showMessage(EntityTable.describe(this.selectedItem, false));
        } else if (action.equals("Kĩ năng")) {
            // Research and crafting open over the item page and act on selectedItem, the item the
            // popup was opened for.
            openResearch();
        } else if (action.equals("C-Hóa")) {
            openCrafting();
        } else if (action.equals("Phím tắt")) {
            this.subMenuItems = new String[2];
            this.subMenuItems[0] = "Phím *";
            this.subMenuItems[1] = "Phím #";
            this.subState = 4;
        } else if (action.equals("Sử dụng")) {
            // Using an item whose level is 1 steps the cursor back as equipping does; for other
            // levels the cursor stays in place.
            if (this.selectedItem.level == 1) {
                if (this.itemCursor > 0) {
                    this.itemCursor--;
                }
                if (this.itemScroll > this.itemCursor) {
                    this.itemScroll -= 5;
                }
            }
            this.canvas.player.useItem(this.selectedItem);
            this.itemList = this.canvas.player.getItems(this.tabIndex);
        } else if (action.equals("Tháo")) {
            this.canvas.player.unequip(this.selectedItem);
            if (this.tabIndex == 4) {
                this.itemList = this.canvas.player.getItemsOfTypes(new int[]{8, 9, 10, 11});
            } else {
                this.itemList = this.canvas.player.getItems(this.tabIndex);
            }
        }
        // Returns to state 0 from state 1. "Phím tắt" first sets 4, so this leaves 3, the hotkey
        // chooser that writes player.hotkeys.
        this.subState--;
        this.cursor = 0;
    }

    /**
     * Runs the skill action at subCursor for the skill at cursor. Learning and upgrading each cost
     * one skill point and are refused at 0. A skill with castType -1 and effectType 0 also applies
     * a bonus through skillBar and recomputes the player's stats.
     */
    void handleSkillMenu(String action) {
        SkillEntry entry = SkillUtil.getSkill(this.cursor);
        if (action.equals("Phím tắt")) {
            this.subMenuItems = new String[4];
            this.subMenuItems[0] = "Phím 1";
            this.subMenuItems[1] = "Phím 3";
            this.subMenuItems[2] = "Phím 7";
            this.subMenuItems[3] = "Phím 9";
            this.subCursor = 0;
            this.waitingShortcut = true;
            this.subState++;
        } else if (action.equals("TTin")) {
            this.canvas.showDetails(SkillUtil.describe(this.canvas.player, entry), true);
        } else if (action.equals("Mua điểm")) {
            GameFlags.checkAndSetState(6);
        } else if (action.equals("Học")) {
            if (this.canvas.player.skillPoints == 0) {
                this.canvas.showMessage("Không đủ điểm kỹ năng");
            } else {
                // A learned skill starts at level 1 and is registered on the skill bar. Its stat
                // bonus uses bonus[1], while an upgrade uses bonus[2].
                this.canvas.player.skills[this.cursor] = new Effect(this.canvas, entry.skillId, entry.index, 1);
                this.canvas.skillBar.addSkill(this.canvas.player.skills[this.cursor]);
                if (entry.castType == -1 && entry.effectType == 0) {
                    this.canvas.skillBar.applyBonus(entry.bonus[0], entry.bonus[1]);
                    this.canvas.player.updateStats();
                }
                this.descLines = GraphicsUtil.wrapText(SkillUtil.describe(this.canvas.player, entry), 108, GameCanvas.screen);
                this.canvas.player.skillPoints--;
                StringBuffer buffer = new StringBuffer("《");
                buffer.append(entry.name);
                buffer.append("》Học thành công");
                this.canvas.showMessage(buffer.toString());
            }
        } else if (action.equals("Nâng cấp")) {
            if (this.canvas.player.skillPoints == 0) {
                this.canvas.showMessage("Không đủ điểm kỹ năng");
            } else {
                StringBuffer buffer = new StringBuffer("《");
                buffer.append(entry.name);
                // Upgrades stop at canvas.maxSkillLevel; at the cap no point is spent and only the
                // message changes.
                if (this.canvas.player.skills[this.cursor].level < this.canvas.maxSkillLevel) {
                    this.canvas.player.skills[this.cursor].level++;
                    this.canvas.skillBar.addSkill(this.canvas.player.skills[this.cursor]);
                    if (entry.castType == -1 && entry.effectType == 0) {
                        this.canvas.skillBar.applyBonus(entry.bonus[0], entry.bonus[2]);
                        this.canvas.player.updateStats();
                    }
                    this.descLines = GraphicsUtil.wrapText(SkillUtil.describe(this.canvas.player, entry), 108, GameCanvas.screen);
                    this.canvas.player.skillPoints--;
                    buffer.append("》Nâng cấp thành công");
                } else {
                    buffer.append("》Max cấp!");
                }
                this.canvas.showMessage(buffer.toString());
            }
        }
        // The caller adds 1 after this, so most actions go from 1 to -1 to 0, back to the tree.
        // The hotkey entry first adds 1 itself, so it returns to 1 with the four key names listed.
        this.subState -= 2;
    }

    /**
     * Moves the selection to pendingSkill. targetPos jumps by the offset SkillUtil gives between
     * the old and new skill while currentPos keeps the old point, and drawSkills then eases
     * targetPos back to it over the next frames. The description is rewrapped and its scroll
     * restarts.
     */
    public void selectSkill() {
        int[] offset = SkillUtil.getOffset(this.cursor, this.pendingSkill.index);
        this.currentPos[0] = this.targetPos[0];
        this.currentPos[1] = this.targetPos[1];
        this.targetPos[0] = this.targetPos[0] + offset[0];
        this.targetPos[1] = this.targetPos[1] + offset[1];
        this.cursor = this.pendingSkill.index;
        this.selectedSkill = this.pendingSkill;
        this.descLines = GraphicsUtil.wrapText(SkillUtil.describe(this.canvas.player, this.selectedSkill), 108, GameCanvas.screen);
        this.scrollTick = 0;
    }

    // Key codes: 1/512 up, 2/32768 down, 4/2048 left, 8/8192 right, 16/32/4096 select, 64 back.
    public void update() {
        // Research and crafting take every key while open, ahead of the page underneath.
        if (this.inResearch) {
            updateResearch();
            GameCanvas.screen.refresh();
            return;
        }
        if (this.inCrafting) {
            updateCrafting();
            GameCanvas.screen.refresh();
            return;
        }
        switch (this.menuState) {
            case -1:
                // On the ring, every arrow key wraps mainCursor over the five entries.
                switch (AppConfig.pressedKey) {
                    case 1:
                    case 4:
                    case 512:
                    case 2048:
                        this.mainCursor--;
                        if (this.mainCursor == -1) {
                            this.mainCursor = 4;
                        }
                        break;
                    case 2:
                    case 8:
                    case 8192:
                    case 32768:
                        this.mainCursor++;
                        if (this.mainCursor > 4) {
                            this.mainCursor = 0;
                        }
                        break;
                    case 16:
                    case 32:
                    case 4096:
                        // Select opens the page at mainCursor and calls its open method; cursor is
                        // reset only after that method has run.
                        this.menuState = this.mainCursor;
                        switch (this.mainCursor) {
                            case 0:
                                openBag();
                                break;
                            case 1:
                                openItemTab();
                                break;
                            case 2:
                                openSkills();
                                break;
                            case 3:
                                openTasks();
                                break;
                            case 4:
                                openOptions();
                                break;
                        }
                        this.cursor = 0;
                        break;
                    // Back starts the closing sequence, and render calls closeMenu when it
                    // finishes.
                    case 64:
                        this.animState = 7;
                        break;
                }
                // Unless the menu is closing, each call here puts the ring at the start of the
                // idle sequence, which render then follows with the sequence of the entry at
                // mainCursor.
                if (this.animState != 7) {
                    this.animState = 5;
                    this.animFrame = 0;
                }
                break;
            case 0:
                updateBag();
                break;
            case 1:
                updateItemTab();
                break;
            case 2:
                updateSkills();
                break;
            case 3:
                updateTasks();
                break;
            case 4:
                updateOptions();
                break;
            default:
                break;
        }
        GameCanvas.screen.refresh();
    }

    /**
     * Collects every quest whose state is 1 and gives it id = index + ShopTable.idOffset; with
     * idOffset 10, questStates[3] == 1 yields task 13, named by entries[13]. With no such quest,
     * pageLines stays null and the page shows no rows.
     */
    public void buildTaskList() {
        Vector unlocked = new Vector();
        for (int idx = 0; idx < this.canvas.player.questStates.length; idx++) {
            if (this.canvas.player.questStates[idx] == 1) {
                unlocked.addElement(String.valueOf(idx + ShopTable.idOffset));
            }
        }
        int size = unlocked.size();
        this.pageLines = null;
        if (size != 0) {
            this.taskIds = new int[size];
            this.pageLines = new String[size];
            for (int idx = 0; idx < size; idx++) {
                this.taskIds[idx] = Integer.parseInt(unlocked.elementAt(idx).toString());
                this.pageLines[idx] = ShopTable.entries[this.taskIds[idx]].name;
            }
        }
    }

    /**
     * Releases the backdrop, panel and option images and tells the canvas the menu has closed;
     * enter must run again before the menu is shown next.
     */
    public void closeMenu() {
        this.bgImage = null;
        this.panelImage = null;
        closeOptions();
        this.canvas.onMenuClosed();
    }
}
