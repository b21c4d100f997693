/*
 * Holds one loaded room and applies its per-frame rules. The room consists of a tile-flag grid,
 * exit tiles, static fixtures on a lower and an upper layer, map items, moving sprites, live
 * projectiles and sign texts. loadMap parses a room file into these vectors, paints the static
 * layer into a background, and hides objects that the player's saved bit arrays mark as used. The
 * other methods are per-tick steps that read and change the same vectors together with the
 * PlayerState passed in: movement and collision, switches and gates, sword and blast damage,
 * sprite state machines, hook and projectile handling, effects and text boxes. Positions use
 * 16-pixel tiles addressed as row times mapWidth plus column, and fixtures carry a 32-pixel
 * vertical offset that the collision code adds back to its probe points. Progress goes back into
 * the player's per-map bit arrays and toggle mask, so that later loads of a room leave used
 * objects out.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    /**
     * Snapshot of toggleState taken at the start of every loadMap. The constructor sets it again
     * after the first load, so it records which state of the room file was actually loaded.
     */
    int loadedToggleState;
    /**
     * Map size in 16-pixel tiles, read as signed bytes from the map header. tileFlags holds
     * mapWidth * mapHeight entries in row-major order, and every tile index in this class is row *
     * mapWidth + column.
     */
    private byte mapWidth;
    private byte mapHeight;
    /**
     * One byte per tile. The low six bits pick the tile picture that loadMap paints. Bit 0x40
     * makes the tile solid for every collision test in this class, and bit 0x80 marks water, which
     * only a rafting player and sprite kinds 18, 26 and 33 may enter.
     */
    private byte[] tileFlags;
    /**
     * Last position of the first kind 8 projectile, written by steerBoomerang whether that shot is
     * still flying out or already returning.
     */
    int boomerangX;
    /**
     * Static fixtures (Sprite) on layers 0 and 1, plus type 18 fixtures from the upper layers.
     * Collision, switches, signs, blasts and digging all walk this list by index, and loops that
     * remove an entry step the index back so that the next entry is not skipped.
     */
    Vector entities;
    /**
     * Moving actors (SpriteObject), driven by updateSprites. Projectiles refer to their shooter by
     * its index in this list.
     */
    Vector sprites;
    /**
     * Exit tiles (Frame) read from the map file. findExitAt reports a match as the exit's index
     * plus one.
     */
    Vector exits;
    /**
     * Rooms left earlier, stored as Timing records of room, map and surviving sprite count.
     * loadMap appends one record per successful header, drops the oldest record past 16, and takes
     * the newest matching record to limit how many sprites come back.
     */
    private Vector roomHistory;
    /**
     * Set by loadMap for a fixed list of map and room pairs. Nothing in this class ever clears it.
     */
    boolean cleared;
    int boomerangY;
    /**
     * Counts sign and message draws. The blinking marker shows while blinkTick % 8 is 4 to 7, and
     * setRoomBit resets the count to 0.
     */
    private int blinkTick;
    /**
     * Owning canvas. It receives dialog requests, sound requests, status bar refreshes, the sign
     * hotspot and screen shake, and it supplies the effect options and message texts.
     */
    public GameCanvas game;
    private Image bgImage;
    private Image auraImage;
    /**
     * Loaded on first need by drawEffects for kind 23 sprites and dropped again on every map load.
     */
    private Image slashImage;
    /** Items on the map (MapEntity) */
    Vector items;
    /**
     * Fixtures on layers 2 and 3. They are walkable ground only while player.layer is nonzero, and
     * updateSwitches treats the ones with triggerRole 1 as gates.
     */
    Vector upperEntities;
    /**
     * Shared picture for item types above 128. loadMap loads it at most once per room, and only
     * when reset is true.
     */
    private Image bigChestImage;
    private byte animFrame;
    /**
     * Every live shot, both the hostile ones fired by sprites and the player's own.
     * updateProjectiles tests and draws them on each call.
     */
    Vector projectiles;
    /**
     * Sign texts read from the end of the map file. A fixture's messageIndex selects one of them
     * for drawSign.
     */
    private Vector messages;
    /**
     * Shared glow picture. drawEffects loads it on demand, choosing the file by game.alphaEffects,
     * and hands it to type 8 fixtures and to the player; loadMap drops it between rooms.
     */
    Image glowImage;
    private Image arrowLightImage;
    /**
     * Picture swapped into a dying sprite's spriteSheet by the sword, blast and projectile code.
     * loadMap loads it only for rooms that list sprites.
     */
    Image deadImage;
    private int frameCounter;
    /**
     * Map number of the loaded room. It selects which player bit array (map0Bits to map11Bits)
     * records removed objects, and which bit of player.mapToggles belongs to this map.
     */
    int currentMap;
    /**
     * Calls left before a type 30 switch may flip again. A flip sets it to 15, and canMoveTo
     * subtracts one per call.
     */
    private int cooldown;
    /**
     * Room number within currentMap. loadMap keys the visit history by the pair of room and map.
     */
    private int currentRoom;
    /**
     * View size passed to loadMap. This class only stores it.
     */
    int viewHeight;
    /**
     * Copy of player.mapToggles taken by the constructor. The switch code changes the player's
     * mask directly and never this copy.
     */
    private int mapToggles;
    /**
     * Per-room picture cache. Item, sprite, event and projectile pictures are fetched from it by
     * type number, and loadMap tells it to release its pictures on every load.
     */
    ImageCache imageBank;
    int viewWidth;
    /**
     * 0 or 1: which of its two states the current map is in. It is copied into each fixture's
     * state whenever fixtures are drawn or probed, and a type 30 switch flips it together with bit
     * currentMap of player.mapToggles.
     */
    int toggleState;
    /**
     * Shared generator for item drops in spawnItem and for random turns, shots and state choices
     * in updateSprites.
     */
    Random random;
    /**
     * Tile picture for the current tile set. It survives map loads while the set id stays the
     * same, so rooms that share a set do not reload it.
     */
    private Image tileSheet;
    /**
     * Id of the set held in tileSheet. A header byte that differs from it drops tileSheet, so that
     * loadMap loads the matching picture.
     */
    private byte tileSetId;
    /**
     * Pixel scroll of long sign or message text, shared by drawSign and drawMessage.
     */
    int textScroll;

    /**
     * Sets up empty lists and loads the first room. With a player, the file name comes from the
     * player's currentRoom and currentMap: room 2 of map 5, for example, is Maps/Map2-5.xmap.xmob.
     * reset is true in that case, so objects the player already used stay hidden. Without a
     * player, the intro map is loaded instead.
     */
    GameWorld(Graphics sceneGraphics, Graphics screenGraphics, PlayerState player, GameCanvas gameCanvas)
    {
        this.game = gameCanvas;
        animFrame = 0;
        frameCounter = 0;
        blinkTick = 0;
        this.cleared = false;
        roomHistory = new Vector();
        projectiles = new Vector();
        exits = new Vector();
        items = new Vector();
        sprites = new Vector();
        entities = new Vector();
        upperEntities = new Vector();
        messages = new Vector();
        random = new Random();
        bgImage = null;
        this.toggleState = 0;
        this.loadedToggleState = 0;
        // The cache is given this world; loadMap later tells it to release its pictures between
        // rooms.
        imageBank = new ImageCache(this);
        cooldown = 0;
        System.out.println("Map Constructor");
        if (player != null)
        {
            // Bit currentMap of mapToggles records that this room's alternate state is set. For
            // example, room 3 with mapToggles 0b1000 gives toggleState 1.
            if ((player.mapToggles & 1 << player.currentMap) > 0)
            {
                this.toggleState = 1;
            }

            // Only map 9 has a second form of each room file. It is named with a -1 suffix and is
            // loaded while the map's toggle bit is set.
            if (player.currentMap == 9)
            {
                if (this.toggleState == 0)
                {
                    // The view size is passed as 0 by 0 on this first load.
                    loadMap("Maps/Map" + player.currentRoom + "-" + player.currentMap + ".xmap.xmob", sceneGraphics,
                            player, player.currentRoom, player.currentMap, 0, 0, true);
                }

                if (this.toggleState == 1)
                {
                    loadMap("Maps/Map" + player.currentRoom + "-" + player.currentMap + "-1" + ".xmap.xmob", sceneGraphics,
                            player, player.currentRoom, player.currentMap, 0, 0, true);
                }
            }

            else
            {
                loadMap("Maps/Map" + player.currentRoom + "-" + player.currentMap + ".xmap.xmob", sceneGraphics,
                        player, player.currentRoom, player.currentMap, 0, 0, true);
            }

            // loadedToggleState takes toggleState here. toggleState is then recomputed from the same bit, so
            // the two agree.
            this.loadedToggleState = this.toggleState;
            // These repeat what a successful loadMap already set, and they also run when the load
            // failed, so the world always names the player's room and map.
            currentRoom = player.currentRoom;
            currentMap = player.currentMap;
            mapToggles = player.mapToggles;
            if ((mapToggles & 1 << currentMap) > 0)
            {
                this.toggleState = 1;
            }

            // Sets the size of roomHistory to 16 slots, all null, for each room map.
            roomHistory.setSize(16);

            return;
        }

        // With no player, reset is false, so loadMap neither clears the boomerang flag nor hides
        // items and fixtures by their saved bits.
        loadMap("Maps/intro_new.xmap.xmob", sceneGraphics, player, 0, 0, 0, 0, false);
    }

    /**
     * Draws light and attack effects over the scene in four passes: glows of type 8 fixtures, the
     * player's candle glow, slashes and wind of some sprites, and the trail of kind 11 shots.
     * Every draw first resets the translation to the absolute origin and then moves it to the
     * object's position minus (viewX, viewY), so one draw's translation never carries into the
     * next.
     */
    final void drawEffects(Graphics g, int viewX, int viewY, int viewWidth, int viewHeight, PlayerState player)
    {
        for (int i = 0; i < entities.size(); ++i)
        {
            Sprite sprite = (Sprite)entities.elementAt(i);
            // Each fixture receives the current toggle state and the player's x as a side effect
            // of this pass, whether or not it glows.
            sprite.state = this.toggleState;
            sprite.targetX = player.posX;
            // Type 8 glows are drawn only within a 48-pixel margin of the view. The glow image is
            // loaded lazily over two frames, first into glowImage and then assigned to the
            // sprite, so the first frames draw nothing. A load failure ends this whole pass.
            if (sprite.type == 8)
            {
                if (sprite.altImage != null)
                {
                    // A glow is drawn only for a visible fixture within 48 px of the view. The
                    // vertical test subtracts 32, matching the 32 px that loadMap adds to fixture
                    // y.
                    if ((sprite.altImage != null) && (viewWidth + viewX >= sprite.posX - 48) && (sprite.posX + 16 + 48 >= viewX) && (viewHeight + viewY >= sprite.posY - 48) && (sprite.posY + 16 - 32 + 48 >= viewY) && (sprite.visible))
                    {
                        // MIDP translations accumulate, so translating by minus the current
                        // translation returns the origin to (0, 0).
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(sprite.posX - viewX, sprite.posY - viewY);
                        if (sprite.type == 8)
                        {
                            // frame >> 3 shifts the 96x96 glow by 1 px every 8 frames. Frame 24,
                            // for example, places it at (-37, -37) from the fixture.
                            g.translate(-40 + (sprite.frame >> 3), -40 + (sprite.frame >> 3));
                            g.setClip(0, 0, 96, 96);
                            g.clipRect(0, 0, 96, 96);
                            // Without alpha effects a fixture's glow is not drawn at all, even
                            // though a glow picture is loaded and attached.
                            if (this.game.alphaEffects)
                            {
                                g.drawImage(sprite.altImage, 0, 0, 0);
                            }
                        }
                    }
                }
                else if (glowImage != null)
                {
                    // The picture is only attached on this call; it is drawn from the next call
                    // on.
                    sprite.altImage = glowImage;
                }
                else
                {
                    try
                    {
                        // The file is chosen by game.alphaEffects at load time. A later change of
                        // that option does not reload the picture within the same room.
                        if (this.game.alphaEffects) this.glowImage = Image.createImage("/Images/Glow.png");
                        else
                            this.glowImage = Image.createImage("/Images/Glow2.png");
                    }
                    catch (IOException e)
                    {
                        // A failed load ends the whole method, so the player glow, slashes and
                        // trails are also skipped on this call.
                        return;
                    }
                }
            }
        }
        if (player.candleLit)
        {
            // The player's glow uses the same shared picture, attached on one call and drawn from
            // the next.
            if (player.glowImage != null)
            {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.translate(player.posX - viewX, player.posY - viewY);
                // animFrame >> 3 adds the same slow drift as the fixture glow, starting from a
                // base offset of (-32, -38).
                g.translate(-32 + (player.animFrame >> 3), -38 + (player.animFrame >> 3));
                g.setClip(0, 0, 96, 96);
                g.clipRect(0, 0, 96, 96);
                if (this.game.alphaEffects)
                {
                    g.drawImage(player.glowImage, 0, 0, 0);
                }
                else
                {
                    // Without alpha effects the glow is drawn with a random Sprite transform from
                    // 0 to 5 on every call, which makes it flicker. The remainder is taken before
                    // abs, so the value cannot leave that range.
                    Random flicker = new Random();
                    int transform = Math.abs(flicker.nextInt() % 6);
                    g.drawRegion(player.glowImage, 0, 0, 96, 96, transform, 0, 0, 0);
                }
            }
            else if (glowImage != null)
            {
                player.glowImage = glowImage;
            }
            else
            {
                try
                {
                    if (this.game.alphaEffects) this.glowImage = Image.createImage("/Images/Glow.png");
                    else
                        this.glowImage = Image.createImage("/Images/Glow2.png");
                }
                catch (IOException e)
                {
                    return;
                }
            }
        }
        // Sprite effects: kind 23 in state 2 draws a slash, and kind 29 in state 7 draws its wind.
        for (int i = 0; i < sprites.size(); ++i)
        {
            SpriteObject obj = (SpriteObject)sprites.elementAt(i);
            // Kind 23 in state 2 draws a slash. Facing 1 draws the left 89-pixel half of the
            // image. Facing 3 draws the right half, shifted 30 pixels right because its state is
            // 2.
            if ((obj.kind == 23) && (obj.state == 2))
            {
                // The slash picture is loaded on the first qualifying call and drawn from the next
                // one.
                if (slashImage == null)
                {
                    try
                    {
                        this.slashImage = Image.createImage("/Images/GanonSlash.png");
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
                else
                {
                    obj.effectImage = slashImage;
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(obj.posX - viewX, obj.posY - viewY);
                    if (obj.facing == 1)
                    {
                        g.translate(-30, -12);
                        g.setClip(0, 0, 89, 72);
                        g.clipRect(0, 0, 89, 72);
                        g.drawImage(obj.effectImage, 0, 0, 0);
                    }
                    if (obj.facing == 3)
                    {
                        if (obj.state == 2) g.translate(30, 0);
                        g.translate(-30, -12);
                        g.setClip(0, 0, 89, 72);
                        g.clipRect(0, 0, 89, 72);
                        // Drawing at x -89 moves the part of the picture from x 89 onward into the
                        // 89-pixel clip.
                        g.drawImage(obj.effectImage, -89, 0, 0);
                    }
                }
            }
            // Kind 29 in state 7 draws its wind through its own method, given the view origin and
            // the player.
            if ((obj.kind == 29) && (obj.state == 7))
            {
                obj.drawWind(g, viewX, viewY, player);
            }
        }

        for (int i = 0; i < projectiles.size(); ++i)
        {
            ObstacleSprite obstacleSprite = (ObstacleSprite)projectiles.elementAt(i);
            // Kind 11 shots get a light trail. As with the other pictures, it is loaded on one
            // call and drawn from the next.
            if (obstacleSprite.kind == 11)
            {
                if (arrowLightImage == null)
                {
                    try
                    {
                        this.arrowLightImage = Image.createImage("/Images/ArrowLightEffect.png");
                    }
                    catch (IOException e)
                    {
                        return;
                    }
                }
                else
                {
                    obstacleSprite.trailImage = arrowLightImage;
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    // The trail sits one step behind the shot, at its position minus velocity
                    // times step. A shot at x 100 with velocityX 1 and step 4, for example, draws
                    // its trail at x 96, before the view offset and the -2 shift.
                    g.translate(obstacleSprite.posX - viewX - obstacleSprite.velocityX * obstacleSprite.step, obstacleSprite.posY - viewY - obstacleSprite.velocityY * obstacleSprite.step);
                    g.translate(-2, 0);
                    g.setClip(0, 0, 13, 20);
                    g.clipRect(0, 0, 13, 20);
                    // Odd frames draw with transform 2, the mirrored picture, so the trail flips
                    // on every frame.
                    if (obstacleSprite.frame % 2 == 0)
                    {
                        g.drawRegion(obstacleSprite.trailImage, 0, 0, 13, 20, 0, 0, 0, 0);
                    }
                    else
                    {
                        g.drawRegion(obstacleSprite.trailImage, 0, 0, 13, 20, 2, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Sums triggerValue over active triggers. triggerRole 0 entities count only when clearTrigger is set.
     */
    final int sumTriggerValues()
    {
        Sprite sp;
        SpriteObject obj;
        // Each gate in updateSwitches compares this sum with its own triggerValue and opens when
        // the sum reaches it.
        int sum = 0;
        for (int indx = 0; indx < entities.size(); indx++)
        {
            sp = (Sprite)entities.elementAt(indx);
            // Entities with triggerRole 0 count only when clearTrigger is set, and then only
            // through the last branch below.
            if (sp.triggerRole == 0 && !sp.clearTrigger)
                continue;

            // Armed plates (role 3) and armed role 2 targets add their value. armed is set by
            // updateSwitches, canMoveTo, canMove and the projectile code, but only role 3 plates
            // are cleared again, once per updateSwitches call.
            if (sp.triggerRole == 3 && sp.armed) {
                sum += sp.triggerValue;
            } else if (sp.triggerRole == 2 && sp.armed) {
                sum += sp.triggerValue;
            } else if (sp.clearTrigger) {
                // A trigger with clearTrigger set counts when no sprites exist. It also counts when every sprite
                // has kind 9, or when every sprite is harmless or has kind 36. If both hold, it
                // counts twice.
                if (this.sprites.size() == 0) {
                    sum += sp.triggerValue;
                    continue;
                }
                // otherKind records whether any sprite is not kind 9; movingCount counts the
                // sprites that are harmless or of kind 36.
                boolean otherKind = false;
                int movingCount = 0;

                for (int j = 0; j < this.sprites.size(); j++) {
                    obj = (SpriteObject)this.sprites.elementAt(j);
                    if (obj.kind != 9) {
                        otherKind = true;
                    }
                    if ((obj.harmless) || (obj.kind == 36)) {
                        movingCount++;
                    }
                }
                if (!otherKind) {
                    sum += sp.triggerValue;
                }
                // Two sprites that are both kind 9 and harmless, for example, add the value twice.
                // One harmless kind 9 sprite next to one hostile kind 12 sprite adds nothing.
                if (this.sprites.size() == movingCount) {
                    sum += sp.triggerValue;
                }
            }
        }
        return sum;
    }

    /**
     * Uses the same probe point as canMoveTo. It updates pressure plates, the gates they open, and
     * type 218 covers that hide items under them.
     */
    final void updateSwitches(PlayerState player)
    {
        // probeY + 32 further down equals the player's y + 16, the same foot point that canMoveTo
        // uses.
        int probeX = player.posX;
        int probeY = player.posY - 32;

        probeX += 12; probeY += 16;

        for (int indx = 0; indx < entities.size(); indx++)
        {

            Sprite sprite = (Sprite)entities.elementAt(indx);

            // Every call hides each item whose 16x16 box holds the top-left corner of a type 218
            // cover. Items therefore stay hidden until activateNearby removes the cover and shows
            // them.
            if (sprite.type == 218)
            {
                for (int actorIdx = 0; actorIdx < items.size(); actorIdx++)
                {
                    MapEntity mapEntity = (MapEntity)items.elementAt(actorIdx);
                    if ((mapEntity.posX <= sprite.posX) && (mapEntity.posX + 16 >= sprite.posX) && (mapEntity.posY <= sprite.posY) && (mapEntity.posY + 16 >= sprite.posY))
                    {
                        mapEntity.visible = false;
                    }
                }
            }

            // Only triggerRole 1 gates and role 3 plates are handled past this point; role 2
            // entities are armed by touch elsewhere.
            if (sprite.triggerRole == 0)
            continue;

            // A triggerRole 3 plate is armed while another entity sits on it, which canMove reports
            // as blocked, or while the player's probe is inside its 16x16 box. It is recomputed
            // every call.
            if (sprite.triggerRole == 3)
            {
                // armed is cleared first, so a plate stays armed only while something is on it
                // during this call.
                sprite.armed = false;
                int direction = 4;
                int kind = 100;
                // canMove reports blocked for a solid or water tile under the plate, for a
                // blocking fixture other than the plate (skipped by its index), or, since
                // direction is 4, for any sprite covering the point 8 px inside the plate. A block
                // or monster resting on the plate therefore arms it.
                if (!canMove(sprite.posX, sprite.posY, direction, kind, indx))
                {
                    sprite.armed = true;
                }

                // The player's foot point (probeX, probeY + 32) inside the plate's 16x16 box also
                // arms it.
                if ((sprite.posX <= probeX) && (sprite.posX + 16 >= probeX) && (sprite.posY <= probeY + 32) && (sprite.posY + 16 >= probeY + 32))
                {
                    sprite.armed = true;
                }

            }

            else if (sprite.triggerRole == 1)
            {
                // A gate opens when the trigger sum reaches its triggerValue. Opening sets its room bit
                // and, on the first frame only (while closed), requests music track 7. If the sum
                // drops again, the gate closes.
                if (sumTriggerValues() >= sprite.triggerValue)
                {
                    sprite.visible = false;
                    // Gates without a save bit open silently and are not remembered. For maps
                    // whose bits loadMap checks, a gate with its bit set stays hidden when the
                    // room is loaded again with reset.
                    if (sprite.saveBit > 0)
                    {
                        setRoomBit(sprite.saveBit, this.currentRoom, player);
                        if (sprite.closed)
                        {
                            this.game.audio.sfxRequest = 7;
                        }
                    }
                    sprite.closed = false;
                }
                else
                {
                    sprite.visible = true;
                    sprite.closed = true;
                }

            }

        }

        // Upper entities act as gates with the same rules. sumTriggerValues is recomputed for each
        // gate, so this loop costs gates times entities.
        for (int indx = 0; indx < upperEntities.size(); indx++)
        {

            Sprite sprite2 = (Sprite)upperEntities.elementAt(indx);
            if (sprite2.triggerRole == 1)
            {
                // Upper gates open from the same trigger sum as the lower ones.
                if (sumTriggerValues() >= sprite2.triggerValue)
                {
                    sprite2.visible = false;
                    if (sprite2.saveBit > 0)
                    {
                        setRoomBit(sprite2.saveBit, this.currentRoom, player);
                        if (sprite2.closed)
                        {
                            this.game.audio.sfxRequest = 7;
                        }
                    }
                    sprite2.closed = false;
                }
                else
                {
                    sprite2.visible = true;
                    sprite2.closed = true;
                }

            }

        }

    }

    /**
     * Decides whether the player may stand at (x, y) and applies what standing there does: layer
     * changes, boarding or leaving the raft, currents, damage from type 185 and 61, pushing blocks
     * and arming plates. It returns on the first fixture that decides the move, so list order
     * matters when boxes overlap. With push false a pushable block only reports that it could
     * move.
     */
    final boolean canMoveTo(int x, int y, int direction, PlayerState player, boolean push)
    {
        // The probe point is the player position shifted by (+12, -16); later tests compare
        // against probeY + 32, which is the player's y plus 16.
        int probeX = x;
        int probeY = y - 32;

        // pushed limits currents to one push per call, even when several current fixtures overlap
        // the player.
        int pushed = 0;

        probeX += 12; probeY += 16;

        // cooldown is counted down here, so the switch delay counts canMoveTo calls rather than
        // frames.
        if (this.cooldown > 0) this.cooldown -= 1;
        // A nonzero layer means the player is on the upper layer: only upperEntities and type-17
        // entities are tested, tile flags are skipped, and anything else blocks the move.
        if (player.layer != 0)
        {
            for (int n = 0; n < upperEntities.size(); n++)
            {

                Sprite entity = (Sprite)upperEntities.elementAt(n);

                // Landing on any upper entity's box keeps the player on the upper layer and allows the
                // move.
                if ((entity.posX + entity.offsetX <= probeX) && (entity.posX + entity.boxWidth + entity.offsetX >= probeX) && (entity.posY + entity.offsetY <= probeY + 32) && (entity.posY + entity.boxHeight + entity.offsetY >= probeY + 32))
                {
                    System.out.println("Standing on something..");
                    return true;
                }

            }

            for (int n = 0; n < entities.size(); n++)
            {

                Sprite entity = (Sprite)entities.elementAt(n);
                // Fixtures receive the toggle state while they are probed.
                entity.state = this.toggleState;

                if ((entity.posX + entity.offsetX <= probeX) && (entity.posX + entity.boxWidth + entity.offsetX >= probeX) && (entity.posY + entity.offsetY <= probeY + 32) && (entity.posY + entity.boxHeight + entity.offsetY >= probeY + 32))
                {
                    // A type 17 fixture under the foot point returns the player to layer 0. No
                    // other lower fixture lets an upper-layer move through.
                    if (entity.type == 17)
                    {
                        player.layer = 0;

                        return true;
                    }

                }

            }

            // With no upper fixture and no type 17 under the foot point, the upper-layer move is
            // refused.
            return false;
        }
        // Tile index of the probe point without the 32-pixel shift. Probe (40, 60) in a map 16
        // tiles wide, for example, gives 3 * 16 + 2 = 50.
        int n = (probeY >> 4) * this.mapWidth + (probeX >> 4);

        // 0x40 marks a solid tile, 0x80 a water tile that only a raft may cross
        if ((n < this.mapWidth * this.mapHeight) && (n > 0))
        {
            // Tile index 0 and indices past the map skip this test, so neither can block. A solid
            // tile always blocks, and water blocks unless onRaft is set.
            byte flags = this.tileFlags[n];
            if ((flags & 0x40) == 64) return false;
            if (((flags & 0x80) == 128) && (!player.onRaft)) return false;
        }

        for (n = 0; n < entities.size(); n++)
        {

            Sprite entity = (Sprite)entities.elementAt(n);

            // Only entities that are flagged blocking, have triggerRole 2 or more, or have types
            // 17, 18, 21-24, 185 or 208-215 take part in collision. All others are passed through.
            if (!((entity.blocking) || (entity.triggerRole >= 2) || (entity.type == 18) || (entity.type == 185) || (entity.type == 17) || ((entity.type >= 21) && (entity.type <= 24)) || ((entity.type >= 208) && (entity.type <= 215))))
                continue;

            // Invisible fixtures, such as opened gates, never block.
            if (!entity.visible) {
                continue;
            }
            // Fixture boxes, offsets included, are compared with the foot point (probeX, probeY +
            // 32).
            if ((entity.posX + entity.offsetX <= probeX) && (entity.posX + entity.boxWidth + entity.offsetX >= probeX) && (entity.posY + entity.offsetY <= probeY + 32) && (entity.posY + entity.boxHeight + entity.offsetY >= probeY + 32))
            {
                // Type 18 raises the player to layer 1 and allows the move.
                if (entity.type == 18)
                {
                    player.layer = 1;
                    System.out.println("Layer changed to 1");

                    return true;
                }

                if (entity.type == 17)
                {
                    player.layer = 0;
                    System.out.println("Layer changed to 0");

                    return true;
                }

                // Types 21 to 24 let the player board or leave the raft.
                if ((entity.type >= 21) && (entity.type <= 24))
                {
                    System.out.println("standing on it..");

                    int aheadX = 0;
                    int aheadY = 0;

                    // The point tested lies 4 px ahead in the facing direction. While already on
                    // the raft it is the foot point itself.
                    if (player.facing == 0)
                    {
                        aheadY = -4;
                        if (player.onRaft) aheadY = 0;
                    }

                    if (player.facing == 1)
                    {
                        aheadX = 4;
                        if (player.onRaft) aheadX = 0;
                    }

                    if (player.facing == 2)
                    {
                        aheadY = 4;
                        if (player.onRaft) aheadY = 0;
                    }

                    if (player.facing == 3)
                    {
                        aheadX = -4;
                        if (player.onRaft) aheadX = 0;
                    }

                    // Tile index of that point, in the same row-times-width layout as the main
                    // tile test.
                    int aheadTile = (probeY + aheadY >> 4) * this.mapWidth + (probeX + aheadX >> 4);

                    if ((aheadTile < this.mapWidth * this.mapHeight) && (aheadTile > 0))
                    {
                        byte aheadFlags = this.tileFlags[aheadTile];
                        // Water ahead switches onRaft on only when hasRaft is set. The move is
                        // allowed either way.
                        if ((aheadFlags & 0x80) == 128)
                        {
                            if (player.hasRaft) player.onRaft = true;
                            System.out.println("Rafting");
                            return true;
                        }

                        // With land ahead, the player leaves the raft while the foot point is
                        // within 6 px of this fixture's box; otherwise the move is refused.
                        if ((entity.posX + entity.offsetX - 6 <= probeX) && (entity.posX + entity.boxWidth + entity.offsetX + 6 >= probeX) && (entity.posY + entity.offsetY - 6 <= probeY + 32) && (entity.posY + entity.boxHeight + entity.offsetY + 6 >= probeY + 32))
                        {
                            player.onRaft = false;
                            System.out.println("NOT Rafting");

                            return true;
                        }

                        return false;
                    }

                    // When that tile index is out of range, the move is allowed without further
                    // tests.
                    System.out.println("test");
                    return true;

                }

                // Types 212-215 are currents that push a rafting player 2 pixels down, left, up or
                // right when the target tile is water. The flag pushed limits this to one push per
                // call. The loop then moves on to the next entity without returning.
                if ((entity.type >= 212) && (entity.type <= 215))
                {
                    if ((player.onRaft) && (pushed == 0))
                    {
                        int pushTile;
                        if ((entity.type == 212) && ((pushTile = (probeY + 2 >> 4) * this.mapWidth + (probeX >> 4)) < this.mapWidth * this.mapHeight) && (pushTile > 0) && ((tileFlags[pushTile] & 0x80) == 128))
                        {
                            player.posY += 2;
                            pushed = 1;
                        }

                        if ((entity.type == 213) && ((pushTile = (probeY >> 4) * this.mapWidth + (probeX - 2 >> 4)) < this.mapWidth * this.mapHeight) && (pushTile > 0) && ((tileFlags[pushTile] & 0x80) == 128))
                        {
                            player.posX -= 2;
                            pushed = 1;
                        }

                        if ((entity.type == 214) && ((pushTile = (probeY - 2 >> 4) * this.mapWidth + (probeX >> 4)) < this.mapWidth * this.mapHeight) && (pushTile > 0) && ((tileFlags[pushTile] & 0x80) == 128))
                        {
                            player.posY -= 2;
                            pushed = 1;
                        }

                        if ((entity.type == 215) && ((pushTile = (probeY >> 4) * this.mapWidth + (probeX + 2 >> 4)) < this.mapWidth * this.mapHeight) && (pushTile > 0) && ((tileFlags[pushTile] & 0x80) == 128))
                        {
                            player.posX += 2;
                            pushed = 1;
                        }

                    }

                }

                else
                {
                    // Type 185 hurts on touch and always blocks.
                    if (entity.type == 185)
                    {
                        // hurtTimer works as invulnerability frames. A hit costs one health,
                        // clamped at 0, knocks the player 5 pixels back against the facing
                        // direction, and sets 20 frames of immunity. The move is blocked even
                        // while immune.
                        if (player.hurtTimer <= 0)
                        {
                            player.health -= 1;
                            if (player.health < 0) player.health = 0;

                            if (player.facing == 0) player.posY += 5;
                            if (player.facing == 1) player.posX -= 5;
                            if (player.facing == 2) player.posY -= 5;
                            if (player.facing == 3) player.posX += 5;

                            player.hurtTimer = 20;
                            this.game.statusBarDirty = true;

                        }

                        return false;
                    }
                    // Pushable entities can be pushed. direction is the push direction. Each push
                    // tests the entity's next position with canMove, using the entity's own index
                    // so it ignores itself. When push is false this only reports that a
                    // push is possible and moves nothing. Otherwise the entity and the player both
                    // move 1 pixel.
                    if (entity.pushable)
                    {
                        // A pushable type 61 hurts exactly like type 185 unless the player is
                        // shielded.
                        if ((entity.type == 61) && (!player.shielded))
                        {
                            if (player.hurtTimer <= 0)
                            {
                                player.health -= 1;
                                if (player.health < 0) player.health = 0;

                                if (player.facing == 0) player.posY += 5;
                                if (player.facing == 1) player.posX -= 5;
                                if (player.facing == 2) player.posY -= 5;
                                if (player.facing == 3) player.posX += 5;

                                player.hurtTimer = 20;
                                this.game.statusBarDirty = true;

                            }

                            return false;
                        }
                        // Each push direction also needs the block's near edge in front of the
                        // player; for direction 0, its top must be above probeY + 36, which is the
                        // player's y + 20. The block's next position must also pass canMove with
                        // kind 100, which skips the block itself by its index.
                        if ((direction == 0) && (entity.posY + entity.offsetY < probeY + 36) && (canMove(entity.posX, entity.posY - 1, player.facing, 100, n)))

                        {
                            // With push false, the first possible direction returns true at once
                            // and nothing moves.
                            if (!push) return true; entity.posY -= 1;
                            player.posY -= 1;
                        }

                        if ((direction == 1) && (entity.posX + entity.offsetX + entity.boxWidth > probeX - 4) && (canMove(entity.posX + 1, entity.posY, player.facing, 100, n)))

                        {
                            if (!push) return true; entity.posX += 1;
                            player.posX += 1;
                        }

                        if ((direction == 2) && (entity.posY + entity.offsetY + entity.boxHeight > probeY + 28) && (canMove(entity.posX, entity.posY + 1, player.facing, 100, n)))

                        {
                            if (!push) return true; entity.posY += 1;
                            player.posY += 1;
                        }

                        if ((direction == 3) && (entity.posX + entity.offsetX + entity.boxWidth < probeX + 4) && (canMove(entity.posX - 1, entity.posY, player.facing, 100, n)))

                        {
                            if (!push) return true; entity.posX -= 1;
                            player.posX -= 1;
                        }
                    }

                    // triggerRole 2 and 3 entities are marked armed when touched. They block only
                    // when blocking; otherwise checking continues with the next entity.
                    if (entity.triggerRole == 2)
                    {
                        entity.armed = true;
                        if (entity.blocking) return false; continue;
                    }
                    if (entity.triggerRole == 3)
                    {
                        entity.armed = true;
                        if (entity.blocking) return false; continue;
                    }

                    // Any other collidable fixture refuses the move. This includes a pushable
                    // block after a push, so a push returns false once the block and the player
                    // have both moved 1 px.
                    return false;
                }
            }

        }

        // On the raft the move needs one of two things: a fixture nearby, or water 4 px ahead.
        if (player.onRaft)
        {
            for (n = 0; n < entities.size(); n++)
            {

                Sprite entity = (Sprite)entities.elementAt(n);
                // Any fixture whose box, widened by 4 px, holds the foot point lets the raft move,
                // so the player can reach a landing.
                if ((entity.posX + entity.offsetX <= probeX + 16) && (entity.posX + entity.boxWidth + entity.offsetX >= probeX - 16) && (entity.posX + entity.offsetX - 4 <= probeX) && (entity.posX + entity.boxWidth + entity.offsetX + 4 >= probeX) && (entity.posY + entity.offsetY - 4 <= probeY + 32) && (entity.posY + entity.boxHeight + entity.offsetY + 4 >= probeY + 32))
                {
                    return true;
                }
            }

            if (player.facing == 0) probeY -= 4;
            if (player.facing == 1) probeX += 4;
            if (player.facing == 2) probeY += 4;
            if (player.facing == 3) probeX -= 4;

            // A tile ahead without the water bit refuses the move. Index 0 and indices past the
            // map allow it.
            if ((n = (probeY >> 4) * this.mapWidth + (probeX >> 4)) < this.mapWidth * this.mapHeight)
                if ((n > 0) && ((tileFlags[n] & 0x80) != 128))

                    return false;
        }

        return true;

    }

   /**
    * Runs one player action against items, sprites and map entries in front of the player;
    * returns the last result from interact or 1 when an item was picked up, and returns 0 at once
    * when an entry with a positive actionMode is touched.
    */
   final int checkCollisions(PlayerState p, MusicPlayer snd, boolean active) {
      // ret ends up holding the last item interact result, or 1 after a locked entry is opened.
      // Touching an actionMode entry discards it and returns 0.
      int ret = 0;

      // зона перед игроком по направлению взгляда
      int x = p.posX;
      int y = p.posY;
      int zoneW = 0;
      int zoneH = 0;
      // Facing 0 is up, 1 right, 2 down and 3 left. Facing 1, for example, gives an 18 by 9 zone
      // that starts 17 px right of posX and 12 px below posY.
      if(p.facing == 0) {
         x += 6;
         y -= 9;
         zoneW = 9;
         zoneH = 18;
      }

      if(p.facing == 1) {
         x += 17;
         y += 12;
         zoneW = 18;
         zoneH = 9;
      }

      if(p.facing == 2) {
         x += 12;
         y += 20;
         zoneW = 9;
         zoneH = 18;
      }

      if(p.facing == 3) {
         x -= 12;
         y += 12;
         zoneW = 18;
         zoneH = 9;
      }

      // Items are tested with twice their bounds, while sprites and entries are tested with their
      // bounds as stored.
      for(int i = 0; i < this.items.size(); ++i) {
         MapEntity enemy = (MapEntity)this.items.elementAt(i);
         // interact is only called once the zone test passes and the type is not 128 or 129, so
         // ret keeps its earlier value for items that are skipped.
         if(enemy.posX <= x + zoneW && enemy.posX + (enemy.radiusX << 1) >= x && enemy.posY <= y + zoneH && enemy.posY + (enemy.radiusY << 1) >= y
               && enemy.type != 128 && enemy.type != 129
               && (ret = enemy.interact(p, snd, this.game, true)) == 1) {
            // An item whose interact returned 1 is removed, and the index is stepped back so the
            // next item is not skipped.
            this.items.removeElementAt(i);
            --i;
            this.game.statusBarDirty = true;
         }
      }

      for (int i = 0; i < sprites.size(); i++) {
         SpriteObject sprite = (SpriteObject)this.sprites.elementAt(i);
         // Kinds 132 and 135 are handled before the zone test, so on an active call they respond
         // wherever they are in the room. Kind 34 and the vulnerable sprites still have to be
         // inside the zone.
         if (active
               && (sprite.vulnerable || sprite.kind == 34 || sprite.kind == 135 || sprite.kind == 132)) {
            // Kind 132 shows message 30 without the raft. With the raft it shows 31 the first
            // time, which also grants the rod, and 32 after that.
            if (sprite.kind == 132) {
               if (this.game.player.hasRaft) {
                  if (this.game.player.hasFishingRod) {
                     this.game.dialogPending = true;
                     this.game.messageIndex = 32;
                  } else {
                     this.game.dialogPending = true;
                     this.game.messageIndex = 31;
                     // Sets the same player flag bit as the hasFishingRod field, so both stay in step
                     // for whatever reads either one.
                     this.game.player.flags |= 268435456;
                     this.game.player.hasFishingRod = true;
                  }
               } else {
                  this.game.dialogPending = true;
                  this.game.messageIndex = 30;
               }
               continue;
            }
            if (sprite.kind == 135) {
               // The upgrade needs flag 0x4000000 and a tunicColor other than 2; after it,
               // tunicColor is 2, so it cannot repeat.
               if ((this.game.player.flags & 0x4000000) > 0
                     && this.game.player.tunicColor != 2) {
                  this.game.player.flags |= 0x8000000;
                  // Flag 0x8000000 is set before this check, so it stays set even when tunicColor
                  // is above 2 and no upgrade happens.
                  if (this.game.player.tunicColor <= 2) {
                     this.game.dialogPending = true;
                     this.game.messageIndex = 27;
                     this.game.player.tunicColor = 2;
                     this.game.player.defense = 4;
                     this.game.player.sprite = null;
                     try {
                        this.game.player.sprite = null;
                        this.game.player.sprite = Image
                              .createImage("/Images/LinkWalk_Red.png");
                        this.game.player.defense = 4;
                        // Slot 135 of the image bank gets a new picture, which changes how kind
                        // 135 sprites are drawn from now on.
                        imageBank.mapImages[135] = null;
                        imageBank.mapImages[135] = Image
                              .createImage("/Images/GreenTingle.png");
                        System.out.println("tingle test");
                        System.gc();
                     } catch (IOException e) {
                        // On a failed load the action is already set to 27 and tunicColor is
                        // already 2.
                        continue;
                     }
                  }
               } else {
                  // Without the needed flag, or once upgraded, only a message shows: 29 when
                  // tunicColor is 2, otherwise 28.
                  if (this.game.player.tunicColor == 2) {
                     this.game.messageIndex = 29;
                     this.game.dialogPending = true;
                  } else {
                     this.game.messageIndex = 28;
                     this.game.dialogPending = true;
                  }
               }
               continue;
            }
            // The sword zone hits only sprites that are not finished and whose box touches it.
            if (!sprite.finished && sprite.posX <= x + zoneW
                  && sprite.posX + sprite.boundsW >= x
                  && sprite.posY <= y + zoneH
                  && sprite.posY + sprite.boundsH >= y) {
               // Kind 17 ignores the sword entirely.
               if (sprite.kind != 17) {
                  if (sprite.kind == 34) {
                     this.game.dialogPending = true;
                     this.game.messageIndex = 25;
                     // Integer division rounds maxHealth down to a multiple of 4, e.g. maxHealth 18 gives
                     // health 16.
                     this.game.player.health = (this.game.player.maxHealth / 4) * 4;
                     this.game.statusBarDirty = true;
                  } else {
                     // A sprite whose timer is above 0 ignores the blow. A damaging hit that
                     // leaves it alive sets timer to 5, and this method never counts it down.
                     if (sprite.timer <= 0) {
                        boolean flag = false;
                        // Sprites 10 and 27 are shielded; the facing 0..3 names the one facing
                        // that only pushes the sprite back and does no damage.
                        if (sprite.kind != 10
                              && sprite.kind != 27) {
                           sprite.hitPoints -= p.swordDamage;
                           flag = true;
                           // Kinds 28 and 29 that are hit in state 3 move to state 4 with a fresh
                           // tick count.
                           if (sprite.kind == 28
                                 && sprite.state == 3) {
                              sprite.state = 4;
                              sprite.stateTicks = 0;
                           }
                           if (sprite.kind == 29
                                 && sprite.state == 3) {
                              sprite.state = 4;
                              sprite.stateTicks = 0;
                           }
                        } else {
                           // такой спрайт получает урон только не со стороны своего щита
                           if (sprite.facing == 0) {
                              // A sprite facing 0 is shielded against a player facing 2, the two
                              // facing each other. The blocked blow only pushes the sprite 5 px
                              // along y for 2 ticks, and the other facings follow the same
                              // pattern.
                              if (p.facing != 2) {
                                 sprite.hitPoints -= p.swordDamage;
                                 flag = true;
                              } else {
                                 sprite.knockbackY = 5;
                                 sprite.knockbackX = 0;
                                 sprite.knockbackTicks = 2;
                              }
                           }
                           if (sprite.facing == 1) {
                              if (p.facing != 3) {
                                 sprite.hitPoints -= p.swordDamage;
                                 flag = true;
                              } else {
                                 sprite.knockbackX = -5;
                                 sprite.knockbackY = 0;
                                 sprite.knockbackTicks = 2;
                              }
                           }
                           if (sprite.facing == 2) {
                              if (p.facing != 0) {
                                 sprite.hitPoints -= p.swordDamage;
                                 flag = true;
                              } else {
                                 sprite.knockbackX = 0;
                                 sprite.knockbackY = -5;
                                 sprite.knockbackTicks = 2;
                              }
                           }
                           if (sprite.facing == 3) {
                              if (p.facing != 1) {
                                 sprite.hitPoints -= p.swordDamage;
                                 flag = true;
                              } else {
                                 sprite.knockbackX = 5;
                                 sprite.knockbackY = 0;
                                 sprite.knockbackTicks = 2;
                              }
                           }
                        }
                        // A sprite whose hitPoints falls to 0 or below is marked finished and gets the
                        // dead image, which also keeps it out of later zone tests.
                        if (sprite.hitPoints <= 0) {
                           sprite.deathFrame = 0;
                           sprite.finished = true;
                           sprite.spriteSheet = this.deadImage;
                           sprite.frame = 0;
                        } else if (flag) {
                           sprite.timer = 5;
                           // The kinds listed here take the damage but are never pushed back.
                           if (sprite.kind != 20
                                 && sprite.kind != 21
                                 && sprite.kind != 23
                                 && sprite.kind != 24
                                 && sprite.kind != 28
                                 && sprite.kind != 29
                                 && sprite.kind != 30
                                 && sprite.kind != 31
                                 && sprite.kind != 25) {
                              // отбрасывание в сторону удара
                              if (p.facing == 0) {
                                 sprite.knockbackY = -5;
                                 sprite.knockbackX = 0;
                              }
                              if (p.facing == 1) {
                                 sprite.knockbackX = 5;
                                 sprite.knockbackY = 0;
                              }
                              if (p.facing == 2) {
                                 sprite.knockbackX = 0;
                                 sprite.knockbackY = 5;
                              }
                              if (p.facing == 3) {
                                 sprite.knockbackX = -5;
                                 sprite.knockbackY = 0;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Entries are checked on both active and inactive calls; only some branches below require
      // active.
      for(int index = 0; index < this.entities.size(); ++index) {
         Sprite entry = (Sprite)this.entities.elementAt(index);
         entry.state = this.toggleState;
         // Only entries that are actionTarget or have actionMode > 0 and are also visible can be touched by
         // the zone.
         if((entry.actionTarget || entry.actionMode > 0) && entry.visible) {
            // The zone test uses the entry's box with its offsets.
            if(entry.posX + entry.offsetX <= x + zoneW && entry.posX + entry.boxWidth + entry.offsetX >= x && entry.posY + entry.offsetY <= y + zoneH && entry.posY + entry.boxHeight + entry.offsetY >= y) {
               // Touching an entry with a positive actionMode hands its index to the game and stops the whole check,
               // dropping ret.
               if(entry.actionMode > 0) {
                  this.game.signIndex = index;
                  this.game.actionPending = true;
                  p.swinging = false;
                  return 0;
               }

               // Hit entries react only to active calls.
               if(entry.hit) {
                  if(!active) {
                     continue;
                  }

                  // Type 11 becomes an armed type 8 entry with the event 8 image, and is no longer
                  // an actionTarget, so it turns from a hit target into an obstacle.
                  if(entry.type == 11) {
                     entry.armed = true;
                     entry.triggerRole = 2;
                     entry.type = 8;
                     entry.image = this.imageBank.getEventImage(8);
                     entry.blocking = true;
                     entry.actionTarget = false;
                     continue;
                  }
               }

               // Solid entries break on active calls. Types other than 3, 4 and 15 are removed at
               // once with no drop, while 3, 4 and 15 start a 5-call break that ends in spawnItem.
               if(entry.solid) {
                  if(!active) {
                     continue;
                  }

                  if(entry.type != 3 && entry.type != 4 && entry.type != 15) {
                     this.entities.removeElementAt(index);
                     --index;
                     continue;
                  } else if(!entry.breaking) {
                     entry.breaking = true;
                     entry.breakTimer = 5;
                  }
               }

               if(entry.locked) {
                  // Types 77 and 78 open with flags 0x100000 and 0x200000 without using a key.
                  // They record their bit in map10Bits or map9Bits, whatever currentMap is.
                  // Without the flag, message 9 shows.
                  if(entry.type == 78 || entry.type == 77) {
                     if((p.flags & 0x100000) > 0 && entry.type == 77) {
                        // The word and the bit both come from the entry's saveBit, the saved
                        // bit number that loadMap tests.
                        int word = entry.saveBit / 32;
                        int bit = entry.saveBit % 32;
                        p.map10Bits[word] |= 1 << bit;
                        p.swinging = false;
                        this.entities.removeElementAt(index);
                        ret = 1;
                        this.game.statusBarDirty = true;
                        snd.sfxRequest = 6;
                        continue;
                     }

                     if((p.flags & 0x200000) > 0 && entry.type == 78) {
                        int word = entry.saveBit / 32;
                        int bit = entry.saveBit % 32;
                        p.map9Bits[word] |= 1 << bit;
                        p.swinging = false;
                        this.entities.removeElementAt(index);
                        ret = 1;
                        this.game.statusBarDirty = true;
                        snd.sfxRequest = 6;
                        continue;
                     }

                     this.game.messageIndex = 9;
                     this.game.dialogPending = true;
                     continue;
                  }

                  // Only possible while keys is positive; each pickup uses one, and currentMap
                  // picks which save array records it.
                  if(p.keys > 0) {
                     // отметка подобранного предмета в битах текущего мира
                     int word = entry.saveBit / 32;
                     int bit = entry.saveBit % 32;
                     // With currentMap 2 or a map above 11 no bit is set, yet the key is still
                     // spent and the entry removed.
                     if(this.currentMap == 0) {
                        p.map0Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 1) {
                        p.map1Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 3) {
                        p.map3Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 4) {
                        p.map4Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 5) {
                        p.map5Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 6) {
                        p.map6Bits[word] |= 1 << bit;
                        System.out.println(new StringBuffer().append("Curent worl set ").append(bit).toString());
                     }

                     if(this.currentMap == 7) {
                        p.map7Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 8) {
                        p.map8Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 9) {
                        p.map9Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 10) {
                        p.map10Bits[word] |= 1 << bit;
                     }

                     if(this.currentMap == 11) {
                        p.map11Bits[word] |= 1 << bit;
                     }

                     // Opening also stops the swing, refreshes the status bar and requests sound
                     // 6.
                     p.swinging = false;
                     --p.keys;
                     this.entities.removeElementAt(index);
                     ret = 1;
                     this.game.statusBarDirty = true;
                     snd.sfxRequest = 6;
                  }
               }

               if(entry.type == 30 && this.cooldown == 0) {
                  // toggleState alternates 0,1,0... and mirrors into bit currentMap of mapToggles;
                  // for example currentMap 3 sets or clears 8.
                  ++this.toggleState;
                  if(this.toggleState > 1) {
                     this.toggleState = 0;
                  }

                  if(this.toggleState == 0) {
                     // -1 - (1 << currentMap) equals ~(1 << currentMap), so only this map's bit is
                     // cleared.
                     p.mapToggles &= -1 - (1 << this.currentMap);
                  }

                  if(this.toggleState == 1) {
                     p.mapToggles |= 1 << this.currentMap;
                  }

                  entry.state = this.toggleState;
                  // cooldown 15 blocks a second flip until canMoveTo has counted it back to 0,
                  // even while the zone still touches the switch.
                  this.cooldown = 15;
                  System.out.println(new StringBuffer().append("p.WorldStates= ").append(p.mapToggles).toString());
               }
            }

            // When not active, the countdown below is skipped and the next entry is checked.
            if(!active) {
               continue;
            }

            // Counts breakTimer down once per active pass; at 0 it spawns an item at the entry's
            // position and removes the entry.
            if(entry.type == 3 || entry.type == 4 || entry.type == 15) {
               // updateWorld counts the same breakTimer down, ending it at below 0 instead of at 0
               // or less.
               if(entry.breaking) {
                  --entry.breakTimer;
                  if(entry.breakTimer <= 0) {
                     // The drop appears at the entry's position and uses the entry's level as its
                     // tier.
                     this.spawnItem(entry.posX, entry.posY, p, entry.level);
                     this.entities.removeElementAt(index);
                     --index;
                  }
               }
            }
         }
      }

      return ret;
   }


   /**
    * Returns whether an object of the given kind may move to (x, y) heading in direction 0 to 3;
    * direction 4 makes it an occupancy test. The tile 8 px ahead of a kind-specific centre must be
    * free, and blocking fixtures within 6 px of the centre stop the move. For kind 100, a pushed
    * fixture, sprites ahead are pushed as well, while other kinds are stopped by exit tiles.
    * selfIndex matters only for kind 100.
    */
   final boolean canMove(int x, int y, int direction, int kind, int selfIndex) {
      int posX = x;
      // y - 32 turns the position into tile space for the tile test; 32 is added back before
      // fixtures are tested.
      int posY = y - 32;
      int dx = 0;
      int dy = 0;
      // The tile test looks 8 px ahead in the heading. Direction 4 looks at the centre itself.
      if(direction == 0) {
         dy = -8;
      }

      if(direction == 1) {
         dx = 8;
      }

      if(direction == 2) {
         dy = 8;
      }

      if(direction == 3) {
         dx = -8;
      }

      // смещение к центру объекта в зависимости от его вида
      if(kind == 0) {
         posX += 8;
         posY += 8;
      }

      if(kind == 1) {
         posX += 8;
         posY += 8;
      }

      if(kind == 2) {
         posX += 8;
         posY += 8;
      }

      if(kind == 3) {
         posX += 8;
         posY += 8;
      }

      if(kind == 4) {
         posX += 8;
         posY += 8;
      }

      if(kind == 5) {
         posX += 8;
         posY += 8;
      }

      if(kind == 6) {
         posX += 8;
         posY += 8;
      }

      if(kind == 7) {
         posX += 8;
         posY += 8;
      }

      if(kind == 8) {
         posX += 8;
         posY += 8;
      }

      if(kind == 9) {
         posX += 8;
         posY += 8;
      }

      if(kind == 10) {
         posX += 8;
         posY += 8;
      }

      if(kind == 11) {
         posX += 8;
         posY += 8;
      }

      if(kind == 12) {
         posX += 8;
         posY += 8;
      }

      if(kind == 13) {
         posX += 8;
         posY += 8;
      }

      if(kind == 15) {
         posX += 8;
         posY += 8;
      }

      // Kind 16 uses a centre of (30, 32), kinds 25 and 29 use (48, 48), kinds 27 and 28 use (16,
      // 16), and kinds 30 to 32 use (12, 12). Kinds not listed here use the raw point.
      if(kind == 16) {
         posX += 30;
         posY += 32;
      }

      if(kind == 19) {
         posX += 8;
         posY += 8;
      }

      if(kind == 25) {
         posX += 48;
         posY += 48;
      }

      if(kind == 26) {
         posX += 8;
         posY += 8;
      }

      if(kind == 28) {
         posX += 16;
         posY += 16;
      }

      if(kind == 27) {
         posX += 16;
         posY += 16;
      }

      if(kind == 29) {
         posX += 48;
         posY += 48;
      }

      if(kind == 30) {
         posX += 12;
         posY += 12;
      }

      if(kind == 31) {
         posX += 12;
         posY += 12;
      }

      if(kind == 32) {
         posX += 12;
         posY += 12;
      }

      if(kind == 100) {
         posX += 8;
         posY += 8;
      }

      // For example, posX 40 and posY 20 heading right (dx 8) in a map 16 tiles wide give tile 16
      // * 1 + 3 = 19.
      int tile = this.mapWidth * (posY + dy >> 4) + (posX + dx >> 4);
      // Tile 0 and tiles beyond the map skip the tile test.
      if(tile < this.mapWidth * this.mapHeight && tile > 0) {
         byte flags = this.tileFlags[tile];
         if((flags & 64) == 64) {
            return false;
         }

         // Water blocks every kind except 18, 26 and 33, and kinds 26 and 33 may not leave water.
         if((flags & 128) == 128) {
            if(kind != 18 && kind != 26 && kind != 33) {
               return false;
            }
         } else if(kind == 26 || kind == 33) {
            return false;
         }
      }

      posY += 32;
      for(int i = 0; i < this.entities.size(); ++i) {
         Sprite entry = (Sprite)this.entities.elementAt(i);
         // The entity test uses a 12-pixel box around the point; kind 100 skips the entry at
         // selfIndex. triggerRole 2 entries get armed but do not block, triggerRole 3 entries get armed
         // and block only if they are not triggerRole 2, and all others block.
         if((entry.blocking || entry.triggerRole >= 2) && (selfIndex != i || kind != 100) && entry.visible
               && entry.posX + entry.offsetX <= posX + 6 && entry.posX + entry.offsetX + entry.boxWidth >= posX - 6
               && entry.posY + entry.offsetY <= posY + 6 && entry.posY + entry.offsetY + entry.boxHeight >= posY - 6) {
            if(entry.triggerRole == 2) {
               entry.armed = true;
            } else {
               if(entry.triggerRole != 3) {
                  return false;
               }

               entry.armed = true;
            }
         }
      }

      // Only kind 100 pushes sprites. Every other kind skips this and tests exits instead.
      if(kind == 100) {
         // толкаемые объекты сдвигаются, если им есть куда двигаться
         for(int i = 0; i < this.sprites.size(); ++i) {
            SpriteObject npc = (SpriteObject)sprites.elementAt(i);
            // A sprite whose box holds the point 8 px ahead is in the way.
            if(npc.posX <= posX + dx && npc.posX + npc.boundsW >= posX + dx && npc.posY <= posY + dy && npc.posY + npc.boundsH >= posY + dy) {
               if(direction == 4) {
                  return false;
               }

               if(direction == 0) {
                  // The sprite is pushed only if its own kind may move 5 px further; it then moves
                  // 1 px. Otherwise the whole push fails.
                  if(!this.canMove(npc.posX, npc.posY - 5, 0, npc.kind, 0)) {
                     return false;
                  }

                  --npc.posY;
                  // Kind 9 records the axis it was pushed along, which case 9 of updateSprites
                  // reads.
                  if(npc.kind == 9) {
                     npc.pushedY = true;
                  }
               }

               if(direction == 1) {
                  if(!this.canMove(npc.posX + 5, npc.posY, 1, npc.kind, 0)) {
                     return false;
                  }

                  ++npc.posX;
                  if(npc.kind == 9) {
                     npc.pushedX = true;
                  }
               }

               if(direction == 2) {
                  if(!this.canMove(npc.posX, npc.posY + 5, 2, npc.kind, 0)) {
                     return false;
                  }

                  ++npc.posY;
                  if(npc.kind == 9) {
                     npc.pushedY = true;
                  }
               }

               if(direction == 3) {
                  if(!this.canMove(npc.posX - 5, npc.posY, 3, npc.kind, 0)) {
                     return false;
                  }

                  --npc.posX;
                  if(npc.kind == 9) {
                     npc.pushedX = true;
                  }
               }
            }
         }
      } else if(this.findExitAt(posX, posY, true) > 0) {
         return false;
      }

      return true;
   }

    /**
     * Runs one update of the player's contact with the room. It counts hurtTimer down, touches
     * items under the player, runs bomb fuses and blasts, marks sign hotspots, advances breaking
     * fixtures and applies contact damage from sprites. It returns 1 for a collected item or a
     * hurt player and 2 for an item interaction that returned 2, with the last such event
     * deciding; otherwise it returns 0.
     */
    final int updateWorld(PlayerState player, MusicPlayer music) {
        int result = 0;
        // The centre (x + 12, y + 16) is the same foot point that canMoveTo and updateSwitches
        // use.
        int centerX = player.posX;
        int centerY = player.posY;
        centerX += 12;
        centerY += 16;
        // hurtTimer drops by one per call and stops at 0.
        if (player.hurtTimer > 0) {
            player.hurtTimer--;
        }
        if (player.hurtTimer < 0) {
            player.hurtTimer = 0;
        }

        for (int idx = 0; idx < items.size(); idx++) {
            MapEntity entity = (MapEntity) items.elementAt(idx);
            // Overlap test between the entity's centre and the player centre, within
            // a band 13 px wide and 16 px tall.
            if (entity.posX + entity.radiusX <= centerX + 3
                && entity.posX + entity.radiusX >= centerX - 10
                && entity.posY + entity.radiusY <= centerY
                && entity.posY + entity.radiusY >= centerY - 16) {
                // interact is called with false here, while checkCollisions passes true. Outcome 1
                // removes the item, and outcome 2 only refreshes the status bar.
                int outcome = entity.interact(player, music, game, false);
                if (outcome == 1) {
                    items.removeElementAt(idx);
                    idx--;
                    result = 1;
                    game.statusBarDirty = true;
                } else if (outcome == 2) {
                    result = 2;
                    game.statusBarDirty = true;
                }
            }

            // countdown entity: when it runs out, it blasts the area around it
            if (entity.type == 4 && entity.animated) {
                // fuseTimer counts down once per update. The tick that reaches exactly 0 arms a
                // 10-tick shake and requests track 4. Each later tick, while fuseTimer is
                // negative, counts shakeTimer down, and the blast fires when shakeTimer reaches 0.
                entity.fuseTimer--;
                // For example, fuseTimer 30 reaches 0 on the 30th update. The shake then runs 10
                // more updates, and the blast fires on the 40th.
                if (entity.fuseTimer <= 0) {
                    if (entity.fuseTimer == 0) {
                        entity.shakeTimer = 10;
                        music.sfxRequest = 4;
                    } else {
                        entity.shakeTimer--;
                        if (entity.shakeTimer == 0) {
                            // The bomb is removed first and the index stepped back; its top-left
                            // corner then becomes the blast centre.
                            items.removeElementAt(idx);
                            idx--;
                            int blastX = entity.posX;
                            int blastY = entity.posY;
                            boolean collected = false;

                            for (int k = 0; k < entities.size(); k++) {
                                Sprite sprite = (Sprite) entities.elementAt(k);
                                // Fixtures are hit when their box overlaps the 48x48 square
                                // centred on the bomb's position.
                                if (sprite.posX <= blastX + 24
                                    && sprite.posX + sprite.boxWidth >= blastX - 24
                                    && sprite.posY <= blastY + 24
                                    && sprite.posY + sprite.boxHeight >= blastY - 24) {
                                    // Bombable fixtures record their save bit and vanish. For maps
                                    // whose bits loadMap checks, later loads with reset keep them
                                    // gone.
                                    if (sprite.bombable) {
                                        // The word index and the bit come from saveBit. For
                                        // example, saveBit 37 sets bit 5 of word 1.
                                        int word = sprite.saveBit / 32;
                                        int bit = sprite.saveBit % 32;
                                        // currentMap selects which player bitset records the
                                        // collected sprite. Only the values tested here set any
                                        // bit.
                                        if (currentMap == 0) {
                                            player.map0Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 1) {
                                            player.map1Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 3) {
                                            player.map3Bits[word] |= 1 << bit;
                                            System.out.println("Curent worl set");
                                        }

                                        if (currentMap == 4) {
                                            player.map4Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 5) {
                                            player.map5Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 6) {
                                            player.map6Bits[word] |= 1 << bit;
                                            System.out.println("Curent worl set");
                                        }

                                        if (currentMap == 7) {
                                            player.map7Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 8) {
                                            player.map8Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 9) {
                                            player.map9Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 10) {
                                            player.map10Bits[word] |= 1 << bit;
                                        }

                                        if (currentMap == 11) {
                                            player.map11Bits[word] |= 1 << bit;
                                        }

                                        entities.removeElementAt(k);
                                        k--;
                                        collected = true;
                                    } else if (sprite.solid) {
                                        // Solid sprites of types 3, 4 and 15 are not removed at
                                        // once. They start breaking with breakTimer 6, and the
                                        // sprite loop below spawns their item once breakTimer drops
                                        // below 0, seven updates later.
                                        if (sprite.type != 3 && sprite.type != 4 && sprite.type != 15) {
                                            // Other solid fixtures vanish at once and drop a
                                            // random reward of their level.
                                            entities.removeElementAt(k);
                                            k--;
                                            spawnItem(sprite.posX, sprite.posY, player, sprite.level);
                                        } else if (!sprite.breaking) {
                                            sprite.breaking = true;
                                            sprite.breakTimer = 6;
                                        }
                                    }
                                }
                            }

                            for (int k = 0; k < sprites.size(); k++) {
                                SpriteObject target = (SpriteObject) sprites.elementAt(k);
                                // Non-vulnerable objects are skipped unless kind is 29. A kind 29
                                // object in state 8 is moved to state 9 and takes no damage.
                                if (!target.vulnerable) {
                                    if (target.kind != 29) {
                                        continue;
                                    }

                                    if (target.state == 8) {
                                        target.state = 9;
                                        target.stateTicks = 0;
                                        continue;
                                    }
                                }

                                // Sprites take blast damage when their box overlaps the same
                                // square and their timer is 0 or less.
                                if (!target.finished
                                    && target.posX <= blastX + 24
                                    && target.posX + target.boundsW >= blastX - 24
                                    && target.posY <= blastY + 24
                                    && target.posY + target.boundsH >= blastY - 24
                                    && target.timer <= 0) {
                                    // Each blast costs 2 hitPoints. A surviving target gets timer 5,
                                    // and the timer <= 0 test above keeps it from being hit again
                                    // before that runs out.
                                    target.hitPoints -= 2;
                                    if (target.hitPoints <= 0) {
                                        target.deathFrame = 0;
                                        target.finished = true;
                                        target.spriteSheet = deadImage;
                                        target.frame = 0;
                                    } else {
                                        target.timer = 5;
                                        if (target.kind != 20) {
                                            if (target.posX < blastX) {
                                                target.knockbackY = -10;
                                                target.knockbackX = 0;
                                            }

                                            if (target.posY > blastY) {
                                                target.knockbackX = 10;
                                                target.knockbackY = 0;
                                            }

                                            if (target.posX > blastX) {
                                                target.knockbackX = 0;
                                                target.knockbackY = 10;
                                            }

                                            if (target.posY < blastY) {
                                                target.knockbackX = -10;
                                                target.knockbackY = 0;
                                            }
                                        }
                                    }
                                }
                            }

                            // Sound 7 is requested only when at least one bombable fixture was
                            // removed.
                            if (collected) {
                                music.sfxRequest = 7;
                            }
                        }
                    }
                }
            }
        }

        for (int idx = 0; idx < entities.size(); idx++) {
            Sprite sprite = (Sprite) entities.elementAt(idx);
            // Standing inside a sprite's box extended by its offsets, when actionMode is 1, marks that
            // sprite as the canvas hotspot by index.
            if (sprite.posX <= centerX
                && sprite.posX + sprite.boxWidth + sprite.offsetX >= centerX
                && sprite.posY <= centerY
                && sprite.posY + sprite.boxHeight + sprite.offsetY >= centerY
                && sprite.actionMode == 1) {
                game.actionPending = true;
                game.signIndex = idx;
            } else if ((sprite.type == 3 || sprite.type == 4 || sprite.type == 15) && sprite.breaking) {
                sprite.breakTimer--;
                if (sprite.breakTimer < 0) {
                    spawnItem(sprite.posX, sprite.posY, player, sprite.level);
                    entities.removeElementAt(idx);
                    idx--;
                }
            }
        }

        for (int idx = 0; idx < sprites.size(); idx++) {
            SpriteObject enemy = (SpriteObject) sprites.elementAt(idx);
            // Contact damage needs a sprite that is neither harmless nor finished and whose box
            // holds the centre point. The player's hurtTimer must also have run out.
            if (!enemy.harmless
                && !enemy.finished
                && enemy.posX <= centerX
                && enemy.posX + enemy.boundsW >= centerX
                && enemy.posY <= centerY
                && enemy.posY + enemy.boundsH >= centerY
                && player.hurtTimer <= 0) {
                // Contact damage is contactDamage / defense in integer division. defense must be
                // nonzero, or the division throws ArithmeticException. For example, contactDamage 7 and
                // defense 2 cost 3 health. The result is clamped at 0.
                player.health -= enemy.contactDamage / player.defense;
                if (player.health < 0) {
                    player.health = 0;
                }

                // knock the player back
                if (enemy.kind != 21) {
                    // The push-back of 10 px against the facing is applied only where canMoveTo
                    // accepts it. With push true, that probe may itself move pushable blocks.
                    if (player.facing == 0 && canMoveTo(player.posX, player.posY + 10, player.facing, player, true)) {
                        player.posY += 10;
                    }

                    if (player.facing == 1 && canMoveTo(player.posX - 10, player.posY, player.facing, player, true)) {
                        player.posX -= 10;
                    }

                    if (player.facing == 2 && canMoveTo(player.posX, player.posY - 10, player.facing, player, true)) {
                        player.posY -= 10;
                    }

                    if (player.facing == 3 && canMoveTo(player.posX + 10, player.posY, player.facing, player, true)) {
                        player.posX += 10;
                    }
                } else if (canMoveTo(player.posX + 50, player.posY, player.facing, player, true)) {
                    player.posX += 50;
                } else if (canMoveTo(player.posX + 40, player.posY, player.facing, player, true)) {
                    player.posX += 40;
                } else if (canMoveTo(player.posX + 30, player.posY, player.facing, player, true)) {
                    player.posX += 30;
                } else if (canMoveTo(player.posX + 20, player.posY, player.facing, player, true)) {
                    player.posX += 20;
                } else if (canMoveTo(player.posX + 10, player.posY, player.facing, player, true)) {
                    player.posX += 10;
                }

                result = 1;
                // hurtTimer 20 gives 20 updates of immunity to contact damage. The top of this
                // method counts it down and keeps it from going below 0.
                player.hurtTimer = 20;
            }
        }

        return result;
    }

    /**
     * Returns the 1-based index of the first exit whose tile holds the point, or -1 when none
     * does. 0 never occurs, so callers test for a result above 0.
     */
    final int findExitAt(int x, int y, boolean withMargin) {
        int checkX = x;
        int checkY = y - 32;
        // Without the margin, the point is the player's foot point (x + 12, y + 16). With it, the
        // point (x, y - 32) is tested against tiles widened by 4 px.
        if (!withMargin) {
            checkX += 12;
            checkY += 16;
        }

        if (withMargin) {
            for (int i = 0; i < exits.size(); i++) {
                Frame tile = (Frame) exits.elementAt(i);
                // Shifting binds looser than addition, so tileX + 1 << 4 is (tileX + 1) * 16. For
                // tileX 3 the tile spans 48..64 px, widened by the 4 px margin to 44..68.
                if ((tile.tileX << 4) - 4 <= checkX
                    && (tile.tileX + 1 << 4) + 4 >= checkX
                    && (tile.tileY << 4) - 4 <= checkY
                    && (tile.tileY + 1 << 4) + 4 >= checkY) {
                    return i + 1;
                }
            }
        } else {
            // Without the margin the tile bounds are exact: tileX 3, for example, covers x 48 to
            // 64 inclusive.
            for (int i = 0; i < exits.size(); i++) {
                Frame tile = (Frame) exits.elementAt(i);
                if (tile.tileX << 4 <= checkX
                    && tile.tileX + 1 << 4 >= checkX
                    && tile.tileY << 4 <= checkY
                    && tile.tileY + 1 << 4 >= checkY) {
                    return i + 1;
                }
            }
        }

        return -1;
    }

    /**
     * Adds a random reward at (x, y - 32) for tiers 1 to 3. Any other tier drops nothing.
     */
    private void spawnItem(int x, int y, PlayerState player, int tier) {
        boolean cluster = false;
        // abs(nextInt() % 4) ranges over 0 to 3, so about one call in four drops nothing.
        if (Math.abs(random.nextInt() % 4) == 3) {
            return;
        }

        int itemType;
        switch (tier) {
            // Tier 1 gives type 0 or type 3, each about half the time.
            case 1:
                itemType = Math.abs(random.nextInt() % 2);
                if (itemType > 0) {
                    itemType = 3;
                }
                break;
            // Tier 2 gives type 0, 1, 3, 4 or 5, because a roll of 2 is turned into 5.
            case 2:
                itemType = Math.abs(random.nextInt() % 5);
                if (itemType == 2) {
                    itemType = 5;
                }
                break;
            // Tier 3 gives types 1 to 5, with type 1 twice as likely because a roll of 0 also
            // becomes 1.
            case 3:
                itemType = Math.abs(random.nextInt() % 6);
                if (itemType == 0) {
                    itemType = 1;
                }
                // The remainder is 2 or -2 in about one call in six, and such a tier 3 drop
                // becomes a cluster.
                if (Math.abs(random.nextInt() % 6) == 2) {
                    cluster = true;
                }
                break;
            default:
                return;
        }

        if (itemType == 6) {
            return;
        }

        // Bag and bow items fall back to type 1 until the player has unlocked them.
        if (itemType == 4 && !player.bagUnlocked) {
            itemType = 1;
        }

        if (itemType == 5 && !player.hasBow) {
            itemType = 1;
        }

        // y - 32 puts the item in item coordinates. loadMap stores items without the 32-pixel
        // offset it gives fixtures.
        MapEntity item = new MapEntity(imageBank.getItemImage(itemType), itemType, x, y - 32, 0, player);
        items.addElement(item);
        // A cluster adds four more copies: 16 px to the left and right, and 16 and 32 px lower.
        if (cluster) {
            item = new MapEntity(imageBank.getItemImage(itemType), itemType, x - 16, y - 32, 0, player);
            items.addElement(item);
            item = new MapEntity(imageBank.getItemImage(itemType), itemType, x + 16, y - 32, 0, player);
            items.addElement(item);
            item = new MapEntity(imageBank.getItemImage(itemType), itemType, x, y - 16, 0, player);
            items.addElement(item);
            item = new MapEntity(imageBank.getItemImage(itemType), itemType, x, y, 0, player);
            items.addElement(item);
        }
    }

    /**
     * Advances every sprite by one tick. Each sprite first drifts by its knockback, then runs its
     * kind's state machine in the switch, and then either counts toward removal when finished or
     * takes a walking step with random turns and occasional shots. Sprites and projectiles created
     * during the pass are appended to the same lists.
     */
    final void updateSprites(PlayerState hero) {

        int nextX;
        int nextY;

        // The loop reads sprites.size() again on every pass, so sprites added by spawning states
        // are also run in this same pass.
        for (int idx = 0; idx < sprites.size(); idx++) {
            SpriteObject s = (SpriteObject) sprites.elementAt(idx);

            // Copies of the hero's position, taken before this sprite acts; only cases 7, 9 and 14
            // read them.
            int player_x = hero.posX;
            int player_y = hero.posY;

            nextX = 0;
            nextY = 0;

            // Any sprite with a running timer or knockbackTicks drifts by (knockbackX, knockbackY) first,
            // before its own behaviour runs. knockbackTicks is counted down and floored at 0. Kinds 16,
            // 20 and 37 are never moved by this drift even when the path is open.
            if (s.timer > 0 || s.knockbackTicks > 0) {
                // The drift runs while timer is above 0 even after knockbackTicks has reached 0,
                // and this method never lowers timer.
                s.knockbackTicks--;
                if (s.knockbackTicks < 0)
                    s.knockbackTicks = 0;
                // The drift target is checked with canMove using the sprite's own facing and kind
                // and selfIndex 0, so a push into a wall is dropped whole.
                if (canMove(s.posX + s.knockbackX, s.posY + s.knockbackY, s.facing, s.kind, 0) == true
                        && s.kind != 16 && s.kind != 20 && s.kind != 37) {
                    s.posX += s.knockbackX;
                    s.posY += s.knockbackY;
                }
            }

            // Each case is a small state machine on s.state and s.stateTicks. Many cases test
            // their states in sequence within one tick, so a change made by an earlier block can
            // let a later block run in the same tick.
            switch (s.kind) {
                case 21:

                    // Case 21 runs a timed cycle driven by stateTicks, with one increment per tick.
                    // It stays hidden and follows the hero 20 px left and 90 px above until
                    // stateTicks 50. It is shown from 50 to 60, and shifts down 37 px at 70. At 75
                    // it shifts right 20 px, and at 80 it returns to state 0 with stateTicks reset.
                    if (s.state == 0) {
                        // In state 0 the position is reset to the hero on every tick, so the
                        // sprite cannot be knocked away before it appears.
                        s.posX = hero.posX - 20;
                        s.posY = hero.posY - 90;
                        s.boundsW = 55;
                        s.boundsH = 90;
                        s.radiusX = 25;
                        s.radiusY = 45;
                        s.vulnerable = false;
                        s.harmless = true;
                        s.visible = false;

                        // stateTicks moves forward only at the end of this case, so each threshold
                        // is met on exactly one tick.
                        if (s.stateTicks == 50)
                            s.state = 1;

                    }

                    if (s.state == 1) {
                        s.vulnerable = true;
                        s.harmless = false;
                        s.visible = true;
                        s.boundsW = 55;
                        s.boundsH = 90;
                        s.radiusX = 25;
                        s.radiusY = 45;

                        if (s.stateTicks == 50 + 10)
                            s.state = 2;
                    }

                    if (s.state == 2) {
                        s.vulnerable = true;
                        s.harmless = false;
                        s.visible = true;

                        // The state 2 resize runs once on the exact tick stateTicks hits 70. The box
                        // becomes 68 by 60 with half-sizes 34 by 30.
                        if (s.stateTicks == 50 + 10 + 10) {
                            s.posY += 37;
                            s.boundsW = 68;
                            s.boundsH = 60;
                            s.radiusX = 34;
                            s.radiusY = 30;
                        }
                        if (s.stateTicks == 50 + 10 + 10 + 5) {
                            s.posX += 20;
                            s.boundsW = 68;
                            s.boundsH = 80;
                            s.radiusX = 34;
                            s.radiusY = 30;
                        }
                        if (s.stateTicks == 50 + 10 + 10 + 10) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }

                    }

                    // This check runs after the state blocks and overrides their visibility.
                    // Without the candle lit, or while in state 0, the sprite is always hidden and
                    // invulnerable.
                    if (hero.candleLit == true && s.state != 0) {
                        s.visible = true;
                        s.vulnerable = true;
                    } else {
                        s.visible = false;
                        s.vulnerable = false;
                    }

                    // The single increment per tick for every state drives the fixed times 50, 60,
                    // 70, 75 and 80.
                    s.stateTicks++;
                    break;

                // Case 24 moves between a rising phase in state 1 and several attacks: dives in
                // states 2 and 5, a chase in 3, shots in 4 and 7, and an approach in 6 followed by
                // states 8 to 10 with a taller box. States 20 and 21 begin after three qualifying
                // hits counted by updateProjectiles.
                case 24:

                    if (s.state == 0) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        // '> +10' is the same as '> 10', so state 0 lasts 11 ticks.
                        if (s.stateTicks > +10) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 1) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        // The sprite climbs 4 px per tick until posY is 50 or less, keeping
                        // stateTicks at 0 meanwhile. Only once it is up does stateTicks accumulate
                        // toward the attack choice.
                        if (s.posY > 50) {
                            s.posY -= 4;
                            s.stateTicks = 0;
                        } else {

                            // Once it is up, the sprite steers 4 px per tick toward x = 256 -
                            // hero.posX, the hero's mirror image about x 128. A hero at x 100, for
                            // example, draws it toward x 156.
                            if (s.posX < 256 - hero.posX) {
                                s.posX += 4;
                            }
                            if (s.posX > 256 - hero.posX) {
                                s.posX -= 4;
                            }
                        }

                        // The attack is chosen on the first tick that stateTicks passes 20 while
                        // the sprite is at the top. The break leaves the switch, so no attack
                        // state runs in that tick.
                        if (s.stateTicks > 20) {

                            Random random = new Random();

                            // The result is always 0, 1 or 2. The hitPoints field picks between two
                            // sets of three attacks: hitPoints above 20 use states 2, 3 and 4, and
                            // the rest use 5, 6 and 7.
                            int roll = Math.abs(random.nextInt(Math.abs((int) System.currentTimeMillis()))) % 3;
                            if (s.hitPoints > 20) {
                                if (roll == 0) {
                                    s.state = 2;
                                    s.stateTicks = 0;
                                    s.velocityY = 4;
                                    // The horizontal speed is the horizontal distance divided by
                                    // the number of vertical steps of velocityY needed to reach
                                    // the hero, so the dive heads for where the hero stood.
                                    s.velocityX = (hero.posX - s.posX + 1)
                                            / ((hero.posY - s.posY + 1) / s.velocityY);
                                    // exactX and exactY carry the exact dive position. posX and
                                    // posY receive a truncated copy every tick.
                                    s.exactX = s.posX;
                                    s.exactY = s.posY;
                                }
                                if (roll == 1) {
                                    s.state = 3;
                                    s.stateTicks = 0;
                                }

                                if (roll == 2) {
                                    s.state = 4;
                                    s.stateTicks = 0;
                                }
                            } else {

                                if (roll == 0) {
                                    s.state = 5;
                                    s.stateTicks = 0;
                                    s.velocityY = 5;
                                    s.velocityX = (hero.posX - s.posX + 1)
                                            / ((hero.posY - s.posY + 1) / s.velocityY);
                                    s.exactX = s.posX;
                                    s.exactY = s.posY;
                                }
                                if (roll == 1) {
                                    s.state = 6;
                                    s.stateTicks = 0;

                                }
                                if (roll == 2) {
                                    s.state = 7;
                                    s.stateTicks = 0;
                                }

                            }
                            break;
                        }

                    }
                    // A dive ends in state 1 when the sprite drops below y 150 or leaves the range
                    // x 20 to 220.
                    if (s.state == 2 || s.state == 5) {
                        s.vulnerable = false;
                        s.exactX += s.velocityX;
                        s.exactY += s.velocityY;
                        s.posX = (int) s.exactX;
                        s.posY = (int) s.exactY;
                        if (s.posY > 150) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }
                        if (s.posX > 220) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }
                        if (s.posX < 20) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }
                    }

                    // State 3 creeps 1 px per axis toward the hero for 51 ticks.
                    if (s.state == 3) {
                        s.vulnerable = false;

                        if (hero.posX > s.posX) {
                            s.posX += 1;
                        }
                        if (hero.posX < s.posX) {
                            s.posX -= 1;
                        }
                        if (hero.posY > s.posY) {
                            s.posY += 1;
                        }
                        if (hero.posY < s.posY) {
                            s.posY -= 1;
                        }
                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }
                    }
                    // State 4 waits 5 ticks, fires one hostile shot from 16 px right of and 32 px
                    // below the sprite, and returns to state 1.
                    if (s.state == 4) {
                        s.vulnerable = false;

                        s.stateTicks++;

                        if (s.stateTicks == 5) {
                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 0, 1);
                            shot.posX = s.posX + 16;
                            shot.posY = s.posY + 16 + 16;
                            shot.hostile = true;
                            projectiles.addElement(shot);

                            s.state = 1;
                            s.stateTicks = 0;

                        }
                    }

                    // State 6 closes in at 4 px per axis on the point 16 px left of and 45 px
                    // above the hero for 21 ticks. It then passes through state 8 (8 ticks), 9 and
                    // 10 with a 64 px tall box, and returns to state 1 with height 48.
                    if (s.state == 6) {
                        s.vulnerable = false;

                        if (hero.posX - 16 > s.posX) {
                            s.posX += 4;
                        }
                        if (hero.posX - 16 < s.posX) {
                            s.posX -= 4;
                        }
                        if (hero.posY - 45 > s.posY) {
                            s.posY += 4;
                        }
                        if (hero.posY - 45 < s.posY) {
                            s.posY -= 4;
                        }

                        s.stateTicks++;
                        if (s.stateTicks > 20) {

                            s.state = 8;
                            s.stateTicks = 0;
                        }
                    }
                    // State 7 adds three hostile shots at tick 5, at x offsets 0, 16 and 32 from
                    // the sprite, all 32 px below it.
                    if (s.state == 7) {
                        s.vulnerable = false;
                        s.stateTicks++;

                        if (s.stateTicks == 5) {
                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 0, 1);
                            shot.posX = s.posX + 16;
                            shot.posY = s.posY + 16 + 16;
                            shot.hostile = true;
                            projectiles.addElement(shot);

                            ObstacleSprite rightShot = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 1, 1);
                            rightShot.posX = s.posX + 16 + 16;
                            rightShot.posY = s.posY + 16 + 16;
                            rightShot.hostile = true;
                            projectiles.addElement(rightShot);

                            ObstacleSprite leftShot = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, -1, 1);
                            leftShot.posX = s.posX - 16 + 16;
                            leftShot.posY = s.posY + 16 + 16;
                            leftShot.hostile = true;
                            projectiles.addElement(leftShot);

                            s.state = 1;
                            s.stateTicks = 0;

                        }
                    }

                    if (s.state == 8) {
                        s.vulnerable = false;
                        s.stateTicks++;

                        if (s.stateTicks == 8) {
                            s.state = 9;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 9) {
                        s.vulnerable = false;
                        s.stateTicks++;

                        s.boundsH = 64;

                        if (s.stateTicks == 3) {
                            s.state = 10;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 10) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        s.boundsH = 64;
                        if (s.stateTicks == 5) {
                            s.state = 1;
                            s.stateTicks = 0;

                            s.boundsH = 48;
                        }
                    }

                    // State 20 is the vulnerable window begun by updateProjectiles after three
                    // hits; it moves to state 21 when stateTicks reaches exactly 70.
                    if (s.state == 20) {
                        s.vulnerable = true;
                        s.stateTicks++;

                        if (s.direction == 3)
                            s.state = 21;

                        if (s.stateTicks == 70) {
                            s.state = 21;
                            s.stateTicks = 0;

                        }
                    }

                    if (s.state == 21) {
                        s.vulnerable = false;
                        s.stateTicks++;

                        // At tick 5 of state 21, every kind 134 sprite drops a kind 36 sprite 24
                        // px above itself and is sent to state 1, which case 134 turns into a
                        // walk.
                        if (s.stateTicks == 5) {
                            for (int i = 0; i < sprites.size(); i++) {
                                SpriteObject s2 = (SpriteObject) sprites.elementAt(i);
                                if (s2.kind == 134) {
                                    SpriteObject vase = new SpriteObject(imageBank.getMapImage(36), s2.posX, s2.posY - 24,
                                            (byte) 1, 36);
                                    sprites.addElement(vase);
                                    s2.state = 1;

                                }
                            }
                            // The remainder is taken before abs, so roll is 0..9 and zero extra
                            // objects is possible.
                            int roll = Math.abs(s.random.nextInt() % 10);
                            for (int i = 0; i < roll; i++) {
                                // The random extra sprites appear at x 50 to 249 and y 50 to 149,
                                // and case 36 drops each one onto its anchor row.
                                int x = Math.abs(s.random.nextInt() % 200);
                                int y = Math.abs(s.random.nextInt() % 100);
                                SpriteObject vase = new SpriteObject(imageBank.getMapImage(36), x + 50, y + 50, (byte) 1, 36);
                                sprites.addElement(vase);
                            }

                        }

                        // State 21 ends at tick 30, returning to state 1 with the hit count in
                        // direction cleared.
                        if (s.stateTicks == 30) {
                            s.state = 1;
                            s.stateTicks = 0;
                            s.direction = 0;

                        }

                    }

                    break;

                // Kinds 30 and 31 share one cycle. State 0 stands, faces the hero and fires every
                // 25 ticks until the hero comes within a Manhattan distance of 50. State 1 walks,
                // state 2 pauses for 21 ticks, and state 3 moves at step 10 while harmless and
                // invulnerable for 51 ticks. State 4, set by updateProjectiles when a kind 8 shot
                // hits, stands for 51 ticks before state 2.
                case 30:
                case 31:
                    if (s.state == 0) {

                        s.stationary = true;
                        s.harmless = false;
                        s.vulnerable = true;

                        s.step = 4;
                        int dx, dy;
                        if (hero.posX < s.posX)
                            s.facing = 3;
                        else
                            s.facing = 1;

                        s.stateTicks++;

                        dx = hero.posX - s.posX;
                        dy = hero.posY - s.posY;

                        if (s.stateTicks == 25) {
                            if (s.kind == 30) {

                                ObstacleSprite shot = new ObstacleSprite(
                                        imageBank.getProjectileImage(9), 1, -1, 0);
                                shot.posX = s.posX + 4;
                                shot.posY = s.posY + 4;
                                shot.kind = 9;

                                shot.velocityY = 0;
                                shot.velocityX = 0;
                                // The shot follows the longer axis toward the hero, and the other
                                // axis only when that distance exceeds 50. dx 80 and dy -60, for
                                // example, give the diagonal (1, -1), while dx 80 and dy 20 give
                                // (1, 0).
                                if (Math.abs(dx) < Math.abs(dy)) {
                                    if (dy > 0)
                                        shot.velocityY = 1;
                                    else
                                        shot.velocityY = -1;

                                    if (Math.abs(dx) > 50) {
                                        if (dx > 0)
                                            shot.velocityX = 1;
                                        else
                                            shot.velocityX = -1;
                                    }
                                } else {
                                    if (dx > 0)
                                        shot.velocityX = 1;
                                    else
                                        shot.velocityX = -1;

                                    if (Math.abs(dy) > 50) {
                                        if (dy > 0)
                                            shot.velocityY = 1;
                                        else
                                            shot.velocityY = -1;
                                    }

                                }
                                shot.hostile = true;
                                projectiles.addElement(shot);

                            }
                            // Kind 31 fires with the same aim, using projectile picture 10 and
                            // shot kind 10.
                            if (s.kind == 31) {

                                ObstacleSprite shot = new ObstacleSprite(
                                        imageBank.getProjectileImage(10), 1, -1, 0);
                                shot.posX = s.posX + 4;
                                shot.posY = s.posY + 4;
                                shot.kind = 10;
                                shot.velocityY = 0;
                                shot.velocityX = 0;
                                if (Math.abs(dx) < Math.abs(dy)) {
                                    if (dy > 0)
                                        shot.velocityY = 1;
                                    else
                                        shot.velocityY = -1;

                                    if (Math.abs(dx) > 50) {
                                        if (dx > 0)
                                            shot.velocityX = 1;
                                        else
                                            shot.velocityX = -1;
                                    }
                                } else {
                                    if (dx > 0)
                                        shot.velocityX = 1;
                                    else
                                        shot.velocityX = -1;

                                    if (Math.abs(dy) > 50) {
                                        if (dy > 0)
                                            shot.velocityY = 1;
                                        else
                                            shot.velocityY = -1;
                                    }

                                }
                                shot.hostile = true;
                                projectiles.addElement(shot);
                            }

                            s.stateTicks = 0;
                        }

                        // This distance check runs on every tick of state 0, not only on the ticks
                        // that fire.
                        if (Math.abs(dx) + Math.abs(dy) < 50) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }

                    }
                    if (s.state == 1) {
                        // State 1 ends after a random number of ticks, because stateTicks gains 0 to
                        // 4 per tick until it passes 200.
                        s.stateTicks += Math.abs(s.random.nextInt() % 5);

                        // State 1 walks through the walking code after the switch, because
                        // stationary is false.
                        s.stationary = false;

                        if (s.stateTicks > 200) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }

                        // 1024 is 32 squared, so the check below fires when the hero is within 32
                        // px.
                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        if (dx * dx + dy * dy < 1024) {
                            int count = 0;
                            // These checks run in sequence, so each facing is flipped and then
                            // flipped back. For example, 0 becomes 2 and the next check returns it
                            // to 0. For any facing from 0 to 3 exactly two steps fire, the
                            // facing ends unchanged, and count reaches 2, so state 2 is always
                            // entered.
                            if (s.facing == 0) {
                                s.facing = 2;
                                count++;
                            }
                            if (s.facing == 1) {
                                s.facing = 3;
                                count++;
                            }
                            if (s.facing == 2) {
                                s.facing = 0;
                                count++;
                            }
                            if (s.facing == 3) {
                                s.facing = 1;
                                count++;
                            }

                            if (count > 1) {
                                s.state = 2;
                                s.stateTicks = 0;
                            }

                            // spin decides which way these kinds rotate when their walk is
                            // blocked, so each close encounter reverses that turning.
                            s.spin = -s.spin;
                        }

                    }

                    if (s.state == 2) {
                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.state = 3;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 3) {
                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }
                        // These settings apply on every state 3 tick, including the tick that
                        // switches to state 0.
                        s.step = 10;
                        s.harmless = true;

                        s.stationary = false;
                        s.vulnerable = false;
                    }

                    if (s.state == 4) {
                        s.stationary = true;

                        s.stateTicks++;

                        if (s.stateTicks > 50) {
                            s.state = 2;
                            s.stateTicks = 0;
                        }
                    }

                    break;

                // Case 32 loops through five states. State 0 moves fast at step 10, harmless and
                // invulnerable, for 51 ticks. State 1 stands vulnerable for 21 ticks and state 2
                // for 13, state 3 walks at step 1 for a random time, and state 4 stands for 13
                // ticks before state 0. frame is reset to 0 on the changes into states 2, 3, 4 and
                // 0.
                case 32:
                    if (s.state == 0) {

                        s.step = 10;
                        s.harmless = true;
                        s.stationary = false;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }

                    }
                    if (s.state == 1) {
                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.state = 2;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 12) {
                            s.state = 3;
                            s.stateTicks = 0;
                        }
                    }
                    if (s.state == 3) {
                        s.step = 1;
                        s.harmless = false;
                        s.stationary = false;
                        s.vulnerable = true;

                        // stateTicks gains 1 to 3 per tick, so the open phase lasts roughly 67 to
                        // 200 ticks.
                        s.stateTicks += Math.abs(s.random.nextInt() % 3) + 1;
                        if (s.stateTicks > 200) {
                            s.state = 4;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 4) {

                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 12) {
                            s.state = 0;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    break;
                // Case 33 has the same shape. A random-length fast phase gains 1 to 3 per tick
                // until it passes 150, followed by a 51-tick stand, a 21-tick stand, a shooting
                // state and an 11-tick stand.
                case 33:
                    if (s.state == 0) {

                        s.step = 10;
                        s.harmless = true;
                        s.stationary = false;
                        s.vulnerable = false;

                        s.stateTicks += Math.abs(s.random.nextInt() % 3) + 1;
                        if (s.stateTicks > 150) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }

                    }
                    if (s.state == 1) {
                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 2;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.state = 3;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 3) {

                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;

                        if (s.stateTicks == 5) {

                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(1), 1, -1, 0);
                            shot.posX = s.posX + 4;
                            shot.posY = s.posY + 4;
                            // The shot always moves diagonally, 1 px per axis toward the hero's
                            // side. Equal coordinates count as below or to the right.
                            if (hero.posY < s.posY)
                                shot.velocityY = -1;
                            else
                                shot.velocityY = 1;
                            if (hero.posX < s.posX)
                                shot.velocityX = -1;
                            else
                                shot.velocityX = 1;
                            shot.hostile = true;
                            projectiles.addElement(shot);
                        }

                        if (s.stateTicks > 20) {
                            s.state = 4;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }

                    if (s.state == 4) {

                        s.step = 1;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 10) {
                            s.state = 0;
                            s.stateTicks = 0;
                            s.frame = 0;
                        }
                    }
                    break;

                case 36:
                    // drop down until the landing row is reached
                    if (s.state == 0) {
                        // Falls 4 px a tick and snaps exactly onto anchorY, so an overshoot never
                        // leaves it below that row.
                        s.posY += 4;
                        // harmless stays true during the fall and is cleared on landing, so
                        // updateWorld deals contact damage only after the sprite has landed.
                        s.harmless = true;
                        if (s.posY >= s.anchorY) {
                            s.posY = s.anchorY;
                            s.state = 1;
                            s.stateTicks = 0;
                            s.harmless = false;
                        }
                    }
                    break;

                // Case 29 starts in state 2 and then cycles: state 2 waits 101 ticks, 4 waits 20,
                // 5 shoots for 101, 7 waits 101, and 6 counts down from 24 to state 0, which goes
                // straight back to 2. States 8, 9 and 10 are entered from outside this switch; a
                // blast in updateWorld, for example, moves state 8 to 9.
                case 29:
                    if (s.state == 0) {
                        s.state = 2;
                    }
                    if (s.state == 1) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.state = 2;
                            s.stateTicks = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 4;
                            // State 4 starts with stateTicks at 5, so it lasts 20 ticks rather than
                            // 25.
                            s.stateTicks = 5;
                        }
                    }

                    if (s.state == 4) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 24) {
                            s.state = 5;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 5) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 7;
                            s.stateTicks = 0;
                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;
                        // When the hero is further off horizontally, the sprite turns sideways
                        // only if it sits more than 32 px above the hero. Otherwise it faces up
                        // with facing 0.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (s.posY < hero.posY - 32) {
                                if (s.posX < hero.posX)
                                    s.facing = 1;
                                if (s.posX > hero.posX)
                                    s.facing = 3;
                            }

                        } else {

                            s.facing = 0;

                        }

                        // nextInt() % 15 ranges from -14 to 14, so this fires on about one tick in
                        // 30.
                        if (s.random.nextInt() % 15 == 1) {

                            int dirX = 0;

                            // Horizontal aim is added only when the hero is more than 30 px to the
                            // side.
                            if (Math.abs(dx) > 30) {

                                if (dx > 0)
                                    dirX = 1;
                                else
                                    dirX = -1;
                            }
                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(0), 0, dirX, 1);
                            // The shot's x is posX plus dirX*16 plus 30, minus the sum of
                            // positions[0..5]. For example, positions all 3 with dirX 0 gives
                            // posX + 12.
                            shot.posX = s.posX + dirX * 16 + 5 - s.positions[5] + 5 - s.positions[4] + 5 - s.positions[3]
                                    + 5 - s.positions[2] + 5 - s.positions[1] + 5 - s.positions[0];
                            // The shot starts 44 px above the sprite's y.
                            shot.posY = s.posY + 16 - 60;
                            shot.hostile = true;
                            shot.damage = 3;
                            projectiles.addElement(shot);

                        }

                    }

                    // State 6 counts stateTicks down from the 24 set on entry and ends once it
                    // drops below 0, so it lasts 25 ticks.
                    if (s.state == 6) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks--;
                        if (s.stateTicks < 0) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 7) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;

                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 6;
                            s.stateTicks = 24;
                        }

                    }

                    if (s.state == 8) {
                        s.stateTicks++;
                        if (s.stateTicks > 160) {
                            s.state = 6;
                            s.stateTicks = 24;
                            // When state 8 ends while the hero is locked, the hero's health is
                            // reset to 0.
                            if (hero.locked == true)
                                hero.health = 0;

                        }
                    }

                    if (s.state == 9) {
                        s.stateTicks++;
                        if (s.stateTicks > 32) {
                            s.state = 10;
                            s.stateTicks = 0;
                            // Leaving state 9 puts the hero at (110, 130), sets the hero's
                            // hurtTimer to 10 and clears the lock.
                            hero.posX = 110;
                            hero.posY = 130;
                            hero.hurtTimer = 10;
                            hero.locked = false;
                        }
                    }

                    // Among these later states only state 10 is vulnerable, and it lasts 101
                    // ticks.
                    if (s.state == 10) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 6;
                            s.stateTicks = 24;
                            s.step = 0;
                            s.harmless = true;
                            s.stationary = true;
                            s.vulnerable = false;
                        }
                    }

                    break;
                // Case 20 moves two chains of Slot links, slots and tails, around the anchor
                // (posX, homeY). The last link of each chain is its head, stepped by knockbackX or
                // knockbackY, and every other link except index 0 is placed relative to the link
                // after it. The loops stop at i > 0, so link 0 keeps its position.
                case 20: {
                    // A fresh generator, seeded from posX * posY plus a random value, drives the
                    // shooting rolls below.
                    Random random = new Random();
                    random.setSeed(s.posX * s.posY + random.nextInt());
                    random.nextInt();

                    Slot child = null;

                    s.slots.elementAt(s.slots.size() - 1);
                    for (int i = s.slots.size() - 1; i > 0; i--) {

                        child = (Slot) s.slots.elementAt(i);

                        if (i == s.slots.size() - 1) {
                            // The head of the slots chain advances only on Y by knockbackX. X is
                            // clamped but never stepped here. Any clamp on either axis reverses
                            // knockbackX, so the head bounces inside a 96 px box around (posX,
                            // homeY).
                            child.posY += s.knockbackX;
                            if (child.posX < s.posX - 48) {
                                child.posX = s.posX - 48;
                                s.knockbackX = -s.knockbackX;
                            }
                            if (child.posX > s.posX + 48) {
                                child.posX = s.posX + 48;
                                s.knockbackX = -s.knockbackX;
                            }

                            if (child.posY < s.homeY - 48) {
                                child.posY = s.homeY - 48;
                                s.knockbackX = -s.knockbackX;
                            }

                            if (child.posY > s.homeY + 48) {
                                child.posY = s.homeY + 48;
                                s.knockbackX = -s.knockbackX;
                            }

                            s.slots.setElementAt(child, i);
                        } else {

                            Slot parent = (Slot) s.slots.elementAt(i + 1);
                            Slot end = (Slot) s.slots.elementAt(s.slots.size() - 1);
                            // Each inner link takes its parent's position plus a quarter of the
                            // offset from the head to the anchor. For example, with posX 100, head
                            // posX 140 and parent posX 140, the child lands at 140 +
                            // (100-140)/4 = 130.
                            child.posX = parent.posX + (s.posX - end.posX) / 4;
                            child.posY = parent.posY + (s.homeY - end.posY) / 4;
                            s.slots.setElementAt(child, i);

                        }
                    }

                    s.tails.elementAt(s.tails.size() - 1);
                    for (int i = s.tails.size() - 1; i > 0; i--) {

                        child = (Slot) s.tails.elementAt(i);

                        if (i == s.tails.size() - 1) {
                            // The tails chain mirrors the slots chain but uses knockbackY, so
                            // the two heads can bounce independently.
                            child.posY += s.knockbackY;
                            if (child.posX < s.posX - 48) {
                                child.posX = s.posX - 48;
                                s.knockbackY = -s.knockbackY;
                            }
                            if (child.posX > s.posX + 48) {
                                child.posX = s.posX + 48;
                                s.knockbackY = -s.knockbackY;
                            }

                            if (child.posY < s.homeY - 48) {
                                child.posY = s.homeY - 48;
                                s.knockbackY = -s.knockbackY;
                            }

                            if (child.posY > s.homeY + 48) {
                                child.posY = s.homeY + 48;
                                s.knockbackY = -s.knockbackY;
                            }

                            s.tails.setElementAt(child, i);
                        } else {

                            Slot parent = (Slot) s.tails.elementAt(i + 1);
                            Slot end = (Slot) s.tails.elementAt(s.tails.size() - 1);
                            child.posX = parent.posX + (s.posX - end.posX) / 4;
                            child.posY = parent.posY + (s.homeY - end.posY) / 4;
                            s.tails.setElementAt(child, i);

                        }
                    }

                    Slot head = (Slot) s.slots.elementAt(s.slots.size() - 1);

                    // nextInt() % 30 == 1 holds on about one tick in 60, since the remainders run
                    // from -29 to 29. The tails head's test below takes the absolute value, so it
                    // matches both 5 and -5 and fires about twice as often.
                    if (random.nextInt() % 30 == 1) {

                        ObstacleSprite shot = new ObstacleSprite(
                                imageBank.getProjectileImage(6), 6, -1, 0);
                        shot.posX = head.posX;
                        shot.posY = head.posY;
                        // Setting tag to -10 on the firing link marks that link as having just
                        // shot.
                        head.tag = -10;

                        shot.hostile = true;
                        projectiles.addElement(shot);

                    }

                    Slot tail_head = (Slot) s.tails.elementAt(s.tails.size() - 1);

                    if (Math.abs(random.nextInt() % 30) == 5) {

                        ObstacleSprite shot = new ObstacleSprite(
                                imageBank.getProjectileImage(6), 6, -1, 0);
                        shot.posX = tail_head.posX;
                        shot.posY = tail_head.posY;
                        tail_head.tag = -10;

                        shot.hostile = true;
                        projectiles.addElement(shot);

                    }

                    break;
                }

                case 19:

                    if (s.state == 0) {
                        s.stateTicks++;
                        // Case 19 wanders for swing ticks, turns to face the hero for 15
                        // ticks, then holds for 50 ticks. It fires once at tick 15 of that hold,
                        // in the direction it faces.
                        if (s.stateTicks > s.swing) {
                            s.state = 1;
                            s.stateTicks = 0;
                            s.swing = 15;
                        }
                        s.step = 4;
                        s.harmless = true;
                        s.stationary = false;

                    } else if (s.state == 1) {
                        s.stateTicks++;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.stateTicks > s.swing) {
                            s.state = 2;
                            s.stateTicks = 0;
                            s.swing = 50;
                        }
                        s.step = 0;
                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx < 0) {
                                s.facing = 3;
                                break;
                            }
                            s.facing = 1;
                        } else {
                            if (dy < 0) {
                                s.facing = 0;
                                break;
                            } else {
                                s.facing = 2;
                                break;
                            }

                        }

                    } else if (s.state == 2) {
                        s.stateTicks++;
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.stateTicks > s.swing) {
                            s.state = 0;
                            s.stateTicks = 0;

                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());

                            // Java's % keeps the sign, so the new limit ranges from -49 to 149 and
                            // the facing from -3 to 3. A non-positive limit ends state 0 on its
                            // first tick.
                            s.swing = (random.nextInt() % 100) + 50;
                            s.facing = (byte) (random.nextInt() % 4);

                        }

                        // The shot leaves 16 px ahead in the facing direction from the sprite's
                        // position.
                        if (s.stateTicks == 15) {
                            int dirX = 0;
                            int dirY = 0;

                            if (s.facing == 0)
                                dirY = -1;
                            if (s.facing == 1)
                                dirX = 1;
                            if (s.facing == 2)
                                dirY = 1;
                            if (s.facing == 3)
                                dirX = -1;

                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(5), 5, dirX, dirY);
                            shot.posX = s.posX + dirX * 16;
                            shot.posY = s.posY + dirY * 16;
                            shot.hostile = true;
                            projectiles.addElement(shot);

                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx < 0) {
                                s.facing = 3;
                                break;
                            }
                            s.facing = 1;
                        } else {
                            if (dy < 0)
                                s.facing = 0;
                            else
                                s.facing = 2;
                        }

                    }

                    break;

                // Case 22 follows the wander, face and hold cycle of case 19, but wanders at step
                // 10 and faces only left or right. Every fourth wander ends in the summon state 3
                // instead.
                case 22:

                    if (s.state == 0) {
                        s.stateTicks++;
                        if (s.stateTicks > s.swing) {
                            s.state = 1;
                            s.stateTicks = 0;
                            s.swing = 15;
                            // direction counts finished wanders; when it reaches 4 it wraps to 0
                            // and sends the sprite to state 3.
                            s.direction++;
                            if (s.direction == 4) {
                                s.direction = 0;
                                s.state = 3;
                            }
                        }
                        s.step = 10;
                        s.harmless = true;
                        s.stationary = false;

                    } else if (s.state == 1) {
                        s.stateTicks++;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.stateTicks > s.swing) {
                            s.state = 2;
                            s.stateTicks = 0;
                            s.swing = 50;
                        }
                        s.step = 0;
                        int dx = hero.posX - s.posX;

                        if (dx < 0)
                            s.facing = 3;
                        else
                            s.facing = 1;

                    } else if (s.state == 2) {
                        s.stateTicks++;
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.stateTicks > s.swing) {
                            s.state = 0;
                            s.stateTicks = 0;

                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());

                            s.swing = (random.nextInt() % 100) + 50;
                            s.facing = (byte) (random.nextInt() % 4);

                        }

                        if (s.stateTicks == 15) {
                            int dirX = 0;
                            int dirY = 0;

                            if (s.facing == 0)
                                dirY = -1;
                            if (s.facing == 1)
                                dirX = 1;
                            if (s.facing == 2)
                                dirY = 1;
                            if (s.facing == 3)
                                dirX = -1;

                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(5), 5, dirX, dirY);
                            shot.posX = s.posX + dirX * 16;
                            // This shot starts 16 px lower than the matching shot of case 19.
                            shot.posY = s.posY + dirY * 16 + 16;
                            shot.hostile = true;
                            projectiles.addElement(shot);

                        }

                        int dx = hero.posX - s.posX;

                        if (dx < 0)
                            s.facing = 3;
                        else
                            s.facing = 1;

                    } else if (s.state == 3) {
                        s.stateTicks++;
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        // The summon state pins the sprite to (128, 90) and adds one kind-19
                        // sprite at stateTicks 20, 30 and 40. They are stacked 16 px apart to its
                        // right.
                        s.posX = 128;
                        s.posY = 90;
                        s.facing = 1;

                        if (s.stateTicks == 20) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            SpriteObject minion = new SpriteObject(imageBank.getMapImage(19), s.posX + 16, s.posY - 16,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        if (s.stateTicks == 30) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            SpriteObject minion = new SpriteObject(imageBank.getMapImage(19), s.posX + 16, s.posY,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        if (s.stateTicks == 40) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            SpriteObject minion = new SpriteObject(imageBank.getMapImage(19), s.posX + 16, s.posY + 16,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        // At tick 60 the summon ends and wandering resumes from state 0.
                        if (s.stateTicks == 60) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }
                    }

                    break;

                // Case 26 idles in state 0 and dashes in state 2 at step 4 for 11 ticks with
                // frequent turns. It then slows down in state 1 before idling again.
                case 26:

                    if (s.state == 0) {

                        // A remainder of 0 comes up on one tick in 20. stateTicks and step are
                        // reset on every idle tick, whatever the roll.
                        int roll = Math.abs(random.nextInt() % 20);
                        if (roll == 0)
                            s.state = 2;
                        s.stateTicks = 0;
                        s.step = 0;
                    }

                    if (s.state == 1) {
                        s.stateTicks++;
                        s.step = 2;

                        // Both checks run in order. From stateTicks 20 the step drops to 1, and at
                        // 30 the sprite goes idle.
                        if (s.stateTicks >= 30) {
                            s.state = 0;
                        }
                        if (s.stateTicks >= 20) {
                            s.step = 1;
                        }
                    }
                    if (s.state == 2) {
                        s.stateTicks++;
                        s.step = 4;

                        if (s.stateTicks > 10) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }

                        // roll is 0..9. Values 0 to 3 face the hero, 4 and 5 pick a random
                        // facing, and 6 to 9 keep the current one.
                        int roll = Math.abs(random.nextInt() % 10);
                        if (roll <= 3) {
                            int dx = hero.posX - s.posX;
                            int dy = hero.posY - s.posY;

                            if (Math.abs(dx) >= Math.abs(dy)) {
                                if (hero.posX > s.posX)
                                    s.facing = 1;
                                if (hero.posX < s.posX)
                                    s.facing = 3;
                            } else {
                                if (hero.posY > s.posY)
                                    s.facing = 2;
                                if (hero.posY < s.posY)
                                    s.facing = 0;
                            }

                        } else if (roll < 6) {
                            s.facing = (byte) Math.abs(random.nextInt() % 4);
                        }

                    }

                    break;

                // Kind 8 records its current position in chain on each tick and drops the oldest
                // entry, then copies every fifth entry into slots. Slot 0 takes the oldest
                // recorded position.
                case 8:

                    Slot slot = new Slot();
                    slot.posX = s.posX;
                    slot.posY = s.posY;

                    s.chain.addElement(slot);
                    s.chain.removeElementAt(0);
                    for (int i = 0; i < s.slots.size(); i++) {
                        slot = (Slot) s.slots.elementAt(i);
                        // Slot i copies the chain entry i*5, so consecutive segments trail each
                        // other by five recorded positions. The chain must hold at least
                        // 5*(slots-1)+1 entries. The add/remove pair keeps its length fixed, so
                        // it never grows.
                        Slot tail = (Slot) s.chain.elementAt(i * 5);
                        slot.posX = tail.posX;
                        slot.posY = tail.posY;

                        s.slots.setElementAt(slot, i);
                    }

                    break;
                case 133:

                    slot = new Slot();
                    slot.posX = hero.posX;
                    slot.posY = hero.posY;
                    slot.tag = hero.facing;
                    // One hero sample is stored per tick, with tag holding the hero's facing.
                    // Once more than 30 are buffered, the follower replays the sample from 30
                    // ticks earlier.
                    s.slots.addElement(slot);

                    if (s.slots.size() > 30) {
                        Slot head = (Slot) s.slots.firstElement();
                        if (s.posX == head.posX && s.posY == head.posY) {
                            s.frame = 0;
                        }

                        // When the oldest sample matches the hero's current spot, the hero has
                        // stood still for the whole buffer. The follower then stops 8 px away on
                        // the side set by its facing instead of overlapping the hero.
                        if (head.posX == hero.posX && head.posY == hero.posY) {
                            if (s.facing == 0) {
                                s.posX = head.posX;
                                s.posY = head.posY + 8;
                                s.frame = 0;
                            }
                            if (s.facing == 1) {
                                s.posX = head.posX - 8;
                                s.posY = head.posY;
                                s.frame = 0;
                            }
                            if (s.facing == 2) {
                                s.posX = head.posX;
                                s.posY = head.posY - 8;
                                s.frame = 0;
                            }
                            if (s.facing == 3) {
                                s.posX = head.posX + 8;
                                s.posY = head.posY;
                                s.frame = 0;
                            }
                        } else {
                            s.posX = head.posX;
                            s.posY = head.posY;
                            // The facing recorded with the sample becomes the follower's facing,
                            // so it faces where the hero faced at that moment.
                            s.facing = (byte) head.tag;
                        }

                        s.slots.removeElementAt(0);

                    }

                    break;

                // Case 134 shoots in state 0 and walks in state 2. Case 24 sends it to state 1,
                // which becomes state 2 with a fresh count.
                case 134:

                    if (s.state == 0) {
                        s.stateTicks++;
                        // Every 51 ticks a non-hostile kind 11 shot is launched diagonally upward,
                        // on the side opposite the facing: left when facing 1, right otherwise.
                        if (s.stateTicks > 50) {
                            s.stateTicks = 0;

                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(11), 11, -1, 0);
                            // These shots are created invisible with frame at 0.
                            shot.posX = s.posX + 4;
                            shot.posY = s.posY + 4;
                            if (s.facing == 1) {
                                shot.velocityY = -1;
                                shot.velocityX = -1;
                            } else {
                                shot.velocityY = -1;
                                shot.velocityX = 1;
                            }
                            shot.frame = 0;
                            shot.hostile = false;
                            projectiles.addElement(shot);
                        }
                    }

                    if (s.state == 1) {
                        s.stateTicks = 0;
                        s.state = 2;
                    }

                    if (s.state == 2) {
                        s.stateTicks++;
                        // The walk lasts 74 ticks at 2 px per tick, 148 px in all, leftward when
                        // facing 1 and rightward otherwise, before the sprite turns.
                        if (s.stateTicks < 75) {
                            if (s.facing == 1)
                                s.posX -= 2;
                            else
                                s.posX += 2;
                        } else {
                            s.state = 0;
                            s.stateTicks = 0;
                            // turn around after the walk
                            if (s.facing == 1)
                                s.facing = 3;
                            else
                                s.facing = 1;
                        }
                    }

                    break;
                // Case 23 works across the room. States 10 and 11 run right or left at 5 px per
                // tick until past x 200 or under x 20. State 0 tracks the hero vertically from its
                // own side and attacks (states 1 and 2) when the hero comes near within 50 px
                // vertically, or else crosses over. If neither happens within 50 ticks, it moves
                // to the shooting states 3 to 5.
                case 23:
                    if (s.state == 10) {
                        s.vulnerable = false;
                        s.posX += 5;
                        if (s.posX > 200) {
                            s.state = 0;

                            s.facing = 3;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 11) {
                        s.vulnerable = false;
                        s.posX -= 5;
                        if (s.posX < 20) {
                            s.state = 0;

                            s.facing = 1;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 0) {
                        s.vulnerable = false;
                        s.stateTicks++;

                        if (s.facing == 1) {
                            if (hero.posX > 60) {
                                // The tracking mirrors the hero: posY = 176 - hero.posY, so a hero
                                // at y 100 puts the sprite at y 76.
                                s.posY = 176 - hero.posY;
                            } else {
                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.stateTicks = 0;
                                } else {
                                    s.state = 10;
                                }
                            }
                        }
                        if (s.facing == 3) {
                            if (hero.posX < 170) {
                                s.posY = 176 - hero.posY;
                            } else {
                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.stateTicks = 0;
                                } else {
                                    s.state = 11;
                                }
                            }
                        }

                        if (s.stateTicks == 50) {
                            s.state = 3;
                            s.stateTicks = 0;
                        }

                    }

                    if (s.state == 1) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > +10) {
                            s.stateTicks = 0;
                            s.state = 2;
                        }
                    }

                    if (s.state == 2) {
                        s.vulnerable = false;
                        // During the attack contactDamage is 12 and the box is 60 by 64. Facing 3
                        // shifts 30 px left on the first tick and back at tick 10, so the wider
                        // box reaches to the left.
                        s.contactDamage = 12;
                        s.stateTicks++;

                        if (s.stateTicks == 1) {
                            if (s.facing == 3) {
                                s.posX -= 30;
                            }
                        }
                        s.boundsW = 60;
                        s.boundsH = 64;
                        if (s.stateTicks >= 10) {
                            s.contactDamage = 4;

                            if (s.facing == 3) {
                                if (s.stateTicks == 10) {
                                    s.posX += 30;
                                }
                            }
                            s.stateTicks = 0;
                            // After the attack the box returns to 35 by 43 and contact damage to
                            // 4. A hero at x 100 or less sends the sprite running right (state
                            // 10), a hero at 120 or more sends it running left (11), and in
                            // between it stays in state 0.
                            if (hero.posX <= 100) {
                                s.boundsW = 35;
                                s.boundsH = 43;
                                s.state = 10;
                            } else if (hero.posX >= 120) {
                                s.boundsW = 35;
                                s.boundsH = 43;
                                s.state = 11;
                            } else {
                                s.boundsW = 35;
                                s.boundsH = 43;
                                s.state = 0;
                            }
                        }
                    }

                    if (s.state == 3) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > +10) {
                            s.stateTicks = 0;
                            s.state = 4;
                        }
                    }
                    if (s.state == 4) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > +10) {
                            s.state = 5;
                            s.stateTicks = 0;
                        }
                        // State 4 fires one horizontal shot at tick 2, starting 16 px ahead, and
                        // moves to state 5 after 11 ticks.
                        if (s.stateTicks == 2) {
                            s.vulnerable = false;
                            int dirX = 0;
                            if (s.facing == 1)
                                dirX = 1;
                            if (s.facing == 3)
                                dirX = -1;

                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, dirX, 0);
                            shot.posX = s.posX + dirX * 16;
                            shot.posY = s.posY + 16;
                            shot.hostile = true;
                            projectiles.addElement(shot);

                        }
                    }
                    if (s.state == 5) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        // State 5 waits 71 ticks and then rolls: 0 fires again, 1 attacks, and 2
                        // runs toward the hero's side. When its kind 7 shot hits the player,
                        // updateProjectiles sets stateTicks to 60, which cuts this wait to 11
                        // ticks.
                        if (s.stateTicks > +70) {
                            s.stateTicks = 0;

                            Random random = new Random();
                            int roll = Math.abs(random.nextInt()) % 3;
                            if (roll == 0) {
                                s.state = 4;
                            }
                            if (roll == 1) {
                                s.state = 2;
                            }
                            if (roll == 2) {
                                if (hero.posX > s.posX) {
                                    s.state = 10;
                                } else {
                                    s.state = 11;
                                }

                            }
                        }

                        // While the sprite waits, a hero near its side still triggers the close
                        // attack or the crossing, as in state 0.
                        if (s.facing == 1) {
                            if (hero.posX <= 60) {

                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.stateTicks = 0;
                                } else {
                                    s.state = 10;
                                }
                            }
                        }
                        if (s.facing == 3) {
                            if (hero.posX >= 170) {

                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.stateTicks = 0;
                                } else {
                                    s.state = 11;
                                }

                            }
                        }

                    }

                    // States 6 and 7 are set by updateProjectiles when a reflected kind 7 shot
                    // reaches the sprite. State 6 returns to state 5 after 11 ticks. State 7
                    // leaves the sprite vulnerable for 51 ticks, after which state 8 waits 11
                    // ticks before state 0.
                    if (s.state == 6) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > +10) {
                            s.stateTicks = 0;
                            s.state = 5;
                        }
                    }

                    if (s.state == 7) {
                        s.vulnerable = true;

                        s.stateTicks++;
                        if (s.stateTicks > +50) {
                            s.stateTicks = 0;
                            s.state = 8;
                            s.vulnerable = false;
                        }
                    }

                    if (s.state == 8) {
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > 0 + 10) {
                            s.stateTicks = 0;
                            s.state = 0;

                        }
                    }

                    break;

                // Case 28 cycles through states 0 (step 10, harmless, 51 ticks), 1 (21 ticks) and
                // 2 (101 ticks), all invulnerable. activateNearby puts it in state 3, vulnerable
                // for 101 ticks. A sword hit in state 3 moves it to state 4, then state 5 shoots
                // for 101 ticks, and state 6 counts 25 ticks back to state 0.
                case 28:

                    if (s.state == 0) {

                        s.step = 10;
                        s.harmless = true;
                        s.stationary = false;
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 1;
                            s.stateTicks = 0;

                        }

                    }

                    if (s.state == 1) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.state = 2;
                            s.stateTicks = 0;

                        }
                    }
                    if (s.state == 2) {

                        s.step = 0;
                        s.harmless = true;
                        s.stationary = true;
                        s.vulnerable = false;
                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 0;
                            s.stateTicks = 0;

                        }
                    }

                    if (s.state == 3) {
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;
                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 0;
                            s.stateTicks = 0;

                        }

                    }

                    if (s.state == 4) {
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;
                        s.stateTicks++;
                        if (s.stateTicks > 24) {
                            s.state = 5;
                            s.stateTicks = 0;

                        }
                    }

                    if (s.state == 5) {
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;
                        s.stateTicks++;
                        if (s.stateTicks > 100) {
                            s.state = 6;
                            s.stateTicks = 24;

                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (s.posY < hero.posY - 32) {
                                if (s.posX < hero.posX)
                                    s.facing = 1;
                                if (s.posX > hero.posX)
                                    s.facing = 3;
                            }

                        } else {

                            s.facing = 0;

                        }

                        // nextInt() % 10 == 1 holds on about one tick in 20.
                        if (s.random.nextInt() % 10 == 1) {

                            int dirX = 0;

                            if (Math.abs(dx) > 30) {

                                if (dx > 0)
                                    dirX = 1;
                                else
                                    dirX = -1;
                            }
                            ObstacleSprite shot = new ObstacleSprite(
                                    imageBank.getProjectileImage(0), 0, dirX, 1);
                            shot.posX = s.posX + dirX * 16 + 5 - s.positions[5] + 5 - s.positions[4] + 5 - s.positions[3]
                                    + 5 - s.positions[2] + 5 - s.positions[1] + 5 - s.positions[0];
                            shot.posY = s.posY + 16 - 60;
                            shot.hostile = true;

                            projectiles.addElement(shot);

                        }
                    }

                    if (s.state == 6) {
                        s.step = 0;
                        s.harmless = false;
                        s.stationary = true;
                        s.vulnerable = true;
                        s.stateTicks--;
                        if (s.stateTicks < 0) {
                            s.state = 0;
                            s.stateTicks = 0;

                        }
                    }
                    break;

                // Case 38 walks between x 80 and 130, moving 2 px on odd frames, with facing 0
                // meaning right and facing 1 left here. After 51 ticks in state 0 and 51 more in
                // state 1 it fires volleys in state 2, then returns to state 1.
                case 38:

                    if (s.state == 0 || s.state == 1) {

                        s.stationary = true;
                        s.vulnerable = false;
                        s.harmless = false;
                        // Facings 2 and 3 are folded to 0, so only the two walking directions
                        // remain.
                        if (s.facing == 2 || s.facing == 3)
                            s.facing = 0;
                        if (s.facing == 0) {
                            if (s.frame % 2 == 1)
                                s.posX += 2;
                        } else {
                            if (s.frame % 2 == 1)
                                s.posX -= 2;
                        }

                        if (s.posX < 80) {
                            s.facing = 0;
                        }
                        if (s.posX > 130) {
                            s.facing = 1;
                        }

                        s.stateTicks++;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.state == 0) {
                            if (s.stateTicks > 50) {
                                s.state = 1;
                                s.stateTicks = 0;

                            }
                        } else {
                            if (s.stateTicks > 50) {
                                s.stateTicks = 0;
                                s.state = 2;

                            }
                        }
                    }

                    // updateProjectiles hurts this kind only with kind 3 shots that strike between
                    // x + 16 and x + 32 while its state is above 0.
                    if (s.state == 2) {

                        // With stateTicks counting from 0, volleys fire at 1, 10, 19 and so on. That
                        // gives six volleys of three shots each before the state ends, and each
                        // volley fans out with horizontal directions 1, 0 and -1.
                        if (s.stateTicks % 9 == 1) {
                            for (int i = 0; i < 3; i++) {

                                ObstacleSprite shot = new ObstacleSprite(
                                        imageBank.getProjectileImage(1), 1, -1, 0);
                                shot.posX = s.posX + 24;
                                shot.posY = s.posY + 12;

                                shot.velocityY = 1;
                                shot.velocityX = 1 - i;
                                shot.hostile = true;
                                projectiles.addElement(shot);

                            }

                        }

                        s.stateTicks++;
                        if (s.stateTicks > 50) {
                            s.state = 1;
                            s.stateTicks = 0;

                        }
                    }

                    break;

                // Case 27 walks at step 1 and speeds up to step 3 while the hero is in front of it
                // within about 50 px, tested separately for each facing.
                case 27:

                    s.step = 1;
                    if (s.facing == 0) {
                        if (s.posX > hero.posX && s.posX < hero.posX + 32 && s.posY - hero.posY - 32 > -50)
                            s.step = 3;
                    }
                    if (s.facing == 1) {
                        if (s.posY > hero.posY - 32 && s.posY < hero.posY && s.posX - hero.posX < 50)
                            s.step = 3;
                    }
                    if (s.facing == 2) {
                        if (s.posX > hero.posX && s.posX < hero.posX + 32 && s.posY - hero.posY - 32 < 50)
                            s.step = 3;
                    }
                    if (s.facing == 3) {
                        if (s.posY > hero.posY - 32 && s.posY < hero.posY && s.posX - hero.posX > -50)
                            s.step = 3;
                    }

                    break;

                // Case 135 idles until nextInt() % 100 equals 67, about one tick in 200. It then
                // runs a 70-tick sequence through states 1, 2 and 3 and back to 0.
                case 135:

                    if (s.state > 0) {
                        s.stateTicks++;
                        if (s.stateTicks == 20) {
                            s.state = 2;
                        }
                        if (s.stateTicks == 50) {
                            s.state = 3;

                        }
                        if (s.stateTicks == 70) {
                            s.state = 0;

                        }

                    } else {

                        if (s.random.nextInt() % 100 == 67) {
                            s.state = 1;
                            s.stateTicks = 0;
                        }

                    }

                    break;
                // Distances run from the hero's point (x + 8, y + 12) to the sprite's centre (x +
                // 16, y + 16).
                case 37:

                    int d_x = hero.posX + 8 - (s.posX + 16);
                    int d_y = hero.posY + 12 - (s.posY + 16);

                    if (s.state == 0) {

                        s.stationary = true;

                        if (s.facing == 2 || s.facing == 3)
                            s.facing = 0;
                        // State 0 patrols 1 px per tick between x 50 and 200. After 51 ticks an
                        // even random number chooses volleys (state 1) and an odd one the charge
                        // (state 2).
                        if (s.facing == 0)
                            s.posX++;
                        else
                            s.posX--;

                        if (s.posX < 50)
                            s.facing = 0;
                        if (s.posX > 200)
                            s.facing = 1;

                        s.stateTicks++;
                        s.harmless = false;
                        s.stationary = true;
                        if (s.stateTicks > 50) {
                            s.stateTicks = 0;
                            int randNum = s.random.nextInt();
                            if (randNum % 2 == 0)
                                s.state = 1;
                            else
                                s.state = 2;
                        }
                    }

                    if (s.state == 1) {

                        s.stateTicks++;
                        s.step = 1;

                        // Volleys fire at ticks 1, 10 and 19 of the 21-tick state 1, each fanning
                        // three shots with x velocities 1, 0 and -1.
                        if (s.stateTicks % 9 == 1) {
                            for (int i = 0; i < 3; i++) {

                                ObstacleSprite shot = new ObstacleSprite(
                                        imageBank.getProjectileImage(1), 1, -1, 0);
                                shot.posX = s.posX + 14;
                                shot.posY = s.posY + 16;

                                shot.velocityY = 1;
                                shot.velocityX = 1 - i;
                                shot.hostile = true;
                                projectiles.addElement(shot);

                            }

                        }

                        if (s.stateTicks > 20) {
                            s.stateTicks = 0;
                            int randNum = s.random.nextInt();
                            if (randNum % 2 == 0)
                                s.state = 0;
                            else
                                s.state = 2;
                        }
                    }

                    // States 2 and 4 each wait 11 ticks before the charge in state 5.
                    if (s.state == 2) {

                        s.stateTicks++;
                        s.step = 1;

                        if (s.stateTicks > 10) {
                            s.state = 4;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 4) {

                        s.stateTicks++;
                        s.step = 1;

                        if (s.stateTicks > 10) {
                            s.state = 5;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 5) {

                        s.stateTicks++;
                        s.harmless = true;
                        s.vulnerable = false;
                        s.step = 2;

                        if (s.stateTicks < 80) {

                            // Each axis moves 1 px toward the hero only while the hero is more
                            // than 16 px away on that axis; within that band both tests fire and
                            // cancel. For example, hero.posX 140 with s.posX 100 moves the sprite
                            // 1 px right.
                            if (hero.posX > s.posX - 16) {
                                s.posX++;
                            }
                            if (hero.posX < s.posX + 16) {
                                s.posX--;
                            }
                            if (hero.posY > s.posY - 16) {
                                s.posY++;
                            }
                            if (hero.posY < s.posY + 16) {
                                s.posY--;
                            }
                        }

                        // The slam at stateTicks 101 shakes the screen for 10 ticks. It takes 4 off health
                        // if the centres are within a Manhattan distance of 80.
                        if (s.stateTicks > 100) {
                            s.state = 6;
                            s.stateTicks = 0;
                            game.shakeTicks = 10;
                            s.stationary = true;
                            s.harmless = false;
                            s.vulnerable = true;
                            if (Math.abs(d_x) + Math.abs(d_y) < 80) {
                                hero.health -= 4;
                                hero.hurtTimer = 10;
                            }
                        }
                    }

                    // After the slam, state 6 waits 11 ticks, and state 8 then heads back toward
                    // (128, 50) at step 5 for 21 ticks.
                    if (s.state == 6) {

                        s.step = 1;
                        s.stateTicks++;
                        if (s.stateTicks > 10) {
                            s.state = 8;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 7) {

                        s.stateTicks++;
                        if (s.stateTicks > 10) {
                            s.state = 0;
                            s.stateTicks = 0;
                        }
                    }

                    if (s.state == 8) {

                        // The vertical tests run last, so the facing is vertical whenever the
                        // sprite's y differs from 50.
                        int goal_x = 128;
                        int goal_y = 50;

                        if (goal_x > s.posX)
                            s.facing = 1;
                        if (goal_x < s.posX)
                            s.facing = 3;

                        if (goal_y > s.posY)
                            s.facing = 2;
                        if (goal_y < s.posY)
                            s.facing = 0;

                        s.step = 5;
                        s.stationary = false;
                        s.stateTicks++;
                        if (s.stateTicks > 20) {
                            s.step = 1;
                            s.state = 0;
                        }
                    }

                    break;

                // Case 11 wakes (state 1) when the hero enters the 96 px square around it and
                // returns to state 0 when the hero leaves that square. Within 24 px on both axes
                // it starts walking (state 3) and from then on keeps turning toward the hero. The
                // vertical tests run last, so its facing is vertical whenever the y values differ.
                case 11:

                    if (s.state == 0) {
                        if (hero.posX > s.posX - 48 && hero.posX < s.posX + 48 && hero.posY > s.posY - 48
                                && hero.posY < s.posY + 48)
                            s.state = 1;
                    } else if (s.state == 1) {
                        if (hero.posX > s.posX - 24 && hero.posX < s.posX + 24) {
                            if (hero.posY > s.posY - 24 && hero.posY < s.posY + 24) {
                                s.state = 3;
                                s.stationary = false;
                                if (hero.posX > s.posX)
                                    s.facing = 1;
                                if (hero.posX < s.posX)
                                    s.facing = 3;
                                if (hero.posY > s.posY)
                                    s.facing = 2;
                                if (hero.posY < s.posY)
                                    s.facing = 0;
                            } else if (!(hero.posY > s.posY - 48 && hero.posY < s.posY + 48)) {
                                s.state = 0;
                            }
                        } else if (!(hero.posX > s.posX - 48 && hero.posX < s.posX + 48)) {
                            s.state = 0;
                        }
                    } else if (s.state == 3) {
                        if (hero.posX > s.posX)
                            s.facing = 1;
                        if (hero.posX < s.posX)
                            s.facing = 3;
                        if (hero.posY > s.posY)
                            s.facing = 2;
                        if (hero.posY < s.posY)
                            s.facing = 0;
                    }

                    break;

                // Case 13 hops between points 32 px apart. State 0 picks a direction, checks it
                // with canMove and the room edges, and stores the target in homeX and homeY. State
                // 1 walks there at step 1 while offset counts down from 16 to -16.
                case 13:

                    if (s.state == 0) {
                        Random random = new Random();
                        // The seed depends only on frame, so the same frame always gives the same
                        // choice.
                        random.setSeed(s.frame * 3456);
                        if (random.nextInt() % 3 == 1)
                            break;

                        // The remainder can be -3 to 3. Negative values match no direction, and
                        // the sprite stays idle this tick.
                        int newVariant = random.nextInt() % 4;
                        if (newVariant == 0 && canMove(s.posX, s.posY - 32, newVariant, 13, 0)) {
                            // A target above y 32, right of x 240, below y 176 or left of x 16 is
                            // refused, and the sprite waits.
                            if (s.posY - 32 < 32)
                                break;

                            s.homeY = s.posY - 32;
                            s.homeX = s.posX;
                            s.facing = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 1 && canMove(s.posX + 32, s.posY, newVariant, 13, 0)) {
                            if (s.posX + 32 > 240)
                                break;

                            s.homeY = s.posY;
                            s.homeX = s.posX + 32;
                            s.facing = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 2 && canMove(s.posX, s.posY + 32, newVariant, 13, 0)) {
                            if (s.posY + 32 > 176)
                                break;

                            s.homeY = s.posY + 32;
                            s.homeX = s.posX;
                            s.facing = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 3 && canMove(s.posX - 32, s.posY, newVariant, 13, 0)) {
                            if (s.posX - 32 < 16)
                                break;

                            s.homeY = s.posY;
                            s.homeX = s.posX - 32;
                            s.facing = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                    }

                    if (s.state == 1) {
                        s.state = 1;
                        s.step = 1;

                        s.offset--;
                        if (s.offset < -16)
                            s.offset = -16;

                        // Vertical tests run last, so a diagonal target is approached with a
                        // vertical facing. The walking code after the switch makes the actual
                        // move.
                        int moving = 0;

                        if (s.posX < s.homeX) {
                            s.facing = 1;
                            moving = 1;
                        }
                        if (s.posX > s.homeX) {
                            s.facing = 3;
                            moving = 1;
                        }
                        if (s.posY < s.homeY) {
                            s.facing = 2;
                            moving = 1;
                        }
                        if (s.posY > s.homeY) {
                            s.facing = 0;
                            moving = 1;
                        }

                        // The sprite returns to state 0 only when posX and posY land exactly on
                        // homeX and homeY.
                        if (moving == 0) {
                            s.state = 0;
                            s.step = 0;
                            s.offset = 16;
                        }

                    }

                    break;

                // Case 7 sets step 2 when the player overlaps its column or its row, and step 3
                // when it also faces the player. Otherwise step keeps its previous value.
                case 7:

                    if (player_x + 24 > s.posX && player_x < s.posX + 16) {
                        s.step = 2;
                        if (player_y > s.posY) {
                            if (s.facing == 2)
                                s.step = 3;
                        }
                        if (player_y < s.posY) {
                            if (s.facing == 0)
                                s.step = 3;
                        }
                    }
                    if (player_y + 24 > s.posY && player_y < s.posY + 16) {
                        s.step = 2;
                        if (player_x > s.posX)
                            if (s.facing == 1)
                                s.step = 3;
                        if (player_x < s.posX)
                            if (s.facing == 3)
                                s.step = 3;
                    }

                    break;

                case 9:
                    // The block slides on one axis at a time. pushedX is set by a horizontal push
                    // and pushedY by a vertical one, and each blocks pushes on the other axis.
                    if (player_x + 18 > s.posX && player_x + 6 < s.posX + 16 && s.pushedX == false) {

                        // A player overlapping the block's column slides it 3 px along y toward
                        // the player's side, if canMove allows a point 5 px ahead.
                        if (player_y > s.posY) {
                            if (canMove(s.posX, s.posY + 5, 2, 9, 0) == true) {
                                s.posY += 3;
                                s.pushedY = true;

                            }
                        }
                        if (player_y < s.posY) {
                            if (canMove(s.posX, s.posY - 5, 0, 9, 0) == true) {
                                s.posY -= 3;
                                s.pushedY = true;
                            }
                        }
                    } else if (player_y + 18 > s.posY && player_y + 6 < s.posY + 16 && s.pushedY == false) {

                        if (player_x > s.posX) {
                            if (canMove(s.posX + 5, s.posY, 1, 9, 0) == true) {
                                s.posX += 3;
                                s.pushedX = true;
                            }
                        }
                        if (player_x < s.posX) {
                            if (canMove(s.posX - 5, s.posY, 3, 9, 0) == true) {
                                s.posX -= 3;
                                s.pushedX = true;
                            }
                        }

                    } else {
                        // y
                        if (s.posY > s.homeY) {
                            // With no one pushing, the block drifts back 1 px per tick toward
                            // homeX and homeY, and snaps home when it is blocked within 4 px of
                            // it.
                            if (canMove(s.posX, s.posY - 3, 0, 9, 0) == true) {
                                s.posY -= 1;
                            } else {
                                if (s.posY - 4 <= s.homeY) {
                                    s.posY = s.homeY;
                                }
                            }
                        }
                        if (s.posY < s.homeY) {
                            if (canMove(s.posX, s.posY + 3, 2, 9, 0) == true) {
                                s.posY += 1;
                            } else {
                                if (s.posY + 4 >= s.homeY) {
                                    s.posY = s.homeY;
                                }
                            }
                        }
                        // x
                        if (s.posX > s.homeX) {
                            if (canMove(s.posX - 3, s.posY, 3, 9, 0) == true) {
                                s.posX -= 1;
                            } else {
                                if (s.posX - 4 <= s.homeX) {
                                    s.posX = s.homeX;
                                }
                            }
                        }
                        if (s.posX < s.homeX) {
                            if (canMove(s.posX + 3, s.posY, 1, 9, 0) == true) {
                                s.posX += 1;
                            } else {
                                if (s.posX + 4 >= s.homeX) {
                                    s.posX = s.homeX;
                                }
                            }
                        }

                        // Reaching home on an axis clears that axis's push flag, which allows
                        // pushes along the other axis again.
                        if (s.posY == s.homeY)
                            s.pushedY = false;
                        if (s.posX == s.homeX)
                            s.pushedX = false;
                    }

                    break;

                // Case 14 chases the hero 1 px per axis each tick. A lit candle within 32 px makes
                // it flee at 3 px, and any type 8 fixture within 32 px pushes it 3 px back against
                // its facing. The move skips canMove, so tiles and fixtures do not stop it.
                case 14: {
                    int dx = 0;
                    int dy = 0;

                    if (player_x > s.posX) {
                        dx = 1;
                        s.facing = 1;
                    }
                    if (player_x < s.posX) {
                        dx = -1;
                        s.facing = 3;
                    }
                    if (player_y > s.posY) {
                        dy = 1;
                        s.facing = 2;
                    }
                    if (player_y < s.posY) {
                        dy = -1;
                        s.facing = 0;
                    }

                    if (hero.candleLit == true) {
                        // Within 32 px of a hero whose candle is lit, the sprite flees at 3 px on both
                        // axes.
                        if ((player_x - s.posX) * (player_x - s.posX)
                                + (player_y - s.posY) * (player_y - s.posY) <= 32 * 32) {
                            if (player_x >= s.posX) {
                                dx = -3;
                                s.facing = 3;
                            }

                            if (player_x < s.posX) {
                                dx = 3;
                                s.facing = 1;
                            }

                            if (player_y >= s.posY) {

                                dy = -3;
                                s.facing = 0;
                            }

                            if (player_y < s.posY) {
                                dy = 3;
                                s.facing = 2;
                            }

                        }
                    }

                    Sprite entity;

                    // The type 8 test runs after the candle test, so it replaces both dx and dy.
                    for (int j = 0; j < entities.size(); j++) {

                        entity = (Sprite) entities.elementAt(j);
                        if (entity.type == 8) {
                            if ((entity.posX - s.posX) * (entity.posX - s.posX)
                                    + (entity.posY - s.posY) * (entity.posY - s.posY) <= 32 * 32) {

                                if (s.facing == 0) {
                                    dy = 3;
                                    dx = 0;
                                }
                                if (s.facing == 1) {
                                    dx = -3;
                                    dy = 0;
                                }
                                if (s.facing == 2) {
                                    dy = -3;
                                    dx = 0;
                                }
                                if (s.facing == 3) {
                                    dx = 3;
                                    dy = 0;
                                }

                            }
                        }

                    }

                    s.posY += dy;
                    s.posX += dx;

                    break;
                }

                default:

                    break;
            }

            if (s.finished == true) {
                s.deathFrame++;

                // A finished sprite runs a short countdown on deathFrame. At 5 it drops its reward,
                // at 7 it is removed, and on every other tick it is only written back.
                if (s.deathFrame == 5) {
                    if (s.kind == 16 || s.kind == 25) {

                        if (s.kind == 25) {
                            // Kind 25 drops item 154 until the player has flag 0x200000; after
                            // that it drops an ordinary random reward of its tier.
                            if ((hero.flags & 0x200000) <= 0) {

                                MapEntity upgrade = new MapEntity(imageBank.getItemImage(154), 154,
                                        s.posX + (s.radiusX >> 1), s.posY + 16 - 32, 0, hero);

                                // bitIndex 21 is the bit position of 0x200000, the flag tested
                                // just above.
                                upgrade.bitIndex = 21;
                                items.addElement(upgrade);
                            } else {
                                spawnItem(s.posX + (s.radiusX >> 1), s.posY + 16, hero, s.tier);

                            }
                        }
                        if (s.kind == 16) {
                            spawnItem(s.posX + (s.radiusX >> 1), s.posY + 16, hero, s.tier);

                        }

                    } else {

                        // Kinds other than 16 and 25 drop at posY itself, with no 16 px
                        // vertical offset.
                        spawnItem(s.posX + (s.radiusX >> 1), s.posY, hero, s.tier);

                    }
                }
                if (s.deathFrame == 7) {
                    // The removal ends the whole pass with return, so the sprites after this one
                    // are not updated on this tick.
                    sprites.removeElementAt(idx);

                    return;
                } else {
                    sprites.setElementAt(s, idx);

                }

            } else {

                // Only non-stationary sprites walk. They try one step of size step in the facing
                // direction and move only if canMove allows it.
                if (s.stationary == false) {

                    // nextX and nextY are one step in the facing direction. Facings outside 0 to 3
                    // leave both at 0.
                    if (s.facing == 0) {
                        nextX = 0;
                        nextY = -s.step;
                    }
                    if (s.facing == 1) {
                        nextX = s.step;
                        nextY = 0;
                    }
                    if (s.facing == 2) {
                        nextX = 0;
                        nextY = s.step;
                    }
                    if (s.facing == 3) {
                        nextX = -s.step;
                        nextY = 0;
                    }

                    if (canMove(s.posX + nextX, s.posY + nextY, s.facing, s.kind, 0) == true) {
                        s.posX += nextX;
                        s.posY += nextY;

                        // After a step, a sprite outside x 16 to 240 or y 32 to 176 turns back
                        // inward.
                        if (s.posX > 240) {
                            s.facing = 3;
                        }
                        if (s.posX < 16) {
                            s.facing = 1;
                        }
                        if (s.posY > 176) {
                            s.facing = 0;
                        }
                        if (s.posY < 32) {
                            s.facing = 2;
                        }

                        // About one step in 30 also picks a new facing at random. Kinds 8, 10, 12,
                        // 15, 19 and 22 use the turning rule below, kinds 17, 30 and 31 keep their
                        // facing, and all others take the roll as it is.
                        if (Math.abs(random.nextInt() % 30) == 0) {

                            byte randomVariant = (byte) (Math.abs(random.nextInt() % 4));
                            int turnHandled = 0;

                            if (s.kind == 8) {
                                turnHandled = 1;
                                // Facings of equal parity lie on the same axis, so a new facing
                                // on the walking axis becomes a 90° turn instead. Every turn for
                                // these kinds ends perpendicular.
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;

                                } else
                                    s.facing = randomVariant;

                            }
                            if (s.kind == 10) {
                                turnHandled = 1;
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;

                                } else
                                    s.facing = randomVariant;

                            }
                            if (s.kind == 15) {
                                turnHandled = 1;
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;
                                } else
                                    s.facing = randomVariant;

                            }

                            if (s.kind == 17) {
                                turnHandled = 1;
                            }

                            if (s.kind == 12) {
                                turnHandled = 1;
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;

                                } else
                                    s.facing = randomVariant;

                            }

                            if (s.kind == 19) {
                                turnHandled = 1;
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;

                                } else
                                    s.facing = randomVariant;

                            }

                            if (s.kind == 22) {
                                turnHandled = 1;
                                if ((s.facing % 2) == (randomVariant % 2)) {
                                    s.facing++;
                                    if (s.facing > 3)
                                        s.facing = 0;

                                } else
                                    s.facing = randomVariant;

                            }

                            if (s.kind == 30) {
                                turnHandled = 1;
                            }
                            if (s.kind == 31) {
                                turnHandled = 1;
                            }

                            if (turnHandled == 0) {

                                s.facing = randomVariant;

                            }

                        }

                        // Kind 16 only ever faces up or down. Horizontal facings are folded onto
                        // 0 and 2.
                        if (s.kind == 16) {
                            if (s.facing == 1)
                                s.facing = 0;
                            if (s.facing == 3)
                                s.facing = 2;

                        }
                        // Kind 0 fires when abs(nextInt() % 100) is 5, about one step in 100, and
                        // only while shotDelay is 0 or less. The shot takes the current step as
                        // its direction, and shotDelay becomes 100; this method never lowers
                        // shotDelay.
                        if (s.kind == 0) {
                            if (Math.abs(random.nextInt() % 100) == 5) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite shot = new ObstacleSprite(
                                            imageBank.getProjectileImage(0), 0, nextX, nextY);
                                    shot.posX = s.posX + 4;
                                    shot.posY = s.posY + 4;

                                    shot.hostile = true;
                                    projectiles.addElement(shot);
                                    s.shotDelay = 100;

                                }
                            }

                        }

                        if (s.kind == 6) {
                            if (Math.abs(random.nextInt() % 50) == 5) {
                                // shotInFlight blocks further shots, and nothing in this method clears
                                // it. shooterIndex records the shooter's list index.
                                if (s.shotInFlight == false) {

                                    ObstacleSprite shot = new ObstacleSprite(
                                            imageBank.getProjectileImage(2), 2, nextX, nextY);
                                    // The shot starts 8 steps ahead along the walking direction.
                                    // With step 2 facing right, for example, it starts 16 px to
                                    // the right.
                                    shot.posX = s.posX + nextX * 8;
                                    shot.posY = s.posY + nextY * 8;
                                    // shooterIndex is the list index at firing time;
                                    // updateProjectiles uses it to clear shotInFlight and to steer
                                    // the returning shot.
                                    shot.shooterIndex = idx;
                                    shot.hostile = true;
                                    projectiles.addElement(shot);
                                    s.shotInFlight = true;

                                }
                            }

                        }

                        if (s.kind == 12) {

                            if (Math.abs(random.nextInt() % 100) == 5) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite shot = new ObstacleSprite(
                                            imageBank.getProjectileImage(3), 3, nextX, nextY);
                                    shot.posX = s.posX + 4;
                                    shot.posY = s.posY + 4;

                                    shot.hostile = true;
                                    projectiles.addElement(shot);
                                    s.shotDelay = 100;

                                }
                            }

                        }

                        // Kind 16 fires when abs(nextInt() % 20) is 3 or less, about one step in
                        // six, with shotDelay 10 between shots. About half of these shots also
                        // head up or down toward the hero.
                        if (s.kind == 16) {
                            if (Math.abs(random.nextInt() % 20) <= 3) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite shot = new ObstacleSprite(
                                            imageBank.getProjectileImage(1), 1, -1, 0);
                                    shot.posX = s.posX + 4;
                                    shot.posY = s.posY + 4;

                                    if (Math.abs(random.nextInt() % 10) <= 4) {
                                        if (hero.posY < s.posY)
                                            shot.velocityY = -1;
                                        else
                                            shot.velocityY = 1;
                                    }
                                    shot.hostile = true;
                                    projectiles.addElement(shot);
                                    s.shotDelay = 10;

                                }
                            }

                        }

                    } else {

                        // When the step is blocked, the sprite always turns.
                        byte randomVariant = (byte) (Math.abs(random.nextInt() % 4));
                        int turnHandled = 0;

                        if (s.kind == 8) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                // When the path is blocked, a same-axis pick increments the
                                // facing. A wrap past 3 goes to 2, not 0.
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }
                        if (s.kind == 10) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }
                        if (s.kind == 15) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }

                        if (s.kind == 12) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }

                        // Kind 13 moves anyway when blocked and uses the edge bounce instead of a
                        // turn.
                        if (s.kind == 13) {
                            s.posX += nextX;
                            s.posY += nextY;
                            if (s.posX > 240) {
                                s.facing = 3;
                            }
                            if (s.posX < 16) {
                                s.facing = 1;
                            }
                            if (s.posY > 176) {
                                s.facing = 0;
                            }
                            if (s.posY < 32) {
                                s.facing = 2;
                            }
                            turnHandled = 1;
                        }

                        // Kind 17 turns clockwise, 0 to 1 to 2 to 3, at each blocked step.
                        if (s.kind == 17) {
                            turnHandled = 1;

                            s.facing++;
                            if (s.facing > 3)
                                s.facing = 0;
                        }

                        if (s.kind == 19) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }

                        if (s.kind == 22) {
                            turnHandled = 1;
                            if ((s.facing % 2) == (randomVariant % 2)) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 2;

                            } else
                                s.facing = randomVariant;

                        }

                        // Kinds 30 and 31 rotate one step at each block, clockwise while spin is
                        // positive and counter-clockwise otherwise.
                        if (s.kind == 30 || s.kind == 31) {
                            turnHandled = 1;

                            if (s.spin > 0) {
                                s.facing++;
                                if (s.facing > 3)
                                    s.facing = 0;
                            } else {
                                turnHandled = 1;
                                s.facing--;
                                if (s.facing < 0)
                                    s.facing = 3;
                            }
                        }

                        if (turnHandled == 0) {
                            s.facing = randomVariant;

                        }

                    }

                    sprites.setElementAt(s, idx);

                }

            }

        }

    }

    // Extends the player's hook line by one segment per call, or retracts it once it has stopped.
    final void updateHook(PlayerState player) {
        // While hookPause is non-zero the line is frozen. The line only moves while hasLine is
        // set: it grows while hookRetracting is false and is reeled in once hookRetracting is true.
        int hit = 0;
        if (player.hookPause != 0) {
            return;
        } else {
            if (player.hasLine) {
                if (!player.hookRetracting) {
                    Slot next = new Slot();
                    Slot last;
                    // The first segment starts from a point on the player chosen by facing; later
                    // segments extend from the previous tip.
                    if (player.hookedSegments.size() == 0) {
                        last = new Slot();
                        if (player.facing == 0) {
                            last.posX = player.posX + 8;
                            last.posY = player.posY + 8;
                        }

                        if (player.facing == 1) {
                            last.posX = player.posX + 12;
                            last.posY = player.posY + 12;
                        }

                        if (player.facing == 2) {
                            last.posX = player.posX + 8;
                            last.posY = player.posY + 12;
                        }

                        if (player.facing == 3) {
                            last.posX = player.posX + 12;
                            last.posY = player.posY + 8;
                        }
                    } else {
                        last = (Slot)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                    }

                    // Each call adds one segment 8 px further along the facing.
                    if (player.facing == 0) {
                        next.posY = last.posY - 8;
                        next.posX = last.posX;
                    }

                    if (player.facing == 1) {
                        next.posY = last.posY;
                        next.posX = last.posX + 8;
                    }

                    if (player.facing == 2) {
                        next.posY = last.posY + 8;
                        next.posX = last.posX;
                    }

                    if (player.facing == 3) {
                        next.posY = last.posY;
                        next.posX = last.posX - 8;
                    }

                    // Any collision stops the growth. Result 2 sets hookAnchored, which makes the
                    // reel-in pull the player toward the anchor instead of retracting the line.
                    if ((hit = this.collideAt(next.posX, next.posY, player)) != 0) {
                        if (hit == 2) {
                            player.hookAnchored = true;
                        }

                        player.hookRetracting = true;
                        return;
                    } else {
                        player.hookedSegments.addElement(next);
                        // More than 12 segments, that is 13 links or 104 px, ends the growth.
                        if (player.hookedSegments.size() > 12) {
                            player.hookRetracting = true;
                            return;
                        }
                    }
                } else {
                    // Each retracting call handles one segment.
                    if (player.hookedSegments.size() >= 1) {
                        Slot tip = (Slot)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                        // collideAt runs again at the tip while reeling in, so items and sprites
                        // it touches are dragged one segment toward the player along with it.
                        this.collideAt(tip.posX, tip.posY, player);
                        if (!player.hookAnchored) {
                            player.hookedSegments.removeElementAt(player.hookedSegments.size() - 1);
                        } else {
                            // When anchored, the player jumps to the first segment, corrected by a
                            // per-facing offset, and that segment is removed. The player thus
                            // travels along the line toward the anchor one segment per call.
                            Slot first = (Slot)player.hookedSegments.elementAt(0);
                            player.posX = first.posX;
                            player.posY = first.posY;
                            if (player.facing == 0) {
                                player.posX -= 8;
                                player.posY -= 8;
                            }

                            if (player.facing == 1) {
                                player.posX -= 4;
                                player.posY -= 12;
                            }

                            if (player.facing == 2) {
                                player.posX -= 8;
                                player.posY -= 12;
                            }

                            if (player.facing == 3) {
                                player.posX -= 12;
                                player.posY -= 8;
                            }

                            player.hookedSegments.removeElementAt(0);
                        }

                        // The reset below runs only once no segments remain.
                        if (player.hookedSegments.size() != 0) {
                            return;
                        }
                    }

                    // Clearing every hook field ends the throw, so the next throw starts from an
                    // empty line.
                    player.hasLine = false;
                    player.hookedSegments.removeAllElements();
                    player.hookRetracting = false;
                    player.hookPause = 0;
                    player.hookAnchored = false;
                }
            }

        }
    }

    /**
     * Tests a hook segment at (x, y) against solid tiles, items, sprites and fixtures. It returns
     * 0 for nothing, 1 for a wall, a solid fixture or anything dragged back, and 2 for an anchor.
     * Later checks overwrite earlier results, so a sprite anchor after an item gives 2, while a
     * solid fixture returns 1 at once.
     */
    private int collideAt(int x, int y, PlayerState player) {
        int result = 0;
        int px = x;
        int py = y;
        int w = 0;
        int h = 0;
        int dx = 0;
        int dy = 0;
        // The test box is 12 by 8 or 8 by 12, shifted 4 px in the facing direction; (dx, dy)
        // points one segment, 8 px, back toward the player.
        if (player.facing == 0) {
            py = y - 4;
            w = 12;
            h = 8;
            dy = 8;
        }

        if (player.facing == 1) {
            px = x + 4;
            w = 8;
            h = 12;
            dx = -8;
        }

        if (player.facing == 2) {
            py = y + 4;
            w = 12;
            h = 8;
            dy = -8;
        }

        if (player.facing == 3) {
            px = x - 4;
            w = 8;
            h = 12;
            dx = 8;
        }

        int tx = px >> 4;
        // Subtracting 32 turns y into a tile row: y 80, for example, gives row 3.
        int tileIdx = (py - 32 >> 4) * mapWidth + tx;
        // Bit 0x40 of a tile marks it as solid.
        if (tileIdx < mapWidth * mapHeight && tileIdx > 0 && (tileFlags[tileIdx] & 64) == 64) {
            return 1;
        } else {
            int i;
            MapEntity obj;
            for(i = 0; i < items.size(); ++i) {
                obj = (MapEntity)items.elementAt(i);
                // Only objects with type below 128 are pushed. The object box is twice its radius
                // on each side of posX/posY, and each overlapping object moves one segment back
                // along (dx, dy).
                if (obj.posX <= px + w && obj.posX + (obj.radiusX << 1) >= px && obj.posY <= py + h && obj.posY + (obj.radiusY << 1) >= py && obj.type < 128) {
                    obj.posX += dx;
                    obj.posY += dy;
                    result = 1;
                }
            }

            SpriteObject enemy;
            // Vulnerable, unfinished sprites touching the box are dragged back one segment, except
            // kinds 16 to 21, which count as anchors.
            for(i = 0; i < sprites.size(); ++i) {
                enemy = (SpriteObject)sprites.elementAt(i);
                if (enemy.vulnerable && !enemy.finished && enemy.posX <= px + w && enemy.posX + enemy.boundsW >= px && enemy.posY <= py + h && enemy.posY + enemy.boundsH >= py) {
                    if (enemy.kind != 16 && enemy.kind != 17 && enemy.kind != 18 && enemy.kind != 19 && enemy.kind != 20 && enemy.kind != 21) {
                        enemy.posX += dx;
                        enemy.posY += dy;
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
            }

            Sprite fixture;
            for(i = 0; i < entities.size(); ++i) {
                fixture = (Sprite)entities.elementAt(i);
                // Fixtures are tested as 16x16 boxes, whatever their own size.
                if (fixture.posX <= px + w && fixture.posX + 16 >= px && fixture.posY <= py + h && fixture.posY + 16 >= py) {
                    // A type 20 fixture is an anchor. The tip is moved next to it, 16 px away, or
                    // 20 px when facing left, and the growth stops.
                    if (fixture.type == 20) {
                        result = 2;
                        if (player.hookedSegments.size() < 1) {
                            return 2;
                        }

                        Slot tip = (Slot)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                        if (player.facing == 0) {
                            tip.posY = fixture.posY + 16;
                        }

                        if (player.facing == 1) {
                            tip.posX = fixture.posX - 16;
                        }

                        if (player.facing == 2) {
                            tip.posY = fixture.posY - 16;
                        }

                        if (player.facing == 3) {
                            tip.posX = fixture.posX + 20;
                        }
                    } else if (fixture.visible && fixture.solid) {
                        // A visible solid fixture stops the line at once.
                        return 1;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Runs one tick of projectile rules and draws each shot. It handles screen edges, solid tiles,
     * returning shots, the player's shield and sword, damage to the player, and hits on sprites,
     * items and fixtures. It returns true when the player was hurt or when a friendly shot made an
     * item's interact return 1.
     */
    final boolean updateProjectiles(Graphics graphics, int x, int y, int width, int height, PlayerState player, MusicPlayer audio) {
        boolean hitFlag = false;
        ObstacleSprite shot;
        int i;
        // arrowCooldown drops by one per call and stops at 0.
        if (player.arrowCooldown > 0) {
            --player.arrowCooldown;
            if (player.arrowCooldown < 0) {
                player.arrowCooldown = 0;
            }
        }

        int tx;
        for(i = 0; i < projectiles.size(); ++i) {
            shot = (ObstacleSprite)projectiles.elementAt(i);
            // Past the right edge at 256 most shots are removed. Kinds 2 and 8 are handled apart:
            // a hostile one is removed and frees its shooter to fire again, while the player's own
            // turns back.
            if (shot.posX > 256) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((SpriteObject)sprites.elementAt(shot.shooterIndex)).shotInFlight = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            // The left edge treats kind 0 like kinds 2 and 8, so a hostile kind 0 shot is removed
            // through the branch below, which also clears its shooter's shotInFlight.
            if (shot.posX < 0) {
                if (shot.kind != 2 && shot.kind != 8 && shot.kind != 0) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((SpriteObject)sprites.elementAt(shot.shooterIndex)).shotInFlight = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            // The bottom edge is y 240 and the top edge y 32, each with the same rules as the
            // right edge.
            if (shot.posY > 240) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((SpriteObject)sprites.elementAt(shot.shooterIndex)).shotInFlight = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            if (shot.posY < 32) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((SpriteObject)sprites.elementAt(shot.shooterIndex)).shotInFlight = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            tx = shot.posX >> 4;
            int tileIdx = (shot.posY - 32 >> 4) * this.mapWidth + tx;
            // On a solid tile, kinds 0, 3, 5 and 11 fly on, kinds 2 and 8 bounce back once and
            // become returning shots, and all other kinds are removed.
            if (tileIdx < this.mapWidth * this.mapHeight && tileIdx > 0 && (this.tileFlags[tileIdx] & 0x40) == 64) {
                if (shot.kind != 2 && shot.kind != 8) {
                    if (shot.kind != 3 && shot.kind != 5 && shot.kind != 0 && shot.kind != 11) {
                        projectiles.removeElementAt(i);
                    }
                } else if (!shot.returning) {
                    shot.velocityX = -shot.velocityX;
                    shot.velocityY = -shot.velocityY;
                    shot.returning = true;
                }
            }

            // A returning shot steers one pixel per axis toward the centre of its thrower,
            // measured from the shot's point at +5, and is removed on touch. Catching a friendly
            // shot clears player.boomerangOut.
            if (shot.returning) {
                if (shot.hostile) {
                    // A hostile returning shot homes on its shooter's centre (x + 8, y + 8) and is
                    // removed on reaching the shooter's 16x16 box. The catch handles a
                    // shooterIndex that no longer fits the list by dropping the shot.
                    try {
                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posX <= shot.posX + 5 && ((SpriteObject)sprites.elementAt(shot.shooterIndex)).posX + 16 >= shot.posX + 5 && ((SpriteObject)sprites.elementAt(shot.shooterIndex)).posY <= shot.posY + 5 && ((SpriteObject)sprites.elementAt(shot.shooterIndex)).posY + 16 >= shot.posY + 5) {
                            projectiles.removeElementAt(i);
                            ((SpriteObject)sprites.elementAt(shot.shooterIndex)).shotInFlight = false;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posX + 8 > shot.posX + 5) {
                            shot.velocityX = 1;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posY + 8 > shot.posY + 5) {
                            shot.velocityY = 1;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posX + 8 < shot.posX + 5) {
                            shot.velocityX = -1;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posY + 8 < shot.posY + 5) {
                            shot.velocityY = -1;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posX + 8 == shot.posX + 5) {
                            shot.velocityX = 0;
                        }

                        if (((SpriteObject)sprites.elementAt(shot.shooterIndex)).posY + 8 == shot.posY + 5) {
                            shot.velocityY = 0;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        projectiles.removeElementAt(i);
                    }
                } else {
                    // A friendly returning shot homes on the player's point (x + 8, y + 8); the
                    // catch box spans x - 1 to x + 16 and y - 1 to y + 24.
                    if (player.posX - 1 <= shot.posX + 5 && player.posX + 16 >= shot.posX + 5 && player.posY - 1 <= shot.posY + 5 && player.posY + 24 >= shot.posY + 5) {
                        player.boomerangOut = false;
                        projectiles.removeElementAt(i);
                    }

                    if (player.posX + 8 > shot.posX + 5) {
                        shot.velocityX = 1;
                    }

                    if (player.posY + 8 > shot.posY + 5) {
                        shot.velocityY = 1;
                    }

                    if (player.posX + 8 < shot.posX + 5) {
                        shot.velocityX = -1;
                    }

                    if (player.posY + 8 < shot.posY + 5) {
                        shot.velocityY = -1;
                    }

                    if (player.posX + 8 == shot.posX + 5) {
                        shot.velocityX = 0;
                    }

                    if (player.posY + 8 == shot.posY + 5) {
                        shot.velocityY = 0;
                    }
                }
            }

            // Every shot still in play at this point is drawn, whatever happens to it afterward.
            shot.draw(graphics, x, y, width, height);
            if (shot.hostile) {
                // The player's hit box runs from x + 4 to x + 20 and from y to y + hitHeight.
                if (player.posX + 20 >= shot.posX && player.posX + 4 <= shot.posX + shot.boxWidth && player.posY + player.hitHeight >= shot.posY && player.posY <= shot.posY + shot.boxHeight) {
                    // A shield blocks only a shot that comes head-on, with its facing opposite the
                    // player's, and the player takes nothing. Kind 5 is sent back as a friendly
                    // shot with double damage (2 becomes 4, for example), while other kinds
                    // vanish.
                    if (player.shielded) {
                        if (shot.facing == 0 && player.facing == 2) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.velocityX = -shot.velocityX;
                                shot.velocityY = -shot.velocityY;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.facing == 1 && player.facing == 3) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.velocityX = -shot.velocityX;
                                shot.velocityY = -shot.velocityY;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.facing == 2 && player.facing == 0) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.velocityX = -shot.velocityX;
                                shot.velocityY = -shot.velocityY;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.facing == 3 && player.facing == 1) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.damage <<= 1;
                                shot.velocityX = -shot.velocityX;
                                shot.velocityY = -shot.velocityY;
                            }
                            continue;
                        }
                    }

                    // A sword swing turns a kind 7 shot back as a friendly shot with 1 more
                    // damage, before any hurt check.
                    if (player.swinging && shot.kind == 7) {
                        shot.hostile = false;
                        ++shot.damage;
                        shot.velocityX = -shot.velocityX;
                        shot.velocityY = -shot.velocityY;
                    } else if (player.hurtTimer <= 0) {
                        player.hurtTimer = 20;
                        player.health -= shot.damage / player.defense + 1;
                        if (player.health < 0) {
                            player.health = 0;
                        }

                        // A kind 7 shot that hits the player sets the stateTicks of every type 23 enemy
                        // in state 5 to 60.
                        if (shot.kind == 7) {
                            for(tx = 0; tx < sprites.size(); ++tx) {
                                SpriteObject enemy = (SpriteObject)sprites.elementAt(tx);
                                if (enemy.kind == 23 && enemy.state == 5) {
                                    enemy.stateTicks = 60;
                                }
                            }
                        }

                        // A hostile kind 2 shot is not removed by the hit; it turns back toward
                        // its shooter.
                        if (shot.kind != 2) {
                            projectiles.removeElementAt(i);
                        } else if (!shot.returning) {
                            shot.velocityX = -shot.velocityX;
                            shot.velocityY = -shot.velocityY;
                            shot.returning = true;
                        }

                        hitFlag = true;
                    }
                }
            } else {
                // Friendly shots test every sprite. Kinds 22, 23, 24 and 38 are tested even while
                // not vulnerable, so their own rules below decide what happens.
                for(tx = 0; tx < sprites.size(); ++tx) {
                    SpriteObject enemy = (SpriteObject)sprites.elementAt(tx);
                    if ((enemy.vulnerable || enemy.kind == 22 || enemy.kind == 23 || enemy.kind == 24 || enemy.kind == 38) && !enemy.finished && enemy.posX + enemy.boundsW >= shot.posX && enemy.posX <= shot.posX + shot.boxWidth && enemy.posY + enemy.boundsH >= shot.posY && enemy.posY <= shot.posY + shot.boxHeight) {
                        // Sprites whose timer is above 0 take no damage, but the removal or bounce
                        // after this block still applies to the shot.
                        if (enemy.timer <= 0) {
                            // A kind 8 shot stuns kinds 30 and 31 into state 4 and bounces back
                            // without doing damage.
                            if ((enemy.kind == 30 || enemy.kind == 31) && shot.kind == 8) {
                                enemy.state = 4;
                                enemy.stateTicks = 0;
                                if (!shot.returning && !enemy.finished) {
                                    shot.velocityX = -shot.velocityX;
                                    shot.velocityY = -shot.velocityY;
                                    shot.returning = true;
                                }
                                continue;
                            }

                            // Kind 24 counts only kind 11 or kind 7 shots, and only outside states
                            // 20, 3 and 6. Each counted hit removes the shot, adds 1 to direction
                            // and sets timer 10; the third hit clears direction and opens state 20
                            // with timer 0.
                            if (enemy.kind == 24) {
                                if (shot.kind != 11 && shot.kind != 7 || enemy.state == 20 || enemy.state == 3 || enemy.state == 6) {
                                    continue;
                                }

                                ++enemy.direction;
                                projectiles.removeElementAt(i);
                                enemy.timer = 10;
                                if (enemy.direction == 3) {
                                    enemy.direction = 0;
                                    enemy.state = 20;
                                    enemy.timer = 0;
                                }
                                continue;
                            }

                            // Kind 38 loses 1 hit point only to kind 3 shots between x + 16 and x
                            // + 32 while its state is above 0. A hit it survives sends it to state
                            // 0 with timer 10.
                            if (enemy.kind == 38) {
                                if (shot.kind == 3 && shot.posX > enemy.posX + 16 && shot.posX < enemy.posX + 32 && enemy.state > 0) {
                                    enemy.hitPoints--;
                                    if (enemy.hitPoints <= 0) {
                                        enemy.frame = 0;
                                        enemy.finished = true;
                                        enemy.spriteSheet = this.deadImage;
                                        enemy.deathFrame = 0;
                                    } else {
                                        enemy.state = 0;
                                        enemy.timer = 10;
                                    }
                                }
                                continue;
                            }

                            // Kind 23 reacts only to kind 7 shots while in state 5. On a coin flip
                            // it sends the shot back at the player with 1 more damage (state 6);
                            // otherwise it takes the shot and becomes vulnerable in state 7.
                            if (enemy.kind == 23) {
                                if (shot.kind == 7 && enemy.state == 5) {
                                    Random random = new Random();
                                    if (Math.abs(random.nextInt() % 2) != 1) {
                                        enemy.state = 6;
                                        shot.hostile = true;
                                        ++shot.damage;
                                        shot.velocityX = -shot.velocityX;
                                        shot.velocityY = -shot.velocityY;
                                    } else {
                                        enemy.state = 7;
                                        projectiles.removeElementAt(i);
                                    }
                                }
                                continue;
                            }

                            // Kind 10 loses exactly 1 hit point, and only to kind 3 shots. Other
                            // sprites lose the shot's damage, except kind 17, which is never hurt.
                            if (enemy.kind == 10) {
                                if (shot.kind == 3) {
                                    --enemy.hitPoints;
                                }
                            } else {
                                if (enemy.kind == 17 || enemy.kind == 38) {
                                    continue;
                                }
                                enemy.hitPoints -= shot.damage;
                            }

                            if (enemy.hitPoints <= 0) {
                                enemy.frame = 0;
                                enemy.finished = true;
                                enemy.spriteSheet = this.deadImage;
                                enemy.deathFrame = 0;
                            } else {
                                enemy.timer = 10;
                            }
                        }

                        if (shot.kind != 2 && shot.kind != 8) {
                            if (shot.kind != 3 && shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            }
                        } else if (!shot.returning && !enemy.finished) {
                            shot.velocityX = -shot.velocityX;
                            shot.velocityY = -shot.velocityY;
                            shot.returning = true;
                        }
                    }
                }

                for(tx = 0; tx < items.size(); ++tx) {
                    MapEntity obj = (MapEntity)items.elementAt(tx);
                    // Only objects with type below 100 react, and only when interact returns 1.
                    // The object is then removed and the game is flagged as changed.
                    if (obj.posX <= shot.posX + 10 && obj.posX + 5 >= shot.posX && obj.posY <= shot.posY + 10 && obj.posY + 5 >= shot.posY && obj.type < 100 && obj.interact(player, audio, game, false) == 1) {
                        items.removeElementAt(tx);
                        hitFlag = true;
                        game.statusBarDirty = true;
                    }
                }

                if (shot.kind == 3 || shot.kind == 8) {
                    for(tx = 0; tx < entities.size(); ++tx) {
                        Sprite fixture = (Sprite)entities.elementAt(tx);
                        if (fixture.posX <= shot.posX + 10 && fixture.posX + 5 >= shot.posX && fixture.posY <= shot.posY + 10 && fixture.posY + 5 >= shot.posY) {
                            if (fixture.type == 60) {
                                fixture.armed = true;
                            }

                            // A switch toggles its bit in the player's mask, then waits out a cooldown.
                            if (fixture.type == 30 && shot.kind == 8 && this.cooldown == 0) {
                                ++this.toggleState;
                                if (this.toggleState > 1) {
                                    this.toggleState = 0;
                                }

                                if (this.toggleState == 0) {
                                    player.mapToggles &= ~(1 << this.currentMap);
                                }

                                if (this.toggleState == 1) {
                                    player.mapToggles |= 1 << this.currentMap;
                                }

                                fixture.state = this.toggleState;
                                this.cooldown = 15;
                            }
                        }
                    }
                }
            }
        }

        return hitFlag;
    }

    /**
     * Draws the message of the given sign fixture while its actionMode is positive. The box is
     * limited to 256x208, and up to 7 lines are shown, scrolling by one pixel per call when the
     * text is longer. It always returns true.
     */
    final boolean drawSign(int fixtureIndex, Graphics graphics, int width, int height) {
        Sprite fixture = (Sprite)entities.elementAt(fixtureIndex);
        int boxWidth = width;
        int boxHeight = height;
        if (width > 256) {
            boxWidth = 256;
        }

        if (height > 208) {
            boxHeight = 208;
        }

        if (fixture.actionMode > 0) {
            String text = (String)this.messages.elementAt(fixture.messageIndex);
            ++this.blinkTick;
            Vector lines = new Vector();
            int lineLength = 0;
            String rest = text;
            Font font = graphics.getFont();

            // Wrap the text into lines that fit inside the box.
            int size;
            for(size = 0; size < text.length(); ++size) {
                if (font.substringWidth(rest, 0, lineLength) > boxWidth - 32) {
                    lines.addElement(rest.substring(0, lineLength));
                    rest = rest.substring(lineLength);
                    lineLength = 0;
                }

                ++lineLength;
            }

            lines.addElement(rest.substring(0, lineLength) + " ");
            if ((size = lines.size()) > 7) {
                ++this.textScroll;
                size = 7;
                if (lines.size() - this.textScroll / font.getHeight() < 7) {
                    --this.textScroll;
                }
            }

            int textHeight = font.getHeight() * size;
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setColor(0);
            graphics.setClip(0, 0, boxWidth, boxHeight);
            graphics.fillRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
            graphics.setColor(16777215);
            graphics.drawRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
            graphics.setColor(11184810);
            graphics.drawRect(11, (boxHeight / 3 << 1) - 47 + 32 - textHeight / 2, boxWidth - 22, textHeight + 8);
            graphics.setColor(16777215);
            graphics.translate(15, (boxHeight / 3 << 1) - 44 + 32 - textHeight / 2);
            if (this.textScroll > 0) {
                graphics.translate(0, font.getHeight());
                graphics.translate(0, -(this.textScroll % font.getHeight()));
            }

            int line = this.textScroll / font.getHeight();
            int shown = 0;

            boolean showMarker;
            for(showMarker = true; line < lines.size(); ++line) {
                graphics.drawString((String)lines.elementAt(line), 0, 0, Graphics.TOP | Graphics.LEFT);
                graphics.translate(0, font.getHeight());
                ++shown;
                if (shown > 7) {
                    showMarker = false;
                    break;
                }
            }

            if (this.blinkTick % 8 >= 4 && showMarker) {
                graphics.translate(boxWidth - 38, -font.getHeight() + 8);
                graphics.setColor(33274);
                graphics.fillRect(0, 0, 10, 10);
                graphics.setColor(16777215);
            }
        }

        return true;
    }

    /**
     * Shows game.messageTexts[messageIndex] in the same scrolling box as drawSign, and shares
     * textScroll and blinkTick with it. It always returns true.
     */
    final boolean drawMessage(Graphics graphics, int width, int height, int messageIndex) {
        String text = this.game.messageTexts[messageIndex];
        int boxWidth = width;
        int boxHeight = height;
        if (width > 256) {
            boxWidth = 256;
        }

        if (height > 208) {
            boxHeight = 208;
        }

        ++this.blinkTick;
        Vector lines = new Vector();
        int lineLength = 0;
        String rest = text;
        Font font = graphics.getFont();

        // Wrap the text into lines that fit inside the box.
        int size;
        for(size = 0; size < text.length(); ++size) {
            if (font.substringWidth(rest, 0, lineLength) > boxWidth - 32) {
                lines.addElement(rest.substring(0, lineLength));
                rest = rest.substring(lineLength);
                lineLength = 0;
            }

            ++lineLength;
        }

        lines.addElement(rest.substring(0, lineLength) + " ");
        if ((size = lines.size()) > 7) {
            ++this.textScroll;
            size = 7;
            if (lines.size() - this.textScroll / font.getHeight() < 7) {
                --this.textScroll;
            }
        }

        int textHeight = font.getHeight() * size;
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.setColor(0);
        graphics.setClip(0, 0, boxWidth, boxHeight);
        graphics.fillRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
        graphics.setColor(16777215);
        graphics.drawRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
        graphics.setColor(11184810);
        graphics.drawRect(11, (boxHeight / 3 << 1) - 47 + 32 - textHeight / 2, boxWidth - 22, textHeight + 8);
        graphics.setColor(16777215);
        graphics.translate(15, (boxHeight / 3 << 1) - 44 + 32 - textHeight / 2);
        if (this.textScroll > 0) {
            graphics.translate(0, font.getHeight());
            graphics.translate(0, -(this.textScroll % font.getHeight()));
        }

        int line = this.textScroll / font.getHeight();
        int shown = 0;

        boolean showMarker;
        for(showMarker = true; line < lines.size(); ++line) {
            graphics.drawString((String)lines.elementAt(line), 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.translate(0, font.getHeight());
            ++shown;
            if (shown > 7) {
                showMarker = false;
                break;
            }
        }

        if (this.blinkTick % 8 >= 4 && showMarker) {
            graphics.translate(boxWidth - 38, -font.getHeight() + 8);
            graphics.setColor(33274);
            graphics.fillRect(0, 0, 10, 10);
            graphics.setColor(16777215);
        }

        return true;
    }

    /**
     * Loads the map resource at path into this world and draws its static layer into graphics.
     * room and map become currentRoom and currentMap and key the room in the visit history.
     * Returns false if the resource is missing, the header byte is wrong or the tile sheet fails
     * to load. Returns true on success, on the screen-state branch, and also when an IOException
     * happens mid-read.
     */
    final boolean loadMap(String path, Graphics graphics, PlayerState player, int room, int map, int viewWidth, int viewHeight,
            boolean reset) {
        this.viewHeight = viewHeight;
        this.viewWidth = viewWidth;
        System.out.println(new StringBuffer().append("Load Map").append(path).toString());
        // loadedToggleState takes toggleState before any parsing, so it changes even if loading then fails.
        loadedToggleState = toggleState;
        try {
            byte[] header = new byte[4];
            InputStream resourceAsStream;
            if ((resourceAsStream = getClass().getResourceAsStream(path)) == null) {
                System.out.println("File Not Found");
                return false;
            }
            DataInputStream stream;
            (stream = new DataInputStream(resourceAsStream)).read(header, 0, 4);
            // map files start with 'X'
            if (header[0] == 88) {
                // remember how many sprites the room being left still had
                Timing timing;
                (timing = new Timing()).map = currentMap;
                // This entry is keyed by the room being left. currentMap and currentRoom still hold
                // the old values until they are reassigned below.
                timing.room = currentRoom;
                timing.spritesLeft = sprites.size();
                roomHistory.addElement(timing);
                if (roomHistory.size() > 16) {
                    roomHistory.removeElementAt(0);
                }
                sprites.removeAllElements();
                items.removeAllElements();
                exits.removeAllElements();
                entities.removeAllElements();
                upperEntities.removeAllElements();
                messages.removeAllElements();
                projectiles.removeAllElements();
                currentRoom = room;
                currentMap = map;
                if (reset) {
                    player.boomerangOut = false;
                }
                imageBank.decayItemImages();
                imageBank.decayEventImages();
                imageBank.decayProjectileImages();
                imageBank.decayMapImages();
                bigChestImage = null;
                glowImage = null;
                slashImage = null;
                auraImage = null;
                arrowLightImage = null;
                mapWidth = stream.readByte();
                mapHeight = stream.readByte();
                byte tileSet;
                if ((tileSet = stream.readByte()) != tileSetId) {
                    tileSheet = null;
                    tileSetId = tileSet;
                }
                tileFlags = null;
                System.gc();
                System.out.println(new StringBuffer().append("Tile set ").append(tileSetId).toString());
                tileFlags = new byte[mapWidth * mapHeight];
                for (int idx = 0; idx < mapWidth * mapHeight; idx = idx + 1) {
                    tileFlags[idx] = stream.readByte();
                }
                byte exitCount;
                if ((exitCount = stream.readByte()) > 0) {
                    for (int idx = 0; idx < exitCount; idx++) {
                        Frame frame;
                        (frame = new Frame()).tileX = stream.readUnsignedByte();
                        frame.tileY = stream.readUnsignedByte();
                        frame.targetRoom = stream.readUnsignedByte();
                        frame.targetMap = stream.readUnsignedByte();
                        frame.targetX = stream.readUnsignedByte();
                        frame.targetY = stream.readUnsignedByte();
                        exits.addElement(frame);
                    }
                }
                try {
                    if (tileSheet == null) {
                        if (tileSetId == 0) {
                            tileSheet = Image.createImage("/Images/ZeldaTileSet01.png");
                        }
                        if (tileSetId == 1) {
                            tileSheet = Image.createImage("/Images/ZeldaTileSet02.png");
                        }
                        if (tileSetId == 2) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish05.png");
                        }
                        if (tileSetId == 3) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish01.png");
                        }
                        if (tileSetId == 4) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish02.png");
                        }
                        if (tileSetId == 5) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish03.png");
                        }
                        if (tileSetId == 6) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish04.png");
                        }
                        if (tileSetId == 7) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish06.png");
                        }
                        if (tileSetId == 8) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish07.png");
                        }
                        if (tileSetId == 9) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish08.png");
                        }
                        if (tileSetId == 10) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish09.png");
                        }
                        if (tileSetId == 11) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish10.png");
                        }
                        if (tileSetId == 12) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish11.png");
                        }
                        if (tileSetId == 13) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish12.png");
                        }
                        if (tileSetId == 14) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish13.png");
                        }
                        if (tileSetId == 15) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish14.png");
                        }
                        if (tileSetId == 16) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish15.png");
                        }
                        if (tileSetId == 17) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish16.png");
                        }
                        if (tileSetId == 18) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish17.png");
                        }
                        if (tileSetId == 19) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish18.png");
                        }
                        if (tileSetId == 20) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish19.png");
                        }
                        if (tileSetId == 21) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish20.png");
                        }
                        if (tileSetId == 22) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish21.png");
                        }
                        if (tileSetId == 23) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish22.png");
                        }
                        if (tileSetId == 24) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish23.png");
                        }
                        if (tileSetId == 25) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish24.png");
                        }
                        if (tileSetId == 26) {
                            tileSheet = Image.createImage("/Images/Zelda1Minish25.png");
                        }
                    }
                } catch (IOException ex) {
                    return false;
                }
                // render the 16x16 tile grid; the tile sheet is 4 tiles wide
                graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                graphics.setColor(0);
                graphics.fillRect(0, 0, 256, 176);
                for (int row = 0; row < mapHeight; row = row + 1) {
                    for (int col = 0; col < mapWidth; col++) {
                        int tile;
                        if ((tile = tileFlags[row * mapWidth + col] & 0x3F) == 0) {
                            graphics.translate(16, 0);
                        } else {
                            graphics.setClip(0, 0, 16, 16);
                            graphics.clipRect(0, 0, 16, 16);
                            graphics.drawImage(tileSheet, -((tile & 0x3) << 4), -(tile >> 2 << 4), 0);
                            graphics.translate(16, 0);
                        }
                    }
                    graphics.translate(-graphics.getTranslateX(), 16);
                }
                // This room replaces the tile sheet with a full background. tileSetId is cleared,
                // so the next room loads its tile set again.
                if (currentMap == 20 && currentRoom == 2) {
                    tileSheet = null;
                    tileSetId = -1;
                    System.gc();
                    try {
                        tileSheet = Image.createImage("/Images/ganonbattleBG.png");
                    } catch (IOException ex) {
                    }
                    if (tileSheet != null) {
                        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
                        graphics.setClip(0, 0, 256, 176);
                        graphics.clipRect(0, 0, 256, 176);
                        graphics.drawImage(tileSheet, 0, 0, 0);
                    }
                }
                if (currentMap == 20 && currentRoom == 3) {
                    game.screenState = 100;
                    return true;
                } else {
                    byte spawnCount;
                    int spawnLimit = spawnCount = stream.readByte();
                    // a room visited before only gets back the sprites it still had
                    for (int idx = 0; idx < roomHistory.size(); idx++) {
                        Timing other;
                        if ((other = (Timing) roomHistory.elementAt(idx)) != null
                                && other.room == currentRoom && other.map == currentMap) {
                            spawnLimit = other.spritesLeft;
                        }
                    }
                    if (currentRoom == 2 && currentMap == 20 && game.rainOn) {
                        game.raining = true;
                    }
                    if (spawnCount > 0) {
                        for (int idx = 0; idx < spawnCount; idx++) {
                            byte spawnX = stream.readByte();
                            byte spawnY = stream.readByte();
                            int px = spawnX << 4;
                            int py = spawnY << 4;
                            int typeId;
                            if ((typeId = stream.readUnsignedByte()) == 133
                                    && (player.flags & 0x1000000) > 0) {
                                continue;
                            }
                            if (idx < spawnLimit) {
                                SpriteObject spriteObject = new SpriteObject(
                                        imageBank.getMapImage(typeId), px, py, (byte) 1, typeId);
                                sprites.addElement(spriteObject);
                            }
                        }
                        deadImage = Image.createImage("/Images/Death.png");
                    }
                    byte entityCount;
                    if ((entityCount = stream.readByte()) > 0) {
                        for (int idx = 0; idx < entityCount; idx++) {
                            byte cellX = stream.readByte();
                            byte cellY = stream.readByte();
                            int px = cellX << 4;
                            int py = cellY << 4;
                            int entityType = stream.readUnsignedByte();
                            int entityVariant = stream.readUnsignedByte();
                            MapEntity entity = new MapEntity(imageBank.getItemImage(entityType), entityType, px, py, entityVariant, player);
                            if (reset) {
                                int showFlag = 0;
                                if ((player.flags & 1 << entityVariant) == 0) {
                                    showFlag = 1;
                                }
                                if (entityType == 128 || entityType == 129) {
                                    if ((player.heartBits & 1 << entityVariant) != 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                if (entityType == 131) {
                                    if ((player.keyBits & 1 << entityVariant) != 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                if (entityType == 147 || entityType == 148 || entityType == 149) {
                                    if ((player.rupeeBits & 1 << entityVariant) != 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                if (entityType > 128) {
                                    if (bigChestImage == null) {
                                        try {
                                            bigChestImage = Image.createImage("/Images/BigChest.png");
                                        } catch (IOException ex) {
                                            System.out.println("error loading big chest");
                                        }
                                    }
                                    entity.altSprite = bigChestImage;
                                }
                                entity.triggered = showFlag == 0;
                            }
                            items.addElement(entity);
                        }
                    }
                    int eventCount;
                    if ((eventCount = stream.readUnsignedByte()) > 0) {
                        for (int idx = 0; idx < eventCount; idx++) {
                            int eventType = stream.readUnsignedByte();
                            stream.readUnsignedByte();
                            int messageIndex = stream.readUnsignedByte();
                            byte cellX = stream.readByte();
                            byte cellY = stream.readByte();
                            int saveBit = stream.readUnsignedByte();
                            int triggerValue = stream.readUnsignedByte();
                            stream.readUnsignedByte();
                            int px = cellX << 4;
                            int py = cellY << 4;
                            int flagsA = stream.readUnsignedByte();
                            int flagsB = stream.readUnsignedByte();
                            Sprite sprite;
                            (sprite = new Sprite(eventType)).visible = true;
                            sprite.triggerValue = triggerValue;
                            sprite.posX = px;
                            sprite.posY = py + 32;
                            sprite.type = eventType;
                            sprite.messageIndex = messageIndex;
                            sprite.saveBit = saveBit;
                            // flagsA packs layer (bits 0-1) and six booleans. flagsB packs
                            // clearTrigger, active, a 2-bit actionMode, pushable and a 2-bit triggerRole.
                            sprite.layer = flagsA & 0x3;
                            sprite.blocking = (flagsA & 0x4) > 0;
                            sprite.actionTarget = (flagsA & 0x8) > 0;
                            sprite.solid = (flagsA & 0x10) > 0;
                            sprite.hit = (flagsA & 0x20) > 0;
                            sprite.bombable = (flagsA & 0x40) > 0;
                            sprite.locked = (flagsA & 0x80) > 0;
                            sprite.clearTrigger = (flagsB & 0x1) > 0;
                            sprite.active = (flagsB & 0x2) > 0;
                            sprite.actionMode = (flagsB & 0xC) >> 2;
                            sprite.pushable = (flagsB & 0x10) > 0;
                            sprite.triggerRole = (byte) ((flagsB & 0xC0) >> 6);
                            // triggerRole 3 is reset to 0 only for type 0.
                            if (sprite.triggerRole == 3 && sprite.type == 0) {
                                sprite.triggerRole = 0;
                            }
                            sprite.active = !sprite.active;
                            System.out.println(new StringBuffer().append(
                                    "type= ").append(sprite.type).append(" ").append(sprite.active).toString());
                            if (sprite.type > 0) {
                                if (sprite.type != 17 && sprite.type != 18) {
                                    sprite.image = imageBank.getEventImage(sprite.type);
                                } else {
                                    sprite.active = false;
                                }
                            }
                            // skip objects whose bit is already set in the saved state for this area
                            int show = 1;
                            // saveBit doubles as a global bit number. For example, 37 selects
                            // word 1, bit 5. A value of 0 means the object is never suppressed.
                            int word = saveBit / 32;
                            int bit = saveBit % 32;
                            if (reset && sprite.saveBit != 0) {
                                // The map picks which saved bit array records this area.
                                // Maps 2 and 12 and above have none, so their objects always
                                // show.
                                if (map == 0 && (player.map0Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 1 && (player.map1Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 3 && (player.map3Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 4 && (player.map4Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 5 && (player.map5Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 6 && (player.map6Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 7 && (player.map7Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 8 && (player.map8Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 9 && (player.map9Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 10 && (player.map10Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                                if (map == 11 && (player.map11Bits[word] & 1 << bit) != 0) {
                                    show = 0;
                                }
                            }
                            if (show != 0) {
                                // Anchors 0 and 1 go to entities. Others go to upperEntities, and type
                                // 18 is added to both lists.
                                if (sprite.layer <= 1) {
                                    entities.addElement(sprite);
                                } else {
                                    if (sprite.type == 18) {
                                        entities.addElement(sprite);
                                    }
                                    upperEntities.addElement(sprite);
                                }
                            }
                        }
                    }
                    byte lineCount;
                    if ((lineCount = stream.readByte()) > 0) {
                        for (int idx = 0; idx < lineCount; idx++) {
                            int length;
                            char[] chars = new char[(length = stream.readUnsignedByte()) + 1];
                            for (int ci = 0; ci < length; ci++) {
                                chars[ci] = (char) stream.readUnsignedByte();
                            }
                            chars[length] = ' ';
                            String line = new String(chars);
                            messages.addElement(line);
                            System.out.println(line);
                        }
                    }
                    // draw static objects straight into the background
                    for (int idx = 0; idx < entities.size(); idx++) {
                        if (((Sprite) entities.elementAt(idx)).type == 204) {
                            ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 0, 256, 256);
                            ((Sprite) entities.elementAt(idx)).inBackground = true;
                        }
                        if (((Sprite) entities.elementAt(idx)).layer == 0) {
                            ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                            ((Sprite) entities.elementAt(idx)).inBackground = true;
                        }
                        // With animatedWater clear, types 192..203 and 28 are drawn into the
                        // background once. Otherwise they are left out of this pass.
                        if (!game.animatedWater) {
                            if (((Sprite) entities.elementAt(idx)).type >= 192 && ((Sprite) entities.elementAt(idx)).type <= 203) {
                                ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                                ((Sprite) entities.elementAt(idx)).inBackground = true;
                            }
                            if (((Sprite) entities.elementAt(idx)).type == 28) {
                                ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                                ((Sprite) entities.elementAt(idx)).inBackground = true;
                            }
                        }
                    }
                    // These map and room pairs mark the room as cleared. The flag is only ever
                    // set here, never reset.
                    if (map == 3 && room == 11) {
                        cleared = true;
                    }
                    if (map == 4 && room == 3) {
                        cleared = true;
                    }
                    if (map == 5 && room == 15) {
                        cleared = true;
                    }
                    if (map == 6 && room == 8) {
                        cleared = true;
                    }
                    if (map == 7 && room == 9) {
                        cleared = true;
                    }
                    if (map == 8 && room == 11) {
                        cleared = true;
                    }
                    if (map == 9 && room == 15) {
                        cleared = true;
                    }
                    if (map == 10 && room == 17) {
                        cleared = true;
                    }
                    if (map == 12) {
                        int flagged = 0;
                        // In map 12, entering room 20 sets 0x1000000 once. flagged is 1 only
                        // on the load that first sets it.
                        if (room == 20 && (player.flags & 0x2000000) == 0) {
                            if ((player.flags & 0x1000000) > 0) {
                                flagged = 0;
                            } else {
                                flagged = 1;
                            }
                            player.flags |= 0x1000000;
                        }
                        if ((player.flags & 0x1000000) > 0 && (player.flags & 0x2000000) == 0 && flagged == 0) {
                            SpriteObject spriteObject = new SpriteObject(imageBank.getMapImage(133), 1000, 1000, (byte) 1, 133);
                            sprites.addElement(spriteObject);
                            return true;
                        }
                    }
                    return true;
                }
            }
            return false;
        } catch (IOException ex) {
            System.out.println("File Not Found");
            return true;
        }
    }

    /**
     * Finds the first obstacle of kind 8. A live one takes the given velocity and returns true.
     * A returning one returns false. Both copy its position into boomerangX and boomerangY. With
     * none found, the fields are untouched.
     */
    final boolean steerBoomerang(int velocityX, int velocityY) {
        for (int idx = 0; idx < projectiles.size(); idx++) {
            ObstacleSprite obstacle;
            if ((obstacle = (ObstacleSprite) projectiles.elementAt(idx)).kind == 8) {
                if (!obstacle.returning) {
                    obstacle.velocityX = velocityX;
                    obstacle.velocityY = velocityY;
                    boomerangX = obstacle.posX;
                    boomerangY = obstacle.posY;
                    return true;
                } else {
                    boomerangX = obstacle.posX;
                    boomerangY = obstacle.posY;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sets the saved bit for this object in the array for currentMap. Index 0 means no
     * bit and returns early, after blinkTick is still cleared. The word and the bit both come from
     * index, as loadMap reads them; room is not used. currentMap 20 shares map11Bits with 11.
     */
    private void setRoomBit(int index, int room, PlayerState player) {
        int wordIndex = index / 32;
        int bitOffset = index % 32;
        blinkTick = 0;
        if (index == 0) {
            return;
        }
        if (currentMap == 0) {
            player.map0Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 1) {
            player.map1Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 3) {
            player.map3Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 4) {
            player.map4Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 5) {
            player.map5Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 6) {
            player.map6Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 7) {
            player.map7Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 8) {
            player.map8Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 9) {
            player.map9Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 10) {
            player.map10Bits[wordIndex] |= 1 << bitOffset;
        }
        if (currentMap == 11 || currentMap == 20) {
            player.map11Bits[wordIndex] |= 1 << bitOffset;
        }
    }

    final void activateNearby(PlayerState player) {
        int probeX = 0;
        int probeY = 0;
        if (player.digTimer <= 0) {
            player.digging = true;
            player.digTimer = 10;
        }
        if (player.digTimer != 6) {
            return;
        }
        // probe point in front of the player, by facing direction
        if (player.facing == 0) {
            probeX = player.posX + 12;
            probeY = player.posY - 26;
        }
        if (player.facing == 1) {
            probeX = player.posX + 16 + 12;
            probeY = player.posY - 16;
        }
        if (player.facing == 2) {
            probeX = player.posX + 12;
            probeY = player.posY;
        }
        if (player.facing == 3) {
            probeX = player.posX - 10;
            probeY = player.posY - 16;
        }
        for (int idx = 0; idx < entities.size(); idx = idx + 1) {
            Sprite sprite;
            if ((sprite = (Sprite) entities.elementAt(idx)).posX <= probeX && sprite.posX + sprite.boxWidth >= probeX
                    && sprite.posY <= probeY + 32 && sprite.posY + sprite.boxHeight >= probeY + 32 && sprite.type == 218) {
                for (int entryIdx = 0; entryIdx < items.size(); entryIdx = entryIdx + 1) {
                    MapEntity entity;
                    if ((entity = (MapEntity) items.elementAt(entryIdx)).posX <= sprite.posX
                            && entity.posX + 16 >= sprite.posX && entity.posY <= sprite.posY
                            && entity.posY + 16 >= sprite.posY) {
                        // Uncovers every item whose 16x16 box contains the top-left of the dug
                        // sprite.
                        entity.visible = true;
                    }
                }
                entities.removeElementAt(idx);
                return;
            }
        }
        for (int idx = 0; idx < sprites.size(); idx = idx + 1) {
            SpriteObject spriteObject;
            if (((spriteObject = (SpriteObject) sprites.elementAt(idx)).kind == 28
                    || spriteObject.kind == 29) && spriteObject.posX <= probeX
                    && spriteObject.posX + spriteObject.boundsW >= probeX && spriteObject.posY <= probeY + 32
                    && spriteObject.posY + spriteObject.boundsH >= probeY + 32) {
                spriteObject.state = 3;
            }
        }
    }
}
