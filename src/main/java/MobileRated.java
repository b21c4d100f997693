import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Menu screens shown around the game: a start menu before play and an exit menu after it. It also
 * handles links, tell-a-friend by SMS or email, and the persisted KUID and termination flag. One
 * instance is held in _mobileRated between the MIDlet's start and exit.
 */
public final class MobileRated implements javax.microedition.lcdui.CommandListener, Runnable
{
	// # #################################################
	// # CONSTANTS ITEMS.
	// # #################################################

	private static final String MOBILE_RATED = "MobileRated";
	private static final String RECORD_STORE_NAME = "kal_mr16";
	private static final String _XL_LANG = "en";
	private static final String _XL_LANG_DOMAIN = "www";
	private static final String XL_OK_CMD_TEXT = "OK";
	private static final String XL_CANCEL_CMD_TEXT = "Cancel";
	private static final String XL_RATE_CHOICE = "Rate It [link]";
	private static final String XL_TELL_A_FRIEND_CHOICE = "Tell-A-Friend";
	private static final String XL_GAMES_CHOICE = "More Free Games";
	private static final String XL_APPS_CHOICE = "More Free Apps";
	private static final String XL_OTHER_CHOICE = "Cool Stuff [link]";
	private static final String XL_CHECK_FOR_LATEST_CHOICE = "Latest Version? [link]";
	private static final String XL_CONTINUE_CHOICE = "Start";
	private static final String XL_EXIT_CHOICE = "Exit";
	private static final String XL_BACK_CHOICE = "Back";
	private static final String XL_TELL_A_FRIEND_SMS_CHOICE = "Send SMS";
	private static final String XL_TELL_A_FRIEND_EMAIL_CHOICE = "Send Email";
	private static final String XL_FEATURED_CHOICE = "Featured [link]";
	private static final String XL_NEW_CHOICE = "New [link]";
	private static final String XL_TOP_RATED_CHOICE = "Top Rated [link]";
	private static final String XL_POPULAR_CHOICE = "Most Popular [link]";
	private static final String XL_CATEGORIES_CHOICE = "By Category [link]";
	private static final String XL_SEARCH_CHOICE = "Search [link]";
	private static final String XL_FREE_GAMES_TITLE = "Free Games";
	private static final String XL_FREE_APPS_TITLE = "Free Apps";
	private static final String XL_PLEASE_WAIT_TITLE = "PLEASE WAIT";
	private static final String XL_SENDING_SMS_TEXT = "Sending SMS to";
	private static final String XL_SENDING_EMAIL = "Sending email!";
	private static final String XL_PHONE_NUMBER_TITLE = "PHONE #";
	private static final String XL_SEND_EMAIL_TITLE = "SEND EMAIL:";

	private static final String XL_TO_TEXT = "To";
	private static final String XL_FROM_TEXT = "From (optional)";
	private static final String XL_TELL_A_FRIEND_TITLE = "TELL A FRIEND";
	private static final String XL_SMS_SENT_TEXT = "SMS sent!";
	private static final String XL_SMS_NOT_SENT_TEXT = "SMS not sent.";
	private static final String XL_ERROR_TEXT = "Error:";
	private static final String XL_ERROR_TITLE = "ERROR";
	private static final String XL_SORRY_ERROR_TEXT = "Sorry, an error has occurred. Please try again later.";

	// # #################################################
	// # COMMANDS.
	// # #################################################

	/**The "OK" command.*/
	public static final  javax.microedition.lcdui.Command CMD_OK = new  javax.microedition.lcdui.Command(XL_OK_CMD_TEXT, javax.microedition.lcdui.Command.OK, 0);

	/**The "CANCEL" command.*/
	public static final  javax.microedition.lcdui.Command CMD_CANCEL =  new  javax.microedition.lcdui.Command(XL_CANCEL_CMD_TEXT,javax.microedition.lcdui.Command.CANCEL, 1);

