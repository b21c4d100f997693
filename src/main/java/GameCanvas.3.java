import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the game's overlays: the minimap in the bottom-left corner and the rain effect shown
 * once the boss is defeated.
 */
public final class GameCanvas extends Canvas {

    // colors
    static public final int FOREGROUND_COLOR = 0x00ffffff;
    static public final int BACKGROUND_COLOR = 0x00000000;

    /**
     * Layout height. drawHud caps the canvas height at this, so the minimap sits at the same place
     * on taller screens.
     */
    static public final int SCREEN_HEIGHT = 208;

    boolean alphaEffects = true;
    Display display;

    private Image bannerImage;

    PlayerState player;

    boolean gameOver2;
    int counter;

    /**
     * 1-based index of the player's cell in the current minimap. The row width depends on the map:
     * 16, 6, 5 or 4.
     */
    private int cursor;
    /**
     * Picks the minimap layout in drawHud. A value of 2, or any value above 10, draws no minimap.
     */
    private int currentMap;

    boolean hintsOn = true;

    /**
     * Rain drops as Slot objects. drawRain fills it with exactly 500 and then reads indices 0 to
     * 499 every frame.
     */
    private Vector effects;

    boolean bossDefeated = false;

    private Random random;

    /**
     * Minimap masks indexed [row][column], where 1 marks a cell drawn in dark blue. This one is
     * used by map 3 as 6x6.
     */
    private int[][] hintPatterns = {
        {0, 1, 1, 0, 0, 0},
        {0, 0, 1, 0, 1, 1},
        {1, 1, 1, 1, 1, 0},
        {0, 1, 1, 1, 0, 0},
        {0, 0, 1, 0, 0, 0},
        {0, 1, 1, 1, 0, 0}
    };

    /**
     * Used by map 4, 8 rows of 4 columns.
     */
    private int[][] fourWidePatterns = {
        {0, 1, 1, 0},
        {0, 0, 1, 1},
        {0, 0, 1, 1},
        {0, 0, 1, 1},
        {0, 0, 1, 1},
        {0, 0, 1, 1},
        {1, 1, 1, 1},
        {0, 1, 1, 0}
    };

    /**
     * Used by map 5, 6 rows of 5 columns.
     */
    private int[][] fiveWidePatterns = {
        {0, 1, 1, 0, 0},
        {0, 0, 1, 0, 1},
        {1, 1, 1, 1, 1},
        {1, 1, 1, 1, 1},
        {1, 0, 1, 0, 0},
        {0, 0, 1, 1, 0}
    };

    /**
     * Used by map 6, 8 rows of 4 columns.
     */
    private int[][] fourWideAltPatterns = {
        {1, 1, 1, 1},
        {1, 0, 1, 1},
        {1, 1, 0, 0},
        {1, 1, 1, 0},
        {1, 0, 0, 0},
        {1, 1, 0, 0},
        {0, 1, 1, 0},
        {1, 1, 0, 0}
    };

    /**
     * Used by map 7, 8 rows of 4 columns.
     */
    private int[][] fourWideAltPatterns2 = {
        {0, 1, 1, 0},
        {1, 1, 1, 1},
        {1, 1, 1, 1},
        {1, 0, 0, 1},
        {0, 0, 1, 1},
        {0, 1, 1, 1},
        {1, 1, 1, 1},
        {0, 0, 1, 1}
    };

    /**
     * Used by map 10 and read as 8 rows of 5 columns, so any entry past column 4 is never drawn.
     */
    private int[][] fiveWideAltPatterns = {
        {0, 0, 0, 1, 0},
        {0, 0, 1, 1, 1},
        {0, 1, 1, 1, 0},
        {1, 1, 1, 1, 1},
        {1, 1, 1, 1, 0},
        {0, 1, 1, 1, 1},
        {0, 0, 0, 0, 1, 0},
        {0, 1, 1, 1, 1}
    };

