/*
 * Runs a full-screen MIDP canvas that hosts the game. The constructor copies application
 * properties into GameConfig and starts a thread whose loop drives everything else. Each frame the
 * loop takes the key code that keyPressed left in pendingInput and turns a pause request into the
 * paused state. It then advances either the splash or the manager, repaints, and sleeps to keep about
 * frameDelayMs per frame. Game objects are built lazily by initGame, and only when the screen
 * orientation matches the 240x320 layout. Game state is kept as one version-tagged record in a
 * RecordStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas implements Runnable 
{
	/**
	 * Key code written by keyPressed on the event thread, then consumed and zeroed by the game
	 * loop. A second press before the loop runs overwrites the first, so at most one press per
	 * frame takes effect.
	 */
	public int pendingInput;
	
	public int pendingRelease;
	
	public GameMIDlet midlet;
	/**
	 * Stays null until initGame succeeds, which needs a supported orientation; loadState and
	 * initGame test it for that reason.
	 */
	public GameManager manager;
	private Hud overlay;		// handle UI icons

    /**
     * Created in initGame; sizeChanged checks it for null because a size change can arrive before
     * the game is built.
     */
    public SoundPlayer soundPlayer = null;

	private Thread gameThread; 		// main game loop
	private boolean running; 		// is the game running or stopped

	private boolean started; 		// once has been started
	private boolean musicPending;	// stop the sound on the next paused update
	private boolean suspended; 		// has focus lost
	private boolean showingMessage;		// currently showing "pause" dialog
	private boolean forceRepaint; 	// repaint even while paused or suspended
	private boolean saveEnabled; 	// has loaded something 
	
	private int startupDelay; 		// frames before initialisation 
	private int frameDelayMs; 		// delay between frames (ms)
	private int softLeftKey; 		// Soft Key codes
	private int softRightKey; 	
	private int menuKey;			// menuKey code 
	
	private boolean ready; 			// game is ready
	private boolean sizeOk;			// screen orientation matches the supported layout
	
	/**
	 * Starts true, and no code in this class clears it, so updates, painting and soft keys go to
	 * the splash until it is set false.
	 */
	public boolean splashShowing = true;
	
	private Font font;
	
    private RecordStore recordStore = null;

    /**
     * Countdown set on each key press and decremented once per frame until it reaches zero; at
     * tickRate 15 a press sets it to 15 / 5 = 3.
     */
    private int keyRepeatTicks;
    
    /**
     * Set by pause() from the event thread; the loop clears it and calls enterPausedState, so the
     * pause-state change happens on the game thread.
     */
    private boolean pendingUpdate;
	/**
	 * False only while paint runs; the loop skips its repaint request during that window.
	 */
	private boolean paintEnabled;
	
	public SplashScreen2 splash;
	
	public GameCanvas( GameMIDlet midlet ) {
		// Passing false keeps game-key events flowing to keyPressed and keyReleased instead of
		// suppressing them.
		super( false);
		
		this.setFullScreenMode( true);

		this.midlet = midlet;// remember parent
		loadSettings(); 	 // load game settings before create graphics
		startThread();		 // create game loop thread
	}

	/**
	 * Sets GameConfig and this screen's fields from defaults and application properties; it must
	 * finish before the thread starts, because run and initGame read these values.
	 */
	private void loadSettings( ) 
	{
		String value;
		
		GameConfig.cheatEnabled = false;
		// Cheat mode turns on only when the property is exactly "true"; any other value, or no
		// property, leaves it off.
		if( ( value = midlet.getAppProperty( "SHS-CHEAT") ) != null ) {
			if( value.equals( "true") ) {
				GameConfig.cheatEnabled = true;
			}
		}
		
		/*		 PERFORMANCE TUNING		 */		
		// tick rate relative to target platform	
		GameConfig.tickRate = 15;				
		// 66 ms per frame gives roughly 15 frames per second, matching tickRate 15.
		frameDelayMs = 66;					
        saveEnabled = false;
        showingMessage = false;
		pendingUpdate = false; 
		paintEnabled = true; 
		started = false;
        suspended = false;
        // The loop tests this with a post-decrement against <= 0, so initGame first runs on the
        // third pass: 2 fails, 1 fails, 0 passes.
        startupDelay = 2; 
        musicPending = false; 
        pendingInput=0;
        pendingRelease=0;
        
		GameConfig.appVersion = GameUtil.orDefault( midlet.getAppProperty( "MIDlet-Version"), "1.0.0");
		boolean showVersion = GameUtil.orDefault( midlet.getAppProperty("Show-Version"), "0").equals("1"); 			
		GameConfig.username = "";
   	
		GameConfig.infoVisible = false;
		
		GameConfig.defaultLanguage = GameUtil.orDefault( midlet.getAppProperty( "Default-Language"), "en");
		{
			String[] available = null;
			
			// The string selects a preset: efigs gives five languages, efigsp adds pt, and
			// anything else is split on underscores into language codes.
			String supported = "efigs".toLowerCase();

			if( supported.equals("efigs")){
				available = new String[5];
				available[0] = "en";
				available[1] = "fr";
				available[2] = "it";
				available[3] = "de";
				available[4] = "es";
			}
			else if( supported.equals("efigsp")){
				available = new String[6];
				available[0] = "en";
				available[1] = "fr";
				available[2] = "it";
				available[3] = "de";
				available[4] = "es";
				available[5] = "pt";
			}
			else {
				available = GameUtil.split( supported, "_");
			}
			// languageMap[i] holds the languageCodes index of the i-th available language. For
			// efigs, available[2] "it" maps to 3 and available[3] "de" maps to 2, because
			// languageCodes lists de before it.
			GameConfig.languageMap = new int[available.length];
			
			int loc = 0;
			for( int i = 0; i < available.length; i++ ) {
				// A code missing from languageCodes leaves its slot at the array default 0, which
				// is the index of en.
				for( loc = 0; loc < GameConfig.languageCodes.length; loc++ ) {
					if( available[i].equals( GameConfig.languageCodes[loc] ) ) {
						GameConfig.languageMap[i] = loc;
						// languageIndex changes only when the default language is one of the
						// available ones; otherwise it is left as it was.
						if( GameConfig.defaultLanguage.equals( available[i] ) ) {
							GameConfig.languageIndex = loc;
				        }
						break;
					}
				}
			}
		}
		
		// These default codes are replaced only when both soft-key properties are present;
		// parseInt throws NumberFormatException if either value is not numeric.
		softLeftKey = -6;
		softRightKey = -7;
		menuKey = -8;
		
		String softLeftKeyCode, softRightKeyCode;
		softLeftKeyCode = midlet.getAppProperty( "SHS-LSK");
		softRightKeyCode = midlet.getAppProperty( "SHS-RSK");
		if( softLeftKeyCode != null && softRightKeyCode != null)
		{
			softLeftKey = Integer.parseInt( softLeftKeyCode);
			softRightKey = Integer.parseInt( softRightKeyCode);
		}
		
		// Repainting while paused defaults to on; if the property is present, only a
		// case-insensitive YES keeps it on.
		forceRepaint = true;
		if( ( value = midlet.getAppProperty("SHS-PWP") ) != null ) {
			value = value.toUpperCase();
			forceRepaint = value.equals("YES");
		}
		GameConfig.operatorReady = true;
		
		String operat = midlet.getAppProperty("Operator-Mode");
		// Any value other than 0 enables operator mode and is parsed as an integer; the menu and
		// prompt texts go through unescapeUnicode.
		if (operat != null && !operat.equals("0")) {
			GameConfig.operatorMode = Integer.parseInt(operat);
			GameConfig.operatorMenu = GameUtil.orDefault(midlet.getAppProperty("Operator-Menu"), "");
			GameConfig.operatorMenu = GameUtil.unescapeUnicode(GameConfig.operatorMenu);
			GameConfig.operatorUrl = GameUtil.orDefault(midlet.getAppProperty("Operator-URL"), "");
			GameConfig.operatorPrompt = GameUtil.orDefault(midlet.getAppProperty("Operator-Prompt"), "");
			GameConfig.operatorPrompt = GameUtil.unescapeUnicode(GameConfig.operatorPrompt);

			GameConfig.infoBody = GameUtil.unescapeUnicode(GameUtil.orDefault(midlet.getAppProperty("Operator-Message"), ""));

			GameConfig.operatorLogo = GameUtil.orDefault( midlet.getAppProperty( "Operator-Logo"), "");
		}
		else {
			GameConfig.operatorMode = 0;
		}
		
		try 
		{
			// A failed font load is swallowed, leaving mainBitmap as it was; backBitmap then
			// shares whatever mainBitmap holds.
			GameConfig.mainBitmap = BitmapFont.load( GameUtil.readBytes("BitMap.bin") );
		} 
		catch (Exception e) {}
		
		GameConfig.backBitmap = GameConfig.mainBitmap;
		
		ready = false;
		sizeOk = true;

		// The orientation prompt is wrapped to 85% of the screen width, for example 204 pixels on
		// a 240-wide screen.
		font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		String txt = GameConfig.messages[ GameConfig.languageIndex ];
		int max = (getWidth() * 85 ) / 100;
		GameUtil.wrapText( font, txt, max);

		// Needs font to be set first, because sizeChanged wraps text with it; started is still
		// false here, so this call only sets sizeOk.
		sizeChanged( getWidth(), getHeight());
	}
	
	private void startThread()
	{
		running = true;
		
		gameThread = new Thread( this);
		gameThread.start();
	}
	
	/**
	 * Stops audio and clears running, so the loop ends at its next check and then calls
	 * midlet.quit from the game thread.
	 */
	public final void shutdown()
	{ 
		soundPlayer.pause();  
        running = false;  
    }

	/**
	 * When screenState is 21, losing focus turns sound off, saves the game and ends the loop; in
	 * any other state it only pauses.
	 */
	public final void hideNotify() 
	{ 
		if (GameConfig.screenState == 21)
		{
	        GameConfig.soundAllowed = false; 
	          
	        saveState();
	        
	        shutdown();
		}
		else {
			pause(); 
		}
	}
    
    /**
     * While the splash shows it is resumed; otherwise suspended is cleared, but showingMessage stays
     * set until command 16 reaches handleCommand.
     */
    public final void showNotify() 
    {
    	if (splashShowing && splash != null) {
			splash.resume();
		}
    	else {
    		suspended = false; 
		}
    }
    
	/**
	 * While the splash shows it pauses itself. Otherwise the pause is handed to the game thread
	 * through pendingUpdate, while sound stops at once unless the pause dialog is already up.
	 */
	public final void pause() {
		if (splashShowing){
			if (splash != null) {
				splash.pause();
			}
			return;
		}
		pendingUpdate = true;
		if( !showingMessage && ready ) {
			soundPlayer.pause();
		}
	}
    
	/**
	 * showingMessage is set before the GameManager.isReady check, so the game counts as paused
	 * even when HUD and manager are not notified.
	 */
	private void enterPausedState() 
	{
		if( !showingMessage && ready ) 
		{
			showingMessage = true;
			
			if (!GameManager.isReady()){
				return;
			}

			if (overlay != null){
				overlay.saveLabels();
			}
			
			if (manager != null){
				manager.onShow();
			}
		}
	}
	
	/**
	 * Uses overlay and manager without null checks; keyPressed queues commands only once ready is
	 * true, and ready is set at the end of initGame.
	 */
	private void exitPausedState() {
		overlay.restoreLabels(); 
		
		
		manager.onHide();
		
		showingMessage = false;
	}
	
	/**
	 * Decides whether the orientation fits the portrait 240x320 layout: a screen wider than it is
	 * tall fails, so 320x240 sets sizeOk false while 176x208 passes.
	 */
	protected final void sizeChanged( int width, int height ) 
	{
		sizeOk = true;
		
		int max = (width * 85 ) / 100;
		GameUtil.wrapText( font, GameConfig.messages[ GameConfig.languageIndex ], max);
		
		String str = getWidth()+"x"+getHeight();
		
		{			
			String allow = "240x320";
			String[] allowSize = GameUtil.split( allow, "x");	
			
			int altWidth  = Integer.parseInt( allowSize[ 0 ]);
			int altHeight = Integer.parseInt( allowSize[ 1 ]);
			
			// the screen must keep the orientation of the supported size
				if( ( altHeight > altWidth && width > height ) ||
		    		( altWidth > altHeight && height > width ) ) 
		    	{
		    		sizeOk = false;
		    	}
		}
		// An unsupported orientation stops sound, and any exception from the player is ignored.
		if( !sizeOk ) 
		{
			try 
			{
				if( soundPlayer != null ) 
				{
					soundPlayer.pause(); 
				}
			}
			catch (Exception e) {};
		}		
        
		// After startup, a resize retries initGame, which returns at once if the manager exists or
		// the orientation is still wrong.
		if( started ) { initGame(); }
	                
		// With hints on, every size change also asks for a pause.
		if (GameConfig.showHints){
			pause();
		}
	}

	public final void run() 
	{
		while( running ) 
		{
			// Initialisation runs here on the game thread. started is set even when initGame
			// returned early for a bad orientation, so later creation relies on sizeChanged
			// calling initGame again.
			if( !started ) { 
				if( startupDelay-- <= 0 ) {
					initGame();	
					started = true;
				}
			}
			long startTime = System.currentTimeMillis();
			
			// Input is handled before the pause step and the update, so a press takes effect in
			// the frame it is picked up.
			if(pendingInput!=0)
			{
				int command = pendingInput;
				pendingInput = 0;
				handleCommand(command);
			}
			
			if(pendingRelease!=0)
			{
				pendingRelease = 0;
			}
			
			if( pendingUpdate ) 
			{
				pendingUpdate = false;
				enterPausedState(); 
			}
			
			updateGame();

			if( keyRepeatTicks > 0 ) {
				keyRepeatTicks--;
			}
			
			// Draws when not already inside paint and either forceRepaint is on or the game is
			// neither paused nor suspended. serviceRepaints blocks until paint finishes, so
			// drawing time counts toward the frame.
			if( paintEnabled && ( forceRepaint || ( !showingMessage && !suspended ) )) 
			{
				if (GameConfig.drawingEnabled) {
					repaint();
					serviceRepaints(); 
				
				}
			}	
			
			// Elapsed work time; the loop sleeps for the rest of frameDelayMs, so 20 ms of work
			// sleeps 46 ms and work over 66 ms sleeps nothing. Turbo mode sleeps 1 ms only once
			// every tickRate*3 frames, which is 45 at tickRate 15.
			long endTime = System.currentTimeMillis() - startTime;
            try {
            	if(endTime < frameDelayMs ) 
				{
            		if (GameConfig.turboMode){
            			
            			if(GameConfig.frameCounter % (GameConfig.tickRate*3) == 0){
            				Thread.sleep(1);
            			}
            		}
            		else {
            			Thread.sleep( frameDelayMs - ( int )endTime );				
					}
            	}
            }
            catch ( Exception e ) { }
		}
		midlet.quit();
	}
	
	/**
	 * Builds HUD, manager, splash, language strings and sound player in that order. ready is set only
	 * after all exist, because paint, key handling and updates all test it before using them.
	 */
	private void initGame() {
		if( manager != null || !sizeOk ) return;
				
		int w = getWidth();
		int h = getHeight();
				
        overlay = new Hud( this, w, h);
		
        manager = new GameManager( this, midlet, w, h);
        
        splash = new SplashScreen2( this );
		GameConfig.langStrings = GameUtil.readLines("lang.dat");
		
        soundPlayer = new SoundPlayer(); 
        
        overlay.loadIcons();
        
		ready = true;

		manager.startGame();
	}
	
	private void updateGame() 
	{
		// Counts every frame, even before startup and while paused, so the turbo sleep schedule
		// keeps advancing.
		GameConfig.frameCounter++;
		
		if( !started || !ready ){
			return;
		}
		
		// While paused, sound stops once if musicPending is set, and a manager that is loading keeps
		// updating. The HUD shows the string at langStrings index 28, or the literal OK if strings
		// are not loaded.
		if( showingMessage ) 
		{ 
			if( musicPending ) {
				soundPlayer.pause();	

				musicPending = false;
			}
			if( this.manager != null && this.manager.loading ) 
			{
				this.manager.update();
			}
			
			byte command = 0;
			String label = "";
			String hint = "";
			
			if( GameConfig.langStrings != null )
        	{
				hint = GameConfig.langStrings[ 28 ];
			}
			else
			{
				hint = "OK";
			}

			Hud.setLabels( label, command, hint, (byte)0x10);
			
			return;
		}
		
		if( !sizeOk ) 
		{			
			return; 
		}
		
		if( ready ) 
		{			
			// While the splash shows only the splash advances; the manager and sound player update only outside
			// it.
			if (splashShowing)
			{
				splash.run();
				return;
			}
			this.manager.update();
			this.soundPlayer.update();
		}

	}
	
	/**
	 * paintEnabled is off for the whole call, so the loop does not ask for another repaint
	 * mid-paint. Before startup nothing is drawn, and between startup and ready the screen is
	 * filled black.
	 */
	public final void paint( Graphics g )
    {
		paintEnabled = false;
		
		if( started )
		{
			if( ! ready ) 
			{
				g.setColor( 0x000000);
				g.fillRect( 0, 0, getWidth(), getHeight());
			}
			else 
			{			
				if( ready ) 
				{
					if(splashShowing)
					{
						splash.paint(g);
					}
					else
					{
						// The HUD is painted after the manager so its icons appear on top.
						this.manager.paint( g );
						this.overlay.paint( g );
					}
				}
			}
		}

		paintEnabled = true;
	}
	
	/**
	 * Runs on the event thread and only stores a translated command for the loop. Key -10 is
	 * ignored. The repeat countdown is set before the ready check: tickRate 15 gives 3, and any
	 * rate below 10 gives 2.
	 */
	public final void keyPressed( int keyCode )
	{	
		if( keyCode == -10 ) {
			return;
		}
		else if (GameConfig.tickRate < 10) {
			keyRepeatTicks = 2;
		} else {
			keyRepeatTicks = GameConfig.tickRate / 5;
		}
		if( ! ready ) 
		{
			return;
		}
				
		// soft keys go to the splash or pick a HUD icon
		if( keyCode == softLeftKey ||
			keyCode == -softLeftKey )
		{
			if (splashShowing)
			{
				splash.onKey(keyCode);
				return;
			}
			// Outside the splash, a soft key becomes whatever Hud.softKeyCommand returns for -1. Codes
			// match with either sign, so with the defaults both -6 and 6 count as the left soft
			// key.
			keyCode =  Hud.softKeyCommand(-1);  
		}
		else if( keyCode == softRightKey ||	keyCode == -softRightKey )
		{
			if (splashShowing)
			{
				splash.onKey(keyCode);
				return;
			}
			keyCode =  Hud.softKeyCommand(-2); 
		}
		 
		else if( showingMessage ) {
			// While the pause dialog shows, every key except the soft keys is dropped.
			return;
		}
		else if  (keyCode == menuKey)
		{
			// The menu key becomes command 30 for the manager.
			keyCode = 30;	
		}
		else if( GameConfig.cheatEnabled && keyCode == 55 ) {
			// With cheats enabled, key code 55 is swallowed here.
			return; 
		}
		else 
		{	
			try 
			{			
				// Other keys are translated through their game action; if getGameAction throws for
				// an unknown code, the press is dropped.
				int action = getGameAction( keyCode );							
				keyCode = GameManager.mapKey( keyCode, action );
			} 
			catch( Exception e ) 
			{ 
				return;
			} 
		}
		// A later press in the same frame replaces this value before the loop reads it.
		pendingInput = keyCode;  
	}
	
	public final void keyReleased( int keyCode )
	{
		if( ! ready ) {
			return;
		}
		if( showingMessage ) {
			return; 
		}
		if( keyCode == softLeftKey ||
				keyCode == -softLeftKey )
		{			
			return;
		}
		else if( keyCode == softRightKey ||
				 keyCode == -softRightKey )
		{
			return;
		}
		else
		{			
			try 
			{			
				getGameAction( keyCode );
			} 
			catch( Exception e ) 
			{ 
				return;
			}
		}
	}
	
	/**
	 * Command 16 always leaves the paused state. Any other command reaches the manager only when no
	 * pause dialog shows and the splash is not active.
	 */
	private void handleCommand( final int command ) {
		if( command == 16 ) {
			exitPausedState();
			return;
		}
		else if( showingMessage ) {
			return;
		}
		else if(splashShowing)
		{
			return;
		}
		else {
			manager.keyPressed( command );
		}
	}
	/** reads the saved game state from the record store */
    public final void loadState()
    {
    	// Does nothing until the manager exists. Attempting a load enables saving, so saveState
    	// writes only after loadState has run.
    	if( manager == null ) {
        	return;
        }
    	
    	saveEnabled = true;
       	
        openStore();    	
        try 
	    {
			byte[] data = readRecord( 1 );
			ByteArrayInputStream _in = new ByteArrayInputStream( data );
			DataInputStream in = new DataInputStream( _in );
			// The record begins with the app version as UTF. A different version, a missing record
			// (readRecord returns null and building the stream from it throws), or any read error
			// clears the manager's cache instead.
			String version = in.readUTF();
			if( version.equals( GameConfig.appVersion ) ) 
			{
				GameManager.readState(in);
			}
			else {
				// incompatible version
				manager.clearCache();
			}
		} 
		catch ( Exception e ) 
		{
			// no saved data yet
			manager.clearCache();
		}
        finally 
        {
        	// The store is closed on every path, including failed reads.
        	closeStore();
        }
		
    }
    
    /** writes the game state into the record store */
    public final void saveState() 
    {
    	// Needs a built game and an earlier loadState. Writes the version string followed by
    	// GameManager's state into record 1, and any failure is ignored.
    	if( !ready ) {
        	return;
        }
        else if( !saveEnabled ) {
        	return;
        }
        
        openStore();
        try
        {
			ByteArrayOutputStream _out = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( _out );
			out.writeUTF( GameConfig.appVersion );
			GameManager.writeState(out);
			byte[] data = _out.toByteArray();
			writeRecord( data, 1 );
		} 
        catch ( Exception ignore ) {}
        finally
        {
        	closeStore();
        }
    }

	/** opens the record store */
	private void openStore() {
		try {
	    	// Passing true creates the store if it does not exist; on failure recordStore keeps
	    	// its previous value.
	    	recordStore = RecordStore.openRecordStore("test_db", true); // creates if none
		} catch (Exception ignore) {}  
	}
	
	private void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception ignore) {}
	}
	
    private void writeRecord(byte[] data, int recordId){
    	try {
	    	// In a fresh store the first addRecord gets id 1; after that, saves overwrite record 1
	    	// with setRecord.
	    	if(recordStore.getNumRecords() < recordId){
	    		recordStore.addRecord(data, 0, data.length);
	    	} else {
	    		recordStore.setRecord(recordId, data, 0, data.length);
	    	}
    	} catch (Exception ignore) {}
    }
    
    private byte[] readRecord(int index) {
    	try {
	    	// The buffer grows to the record's size, so it matches the record exactly unless the
	    	// record is under 5 bytes, when zeros pad the end; any failure returns null.
	    	byte[] read = new byte[5];
	    	int size = recordStore.getRecordSize(index);
	    	if(size > read.length){
	    		read = new byte[size];
	    	}
	    	recordStore.getRecord(index, read, 0);
	    	return read;
    	} catch (Exception ignore) {
    		return null;
    	}
    }

    
}
