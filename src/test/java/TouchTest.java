/*
 * Sends pointer events on the display's event thread through Host.serially. A tap on the title
 * only has to run without failing. In game, with the sword, a tap right of the player sets facing
 * 1 and starts a swing. Afterwards, a drag while down is still held must stop the walk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TouchTest {

    @Test
    public void tapTurnsAndSwingsAndDragStopsWalking() throws Exception {
        Host host = new Host();
        host.frame();
        final GameCanvas canvas = host.canvas;
        host.serially(new Runnable() {
            public void run() {
                canvas.pointerPressed(88, 100);     // a tap on the title: no player to turn
                canvas.pointerReleased(88, 100);
            }
        });
        host.openSlot(0);
        final PlayerState player = canvas.player;
        player.hasSword = true;           // holding the sword
        host.serially(new Runnable() {
            public void run() {
                canvas.pointerPressed(160, 100);    // right of the player
                canvas.pointerReleased(160, 100);
            }
        });
        assertEquals(1, player.facing);
        assertTrue(player.swinging);
        host.frames(6);

        // Pressed and never released, so the player keeps walking south until the drag.
        host.keyPressed(Canvas.KEY_NUM8);
        host.frames(2);
        host.serially(new Runnable() {
            public void run() {
                canvas.pointerDragged(20, 60);
            }
        });
        int y = player.posY;
        host.frames(3);
        // posY unchanged over 3 frames shows the drag stopped the walk, even though the key is
        // still held.
        assertEquals(y, player.posY);
    }
}
