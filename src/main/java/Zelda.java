/**
 * Runs the game as a MIDlet whose lifecycle goes through MobileRated. On first start, startApp
 * only asks MobileRated to show its menu, and the game is built later, when that menu's Start
 * entry calls old_con and then old_sa through callStartApp. old_con creates the canvas, the
 * soft-key commands and a timer that drives two repeating tasks, so it must run before pauseApp,
 * old_sa or old_da touch canvas or timer. Soft-key presses reach commandAction, which sets
 * GameCanvas fields such as screenState, menuPage and menuOpen and swaps which commands the canvas
 * shows. Shutdown goes through old_da and notifyDestroyed2, which hand the display to the
 * MobileRated exit menu.
 */
public class Zelda extends javax.microedition.midlet.MIDlet implements
		javax.microedition.lcdui.CommandListener {

	private GameCanvas canvas;

	private javax.microedition.lcdui.Command exitCommand;

	private javax.microedition.lcdui.Command menuCommand;

	private javax.microedition.lcdui.Command saveExitCommand;

	private javax.microedition.lcdui.Command returnCommand;

	private javax.microedition.lcdui.Command startCommand;

	private javax.microedition.lcdui.Command settingsCommand;

	private javax.microedition.lcdui.Command defaultCommand;

	private javax.microedition.lcdui.Command playCommand;

	private javax.microedition.lcdui.Command mainMenuCommand;

	private javax.microedition.lcdui.Display display;

	private CommandRefreshTask gameTask;

	private java.util.Timer timer;

	private StateResetTask clockTask;


	public void old_con() {
		gameTask = new CommandRefreshTask(this);
		timer = new java.util.Timer();
		clockTask = new StateResetTask(this);
		display = javax.microedition.lcdui.Display.getDisplay(this);
		canvas = new GameCanvas(display, this);
		startCommand = new javax.microedition.lcdui.Command("Start",
				javax.microedition.lcdui.Command.SCREEN, 1);
		playCommand = new javax.microedition.lcdui.Command("Play",
				javax.microedition.lcdui.Command.SCREEN, 1);
		menuCommand = new javax.microedition.lcdui.Command("Menu",
				javax.microedition.lcdui.Command.SCREEN, 1);
		settingsCommand = new javax.microedition.lcdui.Command("Settings",
				javax.microedition.lcdui.Command.SCREEN, 2);
		exitCommand = new javax.microedition.lcdui.Command("Exit",
				javax.microedition.lcdui.Command.SCREEN, 2);
		saveExitCommand = new javax.microedition.lcdui.Command("Save & exit",
				javax.microedition.lcdui.Command.SCREEN, 2);
		returnCommand = new javax.microedition.lcdui.Command("Return",
				javax.microedition.lcdui.Command.SCREEN, 1);
		defaultCommand = new javax.microedition.lcdui.Command("Default",
				javax.microedition.lcdui.Command.SCREEN, 1);
		mainMenuCommand = new javax.microedition.lcdui.Command("Main Menu",
				javax.microedition.lcdui.Command.SCREEN, 1);
		// Only Start and Exit are shown at first; commandAction adds and removes the other
		// commands as the player moves between screens.
		canvas.addCommand(startCommand);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);


		// Both tasks first run after 100 ms. The game task then repeats every 70 ms, about 14 runs
		// a second, and the clock task every 1000 ms. At fixed rate, a late run is followed by
		// quicker ones to catch up, instead of the whole schedule shifting.
		timer.scheduleAtFixedRate(gameTask, 100, 70);
		timer.scheduleAtFixedRate(clockTask, 100, 1000);
	}

	/**
	 * Resumes a paused canvas and makes it current again; a canvas that is not paused is left as
	 * it is.
	 */
	public void old_sa() {
		if (canvas.paused) {
			canvas.paused = false;
			canvas.display.setCurrent(canvas);
		}
	}

	public void pauseApp() {
		if (!canvas.paused)
			canvas.paused = true;
	}

	/**
	 * Shuts the game down and ends by calling notifyDestroyed2. That call shows the MobileRated
	 * exit menu instead of ending the MIDlet. The timer is cancelled first, so its tasks no longer
	 * run on the canvas being cleaned up.
	 */
	public void old_da(boolean unconditional)
			throws javax.microedition.midlet.MIDletStateChangeException {
		timer.cancel();
		MusicPlayer music = canvas.audio;
		if (music.available) {
			try {
				music.stopRequested = true;
				// The 100 ms sleep comes between setting stopRequested and stopping the players,
				// which gives any code that polls the flag time to see it.
				Thread.sleep(100);
				// stop() is called only on a player in the STARTED state. Both players are closed
				// either way, and an audio failure skips the rest of this block but not the
				// settings save below.
				if (music.trackPlayer.getState() == javax.microedition.media.Player.STARTED) {
					music.trackPlayer.stop();
				}
				if (music.sfxPlayer.getState() == javax.microedition.media.Player.STARTED) {
					music.sfxPlayer.stop();
				}
				music.trackPlayer.close();
				music.sfxPlayer.close();
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
		canvas.saveSettings();
		display.setCurrent(null);
		System.gc();
		notifyDestroyed2();
	}

	public void commandAction(javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
		// Menu page 4 is open only while images are reloaded and saves are loaded, then the menu
		// is closed at page 0; screenState stays 30.
		if (command == startCommand) {
			canvas.removeCommand(startCommand);
			canvas.removeCommand(defaultCommand);
			canvas.screenState = 30;
			canvas.commandsDirty = true;
			canvas.menuCursor = 0;
			canvas.menuOpen = true;
			canvas.menuPage = 4;
			canvas.reloadMenuImages();
			canvas.loadAllSaves();
			canvas.menuOpen = false;
			canvas.menuPage = 0;
		}
		if (command == defaultCommand) {
			// default key codes: '2', '8', '4', '6', '5', '7', '9'
			canvas.keyUp = javax.microedition.lcdui.Canvas.KEY_NUM2;
			canvas.keyDown = javax.microedition.lcdui.Canvas.KEY_NUM8;
			canvas.keyLeft = javax.microedition.lcdui.Canvas.KEY_NUM4;
			canvas.keyRight = javax.microedition.lcdui.Canvas.KEY_NUM6;
			canvas.keyFire = javax.microedition.lcdui.Canvas.KEY_NUM5;
			canvas.keyAction = javax.microedition.lcdui.Canvas.KEY_NUM7;
			canvas.keyMenu = javax.microedition.lcdui.Canvas.KEY_NUM9;
			canvas.hudDirty = true;
		}
		// destroyApp2(false) runs old_da, which cancels the timer, stops the audio, saves settings
		// and calls notifyDestroyed2 itself, so the MobileRated exit menu takes over the display.
		if (command == exitCommand) {
			destroyApp2(false);
			notifyDestroyed2();
		}
		// The game is saved before old_da tears the canvas down; the rest matches Exit.
		if (command == saveExitCommand) {
			canvas.saveGame();
			destroyApp2(false);
			notifyDestroyed2();
		}
		// The current screenState is kept in settingsReturnState before the switch to state 7, and
		// Menu and Settings give way to Return.
		if (command == settingsCommand) {
			canvas.removeCommand(settingsCommand);
			canvas.removeCommand(menuCommand);
			canvas.addCommand(returnCommand);
			canvas.removeCommand(defaultCommand);
			canvas.settingsReturnState = canvas.screenState;
			canvas.screenState = 7;
		}
		if (command == playCommand) {
			canvas.handleKey(canvas.keyFire);
			canvas.removeCommand(playCommand);
		}
		// Return restores the play-time pair Menu and Settings, leaves menu mode and sets
		// screenState 1, the only state in which menuCommand acts.
		if (command == returnCommand) {
			canvas.removeCommand(returnCommand);
			canvas.removeCommand(saveExitCommand);
			canvas.addCommand(menuCommand);
			canvas.removeCommand(defaultCommand);
			canvas.addCommand(settingsCommand);
			canvas.setMenuMode(false);
			canvas.screenState = 1;
			canvas.menuPage = 0;
			canvas.menuOpen = false;
		}
		// The game menu is ignored outside play, as on the title, the out-of-memory screen and
		// the game-over panel.
		if (command == menuCommand) {
			if (canvas.screenState != 1)
				return;
			// Menu and Settings give way to Save & exit and Return, which are the two ways out of
			// the open menu page 1.
			canvas.removeCommand(menuCommand);
			canvas.removeCommand(settingsCommand);
			canvas.addCommand(saveExitCommand);
			canvas.addCommand(returnCommand);
			canvas.removeCommand(defaultCommand);
			canvas.menuPage = 1;
			canvas.menuOpen = true;
			canvas.setMenuMode(true);
		}
		if (command == mainMenuCommand) {
			canvas.screenState = 0;
			canvas.raining = false;
			canvas.dirty = true;
		}
	}

	/**
	 * These static accessors give other code that holds a Zelda instance access to its private
	 * canvas and commands.
	 */
	static GameCanvas getCanvas(Zelda zelda) {
		return zelda.canvas;
	}

	static javax.microedition.lcdui.Command getMenuCommand(Zelda zelda) {
		return zelda.menuCommand;
	}

	static javax.microedition.lcdui.Command getReturnCommand(Zelda zelda) {
		return zelda.returnCommand;
	}

	static javax.microedition.lcdui.Command getSaveExitCommand(Zelda zelda) {
		return zelda.saveExitCommand;
	}

	static javax.microedition.lcdui.Command getDefaultCommand(Zelda zelda) {
		return zelda.defaultCommand;
	}

	static javax.microedition.lcdui.Command getStartCommand(Zelda zelda) {
		return zelda.startCommand;
	}

	static javax.microedition.lcdui.Command getSettingsCommand(Zelda zelda) {
		return zelda.settingsCommand;
	}

	static javax.microedition.lcdui.Command getMainMenuCommand(Zelda zelda) {
		return zelda.mainMenuCommand;
	}

	static javax.microedition.lcdui.Command getPlayCommand(Zelda zelda) {
		return zelda.playCommand;
	}

	/**
	 * mr_startApp returns 1 when it creates MobileRated and shows its menu, which leaves game
	 * setup to that menu's Start entry. It returns 2 when MobileRated already exists, and then
	 * only a paused game is resumed.
	 */
	protected final void startApp()
			throws javax.microedition.midlet.MIDletStateChangeException {
		final int startResult = MobileRated.mr_startApp(this);
                if (startResult == 0) {
			old_con();
			old_sa();
		} else if (startResult == 2) {
			old_sa();
		}
	}

	/**
	 * For a conditional destroy, mr_destroyApp shows the exit menu and returns true, and the
	 * thrown exception refuses destruction so that the menu stays up. For an unconditional
	 * destroy, it saves the termination state and returns false.
	 */
	protected final void destroyApp(boolean unconditional)
			throws javax.microedition.midlet.MIDletStateChangeException {
		old_da(unconditional);
		if (MobileRated.mr_destroyApp(unconditional))
			throw new javax.microedition.midlet.MIDletStateChangeException();
	}

	/**
	 * Lets MobileRated's error screen and the exit commands run old_da without handling its
	 * checked exception, which is dropped here.
	 */
	public final void destroyApp2(boolean unconditional) {
		try {
			old_da(unconditional);
		} catch (javax.microedition.midlet.MIDletStateChangeException e) {
		}
	}

	/**
	 * mr_notifyDestroyed switches MobileRated to its exit menu, whose Exit entry saves the
	 * termination state and ends the MIDlet.
	 */
	public final void notifyDestroyed2() {
		if (!MobileRated.mr_notifyDestroyed())
			notifyDestroyed();
	}
}
