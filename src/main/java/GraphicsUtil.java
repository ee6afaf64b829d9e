import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers: images and tiles, the number font, panels, the yes/no confirm, and the text
 * markup ('#' and '*' open a coloured run that '/' closes, '^' breaks the line).
 */
public class GraphicsUtil {
    static final String NUMBER_CHARACTERS = "0123456789/+-";
    static Random randomSource = new Random();

    public static Image loadImage(Image image, String path) {
        // A non-null image is returned as is, so passing a field loads once. A failure returns
        // null, and the next call tries again.
        if (image != null) {
            return image;
        }
        try {
            return Image.createImage(path);
        } catch (Exception exception) {
            System.out.println("image error ".concat(path));
            return null;
        }
    }

    // Cell index of an image cut into width x height cells, left to right, then top to bottom.
    public static void drawTile(Graphics graphics, Image image, int x, int y, int width, int height, int index) {
        // A 64-wide image of 16-px cells has 4 columns, so index 5 is cut from 16, 16.
        int columns = image.getWidth() / width;
        graphics.drawRegion(image, index % columns * width, index / columns * height, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // The strip holds the cells of "0123456789/+-" in one row. Align 0 ends the number at x, any
    // other align starts it there. No strip has a highlighted form: highlighted is not drawn.
    public static void drawNumber(Graphics graphics, Image image, int x, int y, String text, int align, boolean highlighted) {
        // Cells are the image width over 13, so a 130-px strip has 10-px cells.
        int width = image.getWidth() / NUMBER_CHARACTERS.length();
        // With align 0 and 10-px cells, "12" ending at x 100 starts at 80.
        int start = align == 0 ? x - width * text.length() : x;
        for (int i = 0; i < text.length(); i++) {
            // A character not in the strip still takes its cell's width, which leaves a gap.
            int index = NUMBER_CHARACTERS.indexOf(text.charAt(i));
            if (index >= 0) {
                drawTile(graphics, image, start + i * width, y, width, image.getHeight(), index);
            }
        }
    }

    public static void drawRegion(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int transform, int x, int y, int anchor) {
        graphics.drawRegion(image, sourceX, sourceY, width, height, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    // A frame border pixels thick, filled light inside when filled.
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean filled, int border) {
        graphics.setColor(6574663);
        for (int i = 0; i < border; i++) {
            // Each ring is 1 px further in. Width - 1 makes drawRect cover exactly width pixels.
            graphics.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
        if (filled) {
            graphics.setColor(16114369);
            // The fill starts inside the last ring.
            graphics.fillRect(x + border, y + border, width - 2 * border, height - 2 * border);
        }
    }

    // The prompt with "Có" (cursor 1) over "Không" (cursor 0); returns where the pointer goes.
    public static int[] drawConfirm(GameCanvas canvas, String prompt, Graphics graphics, int cursor) {
        // Wrapping at 160 inside the 180-wide panel leaves 10 px on each side.
        String[] lines = wrapText(prompt, 160, GameCanvas.screen);
        int lineHeight = canvas.lineHeight + 2;
        int width = 180;
        // Two extra lines for the options. Two prompt lines at lineHeight 14 give 4 * 14 + 16 =
        // 72.
        int height = (lines.length + 2) * lineHeight + 16;
        int x = (GameCanvas.screen.width - width) / 2;
        int y = (GameCanvas.screen.height - height) / 2;
        drawPanel(graphics, x, y, width, height, true, 3);
        graphics.setColor(0);
        for (int i = 0; i < lines.length; i++) {
            drawRichText(GameCanvas.screen, graphics, lines[i], x + 10, y + 8 + i * lineHeight, 0);
        }
        int optionY = y + 8 + lines.length * lineHeight;
        graphics.setColor(cursor == 1 ? 12255232 : 0);
        graphics.drawString("C\u00f3", x + 30, optionY, 0);
        graphics.setColor(cursor == 0 ? 12255232 : 0);
        graphics.drawString("Kh\u00f4ng", x + 30, optionY + lineHeight, 0);
        // The pointer is drawn at y - 6, so the +6 cancels and it tops the chosen option line.
        return new int[] {x + 18, optionY + (1 - cursor) * lineHeight + 6};
    }

    public static void drawRichText(AppConfig screen, Graphics graphics, String text, int x, int y, int anchor) {
        int color = graphics.getColor();
        int left = x;
        StringBuffer run = new StringBuffer();
        // The end counts as '^' to draw the last run. Markers are never drawn themselves.
        for (int i = 0; i <= text.length(); i++) {
            char character = i < text.length() ? text.charAt(i) : '^';
            if ("#*/^".indexOf(character) < 0) {
                run.append(character);
                continue;
            }
            graphics.drawString(run.toString(), x, y, anchor);
            x += AppConfig.font.stringWidth(run.toString());
            run.setLength(0);
            if (character == '#') {
                graphics.setColor(12255232);
            } else if (character == '*') {
                graphics.setColor(204);
            } else if (character == '/') {
                graphics.setColor(color);
            } else {
                // '^' returns x to where the call started.
                x = left;
                y += AppConfig.fontHeight + 2;
            }
        }
        // A run left open is closed, so the caller's colour is unchanged.
        graphics.setColor(color);
    }

    // Breaks the text between words into lines no wider than width, and at each '^'. A coloured
    // run cut by a break opens again on the next line.
    public static String[] wrapText(String text, int width, AppConfig screen) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        char open = 0;
        int start = 0;
        // Runs once more at the end to emit the last line. "" gives one empty line, and a trailing
        // '^' gives an empty last line.
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '^') {
                end++;
            }
            // The trailing space stays with its word and counts toward its width.
            if (end < text.length() && text.charAt(end) == ' ') {
                end++;
            }
            int wordWidth = 0;
            char wordOpen = open;
            for (int i = start; i < end; i++) {
                char character = text.charAt(i);
                if (character == '#' || character == '*') {
                    wordOpen = character;
                } else if (character == '/') {
                    wordOpen = 0;
                } else {
                    // Markers add no width.
                    wordWidth += AppConfig.font.charWidth(character);
                }
            }
            boolean lineEnds = end >= text.length() || text.charAt(end) == '^';
            // A non-empty line is needed first, so a word wider than width goes on a line of its
            // own, never split.
            if (lineWidth > 0 && lineWidth + wordWidth > width) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                // Each line is drawn by its own drawRichText call, so an open colour is written
                // again at the line's start.
                if (open != 0) {
                    line.append(open);
                }
            }
            line.append(text.substring(start, end));
            lineWidth += wordWidth;
            open = wordOpen;
            if (lineEnds) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                if (open != 0) {
                    line.append(open);
                }
            }
            // Skips the '^' itself.
            start = lineEnds ? end + 1 : end;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // Draws the lines from line scroll on that fit the box and returns the scroll kept within the
    // text; with wrap, scrolling past either end goes round to the other.
    public static int drawScrollingText(AppConfig screen, Graphics graphics, String[] lines, int scroll, int x, int y, int width, int height, boolean wrap) {
        int lineHeight = AppConfig.fontHeight + 2;
        // With 10 lines, height 50 and font height 12, 3 lines are visible and the last scroll is
        // 7.
        int visible = height / lineHeight;
        // With fewer lines than fit, last is 0 and scroll stays 0.
        int last = Math.max(0, lines.length - visible);
        if (scroll < 0) {
            scroll = wrap ? last : 0;
        } else if (scroll > last) {
            scroll = wrap ? 0 : last;
        }
        graphics.setClip(x, y, width, height);
        for (int i = 0; i < visible && scroll + i < lines.length; i++) {
            drawRichText(screen, graphics, lines[scroll + i], x, y + i * lineHeight, 0);
        }
        // The clip is reset to the whole screen, not to the caller's clip.
        graphics.setClip(0, 0, screen.width, screen.height);
        return scroll;
    }

    public static int random(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return randomSource.nextInt(bound);
    }
}
