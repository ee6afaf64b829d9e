/*
 * Holds the whole game state and routes both input and drawing by the current state. AppConfig
 * calls paint every frame and keyPressed once per key, each under its lock, and both branch on
 * state: the title list, play, the menu handled by GameMenu, or the purchase confirm when state is
 * -1. resetGame builds fresh lists and a new player, and newGame and loadSlot each call it first
 * before filling them in. The overlay texts are set through showMessage, showInfo and showDetails
 * and drawn last by drawOverlay; an open message or details box takes the next key press.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: its states (title, play, menu and -1 the SMS purchase screen), what each draws, and the
 * message, details, info and hint overlays drawn on top of any state.
 */
public class GameCanvas {
    /**
     * State codes; the purchase confirm uses -1, which has no constant.
     */
    static final byte TITLE = 0;
    static final byte PLAY = 1;
    static final byte MENU = 2;
    static AppConfig screen;
    static GameCanvas instance;
    static boolean activeFlag = false;
    static int gold = 0;
    static int stageIndex = 0;
    static int mapIndex = 0;
    static int frameCount = 0;
    static Image pointerImage = null;
    static boolean musicEnabled = false;
    static SoundPlayer sound = new SoundPlayer();

    Player player;
    String hintText = null;
    String infoText = null;
    String messageText = null;
    String detailsText = null;
    int charWidth;
    int lineHeight;
    int[] counters = new int[1];
    boolean saveBlocked = false;
    int maxSkillLevel = 5;
    AnimationCache animationCache = new AnimationCache();
    EffectLayer effectLayer;
    SkillBar skillBar;
    long playMinutes;
    long lastTimeMillis;
    boolean progressFlag;
    boolean storyFlag;
    boolean eventFlag;
    boolean questFlag;
    int progressValue;
    int[] storyValues;
    Vector pairRecords;
    Vector tripleRecords;
    Vector pointRecords;
    Vector quadRecords;
    Vector extraPairRecords;
    Vector mapQuadRecords;
    int[][] markTable;
    GameMenu menu;
    byte state;
    int cursor;
    String purchaseText;

    /**
     * screen and instance are set first because drawOverlay and the other drawing code read them
     * statically; resetGame runs before loadGame, and changeState(TITLE) comes last so the game
     * opens on the title list.
     */
    public GameCanvas(AppConfig screen_) {
        screen = screen_;
        instance = this;
        charWidth = AppConfig.fontHeight;
        lineHeight = AppConfig.fontHeight;
        pointerImage = GraphicsUtil.loadImage(null, "/ui/pointer.png");
        menu = new GameMenu(this);
        resetGame();
        new GameSaveManager(this, screen).loadGame();
        changeState(TITLE, 0);
    }

    // A fresh game with empty lists and inventory, as loadFromSlot expects.
    void resetGame() {
        skillBar = new SkillBar(this);
        player = new Player(this);
        effectLayer = new EffectLayer();
        gold = 0;
        stageIndex = 0;
        mapIndex = 0;
        counters = new int[1];
        playMinutes = 0;
        lastTimeMillis = System.currentTimeMillis();
        progressFlag = false;
        storyFlag = false;
        eventFlag = false;
        questFlag = false;
        progressValue = 0;
        storyValues = new int[4];
        pairRecords = new Vector();
        tripleRecords = new Vector();
        pointRecords = new Vector();
        quadRecords = new Vector();
        extraPairRecords = new Vector();
        mapQuadRecords = new Vector();
        // One kill count, [monster id, kills], for each kill task's target.
        Vector kills = new Vector();
        // Only entries with a kill target get a count, so markTable's rows follow those entries in
        // order, not ShopTable's indices.
        for (int i = 0; i < ShopTable.entries.length; i++) {
            if (ShopTable.entries[i].target != null) {
                kills.addElement(new int[] {ShopTable.entries[i].target[0], 0});
            }
        }
        // copyInto needs an array at least as long as the Vector; each element is an int[2].
        markTable = new int[kills.size()][];
        kills.copyInto(markTable);
    }

    // A new game starts with gold, points, every task open and an item of each kind: {type, id, count}.
    void newGame() {
        resetGame();
        gold = 5000;
        int[][] kit = {{0, 0, 1}, {0, 1, 1}, {1, 0, 1}, {2, 0, 1}, {3, 0, 1}, {4, 0, 1}, {5, 0, 1}, {6, 0, 3}, {7, 0, 3}, {7, 1, 2}, {8, 0, 1}, {9, 0, 1}, {10, 0, 1}, {10, 1, 1}, {11, 0, 1}};
        for (int i = 0; i < kit.length; i++) {
            Entity item = EntityTable.createItem(kit[i][0], kit[i][1]);
            // The count is set after creation because every new Entity starts at level 1, e.g. {6,
            // 0, 3} gives a pet at level 3.
            item.level = kit[i][2];
            player.inventory.addElement(item);
        }
        for (int i = 0; i < player.questStates.length; i++) {
            player.questStates[i] = 1;
        }
        player.currentTask = 0;
    }

