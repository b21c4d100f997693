import javax.microedition.lcdui.Graphics;

/**
 * Base for drawable items with a kind, position and size; subclasses supply draw.
 */
abstract class Drawable {

    public int kind;
    public int posX;
    public int posY;
    public int width;
    public int height;

    abstract void draw(Graphics g, int i, int j, int k, int l);
}
