/**
 * Plain data holder with a position, a life, exact coordinates and a drift.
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
