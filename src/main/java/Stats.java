/**
 * The play counters kept in the save.
 */
public class Stats {
    /**
     * Static: one set of counts for the whole running game.
     */
    static int enemiesKilled = 0;
    static int bossesKilled = 0;
    static int deaths = 0;
    static int itemsUsed = 0;
    static int goldEarned = 0;
    static int questsDone = 0;
}
