/*
 * Checks that the menu ring opens, that each entry opens and closes, that the ring closes, and how
 * keys reach it, using real key presses on the running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameStartTest {
    @Test
    public void newGameOpensTheRingWhoseEntriesOpenAndBackCloses() throws Exception {
        GameCanvas game = GameHarness.start();
        // Holds the screen's lock, as GameHarness.newGame does, while the state is changed outside
        // the key path.
        synchronized (GameCanvas.screen) {
            game.returnToTitle();
        }
        GameHarness.press(Canvas.FIRE);
        assertEquals(GameCanvas.PLAY, game.state);
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(GameCanvas.MENU, game.state);
        assertTrue(GameCanvas.activeFlag);
        // Each FIRE opens the current entry, setting menuState to its index. The soft right key
        // returns to the ring at -1, and DOWN moves on to the next of the five entries.
        for (int entry = 0; entry < 5; entry++) {
            GameHarness.press(Canvas.FIRE);
            assertEquals(Integer.valueOf(entry), GameHarness.menuField("menuState"));
            GameHarness.press(GameHarness.SOFT_RIGHT);
            assertEquals(Integer.valueOf(-1), GameHarness.menuField("menuState"));
            GameHarness.press(Canvas.DOWN);
        }
        // Back on the ring plays the closing animation, whose end closes the menu.
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // Waits up to 200 * 20 ms, four seconds in all, for the closing animation to end.
        for (int i = 0; i < 200 && game.state == GameCanvas.MENU; i++) {
            Thread.sleep(20);
        }
        assertEquals(GameCanvas.PLAY, game.state);
        assertFalse(GameCanvas.activeFlag);
    }

    @Test
    public void digitKeysAreOneBitEachAndAMessageTakesTheNextKey() throws Exception {
        GameCanvas game = GameHarness.openEntry(4);
        GameHarness.press(GameHarness.SOFT_RIGHT);
        // Digit 8 is 1 << 15, down on the ring: from the options (4) round to the character (0).
        GameHarness.press(Canvas.KEY_NUM8);
        assertEquals(32768, AppConfig.pressedKey);
        // While a message is showing, FIRE only clears it, so menuState stays -1. The next FIRE
        // opens entry 0, where key 8 left the ring.
        game.showMessage("x");
        GameHarness.press(Canvas.FIRE);
        assertNull(game.messageText);
        assertEquals(Integer.valueOf(-1), GameHarness.menuField("menuState"));
        GameHarness.press(Canvas.FIRE);
        assertEquals(Integer.valueOf(0), GameHarness.menuField("menuState"));
    }
}
