/*
 * Drives the save menu, the title screen and GameSaveManager through GameHarness key presses and
 * direct calls. The tests check that a save charges gold once, that state changed after paying is
 * written and restored, that slot 99 and the shared store round-trip only their own fields, and
 * that a blocked save or an empty slot produces a message. Each test starts from
 * GameHarness.newGame. Gold, the flags and screen are static, so each test sets them before
 * acting. Calls that reset the game are made while holding GameCanvas.screen's monitor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {
    /**
     * Message expected in game.messageText after a successful save.
     */
    static final String SAVED = "\u4fdd\u5b58\u6210\u529f";

    @Test
    public void savingPaysOnceThenSlotOneRoundTripsThroughTheTitle() throws Exception {
        GameCanvas game = GameHarness.newGame();
        Player player = game.player;
        GameFlags.flagInt = false;
        // 3499 is one short of the 3500 that succeeds below, so this key sequence ends on a
        // refusal and flagInt stays false.
        GameCanvas.gold = 3499;
        // The same DOWN and two FIREs reach the blocked-save message in the last test, so here
        // they reach saving, and UP with FIRE answers the payment prompt that comes first.
        GameHarness.enterEntry(4);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Thi\u1ebfu ti\u1ec1n", game.messageText);
        assertFalse(GameFlags.flagInt);
        GameCanvas.gold = 3500;
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertTrue(GameFlags.flagInt);
        // Paying takes gold from 3500 to 0 and sets flagInt, so the later save below gets no
        // payment prompt.
        assertEquals(0, GameCanvas.gold);
        // What the menu changes is what is saved.
        GameCanvas.gold = 1234;
        player.equip(CharacterAndBagTest.find(player, 0, 1));
        player.addStatPoint(0, 1);
        player.applyStatPoints();
        player.skills[1] = new Effect(game, (byte) 2, 1, 2);
        game.skillBar.addSkill(player.skills[1]);
        // applyBonus and updateStats change defense, and the value captured below must match after
        // loading, so the load has to rebuild stats the same way.
        game.skillBar.applyBonus(3, 5);
        player.updateStats();
        player.buffs[0] = new Effect(game, (byte) 3, 7, 1);
        // A buff with time left must come back both in buffs and in effectLayer.effects.
        player.buffs[0].timer = 5000;
        player.hotkeys[1] = new int[] {7, 1};
        game.markTable[0][1] = 4;
        // Defense and bag size are captured after every change, so the load is checked against
        // them rather than fixed numbers.
        int defense = player.defense;
        int items = player.inventory.size();
        // With flagInt already set, FIRE, DOWN, FIRE go straight to saving slot 1.
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals(SAVED, game.messageText);
        // The label has the form digits, colon, two digits, and the menu page must show the same
        // text.
        assertTrue(GameCanvas.screen.slotLabels[1].matches("\\d+:\\d\\d"));
        assertEquals(GameCanvas.screen.slotLabels[1], ((String[]) GameHarness.menuField("pageLines"))[1]);
        // messageText is cleared so that any message seen after this comes from the load.
        synchronized (GameCanvas.screen) {
            game.returnToTitle();
            game.messageText = null;
        }
        // From the title, DOWN twice then FIRE loads slot 1, while the last test's single DOWN
        // reaches slot 0.
        GameHarness.press(Canvas.DOWN, 2);
        GameHarness.press(Canvas.FIRE);
        // Read again from game, since the earlier reference may no longer be the game's player.
        player = game.player;
        assertEquals(GameCanvas.PLAY, game.state);
        assertEquals(1234, GameCanvas.gold);
        assertEquals(1, player.equipment[0].id);
        assertEquals(1, player.bonusStrength);
        assertEquals(4, player.attributePoints);
        assertEquals(2, player.skills[1].level);
        assertEquals(defense, player.defense);
        assertEquals(3, player.buffs[0].kind);
        assertTrue(game.effectLayer.effects.contains(player.buffs[0]));
        assertEquals(1, player.hotkeys[1][1]);
        assertEquals(4, game.markTable[0][1]);
        assertEquals(items, player.inventory.size());
    }

    @Test
    public void slotNinetyNineKeepsItsOwnShorterLayout() throws Exception {
        GameCanvas game = GameHarness.newGame();
        GameCanvas.gold = 77;
        game.player.level = 4;
        game.player.posX = 5;
        game.player.skillPoints = 9;
        int items = game.player.inventory.size();
        GameSaveManager saves = new GameSaveManager(game, GameCanvas.screen);
        saves.saveToSlot(99);
        synchronized (GameCanvas.screen) {
            // Everything asserted after this reset must come from what loadFromSlot restored.
            game.resetGame();
        }
        assertTrue(saves.loadFromSlot(99));
        assertEquals(77, GameCanvas.gold);
        assertEquals(4, game.player.level);
        // posX and skillPoints come back as 120 and 2, not as the 5 and 9 that were set, so this
        // slot's layout does not carry them, while gold, level and inventory do.
        assertEquals(120, game.player.posX);
        assertEquals(2, game.player.skillPoints);
        assertEquals(items, game.player.inventory.size());
    }

    @Test
    public void theSharedStoreKeepsFlagsAndSlotTimesAcrossAStart() throws Exception {
        GameCanvas game = GameHarness.newGame();
        AppConfig screen = GameCanvas.screen;
        GameFlags.flagSeven = true;
        GameFlags.retryCount = 3;
        // The label is given the same value before and after saving, so the final label is one
        // rebuilt by loadGame from the stored play time.
        screen.slotLabels[2] = "\u7a7a";
        game.playMinutes = 64;
        game.lastTimeMillis = System.currentTimeMillis();
        // Each call uses a fresh manager, so the flags and times survive through the store rather
        // than through the manager object.
        new GameSaveManager(game, screen).saveGame(2);
        GameFlags.flagSeven = false;
        GameFlags.retryCount = 0;
        screen.slotLabels[2] = "\u7a7a";
        new GameSaveManager(game, screen).loadGame();
        assertTrue(GameFlags.flagSeven);
        assertEquals(3, GameFlags.retryCount);
        assertEquals("1:05", screen.slotLabels[2]);
    }

    @Test
    public void aBlockedSaveAndAnEmptySlotSaySo() throws Exception {
        GameCanvas game = GameHarness.newGame();
        // With saveBlocked set, the save keys end on a refusal message instead of writing a slot.
        game.saveBlocked = true;
        GameHarness.enterEntry(4);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals("Kh\u00f4ng th\u1ec3 l\u01b0u", game.messageText);
        // Slot 0 gets the same label the shared-store test uses for slot 2, and loading it then
        // gives a message and leaves the game on TITLE.
        GameCanvas.screen.slotLabels[0] = "\u7a7a";
        synchronized (GameCanvas.screen) {
            game.returnToTitle();
            game.messageText = null;
        }
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Kh\u00f4ng c\u00f3 d\u1eef li\u1ec7u", game.messageText);
        assertEquals(GameCanvas.TITLE, game.state);
    }
}
