/**
 * Exit tile position plus the room, map and position it leads to.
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
