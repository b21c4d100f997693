/*
 * Checks the in-game menu commands and the keypad menu. The first test opens the menu by command
 * and turns to page 2, where menuImage becomes a new object, then to page 3. It returns to the
 * game, goes into the settings and back, and ends with Save & exit, which must create the
 * ZeldaSave store. The second test walks the menu's cells to quit and checks that the exit menu it
 * opens stays current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest {

    @Test
    public void menuPagesReturnSettingsInGameAndSaveAndExit() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;

        host.command("menuCommand");
        host.frame();
        assertTrue(canvas.menuOpen);
        assertEquals(1, canvas.menuPage);
        Object page1 = host.get("menuImage");
        host.press(Canvas.KEY_NUM9);          // the menu key turns to page 2
        assertEquals(2, canvas.menuPage);
        // assertNotSame compares references, so page 2 must have built a different image object.
        assertNotSame(page1, host.get("menuImage"));
        host.press(Canvas.KEY_NUM6);
        host.press(Canvas.KEY_NUM6);          // past the right arrow: the map page
        assertEquals(3, canvas.menuPage);
        host.command("returnCommand");
        assertFalse(canvas.menuOpen);
        assertEquals(1, canvas.screenState);

        host.command("settingsCommand");
        assertEquals(7, canvas.screenState);
        // The settings remember state 1, so their Back returns to the game rather than the title.
        assertEquals(1, canvas.settingsReturnState);
        for (int i = 0; i < 4; i++) {
            host.press(Canvas.KEY_NUM8);
        }
        host.press(Canvas.KEY_NUM5);          // Back, to the game
        assertEquals(1, canvas.screenState);

        host.command("menuCommand");
        host.command("saveExitCommand");
        // With false, openRecordStore throws RecordStoreNotFoundException if no store exists, so
        // this line fails the test unless the save wrote it.
        RecordStore.openRecordStore("ZeldaSave", false).closeRecordStore();
    }

    @Test
    public void quitLeavesForTheExitMenuOnce() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        host.press(Canvas.KEY_NUM9);
        host.press(Canvas.KEY_NUM2);
        host.press(Canvas.KEY_NUM2);          // item 0
        host.press(Canvas.KEY_NUM8);
        // Going from item 0, each down adds 4 and right adds 1: 0, 4, 8, then 9.
        host.press(Canvas.KEY_NUM8);          // item 8, save
        host.press(Canvas.KEY_NUM6);          // item 9, quit
        host.press(Canvas.KEY_NUM5);
        Object exitMenu = host.awaitScreen(javax.microedition.lcdui.List.class);
        assertTrue(exitMenu instanceof javax.microedition.lcdui.List);
        host.frames(3);
        // After 3 more frames the same List is still current, so quit acted only once.
        assertSame(exitMenu, host.display.getCurrent());
    }
}
