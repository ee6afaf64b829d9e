/*
 * Walks the task list and the options entry (continue, back to menu, help, sound) through
 * GameHarness key presses. It checks the messages, the game state and the static settings each
 * page writes. Tasks read player.questStates, the kill counts in markTable and currentTask. Help
 * is checked through pageLines and its scroll cursor. Sound writes Game.volume and
 * GameCanvas.musicEnabled when FIRE applies it, and the page reloads them on enter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TasksAndOptionsTest {
    @Test
    public void tasksListTheOpenOnesAndShowIntroAndKills() throws Exception {
        GameCanvas game = GameHarness.newGame();
        // Quest 0 at state 0 with markTable[0][1] = 3 shows its intro, then the kill count 3 after
        // the ^ and # separators.
        game.player.questStates[0] = 0;
        game.markTable[0][1] = 3;
        GameHarness.enterEntry(3);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Di\u1ec7t 5 con s\u00f3i ngo\u00e0i l\u00e0ng.^\u0110\u00e3 gi\u1ebft#3/T\u00ean", game.messageText);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN, 2);
        GameHarness.press(Canvas.FIRE);
        assertEquals("G\u1eedi th\u01b0 cho tr\u01b0\u1edfng l\u00e0ng.", game.messageText);
        // With currentTask at -1, choosing a task gives a refusal message.
        game.player.currentTask = -1;
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals("Kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c nhi\u1ec7m v\u1ee5", game.messageText);
    }

    @Test
    public void continueClosesAndBackToMenuAsksThenLeadsToTheTitle() throws Exception {
        GameCanvas game = GameHarness.openEntry(4);
        // FIRE on the first option returns to PLAY and clears activeFlag.
        GameHarness.press(Canvas.FIRE);
        assertEquals(GameCanvas.PLAY, game.state);
        assertFalse(GameCanvas.activeFlag);
        GameHarness.enterEntry(4);
        // The fifth option with two FIREs goes to MENU, and the further DOWNs, FIRE, UP and FIRE
        // confirm leaving to TITLE.
        GameHarness.press(Canvas.DOWN, 4);
        GameHarness.press(Canvas.FIRE, 2);
        assertEquals(GameCanvas.MENU, game.state);
        GameHarness.press(Canvas.DOWN, 4);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals(GameCanvas.TITLE, game.state);
    }

    @Test
    public void helpShowsTheTextAndItsScrollStopsAtTheEnd() throws Exception {
        GameHarness.openEntry(4);
        GameHarness.press(Canvas.DOWN, 2);
        GameHarness.press(Canvas.FIRE);
        String[] lines = (String[]) GameHarness.menuField("pageLines");
        assertTrue(lines[0].startsWith("Tr\u00f2 ch\u01a1i"));
        // Fifty DOWNs overshoot on purpose, and the sleep lets the scroll settle before the cursor
        // is read.
        GameHarness.press(Canvas.DOWN, 50);
        Thread.sleep(300);
        // Rows are fontHeight plus 2 pixels tall in a 140-pixel area, so fontHeight 12 gives 10
        // visible rows and the cursor stops at lines.length minus 10.
        int visible = 140 / (AppConfig.fontHeight + 2);
        assertEquals(Integer.valueOf(lines.length - visible), GameHarness.menuField("cursor"));
    }

    @Test
    public void soundAppliesMusicAndAVolumeKeptWithinZeroToHundred() throws Exception {
        GameHarness.openEntry(4);
        GameHarness.press(Canvas.DOWN, 3);
        GameHarness.press(Canvas.FIRE);
        // RIGHT on the first row flips music, leaving it on after this pass and off after the
        // second.
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(Canvas.DOWN);
        // Twelve LEFTs bottom out at 0, and one RIGHT then gives 10, so each step is 10.
        GameHarness.press(Canvas.LEFT, 12);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(Canvas.FIRE);
        assertEquals(10, Game.volume);
        assertTrue(GameCanvas.musicEnabled);
        GameHarness.press(Canvas.DOWN, 3);
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.RIGHT);
        GameHarness.press(Canvas.DOWN);
        // Twelve steps up are capped at 100.
        GameHarness.press(Canvas.RIGHT, 12);
        GameHarness.press(Canvas.FIRE);
        assertEquals(100, Game.volume);
        assertFalse(GameCanvas.musicEnabled);
        // The page shows what was applied when the menu opens again.
        GameCanvas.instance.menu.enter();
        assertEquals(Integer.valueOf(100), GameHarness.menuField("volume"));
        assertEquals(Boolean.FALSE, GameHarness.menuField("musicOn"));
    }
}
