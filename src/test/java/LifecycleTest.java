/*
 * Runs the MIDlet through pause, resume and exit, and through MobileRated's exit menu. The first
 * test pauses through MIDletAccess and checks that held keys move nothing. It then resumes, walks,
 * and leaves by Exit, after which the first boolean of record 1 in kal_mr16 reads true. The second
 * captures System.out to read the sent SMS text, then checks that an email with an empty To leaves
 * its form on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LifecycleTest {

    @Test
    public void pauseResumeAndExitThroughBothMenus() throws Exception {
        Host host = new Host();
        host.frame();
        host.openSlot(0);
        GameCanvas canvas = host.canvas;
        host.access.pauseApp();
        assertTrue(canvas.paused);
        host.hold(Canvas.KEY_NUM8, 5);
        // 85 is the start position, unchanged after 5 held frames while paused.
        assertEquals(85, canvas.player.posY);  // paused: no tick
        host.access.startApp();
        // idle waits for what startApp posted, so the checks below see the resumed state.
        host.idle();
        assertFalse(canvas.paused);
        assertSame(canvas, host.display.getCurrent());
        host.hold(Canvas.KEY_NUM8, 5);
        // Starting at 85, 5 frames at 3 px a frame give 85 + 15 = 100.
        assertEquals(100, canvas.player.posY);

        host.command("exitCommand");
        assertTrue(canvas.audio.stopRequested);         // the music thread is told to stop
        assertTrue(host.awaitScreen(List.class) instanceof List);
        host.exit();                           // Exit: the run ended normally
        RecordStore store = RecordStore.openRecordStore("kal_mr16", false);
        // Record 1 is read back as a DataInputStream; its first field is the boolean checked next.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        assertTrue(in.readBoolean());
        store.closeRecordStore();
    }

    @Test
    public void tellAFriendSendsAnSmsAndIgnoresAnEmptyEmail() throws Exception {
        Host host = new Host();
        host.command("exitCommand");           // from the title to MobileRated's exit menu
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing stream catches everything printed while the SMS is sent, for the
        // substring search below.
        System.setOut(new PrintStream(printed, true));
        try {
            host.choose(2);                    // Tell-A-Friend
            host.choose(0);                    // SMS
            TextBox number = (TextBox) host.display.getCurrent();
            number.setString("5550000");
            host.command(MobileRated.CMD_OK, number);
            host.awaitScreen(Alert.class);
        } finally {
            // Restored in finally, so a failed step still leaves System.out as it was for later
            // tests.
            System.setOut(out);
        }
        assertTrue(printed.toString().indexOf("to sms://+5550000: http://www.mobilerated.com/wapdir/Application/2417/") >= 0);
        assertEquals("SMS sent!", ((Alert) host.display.getCurrent()).getString());

        host.command(Alert.DISMISS_COMMAND, host.display.getCurrent());
        host.choose(2);
        host.choose(1);                        // Email, with an empty To
        Form email = (Form) host.display.getCurrent();
        host.command(MobileRated.CMD_OK, email);
        // assertSame compares references: OK with an empty To keeps the same form current.
        assertSame(email, host.display.getCurrent());
    }
}
