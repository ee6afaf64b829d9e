/**
 * An item in the bag or in an equipment slot. level is a stack's count, or a pet's level. quality
 * is the id of the type-10 charm an item of type 0 was enhanced with. A pet's sockets hold
 * {value (0 locked), stored type, stored id}.
 */
public class Entity {
    int type;
    int id;
    int level = 1;
    int quality = 0;
    int enhanceLevel = 0;
    /**
     * Every socket starts as {0, 0, 0}, which is locked.
     */
    int[][] sockets = new int[3][3];

    public Entity(int type, int id) {
        this.type = type;
        this.id = id;
    }
}