	// # #################################################
	// # MAIN MENU OPTIONS.
	// # #################################################

	private static final String[] START_MAIN_MENU_CHOICES;
	/**
	 * Menu choices are later matched by reference (==) against these constants. Entries must
	 * therefore come from the XL_ constants, not from copies of equal text.
	 */
	static
	{
		/*Main menu shown before the game is started.
		Entries ending in "[link]" open a web page.*/
		START_MAIN_MENU_CHOICES = new String[] {
			XL_CONTINUE_CHOICE, //start the game
			XL_RATE_CHOICE, //leave a comment/rating
			XL_TELL_A_FRIEND_CHOICE, //let a friend know about this game
			XL_GAMES_CHOICE, //other games they may like
			XL_APPS_CHOICE, //other free applications
			XL_OTHER_CHOICE,
			XL_CHECK_FOR_LATEST_CHOICE, //check for an update
			XL_EXIT_CHOICE, //exit the game
		};
	}

	/**
	 * Index order must match what commandAction reads: when _endAfterExit is set, the selected
	 * index is looked up in this array.
	 */
	private static final String[] END_MAIN_MENU_CHOICES;
	static
	{
		/*Main menu shown when the game exits; the entry to start
		playing is no longer displayed.*/
		END_MAIN_MENU_CHOICES = new String[] {
			XL_EXIT_CHOICE, //exit the game
			XL_RATE_CHOICE, //leave a comment/rating
			XL_TELL_A_FRIEND_CHOICE, //let a friend know about this game
			XL_GAMES_CHOICE, //other games they may like
			XL_APPS_CHOICE, //other free applications
			XL_OTHER_CHOICE,
			XL_CHECK_FOR_LATEST_CHOICE, //check for an update
		};
	}
	
	private static final String[] TELL_A_FRIEND_MENU_CHOICES;
	static
	{
		TELL_A_FRIEND_MENU_CHOICES = new String[] {
			XL_TELL_A_FRIEND_SMS_CHOICE,
			XL_TELL_A_FRIEND_EMAIL_CHOICE,
			XL_BACK_CHOICE,
		};
	}

	private static final String[] GAMES_MENU_CHOICES;
	static
	{
		// Shared by both the games and apps menus. The first six entries line up by index with
		// GAMES_MENU_URLS and APPS_MENU_URLS. Back must stay last, because it is handled before
		// any URL lookup.
		GAMES_MENU_CHOICES = new String[] {
			XL_FEATURED_CHOICE, //featured games
			XL_NEW_CHOICE, //newly added games
			XL_TOP_RATED_CHOICE, //games with top ratings
			XL_POPULAR_CHOICE, //popular games
			XL_CATEGORIES_CHOICE, //games by category
			XL_SEARCH_CHOICE, //search for a game by word
			XL_BACK_CHOICE, //back to the previous menu
		};
	}

	//coordinate the menu items to the URLs
	private static final String[] GAMES_MENU_URLS;
	static
	{
		// Every path already holds a '?', so commandAction can append "&referrer_inst_id=..."
		// directly.
		GAMES_MENU_URLS = new String[] {
			"/wapdir/Applications/Games/?sort=Featured",
			"/wapdir/Applications/Games/?sort=New",
			"/wapdir/Applications/Games/?sort=Rating",
			"/wapdir/Applications/Games/?sort=Popularity",
			"/wap/filters.html?ptype=Application&rcat=Games",
			"/wap/index.html?gnor=search",
		};
	}
	
	private static final String[] APPS_MENU_URLS;
	static
	{
		APPS_MENU_URLS = new String[] {
			"/wapdir/Applications/Apps/?sort=Featured",
			"/wapdir/Applications/Apps/?sort=New",
			"/wapdir/Applications/Apps/?sort=Rating",
			"/wapdir/Applications/Apps/?sort=Popularity",
			"/wap/filters.html?ptype=Application&rcat=Apps",
			"/wap/index.html?gnor=search",
		};
	}

