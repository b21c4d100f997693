import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items with a position, half-extents and a depth bias; subclasses supply draw.
 */
abstract class Drawable {

    public int posX;
    public int posY;
    public int radiusX;
    public int radiusY;
    public int depthBias;

    abstract void draw(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight);
}
