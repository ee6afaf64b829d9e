/*
 * Runs the display side of the game: a thread calls run, which repaints about every 50 ms until
 * interrupted, and paint hands each frame to GameCanvas.instance while holding this canvas's lock.
 * keyPressed turns one device key into a bit code, stores it in the static pressedKey and calls
 * the game's keyPressed under the same lock, so key handling and drawing never overlap. The class
 * also reads resource text as UTF-8 and formats the save-slot labels shown on the title screen.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the game draws on. Each key press becomes one key code (one bit per key)
 * that is handed to the game once; the frame loop only draws.
 */
public class AppConfig extends Canvas implements Runnable {
    static String storePrefix = "rpg";
    static int gameMode = 0;
    static int pressedKey = 0;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static int fontHeight = font.getHeight();
    int width;
    int height;
    String[] slotLabels = {"\u7a7a", "\u7a7a", "\u7a7a"};

    public AppConfig() {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
    }

    public void run() {
        while (true) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                return;
            }
        }
    }

    protected void paint(Graphics graphics) {
        synchronized (this) {
            graphics.setFont(font);
            GameCanvas.instance.paint(graphics);
        }
    }

    // Arrows 1, 2, 4, 8, fire 16, left soft 32, right soft 64, digit n 1 << (7 + n).
    protected void keyPressed(int keyCode) {
        int code = 0;
        // Digits map to bits 7 to 16 because KEY_NUM0 to KEY_NUM9 are consecutive: KEY_NUM2 gives
        // 1 << 9 = 512 and KEY_NUM8 gives 1 << 15 = 32768.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            code = 1 << (7 + keyCode - KEY_NUM0);
        } else if (keyCode == -6) {
            code = 32;
        } else if (keyCode == -7) {
            code = 64;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    code = 1;
                    break;
                case DOWN:
                    code = 2;
                    break;
                case LEFT:
                    code = 4;
                    break;
                case RIGHT:
                    code = 8;
                    break;
                case FIRE:
                    code = 16;
                    break;
            }
        }
        // A key with no mapping leaves code 0 and never reaches the game.
        if (code != 0) {
            synchronized (this) {
                pressedKey = code;
                GameCanvas.instance.keyPressed();
            }
        }
    }

    public void refresh() {
        repaint();
    }

    public String readText(String path) {
        try {
            InputStream input = getClass().getResourceAsStream(path);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The loop stops when read returns -1 at the end; a missing resource gives a null
            // stream, and the catch then returns an empty string.
            for (int count = input.read(buffer); count > 0; count = input.read(buffer)) {
                bytes.write(buffer, 0, count);
            }
            input.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception exception) {
            return "";
        }
    }

    public void setSlotTime(int slot, long minutes) {
        // Writes hours:minutes with the minutes padded to two digits, e.g. 125 gives "2:05" and
        // 130 gives "2:10".
        long rest = minutes % 60;
        slotLabels[slot] = String.valueOf(minutes / 60).concat(rest < 10 ? ":0" : ":").concat(String.valueOf(rest));
    }
}
