/*
 * Timer task that repaints the game canvas on every tick and, when the canvas has marked its
 * commands dirty, rebuilds the visible soft commands to match the canvas's screenState before
 * clearing the flag. StateResetTask is the other side of this handshake: it sets commandsDirty,
 * and this task consumes it. Each tick also checks the canvas's exitRequested flag and, if it is
 * set, hands off to destroyApp2(false) on the owning Zelda object.
 */
import java.util.TimerTask;

final class CommandRefreshTask extends TimerTask {

    /**
     * Game object whose canvas and commands are reached only through Zelda's static getters,
     * passing this reference each time.
     */
    private final Zelda owner;

    CommandRefreshTask (Zelda zelda) {
        owner = zelda;
    }

    public final void run() {

        Zelda.getCanvas(owner).repaint();

        // The command set is rebuilt only while commandsDirty is true, so commands stay as they
        // are between changes even though repaint runs every tick.
        if (Zelda.getCanvas(owner).commandsDirty) {

            // State 0 removes every other command and leaves only start.
            if (Zelda.getCanvas(owner).screenState == 0) {
                Zelda.getCanvas(owner).removeCommand(Zelda.getMenuCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getReturnCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getDefaultCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSettingsCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getMainMenuCommand(owner));
            }

            // State 7 only removes default and start; any other commands already shown stay.
            if (Zelda.getCanvas(owner).screenState == 7) {
                Zelda.getCanvas(owner).removeCommand(Zelda.getDefaultCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
            }
            // State 30 only adds play and removes nothing, so it relies on the previous state's
            // command set.
            if (Zelda.getCanvas(owner).screenState == 30) {
                Zelda.getCanvas(owner).addCommand(Zelda.getPlayCommand(owner));
            }
            // State 100 removes every command this task manages and leaves only main-menu.
            if (Zelda.getCanvas(owner).screenState == 100) {

                Zelda.getCanvas(owner).removeCommand(Zelda.getMenuCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getReturnCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getDefaultCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSettingsCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getPlayCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getMainMenuCommand(owner));
            }

            // State 8 swaps start for default and leaves the rest untouched.
            if (Zelda.getCanvas(owner).screenState == 8) {
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getDefaultCommand(owner));
            }

            // State 10 removes commands but adds none, so default, play and main-menu stay as the
            // previous state left them.
            if (Zelda.getCanvas(owner).screenState == 10) {
                Zelda.getCanvas(owner).removeCommand(Zelda.getMenuCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getReturnCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSettingsCommand(owner));
            }
            // State 1 with the menu closed shows menu and settings.
            if (Zelda.getCanvas(owner).screenState == 1) {
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getReturnCommand(owner));
                
                Zelda.getCanvas(owner).removeCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getDefaultCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getMenuCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getSettingsCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getPlayCommand(owner));
            }
            // This block runs after the plain state-1 block, so with menuOpen set it undoes that
            // block's additions and shows return and save-exit instead. Swapping the two blocks
            // would leave menu and settings on screen while the menu is open.
            if (Zelda.getCanvas(owner).screenState == 1 && Zelda.getCanvas(owner).menuOpen) {

                Zelda.getCanvas(owner).removeCommand(Zelda.getMenuCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getStartCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getReturnCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getDefaultCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getSettingsCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getReturnCommand(owner));
                Zelda.getCanvas(owner).addCommand(Zelda.getSaveExitCommand(owner));
                Zelda.getCanvas(owner).removeCommand(Zelda.getPlayCommand(owner));
            }

            // Cleared only after every state block has run; a screenState that matches no block
            // just clears the flag without changing commands.
            Zelda.getCanvas(owner).commandsDirty = false;
        }
        // Checked on every tick, independent of whether the commands changed. The request is
        // taken once, so the exit menu is shown once.
        if (Zelda.getCanvas(owner).exitRequested) {
            Zelda.getCanvas(owner).exitRequested = false;
            owner.destroyApp2(false);
        }
    }
}
