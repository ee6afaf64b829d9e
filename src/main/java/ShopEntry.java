/**
 * A task: its name, for a kill task the target {monster id, kills needed}, and its stock and
 * unlocked state kept in the save.
 */
public class ShopEntry {
    String name;
    /**
     * Null for a task without a kill target, as the second entry.
     */
    int[] target;
    int stock;
    boolean unlocked;

    public ShopEntry(String name, int[] target) {
        this.name = name;
        this.target = target;
    }
}
