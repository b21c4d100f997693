/*
 * Runs the game's screens on one MIDP canvas: the title, save slots, settings, play, game over and
 * credits, chosen by screenState. Key and pointer events become bound actions that handleKey and
 * releaseKey apply: they move cursors, change screenState, set the walk step and act on the player
 * and the world. paint is the frame: in play it first calls tick to advance the world, then draws
 * the current state's screen. Settings live in the ZeldaSettings store, written by saveSettings
 * and read field by field in the constructor. Progress goes to one of three stores picked by
 * saveSlot, and loadGame must run before play because tick and drawGame use the player and
 * drawList it creates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * As a Canvas it receives the platform's key and pointer callbacks and paint requests. Most of its
 * state is plain fields that the handlers and draw methods read and write directly.
 */
public final class GameCanvas extends Canvas {
    // colors
    static public final int FOREGROUND_COLOR = 0x00ffffff;
    /**
     * Colours are 0xRRGGBB ints, as Graphics.setColor takes them.
     */
    static public final int BACKGROUND_COLOR = 0x00000000;

    /**
     * Layout height. drawMinimap caps the canvas height at this, so the minimap sits at the same place
     * on taller screens.
     */
    static public final int SCREEN_HEIGHT = 208;

  /**
   * The application object; handleKey calls destroyApp2 on it only when Quit is chosen on the
   * game-over screen.
   */
  private Zelda game;
	/**
	 * When false, drawOverlay loads and draws no filter images and drawRain loads RainEffect2
	 * instead of RainEffect. It is stored in the settings record and toggled by entry 3 of the
	 * options screen (state 9).
	 */
	boolean alphaEffects = true;
  Display display;

  private Graphics graphics;
  /**
   * Captured once in the constructor and used for the camera limits, the overlay clip and the
   * status bar. paint and the other draw methods read getWidth and getHeight each frame instead.
   */
  private int screenWidth;
  private int screenHeight;
  private int bufferWidth;
  private int bufferHeight;
  /**
   * Top-left of the view in scene-buffer pixels. drawGame draws the buffer at -cameraX, -cameraY
   * below the 32 px bar, and centerCamera keeps the pair within 0..maxCameraX and 0..maxCameraY.
   */
  private int cameraX;
  private int cameraY;
  
/**
 * paint calls tick only while this is false; the constructor starts it at true.
 */
boolean paused;
/** off-screen scene buffer image   */
private Image sceneBuffer;
/** off-screen HUD buffer image */
private Image hudBuffer;
/**  heart icon image */
private Image heartImage;
/**
 * Menu images: setMenuMode(true) loads the item strip, page, selection and arrow images, and
 * setMenuMode(false) drops them. reloadMenuImages swaps the page image by menuPage. drawMenu draws
 * nothing while the strip, arrow or selection image is null.
 */
private Image menuItemsImage;
private Image logoImage;
private Image filterImage;
private Image digitImage;
private Image rainImage;
private Image menuImage;
private Image selectionImage;
private Image selectionArrowsImage;
private Image mapItemsImage;
/**
 * Heart and wallet strip for the save-slot cards. Only reloadMenuImages loads it, and only for
 * menu page 4; drawCell draws from it.
 */
private Image slotHeartImage;

 
  /**
   * Replaced, not reset: a GameWorld with a null player runs the title scene, and loadGame builds
   * a new one around the player for play.
   */
  GameWorld world;
  /** Player object.  */
  PlayerState player;
  
  /**
   * One entry per save slot, filled by loadAllSaves for the slot screen. A null entry marks a slot
   * with no readable record: drawCell shows New Game for it, and fire on its load cell starts a
   * new game there.
   */
  private PlayerState[] players;
     
  private long lastFrameTime;
  private long fpsWindowStart;
  private int fps;
  private int frameCount;
  private int animFrame2;
  boolean dirty;
  /**
   * drawGame redraws hudBuffer only while this is set and then clears it. Any change to health,
   * counters or the selected item must set it, or the bar keeps showing the old values.
   */
  boolean statusBarDirty;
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
  /**
   * While set, drawGame shows the sign of the entity at signIndex, and the next fire in play
   * consumes that entity. changeRoom clears it so it cannot point into the new room's entity list.
   */
  boolean actionPending;
  /**
   * While set, paint stops calling tick and drawGame shows message messageIndex; the next fire in
   * play clears it.
   */
  boolean dialogPending;
  /**
   * Set when the boomerang is thrown. Direction keys then write moveDx and moveDy instead of
   * walking, and tick steers with them. It is cleared by fire, the menu key, releasing the action
   * key, or steerBoomerang returning false.
   */
  private boolean aiming;
  /**
   * Index passed to world.drawMessage; it is reset to 0 whenever a message or sign is dismissed.
   */
  int messageIndex;
  private boolean pointerDown;
  /**
   * Touch point shifted by (-12, -16) in pointerPressed and pointerDragged. pointerReleased
   * compares it with the player's position minus the camera.
   */
  private int cursorX;
  private int cursorY;
  /**
   * Time of the last press; a release within 150 ms of it counts as a tap.
   */
  private long pressTime;
  /**
   * Index into world.entities of the sign or pickup that actionPending refers to.
   */
  int signIndex;
  private int messageTimeout;
  /**
   * Per-frame list of the player, sprites and items in draw order, rebuilt by drawGame. It is
   * created only in loadGame, so drawGame needs a loaded game.
   */
  private Vector drawList;
  /**
   * While set, paint stops calling tick and drawGame draws the menu over the room.
   */
  boolean menuOpen;
  /**
   * 0 means closed, 1 is the item grid, and 2 and 3 are image pages. The menu key cycles 0, 1, 2,
   * 0, so page 3 is reached only through the page arrows. Page 4 selects the save-slot images and
   * is set only briefly from the title.
   */
  int menuPage;
  /**
   * Cursor on the list screens 7, 8, 9, 12 and 13, and on the slot grid (state 30). There even
   * cells load slot menuCursor / 2 and odd cells delete it.
   */
  int menuCursor;
  
/**
 * Both the equipped item (0 to 7, used by the action key and the status bar) and the cursor cell
 * of the open menu. On page 1, cell 8 is save, 9 is quit, and 10 and 11 are the page arrows.
 * Stored in the settings record.
 */
private int menuItem = 0;
/**
 * Screen selector: -1 out of memory, 0 title, 1 play, 7 settings, 8 controls, 9 options, 10 info,
 * 11 game over, 12 sound, 13 autosave, 20 to 26 waiting for a key to bind, 30 save slots, 100
 * credits. For any state it does not name, paint draws the settingsEntries list.
 */
int screenState;

/**
 * State that the Back entry of the settings list returns to; the title sets 0. When it is 1, the
 * list grows to seven entries and the cursor wraps at 6 instead of 4.
 */
int settingsReturnState = 0;

    /**
     * 1-based room number within currentMap. The minimaps and room changes take currentRoom - 1
     * modulo, and divided by, the map's column count. Room 120 on map 0 is the start room used by
     * the constructor and by each reset.
     */
    private int currentRoom;
    /**
     * Picks the minimap layout in drawMinimap. A value of 2, or any value above 10, draws no minimap.
     */
    private int currentMap;

/**
 * 0, 1 or 2, naming the stores ZeldaSave, ZeldaSave2 and ZeldaSave3. saveGame, loadGame and the
 * new-game delete open no store for any other value.
 */
private int saveSlot;
/**
 * Boomerang steering direction, a unit step on one axis. It is set while aiming and zeroed when
 * the action key is released.
 */
private int moveDx;
private int moveDy;
/**
 * Walk step of 3 px per tick on each axis, set by direction presses and read by tick. A release
 * clears it only while it still holds that key's value: press left then right, release left, and
 * the player keeps walking right.
 */
private int stepX;
private int stepY;
/**
 * One handle reused by every persistence method; each method opens its own store into it and
 * closes it again.
 */
private RecordStore recordStore;
/**
 * When set, loadGame gives the player a zero-filled buffer instead of reading record 1.
 */
private boolean freshGame;
/**
 * Cursor on the title list (0 to 2), the game-over list (0 to 1) and state 5.
 */
private int menuSelection;
/**
 * Set alongside changes of state or menu.
 */
boolean commandsDirty = true;
/**
 * Set by the quit paths: menu item 9, Save & quit, Quit on game over, and the end of the exit
 * fade.
 */
boolean exitRequested = false;

/**
 * Through handleKey the volumes stay within 0 to 100 in steps of 10. They start at 50, are stored
 * in the settings record and are passed to MusicPlayer.
 */
private int musicVolume = 50;
private int sfxVolume = 50;

/**
 * Vertical offset of the game-over list. tick sets it to minus half the canvas height, and paint
 * adds 8 per frame up to 0. On a 208 px canvas, -104 reaches 0 in 13 frames, and fire is ignored
 * until then.
 */
private int gameOverScrollY = 0;
/**
 * Top of The End in state 100. paint moves it up 1 px per frame and puts it back at the bottom
 * once it is above -16.
 */
private int creditsY = 176;

/**
 * Height of the black band of the exit fade; drawGame adds 8 per frame while exitPending is set.
 */
private int fadeLevel = 0;
private boolean exitPending = false;
/**
 * User setting; drawRain draws only when both this and raining, the world's weather flag, are set.
 */
boolean rainOn = true;
/**
 * drawOverlay does nothing while this is false. A failed filter load clears it, so one missing
 * image turns all filters off until the options screen turns them back on.
 */
private boolean filtersOn = true;
boolean pauseOnLoss = false;
/**
 * Lets drawOverlay draw the title filter in state 0 while filtersOn is set.
 */
boolean titleFilterOn = true;
private boolean fullScreen = false;
/**
 * When set, keyPressed and keyReleased map the device's game actions UP, DOWN, LEFT and RIGHT (and
 * FIRE on press) to the bound keys before handleKey and releaseKey see them.
 */
boolean arrowKeysOn = true;

/**
 * Toggled by entry 4 of the options screen and stored in the settings record.
 */
boolean animatedWater = true;

/**
 * Which filter filterImage holds (0 for none), so drawOverlay loads an image only when the wanted
 * filter changes.
 */
private int loadedFilter = 0;

/**
 * Title background pan: bgOffsetX moves 1 px per frame in the direction of bgScrollDir, which
 * flips at 0 and at 256 minus the canvas width.
 */
private int bgOffsetX;

private int bgScrollDir = 1;
/**
 * Key codes bound to the seven actions, compared with == in handleKey and releaseKey. The defaults
 * are the numeric keys 2, 8, 4, 6, 5, 7 and 9, and a stored 0 is read back as the default.
 */
int keyUp;
int keyDown;
int keyLeft;
int keyRight;
int keyFire;
int keyAction;
int keyMenu;
private int fadeTimer;

private int shakeOffsetY;
/**
 * Remaining shake frames. drawGame counts it down and offsets the scene by (shakeTicks & 1) << 2,
 * so the picture drops 4 px on every other frame.
 */
int shakeTicks;
private int energy = 100;
    /**
     * The 500 Slot drops that drawRain creates on its first frame and reuses after. posX and posY
     * are scene positions, landY is where the drop stops falling, and tag is its splash countdown.
     */
    private Vector rainDrops;
boolean raining = false;
/**
 * Shared source for rain positions and the dark-world jitter.
 */
private Random random;
private boolean initialized = false;
/**
 * Built last in the constructor with the settings volumes. handleKey, loadGame, drawTitle and
 * changeRoom pass it map and volume changes.
 */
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

    /**
     * Minimap layout of map 3, indexed [row][column]. Each 1 is a room cell drawn as a 2 px
     * square; six rows of six.
     */
    private int[][] sixWidePatterns = {
        {0, 1, 1, 0, 0, 0},
        {0, 0, 1, 0, 1, 1},
        {1, 1, 1, 1, 1, 0},
        {0, 1, 1, 1, 0, 0},
        {0, 0, 1, 0, 0, 0},
        {0, 1, 1, 1, 0, 0}
    };

    /**
     * Minimap layout of map 4: eight rows of four cells, read [row][column] by drawMinimap.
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
     * Minimap layout of map 5: six rows of five cells.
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
     * Minimap layout of map 6: eight rows of four cells.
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
     * Minimap layout of map 7: eight rows of four cells.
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
 * Minimap layout of map 8; each row lists six cells.
 */
private int[][] sixWideAltPatterns = {{0, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1},
  {1, 1, 0, 0, 1, 1}, {1, 1, 1, 0, 1, 0},
  {1, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0},
  {1, 0, 1, 0, 0, 0}, {1, 1, 1, 0, 0, 0}};

/**
 * Minimap layout of map 9: eight rows of six cells.
 */
private int[][] sixWideAltPatterns2 = {{1, 1, 1, 1, 1, 1}, {1, 1, 1, 1, 1, 0},
  {1, 1, 1, 1, 0, 0}, {1, 1, 1, 0, 0, 0},
  {1, 1, 0, 0, 0, 0}, {1, 1, 1, 1, 0, 0},
  {1, 1, 1, 1, 1, 1}, {1, 1, 1, 0, 0, 0}};

