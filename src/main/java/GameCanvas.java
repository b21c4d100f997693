import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
  private Zelda game;
	boolean alphaEffects = true;
  Display display;

  private Graphics graphics;
  private int screenWidth;
  private int screenHeight;
  private int bufferWidth;
  private int bufferHeight;
  private int cameraX;
  private int cameraY;
  
boolean active;
/** off-screen scene buffer image   */
private Image sceneBuffer;
/** off-screen HUD buffer image */
private Image hudBuffer;
/**  heart icon image */
private Image heartImage;
private Image menuItemsImage;
private Image logoImage;
private Image filterImage;
private Image digitImage;
private Image bannerImage;
private Image menuImage;
private Image selectionImage;
private Image selectionArrowsImage;
private Image mapItemsImage;
private Image cursorImage;

 
  GameWorld world;
  /** Player object.  */
  Player player;
  
  private Player[] players;
     
  private long lastFrameTime;
  private long fpsWindowStart;
  private int fps;
  private int frameCount;
  private int animFrame2;
  boolean dirty;
  boolean gameOver2;
  private boolean autoSave;
  /**  max X for camera  */
  private int maxCameraX;
  /**  max Y for camera  */
  private int maxCameraY;
  /**  vertical offset for HUD space  */
  private int topMargin;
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
private RecordStore recordStore;
private boolean needsRedraw;
private int menuSelection;
boolean needsRedraw2 = true;
boolean debugMode = false;

private int musicVolume = 50;
private int sfxVolume = 50;

private int hudScrollY = 0;
private int creditsY = 176;

private int fadeLevel = 0;
private boolean exitPending = false;
boolean hintsOn = true;
private boolean fastText = true;
boolean pauseOnLoss = false;
boolean fireEnabled = true;
private boolean fullScreen = false;
boolean hintsOn2 = true;

boolean animatedWater = true;

private int loadedFilter = 0;

private int bgOffsetX;

private int bgScrollDir = 1;
int keyUp;
int keyDown;
int keyLeft;
int keyRight;
int keyFire;
int keyAction;
int keyMenu;
private int fadeTimer;

private int shakeOffsetY;
int animFrame;
private int energy = 100;
private Vector effects;
boolean bossDefeated = false;
private Random random;
private boolean initialized = false;
MusicPlayer audio;
final String[] messageTexts = {
		"You found a piece of heart.. your maximum life increases by 1 heart..",
		"You found a piece of heart.. you need 3 more for a full heart..",
		"You got a piece of heart.. you need 2 more for a full heart..", "You got a piece of heart.. you need 1 more for a full heart..", "You got the wooden sword..", "You got the bow and arrows..", "You can now carry 500 rupies..",
		"You got the boomerang..", "You got the showel, lets start digging for treasure..", "You need the boss key to enter..", "You found the boss key!",
		"You found the bomb bag, you can now carry 10 bombs..",
		"You found the raft, you can use it to travel on water..", "You found the hookshot..", "You found the candle, use it to light up dark places..", "You found the mirror shield, use it to push objects and reflect magic..",
		"You found a piece of the triforce.. only 7 more to collect..",
		"You found a piece of the triforce.. only 6 more to collect..", "You found a piece of the triforce.. only 5 more to collect..",
		"You found a piece of the triforce.. only 4 more to collect..", "You found a piece of the triforce.. only 3 more to collect..",
		"You found a piece of the triforce.. only 2 more to collect..", "You found a piece of the triforce.. only 1 more to collect..",
		"The triforce is complete, you can now fight ganon!", "You found a heart container, maximum life increases by 1 heart..",
		"I will heal your wounds..", "You found a strange green suit...?!?",
		"Traded the green suit for red armor", "Have you seen my green suit??",
		"Thanks for finding it, good luck with the quest...", "Come back when you can travel on water....",
		"Here, have a fishing rod, now go get some fish!",
		"What are you waiting for go get some fish !!"};

