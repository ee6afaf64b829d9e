import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's character: level and stats, the points to spend, learned skills, tasks, the bag and
 * the six equipment slots.
 */
public class Player {
    GameCanvas canvas;
    int posX = 120;
    int posY = 200;
    int direction = 1;
    int[] attributes = new int[3];
    int level = 1;
    int experience = 0;
    int maxExp = 100;
    int health;
    int maxHealth;
    int mana;
    int maxMana;
    int attack;
    int defense;
    int attributePoints = 5;
    int bonusStrength = 0;
    int bonusAgility = 0;
    int bonusVitality = 0;
    int bonusSpirit = 0;
    int skillPoints = 2;
    /**
     * Both arrays are indexed by SkillEntry.index; a null skill means not learned.
     */
    Effect[] skills = new Effect[SkillUtil.skills.length];
    int[] skillLevels = new int[SkillUtil.skills.length];
    // The skill index on keys 1, 3, 7 and 9.
    int[] skillHotkeys = new int[4];
    // The item {type, id} on keys * and #.
    int[][] hotkeys = new int[2][2];
    /**
     * One state per task from idOffset on; idOffset 0 gives one per entry.
     */
    int[] questStates = new int[ShopTable.entries.length - ShopTable.idOffset];
    int currentTask = -1;
    Vector inventory = new Vector();
    Entity[] equipment = new Entity[6];
    Effect[] buffs = new Effect[4];
    int animationSet = 0;
    int animationVariant = 0;
    // Points moved onto strength, agility, vitality and spirit but not yet applied.
    int[] pendingPoints = new int[4];
    // The equipment's and passive skills' totals for each item stat.
    int[] itemStats = new int[6];

    public Player(GameCanvas canvas) {
        this.canvas = canvas;
        // updateStats reads canvas.skillBar, which must exist first; health and mana are filled
        // after it, since it clamps them to the new maxima.
        updateStats();
        health = maxHealth;
        mana = maxMana;
    }

    public int getDirection() {
        return direction;
    }

    public Vector getItems(int category) {
        Vector items = new Vector();
        for (int i = 0; i < inventory.size(); i++) {
            Entity item = (Entity) inventory.elementAt(i);
            if (EntityTable.types[item.type].category == category) {
                items.addElement(item);
            }
        }
        return items;
    }

    public Vector getItemsOfTypes(int[] types) {
        Vector items = new Vector();
        for (int i = 0; i < inventory.size(); i++) {
            Entity item = (Entity) inventory.elementAt(i);
            for (int j = 0; j < types.length; j++) {
                // An item whose type is listed twice is added twice.
                if (item.type == types[j]) {
                    items.addElement(item);
                }
            }
        }
        return items;
    }

    // Types 0 to 4 have a slot each and every later type shares slot 5; the slot's old item goes
    // back to the bag.
    public void equip(Entity item) {
        int slot = item.type >= 5 ? 5 : item.type;
        inventory.removeElement(item);
        if (equipment[slot] != null) {
            inventory.addElement(equipment[slot]);
        }
        equipment[slot] = item;
        updateStats();
    }

    /**
     * An item in no slot leaves the bag untouched, but stats are still recounted.
     */
    public void unequip(Entity item) {
        for (int slot = 0; slot < equipment.length; slot++) {
            if (equipment[slot] == item) {
                equipment[slot] = null;
                inventory.addElement(item);
            }
        }
        updateStats();
    }

    // A potion restores its HP and MP stats; the last of a stack leaves the bag.
    public void useItem(Entity item) {
        int[] stats = EntityTable.getStats(item);
        // The surplus over the maximum is lost.
        health = Math.min(maxHealth, health + stats[0]);
        mana = Math.min(maxMana, mana + stats[1]);
        // level serves as the stack count: a stack of 2 is used twice.
        item.level--;
        if (item.level <= 0) {
            removeItem(item);
        }
    }

    public void removeItem(Entity item) {
        inventory.removeElement(item);
    }

