import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    int cameraY;
    private byte mapWidth;
    private byte mapHeight;
    private byte[] tileFlags;
    int cameraX;
    Vector entities;
    Vector sprites;
    Vector exits;
    private Vector activeEffects;
    boolean cleared;
    int blockingIndex;
    private int blinkTick;
    public GameCanvas game;
    private Image bgImage;
    private Image auraImage;
    private Image cacheB;
    Vector actors;
    Vector particles;
    private Image auxImageB;
    private byte animFrame;
    Vector projectiles;
    private Vector messages;
    Image bannerImage;
    private Image arrowLightImage;
    Image deadImage;
    private int frameCounter;
    int bitIndex;
    private int cooldown;
    private int cellIndex;
    int entryY;
    private int bossReady;
    ImageCache imageBank;
    int entryX;
    int toggleState;
    Random random;

    GameWorld(Graphics paramGraphics1, Graphics paramGraphics2, PlayerState paramPlayerState, GameCanvas gameCanvas)
    {
        this.game = gameCanvas;
        animFrame = 0;
        frameCounter = 0;
        blinkTick = 0;
        this.cleared = false;
        activeEffects = new Vector();
        new Vector();
        projectiles = new Vector();
        exits = new Vector();
        actors = new Vector();
        sprites = new Vector();
        entities = new Vector();
        particles = new Vector();
        messages = new Vector();
        random = new Random();
        bgImage = null;
        this.toggleState = 0;
        this.cameraY = 0;
        imageBank = new ImageCache(this);
        cooldown = 0;
        System.out.println("Map Constructor");
        if (paramPlayerState != null)
        {
            // Bit currentRoom of roomIndex records that this room's alternate state is set. For
            // example, room 3 with roomIndex 0b1000 gives toggleState 1.
            if ((paramPlayerState.roomIndex & 1 << paramPlayerState.currentRoom) > 0)
            {
                this.toggleState = 1;
            }

            // Only room 9 has a separate "-1" map file for its toggled state. Other rooms load the
            // same file either way.
            if (paramPlayerState.currentRoom == 9)
            {
                if (this.toggleState == 0)
                {
                    loadMap("Maps/Map" + paramPlayerState.layerId + "-" + paramPlayerState.currentRoom + ".xmap.xmob", paramGraphics1,
                            paramPlayerState, paramPlayerState.layerId, paramPlayerState.currentRoom, 0, 0, true);
                }

                if (this.toggleState == 1)
                {
                    loadMap("Maps/Map" + paramPlayerState.layerId + "-" + paramPlayerState.currentRoom + "-1" + ".xmap.xmob", paramGraphics1,
                            paramPlayerState, paramPlayerState.layerId, paramPlayerState.currentRoom, 0, 0, true);
                }
            }

            else
            {
                loadMap("Maps/Map" + paramPlayerState.layerId + "-" + paramPlayerState.currentRoom + ".xmap.xmob", paramGraphics1,
                        paramPlayerState, paramPlayerState.layerId, paramPlayerState.currentRoom, 0, 0, true);
            }

            // cameraY takes toggleState here. toggleState is then recomputed from the same bit, so
            // the two agree.
            this.cameraY = this.toggleState;
            cellIndex = paramPlayerState.layerId;
            bitIndex = paramPlayerState.currentRoom;
            bossReady = paramPlayerState.roomIndex;
            if ((bossReady & 1 << bitIndex) > 0)
            {
                this.toggleState = 1;
            }

            // Sets the size of activeEffects to 16 slots, all null, for each room map.
            activeEffects.setSize(16);

            return;
        }

        // With no player state, the intro map is loaded and room fields stay at their defaults.
        loadMap("Maps/intro_new.xmap.xmob", paramGraphics1, paramPlayerState, 0, 0, 0, 0, false);
    }

    final void drawEffects(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, PlayerState paramPlayerState)
    {
        // Every entity is given the current toggleState and the player's x on each draw, even if
        // it is not drawn.
        for (int i = 0; i < entities.size(); ++i)
        {
            Sprite sprite = (Sprite)entities.elementAt(i);
            sprite.state = this.toggleState;
            sprite.targetX = paramPlayerState.posX;
            // Type 8 glows are drawn only within a 48-pixel margin of the view. The glow image is
            // loaded lazily over two frames, first into bannerImage and then assigned to the
            // sprite, so the first frames draw nothing. A load failure ends this whole pass.
            if (sprite.type == 8)
            {
                if (sprite.altImage != null)
                {
                    boolean bool = this.game.hiRes;
                    int i1 = paramInt4;
                    int i2 = paramInt3;
                    int i3 = paramInt2;
                    int i4 = paramInt1;
                    Graphics localGraphics = paramGraphics;
                    Sprite localSprite = sprite;
                    if ((localSprite.altImage != null) && (i2 + i4 >= localSprite.posX - 48) && (localSprite.posX + 16 + 48 >= i4) && (i1 + i3 >= localSprite.posY - 48) && (localSprite.posY + 16 - 32 + 48 >= i3) && (localSprite.visible))
                    {
                        localGraphics.translate(-localGraphics.getTranslateX(), -localGraphics.getTranslateY());
                        localGraphics.translate(localSprite.posX - i4, localSprite.posY - i3);
                        if (localSprite.type == 8)
                        {
                            // Shifting by frame>>3 drifts the 96x96 glow as the frame grows. In
                            // low-res mode the glow is not drawn.
                            localGraphics.translate(-40 + (localSprite.frame >> 3), -40 + (localSprite.frame >> 3));
                            localGraphics.setClip(0, 0, 96, 96);
                            localGraphics.clipRect(0, 0, 96, 96);
                            if (bool)
                            {
                                localGraphics.drawImage(localSprite.altImage, 0, 0, 0);
                            }
                        }
                    }
                }
                else if (bannerImage != null)
                {
                    sprite.altImage = bannerImage;
                }
                else
                {
                    try
                    {
                        if (this.game.hiRes) this.bannerImage = Image.createImage("/Images/Glow.png");
                        else
                            this.bannerImage = Image.createImage("/Images/Glow2.png");
                    }
                    catch (IOException ioexception)
                    {
                        return;
                    }
                }
            }
        }
        if (paramPlayerState.hasBoots)
        {
            if (paramPlayerState.altSprite != null)
            {
                boolean bool = this.game.hiRes;
                int i2 = paramInt2;
                int i3 = paramInt1;
                Graphics localGraphics = paramGraphics;
                PlayerState localPlayerState = paramPlayerState;
                localGraphics.translate(-localGraphics.getTranslateX(), -localGraphics.getTranslateY());
                localGraphics.translate(localPlayerState.posX - i3, localPlayerState.posY - i2);
                // In low-res mode the player glow is drawn with a random transform from 0 to 5
                // each frame, which makes it flicker. The abs is needed because nextInt can be
                // negative.
                localGraphics.translate(-32 + (localPlayerState.animFrame >> 3), -38 + (localPlayerState.animFrame >> 3));
                localGraphics.setClip(0, 0, 96, 96);
                localGraphics.clipRect(0, 0, 96, 96);
                if (bool)
                {
                    localGraphics.drawImage(localPlayerState.altSprite, 0, 0, 0);
                }
                else
                {
                    Random localRandom = new Random();
                    int i4 = Math.abs(localRandom.nextInt() % 6);
                    localGraphics.drawRegion(localPlayerState.altSprite, 0, 0, 96, 96, i4, 0, 0, 0);
                }
            }
            else if (bannerImage != null)
            {
                paramPlayerState.altSprite = bannerImage;
            }
            else
            {
                try
                {
                    if (this.game.hiRes) this.bannerImage = Image.createImage("/Images/Glow.png");
                    else
                        this.bannerImage = Image.createImage("/Images/Glow2.png");
                }
                catch (IOException ioexception1)
                {
                    return;
                }
            }
        }
        for (int i = 0; i < sprites.size(); ++i)
        {
            SpriteObject obj = (SpriteObject)sprites.elementAt(i);
            // Kind 23 in state 2 draws a slash. Variant 1 draws the left 89-pixel half of the
            // image. Variant 3 draws the right half, shifted 30 pixels right because its state is
            // 2.
            if ((obj.kind2 == 23) && (obj.state == 2))
            {
                if (cacheB == null)
                {
                    try
                    {
                        this.cacheB = Image.createImage("/Images/GanonSlash.png");
                    }
                    catch (IOException localIOException)
                    {
                        return;
                    }
                }
                else
                {
                    obj.ringImage = cacheB;
                    int i2 = paramInt2;
                    int i3 = paramInt1;
                    Graphics localGraphics = paramGraphics;
                    SpriteObject localSpriteObject = obj;
                    localGraphics.translate(-localGraphics.getTranslateX(), -localGraphics.getTranslateY());
                    localGraphics.translate(localSpriteObject.posX - i3, localSpriteObject.posY - i2);
                    if (localSpriteObject.variant == 1)
                    {
                        localGraphics.translate(-30, -12);
                        localGraphics.setClip(0, 0, 89, 72);
                        localGraphics.clipRect(0, 0, 89, 72);
                        localGraphics.drawImage(localSpriteObject.ringImage, 0, 0, 0);
                    }
                    if (localSpriteObject.variant == 3)
                    {
                        if (localSpriteObject.state == 2) localGraphics.translate(30, 0);
                        localGraphics.translate(-30, -12);
                        localGraphics.setClip(0, 0, 89, 72);
                        localGraphics.clipRect(0, 0, 89, 72);
                        localGraphics.drawImage(localSpriteObject.ringImage, -89, 0, 0);
                    }
                }
            }
            if ((obj.kind2 == 29) && (obj.state == 7))
            {
                obj.drawWind(paramGraphics, paramInt1, paramInt2, paramPlayerState);
            }
        }

        for (int i = 0; i < projectiles.size(); ++i)
        {
            ObstacleSprite obstacleSprite = (ObstacleSprite)projectiles.elementAt(i);
            if (obstacleSprite.kind3 == 11)
            {
                if (arrowLightImage == null)
                {
                    try
                    {
                        this.arrowLightImage = Image.createImage("/Images/ArrowLightEffect.png");
                    }
                    catch (IOException localIOException)
                    {
                        return;
                    }
                }
                else
                {
                    obstacleSprite.spareImage = arrowLightImage;
                    int i2 = paramInt2;
                    int i3 = paramInt1;
                    Graphics localGraphics = paramGraphics;
                    ObstacleSprite localObstacleSprite = obstacleSprite;
                    localGraphics.translate(-localGraphics.getTranslateX(), -localGraphics.getTranslateY());
                    // The arrow light trails behind the projectile by velocity times step. It
                    // alternates between two transforms on even and odd frames.
                    localGraphics.translate(localObstacleSprite.posX - i3 - localObstacleSprite.velocityX * localObstacleSprite.step, localObstacleSprite.posY - i2 - localObstacleSprite.velocityY * localObstacleSprite.step);
                    localGraphics.translate(-2, 0);
                    localGraphics.setClip(0, 0, 13, 20);
                    localGraphics.clipRect(0, 0, 13, 20);
                    if (localObstacleSprite.frame % 2 == 0)
                    {
                        localGraphics.drawRegion(localObstacleSprite.spareImage, 0, 0, 13, 20, 0, 0, 0, 0);
                    }
                    else
                    {
                        localGraphics.drawRegion(localObstacleSprite.spareImage, 0, 0, 13, 20, 2, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Sums speedX over active triggers. Priority 0 entities count only when hidden.
     */
    final int sumTriggerValues()
    {
        Sprite sp;
        SpriteObject obj;
        int i = 0;
        for (int indx = 0; indx < entities.size(); indx++)
        {
            sp = (Sprite)entities.elementAt(indx);
            if (sp.priority == 0 && !sp.hidden)
                continue;

            if (sp.priority == 3 && sp.armed) {
                i += sp.speedX;
            } else if (sp.priority == 2 && sp.armed) {
                i += sp.speedX;
            } else if (sp.hidden) {
                // A hidden trigger counts when no sprites exist. It also counts when every sprite
                // has kind 9, or when every sprite is moving or has kind 36. If both hold, it
                // counts twice.
                if (this.sprites.size() == 0) {
                    i += sp.speedX;
                    continue;
                }
                boolean bool = false;
                int cnt = 0;

                for (int i5 = 0; i5 < this.sprites.size(); i5++) {
                    obj = (SpriteObject)this.sprites.elementAt(i5);
                    if (obj.kind2 != 9) {
                        bool = true;
                    }
                    if ((obj.moving) || (obj.kind2 == 36)) {
                        cnt++;
                    }
                }
                if (!bool) {
                    i += sp.speedX;
                }
                if (this.sprites.size() == cnt) {
                    i += sp.speedX;
                }
            }
        }
        return i;
    }

    /**
     * Uses the same probe point as canMoveTo. It updates pressure plates, the gates they open, and
     * type 218 covers that hide actors under them.
     */
    final void updateSwitches(PlayerState paramPlayerState)
    {
        int i = paramPlayerState.posX;
        int j = paramPlayerState.posY - 32;

        i += 12; j += 16;

        for (int indx = 0; indx < entities.size(); indx++)
        {

            Sprite sprite = (Sprite)entities.elementAt(indx);

            if (sprite.type == 218)
            {
                for (int i4 = 0; i4 < actors.size(); i4++)
                {
                    MapEntity mapEntity = (MapEntity)actors.elementAt(i4);
                    if ((mapEntity.posX <= sprite.posX) && (mapEntity.posX + 16 >= sprite.posX) && (mapEntity.posY <= sprite.posY) && (mapEntity.posY + 16 >= sprite.posY))
                    {
                        mapEntity.visible = false;
                    }
                }
            }

            if (sprite.priority == 0)
            continue;

            // A priority 3 plate is armed while another entity sits on it, which canMove reports
            // as blocked, or while the player's probe is inside its 16x16 box. It is recomputed
            // every call.
            if (sprite.priority == 3)
            {
                sprite.armed = false;
                int k = 4;
                int m = 100;
                if (!canMove(sprite.posX, sprite.posY, k, m, indx))
                {
                    sprite.armed = true;
                }

                if ((sprite.posX <= i) && (sprite.posX + 16 >= i) && (sprite.posY <= j + 32) && (sprite.posY + 16 >= j + 32))
                {
                    sprite.armed = true;
                }

            }

            else if (sprite.priority == 1)
            {
                // A gate opens when the trigger sum reaches its speedX. Opening sets its room bit
                // and, on the first frame only (while enabled), requests music track 7. If the sum
                // drops again, the gate closes.
                if (sumTriggerValues() >= sprite.speedX)
                {
                    sprite.visible = false;
                    if (sprite.phaseTwo > 0)
                    {
                        setRoomBit(sprite.phaseTwo, this.cellIndex, paramPlayerState);
                        if (sprite.enabled)
                        {
                            MusicPlayer musicPlayer = this.game.music;
                            int i7 = 7;
                            MusicPlayer musicPlayer1 = musicPlayer;
                            musicPlayer.trackRequest = i7;
                        }
                    }
                    sprite.enabled = false;
                }
                else
                {
                    sprite.visible = true;
                    sprite.enabled = true;
                }

            }

        }

        // Particles act as gates with the same rules. sumTriggerValues is recomputed for each
        // gate, so this loop costs gates times entities.
        for (int indx = 0; indx < particles.size(); indx++)
        {

            Sprite sprite2 = (Sprite)particles.elementAt(indx);
            if (sprite2.priority == 1)
            {
                if (sumTriggerValues() >= sprite2.speedX)
                {
                    sprite2.visible = false;
                    if (sprite2.phaseTwo > 0)
                    {
                        setRoomBit(sprite2.phaseTwo, this.cellIndex, paramPlayerState);
                        if (sprite2.enabled)
                        {
                            MusicPlayer musicPlayer1 = this.game.music;
                            int i8 = 7;
                            MusicPlayer musicPlayer2 = musicPlayer1;
                            musicPlayer1.trackRequest = i8;
                        }
                    }
                    sprite2.enabled = false;
                }
                else
                {
                    sprite2.visible = true;
                    sprite2.enabled = true;
                }

            }

        }

    }

    final boolean canMoveTo(int paramInt1, int paramInt2, int paramInt3, PlayerState paramPlayerState, boolean paramBoolean)
    {
        // The probe point is the player position shifted by (+12, -16); later tests compare
        // against j + 32, which is the player's y plus 16.
        int i = paramInt1;
        int j = paramInt2 - 32;

        int k = 0;
        int m = 0;

        i += 12; j += 16;

        // The cooldown is decremented on every call, even when the move is rejected further down.
        if (this.cooldown > 0) this.cooldown -= 1;
        // A nonzero facingDir means the player is on the upper layer: only particles and type-17
        // entities are tested, tile flags are skipped, and anything else blocks the move.
        if (paramPlayerState.facingDir != 0)
        {
            for (int n = 0; n < particles.size(); n++)
            {

                Sprite localSprite = (Sprite)particles.elementAt(n);

                // Landing on any particle's box keeps the player on the upper layer and allows the
                // move.
                if ((localSprite.posX + localSprite.offsetX <= i) && (localSprite.posX + localSprite.width2 + localSprite.offsetX >= i) && (localSprite.posY + localSprite.offsetY <= j + 32) && (localSprite.posY + localSprite.height2 + localSprite.offsetY >= j + 32))
                {
                    System.out.println("Standing on something..");
                    return true;
                }

            }

            for (int n = 0; n < entities.size(); n++)
            {

                Sprite localSprite = (Sprite)entities.elementAt(n);
                localSprite.state = this.toggleState;

                if ((localSprite.posX + localSprite.offsetX <= i) && (localSprite.posX + localSprite.width2 + localSprite.offsetX >= i) && (localSprite.posY + localSprite.offsetY <= j + 32) && (localSprite.posY + localSprite.height2 + localSprite.offsetY >= j + 32))
                {
                    // Type 17 drops the player back to layer 0 and allows the move.
                    if (localSprite.type == 17)
                    {
                        paramPlayerState.facingDir = 0;

                        return true;
                    }

                }

            }

            return false;
        }
        // Tile index is row times mapWidth plus column, with 16-pixel tiles; e.g. probe (40, 70)
        // on a 20-wide map gives (70>>4)*20 + (40>>4) = 4*20 + 2 = 82.
        int n = (j >> 4) * this.mapWidth + (i >> 4);

        // 0x40 marks a solid tile, 0x80 a water tile that only a raft may cross
        if ((n <= this.mapWidth * this.mapHeight) && (n > 0))
        {
            byte i3 = this.tileFlags[n];
            if ((i3 & 0x40) == 64) return false;
            if (((i3 & 0x80) == 128) && (!paramPlayerState.onRaft)) return false;
        }

        for (n = 0; n < entities.size(); n++)
        {

            Sprite localSprite = (Sprite)entities.elementAt(n);

            // Only entities that are flagged facingLeft, have priority 2 or more, or have types
            // 17, 18, 21-24, 185 or 208-215 take part in collision. All others are passed through.
            if (!((localSprite.facingLeft) || (localSprite.priority >= 2) || (localSprite.type == 18) || (localSprite.type == 185) || (localSprite.type == 17) || ((localSprite.type >= 21) && (localSprite.type <= 24)) || ((localSprite.type >= 208) && (localSprite.type <= 215))))
                continue;

            if (!localSprite.visible) {
                continue;
            }
            if ((localSprite.posX + localSprite.offsetX <= i) && (localSprite.posX + localSprite.width2 + localSprite.offsetX >= i) && (localSprite.posY + localSprite.offsetY <= j + 32) && (localSprite.posY + localSprite.height2 + localSprite.offsetY >= j + 32))
            {
                // Type 18 raises the player to layer 1 and allows the move.
                if (localSprite.type == 18)
                {
                    paramPlayerState.facingDir = 1;
                    System.out.println("Layer changed to 1");

                    return true;
                }

                if (localSprite.type == 17)
                {
                    paramPlayerState.facingDir = 0;
                    System.out.println("Layer changed to 0");

                    return true;
                }

                // Types 21-24 are raft docks. The tile 4 pixels ahead in the facing direction
                // decides whether the raft engages. Facing 0 is up, 1 is right, 2 is down and 3 is
                // left. The lookahead is zero while already rafting.
                if ((localSprite.type >= 21) && (localSprite.type <= 24))
                {
                    System.out.println("standing on it..");

                    int i5 = 0;
                    int i8 = 0;

                    if (paramPlayerState.facing == 0)
                    {
                        i8 = -4;
                        if (paramPlayerState.onRaft) i8 = 0;
                    }

                    if (paramPlayerState.facing == 1)
                    {
                        i5 = 4;
                        if (paramPlayerState.onRaft) i5 = 0;
                    }

                    if (paramPlayerState.facing == 2)
                    {
                        i8 = 4;
                        if (paramPlayerState.onRaft) i8 = 0;
                    }

                    if (paramPlayerState.facing == 3)
                    {
                        i5 = -4;
                        if (paramPlayerState.onRaft) i5 = 0;
                    }

                    int i6 = (j + i8 >> 4) * this.mapWidth + (i + i5 >> 4);

                    if ((i6 <= this.mapWidth * this.mapHeight) && (i6 > 0))
                    {
                        byte b1 = this.tileFlags[i6];
                        // Water ahead switches onRaft on only when hasCompass is set. The move is
                        // allowed either way.
                        if ((b1 & 0x80) == 128)
                        {
                            if (paramPlayerState.hasCompass) paramPlayerState.onRaft = true;
                            System.out.println("Rafting");
                            return true;
                        }

                        // Within 6 pixels of the dock's box on dry ground, the raft is left and
                        // the move is allowed.
                        if ((localSprite.posX + localSprite.offsetX - 6 <= i) && (localSprite.posX + localSprite.width2 + localSprite.offsetX + 6 >= i) && (localSprite.posY + localSprite.offsetY - 6 <= j + 32) && (localSprite.posY + localSprite.height2 + localSprite.offsetY + 6 >= j + 32))
                        {
                            paramPlayerState.onRaft = false;
                            System.out.println("NOT Rafting");

                            return true;
                        }

                        return false;
                    }

                    // If the lookahead index is out of range, the move is allowed without changing
                    // raft state.
                    System.out.println("test");
                    return true;

                }

                // Types 212-215 are currents that push a rafting player 2 pixels down, left, up or
                // right when the target tile is water. The flag m limits this to one push per
                // call. The loop then moves on to the next entity without returning.
                if ((localSprite.type >= 212) && (localSprite.type <= 215))
                {
                    if ((paramPlayerState.onRaft) && (m == 0))
                    {
                        int i7;
                        if ((localSprite.type == 212) && ((i7 = (j + 2 >> 4) * this.mapWidth + (i >> 4)) <= this.mapWidth * this.mapHeight) && (i7 > 0) && ((tileFlags[i7] & 0x80) == 128))
                        {
                            paramPlayerState.posY += 2;
                            m = 1;
                        }

                        if ((localSprite.type == 213) && ((i7 = (j >> 4) * this.mapWidth + (i - 2 >> 4)) <= this.mapWidth * this.mapHeight) && (i7 > 0) && ((tileFlags[i7] & 0x80) == 128))
                        {
                            paramPlayerState.posX -= 2;
                            m = 1;
                        }

                        if ((localSprite.type == 214) && ((i7 = (j - 2 >> 4) * this.mapWidth + (i >> 4)) <= this.mapWidth * this.mapHeight) && (i7 > 0) && ((tileFlags[i7] & 0x80) == 128))
                        {
                            paramPlayerState.posY -= 2;
                            m = 1;
                        }

                        if ((localSprite.type == 215) && ((i7 = (j >> 4) * this.mapWidth + (i + 2 >> 4)) <= this.mapWidth * this.mapHeight) && (i7 > 0) && ((tileFlags[i7] & 0x80) == 128))
                        {
                            paramPlayerState.posX += 2;
                            m = 1;
                        }

                    }

                }

                else
                {
                    if (localSprite.type == 185)
                    {
                        // frameCounter works as invulnerability frames. A hit costs one maxHp,
                        // clamped at 0, knocks the player 5 pixels back against the facing
                        // direction, and sets 20 frames of immunity. The move is blocked even
                        // while immune.
                        if (paramPlayerState.frameCounter <= 0)
                        {
                            paramPlayerState.maxHp -= 1;
                            if (paramPlayerState.maxHp < 0) paramPlayerState.maxHp = 0;

                            if (paramPlayerState.facing == 0) paramPlayerState.posY += 5;
                            if (paramPlayerState.facing == 1) paramPlayerState.posX -= 5;
                            if (paramPlayerState.facing == 2) paramPlayerState.posY -= 5;
                            if (paramPlayerState.facing == 3) paramPlayerState.posX += 5;

                            paramPlayerState.frameCounter = 20;
                            this.game.hurtFlag = true;

                        }

                        return false;
                    }
                    // Dirty entities can be pushed. paramInt3 is the push direction. Each push
                    // tests the entity's next position with canMove, using the entity's own index
                    // so it ignores itself. When paramBoolean is false this only reports that a
                    // push is possible and moves nothing. Otherwise the entity and the player both
                    // move 1 pixel.
                    if (localSprite.dirty)
                    {
                        // Type 61 hurts the player unless shielded, the same way as type 185.
                        if ((localSprite.type == 61) && (!paramPlayerState.shielded))
                        {
                            if (paramPlayerState.frameCounter <= 0)
                            {
                                paramPlayerState.maxHp -= 1;
                                if (paramPlayerState.maxHp < 0) paramPlayerState.maxHp = 0;

                                if (paramPlayerState.facing == 0) paramPlayerState.posY += 5;
                                if (paramPlayerState.facing == 1) paramPlayerState.posX -= 5;
                                if (paramPlayerState.facing == 2) paramPlayerState.posY -= 5;
                                if (paramPlayerState.facing == 3) paramPlayerState.posX += 5;

                                paramPlayerState.frameCounter = 20;
                                this.game.hurtFlag = true;

                            }

                            return false;
                        }
                        if ((paramInt3 == 0) && (localSprite.posY + localSprite.offsetY < j + 36) && (canMove(localSprite.posX, localSprite.posY - 1, paramPlayerState.facing, 100, n)))

                        {
                            if (!paramBoolean) return true; localSprite.posY -= 1;
                            paramPlayerState.posY -= 1;
                        }

                        if ((paramInt3 == 1) && (localSprite.posX + localSprite.offsetX + localSprite.width2 > i - 4) && (canMove(localSprite.posX, localSprite.posY, paramPlayerState.facing, 100, n)))

                        {
                            if (!paramBoolean) return true; localSprite.posX += 1;
                            paramPlayerState.posX += 1;
                        }

                        if ((paramInt3 == 2) && (localSprite.posY + localSprite.offsetY + localSprite.height2 > j + 28) && (canMove(localSprite.posX, localSprite.posY + 1, paramPlayerState.facing, 100, n)))

                        {
                            if (!paramBoolean) return true; localSprite.posY += 1;
                            paramPlayerState.posY += 1;
                        }

                        if ((paramInt3 == 3) && (localSprite.posX + localSprite.offsetX + localSprite.width2 < i + 4) && (canMove(localSprite.posX - 1, localSprite.posY, paramPlayerState.facing, 100, n)))

                        {
                            if (!paramBoolean) return true; localSprite.posX -= 1;
                            paramPlayerState.posX -= 1;
                        }
                    }

                    // Priority 2 and 3 entities are marked armed when touched. They block only
                    // when facingLeft; otherwise checking continues with the next entity.
                    if (localSprite.priority == 2)
                    {
                        localSprite.armed = true;
                        if (localSprite.facingLeft) return false; continue;
                    }
                    if (localSprite.priority == 3)
                    {
                        localSprite.armed = true;
                        if (localSprite.facingLeft) return false; continue;
                    }

                    // Any other overlapping collidable entity blocks the move.
                    return false;
                }
            }

        }

        // While rafting, touching any entity within a 4-pixel margin allows the move, for example
        // to dock. Otherwise the tile 4 pixels ahead must be water, or the move is blocked.
        if (paramPlayerState.onRaft)
        {
            for (n = 0; n < entities.size(); n++)
            {

                Sprite localSprite = (Sprite)entities.elementAt(n);
                if ((localSprite.posX + localSprite.offsetX <= i + 16) && (localSprite.posX + localSprite.width2 + localSprite.offsetX >= i - 16) && (localSprite.posX + localSprite.offsetX - 4 <= i) && (localSprite.posX + localSprite.width2 + localSprite.offsetX + 4 >= i) && (localSprite.posY + localSprite.offsetY - 4 <= j + 32) && (localSprite.posY + localSprite.height2 + localSprite.offsetY + 4 >= j + 32))
                {
                    return true;
                }
            }

            if (paramPlayerState.facing == 0) j -= 4;
            if (paramPlayerState.facing == 1) i += 4;
            if (paramPlayerState.facing == 2) j += 4;
            if (paramPlayerState.facing == 3) i -= 4;

            // An index past the map end skips the water test and allows the move.
            if ((n = (j >> 4) * this.mapWidth + (i >> 4)) <= this.mapWidth * this.mapHeight)
                if ((n > 0) && ((tileFlags[n] & 0x80) != 128))

                    return false;
        }

        return true;

    }

}
