/**
 * A skill of the tree: its place (row, column), castType -1 and effectType 0 for a passive skill,
 * bonus {stat, value at level 1, value per further level}, its name and its effect kind.
 */
public class SkillEntry {
    int index;
    int row;
    int column;
    int castType;
    int effectType;
    /**
     * bonus[0] indexes SkillUtil.STAT_NAMES; at level L the value is bonus[1] + (L - 1) *
     * bonus[2].
     */
    int[] bonus;
    String name;
    byte skillId;

    public SkillEntry(int index, int row, int column, int castType, int effectType, int[] bonus, String name, byte skillId) {
        this.index = index;
        this.row = row;
        this.column = column;
        this.castType = castType;
        this.effectType = effectType;
        this.bonus = bonus;
        this.name = name;
        this.skillId = skillId;
    }
}
