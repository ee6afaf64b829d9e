/*
 * Exercises the skill page opened by GameHarness.openEntry(2), where FIRE presses learn or upgrade
 * the selected skill. The tests check skill points, levels and messages, the defense bonus of a
 * passive skill and the level a row requires. Arrow keys move a cursor that glides between nodes.
 * pressWhenStill waits for the menu's currentPos to equal targetPos before pressing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SkillPageTest {
    // The tree takes navigation keys only once its glide has stopped.
    static void pressWhenStill(int key) throws Exception {
        // Polls up to 150 times at 20 ms, about three seconds, then presses anyway.
        for (int i = 0; i < 150; i++) {
            int[] current = (int[]) GameHarness.menuField("currentPos");
            int[] target = (int[]) GameHarness.menuField("targetPos");
            if (current[0] == target[0] && current[1] == target[1]) {
                break;
            }
            Thread.sleep(20);
        }
        GameHarness.press(key);
    }

    @Test
    public void learningAndUpgradingSpendPointsUpToTheCapAndAKeyTakesTheSkill() throws Exception {
        GameCanvas game = GameHarness.openEntry(2);
        Player player = game.player;
        // Learning takes two FIREs and leaves level 1 with one point, so learning costs one point
        // and this game starts with two.
        GameHarness.press(Canvas.FIRE, 2);
        assertNotNull(player.skills[0]);
        assertEquals(1, player.skillLevels[0]);
        assertEquals(1, player.skillPoints);
        assertEquals("\u300aCh\u00e9m m\u1ea1nh\u300bH\u1ecdc th\u00e0nh c\u00f4ng", game.messageText);
        assertTrue(((String[]) GameHarness.menuField("descLines"))[0].indexOf("C\u1ea5p 1") >= 0);
        // An upgrade takes three FIREs and spends the last point.
        GameHarness.press(Canvas.FIRE, 3);
        assertEquals(2, player.skillLevels[0]);
        assertEquals(0, player.skillPoints);
        // With 0 points left, the same keys give the not-enough-points message.
        GameHarness.press(Canvas.FIRE, 3);
        assertEquals("Kh\u00f4ng \u0111\u1ee7 \u0111i\u1ec3m k\u1ef9 n\u0103ng", game.messageText);
        // At maxSkillLevel the upgrade is refused even with a point in hand, and the point is
        // kept.
        player.skills[0].level = game.maxSkillLevel;
        player.skillPoints = 1;
        GameHarness.press(Canvas.FIRE, 3);
        assertEquals("\u300aCh\u00e9m m\u1ea1nh\u300bMax c\u1ea5p!", game.messageText);
        assertEquals(1, player.skillPoints);
        // Hotkey 2 is cleared first, so the check below shows that the key assignment set it to
        // skill 0.
        player.skillHotkeys[2] = -1;
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN, 2);
        GameHarness.press(Canvas.FIRE);
        assertEquals(0, player.skillHotkeys[2]);
    }

    @Test
    public void aPassiveSkillAddsItsBonusAndARowOpensAtItsLevel() throws Exception {
        GameCanvas game = GameHarness.openEntry(2);
        Player player = game.player;
        int defense = player.defense;
        // Moving right selects skill 1, a passive skill. Learning it adds 3 defense and the
        // level-2 upgrade adds 2 more, 5 in all.
        pressWhenStill(Canvas.RIGHT);
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals(defense + 3, player.defense);
        GameHarness.press(Canvas.FIRE, 3);
        assertEquals(defense + 5, player.defense);
        assertEquals(2, player.skillLevels[1]);
        // Row 1 needs level 5: below it, only buying points is offered.
        GameHarness.press(Canvas.FIRE);
        pressWhenStill(Canvas.LEFT);
        pressWhenStill(Canvas.DOWN);
        // On the locked row, two FIREs leave state at -1, and SOFT_RIGHT backs out of it before
        // level 5 and one point are given.
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals(-1, game.state);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        player.level = 5;
        player.skillPoints = 1;
        // Once level 5 and a point are given, the same two FIREs learn skill 2.
        GameHarness.press(Canvas.FIRE, 2);
        assertNotNull(player.skills[2]);
    }
}
