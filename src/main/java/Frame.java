/**
 * Source rectangle in an image plus the offset at which it is drawn.
 */
final class Frame {

    public int srcX;
    public int srcY;
    public int srcWidth;
    public int srcHeight;
    public int dstX;
    public int dstY;

    Frame() {
    }
}
