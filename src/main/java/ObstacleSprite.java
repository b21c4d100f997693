/*
 * Projectiles and moving hazards of several kinds, where an integer kind fixes the size, speed,
 * damage and sprite-sheet layout. The constructor fills in those per-kind values and derives a
 * facing from the direction. draw is the per-tick entry point: it culls against the view, clips
 * the image to one cell of its strip at the sprite's view-relative position, and then calls
 * advance. advance moves the sprite by direction times step, cycles the frame counter, adds up the
 * distance travelled and recomputes facing. Every path through draw calls advance once, so a
 * sprite moves exactly one step per draw call whether or not it is visible.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Position lives in the inherited posX and posY fields, which advance writes directly.
 */
final class ObstacleSprite extends Drawable
{

    /**
     * Selects the branch taken in the constructor and in draw, and in advance for kind 11; kinds 0
     * to 3 and 5 to 11 have branches.
     */
    int kind;
    /**
     * Pixels moved per advance for each direction unit; 4 or 5 depending on kind, and also added
     * to travelled on every advance.
     */
    int step;
    /**
     * Set per kind to 1, 3, 5 or 10.
     */
    int damage;
    /**
     * Animation counter that each advance increments and wraps to 0 on reaching 7, so it runs 0 to
     * 6; draw maps it to a strip cell per kind.
     */
    byte frame;
    /**
     * 0 for negative velocityY, 2 for positive velocityY, 1 for positive velocityX, 3 for negative
     * velocityX; kinds 3, 5 and 11 use it to pick cells.
     */
    int facing;
    Image trailImage;
    /**
     * Sum of step over all advances since construction; kind 6 draws extra tiles once this passes
     * 12, 24, 36 and 48.
     */
    private int travelled;
    /**
     * Sprite strip holding every cell of this kind; draw shows one cell at a time through the
     * clip.
     */
    private Image image;
    /**
     * Half-extent used only by the culling tests in draw, which take posX plus twice this as the
     * far edge; for example kind 7 uses 12, giving a 24-pixel span.
     */
    private int boundsX;
    private int boundsY;
    /**
     * Size used by the right and bottom edge tests in draw; kinds 3 and 11 rewrite both in draw to
     * match the facing, so they hold the orientation of the last frame that reached its branch.
     */
    int boxWidth;
    int boxHeight;
    /**
     * Direction multiplier applied to step in advance: a value of -1 with step 5 moves posX by -5
     * per tick.
     */
    int velocityX;
    int velocityY;
    int shooterIndex;
    boolean returning;
    boolean hostile;

    /**
     * Copies the direction and fills in per-kind geometry, speed and damage, and each branch
     * derives facing in the same order advance uses. For example dirX 1 and dirY 1 first set
     * facing 2, then the velocityX test overwrites it with 1, so horizontal wins on diagonals.
     * With both zero, facing keeps its default 0.
     */
    ObstacleSprite(Image image, int spriteKind, int dirX, int dirY)
    {
        this.image = image;
        kind = spriteKind;
        velocityX = dirX;
        velocityY = dirY;
        if(kind == 0)
        {
            boundsX = 4;
            boundsY = 4;
            boxWidth = 8;
            boxHeight = 8;
            step = 4;
            damage = 1;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 1)
        {
            boundsX = 4;
            boundsY = 4;
            boxWidth = 8;
            boxHeight = 8;
            step = 4;
            damage = 3;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 2)
        {
            boundsX = 5;
            boundsY = 5;
            boxWidth = 10;
            boxHeight = 10;
            step = 5;
            damage = 1;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 3)
        {
            // Zero bounds make the culling span the position itself; the box starts horizontal at
            // 16 by 5 and draw resizes it per facing.
            boundsX = 0;
            boundsY = 0;
            step = 5;
            boxWidth = 16;
            boxHeight = 5;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
            damage = 3;
        }
        if(kind == 5)
        {
            boundsX = 8;
            boundsY = 8;
            boxWidth = 15;
            boxHeight = 15;
            step = 5;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
            damage = 5;
        }
        if(kind == 6)
        {
            // The box covers only the first 16-pixel tile; the extra tiles draw adds for long
            // travel lie further right.
            boundsX = 8;
            boundsY = 8;
            step = 5;
            damage = 10;
            boxWidth = 16;
            boxHeight = 16;
            travelled = 0;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 7)
        {
            boundsX = 12;
            boundsY = 12;
            boxWidth = 25;
            boxHeight = 25;
            step = 5;
            damage = 10;
            travelled = 0;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 8)
        {
            boundsX = 5;
            boundsY = 5;
            boxWidth = 10;
            boxHeight = 10;
            step = 4;
            damage = 1;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 9)
        {
            boundsX = 5;
            boundsY = 5;
            boxWidth = 10;
            boxHeight = 10;
            step = 4;
            damage = 1;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 10)
        {
            boundsX = 5;
            boundsY = 5;
            boxWidth = 10;
            boxHeight = 10;
            step = 4;
            damage = 1;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
        }
        if(kind == 11)
        {
            // Same scheme as kind 3 with a 17 by 7 cell; advance later pins facing to 0 for this
            // kind.
            boundsX = 0;
            boundsY = 0;
            step = 5;
            boxWidth = 17;
            boxHeight = 7;
            if(velocityY > 0)
                facing = 2;
            if(velocityY < 0)
                facing = 0;
            if(velocityX > 0)
                facing = 1;
            if(velocityX < 0)
                facing = 3;
            damage = 3;
        }
    }

