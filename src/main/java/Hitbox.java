/**
 * Plain data holder with an origin, a layer and per-axis speeds.
 */
final class Hitbox {

    public int originX;
    public int originY;
    int layer;
    float speedX;
    float speedY;
    float speedZ;

    Hitbox() {
    }
}
