import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld {
    private Image tileSheet;
    public GameCanvas game;            // host canvas
    ImageCache imageBank;
    private int frameCounter;
    private Image deadImage;           // image given to defeated sprites
    private Image auxImageB;
    Image bannerImage;
    Image auraImage;
    private Image arrowLightImage;
    private byte[] tileFlags;
    private byte mapWidth;
    private byte mapHeight;
    private byte animFrame;
    Random random;                     // RNG
    private int cellIndex;
    int bitIndex;
    int toggleState;
    int cameraY;
    int entryX;
    int entryY;
    private int cooldown;
    private int bossReady;
    int cameraX;
    int blockingIndex;
    Vector projectiles;
    Vector exits;                      // Frame objects with tile coordinates
    Vector actors;                     // MapEntity objects
    Vector sprites;                    // SpriteObject objects
    Vector entities;                   // Sprite objects
    private Vector messages;
    private Vector activeEffects;

    final int updateWorld(PlayerState player, MusicPlayer music) {
        int result = 0;
        int centerX = player.posX;
        int centerY = player.posY;
        centerX += 12;
        centerY += 16;
        if (player.frameCounter > 0) {
            player.frameCounter--;
        }
        if (player.frameCounter < 0) {
            player.frameCounter = 0;
        }

        for (int idx = 0; idx < actors.size(); idx++) {
            MapEntity entity = (MapEntity) actors.elementAt(idx);
            // Overlap test between the entity's bottom-right corner and the player centre, within
            // a band 13 px wide and 16 px tall.
            if (entity.posX + entity.width <= centerX + 3
                && entity.posX + entity.width >= centerX - 10
                && entity.posY + entity.height <= centerY
                && entity.posY + entity.height >= centerY - 16) {
                // Outcome 1 removes the entity and reports 1. Outcome 2 keeps the entity and
                // reports 2. Both flag a collision on the canvas.
                int outcome = entity.interact(player, music, game, false);
                if (outcome == 1) {
                    actors.removeElementAt(idx);
                    result = 1;
                    game.collided = true;
                } else if (outcome == 2) {
                    result = 2;
                    game.collided = true;
                }
            }

            // countdown entity: when it runs out, it blasts the area around it
            if (entity.type == 4 && entity.animated) {
                // hitPoints counts down once per update. The tick that reaches exactly 0 arms a
                // 10-tick shake and requests track 4. Each later tick, while hitPoints is
                // negative, counts shakeMode down, and the blast fires when shakeMode reaches 0.
                entity.hitPoints--;
                if (entity.hitPoints <= 0) {
                    if (entity.hitPoints == 0) {
                        entity.shakeMode = 10;
                        music.trackRequest = 4;
                    } else {
                        entity.shakeMode--;
                        if (entity.shakeMode == 0) {
                            actors.removeElementAt(idx);
                            // The blast covers a 48 x 48 px square centred on the entity's
                            // top-left corner, ±24 px on each axis.
                            int blastX = entity.posX;
                            int blastY = entity.posY;
                            boolean collected = false;

                            for (int k = 0; k < entities.size(); k++) {
                                Sprite sprite = (Sprite) entities.elementAt(k);
                                if (sprite.posX <= blastX + 24
                                    && sprite.posX + sprite.width2 >= blastX - 24
                                    && sprite.posY <= blastY + 24
                                    && sprite.posY + sprite.height2 >= blastY - 24) {
                                    if (sprite.paused) {
                                        // The word index comes from cellIndex and the bit from
                                        // phaseTwo. For example, cellIndex 40 and phaseTwo 37 set
                                        // bit 5 of word 1.
                                        int word = cellIndex / 32;
                                        int bit = sprite.phaseTwo % 32;
                                        // bitIndex selects which player bitset records the
                                        // collected sprite. Only the values tested here set any
                                        // bit.
                                        if (bitIndex == 0) {
                                            player.slotBits[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 1) {
                                            player.slotLevels[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 3) {
                                            player.pearlCounts[word] |= 1 << bit;
                                            System.out.println("Curent worl set");
                                        }

                                        if (bitIndex == 4) {
                                            player.shellCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 5) {
                                            player.fishCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 6) {
                                            player.oreCounts[word] |= 1 << bit;
                                            System.out.println("Curent worl set");
                                        }

                                        if (bitIndex == 7) {
                                            player.woodCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 8) {
                                            player.herbCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 9) {
                                            player.meatCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 10) {
                                            player.hideCounts[word] |= 1 << bit;
                                        }

                                        if (bitIndex == 11) {
                                            player.scrapCounts[word] |= 1 << bit;
                                        }

                                        entities.removeElementAt(k);
                                        collected = true;
                                    }

                                    if (sprite.solid) {
                                        // Solid sprites of types 3, 4 and 15 are not removed at
                                        // once. They start charging with subFrame 6, and the
                                        // sprite loop below spawns their item once subFrame drops
                                        // below 0, seven updates later.
                                        if (sprite.type != 3 && sprite.type != 4 && sprite.type != 15) {
                                            entities.removeElementAt(k);
                                            spawnItem(sprite.posX, sprite.posY, player, sprite.level);
                                        } else if (!sprite.charging) {
                                            sprite.charging = true;
                                            sprite.subFrame = 6;
                                        }
                                    }
                                }
                            }

                            for (int k = 0; k < sprites.size(); k++) {
                                SpriteObject target = (SpriteObject) sprites.elementAt(k);
                                // Non-passable objects are skipped unless kind2 is 29. A kind2 29
                                // object in state 8 is moved to state 9 and takes no damage.
                                if (!target.passable) {
                                    if (target.kind2 != 29) {
                                        continue;
                                    }

                                    if (target.state == 8) {
                                        target.state = 9;
                                        target.phase = 0;
                                        continue;
                                    }
                                }

                                if (!target.finished
                                    && target.posX <= blastX + 24
                                    && target.posX + target.boundsW >= blastX - 24
                                    && target.posY <= blastY + 24
                                    && target.posY + target.boundsH >= blastY - 24
                                    && target.timer <= 0) {
                                    // Each blast costs 2 count. A surviving target gets timer 5,
                                    // and the timer <= 0 test above keeps it from being hit again
                                    // before that runs out.
                                    target.count -= 2;
                                    if (target.count <= 0) {
                                        target.altFrame = 0;
                                        target.finished = true;
                                        // A defeated target keeps its slot in sprites but is drawn
                                        // with deadImage from frame 0. The finished flag excludes
                                        // it from later hits and contact damage.
                                        target.spriteSheet = deadImage;
                                        target.frame = 0;
                                    } else {
                                        target.timer = 5;
                                        if (target.kind2 != 20) {
                                            // The knockback checks run in order and each one
                                            // overwrites both speeds. The vertical checks come
                                            // last, so a target that is offset on both axes is
                                            // pushed vertically.
                                            if (target.posX < blastX) {
                                                target.speedDown = -10;
                                                target.speedUp = 0;
                                            }

                                            if (target.posY > blastY) {
                                                target.speedUp = 10;
                                                target.speedDown = 0;
                                            }

                                            if (target.posX > blastX) {
                                                target.speedUp = 0;
                                                target.speedDown = 10;
                                            }

                                            if (target.posY < blastY) {
                                                target.speedUp = -10;
                                                target.speedDown = 0;
                                            }
                                        }
                                    }
                                }
                            }

                            if (collected) {
                                music.trackRequest = 7;
                            }
                        }
                    }
                }
            }
        }

        for (int idx = 0; idx < entities.size(); idx++) {
            Sprite sprite = (Sprite) entities.elementAt(idx);
            // Standing inside a sprite's box extended by its offsets, when speedY is 1, marks that
            // sprite as the canvas hotspot by index.
            if (sprite.posX <= centerX
                && sprite.posX + sprite.width2 + sprite.offsetX >= centerX
                && sprite.posY <= centerY
                && sprite.posY + sprite.height2 + sprite.offsetY >= centerY
                && sprite.speedY == 1) {
                game.hotspot = true;
                game.hotspotIndex = idx;
            } else if ((sprite.type == 3 || sprite.type == 4 || sprite.type == 15) && sprite.charging) {
                sprite.subFrame--;
                if (sprite.subFrame < 0) {
                    spawnItem(sprite.posX, sprite.posY, player, sprite.level);
                    entities.removeElementAt(idx);
                }
            }
        }

        for (int idx = 0; idx < sprites.size(); idx++) {
            SpriteObject enemy = (SpriteObject) sprites.elementAt(idx);
            if (!enemy.moving
                && !enemy.finished
                && enemy.posX <= centerX
                && enemy.posX + enemy.boundsW >= centerX
                && enemy.posY <= centerY
                && enemy.posY + enemy.boundsH >= centerY
                && player.frameCounter <= 0) {
                // Contact damage is layers / stepCount in integer division. stepCount must be
                // nonzero, or the division throws ArithmeticException. For example, layers 7 and
                // stepCount 2 cost 3 maxHp. The result is clamped at 0.
                player.maxHp -= enemy.layers / player.stepCount;
                if (player.maxHp < 0) {
                    player.maxHp = 0;
                }

                // knock the player back
                if (enemy.kind2 != 21) {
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
                // frameCounter 20 gives 20 updates of immunity to contact damage. The top of this
                // method counts it down and keeps it from going below 0.
                player.frameCounter = 20;
            }
        }

        return result;
    }

    /**
     * Returns the 1-based index of the first exit whose 16 px tile contains the point, or -1 if
     * none does. y is shifted up 32 px. Without the margin, the point is the sprite centre, offset
     * by +12 and +16.
     */
    final int findTileAt(int x, int y, boolean withMargin) {
        int checkX = x;
        int checkY = y - 32;
        if (!withMargin) {
            checkX += 12;
            checkY += 16;
        }

        if (withMargin) {
            for (int i = 0; i < exits.size(); i++) {
                Frame tile = (Frame) exits.elementAt(i);
                // Shifting binds looser than addition, so srcX + 1 << 4 is (srcX + 1) * 16. For
                // srcX 3 the tile spans 48..64 px, widened by the 4 px margin to 44..68.
                if ((tile.srcX << 4) - 4 <= checkX
                    && (tile.srcX + 1 << 4) + 4 >= checkX
                    && (tile.srcY << 4) - 4 <= checkY
                    && (tile.srcY + 1 << 4) + 4 >= checkY) {
                    return i + 1;
                }
            }
        } else {
            for (int i = 0; i < exits.size(); i++) {
                Frame tile = (Frame) exits.elementAt(i);
                if (tile.srcX << 4 <= checkX
                    && tile.srcX + 1 << 4 >= checkX
                    && tile.srcY << 4 <= checkY
                    && tile.srcY + 1 << 4 >= checkY) {
                    return i + 1;
                }
            }
        }

        return -1;
    }

    private void spawnItem(int x, int y, PlayerState player, int tier) {
        boolean cluster = false;
        // Math.abs of nextInt() % 4 yields 0..3, so one call in four drops nothing.
        if (Math.abs(random.nextInt() % 4) == 3) {
            return;
        }

        int itemType;
        switch (tier) {
            // Tier 1 gives type 0 or 3 with even odds.
            case 1:
                itemType = Math.abs(random.nextInt() % 2);
                if (itemType > 0) {
                    itemType = 3;
                }
                break;
            case 2:
                // Tier 2 gives types 0, 1, 3, 4 or 5, each with even odds, since a roll of 2
                // becomes 5.
                itemType = Math.abs(random.nextInt() % 5);
                if (itemType == 2) {
                    itemType = 5;
                }
                break;
            case 3:
                // Tier 3 maps 0 onto 1, so type 1 is twice as likely as types 2 to 5. One roll in
                // six adds the extra items.
                itemType = Math.abs(random.nextInt() % 6);
                if (itemType == 0) {
                    itemType = 1;
                }
                if (Math.abs(random.nextInt() % 6) == 2) {
                    cluster = true;
                }
                break;
            // Any tier other than 1 to 3 drops nothing.
            default:
                return;
        }

        if (itemType == 6) {
            return;
        }

        // Bag and rod items fall back to type 1 until the player has unlocked them.
        if (itemType == 4 && !player.bagUnlocked) {
            itemType = 1;
        }

        if (itemType == 5 && !player.rodUnlocked) {
            itemType = 1;
        }

        MapEntity item = new MapEntity(MusicPlayer.loadImage(itemType), itemType, x, y - 32, 0, player);
        actors.addElement(item);
        // A cluster drop adds four more copies, 16 px left, right, below and two rows below the
        // first item, giving five in all.
        if (cluster) {
            item = new MapEntity(MusicPlayer.loadImage(itemType), itemType, x - 16, y - 32, 0, player);
            actors.addElement(item);
            item = new MapEntity(MusicPlayer.loadImage(itemType), itemType, x + 16, y - 32, 0, player);
            actors.addElement(item);
            item = new MapEntity(MusicPlayer.loadImage(itemType), itemType, x, y - 16, 0, player);
            actors.addElement(item);
            item = new MapEntity(MusicPlayer.loadImage(itemType), itemType, x, y, 0, player);
            actors.addElement(item);
        }
    }
}
