/**
 * The character type: 0 uses equipment sets 0 and 1, any other type sets 2 to 4.
 */
public class Settings {
    /**
     * Static, so one value holds for the whole running game.
     */
    static int characterType = 0;
}
