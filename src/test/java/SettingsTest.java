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
        assertEquals(20, host.canvas.screenState);
        host.press(Canvas.KEY_NUM1);
        assertEquals(8, host.canvas.screenState);
        assertEquals(Canvas.KEY_NUM1, host.canvas.keyUp);
        for (int i = 0; i < 8; i++) {
            host.press(Canvas.KEY_NUM8);      // down to Back
        }
        host.press(Canvas.KEY_NUM5);
        host.press(Canvas.KEY_NUM8);          // Sound
        host.press(Canvas.KEY_NUM5);
        assertEquals(12, host.canvas.screenState);
        host.press(Canvas.KEY_NUM6);          // effects +10
        assertEquals(60, host.get("sfxVolume"));
        host.command("exitCommand");
        host.choose(0);                       // MobileRated's exit menu: Exit

        Host again = new Host();
        assertEquals(Canvas.KEY_NUM1, again.canvas.keyUp);
        assertEquals(60, again.get("sfxVolume"));
    }
}
