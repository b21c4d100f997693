/*
 * Checks that Start in MobileRated's menu makes the game canvas current, and that one frame shows
 * title state 0, unpaused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void startInMobileRatedMenuShowsTheTitleCanvas() throws Exception {
        Host host = new Host();
        assertSame(host.canvas, host.display.getCurrent());
        host.frame();
        assertEquals(0, host.canvas.screenState);
        assertEquals(false, host.canvas.paused);
    }
}