private int[][] hintPatterns = {{0, 1, 1, 0, 0, 0}, {0, 0, 1, 0, 1, 1},
  {1, 1, 1, 1, 1, 0}, {0, 1, 1, 1, 0, 0},
  {0, 0, 1, 0, 0, 0}, {0, 1, 1, 1, 0, 0}};

private int[][] fourWidePatterns = {{0, 1, 1, 0}, {0, 0, 1, 1},
  {0, 0, 1, 1}, {0, 0, 1, 1},
  {0, 0, 1, 1}, {0, 0, 1, 1},
  {1, 1, 1, 1}, {0, 1, 1, 0}};

private int[][] fiveWidePatterns = {{0, 1, 1, 0, 0}, {0, 0, 1, 0, 1},
  {1, 1, 1, 1, 1}, {1, 1, 1, 1, 1},
  {1, 0, 1, 0, 0}, {0, 0, 1, 1, 0}};

private int[][] fourWideAltPatterns = {{1, 1, 1, 1}, {1, 0, 1, 1},
  {1, 1, 0, 0}, {1, 1, 1, 0},
  {1, 0, 0, 0}, {1, 1, 0, 0},
  {0, 1, 1, 0}, {1, 1, 0, 0}};

private int[][] fourWideAltPatterns2 = {{0, 1, 1, 0}, {1, 1, 1, 1},
  {1, 1, 1, 1}, {1, 0, 0, 1},
  {0, 0, 1, 1}, {0, 1, 1, 1},
  {1, 1, 1, 1}, {0, 0, 1, 1}};

private int[][] tileMaskF = {{0, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1},
  {1, 1, 0, 0, 1, 1}, {1, 1, 1, 0, 1, 0},
  {1, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0},
  {1, 0, 1, 0, 0, 0}, {1, 1, 1, 0, 0, 0}};

private int[][] tileMaskG = {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 0},
  {1, 1, 1, 1, 0, 0}, {1, 1, 1, 0, 0, 0},
  {1, 1, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0},
  {1, 1, 1, 1, 1, 1}, {1, 1, 1, 0, 0, 0}};

