import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game once per test run through MicroEmulator's Headless host, with the MIDlet on the
 * test's own classes, and presses keys on its screen.
 */
public class GameHarness {
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static synchronized GameCanvas start() throws InterruptedException {
        if (GameCanvas.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Game"});
            // Waits up to 200 × 50 ms = 10 s for the canvas; may still return null.
            for (int i = 0; i < 200 && GameCanvas.instance == null; i++) {
                Thread.sleep(50);
            }
        }
        return GameCanvas.instance;
    }

    // A new game in play, with nothing left open from an earlier test.
    static GameCanvas newGame() throws InterruptedException {
        GameCanvas game = start();
        // Resets under the screen's lock, the same one the tests take around returnToTitle.
        synchronized (GameCanvas.screen) {
            game.messageText = null;
            game.detailsText = null;
            // One game serves every test, so state an earlier test left is cleared.
            GameFlags.currentState = -1;
            GameCanvas.activeFlag = false;
            game.newGame();
            game.menu = new GameMenu(game);
            game.changeState(GameCanvas.PLAY, 0);
        }
        return game;
    }

    // A game action (Canvas.UP, FIRE, ...) or a soft key, through the screen's own key handling.
    static void press(int key) {
        AppConfig screen = GameCanvas.screen;
        // Game actions 1 to 15 become the device key code; soft keys and digit key codes pass as
        // they are.
        screen.keyPressed(key > 0 && key < 16 ? screen.getKeyCode(key) : key);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    // A private field of the menu, such as menuState.
    static Object menuField(String name) throws Exception {
        java.lang.reflect.Field field = GameMenu.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(GameCanvas.instance.menu);
    }

    // From play, opens the menu and the ring's entry (0 character ... 4 options).
    static void enterEntry(int entry) {
        press(SOFT_LEFT);
        press(Canvas.DOWN, entry);
        press(Canvas.FIRE);
    }

    static GameCanvas openEntry(int entry) throws InterruptedException {
        GameCanvas game = newGame();
        enterEntry(entry);
        return game;
    }
}
