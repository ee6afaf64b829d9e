import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The running buffs. Each frame draws them and counts their timers down; an expired buff leaves the
 * layer and the player's buffs.
 */
public class EffectLayer {
    Vector effects = new Vector();

    public void addEffect(Effect effect) {
        effects.addElement(effect);
    }

    public void draw(Graphics graphics, int x, int y) {
        Effect[] buffs = GameCanvas.instance.player.buffs;
        graphics.setColor(16777215);
        // Walking backwards keeps removeElementAt from skipping the next buff.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Effect effect = (Effect) effects.elementAt(i);
            // Timers count drawn frames, so buffs only run down while PLAY draws this layer.
            effect.timer--;
            if (effect.timer <= 0) {
                effects.removeElementAt(i);
                // Buff slots are matched by identity. Every slot holding this buff is cleared.
                for (int j = 0; j < buffs.length; j++) {
                    if (buffs[j] == effect) {
                        buffs[j] = null;
                    }
                }
            } else {
                graphics.drawString(effect.kind + ":" + effect.timer, x, y + i * AppConfig.fontHeight, 0);
            }
        }
    }
}
