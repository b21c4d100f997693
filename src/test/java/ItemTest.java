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
        // With the bag unlocked and 10 bombs, the menu offers bombs as item 0.
        player.bagUnlocked = true;            // as the bomb bag's chest leaves it
        player.bombs = 10;
        player.posY = 100;

        host.press(Canvas.KEY_NUM9);          // menu, page 1
        assertTrue(canvas.menuOpen);
        host.press(Canvas.KEY_NUM6);
        host.press(Canvas.KEY_NUM4);          // back onto the bombs, item 0
        host.press(Canvas.KEY_NUM5);          // fire closes the menu
        assertFalse(canvas.menuOpen);
        assertEquals(0, canvas.menuPage);

        int actors = canvas.world.items.size();
        host.press(Canvas.KEY_NUM7);
        // One throw uses one bomb and adds exactly one item, which is the bomb, type 4.
        assertEquals(9, player.bombs);
        assertEquals(actors + 1, canvas.world.items.size());
        MapEntity bomb = (MapEntity) canvas.world.items.lastElement();
        assertEquals(4, bomb.type);
        // All three sprites sit on the bomb. Only their flags differ: bombable and solid is
        // removed, solid alone is removed, neither is kept.
        Sprite wall = blasted(canvas, bomb);  // bombed open, and cut by the sword too
        wall.bombable = true;
        wall.solid = true;
        Sprite post = blasted(canvas, bomb);  // neither: the blast leaves it
        Sprite bush = blasted(canvas, bomb);
        bush.solid = true;
        // 70 frames is enough for the fuse and the burst, after which the bomb is removed.
        host.frames(70);
        assertFalse(canvas.world.items.contains(bomb));
        assertFalse(canvas.world.entities.contains(wall));
        assertTrue(canvas.world.entities.contains(post));
        assertFalse(canvas.world.entities.contains(bush));
    }

    /** A map object on the bomb, added to the room's objects as loadMap adds one. */
    private static Sprite blasted(GameCanvas canvas, MapEntity bomb) {
        // The same sprite type is used for all three, so only the flags decide what the blast
        // does.
        Sprite sprite = new Sprite(28);
        sprite.posX = bomb.posX;
        sprite.posY = bomb.posY;
        canvas.world.entities.addElement(sprite);
        return sprite;
    }

    @Test
    public void shotAtTheBottomOfTheFullScreenFliesOff() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;
        PlayerState player = canvas.player;
        canvas.setFullScreenMode(true);       // the Full screen setting: 176x220
        // Waits for the size change to reach the canvas before the player is placed near the new
        // bottom edge.
        host.idle();
        player.hasBow = true;            // as the bow's chest leaves it, with one shot
        player.arrows = 1;
        // Item 2 is the bow slot, so the action key shoots.
        host.set("menuItem", new Integer(2));
        player.posY = 180;                    // at the bottom, facing down
        player.facing = 2;
        host.keyPressed(Canvas.KEY_NUM7);
        // The shot, kind 3, exists as soon as the key is pressed, before any frame.
        ObstacleSprite shot = (ObstacleSprite) canvas.world.projectiles.lastElement();
        assertEquals(3, shot.kind);
        host.keyReleased(Canvas.KEY_NUM7);
        host.frames(16);                      // through the bottom strip and off the room
        // 16 frames carry the shot from y 180 past the 220 px screen edge.
        assertFalse(canvas.world.projectiles.contains(shot));
    }

    @Test
    public void fishermanGivesTheRodAfterTheRaftAndTheRaftFishes() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(1);                     // a slot of its own: the rooms change autosaves
        GameCanvas canvas = host.canvas;
        PlayerState player = canvas.player;
        player.hasSword = true;           // as the sword's chest leaves it: fire talks
        player.posX = 230;
        player.posY = 100;
        // Starting from x 230, 10 frames east are enough to cross into the lake room.
        host.hold(Canvas.KEY_NUM6, 10);       // east into the lake room
        host.press(Canvas.KEY_NUM5);
        assertEquals(30, canvas.messageIndex);     // "Come back when you can travel on water...."
        host.press(Canvas.KEY_NUM5);

        player.posX = 42;                     // onto the raft's chest
        player.posY = 42;
        // Standing still for 30 frames on the chest gives the raft.
        host.frames(30);
        assertTrue(player.hasRaft);
        host.press(Canvas.KEY_NUM5);
        host.press(Canvas.KEY_NUM5);
        assertEquals(31, canvas.messageIndex);     // "Here, have a fishing rod, ..."
        assertTrue(player.hasFishingRod);
        host.press(Canvas.KEY_NUM5);

        player.posX = 41;                     // west of the dock, then over it onto the water
        player.posY = 100;
        // 12 frames east from x 41 cross the dock and put the player on the raft.
        host.hold(Canvas.KEY_NUM6, 12);
        assertTrue(player.onRaft);
        host.press(Canvas.KEY_NUM7);
        assertTrue(player.fishing);
        int hookX = player.hookX;
        host.frames(3);
        assertTrue(player.hookX > hookX);     // the hook drifts
        int x = player.posX;
        host.press(Canvas.KEY_NUM4);
        // While fishing, left changes rodAngle and leaves posX unchanged.
        assertEquals(2, player.rodAngle);     // left turns the rod, the raft stays
        assertEquals(x, player.posX);
        host.press(Canvas.KEY_NUM7);
        assertFalse(player.fishing);
    }
}