private int[][] fiveWideAltPatterns = {{0, 0, 0, 1, 0}, {0, 0, 1, 1, 1},
  {0, 1, 1, 1, 0}, {1, 1, 1, 1, 1},
  {1, 1, 1, 1, 0}, {0, 1, 1, 1, 1},
  {0, 0, 0, 0, 1, 0}, {0, 1, 1, 1, 1}};
  
  /**
   * This constructor leaves display, buffers and settings at their Java defaults.
   */
  GameCanvas() {}
  
  /** Constructs the game canvas, creates its buffers and loads the stored settings.*/
  public GameCanvas(Display display, Zelda zelda) {
    this.game = zelda;
    this.players = new Player[3];
    this.pointerDown = false;
    this.aiming = false;
    this.menuCursor = 0;
    this.moveDx = 0;
    this.dungeonIndex = 0;
    this.menuOpen = false;
    this.autoSave = true;
    this.menuPage = 0;
    this.currentMap = 0;
    this.cursor = 0x78;
    // This overrides the field initializer of 176, so the credits start just below the real screen
    // height.
    this.creditsY = this.getHeight();
    this.messageTimeout = 0;
    this.gameOver = false;
    this.fullScreenChanged = false;
    this.actionPending = false;
    this.dialogPending = false;
    this.cursor2 = 0;
    this.dirty = true;
    this.bossIndex = 0;
    this.display = display;
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    this.fadeTimer = 0;
    this.shakeOffsetY = 0;
    this.animFrame = 0;
    this.energy = 0x64;
    this.bufferWidth = this.screenWidth;
    this.bufferHeight = this.screenHeight;
    this.topMargin = 32;
    this.maxCameraX = 256 - this.screenWidth;
    // The HUD takes the top topMargin pixels, so only the rest of the screen shows the scene. For
    // example, a 176x208 screen gives maxCameraX = 256 - 176 = 80 and maxCameraY = 176 - (208 -
    // 32) = 0.
    this.maxCameraY = 176 - (this.screenHeight - this.topMargin);
    this.screenState = 0;
    this.keyUp = KEY_NUM2;
    this.keyDown = KEY_NUM8;
    this.keyLeft = KEY_NUM4;
    this.keyRight = KEY_NUM6;
    this.keyFire = KEY_NUM5;
    this.keyAction = KEY_NUM7;
    this.keyMenu = KEY_NUM9;
    this.random = new Random();
    this.effects = new Vector();
    this.active = true;

    try {
      // The scene buffer is always 256x176, whatever the screen size, and the camera scrolls over
      // it. If memory runs out, screenState becomes -1 and the later image loads in this block are
      // skipped.
      this.sceneBuffer = Image.createImage(256, 176);
      this.hudBuffer = Image.createImage(this.screenWidth, 32);
      try {
        logoImage = Image.createImage("/Images/Zelda_mobile_logo.png");
		digitImage = Image.createImage("/Images/Numbers2.png");
      } catch (IOException e) {}
      this.player = null;
    } catch (OutOfMemoryError error) {
    this.screenState = -1;
    this.needsRedraw2 = true;
    }
  
  try {
      if (RecordStore.listRecordStores() != null) {
        // Opening with false throws when the settings store does not exist. That lands in the
        // catch below, which applies the defaults.
        this.recordStore = RecordStore.openRecordStore("ZeldaSettings", false);
        byte[] record;
        if ((record = this.recordStore.getRecord(1)) != null) {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
          DataInputStream in = new DataInputStream(byteStream);
          byteStream.reset();
          // These reads must stay in the same order and types as the writes in saveSettings: 9
          // ints, 6 booleans, 1 int, 1 boolean, 47 bytes in all. A shorter record throws partway
          // through. Fields read before the throw keep their values. The catch resets only the
          // fields it lists, so menuItem, hintsOn2 and animatedWater can keep values read before
          // the failure.
          this.musicVolume = in.readInt();
          this.sfxVolume = in.readInt();
          this.keyAction = in.readInt();
          this.keyUp = in.readInt();
          this.keyDown = in.readInt();
          this.keyLeft = in.readInt();
          this.keyRight = in.readInt();
          this.keyFire = in.readInt();
          this.keyMenu = in.readInt();
          this.fullScreen = in.readBoolean();
          this.hintsOn = in.readBoolean();
          this.autoSave = in.readBoolean();
          this.fastText = in.readBoolean();
          this.alphaEffects = in.readBoolean();
          this.hintsOn2 = in.readBoolean();
          this.menuItem = in.readInt();
          this.animatedWater = in.readBoolean();
          // A stored key code of 0 is treated as unbound and replaced with the default keypad key.
          if (this.keyUp == 0) {
            this.keyUp = KEY_NUM2;
          }

          if (this.keyDown == 0) {
            this.keyDown = KEY_NUM8;
          }

          if (this.keyLeft == 0) {
            this.keyLeft = KEY_NUM4;
          }

          if (this.keyRight == 0) {
            this.keyRight = KEY_NUM6;
          }

          if (this.keyFire == 0) {
            this.keyFire = KEY_NUM5;
          }

          if (this.keyMenu == 0) {
            this.keyMenu = KEY_NUM9;
          }

          if (this.keyAction == 0) {
            this.keyAction = KEY_NUM7;
          }
        } else {
          this.keyUp = KEY_NUM2;
          this.keyDown = KEY_NUM8;
          this.keyLeft = KEY_NUM4;
          this.keyRight = KEY_NUM6;
          this.keyFire = KEY_NUM5;
          this.keyAction = KEY_NUM7;
          this.keyMenu = KEY_NUM9;
          this.hintsOn2 = true;
          this.menuItem = 0;
        }

        this.recordStore.closeRecordStore();
      } else {
        this.needsRedraw = true;
        this.keyUp = KEY_NUM2;
        this.keyDown = KEY_NUM8;
        this.keyLeft = KEY_NUM4;
        this.keyRight = KEY_NUM6;
        this.keyFire = KEY_NUM5;
        this.keyAction = KEY_NUM7;
        this.keyMenu = KEY_NUM9;
        this.musicVolume = 50;
        this.sfxVolume = 50;
        this.fullScreen = false;
        this.hintsOn = true;
        this.autoSave = true;
        this.fastText = true;
        this.animatedWater = true;
        this.hintsOn2 = true;
        this.menuItem = 0;
      }
    } catch (Exception ex) {
      this.keyUp = KEY_NUM2;
      this.keyDown = KEY_NUM8;
      this.keyLeft = KEY_NUM4;
      this.keyRight = KEY_NUM6;
      this.keyFire = KEY_NUM5;
      this.keyAction = KEY_NUM7;
      this.keyMenu = KEY_NUM9;
      this.musicVolume = 50;
      this.sfxVolume = 50;
      this.fullScreen = false;
      this.hintsOn = true;
      this.autoSave = true;
      this.fastText = true;
      this.alphaEffects = true;
    }

    // Full-screen mode is applied only after the stored setting is read. The buffer sizes above
    // were already taken from the size the canvas had before this call.
    if (this.fullScreen) {
      this.setFullScreenMode(true);
    }

    this.menuSelection = 0;
  }

  final void saveSettings() {
    try {
      // Passing true creates the store on first use. A fresh store's first added record gets ID 1,
      // which is the only ID the constructor reads.
      this.recordStore = RecordStore.openRecordStore("ZeldaSettings", true);
      if (this.recordStore != null) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        byteStream.reset();
        // The write order must match the read order in the constructor exactly, or every later
        // field is misread.
        out.writeInt(this.musicVolume);
        out.writeInt(this.sfxVolume);
        out.writeInt(this.keyAction);
        out.writeInt(this.keyUp);
        out.writeInt(this.keyDown);
        out.writeInt(this.keyLeft);
        out.writeInt(this.keyRight);
        out.writeInt(this.keyFire);
        out.writeInt(this.keyMenu);
        out.writeBoolean(this.fullScreen);
        out.writeBoolean(this.hintsOn);
        out.writeBoolean(this.autoSave);
        out.writeBoolean(this.fastText);
        out.writeBoolean(this.alphaEffects);
        out.writeBoolean(this.hintsOn2);
        out.writeInt(this.menuItem);
        out.writeBoolean(this.animatedWater);
        out.flush();
        byte[] data = byteStream.toByteArray();
        if (this.recordStore.getNumRecords() == 0) {
          this.recordStore.addRecord(data, 0, data.length);
        } else {
          // This always overwrites record 1. Any exception here is swallowed, and the settings are
          // then not persisted.
          this.recordStore.setRecord(1, data, 0, data.length);
        }

        byteStream.reset();
        byteStream.close();
        out.close();
      }

      this.recordStore.closeRecordStore();
    } catch (Exception ex) {
    }
  }

  final void setMenuMode(boolean open) {
    this.menuOpen = open;
    if (open) {
      // The images are loaded only once per opening, and only menuItemsImage is checked to decide
      // that.
      if (this.menuItemsImage != null) {
        return;
      }

      try {
        this.menuItemsImage = Image.createImage("/Images/Menuitems.png");
        this.menuImage = Image.createImage("/Images/Menu01.png");
        this.selectionImage = Image.createImage("/Images/MenuSelection01.png");
        this.selectionArrowsImage = Image.createImage("/Images/MenuSelectionArrows.png");

        this.dirty = true;
      } catch (IOException ex) {
      }
    } else {
      // Closing the menu drops every menu image and asks for a collection, so the memory is free
      // for gameplay.
      this.menuItemsImage = null;
      this.menuImage = null;
      this.selectionImage = null;
      this.selectionArrowsImage = null;
      this.mapItemsImage = null;
      System.gc();
    }
  }

  /**
   * Reloads the images for the current menu page.
   */
  final void reloadMenuImages() {
    if (this.menuOpen) {
      try {
        if (this.menuPage == 1) {
          // The old image is released and collected before the new one is created, so the two
          // never sit in the heap together.
          this.menuImage = null;
          System.gc();
          this.menuImage = Image.createImage("/Images/Menu01.png");
        }

        if (this.menuPage == 2) {
          this.menuImage = null;
          System.gc();
          this.menuImage = Image.createImage("/Images/Menu02.png");
        }

        if (this.menuPage == 3) {
          this.menuImage = null;
          this.mapItemsImage = null;
          System.gc();
          // Maps 0 and 1 share the overworld image, and maps 3 to 11 use Dungeon01 to Dungeon09.
          // Any other map leaves menuImage null on this page.
          if (this.currentMap == 0 || this.currentMap == 1) {
            this.menuImage = Image.createImage("/Images/OverworldMap.png");
          }
          if (this.currentMap == 3) {
            this.menuImage = Image.createImage("/Images/Dungeon01.png");
          }
          if (this.currentMap == 4) {
            this.menuImage = Image.createImage("/Images/Dungeon02.png");
          }
          if (this.currentMap == 5) {
            this.menuImage = Image.createImage("/Images/Dungeon03.png");
          }
          if (this.currentMap == 6) {
            this.menuImage = Image.createImage("/Images/Dungeon04.png");
          }
          if (this.currentMap == 7) {
            this.menuImage = Image.createImage("/Images/Dungeon05.png");
          }
          if (this.currentMap == 8) {
            this.menuImage = Image.createImage("/Images/Dungeon06.png");
          }
          if (this.currentMap == 9) {
            this.menuImage = Image.createImage("/Images/Dungeon07.png");
          }
          if (this.currentMap == 10) {
            this.menuImage = Image.createImage("/Images/Dungeon08.png");
          }
          if (this.currentMap == 11) {
            this.menuImage = Image.createImage("/Images/Dungeon09.png");
          }

          this.mapItemsImage = Image.createImage("/Images/MapItems.png");
        }

        if (this.menuPage == 4) {
          // Page 4 reuses the selection image slots for different pictures, so each page switch
          // reloads them.
          this.selectionImage = null;
          this.selectionArrowsImage = null;
          this.cursorImage = null;
          System.gc();
          this.selectionImage = Image.createImage("/Images/Menu03.png");
          this.selectionArrowsImage = Image.createImage("/Images/MenuLink.png");
          this.cursorImage = Image.createImage("/Images/Life2.png");
        }

        this.dirty = true;
      } catch (IOException ex) {
      }

    }
  }

  private void loadGame(boolean newGame) {
    this.logoImage = null;
    this.world = null;
    System.gc();
    this.player = new Player();
    this.lastX = this.lastY = 0;
    this.dirty = true;
    this.gameOver2 = true;
    this.cameraX = this.cameraY = 0;
    this.screenState = 0;
    this.menuSelection = 0;
    this.needsRedraw = false;
    int slot = this.saveSlot;
    boolean startNew = newGame;
    GameCanvas canvas = this;

    try {
      if (startNew) {
        // Deleting a slot that has no store throws. That skips the rest of this block, including
        // the load, and the player stays the fresh Player created above.
        if (slot == 0) {
          RecordStore.deleteRecordStore("ZeldaSave");
        }

        if (slot == 1) {
          RecordStore.deleteRecordStore("ZeldaSave2");
        }

        if (slot == 2) {
          RecordStore.deleteRecordStore("ZeldaSave3");
        }
      }

      if (RecordStore.listRecordStores() == null) {
        canvas.needsRedraw = true;
      }

      // When needsRedraw is set, this zero-filled 200-byte buffer is passed to load instead of a
      // stored record.
      byte[] data = new byte[200];
      if (slot == 0) {
        // Opening with false throws if the slot's store is missing, which also skips the load.
        canvas.recordStore = RecordStore.openRecordStore("ZeldaSave", false);
      }

      if (slot == 1) {
        canvas.recordStore = RecordStore.openRecordStore("ZeldaSave2", false);
      }

      if (slot == 2) {
        canvas.recordStore = RecordStore.openRecordStore("ZeldaSave3", false);
      }

      if (!canvas.needsRedraw) {
        data = canvas.recordStore.getRecord(1);
      }

      if (data != null) {
        canvas.player.load(data, canvas.needsRedraw, canvas);
        // currentMap is held at -1 while the audio reacts to the stored map, then set to that map.
        canvas.currentMap = -1;
        canvas.audio.onMapChange(canvas.player.storedB, 0);
        // storedB and storedC carry the map and cursor that saveGame copied into the player.
        canvas.currentMap = canvas.player.storedB;
        canvas.cursor = canvas.player.storedC;
      }

      canvas.recordStore.closeRecordStore();
    } catch (RecordStoreException ex) {
      System.out.println("error Loading char ");
    }

    canvas.screenState = 1;
    canvas.needsRedraw2 = true;
    canvas.audio.onMapChange(canvas.player.storedB, 0);
    // The player is shielded only when menuItem is 6 and the helmet is owned. Every other case
    // clears it.
    if (canvas.menuItem == 6) {
      if (canvas.player.hasHelmet) {
        canvas.player.shielded = true;
      } else {
        canvas.player.shielded = false;
      }
    } else {
      canvas.player.shielded = false;
    }

    // The camera is set before the world is built, and the world is built before the movement
    // checks below, which query it.
    this.centerCamera(this.player.posX, this.player.posY);
    this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, this.player, this);

    try {
      this.heartImage = Image.createImage("/Images/Life2.png");
      this.drawList = new Vector();
      this.drawList.removeAllElements();
      // The player is treated as stuck only if the tile is blocked in all four directions, 0 to 3.
      if (!this.world.canMoveTo(this.player.posX, this.player.posY, 0, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 1, this.player, false)
          && !this.world.canMoveTo(this.player.posX, this.player.posY, 2, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 3, this.player, false)) {
        // The raft flag is set before the second check so canMoveTo tests movement on water. It
        // stays set if that frees the player.
        this.player.onRaft = true;
        if (!this.world.canMoveTo(this.player.posX, this.player.posY, 0, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 1, this.player, false)
            && !this.world.canMoveTo(this.player.posX, this.player.posY, 2, this.player, false)
            && !this.world.canMoveTo(this.player.posX, this.player.posY, 3, this.player, false)) {
          // stuck even on the raft: move back to the start position
          this.player.storedB = 0;
          this.player.onRaft = false;
          this.player.storedC = 0x78;
          this.player.posX = 0x4b;
          this.player.posY = 0x55;
          // The world is rebuilt because the map and position have just changed.
          this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, this.player, this);
        }
      }
    } catch (IOException ioe) {}

    Player current = this.player;

    try {
      // Themes 0, 1 and 2 give stepCount 1, 2 and 4. Any other value leaves the sprite and
      // stepCount as they were.
      if (current.colorTheme == 0) {
        current.sprite = Image.createImage("/Images/LinkWalk.png");
        current.stepCount = 1;
      }

      if (current.colorTheme == 1) {
        current.sprite = Image.createImage("/Images/LinkWalk_Blue.png");
        current.stepCount = 2;
      }

      if (current.colorTheme == 2) {
        current.sprite = Image.createImage("/Images/LinkWalk_Red.png");
        current.stepCount = 4;
      }

      // Tiers 0, 1 and 2 give jumpPower 1, 2 and 4. Any other value leaves the overlay and
      // jumpPower as they were.
      if (current.ringTier == 0) {
        current.overlay = Image.createImage("/Images/Sword01.png");
        current.jumpPower = 1;
      }

      if (current.ringTier == 1) {
        current.overlay = Image.createImage("/Images/Sword02.png");
        current.jumpPower = 2;
      }

      if (current.ringTier == 2) {
        current.overlay = Image.createImage("/Images/Sword03.png");
        current.jumpPower = 4;
      }
    } catch (IOException ex) {
      System.out.println("error loadin Map img");
    }

  }

  /**
   * Loads all three slots for the selection screen. Each slot is handled on its own, and an empty
   * or failed slot is set to null, so callers must check every entry.
   */
  final void loadAllSaves() {
    this.players[0] = new Player();
    this.players[1] = new Player();
    this.players[2] = new Player();
    System.gc();

    try {
      // openRecordStore with false throws rather than returning null, so a missing slot ends in
      // the catch.
      this.recordStore = RecordStore.openRecordStore("ZeldaSave", false);
      if (this.recordStore != null) {
        byte[] record;
        if ((record = this.recordStore.getRecord(1)) != null) {
          this.players[0].load(record, false, this);
        } else {
          this.players[0] = null;
        }
      } else {
        this.players[0] = null;
      }

      this.recordStore.closeRecordStore();
    } catch (RecordStoreException ex) {
      System.out.println("error loading char 0");
      this.players[0] = null;
    }

    try {
      this.recordStore = RecordStore.openRecordStore("ZeldaSave2", false);
      if (this.recordStore != null) {
        byte[] record;
        if ((record = this.recordStore.getRecord(1)) != null) {
          this.players[1].load(record, false, this);
        } else {
          this.players[1] = null;
        }
      } else {
        this.players[1] = null;
      }

      this.recordStore.closeRecordStore();
    } catch (RecordStoreException ex) {
      System.out.println("error loading char 1");
      this.players[1] = null;
    }

    try {
      this.recordStore = RecordStore.openRecordStore("ZeldaSave3", false);
      if (this.recordStore != null) {
        byte[] record;
        if ((record = this.recordStore.getRecord(1)) != null) {
          this.players[2].load(record, false, this);
        } else {
          this.players[2] = null;
        }
      } else {
        this.players[2] = null;
      }

      this.recordStore.closeRecordStore();
    } catch (RecordStoreException ex) {
      System.out.println("error loading char 2");
      this.players[2] = null;
    }

    System.out.println("exit load all players");
  }

  /**
   * Deletes the given save slot and reloads all saves.
   */
  private void deleteSave(int slot) {
    try {
      if (slot == 0) {
        RecordStore.deleteRecordStore("ZeldaSave");
      }

      if (slot == 1) {
        RecordStore.deleteRecordStore("ZeldaSave2");
      }

      if (slot == 2) {
        RecordStore.deleteRecordStore("ZeldaSave3");
      }

      // The slots are reloaded so the players array reflects the deletion. If the delete throws,
      // the reload is skipped.
      this.loadAllSaves();
    } catch (RecordStoreException ex) {
      System.out.println("error deleting char " + ex.toString());
    }

  }

  /**
   * Saves current game state to the selected save slot.
   * 
   * Stores player stats and map position to persistent storage.
   */
  final void saveGame() {
    try {
      if (this.player != null) {
        if (this.saveSlot == 0) {
          this.recordStore = RecordStore.openRecordStore("ZeldaSave", true);
        }

        if (this.saveSlot == 1) {
          this.recordStore = RecordStore.openRecordStore("ZeldaSave2", true);
        }

        if (this.saveSlot == 2) {
          this.recordStore = RecordStore.openRecordStore("ZeldaSave3", true);
        }

        if (this.recordStore != null) {
          // Map and cursor are copied into the player before serializing, so loadGame can restore
          // them from storedB and storedC.
          this.player.storedB = this.currentMap;
          this.player.storedC = this.cursor;
          byte[] data;
          if ((data = this.player.save()) != null) {
            if (this.recordStore.getNumRecords() == 0) {
              this.recordStore.addRecord(data, 0, data.length);
            } else {
              // Record 1 is the only record per slot, and loadGame and loadAllSaves read it by
              // that ID.
              this.recordStore.setRecord(1, data, 0, data.length);
            }
          }
        }

        this.recordStore.closeRecordStore();
      }
    } catch (RecordStoreException ex) {
      System.out.println("error saving char");
    }

  }

}