    /**
     * Minimap layout of map 10; drawMinimap reads the first five columns of each of the eight
     * rows.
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
   * Leaves every field at its declared value: no buffers, world, player or audio are created.
   */
  GameCanvas() {}
  
  /** Constructs the game canvas, creates its buffers and loads the stored settings.*/
  public GameCanvas(Display display, Zelda zelda) {
    this.game = zelda;
    this.players = new PlayerState[3];
    this.pointerDown = false;
    this.aiming = false;
    this.menuCursor = 0;
    this.moveDx = 0;
    this.moveDy = 0;
    this.menuOpen = false;
    this.autoSave = true;
    this.menuPage = 0;
    this.currentMap = 0;
    // Room 120 of map 0 is the start room; loadGame later replaces both values from the loaded
    // player.
    this.currentRoom = 120;
    // The credits text starts at the bottom edge.
    this.creditsY = this.getHeight();
    this.messageTimeout = 0;
    this.gameOver = false;
    this.fullScreenChanged = false;
    this.actionPending = false;
    this.dialogPending = false;
    this.messageIndex = 0;
    this.dirty = true;
    this.signIndex = 0;
    this.display = display;
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    this.fadeTimer = 0;
    this.shakeOffsetY = 0;
    this.shakeTicks = 0;
    this.energy = 100;
    this.bufferWidth = this.screenWidth;
    this.bufferHeight = this.screenHeight;
    // topMargin is the height of the status bar the scene is drawn under.
    this.topMargin = 32;
    // The scene buffer is 256 by 176 px, so the camera can travel over the part the screen does
    // not show. Example: a 176 px wide screen gives maxCameraX 80.
    this.maxCameraX = 256 - this.screenWidth;
    // Only the area below the 32 px bar shows the scene. Example: height 208 gives 176 - 176 = 0,
    // and height 180 gives 28. Taller screens give a negative limit, and centerCamera then pins
    // cameraY to 0.
    this.maxCameraY = 176 - (this.screenHeight - this.topMargin);
    this.screenState = 0;
    // Default bindings, kept when no settings record exists or a stored code is 0.
    this.keyUp = KEY_NUM2;
    this.keyDown = KEY_NUM8;
    this.keyLeft = KEY_NUM4;
    this.keyRight = KEY_NUM6;
    this.keyFire = KEY_NUM5;
    this.keyAction = KEY_NUM7;
    this.keyMenu = KEY_NUM9;
    this.random = new Random();
    this.rainDrops = new Vector();
    this.paused = true;

    try {
      // The scene buffer matches one room, 256 by 176. The HUD buffer is screen-wide and 32 px
      // high and is drawn at the top of every play frame.
      this.sceneBuffer = Image.createImage(256, 176);
      this.hudBuffer = Image.createImage(this.screenWidth, 32);
      // A missing logo or digit image leaves that field null; drawTitle tries the logo again
      // whenever it is null.
      try {
        logoImage = Image.createImage("/Images/Zelda_mobile_logo.png");
		digitImage = Image.createImage("/Images/Numbers2.png");
      } catch (IOException e) {}
      this.player = null;
      // The title scene is a world with no player, which loads the intro map.
      this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, null, this);
    } catch (OutOfMemoryError error) {
    // In state -1, paint shows only the Out of memory text.
    this.screenState = -1;
    this.commandsDirty = true;
    }
  
  try {
      // listRecordStores returns null when the application has no record stores at all, which is
      // treated as a first run with defaults and freshGame set.
      if (RecordStore.listRecordStores() != null) {
        // Opened without create, so if save stores exist but the settings store does not, this
        // throws and the catch applies the defaults.
        this.recordStore = RecordStore.openRecordStore("ZeldaSettings", false);
        byte[] record;
        // Record 1 is the single record saveSettings adds to a new store.
        if ((record = this.recordStore.getRecord(1)) != null) {
          ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
          DataInputStream in = new DataInputStream(byteStream);
          byteStream.reset();
          // These reads must stay in the same order and types as the writes in saveSettings: 9
          // ints, 6 booleans, 1 int, 1 boolean, 47 bytes in all. A shorter record throws partway
          // through. Fields read before the throw keep their values. The catch resets only the
          // fields it lists, so menuItem, arrowKeysOn and animatedWater can keep values read before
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
          this.rainOn = in.readBoolean();
          this.autoSave = in.readBoolean();
          this.filtersOn = in.readBoolean();
          this.alphaEffects = in.readBoolean();
          this.arrowKeysOn = in.readBoolean();
          this.menuItem = in.readInt();
          this.animatedWater = in.readBoolean();
          // A key code of 0 cannot be a binding, so each such code is replaced by its default.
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
          this.arrowKeysOn = true;
          this.menuItem = 0;
        }

        // Reached only when every read succeeded; on a failed read the catch closes the store.
        this.recordStore.closeRecordStore();
      } else {
        this.freshGame = true;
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
        this.rainOn = true;
        this.autoSave = true;
        this.filtersOn = true;
        this.animatedWater = true;
        this.arrowKeysOn = true;
        this.menuItem = 0;
      }
    } catch (Exception ex) {
      // A missing or short record throws after the store was opened; it is closed here.
      try { if (this.recordStore != null) this.recordStore.closeRecordStore(); } catch (RecordStoreException e) {}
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
      this.rainOn = true;
      this.autoSave = true;
      this.filtersOn = true;
      this.alphaEffects = true;
    }

    // Full screen is applied here, once the stored setting is known.
    if (this.fullScreen) {
      this.setFullScreenMode(true);
    }

