import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemTest {

    @Test
    public void bombChosenInTheMenuIsThrownAndBursts() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;
        PlayerState player = canvas.player;
        player.bagUnlocked = true;            // as the bomb bag's chest leaves it
        player.weaponType = 10;
        player.posY = 100;

        host.press(Canvas.KEY_NUM9);          // menu, page 1
        assertTrue(canvas.menuOpen);
        host.press(Canvas.KEY_NUM6);
        host.press(Canvas.KEY_NUM4);          // back onto the bombs, item 0
        host.press(Canvas.KEY_NUM5);          // fire closes the menu
        assertFalse(canvas.menuOpen);
        assertEquals(0, canvas.menuPage);

        int actors = canvas.world.actors.size();
        host.press(Canvas.KEY_NUM7);
        assertEquals(9, player.weaponType);
        assertEquals(actors + 1, canvas.world.actors.size());
        MapEntity bomb = (MapEntity) canvas.world.actors.lastElement();
        assertEquals(4, bomb.type);
        host.frames(70);
        assertFalse(canvas.world.actors.contains(bomb));
    }
}
