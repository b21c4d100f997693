/*
 * Builds one placed object and paints it each frame from a sprite sheet with MIDP Graphics, with
 * all of its behaviour chosen by the int kind. The constructor starts from shared defaults, stores
 * posY 32 below the given y and picks a random facing of 0..3. The block for each kind then
 * overrides hit points, contact damage, box sizes and flags, and for kinds 8, 20, 28, 29, 133 and
 * 134 it also builds part lists or arrays. draw culls against the view, calls advanceFrame to step
 * frame, timer and shotDelay, and then picks cells by state, facing, frame, stateTicks or
 * hitPoints; several branches also write back counters such as frame, slot tags, offset, the
 * anchor drift or kind 17's box. draw never changes state or facing, while drawWind pulls a
 * PlayerState toward this object and sets state to 8.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One placed object whose look, size and collision flags are chosen by kind in the constructor.
 * draw then picks the matching branch every frame. posX holds the x position and posY the y
 * position, kept 32 below the y that was passed in.
 */
public final class SpriteObject extends Drawable {

    /**
     * Per-kind flag set in the constructor. It is false for kinds 1, 9, 14, 21, 22, 28, 29, 32,
     * 33, 34, 36, 38 and 128 to 135, and true otherwise. draw turns it back on for kind 36 when
     * that kind's countdown runs out.
     */
    public boolean vulnerable;
    public boolean stationary;
    /**
     * True only for kinds 28, 29, 32, 33, 34 and 128 to 135; draw never reads it.
     */
    public boolean harmless;
    /**
     * Starts as a random 0..3 in the constructor. Kinds 23, 133 and 134 then force 1, kind 24
     * forces 2 and kinds 25 to 33 force 0. draw uses it to pick a sheet row, a quadrant, a
     * rotation or a shift direction, and a value outside 0..3 matches none of the facing tests in
     * the branches that have them.
     */
    public byte facing;
    /**
     * Per-kind value, 1 unless a block sets it. draw does not read it, and kind 20 copies it into
     * knockbackX and knockbackY.
     */
    public byte step;
    /**
     * advanceFrame keeps this counter in 0..15. Kind 17, and kinds 30 and 31 in state 4, add one
     * more step per draw, and kinds 27, 34, 133 and 134 wrap it early, so each of those branches
     * sets its own range.
     */
    public byte frame;
    /**
     * Read only by the finished branch of draw, where deathFrame >> 1 picks the column; draw never
     * writes it.
     */
    public byte deathFrame;
    /**
     * Selects both the constructor block and the draw branch. A value with no block keeps the
     * defaults, and a value with no draw branch paints nothing while finished is false.
     */
    public int kind;
    /**
     * When true, draw skips every kind branch and paints only the cell picked by deathFrame. Kind
     * 36 sets it from inside draw once its state 1 countdown passes 0.
     */
    public boolean finished;
    /**
     * Each branch picks a cell by drawing this image at a negative offset inside a small clip, so
     * the negated offset is the cell's top-left corner on the sheet.
     */
    Image spriteSheet;
    /**
     * Loaded lazily by the kind 132 branch of draw and used nowhere else.
     */
    Image effectImage;
    /**
     * Null until drawWind loads it. drawWind treats null as the sign that the particles still need
     * to be seeded.
     */
    private Image windImage;
    /**
     * Both count down to 0 in advanceFrame. timer also drives the hiding of every third call at
     * the top of draw, and the cell choice in kind 24 state 20 and kind 29 state 10.
     */
    int timer, shotDelay;
    /**
     * General per-kind counters. stateTicks, swing, offset and direction mean different things for
     * each kind, as noted where each constructor block or draw branch uses them.
     */
    int hitPoints, state, offset, direction, contactDamage, tier, knockbackTicks, stateTicks, spin, swing;
    /**
     * boundsW and boundsH are per-kind box sizes. homeX and homeY record a start spot for some
     * kinds, and anchorY pairs with anchorX as a second point that kinds 36 and 132 draw from.
     */
    int boundsW, boundsH, homeX, homeY, anchorY;
    /**
     * Holds the given spot for kind 36, and for kind 132 a point that draw drifts back and forth
     * on every call.
     */
    private int anchorX;
    /**
     * Set only for kind 20, to +step and -step.
     */
    int knockbackX, knockbackY;
    /**
     * For kind 8, chain and slots hold Slot entries. slots also holds kind 20's heads and is an
     * empty list for kinds 133 and 134. tails is kind 20's second row, which draw walks after
     * slots.
     */
    Vector chain, slots, tails;
    /**
     * Allocated only for kinds 28 and 29. Holds six sway offsets, each kept in 0..10 by the state
     * 5 loop in draw, which moves the first five.
     */
    int[] positions;
    /**
     * Per-position step of +1 or -1, reversed whenever its position passes 0 or 10.
     */
    private int[] steps;
    /**
     * bodies and arms are filled only for kind 20. particles is allocated only for kind 29 and
     * filled by drawWind.
     */
    private Vector bodies, arms, particles;
    float velocityX, velocityY, exactX, exactY;
    /**
     * Read only by the kind 21 branch. It is true by default and false at the start for kind 21.
     */
    public boolean visible;
    boolean pushedX, pushedY, shotInFlight;
    /**
     * A per-object generator seeded in the constructor. draw uses it for kind 132's rings and
     * drift, and drawWind uses it for particle spawn spots.
     */
    Random random;