    // Loads a slot into a fresh game, then rebuilds the learned skills and passive bonuses.
    void loadSlot(int slot) {
        // Resetting first means a failed load leaves a fresh, empty game and the state unchanged,
        // with only the message shown.
        resetGame();
        if (!new GameSaveManager(this, screen).loadFromSlot(slot)) {
            showMessage("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u");
            return;
        }
        // Each skill index with a level above 0 gets a new Effect and a skill bar slot.
        for (int i = 0; i < player.skillLevels.length; i++) {
            int level = player.skillLevels[i];
            if (level > 0) {
                SkillEntry entry = SkillUtil.getSkill(i);
                player.skills[i] = new Effect(this, entry.skillId, i, level);
                skillBar.addSkill(player.skills[i]);
                // Only castType -1 with effectType 0 adds a bonus, growing by bonus[2] per level
                // above 1: with bonus[1] 10, bonus[2] 5 and level 3 the amount is 10 + 2 * 5 = 20.
                if (entry.castType == -1 && entry.effectType == 0) {
                    skillBar.applyBonus(entry.bonus[0], entry.bonus[1] + (level - 1) * entry.bonus[2]);
                }
            }
        }
        // Stats are updated once, after every skill has been restored.
        player.updateStats();
        changeState(PLAY, 0);
    }

    /**
     * cursor is the highlighted line on the title list and the yes/no choice on the purchase
     * confirm; entering state -1 builds that screen's prompt once.
     */
    public void changeState(byte newState, int value) {
        state = newState;
        cursor = value;
        if (newState == PLAY) {
            hintText = "Menu: ph\u00edm m\u1ec1m tr\u00e1i";
        } else if (newState == -1) {
            purchaseText = GameFlags.buildMessage(GameFlags.currentState, null);
        }
    }

    /**
     * Both this and onMenuClosed clear activeFlag, which keyPressed sets when the menu opens from
     * play.
     */
    public void returnToTitle() {
        activeFlag = false;
        changeState(TITLE, 0);
    }

    public void onMenuClosed() {
        activeFlag = false;
        changeState(PLAY, 0);
    }

    public void showMessage(String text) {
        messageText = text;
    }

    public void showInfo(String text, boolean visible) {
        infoText = visible ? text : null;
    }

    public void showDetails(String text, boolean visible) {
        detailsText = visible ? text : null;
    }

    void paint(Graphics graphics) {
        // frameCount rises on every paint, even while the menu shows, and sets the player's
        // animation frame.
        frameCount++;
        // The menu draws the whole screen itself, and drawOverlay is not called for it.
        if (state == MENU) {
            menu.render(graphics);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screen.width, screen.height);
        if (state == TITLE) {
            String[] lines = titleLines();
            for (int i = 0; i < lines.length; i++) {
                graphics.setColor(i == cursor ? 16770048 : 16777215);
                graphics.drawString(lines[i], screen.width / 2, screen.height / 3 + i * (lineHeight + 8), Graphics.TOP | Graphics.HCENTER);
            }
        } else if (state == PLAY) {
            graphics.setColor(3107631);
            graphics.fillRect(0, lineHeight + 4, screen.width, screen.height);
            Animation body = animationCache.get(player.animationSet, player.animationVariant);
            // The animation advances one frame every three paints: frameCount 10 with 4 frames
            // gives 10 / 3 % 4 = 3. Direction 2 draws it mirrored.
            Animation.draw(body, graphics, player.posX, player.posY, 0, frameCount / 3 % Animation.getFrameCount(body, 0), player.direction == 2);
            graphics.setColor(16777215);
            graphics.drawString("Lv" + player.level + " HP " + player.health + "/" + player.maxHealth + " MP " + player.mana + "/" + player.maxMana + " $" + gold, 2, 2, 0);
            // Buff timers are counted down inside this draw, so buffs expire after a number of
            // paints rather than after a set time.
            effectLayer.draw(graphics, 2, lineHeight + 6);
        } else {
            // drawConfirm returns the pointer position, and the pointer image is drawn 6 pixels
            // above it.
            int[] position = GraphicsUtil.drawConfirm(this, purchaseText, graphics, cursor);
            graphics.drawImage(pointerImage, position[0], position[1] - 6, 0);
        }
        drawOverlay(graphics, 0);
    }

