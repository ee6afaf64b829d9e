/**
 * The task table. A player's task state n is the entry n + idOffset.
 */
public class ShopTable {
    /**
     * Raising it shrinks Player.questStates, sized entries.length minus this.
     */
    static int idOffset = 0;
    static ShopEntry[] entries = {
        new ShopEntry("Di\u1ec7t s\u00f3i", new int[] {1, 5}),
        new ShopEntry("G\u1eedi th\u01b0", null)
    };
}
