import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameWorld {

    int toggleState;
    private byte mapWidth, mapHeight;
    public GameCanvas game;
    int entryX;
    int entryY;
    int cameraX;
    int cameraY;
    int blockingIndex;

    Vector actors; // ActorMapEntity
    Vector sprites; // Sprite
    Vector particles;
    Vector exits;
    Vector entities; // MapObject
    Vector projectiles; // ObstacleSprite
    private Vector messages;
    private Vector activeEffects;

    private Image tileSheet;
    ImageCache imageBank;
    private byte[] tileFlags;
    private int boss;

    private int frameCounter;
    private int tickCount;

    int bitIndex;

    private int blinkTimer;
    private byte animFrame;
    private int cellIndex;

    private Image aux_img_b;
    private Image cache_b;
    Image deadImage;
    private Image overlayImage;
    Image hudImage;
    private Image frameImage;

    Random random;

    final void updateSprites(PlayerState hero) {

        int nextX;
        int nextY;

        for (int idx = 0; idx < sprites.size(); idx++) {
            Sprite s = (Sprite) sprites.elementAt(idx);

            int player_x = hero.posX;
            int player_y = hero.posY;

            nextX = 0;
            nextY = 0;

            // Any sprite with a running timer or extra ticks drifts by (speedUp, speedDown) first,
            // before its own behaviour runs. extra is counted down and floored at 0. Kinds 0x10,
            // 0x14 and 0x25 are never moved by this drift even when the path is open.
            if (s.timer > 0 || s.extra > 0) {
                s.extra--;
                if (s.extra < 0)
                    s.extra = 0;
                if (canMove(s.posX + s.speedUp, s.posY + s.speedDown, s.variant, s.kind2, 0) == true
                        && s.kind2 != 0x10 && s.kind2 != 0x14 && s.kind2 != 0x25) {
                    s.posX += s.speedUp;
                    s.posY += s.speedDown;
                }
            }

            switch (s.kind2) {
                case 21:

                    // Case 21 runs a timed cycle driven by cooldown, with one increment per tick.
                    // It stays hidden and follows the hero 20 px left and 90 px above until
                    // cooldown 50. It is shown from 50 to 60, and shifts down 37 px at 70. At 75
                    // it shifts right 20 px, and at 80 it returns to state 0 with cooldown reset.
                    if (s.state == 0) {
                        s.posX = hero.posX - 20;
                        s.posY = hero.posY - 90;
                        s.boundsW = 55;
                        s.boundsH = 90;
                        s.radiusX = 25;
                        s.radiusY = 45;
                        s.passable = false;
                        s.moving = true;
                        s.visible = false;

                        if (s.cooldown == 50)
                            s.state = 1;

                    }

                    if (s.state == 1) {
                        s.passable = true;
                        s.moving = false;
                        s.visible = true;
                        s.boundsW = 55;
                        s.boundsH = 90;
                        s.radiusX = 25;
                        s.radiusY = 45;

                        if (s.cooldown == 50 + 10)
                            s.state = 2;
                    }

                    if (s.state == 2) {
                        s.passable = true;
                        s.moving = false;
                        s.visible = true;

                        // The state 2 resize runs once on the exact tick cooldown hits 70. The box
                        // becomes 68 by 60 with half-sizes 34 by 30.
                        if (s.cooldown == 50 + 10 + 10) {
                            s.posY += 37;
                            s.boundsW = 68;
                            s.boundsH = 60;
                            s.radiusX = 34;
                            s.radiusY = 30;
                        }
                        if (s.cooldown == 50 + 10 + 10 + 5) {
                            s.posX += 20;
                            s.boundsW = 68;
                            s.boundsH = 80;
                            s.radiusX = 34;
                            s.radiusY = 30;
                        }
                        if (s.cooldown == 50 + 10 + 10 + 10) {
                            s.state = 0;
                            s.cooldown = 0;
                        }

                    }

                    // This check runs after the state blocks and overrides their visibility.
                    // Without boots, or while in state 0, the sprite is always hidden and
                    // impassable.
                    if (hero.hasBoots == true && s.state != 0) {
                        s.visible = true;
                        s.passable = true;
                    } else {
                        s.visible = false;
                        s.passable = false;
                    }

                    s.cooldown++;
                    break;

                case 24:

                    // Case 24 waits 11 ticks in state 0 before rising. The "> +10" test is simply
                    // greater than 10.
                    if (s.state == 0) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +10) {
                            s.state = 1;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 1) {
                        s.passable = false;
                        s.cooldown++;
                        // The sprite climbs 4 px per tick until posY is 50 or less, keeping
                        // cooldown at 0 meanwhile. Only once it is up does cooldown accumulate
                        // toward the attack choice.
                        if (s.posY > 50) {
                            s.posY -= 4;
                            s.cooldown = 0;
                        } else {

                            // Horizontal tracking aims at 256 minus the hero's x, which mirrors
                            // the hero across a 256-wide field. For example, with the hero at 60
                            // the target is 196.
                            if (s.posX < 256 - hero.posX) {
                                s.posX += 4;
                            }
                            if (s.posX > 256 - hero.posX) {
                                s.posX -= 4;
                            }
                        }

                        if (s.cooldown > 20) {

                            Random random = new Random();

                            // The result is always 0, 1 or 2. The level field picks between two
                            // sets of three attacks: levels above 20 use states 2, 3 and 4, and
                            // the rest use 5, 6 and 7.
                            int number = Math.abs(random.nextInt(Math.abs((int) System.currentTimeMillis()))) % 3;
                            if (s.level > 20) {
                                if (number == 0) {
                                    s.state = 2;
                                    s.cooldown = 0;
                                    s.velocityY = 4;
                                    // The horizontal step is sized so the dive reaches the hero's
                                    // column as it reaches the hero's row. For example, a gap of
                                    // 99 across and 40 down at velocityY 4 gives (100)/(41/4) =
                                    // 100/10 = 10 px per tick.
                                    s.velocityX = (hero.posX - s.posX + 1)
                                            / ((hero.posY - s.posY + 1) / s.velocityY);
                                    // accelX and accelY carry the exact dive position. posX and
                                    // posY receive a truncated copy every tick.
                                    s.accelX = s.posX;
                                    s.accelY = s.posY;
                                }
                                if (number == 1) {
                                    s.state = 3;
                                    s.cooldown = 0;
                                }

                                if (number == 2) {
                                    s.state = 4;
                                    s.cooldown = 0;
                                }
                            } else {

                                if (number == 0) {
                                    s.state = 5;
                                    s.cooldown = 0;
                                    s.velocityY = 5;
                                    s.velocityX = (hero.posX - s.posX + 1)
                                            / ((hero.posY - s.posY + 1) / s.velocityY);
                                    s.accelX = s.posX;
                                    s.accelY = s.posY;
                                }
                                if (number == 1) {
                                    s.state = 6;
                                    s.cooldown = 0;

                                }
                                if (number == 2) {
                                    s.state = 7;
                                    s.cooldown = 0;
                                }

                            }
                            // This break leaves the switch once a new attack is chosen. None of
                            // the later state blocks in this case run on the same tick.
                            break;
                        }

                    }
                    if (s.state == 2 || s.state == 5) {
                        s.passable = false;
                        s.accelX += s.velocityX;
                        s.accelY += s.velocityY;
                        s.posX = (int) s.accelX;
                        s.posY = (int) s.accelY;
                        // A dive ends back in state 1 when it passes y 150 or leaves the 20 to 220
                        // column band.
                        if (s.posY > 150) {
                            s.state = 1;
                            s.cooldown = 0;
                        }
                        if (s.posX > 220) {
                            s.state = 1;
                            s.cooldown = 0;
                        }
                        if (s.posX < 20) {
                            s.state = 1;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 3) {
                        s.passable = false;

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
                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 1;
                            s.cooldown = 0;
                        }
                    }
                    if (s.state == 4) {
                        s.passable = false;

                        s.cooldown++;

                        // The single shot fires on the fifth tick of state 4, starting 16 px right
                        // and 32 px below posX/posY, after which the sprite returns to hovering.
                        if (s.cooldown == 5) {
                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 0, 1);
                            bp.posX = s.posX + 16;
                            bp.posY = s.posY + 16 + 16;
                            bp.visible = true;
                            projectiles.addElement(bp);

                            s.state = 1;
                            s.cooldown = 0;

                        }
                    }

                    if (s.state == 6) {
                        s.passable = false;

                        // Tracking aims 16 px left of and 45 px above the hero, at 4 px per tick
                        // for 21 ticks, before the state 8/9/10 sequence.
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

                        s.cooldown++;
                        if (s.cooldown > 20) {

                            s.state = 8;
                            s.cooldown = 0;
                        }
                    }
                    if (s.state == 7) {
                        s.passable = false;
                        s.cooldown++;

                        // On the fifth tick of state 7 three shots fire together with horizontal
                        // directions 0, 1 and -1. The last one starts at the same x as the first,
                        // because -16 + 16 cancels.
                        if (s.cooldown == 5) {
                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 0, 1);
                            bp.posX = s.posX + 16;
                            bp.posY = s.posY + 16 + 16;
                            bp.visible = true;
                            projectiles.addElement(bp);

                            ObstacleSprite bp2 = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, 1, 1);
                            bp2.posX = s.posX + 16 + 16;
                            bp2.posY = s.posY + 16 + 16;
                            bp2.visible = true;
                            projectiles.addElement(bp2);

                            ObstacleSprite bp3 = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, -1, 1);
                            bp3.posX = s.posX - 16 + 16;
                            bp3.posY = s.posY + 16 + 16;
                            bp3.visible = true;
                            projectiles.addElement(bp3);

                            s.state = 1;
                            s.cooldown = 0;

                        }
                    }

                    if (s.state == 8) {
                        s.passable = false;
                        s.cooldown++;

                        if (s.cooldown == 8) {
                            s.state = 9;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 9) {
                        s.passable = false;
                        s.cooldown++;

                        // Sates 9 and 10 enlarge boundsH to 64 for 8 ticks in total. It drops back
                        // to 48 on returning to state 1.
                        s.boundsH = 64;

                        if (s.cooldown == 3) {
                            s.state = 10;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 10) {
                        s.passable = false;
                        s.cooldown++;
                        s.boundsH = 64;
                        if (s.cooldown == 5) {
                            s.state = 1;
                            s.cooldown = 0;

                            s.boundsH = 48;
                        }
                    }

                    if (s.state == 20) {
                        s.passable = true;
                        s.cooldown++;

                        // Direction 3 skips the rest of the 70-tick wait and goes straight to
                        // state 21.
                        if (s.direction == 3)
                            s.state = 21;

                        if (s.cooldown == 70) {
                            s.state = 21;
                            s.cooldown = 0;

                        }
                    }

                    if (s.state == 21) {
                        s.passable = false;
                        s.cooldown++;

                        if (s.cooldown == 5) {
                            // On the fifth tick of state 21, every kind-134 sprite gets an object
                            // of kind 36 placed 24 px above it and is put into state 1. Up to nine
                            // more appear at random spots inside x 50..249 and y 50..149. Elements
                            // added here are also visited by the outer loop later on this same
                            // tick.
                            for (int i = 0; i < sprites.size(); i++) {
                                Sprite s2 = (Sprite) sprites.elementAt(i);
                                if (s2.kind2 == 134) {
                                    Sprite vase = new Sprite(imageBank.getMapImage(36), s2.posX, s2.posY - 24,
                                            (byte) 1, 36);
                                    sprites.addElement(vase);
                                    s2.state = 1;

                                }
                            }
                            // The remainder is taken before abs, so number is 0..9 and zero extra
                            // objects is possible.
                            int number = Math.abs(s.random.nextInt() % 10);
                            for (int i = 0; i < number; i++) {
                                int x = Math.abs(s.random.nextInt() % 200);
                                int y = Math.abs(s.random.nextInt() % 100);
                                Sprite vase = new Sprite(imageBank.getMapImage(36), x + 50, y + 50, (byte) 1, 36);
                                sprites.addElement(vase);
                            }

                        }

                        if (s.cooldown == 30) {
                            s.state = 1;
                            s.cooldown = 0;
                            s.direction = 0;

                        }

                    }

                    break;

                case 30:
                case 31:
                    // In state 0, kinds 30 and 31 stand still and face the hero horizontally.
                    // Every 25 ticks they fire an aimed shot. The shot always moves along the
                    // longer axis, and adds the shorter axis only when that offset exceeds 50 px.
                    if (s.state == 0) {

                        s.blocking = true;
                        s.moving = false;
                        s.passable = true;

                        s.step = 4;
                        int dx, dy;
                        if (hero.posX < s.posX)
                            s.variant = 3;
                        else
                            s.variant = 1;

                        s.cooldown++;

                        dx = hero.posX - s.posX;
                        dy = hero.posY - s.posY;

                        if (s.cooldown == 25) {
                            if (s.kind2 == 30) {

                                ObstacleSprite bp = new ObstacleSprite(
                                        imageBank.getProjectileImage(9), 1, -1, 0);
                                bp.posX = s.posX + 4;
                                bp.posY = s.posY + 4;
                                bp.kind3 = 9;

                                bp.velocityY = 0;
                                bp.velocityX = 0;
                                if (Math.abs(dx) < Math.abs(dy)) {
                                    if (dy > 0)
                                        bp.velocityY = 1;
                                    else
                                        bp.velocityY = -1;

                                    if (Math.abs(dx) > 50) {
                                        if (dx > 0)
                                            bp.velocityX = 1;
                                        else
                                            bp.velocityX = -1;
                                    }
                                } else {
                                    if (dx > 0)
                                        bp.velocityX = 1;
                                    else
                                        bp.velocityX = -1;

                                    if (Math.abs(dy) > 50) {
                                        if (dy > 0)
                                            bp.velocityY = 1;
                                        else
                                            bp.velocityY = -1;
                                    }

                                }
                                bp.visible = true;
                                projectiles.addElement(bp);

                            }
                            if (s.kind2 == 31) {

                                ObstacleSprite bp = new ObstacleSprite(
                                        imageBank.getProjectileImage(10), 1, -1, 0);
                                bp.posX = s.posX + 4;
                                bp.posY = s.posY + 4;
                                bp.kind3 = 10;
                                bp.velocityY = 0;
                                bp.velocityX = 0;
                                if (Math.abs(dx) < Math.abs(dy)) {
                                    if (dy > 0)
                                        bp.velocityY = 1;
                                    else
                                        bp.velocityY = -1;

                                    if (Math.abs(dx) > 50) {
                                        if (dx > 0)
                                            bp.velocityX = 1;
                                        else
                                            bp.velocityX = -1;
                                    }
                                } else {
                                    if (dx > 0)
                                        bp.velocityX = 1;
                                    else
                                        bp.velocityX = -1;

                                    if (Math.abs(dy) > 50) {
                                        if (dy > 0)
                                            bp.velocityY = 1;
                                        else
                                            bp.velocityY = -1;
                                    }

                                }
                                bp.visible = true;
                                projectiles.addElement(bp);
                            }

                            s.cooldown = 0;
                        }

                        // Getting within a Manhattan distance of 50 switches to state 1 on the
                        // same tick.
                        if (Math.abs(dx) + Math.abs(dy) < 50) {
                            s.state = 1;
                            s.cooldown = 0;
                        }

                    }
                    if (s.state == 1) {
                        // State 1 ends after a random number of ticks, because cooldown gains 0 to
                        // 4 per tick until it passes 200.
                        s.cooldown += Math.abs(s.random.nextInt() % 5);

                        s.blocking = false;

                        if (s.cooldown > 200) {
                            s.state = 0;
                            s.cooldown = 0;
                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        // 1024 is 32 squared, so this fires when the hero is within 32 px.
                        if (dx * dx + dy * dy < 1024) {
                            int count = 0;
                            // These checks run in sequence, so each variant is flipped and then
                            // flipped back. For example, 0 becomes 2 and the next check returns it
                            // to 0. For any variant from 0 to 3 exactly two steps fire, the
                            // variant ends unchanged, and count reaches 2, so state 2 is always
                            // entered.
                            if (s.variant == 0) {
                                s.variant = 2;
                                count++;
                            }
                            if (s.variant == 1) {
                                s.variant = 3;
                                count++;
                            }
                            if (s.variant == 2) {
                                s.variant = 0;
                                count++;
                            }
                            if (s.variant == 3) {
                                s.variant = 1;
                                count++;
                            }

                            if (count > 1) {
                                s.state = 2;
                                s.cooldown = 0;
                            }

                            // spin sets the turning direction that the blocked-path branch at the
                            // end uses for kinds 30 and 31.
                            s.spin = -s.spin;
                        }

                    }

                    if (s.state == 2) {
                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.state = 3;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 3) {
                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 0;
                            s.cooldown = 0;
                        }
                        // State 3 makes the sprite move fast with step 10 for 51 ticks, then go
                        // back to shooting in state 0.
                        s.step = 10;
                        s.moving = true;

                        s.blocking = false;
                        s.passable = false;
                    }

                    if (s.state == 4) {
                        s.blocking = true;

                        s.cooldown++;

                        if (s.cooldown > 50) {
                            s.state = 2;
                            s.cooldown = 0;
                        }
                    }

                    break;

                case 32:
                    if (s.state == 0) {

                        s.step = 10;
                        s.moving = true;
                        s.blocking = false;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 1;
                            s.cooldown = 0;
                        }

                    }
                    if (s.state == 1) {
                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.state = 2;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 12) {
                            s.state = 3;
                            s.cooldown = 0;
                        }
                    }
                    if (s.state == 3) {
                        s.step = 1;
                        s.moving = false;
                        s.blocking = false;
                        s.passable = true;

                        // cooldown gains 1 to 3 per tick, so the open phase lasts roughly 67 to
                        // 200 ticks.
                        s.cooldown += Math.abs(s.random.nextInt() % 3) + 1;
                        if (s.cooldown > 200) {
                            s.state = 4;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 4) {

                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 12) {
                            s.state = 0;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    break;
                case 33:
                    if (s.state == 0) {

                        s.step = 10;
                        s.moving = true;
                        s.blocking = false;
                        s.passable = false;

                        s.cooldown += Math.abs(s.random.nextInt() % 3) + 1;
                        if (s.cooldown > 150) {
                            s.state = 1;
                            s.cooldown = 0;
                        }

                    }
                    if (s.state == 1) {
                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 2;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.state = 3;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    if (s.state == 3) {

                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;

                        if (s.cooldown == 5) {

                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(1), 1, -1, 0);
                            bp.posX = s.posX + 4;
                            bp.posY = s.posY + 4;
                            // The shot heads diagonally toward the hero's quadrant. Ties count as
                            // below and right.
                            if (hero.posY < s.posY)
                                bp.velocityY = -1;
                            else
                                bp.velocityY = 1;
                            if (hero.posX < s.posX)
                                bp.velocityX = -1;
                            else
                                bp.velocityX = 1;
                            bp.visible = true;
                            projectiles.addElement(bp);
                        }

                        if (s.cooldown > 20) {
                            s.state = 4;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }

                    if (s.state == 4) {

                        s.step = 1;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 10) {
                            s.state = 0;
                            s.cooldown = 0;
                            s.frame = 0;
                        }
                    }
                    break;

                case 36:
                    // drop down until the landing row is reached
                    if (s.state == 0) {
                        // Falls 4 px a tick and snaps exactly onto landingY, so an overshoot never
                        // leaves it below that row.
                        s.posY += 4;
                        s.moving = true;
                        if (s.posY >= s.landingY) {
                            s.posY = s.landingY;
                            s.state = 1;
                            s.cooldown = 0;
                            s.moving = false;
                        }
                    }
                    break;

                // State 0 is only an entry point and jumps straight to state 2 on the same tick.
                case 29:
                    if (s.state == 0) {
                        s.state = 2;
                    }
                    if (s.state == 1) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.state = 2;
                            s.cooldown = 0;
                        }
                    }
                    if (s.state == 2) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 4;
                            // State 4 starts with cooldown at 5, so it lasts 20 ticks rather than
                            // 25.
                            s.cooldown = 5;
                        }
                    }

                    if (s.state == 4) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 24) {
                            s.state = 5;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 5) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 7;
                            s.cooldown = 0;
                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;
                        // When the hero is further off horizontally, the sprite turns sideways
                        // only if it sits more than 32 px above the hero. Otherwise it faces up
                        // with variant 0.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (s.posY < hero.posY - 32) {
                                if (s.posX < hero.posX)
                                    s.variant = 1;
                                if (s.posX > hero.posX)
                                    s.variant = 3;
                            }

                        } else {

                            s.variant = 0;

                        }

                        // Only positive remainders can equal 1, so a shot fires on about one tick
                        // in thirty.
                        if (s.random.nextInt() % 15 == 1) {

                            int inc_x = 0;

                            if (Math.abs(dx) > 30) {

                                if (dx > 0)
                                    inc_x = 1;
                                else
                                    inc_x = -1;
                            }
                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(0), 0, inc_x, 1);
                            // The shot's x is posX plus inc_x*16 plus 30, minus the sum of
                            // positions[0..5]. For example, positions all 3 with inc_x 0 gives
                            // posX + 12.
                            bp.posX = s.posX + inc_x * 16 + 5 - s.positions[5] + 5 - s.positions[4] + 5 - s.positions[3]
                                    + 5 - s.positions[2] + 5 - s.positions[1] + 5 - s.positions[0];
                            // Shots spawn 44 px above posY.
                            bp.posY = s.posY + 16 - 60;
                            bp.visible = true;
                            bp.frameCount = 3;
                            projectiles.addElement(bp);

                        }

                    }

                    if (s.state == 6) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        // State 6 counts down from the 24 it is given on entry, then returns to
                        // state 0.
                        s.cooldown--;
                        if (s.cooldown < 0) {
                            s.state = 0;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 7) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;

                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 6;
                            s.cooldown = 24;
                        }

                    }

                    if (s.state == 8) {
                        s.cooldown++;
                        if (s.cooldown > 160) {
                            s.state = 6;
                            s.cooldown = 24;
                            // When state 8 ends while the hero is locked, the hero's hits are
                            // reset to 0.
                            if (hero.locked == true)
                                hero.hits = 0;

                        }
                    }

                    if (s.state == 9) {
                        s.cooldown++;
                        if (s.cooldown > 32) {
                            s.state = 10;
                            s.cooldown = 0;
                            // Leaving state 9 puts the hero at (110, 130), sets the hero's
                            // frameCounter to 10 and clears the lock.
                            hero.posX = 110;
                            hero.posY = 130;
                            hero.frameCounter = 10;
                            hero.locked = false;
                        }
                    }

                    if (s.state == 10) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 6;
                            s.cooldown = 24;
                            s.step = 0;
                            s.moving = true;
                            s.blocking = true;
                            s.passable = false;
                        }
                    }

                    break;
                case 20: {
                    // A fresh Random is seeded from the product of the position and another
                    // unseeded draw, so the sequence differs on every tick.
                    Random random = new Random();
                    random.setSeed(s.posX * s.posY + random.nextInt());
                    random.nextInt();

                    Slot child = null;

                    s.segments.elementAt(s.segments.size() - 1);
                    // The loop runs from the last index down to 1, so element 0 is never moved by
                    // this code. The last element is the free-moving head, and every other element
                    // is pulled toward it.
                    for (int i = s.segments.size() - 1; i > 0; i--) {

                        child = (Slot) s.segments.elementAt(i);

                        if (i == s.segments.size() - 1) {
                            // The head of the segments chain advances only on Y by speedUp. X is
                            // clamped but never stepped here. Any clamp on either axis reverses
                            // speedUp, so the head bounces inside a 96 px box around (posX,
                            // homeY).
                            child.startY += s.speedUp;
                            if (child.startX < s.posX - 48) {
                                child.startX = s.posX - 48;
                                s.speedUp = -s.speedUp;
                            }
                            if (child.startX > s.posX + 48) {
                                child.startX = s.posX + 48;
                                s.speedUp = -s.speedUp;
                            }

                            if (child.startY < s.homeY - 48) {
                                child.startY = s.homeY - 48;
                                s.speedUp = -s.speedUp;
                            }

                            if (child.startY > s.homeY + 48) {
                                child.startY = s.homeY + 48;
                                s.speedUp = -s.speedUp;
                            }

                            s.segments.setElementAt(child, i);
                        } else {

                            Slot parent = (Slot) s.segments.elementAt(i + 1);
                            Slot end = (Slot) s.segments.elementAt(s.segments.size() - 1);
                            // Each inner link takes its parent's position plus a quarter of the
                            // offset from the head to the anchor. For example, with posX 100, head
                            // startX 140 and parent startX 140, the child lands at 140 +
                            // (100-140)/4 = 130.
                            child.startX = parent.startX + (s.posX - end.startX) / 4;
                            child.startY = parent.startY + (s.homeY - end.startY) / 4;
                            s.segments.setElementAt(child, i);

                        }
                    }

                    s.tails.elementAt(s.tails.size() - 1);
                    for (int i = s.tails.size() - 1; i > 0; i--) {

                        child = (Slot) s.tails.elementAt(i);

                        if (i == s.tails.size() - 1) {
                            // The tails chain mirrors the segments chain but uses speedDown, so
                            // the two heads can bounce independently.
                            child.startY += s.speedDown;
                            if (child.startX < s.posX - 48) {
                                child.startX = s.posX - 48;
                                s.speedDown = -s.speedDown;
                            }
                            if (child.startX > s.posX + 48) {
                                child.startX = s.posX + 48;
                                s.speedDown = -s.speedDown;
                            }

                            if (child.startY < s.homeY - 48) {
                                child.startY = s.homeY - 48;
                                s.speedDown = -s.speedDown;
                            }

                            if (child.startY > s.homeY + 48) {
                                child.startY = s.homeY + 48;
                                s.speedDown = -s.speedDown;
                            }

                            s.tails.setElementAt(child, i);
                        } else {

                            Slot parent = (Slot) s.tails.elementAt(i + 1);
                            Slot end = (Slot) s.tails.elementAt(s.tails.size() - 1);
                            child.startX = parent.startX + (s.posX - end.startX) / 4;
                            child.startY = parent.startY + (s.homeY - end.startY) / 4;
                            s.tails.setElementAt(child, i);

                        }
                    }

                    Slot head = (Slot) s.segments.elementAt(s.segments.size() - 1);

                    // nextInt() % 30 equals 1 only for positive values, which is about one tick in
                    // sixty. The tail check below takes the absolute value and matches ±5, which
                    // is about one in thirty.
                    if (random.nextInt() % 30 == 1) {

                        ObstacleSprite bp = new ObstacleSprite(
                                imageBank.getProjectileImage(6), 6, -1, 0);
                        bp.posX = head.startX;
                        bp.posY = head.startY;
                        // Setting spanX to -10 on the firing link marks that link as having just
                        // shot.
                        head.spanX = -10;

                        bp.visible = true;
                        projectiles.addElement(bp);

                    }

                    Slot tail_head = (Slot) s.tails.elementAt(s.tails.size() - 1);

                    if (Math.abs(random.nextInt() % 30) == 5) {

                        ObstacleSprite bp = new ObstacleSprite(
                                imageBank.getProjectileImage(6), 6, -1, 0);
                        bp.posX = tail_head.startX;
                        bp.posY = tail_head.startY;
                        tail_head.spanX = -10;

                        bp.visible = true;
                        projectiles.addElement(bp);

                    }

                    break;
                }

                case 19:

                    if (s.state == 0) {
                        s.cooldown++;
                        // Case 19 wanders for cooldownLimit ticks, turns to face the hero for 15
                        // ticks, then holds for 50 ticks. It fires once at tick 15 of that hold,
                        // in the direction it faces.
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 1;
                            s.cooldown = 0;
                            s.cooldownLimit = 15;
                        }
                        s.step = 4;
                        s.moving = true;
                        s.blocking = false;

                    } else if (s.state == 1) {
                        s.cooldown++;
                        s.moving = false;
                        s.blocking = true;
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 2;
                            s.cooldown = 0;
                            s.cooldownLimit = 50;
                        }
                        s.step = 0;
                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx < 0) {
                                s.variant = 3;
                                // This break leaves the whole switch, not just the if. Nothing
                                // else in this case runs afterwards, and the common movement code
                                // still does.
                                break;
                            }
                            s.variant = 1;
                        } else {
                            if (dy < 0) {
                                s.variant = 0;
                                break;
                            } else {
                                s.variant = 2;
                                break;
                            }

                        }

                    } else if (s.state == 2) {
                        s.cooldown++;
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 0;
                            s.cooldown = 0;

                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());

                            // Java's % keeps the sign, so the new limit ranges from -49 to 149 and
                            // the variant from -3 to 3. A non-positive limit ends state 0 on its
                            // first tick.
                            s.cooldownLimit = (random.nextInt() % 100) + 50;
                            s.variant = (byte) (random.nextInt() % 4);

                        }

                        if (s.cooldown == 15) {
                            int inc_x = 0;
                            int inc_y = 0;

                            if (s.variant == 0)
                                inc_y = -1;
                            if (s.variant == 1)
                                inc_x = 1;
                            if (s.variant == 2)
                                inc_y = 1;
                            if (s.variant == 3)
                                inc_x = -1;

                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(5), 5, inc_x, inc_y);
                            // The shot starts one 16 px tile ahead of the sprite in the facing
                            // direction.
                            bp.posX = s.posX + inc_x * 16;
                            bp.posY = s.posY + inc_y * 16;
                            bp.visible = true;
                            projectiles.addElement(bp);

                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;

                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (dx < 0) {
                                s.variant = 3;
                                break;
                            }
                            s.variant = 1;
                        } else {
                            if (dy < 0)
                                s.variant = 0;
                            else
                                s.variant = 2;
                        }

                    }

                    break;

                case 22:

                    if (s.state == 0) {
                        s.cooldown++;
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 1;
                            s.cooldown = 0;
                            s.cooldownLimit = 15;
                            // direction counts completed attack cycles. Every fourth one goes to
                            // state 3 instead of 1.
                            s.direction++;
                            if (s.direction == 4) {
                                s.direction = 0;
                                s.state = 3;
                            }
                        }
                        s.step = 10;
                        s.moving = true;
                        s.blocking = false;

                    } else if (s.state == 1) {
                        s.cooldown++;
                        s.moving = false;
                        s.blocking = true;
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 2;
                            s.cooldown = 0;
                            s.cooldownLimit = 50;
                        }
                        s.step = 0;
                        int dx = hero.posX - s.posX;

                        if (dx < 0)
                            s.variant = 3;
                        else
                            s.variant = 1;

                    } else if (s.state == 2) {
                        s.cooldown++;
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        if (s.cooldown > s.cooldownLimit) {
                            s.state = 0;
                            s.cooldown = 0;

                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());

                            s.cooldownLimit = (random.nextInt() % 100) + 50;
                            s.variant = (byte) (random.nextInt() % 4);

                        }

                        if (s.cooldown == 15) {
                            int inc_x = 0;
                            int inc_y = 0;

                            if (s.variant == 0)
                                inc_y = -1;
                            if (s.variant == 1)
                                inc_x = 1;
                            if (s.variant == 2)
                                inc_y = 1;
                            if (s.variant == 3)
                                inc_x = -1;

                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(5), 5, inc_x, inc_y);
                            bp.posX = s.posX + inc_x * 16;
                            bp.posY = s.posY + inc_y * 16 + 16;
                            bp.visible = true;
                            projectiles.addElement(bp);

                        }

                        int dx = hero.posX - s.posX;

                        if (dx < 0)
                            s.variant = 3;
                        else
                            s.variant = 1;

                    } else if (s.state == 3) {
                        s.cooldown++;
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        // The summon state pins the sprite to (128, 90) and adds one kind-19
                        // sprite at cooldown 20, 30 and 40. They are stacked 16 px apart to its
                        // right.
                        s.posX = 128;
                        s.posY = 90;
                        s.variant = 1;

                        if (s.cooldown == 20) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            Sprite minion = new Sprite(imageBank.getMapImage(19), s.posX + 16, s.posY - 16,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        if (s.cooldown == 30) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            Sprite minion = new Sprite(imageBank.getMapImage(19), s.posX + 16, s.posY,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        if (s.cooldown == 40) {
                            Random random = new Random();
                            random.setSeed(s.posX * s.posY + random.nextInt());
                            Sprite minion = new Sprite(imageBank.getMapImage(19), s.posX + 16, s.posY + 16,
                                    (byte) 1, 19);
                            sprites.addElement(minion);
                        }
                        if (s.cooldown == 60) {
                            s.state = 0;
                            s.cooldown = 0;
                        }
                    }

                    break;

                case 26:

                    if (s.state == 0) {

                        // Case 26 starts a dash on about one tick in twenty. This uses the world's
                        // shared random, not the sprite's own.
                        int number = Math.abs(random.nextInt() % 20);
                        if (number == 0)
                            s.state = 2;
                        s.cooldown = 0;
                        s.step = 0;
                    }

                    if (s.state == 1) {
                        s.cooldown++;
                        s.step = 2;

                        // Both checks run in order. From cooldown 20 the step drops to 1, and at
                        // 30 the sprite goes idle.
                        if (s.cooldown >= 30) {
                            s.state = 0;
                        }
                        if (s.cooldown >= 20) {
                            s.step = 1;
                        }
                    }
                    if (s.state == 2) {
                        s.cooldown++;
                        s.step = 4;

                        if (s.cooldown > 10) {
                            s.state = 1;
                            s.cooldown = 0;
                        }

                        // number is 0..9. Values 0 to 3 face the hero, 4 and 5 pick a random
                        // facing, and 6 to 9 keep the current one.
                        int number = Math.abs(random.nextInt() % 10);
                        if (number <= 3) {
                            int dx = hero.posX - s.posX;
                            int dy = hero.posY - s.posY;

                            if (Math.abs(dx) >= Math.abs(dy)) {
                                if (hero.posX > s.posX)
                                    s.variant = 1;
                                if (hero.posX < s.posX)
                                    s.variant = 3;
                            } else {
                                if (hero.posY > s.posY)
                                    s.variant = 2;
                                if (hero.posY < s.posY)
                                    s.variant = 0;
                            }

                        } else if (number < 6) {
                            s.variant = (byte) Math.abs(random.nextInt() % 4);
                        }

                    }

                    break;

                case 8:

                    Slot slot = new Slot();
                    slot.startX = s.posX;
                    slot.startY = s.posY;

                    // The newest position goes on the end and the oldest is dropped. Index 0 is
                    // always the oldest recorded position.
                    s.chain.addElement(slot);
                    s.chain.removeElementAt(0);
                    for (int i = 0; i < s.segments.size(); i++) {
                        slot = (Slot) s.segments.elementAt(i);
                        // Slot i copies the chain entry i*5, so consecutive segments trail each
                        // other by five recorded positions. The chain must hold at least
                        // 5*(segments-1)+1 entries. The add/remove pair keeps its length fixed, so
                        // it never grows.
                        Slot tail = (Slot) s.chain.elementAt(i * 5);
                        slot.startX = tail.startX;
                        slot.startY = tail.startY;

                        s.segments.setElementAt(slot, i);
                    }

                    break;
                case 133:

                    slot = new Slot();
                    slot.startX = hero.posX;
                    slot.startY = hero.posY;
                    slot.spanX = hero.facing;
                    // One hero sample is stored per tick, with spanX holding the hero's facing.
                    // Once more than 30 are buffered, the follower replays the sample from 30
                    // ticks earlier.
                    s.segments.addElement(slot);

                    if (s.segments.size() > 30) {
                        Slot head = (Slot) s.segments.firstElement();
                        if (s.posX == head.startX && s.posY == slot.startY) {
                            s.frame = 0;
                        }

                        // When the oldest sample matches the hero's current spot, the hero has
                        // stood still for the whole buffer. The follower then stops 8 px away on
                        // the side set by its variant instead of overlapping the hero.
                        if (head.startX == hero.posX && head.startY == hero.posY) {
                            if (s.variant == 0) {
                                s.posX = head.startX;
                                s.posY = head.startY + 8;
                                s.frame = 0;
                            }
                            if (s.variant == 1) {
                                s.posX = head.startX - 8;
                                s.posY = head.startY;
                                s.frame = 0;
                            }
                            if (s.variant == 2) {
                                s.posX = head.startX;
                                s.posY = head.startY - 8;
                                s.frame = 0;
                            }
                            if (s.variant == 3) {
                                s.posX = head.startX + 8;
                                s.posY = head.startY;
                                s.frame = 0;
                            }
                        } else {
                            s.posX = head.startX;
                            s.posY = head.startY;
                            // The facing recorded with the sample becomes the follower's variant,
                            // so it faces where the hero faced at that moment.
                            s.variant = (byte) head.spanX;
                        }

                        // Dropping the oldest sample after use holds the buffer at 30 entries once
                        // it is full.
                        s.segments.removeElementAt(0);

                    }

                    break;

                case 134:

                    if (s.state == 0) {
                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.cooldown = 0;

                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(11), 11, -1, 0);
                            // These shots are created invisible with ticks at 0.
                            bp.posX = s.posX + 4;
                            bp.posY = s.posY + 4;
                            if (s.variant == 1) {
                                bp.velocityY = -1;
                                bp.velocityX = -1;
                            } else {
                                bp.velocityY = -1;
                                bp.velocityX = 1;
                            }
                            bp.ticks = 0;
                            bp.visible = false;
                            projectiles.addElement(bp);
                        }
                    }

                    if (s.state == 1) {
                        s.cooldown = 0;
                        s.state = 2;
                    }

                    if (s.state == 2) {
                        s.cooldown++;
                        // The walk lasts 74 ticks at 2 px each, which is 148 px. The turn at the
                        // end sends the next walk back the other way.
                        if (s.cooldown < 75) {
                            if (s.variant == 1)
                                s.posX -= 2;
                            else
                                s.posX += 2;
                        } else {
                            s.state = 0;
                            s.cooldown = 0;
                            // turn around after the walk
                            if (s.variant == 1)
                                s.variant = 3;
                            else
                                s.variant = 1;
                        }
                    }

                    break;
                case 23:
                    if (s.state == 10) {
                        s.passable = false;
                        s.posX += 5;
                        // The slide stops past x 200 on the right or below 20 on the left, and the
                        // sprite then faces back across.
                        if (s.posX > 200) {
                            s.state = 0;

                            s.variant = 3;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 11) {
                        s.passable = false;
                        s.posX -= 5;
                        if (s.posX < 20) {
                            s.state = 0;

                            s.variant = 1;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 0) {
                        s.passable = false;
                        s.cooldown++;

                        if (s.variant == 1) {
                            if (hero.posX > 60) {
                                // While the hero is away from its side, the sprite mirrors the
                                // hero vertically as 176 minus the hero's y. For example, a hero
                                // at y 100 puts it at 76.
                                s.posY = 176 - hero.posY;
                            } else {
                                // Once the hero reaches its side, it charges in state 1 if the
                                // hero is within 50 px vertically. Otherwise it slides across in
                                // state 10 or 11.
                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.cooldown = 0;
                                } else {
                                    s.state = 10;
                                }
                            }
                        }
                        if (s.variant == 3) {
                            if (hero.posX < 170) {
                                s.posY = 176 - hero.posY;
                            } else {
                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.cooldown = 0;
                                } else {
                                    s.state = 11;
                                }
                            }
                        }

                        if (s.cooldown == 50) {
                            s.state = 3;
                            s.cooldown = 0;
                        }

                    }

                    if (s.state == 1) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +10) {
                            s.cooldown = 0;
                            s.state = 2;
                        }
                    }

                    if (s.state == 2) {
                        s.passable = false;
                        s.layers = 12;
                        s.cooldown++;

                        if (s.cooldown == 1) {
                            if (s.variant == 3) {
                                // On the first tick of the lunge, a sprite facing left is shifted
                                // 30 px left to fit the wider 60 by 64 box.
                                s.posX -= 30;
                            }
                        }
                        s.boundsW = 60;
                        s.boundsH = 64;
                        if (s.cooldown >= 10) {
                            s.layers = 4;
                            s.cooldown = 0;

                            if (s.variant == 3) {
                                if (s.cooldown == 10) {
                                    s.posX += 30;
                                }
                            }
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
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +10) {
                            s.cooldown = 0;
                            s.state = 4;
                        }
                    }
                    if (s.state == 4) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +10) {
                            s.state = 5;
                            s.cooldown = 0;
                        }
                        // The shot fires on the second tick of state 4, toward the facing side.
                        if (s.cooldown == 2) {
                            s.passable = false;
                            int inc_x = 0;
                            if (s.variant == 1)
                                inc_x = 1;
                            if (s.variant == 3)
                                inc_x = -1;

                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(7), 7, inc_x, 0);
                            bp.posX = s.posX + inc_x * 16;
                            bp.posY = s.posY + 16;
                            bp.visible = true;
                            projectiles.addElement(bp);

                        }
                    }
                    if (s.state == 5) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +70) {
                            s.cooldown = 0;

                            Random random = new Random();
                            // After 71 ticks in state 5, one of three follow-ups is chosen at
                            // random: another shot, a lunge, or a slide toward the hero.
                            int number = Math.abs(random.nextInt()) % 3;
                            if (number == 0) {
                                s.state = 4;
                            }
                            if (number == 1) {
                                s.state = 2;
                            }
                            if (number == 2) {
                                if (hero.posX > s.posX) {
                                    s.state = 10;
                                } else {
                                    s.state = 11;
                                }

                            }
                        }

                        if (s.variant == 1) {
                            // The side checks run after the random choice and can override it on
                            // the same tick.
                            if (hero.posX <= 60) {

                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.cooldown = 0;
                                } else {
                                    s.state = 10;
                                }
                            }
                        }
                        if (s.variant == 3) {
                            if (hero.posX >= 170) {

                                if (s.posY + 50 > hero.posY && s.posY - 50 < hero.posY) {
                                    s.state = 1;
                                    s.cooldown = 0;
                                } else {
                                    s.state = 11;
                                }

                            }
                        }

                    }

                    if (s.state == 6) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > +10) {
                            s.cooldown = 0;
                            s.state = 5;
                        }
                    }

                    if (s.state == 7) {
                        s.passable = true;

                        s.cooldown++;
                        if (s.cooldown > +50) {
                            s.cooldown = 0;
                            s.state = 8;
                            s.passable = false;
                        }
                    }

                    if (s.state == 8) {
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > 0 + 10) {
                            s.cooldown = 0;
                            s.state = 0;

                        }
                    }

                    break;

                case 28:

                    if (s.state == 0) {

                        s.step = 10;
                        s.moving = true;
                        s.blocking = false;
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 1;
                            s.cooldown = 0;

                        }

                    }

                    if (s.state == 1) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.state = 2;
                            s.cooldown = 0;

                        }
                    }
                    if (s.state == 2) {

                        s.step = 0;
                        s.moving = true;
                        s.blocking = true;
                        s.passable = false;
                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 0;
                            s.cooldown = 0;

                        }
                    }

                    if (s.state == 3) {
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;
                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 0;
                            s.cooldown = 0;

                        }

                    }

                    if (s.state == 4) {
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;
                        s.cooldown++;
                        if (s.cooldown > 24) {
                            s.state = 5;
                            s.cooldown = 0;

                        }
                    }

                    if (s.state == 5) {
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;
                        s.cooldown++;
                        if (s.cooldown > 100) {
                            s.state = 6;
                            s.cooldown = 24;

                        }

                        int dx = hero.posX - s.posX;
                        int dy = hero.posY - s.posY;
                        if (Math.abs(dx) > Math.abs(dy)) {
                            if (s.posY < hero.posY - 32) {
                                if (s.posX < hero.posX)
                                    s.variant = 1;
                                if (s.posX > hero.posX)
                                    s.variant = 3;
                            }

                        } else {

                            s.variant = 0;

                        }

                        if (s.random.nextInt() % 10 == 1) {

                            int inc_x = 0;

                            if (Math.abs(dx) > 30) {

                                if (dx > 0)
                                    inc_x = 1;
                                else
                                    inc_x = -1;
                            }
                            ObstacleSprite bp = new ObstacleSprite(
                                    imageBank.getProjectileImage(0), 0, inc_x, 1);
                            bp.posX = s.posX + inc_x * 16 + 5 - s.positions[5] + 5 - s.positions[4] + 5 - s.positions[3]
                                    + 5 - s.positions[2] + 5 - s.positions[1] + 5 - s.positions[0];
                            bp.posY = s.posY + 16 - 60;
                            bp.visible = true;

                            projectiles.addElement(bp);

                        }
                    }

                    if (s.state == 6) {
                        s.step = 0;
                        s.moving = false;
                        s.blocking = true;
                        s.passable = true;
                        s.cooldown--;
                        if (s.cooldown < 0) {
                            s.state = 0;
                            s.cooldown = 0;

                        }
                    }
                    break;

                case 38:

                    if (s.state == 0 || s.state == 1) {

                        s.blocking = true;
                        s.passable = false;
                        s.moving = false;
                        if (s.variant == 2 || s.variant == 3)
                            s.variant = 0;
                        if (s.variant == 0) {
                            // Movement happens only on odd frames, so it covers 2 px every other
                            // frame. The sprite patrols between x 80 and 130.
                            if (s.frame % 2 == 1)
                                s.posX += 2;
                        } else {
                            if (s.frame % 2 == 1)
                                s.posX -= 2;
                        }

                        if (s.posX < 80) {
                            s.variant = 0;
                        }
                        if (s.posX > 130) {
                            s.variant = 1;
                        }

                        s.cooldown++;
                        s.moving = false;
                        s.blocking = true;
                        // State 0 waits once before state 1, and state 1 waits again before
                        // attacking in state 2.
                        if (s.state == 0) {
                            if (s.cooldown > 50) {
                                s.state = 1;
                                s.cooldown = 0;

                            }
                        } else {
                            if (s.cooldown > 50) {
                                s.cooldown = 0;
                                s.state = 2;

                            }
                        }
                    }

                    if (s.state == 2) {

                        // With cooldown counting from 0, volleys fire at 1, 10, 19 and so on. That
                        // gives six volleys of three shots each before the state ends, and each
                        // volley fans out with horizontal directions 1, 0 and -1.
                        if (s.cooldown % 9 == 1) {
                            for (int i = 0; i < 3; i++) {

                                ObstacleSprite bp = new ObstacleSprite(
                                        imageBank.getProjectileImage(1), 1, -1, 0);
                                bp.posX = s.posX + 24;
                                bp.posY = s.posY + 12;

                                bp.velocityY = 1;
                                bp.velocityX = 1 - i;
                                bp.visible = true;
                                projectiles.addElement(bp);

                            }

                        }

                        s.cooldown++;
                        if (s.cooldown > 50) {
                            s.state = 1;
                            s.cooldown = 0;

                        }
                    }

                    break;

                case 27:

                    s.step = 1;
                    if (s.variant == 0) {
                        if (s.posX > hero.posX && s.posX < hero.posX + 32 && s.posY - hero.posY - 32 > -50)
                            s.step = 3;
                    }
                    if (s.variant == 1) {
                        if (s.posY > hero.posY - 32 && s.posY < hero.posY && s.posX - hero.posX < 50)
                            s.step = 3;
                    }
                    if (s.variant == 2) {
                        if (s.posX > hero.posX && s.posX < hero.posX + 32 && s.posY - hero.posY - 32 < 50)
                            s.step = 3;
                    }
                    if (s.variant == 3) {
                        if (s.posY > hero.posY - 32 && s.posY < hero.posY && s.posX - hero.posX > -50)
                            s.step = 3;
                    }

                    break;

                case 135:

                    if (s.state > 0) {
                        s.cooldown++;
                        if (s.cooldown == 20) {
                            s.state = 2;
                        }
                        if (s.cooldown == 50) {
                            s.state = 3;

                        }
                        if (s.cooldown == 70) {
                            s.state = 0;

                        }

                    } else {

                        if (s.random.nextInt() % 100 == 67) {
                            s.state = 1;
                            s.cooldown = 0;
                        }

                    }

                    break;
                case 37:

                    // d_x and d_y compare centres, using offsets 8/12 for the hero and 16 for this
                    // sprite.
                    int d_x = hero.posX + 8 - (s.posX + 16);
                    int d_y = hero.posY + 12 - (s.posY + 16);

                    if (s.state == 0) {

                        s.blocking = true;

                        if (s.variant == 2 || s.variant == 3)
                            s.variant = 0;
                        if (s.variant == 0)
                            s.posX++;
                        else
                            s.posX--;

                        if (s.posX < 50)
                            s.variant = 0;
                        if (s.posX > 200)
                            s.variant = 1;

                        s.cooldown++;
                        s.moving = false;
                        s.blocking = true;
                        if (s.cooldown > 50) {
                            s.cooldown = 0;
                            int randNum = s.random.nextInt();
                            // Odd values leave a remainder of 1 or -1, so negative odd numbers
                            // also take the else branch.
                            if (randNum % 2 == 0)
                                s.state = 1;
                            else
                                s.state = 2;
                        }
                    }

                    if (s.state == 1) {

                        s.cooldown++;
                        s.step = 1;

                        if (s.cooldown % 9 == 1) {
                            for (int i = 0; i < 3; i++) {

                                ObstacleSprite bp = new ObstacleSprite(
                                        imageBank.getProjectileImage(1), 1, -1, 0);
                                bp.posX = s.posX + 14;
                                bp.posY = s.posY + 16;

                                bp.velocityY = 1;
                                bp.velocityX = 1 - i;
                                bp.visible = true;
                                projectiles.addElement(bp);

                            }

                        }

                        if (s.cooldown > 20) {
                            s.cooldown = 0;
                            int randNum = s.random.nextInt();
                            if (randNum % 2 == 0)
                                s.state = 0;
                            else
                                s.state = 2;
                        }
                    }

                    if (s.state == 2) {

                        s.cooldown++;
                        s.step = 1;

                        if (s.cooldown > 10) {
                            s.state = 4;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 4) {

                        s.cooldown++;
                        s.step = 1;

                        if (s.cooldown > 10) {
                            s.state = 5;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 5) {

                        s.cooldown++;
                        s.moving = true;
                        s.passable = false;
                        s.step = 2;

                        if (s.cooldown < 80) {

                            // For 79 ticks the sprite creeps toward the hero one pixel per axis.
                            // Within the 16 px dead zone both opposing checks fire and cancel out.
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

                        // The slam at cooldown 101 shakes the screen for 10 ticks. It adds 4 hits
                        // if the centres are within a Manhattan distance of 80.
                        if (s.cooldown > 100) {
                            s.state = 6;
                            s.cooldown = 0;
                            game.shakeTimer = 10;
                            s.blocking = true;
                            s.moving = false;
                            s.passable = true;
                            if (Math.abs(d_x) + Math.abs(d_y) < 80) {
                                hero.hits += 4;
                                hero.frameCounter = 10;
                            }
                        }
                    }

                    if (s.state == 6) {

                        s.step = 1;
                        s.cooldown++;
                        if (s.cooldown > 10) {
                            s.state = 8;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 7) {

                        s.cooldown++;
                        if (s.cooldown > 10) {
                            s.state = 0;
                            s.cooldown = 0;
                        }
                    }

                    if (s.state == 8) {

                        int goal_x = 128;
                        int goal_y = 50;

                        // The vertical checks run last and override the horizontal facing, except
                        // on the exact row y 50.
                        if (goal_x > s.posX)
                            s.variant = 1;
                        if (goal_x < s.posX)
                            s.variant = 3;

                        if (goal_y > s.posY)
                            s.variant = 2;
                        if (goal_y < s.posY)
                            s.variant = 0;

                        // State 8 moves 5 px per step toward (128, 50) for 21 ticks, then resumes
                        // patrolling.
                        s.step = 5;
                        s.blocking = false;
                        s.cooldown++;
                        if (s.cooldown > 20) {
                            s.step = 1;
                            s.state = 0;
                        }
                    }

                    break;

                case 11:

                    if (s.state == 0) {
                        // Case 11 wakes in a 48 px box, snaps to facing the hero in a 24 px box,
                        // and goes back to sleep once the hero leaves the 48 px range on either
                        // axis.
                        if (hero.posX > s.posX - 48 && hero.posX < s.posX + 48 && hero.posY > s.posY - 48
                                && hero.posY < s.posY + 48)
                            s.state = 1;
                    } else if (s.state == 1) {
                        if (hero.posX > s.posX - 24 && hero.posX < s.posX + 24) {
                            if (hero.posY > s.posY - 24 && hero.posY < s.posY + 24) {
                                s.state = 3;
                                s.blocking = false;
                                if (hero.posX > s.posX)
                                    s.variant = 1;
                                if (hero.posX < s.posX)
                                    s.variant = 3;
                                if (hero.posY > s.posY)
                                    s.variant = 2;
                                if (hero.posY < s.posY)
                                    s.variant = 0;
                            } else if (!(hero.posY > s.posY - 48 && hero.posY < s.posY + 48)) {
                                s.state = 0;
                            }
                        } else if (!(hero.posX > s.posX - 48 && hero.posX < s.posX + 48)) {
                            s.state = 0;
                        }
                    } else if (s.state == 3) {
                        // Vertical checks come last, so the up/down facing wins whenever the rows
                        // differ.
                        if (hero.posX > s.posX)
                            s.variant = 1;
                        if (hero.posX < s.posX)
                            s.variant = 3;
                        if (hero.posY > s.posY)
                            s.variant = 2;
                        if (hero.posY < s.posY)
                            s.variant = 0;
                    }

                    break;

                case 13:

                    if (s.state == 0) {
                        Random random = new Random();
                        // The seed depends only on frame, so the same frame always gives the same
                        // decision. Skipping on a remainder of 1 leaves this tick's state 1 block
                        // unrun too.
                        random.setSeed(s.frame * 3456);
                        if (random.nextInt() % 3 == 1)
                            break;

                        // The remainder can be -3..3, so negative values pick no move.
                        int newVariant = random.nextInt() % 4;
                        if (newVariant == 0 && canMove(s.posX, s.posY - 32, newVariant, 13, 0)) {
                            // Each hop is 32 px and stays inside x 16..240 and y 32..176.
                            // Out-of-range targets exit the switch without moving.
                            if (s.posY - 32 < 32)
                                break;

                            s.homeY = s.posY - 32;
                            s.homeX = s.posX;
                            s.variant = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 1 && canMove(s.posX + 32, s.posY, newVariant, 13, 0)) {
                            if (s.posX + 32 > 240)
                                break;

                            s.homeY = s.posY;
                            s.homeX = s.posX + 32;
                            s.variant = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 2 && canMove(s.posX, s.posY + 32, newVariant, 13, 0)) {
                            if (s.posY + 32 > 176)
                                break;

                            s.homeY = s.posY + 32;
                            s.homeX = s.posX;
                            s.variant = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                        if (newVariant == 3 && canMove(s.posX - 32, s.posY, newVariant, 13, 0)) {
                            if (s.posX - 32 < 16)
                                break;

                            s.homeY = s.posY;
                            s.homeX = s.posX - 32;
                            s.variant = (byte) newVariant;
                            s.state = 1;
                            s.offset = 16;
                        }

                    }

                    if (s.state == 1) {
                        s.state = 1;
                        s.step = 1;

                        // offset steps from 16 down to -16 and is held there. It is reset to 16
                        // when the hop ends.
                        s.offset--;
                        if (s.offset < -16)
                            s.offset = -16;

                        int moving = 0;

                        // The sprite faces toward its target every tick, while the common code
                        // below moves it with step 1. Vertical facing is set last.
                        if (s.posX < s.homeX) {
                            s.variant = 1;
                            moving = 1;
                        }
                        if (s.posX > s.homeX) {
                            s.variant = 3;
                            moving = 1;
                        }
                        if (s.posY < s.homeY) {
                            s.variant = 2;
                            moving = 1;
                        }
                        if (s.posY > s.homeY) {
                            s.variant = 0;
                            moving = 1;
                        }

                        if (moving == 0) {
                            s.state = 0;
                            s.step = 0;
                            s.offset = 16;
                        }

                    }

                    break;

                case 7:

                    // The hero's 24 px span and the sprite's 16 px span overlap on x. Step is 2,
                    // and becomes 3 when the facing points at the hero.
                    if (player_x + 24 > s.posX && player_x < s.posX + 16) {
                        s.step = 2;
                        if (player_y > s.posY) {
                            if (s.variant == 2)
                                s.step = 3;
                        }
                        if (player_y < s.posY) {
                            if (s.variant == 0)
                                s.step = 3;
                        }
                    }
                    if (player_y + 24 > s.posY && player_y < s.posY + 16) {
                        s.step = 2;
                        if (player_x > s.posX)
                            if (s.variant == 1)
                                s.step = 3;
                        if (player_x < s.posX)
                            if (s.variant == 3)
                                s.step = 3;
                    }

                    break;

                case 9:
                    // The block slides on one axis at a time. locked is set by a horizontal push
                    // and ready by a vertical one, and each blocks pushes on the other axis.
                    if (player_x + 18 > s.posX && player_x + 6 < s.posX + 16 && s.locked == false) {

                        if (player_y > s.posY) {
                            // The probe looks 5 px ahead but the block moves 3, which keeps a
                            // small gap from walls.
                            if (canMove(s.posX, s.posY + 5, 2, 9, 0) == true) {
                                s.posY += 3;
                                s.ready = true;

                            }
                        }
                        if (player_y < s.posY) {
                            if (canMove(s.posX, s.posY - 5, 0, 9, 0) == true) {
                                s.posY -= 3;
                                s.ready = true;
                            }
                        }
                    } else if (player_y + 18 > s.posY && player_y + 6 < s.posY + 16 && s.ready == false) {

                        if (player_x > s.posX) {
                            if (canMove(s.posX + 5, s.posY, 1, 9, 0) == true) {
                                s.posX += 3;
                                s.locked = true;
                            }
                        }
                        if (player_x < s.posX) {
                            if (canMove(s.posX - 5, s.posY, 3, 9, 0) == true) {
                                s.posX -= 3;
                                s.locked = true;
                            }
                        }

                    } else {
                        // y
                        if (s.posY > s.homeY) {
                            if (canMove(s.posX, s.posY - 3, 0, 9, 0) == true) {
                                s.posY -= 1;
                            } else {
                                // When the way home is blocked within 4 px, the block snaps onto
                                // home so it still settles.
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

                        // Each axis flag clears once the block is back on that axis's home.
                        if (s.posY == s.homeY)
                            s.ready = false;
                        if (s.posX == s.homeX)
                            s.locked = false;
                    }

                    break;

                case 14: {
                    int dx = 0;
                    int dy = 0;

                    if (player_x > s.posX) {
                        dx = 1;
                        s.variant = 1;
                    }
                    if (player_x < s.posX) {
                        dx = -1;
                        s.variant = 3;
                    }
                    if (player_y > s.posY) {
                        dy = 1;
                        s.variant = 2;
                    }
                    if (player_y < s.posY) {
                        dy = -1;
                        s.variant = 0;
                    }

                    if (hero.hasBoots == true) {
                        // Within 32 px of a hero wearing boots, the sprite flees at 3 px on both
                        // axes.
                        if ((player_x - s.posX) * (player_x - s.posX)
                                + (player_y - s.posY) * (player_y - s.posY) <= 32 * 32) {
                            if (player_x >= s.posX) {
                                dx = -3;
                                s.variant = 3;
                            }

                            if (player_x < s.posX) {
                                dx = 3;
                                s.variant = 1;
                            }

                            if (player_y >= s.posY) {

                                dy = -3;
                                s.variant = 0;
                            }

                            if (player_y < s.posY) {
                                dy = 3;
                                s.variant = 2;
                            }

                        }
                    }

                    MapObject object;

                    for (int j = 0; j < entities.size(); j++) {

                        object = (MapObject) entities.elementAt(j);
                        // Nearby type-8 map objects push the sprite back 3 px, opposite to its
                        // facing.
                        if (object.type == 8) {
                            if ((object.posX - s.posX) * (object.posX - s.posX)
                                    + (object.posX - s.posY) * (object.posX - s.posY) <= 32 * 32) {

                                if (s.variant == 0) {
                                    dy = 3;
                                    dx = 0;
                                }
                                if (s.variant == 1) {
                                    dx = -3;
                                    dy = 0;
                                }
                                if (s.variant == 2) {
                                    dy = -3;
                                    dx = 0;
                                }
                                if (s.variant == 3) {
                                    dx = 3;
                                    dy = 0;
                                }

                            }
                        }

                    }

                    // Case 14 moves itself directly here. canMove is not called in this case.
                    s.posY += dy;
                    s.posX += dx;

                    break;
                }

                default:

                    break;
            }

            if (s.finished == true) {
                s.altFrame++;

                // A finished sprite runs a short countdown on altFrame. At 5 it drops its reward,
                // at 7 it is removed, and on every other tick it is only written back.
                if (s.altFrame == 5) {
                    if (s.kind2 == 0x10 || s.kind2 == 0x19) {

                        if (s.kind2 == 0x19) {
                            // Bit 0x200000 is bit 21, the same index given to the upgrade below.
                            // While that bit is clear the upgrade is offered, and once it is set a
                            // normal item drops instead.
                            if ((hero.flags & 0x200000) <= 0) {

                                // The drop is centred using half of radiusX, so with radiusX 34 it
                                // lands 17 px right of posX. It is also placed 16 px higher than
                                // the ordinary drop in the else branch.
                                ActorMapEntity upgrade = new ActorMapEntity(imageBank.getItemImage(154), 154,
                                        s.posX + (s.radiusX >> 1), s.posY + 16 - 32, 0x00, hero);

                                upgrade.bitIndex = 21;
                                actors.addElement(upgrade);
                            } else {
                                spawnItem(s.posX + (s.radiusX >> 1), s.posY + 16, hero, s.tier);

                            }
                        }
                        if (s.kind2 == 0x10) {
                            spawnItem(s.posX + (s.radiusX >> 1), s.posY + 16, hero, s.tier);

                        }

                    } else {

                        // Kinds other than 0x10 and 0x19 drop at posY itself, with no 16 px
                        // vertical offset.
                        spawnItem(s.posX + (s.radiusX >> 1), s.posY, hero, s.tier);

                    }
                }
                if (s.altFrame == 7) {
                    // Removing the finished sprite shifts every later element down by one, and the
                    // method then returns at once. Sprites after this index are therefore not
                    // updated on this tick, and the removed one is never written back.
                    sprites.removeElementAt(idx);

                    return;
                } else {
                    sprites.setElementAt(s, idx);

                }

            } else {

                // Only non-blocking sprites walk. They try one step of size step in the facing
                // direction and move only if canMove allows it.
                if (s.blocking == false) {

                    if (s.variant == 0) {
                        nextX = 0;
                        nextY = -s.step;
                    }
                    if (s.variant == 1) {
                        nextX = s.step;
                        nextY = 0;
                    }
                    if (s.variant == 2) {
                        nextX = 0;
                        nextY = s.step;
                    }
                    if (s.variant == 3) {
                        nextX = -s.step;
                        nextY = 0;
                    }

                    if (canMove(s.posX + nextX, s.posY + nextY, s.variant, s.kind2, 0) == true) {
                        s.posX += nextX;
                        s.posY += nextY;

                        // The edge checks turn the sprite back into the area x 16..240, y 32..176
                        // after it moves.
                        if (s.posX > 240) {
                            s.variant = 3;
                        }
                        if (s.posX < 16) {
                            s.variant = 1;
                        }
                        if (s.posY > 176) {
                            s.variant = 0;
                        }
                        if (s.posY < 32) {
                            s.variant = 2;
                        }

                        // On about one successful step in thirty, the sprite may turn.
                        if (Math.abs(random.nextInt() % 30) == 0) {

                            byte new_variant = (byte) (Math.abs(random.nextInt() % 4));
                            int flag = 0;

                            if (s.kind2 == 8) {
                                flag = 1;
                                // Variants of equal parity lie on the same axis, so a new facing
                                // on the walking axis becomes a 90° turn instead. Every turn for
                                // these kinds ends perpendicular.
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;

                                } else
                                    s.variant = new_variant;

                            }
                            if (s.kind2 == 10) {
                                flag = 1;
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;

                                } else
                                    s.variant = new_variant;

                            }
                            if (s.kind2 == 15) {
                                flag = 1;
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;
                                } else
                                    s.variant = new_variant;

                            }

                            // Kinds 17, 30 and 31 set the flag so their facing is left alone on an
                            // open path.
                            if (s.kind2 == 17) {
                                flag = 1;
                            }

                            if (s.kind2 == 12) {
                                flag = 1;
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;

                                } else
                                    s.variant = new_variant;

                            }

                            if (s.kind2 == 19) {
                                flag = 1;
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;

                                } else
                                    s.variant = new_variant;

                            }

                            if (s.kind2 == 22) {
                                flag = 1;
                                if ((s.variant % 2) == (new_variant % 2)) {
                                    s.variant++;
                                    if (s.variant > 3)
                                        s.variant = 0;

                                } else
                                    s.variant = new_variant;

                            }

                            if (s.kind2 == 30) {
                                flag = 1;
                            }
                            if (s.kind2 == 31) {
                                flag = 1;
                            }

                            if (flag == 0) {

                                s.variant = new_variant;

                            }

                        }

                        // Kind 0x10 only ever faces up or down. Horizontal facings are folded onto
                        // 0 and 2.
                        if (s.kind2 == 0x10) {
                            if (s.variant == 1)
                                s.variant = 0;
                            if (s.variant == 3)
                                s.variant = 2;

                        }
                        if (s.kind2 == 0) {
                            // The remainder is taken from the absolute value, so a shot is
                            // considered on about one tick in a hundred. shotDelay is only read
                            // here and reset to 100.
                            if (Math.abs(random.nextInt() % 100) == 5) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite bp = new ObstacleSprite(
                                            imageBank.getProjectileImage(0), 0, nextX, nextY);
                                    bp.posX = s.posX + 4;
                                    bp.posY = s.posY + 4;

                                    bp.visible = true;
                                    projectiles.addElement(bp);
                                    s.shotDelay = 100;

                                }
                            }

                        }

                        if (s.kind2 == 0x06) {
                            if (Math.abs(random.nextInt() % 50) == 5) {
                                // paused blocks further shots, and nothing in this method clears
                                // it. phase records the shooter's list index.
                                if (s.paused == false) {

                                    ObstacleSprite bp = new ObstacleSprite(
                                            imageBank.getProjectileImage(2), 2, nextX, nextY);
                                    // The shot starts 8 px ahead per unit of the step.
                                    bp.posX = s.posX + nextX * 8;
                                    bp.posY = s.posY + nextY * 8;
                                    bp.phase = idx;
                                    bp.visible = true;
                                    projectiles.addElement(bp);
                                    s.paused = true;

                                }
                            }

                        }

                        if (s.kind2 == 0x0C) {

                            if (Math.abs(random.nextInt() % 100) == 5) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite bp = new ObstacleSprite(
                                            imageBank.getProjectileImage(3), 3, nextX, nextY);
                                    bp.posX = s.posX + 4;
                                    bp.posY = s.posY + 4;

                                    bp.visible = true;
                                    projectiles.addElement(bp);
                                    s.shotDelay = 100;

                                }
                            }

                        }

                        if (s.kind2 == 0x10) {
                            // Remainders 0..3 and -3..-1 pass this test, which is about 7 of the
                            // 39 possible values.
                            if (Math.abs(random.nextInt() % 20) <= 3) {
                                if (s.shotDelay <= 0) {

                                    ObstacleSprite bp = new ObstacleSprite(
                                            imageBank.getProjectileImage(1), 1, -1, 0);
                                    bp.posX = s.posX + 4;
                                    bp.posY = s.posY + 4;

                                    // The shot moves left, and about half of them also angle
                                    // toward the hero's row.
                                    if (Math.abs(random.nextInt() % 10) <= 4) {
                                        if (hero.posY < s.posY)
                                            bp.velocityY = -1;
                                        else
                                            bp.velocityY = 1;
                                    }
                                    bp.visible = true;
                                    projectiles.addElement(bp);
                                    s.shotDelay = 10;

                                }
                            }

                        }

                    } else {

                        byte new_variant = (byte) (Math.abs(random.nextInt() % 4));
                        int flag = 0;

                        if (s.kind2 == 8) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                // When the path is blocked, a same-axis pick increments the
                                // variant. A wrap past 3 goes to 2, not 0.
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }
                        if (s.kind2 == 10) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }
                        if (s.kind2 == 15) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }

                        if (s.kind2 == 12) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }

                        if (s.kind2 == 13) {
                            // Kind 13 moves even when blocked, then is turned back inside the play
                            // area.
                            s.posX += nextX;
                            s.posY += nextY;
                            if (s.posX > 240) {
                                s.variant = 3;
                            }
                            if (s.posX < 16) {
                                s.variant = 1;
                            }
                            if (s.posY > 176) {
                                s.variant = 0;
                            }
                            if (s.posY < 32) {
                                s.variant = 2;
                            }
                            flag = 1;
                        }

                        if (s.kind2 == 17) {
                            flag = 1;

                            // Kind 17 rotates clockwise one facing on every blocked step.
                            s.variant++;
                            if (s.variant > 3)
                                s.variant = 0;
                        }

                        if (s.kind2 == 19) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }

                        if (s.kind2 == 22) {
                            flag = 1;
                            if ((s.variant % 2) == (new_variant % 2)) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 2;

                            } else
                                s.variant = new_variant;

                        }

                        if (s.kind2 == 30 || s.kind2 == 31) {
                            flag = 1;

                            // spin picks the rotation: positive turns 0→1→2→3, and otherwise the
                            // facing steps backward.
                            if (s.spin > 0) {
                                s.variant++;
                                if (s.variant > 3)
                                    s.variant = 0;
                            } else {
                                flag = 1;
                                s.variant--;
                                if (s.variant < 0)
                                    s.variant = 3;
                            }
                        }

                        if (flag == 0) {
                            s.variant = new_variant;

                        }

                    }

                    // Sprite objects are written back at their index after each walk update.
                    sprites.setElementAt(s, idx);

                }

            }

        }

    }

}
