import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp creates the screen and the game, shows the screen and starts its frame loop.
 */
public class Game extends MIDlet {
    static int volume = 100;
    static byte musicId = 0;

    protected void startApp() {
        // startApp runs again on each resume. This check keeps a second screen and frame thread
        // from being made.
        if (GameCanvas.instance == null) {
            AppConfig screen = new AppConfig();
            new GameCanvas(screen);
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
