import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
    private PlayerState[] saves;
    private Image cursorImage;
    private Image cardSheet;

    boolean active;
    boolean alphaEffects = true;
    int selected;
    private int lastX;
    private int lastY;

    private int moveDx;
    private int dungeonIndex;

    // Key codes mapped to logical directions and the action key.
    int keyLeft;
    int keyRight;
    int keyUp;
    int keyDown;
    int keyAction;
    private boolean aiming;

    private void releaseKey(int key) {
        if (key == this.keyLeft) {
            // Only clears a leftward move, so releasing left after right is pressed keeps the
            // rightward motion; the same holds for the other directions.
            if (this.lastX == -3) this.lastX = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyRight) {
            if (this.lastX == 3) this.lastX = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyUp) {
            if (this.lastY == -3) this.lastY = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyDown) {
            if (this.lastY == 3) this.lastY = 0;
            if (aiming) { return; }
            return;
        }
        if (key == this.keyAction) {
            // Releasing the action key ends aiming and zeroes moveDx and dungeonIndex whatever the
            // direction state.
            aiming = false;
            moveDx = 0;
            dungeonIndex = 0;
            return;
        }
    }

    // Draws one save slot: portrait, hit-point icons, stamina icon and counters, or "New Game.." when empty.
    private void drawCell(Graphics graphics, int index) {
        if (this.saves[index] != null) {
            int translateX1 = graphics.getTranslateX();
            int translateY1 = graphics.getTranslateY();
            graphics.translate(18, 7);
            graphics.clipRect(0, 0, 18, 25);
            graphics.setClip(0, 0, 18, 25);
            graphics.drawImage(this.cardSheet, -18 * this.saves[index].colorTheme, 0, 0);
            // Resets to the origin and then reapplies the caller's saved translation, so each
            // section starts from the cell's top-left.
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(translateX1, translateY1);
            graphics.translate(40, 6);
            int remaining = this.saves[index].maxHp;
            // One icon per 4 points of maxMp, filled from maxHp in 7-pixel frames. Example: maxHp
            // 10, maxMp 12 gives three icons: full, full, half (frame -14).
            for (int i = 0; i < (this.saves[index].maxMp / 4); i++) {
                graphics.clipRect(0, 0, 7, 7);
                graphics.setClip(0, 0, 7, 7);
                if (remaining >= 4) graphics.drawImage(this.cursorImage, 0, 0, 0);
                if (remaining == 3) graphics.drawImage(this.cursorImage, -7, 0, 0);
                if (remaining == 2) graphics.drawImage(this.cursorImage, -14, 0, 0);
                if (remaining == 1) graphics.drawImage(this.cursorImage, -21, 0, 0);
                if (remaining < 1) graphics.drawImage(this.cursorImage, -28, 0, 0);
                // After the eighth icon, -56 then +7 returns x to 0 and moves down 8 pixels to
                // start a second row.
                if (i == 7) graphics.translate(-56, 8);
                graphics.translate(7, 0);
                remaining -= 4;
            }
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(translateX1, translateY1);
            graphics.translate(40, 23);
            graphics.clipRect(0, 0, 8, 8);
            graphics.setClip(0, 0, 8, 8);
            // A stamina icon is drawn only for exactly 99, 500 or 999; any other value leaves the
            // slot blank.
            if (this.saves[index].maxStamina == 99) graphics.drawImage(this.cursorImage, -35, 0, 0);
            if (this.saves[index].maxStamina == 500) graphics.drawImage(this.cursorImage, -43, 0, 0);
            if (this.saves[index].maxStamina == 999) graphics.drawImage(this.cursorImage, -51, 0, 0);
            graphics.translate(9, 0);
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.translate(0, 2);
            drawNumber(graphics, this.saves[index].maxLevel, 0);
            graphics.translate(0, -2);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(translateX1, translateY1);
            graphics.translate(100, 6);
            graphics.clipRect(0, 0, 18, 25);
            graphics.setClip(0, 0, 18, 25);
            // Fixed frame at x -72 is the fifth 18-pixel frame of the card sheet, unlike the
            // portrait chosen by colorTheme.
            graphics.drawImage(this.cardSheet, -72, 0, 0);
            graphics.translate(-1, 18);
            graphics.setColor(16777215);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            drawNumber(graphics, this.saves[index].badgeCount, 2);
            graphics.translate(7, 0);
            graphics.setColor(16777215);
            graphics.clipRect(0, 0, getWidth(), getHeight());
            graphics.setClip(0, 0, getWidth(), getHeight());
            // Slash between the badge count and the fixed 8.
            graphics.drawLine(4, 0, 0, 6);
            graphics.translate(4, 0);
            drawNumber(graphics, 8, 2);
            graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
            graphics.translate(translateX1, translateY1);
            return;
        }
        graphics.translate(40, 7);
        graphics.clipRect(0, 0, getWidth(), getHeight());
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.drawString("New Game..", 0, 0, 0);
        graphics.translate(-40, -7);
    }

}