	// # #################################################
	// # STATE TO SHOW IF/WHEN MOBILERATED PAGES APPEAR.
	// # #################################################

	/**The serial state to show if/when MobileRated screens appear.
	@see #INITIAL_STATE
	@see #ERROR_STATE
	@see #MENU_STATE
	@see #SMS_WAIT_STATE*/
	private int _state;

	/**The initial state, indicating that the state isn't yet defined.*/
	private static final int INITIAL_STATE = 0;

	/**The error state.*/
	private static final int ERROR_STATE = 1;

	/**The menu state.*/
	private static final int MENU_STATE = 2;

	/**The wait-for-SMS-completion state.*/
	private static final int SMS_WAIT_STATE = 3;

	/**The enter SMS number state.*/
	private static final int ENTER_SMS_NUMBER_STATE = 4;

	/**The enter Email details state.*/
	private static final int ENTER_EMAIL_STATE = 5;

	/**The games menu state.*/
	private static final int GAMES_MENU_STATE = 6;

	/**The apps menu state.*/
	private static final int APPS_MENU_STATE = 7;

	/**The tell a friend menu state.*/
	private static final int TELL_A_FRIEND_MENU_STATE = 8;

	// # #################################################
	// # IMPLEMENTATION OF MIDLET SERVICES.
	// # #################################################

	/**The midlet.*/
	private javax.microedition.midlet.MIDlet _midlet;
	/**
	 * The base URL of the MobileRated server.
	 */
	private String _mr_server;
	/**
	 * The id of the record holding the saved data, or -1 if none. */
	private int _recordId;
	/**
	 * uniqueKey
	 */
	private String _kuid ;
	/**
	 * from email
	 */
	private String _thisEmail;
	/**
	 * Whether the last run ended normally, as read from the record store.
	 */
	private boolean _lastTerminationNormal;
	/**
	 * Whether this run ended normally; set when exiting through {@link #saveExit()}. */
	private boolean _thisTerminationNormal;

	/**
	 *
	 The alert text or <code>null</code> */
	private String _alertString;
	/**
	 *
	 The alert image. */
	private  javax.microedition.lcdui.Image _alertImage;
	/**
	 * Set by mr_startApp and cleared by saveExit. A later mr_startApp creates a fresh instance,
	 * which reads the record store again.
	 */
	private static  MobileRated _mobileRated  = null;
	//-----------------------------------------------------------------
	// very static main methods
	//-----------------------------------------------------------------

