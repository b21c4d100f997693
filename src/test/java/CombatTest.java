/*
 * Plays one slot-0 game through the sword chest, a kill, the sign and a death with Continue. Each
 * step sets player fields directly and then advances with Host frames, because the MIDlet's own
 * timer is stopped. State carries from one step to the next, so the order matters: for example,
 * the swing needs hasSword from the chest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CombatTest {

    @Test
    public void swordFromTheChestKillsTheEnemyThenSignAndGameOver() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;
        PlayerState player = canvas.player;

        player.posX = 125;                    // onto the sword chest
        host.frame();
        assertTrue(player.hasSword);
        assertTrue(canvas.dialogPending);
        assertEquals(4, canvas.messageIndex);      // "You got the wooden sword.."
        host.frames(30);
        host.press(Canvas.KEY_NUM5);
        assertFalse(canvas.dialogPending);

        SpriteObject octorok = (SpriteObject) canvas.world.sprites.elementAt(0);
        // Puts the player 20 px left of and 12 px above the first sprite, facing 1, the value that
        // a tap to the right gives in TouchTest, so the fire press swings at it.
        player.posX = octorok.posX - 20;
        player.posY = octorok.posY - 12;
        player.facing = 1;
        host.press(Canvas.KEY_NUM5);
        assertTrue(octorok.finished);

        player.posX = 48;                     // under the sign, facing it
        player.posY = 85;
        player.facing = 0;
        host.frames(6);
        host.press(Canvas.KEY_NUM5);
        assertTrue(canvas.actionPending);
        host.press(Canvas.KEY_NUM5);
        assertFalse(canvas.actionPending);

        player.health = 0;
        host.frame();
        assertEquals(11, canvas.screenState);
        host.press(Canvas.KEY_NUM5);          // the panel is still sliding in
        assertEquals(11, canvas.screenState);
        host.frames(20);
        host.press(Canvas.KEY_NUM5);          // Continue
        assertEquals(1, canvas.screenState);
        // Continue restores health to 12 and room 120, the room a fresh slot starts in, as
        // SaveTest checks.
        assertEquals(12, player.health);
        assertEquals(120, host.get("currentRoom"));
    }
}
