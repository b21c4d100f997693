/**
 * Plain data holder with a start position and a span on each axis.
 */
final class Slot {

    public int startX;
    public int startY;
    int spanX;
    int spanY;

    Slot() {
    }
}
