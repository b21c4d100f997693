import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkTest {

    @Test
    public void walksIsStoppedByWallsAndChangesRooms() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        PlayerState player = host.canvas.player;
        // Five frames at 3 px move the player from 85 to 100.
        host.hold(Canvas.KEY_NUM8, 5);        // south, 3 px a frame
        assertEquals(100, player.posY);
        assertEquals(2, player.facing);
        host.frame();
        assertEquals(100, player.posY);       // released: no more steps

        host.hold(Canvas.KEY_NUM4, 30);       // west, into the wall at column 1
        // The wall at column 1 stops the player at x 21, however long the key is held.
        assertEquals(21, player.posX);
        assertEquals(3, player.facing);

        host.hold(Canvas.KEY_NUM6, 80);       // east, out of the room's open edge
        // Leaving room 120 to the east enters room 121 on the same map 0.
        assertEquals(121, host.get("currentRoom"));
        assertEquals(0, host.get("currentMap"));
        // The player enters the new room at its west edge.
        assertTrue(player.posX < 40);

        host.hold(Canvas.KEY_NUM4, 20);       // and back
        assertEquals(120, host.get("currentRoom"));
        player.posX = 186;                    // below the stairs to the cave
        host.hold(Canvas.KEY_NUM2, 25);
        // The stairs change the map but keep room number 120.
        assertEquals(1, host.get("currentMap"));
        assertEquals(120, host.get("currentRoom"));

        player.posX = 64;                     // under the cave's sign, behind its door in the list
        player.posY = 69;
        host.press(Canvas.KEY_NUM5);          // no sword yet: fire still reads it
        assertTrue(host.canvas.actionPending);
    }

    @Test
    public void leavingARoomClosesItsSign() throws Exception {
        Host host = new Host();
        host.frame();
        // An autosave on changing rooms would overwrite slot 0, which other tests expect
        // unchanged.
        host.openSlot(1);                     // a slot of its own: the rooms change autosaves
        PlayerState player = host.canvas.player;
        player.posX = 48;                     // under the sign, facing it
        player.facing = 0;
        host.press(Canvas.KEY_NUM5);
        assertTrue(host.canvas.actionPending);
        player.posX = 230;                    // walk out east with the sign open
        player.posY = 100;
        host.hold(Canvas.KEY_NUM6, 10);
        assertEquals(121, host.get("currentRoom"));
        // actionPending is cleared on leaving the room, so it does not carry over.
        assertEquals(false, host.canvas.actionPending);   // its index means nothing here
    }
}
