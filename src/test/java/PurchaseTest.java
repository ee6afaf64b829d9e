/*
 * Checks the purchase text, the state gate and both outcomes of a points purchase, unpaid and
 * paid. GameFlags keeps static state across tests, so each test sets the flags it relies on before
 * acting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PurchaseTest {
    @Test
    public void buildMessageCountsCostAndMessagesOncePerArming() {
        // Setting messagePending makes buildMessage return text once and set pendingSmsCount, and
        // a second call without setting it again returns null. Code 8 counts 2 messages with cost
        // 4 and an OK line. Code 0 with the prefix "x" counts 1 with cost 2 and no OK line.
        GameFlags.retryCount = 0;
        GameFlags.messagePending = true;
        String text = GameFlags.buildMessage(8, null);
        assertEquals(2, GameFlags.pendingSmsCount);
        assertTrue(text.indexOf("Chi ph\u00ed#4/") >= 0);
        assertTrue(text.indexOf("OK#1/SMS") >= 0);
        assertFalse(text.endsWith("null"));
        assertNull(GameFlags.buildMessage(8, null));
        GameFlags.messagePending = true;
        text = GameFlags.buildMessage(0, "x");
        assertEquals(1, GameFlags.pendingSmsCount);
        assertTrue(text.indexOf("xChi ph\u00ed#2/") >= 0);
        assertEquals(-1, text.indexOf("OK#"));
    }

    @Test
    public void checkAndSetStateOpensTheScreenOnlyForAnUnboughtNewState() throws Exception {
        GameCanvas game = GameHarness.newGame();
        // A set flag makes the call return true and leaves play alone. An unset flag makes it
        // return false and moves the game to state -1, the purchase screen, and asking again still
        // returns false. FIRE on that screen returns to play and clears currentState.
        GameFlags.flagSeven = true;
        assertTrue(GameFlags.checkAndSetState(7));
        assertEquals(GameCanvas.PLAY, game.state);
        GameFlags.flagEight = false;
        assertFalse(GameFlags.checkAndSetState(8));
        assertEquals(-1, game.state);
        assertFalse(GameFlags.checkAndSetState(8));
        assertTrue(game.purchaseText.indexOf("Chi ph\u00ed#4/") >= 0);
        GameHarness.press(Canvas.FIRE);
        assertEquals(GameCanvas.PLAY, game.state);
        assertEquals(-1, GameFlags.currentState);
    }

    @Test
    public void buyingPointsUnpaidGrantsNothingAndReturnsToTheSkillsPage() throws Exception {
        // Unpaid, the purchase shows a failure message and leaves the skill points and the 5000
        // gold unchanged. It then returns to the menu's skills entry, from which the purchase can
        // be opened again.
        GameCanvas game = GameHarness.openEntry(2);
        int points = game.player.skillPoints;
        GameHarness.press(Canvas.FIRE);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals(-1, game.state);
        GameHarness.press(Canvas.UP);
        GameHarness.press(Canvas.FIRE);
        assertEquals("G\u1eedi SMS th\u1ea5t b\u1ea1i", game.messageText);
        assertEquals(points, game.player.skillPoints);
        assertEquals(5000, GameCanvas.gold);
        assertEquals(GameCanvas.MENU, game.state);
        assertEquals(Integer.valueOf(2), GameHarness.menuField("menuState"));
        GameHarness.press(Canvas.FIRE, 2);
        GameHarness.press(Canvas.DOWN);
        GameHarness.press(Canvas.FIRE);
        assertEquals(-1, game.state);
    }

    @Test
    public void aPaidPurchaseSetsItsFlagAndGrantsPoints() throws Exception {
        GameCanvas game = GameHarness.openEntry(2);
        // Set before buying and reset in the finally block, so later tests run unpaid.
        SmsBilling.setPaid(true);
        try {
            GameHarness.press(Canvas.FIRE);
            GameHarness.press(Canvas.DOWN);
            GameHarness.press(Canvas.FIRE);
            GameHarness.press(Canvas.UP);
            GameHarness.press(Canvas.FIRE);
            // Paid, the test expects 7 skill points, 7000 gold and, after confirming, state 9's
            // flag set.
            assertEquals(7, game.player.skillPoints);
            assertEquals(7000, GameCanvas.gold);
            GameFlags.flagNine = false;
            GameFlags.checkAndSetState(9);
            GameHarness.press(Canvas.FIRE);
            GameHarness.press(Canvas.UP);
            GameHarness.press(Canvas.FIRE);
            assertTrue(GameFlags.getFlag(9));
        } finally {
            SmsBilling.setPaid(false);
        }
    }
}
