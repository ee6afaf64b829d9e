/**
 * An equipment set: its items from the lowest tier to the highest.
 */
public class EquipSet {
    ItemDisplay[] tiers;

    public EquipSet(ItemDisplay[] tiers) {
        // The array itself is kept, so tiers are the objects in EntityTable.items.
        this.tiers = tiers;
    }
}
