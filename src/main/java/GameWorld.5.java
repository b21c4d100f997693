import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld {
    public GameCore core;
    Subsystem subsystem;
    Image image;
    int switchBit;
    int switchState;
    int mode;
    int stage;
    private int textScroll;
    int total;
    private int blinkTick;
    Vector projectiles;
    Vector objects;
    private byte[] tileMap;
    private byte mapWidth;
    private byte mapHeight;
    private int switchCooldown;
    Vector enemies;
    Vector fixtures;
    private Vector signTexts;
    Vector miscObjects;
    private Image deathImage;

    // Extends the player's hook line by one segment per call, or retracts it once it has stopped.
    final void updateHook(Player player) {
        // While spareCounter is non-zero the line is frozen. The line only moves while hasLine is
        // set: it grows while active is false and is reeled in once active is true.
        int hit = 0;
        if (player.spareCounter != 0) {
            return;
        } else {
            if (player.hasLine) {
                if (!player.active) {
                    Segment next = new Segment();
                    Segment last;
                    // The first segment starts at a hand offset that depends on facing. For
                    // example, facing 1 puts it at posX + 12, posY + 12. Later segments step 8
                    // pixels from the previous tip.
                    if (player.hookedSegments.size() == 0) {
                        last = new Segment();
                        if (player.facing == 0) {
                            last.x = player.posX + 8;
                            last.y = player.posY + 8;
                        }

                        if (player.facing == 1) {
                            last.x = player.posX + 12;
                            last.y = player.posY + 12;
                        }

                        if (player.facing == 2) {
                            last.x = player.posX + 8;
                            last.y = player.posY + 12;
                        }

                        if (player.facing == 3) {
                            last.x = player.posX + 12;
                            last.y = player.posY + 8;
                        }
                    } else {
                        last = (Segment)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                    }

                    if (player.facing == 0) {
                        next.y = last.y - 8;
                        next.x = last.x;
                    }

                    if (player.facing == 1) {
                        next.y = last.y;
                        next.x = last.x + 8;
                    }

                    if (player.facing == 2) {
                        next.y = last.y + 8;
                        next.x = last.x;
                    }

                    if (player.facing == 3) {
                        next.y = last.y;
                        next.x = last.x - 8;
                    }

                    // Any collision stops the growth. Result 2 sets unusedFlag, which makes the
                    // reel-in pull the player toward the anchor instead of retracting the line.
                    if ((hit = this.collideAt(next.x, next.y, player)) != 0) {
                        if (hit == 2) {
                            player.unusedFlag = true;
                        }

                        player.active = true;
                        return;
                    } else {
                        player.hookedSegments.addElement(next);
                        // The line is capped at 13 segments. When the cap is reached, the line
                        // switches to reel-in mode as if it had hit something.
                        if (player.hookedSegments.size() > 12) {
                            player.active = true;
                            return;
                        }
                    }
                } else {
                    if (player.hookedSegments.size() >= 1) {
                        Segment tip = (Segment)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                        // The tip is tested again every tick, so a pushed object keeps being
                        // dragged while the line retracts.
                        this.collideAt(tip.x, tip.y, player);
                        if (!player.unusedFlag) {
                            player.hookedSegments.removeElementAt(player.hookedSegments.size() - 1);
                        } else {
                            // When anchored, the player is moved to the oldest segment, minus a
                            // per-facing offset that roughly undoes the hand offset used at
                            // launch. That segment is then dropped, so the player climbs along the
                            // line one segment per call.
                            Segment first = (Segment)player.hookedSegments.elementAt(0);
                            player.posX = first.x;
                            player.posY = first.y;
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

                        if (player.hookedSegments.size() != 0) {
                            return;
                        }
                    }

                    // Once every segment is gone, all line state is reset so the next throw starts
                    // fresh.
                    player.hasLine = false;
                    player.hookedSegments.removeAllElements();
                    player.active = false;
                    player.spareCounter = 0;
                    player.unusedFlag = false;
                }
            }

        }
    }

    /**
     * Returns 0 when the point is clear, 1 when it is blocked (or something was pushed), and 2
     * when it reaches an anchor that the player can be pulled to. The result can move objects,
     * enemies and the line's tip as a side effect.
     */
    private int collideAt(int x, int y, Player player) {
        int result = 0;
        int px = x;
        int py = y;
        int stuff = 0;
        int w = 0;
        int h = 0;
        int dx = 0;
        int dy = 0;
        // The probe box is shifted 4 pixels ahead of the point in the facing direction. (dx, dy)
        // points the opposite way by one 8-pixel segment and is used to push things that are hit.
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

        // Tile row 0 starts at screen y = 32, so 32 is taken off before dividing by 16. For
        // example, a point at (40, 72) falls on column 2, row 2, so the index is 2 * mapWidth + 2.
        int tx = px >> 4;
        int tileIdx = (py - 32 >> 4) * mapWidth + tx;
        byte tileType;
        // Bit 0x40 of a tile marks it as solid.
        if (tileIdx <= mapWidth * mapHeight && tileIdx > 0 && ((tileType = tileMap[tileIdx]) & 64) == 64) {
            return 1;
        } else {
            int i;
            WorldObject obj;
            for(i = 0; i < objects.size(); ++i) {
                obj = (WorldObject)objects.elementAt(i);
                // Only objects with kind below 128 are pushed. The object box is twice its radius
                // on each side of posX/posY, and each overlapping object moves one segment back
                // along (dx, dy).
                if (obj.posX <= px + w && obj.posX + (obj.radiusX << 1) >= px && obj.posY <= py + h && obj.posY + (obj.radiusY << 1) >= py && obj.kind < 128) {
                    obj.posX += dx;
                    obj.posY += dy;
                    result = 1;
                }
            }

            Enemy enemy;
            for(i = 0; i < enemies.size(); ++i) {
                enemy = (Enemy)enemies.elementAt(i);
                if (enemy.active && !enemy.dead && enemy.posX <= px + w && enemy.posX + enemy.width >= px && enemy.posY <= py + h && enemy.posY + enemy.height >= py) {
                    // Enemy types 16 to 21 are never pushed. Touching one gives result 2 instead
                    // of 1, and a later enemy that is pushed can set the result back to 1.
                    if (enemy.type != 16 && enemy.type != 17 && enemy.type != 18 && enemy.type != 19 && enemy.type != 20 && enemy.type != 21) {
                        enemy.posX += dx;
                        enemy.posY += dy;
                        result = 1;
                    } else {
                        result = 2;
                    }
                }
            }

            Fixture fixture;
            for(i = 0; i < fixtures.size(); ++i) {
                fixture = (Fixture)fixtures.elementAt(i);
                if (fixture.x <= px + w && fixture.x + 16 >= px && fixture.y <= py + h && fixture.y + 16 >= py) {
                    // Fixture kind 20 gives result 2 and snaps the line's last segment to the
                    // fixture's near edge. When the line has no segments yet, the method returns 2
                    // at once.
                    if (fixture.kind == 20) {
                        result = 2;
                        if (player.hookedSegments.size() < 1) {
                            return 2;
                        }

                        Segment tip = (Segment)player.hookedSegments.elementAt(player.hookedSegments.size() - 1);
                        if (player.facing == 0) {
                            tip.y = fixture.y + 16;
                        }

                        if (player.facing == 1) {
                            tip.x = fixture.x - 16;
                        }

                        if (player.facing == 2) {
                            tip.y = fixture.y - 16;
                        }

                        if (player.facing == 3) {
                            tip.x = fixture.x + 20;
                        }
                    } else if (fixture.visible && fixture.solid) {
                        return 1;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Moves, bounces, returns and resolves hits for every live projectile, and draws each one.
     * Returns true if the player took damage or an object reacted to a shot this frame.
     */
    final boolean updateProjectiles(Graphics graphics, int x, int y, int width, int height, Player player, Stats stats) {
        boolean hitFlag = false;
        Projectile shot;
        int i;
        if (player.tick > 0) {
            --player.tick;
            if (player.tick < 0) {
                player.tick = 0;
            }
        }

        int tx;
        // Elements are removed while the loop index still advances, so the element after a removed
        // one is skipped until the next frame. Code after a removal that does not continue still
        // uses shot, which no longer sits at index i.
        for(i = 0; i < projectiles.size(); ++i) {
            shot = (Projectile)projectiles.elementAt(i);
            byte tileType;
            // The field spans x 0..256 and y 32..240. Shots of kind 2 and 8 come back instead of
            // vanishing. A hostile one is dropped, and its owner is freed to fire again.
            if (shot.x > 256) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((Enemy)enemies.elementAt(shot.ownerIndex)).projectileOut = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            if (shot.x < 0) {
                // On the left edge, kind 0 is also dropped (when not hostile) rather than
                // returned.
                if (shot.kind != 2 && shot.kind != 8 && shot.kind != 0) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((Enemy)enemies.elementAt(shot.ownerIndex)).projectileOut = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            if (shot.y > 240) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((Enemy)enemies.elementAt(shot.ownerIndex)).projectileOut = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            if (shot.y < 32) {
                if (shot.kind != 2 && shot.kind != 8) {
                    projectiles.removeElementAt(i);
                    continue;
                }

                if (shot.hostile) {
                    ((Enemy)enemies.elementAt(shot.ownerIndex)).projectileOut = false;
                    projectiles.removeElementAt(i);
                    continue;
                }

                shot.returning = true;
            }

            tx = 0;
            tx = shot.x >> 4;
            int tileIdx = (shot.y - 32 >> 4) * this.mapWidth + tx;
            // On a solid tile, kinds 3, 5, 0 and 11 pass through. Kinds 2 and 8 bounce back once.
            // All other kinds are removed.
            if (tileIdx <= this.mapWidth * this.mapHeight && tileIdx > 0 && ((tileType = this.tileMap[tileIdx]) & 0x40) == 64) {
                if (shot.kind != 2 && shot.kind != 8) {
                    if (shot.kind != 3 && shot.kind != 5 && shot.kind != 0 && shot.kind != 11) {
                        projectiles.removeElementAt(i);
                    }
                } else if (!shot.returning) {
                    shot.dx = -shot.dx;
                    shot.dy = -shot.dy;
                    shot.returning = true;
                }
            }

            // A returning shot steers one pixel per axis toward the centre of its thrower,
            // measured from the shot's point at +5, and is removed on touch. Catching a friendly
            // shot clears player.paused.
            if (shot.returning) {
                if (shot.hostile) {
                    try {
                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posX <= shot.x + 5 && ((Enemy)enemies.elementAt(shot.ownerIndex)).posX + 16 >= shot.x + 5 && ((Enemy)enemies.elementAt(shot.ownerIndex)).posY <= shot.y + 5 && ((Enemy)enemies.elementAt(shot.ownerIndex)).posY + 16 >= shot.y + 5) {
                            projectiles.removeElementAt(i);
                            ((Enemy)enemies.elementAt(shot.ownerIndex)).projectileOut = false;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posX + 8 > shot.x + 5) {
                            shot.dx = 1;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posY + 8 > shot.y + 5) {
                            shot.dy = 1;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posX + 8 < shot.x + 5) {
                            shot.dx = -1;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posY + 8 < shot.y + 5) {
                            shot.dy = -1;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posX + 8 == shot.x + 5) {
                            shot.dx = 0;
                        }

                        if (((Enemy)enemies.elementAt(shot.ownerIndex)).posY + 8 == shot.y + 5) {
                            shot.dy = 0;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        projectiles.removeElementAt(i);
                    }
                } else {
                    if (player.posX - 1 <= shot.x + 5 && player.posX + 16 >= shot.x + 5 && player.posY - 1 <= shot.y + 5 && player.posY + 24 >= shot.y + 5) {
                        player.paused = false;
                        projectiles.removeElementAt(i);
                    }

                    if (player.posX + 8 > shot.x + 5) {
                        shot.dx = 1;
                    }

                    if (player.posY + 8 > shot.y + 5) {
                        shot.dy = 1;
                    }

                    if (player.posX + 8 < shot.x + 5) {
                        shot.dx = -1;
                    }

                    if (player.posY + 8 < shot.y + 5) {
                        shot.dy = -1;
                    }

                    if (player.posX + 8 == shot.x + 5) {
                        shot.dx = 0;
                    }

                    if (player.posY + 8 == shot.y + 5) {
                        shot.dy = 0;
                    }
                }
            }

            shot.draw(graphics, x, y, width, height);
            if (shot.hostile) {
                if (player.posX + 20 >= shot.x && player.posX + 4 <= shot.x + shot.width && player.posY + player.tileSize >= shot.y && player.posY <= shot.y + shot.height) {
                    if (player.shielded) {
                        // The shield blocks only a shot coming head-on, with the shot's direction
                        // opposite the player's facing. Kind 5 is reflected back as a friendly
                        // shot with doubled damage. Other kinds are absorbed.
                        if (shot.direction == 0 && player.facing == 2) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.dx = -shot.dx;
                                shot.dy = -shot.dy;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.direction == 1 && player.facing == 3) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.dx = -shot.dx;
                                shot.dy = -shot.dy;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.direction == 2 && player.facing == 0) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.dx = -shot.dx;
                                shot.dy = -shot.dy;
                                shot.damage <<= 1;
                            }
                            continue;
                        }

                        if (shot.direction == 3 && player.facing == 1) {
                            if (shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            } else {
                                shot.hostile = false;
                                shot.damage <<= 1;
                                shot.dx = -shot.dx;
                                shot.dy = -shot.dy;
                            }
                            continue;
                        }
                    }

                    // While the player is carrying an item, a kind 7 shot is bounced back as
                    // friendly with one more point of damage, and no damage is taken.
                    if (player.carryingItem && shot.kind == 7) {
                        shot.hostile = false;
                        ++shot.damage;
                        shot.dx = -shot.dx;
                        shot.dy = -shot.dy;
                    } else if (player.frameCounter <= 0) {
                        player.frameCounter = 20;
                        player.maxHp -= shot.damage / player.stepCount + 1;
                        if (player.maxHp < 0) {
                            player.maxHp = 0;
                        }

                        // A kind 7 shot that hits the player sets the timer of every type 23 enemy
                        // in state 5 to 60.
                        if (shot.kind == 7) {
                            for(tx = 0; tx < enemies.size(); ++tx) {
                                Enemy enemy = (Enemy)enemies.elementAt(tx);
                                if (enemy.type == 23 && enemy.state == 5) {
                                    enemy.timer = 60;
                                }
                            }
                        }

                        if (shot.kind != 2) {
                            projectiles.removeElementAt(i);
                        } else if (!shot.returning) {
                            shot.dx = -shot.dx;
                            shot.dy = -shot.dy;
                            shot.returning = true;
                        }

                        hitFlag = true;
                    }
                }
            } else {
                for(tx = 0; tx < enemies.size(); ++tx) {
                    Enemy enemy = (Enemy)enemies.elementAt(tx);
                    // Types 22, 23, 24 and 38 can be hit even when they are not active. Dead
                    // enemies are never hit.
                    if ((enemy.active || enemy.type == 22 || enemy.type == 23 || enemy.type == 24 || enemy.type == 38) && !enemy.dead && enemy.posX + enemy.width >= shot.x && enemy.posX <= shot.x + shot.width && enemy.posY + enemy.height >= shot.y && enemy.posY <= shot.y + shot.height) {
                        if (enemy.hitCooldown <= 0) {
                            // Types 30 and 31 hit by kind 8 are put into state 4. The shot bounces
                            // back without doing damage.
                            if ((enemy.type == 30 || enemy.type == 31) && shot.kind == 8) {
                                enemy.state = 4;
                                enemy.timer = 0;
                                if (!shot.returning && !enemy.dead) {
                                    shot.dx = -shot.dx;
                                    shot.dy = -shot.dy;
                                    shot.returning = true;
                                }
                                continue;
                            }

                            // Type 24 takes hits only from kinds 11 and 7, and not while in states
                            // 20, 3 or 6. Every third hit resets the count and moves it to state
                            // 20.
                            if (enemy.type == 24) {
                                if (shot.kind != 11 && shot.kind != 7 || enemy.state == 20 || enemy.state == 3 || enemy.state == 6) {
                                    continue;
                                }

                                ++enemy.hitCount;
                                projectiles.removeElementAt(i);
                                enemy.hitCooldown = 10;
                                if (enemy.hitCount == 3) {
                                    enemy.hitCount = 0;
                                    enemy.state = 20;
                                    enemy.hitCooldown = 0;
                                }
                                continue;
                            }

                            if (enemy.type == 38) {
                                // Type 38 is hurt only by kind 3, only inside the x band 16..32
                                // past its left edge, and only when its state is above 0. A hit
                                // that does not kill it resets it to state 0.
                                if (shot.kind == 3 && shot.x > enemy.posX + 16 && shot.x < enemy.posX + 32 && enemy.state > 0) {
                                    enemy.health--;
                                    if (enemy.health <= 0) {
                                        enemy.frame = 0;
                                        enemy.dead = true;
                                        enemy.sprite = this.deathImage;
                                        enemy.animStep = 0;
                                    } else {
                                        enemy.state = 0;
                                        enemy.hitCooldown = 10;
                                    }
                                }
                                continue;
                            }

                            if (enemy.type == 23) {
                                // Type 23 in state 5 sends a kind 7 shot back at the player about
                                // half the time, making it hostile with one more point of damage.
                                // Otherwise it swallows the shot and moves to state 7.
                                if (shot.kind == 7 && enemy.state == 5) {
                                    Random random = new Random();
                                    if (Math.abs(random.nextInt() % 2) != 1) {
                                        enemy.state = 6;
                                        shot.hostile = true;
                                        ++shot.damage;
                                        shot.dx = -shot.dx;
                                        shot.dy = -shot.dy;
                                    } else {
                                        enemy.state = 7;
                                        projectiles.removeElementAt(i);
                                    }
                                }
                                continue;
                            }

                            // Type 10 loses exactly one health, and only to kind 3, whatever the
                            // shot's damage.
                            if (enemy.type == 10) {
                                if (shot.kind == 3) {
                                    --enemy.health;
                                }
                            } else {
                                if (enemy.type == 17 || enemy.type == 38) {
                                    continue;
                                }
                                enemy.health -= shot.damage;
                            }

                            if (enemy.health <= 0) {
                                enemy.frame = 0;
                                enemy.dead = true;
                                enemy.sprite = this.deathImage;
                                enemy.animStep = 0;
                            } else {
                                enemy.hitCooldown = 10;
                            }
                        }

                        // After striking an enemy, kinds 3 and 5 keep flying. Kinds 2 and 8 bounce
                        // back once unless the enemy just died. All others are removed.
                        if (shot.kind != 2 && shot.kind != 8) {
                            if (shot.kind != 3 && shot.kind != 5) {
                                projectiles.removeElementAt(i);
                            }
                        } else if (!shot.returning && !enemy.dead) {
                            shot.dx = -shot.dx;
                            shot.dy = -shot.dy;
                            shot.returning = true;
                        }
                    }
                }

                for(tx = 0; tx < objects.size(); ++tx) {
                    WorldObject obj = (WorldObject)objects.elementAt(tx);
                    // Only objects with kind below 100 react, and only when interact returns 1.
                    // The object is then removed and the core is flagged as changed.
                    if (obj.posX <= shot.x + 10 && obj.posX + 5 >= shot.x && obj.posY <= shot.y + 10 && obj.posY + 5 >= shot.y && obj.kind < 100 && obj.interact(player, stats, core, false) == 1) {
                        objects.removeElementAt(tx);
                        hitFlag = true;
                        core.changed = true;
                    }
                }

                if (shot.kind == 3 || shot.kind == 8) {
                    for(tx = 0; tx < fixtures.size(); ++tx) {
                        Fixture fixture = (Fixture)fixtures.elementAt(tx);
                        if (fixture.x <= shot.x + 10 && fixture.x + 5 >= shot.x && fixture.y <= shot.y + 10 && fixture.y + 5 >= shot.y) {
                            if (fixture.kind == 60) {
                                fixture.triggered = true;
                            }

                            // A switch toggles its bit in the player's mask, then waits out a cooldown.
                            if (fixture.kind == 30 && shot.kind == 8 && this.switchCooldown == 0) {
                                ++this.switchState;
                                if (this.switchState > 1) {
                                    this.switchState = 0;
                                }

                                if (this.switchState == 0) {
                                    player.turnCount &= ~(1 << this.switchBit);
                                }

                                if (this.switchState == 1) {
                                    player.turnCount |= 1 << this.switchBit;
                                }

                                fixture.state = this.switchState;
                                this.switchCooldown = 15;
                            }
                        }
                    }
                }
            }
        }

        return hitFlag;
    }

    /**
     * Draws the message of the given sign fixture while its messageTime is positive. The box is
     * limited to 256x208, and up to 7 lines are shown, scrolling by one pixel per call when the
     * text is longer. It always returns true.
     */
    final boolean drawSign(int fixtureIndex, Graphics graphics, int width, int height) {
        Fixture fixture = (Fixture)fixtures.elementAt(fixtureIndex);
        int boxWidth = width;
        int boxHeight = height;
        if (width > 256) {
            boxWidth = 256;
        }

        if (height > 208) {
            boxHeight = 208;
        }

        if (fixture.messageTime > 0) {
            String text = (String)this.signTexts.elementAt(fixture.messageIndex);
            ++this.blinkTick;
            Vector lines = new Vector();
            int lineLength = 0;
            int spare = 0;
            String rest = text;
            Font font = graphics.getFont();

            // Wrap the text into lines that fit inside the box.
            int size;
            for(size = 0; size < text.length(); ++size) {
                // A line is cut once its width exceeds the box width minus 32, so each line may
                // contain one character that overshoots that width. Cuts happen at characters, not
                // words.
                if (font.substringWidth(rest, 0, lineLength) > boxWidth - 32) {
                    lines.addElement(rest.substring(0, lineLength));
                    rest = rest.substring(lineLength);
                    lineLength = 0;
                }

                ++lineLength;
            }

            // The trailing space gives the last line at least one character of width.
            lines.addElement(rest.substring(0, lineLength) + " ");
            if ((size = lines.size()) > 7) {
                ++this.textScroll;
                size = 7;
                // textScroll counts pixels. Scrolling stops once the remaining lines, counted from
                // the top line shown, would be fewer than 7.
                if (lines.size() - this.textScroll / font.getHeight() < 7) {
                    --this.textScroll;
                }
            }

            int textHeight = font.getHeight() * size;
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.setColor(0);
            graphics.setClip(0, 0, boxWidth, boxHeight);
            // The box is centred vertically on (boxHeight / 3) * 2 - 16. For example, height 208
            // gives a centre of 122.
            graphics.fillRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
            graphics.setColor(16777215);
            graphics.drawRect(10, (boxHeight / 3 << 1) - 48 + 32 - textHeight / 2, boxWidth - 20, textHeight + 10);
            graphics.setColor(11184810);
            graphics.drawRect(11, (boxHeight / 3 << 1) - 47 + 32 - textHeight / 2, boxWidth - 22, textHeight + 8);
            graphics.setColor(16777215);
            graphics.translate(15, (boxHeight / 3 << 1) - 44 + 32 - textHeight / 2);
            // When scrolled, the text is offset by one line plus the part-line remainder so that
            // lines move smoothly.
            if (this.textScroll > 0) {
                graphics.translate(0, font.getHeight());
                graphics.translate(0, -(this.textScroll % font.getHeight()));
            }

            int line = this.textScroll / font.getHeight();
            int shown = 0;

            boolean showMarker;
            for(showMarker = true; line < lines.size(); ++line) {
                graphics.drawString((String)lines.elementAt(line), 0, 0, 20);
                graphics.translate(0, font.getHeight());
                ++shown;
                if (shown > 7) {
                    showMarker = false;
                    break;
                }
            }

            // The marker blinks, shown for 4 ticks out of every 8. It is hidden when the line loop
            // stopped early at its cap of 8 lines.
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
     * Shows core.messages[messageIndex] in the same scrolling box as drawSign, and shares
     * textScroll and blinkTick with it. It always returns true.
     */
    final boolean drawMessage(Graphics graphics, int width, int height, int messageIndex) {
        String text = this.core.messages[messageIndex];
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
        int spare = 0;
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
            graphics.drawString((String)lines.elementAt(line), 0, 0, 20);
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

}
