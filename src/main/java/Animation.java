import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation read from an .ani text file: the first line is the image's path, then one line an
 * action, six numbers a frame: source x, y, width, height, and the frame's x and y offset from the
 * point it is drawn at.
 */
public class Animation {
    Image image;
    int[][][] frames;

    /**
     * Blank lines are skipped, so action n is the n-th non-blank line after the image path line.
     */
    public Animation(String path) {
        String text = GameCanvas.screen.readText(path);
        Vector lines = new Vector();
        int start = 0;
        // A negative end means the last line has no '\n', so the rest of the text is taken. An
        // empty text yields no lines, and elementAt(0) below then throws.
        for (int end = text.indexOf('\n'); start < text.length(); end = text.indexOf('\n', start)) {
            if (end < 0) {
                end = text.length();
            }
            // trim also drops the '\r' left by "\r\n" line ends.
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
            start = end + 1;
        }
        image = GraphicsUtil.loadImage(null, (String) lines.elementAt(0));
        frames = new int[lines.size() - 1][][];
        for (int action = 0; action < frames.length; action++) {
            int[] numbers = parseNumbers((String) lines.elementAt(action + 1));
            // Numbers past the last full group of six are dropped: 14 numbers give 2 frames and
            // the last 2 are ignored.
            frames[action] = new int[numbers.length / 6][6];
            for (int i = 0; i < numbers.length / 6 * 6; i++) {
                frames[action][i / 6][i % 6] = numbers[i];
            }
        }
    }

    private static int[] parseNumbers(String line) {
        // Any character other than a digit or '-' ends a number. A '-' only sets the sign of the
        // number being read and does not end one, so "5-3" reads as -53.
        Vector numbers = new Vector();
        int value = 0;
        int sign = 1;
        boolean inNumber = false;
        for (int i = 0; i <= line.length(); i++) {
            // The extra blank past the end closes a number that runs to the end of the line.
            char character = i < line.length() ? line.charAt(i) : ' ';
            if (character == '-') {
                sign = -1;
            } else if (character >= '0' && character <= '9') {
                value = value * 10 + character - '0';
                inNumber = true;
            } else if (inNumber) {
                numbers.addElement(new Integer(sign * value));
                value = 0;
                sign = 1;
                inNumber = false;
            }
        }
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Integer) numbers.elementAt(i)).intValue();
        }
        return result;
    }

    public static void draw(Animation animation, Graphics graphics, int x, int y, int action, int frame, boolean flip) {
        int[] cell = animation.frames[action][frame];
        // Flipped, the frame mirrors around x. With offset 4 and width 20 at x 100, it spans
        // 104-124 unflipped and 76-96 flipped.
        int left = flip ? x - cell[4] - cell[2] : x + cell[4];
        graphics.drawRegion(animation.image, cell[0], cell[1], cell[2], cell[3], flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y + cell[5], Graphics.TOP | Graphics.LEFT);
    }

    public static int getFrameCount(Animation animation, int action) {
        return animation.frames[action].length;
    }

    // The frame's offset x and y from the point it is drawn at, its width and its height.
    public static int[] getFrameRect(Animation animation, int action, int frame) {
        int[] cell = animation.frames[action][frame];
        return new int[] {cell[4], cell[5], cell[2], cell[3]};
    }
}
