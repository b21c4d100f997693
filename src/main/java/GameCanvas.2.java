import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	boolean alphaEffects = true;

	private int screenWidth;

	private int screenHeight;

	private int cameraX;

	private int cameraY;

	boolean active;

	private Image heartImage;

	private Image filterImage;

	private Image digitImage;

	PlayerState player;

	boolean actionPending;

	private int maxCameraX;

	private int maxCameraY;

	boolean dirty;

	int frameCounter;

	private boolean pointerDown;

	private int cursorX;

	private int cursorY;

	private long lastAction;

	private Vector drawList;

	private int menuItem = 0;

	int screenState;

	private int cursor;

	private int currentMap;

	private boolean overlayEnabled = true;

	boolean fireEnabled = true;

	boolean hintsOn2 = true;

	private int loadedFilter = 0;

	private int bgOffsetX;

	int keyUp;

	int keyDown;

	int keyLeft;

	int keyRight;

	int keyFire;

	private Random random;

	/**
	 * Keeps drawList ordered by ascending posX + width + height; an item whose key equals existing
	 * ones goes after them.
	 */
	private void addSortedItem(Object item) {
		for (int idx = 0; idx < drawList.size(); idx++)
			if (((Drawable) drawList.elementAt(idx)).posX
					+ ((Drawable) drawList.elementAt(idx)).width
					+ ((Drawable) drawList.elementAt(idx)).height > ((Drawable) item).posX
					+ ((Drawable) item).width + ((Drawable) item).height) {
				drawList.insertElementAt(item, idx);
				return;
			}
		drawList.addElement(item);
	}

	private void drawOverlay(Graphics g, boolean topItem) {
		if (overlayEnabled) {
			// Reset to absolute coordinates, then shift 32 px down so overlays start below the 32
			// px status bar.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
			g.translate(0, 32);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(0, 0, screenWidth, screenHeight);
			if (currentMap == 0) {
				try {
					if (cursor == 12 || cursor == 81 || cursor == 82
							|| cursor == 83 || cursor == 84 || cursor == 97
							|| cursor == 98 || cursor == 99 || cursor == 100
							|| cursor == 113 || cursor == 114 || cursor == 115
							|| cursor == 116 || cursor == 117) {
						// loadedFilter records which filter is cached, so the PNG is reloaded only
						// when the id changes. It is set even when alphaEffects is off, so no
						// image is loaded then.
						if (filterImage == null || loadedFilter != 1) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/filter1.png");
							loadedFilter = 1;
						}
						if (alphaEffects) {
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
						}
					}
					if (cursor == 58 || cursor == 68) {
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
					// Any load failure turns overlays off for the rest of the session.
					filterImage = null;
					loadedFilter = 0;
					overlayEnabled = false;
				}
			}
			if (currentMap == 100) {
				try {
					if (cursor == 1 || cursor == 2) {
						if (filterImage == null || loadedFilter != 2) {
							if (alphaEffects)
								filterImage = Image.createImage("/Images/filter1.png");
							// Ids 1 and 2 use the same file, so moving between these map groups
							// still reloads it.
							loadedFilter = 2;
						}
						if (alphaEffects)
							g.drawImage(filterImage, -cameraX, -cameraY, 0);
					}
					if (cursor == 3) {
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
					overlayEnabled = false;
				}
			}
			if (fireEnabled && screenState == 0) {
				try {
					// Drawn in absolute coordinates without the 32 px shift, scrolled by bgOffsetX
					// instead of the camera.
					g.translate(-g.getTranslateX(), -g.getTranslateY());
					g.setClip(0, 0, screenWidth, screenHeight);
					g.clipRect(0, 0, screenWidth, screenHeight);
					if (filterImage == null || loadedFilter != 3) {
						if (alphaEffects)
							filterImage = Image.createImage("/Images/Filter4.png");
						loadedFilter = 3;
					}
					if (alphaEffects)
						g.drawImage(filterImage, -bgOffsetX, 0, 0);
				} catch (IOException ex1) {
					filterImage = null;
					loadedFilter = 0;
					overlayEnabled = false;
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
							overlayEnabled = false;
						}
					loadedFilter = 10;
				}
				if (alphaEffects) { // <-- это дарк ворлд
					// nextInt() can be negative, so each axis jitters by -4..4 px every frame.
					g.drawImage(filterImage, -cameraX + (random.nextInt() % 5),
							-cameraY + (random.nextInt() % 5), 0);
				}
			}
		}
	}

	private void drawStatusBar(Graphics g) {
		Font savedFont = g.getFont();
		g.setFont(Font.getFont(0, 0, 8));
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(16711680);
		g.translate(13, 0);
		g.translate(-11, 15);
		// One heart per 4 points of maxMp. Each heart shows what is left of maxHp: full at 4 or
		// more, then strip frames at -7, -14, -21 for 3, 2, 1, and -28 when empty. Example: maxHp
		// 10, maxMp 16 gives full, full, half, empty.
		int remainingHearts = player.maxHp;
		for (int slot = 0; slot < player.maxMp / 4; slot++) {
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
			// Eight 8 px slots span 64 px, so this moves back to the row start and down 8 px.
			if (slot == 7) {
				// после восьми сердец полоска здоровья переносится вниз
				g.translate(-64, 8);
			}
			g.translate(8, 0);
			remainingHearts -= 4;
		}
		// Drop all translation before placing the next group at absolute positions.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.translate(2, 1);
		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		if (player.maxStamina == 99)
			g.drawImage(heartImage, -35, 0, 0);
		if (player.maxStamina == 500)
			g.drawImage(heartImage, -43, 0, 0);
		if (player.maxStamina == 999)
			g.drawImage(heartImage, -51, 0, 0);
		g.translate(9, 0);
		g.setColor(16777215);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.maxLevel, 0);
		g.translate(0, -2);
		g.translate(28, 0);

		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		g.drawImage(heartImage, -59, 0, 0);
		g.translate(9, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.storedA, 0);
		g.translate(0, -2);
		g.translate(17, 0);

		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);
		g.drawImage(heartImage, -67, 0, 0);
		g.translate(0 + 8, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.weaponType, 0);
		g.translate(0, -2);
		g.translate(20, 0);

		g.clipRect(0, 0, 14, 8);
		g.setClip(0, 0, 14, 8);
		g.drawImage(heartImage, -83, 0, 0);
		g.translate(0 + 14, 0);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.translate(0, 2);
		drawNumber(g, player.accessoryType, 0);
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
		if (player.raftUnlocked)
			g.drawImage(player.overlay, 0, 0, 0);
		g.translate(0 + 10, 5);
		g.clipRect(0, 0, screenWidth, 32);
		g.setClip(0, 0, screenWidth, 32);
		g.clipRect(0, 0, 7, 7);
		g.setClip(0, 0, 7, 7);
		g.drawImage(digitImage, -80, 0, 0);
		g.translate(8, 0);
		g.clipRect(0, 0, 8, 8);
		g.setClip(0, 0, 8, 8);

		if (menuItem == 0 && player.bagUnlocked)
			g.drawImage(heartImage, -67, 0, 0);
		if (menuItem == 1 && player.boatUnlocked)
			g.drawImage(heartImage, -75, 0, 0);
		if (menuItem == 2 && player.rodUnlocked) {
			g.clipRect(0, 0, 14, 8);
			g.setClip(0, 0, 14, 8);
			g.drawImage(heartImage, -83, 0, 0);
		}
		if (menuItem == 3 && player.gloveUnlocked)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 4 && player.bootsUnlocked)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 5 && player.hasLantern)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);
		if (menuItem == 6 && player.hasHelmet)
			g.drawImage(heartImage, -(67 + 8 * menuItem + 6), 0, 0);

		g.setFont(savedFont);
	}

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
		// Digit d sits at x = d*7 + 3 in the strip, after a 3 px prefix glyph at 0. Example: 5 is
		// drawn from -38.
		if (rem >= 100) {
			digit = rem / 100;
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -(digit * 7 + 3), 0, 0);
			g.translate(7, 0);
			rem -= digit * 100;
		}
		// Forced for values of 100 or more so a zero tens digit still shows: 105 prints "105", not
		// "15".
		if (rem >= 10 || value >= 100) {
			digit = rem / 10;
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -(digit * 7 + 3), 0, 0);
			g.translate(7, 0);
			rem -= digit * 10;
		}
		// A negative value draws no digits, only the prefix.
		if (rem >= 0) {
			g.clipRect(0, 0, 7, 7);
			g.setClip(0, 0, 7, 7);
			g.drawImage(digitImage, -((rem % 10) * 7 + 3), 0, 0);
		}
		// Restores only the horizontal translation. Callers undo their own vertical shifts.
		g.translate(-(g.getTranslateX() - startX), 0);
	}

	public final void pointerPressed(int x, int y) {
		pointerDown = true;
		// Cursor is stored offset from the touch point by -12 in x and -16 in y.
		cursorX = x - 12;
		cursorY = y - 32 + 16;
		lastAction = System.currentTimeMillis();
	}

	public final void pointerDragged(int x, int y) {
		pointerDown = true;
		cursorX = x - 12;
		cursorY = y - 32 + 16;
		// Calls handleKey2 for all four directions, as keyReleased does for one.
		handleKey2(keyLeft);
		handleKey2(keyRight);
		handleKey2(keyUp);
		handleKey2(keyDown);
	}

	public final void pointerReleased(int x, int y) {
		pointerDown = false;
		// короткое касание — поворот к точке касания и действие
		if (lastAction > System.currentTimeMillis() - 150L) {
			int dx = cursorX - (player.x - cameraX);
			int dy = cursorY - (player.y - cameraY);
			if (Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) {
					player.direction = 0 + 3;
				} else {
					player.direction = 0 + 1;
				}
			} else if (dy < 0) {
				player.direction = 0;
			} else {
				player.direction = 0 + 2;
			}
			handleKey(keyFire);
		}
		handleKey2(keyLeft);
		handleKey2(keyRight);
		handleKey2(keyUp);
		handleKey2(keyDown);
	}

	public final void keyPressed(int keyCode) {
		// States 20..26 get raw key codes without game-action mapping.
		if (screenState >= 20 && screenState <= 26) {
			handleKey(keyCode);
			return;
		}
		if (hintsOn2)
			switch (getGameAction(keyCode)) {
			case 8:
				handleKey(keyFire);
				return;
			case 1:
				handleKey(keyUp);
				return;
			case 6:
				handleKey(keyDown);
				return;
			case 2:
				handleKey(keyLeft);
				return;
			case 5:
				handleKey(keyRight);
				return;
			}
		handleKey(keyCode);
	}

	public final void keyReleased(int i) {
		if (hintsOn2)
			switch (getGameAction(i)) {
			case 1:
				handleKey2(keyUp);
				return;
			case 6:
				handleKey2(keyDown);
				return;
			case 2:
				handleKey2(keyLeft);
				return;
			case 5:
				handleKey2(keyRight);
				return;
			}
		handleKey2(i);
	}

	private void centerCamera(int targetX, int targetY) {
		cameraX = targetX - screenWidth / 2;
		// The +32 accounts for the status bar. Example: width 176 and targetX 300 give cameraX 212
		// before clamping.
		cameraY = targetY - screenHeight / 2 + 32;
		if (cameraX < 0)
			cameraX = 0;
		if (cameraY < 0)
			cameraY = 0;
		// The upper clamp runs last, so a negative maximum overrides the zero floor.
		if (cameraX > maxCameraX)
			cameraX = maxCameraX;
		if (cameraY > maxCameraY)
			cameraY = maxCameraY;
		// Screens larger than 256x208 pin the camera at 0 on that axis.
		if (screenWidth > 256)
			cameraX = 0;
		if (screenHeight > 208)
			cameraY = 0;
	}

}
