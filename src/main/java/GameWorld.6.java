import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Room state for the current map: tile grid, per-room object lists, and a history of how many
 * sprites each left room still held. One instance drives loading, drawing the static background
 * and player interaction.
 */
public final class GameWorld {
    private Image tileSheet;
    public GameCanvas game;
    ImageCache imageBank;
    private int frameCounter;
    private int blinkTick;
    private Image deadImage;
    private Image auxImageB;
    Image bannerImage;
    private Image cacheB;
    Image auraImage;
    private Image arrowLightImage;
    private byte[] tileFlags;

    private byte mapWidth;
    private byte mapHeight;
    private byte tileSetId;
    Random random;
    private int cellIndex;
    int bitIndex;
    int toggleState;
    int cameraY;
    int entryX;
    int entryY;
    private int cooldown;
    int cameraX;
    int blockingIndex;
    boolean cleared;
    Vector projectiles;
    Vector exits;
    Vector actors;
    Vector sprites;
    Vector entities;
    Vector particles;
    private Vector messages;
    private Vector activeEffects;

    /**
     * Loads the map resource at path into this world and draws its static layer into graphics.
     * cell and variant become cellIndex and bitIndex and key the room in the visit history.
     * Returns false if the resource is missing, the header byte is wrong or the tile sheet fails
     * to load. Returns true on success, on the screen-state branch, and also when an IOException
     * happens mid-read.
     */
    final boolean loadMap(String path, Graphics graphics, PlayerState player, int cell, int variant, int entryX, int entryY,
            boolean reset) {
        this.entryY = entryY;
        this.entryX = entryX;
        System.out.println(new StringBuffer().append("Load Map").append(path).toString());
        // cameraY takes toggleState before any parsing, so it changes even if loading then fails.
        cameraY = toggleState;
        try {
            byte[] header = new byte[4];
            InputStream resourceAsStream;
            int offset = 0;
            // A missing resource returns false before any list is cleared, so the previous room
            // stays intact.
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
                (timing = new Timing()).start = bitIndex;
                // This entry is keyed by the room being left. bitIndex and cellIndex still hold
                // the old values until they are reassigned below.
                timing.end = cellIndex;
                timing.step = sprites.size();
                activeEffects.addElement(timing);
                // The history is capped at 16 rooms, oldest first. A room pushed out will respawn
                // its full sprite count on the next visit.
                if (activeEffects.size() > 16) {
                    activeEffects.removeElementAt(0);
                }
                // All per-room lists are emptied before parsing. Any read failure after this point
                // leaves the world with empty lists.
                sprites.removeAllElements();
                actors.removeAllElements();
                exits.removeAllElements();
                entities.removeAllElements();
                particles.removeAllElements();
                messages.removeAllElements();
                projectiles.removeAllElements();
                // These must be assigned after the history entry is recorded, or the entry would
                // be keyed by the new room.
                cellIndex = cell;
                bitIndex = variant;
                if (reset) {
                    player.paused = false;
                }
                // Cached images are decayed on every room change so the next room's types can
                // reuse the memory.
                ImageCache cache;
                (cache = imageBank).decayItemImages();
                cache.decayEventImages();
                cache.decayProjectileImages();
                cache.decayMapImages();
                auxImageB = null;
                bannerImage = null;
                cacheB = null;
                auraImage = null;
                arrowLightImage = null;
                mapWidth = stream.readByte();
                mapHeight = stream.readByte();
                byte readByte;
                // The tile sheet is kept when consecutive rooms share a tile set, which avoids
                // decoding it again.
                if ((readByte = stream.readByte()) != tileSetId) {
                    tileSheet = null;
                    tileSetId = readByte;
                }
                // The old grid is dropped and the collector run before allocating, so both grids
                // are never held together on a small heap.
                tileFlags = null;
                System.gc();
                System.out.println(new StringBuffer().append("Tile set ").append(tileSetId).toString());
                // The grid is mapWidth*mapHeight bytes, row-major. Only the low 6 bits are the
                // tile number.
                tileFlags = new byte[mapWidth * mapHeight];
                for (int idx = 0; idx < mapWidth * mapHeight; idx = idx + 1) {
                    tileFlags[idx] = stream.readByte();
                }
                byte entryCount;
                // Exit records are six unsigned bytes each. A zero or negative count reads none.
                if ((entryCount = stream.readByte()) > 0) {
                    for (int idx = 0; idx < entryCount; idx++) {
                        Frame frame;
                        (frame = new Frame()).srcX = stream.readUnsignedByte();
                        frame.srcY = stream.readUnsignedByte();
                        frame.srcWidth = stream.readUnsignedByte();
                        frame.srcHeight = stream.readUnsignedByte();
                        frame.dstX = stream.readUnsignedByte();
                        frame.dstY = stream.readUnsignedByte();
                        exits.addElement(frame);
                    }
                }
                try {
                    // A tileSetId outside 0..26 loads nothing and leaves tileSheet null.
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
                // Clears the play area to black, so tile 0 cells stay black.
                graphics.fillRect(0, 0, 255, 176);
                for (int row = 0; row < mapHeight; row = row + 1) {
                    for (int col = 0; col < mapWidth; col++) {
                        int tile;
                        // Tile 0 is empty: the origin still advances, so the columns stay aligned.
                        if ((tile = tileFlags[row * mapWidth + col] & 0x3F) == 0) {
                            graphics.translate(16, 0);
                        } else {
                            // Clipping to a 16x16 window lets one tile be cut out of the sheet by
                            // offsetting the draw. For example, tile 6 has column 6&3=2 and row
                            // 6>>2=1, so the sheet is drawn at (-32,-16).
                            graphics.setClip(0, 0, 16, 16);
                            graphics.clipRect(0, 0, 16, 16);
                            graphics.drawImage(tileSheet, -((tile & 0x3) << 4), -(tile >> 2 << 4), 0);
                            graphics.translate(16, 0);
                        }
                    }
                    // Returns to column 0 and moves down one 16 px row.
                    graphics.translate(-graphics.getTranslateX(), 16);
                }
                // This room replaces the tile sheet with a full background. tileSheet then no
                // longer holds the tile set, but tileSetId is unchanged, so the next room with the
                // same id skips reloading and draws tiles from this image.
                if (bitIndex == 20 && cellIndex == 2) {
                    tileSheet = null;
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
                // This room reads no objects. It only switches the game's screen state.
                if (bitIndex == 20 && cellIndex == 3) {
                    game.screenState = 100;
                    return true;
                } else {
                    byte spawnCount;
                    // spawnCount is the number of records in the file. spawnLimit may be lowered
                    // from history. All records are still read so the stream stays in step.
                    int spawnLimit = spawnCount = stream.readByte();
                    // a room visited before only gets back the sprites it still had
                    for (int idx = 0; idx < activeEffects.size(); idx++) {
                        Timing other;
                        if ((other = (Timing) activeEffects.elementAt(idx)) != null
                                && other.end == cellIndex && other.start == bitIndex) {
                            spawnLimit = other.step;
                        }
                    }
                    if (cellIndex == 2 && bitIndex == 20 && game.bossReady) {
                        game.bossActive = true;
                    }
                    if (spawnCount > 0) {
                        for (int idx = 0; idx < spawnCount; idx++) {
                            byte readByte3 = stream.readByte();
                            byte readByte4 = stream.readByte();
                            // Positions are stored in 16 px cells. The bytes are signed, so 0x80
                            // and above give negative pixels.
                            int px = readByte3 << 4;
                            int py = readByte4 << 4;
                            int typeId;
                            // Type 133 is skipped once bit 0x1000000 is set. Its type byte has
                            // still been read, so the stream stays aligned.
                            if ((typeId = stream.readUnsignedByte()) == 133
                                    && (player.flags & 0x1000000) > 0) {
                                continue;
                            }
                            // Records are taken in file order, so the first spawnLimit of them
                            // survive.
                            if (idx < spawnLimit) {
                                SpriteObject spriteObject = new SpriteObject(
                                        imageBank.getMapImage(typeId), px, py, (byte) 1, typeId);
                                sprites.addElement(spriteObject);
                            }
                        }
                        // This image load is outside the inner try. Its failure reaches the outer
                        // catch, which returns true with a partly loaded room.
                        deadImage = Image.createImage("/Images/Death.png");
                    }
                    byte entityCount;
                    // Each entity record is five bytes: x cell, y cell, type and variant as
                    // unsigned, then built into a MapEntity.
                    if ((entityCount = stream.readByte()) > 0) {
                        for (int idx = 0; idx < entityCount; idx++) {
                            byte cellX = stream.readByte();
                            byte cellY = stream.readByte();
                            int px = cellX << 4;
                            int py = cellY << 4;
                            int entityType = stream.readUnsignedByte();
                            int entityVariant = stream.readUnsignedByte();
                            MapEntity entity = new MapEntity(imageBank.getItemImage(entityType), entityType, px, py, entityVariant, player);
                            // Saved-state checks only run when reset is set. Otherwise triggered
                            // keeps whatever the constructor gave it.
                            if (reset) {
                                int showFlag = 0;
                                // By default an entity is shown while its variant bit in
                                // player.flags is clear. Some types below use another bitfield
                                // instead. A variant of 32 or more wraps, because Java masks int
                                // shifts to 5 bits.
                                if ((player.flags & 1 << entityVariant) <= 0) {
                                    showFlag = 1;
                                }
                                if (entityType == 128 || entityType == 129) {
                                    if ((player.goldAmount & 1 << entityVariant) > 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                if (entityType == 131) {
                                    if ((player.gemAmount & 1 << entityVariant) > 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                if (entityType == 147 || entityType == 148 || entityType == 149) {
                                    if ((player.experience & 1 << entityVariant) > 0) {
                                        showFlag = 0;
                                    } else {
                                        showFlag = 1;
                                    }
                                }
                                // Every type above 128 shares one lazily loaded image. If loading
                                // fails the field stays null and is assigned as null.
                                if (entityType > 128) {
                                    if (auxImageB == null) {
                                        try {
                                            auxImageB = Image.createImage("/Images/BigChest.png");
                                        } catch (IOException ex) {
                                            System.out.println("error loading big chest");
                                        }
                                    }
                                    entity.altSprite = auxImageB;
                                }
                                // triggered is true when showFlag is 0, meaning already collected
                                // or opened.
                                entity.triggered = showFlag == 0;
                            }
                            actors.addElement(entity);
                        }
                    }
                    int count;
                    // Each event record is 11 bytes. Two of them are read and discarded to keep
                    // the stream aligned.
                    if ((count = stream.readUnsignedByte()) > 0) {
                        for (int idx = 0; idx < count; idx++) {
                            int extra = stream.readUnsignedByte();
                            stream.readUnsignedByte();
                            int flag = 0;
                            int cellIdx = stream.readUnsignedByte();
                            byte readByte4 = stream.readByte();
                            byte readByte5 = stream.readByte();
                            int speed = stream.readUnsignedByte();
                            int readUnsignedByte5 = stream.readUnsignedByte();
                            stream.readUnsignedByte();
                            int px = readByte4 << 4;
                            int py = readByte5 << 4;
                            int flagsA = stream.readUnsignedByte();
                            int flagsB = stream.readUnsignedByte();
                            Sprite sprite;
                            (sprite = new Sprite(extra)).visible = true;
                            sprite.speedX = readUnsignedByte5;
                            sprite.posX = px;
                            // The 32 px offset matches the offset used when these objects are
                            // drawn below and probed in activateNearby.
                            sprite.posY = py + 32;
                            sprite.type = extra;
                            sprite.phase = cellIdx;
                            sprite.phaseTwo = speed;
                            // flagsA packs anchor (bits 0-1) and six booleans. flagsB packs
                            // hidden, active, a 2-bit speedY, dirty and a 2-bit priority.
                            sprite.anchor = flagsA & 0x3;
                            sprite.facingLeft = (flagsA & 0x4) > 0;
                            sprite.dead = (flagsA & 0x8) > 0;
                            sprite.solid = (flagsA & 0x10) > 0;
                            sprite.hit = (flagsA & 0x20) > 0;
                            sprite.paused = (flagsA & 0x40) > 0;
                            sprite.looping = (flagsA & 0x80) > 0;
                            sprite.hidden = (flagsB & 0x1) > 0;
                            sprite.active = (flagsB & 0x2) > 0;
                            sprite.speedY = (flagsB & 0xC) >> 2;
                            sprite.dirty = (flagsB & 0x10) > 0;
                            sprite.priority = (byte) ((flagsB & 0xC0) >> 6);
                            // Priority 3 is reset to 0 only for type 0.
                            if (sprite.priority == 3 && sprite.type == 0) {
                                sprite.priority = 0;
                            }
                            // The file stores the inverse of active, so it is flipped after
                            // unpacking.
                            sprite.active = !sprite.active;
                            System.out.println(new StringBuffer().append(
                                    "type= ").append(sprite.type).append(" ").append(sprite.active).toString());
                            if (sprite.type > 0) {
                                // Types 17 and 18 get no image and are forced inactive, regardless
                                // of the flag.
                                if (sprite.type != 17 && sprite.type != 18) {
                                    sprite.image = imageBank.getEventImage(sprite.type);
                                } else {
                                    sprite.active = false;
                                }
                            }
                            // skip objects whose bit is already set in the saved state for this area
                            int show = 1;
                            // phaseTwo doubles as a global bit number. For example, 37 selects
                            // word 1, bit 5. A value of 0 means the object is never suppressed.
                            int word = speed / 32;
                            int bit = speed % 32;
                            if (reset && sprite.phaseTwo != 0) {
                                // The variant picks which saved bit array records this area.
                                // Variants 2 and 12 and above have none, so their objects always
                                // show.
                                if (variant == 0 && (player.slotBits[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 1 && (player.slotLevels[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 3 && (player.pearlCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 4 && (player.shellCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 5 && (player.fishCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 6 && (player.oreCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 7 && (player.woodCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 8 && (player.herbCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 9 && (player.meatCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 10 && (player.hideCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                                if (variant == 11 && (player.scrapCounts[word] & 1 << bit) > 0) {
                                    show = 0;
                                }
                            }
                            if (show != 0) {
                                // Anchors 0 and 1 go to entities. Others go to particles, and type
                                // 18 is added to both lists.
                                if (sprite.anchor <= 1) {
                                    entities.addElement(sprite);
                                } else {
                                    if (sprite.type == 18) {
                                        entities.addElement(sprite);
                                    }
                                    particles.addElement(sprite);
                                }
                            }
                        }
                    }
                    byte lineCount;
                    if ((lineCount = stream.readByte()) > 0) {
                        for (int idx = 0; idx < lineCount; idx++) {
                            int length;
                            // Each line is length bytes of single-byte characters, padded with one
                            // trailing space.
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
                            ((Sprite) entities.elementAt(idx)).done = true;
                        }
                        if (((Sprite) entities.elementAt(idx)).anchor == 0) {
                            ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                            ((Sprite) entities.elementAt(idx)).done = true;
                        }
                        // With redrawObjects clear, types 192..203 and 28 are drawn into the
                        // background once. Otherwise they are left out of this pass.
                        if (!game.redrawObjects) {
                            if (((Sprite) entities.elementAt(idx)).type >= 192 && ((Sprite) entities.elementAt(idx)).type <= 203) {
                                ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                                ((Sprite) entities.elementAt(idx)).done = true;
                            }
                            if (((Sprite) entities.elementAt(idx)).type == 28) {
                                ((Sprite) entities.elementAt(idx)).draw(graphics, 0, 32, 256, 256);
                                ((Sprite) entities.elementAt(idx)).done = true;
                            }
                        }
                    }
                    // These variant and cell pairs mark the room as cleared. The flag is only ever
                    // set here, never reset.
                    if (variant == 3 && cell == 11) {
                        cleared = true;
                    }
                    if (variant == 4 && cell == 3) {
                        cleared = true;
                    }
                    if (variant == 5 && cell == 15) {
                        cleared = true;
                    }
                    if (variant == 6 && cell == 8) {
                        cleared = true;
                    }
                    if (variant == 7 && cell == 9) {
                        cleared = true;
                    }
                    if (variant == 8 && cell == 11) {
                        cleared = true;
                    }
                    if (variant == 9 && cell == 15) {
                        cleared = true;
                    }
                    if (variant == 10 && cell == 17) {
                        cleared = true;
                    }
                    if (variant == 12) {
                        int flagged = 0;
                        // In variant 12, entering cell 20 sets 0x1000000 once. flagged is 1 only
                        // on the load that first sets it.
                        if (cell == 20 && (player.flags & 0x2000000) == 0) {
                            if ((player.flags & 0x1000000) > 0) {
                                flagged = 0;
                            } else {
                                flagged = 1;
                            }
                            player.flags |= 0x1000000;
                        }
                        // After that first load, a type-133 object is added at (1000,1000), which
                        // lies outside the 256x176 area.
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
     * Finds the first obstacle of kind3 8. A live one takes the given velocity and returns true.
     * An expired one returns false. Both copy its position into cameraX and blockingIndex. With
     * none found, the fields are untouched.
     */
    final boolean placeAtSpawner(int x, int y) {
        for (int idx = 0; idx < projectiles.size(); idx++) {
            ObstacleSprite obstacle;
            if ((obstacle = (ObstacleSprite) projectiles.elementAt(idx)).kind3 == 8) {
                if (!obstacle.expired) {
                    obstacle.velocityX = x;
                    obstacle.velocityY = y;
                    cameraX = obstacle.posX;
                    blockingIndex = obstacle.posY;
                    return true;
                } else {
                    cameraX = obstacle.posX;
                    blockingIndex = obstacle.posY;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sets the saved bit for this object in the array for the current bitIndex. Index 0 means no
     * bit and returns early, after blinkTick is still cleared. The word comes from cell but the
     * bit from index, so callers must pass values that agree. bitIndex 20 shares scrapCounts with
     * 11.
     */
    private void setRoomBit(int index, int cell, PlayerState player) {
        int wordIndex = cell / 32;
        int bitOffset = index % 32;
        blinkTick = 0;
        if (index == 0) {
            return;
        }
        if (bitIndex == 0) {
            player.slotBits[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 1) {
            player.slotLevels[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 3) {
            player.pearlCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 4) {
            player.shellCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 5) {
            player.fishCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 6) {
            player.oreCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 7) {
            player.woodCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 8) {
            player.herbCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 9) {
            player.meatCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 10) {
            player.hideCounts[wordIndex] |= 1 << bitOffset;
        }
        if (bitIndex == 11 || bitIndex == 20) {
            player.scrapCounts[wordIndex] |= 1 << bitOffset;
        }
    }

    /**
     * Starts a 10-tick dig when idle. The probe only runs on the tick where digTimer equals 6, so
     * the caller must count it down.
     */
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
            probeX = player.cameraX + 12;
            probeY = player.cameraY - 26;
        }
        if (player.facing == 1) {
            probeX = player.cameraX + 16 + 12;
            probeY = player.cameraY - 16;
        }
        if (player.facing == 2) {
            probeX = player.cameraX + 12;
            probeY = player.cameraY;
        }
        if (player.facing == 3) {
            probeX = player.cameraX - 10;
            probeY = player.cameraY - 16;
        }
        for (int idx = 0; idx < entities.size(); idx = idx + 1) {
            Sprite sprite;
            // Probe y gets 32 added to match the 32 px offset applied to sprite positions at load.
            if ((sprite = (Sprite) entities.elementAt(idx)).posX <= probeX && sprite.posX + sprite.width2 >= probeX
                    && sprite.posY <= probeY + 32 && sprite.posY + sprite.height2 >= probeY + 32 && sprite.type == 218) {
                for (int entryIdx = 0; entryIdx < actors.size(); entryIdx = entryIdx + 1) {
                    MapEntity entity;
                    if ((entity = (MapEntity) actors.elementAt(entryIdx)).posX <= sprite.posX
                            && entity.posX + 16 >= sprite.posX && entity.posY <= sprite.posY
                            && entity.posY + 16 >= sprite.posY) {
                        // Uncovers every actor whose 16x16 box contains the top-left of the dug
                        // sprite.
                        entity.visible = true;
                    }
                }
                // Only the first matching dig spot is handled per call. It is removed, so it can't
                // be dug twice.
                entities.removeElementAt(idx);
                return;
            }
        }
        for (int idx = 0; idx < sprites.size(); idx = idx + 1) {
            SpriteObject spriteObject;
            // Objects of kind 28 or 29 under the probe all get state 3. This is only reached when
            // no dig spot matched.
            if (((spriteObject = (SpriteObject) sprites.elementAt(idx)).kind2 == 28
                    || spriteObject.kind2 == 29) && spriteObject.posX <= probeX
                    && spriteObject.posX + spriteObject.boundsW >= probeX && spriteObject.posY <= probeY + 32
                    && spriteObject.posY + spriteObject.boundsH >= probeY + 32) {
                spriteObject.state = 3;
            }
        }
    }
}
