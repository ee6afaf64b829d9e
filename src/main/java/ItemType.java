/**
 * An item type's bag category: 0 equipment, 1 potions, 2 pets, 3 other items, 4 materials.
 */
public class ItemType {
    /**
     * Player.getItems compares this with its category argument for each bag item.
     */
    int category;

    public ItemType(int category) {
        this.category = category;
    }
}