    // Sprites outside the view rectangle are only moved, not drawn.
    final void draw(Graphics graphics, int viewX, int viewY, int viewWidth, int viewHeight)
    {
        // posX and posY are the sprite's x and y. The first two tests cull on x, using twice
        // boundsX as the span. The last two cull on y, with a 32-pixel margin above the view.
        if(viewWidth + viewX < posX)
        {
            advance();
            return;
        }
        if(posX + boundsX + boundsX < viewX)
        {
            advance();
            return;
        }
        if(viewHeight + viewY < posY)
        {
            advance();
            return;
        }
        if(posY + boundsY + boundsY + (-32) < viewY)
        {
            advance();
            return;
        }
        // Resets the translation to the absolute origin before moving to the view-relative
        // position. This undoes any offset left by earlier calls, including the extra 12-pixel
        // shifts that kind 6 adds.
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // From here on (0,0) is the sprite's top-left corner on screen; for example posX 100 and
        // viewX 40 put it at screen x 60.
        graphics.translate(posX - viewX, posY - viewY);
        if(kind == 0)
        {
            // Sprites whose right or bottom edge passes 256 by 208 in view space are not drawn.
            // Like culled ones they still advance, so they move on and leave the field.
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            // Each kind clips to one cell and draws the whole strip at a negative offset so that
            // only the chosen cell shows; here frame%2 alternates between x 0 and x -8.
            graphics.setClip(0, 0, 8, 8);
            graphics.clipRect(0, 0, 8, 8);
            graphics.drawImage(image, -8 * (frame % 2), 0, 0);
        }
        if(kind == 1)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 8, 8);
            graphics.clipRect(0, 0, 8, 8);
            // frame%3 over the seven-value cycle gives 0,1,2,0,1,2,0, so cell 0 shows twice in a
            // row when frame wraps from 6 to 0.
            graphics.drawImage(image, -8 * (frame % 3), 0, 0);
        }
        if(kind == 2)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 10, 10);
            graphics.clipRect(0, 0, 10, 10);
            // frame/2 gives 0,0,1,1,2,2,3, stepping through four 10-pixel cells at half speed with
            // offsets 0, -10, -20 and -30.
            graphics.drawImage(image, -10 * (frame / 2), 0, 0);
        }
        if(kind == 3)
        {
            // Orientation picks both cell and box. The vertical facings 0 and 2 use a 5 by 16 cell
            // at x 21 or x 16. The horizontal facings 1 and 3 use a 16 by 5 cell in row y 0 or y
            // 5.
            if(facing == 0)
            {
                // The box is written before the edge tests so that they use this orientation's
                // size.
                boxWidth = 5;
                boxHeight = 16;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 5, 16);
                graphics.clipRect(0, 0, 5, 16);
                graphics.drawImage(image, -21, 0, 0);
            }
            if(facing == 1)
            {
                boxWidth = 16;
                boxHeight = 5;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 16, 5);
                graphics.clipRect(0, 0, 16, 5);
                graphics.drawImage(image, 0, 0, 0);
            }
            if(facing == 2)
            {
                boxWidth = 5;
                boxHeight = 16;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 5, 16);
                graphics.clipRect(0, 0, 5, 16);
                graphics.drawImage(image, -16, 0, 0);
            }
            if(facing == 3)
            {
                boxWidth = 16;
                boxHeight = 5;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 16, 5);
                graphics.clipRect(0, 0, 16, 5);
                graphics.drawImage(image, 0, -5, 0);
            }
        }
        if(kind == 5)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 16, 16);
            graphics.clipRect(0, 0, 16, 16);
            // Column comes from frame%3 and row from facing, so the sheet holds one 16-pixel row
            // per direction in facing order 0 to 3.
            graphics.drawImage(image, -16 * (frame % 3), -16 * facing, 0);
        }
        if(kind == 6)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            Random random;
            (random = new Random()).setSeed(posX * posY + random.nextInt());
            graphics.setClip(0, 0, 16, 16);
            graphics.clipRect(0, 0, 16, 16);
            // The first tile alternates by frame%2; the second uses a frame%3 cell, and the third
            // to fifth use the fixed cells at x 32, 48 and 64. With step 5, travelled reaches 15
            // after three advances, 25 after five, 40 after eight and 50 after ten. So the full
            // five-tile shape shows from the eleventh draw on, extending rightward whatever the
            // facing.
            graphics.drawImage(image, -16 * (frame % 2), 0, 0);
            if(travelled > 12)
            {
                // Translations add up, so the tiles land at +12, +24, +36 and +48 from the first;
                // the reset at the top of the next draw clears this.
                graphics.translate(12, 0);
                graphics.setClip(0, 0, 16, 16);
                graphics.clipRect(0, 0, 16, 16);
                graphics.drawImage(image, -16 * (frame % 3), 0, 0);
            }
            if(travelled > 24)
            {
                graphics.translate(12, 0);
                graphics.setClip(0, 0, 16, 16);
                graphics.clipRect(0, 0, 16, 16);
                graphics.drawImage(image, -32, 0, 0);
            }
            if(travelled > 36)
            {
                graphics.translate(12, 0);
                graphics.setClip(0, 0, 16, 16);
                graphics.clipRect(0, 0, 16, 16);
                graphics.drawImage(image, -48, 0, 0);
            }
            if(travelled > 48)
            {
                graphics.translate(12, 0);
                graphics.setClip(0, 0, 16, 16);
                graphics.clipRect(0, 0, 16, 16);
                graphics.drawImage(image, -64, 0, 0);
            }
        }
        if(kind == 7)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 25, 25);
            graphics.clipRect(0, 0, 25, 25);
            // 25-pixel cells alternating by frame%2, matching the 25 by 25 box.
            graphics.drawImage(image, -25 * (frame % 2), 0, 0);
        }
        if(kind == 8)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 16, 16);
            graphics.clipRect(0, 0, 16, 16);
            // The clip is 16 wide while the box is 10; frame%4 over 0 to 6 gives 0,1,2,3,0,1,2, so
            // cell 3 appears once per seven-frame cycle.
            graphics.drawImage(image, -16 * (frame % 4), 0, 0);
        }
        if(kind == 9)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 24, 16);
            graphics.clipRect(0, 0, 24, 16);
            // (frame>>1)%3 holds each 24-pixel cell for two frames, giving 0,0,1,1,2,2,0; across
            // the wrap frames 6, 0 and 1 all map to cell 0, so it shows three draws in a row.
            graphics.drawImage(image, -24 * ((frame >> 1) % 3), 0, 0);
        }
        if(kind == 10)
        {
            if(posX - viewX + boxWidth > 256)
            {
                advance();
                return;
            }
            if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
            {
                advance();
                return;
            }
            graphics.setClip(0, 0, 24, 16);
            graphics.clipRect(0, 0, 24, 16);
            // Same cell layout and timing as kind 9.
            graphics.drawImage(image, -24 * ((frame >> 1) % 3), 0, 0);
        }
        if(kind == 11)
        {
            // advance forces facing to 0 for this kind, so only the first draw after construction
            // can take the horizontal or downward branches. Later draws all use the 7 by 17 cell
            // at x 24.
            if(facing == 0)
            {
                boxWidth = 7;
                boxHeight = 17;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 7, 17);
                graphics.clipRect(0, 0, 7, 17);
                graphics.drawImage(image, -24, 0, 0);
            }
            if(facing == 1)
            {
                boxWidth = 17;
                boxHeight = 7;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 17, 7);
                graphics.clipRect(0, 0, 17, 7);
                graphics.drawImage(image, 0, 0, 0);
            }
            if(facing == 2)
            {
                boxWidth = 7;
                boxHeight = 17;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 7, 17);
                graphics.clipRect(0, 0, 7, 17);
                graphics.drawImage(image, -17, 0, 0);
            }
            if(facing == 3)
            {
                boxWidth = 17;
                boxHeight = 7;
                if(posX - viewX + boxWidth > 256)
                {
                    advance();
                    return;
                }
                if(posY - viewY + boxHeight > GameCanvas.SCREEN_HEIGHT)
                {
                    advance();
                    return;
                }
                graphics.setClip(0, 0, 17, 7);
                graphics.clipRect(0, 0, 17, 7);
                // The left-facing cell sits in the row below the right-facing one, at y 7.
                graphics.drawImage(image, 0, -7, 0);
            }
        }
        // Reached only when the sprite was drawn. Culled and undrawn sprites advance in the early
        // returns, so movement continues off-screen.
        advance();
    }

    /**
     * Position changes by direction times step on each axis. The facing block repeats the
     * constructor's order, so a velocity changed between calls shows up here, while a zero
     * velocity leaves facing unchanged.
     */
    private void advance()
    {
        posX += velocityX * step;
        posY += velocityY * step;
        frame++;
        travelled += step;
        // Wrapping after 7 values makes the animation period seven draws whatever the number of
        // cells in a kind's strip.
        if(frame >= 7)
            frame = 0;
        if(velocityY > 0)
            facing = 2;
        if(velocityY < 0)
            facing = 0;
        if(velocityX > 0)
            facing = 1;
        if(velocityX < 0)
            facing = 3;
        // Overrides the derived facing, so kind 11 stays at facing 0 from its first advance on.
        if(kind == 11)
            facing = 0;
    }

}
