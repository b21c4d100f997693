/**
 * Plain data holder with a start position and a span on each axis.
 */
final class Slot {

    public int posX;
    public int posY;
    int tag;
    int landY;

    Slot() {
    }
}
