/**
 * A learned skill (kind its effect kind, value its skill index) or a running buff (timer the frames
 * left).
 */
public class Effect {
    byte kind;
    int value;
    /**
     * If timer is left at 0, EffectLayer drops the buff on its first draw.
     */
    int timer = 0;
    int level;

    public Effect(GameCanvas canvas, byte kind, int value, int level) {
        this.kind = kind;
        this.value = value;
        this.level = level;
    }
}
