import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void reboundKeyVolumeAndOptionAreKeptAcrossStarts() throws Exception {
        Host host = new Host();
        host.frame();
        host.press(Canvas.KEY_NUM8);          // title: Settings
        host.press(Canvas.KEY_NUM5);
        assertEquals(7, host.canvas.screenState);
        host.press(Canvas.KEY_NUM5);          // Controls
        assertEquals(8, host.canvas.screenState);
        host.press(Canvas.KEY_NUM5);          // Up: wait for a key
        // State 20 waits for the next key, which becomes the new Up key.
        assertEquals(20, host.canvas.screenState);
        host.press(Canvas.KEY_NUM1);
        assertEquals(8, host.canvas.screenState);
        assertEquals(Canvas.KEY_NUM1, host.canvas.keyUp);
        // Eight steps down go from Up to Back.
        for (int i = 0; i < 8; i++) {
            host.press(Canvas.KEY_NUM8);      // down to Back
        }
        host.press(Canvas.KEY_NUM5);
        host.press(Canvas.KEY_NUM8);          // Sound
        host.press(Canvas.KEY_NUM5);
        assertEquals(12, host.canvas.screenState);
        // Each step right adds 10 to the effects volume.
        host.press(Canvas.KEY_NUM6);          // effects +10
        assertEquals(60, host.get("sfxVolume"));
        host.command("exitCommand");
        // Leaving through Exit stores the settings that the next Host reads.
        host.exit();                          // MobileRated's exit menu: Exit

        // Same JVM, so the in-memory store still holds what was kept.
        Host again = new Host();
        assertEquals(Canvas.KEY_NUM1, again.canvas.keyUp);
        assertEquals(60, again.get("sfxVolume"));
    }

    @Test
    public void playKeysDoNothingBeforeAGame() throws Exception {
        Host host = new Host();
        host.frame();
        // With no game open, the action and menu keys must not open the menu or fail.
        host.press(Canvas.KEY_NUM7);          // the action key on the title
        host.press(Canvas.KEY_NUM9);          // the menu key on the title
        assertEquals(false, host.canvas.menuOpen);
        host.press(Canvas.KEY_NUM8);
        host.press(Canvas.KEY_NUM5);          // the settings, then left and right in them
        host.press(Canvas.KEY_NUM4);
        host.press(Canvas.KEY_NUM6);
        // menuCommand before a game must not open the menu or stop keys from working.
        host.command("menuCommand");
        host.press(Canvas.KEY_NUM5);          // keys still answer: Controls
        assertEquals(8, host.canvas.screenState);
        assertEquals(false, host.canvas.menuOpen);
    }
}
