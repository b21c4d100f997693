/**
 * Plain data holder with a position, a tag and a landing y.
 */
final class Slot {

    public int posX;
    public int posY;
    int tag;
    int landY;

    Slot() {
    }
}
