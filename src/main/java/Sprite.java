/*
 * Holds one game object of a numbered type and paints it. The constructor turns the type into a
 * collision box (boxWidth, boxHeight), a draw offset (offsetX, offsetY) and, for types 192 to 205,
 * a random start frame. draw(...) culls the object against the camera, moves the Graphics origin
 * to its screen position and uses clipping to show one cell of image, chosen by type, frame and
 * flags such as breaking, armed, state and targetX, which draw reads but never sets. Animated
 * types advance frame inside draw, so each call that gets past the early returns is also one
 * animation tick; types 186 and 187 also rewrite blocking there.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world position read as this.posX and this.posY is inherited from Drawable; draw subtracts
 * the camera position from it to get screen coordinates.
 */
public final class Sprite
extends Drawable {
    // One generator for all sprites: a new one per sprite is seeded from the clock, so sprites
    // made in the same millisecond would draw the same start frame.
    private static final Random RANDOM = new Random();
    /**
     * Selects both the geometry set in the constructor and the single branch taken in draw. Type 0
     * is never drawn, and a type with no branch, such as 1, 17 or 239, passes every test in draw
     * and paints nothing.
     */
    int type;
    int messageIndex;
    int saveBit;
    int layer;
    /**
     * Rewritten on every draw of types 186 and 187 from state, so for those types any value set
     * elsewhere lasts only until the next draw.
     */
    boolean blocking;
    boolean actionTarget;
    boolean solid;
    boolean hit;
    boolean bombable;
    boolean locked;
    boolean clearTrigger;
    /**
     * draw returns at once while this is false, before any culling or animation step.
     */
    boolean active;
    byte triggerRole;
    /**
     * Read by draw for type 48, where it picks the second column, and for type 60, where it picks
     * the fourth column whatever targetX is.
     */
    boolean armed;
    int triggerValue;
    int actionMode;
    boolean pushable;
    /**
     * Tested after the position checks; an invisible sprite keeps its frame because draw returns
     * before any counter moves.
     */
    boolean visible;
    /**
     * With breakTimer, chooses the column for types 3, 4 and 15; when breaking is false breakTimer
     * is ignored.
     */
    boolean breaking;
    boolean closed;
    /**
     * Used only by type 204 as a drawn-once marker.
     */
    boolean inBackground = false;
    int breakTimer;
    /**
     * Animation counter, advanced inside draw. Each animated type wraps it to its own range
     * (0..15, 0..30, 0..10, 0..11 or 0..5), all far below the byte limit of 127.
     */
    byte frame;
    /**
     * Direction of travel, +1 or -1, for the back-and-forth animations of types 188 to 191 and 192
     * to 203; other types never read it.
     */
    private byte frameStep;
    /**
     * Column index for type 30 and row index for types 186 and 187, where it also decides
     * blocking; draw uses it unchanged as a pixel multiplier, so 1 means 16 pixels.
     */
    int state = 0;
    /**
     * offsetX and offsetY shift the drawing only for the branches that translate by them (12, 29,
     * 30, 60 to 62, 64 to 71, 112 to 119, 128 to 151); other branches use fixed shifts or none.
     */
    byte offsetX;
    byte offsetY;
    /**
     * Collision size in pixels, set by the constructor; draw does not read boxWidth or boxHeight,
     * its clip sizes are written out per branch.
     */
    byte boxWidth;
    byte boxHeight;
    /**
     * Compared with posX by type 60 to choose which of three cells to show.
     */
    int targetX;
    int level;
    /**
     * Counted down by one on each draw of type 30 while it is above zero.
     */
    private int cooldown;
    /**
     * Sheet holding all cells for this type; draw returns without painting while it is null.
     */
    Image image;
    Image altImage;

    /**
     * Only geometry, frame, frameStep, level and closed are set here. Boolean flags start false
     * and image starts null, so draw paints nothing until active and visible are true and an image
     * is assigned.
     */
    Sprite(int type) {
        this.type = type;
        this.frameStep = (byte)1;
        this.frame = 0;
        this.offsetX = (byte)0;
        this.offsetY = (byte)0;
        this.boxWidth = (byte)0;
        this.boxHeight = (byte)0;
        // The 16x16 box at zero offset is the default; each type test below overrides part of it,
        // and a type matched by none keeps it.
        this.boxWidth = (byte)16;
        this.boxHeight = (byte)16;
        this.offsetX = (byte)0;
        this.offsetY = (byte)0;
        this.level = 1;
        this.closed = true;
        this.inBackground = false;
        // Types 12 and 62 get a 32x32 box lifted 7 pixels; draw translates by the same offsetY, so
        // the picture rises 7 pixels with the box.
        if (this.type == 12) {
            this.offsetY = (byte)-7;
            this.offsetX = (byte)0;
            this.boxWidth = (byte)32;
            this.boxHeight = (byte)32;
        }
        if (this.type == 62) {
            this.offsetY = (byte)-7;
            this.offsetX = (byte)0;
            this.boxWidth = (byte)32;
            this.boxHeight = (byte)32;
        }
        // offsetY -100 still fits in a byte (range -128..127). The draw branch for type 92 shifts
        // by a fixed -60 and does not read these offsets.
        if (this.type == 92) {
            this.offsetY = (byte)(-100);
            this.offsetX = (byte)0;
            this.boxWidth = (byte)64;
            this.boxHeight = (byte)80;
        }
        if (this.type == 29) {
            this.offsetY = (byte)0;
            this.offsetX = (byte)0;
            this.boxWidth = (byte)32;
            this.boxHeight = (byte)32;
        }
        if (this.type == 30) {
            this.offsetY = (byte)0;
            this.offsetX = (byte)0;
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)16;
        }
        // Types 64 to 71 alternate between a 16x24 box raised 4 pixels and a 24x16 box moved 4
        // pixels left; draw for these types translates by the same offsets, so changing them moves
        // both box and picture.
        if (this.type == 64) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 65) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 66) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 67) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 68) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 69) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 70) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 71) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        // Type 77 gets a 44x24 box raised 4 pixels, while draw for it uses a fixed shift of (-2,
        // -1) and a 44x15 window.
        if (this.type == 77) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)44;
            this.boxHeight = (byte)24;
        }
        if (this.type == 78) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        // Types 96 to 103 follow the same vertical and horizontal pattern, but their draw branches
        // translate by fixed (0, -4) or (-4, 0), so editing offsets here changes the box only.
        if (this.type == 96) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 97) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 98) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 99) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 100) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 101) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 102) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 103) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        // Types 112 to 151 repeat the 64 to 71 pattern in blocks of eight, and their draw branches
        // read offsetX and offsetY.
        if (this.type == 112) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 113) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 114) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 115) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 116) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 117) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 118) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 119) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 128) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 129) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 130) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 131) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 132) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 133) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 134) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 135) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 144) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 145) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 146) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 147) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 148) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        if (this.type == 149) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 150) {
            this.offsetX = (byte)(-4);
            this.boxWidth = (byte)24;
            this.boxHeight = (byte)16;
        }
        if (this.type == 151) {
            this.offsetY = (byte)(-4);
            this.boxWidth = (byte)16;
            this.boxHeight = (byte)24;
        }
        // nextInt() % 8 keeps the sign of nextInt(), so it lies in -7..7 and Math.abs maps it to
        // 0..7; for example -13 % 8 is -5, giving frame 5. Staggered start frames keep
        // neighbouring sprites of these types out of step.
        if (this.type >= 192 && this.type <= 205) {
            this.frame = (byte)Math.abs(RANDOM.nextInt() % 8);
        }
    }

    /**
     * Draws at most one cell of this.image, placed at this.posX - camX and this.posY - camY.
     * Inactive sprites, type 0, a null image, off-screen positions and invisible sprites return
     * before drawing. In those cases the frame counter and cooldown are not advanced either.
     */
    final void draw(Graphics g, int camX, int camY, int viewWidth, int viewHeight) {
        if (!this.active) {
            return;
        }
        if (this.type == 0) {
            return;
        }
        if (this.image == null) {
            return;
        }
        // skip sprites outside the visible area
        if (viewWidth + camX < this.posX) {
            // With camX 100 and viewWidth 176, posX 277 or more is skipped and posX 276 is still
            // drawn.
            return;
        }
        // Allows 32 pixels of overhang on the left: with camX 100, posX 67 gives 99 < 100 and is
        // skipped, posX 68 is drawn. Type 92 is exempt, so it is never culled for lying to the
        // left.
        if (this.posX + 32 < camX && this.type != 92) {
            return;
        }
        // Type 222 is exempt from the below-the-view test and is drawn however far below the
        // bottom edge it lies.
        if (viewHeight + camY < this.posY && this.type != 222) {
            return;
        }
        // The expression reduces to posY < camY, so a sprite whose top is even one pixel above the
        // view top is skipped.
        if (this.posY + 32 - 32 < camY) {
            return;
        }
        if (!this.visible) {
            return;
        }
        // Cancels whatever translation g already carries, including the one left by the previous
        // sprite's draw, which never undoes its own translate; without this reset the offsets
        // would add up across sprites.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(this.posX - camX, this.posY - camY);
        // While breaking, breakTimer 0..1 shows column 2 and breakTimer 2 or more shows column 1.
        // Otherwise column 0 is shown.
        if (this.type == 3) {
            int sourceX = 0;
            if (this.breaking) {
                if (this.breakTimer >= 2) {
                    sourceX = 1;
                }
                if (this.breakTimer < 2) {
                    sourceX = 2;
                }
            }
            // setClip replaces any clip left by an earlier draw and clipRect intersects it with
            // the same rectangle, leaving one 16x16 window at the origin. Painting the sheet at x
            // = -16 * sourceX slides that column into the window; breakTimer 3 gives sourceX 1 and
            // x -16.
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, sourceX * -16, 0, 0);
        }
        // Same column choice and window as type 3.
        if (this.type == 4) {
            int sourceX = 0;
            if (this.breaking) {
                if (this.breakTimer >= 2) {
                    sourceX = 1;
                }
                if (this.breakTimer < 2) {
                    sourceX = 2;
                }
            }
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, sourceX * -16, 0, 0);
        }
        if (this.type == 5) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Four columns, each held for four draws: frame 9 gives 9 >> 2 = 2 and x -32, and frame 15
        // wraps to 0 after its draw, so one cycle takes 16 calls.
        if (this.type == 6) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Types 7, 8, 9 and 10 repeat the type 6 animation, each on its own sheet.
        if (this.type == 7) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        if (this.type == 8) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        if (this.type == 9) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        if (this.type == 10) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        if (this.type == 11) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Translating by the constructor offsets (0, -7) before clipping moves the 32x32 window up
        // with the picture.
        if (this.type == 12) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 32, 32);
            g.clipRect(0, 0, 32, 32);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 13) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Shows the second row of the sheet by painting it 16 pixels up.
        if (this.type == 14) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, -16, 0);
        }
        // Same breaking column choice as types 3 and 4.
        if (this.type == 15) {
            int sourceX = 0;
            if (this.breaking) {
                if (this.breakTimer >= 2) {
                    sourceX = 1;
                }
                if (this.breakTimer < 2) {
                    sourceX = 2;
                }
            }
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, sourceX * -16, 0, 0);
        }
        if (this.type == 16) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Like type 6 but steps down rows instead of across columns: frame 6 gives y -16.
        if (this.type == 19) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, -16 * (this.frame >> 2), 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        if (this.type == 20) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Column is type - 21, so type 23 paints the sheet at x -32.
        if (this.type >= 21 && this.type <= 24) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 21), 0, 0);
        }
        // Column is frame >> 3 over frames 0..30, 31 draws per cycle; the last column covers
        // frames 24..30, seven draws against eight for the others.
        if (this.type == 25) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 3), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 30) {
                this.frame = (byte)0;
            }
        }
        if (this.type >= 26 && this.type <= 27) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 26), 0, 0);
        }
        if (this.type == 28) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.frame >> 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Type 29 gets zero offsets in the constructor, so this translate moves nothing unless
        // offsetX or offsetY are changed elsewhere.
        if (this.type == 29) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 32, 32);
            g.clipRect(0, 0, 32, 32);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Column comes straight from state, so state 2 paints the sheet at x -32.
        if (this.type == 30) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * this.state, 0, 0);
            if (this.cooldown > 0) {
                this.cooldown = this.cooldown - 1;
            }
        }
        if (this.type == 32) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Treats the sheet as a 3x3 grid: type 39 gives index 5, column 5 % 3 = 2 and row 5 / 3 =
        // 1, painting at (-32, -16).
        if (this.type >= 34 && this.type <= 42) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 34) % 3), -16 * ((this.type - 34) / 3), 0);
        }
        // Index type - 43 is already 0..2, so the % 3 leaves it unchanged.
        if (this.type >= 43 && this.type <= 45) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 43) % 3), 0, 0);
        }
        // sourceX is already in pixels here, not a column number, so it is negated directly.
        if (this.type == 48) {
            int sourceX = 0;
            if (this.armed) {
                sourceX = 16;
            }
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, - sourceX, 0, 0);
        }
        // Fixed second column.
        if (this.type == 46) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        // (frame >> 1) % 2 alternates columns 0 and 1 every two draws over a 16-frame cycle.
        if (this.type == 47) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.frame >> 1) % 2), 0, 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Column is type - 52, eight cells in one row.
        if (this.type >= 52 && this.type <= 59) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 52), 0, 0);
        }
        // Chooses by how far targetX lies from posX: with posX 100, targetX 60 is below 70 and
        // shows x 16, targetX 131 is above 130 and shows x 32, anything from 70 to 130 shows x 0;
        // armed overrides all three.
        if (this.type == 60) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            if (!this.armed) {
                if (this.targetX < this.posX - 30) {
                    g.drawImage(this.image, -16, 0, 0);
                } else if (this.targetX > this.posX + 30) {
                    g.drawImage(this.image, -32, 0, 0);
                } else {
                    g.drawImage(this.image, 0, 0, 0);
                }
            } else {
                g.drawImage(this.image, -48, 0, 0);
            }
        }
        if (this.type == 61) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 62) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 32, 32);
            g.clipRect(0, 0, 32, 32);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Type 63 has no constructor geometry, so its 8-pixel left shift is written here.
        if (this.type == 63) {
            g.translate(-8, 0);
            g.setClip(0, 0, 32, 32);
            g.clipRect(0, 0, 32, 32);
            g.drawImage(this.image, 0, 0, 0);
        }
        // In each group of eight types from 64 to 71, the cells are the 16x24 one at sheet (0,0),
        // the 24x16 ones at (0,24) and (16,0), and the 16x24 one at (24,16), each group using two
        // of each.
        if (this.type == 64) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 65) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 66) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 67) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        if (this.type == 68) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 69) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 70) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 71) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        // Types 72 to 75 show columns 0 to 3 with fixed offsets.
        if (this.type == 72) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 73) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 74) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -32, 0, 0);
        }
        if (this.type == 75) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -48, 0, 0);
        }
        // Window of 20x17 shifted 2 left and 1 up, so the picture overhangs the 16x16 cell on
        // every side.
        if (this.type == 76) {
            g.translate(-2, -1);
            g.setClip(0, 0, 20, 17);
            g.clipRect(0, 0, 20, 17);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 77) {
            g.translate(-2, -1);
            g.setClip(0, 0, 44, 15);
            g.clipRect(0, 0, 44, 15);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 78) {
            g.translate(0, -4);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        // frame / 2 % 2 alternates between the plain region and the same region with transform 2
        // (TRANS_MIRROR) every two draws over a 16-frame cycle.
        if (this.type == 79) {
            g.setClip(0, 0, 64, 32);
            g.clipRect(0, 0, 64, 32);
            if (this.frame / 2 % 2 == 0) {
                g.drawRegion(this.image, 0, 0, 64, 32, 0, 0, 0, 0);
            }
            if (this.frame / 2 % 2 == 1) {
                g.drawRegion(this.image, 0, 0, 64, 32, 2, 0, 0, 0);
            }
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Three four-cell rows, each with column type minus its first type; type 86 paints at x
        // -32.
        if (this.type >= 80 && this.type <= 83) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 80), 0, 0);
        }
        if (this.type >= 84 && this.type <= 87) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 84), 0, 0);
        }
        if (this.type >= 88 && this.type <= 91) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 88), 0, 0);
        }
        // Window of 64x74 lifted 60 pixels, so most of the picture lies above posY.
        if (this.type == 92) {
            g.translate(0, -60);
            g.setClip(0, 0, 64, 74);
            g.clipRect(0, 0, 64, 74);
            g.drawImage(this.image, 0, 0, 0);
        }
        // Types 96 to 103 use the same cells as 64 to 71 but with written-out shifts that match
        // their constructor offsets.
        if (this.type == 96) {
            g.translate(0, -4);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 97) {
            g.translate(-4, 0);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 98) {
            g.translate(-4, 0);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 99) {
            g.translate(0, -4);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        if (this.type == 100) {
            g.translate(0, -4);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 101) {
            g.translate(-4, 0);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 102) {
            g.translate(-4, 0);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 103) {
            g.translate(0, -4);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        // Types 104 to 107 show columns 0 to 3, and 108 to 111 compute the same from type - 108.
        if (this.type == 104) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 105) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 106) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -32, 0, 0);
        }
        if (this.type == 107) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -48, 0, 0);
        }
        if (this.type >= 108 && this.type <= 111) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 108), 0, 0);
        }
        // Types 112 to 119 use the 64 to 71 cells and read offsetX and offsetY like them.
        if (this.type == 112) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 113) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 114) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 115) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        if (this.type == 116) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 117) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 118) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 119) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        // Types 120 to 123 show columns 0 to 3.
        if (this.type == 120) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 121) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 122) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -32, 0, 0);
        }
        if (this.type == 123) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -48, 0, 0);
        }
        // 2x2 grid: type 127 gives index 3, column 3 % 2 = 1 and row 3 / 2 = 1, painting at (-16,
        // -16).
        if (this.type >= 124 && this.type <= 127) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 124) % 2), -16 * ((this.type - 124) / 2), 0);
        }
        // Types 128 to 135 repeat the 64 to 71 cell layout.
        if (this.type == 128) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 129) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 130) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 131) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        if (this.type == 132) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 133) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 134) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 135) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        // Types 136 to 139 get no offsets in the constructor, so this translate moves nothing
        // unless other code sets offsetX or offsetY.
        if (this.type >= 136 && this.type <= 139) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 136), 0, 0);
        }
        // Same 2x2 grid as types 124 to 127.
        if (this.type >= 140 && this.type <= 143) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 140) % 2), -16 * ((this.type - 140) / 2), 0);
        }
        // Types 144 to 151 repeat the 64 to 71 cell layout.
        if (this.type == 144) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 145) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 146) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 147) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        if (this.type == 148) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, 0, 0, 0);
        }
        if (this.type == 149) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, 0, -24, 0);
        }
        if (this.type == 150) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 24, 16);
            g.clipRect(0, 0, 24, 16);
            g.drawImage(this.image, -16, 0, 0);
        }
        if (this.type == 151) {
            g.translate(this.offsetX, this.offsetY);
            g.setClip(0, 0, 16, 24);
            g.clipRect(0, 0, 16, 24);
            g.drawImage(this.image, -24, -16, 0);
        }
        // Same mirrored flicker as type 79, for each type from 152 to 156.
        if (this.type >= 152 && this.type <= 156) {
            g.setClip(0, 0, 64, 32);
            g.clipRect(0, 0, 64, 32);
            if (this.frame / 2 % 2 == 0) {
                g.drawRegion(this.image, 0, 0, 64, 32, 0, 0, 0, 0);
            }
            if (this.frame / 2 % 2 == 1) {
                g.drawRegion(this.image, 0, 0, 64, 32, 2, 0, 0, 0);
            }
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // 3x3 grid as for types 34 to 42; type 167 gives index 7, column 1 and row 2.
        if (this.type >= 160 && this.type <= 168) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 160) % 3), -16 * ((this.type - 160) / 3), 0);
        }
        // Two rows in one column: type 170 paints at y -16.
        if (this.type >= 169 && this.type <= 170) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, -16 * (this.type - 169), 0);
        }
        if (this.type >= 171 && this.type <= 174) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 171) % 2), -16 * ((this.type - 171) / 2), 0);
        }
        // 3x3 grid again, indexed by type - 176.
        if (this.type >= 176 && this.type <= 184) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 176) % 3), -16 * ((this.type - 176) / 3), 0);
        }
        // Column is (type - 192) / 4 and row is frame / 4; (type - 192) % 4 chooses transform 0,
        // 5, 3 or 6 of javax.microedition.lcdui.game.Sprite (TRANS_NONE, TRANS_ROT90,
        // TRANS_ROT180, TRANS_ROT270). Type 198 uses column 1 turned 180 degrees.
        if (this.type >= 192 && this.type <= 203) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            if ((this.type - 192) % 4 == 0) {
                g.drawRegion(this.image, 16 * ((this.type - 192) / 4), 16 * (this.frame / 4), 16, 16, 0, 0, 0, 0);
            }
            if ((this.type - 192) % 4 == 1) {
                g.drawRegion(this.image, 16 * ((this.type - 192) / 4), 16 * (this.frame / 4), 16, 16, 5, 0, 0, 0);
            }
            if ((this.type - 192) % 4 == 2) {
                g.drawRegion(this.image, 16 * ((this.type - 192) / 4), 16 * (this.frame / 4), 16, 16, 3, 0, 0, 0);
            }
            if ((this.type - 192) % 4 == 3) {
                g.drawRegion(this.image, 16 * ((this.type - 192) / 4), 16 * (this.frame / 4), 16, 16, 6, 0, 0, 0);
            }
            // The direction flips before the step, so frame runs 0..11 and rows 0..2: from frame
            // 10 with step +1 the next draws show 10, 11, 10, and at frame 0 the step turns back
            // to +1.
            if (this.frame >= 11) {
                this.frameStep = (byte)(-1);
            }
            if (this.frame <= 0) {
                this.frameStep = (byte)1;
            }
            this.frame = (byte)(this.frame + this.frameStep);
        }
        // Drawn only once, because inBackground is set after the first draw and every later call returns
        // here. That return happens after the screen translate has already been applied to g. Its
        // source column is fixed at (204 - 192) / 4 = 3.
        if (this.type == 204) {
            if (this.inBackground)return;
            // Drawn 32 pixels above posY with transform 6 (TRANS_ROT270).
            g.translate(0, -32);
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawRegion(this.image, 16 * ((this.type - 192) / 4), 0, 16, 16, 6, 0, 0, 0);
            this.inBackground = true;
        }
        // Column is frame >> 2 over frames 0..15, and type - 208 picks the transform in the same
        // order as types 192 to 203.
        if (this.type >= 208 && this.type <= 211) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            if ((this.type - 208) % 4 == 0) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 0, 0, 0, 0);
            }
            if ((this.type - 208) % 4 == 1) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 5, 0, 0, 0);
            }
            if ((this.type - 208) % 4 == 2) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 3, 0, 0, 0);
            }
            if ((this.type - 208) % 4 == 3) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 6, 0, 0, 0);
            }
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Same four-way rotation and 16-frame cycle as types 208 to 211, indexed from 212.
        if (this.type >= 212 && this.type <= 215) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            if ((this.type - 212) % 4 == 0) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 0, 0, 0, 0);
            }
            if ((this.type - 212) % 4 == 1) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 5, 0, 0, 0);
            }
            if ((this.type - 212) % 4 == 2) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 3, 0, 0, 0);
            }
            if ((this.type - 212) % 4 == 3) {
                g.drawRegion(this.image, 16 * (this.frame >> 2), 0, 16, 16, 6, 0, 0, 0);
            }
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 15) {
                this.frame = (byte)0;
            }
        }
        // Column is type - 216, five cells in one row.
        if (this.type >= 216 && this.type <= 220) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 216), 0, 0);
        }
        // Rows from frame >> 2 over frames 0..10: rows 0 and 1 hold for four draws each, row 2 for
        // frames 8 to 10 only.
        if (this.type == 185) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, -16 * (this.frame >> 2), 0);
            this.frame = (byte)(this.frame + 1);
            if (this.frame > 10) {
                this.frame = (byte)0;
            }
        }
        // Besides choosing the row, drawing sets blocking from state. Here state 1 means
        // blocking, so the flag only updates while the sprite is drawn.
        if (this.type == 186) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, 0, -16 * this.state, 0);
            if (this.state == 1) {
                this.blocking = true;
            } else {
                this.blocking = false;
            }
        }
        // The row is 1 - state, and blocking is set when state is 0, which is the opposite
        // mapping from type 186.
        if (this.type == 187) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16, -16 * (1 - this.state), 0);
            if (this.state == 0) {
                this.blocking = true;
            } else {
                this.blocking = false;
            }
        }
        // One 32x16 region per frame, rotated by (type - 188) % 4 like types 192 to 203; the 90
        // and 270 degree cases land as 16x32, so their clips are 16 wide and 32 high, and each
        // direction has its own shift.
        if (this.type >= 188 && this.type <= 191) {
            if ((this.type - 188) % 4 == 0) {
                g.translate(0, 4);
                g.setClip(0, 0, 32, 16);
                g.clipRect(0, 0, 32, 16);
                g.drawRegion(this.image, 0, 16 * (this.frame >> 1), 32, 16, 0, 0, 0, 0);
            }
            if ((this.type - 188) % 4 == 1) {
                g.translate(-4, -8);
                g.setClip(0, 0, 16, 32);
                g.clipRect(0, 0, 16, 32);
                g.drawRegion(this.image, 0, 16 * (this.frame >> 1), 32, 16, 5, 0, 0, 0);
            }
            if ((this.type - 188) % 4 == 2) {
                g.translate(0, -4);
                g.setClip(0, 0, 32, 16);
                g.clipRect(0, 0, 32, 16);
                g.drawRegion(this.image, 0, 16 * (this.frame >> 1), 32, 16, 3, 0, 0, 0);
            }
            if ((this.type - 188) % 4 == 3) {
                g.translate(0, -8);
                g.setClip(0, 0, 16, 32);
                g.clipRect(0, 0, 16, 32);
                g.drawRegion(this.image, 0, 16 * (this.frame >> 1), 32, 16, 6, 0, 0, 0);
            }
            // Step happens after the draw and is checked afterwards, so drawn frames run 0, 1, 2,
            // 3, 4, 5, 4, ..., 0, 1 and frame >> 1 gives rows at y 0, 16 and 32.
            this.frame = (byte)(this.frame + this.frameStep);
            if (this.frame >= 5) {
                this.frameStep = (byte)(-1);
            }
            if (this.frame <= 0) {
                this.frameStep = (byte)1;
            }
        }
        // All four use the 48x32 region at the sheet origin; 206 turns it 180 degrees, while 207
        // and 221 turn it 90 and 270 degrees into a 32x48 shape, hence the swapped clip and the
        // extra 16-pixel lift.
        if (this.type >= 205 && this.type <= 207 || this.type == 221) {
            if (this.type == 205) {
                g.translate(-16, 0);
                g.setClip(0, 0, 48, 32);
                g.clipRect(0, 0, 48, 32);
                g.drawRegion(this.image, 0, 0, 48, 32, 0, 0, 0, 0);
            }
            if (this.type == 206) {
                g.translate(-16, 0);
                g.setClip(0, 0, 48, 32);
                g.clipRect(0, 0, 48, 32);
                g.drawRegion(this.image, 0, 0, 48, 32, 3, 0, 0, 0);
            }
            if (this.type == 207) {
                g.translate(-16, -16);
                g.setClip(0, 0, 32, 48);
                g.clipRect(0, 0, 32, 48);
                g.drawRegion(this.image, 0, 0, 48, 32, 5, 0, 0, 0);
            }
            if (this.type == 221) {
                g.translate(0, -16);
                g.setClip(0, 0, 32, 48);
                g.clipRect(0, 0, 32, 48);
                g.drawRegion(this.image, 0, 0, 48, 32, 6, 0, 0, 0);
            }
        }
        // Types 222 and 223 show sheet rows 26 to 47, 223 turned 180 degrees; 237 and 238 show
        // rows 0 to 25 the same way. All reach 16 pixels left of posX into a 96-wide window.
        if (this.type >= 222 && this.type <= 223 || this.type >= 237 && this.type <= 238) {
            if (this.type == 222) {
                g.translate(-16, -16);
                g.setClip(0, 0, 96, 22);
                g.clipRect(0, 0, 96, 22);
                g.drawImage(this.image, 0, -26, 0);
            }
            if (this.type == 223) {
                g.translate(-16, 0);
                g.setClip(0, 0, 96, 22);
                g.clipRect(0, 0, 96, 22);
                g.drawRegion(this.image, 0, 26, 96, 22, 3, 0, 0, 0);
            }
            if (this.type == 237) {
                g.translate(-16, -10);
                g.setClip(0, 0, 96, 26);
                g.clipRect(0, 0, 96, 26);
                g.drawImage(this.image, 0, 0, 0);
            }
            if (this.type == 238) {
                g.translate(-16, -10);
                g.setClip(0, 0, 96, 26);
                g.clipRect(0, 0, 96, 26);
                g.drawRegion(this.image, 0, 0, 96, 26, 3, 0, 0, 0);
            }
        }
        // Column is type - 224, five cells in one row.
        if (this.type >= 224 && this.type <= 228) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 224), 0, 0);
        }
        // Column is type - 229, four cells in one row.
        if (this.type >= 229 && this.type <= 232) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * (this.type - 229), 0, 0);
        }
        // 233 and 234 are 48x16 strips from the first and second rows; 235 and 236 are 16x48
        // strips from the columns at x 64 and x 48.
        if (this.type >= 233 && this.type <= 236) {
            if (this.type == 233) {
                g.setClip(0, 0, 48, 16);
                g.clipRect(0, 0, 48, 16);
                g.drawImage(this.image, 0, 0, 0);
            }
            if (this.type == 234) {
                g.setClip(0, 0, 48, 16);
                g.clipRect(0, 0, 48, 16);
                g.drawImage(this.image, 0, -16, 0);
            }
            if (this.type == 235) {
                g.setClip(0, 0, 16, 48);
                g.clipRect(0, 0, 16, 48);
                g.drawImage(this.image, -64, 0, 0);
            }
            if (this.type == 236) {
                g.setClip(0, 0, 16, 48);
                g.clipRect(0, 0, 16, 48);
                g.drawImage(this.image, -48, 0, 0);
            }
        }
        // 4x4 grid: type 246 gives index 6, column 6 % 4 = 2 and row 6 / 4 = 1, painting at (-32,
        // -16).
        if (this.type >= 240 && this.type <= 255) {
            g.setClip(0, 0, 16, 16);
            g.clipRect(0, 0, 16, 16);
            g.drawImage(this.image, -16 * ((this.type - 240) % 4), -16 * ((this.type - 240) / 4), 0);
        }
    }
}