    // Orders the bag by type, then id.
    public void sortItems() {
        for (int i = 1; i < inventory.size(); i++) {
            Entity item = (Entity) inventory.elementAt(i);
            int j = i;
            // Strict > keeps items with equal keys in their bag order.
            while (j > 0 && sortKey((Entity) inventory.elementAt(j - 1)) > sortKey(item)) {
                inventory.setElementAt(inventory.elementAt(j - 1), j);
                j--;
            }
            inventory.setElementAt(item, j);
        }
    }

    private int sortKey(Entity item) {
        // Type 7, id 3 gives 7003; the order holds only while ids stay below 1000.
        return item.type * 1000 + item.id;
    }

    private int pendingTotal() {
        return pendingPoints[0] + pendingPoints[1] + pendingPoints[2] + pendingPoints[3];
    }

    // Moves one pending point onto stat 0..3 (+1) while attributePoints last, or back off it (-1).
    public void addStatPoint(int stat, int delta) {
        if (delta > 0 ? pendingTotal() < attributePoints : pendingPoints[stat] > 0) {
            pendingPoints[stat] += delta;
        }
    }

    public void applyStatPoints() {
        bonusStrength += pendingPoints[0];
        bonusAgility += pendingPoints[1];
        bonusVitality += pendingPoints[2];
        bonusSpirit += pendingPoints[3];
        // Has to come before pendingPoints is cleared, as pendingTotal reads it.
        attributePoints -= pendingTotal();
        pendingPoints = new int[4];
        updateStats();
    }

    public void discardStatPoints() {
        pendingPoints = new int[4];
    }

    public boolean hasUnsavedStatPoints() {
        return pendingTotal() > 0;
    }

    // Rows 0-3 with the pending points on them.
    public void drawBaseStat(Graphics graphics, Image font, int row, int x, int y) {
        // Only rows 0 to 3 fit pendingPoints; other rows index past it.
        GraphicsUtil.drawNumber(graphics, font, x, y, String.valueOf(statValue(row) + pendingPoints[row]), 1, false);
    }

    // Rows: 0-3 strength, agility, vitality, spirit; 4 points left; 5 attack; 6 defense; 7 and 8
    // item stats 4 and 5; 9 skill points.
    public void drawStat(Graphics graphics, Image font, int row, int x, int y, int align) {
        GraphicsUtil.drawNumber(graphics, font, x, y, String.valueOf(statValue(row)), align, false);
    }

    private int statValue(int row) {
        switch (row) {
            case 0:
                return bonusStrength;
            case 1:
                return bonusAgility;
            case 2:
                return bonusVitality;
            case 3:
                return bonusSpirit;
            case 4:
                // Points not yet placed: 5 left with 2 pending draws 3.
                return attributePoints - pendingTotal();
            case 5:
                return attack;
            case 6:
                return defense;
            case 7:
            case 8:
                // Row 7 reads item stat 4, row 8 item stat 5.
                return itemStats[row - 3];
            default:
                // Row 9 and any unlisted row.
                return skillPoints;
        }
    }

    // Max HP, max MP, attack and defense from level, bonus stats, equipment and passive skills.
    public void updateStats() {
        // A fresh array each call, so repeated recounts never add up twice.
        itemStats = new int[6];
        for (int slot = 0; slot < equipment.length; slot++) {
            if (equipment[slot] != null) {
                int[] stats = EntityTable.getStats(equipment[slot]);
                for (int i = 0; i < 6; i++) {
                    itemStats[i] += stats[i];
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            itemStats[i] += canvas.skillBar.bonuses[i];
        }
        // Level 1 with no bonuses or items: 100 HP, 40 MP, attack 10, defense 4.
        maxHealth = 80 + level * 20 + bonusVitality * 10 + itemStats[0];
        maxMana = 30 + level * 10 + bonusSpirit * 8 + itemStats[1];
        attack = 8 + level * 2 + bonusStrength * 2 + itemStats[2];
        defense = 3 + level + bonusAgility + itemStats[3];
        // Lowers current HP and MP when a maximum drops, as after unequipping.
        health = Math.min(health, maxHealth);
        mana = Math.min(mana, maxMana);
    }
}