    /**
     * Draws the minimap for currentMap in a 32x16 box, 2 px from the left and 18 px above the
     * (capped) bottom edge. Each cell is 2x2 px.
     */
    private void drawHud(Graphics g) {
        final int BADGE_HINT_CHECKER_LENGTH = 2;

        int screenHeight = getHeight();
        if (screenHeight > SCREEN_HEIGHT) {
            screenHeight = SCREEN_HEIGHT;
        }

        switch (currentMap) {
        case 0:
            // Resets the clip to the full canvas, since drawRain leaves it clipped to one 8x8
            // drop.
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);

            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw cursor
            g.setColor(0x0000ff00);
            // 16 columns by 8 rows of 2 px cells. For example, cursor 56 gives column 55 % 16 = 7
            // (x = 2 + 14 = 16) and row 55 / 16 = 3 (y offset 6).
            g.fillRect(2 + ((cursor - 1) % 16) * 2, (screenHeight - 18) + (((cursor - 1) / 16) * 2), 2, 2);

            // change color to red, for hint square
            g.setColor(0x00ff0000);

            // decide spot to show hint square
            int hintSquareAddress = 0;
            // The hint marks the target for the first badge not yet earned, checked in order 0 to
            // 7. Once all are earned it marks cell 6.
            if (player.badgeEarned[0] == false) {
                hintSquareAddress = 56;
            } else if (player.badgeEarned[1] == false) {
                hintSquareAddress = 61;
            } else if (player.badgeEarned[2] == false) {
                hintSquareAddress = 117;
            } else if (player.badgeEarned[3] == false) {
                hintSquareAddress = 70;
            } else if (player.badgeEarned[4] == false) {
                hintSquareAddress = 12;
            } else if (player.badgeEarned[5] == false) {
                hintSquareAddress = 35;
            } else if (player.badgeEarned[6] == false) {
                hintSquareAddress = 67;
            } else if (player.badgeEarned[7] == false) {
                hintSquareAddress = 110;
            } else {
                hintSquareAddress = 6;
            }

            // draw hint square
            if (hintSquareAddress != 0) {
                g.fillRect(2 + ((hintSquareAddress - 1) % 16) * 2, (screenHeight - 18) + (((hintSquareAddress - 1) / 16) * 2), BADGE_HINT_CHECKER_LENGTH, BADGE_HINT_CHECKER_LENGTH);
            }

            break;

        // Same drawing as map 0.
        case 1:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(2 + ((cursor - 1) % 16) * 2, (screenHeight - 18) + (((cursor - 1) / 16) * 2), 2, 2);

            // change color to red, for hint square
            g.setColor(0x00ff0000);

            // decide spot to show hint square
            hintSquareAddress = 0;
            if (player.badgeEarned[0] == false) {
                hintSquareAddress = 56;
            } else if (player.badgeEarned[1] == false) {
                hintSquareAddress = 61;
            } else if (player.badgeEarned[2] == false) {
                hintSquareAddress = 117;
            } else if (player.badgeEarned[3] == false) {
                hintSquareAddress = 70;
            } else if (player.badgeEarned[4] == false) {
                hintSquareAddress = 12;
            } else if (player.badgeEarned[5] == false) {
                hintSquareAddress = 35;
            } else if (player.badgeEarned[6] == false) {
                hintSquareAddress = 67;
            } else if (player.badgeEarned[7] == false) {
                hintSquareAddress = 110;
            } else {
                hintSquareAddress = 6;
            }

            // draw hint square
            if (hintSquareAddress != 0) {
                g.fillRect(2 + ((hintSquareAddress - 1) % 16) * 2, (screenHeight - 18) + (((hintSquareAddress - 1) / 16) * 2), BADGE_HINT_CHECKER_LENGTH, BADGE_HINT_CHECKER_LENGTH);
            }

            break;

        case 3:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, (screenHeight - 18), 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, (screenHeight - 18), 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < 6; k++) {
                    // Local maps draw their mask 10 px from the left, so cursor and hint x
                    // positions are offset by 10 as well.
                    if (hintPatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            // The divisor must equal the mask width (6 here), or the cursor lands on the wrong
            // row.
            g.fillRect(10 + ((cursor - 1) % 6) * 2, (screenHeight - 16) + (((cursor - 1) / 6) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            // Each local map shows its own hint only while its badge is unearned: map 3 uses badge
            // 0, map 4 badge 1, and so on up to map 10 with badge 7.
            if (player.badgeEarned[0] == false) {
                g.fillRect(20, screenHeight - 16 + BADGE_HINT_CHECKER_LENGTH, 2, 2);
            }
            break;

        case 4:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 4; k++) {
                    if (fourWidePatterns[j][k] == 1) {
                        // This grid starts at the top of the box, 2 px higher than the other local
                        // maps, and its cursor and hint use the same origin.
                        g.fillRect(10 + (k * 2), screenHeight - 18 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 4) * 2, (screenHeight - 18) + (((cursor - 1) / 4) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[1] == false) {
                g.fillRect(12, screenHeight - 18, 2, 2);
            }
            break;

        case 5:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 6; j++) {
                for (int k = 0; k < 5; k++) {
                    if (fiveWidePatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 5) * 2, (screenHeight - 16) + (((cursor - 1) / 5) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[2] == false) {
                g.fillRect(18, screenHeight - 16 + BADGE_HINT_CHECKER_LENGTH, 2, 2);
            }
            break;

        case 6:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 4; k++) {
                    if (fourWideAltPatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 4) * 2, (screenHeight - 16) + (((cursor - 1) / 4) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[3] == false) {
                g.fillRect(16, screenHeight - 16, 2, 2);
            }
            break;

        case 7:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 4; k++) {
                    if (fourWideAltPatterns2[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 4) * 2, (screenHeight - 16) + (((cursor - 1) / 4) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[4] == false) {
                g.fillRect(10, screenHeight - 16 + BADGE_HINT_CHECKER_LENGTH, 2, 2);
            }
            break;

        case 8:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            // draw border
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 6; k++) {
                    // tileMaskF is read as 8 rows by 6 columns.
                    if (tileMaskF[j][k] == 1) {
                        g.fillRect(10 + (k * 2), (screenHeight - 16) + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 6) * 2, (screenHeight - 16) + (((cursor - 1) / 6) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[5] == false) {
                g.fillRect(18, screenHeight - 16, 2, 2);
            }
            break;

        case 9:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 6; k++) {
                    if (tileMaskG[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 6) * 2, screenHeight - 16 + (((cursor - 1) / 6) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[6] == false) {
                g.fillRect(16, screenHeight - 16 + 4, 2, 2);
            }
            break;

        case 10:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw grid
            g.setColor(0x00000099);
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 5; k++) {
                    if (fiveWideAltPatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((cursor - 1) % 5) * 2, screenHeight - 16 + (((cursor - 1) / 5) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[7] == false) {
                g.fillRect(12, screenHeight - 16 + 4, 2, 2);
            }
            break;
        }
    }

    /**
     * Animates and draws the rain, only after the boss is defeated and while hintsOn is set. The
     * scroll position maps world coordinates to the screen.
     */
    private void drawRain(Graphics g, int scrollPositionX, int scrollPositionY) {
        if (bossDefeated == false) {
            return;
        }

        if (!hintsOn) {
            return;
        }

        // The first call only loads the sprite strip and seeds the drops; nothing is drawn until
        // the next frame. If the load fails, the image stays null, so the next call tries again
        // and effects is left as it was.
        if (bannerImage == null) {
            try {
                if (alphaEffects) {
                    bannerImage = Image.createImage("/Images/RainEffect.png");
                } else {
                    bannerImage = Image.createImage("/Images/RainEffect2.png");
                }
                effects.removeAllElements();

                for (int i = 0; i < 500; i++) {
                    Slot slot = new Slot();
                    // nextInt() % n can be negative, so seeded x spans -205 to 305 and
                    // startY/spanY span -175 to 175. Drops off to the left simply reset on a later
                    // frame.
                    slot.startX = (random.nextInt() % 256) + 50;
                    slot.startY = (random.nextInt() % 176);
                    slot.spanY = (random.nextInt() % 176);
                    effects.addElement(slot);
                }
            } catch (IOException ioe) {
                bannerImage = null;
            }

        } else {
            // Reads 500 drops, which the seeding branch always adds.
            for (int i = 0; i < 500; i++) {
                Slot slot = (Slot) effects.elementAt(i);
                // A drop respawns only after it has reached its landing line (spanY) and its
                // splash countdown (spanX) has run out.
                if ((slot.startY >= slot.spanY) && (slot.spanX <= 0)) {
                    slot.startX = (random.nextInt() % 256) + 50;
                    slot.startY = 0;
                    // Landing line from -23 to 175. spanX = 6 selects the falling frame.
                    slot.spanY = (random.nextInt() % 100) + 76;
                    slot.spanX = 6;
                }
                if (slot.startY < slot.spanY) {
                    slot.startX -= 3;
                    // Drops that land lower fall slower. For example, spanY 76 gives 8 - 1 = 7 px
                    // per frame and spanY 132 gives 8 - 3 = 5.
                    slot.startY += 8 - (slot.spanY / 44);
                } else {
                    slot.spanX--;
                }
                // A drop past the left edge is pushed to y 176, at or beyond any landing line. It
                // then counts as landed and runs its splash down to respawn.
                if (slot.startX < 0) {
                    slot.startY = 176;
                }

                // draw the drop only when it is on screen
                if (((slot.startY - scrollPositionY + (32 + 8)) <= 208)
                        && ((slot.startY - scrollPositionY + (32 + 8)) >= 0)
                        && ((slot.startX - scrollPositionX + 8) <= 256)
                        && ((slot.startX - scrollPositionX + 8) >= 0)) {

                    // translate is cumulative, so this first returns to the origin before moving
                    // to the drop. The Graphics is left translated and clipped to the last drop
                    // drawn.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    g.translate(slot.startX - scrollPositionX, (slot.startY - scrollPositionY) + 32);
                    // The clip limits drawing to one 8 px frame of the horizontal sprite strip.
                    g.setClip(0, 0, 8, 8);
                    g.clipRect(0, 0, 8, 8);
                    // Frame by spanX: 6 is falling; 5 gives splash frame 1; 3–4 give frame 2; 0–2
                    // give frame 3. Negative values draw nothing.
                    if (slot.spanX == 6) {
                        g.drawImage(bannerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.spanX > 4) {
                        g.drawImage(bannerImage, -8, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.spanX > 2) {
                        g.drawImage(bannerImage, -16, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.spanX >= 0) {
                        g.drawImage(bannerImage, -24, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }

            }

        }

    }
}