    String[] titleLines() {
        return new String[] {"Tr\u00f2 ch\u01a1i m\u1edbi", "T\u1ef1 \u0111\u1ed9ng: ".concat(screen.slotLabels[0]), "1: ".concat(screen.slotLabels[1]), "2: ".concat(screen.slotLabels[2])};
    }

    // Runs once for each key press. An open message or details box takes the key first.
    void keyPressed() {
        // AppConfig sets pressedKey just before this call, under the same lock.
        int key = AppConfig.pressedKey;
        // Any key, even one that would otherwise act, only closes an open message or details box.
        if (messageText != null || detailsText != null) {
            messageText = null;
            detailsText = null;
            return;
        }
        // Fire, the left soft key (32) and digit 5 (1 << 12 = 4096) all count as select.
        boolean select = key == 16 || key == 32 || key == 4096;
        if (state == MENU) {
            menu.update();
        } else if (state == TITLE) {
            if (key == 1 || key == 512) {
                // Up or digit 2 moves up through the four title lines and wraps: (0 + 3) % 4 = 3,
                // so moving up from the top goes to the last slot line.
                cursor = (cursor + 3) % 4;
            } else if (key == 2 || key == 32768) {
                cursor = (cursor + 1) % 4;
            } else if (select && cursor == 0) {
                newGame();
                changeState(PLAY, 0);
            } else if (select) {
                // Cursor 1 to 3 loads slots 0 to 2, in the same order as slotLabels.
                loadSlot(cursor - 1);
            }
        } else if (state == PLAY) {
            // In play only the left soft key does anything: it opens the menu.
            if (key == 32) {
                activeFlag = true;
                hintText = null;
                menu.enter();
                changeState(MENU, 0);
            }
        } else if (key == 64 || select) {
            if (select && cursor == 1) {
                buy();
            }
            GameFlags.currentState = -1;
            // The confirm returns to the menu or to play, depending on GameFlags.savedFlag.
            changeState(GameFlags.savedFlag ? MENU : PLAY, 0);
        } else {
            // Any other key switches the cursor between 0 and 1.
            cursor = 1 - cursor;
        }
    }

    // Sends the purchase's messages through the billing service; each must be paid.
    void buy() {
        // Sending stops at the first failure, and nothing is granted unless every send succeeded;
        // with pendingSmsCount 0 nothing is sent and the purchase succeeds.
        boolean paid = true;
        for (int i = 0; i < GameFlags.pendingSmsCount && paid; i++) {
            paid = SmsBilling.send(GameFlags.stageCode);
        }
        if (!paid) {
            showMessage("G\u1eedi SMS th\u1ea5t b\u1ea1i");
            return;
        }
        GameFlags.setFlag(GameFlags.currentState);
        // Purchase state 6 also grants 5 skill points and 2000 gold.
        if (GameFlags.currentState == 6) {
            player.skillPoints += 5;
            gold += 2000;
        }
        showMessage("Mua th\u00e0nh c\u00f4ng");
    }

    // The message or details box, the info line at the bottom and the hint at the top right.
    static void drawOverlay(Graphics graphics, int offsetY) {
        // Reads the instance's fields statically, so other screens can call it too; offsetY lifts
        // the hint and the info line, which are placed against the bottom edge.
        GameCanvas game = instance;
        int width = screen.width;
        if (game.hintText != null) {
            graphics.setColor(16770048);
            graphics.drawString(game.hintText, width - 2, screen.height - game.lineHeight - 2 - offsetY, Graphics.TOP | Graphics.RIGHT);
        }
        if (game.infoText != null) {
            GraphicsUtil.drawPanel(graphics, 0, screen.height - game.lineHeight - 6 - offsetY, width, game.lineHeight + 6, true, 1);
            graphics.setColor(0);
            GraphicsUtil.drawRichText(screen, graphics, game.infoText, 4, screen.height - game.lineHeight - 3 - offsetY, 0);
        }
        // A message takes precedence over details, so only one box is drawn.
        String text = game.messageText != null ? game.messageText : game.detailsText;
        if (text != null) {
            String[] lines = GraphicsUtil.wrapText(text, width - 40, screen);
            // The box grows with the number of wrapped lines and is centred vertically: 3 lines
            // with lineHeight 12 give 3 * 14 + 12 = 54 pixels.
            int height = lines.length * (game.lineHeight + 2) + 12;
            int top = (screen.height - height) / 2;
            GraphicsUtil.drawPanel(graphics, 14, top, width - 28, height, true, 3);
            graphics.setColor(0);
            for (int i = 0; i < lines.length; i++) {
                GraphicsUtil.drawRichText(screen, graphics, lines[i], 20, top + 6 + i * (game.lineHeight + 2), 0);
            }
        }
    }
}
