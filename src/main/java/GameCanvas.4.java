import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {

    private Zelda game;
    boolean alphaEffects = true;
    Display display;
    private int screenWidth;
    private int screenHeight;
    private int bufferHeight;
    private int cameraX;
    private int cameraY;
    boolean active;
    private Image backBuffer;
    private Image hudBuffer;
    private Image digitImage;
    private Image iconImage2;
    private Image cardSheet;
    private Image bgImage;
    World world;
    Player player;
    private Player[] saves;
    private long fpsWindowStart;
    private int fps;
    private int frameCount;
    boolean dirty;
    boolean gameOver2;
    private boolean autoSave;
    private int maxCameraX;
    private int maxCameraY;
    boolean hudDirty;
    private boolean gameOver;
    private boolean fullScreenChanged;
    boolean actionPending;
    boolean dialogPending;
    private boolean aiming;
    int cursor2;
    private boolean pointerDown;
    private int cursorX;
    private int cursorY;
    private long lastSaveTime;
    int bossIndex;
    private int messageTimeout;
    private Vector drawList;
    boolean menuOpen;
    int menuPage;
    int menuCursor;
    private int menuItem = 0;
    int screenState;
    int menuSubmode = 0;
    private int cursor;
    private int currentMap;
    private int saveSlot;
    private int moveDx;
    private int dungeonIndex;
    private int lastX;
    private int lastY;
    private int menuSelection;
    boolean needsRedraw2 = true;
    boolean debugMode = false;
    private int musicVolume = 50;
    private int sfxVolume = 50;
    private int hudScrollY = 0;
    private int fadeLevel = 0;
    private boolean exitPending = false;
    boolean hintsOn = true;
    private boolean fastText = true;
    boolean pauseOnLoss = false;
    boolean fireEnabled = true;
    private boolean fullScreen = false;
    boolean hintsOn2 = true;
    boolean animatedWater = true;
    int keyUp;
    int keyDown;
    int keyLeft;
    int keyRight;
    int keyFire;
    int keyAction;
    int keyMenu;
    int animFrame;
    MusicPlayer audio;

    /**
     * Routes one key press by screenState, then by which bound key it equals. The key branches are
     * an else-if chain tested in the order left, right, up, down, fire, menu, action, so if two
     * actions share a key code only the earlier one ever runs.
     */
    final void handleKey(int key) {
        // While an item is shown in state 1, every key is ignored and pending movement is cleared.
        if (this.player != null && this.player.showingItem && this.screenState == 1) {
            this.lastX = this.lastY = 0;
            return;
        }
        // States 20..26 wait for the key to bind to one of the seven actions
        if (this.screenState == 20) { this.keyUp = key; this.screenState = 8; return; }
        if (this.screenState == 21) { this.keyDown = key; this.screenState = 8; return; }
        if (this.screenState == 22) { this.keyLeft = key; this.screenState = 8; return; }
        if (this.screenState == 23) { this.keyRight = key; this.screenState = 8; return; }
        if (this.screenState == 24) { this.keyFire = key; this.screenState = 8; return; }
        if (this.screenState == 25) { this.keyAction = key; this.screenState = 8; return; }
        if (this.screenState == 26) { this.keyMenu = key; this.screenState = 8; return; }
        // Rebinding is handled before these comparisons, so the key just captured is not also
        // acted on under its old binding.
        if (key == this.keyLeft) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            if (this.screenState == 30) {
                // In state 30, cells 0, 2 and 4 form the left column, so left does not move off
                // them.
                if (this.menuCursor != 2 && this.menuCursor != 4) this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 0;
                return;
            }
            if (this.menuOpen) {
                this.dirty = true;
                // Page 2 left from item 0 returns to page 1 item 10. Page 3 left from item 0 goes
                // to page 2 item 0.
                if (this.menuPage == 2) {
                    this.menuItem--;
                    if (this.menuItem < 0) { this.menuPage = 1; this.menuItem = 10; this.reloadMenuImages(); }
                    return;
                } else if (this.menuPage == 3) {
                    this.menuItem--;
                    if (this.menuItem < 0) { this.menuPage = 2; this.menuItem = 0; this.reloadMenuImages(); }
                    return;
                } else {
                    // Page 1 navigation. Items 4 and 8 jump to 10, item 10 moves to page 3 item 0,
                    // and item 11 moves to 3. Otherwise the cursor steps back, and 0 wraps to 10.
                    if (this.menuItem == 4 || this.menuItem == 11 || this.menuItem == 10 || this.menuItem == 8) {
                        if (this.menuItem != 11) {
                            if (this.menuItem == 10) { this.menuPage = 3; this.menuItem = 0; this.reloadMenuImages(); }
                            else this.menuItem = 10;
                        } else this.menuItem = 3;
                    } else this.menuItem--;
                    if (this.menuItem < 0) this.menuItem = 10;
                    this.gameOver2 = true;
                    this.dirty = true;
                    // Moving the cursor always turns hasBoots off. shielded stays on only when the
                    // cursor rests on item 6 and hasHelmet is set.
                    this.player.hasBoots = false;
                    this.player.shielded = false;
                    if (this.menuItem == 6) {
                        if (this.player.hasHelmet) this.player.shielded = true;
                        else this.player.shielded = false;
                    }
                    return;
                }
            }
            if (this.screenState == 0) return;
            if (this.screenState == 5) {
                // These pass a fixed -10 to the audio setter, whereas state 12 passes the clamped
                // stored level.
                if (this.menuSelection == 0) this.audio.setFxVolume(-10);
                if (this.menuSelection == 1) this.audio.setMusicVolume(-10);
                return;
            }
            if (this.screenState == 12) {
                if (this.menuCursor == 0) {
                    // Volumes move in steps of 10 and are clamped to 0..100. Starting from 50,
                    // five presses reach either end.
                    this.sfxVolume -= 10;
                    if (this.sfxVolume < 0) this.sfxVolume = 0;
                    this.audio.setFxVolume(this.sfxVolume);
                }
                if (this.menuCursor == 1) {
                    this.musicVolume -= 10;
                    if (this.musicVolume < 0) this.musicVolume = 0;
                    this.audio.setMusicVolume(this.musicVolume);
                }
                return;
            }
            // While fishing, left raises rodLevel and wraps 6 to 1. Right does the reverse and
            // wraps 1 to 6.
            if (this.player.fishing) {
                this.player.rodLevel++;
                if (this.player.rodLevel > 6) this.player.rodLevel = 1;
                return;
            }
            // While aiming, arrows set a unit direction in moveDx and dungeonIndex, zeroing the
            // other axis, instead of moving the player.
            if (this.aiming) { this.moveDx = -1; this.dungeonIndex = 0; return; }
            if (this.player.locked) return;
            // Each press sets a step of 3 pixels. The up and down keys do the same with lastY.
            this.lastX = -3;
        } else if (key == this.keyRight) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            if (this.screenState == 30) {
                // Cells 1, 3 and 5 form the right column.
                if (this.menuCursor != 1 && this.menuCursor != 3) this.menuCursor++;
                if (this.menuCursor > 5) this.menuCursor = 5;
                return;
            }
            if (this.menuOpen) {
                this.dirty = true;
                // Page 2 right past item 1 goes to page 3 item 1. Page 3 right past item 1 returns
                // to page 1 item 11.
                if (this.menuPage == 2) {
                    this.menuItem++;
                    if (this.menuItem > 1) { this.menuPage = 3; this.menuItem = 1; this.reloadMenuImages(); }
                    return;
                } else if (this.menuPage == 3) {
                    this.menuItem++;
                    if (this.menuItem > 1) { this.menuPage = 1; this.menuItem = 11; this.reloadMenuImages(); }
                    return;
                } else {
                    // Items 3, 7 and 9 jump to 11, and item 10 goes to 0. Stepping past 11 moves
                    // to page 2 item 1.
                    if (this.menuItem == 3 || this.menuItem == 7 || this.menuItem == 10 || this.menuItem == 9) {
                        if (this.menuItem != 10) this.menuItem = 11;
                        else this.menuItem = 0;
                    } else this.menuItem++;
                    if (this.menuItem > 11) { this.menuItem = 1; this.menuPage = 2; this.reloadMenuImages(); }
                    this.gameOver2 = true;
                    this.player.hasBoots = false;
                    if (this.menuItem == 6) {
                        if (this.player.hasHelmet) this.player.shielded = true;
                        else this.player.shielded = false;
                    } else this.player.shielded = false;
                    return;
                }
            }
            if (this.screenState == 0) return;
            if (this.screenState == 5) {
                if (this.menuSelection == 0) this.audio.setFxVolume(10);
                if (this.menuSelection == 1) this.audio.setMusicVolume(10);
                return;
            }
            if (this.screenState == 12) {
                if (this.menuCursor == 0) {
                    this.sfxVolume += 10;
                    if (this.sfxVolume > 100) this.sfxVolume = 100;
                    this.audio.setFxVolume(this.sfxVolume);
                }
                if (this.menuCursor == 1) {
                    this.musicVolume += 10;
                    if (this.musicVolume > 100) this.musicVolume = 100;
                    this.audio.setMusicVolume(this.musicVolume);
                }
                return;
            }
            if (this.player.fishing) {
                this.player.rodLevel--;
                if (this.player.rodLevel < 1) this.player.rodLevel = 6;
                return;
            }
            if (this.aiming) { this.moveDx = 1; this.dungeonIndex = 0; return; }
            if (this.player.locked) return;
            this.lastX = 3;
        } else if (key == this.keyUp) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            if (this.screenState == 30) { this.menuCursor -= 2; if (this.menuCursor < 0) this.menuCursor = 0; return; }
            if (this.menuOpen && this.menuPage == 1) {
                // Page 1 rows are 4 items wide. Up clamps at 0 and down clamps at 9.
                this.menuItem -= 4;
                if (this.menuItem < 0) this.menuItem = 0;
                this.gameOver2 = true;
                this.dirty = true;
                this.player.hasBoots = false;
                if (this.menuItem == 6) { if (this.player.hasHelmet) this.player.shielded = true; else this.player.shielded = false; }
                else this.player.shielded = false;
            } else if (this.screenState == 7) {
                // The state 7 list has entries 0..4, or 0..6 when menuSubmode is 1. Only in that
                // case can the fire actions for 5 and 6 be reached.
                this.menuCursor--;
                if (this.menuCursor < 0) { if (this.menuSubmode != 1) this.menuCursor = 4; else this.menuCursor = 6; }
            } else if (this.screenState == 8) {
                this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 8;
            } else if (this.screenState == 9) {
                this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 5;
            } else if (this.screenState == 13) {
                this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 1;
            } else if (this.screenState == 0) {
                this.menuSelection--;
                if (this.menuSelection < 0) this.menuSelection = 2;
            } else if (this.screenState == 5) {
                this.menuSelection--;
                if (this.menuSelection < 0) this.menuSelection = 1;
            } else if (this.screenState == 12) {
                this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 2;
            } else if (this.screenState == 11) {
                this.menuSelection--;
                if (this.menuSelection < 0) this.menuSelection = 1;
            } else {
                if (this.player.fishing) return;
                if (this.aiming) { this.moveDx = 0; this.dungeonIndex = -1; }
                else {
                    if (this.player.locked) return;
                    this.lastY = -3;
                }
            }
        } else if (key == this.keyDown) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            // Moving down one row adds 2. Past the last row the cursor lands on 4.
            if (this.screenState == 30) { this.menuCursor += 2; if (this.menuCursor > 5) this.menuCursor = 4; return; }
            if (this.menuOpen && this.menuPage == 1) {
                this.menuItem += 4;
                if (this.menuItem > 9) this.menuItem = 9;
                this.gameOver2 = true;
                this.dirty = true;
                this.player.hasBoots = false;
                this.player.digging = false;
                if (this.menuItem == 6) { if (this.player.hasHelmet) this.player.shielded = true; else this.player.shielded = false; }
                else this.player.shielded = false;
            } else if (this.screenState == 0) {
                this.menuSelection++;
                if (this.menuSelection > 2) this.menuSelection = 0;
            } else if (this.screenState == 5) { this.menuCursor++; if (this.menuCursor > 1) this.menuCursor = 0; }
            else if (this.screenState == 12) { this.menuCursor++; if (this.menuCursor > 2) this.menuCursor = 0; }
            else if (this.screenState == 7) {
                this.menuCursor++;
                if (this.menuSubmode != 1) { if (this.menuCursor > 4) this.menuCursor = 0; }
                else if (this.menuCursor > 6) this.menuCursor = 0;
            } else if (this.screenState == 8) { this.menuCursor++; if (this.menuCursor > 8) this.menuCursor = 0; }
            else if (this.screenState == 9) { this.menuCursor++; if (this.menuCursor > 5) this.menuCursor = 0; }
            else if (this.screenState == 13) { this.menuCursor++; if (this.menuCursor > 1) this.menuCursor = 0; }
            else if (this.screenState == 11) { this.menuSelection++; if (this.menuSelection > 1) this.menuSelection = 0; }
            else {
                if (this.player.fishing) return;
                if (this.aiming) { this.moveDx = 0; this.dungeonIndex = 1; }
                else {
                    if (this.player.locked) return;
                    this.lastY = 3;
                }
            }
        } else if (key == this.keyFire) {
            // State 10 leaves on fire before the menu or aiming checks run.
            if (this.screenState == 10) { this.screenState = 0; this.dirty = true; return; }
            // Firing always cancels aiming.
            this.aiming = false;
            if (this.menuOpen) {
                // Item 8 saves, then sets exitPending and restarts fadeLevel at 0. Item 9 sets
                // debugMode, and any other item closes the menu.
                if (this.menuItem == 8) { this.saveGame(); this.exitPending = true; this.fadeLevel = 0; }
                else if (this.menuItem == 9) this.debugMode = true;
                else { this.menuOpen = false; this.needsRedraw2 = true; }
                return;
            }
            if (this.screenState == 30) {
                // The slot screen is a 2-column grid: even cells load slot cursor/2 and odd cells
                // delete it. loadGame receives true only when that slot's saves entry is null.
                if (this.menuCursor == 0) { this.saveSlot = 0; if (this.saves[0] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 1) this.deleteSave(0);
                if (this.menuCursor == 2) { this.saveSlot = 1; if (this.saves[1] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 3) this.deleteSave(1);
                if (this.menuCursor == 4) { this.saveSlot = 2; if (this.saves[2] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 5) this.deleteSave(2);
            } else if (this.screenState == 10) { this.screenState = 0; this.dirty = true; }
            else if (this.screenState == 13) {
                if (this.menuCursor == 0) { this.autoSave = !this.autoSave; this.hudDirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 7; this.hudDirty = true; this.menuCursor = 3; }
            } else if (this.screenState == 12) {
                if (this.menuCursor == 2) { this.screenState = 7; this.dirty = true; this.menuCursor = 1; }
            } else if (this.screenState == 7) {
                if (this.menuCursor == 4) {
                    // Entry 4 returns to the state saved in menuSubmode.
                    this.screenState = this.menuSubmode;
                    this.needsRedraw2 = true;
                    this.dirty = true;
                    this.menuCursor = 0;
                } else if (this.menuCursor == 0) { this.screenState = 8; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 12; this.menuCursor = 0; this.menuSelection = 0; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 2) { this.screenState = 9; this.menuCursor = 0; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 3) { this.screenState = 13; this.menuCursor = 0; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 5) {
                    // The built path equals the literal one used in state 11:
                    // "/Maps/Map120-0.xmap.xmob".
                    this.cursor = 120; this.currentMap = 0;
                    this.player.storedB = this.currentMap;
                    this.player.onRaft = false;
                    this.player.storedC = this.cursor;
                    this.player.posX = 110; this.player.posY = 110;
                    this.world.loadMap("/Maps/Map" + this.cursor + "-" + this.currentMap + ".xmap.xmob",
                            this.backBuffer.getGraphics(), this.player, this.currentMap, this.cursor,
                            this.getWidth(), this.getHeight(), true);
                    // Centres the camera on the player, with 32 added to the height. For example,
                    // width 176 and posX 110 give cameraX 22, while height 208 and posY 110 give
                    // -10, which is clamped to 0. The large-screen checks come last so they
                    // override the max clamps.
                    this.cameraX = this.player.posX - this.screenWidth / 2;
                    this.cameraY = this.player.posY - (this.screenHeight + 32) / 2;
                    if (this.cameraX < 0) this.cameraX = 0;
                    if (this.cameraY < 0) this.cameraY = 0;
                    if (this.cameraX > this.maxCameraX) this.cameraX = this.maxCameraX;
                    if (this.cameraY > this.maxCameraY) this.cameraY = this.maxCameraY;
                    if (this.screenHeight > 208) this.cameraY = 0;
                    if (this.screenWidth > 256) this.cameraX = 0;
                    this.audio.onMapChange(this.currentMap, this.cursor);
                    this.dirty = true; this.gameOver2 = true; this.fullScreenChanged = false; this.messageTimeout = 0;
                    this.screenState = this.menuSubmode;
                    this.needsRedraw2 = true; this.dirty = true;
                } else if (this.menuCursor == 6) { this.saveGame(); this.debugMode = true; }
            } else if (this.screenState == 8) {
                // State 8 entries: 0..6 each wait for a new key for one action, 7 toggles
                // hintsOn2, and 8 goes back.
                if (this.menuCursor == 7) { this.hudDirty = true; this.dirty = true; this.hintsOn2 = !this.hintsOn2; }
                else if (this.menuCursor == 8) { this.screenState = 7; this.needsRedraw2 = true; this.dirty = true; this.menuCursor = 0; }
                else if (this.menuCursor == 0) { this.screenState = 20; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 21; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 2) { this.screenState = 22; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 3) { this.screenState = 23; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 4) { this.screenState = 24; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 5) { this.screenState = 25; this.needsRedraw2 = true; this.dirty = true; }
                else if (this.menuCursor == 6) { this.screenState = 26; this.needsRedraw2 = true; this.dirty = true; }
            } else if (this.screenState == 9) {
                if (this.menuCursor == 0) {
                    this.fullScreen = !this.fullScreen;
                    this.setFullScreenMode(this.fullScreen);
                    this.hudDirty = true;
                } else if (this.menuCursor == 1) { this.hintsOn = !this.hintsOn; this.hudDirty = true; }
                else if (this.menuCursor == 2) { this.fastText = !this.fastText; this.hudDirty = true; }
                else if (this.menuCursor == 3) { this.alphaEffects = !this.alphaEffects; this.world.bannerImage = null; this.hudDirty = true; }
                else if (this.menuCursor == 4) this.animatedWater = !this.animatedWater;
                else if (this.menuCursor == 5) { this.screenState = 7; this.menuCursor = 2; }
            } else if (this.screenState == 5) {
                if (this.menuCursor == 2) { this.screenState = 6; this.dirty = true; this.menuCursor = 3; }
            } else if (this.screenState == 11) {
                // State 11 ignores fire while hudScrollY is negative.
                if (this.hudScrollY < 0) return;
                if (this.menuSelection == 0) {
                    this.player.maxHp = 12; this.player.storedB = 0;
                    this.player.onRaft = false;
                    this.player.storedC = 120; this.player.posX = 75; this.player.posY = 85;
                    this.cursor = 120; this.currentMap = 0;
                    // saveGame runs after the player fields are reset and before the map is
                    // loaded.
                    this.saveGame();
                    this.world.loadMap("/Maps/Map120-0.xmap.xmob", this.backBuffer.getGraphics(),
                            this.player, 0, 120, this.getWidth(), this.getHeight(), true);
                    // The same camera placement as the menu reload path, and the same ordering
                    // rules apply.
                    this.cameraX = this.player.posX - this.screenWidth / 2;
                    this.cameraY = this.player.posY - (this.screenHeight + 32) / 2;
                    if (this.cameraX < 0) this.cameraX = 0;
                    if (this.cameraY < 0) this.cameraY = 0;
                    if (this.cameraX > this.maxCameraX) this.cameraX = this.maxCameraX;
                    if (this.cameraY > this.maxCameraY) this.cameraY = this.maxCameraY;
                    if (this.screenHeight > 208) this.cameraY = 0;
                    if (this.screenWidth > 256) this.cameraX = 0;
                    this.audio.onMapChange(0, 120);
                    this.dirty = true; this.gameOver2 = true; this.fullScreenChanged = false; this.messageTimeout = 0;
                    this.needsRedraw2 = true; this.dirty = true;
                    this.screenState = 1;
                } else if (this.menuSelection == 1) {
                    this.debugMode = true;
                    this.game.destroyApp2(false);
                }
            } else if (this.screenState == 0) {
                if (this.menuSelection == 0) {
                    // menuOpen and menuPage hold true and 4 only while reloadMenuImages and
                    // loadAllSaves run. They are reset afterwards, so the slot screen starts with
                    // the menu closed.
                    this.screenState = 30; this.menuOpen = true; this.menuPage = 4;
                    this.reloadMenuImages(); this.loadAllSaves(); this.menuOpen = false; this.menuPage = 0;
                }
                if (this.menuSelection == 1) this.screenState = 7;
                if (this.menuSelection == 2) this.screenState = 10;
            } else {
                // Any pending action, dialog or cleared state drops carryingItem first, so the
                // next test is true whenever one of the three is set. They are consumed in this
                // priority: dialog, then cleared, then the pickup at bossIndex.
                if (this.actionPending || this.dialogPending || this.world.cleared) this.player.carryingItem = false;
                if (!this.player.carryingItem && (this.actionPending || this.dialogPending || this.world.cleared)) {
                    if (this.dialogPending) {
                        this.dialogPending = false;
                        this.cursor2 = 0;
                        return;
                    }
                    if (this.world.cleared) {
                        this.world.cleared = false;
                        return;
                    }
                    // bossIndex must be a valid index into world.pickups here. Kind 16 is consumed
                    // without being removed.
                    Pickup item = (Pickup) this.world.pickups.elementAt(this.bossIndex);
                    this.actionPending = false;
                    this.cursor2 = 0;
                    if (item.kind == 16) return;
                    // The taken flag is stored as one bit in an int array: the word is cursor / 32
                    // and the bit is flagId % 32. For example, cursor 120 and flagId 37 set bit 5
                    // (value 32) in word 3.
                    int index = this.cursor / 32;
                    int bit = item.flagId % 32;
                    // A flagId of 0 means nothing is recorded. Such a pickup is removed only while
                    // its stage is below 2.
                    if (item.flagId == 0) {
                        if (item.stage < 2) this.world.pickups.removeElementAt(this.bossIndex);
                        return;
                    }
                    // remember the taken item in the flag set of the current area
                    if (this.currentMap == 0) this.player.collectedFlags0[index] |= 1 << bit;
                    if (this.currentMap == 1) this.player.collectedFlags1[index] |= 1 << bit;
                    if (this.currentMap == 3) this.player.collectedFlags3[index] |= 1 << bit;
                    if (this.currentMap == 4) this.player.collectedFlags4[index] |= 1 << bit;
                    if (this.currentMap == 5) this.player.collectedFlags5[index] |= 1 << bit;
                    if (this.currentMap == 6) this.player.collectedFlags6[index] |= 1 << bit;
                    if (this.currentMap == 7) this.player.collectedFlags7[index] |= 1 << bit;
                    if (this.currentMap == 8) this.player.collectedFlags8[index] |= 1 << bit;
                    if (this.currentMap == 9) this.player.collectedFlags9[index] |= 1 << bit;
                    if (this.currentMap == 10) this.player.collectedFlags10[index] |= 1 << bit;
                    if (this.currentMap == 11) this.player.collectedFlags11[index] |= 1 << bit;
                    this.world.pickups.removeElementAt(this.bossIndex);
                    return;
                }
                // Starting to carry clears the pending action, dialog, cleared state, dig and line
                // state before checking collisions. A result of 2 cancels the carry, and a carry
                // that survives sets trackRequest to 1.
                if (this.player.raftUnlocked) {
                    if (this.player.carryingItem) return;
                    if (this.player.unusedFlag) return;
                    this.actionPending = false; this.dialogPending = false; this.world.cleared = false;
                    this.cursor2 = 0;
                    this.player.carryingItem = true;
                    this.player.digging = false; this.player.digTimer = 0; this.player.hasLine = false;
                    this.player.hookedSegments.removeAllElements();
                    this.player.active = false; this.player.spareCounter = 0;
                    this.player.unusedFlag = false; this.player.animFrame = 1;
                    int result;
                    // result is assigned inside the condition so the same value is tested again on
                    // the next line.
                    if ((result = this.world.checkCollisions(this.player, this.audio, this.player.raftUnlocked)) > 0) this.gameOver2 = true;
                    if (result == 2) this.player.carryingItem = false;
                    if (this.player.carryingItem) this.audio.trackRequest = 1;
                } else {
                    this.actionPending = false; this.dialogPending = false; this.world.cleared = false;
                    this.cursor2 = 0;
                    if (this.world.checkCollisions(this.player, this.audio, this.player.raftUnlocked) > 0) this.gameOver2 = true;
                }
            }
        } else if (key == this.keyMenu) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            this.aiming = false;
            // menuPage cycles 1, 2, 0, and only page 0 closes the menu. A page reached by
            // navigation, such as 3, also wraps to 0 and closes it.
            this.menuPage++;
            if (this.menuPage > 2) this.menuPage = 0;
            if (this.menuPage != 0) {
                this.menuOpen = true;
                this.setMenuMode(this.menuOpen);
                this.needsRedraw2 = true;
            } else {
                this.menuOpen = false;
                this.setMenuMode(this.menuOpen);
                this.needsRedraw2 = true;
            }
        } else if (key == this.keyAction) {
            if (this.screenState == 10) return;
            if (this.menuOpen) return;
            // Each action needs its item selected, its unlock set and no raft. Because every
            // earlier branch requires !onRaft, the raft branch is reached on a raft whatever item
            // is selected.
            if (this.menuItem == 0 && this.player.bagUnlocked && !this.player.onRaft) {
                World world = this.world;
                Player player = this.player;
                boolean thrown;
                // weaponType works as a remaining count and is decremented per throw. The offset
                // depends on facing, then 32 is taken from y. For example, facing 1 at (100,100)
                // spawns at (116,68).
                if (player.weaponType > 0) {
                    int dx = 0;
                    int dy = 0;
                    if (player.facing == 0) dy = -8;
                    if (player.facing == 1) dx = 16;
                    if (player.facing == 2) dy = 16;
                    if (player.facing == 3) dx = -8;
                    MapEntity entity = new MapEntity(world.imageBank.getItemImage(4), 4, player.posX + dx, player.posY + dy - 32, 1, player);
                    world.entities.addElement(entity);
                    player.weaponType--;
                    thrown = true;
                } else {
                    thrown = false;
                }
                // gameOver2 is also cleared when nothing was thrown.
                this.gameOver2 = thrown;
            } else if (this.menuItem == 1 && this.player.boatUnlocked && !this.player.onRaft) {
                if (!this.player.paused) {
                    World world = this.world;
                    Player player = this.player;
                    // player.paused allows only one such projectile at a time. world.cameraX and
                    // world.blockingIndex receive the sprite start. For example, facing 2 at
                    // (100,100) gives (108,128).
                    if (!player.paused) {
                        int dx = 0;
                        int dy = 0;
                        if (player.facing == 0) dy = -1;
                        if (player.facing == 1) dx = 1;
                        if (player.facing == 2) dy = 1;
                        if (player.facing == 3) dx = -1;
                        ObstacleSprite sprite = new ObstacleSprite(world.imageBank.getProjectileImage(8), 8, dx, dy);
                        sprite.posX = player.posX + 8 + dx * 12;
                        sprite.posY = player.posY + 12 + dy * 16;
                        player.paused = true;
                        sprite.visible = false;
                        world.projectiles.addElement(sprite);
                        player.animFrame = 6;
                        world.cameraX = sprite.posX;
                        world.blockingIndex = sprite.posY;
                    }
                    this.aiming = true;
                    this.moveDx = 0;
                    this.dungeonIndex = 0;
                    if (this.player.facing == 0) this.dungeonIndex = -1;
                    if (this.player.facing == 1) this.moveDx = 1;
                    if (this.player.facing == 2) this.dungeonIndex = 1;
                    if (this.player.facing == 3) this.moveDx = -1;
                }
            } else if (this.menuItem == 2 && this.player.rodUnlocked && !this.player.onRaft) {
                World world = this.world;
                Player player = this.player;
                boolean fired;
                // A shot needs accessoryType above 0 and tick expired. Each shot uses one and
                // restarts tick at 10.
                if (player.accessoryType > 0 && player.tick <= 0) {
                    player.accessoryType--;
                    int dx = 0;
                    int dy = 0;
                    if (player.facing == 0) dx = -1;
                    if (player.facing == 1) dy = 1;
                    if (player.facing == 2) dx = 1;
                    if (player.facing == 3) dy = -1;
                    player.tick = 10;
                    // The local names are crossed: dy holds the horizontal step and dx the
                    // vertical one, matching the argument order. Facing 0 therefore fires up. For
                    // example, facing 1 at (100,100) places the sprite at (120,112).
                    ObstacleSprite sprite = new ObstacleSprite(world.imageBank.getProjectileImage(3), 3, dy, dx);
                    sprite.posX = player.posX + 8 + dy * 12;
                    sprite.posY = player.posY + 12 + dx * 16;
                    sprite.visible = false;
                    world.projectiles.addElement(sprite);
                    fired = true;
                } else {
                    fired = false;
                }
                this.gameOver2 = fired;
            } else if (this.menuItem == 3 && this.player.gloveUnlocked && !this.player.onRaft) {
                this.player.hasBoots = !this.player.hasBoots;
            } else if (this.menuItem == 4 && this.player.bootsUnlocked && !this.player.onRaft) {
                // A single use: maxHp takes maxMp and the unlock is cleared.
                this.player.maxHp = this.player.maxMp;
                this.player.bootsUnlocked = false;
                this.gameOver2 = true;
            } else if (this.menuItem == 5 && this.player.hasLantern && !this.player.onRaft) {
                // A second press does nothing while a line exists. ringImage is fetched only the
                // first time.
                if (!this.player.hasLine) {
                    if (this.player.ringImage == null) this.player.ringImage = this.world.imageBank.getProjectileImage(4);
                    this.player.hookedSegments.removeAllElements();
                    this.player.active = false; this.player.spareCounter = 0;
                    this.player.unusedFlag = false; this.player.hasLine = true;
                    this.world.updateTrail(this.player);
                }
            } else if (this.player.onRaft && this.player.hasCape) {
                this.player.fishing = !this.player.fishing;
                this.player.rodLevel = 1;
                // The hook starts 16 below the player, shifted 20 sideways when facing 1 or 3.
                this.player.hookX = this.player.posX; this.player.hookY = this.player.posY + 16;
                if (this.player.facing == 1) this.player.hookX += 20;
                if (this.player.facing == 3) this.player.hookX -= 20;
            } else if (this.menuItem == 7 && this.player.hasWings && !this.player.onRaft) {
                // Has no effect while digging.
                if (!this.player.digging) this.world.activateNearby(this.player);
            }
        }
    }

}
