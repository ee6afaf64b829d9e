/*
 * Drives the bag and character screens through key presses and checks the resulting Player fields,
 * gold and message text. Each test starts from a new game, and the assertions rest on the starting
 * bag's contents, found by type and id. Several tests set the static GameCanvas.gold directly
 * before acting. Each key sequence depends on where the menu's cursor rests after the step before
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterAndBagTest {
    /**
     * Returns the first bag item with this type and id, or null when there is none.
     */
    static Entity find(Player player, int type, int id) {
        for (int i = 0; i < player.inventory.size(); i++) {
            Entity item = (Entity) player.inventory.elementAt(i);
            if (item.type == type && item.id == id) {
                return item;
            }
        }
        return null;
    }

    // From the bag's tab bar: the tab, then the list's first item's action menu.
    static void openFirstItem(int tab) {
        GameHarness.press(Canvas.RIGHT, tab);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
    }

    /**
     * With two points, one goes on strength and one on agility, and both are applied. Attack rises
     * by 2 because updateStats counts two attack for each strength point. A later single point is
     * moved and then discarded with the soft right key. That leaves agility at 1, attributePoints
     * at 1 and menuState back at 0.
     */
    @Test
    public void pointsMoveWithinAttributePointsAndYesAppliesNoDiscards() throws Exception {
        Player player = GameHarness.openEntry(0).player;
        player.attributePoints = 2;
        int attack = player.attack;
        GameHarness.press(Canvas.RIGHT, 3);
        GameHarness.press(Canvas.LEFT);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals(1, player.bonusStrength);
        assertEquals(1, player.bonusAgility);
        assertEquals(0, player.attributePoints);
        assertEquals(attack + 2, player.attack);
        GameHarness.press(Canvas.RIGHT);
        // Applying clears the pending points, so leaving the page finds nothing unsaved.
        assertFalse(player.hasUnsavedStatPoints());
        player.attributePoints = 1;
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.press(Canvas.FIRE);
        assertEquals(1, player.bonusAgility);
        assertEquals(1, player.attributePoints);
        assertFalse(player.hasUnsavedStatPoints());
        assertEquals(Integer.valueOf(0), GameHarness.menuField("menuState"));
    }

    /**
     * The test expects +5 attack from the type 0 id 0 item and +12 from the id 1 item. Equipping
     * the second item puts the first back in the bag. Unequipping leaves slot 0 empty and attack
     * back at its starting value.
     */
    @Test
    public void equipSwapsTheSlotsItemBackAndUnequipReturnsIt() throws Exception {
        Player player = GameHarness.openEntry(1).player;
        Entity wooden = find(player, 0, 0);
        Entity iron = find(player, 0, 1);
        int attack = player.attack;
        openFirstItem(0);
        GameHarness.press(Canvas.FIRE);
        assertSame(wooden, player.equipment[0]);
        assertEquals(attack + 5, player.attack);
        GameHarness.press(Canvas.FIRE, 2);
        assertSame(iron, player.equipment[0]);
        assertTrue(player.inventory.contains(wooden));
        assertEquals(attack + 12, player.attack);
        GameHarness.press(Canvas.UP, 2);
        GameHarness.press(Canvas.FIRE, 2);
        assertNull(player.equipment[0]);
        assertTrue(player.inventory.contains(iron));
        assertEquals(attack, player.attack);
    }

    /**
     * The potion is moved to the front, out of order, before the bag's sort runs. sortKey is type
     * * 1000 + id, so type 0 items lead and the type 7 potion ends at index 8, behind the eight
     * lower-keyed items of this starting bag. The info action then shows the first item's text.
     */
    @Test
    public void sortOrdersTheBagByTypeAndInfoDescribesTheItem() throws Exception {
        GameCanvas game = GameHarness.newGame();
        Player player = game.player;
        Entity potion = find(player, 7, 0);
        player.removeItem(potion);
        player.inventory.insertElementAt(potion, 0);
        GameHarness.enterEntry(1);
        openFirstItem(0);
        GameHarness.press(Canvas.DOWN, 2);
        GameHarness.press(Canvas.FIRE);
        assertEquals(0, ((Entity) player.inventory.elementAt(0)).type);
        assertSame(potion, player.inventory.elementAt(8));
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN, 3);
        GameHarness.press(Canvas.FIRE);
        assertEquals("#Ki\u1ebfm g\u1ed7/ Ki\u1ebfm luy\u1ec7n t\u1eadp", game.messageText);
    }

    /**
     * equip maps every type from 5 up to slot 5, so the pet replaces the type 5 item, which goes
     * back to the bag. The test expects max HP to grow by 10 per pet level. The type 1 item goes
     * to slot 1, which leaves the pet in place and adds 20 more.
     */
    @Test
    public void typesFiveAndUpShareSlotFiveAndAPetsStatsGrowWithItsLevel() throws Exception {
        Player player = GameHarness.newGame().player;
        Entity necklace = find(player, 5, 0);
        Entity pet = find(player, 6, 0);
        int health = player.maxHealth;
        player.equip(necklace);
        player.equip(pet);
        assertSame(pet, player.equipment[5]);
        assertTrue(player.inventory.contains(necklace));
        assertEquals(health + 10 * pet.level, player.maxHealth);
        player.equip(find(player, 1, 0));
        assertSame(pet, player.equipment[5]);
        assertEquals(health + 10 * pet.level + 20, player.maxHealth);
    }

    /**
     * With a stack of two and 10 HP, the first use heals to 60 and leaves one in the stack. The
     * second use is capped at 100, which is 80 + 20 from the level-1 max HP formula with nothing
     * else adding to it. That use also removes the stack from the bag.
     */
    @Test
    public void aPotionHealsUntilTheLastLeavesTheBagAndTakesAHotkey() throws Exception {
        GameCanvas game = GameHarness.openEntry(1);
        Player player = game.player;
        Entity potion = find(player, 7, 0);
        potion.level = 2;
        player.health = 10;
        openFirstItem(1);
        GameHarness.press(Canvas.FIRE);
        assertEquals(60, player.health);
        assertEquals(1, potion.level);
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals(100, player.health);
        assertFalse(player.inventory.contains(potion));
        // The cursor stays on the remaining potion, which takes the # key.
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        // hotkeys[1] is the # key, and {7, 1} names the remaining potion by type and id.
        assertEquals(7, player.hotkeys[1][0]);
        assertEquals(1, player.hotkeys[1][1]);
        assertTrue(game.infoText.indexOf(EntityTable.items[7][1].name) >= 0);
    }

    /**
     * At 299 gold, enhancing is refused with a message. At exactly 300 it spends all the gold,
     * raises the type 0 id 0 item's quality to 1 and uses up the type 10 id 1 material. Once the
     * other material is removed, a further attempt shows the no-material message.
     */
    @Test
    public void enhancingTakesAMaterialAndThreeHundredGold() throws Exception {
        GameCanvas game = GameHarness.openEntry(1);
        Player player = game.player;
        Entity material = find(player, 10, 1);
        GameCanvas.gold = 299;
        openFirstItem(0);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Thi\u1ebfu v\u00e0ng", game.messageText);
        GameHarness.press(Canvas.FIRE);
        GameCanvas.gold = 300;
        // The confirm's cursor stays on yes.
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals(0, GameCanvas.gold);
        assertEquals(1, find(player, 0, 0).quality);
        assertFalse(player.inventory.contains(material));
        // With no material left, enhancing says so.
        player.removeItem(find(player, 10, 0));
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Kh\u00f4ng \u0111\u1ee7 nguy\u00ean li\u1ec7u", game.messageText);
    }

    /**
     * The first attempt on the pet gets a refusal message. With 1000 gold, socket 0 moves to state
     * 1 and takes all the gold, and at 0 gold the next step is refused. With 500 gold, studying
     * sets socket 0 to {2, 11, book id}, uses up the book and spends the 500. One more attempt
     * ends in a further message.
     */
    @Test
    public void aPetsSocketUnlocksByLevelAndStudiesASkillBook() throws Exception {
        GameCanvas game = GameHarness.openEntry(1);
        Player player = game.player;
        Entity pet = find(player, 6, 0);
        Entity book = find(player, 11, 0);
        openFirstItem(2);
        GameHarness.press(Canvas.DOWN, 3);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Kh\u00f4ng \u0111\u1ee7 m\u1ee9c", game.messageText);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameCanvas.gold = 1000;
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals(1, pet.sockets[0][0]);
        assertEquals(0, GameCanvas.gold);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Thi\u1ebfu v\u00e0ng", game.messageText);
        GameCanvas.gold = 500;
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals(2, pet.sockets[0][0]);
        assertEquals(11, pet.sockets[0][1]);
        assertEquals(book.id, pet.sockets[0][2]);
        assertFalse(player.inventory.contains(book));
        assertEquals(0, GameCanvas.gold);
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals("Kh\u00f4ng c\u00f3 tay ngh\u1ec1 \u0111\u1ea1o c\u1ee5", game.messageText);
    }
}
