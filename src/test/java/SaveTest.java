/*
 * Uses the second save slot, index 1 in players, across three starts of the MIDlet. The first
 * start begins a new game, takes a rupee, moves, and saves and exits. The second reopens the slot
 * and finds the rupee, position, room and map restored. The third deletes the slot. Host.boot
 * passes --rms memory once per JVM, so the records one Host writes are there for the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SaveTest {

    /** Starts the MIDlet and opens the slot screen from the title. */
    private static Host slotScreen() throws Exception {
        Host host = new Host();
        host.frame();
        host.press(Canvas.KEY_NUM5);
        return host;
    }

    /** Leaves through Save & exit and MobileRated's Exit. */
    private static void saveAndExit(Host host) throws Exception {
        host.command("saveExitCommand");
        host.exit();
    }

    @Test
    public void newGameIsSavedContinuedAndDeleted() throws Exception {
        Host host = slotScreen();
        host.press(Canvas.KEY_NUM8);          // slot 2, empty: new game
        host.press(Canvas.KEY_NUM5);
        assertEquals(1, host.canvas.screenState);
        host.canvas.player.posX = 45;         // onto the start room's first rupee
        host.canvas.player.posY = 124;
        host.frame();
        assertEquals(1, host.canvas.player.rupees);
        // posX is changed after the pickup, so the 75 read back later proves the position itself
        // was saved.
        host.canvas.player.posX = 75;
        saveAndExit(host);

        host = slotScreen();
        // players is read from the canvas by reflection; index 1 is the slot used here.
        PlayerState[] slots = (PlayerState[]) host.get("players");
        assertNull(slots[0]);
        assertEquals(1, slots[1].rupees);
        host.press(Canvas.KEY_NUM8);          // slot 2: continue
        host.press(Canvas.KEY_NUM5);
        assertEquals(1, host.canvas.player.rupees);
        assertEquals(75, host.canvas.player.posX);
        // Room 120 and map 0 are where the new game started.
        assertEquals(120, host.canvas.player.currentRoom);
        assertEquals(0, host.canvas.player.currentMap);
        saveAndExit(host);

        host = slotScreen();
        host.press(Canvas.KEY_NUM8);
        host.press(Canvas.KEY_NUM6);          // slot 2's delete cell
        host.press(Canvas.KEY_NUM5);
        // After delete, the slot's entry is null again.
        assertNull(((PlayerState[]) host.get("players"))[1]);
    }
}
