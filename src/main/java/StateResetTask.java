/*
 * Timer task that sets the canvas's status-bar and command dirty flags, which CommandRefreshTask
 * then handles.
 */
import java.util.TimerTask;

final class StateResetTask extends TimerTask {

    private final Zelda owner;

    StateResetTask(Zelda zelda) {
        owner = zelda;
    }

    public final void run() {
        Zelda.getCanvas(owner).statusBarDirty = true;
        Zelda.getCanvas(owner).commandsDirty = true;
    }
}
