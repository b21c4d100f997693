/**
 * Plain data holder with an origin, a layer and per-axis speeds.
 */
final class Hitbox {

    public int posX;
    public int posY;
    int life;
    float exactX;
    float exactY;
    float driftX;

    Hitbox() {
    }
}
