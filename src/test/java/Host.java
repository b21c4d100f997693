import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the MIDlet in MicroEmulator with no window: starts Zelda, chooses MobileRated's Start and
 * drives the canvas frame by frame, with the MIDlet's own timer stopped so every frame is the
 * test's.
 */
final class Host {

    /**
     * The emulator is set up once per JVM, and every later Host reuses it.
     */
    private static boolean booted;

    final Zelda midlet;
    final MIDletAccess access;
    final Display display;
    final GameCanvas canvas;

    static synchronized void boot() {
        if (booted) {
            return;
        }
        final NoUiDisplayComponent component = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            final InputMethod im = new J2SEInputMethod();
            final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            final FontManager fm = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return im; }
            public DeviceDisplay getDeviceDisplay() { return dd; }
            public FontManager getDeviceFontManager() { return fm; }
            public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context);
        List params = new ArrayList();
        // With in-memory record stores, data written by one Host is read by the next Host in the
        // same JVM (SettingsTest relies on this) and is gone when the JVM ends.
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        booted = true;
    }

    /**
     * Starts the MIDlet as a new start of the application would, with no MobileRated instance left
     * from an earlier one, and chooses Start in MobileRated's start menu.
     */
    Host() throws Exception {
        boot();
        // Without this, the static instance left by an earlier Host would be reused and would
        // carry over its state.
        field(MobileRated.class, "_mobileRated").set(null, null);
        midlet = new Zelda();
        access = MIDletBridge.getMIDletAccess(midlet);
        access.startApp();
        display = Display.getDisplay(midlet);
        // startApp posts its screens to the event thread, so choose must wait until they have run.
        idle();
        choose(0);
        // The timer is stopped so its CommandRefreshTask cannot run frames alongside frame(),
        // which would make positions and counters depend on timing.
        canvas = Zelda.getCanvas(midlet);
        ((Timer) field(Zelda.class, "timer").get(midlet)).cancel();
    }

    static Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) throws Exception {
        return field(GameCanvas.class, name).get(canvas);
    }

    void set(String name, Object value) throws Exception {
        field(GameCanvas.class, name).set(canvas, value);
    }

    Command zeldaCommand(String name) throws Exception {
        return (Command) field(Zelda.class, name).get(midlet);
    }

    /** Runs r on the display's event thread, where MicroEmulator delivers keys and paints. */
    void runAndWait(final Runnable r) throws InterruptedException {
        final Object lock = new Object();
        // An array, because the anonymous Runnable can only capture final locals.
        final boolean[] done = new boolean[1];
        display.callSerially(new Runnable() {
            public void run() {
                r.run();
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            // Polls in 100 ms steps for up to 5 s. A dead event thread then fails the test instead
            // of hanging it.
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                lock.wait(100);
            }
            if (!done[0]) {
                throw new AssertionError("the display's event thread no longer runs");
            }
        }
    }

    /** Waits until the display's event queue has run what was posted before. */
    void idle() throws InterruptedException {
        runAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** Waits up to 5 s for a screen of the given type, which some paths set in several steps. */
    Object awaitScreen(Class type) throws InterruptedException {
        for (int i = 0; i < 50 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(100);
        }
        // Returns whatever screen is current even when the wait ran out, so callers must check the
        // type themselves.
        return display.getCurrent();
    }

    /** Runs r on the event thread, then waits for what r posted, such as a new screen. */
    void serially(Runnable r) throws InterruptedException {
        runAndWait(r);
        idle();
    }

    /** A command chosen on a screen, delivered on the event thread as a soft key delivers it. */
    void command(final Command c, final Displayable d) throws Exception {
        final DisplayAccess da = access.getDisplayAccess();
        serially(new Runnable() {
            public void run() {
                da.commandAction(c, d);
            }
        });
    }

    /** Chooses the entry at index in the MobileRated list on the screen. */
    void choose(int index) throws Exception {
        javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) awaitScreen(javax.microedition.lcdui.List.class);
        menu.setSelectedIndex(index, true);
        command(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
    }

    /** Chooses Exit, the first entry of MobileRated's exit menu, which ends the MIDlet. */
    void exit() throws Exception {
        final javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) awaitScreen(javax.microedition.lcdui.List.class);
        menu.setSelectedIndex(0, true);
        final DisplayAccess da = access.getDisplayAccess();
        // This calls runAndWait with no idle after it. Once Exit ends the MIDlet the event thread
        // may stop, and idle would then fail.
        runAndWait(new Runnable() {
            public void run() {
                da.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
            }
        });
    }

    void command(String zeldaField) throws Exception {
        command(zeldaCommand(zeldaField), canvas);
    }

    /**
     * One frame: what the MIDlet's timer does every 70 ms, CommandRefreshTask's run with its
     * repaint, then the paint that MicroEmulator makes of it.
     */
    void frame() throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                new CommandRefreshTask(midlet).run();
            }
        });
        // Called from the test thread. The idle after it waits for the paint to be delivered.
        canvas.serviceRepaints();
        idle();
    }

    void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    void keyPressed(final int key) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
    }

    void keyReleased(final int key) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                canvas.keyReleased(key);
            }
        });
    }

    /** A key pressed and released, then a frame. */
    void press(int key) throws InterruptedException {
        keyPressed(key);
        // The key is released before the frame runs, so that frame sees one press and not a held
        // key.
        keyReleased(key);
        frame();
    }

    /** Holds a key for n frames. */
    void hold(int key, int n) throws InterruptedException {
        keyPressed(key);
        frames(n);
        // No frame follows the release, so callers add one where it matters.
        keyReleased(key);
    }

    /** From the title: fire on Start, then fire on the slot's load cell. */
    void openSlot(int slot) throws InterruptedException {
        press(Canvas.KEY_NUM5);
        // Slot cells are stacked vertically. Each KEY_NUM8 moves down one slot, and slot 0 needs
        // no move.
        for (int i = 0; i < slot; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }
}
