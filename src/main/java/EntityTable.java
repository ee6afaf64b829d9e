/*
 * Holds the static item data and the helpers that read it. An Entity's type and id index items, so
 * getInfo, getStats and describe all go through items[type][id], while types[type].category
 * decides whether a stack count is shown. toEntity goes the other way by searching for the exact
 * ItemDisplay object. equipSets wraps the first five rows of items as tier lists, and the icon
 * strip is loaded on the first drawIcon call and reused after that.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The item data: each type's bag category, each item's display data by [type][id], and the
 * equipment sets.
 */
public class EntityTable {
    // Types 0-5 equipment (type 5 and later share slot 5), 6 pet, 7 potion, 8-9 other, 10 charm
    // material, 11 pet skill book.
    static ItemType[] types = {new ItemType(0), new ItemType(0), new ItemType(0), new ItemType(0), new ItemType(0), new ItemType(0), new ItemType(2), new ItemType(1), new ItemType(3), new ItemType(3), new ItemType(4), new ItemType(4)};
    static ItemDisplay[][] items = {
        {new ItemDisplay("Ki\u1ebfm g\u1ed7", new int[] {0, 0, 5, 0, 0, 0}, 0, "Ki\u1ebfm luy\u1ec7n t\u1eadp"), new ItemDisplay("Ki\u1ebfm s\u1eaft", new int[] {0, 0, 12, 0, 1, 0}, 0, "Ki\u1ebfm r\u00e8n b\u1eb1ng s\u1eaft")},
        {new ItemDisplay("\u00c1o v\u1ea3i", new int[] {20, 0, 0, 4, 0, 0}, 0, "\u00c1o m\u1eb7c th\u01b0\u1eddng")},
        {new ItemDisplay("M\u0169 da", new int[] {10, 0, 0, 2, 0, 0}, 0, "M\u0169 b\u1eb1ng da")},
        {new ItemDisplay("Gi\u00e0y da", new int[] {0, 0, 0, 1, 0, 2}, 0, "Gi\u00e0y nh\u1eb9")},
        {new ItemDisplay("Nh\u1eabn \u0111\u1ed3ng", new int[] {0, 10, 1, 0, 1, 0}, 0, "Nh\u1eabn c\u0169")},
        {new ItemDisplay("D\u00e2y chuy\u1ec1n", new int[] {0, 20, 0, 0, 0, 1}, 0, "D\u00e2y chuy\u1ec1n b\u1ea1c")},
        {new ItemDisplay("S\u00f3i con", new int[] {10, 0, 2, 1, 0, 0}, 0, "Th\u00fa c\u01b0ng, m\u1ea1nh l\u00ean theo c\u1ea5p")},
        {new ItemDisplay("B\u00ecnh m\u00e1u", new int[] {50, 0, 0, 0, 0, 0}, 0, "H\u1ed3i 50 HP"), new ItemDisplay("B\u00ecnh ph\u00e9p", new int[] {0, 30, 0, 0, 0, 0}, 0, "H\u1ed3i 30 MP")},
        {new ItemDisplay("Th\u01b0 t\u00edn", new int[6], 0, "Th\u01b0 c\u1ea7n g\u1eedi")},
        {new ItemDisplay("Qu\u1eb7ng s\u1eaft", new int[6], 0, "Qu\u1eb7ng \u0111\u1ec3 r\u00e8n")},
        {new ItemDisplay("B\u00f9a l\u1eeda", new int[6], 0, "Nguy\u00ean li\u1ec7u c\u01b0\u1eddng h\u00f3a"), new ItemDisplay("B\u00f9a b\u0103ng", new int[6], 0, "Nguy\u00ean li\u1ec7u c\u01b0\u1eddng h\u00f3a")},
        {new ItemDisplay("S\u00e1ch c\u1eafn x\u00e9", new int[6], 0, "K\u0129 n\u0103ng cho th\u00fa c\u01b0ng")}
    };
    /**
     * Each set holds the same row array as items, so a set's tiers are that type's ids in order.
     */
    static EquipSet[] equipSets = {new EquipSet(items[0]), new EquipSet(items[1]), new EquipSet(items[2]), new EquipSet(items[3]), new EquipSet(items[4])};
    /**
     * Stays null until drawIcon's first call; once it is set, loadImage returns it unchanged
     * instead of loading again.
     */
    static Image icons = null;

    public static Entity createItem(int type, int id) {
        return new Entity(type, id);
    }

    public static ItemDisplay getInfo(Entity item) {
        return items[item.type][item.id];
    }

    /**
     * Matches by reference, not by name, so only an ItemDisplay taken from items is found; any
     * other object gives null.
     */
    public static Entity toEntity(ItemDisplay display) {
        for (int type = 0; type < items.length; type++) {
            for (int id = 0; id < items[type].length; id++) {
                if (items[type][id] == display) {
                    return createItem(type, id);
                }
            }
        }
        return null;
    }

    // A pet's stats grow with its level; other items have their table stats.
    public static int[] getStats(Entity item) {
        int[] stats = new int[6];
        for (int i = 0; i < 6; i++) {
            // Example: a type-6 pet at level 3 with table stats {10, 0, 2, 1, 0, 0} gets {30, 0,
            // 6, 3, 0, 0}.
            stats[i] = getInfo(item).stats[i] * (item.type == 6 ? item.level : 1);
        }
        return stats;
    }

    // The type's icon, and with withCount a potion stack's count.
    public static void drawIcon(Entity item, Graphics graphics, int x, int y, boolean withCount) {
        icons = GraphicsUtil.loadImage(icons, "/ui/icon.png");
        // The cell is chosen by type, not id, so every item of one type shares one 16 x 16 icon.
        GraphicsUtil.drawTile(graphics, icons, x, y, 16, 16, item.type);
        // Only types whose category is 1 show the count, drawn right- and bottom-aligned at the
        // icon's lower right corner; the caller's colour is restored afterwards.
        if (withCount && types[item.type].category == 1) {
            int color = graphics.getColor();
            graphics.setColor(16777215);
            graphics.drawString(String.valueOf(item.level), x + 17, y + 18, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.setColor(color);
        }
    }

    public static String describe(Entity item, boolean detailed) {
        // The name sits between '#' and '/' so drawRichText shows it as a coloured run; a pet then
        // adds its level, and a category-1 stack its count, before the description.
        StringBuffer text = new StringBuffer("#").append(getInfo(item).name).append("/ ");
        if (item.type == 6) {
            text.append("C\u1ea5p ").append(item.level).append(" ");
        } else if (types[item.type].category == 1) {
            text.append("x").append(item.level).append(" ");
        }
        return text.append(getInfo(item).description).toString();
    }
}
