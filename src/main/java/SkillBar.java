/**
 * The learned skills: addSkill records a skill's level for the save, applyBonus adds a passive
 * skill's bonus to a stat, which Player.updateStats counts in.
 */
public class SkillBar {
    GameCanvas canvas;
    int[] bonuses = new int[6];

    public SkillBar(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void addSkill(Effect skill) {
        canvas.player.skillLevels[skill.value] = skill.level;
    }

    public void applyBonus(int stat, int amount) {
        // Adds rather than sets, so repeated calls stack; updateStats reads the total.
        bonuses[stat] += amount;
    }
}
