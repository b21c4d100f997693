/*
 * Sets the room and map fields, reloads that map, and walks the player north for 14 frames onto
 * the warp, which opens the credits (screenState 100). It then checks that creditsY falls as
 * frames pass, and that the main menu command leads back to the title and a new opening of slot 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EndingTest {

    @Test
    public void finalRoomRollsTheCreditsAndMainMenuLeadsToANewGame() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;
        host.set("currentRoom", new Integer(104));  // the cave room with the warp to map 20 room 3
        host.set("currentMap", new Integer(1));
        // loadMap fills canvas.world from the map resource, drawing into the scene buffer image's
        // graphics, with the same room 104 and map 1 just set.
        canvas.world.loadMap("/Maps/Map104-1.xmap.xmob", ((Image) host.get("sceneBuffer")).getGraphics(),
                canvas.player, 104, 1, 0, 0, true);
        canvas.player.posX = 108;
        canvas.player.posY = 80;
        host.hold(Canvas.KEY_NUM2, 14);        // onto the warp
        assertEquals(100, canvas.screenState);
        int y = ((Integer) host.get("creditsY")).intValue();
        host.frames(5);
        // A smaller creditsY after 5 frames shows the credits scroll upward.
        assertTrue(((Integer) host.get("creditsY")).intValue() < y);

        host.command("mainMenuCommand");
        host.frame();
        assertEquals(0, canvas.screenState);
        host.openSlot(0);                      // the slot played: not saved in the credits
        assertEquals(1, canvas.screenState);
        // Room 120 again shows the slot reopened from where it was before the credits.
        assertEquals(120, host.get("currentRoom"));
    }
}
