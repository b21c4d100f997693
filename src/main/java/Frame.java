/**
 * Source rectangle in an image plus the offset at which it is drawn.
 */
final class Frame {

    public int tileX;
    public int tileY;
    public int targetRoom;
    public int targetMap;
    public int targetX;
    public int targetY;

    Frame() {
    }
}