    this.menuSelection = 0;
    // The player takes the stored volumes and starts its thread, which plays the intro music.
    this.audio = new MusicPlayer(true, true, 0, 0, this.musicVolume, this.sfxVolume);
  }

  /**
   * Writes all settings as one 47-byte record: 9 ints, 6 booleans, an int and a boolean, in the
   * order the constructor reads them. Any failure is swallowed and the previous record stays.
   */
  final void saveSettings() {
    try {
      this.recordStore = RecordStore.openRecordStore("ZeldaSettings", true);
      if (this.recordStore != null) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteStream);
        byteStream.reset();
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
        out.writeBoolean(this.rainOn);
        out.writeBoolean(this.autoSave);
        out.writeBoolean(this.filtersOn);
        out.writeBoolean(this.alphaEffects);
        out.writeBoolean(this.arrowKeysOn);
        out.writeInt(this.menuItem);
        out.writeBoolean(this.animatedWater);
        out.flush();
        byte[] data = byteStream.toByteArray();
        // A new store gets its record through addRecord, which becomes record 1; later saves
        // overwrite record 1.
        if (this.recordStore.getNumRecords() == 0) {
          this.recordStore.addRecord(data, 0, data.length);
        } else {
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

  /**
   * Loads the four menu images on open, skipping the loads when the item strip is already there.
   * On close it drops them and the map marker, with a gc hint. A failed load keeps the images
   * loaded so far, and drawMenu copes with the missing ones.
   */
  final void setMenuMode(boolean open) {
    this.menuOpen = open;
    if (open) {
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
    // Does nothing while the menu is closed, which is why the title sets menuOpen briefly to load
    // page 4.
    if (this.menuOpen) {
      try {
        if (this.menuPage == 1) {
          // The old image is released before the new one loads, so both are not held at once.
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
          // Maps 0 and 1 share the overworld image. Map 2 and maps above 11 leave menuImage null,
          // and drawMenu then draws no page image.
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

        // Page 4 loads the slot screen's background, the portrait and card sheet, and the heart
        // strip that drawSlots and drawCell use.
        if (this.menuPage == 4) {
          this.selectionImage = null;
          this.selectionArrowsImage = null;
          this.slotHeartImage = null;
          System.gc();
          this.selectionImage = Image.createImage("/Images/Menu03.png");
          this.selectionArrowsImage = Image.createImage("/Images/MenuLink.png");
          this.slotHeartImage = Image.createImage("/Images/Life2.png");
        }

        this.dirty = true;
      } catch (IOException ex) {
      }

    }
  }

  /**
   * Starts play in slot saveSlot. It frees the title, then reads or resets the player and restores
   * map and room. It then rebuilds the world, rescues a player placed where no move is possible,
   * and sets the tunic and sword images. It ends in state 1 even when no record could be read.
   */
  private void loadGame(boolean newGame) {
    // The logo and the title world are dropped before the new world is built, to free memory;
    // drawTitle recreates both when the title shows again.
    this.logoImage = null;
    this.world = null;
    System.gc();
    this.player = new PlayerState();
    this.stepX = this.stepY = 0;
    this.dirty = true;
    this.statusBarDirty = true;
    this.cameraX = this.cameraY = 0;
    this.screenState = 0;
    this.menuSelection = 0;
    this.freshGame = newGame;

    try {
      if (newGame) {
        // A new game empties its slot first. A slot that has no store has nothing to delete, and
        // the fresh Player created above is loaded below with restart set.
        try {
        if (saveSlot == 0) {
          RecordStore.deleteRecordStore("ZeldaSave");
        }

        if (saveSlot == 1) {
          RecordStore.deleteRecordStore("ZeldaSave2");
        }

        if (saveSlot == 2) {
          RecordStore.deleteRecordStore("ZeldaSave3");
        }
        } catch (RecordStoreException ex) {
        }
      }

      // With no stores at all there is nothing to read, so the zero buffer is used.
      if (RecordStore.listRecordStores() == null) {
        this.freshGame = true;
      }

      // When freshGame is set, this zero-filled 200-byte buffer is passed to load instead of a
      // stored record.
      byte[] data = new byte[200];
      if (saveSlot == 0) {
        // A new game creates the slot's store. Otherwise opening throws if the store is missing,
        // which skips the load.
        this.recordStore = RecordStore.openRecordStore("ZeldaSave", newGame);
      }

      if (saveSlot == 1) {
        this.recordStore = RecordStore.openRecordStore("ZeldaSave2", newGame);
      }

      if (saveSlot == 2) {
        this.recordStore = RecordStore.openRecordStore("ZeldaSave3", newGame);
      }

      // getRecord throws when the store has no record 1; that skips the load and the close, and
      // the new player stays as constructed.
      if (!this.freshGame) {
        data = this.recordStore.getRecord(1);
      }

      // A record with no data comes back as null, which skips load and leaves currentMap and
      // currentRoom as they were.
      if (data != null) {
        this.player.load(data, this.freshGame, this);
        this.currentMap = -1;
        this.audio.onMapChange(this.player.currentMap, 0);
        // currentMap and currentRoom carry the map and room that saveGame copied into the player.
        this.currentMap = this.player.currentMap;
        this.currentRoom = this.player.currentRoom;
      }

      this.recordStore.closeRecordStore();
    } catch (RecordStoreException ex) {
      System.out.println("error Loading char ");
    }

    // Play starts whether or not a record was read.
    this.screenState = 1;
    this.commandsDirty = true;
    this.audio.onMapChange(this.player.currentMap, 0);
    // The player is shielded only when menuItem is 6 and the shield is owned. Every other case
    // clears it.
    if (this.menuItem == 6) {
      if (this.player.hasShield) {
        this.player.shielded = true;
      } else {
        this.player.shielded = false;
      }
    } else {
      this.player.shielded = false;
    }

    // The camera is placed before the world is built around the player.
    this.centerCamera(this.player.posX, this.player.posY);
    this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, this.player, this);

    try {
      // Heart and icon strip for the status bar.
      this.heartImage = Image.createImage("/Images/Life2.png");
      this.drawList = new Vector();
      this.drawList.removeAllElements();
      // If the player cannot move in any of the four facings from the stored spot, the raft is
      // tried first. If the player is still blocked, the fields are reset to the start room at
      // (75, 85) and the world is rebuilt there.
      if (!this.world.canMoveTo(this.player.posX, this.player.posY, 0, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 1, this.player, false)
          && !this.world.canMoveTo(this.player.posX, this.player.posY, 2, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 3, this.player, false)) {
        this.player.onRaft = true;
        if (!this.world.canMoveTo(this.player.posX, this.player.posY, 0, this.player, false) && !this.world.canMoveTo(this.player.posX, this.player.posY, 1, this.player, false)
            && !this.world.canMoveTo(this.player.posX, this.player.posY, 2, this.player, false)
            && !this.world.canMoveTo(this.player.posX, this.player.posY, 3, this.player, false)) {
          // stuck even on the raft: move back to the start position
          this.currentMap = 0; this.currentRoom = 120;
          this.player.currentMap = 0;
          this.player.onRaft = false;
          this.player.currentRoom = 120;
          this.player.posX = 75;
          this.player.posY = 85;
          this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, this.player, this);
        }
      }
    } catch (IOException ioe) {}

    try {
      // Tunic colors 0, 1 and 2 give defense 1, 2 and 4. Any other value leaves the sprite and
      // defense as they were.
      if (player.tunicColor == 0) {
        player.sprite = Image.createImage("/Images/LinkWalk.png");
        player.defense = 1;
      }

      if (player.tunicColor == 1) {
        player.sprite = Image.createImage("/Images/LinkWalk_Blue.png");
        player.defense = 2;
      }

      if (player.tunicColor == 2) {
        player.sprite = Image.createImage("/Images/LinkWalk_Red.png");
        player.defense = 4;
      }

      // Tiers 0, 1 and 2 give swordDamage 1, 2 and 4. Any other value leaves the swordImage and
      // swordDamage as they were.
      if (player.swordLevel == 0) {
        player.swordImage = Image.createImage("/Images/Sword01.png");
        player.swordDamage = 1;
      }

      if (player.swordLevel == 1) {
        player.swordImage = Image.createImage("/Images/Sword02.png");
        player.swordDamage = 2;
      }

      if (player.swordLevel == 2) {
        player.swordImage = Image.createImage("/Images/Sword03.png");
        player.swordDamage = 4;
      }
    } catch (IOException ex) {
      System.out.println("error loadin Map img");
    }

  }

  /**
   * Reads each of the three save stores into players for the slot screen, each in its own try, so
   * one bad slot does not affect the others. A missing store, an empty store or a failed read
   * leaves that entry null.
   */
  final void loadAllSaves() {
    this.players[0] = new PlayerState();
    this.players[1] = new PlayerState();
    this.players[2] = new PlayerState();
    System.gc();

    try {
      this.recordStore = RecordStore.openRecordStore("ZeldaSave", false);
      if (this.recordStore != null) {
        byte[] record;
        // Record 1 is read only when the store has records; a failed getRecord still lands in the
        // catch, which sets the entry to null.
        if (this.recordStore.getNumRecords() > 0 && (record = this.recordStore.getRecord(1)) != null) {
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
        if (this.recordStore.getNumRecords() > 0 && (record = this.recordStore.getRecord(1)) != null) {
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
        if (this.recordStore.getNumRecords() > 0 && (record = this.recordStore.getRecord(1)) != null) {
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
   * Deletes the given save slot and reloads all players.
   */
  private void deleteSave(int slot) {
    // A missing store makes deleteRecordStore throw, which skips loadAllSaves, so players stays as
    // it was.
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
    // Needs a player; on the title nothing is written.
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
          // Map and room are copied into the player before serializing, so loadGame can restore
          // them from currentMap and currentRoom.
          this.player.currentMap = this.currentMap;
          this.player.currentRoom = this.currentRoom;
          byte[] data;
          // A null from save writes nothing, but the store is still closed below.
          if ((data = this.player.save()) != null) {
            if (this.recordStore.getNumRecords() == 0) {
              this.recordStore.addRecord(data, 0, data.length);
            } else {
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


	/**
	 * Keeps drawList ordered by ascending posY + radiusY + depthBias; an item whose key equals existing
	 * ones goes after them.
	 */
	private void addSortedItem(Object item) {
		// Linear scan for the first element with a larger key. Example: with keys 40 and 90, a new
		// key 60 goes in at index 1; a new key 90 goes after the existing 90.
		for (int idx = 0; idx < drawList.size(); idx++)
			if (((Drawable) drawList.elementAt(idx)).posY
					+ ((Drawable) drawList.elementAt(idx)).radiusY
					+ ((Drawable) drawList.elementAt(idx)).depthBias > ((Drawable) item).posY
					+ ((Drawable) item).radiusY + ((Drawable) item).depthBias) {
				drawList.insertElementAt(item, idx);
				return;
			}
		drawList.addElement(item);
	}

	/**
	 * Draws the current tint image over the play area or the title. The image depends on map, room
	 * and screen state; it is loaded once per change of loadedFilter and drawn only with
	 * alphaEffects on. Does nothing while filtersOn is false.
	 */
	private void drawOverlay(Graphics g, boolean topItem) {
		if (filtersOn) {
			// Returns the origin to the canvas corner, then moves it 32 px down, so the filter
			// starts below the status bar and lines up with the scene.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.translate(0, 32);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(0, 0, screenWidth, screenHeight);
			if (currentMap == 0) {
				try {
					if (currentRoom == 12 || currentRoom == 81 || currentRoom == 82
							|| currentRoom == 83 || currentRoom == 84 || currentRoom == 97
							|| currentRoom == 98 || currentRoom == 99 || currentRoom == 100
							|| currentRoom == 113 || currentRoom == 114 || currentRoom == 115
							|| currentRoom == 116 || currentRoom == 117) {
						// filterImage == null also forces a load. That covers a loadedFilter
						// recorded while alphaEffects was off, when no image was loaded.
						if (filterImage == null || loadedFilter != 1) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/filter1.png");
							loadedFilter = 1;
						}
						if (alphaEffects) {
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
						}
					}
					if (currentRoom == 58 || currentRoom == 68) {
						if (filterImage == null || loadedFilter != 3) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/Filter4.png");
							loadedFilter = 3;
						}
						if (alphaEffects) {
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
						}
					}
				} catch (IOException ex1) {
					// A failed load turns filtering off rather than retrying every frame.
					filterImage = null;
					loadedFilter = 0;
					filtersOn = false;
				}
			}
			if (currentMap == 100) {
				try {
					if (currentRoom == 1 || currentRoom == 2) {
						if (filterImage == null || loadedFilter != 2) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/filter1.png");
							loadedFilter = 2;
						}
						if (alphaEffects)
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
					}
					if (currentRoom == 3) {
						if (filterImage == null || loadedFilter != 3) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/Filter4.png");
							loadedFilter = 3;
						}
						if (alphaEffects)
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
					}
				} catch (IOException ex1) {
					filterImage = null;
					loadedFilter = 0;
					filtersOn = false;
				}
			}
			if (titleFilterOn && screenState == 0) {
				try {
					// The title has no status bar, so the origin goes back to the top.
					g.translate(-g.getTranslateX(), -g.getTranslateY());
					g.setClip(0, 0, screenWidth, screenHeight);
					g.clipRect(0, 0, screenWidth, screenHeight);
					if (filterImage == null || loadedFilter != 3) {
						if (alphaEffects)
							filterImage = Image.createImage("/Images/Filter4.png");
						loadedFilter = 3;
					}
					// Drawn at -bgOffsetX so the filter pans with the title scene.
					if (alphaEffects)
						g.drawImage(filterImage, -bgOffsetX, 0, 0);
				} catch (IOException ex1) {
					filterImage = null;
					loadedFilter = 0;
					filtersOn = false;
				}
			}

			if (currentMap == 12) {
				if (filterImage == null || loadedFilter != 10) {
					if (alphaEffects)
						try {
							filterImage = Image.createImage("/Images/Dark.png");
						} catch (IOException ex1) {
							filterImage = null;
							loadedFilter = 0;
							filtersOn = false;
						}
					loadedFilter = 10;
				}
				if (alphaEffects) { // <-- это дарк ворлд
					// nextInt() % 5 lies between -4 and 4, so the dark image shifts by up to 4 px
					// on each axis every frame.
					g.drawImage(filterImage, -cameraX + (random.nextInt() % 5),
							-cameraY + (random.nextInt() % 5), 0);
				}
			}
		}
	}

	/**
	 * Renders the 32 px status bar into the graphics it is given (the HUD buffer, in drawGame). It
	 * draws hearts, the wallet icon and rupees, keys, bombs, arrows, the sword slot and the
	 * selected item's icon. Icons are clipped frames of heartImage at fixed x offsets. It reads
	 * player, so it needs a loaded game.
	 */
	private void drawStatusBar(Graphics g) {
		Font savedFont = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(BACKGROUND_COLOR);
		// The whole canvas size is filled; the 32 px buffer keeps only its own part.
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(16711680);
		// The two steps leave the heart row's origin at (2, 15).
		g.translate(13, 0);
		g.translate(-11, 15);
		// One heart per 4 points of maxHealth. Each heart shows what is left of health: full at 4 or
		// more, then strip frames at -7, -14, -21 for 3, 2, 1, and -28 when empty. Example: health
		// 10, maxHealth 16 gives full, full, half, empty.
		int remainingHearts = player.health;
		for (int slot = 0; slot < player.maxHealth / 4; slot++) {
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			if (remainingHearts >= 4)
				g.drawImage(heartImage, 0, 0, 0);
			if (remainingHearts == 3)
				g.drawImage(heartImage, -7, 0, 0);
			if (remainingHearts == 2)
				g.drawImage(heartImage, -14, 0, 0);
			if (remainingHearts == 1)
				g.drawImage(heartImage, -21, 0, 0);
			if (remainingHearts < 1)
				g.drawImage(heartImage, -28, 0, 0);
			// At slot 7 the origin has moved 56 px. The -64 plus the step below bring x back to
			// the start and y down 8, so hearts 9 onward form a second row.
			if (slot == 7) {
				// после восьми сердец полоска здоровья переносится вниз
				g.translate(-64, 8);
			}
			g.translate(8, 0);
			remainingHearts -= 4;
		}
		// Origin back to the buffer corner, then to (2, 1) for the counter row.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(2, 1);
		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		// Only the three wallet sizes have an icon; any other maxRupees value leaves the cell
		// blank.
		if (player.maxRupees == 99)
			g.drawImage(heartImage, -35, 0, 0);
		if (player.maxRupees == 500)
			g.drawImage(heartImage, -43, 0, 0);
		if (player.maxRupees == 999)
			g.drawImage(heartImage, -51, 0, 0);
		g.translate(9, 0);
		g.setColor(FOREGROUND_COLOR);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		// drawNumber restores x but not y, hence the paired ±2 translations.
		drawNumber(g, player.rupees, 0);
		g.translate(0, -2);
		g.translate(28, 0);

		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		g.drawImage(heartImage, -59, 0, 0);
		g.translate(9, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.keys, 0);
		g.translate(0, -2);
		g.translate(17, 0);

		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		g.drawImage(heartImage, -67, 0, 0);
		g.translate(8, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.bombs, 0);
		g.translate(0, -2);
		g.translate(20, 0);

		g.clipRect(0, 0, 14, 8);
		g.setClip(0, 0, 14, 8);
		g.drawImage(heartImage, -83, 0, 0);
		g.translate(14, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.arrows, 0);
		g.translate(0, -2);
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(80, 20);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.clipRect(0, 0, 7, 7);
		g.setClip(0, 0, 7, 7);
		g.drawImage(digitImage, -73, 0, 0);
		g.translate(8, -5);
		g.clipRect(0, 0, 7, 16);
		g.setClip(0, 0, 7, 16);
		if (player.hasSword)
			g.drawImage(player.swordImage, 0, 0, 0);
		g.translate(10, 5);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.clipRect(0, 0, 7, 7);
		g.setClip(0, 0, 7, 7);
		g.drawImage(digitImage, -80, 0, 0);
		g.translate(8, 0);
		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);

		// The selected item's icon; menuItem 7 and above draw nothing here. For items 3 to 6 the
		// offset is -(67 + 8 * menuItem + 6), so item 3 uses -97.
		if (menuItem == 0 && player.bagUnlocked)
			g.drawImage(heartImage, -67, 0, 0);
		if (menuItem == 1 && player.hasBoomerang)
			g.drawImage(heartImage, -75, 0, 0);
		if (menuItem == 2 && player.hasBow) {
			g.clipRect(0, 0, 14, 8);
			g.setClip(0, 0, 14, 8);
			g.drawImage(heartImage, -83, 0, 0);
		}
		if (menuItem == 3 && player.hasCandle)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 4 && player.hasPotion)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 5 && player.hasHookshot)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 6 && player.hasShield)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);

		g.setFont(savedFont);
	}

	/**
	 * Draws value at the current origin from the digit strip, where digit d is the 7 px frame at
	 * -(7d + 3). Mode 0 first draws a 3 px prefix from frame 0 and advances 4. Mode 1 draws a 9 px
	 * prefix from -88 and advances 9. Other modes draw no prefix. On return, the x translation is
	 * back where it started.
	 */
	private void drawNumber(Graphics g, int value, int mode) {
		int startX = g.getTranslateX();
		if (mode == 0) {
			g.clipRect(0, 0, 3, 7);
			g.setClip(0, 0, 3, 7);
			g.drawImage(digitImage, 0, 0, 0);
			g.translate(4, 0);
		}
		if (mode == 1) {
			g.clipRect(0, 0, 9, 7);
			g.setClip(0, 0, 9, 7);
			g.drawImage(digitImage, -88, 0, 0);
			g.translate(9, 0);
		}
		int digit;
		int rem = value;
		// Leading zeros are dropped but an inner zero is kept. For 305: 3 (frame -24), then 0
		// (frame -3) because value >= 100, then 5 (frame -38). For 7, only 7 is drawn.
		if (rem >= 100) {
			digit = rem / 100;
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -(digit * 7 + 3), 0, 0);
			g.translate(7, 0);
			rem -= digit * 100;
		}
		if (rem >= 10 || value >= 100) {
			digit = rem / 10;
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -(digit * 7 + 3), 0, 0);
			g.translate(7, 0);
			rem -= digit * 10;
		}
		// A negative value draws no digit at all.
		if (rem >= 0) {
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -((rem % 10) * 7 + 3), 0, 0);
		}
		g.translate(-(g.getTranslateX() - startX), 0);
	}

	/**
	 * Records the touch as a possible tap. Example: a press at (100, 50) gives cursor (88, 34).
	 */
	public final void pointerPressed(int x, int y) {
		pointerDown = true;
		cursorX = x - 12;
		cursorY = y - 32 + 16;
		pressTime = System.currentTimeMillis();
	}

	/**
	 * A drag counts as a held touch but stops walking in every direction.
	 */
	public final void pointerDragged(int x, int y) {
		pointerDown = true;
		cursorX = x - 12;
		cursorY = y - 32 + 16;
		// Calls releaseKey for all four directions, as keyReleased does for one.
		releaseKey(keyLeft);
		releaseKey(keyRight);
		releaseKey(keyUp);
		releaseKey(keyDown);
	}

	/**
	 * Any release stops walking. A quick tap in play also turns the player toward the touch along
	 * the larger axis, then fires. Example: dx -30, dy 10 gives facing 3, the one tick sets for a
	 * negative stepX.
	 */
	public final void pointerReleased(int x, int y) {
		pointerDown = false;
		// короткое касание — поворот к точке касания и действие
		// (only in a game: outside one there is no player to turn)
		if (screenState == 1 && pressTime > System.currentTimeMillis() - 150L) {
			int dx = cursorX - (player.posX - cameraX);
			int dy = cursorY - (player.posY - cameraY);
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) {
					player.facing = 3;
				} else {
					player.facing = 1;
				}
			} else if (dy < 0) {
				player.facing = 0;
			} else {
				player.facing = 2;
			}
			handleKey(keyFire);
		}
		releaseKey(keyLeft);
		releaseKey(keyRight);
		releaseKey(keyUp);
		releaseKey(keyDown);
	}

	/**
	 * During key capture (states 20 to 26), the raw code goes to handleKey so any key can be
	 * bound. Otherwise, with arrowKeysOn, a key whose game action is FIRE or a direction is sent
	 * as the bound key for that action; all other keys pass through unchanged.
	 */
	public final void keyPressed(int keyCode) {
		if (screenState >= 20 && screenState <= 26) {
			handleKey(keyCode);
			return;
		}
		if (arrowKeysOn)
			switch (getGameAction(keyCode)) {
			case FIRE:
				handleKey(keyFire);
				return;
			case UP:
				handleKey(keyUp);
				return;
			case DOWN:
				handleKey(keyDown);
				return;
			case LEFT:
				handleKey(keyLeft);
				return;
			case RIGHT:
				handleKey(keyRight);
				return;
			}
		handleKey(keyCode);
	}

	/**
	 * Mirrors keyPressed for releases but has no FIRE case. Releasing fire passes the raw code,
	 * which releaseKey ignores unless it equals another binding.
	 */
	public final void keyReleased(int keyCode) {
		if (arrowKeysOn)
			switch (getGameAction(keyCode)) {
			case UP:
				releaseKey(keyUp);
				return;
			case DOWN:
				releaseKey(keyDown);
				return;
			case LEFT:
				releaseKey(keyLeft);
				return;
			case RIGHT:
				releaseKey(keyRight);
				return;
			}
		releaseKey(keyCode);
	}

	/**
	 * Puts targetX, targetY in the middle of the view, then clamps to the scene. With maxCameraX
	 * 80, a cameraX of 212 is clamped to 80. Screens wider than 256, or taller than SCREEN_HEIGHT,
	 * keep that axis at 0.
	 */
	private void centerCamera(int targetX, int targetY) {
		cameraX = targetX - screenWidth / 2;
		// targetY includes the 32 px status bar, so the player is centred in the area below it.
		// Example: width 176 and targetX 300 give cameraX 212 before clamping.
		cameraY = targetY - (screenHeight + 32) / 2;
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		if (cameraX > maxCameraX)
			cameraX = maxCameraX;
		if (cameraY > maxCameraY)
			cameraY = maxCameraY;
		if (screenWidth > 256)
			cameraX = 0;
		if (screenHeight > SCREEN_HEIGHT)
			cameraY = 0;
	}

    /**
     * Draws a 32 by 16 px map box at the bottom left, with the current room as the cursor cell and
     * a hint cell in red. The overworld maps 0 and 1 use a 16-column room grid. Dungeon maps 3 to
     * 10 draw their pattern table first and mark a fixed hint cell while that dungeon's badge is
     * unearned.
     */
    private void drawMinimap(Graphics g) {
        final int BADGE_HINT_CHECKER_LENGTH = 2;

        // Capped so the box sits at the same height on taller screens. Example: a height of 208
        // puts the box top at 190.
        int screenHeight = getHeight();
        if (screenHeight > SCREEN_HEIGHT) {
            screenHeight = SCREEN_HEIGHT;
        }

        switch (currentMap) {
        case 0:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);

            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw cursor
            g.setColor(0x0000ff00);
            // 16 columns by 8 rows of 2 px cells. For example, currentRoom 56 gives column 55 % 16 = 7
            // (x = 2 + 14 = 16) and row 55 / 16 = 3 (y offset 6).
            g.fillRect(2 + ((currentRoom - 1) % 16) * 2, (screenHeight - 18) + (((currentRoom - 1) / 16) * 2), 2, 2);

            // change color to red, for hint square
            g.setColor(0x00ff0000);

            // decide spot to show hint square
            int hintSquareAddress = 0;
            // The hint marks a room for the first unearned badge, checked in order 0 to 7; with
            // all eight earned it marks room 6.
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

        case 1:
            g.setClip(0, 0, getWidth(), getHeight());
            // draw the map box
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(2, screenHeight - 18, 32, 16);
            g.setColor(FOREGROUND_COLOR);
            g.drawRect(2, screenHeight - 18, 32, 16);

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(2 + ((currentRoom - 1) % 16) * 2, (screenHeight - 18) + (((currentRoom - 1) / 16) * 2), 2, 2);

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
                    if (sixWidePatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            // Dungeon rooms are numbered row by row across six columns. Room 8 gives column 1, row
            // 1, so x 12 and y h - 14.
            g.fillRect(10 + ((currentRoom - 1) % 6) * 2, (screenHeight - 16) + (((currentRoom - 1) / 6) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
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
            // Map 4's grid and cursor start at h - 18, two pixels higher than the other dungeons.
            for (int j = 0; j < 8; j++) {
                for (int k = 0; k < 4; k++) {
                    if (fourWidePatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 18 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((currentRoom - 1) % 4) * 2, (screenHeight - 18) + (((currentRoom - 1) / 4) * 2), 2, 2);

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
            g.fillRect(10 + ((currentRoom - 1) % 5) * 2, (screenHeight - 16) + (((currentRoom - 1) / 5) * 2), 2, 2);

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
            g.fillRect(10 + ((currentRoom - 1) % 4) * 2, (screenHeight - 16) + (((currentRoom - 1) / 4) * 2), 2, 2);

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
            g.fillRect(10 + ((currentRoom - 1) % 4) * 2, (screenHeight - 16) + (((currentRoom - 1) / 4) * 2), 2, 2);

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
                    // sixWideAltPatterns is read as 8 rows by 6 columns.
                    if (sixWideAltPatterns[j][k] == 1) {
                        g.fillRect(10 + (k * 2), (screenHeight - 16) + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((currentRoom - 1) % 6) * 2, (screenHeight - 16) + (((currentRoom - 1) / 6) * 2), 2, 2);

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
                    if (sixWideAltPatterns2[j][k] == 1) {
                        g.fillRect(10 + (k * 2), screenHeight - 16 + (j * 2), 2, 2);
                    }
                }
            }

            // draw cursor
            g.setColor(0x0000ff00);
            g.fillRect(10 + ((currentRoom - 1) % 6) * 2, screenHeight - 16 + (((currentRoom - 1) / 6) * 2), 2, 2);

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
            g.fillRect(10 + ((currentRoom - 1) % 5) * 2, screenHeight - 16 + (((currentRoom - 1) / 5) * 2), 2, 2);

            // draw red hint square
            g.setColor(0x00ff0000);
            if (player.badgeEarned[7] == false) {
                g.fillRect(12, screenHeight - 16 + 4, 2, 2);
            }
            break;
        }
    }

    /**
     * Animates and draws the rain, only while raining and rainOn are set. The
     * scroll position maps world coordinates to the screen.
     */
    private void drawRain(Graphics g, int scrollPositionX, int scrollPositionY) {
        if (raining == false) {
            return;
        }

        if (!rainOn) {
            return;
        }

        // The first call only loads the sprite strip and seeds the drops; nothing is drawn until
        // the next frame. If the load fails, the image stays null, so the next call tries again
        // and rainDrops is left as it was.
        if (rainImage == null) {
            try {
                if (alphaEffects) {
                    rainImage = Image.createImage("/Images/RainEffect.png");
                } else {
                    rainImage = Image.createImage("/Images/RainEffect2.png");
                }
                rainDrops.removeAllElements();

                // The list is filled only here, while the image is null; later frames reuse the
                // same 500 drops.
                for (int i = 0; i < 500; i++) {
                    Slot slot = new Slot();
                    // nextInt() % n can be negative, so seeded x spans -205 to 305 and
                    // posY/landY span -175 to 175. Drops off to the left simply reset on a later
                    // frame.
                    slot.posX = (random.nextInt() % 256) + 50;
                    slot.posY = (random.nextInt() % 176);
                    slot.landY = (random.nextInt() % 176);
                    rainDrops.addElement(slot);
                }
            } catch (IOException ioe) {
                rainImage = null;
            }

        } else {
            // Each frame moves every drop, so the list must hold the 500 entries seeded above.
            for (int i = 0; i < 500; i++) {
                Slot slot = (Slot) rainDrops.elementAt(i);
                // A drop respawns only after it has reached its landing line (landY) and its
                // splash countdown (tag) has run out.
                if ((slot.posY >= slot.landY) && (slot.tag <= 0)) {
                    slot.posX = (random.nextInt() % 256) + 50;
                    slot.posY = 0;
                    // Landing line from -23 to 175. tag = 6 selects the falling frame.
                    slot.landY = (random.nextInt() % 100) + 76;
                    slot.tag = 6;
                }
                if (slot.posY < slot.landY) {
                    // Drops drift 3 px left per frame as they fall.
                    slot.posX -= 3;
                    // Drops that land lower fall slower. For example, landY 76 gives 8 - 1 = 7 px
                    // per frame and landY 132 gives 8 - 3 = 5.
                    slot.posY += 8 - (slot.landY / 44);
                } else {
                    slot.tag--;
                }
                // A drop blown past x 0 is moved to y 176, at or below any landing line. It stops
                // falling and respawns once its tag runs out.
                if (slot.posX < 0) {
                    slot.posY = 176;
                }

                // draw the drop only when it is on screen
                if (((slot.posY - scrollPositionY + (32 + 8)) <= SCREEN_HEIGHT)
                        && ((slot.posY - scrollPositionY + (32 + 8)) >= 0)
                        && ((slot.posX - scrollPositionX + 8) <= 256)
                        && ((slot.posX - scrollPositionX + 8) >= 0)) {

                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    // Screen position: scene position minus the scroll, plus 32 for the status
                    // bar.
                    g.translate(slot.posX - scrollPositionX, (slot.posY - scrollPositionY) + 32);
                    g.setClip(0, 0, 8, 8);
                    g.clipRect(0, 0, 8, 8);
                    // Frame by tag: 6 is falling; 5 gives splash frame 1; 3–4 give frame 2; 0–2
                    // give frame 3. Negative values draw nothing.
                    if (slot.tag == 6) {
                        g.drawImage(rainImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.tag > 4) {
                        g.drawImage(rainImage, -8, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.tag > 2) {
                        g.drawImage(rainImage, -16, 0, Graphics.LEFT | Graphics.TOP);
                    } else if (slot.tag >= 0) {
                        g.drawImage(rainImage, -24, 0, Graphics.LEFT | Graphics.TOP);
                    }
                }

            }

        }

    }

    /**
     * Acts on one bound key. The key is compared with the bindings in the order left, right, up,
     * down, fire, menu, action, so if two actions share a code only the first acts. Within each
     * branch, screenState and the open menu decide what the key does.
     */
    final void handleKey(int key) {
        // While an item is being shown in play, keys are ignored and walking stops.
        if (this.player != null && this.player.showingItem && this.screenState == 1) {
            this.stepX = this.stepY = 0;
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
        if (key == this.keyLeft) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            // The slot grid is two columns (load, delete) by three rows. Left moves from a delete
            // cell to its load cell and does nothing on cells 2 and 4; on cell 0 it is clamped
            // back to 0.
            if (this.screenState == 30) {
                if (this.menuCursor != 2 && this.menuCursor != 4) this.menuCursor--;
                if (this.menuCursor < 0) this.menuCursor = 0;
                return;
            }
            if (this.menuOpen) {
                this.dirty = true;
                // On page 2, moving left from item 0 goes to page 1, cell 10. On page 3, it goes
                // to page 2, item 0.
                if (this.menuPage == 2) {
                    this.menuItem--;
                    if (this.menuItem < 0) { this.menuPage = 1; this.menuItem = 10; this.reloadMenuImages(); }
                    return;
                } else if (this.menuPage == 3) {
                    this.menuItem--;
                    if (this.menuItem < 0) { this.menuPage = 2; this.menuItem = 0; this.reloadMenuImages(); }
                    return;
                } else {
                    // Page 1 wraps specially: cells 4 and 8 go to 10, 10 goes to page 3, 11 goes
                    // to 3, and 0 wraps to 10. Example: item 5 becomes 4.
                    if (this.menuItem == 4 || this.menuItem == 11 || this.menuItem == 10 || this.menuItem == 8) {
                        if (this.menuItem != 11) {
                            if (this.menuItem == 10) { this.menuPage = 3; this.menuItem = 0; this.reloadMenuImages(); }
                            else this.menuItem = 10;
                        } else this.menuItem = 3;
                    } else this.menuItem--;
                    if (this.menuItem < 0) this.menuItem = 10;
                    this.statusBarDirty = true;
                    this.dirty = true;
                    // Moving the cursor always turns candleLit off. shielded stays on only when the
                    // cursor rests on item 6 and hasShield is set.
                    this.player.candleLit = false;
                    this.player.shielded = false;
                    if (this.menuItem == 6) {
                        if (this.player.hasShield) this.player.shielded = true;
                        else this.player.shielded = false;
                    }
                    return;
                }
            }
            if (this.screenState == 0) return;
            if (this.screenState == 5) {
                // As in state 12, but on menuSelection: the stored level steps by 10 within 0..100.
                if (this.menuSelection == 0) { this.sfxVolume -= 10; if (this.sfxVolume < 0) this.sfxVolume = 0; this.audio.setFxVolume(this.sfxVolume); }
                if (this.menuSelection == 1) { this.musicVolume -= 10; if (this.musicVolume < 0) this.musicVolume = 0; this.audio.setMusicVolume(this.musicVolume); }
                return;
            }
            // Example: effects at 50 become 40; at 0 they stay 0.
            if (this.screenState == 12) {
                if (this.menuCursor == 0) {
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
            // The player's keys act only in play; outside a game there may be no player.
            if (this.screenState != 1) return;
            // While fishing, left raises rodAngle and wraps 6 to 1. Right does the reverse and
            // wraps 1 to 6.
            if (this.player.fishing) {
                this.player.rodAngle++;
                if (this.player.rodAngle > 6) this.player.rodAngle = 1;
                return;
            }
            // While aiming, arrows set a unit direction in moveDx and moveDy, zeroing the
            // other axis, instead of moving the player.
            if (this.aiming) { this.moveDx = -1; this.moveDy = 0; return; }
            if (this.player.locked) return;
            // Each press sets a step of 3 pixels. The up and down keys do the same with stepY.
            this.stepX = -3;
        } else if (key == this.keyRight) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            // Right moves from a load cell to its delete cell; cells 1 and 3 stay put, and 5 is
            // the cap. Example: 4 becomes 5.
            if (this.screenState == 30) {
                if (this.menuCursor != 1 && this.menuCursor != 3) this.menuCursor++;
                if (this.menuCursor > 5) this.menuCursor = 5;
                return;
            }
            if (this.menuOpen) {
                this.dirty = true;
                if (this.menuPage == 2) {
                    this.menuItem++;
                    // Moving right from item 1 of page 2 goes to page 3, item 1; from item 1 of
                    // page 3 it goes to page 1, cell 11.
                    if (this.menuItem > 1) { this.menuPage = 3; this.menuItem = 1; this.reloadMenuImages(); }
                    return;
                } else if (this.menuPage == 3) {
                    this.menuItem++;
                    if (this.menuItem > 1) { this.menuPage = 1; this.menuItem = 11; this.reloadMenuImages(); }
                    return;
                } else {
                    // Cells 3, 7 and 9 go to 11, cell 10 goes to 0, and 11 moves on to page 2,
                    // item 1. Example: item 2 becomes 3.
                    if (this.menuItem == 3 || this.menuItem == 7 || this.menuItem == 10 || this.menuItem == 9) {
                        if (this.menuItem != 10) this.menuItem = 11;
                        else this.menuItem = 0;
                    } else this.menuItem++;
                    if (this.menuItem > 11) { this.menuItem = 1; this.menuPage = 2; this.reloadMenuImages(); }
                    this.statusBarDirty = true;
                    this.player.candleLit = false;
                    if (this.menuItem == 6) {
                        if (this.player.hasShield) this.player.shielded = true;
                        else this.player.shielded = false;
                    } else this.player.shielded = false;
                    return;
                }
            }
            if (this.screenState == 0) return;
            if (this.screenState == 5) {
                if (this.menuSelection == 0) { this.sfxVolume += 10; if (this.sfxVolume > 100) this.sfxVolume = 100; this.audio.setFxVolume(this.sfxVolume); }
                if (this.menuSelection == 1) { this.musicVolume += 10; if (this.musicVolume > 100) this.musicVolume = 100; this.audio.setMusicVolume(this.musicVolume); }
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
            if (this.screenState != 1) return;
            if (this.player.fishing) {
                this.player.rodAngle--;
                if (this.player.rodAngle < 1) this.player.rodAngle = 6;
                return;
            }
            if (this.aiming) { this.moveDx = 1; this.moveDy = 0; return; }
            if (this.player.locked) return;
            this.stepX = 3;
        } else if (key == this.keyUp) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            // Up moves one row of the slot grid; from the top row it lands on cell 0, so cursor 1
            // becomes 0.
            if (this.screenState == 30) { this.menuCursor -= 2; if (this.menuCursor < 0) this.menuCursor = 0; return; }
            if (this.menuOpen && this.menuPage == 1) {
                // Rows of four: item 9 becomes 5; item 2 goes below 0 and is clamped to 0.
                this.menuItem -= 4;
                if (this.menuItem < 0) this.menuItem = 0;
                this.statusBarDirty = true;
                this.dirty = true;
                this.player.candleLit = false;
                if (this.menuItem == 6) { if (this.player.hasShield) this.player.shielded = true; else this.player.shielded = false; }
                else this.player.shielded = false;
            } else if (this.screenState == 7) {
                // The state 7 list has entries 0..4, or 0..6 when settingsReturnState is 1. Only in that
                // case can the fire actions for 5 and 6 be reached.
                this.menuCursor--;
                if (this.menuCursor < 0) { if (this.settingsReturnState != 1) this.menuCursor = 4; else this.menuCursor = 6; }
            } else if (this.screenState == 8) {
                // The controls list has nine entries, 0 to 8, and wraps.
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
                // In play, fishing ignores vertical keys, and while aiming they steer instead of
                // walking.
                if (this.player.fishing) return;
                if (this.aiming) { this.moveDx = 0; this.moveDy = -1; }
                else {
                    if (this.player.locked) return;
                    this.stepY = -3;
                }
            }
        } else if (key == this.keyDown) {
            if (this.screenState == 10) return;
            if (this.screenState == 100) return;
            // Example: cursor 5 goes to 7 and is set to 4, the load cell of the last row.
            if (this.screenState == 30) { this.menuCursor += 2; if (this.menuCursor > 5) this.menuCursor = 4; return; }
            if (this.menuOpen && this.menuPage == 1) {
                // Example: item 6 goes to 10 and is capped at 9. Down, unlike the other
                // directions, also stops digging.
                this.menuItem += 4;
                if (this.menuItem > 9) this.menuItem = 9;
                this.statusBarDirty = true;
                this.dirty = true;
                this.player.candleLit = false;
                this.player.digging = false;
                if (this.menuItem == 6) { if (this.player.hasShield) this.player.shielded = true; else this.player.shielded = false; }
                else this.player.shielded = false;
            } else if (this.screenState == 0) {
                this.menuSelection++;
                if (this.menuSelection > 2) this.menuSelection = 0;
            } else if (this.screenState == 5) { this.menuSelection++; if (this.menuSelection > 1) this.menuSelection = 0; }
            else if (this.screenState == 12) { this.menuCursor++; if (this.menuCursor > 2) this.menuCursor = 0; }
            else if (this.screenState == 7) {
                this.menuCursor++;
                if (this.settingsReturnState != 1) { if (this.menuCursor > 4) this.menuCursor = 0; }
                else if (this.menuCursor > 6) this.menuCursor = 0;
            } else if (this.screenState == 8) { this.menuCursor++; if (this.menuCursor > 8) this.menuCursor = 0; }
            else if (this.screenState == 9) { this.menuCursor++; if (this.menuCursor > 5) this.menuCursor = 0; }
            else if (this.screenState == 13) { this.menuCursor++; if (this.menuCursor > 1) this.menuCursor = 0; }
            else if (this.screenState == 11) { this.menuSelection++; if (this.menuSelection > 1) this.menuSelection = 0; }
            else {
                if (this.player.fishing) return;
                if (this.aiming) { this.moveDx = 0; this.moveDy = 1; }
                else {
                    if (this.player.locked) return;
                    this.stepY = 3;
                }
            }
        } else if (key == this.keyFire) {
            if (this.screenState == 10) { this.screenState = 0; this.dirty = true; return; }
            // Any fire outside the info screen ends boomerang steering.
            this.aiming = false;
            if (this.menuOpen) {
                // Item 8 players, then sets exitPending and restarts fadeLevel at 0. Item 9 sets
                // exitRequested, and any other item closes the menu.
                if (this.menuItem == 8) { this.saveGame(); this.exitPending = true; this.fadeLevel = 0; }
                else if (this.menuItem == 9) this.exitRequested = true;
                else { this.menuPage = 0; this.setMenuMode(false); this.commandsDirty = true; }
                // Fire on an open menu never reaches the sword or pickup code below.
                return;
            }
            if (this.screenState == 30) {
                // The slot screen is a 2-column grid: even cells load slot cursor/2 and odd cells
                // delete it. loadGame receives true only when that slot's players entry is null.
                if (this.menuCursor == 0) { this.saveSlot = 0; if (this.players[0] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 1) this.deleteSave(0);
                if (this.menuCursor == 2) { this.saveSlot = 1; if (this.players[1] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 3) this.deleteSave(1);
                if (this.menuCursor == 4) { this.saveSlot = 2; if (this.players[2] != null) this.loadGame(false); else this.loadGame(true); }
                if (this.menuCursor == 5) this.deleteSave(2);
            } else if (this.screenState == 10) { this.screenState = 0; this.dirty = true; }
            else if (this.screenState == 13) {
                // Each Back entry puts the settings cursor on the entry that opened it: autosave
                // 3, sound 1, options 2, controls 0.
                if (this.menuCursor == 0) { this.autoSave = !this.autoSave; this.hudDirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 7; this.hudDirty = true; this.menuCursor = 3; }
            } else if (this.screenState == 12) {
                if (this.menuCursor == 2) { this.screenState = 7; this.dirty = true; this.menuCursor = 1; }
            } else if (this.screenState == 7) {
                if (this.menuCursor == 4) {
                    // Entry 4 returns to the state saved in settingsReturnState.
                    this.screenState = this.settingsReturnState;
                    this.commandsDirty = true;
                    this.dirty = true;
                    this.menuCursor = 0;
                } else if (this.menuCursor == 0) { this.screenState = 8; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 12; this.menuCursor = 0; this.menuSelection = 0; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 2) { this.screenState = 9; this.menuCursor = 0; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 3) { this.screenState = 13; this.menuCursor = 0; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 5) {
                    // Start room: the player is placed at (110, 110) in room 120 of map 0. The
                    // room is loaded and the camera is clamped as centerCamera does, then the
                    // settings close to settingsReturnState.
                    this.currentRoom = 120; this.currentMap = 0;
                    this.player.currentMap = this.currentMap;
                    this.player.onRaft = false;
                    this.player.currentRoom = this.currentRoom;
                    this.player.posX = 110; this.player.posY = 110;
                    this.world.loadMap("/Maps/Map" + this.currentRoom + "-" + this.currentMap + ".xmap.xmob",
                            this.sceneBuffer.getGraphics(), this.player, this.currentRoom, this.currentMap,
                            this.getWidth(), this.getHeight(), true);
                    this.cameraX = this.player.posX - this.screenWidth / 2;
                    this.cameraY = this.player.posY - (this.screenHeight + 32) / 2;
                    if (this.cameraX < 0) this.cameraX = 0;
                    if (this.cameraY < 0) this.cameraY = 0;
                    if (this.cameraX > this.maxCameraX) this.cameraX = this.maxCameraX;
                    if (this.cameraY > this.maxCameraY) this.cameraY = this.maxCameraY;
                    if (this.screenHeight > SCREEN_HEIGHT) this.cameraY = 0;
                    if (this.screenWidth > 256) this.cameraX = 0;
                    this.audio.onMapChange(this.currentMap, this.currentRoom);
                    this.dirty = true; this.statusBarDirty = true; this.fullScreenChanged = false; this.messageTimeout = 0;
                    this.screenState = this.settingsReturnState;
                    this.commandsDirty = true; this.dirty = true;
                } else if (this.menuCursor == 6) { this.saveGame(); this.exitRequested = true; }
            } else if (this.screenState == 8) {
                // State 8 entries: 0..6 each wait for a new key for one action, 7 toggles
                // arrowKeysOn, and 8 goes back.
                if (this.menuCursor == 7) { this.hudDirty = true; this.dirty = true; this.arrowKeysOn = !this.arrowKeysOn; }
                else if (this.menuCursor == 8) { this.screenState = 7; this.commandsDirty = true; this.dirty = true; this.menuCursor = 0; }
                else if (this.menuCursor == 0) { this.screenState = 20; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 1) { this.screenState = 21; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 2) { this.screenState = 22; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 3) { this.screenState = 23; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 4) { this.screenState = 24; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 5) { this.screenState = 25; this.commandsDirty = true; this.dirty = true; }
                else if (this.menuCursor == 6) { this.screenState = 26; this.commandsDirty = true; this.dirty = true; }
            } else if (this.screenState == 9) {
                if (this.menuCursor == 0) {
                    this.fullScreen = !this.fullScreen;
                    this.setFullScreenMode(this.fullScreen);
                    this.hudDirty = true;
                } else if (this.menuCursor == 1) { this.rainOn = !this.rainOn; this.hudDirty = true; }
                else if (this.menuCursor == 2) { this.filtersOn = !this.filtersOn; this.hudDirty = true; }
                else if (this.menuCursor == 3) { this.alphaEffects = !this.alphaEffects; this.world.glowImage = null; this.hudDirty = true; }
                else if (this.menuCursor == 4) this.animatedWater = !this.animatedWater;
                else if (this.menuCursor == 5) { this.screenState = 7; this.menuCursor = 2; }
            } else if (this.screenState == 5) {
                if (this.menuCursor == 2) { this.screenState = 6; this.dirty = true; this.menuCursor = 3; }
            } else if (this.screenState == 11) {
                // State 11 ignores fire while gameOverScrollY is negative.
                if (this.gameOverScrollY < 0) return;
                // Continue: 12 health, which is three full hearts of 4, at (75, 85) in room 120 of
                // map 0. The save comes before the reload, so the slot already holds the restart.
                if (this.menuSelection == 0) {
                    this.player.health = 12; this.player.currentMap = 0;
                    this.player.onRaft = false;
                    this.player.currentRoom = 120; this.player.posX = 75; this.player.posY = 85;
                    this.currentRoom = 120; this.currentMap = 0;
                    this.saveGame();
                    this.world.loadMap("/Maps/Map120-0.xmap.xmob", this.sceneBuffer.getGraphics(),
                            this.player, 120, 0, this.getWidth(), this.getHeight(), true);
                    this.cameraX = this.player.posX - this.screenWidth / 2;
                    this.cameraY = this.player.posY - (this.screenHeight + 32) / 2;
                    if (this.cameraX < 0) this.cameraX = 0;
                    if (this.cameraY < 0) this.cameraY = 0;
                    if (this.cameraX > this.maxCameraX) this.cameraX = this.maxCameraX;
                    if (this.cameraY > this.maxCameraY) this.cameraY = this.maxCameraY;
                    if (this.screenHeight > SCREEN_HEIGHT) this.cameraY = 0;
                    if (this.screenWidth > 256) this.cameraX = 0;
                    this.audio.onMapChange(0, 120);
                    this.dirty = true; this.statusBarDirty = true; this.fullScreenChanged = false; this.messageTimeout = 0;
                    this.commandsDirty = true; this.dirty = true;
                    this.screenState = 1;
                } else if (this.menuSelection == 1) {
                    this.exitRequested = true;
                    this.game.destroyApp2(false);
                }
            } else if (this.screenState == 0) {
                if (this.menuSelection == 0) {
                    // menuOpen and menuPage 4 are set only so that reloadMenuImages, which acts
                    // only while the menu is open, loads the slot images; both are reset before
                    // the slot screen is drawn.
                    this.screenState = 30; this.menuOpen = true; this.menuPage = 4;
                    this.reloadMenuImages(); this.loadAllSaves(); this.menuOpen = false; this.menuPage = 0;
                }
                if (this.menuSelection == 1) { this.settingsReturnState = 0; this.screenState = 7; }
                if (this.menuSelection == 2) this.screenState = 10;
            } else {
                // Any pending action, dialog or cleared state drops swinging first, so the
                // next test is true whenever one of the three is set. They are consumed in this
                // priority: dialog, then cleared, then the pickup at signIndex.
                if (this.actionPending || this.dialogPending || this.world.cleared) this.player.swinging = false;
                if (!this.player.swinging && (this.actionPending || this.dialogPending || this.world.cleared)) {
                    if (this.dialogPending) {
                        this.dialogPending = false;
                        this.messageIndex = 0;
                        return;
                    }
                    if (this.world.cleared) {
                        this.world.cleared = false;
                        return;
                    }
                    // signIndex must be a valid index into world.entities here. Kind 16 is consumed
                    // without being removed.
                    Sprite item = (Sprite) this.world.entities.elementAt(this.signIndex);
                    this.actionPending = false;
                    this.messageIndex = 0;
                    if (item.type == 16) return;
                    // The taken flag is stored as one bit in an int array: the word is flagId / 32
                    // and the bit is flagId % 32, as loadMap reads them. For example, flagId 37
                    // sets bit 5 (value 32) in word 1.
                    int index = item.saveBit / 32;
                    int bit = item.saveBit % 32;
                    // A saveBit of 0 means the entity has no flag; it is removed only when its
                    // actionMode is below 2.
                    if (item.saveBit == 0) {
                        if (item.actionMode < 2) this.world.entities.removeElementAt(this.signIndex);
                        return;
                    }
                    // remember the taken item in the flag set of the current area
                    if (this.currentMap == 0) this.player.map0Bits[index] |= 1 << bit;
                    if (this.currentMap == 1) this.player.map1Bits[index] |= 1 << bit;
                    if (this.currentMap == 3) this.player.map3Bits[index] |= 1 << bit;
                    if (this.currentMap == 4) this.player.map4Bits[index] |= 1 << bit;
                    if (this.currentMap == 5) this.player.map5Bits[index] |= 1 << bit;
                    if (this.currentMap == 6) this.player.map6Bits[index] |= 1 << bit;
                    if (this.currentMap == 7) this.player.map7Bits[index] |= 1 << bit;
                    if (this.currentMap == 8) this.player.map8Bits[index] |= 1 << bit;
                    if (this.currentMap == 9) this.player.map9Bits[index] |= 1 << bit;
                    if (this.currentMap == 10) this.player.map10Bits[index] |= 1 << bit;
                    if (this.currentMap == 11) this.player.map11Bits[index] |= 1 << bit;
                    this.world.entities.removeElementAt(this.signIndex);
                    return;
                }
                // Starting a swing clears the pending action, dialog, cleared state, dig and line
                // state before checking collisions. A result of 2 cancels the swing, and a swing
                // that survives sets sfxRequest to 1.
                if (this.player.hasSword) {
                    if (this.player.swinging) return;
                    if (this.player.hookAnchored) return;
                    this.actionPending = false; this.dialogPending = false; this.world.cleared = false;
                    this.messageIndex = 0;
                    this.player.swinging = true;
                    this.player.digging = false; this.player.digTimer = 0; this.player.hasLine = false;
                    this.player.hookedSegments.removeAllElements();
                    this.player.hookRetracting = false; this.player.hookPause = 0;
                    this.player.hookAnchored = false; this.player.animFrame = 1;
                    int result;
                    if ((result = this.world.checkCollisions(this.player, this.audio, this.player.hasSword)) > 0) this.statusBarDirty = true;
                    if (result == 2) this.player.swinging = false;
                    if (this.player.swinging) this.audio.sfxRequest = 1;
                } else {
                    this.actionPending = false; this.dialogPending = false; this.world.cleared = false;
                    this.messageIndex = 0;
                    if (this.world.checkCollisions(this.player, this.audio, this.player.hasSword) > 0) this.statusBarDirty = true;
                }
            }
        } else if (key == this.keyMenu) {
            // The menu is the game's own, so the key acts only in play.
            if (this.screenState != 1) return;
            this.aiming = false;
            // Example: from page 2 the key closes the menu (page 0); from page 0 it opens page 1.
            this.menuPage++;
            if (this.menuPage > 2) this.menuPage = 0;
            if (this.menuPage != 0) {
                this.menuOpen = true;
                this.setMenuMode(this.menuOpen);
                this.reloadMenuImages();
                this.commandsDirty = true;
            } else {
                this.menuOpen = false;
                this.setMenuMode(this.menuOpen);
                this.commandsDirty = true;
            }
        } else if (key == this.keyAction) {
            if (this.screenState != 1) return;
            if (this.menuOpen) return;
            if (this.menuItem == 0 && this.player.bagUnlocked && !this.player.onRaft) {
                boolean thrown;
                // bombs works as a remaining count and is decremented per throw. The offset
                // depends on facing, then 32 is taken from y. For example, facing 1 at (100,100)
                // spawns at (116,68).
                if (player.bombs > 0) {
                    int dx = 0;
                    int dy = 0;
                    if (player.facing == 0) dy = -8;
                    if (player.facing == 1) dx = 16;
                    if (player.facing == 2) dy = 16;
                    if (player.facing == 3) dx = -8;
                    MapEntity entity = new MapEntity(world.imageBank.getItemImage(4), 4, player.posX + dx, player.posY + dy - 32, 1, player);
                    world.items.addElement(entity);
                    player.bombs--;
                    thrown = true;
                } else {
                    thrown = false;
                }
                // statusBarDirty is also cleared when nothing was thrown.
                this.statusBarDirty = thrown;
            } else if (this.menuItem == 1 && this.player.hasBoomerang && !this.player.onRaft) {
                if (!this.player.boomerangOut) {
                    // player.boomerangOut allows only one such projectile at a time. world.boomerangX and
                    // world.boomerangY receive the sprite start. For example, facing 2 at
                    // (100,100) gives (108,128).
                    if (!player.boomerangOut) {
                        int dx = 0;
                        int dy = 0;
                        if (player.facing == 0) dy = -1;
                        if (player.facing == 1) dx = 1;
                        if (player.facing == 2) dy = 1;
                        if (player.facing == 3) dx = -1;
                        ObstacleSprite sprite = new ObstacleSprite(world.imageBank.getProjectileImage(8), 8, dx, dy);
                        sprite.posX = player.posX + 8 + dx * 12;
                        sprite.posY = player.posY + 12 + dy * 16;
                        player.boomerangOut = true;
                        sprite.hostile = false;
                        world.projectiles.addElement(sprite);
                        player.animFrame = 6;
                        world.boomerangX = sprite.posX;
                        world.boomerangY = sprite.posY;
                    }
                    // Aiming starts along the facing, so the boomerang flies straight until a
                    // direction key steers it; a press while one is already out does nothing.
                    this.aiming = true;
                    this.moveDx = 0;
                    this.moveDy = 0;
                    if (this.player.facing == 0) this.moveDy = -1;
                    if (this.player.facing == 1) this.moveDx = 1;
                    if (this.player.facing == 2) this.moveDy = 1;
                    if (this.player.facing == 3) this.moveDx = -1;
                }
            } else if (this.menuItem == 2 && this.player.hasBow && !this.player.onRaft) {
                boolean fired;
                // A shot needs arrows above 0 and arrowCooldown expired. Each shot uses one and
                // restarts arrowCooldown at 10.
                if (player.arrows > 0 && player.arrowCooldown <= 0) {
                    player.arrows--;
                    int dx = 0;
                    int dy = 0;
                    // Here dx is the vertical step and dy the horizontal one, which is why they
                    // are passed to ObstacleSprite swapped and applied to the offsets swapped.
                    // Example: facing 1 at (100, 100) starts at (120, 112), moving (1, 0).
                    if (player.facing == 0) dx = -1;
                    if (player.facing == 1) dy = 1;
                    if (player.facing == 2) dx = 1;
                    if (player.facing == 3) dy = -1;
                    player.arrowCooldown = 10;
                    ObstacleSprite sprite = new ObstacleSprite(world.imageBank.getProjectileImage(3), 3, dy, dx);
                    sprite.posX = player.posX + 8 + dy * 12;
                    sprite.posY = player.posY + 12 + dx * 16;
                    sprite.hostile = false;
                    world.projectiles.addElement(sprite);
                    fired = true;
                } else {
                    fired = false;
                }
                this.statusBarDirty = fired;
            } else if (this.menuItem == 3 && this.player.hasCandle && !this.player.onRaft) {
                // The candle is a toggle; moving the menu cursor turns it off.
                this.player.candleLit = !this.player.candleLit;
            } else if (this.menuItem == 4 && this.player.hasPotion && !this.player.onRaft) {
                // A single use: health takes maxHealth and the unlock is cleared.
                this.player.health = this.player.maxHealth;
                this.player.hasPotion = false;
                this.statusBarDirty = true;
            } else if (this.menuItem == 5 && this.player.hasHookshot && !this.player.onRaft) {
                // A second press does nothing while a line exists. hookshotImage is fetched only the
                // first time.
                if (!this.player.hasLine) {
                    if (this.player.hookshotImage == null) this.player.hookshotImage = this.world.imageBank.getProjectileImage(4);
                    this.player.hookedSegments.removeAllElements();
                    this.player.hookRetracting = false; this.player.hookPause = 0;
                    this.player.hookAnchored = false; this.player.hasLine = true;
                    this.world.updateHook(this.player);
                }
            } else if (this.player.onRaft && this.player.hasFishingRod) {
                this.player.fishing = !this.player.fishing;
                this.player.rodAngle = 1;
                this.player.hookX = this.player.posX; this.player.hookY = this.player.posY + 16;
                if (this.player.facing == 1) this.player.hookX += 20;
                if (this.player.facing == 3) this.player.hookX -= 20;
            } else if (this.menuItem == 7 && this.player.hasShovel && !this.player.onRaft) {
                if (!this.player.digging) this.world.activateNearby(this.player);
            }
        }
    }

    /**
     * Undoes a direction press only while the step still has that key's value, and ends aiming
     * when the action key is released. Fire and menu releases do nothing.
     */
    private void releaseKey(int key) {
        if (key == this.keyLeft) {
            if (this.stepX == -3) this.stepX = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyRight) {
            if (this.stepX == 3) this.stepX = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyUp) {
            if (this.stepY == -3) this.stepY = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyDown) {
            if (this.stepY == 3) this.stepY = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyAction) {
            // Releasing the action key ends aiming and zeroes moveDx and moveDy whatever the
            // direction state.
            aiming = false;
            moveDx = 0;
            moveDy = 0;
            return;
        }
    }

    // Draws one save slot: portrait, hit-point icons, wallet icon and counters, or "New Game.." when empty.
    private void drawCell(Graphics graphics, int index) {
        // Needs the page 4 images, the portrait sheet and heart strip, to be loaded. Draws
        // relative to the origin the caller set at the row top and returns with that origin: a
        // filled card restores it explicitly, an empty one by translating back.
        if (this.players[index] != null) {
            int originX = graphics.getTranslateX();
            int originY = graphics.getTranslateY();
            graphics.translate(18, 7);
            graphics.clipRect(0, 0, 18, 25);
            graphics.setClip(0, 0, 18, 25);
            // Portraits are 18 px frames chosen by tunicColor, so 2 draws from -36.
            graphics.drawImage(this.selectionArrowsImage, -18 * this.players[index].tunicColor, 0, 0);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(originX, originY);
            graphics.translate(40, 6);
            int remaining = this.players[index].health;
            // One icon per 4 points of maxHealth, filled from health in 7-pixel frames. Example: health
            // 10, maxHealth 12 gives three icons: full, full, half (frame -14).
            for (int i = 0; i < (this.players[index].maxHealth / 4); i++) {
                graphics.clipRect(0, 0, 7, 7);
                graphics.setClip(0, 0, 7, 7);
                if (remaining >= 4) graphics.drawImage(this.slotHeartImage, 0, 0, 0);
                if (remaining == 3) graphics.drawImage(this.slotHeartImage, -7, 0, 0);
                if (remaining == 2) graphics.drawImage(this.slotHeartImage, -14, 0, 0);
                if (remaining == 1) graphics.drawImage(this.slotHeartImage, -21, 0, 0);
                if (remaining < 1) graphics.drawImage(this.slotHeartImage, -28, 0, 0);
                // After eight 7 px icons the origin is 56 px to the right. The -56 and the next
                // step bring the ninth icon back under the first, 8 px lower.
                if (i == 7) graphics.translate(-56, 8);
                graphics.translate(7, 0);
                remaining -= 4;
            }
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(originX, originY);
            graphics.translate(40, 23);
            graphics.clipRect(0, 0, 8, 8);
            graphics.setClip(0, 0, 8, 8);
            // A wallet icon is drawn only for exactly 99, 500 or 999; any other value leaves the
            // slot blank.
            if (this.players[index].maxRupees == 99) graphics.drawImage(this.slotHeartImage, -35, 0, 0);
            if (this.players[index].maxRupees == 500) graphics.drawImage(this.slotHeartImage, -43, 0, 0);
            if (this.players[index].maxRupees == 999) graphics.drawImage(this.slotHeartImage, -51, 0, 0);
            graphics.translate(9, 0);
            graphics.setColor(FOREGROUND_COLOR);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.translate(0, 2);
            drawNumber(graphics, this.players[index].rupees, 0);
            graphics.translate(0, -2);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(originX, originY);
            graphics.translate(100, 6);
            graphics.clipRect(0, 0, 18, 25);
            graphics.setClip(0, 0, 18, 25);
            // Fixed frame at x -72 is the fifth 18-pixel frame of the card sheet, unlike the
            // portrait chosen by tunicColor.
            graphics.drawImage(this.selectionArrowsImage, -72, 0, 0);
            graphics.translate(-1, 18);
            graphics.setColor(FOREGROUND_COLOR);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            // Mode 2 draws no prefix; with the slash line and the fixed 8 this reads as
            // badgeCount/8.
            drawNumber(graphics, this.players[index].badgeCount, 2);
            graphics.translate(7, 0);
            graphics.setColor(FOREGROUND_COLOR);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.drawLine(4, 0, 0, 6);
            graphics.translate(4, 0);
            drawNumber(graphics, 8, 2);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(originX, originY);
            return;
        }
        graphics.translate(40, 7);
        graphics.clipRect(0, 0, getWidth(), getHeight());
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawString("New Game..", 0, 0, 0);
        graphics.translate(-40, -7);
    }

    /**
     * The game's frame, reached every 70 ms through CommandRefreshTask's repaint. While playing
     * with no menu or message open, and not paused, it first advances the game one tick, then it
     * draws the screen of the current state.
     */
    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // The tick runs before drawing, so each frame shows the state it produced. Menus, dialogs
        // and pause freeze the world but the screen is still drawn.
        if (this.screenState == 1 && !this.menuOpen && !this.dialogPending && !this.paused) {
            this.tick();
        }
        // Each frame starts from the canvas corner with a full clip and a cleared screen.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, h);
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, w, h);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(FOREGROUND_COLOR);
        if (this.screenState == -1) {
            g.drawString("Out of memory", w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
        } else if (this.screenState == 0) {
            this.drawTitle(g, w, h);
        } else if (this.screenState == 10) {
            this.drawEntries(g, new String[] {"2 4 6 8: move", "5: fire", "7: item", "9: menu"}, -1, w, h);
        } else if (this.screenState == 30) {
            this.drawSlots(g, w);
        } else if (this.screenState == 1) {
            this.drawGame(g, w, h);
        } else if (this.screenState == 11) {
            // The panel slides down from above; handleKey ignores fire until it is in place.
            this.gameOverScrollY += 8;
            if (this.gameOverScrollY > 0) {
                this.gameOverScrollY = 0;
            }
            g.translate(0, this.gameOverScrollY);
            this.drawEntries(g, new String[] {"Continue", "Quit"}, this.menuSelection, w, h);
        } else if (this.screenState == 100) {
            // Example: on a 208 px canvas the text starts at 208 and rises 1 px per frame.
            this.creditsY--;
            if (this.creditsY < -16) {
                this.creditsY = h;
            }
            g.drawString("The End", w / 2, this.creditsY, Graphics.HCENTER | Graphics.TOP);
        } else {
            // The settings lists, the key prompts and any other state.
            this.drawEntries(g, this.settingsEntries(), this.menuCursor, w, h);
        }
    }

    /**
     * One game tick: the sword swing or the walk by stepX/stepY, the boomerang, hook and dig, the
     * world's switches, pickups and sprites, then the room change, the camera and game over.
     */
    private void tick() {
        if (this.player.swinging) {
            // handleKey starts a swing at animFrame 1; it ends after four ticks.
            this.player.animFrame++;
            if (this.player.animFrame > 4) {
                this.player.swinging = false;
                this.player.animFrame = 0;
            }
        } else if (this.stepX != 0 || this.stepY != 0) {
            // When both axes move, the vertical key sets the facing: stepX -3 with stepY 3 gives
            // facing 2.
            if (this.stepX < 0) this.player.facing = 3;
            if (this.stepX > 0) this.player.facing = 1;
            if (this.stepY < 0) this.player.facing = 0;
            if (this.stepY > 0) this.player.facing = 2;
            // The whole step is tested as one move, so a blocked diagonal does not slide along the
            // free axis.
            if (this.world.canMoveTo(this.player.posX + this.stepX, this.player.posY + this.stepY, this.player.facing, this.player, true)) {
                this.player.posX += this.stepX;
                this.player.posY += this.stepY;
            }
            // The walk frame cycles 0 to 3 while a key is held, even against a wall.
            this.player.animFrame = (this.player.animFrame + 1) & 3;
        }
        // steerBoomerang returning false ends the steering.
        if (this.aiming && !this.world.steerBoomerang(this.moveDx, this.moveDy)) {
            this.aiming = false;
        }
        this.world.updateHook(this.player);
        if (this.player.digging) {
            this.world.activateNearby(this.player);
        }
        this.world.updateSwitches(this.player);
        if (this.world.updateWorld(this.player, this.audio) > 0) {
            this.statusBarDirty = true;
        }
        this.world.updateSprites(this.player);

        // findExitAt returns a 1-based index into world.exits, or 0 for none.
        int exit = this.world.findExitAt(this.player.posX, this.player.posY, false);
        if (exit > 0) {
            // An exit record's last four bytes are read as the destination room, its map, and the
            // player's x and y there (y with the 32 px status bar).
            Frame target = (Frame) this.world.exits.elementAt(exit - 1);
            this.currentRoom = target.targetRoom;
            this.currentMap = target.targetMap;
            this.player.posX = target.targetX;
            this.player.posY = target.targetY;
            this.changeRoom();
        } else {
            // Off the room's edge lies the neighbour room: rooms are numbered row by row, as many
            // to a row as the map's minimap shows.
            int columns = 16;
            if (this.currentMap == 3 || this.currentMap == 8 || this.currentMap == 9) columns = 6;
            if (this.currentMap == 4 || this.currentMap == 6 || this.currentMap == 7) columns = 4;
            if (this.currentMap == 5 || this.currentMap == 10) columns = 5;
            int room = this.currentRoom;
            // Only one edge is crossed per tick. Example on map 0: leaving room 120 past the top
            // gives room 104, with posY 168.
            if (this.player.posX + 12 < 0) {
                room--;
                this.player.posX = 235;
            } else if (this.player.posX + 12 > 255) {
                room++;
                this.player.posX = -4;
            } else if (this.player.posY < 16) {
                room -= columns;
                this.player.posY = 168;
            } else if (this.player.posY > 191) {
                room += columns;
                this.player.posY = 36;
            }
            if (room != this.currentRoom) {
                this.currentRoom = room;
                this.changeRoom();
            }
        }
        this.centerCamera(this.player.posX, this.player.posY);
        // The game-over list starts half a screen above its place and slides in.
        if (this.player.health <= 0 && this.screenState == 1) {
            this.screenState = 11;
            this.menuSelection = 0;
            this.gameOverScrollY = -getHeight() / 2;
            this.commandsDirty = true;
        }
    }

    /**
     * Loads room currentRoom of map currentMap, with the player already placed, as handleKey's warp
     * does.
     */
    private void changeRoom() {
        // The player carries map and room so that saveGame and loadGame agree. Example: room 104
        // of map 0 loads /Maps/Map104-0.xmap.xmob.
        this.player.currentMap = this.currentMap;
        this.player.currentRoom = this.currentRoom;
        this.world.loadMap("/Maps/Map" + this.currentRoom + "-" + this.currentMap + ".xmap.xmob",
                this.sceneBuffer.getGraphics(), this.player, this.currentRoom, this.currentMap,
                this.getWidth(), this.getHeight(), true);
        this.audio.onMapChange(this.currentMap, this.currentRoom);
        this.dirty = true; this.statusBarDirty = true; this.fullScreenChanged = false; this.messageTimeout = 0;
        this.commandsDirty = true;
        // A sign left open names an entry of the room left behind.
        this.actionPending = false;
        // The final room has switched to the credits; a game saved there would start in them.
        if (this.autoSave && this.screenState == 1) this.saveGame();
    }

    /**
     * The intro scene swinging under the title filter, the logo and the three title entries. A
     * return from a game reloads the logo and the intro scene, which loadGame dropped.
     */
    private void drawTitle(Graphics g, int w, int h) {
        // A null logo marks a return from a game or an earlier failed load; only then are the
        // title world and its music rebuilt.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/Images/Zelda_mobile_logo.png");
            } catch (IOException e) {}
            this.world = new GameWorld(this.sceneBuffer.getGraphics(), this.graphics, null, this);
            this.audio.onMapChange(-1, 0);
        }
        // Example: on a 176 px canvas bgOffsetX swings between 0 and 80, 1 px per frame.
        this.bgOffsetX += this.bgScrollDir;
        if (this.bgOffsetX <= 0 || this.bgOffsetX >= 256 - w) {
            this.bgScrollDir = -this.bgScrollDir;
        }
        g.drawImage(this.sceneBuffer, -this.bgOffsetX, 0, 0);
        this.drawOverlay(g, false);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, h);
        if (this.logoImage != null) {
            g.drawImage(this.logoImage, w / 2, 8, Graphics.HCENTER | Graphics.TOP);
        }
        this.drawEntries(g, new String[] {"Start", "Settings", "Info"}, this.menuSelection, w, h);
    }

    /**
     * The three save slots, each a load cell and a delete cell, with the cursor on menuCursor.
     */
    private void drawSlots(Graphics g, int w) {
        if (this.selectionImage != null) {
            g.drawImage(this.selectionImage, 0, 0, 0);
        }
        for (int i = 0; i < 3; i++) {
            // Rows are 48 px apart from y 8. Slot 1's row starts at 56; its load cell is cursor 2
            // and its delete cell cursor 3.
            int top = 8 + i * 48;
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, w, getHeight());
            g.setColor(this.menuCursor == i * 2 ? 16776960 : 8421504);
            g.drawRect(2, top, w - 40, 44);
            g.setColor(this.menuCursor == i * 2 + 1 ? 16776960 : 8421504);
            g.drawRect(w - 34, top, 32, 44);
            g.setColor(FOREGROUND_COLOR);
            g.drawString("Del", w - 18, top + 16, Graphics.HCENTER | Graphics.TOP);
            // drawCell draws relative to the row's top.
            g.translate(0, top);
            this.drawCell(g, i);
        }
    }

    /**
     * Play: the room under the camera, its objects depth-sorted, effects, shots, overlays, the
     * minimap and status bar, an open message or sign, the menu and the exit fade.
     */
    private void drawGame(Graphics g, int w, int h) {
        int shake = 0;
        // shakeTicks is the screen shake the world arms on a slam.
        if (this.shakeTicks > 0) {
            this.shakeTicks--;
            shake = (this.shakeTicks & 1) << 2;
        }
        // Below the status bar only; the bar is drawn afterwards from hudBuffer.
        g.setClip(0, 32, w, h - 32);
        g.drawImage(this.sceneBuffer, -this.cameraX, 32 - this.cameraY + shake, 0);
        // Draw order is the layering: flat entities first, then the player, sprites and items
        // sorted by depth, then upperEntities over them, then effects and shots.
        for (int i = 0; i < this.world.entities.size(); i++) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            ((Sprite) this.world.entities.elementAt(i)).draw(g, this.cameraX, this.cameraY, w, h);
        }
        // The player goes in first, so on equal depth it is drawn under the later entries.
        this.drawList.removeAllElements();
        this.addSortedItem(this.player);
        for (int i = 0; i < this.world.sprites.size(); i++) {
            this.addSortedItem(this.world.sprites.elementAt(i));
        }
        for (int i = 0; i < this.world.items.size(); i++) {
            this.addSortedItem(this.world.items.elementAt(i));
        }
        for (int i = 0; i < this.drawList.size(); i++) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            ((Drawable) this.drawList.elementAt(i)).draw(g, this.cameraX, this.cameraY, w, h);
        }
        for (int i = 0; i < this.world.upperEntities.size(); i++) {
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            ((Sprite) this.world.upperEntities.elementAt(i)).draw(g, this.cameraX, this.cameraY, w, h);
        }
        this.world.drawEffects(g, this.cameraX, this.cameraY, w, h, this.player);
        if (this.world.updateProjectiles(g, this.cameraX, this.cameraY, w, h, this.player, this.audio)) {
            this.statusBarDirty = true;
        }
        this.drawOverlay(g, true);
        this.drawRain(g, this.cameraX, this.cameraY);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        this.drawMinimap(g);
        if (this.statusBarDirty) {
            this.drawStatusBar(this.hudBuffer.getGraphics());
            this.statusBarDirty = false;
        }
        g.setClip(0, 0, w, h);
        g.drawImage(this.hudBuffer, 0, 0, 0);
        // Only one text box shows, and a message takes priority over a sign.
        if (this.dialogPending) {
            this.world.drawMessage(g, w, h, this.messageIndex);
        } else if (this.actionPending) {
            this.world.drawSign(this.signIndex, g, w, h);
        } else {
            // A closed text starts its next one unscrolled.
            this.world.textScroll = 0;
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, h);
        if (this.menuOpen) {
            this.drawMenu(g, w, h);
        }
        if (this.exitPending) {
            // The screen is blacked out from the top down, then the game leaves by the exit path.
            this.fadeLevel += 8;
            g.setColor(0);
            g.fillRect(0, 0, w, this.fadeLevel);
            // Example: a 208 px canvas is covered after 26 frames.
            if (this.fadeLevel >= h) {
                this.exitPending = false;
                this.exitRequested = true;
            }
        }
    }

    /**
     * Menu page 1 is a grid of four to a row: items 0 to 7 are the owned items, 8 save, 9 quit,
     * 10 and 11 the page arrows. Pages 2 and 3 have their image, the map of page 3 marks the room,
     * and items 0 and 1 are the page arrows.
     */
    private void drawMenu(Graphics g, int w, int h) {
        // Indexed like menuItem 0 to 7, so cell i shows its icon only when owned[i] is set.
        boolean[] owned = {this.player.bagUnlocked, this.player.hasBoomerang, this.player.hasBow,
            this.player.hasCandle, this.player.hasPotion, this.player.hasHookshot,
            this.player.hasShield, this.player.hasShovel};
        Image page = this.menuImage;
        Image items = this.menuItemsImage;
        Image arrows = this.selectionArrowsImage;
        Image selection = this.selectionImage;
        Image marker = this.mapItemsImage;
        // The soft-key commands open and close the menu beside the drawing, so a frame may find its
        // images not loaded yet or already dropped; it then draws no menu.
        if (items == null || arrows == null || selection == null) {
            return;
        }
        g.setClip(0, 32, w, h - 32);
        if (page != null) {
            g.drawImage(page, 0, 32, 0);
        }
        if (this.menuPage == 3 && marker != null) {
            // Example: room 120 is marked at (64, 96), column 7 and row 7 of 8 px cells.
            g.drawImage(marker, 8 + (this.currentRoom - 1) % 16 * 8, 40 + (this.currentRoom - 1) / 16 * 8, 0);
        }
        int cells = this.menuPage == 1 ? 12 : 2;
        for (int i = 0; i < cells; i++) {
            // Page 1 cells are 40 px apart in rows 32 px apart, so cell 5 sits at (48, 80). Other
            // pages put their two cells in the bottom corners.
            int x = 8 + i % 4 * 40;
            int y = 48 + i / 4 * 32;
            if (this.menuPage != 1) {
                x = i == 0 ? 8 : w - 24;
                y = h - 24;
            }
            g.setClip(x, y, 16, 16);
            if (this.menuPage == 1 && i < 8 && owned[i]) {
                // The strip holds 16 px icons in item order; it is shifted left by i * 16 under
                // the 16 px clip.
                g.drawImage(items, x - i * 16, y, 0);
            }
            if (this.menuPage != 1 || i > 9) {
                // Arrow cells take frame 0 or 1 by parity: cell 10 and item 0 of pages 2 and 3
                // draw frame 0, cell 11 and item 1 draw frame 1.
                g.drawImage(arrows, x - i % 2 * 16, y, 0);
            }
            g.setClip(0, 0, w, h);
            if (this.menuPage == 1 && (i == 8 || i == 9)) {
                g.setColor(FOREGROUND_COLOR);
                g.drawString(i == 8 ? "Save" : "Quit", x, y, Graphics.LEFT | Graphics.TOP);
            }
            if (i == this.menuItem) {
                g.setClip(x - 2, y - 2, 20, 20);
                g.drawImage(selection, x - 2, y - 2, 0);
            }
        }
    }

    /**
     * Draws the entries of a list screen one under the other in the middle of the screen, the one
     * at cursor highlighted.
     */
    private void drawEntries(Graphics g, String[] entries, int cursor, int w, int h) {
        // Rows are 14 px, so three entries on a 208 px canvas start at 83. A cursor of -1
        // highlights no entry.
        int top = (h - entries.length * 14) / 2;
        for (int i = 0; i < entries.length; i++) {
            g.setColor(i == cursor ? 16776960 : FOREGROUND_COLOR);
            g.drawString(entries[i], w / 2, top + i * 14, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * The entries of the settings screens 7, 8, 9, 12, 13 and of the key prompt 20 to 26. Entries
     * 5 and 6 of the settings exist only in a game.
     */
    private String[] settingsEntries() {
        String[] actions = {"Up", "Down", "Left", "Right", "Fire", "Action", "Menu"};
        if (this.screenState >= 20 && this.screenState <= 26) {
            // States 20 to 26 map to the actions in this array's order, the same order in which
            // handleKey binds them.
            return new String[] {"Press a key for " + actions[this.screenState - 20]};
        }
        if (this.screenState == 8) {
            int[] keys = {this.keyUp, this.keyDown, this.keyLeft, this.keyRight, this.keyFire, this.keyAction, this.keyMenu};
            String[] entries = new String[9];
            for (int i = 0; i < 7; i++) {
                // getKeyName is the platform's name for a key code.
                entries[i] = actions[i] + ": " + getKeyName(keys[i]);
            }
            entries[7] = "Arrows: " + (this.arrowKeysOn ? "on" : "off");
            entries[8] = "Back";
            return entries;
        }
        if (this.screenState == 9) {
            return new String[] {"Full screen: " + (this.fullScreen ? "on" : "off"), "Rain: " + (this.rainOn ? "on" : "off"),
                "Filters: " + (this.filtersOn ? "on" : "off"), "Alpha: " + (this.alphaEffects ? "on" : "off"),
                "Water: " + (this.animatedWater ? "on" : "off"), "Back"};
        }
        if (this.screenState == 12) {
            return new String[] {"Effects: " + this.sfxVolume, "Music: " + this.musicVolume, "Back"};
        }
        if (this.screenState == 13) {
            return new String[] {"Autosave: " + (this.autoSave ? "on" : "off"), "Back"};
        }
        // Any other state gets the state-7 settings list.
        if (this.settingsReturnState == 1) {
            return new String[] {"Controls", "Sound", "Options", "Autosave", "Back", "Start room", "Save & quit"};
        }
        return new String[] {"Controls", "Sound", "Options", "Autosave", "Back"};
    }

}
