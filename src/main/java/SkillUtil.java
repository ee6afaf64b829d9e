/*
 * Lays the skills on a grid of rows and columns and answers questions about that grid for the tree
 * screen. getAt scans the table for a place, above and below step one row, and getOffset turns a
 * difference of places into pixels. isAvailable and levelOf read the player's learned skills.
 * describe and drawTree both build on those two, so a skill's text and its square agree on its
 * level and lock state. drawTree puts the cursor's skill at the given position and every other
 * skill at its pixel offset from it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The skill tree: the skills by index, their neighbours by row and column, availability by level
 * and the tree's drawing around the selected skill.
 */
public class SkillUtil {
    /**
     * Horizontal pixels between neighbouring columns, so the 16-pixel squares leave a 24-pixel
     * gap.
     */
    static final int CELL_WIDTH = 40;
    /**
     * Vertical pixels between rows; the connecting line fills the 20 pixels left after a 16-pixel
     * square.
     */
    static final int CELL_HEIGHT = 36;
    /**
     * Indexed by a passive skill's bonus[0], so bonus[0] must stay within 0..5.
     */
    static final String[] STAT_NAMES = {"HP", "MP", "C\u00f4ng", "Th\u1ee7", "B\u1ea1o", "N\u00e9"};
    /**
     * Each entry's index must equal its position, because levelOf and isAvailable read
     * player.skills by skill.index while drawTree reads it by loop position. No two entries may
     * share a row and column, since getAt returns only the first match.
     */
    static SkillEntry[] skills = {
        new SkillEntry(0, 0, 0, 0, 1, new int[] {2, 5, 3}, "Ch\u00e9m m\u1ea1nh", (byte) 1),
        new SkillEntry(1, 0, 1, -1, 0, new int[] {3, 3, 2}, "Da s\u1eaft", (byte) 2),
        new SkillEntry(2, 1, 0, 0, 1, new int[] {2, 12, 4}, "L\u1ed1c xo\u00e1y", (byte) 3)
    };

    /**
     * There is no range check: an index outside 0..skills.length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SkillEntry getSkill(int index) {
        return skills[index];
    }

    /**
     * Scans every entry and returns null for an empty place or a place off the grid, such as row
     * -1.
     */
    public static SkillEntry getAt(int row, int column) {
        for (int i = 0; i < skills.length; i++) {
            if (skills[i].row == row && skills[i].column == column) {
                return skills[i];
            }
        }
        return null;
    }

    /**
     * Gives null for any skill in row 0, and drawTree relies on that to skip the connecting line.
     */
    public static SkillEntry above(SkillEntry skill) {
        return getAt(skill.row - 1, skill.column);
    }

    public static SkillEntry below(SkillEntry skill) {
        return getAt(skill.row + 1, skill.column);
    }

    // The distance in pixels from one skill's place in the tree to another's.
    public static int[] getOffset(int fromIndex, int toIndex) {
        // Example: from skill 0 at (0,0) to skill 2 at (1,0) gives {0, 36}; from skill 2 to skill
        // 1 at (0,1) gives {40, -36}.
        return new int[] {(skills[toIndex].column - skills[fromIndex].column) * CELL_WIDTH, (skills[toIndex].row - skills[fromIndex].row) * CELL_HEIGHT};
    }

    // Row n opens at level 5n; a learned skill stays available.
    public static boolean isAvailable(Player player, int index) {
        // Example: row 0 needs level 0, so it is open from the start, while skill 2 in row 1 opens
        // at level 5.
        return player.skills[index] != null || player.level >= skills[index].row * 5;
    }

    private static int levelOf(Player player, SkillEntry skill) {
        return player.skills[skill.index] == null ? 0 : player.skills[skill.index].level;
    }

    public static String describe(Player player, SkillEntry skill) {
        int level = levelOf(player, skill);
        // Levels 0 and 1 both give bonus[1], and each level above 1 adds bonus[2]; skill 1 at
        // level 3 gives 3 + 2 * 2 = 7.
        int value = skill.bonus[1] + (level > 1 ? level - 1 : 0) * skill.bonus[2];
        StringBuffer text = new StringBuffer("#").append(skill.name).append("/ C\u1ea5p ").append(level).append("^");
        // Only this passive pair names a stat; every other combination shows the same value in the
        // active text, with no stat.
        if (skill.castType == -1 && skill.effectType == 0) {
            text.append("B\u1ecb \u0111\u1ed9ng: ").append(STAT_NAMES[skill.bonus[0]]).append(" *+").append(value).append("/");
        } else {
            text.append("Ch\u1ee7 \u0111\u1ed9ng: s\u00e1t th\u01b0\u01a1ng *+").append(value).append("/");
        }
        // The required level is added only while the skill is neither learned nor reached by the
        // player's level.
        if (!isAvailable(player, skill.index)) {
            text.append("^C\u1ea7n c\u1ea5p ").append(skill.row * 5);
        }
        return text.toString();
    }

    // Draws every skill inside the box, the selected one at position: learned gold, available
    // blue, locked grey, with its level.
    public static void drawTree(Player player, int cursor, Graphics graphics, int x, int y, int width, int height, int[] position) {
        // Squares whose offset falls outside the box are cut off by this clip.
        graphics.setClip(x, y, width, height);
        for (int i = 0; i < skills.length; i++) {
            // The cursor's own offset is {0, 0}, so the selected skill lands exactly on position.
            int[] offset = getOffset(cursor, i);
            int skillX = position[0] + offset[0];
            int skillY = position[1] + offset[1];
            graphics.setColor(16777215);
            // The line starts at the square's top centre and rises CELL_HEIGHT - 16 = 20 pixels,
            // ending at the bottom of the square in the row above.
            if (above(skills[i]) != null) {
                graphics.drawLine(skillX + 8, skillY, skillX + 8, skillY - CELL_HEIGHT + 16);
            }
            // The learned test comes first because a learned skill is also available and would
            // otherwise get the available colour.
            graphics.setColor(player.skills[i] != null ? 16763904 : isAvailable(player, i) ? 10066431 : 5592405);
            graphics.fillRect(skillX, skillY, 16, 16);
            graphics.setColor(0);
            graphics.drawString(String.valueOf(levelOf(player, skills[i])), skillX + 5, skillY + 1, 0);
        }
        // Resets the clip to the whole screen so that later drawing is not confined to the box.
        graphics.setClip(0, 0, GameCanvas.screen.width, GameCanvas.screen.height);
    }
}
