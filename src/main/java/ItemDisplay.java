/**
 * An item's data: its name, its six stats (max HP, max MP, attack, defense and two more), its
 * animation and its description.
 */
public class ItemDisplay {
    String name;
    int[] stats;
    int animationId;
    String description;

    public ItemDisplay(String name, int[] stats, int animationId, String description) {
        this.name = name;
        // Keeps the caller's array itself, so later changes to it show here.
        this.stats = stats;
        this.animationId = animationId;
        this.description = description;
    }
}