    /**
     * Every kind starts from the shared defaults set first: a 16x16 box with radius 8, contact
     * damage 2, one hit point and step 1. The blocks that follow are separate ifs, but each tests
     * a different kind, so at most one runs; a kind without a block, such as 2, keeps the
     * defaults.
     */
    SpriteObject(Image image, int x, int y, byte type, int objectType) {
        posX = x;
        // The 32 added here is taken off again by draw's lower culling test and by drawWind, which
        // recovers the given y as posY - 32.
        posY = y + 32;
        facing = 1;
        kind = objectType;
        spriteSheet = image;
        radiusX = 8;
        radiusY = 8;
        boundsW = 16;
        boundsH = 16;
        timer = 0;
        depthBias = 0;
        vulnerable = true;
        harmless = false;
        stationary = false;
        visible = true;
        step = 1;
        contactDamage = 2;
        state = 0;
        hitPoints = 1;
        knockbackTicks = 0;

        // The seed mixes the position product with one value from the freshly created generator.
        random = new Random();
        random.setSeed(posX * posY + random.nextInt());
        // % keeps the sign of nextInt, so the remainder is -3..3 and Math.abs maps it to 0..3; for
        // example, -7 % 4 is -3, which gives facing 3.
        facing = (byte) Math.abs(random.nextInt() % 4);
        windImage = null;
        // Defaults with step 2 and tier 1. draw shows two columns on the row picked by facing.
        if (kind == 0) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            step = 2;
            tier = 1;
        }
        // Cannot be hurt and does not move. draw cycles it through four 16-pixel columns with
        // frame >> 2.
        if (kind == 1) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            tier = 1;
        }
        // Two hit points and tier 2. draw uses two columns of row 0 and ignores facing.
        if (kind == 3) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 2;
            tier = 2;
        }
        // Defaults with tier 0. draw shows an 8-pixel-high strip lowered 4 pixels.
        if (kind == 4) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            tier = 0;
        }
        // Two hit points and tier 1, drawn like kind 0 on a facing row.
        if (kind == 5) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 2;
            tier = 1;
        }
        // Three hit points and tier 2, drawn on a facing row like kind 5.
        if (kind == 6) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 3;
            tier = 2;
        }
        // Differs from kind 0 only in step 3.
        if (kind == 7) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            step = 3;
            tier = 1;
        }
        // Four hit points and contact damage 4. draw exempts this kind from culling and draws each
        // slot at its own world position.
        if (kind == 8) {
            tier = 3;
            vulnerable = true;
            harmless = false;
            stationary = false;
            step = 2;
            contactDamage = 4;
            hitPoints = 4;
            // kind 8 keeps 22 chain entries, all starting at the origin with tag 3. draw only
            // walks slots, not chain.
            chain = new Vector();
            Slot point;
            for (int i = 0; i < 22; i++) {
                point=new Slot();
                point.posX = posX;
                point.posY = posY;
                point.tag = 3;
                chain.addElement(point);
            }
            // Index 0 of slots is tip, which draw paints as the small 6x6 piece. The last entry,
            // chain4 at the far left, gets the full 16x16 cell picked by facing.
            slots = new Vector();
            Slot tip = new Slot();
            Slot chain1 = new Slot();
            Slot chain2 = new Slot();
            Slot chain3 = new Slot();
            Slot chain4 = new Slot();
            tip.posX = posX;
            tip.posY = posY;
            tip.tag = 3;
            slots.addElement(tip);
            // Each following slot sits 12 pixels left of the one before. For posX 100 the five
            // slots start at x 100, 88, 76, 64 and 52, all on the same row.
            chain1.posX = tip.posX - 12;
            chain1.posY = tip.posY;
            chain1.tag = tip.tag;
            slots.addElement(chain1);
            chain2.posX = chain1.posX - 12;
            chain2.posY = chain1.posY;
            chain2.tag = chain1.tag;
            slots.addElement(chain2);
            chain3.posX = chain2.posX - 12;
            chain3.posY = chain2.posY;
            chain3.tag = chain2.tag;
            slots.addElement(chain3);
            chain4.posX = chain3.posX - 12;
            chain4.posY = chain3.posY;
            chain4.tag = chain3.tag;
            slots.addElement(chain4);

        }
        // Invulnerable and stationary, with its home spot recorded. draw paints one fixed 16x16
        // cell.
        if (kind == 9) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            homeX = posX;
            homeY = posY;
            contactDamage = 4;
        }
        // Four hit points and tier 2, with the home spot recorded. draw picks its row by facing.
        if (kind == 10) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            homeX = posX;
            homeY = posY;
            contactDamage = 2;
            hitPoints = 4;
            tier = 2;
        }
        // One hit point with its home spot recorded. draw has cells only for states 1 to 3, so
        // nothing is painted while state is 0.
        if (kind == 11) {
            vulnerable = true;
            harmless = false;
            stationary = true;
            homeX = posX;
            homeY = posY;
            contactDamage = 1;
            hitPoints = 1;
            tier = 1;
        }
        // Two hit points and tier 2, drawn on a facing row.
        if (kind == 12) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            homeX = posX;
            homeY = posY;
            contactDamage = 2;
            hitPoints = 2;
            tier = 2;
        }
        // offset 16 makes draw's raise -16 + 16 = 0 at first, so the moving cell starts on top of
        // the fixed base cell. step 0 replaces the default of 1.
        if (kind == 13) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            homeX = posX;
            homeY = posY;
            contactDamage = 1;
            hitPoints = 3;
            step = 0;
            offset = 16;
            tier = 1;
        }
        // Invulnerable and stationary. draw takes its column from facing, so the random facing
        // picks one of four looks.
        if (kind == 14) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            homeX = posX;
            homeY = posY;
            contactDamage = 2;
            hitPoints = 3;
            step = 1;
            tier = 0;
        }
        // A taller 16x26 box with radii 8 and 12, matching draw's 16x26 clip and 26-pixel rows.
        if (kind == 15) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            homeX = posX;
            homeY = posY;
            contactDamage = 4;
            hitPoints = 8;
            boundsW = 16;
            boundsH = 26;
            radiusX = 8;
            radiusY = 12;
            tier = 2;
        }
        // A 32x32 box with radius 16, matching draw's 32x32 cells. Once finished, draw moves in by
        // 16 to paint a 16x16 cell.
        if (kind == 16) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 10;
            boundsW = 32;
            boundsH = 32;
            contactDamage = 4;
            radiusX = 16;
            radiusY = 16;
            tier = 3;
        }
        // boundsW and boundsH are written twice and end at 20x20. draw rewrites the radii and
        // bounds from facing on every drawn call, so these hold only until the first draw.
        if (kind == 17) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 10;
            boundsW = 16;
            boundsH = 16;
            contactDamage = 4;
            radiusX = 20;
            radiusY = 20;
            step = 4;
            boundsW = 20;
            boundsH = 20;
            tier = 3;
        }
        // Starts with 10 hit points, above every threshold in draw, so it first shows the centre
        // cell plus all four side parts.
        if (kind == 18) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            hitPoints = 10;
            step = 2;
            boundsW = 32;
            boundsH = 32;
            contactDamage = 4;
            radiusX = 8;
            radiusY = 8;
            tier = 3;
        }
        // Exempt from draw's culling. homeY is set 24 below posY, and all four part lists get five
        // entries.
        if (kind == 20) {
            tier = 3;
            vulnerable = true;
            harmless = false;
            stationary = true;
            hitPoints = 10;
            step = 2;
            boundsW = 48;
            boundsH = 64;
            contactDamage = 4;
            radiusX = 24;
            radiusY = 32;
            homeX = posX;
            homeY = posY + 24;
            // The knockbackX and knockbackY speeds mirror each other from step, so with step 2 they are +2 and
            // -2.
            knockbackX = step;
            knockbackY = -step;
            slots = new Vector();
            tails = new Vector();
            bodies = new Vector();
            arms = new Vector();
            // Builds five entries in each of the four part lists, fanning out from the origin. For
            // body 2 the head starts at (posX-20, posY+12), the tail at (posX-16, posY+28), the
            // core at (posX-8, posY+4) and the limb at (posX-12, posY+16).
            for (int body = 0; body < 5; body++) {
                Slot head=new Slot();
                Slot tail=new Slot();
                Slot core=new Slot();
                Slot limb=new Slot();
                head.posX = posX - body * 10;
                head.posY = posY - body * 6 + 24;
                head.tag = 3;
                slots.addElement(head);
                tail.posX = posX - (body << 3);
                tail.posY = posY + (body << 1) + 24;
                tail.tag = 3;
                tails.addElement(tail);
                core.posX = posX - (body << 2);
                core.posY = posY + (body << 1);
                core.tag = 3;
                bodies.addElement(core);
                limb.posX = posX - body * 6;
                limb.posY = posY + (body << 3);
                limb.tag = 3;
                arms.addElement(limb);
            }

        }
        // swing comes from a second generator as nextInt % 100, so it can be any value in -99..99,
        // negative ones included.
        if (kind == 19) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            homeX = posX;
            homeY = posY;
            contactDamage = 1;
            hitPoints = 3;
            step = 0;
            state = 0;
            stateTicks = 0;
            Random delayRandom = new Random();
            delayRandom.setSeed(posX * posY + delayRandom.nextInt());
            swing = delayRandom.nextInt() % 100;
            tier = 2;
        }
        // posX and posY are shifted before homeX and homeY are taken, so home uses the shifted
        // spot. For example, a given (100, 60) becomes posY 92, then posX 60 and posY 42, which
        // gives homeX 60 and homeY 142.
        if (kind == 21) {
            vulnerable = true;
            harmless = false;
            stationary = true;
            hitPoints = 20;
            step = 2;
            boundsW = 55;
            boundsH = 90;
            radiusX = 25;
            radiusY = 45;
            posY -= 50;
            posX -= 40;
            depthBias = 80;
            contactDamage = 10;
            homeX = posX;
            homeY = posY + 100;
            // Starts hidden and not vulnerable. The draw branch for 21 shows nothing until visible
            // is set.
            visible = false;
            vulnerable = false;
            state = 0;
            stateTicks = 0;
            tier = 3;
        }
        // Fifty hit points but invulnerable at the start, with swing 50 and direction 0 as
        // starting values. draw paints nothing for this kind until state leaves 0.
        if (kind == 22) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            hitPoints = 50;
            step = 10;
            state = 0;
            stateTicks = 0;
            swing = 50;
            boundsW = 21;
            boundsH = 37;
            radiusX = 10;
            radiusY = 18;
            contactDamage = 5;
            visible = true;
            // stateTicks is already 0 above; both writes leave the same value.
            stateTicks = 0;
            tier = 3;
            direction = 0;
        }
        // The facing of 1 replaces the random one. draw has cells for this kind only under facing
        // 1 and 3.
        if (kind == 23) {
            vulnerable = true;
            harmless = false;
            stationary = true;
            contactDamage = 4;
            state = 0;
            hitPoints = 50;
            boundsW = 35;
            boundsH = 43;
            radiusX = 17;
            radiusY = 21;
            facing = 1;
        }
        // facing 2 replaces the random one and direction starts at 0.
        if (kind == 24) {
            vulnerable = true;
            harmless = false;
            stationary = true;
            contactDamage = 4;
            state = 0;
            hitPoints = 40;
            boundsW = 56;
            boundsH = 48;
            radiusX = 27;
            radiusY = 24;
            facing = 2;
            // kind 24 ignores the passed y and always uses row 50.
            posY = 50;
            direction = 0;
        }
        // A large 72x72 box, while radiusX and radiusY stay at the default 8, which the culling
        // test in draw uses. facing 0 sets the starting direction of the part layout in draw.
        if (kind == 25) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 4;
            state = 0;
            hitPoints = 40;
            boundsW = 72;
            boundsH = 72;
            direction = 0;
            facing = 0;
            step = 4;
        }
        // Four hit points and facing 0. draw uses two 16-pixel rows shared between pairs of
        // facings.
        if (kind == 26) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 2;
            state = 0;
            hitPoints = 4;
            direction = 0;
            facing = 0;
        }
        // A 32x32 box with radius 16 and facing 0. draw cycles three cells per facing with frame /
        // 5.
        if (kind == 27) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 2;
            state = 0;
            hitPoints = 12;
            direction = 0;
            facing = 0;
            radiusX = 16;
            radiusY = 16;
            boundsW = 32;
            boundsH = 32;
        }
        // The six positions start at 2..7 with every step at +1, so in draw's state 5 the nodes
        // reach the upper end at different times and sway out of step. Node 0 first reaches 10
        // after eight draws, and node 4 after four.
        if (kind == 28) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            facing = 0;
            contactDamage = 2;
            state = 0;
            hitPoints = 24;
            facing = 0;
            radiusX = 16;
            radiusY = 16;
            boundsW = 32;
            boundsH = 32;
            direction = 1;
            swing = 0;
            positions = new int[6];
            steps = new int[6];
            positions[0] = 2;
            positions[1] = 3;
            positions[2] = 4;
            positions[3] = 5;
            positions[4] = 6;
            positions[5] = 7;
            steps[0] = 1;
            steps[1] = 1;
            steps[2] = 1;
            steps[3] = 1;
            steps[4] = 1;
            steps[5] = 1;
        }
        // Uses the same six-node arrays as kind 28, with a 64x64 box and 58 hit points.
        if (kind == 29) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            facing = 0;
            contactDamage = 2;
            state = 0;
            hitPoints = 58;
            facing = 0;
            radiusX = 32;
            radiusY = 32;
            boundsW = 64;
            boundsH = 64;
            direction = 1;
            swing = 0;
            positions = new int[6];
            steps = new int[6];
            positions[0] = 2;
            positions[1] = 3;
            positions[2] = 4;
            positions[3] = 5;
            positions[4] = 6;
            positions[5] = 7;
            steps[0] = 1;
            steps[1] = 1;
            steps[2] = 1;
            steps[3] = 1;
            steps[4] = 1;
            steps[5] = 1;
            // Only kind 29 allocates particles. drawWind relies on this list existing.
            particles = new Vector();
        }
        // Kinds 30 and 31 share one draw branch and start with facing 0 and 32 hit points.
        if (kind == 30) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 2;
            step = 4;
            state = 0;
            hitPoints = 32;
            direction = 0;
            facing = 0;
            radiusX = 10;
            radiusY = 10;
            boundsW = 20;
            boundsH = 20;
            // kind 30 and 31 differ only in the sign of spin.
            spin = -1;
        }
        if (kind == 31) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 2;
            step = 4;
            state = 0;
            hitPoints = 32;
            direction = 0;
            facing = 0;
            radiusX = 10;
            radiusY = 10;
            boundsW = 20;
            boundsH = 20;
            spin = 1;
        }
        // stateTicks starts at 30 here and at 100 for kind 33. Neither of their draw branches
        // reads stateTicks.
        if (kind == 32) {
            vulnerable = false;
            harmless = true;
            stationary = false;
            contactDamage = 4;
            step = 4;
            state = 0;
            hitPoints = 8;
            direction = 0;
            facing = 0;
            radiusX = 8;
            radiusY = 9;
            boundsW = 16;
            boundsH = 18;
            stateTicks = 30;
        }
        if (kind == 33) {
            vulnerable = false;
            harmless = true;
            stationary = false;
            contactDamage = 4;
            step = 4;
            state = 0;
            hitPoints = 2;
            direction = 0;
            facing = 0;
            radiusX = 8;
            radiusY = 8;
            boundsW = 16;
            boundsH = 16;
            stateTicks = 100;
        }
        // Only flags and a 64x64 box are set. draw steps through three 24-pixel columns.
        if (kind == 34) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusX = 32;
            radiusY = 32;
            boundsW = 64;
            boundsH = 64;
        }
        // A 44x40 box, while draw uses 44x36 cells on a facing row.
        if (kind == 35) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 4;
            step = 1;
            state = 0;
            hitPoints = 16;
            radiusX = 22;
            radiusY = 22;
            boundsW = 44;
            boundsH = 40;
        }
        // offset 100 is the countdown that draw runs in state 1. anchorX and anchorY keep the
        // given spot before posY is raised below.
        if (kind == 36) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            tier = 0;
            contactDamage = 4;
            boundsW = 23;
            boundsH = 30;
            radiusX = 11;
            radiusY = 15;
            offset = 100;
            anchorX = posX;
            anchorY = posY;
            Random growth = new Random();
            growth.setSeed(posX * posY + growth.nextInt());
            // abs(nextInt % 30) is 0..29, and << 2 makes it 0..116, so the object starts 100 to
            // 216 pixels above its anchor. For example, 7 gives 100 + 28 = 128.
            posY -= 100 + (Math.abs(growth.nextInt()% 30)<< 2);
            state = 0;
        }
        // 128 hit points, with homeY 24 below posY as for kind 20.
        if (kind == 37) {
            vulnerable = true;
            harmless = false;
            stationary = false;
            contactDamage = 4;
            step = 1;
            state = 0;
            hitPoints = 128;
            radiusX = 22;
            radiusY = 22;
            boundsW = 44;
            boundsH = 40;
            homeX = posX;
            homeY = posY + 24;
        }
        // Invulnerable and stationary, with a flat 48x16 box and contact damage 10.
        if (kind == 38) {
            vulnerable = false;
            harmless = false;
            stationary = true;
            contactDamage = 10;
            step = 1;
            state = 0;
            hitPoints = 8;
            radiusX = 24;
            radiusY = 8;
            boundsW = 48;
            boundsH = 16;
        }
        // Kinds 128 to 131 only add 4 to the default radiusY, giving 12.
        if (kind == 128) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY += 4;
        }
        if (kind == 129) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY += 4;
        }
        if (kind == 130) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY += 4;
        }
        if (kind == 131) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY += 4;
        }
        // The anchor starts at (200, 210), inside the ranges draw keeps it in: 150..250 for x and
        // 200..230 for y.
        if (kind == 132) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY = 16;
            radiusX = 12;
            boundsH = 32;
            boundsW = 24;
            anchorX = 200;
            anchorY = 210;
            // stateTicks and swing are the signs of the anchor's x and y drift, and draw flips them at
            // the range edges.
            stateTicks = -1;
            swing = 1;
        }
        // Starts with an empty slots list and depthBias 8. facing 1 makes draw use the second
        // 28-pixel row.
        if (kind == 133) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY = 14;
            radiusX = 13;
            boundsH = 28;
            boundsW = 16;
            facing = 1;
            slots = new Vector();
            depthBias = 8;
        }
        // Same as kind 133, plus stateTicks set to 0. draw uses a single row for this kind.
        if (kind == 134) {
            vulnerable = false;
            harmless = true;
            stationary = true;
            radiusY = 14;
            radiusX = 13;
            boundsH = 28;
            boundsW = 16;
            facing = 1;
            slots = new Vector();
            depthBias = 8;
            stateTicks = 0;
        }
        // Keeps the default box. draw picks its column from state.
        if (kind == 135) {
            vulnerable = false;
            harmless = true;
            stationary = true;
        }
    }

    /**
     * Draws the object for a view whose top-left world corner is (viewX, viewY). viewWidth and
     * viewHeight are added to those to form the far edges used for culling. Each call also advances
     * frame, timer and shotDelay through advanceFrame, even when the object is culled by the blink
     * test.
     */
    final void draw(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight) {
        int index;
        Slot slot;
        // skip objects outside the visible area, except the large multi-part ones
        if (viewWidth + viewX < posX && kind != 8 && kind != 20 && kind != 21) {
            return;
        }
        // With viewX 100 and radiusX 8, posX 84 gives 84 + 16 = 100, which is not below 100, so
        // the object is kept, while posX 83 is culled.
        if (posX + radiusX + radiusX < viewX && kind != 8 && kind != 20 && kind != 21) {
            return;
        }
        if (viewHeight + viewY < posY && kind != 8 && kind != 20 && kind != 21) {
            return;
        }
        // The 32 subtracted here cancels the 32 the constructor added to posY, so the top edge is
        // judged from the given y.
        if (posY + radiusY + radiusY - 32 < viewY && kind != 8 && kind != 20 && kind != 21) {
            return;
        }
        // blink while the timer is running
        if (timer % 3 == 1 && state != 20 && kind != 29) {
            // advanceFrame still runs here, so the countdown goes on. From timer 7, the calls see
            // 7 (hidden), 6, 5, 4 (hidden) and 3, so one call in three is hidden until timer
            // reaches 0.
            advanceFrame();
            return;
        }
        advanceFrame();
        // Drops whatever translation the caller or an earlier draw left and puts the origin at
        // this object's screen spot, so each branch below works in object-local pixels. Branches
        // that paint several parts repeat this reset to return to a known origin.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(posX - viewX, posY - viewY);
        // setClip replaces any previous clip, and clipRect then intersects it with the same
        // rectangle. Branches that never set a clip, such as kinds 0 to 3, inherit this 16x16
        // window.
        g.setClip(0, 0, 16, 16);
        g.clipRect(0, 0, 16, 16);
        if (!finished) {
            if (kind == 0) {
                // frame runs 0..15, so frame >> 3 is 0 or 1. That gives a two-column animation,
                // with facing choosing the 16-pixel row.
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
            }
            // frame >> 2 runs 0..3, so kind 1 cycles through four columns, each shown for four
            // calls.
            if (kind == 1) {
                g.drawImage(spriteSheet, -16 * (frame >> 2), 0, 0);
            }
            // Kinds 2 and 3 show two columns of row 0 whatever the facing.
            if (kind == 2) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), 0, 0);
            }
            if (kind == 3) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), 0, 0);
            }
            // Moved 4 down and clipped to 16x8. frame >> 3 picks one of two 8-pixel rows, so the
            // look changes every eight calls.
            if (kind == 4) {
                g.translate(0, 4);
                g.setClip(0, 0, 16, 8);
                g.clipRect(0, 0, 16, 8);
                g.drawImage(spriteSheet, 0, -8 * (frame >> 3), 0);
            }
            if (kind == 5) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
            }
            if (kind == 6) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
            }
            if (kind == 7) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
            }
            // Each slot is painted at its own world spot by resetting the translation. Because
            // kind 8 skips culling, this loop runs for all five slots on every call that is not
            // hidden by the timer test.
            if (kind == 8) {
                for (index = 0; index < slots.size(); index++) {
                    slot = (Slot) slots.elementAt(index);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(slot.posX - viewX, slot.posY - viewY);
                    // The last slot is drawn as a full 16x16 cell whose quadrant is chosen by
                    // facing. The first is a small 6x6 piece centred by the 7,7 shift, and the
                    // rest are 12x12 pieces offset by 2.
                    if (index == slots.size() - 1) {
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        if (facing == 0) {
                            g.drawImage(spriteSheet, 0, 0, 0);
                        }
                        if (facing == 1) {
                            g.drawImage(spriteSheet, -16, 0, 0);
                        }
                        if (facing == 2) {
                            g.drawImage(spriteSheet, 0, -16, 0);
                        }
                        if (facing == 3) {
                            g.drawImage(spriteSheet, -16, -16, 0);
                        }
                    } else if (index == 0) {
                        g.translate(7, 7);
                        g.setClip(0, 0, 6, 6);
                        g.clipRect(0, 0, 6, 6);
                        g.drawImage(spriteSheet, -12, -32, 0);
                    } else {
                        g.translate(2, 2);
                        g.setClip(0, 0, 12, 12);
                        g.clipRect(0, 0, 12, 12);
                        g.drawImage(spriteSheet, 0, -32, 0);
                    }
                }

            }
            if (kind == 9) {
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                g.drawImage(spriteSheet, 0, 0, 0);

            }
            // Drawn like kinds 5 to 7, with two columns on the row picked by facing.
            if (kind == 10) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);

            }
            if (kind == 11) {
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                // State 1 shows one still cell at row 32. State 0 and any state above 3 paint
                // nothing.
                if (state == 1) {
                    g.drawImage(spriteSheet, 0, -32, 0);
                }
                if (state == 2) {
                    g.drawImage(spriteSheet, -16, -32, 0);
                    // The second cell is raised by offset, and the translation is undone
                    // afterwards, so nothing later in the branch sees the shift.
                    g.translate(0, -offset);
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    // Unary minus binds before the shift, so this is (-(facing >> 1)) << 4, that
                    // is 0 for variants 0..1 and -16 for 2..3.
                    g.drawImage(spriteSheet, 0, -(facing >> 1) << 4, 0);
                    g.translate(0, offset);
                }
                if (state == 3) {
                    // Same precedence as the line above: the column is 0 or -16 by frame >> 3, and
                    // the row is 0 or -16 by facing >> 1.
                    g.drawImage(spriteSheet, -(frame >> 3) << 4, -(facing >> 1) << 4, 0);
                }
            }
            if (kind == 12) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);

            }
            // Both arms of the raise below equal -16 + |offset|, so offset 4 and offset -4 both
            // lift the moving cell 12 pixels relative to the fixed base drawn first.
            if (kind == 13) {
                g.drawImage(spriteSheet, 0, -64, 0);
                if (offset > 0) {
                    g.translate(0, -16 + offset);
                } else {
                    g.translate(0, -16 - offset);
                }
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);

            }
            // facing picks the column, and the row is always 0, so this kind does not animate with
            // frame.
            if (kind == 14) {
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                g.drawImage(spriteSheet, -16 * facing, 0, 0);

            }
            // Rows are 26 pixels tall to match the 16x26 box set in the constructor.
            if (kind == 15) {
                g.setClip(0, 0, 16, 26);
                g.clipRect(0, 0, 16, 26);
                g.drawImage(spriteSheet, -16 * (frame >> 3), -26 * facing, 0);

            }
            // Two 32-pixel columns stepped by frame >> 3, all on row 0.
            if (kind == 16) {
                g.setClip(0, 0, 32, 32);
                g.clipRect(0, 0, 32, 32);
                g.drawImage(spriteSheet, -32 * (frame >> 3), 0, 0);

            }
            if (kind == 17) {
                Random flicker = new Random();
                // The seed depends only on frame, so the small flicker of the three 15x15 pieces
                // repeats the same way for each frame value. jitterX and jitterY each fall in -1..1
                // because % keeps the sign.
                flicker.setSeed(frame * 3456);
                int jitterX = flicker.nextInt() % 2;
                int jitterY = flicker.nextInt() % 2;
                // Facing 0 paints three small 15x15 pieces stepped down the left side, then the
                // 23x45 body from a reset origin. The radii are set to 20 on entry and replaced by
                // 12 and 22 after drawing, so after the call the box matches the upright body.
                if (facing == 0) {
                    radiusX = 20;
                    radiusY = 20;
                    boundsW = 20;
                    boundsH = 20;
                    g.translate(-8, 0);
                    g.translate(0, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, jitterX * -15, -85, 0);
                    g.translate(0, 8);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet,-15-jitterY*15, -85, 0);
                    g.translate(0-(jitterX<<1), 8-(jitterY<<1));
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, -30, -85, 0);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-8, 0);
                    g.setClip(0, 0, 23, 45);
                    g.clipRect(0, 0, 23, 45);
                    g.drawImage(spriteSheet, -23 * (frame >> 3), 0, 0);
                    radiusX = 12;
                    radiusY = 22;
                    boundsW = 23;
                    boundsH = 40;
                }
                // Facing 1 steps its pieces leftward and uses the flat 44x20 body, leaving radii
                // 22 and 10 and bounds 44x20.
                if (facing == 1) {
                    g.translate(0, -8);
                    g.translate(0, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, jitterX * -15, -85, 0);
                    g.translate(-8, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet,-15-jitterY*15, -85, 0);
                    g.translate(-8-jitterX*jitterX, -jitterY<<1);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, -30, -85, 0);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(0, -8);
                    g.setClip(0, 0, 44, 20);
                    g.clipRect(0, 0, 44, 20);
                    // frame >> 3 picks between the body rows at y 45 and y 65 of the sheet.
                    g.drawImage(spriteSheet, -44, -45 - 20 * (frame >> 3), 0);
                    radiusX = 22;
                    radiusY = 10;
                    boundsW = 44;
                    boundsH = 20;
                }
                // Lays out like facing 0, with the pieces stepped upward and the body taken 46
                // pixels, two columns, further right on the sheet.
                if (facing == 2) {
                    g.translate(-8, 0);
                    g.translate(0, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, jitterX * -15, -85, 0);
                    g.translate(0, -8);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet,-15-jitterY*15, -85, 0);
                    g.translate(0-(jitterX*jitterX), -8-(jitterY<<1));
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, -30, -85, 0);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-8, 0);
                    g.setClip(0, 0, 23, 45);
                    g.clipRect(0, 0, 23, 45);
                    g.drawImage(spriteSheet, -23 * (frame >> 3) - 46, 0, 0);
                    radiusX = 12;
                    radiusY = 22;
                    boundsW = 23;
                    boundsH = 40;
                }
                // The pieces start 35 to the right and step right. The body comes from x 0 of the
                // flat rows, where facing 1 uses x 44.
                if (facing == 3) {
                    g.translate(0, -8);
                    g.translate(35, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, jitterX * -15, -85, 0);
                    g.translate(8, 0);
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet,-15-jitterY*15, -85, 0);
                    g.translate(8-jitterX*jitterX, 0-(jitterY<<1));
                    g.setClip(0, 0, 15, 15);
                    g.clipRect(0, 0, 15, 15);
                    g.drawImage(spriteSheet, -30, -85, 0);

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(0, -8);
                    g.setClip(0, 0, 44, 20);
                    g.clipRect(0, 0, 44, 20);
                    g.drawImage(spriteSheet, 0, -45 - 20 * (frame >> 3), 0);
                    radiusX = 22;
                    radiusY = 10;
                    boundsW = 44;
                    boundsH = 20;
                }
                // kind 17 advances frame once more here, on top of advanceFrame, so its animation
                // runs twice as fast.
                frame++;
            }
            if (kind == 18) {
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                g.drawImage(spriteSheet, 0, 0, 0);

                // More parts appear as hitPoints grows: one above 1, two above 3, three above 5 and
                // four above 7, each 12 pixels to a different side.
                if (hitPoints > 1) {
                    g.translate(12, 0);
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    // -16 + 16 * (frame >> 3) moves from sheet x 16 to x 0 at frame 8, the
                    // opposite direction to the left part's column change below.
                    g.drawImage(spriteSheet, -16 + 16 * (frame >> 3), -32, 0);
                    g.translate(-12, 0);
                }
                if (hitPoints > 3) {
                    g.translate(-12, 0);
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    g.drawImage(spriteSheet, -16 * (frame >> 3), -16, 0);
                    g.translate(12, 0);
                }
                if (hitPoints > 5) {
                    g.translate(0, -12);
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    g.drawImage(spriteSheet, -32, -32 + 16 * (frame >> 3), 0);
                    g.translate(0, 12);
                }
                if (hitPoints > 7) {
                    g.translate(0, 12);
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    g.drawImage(spriteSheet, -16 - 16 * (frame >> 3), 0, 0);
                }
            }
            // State 0 and any state above 2 paint nothing. State 1 paints only on even frames, so
            // it blinks; state 2 paints on every call.
            if (kind == 19) {
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
                if (state != 0) {
                    if (state == 1 && frame % 2 == 0) {
                        g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
                    }
                    if (state == 2) {
                        g.drawImage(spriteSheet, -16 * (frame >> 3), -16 * facing, 0);
                    }
                }
            }
            // Exempt from culling. Tags start at 3 in the constructor, so the last head and tail
            // show their normal cell unless a negative tag is set on them.
            if (kind == 20) {
                for (index = 0; index < slots.size(); index++) {
                    slot = (Slot) slots.elementAt(index);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(slot.posX - viewX, slot.posY - viewY);

                    // Every slot but the last is a small 16x16 piece. The last one draws a larger
                    // cell, and while its tag is negative it shows the alternate cell and counts
                    // tag up by one per draw until it reaches 0.
                    if (index < slots.size() - 1) {
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, -48, -50, 0);
                    } else if (slot.tag < 0) {
                        slot.tag++;
                        g.setClip(0, 0, 33, 26);
                        g.clipRect(0, 0, 33, 26);
                        g.drawImage(spriteSheet, -47, 0, 0);
                    } else {
                        g.setClip(0, 0, 33, 24);
                        g.clipRect(0, 0, 33, 24);
                        g.drawImage(spriteSheet, -47, -26, 0);
                    }
                }
                // Tails follow the same rule as slots: only the last tail uses the large cell and
                // the negative-tag countdown.
                for (index = 0; index < tails.size(); index++) {
                    slot = (Slot) tails.elementAt(index);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(slot.posX - viewX, slot.posY - viewY);
                    if (index < tails.size() - 1) {
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, -48, -50, 0);
                    } else if (slot.tag < 0) {
                        slot.tag++;
                        g.setClip(0, 0, 33, 26);
                        g.clipRect(0, 0, 33, 26);
                        g.drawImage(spriteSheet, -47, 0, 0);
                    } else {
                        g.setClip(0, 0, 33, 24);
                        g.clipRect(0, 0, 33, 24);
                        g.drawImage(spriteSheet, -47, -26, 0);
                    }
                }
                // The 47x64 main cell is painted last at posX/posY, over any parts that reach it.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                g.setClip(0, 0, 47, 64);
                g.clipRect(0, 0, 47, 64);
                g.drawImage(spriteSheet, 0, 0, 0);
            }
            if (kind == 21) {
                if (visible) {
                    // State 1 shows only on even stateTicks values. State 2 switches cell at stateTicks 70
                    // and again at 75.
                    if (state == 1 && stateTicks % 2 == 0) {
                        g.setClip(0, 0, 56, 90);
                        g.clipRect(0, 0, 56, 90);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                    if (state == 2) {
                        if (stateTicks < 70) {
                            g.setClip(0, 0, 56, 90);
                            g.clipRect(0, 0, 56, 90);
                            g.drawImage(spriteSheet, 0, 0, 0);
                        }
                        if (stateTicks >= 70 && stateTicks < 75) {
                            g.setClip(0, 0, 49, 60);
                            g.clipRect(0, 0, 49, 60);
                            g.drawImage(spriteSheet, -56, -58, 0);
                        }
                        if (stateTicks >= 75) {
                            g.setClip(0, 0, 68, 59);
                            g.clipRect(0, 0, 68, 59);
                            g.drawImage(spriteSheet, -56, 0, 0);
                        }
                    }
                }
            }
            if (kind == 22) {
                if (state == 0) {
                    // State 0 draws nothing for kind 22. Only variants 1 and 3 have cells; other
                    // variants draw nothing.
                    return;
                }
                // State 1 paints only on even frames, so the cell blinks on alternate calls.
                if (state == 1 && frame % 2 == 0) {
                    if (facing == 1) {
                        g.translate(0, 0);
                        g.setClip(0, 0, 22, 36);
                        g.clipRect(0, 0, 22, 36);
                        g.drawImage(spriteSheet, -80, 0, 0);
                    }
                    if (facing == 3) {
                        g.translate(0, 0);
                        g.setClip(0, 0, 21, 36);
                        g.clipRect(0, 0, 21, 36);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                }
                if (state == 2) {
                    if (facing == 1) {
                        g.translate(0, 0);
                        g.setClip(0, 0, 28, 36);
                        g.clipRect(0, 0, 28, 36);
                        g.drawImage(spriteSheet, -50, 0, 0);
                    }
                    if (facing == 3) {
                        g.translate(0, 0);
                        g.setClip(0, 0, 21, 36);
                        g.clipRect(0, 0, 21, 36);
                        g.drawImage(spriteSheet, -21, 0, 0);
                    }
                }
                // frame >> 3 < 1 means frames 0..7. The first half of the cycle shows the state 1
                // cell and the second half the state 2 cell, for either facing.
                if (state == 3) {
                    if (facing == 1) {
                        if (frame >> 3 < 1) {
                            g.translate(0, 0);
                            g.setClip(0, 0, 22, 36);
                            g.clipRect(0, 0, 22, 36);
                            g.drawImage(spriteSheet, -80, 0, 0);
                        } else {
                            g.translate(0, 0);
                            g.setClip(0, 0, 28, 36);
                            g.clipRect(0, 0, 28, 36);
                            g.drawImage(spriteSheet, -50, 0, 0);
                        }
                    }
                    if (facing == 3) {
                        if (frame >> 3 < 1) {
                            g.translate(0, 0);
                            g.setClip(0, 0, 21, 36);
                            g.clipRect(0, 0, 21, 36);
                            g.drawImage(spriteSheet, 0, 0, 0);
                        } else {
                            g.translate(0, 0);
                            g.setClip(0, 0, 21, 36);
                            g.clipRect(0, 0, 21, 36);
                            g.drawImage(spriteSheet, -21, 0, 0);
                        }
                    }
                }
            }
            // Resets to the same origin set before the branches, since only the clip has changed
            // since then.
            if (kind == 23) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // States 0, 1, 3, 5, 10 and 11 share the shorter body; states 1 and 3 skip odd
                // frames, so they blink.
                if (state == 0 || state == 11 || state == 10 || state == 1 || state == 3 || state == 5) {
                    if ((state == 1 || state == 3) && frame % 2 == 1) {
                        return;
                    }
                    if (facing == 1) {
                        // A 27x7 piece is painted at (7, 47) first. The translation then returns
                        // to x 0 and to y 0 or 1 by frame >> 3, so the 35x42 body above it bobs
                        // one pixel every eight calls.
                        g.translate(7, 47);
                        g.setClip(0, 0, 27, 7);
                        g.clipRect(0, 0, 27, 7);
                        g.drawImage(spriteSheet, 0, -107, 0);
                        g.translate(-7, -47 + (frame >> 3));
                        g.setClip(0, 0, 35, 42);
                        g.clipRect(0, 0, 35, 42);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                    if (facing == 3) {
                        g.translate(7, 47);
                        g.setClip(0, 0, 27, 7);
                        g.clipRect(0, 0, 27, 7);
                        g.drawImage(spriteSheet, 0, -107, 0);
                        g.translate(-7, -47 + (frame >> 3));
                        g.setClip(0, 0, 35, 42);
                        g.clipRect(0, 0, 35, 42);
                        g.drawImage(spriteSheet, -35, 0, 0);
                    }
                }
                // The net origin for the 34x64 body is y -22 + (frame >> 3), 22 pixels higher than
                // in the group above, which matches this cell being 22 pixels taller.
                if (state == 2 || state == 4 || state == 6) {
                    if (facing == 1) {
                        g.translate(7, 47);
                        g.setClip(0, 0, 27, 7);
                        g.clipRect(0, 0, 27, 7);
                        g.drawImage(spriteSheet, 0, -107, 0);
                        g.translate(-7, -69 + (frame >> 3));
                        g.setClip(0, 0, 34, 64);
                        g.clipRect(0, 0, 34, 64);
                        g.drawImage(spriteSheet, 0, -43, 0);
                    }
                    if (facing == 3) {
                        if (state == 2) {
                            // Only facing 3 in state 2 is shifted 30 to the right.
                            g.translate(30, 0);
                        }
                        g.translate(7, 47);
                        g.setClip(0, 0, 27, 7);
                        g.clipRect(0, 0, 27, 7);
                        g.drawImage(spriteSheet, 0, -107, 0);
                        g.translate(-7, -69 + (frame >> 3));
                        g.setClip(0, 0, 34, 64);
                        g.clipRect(0, 0, 34, 64);
                        g.drawImage(spriteSheet, -34, -43, 0);
                    }
                }
                // (frame >> 2) % 2 switches between sheet rows 0 and 40 every four calls.
                if (state == 7) {
                    g.setClip(0, 0, 38, 40);
                    g.clipRect(0, 0, 38, 40);
                    g.drawImage(spriteSheet, -70, -40 * ((frame >> 2) % 2), 0);
                }
                // State 8 skips odd frames, so its single cell blinks.
                if (state == 8) {
                    if (frame % 2 == 1) {
                        return;
                    }
                    g.setClip(0, 0, 38, 40);
                    g.clipRect(0, 0, 38, 40);
                    g.drawImage(spriteSheet, -70, -80, 0);
                }
            }
            if (kind == 24) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // State 0 paints a 36x14 piece at (9, 38) and then the 56x48 body at the origin
                // over it.
                if (state == 0) {
                    g.translate(9, 38);
                    g.setClip(0, 0, 36, 14);
                    g.clipRect(0, 0, 36, 14);
                    g.drawImage(spriteSheet, -1, -152, 0);
                    g.translate(-9, -38);
                    g.setClip(0, 0, 56, 48);
                    g.clipRect(0, 0, 56, 48);
                    g.drawImage(spriteSheet, 0, 0, 0);

                }
                // States 3 and 6 paint only the 36x14 piece at (9, 40). States 1, 4 and 7 add a
                // body whose top is raised by frame >> 3, since the second translation nets to (0,
                // -(frame >> 3)).
                if (state == 1 || state == 3 || state == 4 || state == 7 || state == 6) {
                    g.translate(9, 40);
                    g.setClip(0, 0, 36, 14);
                    g.clipRect(0, 0, 36, 14);
                    g.drawImage(spriteSheet, -1, -152, 0);
                    if (state == 1) {
                        g.translate(-9, -40 - (frame >> 3));
                        g.setClip(0, 0, 47, 46);
                        g.clipRect(0, 0, 47, 46);
                        g.drawImage(spriteSheet, -57, -1, 0);
                    }
                    if (state == 4 || state == 7) {
                        g.translate(-9, -40 - (frame >> 3));
                        g.setClip(0, 0, 51, 48);
                        g.clipRect(0, 0, 51, 48);
                        g.drawImage(spriteSheet, -105, 0, 0);
                    }
                }
                // States 2 and 5 paint one 43x48 cell at the origin with no lower piece.
                if (state == 2 || state == 5) {
                    g.setClip(0, 0, 43, 48);
                    g.clipRect(0, 0, 43, 48);
                    g.drawImage(spriteSheet, -157, 0, 0);
                }
                // Odd frames paint nothing. Otherwise the lower piece sits at (9, 50), and the two
                // later translations add up to (0, -10) for the 51x64 cell.
                if (state == 8) {
                    if (frame % 2 == 1) {
                        return;
                    }
                    g.translate(9, 50);
                    g.setClip(0, 0, 36, 14);
                    g.clipRect(0, 0, 36, 14);
                    g.drawImage(spriteSheet, -1, -152, 0);
                    g.translate(0, -10);
                    g.translate(-9, -50);
                    g.setClip(0, 0, 51, 64);
                    g.clipRect(0, 0, 51, 64);
                    g.drawImage(spriteSheet, -114, -49, 0);

                }
                // The lower piece sits at (9, 50) and the 54x57 cell at the origin.
                if (state == 9) {
                    g.translate(9, 50);
                    g.setClip(0, 0, 36, 14);
                    g.clipRect(0, 0, 36, 14);
                    g.drawImage(spriteSheet, -1, -152, 0);
                    g.translate(-9, -50);
                    g.setClip(0, 0, 54, 57);
                    g.clipRect(0, 0, 54, 57);
                    g.drawImage(spriteSheet, -112, -114, 0);
                }
                // The second 28x69 cell sits 48 to the right of the first, so the two form one
                // wide picture.
                if (state == 10) {
                    g.translate(9, 50);
                    g.setClip(0, 0, 36, 14);
                    g.clipRect(0, 0, 36, 14);
                    g.drawImage(spriteSheet, -1, -152, 0);
                    g.translate(-9, -50);
                    g.setClip(0, 0, 48, 69);
                    g.clipRect(0, 0, 48, 69);
                    g.drawImage(spriteSheet, -167, -70, 0);
                    g.translate(48, 0);
                    g.setClip(0, 0, 28, 69);
                    g.clipRect(0, 0, 28, 69);
                    g.drawImage(spriteSheet, -201, 0, 0);
                }
                // In state 20 this object is exempt from the hiding test at the top, and instead
                // swaps between two cells by timer parity; for example, timer 5 after advanceFrame
                // shows the cell at x 57.
                if (state == 20) {
                    if (timer % 2 == 1) {
                        g.setClip(0, 0, 56, 53);
                        g.clipRect(0, 0, 56, 53);
                        g.drawImage(spriteSheet, -57, -49, 0);

                    } else {
                        g.setClip(0, 0, 56, 53);
                        g.clipRect(0, 0, 56, 53);
                        g.drawImage(spriteSheet, 0, -49, 0);

                    }
                }
                // frame % 3 == 1, that is frames 1, 4, 7, 10 and 13, shows the cell at x 0; other
                // frames show the cell at x 56.
                if (state == 21) {
                    if (frame % 3 != 1) {
                        g.setClip(0, 0, 55, 48);
                        g.clipRect(0, 0, 55, 48);
                        g.drawImage(spriteSheet, -56, -103, 0);
                    }
                    else {
                        g.setClip(0, 0, 55, 48);
                        g.clipRect(0, 0, 55, 48);
                        g.drawImage(spriteSheet, 0, -103, 0);
                    }
                }
            }
            if (kind == 25) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                g.translate(0, 0);
                g.setClip(0, 0, 38, 33);
                g.clipRect(0, 0, 38, 33);
                // facing picks one of four directions for the part shifts: up, left, down or
                // right by 16 pixels.
                int shiftX = 0;
                int shiftY = 0;
                if (facing == 0) {
                    shiftX = 0;
                    shiftY = -16;
                }
                if (facing == 1) {
                    shiftX = -16;
                    shiftY = 0;
                }
                if (facing == 2) {
                    shiftX = 0;
                    shiftY = 16;
                }
                if (facing == 3) {
                    shiftX = 16;
                    shiftY = 0;
                }
                // This is the first of four 38x33 corner parts. The transform argument of
                // drawRegion follows MIDP's Sprite values, where 0 is none and the later parts use
                // 5, 6 and 3 for turns of 90, 270 and 180 degrees. This part is pushed by the
                // facing shift during frames 4 to 9.
                g.translate(32, 32);
                if (frame > 3 && frame < 10) {
                    g.translate(shiftX, shiftY);
                }
                g.setClip(0, 0, 38, 33);
                g.clipRect(0, 0, 38, 33);
                g.drawRegion(spriteSheet, 64, 0, 38, 33, 0, 0, 0, 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // Frames 2 to 4 push the part at (0, 32), which is turned 90 degrees into a 33x38
                // cell.
                if (frame > 1 && frame < 5) {
                    g.translate(shiftX, shiftY);
                }
                g.translate(0, 32);
                g.setClip(0, 0, 33, 38);
                g.clipRect(0, 0, 33, 38);
                g.drawRegion(spriteSheet, 64, 0, 38, 33, 5, 0, 0, 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // Frames 8 to 11 push the part at (32, 0), turned 270 degrees.
                if (frame > 7 && frame < 12) {
                    g.translate(shiftX, shiftY);
                }
                g.translate(32, 0);
                g.setClip(0, 0, 38, 33);
                g.clipRect(0, 0, 38, 33);
                g.drawRegion(spriteSheet, 64, 0, 38, 33, 6, 0, 0, 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // Frames 9 to 14 push the part at the origin, turned 180 degrees, so the pushes
                // travel around the four corners over one 16-frame cycle.
                if (frame > 8 && frame < 15) {
                    g.translate(shiftX, shiftY);
                }
                g.translate(0, 0);
                g.setClip(0, 0, 33, 38);
                g.clipRect(0, 0, 33, 38);
                g.drawRegion(spriteSheet, 64, 0, 38, 33, 3, 0, 0, 0);
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                g.translate(0, 0);
                // The 42x46 part sits off the side named by facing, pushed further out by |frame -
                // 7|. Frame 0 gives 7, frame 7 gives 0 and frame 15 gives 8, so it pulls in and
                // swings back out once per cycle.
                if (facing == 0) {
                    g.translate(12, -16 - Math.abs(frame - 7));
                    g.setClip(0, 0, 42, 46);
                    g.clipRect(0, 0, 42, 46);
                    g.drawRegion(spriteSheet, 64, 33, 42, 46, 3, 0, 0, 0);
                }
                if (facing == 1) {
                    g.translate(32 + Math.abs(frame - 7), 12);
                    g.setClip(0, 0, 46, 42);
                    g.clipRect(0, 0, 46, 42);
                    g.drawRegion(spriteSheet, 64, 33, 42, 46, 6, 0, 0, 0);
                }
                if (facing == 2) {
                    g.translate(12, 32 + Math.abs(frame - 7));
                    g.setClip(0, 0, 42, 46);
                    g.clipRect(0, 0, 42, 46);
                    g.drawRegion(spriteSheet, 64, 33, 42, 46, 0, 0, 0, 0);
                }
                if (facing == 3) {
                    g.translate(-32 - Math.abs(frame - 7), 12);
                    g.setClip(0, 0, 46, 42);
                    g.clipRect(0, 0, 46, 42);
                    g.drawRegion(spriteSheet, 64, 33, 42, 46, 5, 0, 0, 0);
                }
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                g.translate(0, 3);
                g.setClip(0, 0, 64, 64);
                g.clipRect(0, 0, 64, 64);
                // The 64x64 base is drawn last and rotated to match facing, so it covers the
                // parts beneath it.
                if (facing == 0) {
                    g.drawRegion(spriteSheet, 0, 0, 64, 64, 3, 0, 0, 0);
                }
                if (facing == 1) {
                    g.drawRegion(spriteSheet, 0, 0, 64, 64, 6, 0, 0, 0);
                }
                if (facing == 2) {
                    g.drawRegion(spriteSheet, 0, 0, 64, 64, 0, 0, 0, 0);
                }
                if (facing == 3) {
                    g.drawRegion(spriteSheet, 0, 0, 64, 64, 5, 0, 0, 0);
                }
            }
            // States 0 and 1 paint the same still cell. Facings 0 and 3 share row 0, and facings 1
            // and 2 share row 16.
            if (kind == 26) {
                if (state == 0) {
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    if (facing == 0) {
                        g.drawImage(spriteSheet, -16, 0, 0);
                    }
                    if (facing == 1) {
                        g.drawImage(spriteSheet, -16, -16, 0);
                    }
                    if (facing == 2) {
                        g.drawImage(spriteSheet, -16, -16, 0);
                    }
                    if (facing == 3) {
                        g.drawImage(spriteSheet, -16, 0, 0);
                    }
                }
                if (state == 1) {
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    if (facing == 0) {
                        g.drawImage(spriteSheet, -16, 0, 0);
                    }
                    if (facing == 1) {
                        g.drawImage(spriteSheet, -16, -16, 0);
                    }
                    if (facing == 2) {
                        g.drawImage(spriteSheet, -16, -16, 0);
                    }
                    if (facing == 3) {
                        g.drawImage(spriteSheet, -16, 0, 0);
                    }
                }
                // frame % 2 alternates between columns 0 and 16 on every call.
                if (state == 2) {
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    if (facing == 0) {
                        g.drawImage(spriteSheet, -16 * (frame % 2), 0, 0);
                    }
                    if (facing == 1) {
                        g.drawImage(spriteSheet, -16 * (frame % 2), -16, 0);
                    }
                    if (facing == 2) {
                        g.drawImage(spriteSheet, -16 * (frame % 2), -16, 0);
                    }
                    if (facing == 3) {
                        g.drawImage(spriteSheet, -16 * (frame % 2), 0, 0);
                    }
                }
            }
            if (kind == 27) {
                // Resetting 15 to 0 keeps frame / 5 within 0..2. The call that would show frame 15
                // shows the first cell instead, and the next advanceFrame continues from 1.
                if (frame >= 15) {
                    frame = 0;
                }
                if (facing == 0) {
                    if (frame / 5 == 0) {
                        g.setClip(0, 0, 22, 26);
                        g.clipRect(0, 0, 22, 26);
                        g.drawImage(spriteSheet, -55, 0, 0);
                    }
                    if (frame / 5 == 1) {
                        g.setClip(0, 0, 22, 26);
                        g.clipRect(0, 0, 22, 26);
                        g.drawImage(spriteSheet, -55, -34, 0);
                    }
                    if (frame / 5 == 2) {
                        g.setClip(0, 0, 22, 26);
                        g.clipRect(0, 0, 22, 26);
                        g.drawImage(spriteSheet, -55, -67, 0);
                    }
                }

                // Facing 1 reuses facing 3's regions with transform 2, a mirror, so the two face
                // opposite ways from one set of cells.
                if (facing == 1) {
                    if (frame / 5 == 0) {
                        g.setClip(0, 0, 29, 26);
                        g.clipRect(0, 0, 29, 26);
                        g.drawRegion(spriteSheet, 25, 0, 29, 26, 2, 0, 0, 0);
                    }
                    if (frame / 5 == 1) {
                        g.setClip(0, 0, 29, 27);
                        g.clipRect(0, 0, 29, 27);
                        g.drawRegion(spriteSheet, 25, 32, 29, 27, 2, 0, 0, 0);
                    }
                    if (frame / 5 == 2) {
                        g.setClip(0, 0, 32, 27);
                        g.clipRect(0, 0, 32, 27);
                        g.drawRegion(spriteSheet, 22, 65, 32, 27, 2, 0, 0, 0);
                    }
                }
                if (facing == 2) {
                    if (frame / 5 == 0) {
                        g.setClip(0, 0, 22, 36);
                        g.clipRect(0, 0, 22, 36);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                    if (frame / 5 == 1) {
                        g.setClip(0, 0, 22, 33);
                        g.clipRect(0, 0, 22, 33);
                        g.drawImage(spriteSheet, 0, -36, 0);
                    }
                    if (frame / 5 == 2) {
                        g.setClip(0, 0, 22, 34);
                        g.clipRect(0, 0, 22, 34);
                        g.drawImage(spriteSheet, 0, -69, 0);
                    }
                }
                if (facing == 3) {
                    if (frame / 5 == 0) {
                        g.setClip(0, 0, 29, 26);
                        g.clipRect(0, 0, 29, 26);
                        g.drawRegion(spriteSheet, 25, 0, 29, 26, 0, 0, 0, 0);
                    }
                    if (frame / 5 == 1) {
                        g.setClip(0, 0, 29, 27);
                        g.clipRect(0, 0, 29, 27);
                        g.drawRegion(spriteSheet, 25, 32, 29, 27, 0, 0, 0, 0);
                    }
                    if (frame / 5 == 2) {
                        g.setClip(0, 0, 32, 27);
                        g.clipRect(0, 0, 32, 27);
                        g.drawRegion(spriteSheet, 22, 65, 32, 27, 0, 0, 0, 0);
                    }
                }
            }
            if (kind == 28) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // (frame >> 1) % 2 switches every two calls: frames 0-1 are plain and frames 2-3
                // mirrored.
                if (state == 1) {
                    g.setClip(0, 0, 32, 25);
                    g.clipRect(0, 0, 32, 25);
                    if ((frame >> 1) % 2 == 0) {
                        g.drawRegion(spriteSheet, 0, 0, 32, 25, 0, 0, 0, 0);
                    } else {
                        g.drawRegion(spriteSheet, 0, 0, 32, 25, 2, 0, 0, 0);
                    }
                }
                // The two cells differ in width, 36 and 39, so each has its own clip.
                if (state == 2) {
                    if ((frame >> 1) % 2 == 0) {
                        g.setClip(0, 0, 36, 25);
                        g.clipRect(0, 0, 36, 25);
                        g.drawImage(spriteSheet, -32, 0, 0);
                    } else {
                        g.setClip(0, 0, 39, 25);
                        g.clipRect(0, 0, 39, 25);
                        g.drawImage(spriteSheet, -68, 0, 0);
                    }
                }
                // Two pieces: an 18x23 cell at the origin and a 32x24 base 10 to the left, the
                // same base that states 4 to 6 draw under their first segment.
                if (state == 3) {
                    g.setClip(0, 0, 18, 23);
                    g.clipRect(0, 0, 18, 23);
                    g.drawImage(spriteSheet, -41, -27, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-10, 0);
                    g.setClip(0, 0, 32, 24);
                    g.clipRect(0, 0, 32, 24);
                    g.drawImage(spriteSheet, -59, -27, 0);
                }
                if (state == 4) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    // One segment per 5 stateTicks steps. The first segment is lowered by 10 - 2*(stateTicks
                    // % 5), so the column rises smoothly between whole segments. For example,
                    // stateTicks 12 gives 2 segments with the first lowered by 6.
                    int segments = stateTicks / 5;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 18, 18);
                        g.clipRect(0, 0, 18, 18);
                        g.drawImage(spriteSheet, -20, -33, 0);
                        if (part == 0) {
                            g.translate(-10, 0);
                            g.setClip(0, 0, 32, 24);
                            g.clipRect(0, 0, 32, 24);
                            g.drawImage(spriteSheet, -59, -27, 0);
                            g.translate(10, 0);
                            g.translate(0, 10 - ((stateTicks % 5) << 1));
                        }
                        // Each segment moves the origin 10 up, so the next segment stacks on top
                        // of it.
                        g.translate(0, -10); part++;
                    }
                    // The top cell sits 5 above where the next segment would go. With segments at
                    // 0, it sits 5 above the origin.
                    g.translate(0, -5);
                    g.setClip(0, 0, 20, 21);
                    g.clipRect(0, 0, 20, 21);
                    g.drawImage(spriteSheet, 0, -29, 0);
                    // The base is painted again from a reset origin, so it appears even when
                    // segments is 0 and the loop painted nothing.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-10, 0);
                    g.setClip(0, 0, 32, 24);
                    g.clipRect(0, 0, 32, 24);
                    g.drawImage(spriteSheet, -59, -27, 0);
                }
                // swing moves by direction and stays in 0..10. At 10 the next add gives 11, which
                // is clamped back to 10 and turns direction to -1.
                if (state == 5) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    swing += direction;
                    if (swing > 10) {
                        direction = -1;
                        swing = 10;
                    }
                    if (swing < 0) {
                        direction = 1;
                        swing = 0;
                    }
                    int nodes = 0;
                    while (nodes < 5) {
                        g.setClip(0, 0, 18, 18);
                        g.clipRect(0, 0, 18, 18);
                        g.drawImage(spriteSheet, -20, -33, 0);
                        if (nodes == 0) {
                            g.translate(-10, 0);
                            g.setClip(0, 0, 32, 24);
                            g.clipRect(0, 0, 32, 24);
                            g.drawImage(spriteSheet, -59, -27, 0);
                            g.translate(10, 0);

                        }
                        // Each position bounces the same way and stays a second call at each end:
                        // 9, 10, 10, 9 on the way up and 1, 0, 0, 1 on the way down.
                        positions[nodes] += steps[nodes];
                        if (positions[nodes] > 10) {
                            positions[nodes] = 10;
                            steps[nodes] = -1;
                        }
                        if (positions[nodes] < 0) {
                            positions[nodes] = 0;
                            steps[nodes] = 1;
                        }
                        // 5 - position moves the next segment from 5 right to 5 left, so positions
                        // 0 and 10 are the two extremes of the sway.
                        g.translate(5 - positions[nodes], -10); nodes++;
                    }
                    // Facings 0 and 2 paint the top piece unturned, facing 1 turns it 270 degrees
                    // and facing 3 turns it 90.
                    if (facing == 0) {
                        g.translate(0, -5);
                        g.setClip(0, 0, 20, 21);
                        g.clipRect(0, 0, 20, 21);
                        g.drawRegion(spriteSheet, 0, 29, 20, 21, 0, 0, 0, 0);
                    }
                    if (facing == 1) {
                        g.translate(0, -5);
                        g.setClip(0, 0, 20, 21);
                        g.clipRect(0, 0, 20, 21);
                        g.drawRegion(spriteSheet, 0, 29, 20, 21, 6, 0, 0, 0);
                    }
                    if (facing == 2) {
                        g.translate(0, -5);
                        g.setClip(0, 0, 20, 21);
                        g.clipRect(0, 0, 20, 21);
                        g.drawRegion(spriteSheet, 0, 29, 20, 21, 0, 0, 0, 0);
                    }
                    if (facing == 3) {
                        g.translate(0, -5);
                        g.setClip(0, 0, 20, 21);
                        g.clipRect(0, 0, 20, 21);
                        g.drawRegion(spriteSheet, 0, 29, 20, 21, 5, 0, 0, 0);
                    }
                }
                // Paints exactly like state 4, so the column height follows stateTicks in the same
                // way.
                if (state == 6) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = stateTicks / 5;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 18, 18);
                        g.clipRect(0, 0, 18, 18);
                        g.drawImage(spriteSheet, -20, -33, 0);
                        if (part == 0) {
                            g.translate(-10, 0);
                            g.setClip(0, 0, 32, 24);
                            g.clipRect(0, 0, 32, 24);
                            g.drawImage(spriteSheet, -59, -27, 0);
                            g.translate(10, 0);
                            g.translate(0, 10 - ((stateTicks % 5) << 1));
                        }
                        g.translate(0, -10); part++;
                    }
                    g.translate(0, -5);
                    g.setClip(0, 0, 20, 21);
                    g.clipRect(0, 0, 20, 21);
                    g.drawImage(spriteSheet, 0, -29, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-10, 0);
                    g.setClip(0, 0, 32, 24);
                    g.clipRect(0, 0, 32, 24);
                    g.drawImage(spriteSheet, -59, -27, 0);
                }
            }
            if (kind == 29) {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(posX - viewX, posY - viewY);
                // Same two-frame flip between plain and mirrored cells as kind 28, with a larger
                // 43x26 cell at sheet row 30.
                if (state == 1) {
                    g.setClip(0, 0, 43, 26);
                    g.clipRect(0, 0, 43, 26);
                    if ((frame >> 1) % 2 == 0) {
                        g.drawRegion(spriteSheet, 0, 30, 43, 26, 0, 0, 0, 0);
                    } else {
                        g.drawRegion(spriteSheet, 0, 30, 43, 26, 2, 0, 0, 0);
                    }
                }
                if (state == 2) {
                    if ((frame >> 1) % 2 == 0) {
                        g.setClip(0, 0, 50, 30);
                        g.clipRect(0, 0, 50, 30);
                        g.drawImage(spriteSheet, 0, -27, 0);
                    } else {
                        g.setClip(0, 0, 50, 30);
                        g.clipRect(0, 0, 50, 30);
                        g.drawImage(spriteSheet, -50, -27, 0);
                    }
                }
                // A 44x48 head at the origin and the 53x26 base at (-6, 20).
                if (state == 3) {
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 20);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                }
                // A column of 32x35 segments with the same growth rule as kind 28's state 4. The
                // head goes 6 left and 5 up from the last step, and the base sits at (-12, 16).
                if (state == 4) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = stateTicks / 5;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            // Same smooth growth as kind 28: the first segment sits 10 - 2*(stateTicks
                            // % 5) lower.
                            g.translate(0, 10 - ((stateTicks % 5) << 1));
                        }
                        g.translate(0, -10); part++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-12, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                }
                // The swing and node bounce work as in kind 28's state 5, with larger 32x35
                // segments and no base under the first one.
                if (state == 5) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    swing += direction;
                    if (swing > 10) {
                        direction = -1;
                        swing = 10;
                    }
                    if (swing < 0) {
                        direction = 1;
                        swing = 0;
                    }
                    int nodes = 0;
                    while (nodes < 5) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        positions[nodes] += steps[nodes];
                        if (positions[nodes] > 10) {
                            positions[nodes] = 10;
                            steps[nodes] = -1;
                        }
                        if (positions[nodes] < 0) {
                            positions[nodes] = 0;
                            steps[nodes] = 1;
                        }
                        g.translate(5 - positions[nodes], -10); nodes++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-12, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    // frame >> 3 picks the base cell: x 0 for frames 0-7 and x 53 for frames 8-15.
                    if (frame >> 3 == 0) {
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                    if (frame >> 3 == 1) {
                        g.drawImage(spriteSheet, -53, 0, 0);
                    }
                    if (frame >> 3 == 2) {
                        g.drawImage(spriteSheet, -106, 0, 0);
                    }
                }
                // Same as state 4 except that the base sits at (-6, 16) instead of (-12, 16).
                if (state == 6) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = stateTicks / 5;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            g.translate(0, 10 - ((stateTicks % 5) << 1));
                        }
                        g.translate(0, -10); part++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                }
                // A fixed column of four segments with the first lowered 2 pixels, independent of
                // stateTicks.
                if (state == 7) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = 4;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            g.translate(0, 2);
                        }
                        g.translate(0, -10); part++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                }
                // The same fixed column and base as state 7, plus a top piece and an overlay.
                if (state == 8) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = 4;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            g.translate(0, 2);
                        }
                        g.translate(0, -10); part++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    // The top piece swaps cells when frame % 8 is above 4, and drops by stateTicks / 6
                    // as stateTicks grows.
                    if (frame % 8 > 4) {
                        g.translate(32, stateTicks / 6 - 32);
                        g.setClip(0, 0, 20, 20);
                        g.clipRect(0, 0, 20, 20);
                        g.drawImage(spriteSheet, -80, -62, 0);
                    } else {
                        g.translate(32, stateTicks / 6 - 32);
                        g.setClip(0, 0, 22, 24);
                        g.clipRect(0, 0, 22, 24);
                        g.drawImage(spriteSheet, -80, -82, 0);
                    }
                    // Even frames add a 44x68 cell at screen (10, 10). The translation is reset
                    // without adding posX - viewX, so this cell stays in place on screen as the
                    // view moves.
                    if (frame % 2 == 0) {
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(10, 10);
                        g.setClip(0, 0, 44, 68);
                        g.clipRect(0, 0, 44, 68);
                        g.drawImage(spriteSheet, -159, 0, 0);
                    }
                }
                // The base is painted first here, so the leaning segments are painted over it.
                if (state == 9) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = 4;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            g.translate(0, 2);
                        }
                        // As stateTicks grows, each segment shifts left by stateTicks / 4 and the stack
                        // tilts down by stateTicks / 2 per segment.
                        g.translate(0 - stateTicks / 4, -10 + stateTicks / 2); part++;
                    }
                    g.translate(-6, -5);
                    g.setClip(0, 0, 44, 48);
                    g.clipRect(0, 0, 44, 48);
                    g.drawImage(spriteSheet, -33, -58, 0);
                    g.translate(6, 0);
                }
                // Segments step 8 left and 6 down each, so the column lies diagonally down to the
                // left.
                if (state == 10) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.translate(-6, 16);
                    g.setClip(0, 0, 53, 26);
                    g.clipRect(0, 0, 53, 26);
                    g.drawImage(spriteSheet, 0, 0, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    int segments = 4;
                    int part = 0;
                    while (part < segments) {
                        g.setClip(0, 0, 32, 35);
                        g.clipRect(0, 0, 32, 35);
                        g.drawImage(spriteSheet, 0, -66, 0);
                        if (part == 0) {
                            g.translate(0, 2);
                        }
                        g.translate(-8, 6); part++;
                    }
                    // Kind 29 is exempt from the hiding test, so timer % 3 == 1 swaps the head to
                    // its alternate cell instead of hiding the object.
                    if (timer % 3 == 1) {
                        g.translate(-6, -5);
                        g.setClip(0, 0, 44, 48);
                        g.clipRect(0, 0, 44, 48);
                        g.drawImage(spriteSheet, -104, -59, 0);
                        g.translate(6, 0);
                    } else {
                        g.translate(-6, -5);

                        g.setClip(0, 0, 44, 48);
                        g.clipRect(0, 0, 44, 48);
                        g.drawImage(spriteSheet, -33, -58, 0);
                        g.translate(6, 0);
                    }
                }
            }
            if (kind == 30 || kind == 31) {
                if (state == 0 || state == 1 || state == 2) {
                    // In state 2, odd frames paint nothing, which makes the sprite blink.
                    if (state == 2 && frame % 2 == 1) {
                        return;
                    }
                    if (facing == 0) {
                        g.setClip(0, 0, 18, 27);
                        g.clipRect(0, 0, 18, 27);
                        // Rows by facing: 0 uses y 54, 1 uses y 27 and 2 uses y 0, each with two
                        // columns stepped by frame >> 3.
                        g.drawImage(spriteSheet, -18 * ((frame >> 3) % 2), -54, 0);
                    }
                    if (facing == 1) {
                        g.setClip(0, 0, 18, 27);
                        g.clipRect(0, 0, 18, 27);
                        g.drawImage(spriteSheet, -18 * ((frame >> 3) % 2), -27, 0);
                    }
                    if (facing == 2) {
                        g.setClip(0, 0, 18, 27);
                        g.clipRect(0, 0, 18, 27);
                        g.drawImage(spriteSheet, -18 * ((frame >> 3) % 2), 0, 0);
                    }
                    if (facing == 3) {
                        g.setClip(0, 0, 18, 27);
                        g.clipRect(0, 0, 18, 27);
                        // Facing 3 shows facing 1's second column mirrored and does not animate.
                        g.drawRegion(spriteSheet, 18, 27, 18, 27, 2, 0, 0, 0);
                    }
                    // A 12x8 piece 4 right and 28 down is painted below the body in states 0 to 2.
                    g.translate(4, 28);
                    g.setClip(0, 0, 12, 8);
                    g.clipRect(0, 0, 12, 8);
                    g.drawImage(spriteSheet, 0, -148, 0);

                }
                // Both cells start at the same origin: the 22x25 body steps by (frame >> 3) % 2,
                // and a 22x13 overlay on its top steps by (frame >> 2) % 2, so the overlay
                // switches twice as often.
                if (state == 4) {
                    g.setClip(0, 0, 22, 25);
                    g.clipRect(0, 0, 22, 25);
                    g.drawImage(spriteSheet, -22 * ((frame >> 3) % 2), -105, 0);
                    g.setClip(0, 0, 22, 13);
                    g.clipRect(0, 0, 22, 13);
                    g.drawImage(spriteSheet, -22 * ((frame >> 2) % 2), -130, 0);
                    // This second step per call, on top of advanceFrame, makes state 4 pass
                    // through all 16 frame values in eight calls. Wrapping here keeps frame in
                    // 0..15 before the next advanceFrame.
                    frame++;
                    if (frame > 15) {
                        frame = 0;
                    }
                }
            }
            if (kind == 32) {
                // State 1 switches between two columns every two calls with (frame >> 1) % 2.
                if (state == 1) {
                    g.setClip(0, 0, 16, 19);
                    g.clipRect(0, 0, 16, 19);
                    g.drawImage(spriteSheet, -16 * ((frame >> 1) % 2), 0, 0);
                }
                // State 2 starts an if/else chain that also covers states 3 and 4, while state 1
                // has its own if above. frame >> 2 is 0..3, so state 2 walks sheet x 32, 48, 64,
                // 80 and state 3 walks x 80 to 128.
                if (state == 2) {
                    g.setClip(0, 0, 16, 19);
                    g.clipRect(0, 0, 16, 19);
                    g.drawImage(spriteSheet, -16 * (frame >> 2) - 32, 0, 0);
                } else {
                    if (state == 3) {
                        g.setClip(0, 0, 16, 19);
                        g.clipRect(0, 0, 16, 19);
                        g.drawImage(spriteSheet, -16 * (frame >> 2) - 80, 0, 0);
                    } else {
                        if (state == 4) {
                            g.setClip(0, 0, 16, 19);
                            g.clipRect(0, 0, 16, 19);
                            // 16 * (frame >> 2) - 80 gives -80, -64, -48 and -32, so state 4 walks
                            // back from x 80 to x 32, the reverse of state 2.
                            g.drawImage(spriteSheet, 16 * (frame >> 2) - 80, 0, 0);
                        }
                    }
                }
            }
            // State 4 repeats state 1's two-column flicker, while states 2 and 3 each show one
            // still cell.
            if (kind == 33) {
                if (state == 1) {
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    g.drawImage(spriteSheet, -16 * ((frame >> 1) % 2), 0, 0);
                }
                if (state == 2) {
                    g.setClip(0, 0, 16, 16);
                    g.clipRect(0, 0, 16, 16);
                    g.drawImage(spriteSheet, -32, 0, 0);
                } else {
                    if (state == 3) {
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, -48, 0, 0);
                    } else {
                        if (state == 4) {
                            g.setClip(0, 0, 16, 16);
                            g.clipRect(0, 0, 16, 16);
                            g.drawImage(spriteSheet, -16 * ((frame >> 1) % 2), 0, 0);
                        }
                    }
                }
            }
            // frame / 3 picks the 24-pixel column, and setting frame to -1 after frame 8 makes the
            // next advanceFrame bring it to 0. The cycle is nine calls long, three per column:
            // frames 0-2, 3-5 and 6-8.
            if (kind == 34) {
                g.translate(0, 0);
                g.setClip(0, 0, 24, 32);
                g.clipRect(0, 0, 24, 32);
                g.drawImage(spriteSheet, -24 * (frame / 3), 0, 0);
                if (frame > 7) {
                    frame = -1;
                }
            }
            // Four phases of four calls each: column 0, then column 44 nudged toward facing,
            // column 0 again, then column 88 nudged the opposite way. facing picks the 36-pixel
            // row, and facing 0 gets no nudge.
            if (kind == 35) {
                if (frame < 4) {
                    g.setClip(0, 0, 44, 36);
                    g.clipRect(0, 0, 44, 36);
                    g.drawImage(spriteSheet, 0, facing * -36, 0);
                } else if (frame < 8) {
                    if (facing == 1) {
                        g.translate(-4, 0);
                    }
                    if (facing == 2) {
                        g.translate(0, -1);
                    }
                    if (facing == 3) {
                        g.translate(4, 0);
                    }
                    g.setClip(0, 0, 44, 36);
                    g.clipRect(0, 0, 44, 36);
                    g.drawImage(spriteSheet, -44, facing * -36, 0);
                } else if (frame < 12) {
                    g.setClip(0, 0, 44, 36);
                    g.clipRect(0, 0, 44, 36);
                    g.drawImage(spriteSheet, 0, facing * -36, 0);
                } else if (frame <= 16) {
                    if (facing == 1) {
                        g.translate(6, 0);
                    }
                    if (facing == 2) {
                        g.translate(0, 2);
                    }
                    if (facing == 3) {
                        g.translate(-6, 0);
                    }
                    g.setClip(0, 0, 44, 36);
                    g.clipRect(0, 0, 44, 36);
                    g.drawImage(spriteSheet, -88, facing * -36, 0);
                }
            }
            if (kind == 36) {
                // In state 1, frame % 3 steps through three 23-pixel columns.
                if (state == 1) {
                    g.setClip(0, 0, 23, 30);
                    g.clipRect(0, 0, 23, 30);
                    g.drawImage(spriteSheet, -23 * (frame % 3), 0, 0);
                    // While in state 1, offset counts down once per drawn frame from 100. When it
                    // goes below 0 the object is marked finished and vulnerable, and the finished
                    // branch takes over drawing.
                    offset--;
                    // Starting from 100, the 101st drawn call in state 1 brings offset to -1.
                    // Calls that are culled or hidden by the timer test return before this point,
                    // so they do not count.
                    if (offset < 0) {
                        hitPoints = 0;
                        finished = true;
                        vulnerable = true;
                    }
                }
                if (state == 0) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    // In state 0 the anchor cell is drawn at the original spot and the moving body
                    // separately at posX/posY.
                    g.translate(anchorX - viewX, anchorY - viewY);
                    g.setClip(0, 0, 23, 30);
                    g.clipRect(0, 0, 23, 30);
                    g.drawImage(spriteSheet, -69, 0, 0);
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(posX - viewX, posY - viewY);
                    g.setClip(0, 0, 23, 30);
                    g.clipRect(0, 0, 23, 30);
                    g.drawImage(spriteSheet, -23 * (frame % 3), 0, 0);
                }
            }
            // Every state first paints the 32x9 piece at (3, 32). In states 0 and 8 the 38x38 body
            // then uses column 38 for frames 0-6 and column 0 from frame 7.
            if (kind == 37) {
                if (state == 0 || state == 8) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    if (frame > 6) {
                        g.translate(-3, -32);
                        g.setClip(0, 0, 38, 38);
                        g.clipRect(0, 0, 38, 38);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    } else {
                        g.translate(-3, -32);
                        g.setClip(0, 0, 38, 38);
                        g.clipRect(0, 0, 38, 38);
                        g.drawImage(spriteSheet, -38, 0, 0);
                    }
                }
                // State 1 uses column 0 for frames 0-4 and column 38 for frames 5-6, then from
                // frame 7 the 44x29 cell at a net offset of (-6, 9).
                if (state == 1) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    if (frame < 5) {
                        g.translate(-3, -32);
                        g.setClip(0, 0, 38, 38);
                        g.clipRect(0, 0, 38, 38);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    } else if (frame < 7) {
                        g.translate(-3, -32);
                        g.setClip(0, 0, 38, 38);
                        g.clipRect(0, 0, 38, 38);
                        g.drawImage(spriteSheet, -38, 0, 0);
                    } else {
                        g.translate(-9, -23);
                        g.setClip(0, 0, 44, 29);
                        g.clipRect(0, 0, 44, 29);
                        g.drawImage(spriteSheet, 0, -57, 0);
                    }
                }
                if (state == 2) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    g.translate(-9, -23);
                    g.setClip(0, 0, 44, 29);
                    g.clipRect(0, 0, 44, 29);
                    g.drawImage(spriteSheet, 0, -57, 0);
                }
                // The 32x45 cell sits at a net offset of (3, -7), above the lower piece.
                if (state == 3) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    g.translate(0, -39);
                    g.setClip(0, 0, 32, 45);
                    g.clipRect(0, 0, 32, 45);
                    g.drawImage(spriteSheet, -44, -40, 0);

                }
                // The part's net y is 32 - 39 - 25 * stateTicks, so stateTicks 2 puts it 57 above
                // the origin.
                if (state == 4) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    // Each stateTicks step lifts the part by 25 pixels.
                    g.translate(0, -39 - stateTicks * 25);
                    g.setClip(0, 0, 32, 45);
                    g.clipRect(0, 0, 32, 45);
                    g.drawImage(spriteSheet, -44, -40, 0);
                }
                // State 5 paints only the lower piece.
                if (state == 5) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                }
                // frame % 4 > 1 swaps cells every two calls. The 44x29 cell sits at a net offset
                // of (-4, 9), 2 pixels right of where state 1 places it.
                if (state == 6) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    if (frame % 4 > 1) {
                        g.translate(-7, -23);
                        g.setClip(0, 0, 44, 29);
                        g.clipRect(0, 0, 44, 29);
                        g.drawImage(spriteSheet, 0, -57, 0);
                    } else {
                        g.translate(-3, -32);
                        g.setClip(0, 0, 38, 38);
                        g.clipRect(0, 0, 38, 38);
                        g.drawImage(spriteSheet, 0, 0, 0);
                    }
                }
                // Two 46x35 cells, each at a net offset of (-4, 9), swapped every two calls.
                if (state == 7) {
                    g.translate(3, 32);
                    g.setClip(0, 0, 32, 9);
                    g.clipRect(0, 0, 32, 9);
                    g.drawImage(spriteSheet, 0, -45, 0);
                    if (frame % 4 > 1) {
                        g.translate(-7, -23);
                        g.setClip(0, 0, 46, 35);
                        g.clipRect(0, 0, 46, 35);
                        g.drawImage(spriteSheet, 0, -87, 0);
                    } else {
                        g.translate(-7, -23);
                        g.setClip(0, 0, 46, 35);
                        g.clipRect(0, 0, 46, 35);
                        g.drawImage(spriteSheet, -45, -87, 0);
                    }
                }
            }
            if (kind == 38) {
                if (state == 0 || state == 1) {
                    g.setClip(0, 0, 48, 16);
                    g.clipRect(0, 0, 48, 16);
                    // Shows the facing row for frames 3..4 of every 5 and the shared row
                    // otherwise.
                    if (frame % 5 >= 3) {
                        if (facing == 0) {
                            g.drawImage(spriteSheet, 0, 0, 0);
                        } else {
                            g.drawImage(spriteSheet, 0, -16, 0);
                        }
                    } else {
                        g.drawImage(spriteSheet, 0, -32, 0);
                    }
                    // State 1 adds a 16x16 cell over the middle of the 48-wide strip.
                    if (state == 1) {
                        g.translate(16, 0);
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, 0, -48, 0);
                    }
                }
                // State 2 always shows the shared row, while the middle cell switches column:
                // frames 3-4 of every 5 take x 0, and the rest take x 16.
                if (state == 2) {
                    g.setClip(0, 0, 48, 16);
                    g.clipRect(0, 0, 48, 16);
                    g.drawImage(spriteSheet, 0, -32, 0);
                    if (frame % 5 > 2) {
                        g.translate(16, 0);
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, 0, -48, 0);
                    } else {
                        g.translate(16, 0);
                        g.setClip(0, 0, 16, 16);
                        g.clipRect(0, 0, 16, 16);
                        g.drawImage(spriteSheet, -16, -48, 0);

                    }
                }
            }
            // Kinds 128 to 130 paint one 16x24 cell raised 6, from columns 0, 16 and 32 of the
            // sheet.
            if (kind == 128) {
                g.translate(0, -6);
                g.setClip(0, 0, 16, 24);
                g.clipRect(0, 0, 16, 24);
                g.drawImage(spriteSheet, 0, 0, 0);
            }
            if (kind == 129) {
                g.translate(0, -6);
                g.setClip(0, 0, 16, 24);
                g.clipRect(0, 0, 16, 24);
                g.drawImage(spriteSheet, -16, 0, 0);
            }
            if (kind == 130) {
                g.translate(0, -6);
                g.setClip(0, 0, 16, 24);
                g.clipRect(0, 0, 16, 24);
                g.drawImage(spriteSheet, -32, 0, 0);
            }
            // Uses the 16x16 clip set before the branches, with two columns on row 32 stepped by
            // frame >> 3.
            if (kind == 131) {
                g.drawImage(spriteSheet, -16 * (frame >> 3), -32, 0);
            }
            // The 46x32 cell is raised 12 pixels.
            if (kind == 132) {
                g.translate(0, -12);
                g.setClip(0, 0, 46, 32);
                g.clipRect(0, 0, 46, 32);
                g.drawImage(spriteSheet, 0, 0, 0);
                // The translation is reset to screen space and only moved up 12, so the line's
                // endpoints below are worked out in screen pixels from posX - viewX and anchorX -
                // viewX.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(0, -12);
                // A 256x176 clip replaces the 46x32 one, so the line can reach the anchor anywhere
                // in that area.
                g.setClip(0, 0, 256, 176);
                g.clipRect(0, 0, 256, 176);
                g.setColor(0, 0, 0);
                // The line runs from the anchor to the point 45 right and 6 below posX/posY, and
                // both ends are raised 12 by the translation.
                g.drawLine(anchorX - viewX, anchorY - viewY, posX - viewX + 45, posY - viewY + 6);
                // The ring image is loaded on first use, so no rings are drawn on that call. If
                // loading throws, effectImage stays null and loading is tried again on the next
                // draw.
                if(effectImage==null){
                    try{
                        effectImage=Image.createImage("/Images/RingsOnWater.png");
                    } catch(Exception ex){
                        System.out.println("error?!?");
                    }
                }
                else{
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(anchorX - viewX, anchorY - viewY);
                    g.translate(0, -16);
                    // abs(nextInt % 2) is 0 or 1 and picks one of two ring cells centred on the
                    // anchor: the 14x8 cell moved 7 left, or the 12x8 cell moved 6 left.
                    if (Math.abs(random.nextInt() % 2)==1){
                        g.translate(-7, -4);
                        g.setClip(0, 0, 14, 8);
                        g.clipRect(0, 0, 14, 8);
                        g.drawImage(effectImage, 0, 0, 0);
                    }
                    else{
                        g.translate(-6, -4);
                        g.setClip(0, 0, 12, 8);
                        g.clipRect(0, 0, 12, 8);
                        g.drawImage(effectImage, -14, 0, 0);
                    }
                }

                // wander the anchor point back and forth inside its range
                anchorX += stateTicks * Math.abs(random.nextInt() % 3);
                if (anchorX < 150) {
                    stateTicks = 1;
                }
                if (anchorX > 250) {
                    stateTicks = -1;
                }
                // anchorY moves 0 or 1 pixel per call in the direction given by the sign of swing
                // and turns back outside 200..230. It starts at 210, moving toward larger y.
                anchorY += swing * Math.abs(random.nextInt() % 2);
                if (anchorY < 200) {
                    swing = 1;
                }
                if (anchorY > 230) {
                    swing = -1;
                }
            }
            // The 26-pixel column is frame >> 1, and frame resets after 11. Each cycle therefore
            // draws frames 1 to 11, so column 0 is shown once and columns 1 to 5 twice each;
            // facing picks the 28-pixel row.
            if (kind == 133) {
                g.setClip(0, 0, 26, 28);
                g.clipRect(0, 0, 26, 28);
                g.drawImage(spriteSheet, -26 * (frame >> 1), -28 * facing, 0);
                if (frame > 10) {
                    frame = 0;
                }
            }
            // Uses the same 11-call cycle as kind 133, with 25-pixel columns on a single row.
            if (kind == 134) {
                g.setClip(0, 0, 25, 33);
                g.clipRect(0, 0, 25, 33);
                g.drawImage(spriteSheet, -25 * (frame >> 1), 0, 0);
                if (frame > 10) {
                    frame = 0;
                }
            }
            // State 0 maps to column 0, 1 to 1, 2 to 0 and 3 to 2. Any other state is used as the
            // column itself, so state 4 reads from x 88.
            if (kind == 135) {
                int targetFrame;
                targetFrame = 0;
                g.setClip(0, 0, 22, 26);
                g.clipRect(0, 0, 22, 26);
                targetFrame = state;
                if (state == 2) {
                    targetFrame = 0;
                }
                if (state == 3) {
                    targetFrame = 2;
                }
                g.drawImage(spriteSheet, targetFrame * -22, 0, 0);
            }
        }
        else{
            // Finished kind 16 draws its alternate cell 16 pixels in from the corner. The column
            // comes from deathFrame >> 1, not from frame.
            if(kind==16){
                g.translate(16,16);
                g.setClip(0, 0, 16, 16);
                g.clipRect(0, 0, 16, 16);
            }
            // Finished kinds other than 16 paint inside the 16x16 clip set before the branches, at
            // the object's own origin.
            g.drawImage(spriteSheet, -16 * (deathFrame >> 1), 0, 0);
        }
    }

    /**
     * frame cycles 0..15. timer and shotDelay count down by one per call and stop at 0.
     */
    private void advanceFrame() {
        // frame is a byte, and wrapping above 15 keeps it small. Branches that add extra steps or
        // set -1 rely on this wrap to bring the value back into 0..15.
        frame++;
        if (frame > 15) {
            frame = 0;
        }
        // Neither counter is taken below 0 here, and a negative value is left unchanged.
        if (timer > 0) {
            timer--;
        }
        if (shotDelay > 0) {
            shotDelay--;
        }
    }

    /**
     * Draws rising particles toward the point (posX + 8, passed y) and pulls the player there. The
     * first call only loads the image and seeds 100 particles, relying on particles allocated by
     * kind 29.
     */
    final void drawWind(Graphics g, int viewX, int viewY, PlayerState player) {
        // startY is the y given to the constructor, because posY holds that value plus 32.
        // Particles rise toward (startX, startY), while the player is pulled toward (startX,
        // posY).
        int startY = posY-32;
        int startX = posX + 8;
        if (windImage == null) {
            try {
                System.out.println("Loading effects");
                windImage = Image.createImage("/Images/WindEffect.png");
                // The list is cleared before seeding, so the update loop below finds exactly the
                // 100 entries it indexes.
                particles.removeAllElements();
                for (int i = 0; i < 100; i++) {
                    Hitbox particle=new Hitbox();
                    // nextInt % 50 is -49..49 and 1 - nextInt % 3 is -1..3, so the spawn x lies
                    // within 147 pixels of posX. The spawn y on the next line lies within 99
                    // pixels of posY.
                    particle.posX = posX + random.nextInt() % 50 * (1 - random.nextInt() % 3);
                    particle.posY = posY + random.nextInt() % 100;
                    // life only has to be above 0 here. The update loop respawns a particle only
                    // once life is 0 or below and it has reached startY.
                    particle.life = 5;
                    // driftX is horizontal travel per vertical pixel toward the target. For
                    // example, startX 108, origin x 150, origin y 180 and startY 100 give (108 -
                    // 150) / 80 = -0.525.
                    particle.driftX = ((float) startX - particle.posX) / ((float) particle.posY - startY);
                    // exactX and exactY hold the exact float position; posX and posY are its
                    // rounded copy.
                    particle.exactX = particle.posX;
                    particle.exactY = particle.posY;
                    particles.addElement(particle);
                }
                System.out.println("setting up pointers");
            } catch (IOException ex) {
                windImage = null;
                System.out.println("Loading failed");
            }
        } else {
            // Indexes a fixed 100 entries, the same number that was seeded above.
            for (int i = 0; i < 100; i++) {
                Hitbox particle;
                particle = (Hitbox) particles.elementAt(i);
                // A particle is respawned 100 below posY only after it has reached the top and
                // been marked with life 0.
                if (particle.posY <= startY && particle.life <= 0) {
                    particle.posX = posX + random.nextInt() % 50 * (1 - random.nextInt() % 3);
                    particle.posY = posY + 100;
                    particle.driftX = ((float) startX - particle.posX) / ((float) particle.posY - startY);
                    particle.exactX = particle.posX;
                    particle.exactY = particle.posY;
                    // A respawned particle starts 132 below startY, at posY + 100, so it needs 17
                    // rises of 8 pixels to reach startY.
                    particle.life = 6;
                }
                // The int cast drops the fraction toward zero. Because posX and posY are copied
                // before this call's move, the test and drawing below use the position from before
                // the move.
                particle.posX=(int) particle.exactX;
                particle.posY=(int) particle.exactY;
                if (particle.posY > startY ) {
                    // Each step rises 8 pixels and moves 7 * driftX sideways. Because 7 is used
                    // against 8, the particle bends slightly short of the slope toward startX.
                    particle.exactX += particle.driftX * 7;
                    particle.exactY -= 8;
                } else {
                    // A particle at or above startY stops moving, and life 0 lets the next call
                    // respawn it.
                    particle.life=0;
                }
                // Tests the particle's screen spot plus 8 against 0..SCREEN_HEIGHT vertically and
                // 0..256 horizontally. Particles outside still move but are not drawn; the +32
                // matches the translation below.
                if (particle.posY - viewY + 32 + 8 <= GameCanvas.SCREEN_HEIGHT && particle.posY - viewY + 32 + 8 >= 0 && particle.posX - viewX + 8 <= 256 && particle.posX - viewX + 8 >= 0) {
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(particle.posX - viewX, particle.posY - viewY + 32);
                    g.setClip(0, 0, 8, 8);
                    g.clipRect(0, 0, 8, 8);
                    // The sign of driftX picks the cell: x 0 for drift to the right, x 16 for
                    // drift to the left and x 8 for straight up.
                    if (particle.driftX > 0) {
                        g.drawImage(windImage, 0, 0, 0);
                    }
                    if (particle.driftX < 0) {
                        g.drawImage(windImage, -16, 0, 0);
                    }
                    if (particle.driftX == 0) {
                        g.drawImage(windImage, -8, 0, 0);
                    }
                }
            }
        }
        // pull the player toward the source; lock him once he reaches it
        if (player.posY >= startY+32) {
            // player.posY >= startY + 32 means the player is at or below this object's posY. The
            // player then rises 2 and moves 1 toward startX per call; for example, from posY + 6
            // it reaches posY in three calls.
            if (player.posY > startY+32) {
                player.posY -= 2;
            }
            if (player.posX > startX) {
                player.posX--;
            }
            if (player.posX < startX) {
                player.posX++;
            }
        }
        // Within 4 pixels vertically and 10 horizontally of the target, the player is locked and
        // this object moves to state 8 with stateTicks reset.
        if (player.posY < startY + 32 + 4 && player.posY > startY +32- 4 && player.posX < startX + 10 && player.posX > startX - 10) {
            // For kind 29, state 8 is the draw branch that adds the top piece dropping by
            // stateTicks / 6. While the player stays inside this window, every call sets
            // stateTicks back to 0.
            player.locked = true;
            state = 8;
            stateTicks = 0;
        }

    }


}
