/*
 * Builds a path from the id and variant and keeps each loaded Animation under that path, so
 * repeated requests for one pair reuse a single object.
 */
import java.util.Hashtable;

/**
 * Loads each animation "/ani/id_variant.ani" once.
 */
public class AnimationCache {
    Hashtable animations = new Hashtable();

    public Animation get(int id, int variant) {
        String path = "/ani/" + id + "_" + variant + ".ani";
        Animation animation = (Animation) animations.get(path);
        if (animation == null) {
            animation = new Animation(path);
            animations.put(path, animation);
        }
        return animation;
    }
}