	/**
	 * Creates the MobileRated instance and shows its menu the first time it is called.
	 * @param pMidlet Our current midlet.
	 * @return 1 if the menu was shown, 2 if the instance already existed.
	 */
	public static int mr_startApp(final javax.microedition.midlet.MIDlet pMidlet)
	{
		int retVal = 0;
		// Returns 1 only the first time, after showing the start menu. Zelda.startApp then waits
		// for the menu's Start entry to build the game.
		if(_mobileRated == null)
		{
			_mobileRated = new MobileRated(pMidlet);
			_mobileRated._endAfterExit = false;
			_mobileRated.show ();
			retVal =1;
		}
		else
		{
			retVal = 2;
		}
		return retVal;
	}
	/*** Shows the exit menu if the destroy is conditional.
	 * @return <code>true</code> if the MIDlet should not be destroyed yet.*/
	public static boolean mr_destroyApp(final boolean unconditional)
	{
		boolean retval =false;
		// An unconditional destroy cannot be refused, so false is returned and no menu is shown. A
		// conditional one shows the exit menu and returns true, so the caller can refuse the
		// destroy.
		if (unconditional)
		{
			retval=false;
		} else
		{
			_mobileRated._endAfterExit = true;
			_mobileRated.show ();
			retval = true;
		}
		if (!retval) _mobileRated.saveExit ();
		return retval;
	}
	/*** Shows the exit menu instead of ending the MIDlet.
	 * @return always <code>true</code>.*/
	public static boolean mr_notifyDestroyed()
	{
		_mobileRated._endAfterExit = true;
		_mobileRated.show ();
		return true;
	}
	/**
	 * No longer used.
	 */
	public void removed_callStartApp()
	{

	}
	/**
	 * No longer used.
	 */
	public void removed_callDestroyApp2(final boolean unconditional)
	{

	}
	/**
	 * Constructor!
	 * @param pMidlet Our current midlet.
	 */
	public MobileRated(final javax.microedition.midlet.MIDlet pMidlet)
	{
		super();
		_state = INITIAL_STATE;
		// -1 means no record is known yet; saveRecordStore then adds a new record instead of
		// overwriting one.
		_recordId = -1;
		_kuid = new String("");
		_thisEmail = new String("");
		_lastTerminationNormal = true;
		_thisTerminationNormal = false;
		_endAfterExit = false;
		_waitingForSms = false;
		_midlet = pMidlet;
		_mr_server = "http://www.mobilerated.com";
		try
		{
			readRecordStore();
			// This run is recorded as not ended normally until saveExit runs. If the app is killed
			// before then, the next start reads false. If the last run already ended abnormally,
			// false is already stored and nothing is written.
			if(_lastTerminationNormal)
			{
				_thisTerminationNormal = false;
				saveRecordStore();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Shows the main menu.
	 *
	 */
	public final void show()
	{
		// The list shown depends on _endAfterExit. commandAction must read the selected index from
		// the same array.
		_state = MENU_STATE;
		javax.microedition.lcdui.List menu;
		if (_endAfterExit)
		{
			menu = new javax.microedition.lcdui.List(MOBILE_RATED,javax.microedition.lcdui.Choice.IMPLICIT ,END_MAIN_MENU_CHOICES, null);
		}
		else
		{
			menu = new javax.microedition.lcdui.List(MOBILE_RATED,javax.microedition.lcdui.Choice.IMPLICIT, START_MAIN_MENU_CHOICES, null);
		}
		showScreen(menu);
	}
	/**
	 * save our current state.
	 */
	private final void saveExit()
	{
		// Marks the run as ended normally before saving. _mobileRated is dropped even if the save
		// fails.
		_thisTerminationNormal = true;
		try
		{
			saveRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		_mobileRated = null;
	}
	/**
	 * Saves the termination flag, KUID and email to the record store.*/
	public final void saveRecordStore() throws Exception
	{
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		RecordStore rs = null;

		byte[] b;
		try
		{
			baos =  new ByteArrayOutputStream();
			dos =  new DataOutputStream(baos);

			// The field order (boolean, UTF, UTF) must match the read order in readRecordStore.
			dos.writeBoolean (_thisTerminationNormal);
			dos.writeUTF (_kuid);
			dos.writeUTF (_thisEmail);

			b = baos.toByteArray();
			baos.close();
			dos.close();

			// Creates the store if it is missing. The first save adds a record and remembers its
			// id; later saves overwrite that record.
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME,true);

			if(_recordId == -1)
			{
				_recordId = rs.addRecord(b,0,b.length);
			}
			else
			{
				rs.setRecord(_recordId,b,0,b.length);
			}
		}
		finally
		{
			try
			{
				if(rs!=null)
				{
					rs.closeRecordStore();
				}
			}
			catch(javax.microedition.rms.RecordStoreException ex)
			{
				//don 't do anything
			}
		}
	}
	/**
	 * Reads the termination flag, KUID and email from the record store.<BR>
	 * If the record store does not exist yet, a new KUID is generated and saved; a store with no
	 * record gets one too.<BR>
	 * @throws <code>Exception</code>
	 */
	public final void readRecordStore() throws Exception
	{
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		RecordStore rs = null;
		RecordEnumeration re = null;

		try
		{
			// Opens without creating, so a first run lands in the RecordStoreNotFoundException
			// branch.
			rs = RecordStore.openRecordStore(RECORD_STORE_NAME, false);

			re = rs.enumerateRecords(null,null,false);

			// Only the first enumerated record is read; its id is kept so saves overwrite it.
			if(re.numRecords()>0)
			{
				_recordId = re.nextRecordId();
				bais = new ByteArrayInputStream(rs.getRecord(_recordId));
				dis = new DataInputStream(bais);
				_lastTerminationNormal = dis.readBoolean();
				_kuid = dis.readUTF();
				_thisEmail = dis.readUTF();
				bais.close();
				dis.close();
			}
			else
			{
				// A store with no record, as an earlier failed add leaves it, gets a new KUID as
				// a missing store does; the constructor's save then adds the record.
				_kuid = System.currentTimeMillis() + "-"+ new  Random().nextInt()%9999;
			}
		}
		catch(RecordStoreNotFoundException ex)
		{
			// Builds the KUID from the clock and a random remainder, for example
			// "1234567890123-4321". nextInt may be negative, so the part after '-' ranges from
			// -9998 to 9998. The save then creates the store.
			_kuid = System.currentTimeMillis() + "-"+ new  Random().nextInt()%9999;
			saveRecordStore();
		}
		finally
		{
			if(re!=null)
			{
				re.destroy();
			}
			try
			{
				if(rs!=null)
				{
					rs.closeRecordStore();
				}
			}
			catch(javax.microedition.rms.RecordStoreException ex)
			{
				//don 't do anything
			}
		}
	}
	/**
	 * Handles the commands of all MobileRated screens.
	 */
	public final void commandAction( javax.microedition.lcdui.Command pCommand, javax.microedition.lcdui.Displayable pDisplayable)
	{
		try
		{
			// Any command on a screen shown before the state is set just shows the main menu.
			if(_state == INITIAL_STATE)
			{
				show();
			}
			else if(_state == ERROR_STATE)
			{
				// From the error screen, OK shuts the game down through destroyApp2, which ends at
				// the exit menu.
				callDestroyApp2 (true);
			}
			else if (_state == MENU_STATE)
			{
				if(pCommand == javax.microedition.lcdui.List.SELECT_COMMAND )
				{
					final String choice;
					if (_endAfterExit)
					{
						choice = END_MAIN_MENU_CHOICES[ (( javax.microedition.lcdui.List)pDisplayable).getSelectedIndex ()];
					}
					else
					{
						choice = START_MAIN_MENU_CHOICES[ (( javax.microedition.lcdui.List)pDisplayable).getSelectedIndex ()];
					}
					// platformRequest returning true means the MIDlet must exit before the request
					// can be handled. The state is saved and the MIDlet ends. On false, the menu
					// stays on screen.
					if(choice == XL_CHECK_FOR_LATEST_CHOICE)
					{

						final boolean mustExit = _midlet.platformRequest(
									_mr_server+"/wapdir/Application/"+
									_productId+"/"+"?src=check_latest&referrer_inst_id="+_instanceId+
									"&kuid="+_kuid);
						{
							if(mustExit)
							{
								saveExit();
								_midlet.notifyDestroyed();
							}
						}
					}
					else if ((choice == XL_GAMES_CHOICE) || (choice == XL_APPS_CHOICE))
					{
						final String title;
						// The same choice list serves both menus; the state set here decides which
						// URL table commandAction reads.
						if(choice == XL_GAMES_CHOICE)
						{
							_state = GAMES_MENU_STATE;
							title = XL_FREE_GAMES_TITLE;
						}
						else
						{
							_state = APPS_MENU_STATE;
							title = XL_FREE_APPS_TITLE;
						}
						final javax.microedition.lcdui.List menu =
							new javax.microedition.lcdui.List(title,javax.microedition.lcdui.Choice.IMPLICIT ,GAMES_MENU_CHOICES, null);
						showScreen (menu);
					}
					else if (choice == XL_RATE_CHOICE)
					{
						final String url = _mr_server+"/wap/review_edit.html?product_id="+_productId
							+ "&instance_id="+_instanceId;
						final boolean mustExit = _midlet.platformRequest (url);
						if(mustExit)
						{
							saveExit();
							_midlet.notifyDestroyed();
						}
					}
					else if(choice == XL_OTHER_CHOICE)
					{
						final String url =
							_mr_server+"/wap/other.html?referrer_inst_id="+_instanceId+"&kuid="+_kuid;
						final boolean mustExit = _midlet.platformRequest (url);
						if(mustExit)
						{
							saveExit();
							_midlet.notifyDestroyed();
						}
					}
					else if(choice == XL_TELL_A_FRIEND_CHOICE)
					{
						showTellAFriendMenu();
					}
					else if(choice == XL_CONTINUE_CHOICE)
					{
						// Builds and starts the game on first launch; the MobileRated list is
						// replaced by the game canvas.
						callStartApp ();
					}
					else if(choice == XL_EXIT_CHOICE)
					{
						saveExit ();
						_midlet.notifyDestroyed();
					}
				}
			}
			else if(_state == TELL_A_FRIEND_MENU_STATE)
			{
				if(pCommand == javax.microedition.lcdui.List.SELECT_COMMAND)
				{
					final String choice = TELL_A_FRIEND_MENU_CHOICES[ ((javax.microedition.lcdui.List)pDisplayable).getSelectedIndex() ];
					if(choice == XL_TELL_A_FRIEND_SMS_CHOICE)
					{
						showTellAFriendSmsScreen();
					}
					else if(choice == XL_TELL_A_FRIEND_EMAIL_CHOICE)
					{
						showTellAFriendEmailScreen();
					}
					else
					{
						//it must be the back option
						show();
					}
				}
			}
			else if((_state == GAMES_MENU_STATE) || ( _state == APPS_MENU_STATE))
			{
				if(pCommand == javax.microedition.lcdui.List.SELECT_COMMAND )
				{
					// The index is used both for the choice and for the URL table. It is valid for
					// the URL table only because Back, the seventh entry, is handled first.
					final String choice = GAMES_MENU_CHOICES[ ((javax.microedition.lcdui.List)pDisplayable).getSelectedIndex() ];
					if(choice  == XL_BACK_CHOICE)
					{
						show();
					}
					else
					{
						String url = _mr_server;
						if(_state == GAMES_MENU_STATE)
						{
							url += GAMES_MENU_URLS[ ((javax.microedition.lcdui.List)pDisplayable).getSelectedIndex() ];
						}
						else
						{
							url += APPS_MENU_URLS[ ((javax.microedition.lcdui.List)pDisplayable).getSelectedIndex() ];
						}
						url += "&referrer_inst_id="+_instanceId+"&kuid="+_kuid;
						final boolean mustExit = _midlet.platformRequest (url);

						if(mustExit)
						{
							saveExit();
							_midlet.notifyDestroyed();
						}
					}
				}
			}
			else if(_state == ENTER_SMS_NUMBER_STATE)
			{
				if(pCommand == CMD_OK)
				{
					javax.microedition.lcdui.TextBox screen = (javax.microedition.lcdui.TextBox)pDisplayable;
					_smsNumber = screen.getString();
					_state = SMS_WAIT_STATE;
					javax.microedition.lcdui.Form waitScreen = new javax.microedition.lcdui.Form(XL_PLEASE_WAIT_TITLE);
					waitScreen.append(XL_SENDING_SMS_TEXT+" "+_smsNumber+"...");
					waitScreen.addCommand(CMD_CANCEL);
					showScreen(waitScreen);
					// Set before the thread starts so the thread sees it. Cancel on the wait
					// screen clears it, and run then shows no result.
					_waitingForSms = true;
					(new Thread(this)).start();
				}
				else
				{
					show();
				}
			}
			else if(_state == ENTER_EMAIL_STATE)
			{
				if(pCommand == CMD_OK)
				{
					javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form)pDisplayable;
					javax.microedition.lcdui.TextField toField = (javax.microedition.lcdui.TextField)form.get(0);
					javax.microedition.lcdui.TextField fromField = (javax.microedition.lcdui.TextField)form.get(1);
					// An empty or all-space "To" does nothing and leaves the form on screen. A
					// non-empty "From" replaces the saved email and is persisted below.
					if(toField.getString().trim().length() > 0)
					{
						String url = _mr_server+"/wap/email.html?to="+ (toField.getString()).trim();
						if(fromField.getString().trim().length() > 0)
						{
							_thisEmail= (fromField.getString()).trim();
							url +="&from="+_thisEmail;
						}
						url+="&referrer_inst_id="+_instanceId+"&kuid="+_kuid;
						final boolean mustExit = _midlet.platformRequest (url);

						if(mustExit)
						{
							saveExit();
							_midlet.notifyDestroyed();
						}
						else
						{
							// Reached when platformRequest returned false: the email address is
							// saved and the main menu comes back with a "Sending email!" alert.
							saveRecordStore();
							_alertString = XL_SENDING_EMAIL;
							show();
						}
					}
				}
				else
				{
					show();
				}
			}
			else if(_state == SMS_WAIT_STATE)
			{
				// Any command on the wait screen (Cancel) returns to the menu; the still-running
				// send will not show its result.
				_waitingForSms = false;
				show();
			}
			else
			{
				show();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			showErrorScreen(ex);
		}
	}
	/**
	 * shows sms_friend screen.
	 */
	private final void showTellAFriendSmsScreen()
	{
		_state = ENTER_SMS_NUMBER_STATE;
		// Phone-number input, at most 20 characters.
		final javax.microedition.lcdui.TextBox screen = new javax.microedition.lcdui.TextBox(XL_PHONE_NUMBER_TITLE,"",20,javax.microedition.lcdui.TextField.PHONENUMBER);
		screen.addCommand(CMD_OK);
		screen.addCommand(CMD_CANCEL);
		showScreen(screen);
	}
	/**
	 * shows email_friend screen.
	 */
	private final void showTellAFriendEmailScreen()
	{
		_state = ENTER_EMAIL_STATE;
		// Both fields allow at most 50 characters. "From" is prefilled with the saved email, and
		// commandAction reads the fields by position (0 = To, 1 = From).
		final javax.microedition.lcdui.TextField toField = new javax.microedition.lcdui.TextField(XL_TO_TEXT,"",50,javax.microedition.lcdui.TextField.EMAILADDR);
		final javax.microedition.lcdui.TextField fromField = new javax.microedition.lcdui.TextField(XL_FROM_TEXT, _thisEmail,50,javax.microedition.lcdui.TextField.EMAILADDR);
		final javax.microedition.lcdui.Form screen = new javax.microedition.lcdui.Form(XL_SEND_EMAIL_TITLE);
		screen.append(toField);
		screen.append(fromField);
		screen.addCommand(CMD_OK);
		screen.addCommand(CMD_CANCEL);
		showScreen(screen);
	}
	/**
	 * shows tell-a-friend menu.
	 */
	private final void showTellAFriendMenu()
	{
		_state = TELL_A_FRIEND_MENU_STATE;
		final javax.microedition.lcdui.List menu = new javax.microedition.lcdui.List(XL_TELL_A_FRIEND_TITLE,javax.microedition.lcdui.Choice.IMPLICIT , TELL_A_FRIEND_MENU_CHOICES, null);
		menu.setFitPolicy(javax.microedition.lcdui.Choice.TEXT_WRAP_ON);
		showScreen(menu);
	}
	/**
	 * run the thread for sms_friend
	 */
	public void run()
	{
		// Runs on its own thread so the blocking SMS send does not hold up the UI thread. It acts
		// only if the state is still SMS_WAIT_STATE when the thread starts.
		if(_state == SMS_WAIT_STATE)
		{
			try
			{
				final String addr = "sms://+" + _smsNumber;
				final javax.wireless.messaging.MessageConnection sender = (javax.wireless.messaging.MessageConnection)javax.microedition.io.Connector.open(addr);
				try
				{
					final javax.wireless.messaging.TextMessage msg = (javax.wireless.messaging.TextMessage)sender.newMessage("text");
					msg.setPayloadText( _mr_server+"/wapdir/Application/"+
											_productId+"/"+"?src=sms_friend&referrer_inst_id="+_instanceId+
											"&kuid="+_kuid );
					sender.send (msg);
				}
				finally
				{
					// The connection is closed whether or not the send succeeds.
					sender.close();
				}
				// The outcome is shown only if the user has not cancelled the wait screen.
				if(_waitingForSms)
				{
					_alertString = XL_SMS_SENT_TEXT;
					show();
				}
			}
			catch(Exception ex)
			{
				if(_waitingForSms)
				{
					_alertString = XL_SMS_NOT_SENT_TEXT+"\n"+XL_ERROR_TEXT+" "+ex.getMessage();
					show();
				}
			}
		}
	}
	/**
	 * Shows form screen showing the error caught as an exception.<BR>
	 * @param ex the caught exception
	 */
	private final void showErrorScreen(final Exception ex)
	{
		// Puts the error state in place, so the next command on this form shuts the game down.
		_state = ERROR_STATE;
		ex.printStackTrace();
		final javax.microedition.lcdui.Form errorForm = new javax.microedition.lcdui.Form(XL_ERROR_TITLE);
		errorForm.append(XL_SORRY_ERROR_TEXT);
		errorForm.addCommand(CMD_OK);
		showScreen(errorForm);
	}
	/**
	 * Shows the given screen, preceded by the pending alert if there is one.
	 * @param pDisplayable the screen to show
	 */
	private final void showScreen(final javax.microedition.lcdui.Displayable pDisplayable)
	{
		// Every screen reports to this class, so commandAction must handle any state it sets.
		pDisplayable.setCommandListener(this);
		if(_alertString == null)
		{
			javax.microedition.lcdui.Display.getDisplay(_midlet).setCurrent(pDisplayable);
		}
		else
		{
			final  javax.microedition.lcdui.Alert alert = 
					new  javax.microedition.lcdui.Alert(MOBILE_RATED, _alertString, _alertImage, null);
			// The pending alert stays until dismissed and then gives way to pDisplayable. It is
			// cleared so it is shown only once.
			alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
			javax.microedition.lcdui.Display.getDisplay(_midlet).setCurrent(alert, pDisplayable);
			_alertString = null;
			_alertImage = null;
		}
	}

	/** The product id sent to the server.<BR>
	 */
	public int _productId = 2417;
	/** The instance id sent to the server.<BR>
	 */
	public int _instanceId = 76247;
	/**
	 * true if the menu is shown when the game exits.
	 */
	private boolean _endAfterExit = false;
	/**
	 * the sms number to send a friend
	 */
	private String _smsNumber;
	/**
	 * flag signaling if we're waiting for an SMS to be sent
	 */
	private boolean _waitingForSms = false;

	/**
	 * Builds the game and brings up its canvas; requires the MIDlet to be a Zelda.
	 */
	public final void callStartApp () throws javax.microedition.midlet.MIDletStateChangeException
	{
		(( Zelda)_midlet).old_con ();
		(( Zelda)_midlet).old_sa ();
	}
	public final void callDestroyApp2(final boolean unconditional) {
		(( Zelda)_midlet).destroyApp2(unconditional);
	}

}
