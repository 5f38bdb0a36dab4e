/*
 * Drives the game's top-level life cycle: update and paint each run in one of three modes chosen
 * by the starting and loading flags. Loading spreads image loading and screen creation over
 * successive update calls, one stage per call, while paint draws a progress bar from the stage
 * count. After loading, update switches the current screen whenever GameConfig.screenState differs
 * from GameConfig.currentState, calls its onEnter once, and then forwards update, paint and keys
 * to it. onShow and onHide pause and resume the game screens, and readState and writeState share
 * one stream layout for GameConfig.stateIndex and the saved byte blocks.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameManager
{
    protected GameCanvas canvas;
    protected GameMIDlet midlet;

      public MenuManager menu;
      /**
       * Static screen instances, each null until its loading stage in update creates it.
       */
      public static ArcadeScreen arcade;
      public static GameChallenge challenge;
      public static FreePlayScreen freePlay;
      public static LevelScreen tutorial;
    private SplashScreen intro;
    /**
     * Screen that receives update, paint and key calls; update picks it from
     * GameConfig.screenState.
     */
    private GameScreen current;

    /**
     * Set by onShow and cleared by onHide; while set, paint draws the pause overlay instead of the
     * current screen or the progress bar.
     */
    public static boolean pauseShown;

      private String[] texts;
      protected boolean loading;
    /**
     * Index of the next loading stage; update runs one stage per call, and paint divides it by
     * loadTotalSteps to size the bar.
     */
    private int loadStageCount = 0;
    private int loadTotalSteps = 8;
    /**
     * When true, update and paint take a separate path: paint fills the background before drawing
     * the current screen, and update waits for screenState 71 to 76 to pick a state and start
     * loading again.
     */
    private boolean starting;

     public GameManager( GameCanvas canvas, GameMIDlet midlet, int screenW, int screenH )
     {
    this.canvas = canvas;
    this.midlet = midlet;

    // Both states start equal, so update's change check does not fire until loading sets
    // screenState.
    GameConfig.currentState = -3;
    GameConfig.screenState = -3;

    GameConfig.screenWidth = screenW;
    GameConfig.screenHeight = screenH;
    // barY is the top of the bottom soft-key bar, margin pixels above the lower edge; paintOverlay
    // centers its text vertically in the space above it.
    GameConfig.barY = screenH - GameConfig.margin;
    GameConfig.centerX = screenW / 2;
    GameConfig.centerY = screenH / 2;
    Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

	 }

     /**
      * Puts one label on the right soft key, taken from langStrings if loaded and otherwise a
      * literal, marks the pause as shown, and pauses the current screen when it is the arcade,
      * free-play or challenge screen; other screens are not paused here.
      */
     public final void onShow()
     {
		String leftLabel = "", rightLabel = "";
		if( GameConfig.langStrings != null )
		{
			leftLabel = "";
			rightLabel = GameConfig.langStrings[ 28 ];
		}
		else
		{
			leftLabel = "";
			rightLabel = "OK";
		}
		Hud.setLabels( leftLabel, (byte) 0, rightLabel, (byte) 16 );

		pauseShown = true;

	    if( current != null )
	    {
		if( current == arcade )
		{
		    arcade.pauseGame();
		}

		if( current == freePlay )
		{
		    freePlay.pauseGame();
		}

        if( current == challenge )
		{
		    challenge.pauseGame();
		}
	    }
	}

	 /**
	  * Reverse of onShow: clears pauseShown and resumes whichever of the three game screens is
	  * current.
	  */
	 public final void onHide()
	{
	    pauseShown = false;

	    if( current != null )
	    {
		if( current == arcade )
		{
		    arcade.resumeGame();
		}

		if( current == freePlay )
		{
		    freePlay.resumeGame();
		}

        if( current == challenge )
		{
		    challenge.resumeGame();
		}
	    }
	}

      public static boolean isReady()
    {
        return true;
    }

    /**
     * Restores saved state through the canvas, sets the two time limits, shows the menu at its
     * first item and switches update into loading mode.
     */
    public final void startGame()
    {
    canvas.loadState();
	GameConfig.timeLimits = new int[] { 0, 60 };

    GameConfig.menuVisible = true;
    GameConfig.selectedIndex = 0;

    startLoading();
	}

      /**
       * Builds soft-key label pairs, each a left text and code plus a right text and code, from
       * the language table; GameConfig.langStrings must be loaded with at least 31 entries, since
       * index 30 is the highest read.
       */
      private void createScreens()
     {
		texts = GameConfig.langStrings;
		String empty = "";

        GameConfig.keysSelectBack = new Font2( texts[ 21 ], (byte) 6, texts[ 23 ], (byte) 8 );
		GameConfig.keysSelectExit = new Font2( texts[ 21 ], (byte) 6, texts[ 5 ], (byte) 9 );
		GameConfig.keysBack = new Font2( empty, (byte) 0, texts[ 23 ], (byte) 8 );
 		GameConfig.keysChangeExit = new Font2( texts[ 25 ], (byte) 11, texts[ 5 ], (byte) 9 );
		new Font2( texts[ 24 ], (byte) 13, texts[ 23 ], (byte) 8 );
		new Font2( texts[ 30 ], (byte) 15, texts[ 29 ], (byte) 30 );
		GameConfig.keysChangeBack = new Font2( texts[ 25 ], (byte) 11, texts[ 23 ], (byte) 8 );
		new Font2( empty, (byte) 0, texts[ 30 ], (byte) 15 );
 		 GameConfig.keysNone = new Font2( empty, (byte) 0, empty, (byte) 0 );
 		 GameConfig.keysSelectPause = new Font2(texts[ 21 ], (byte) 6, texts[ 27 ], (byte) 10 );
		GameConfig.keysSelect = new Font2( texts[ 21 ], (byte) 6, empty, (byte) 0 );
		new Font2( texts[ 26 ], (byte) 12, texts[ 27 ], (byte) 10 );
 		GameConfig.keysOk = new Font2( texts[ 26 ], (byte) 12, empty, (byte) 0 );
         GameConfig.keysContinueBack = new Font2( texts[ 26 ], (byte) 12, texts[ 23 ], (byte) 8 );
 		GameConfig.keysPlay = new Font2( empty, (byte) 0, texts[ 27 ], (byte) 10 );
		new Font2( texts[ 22 ], (byte) 58, texts[ 27 ], (byte) 10 );
		new Font2( texts[ 1 ], (byte) 59, texts[ 23 ], (byte) 8 );
		new Font2( texts[ 24 ], (byte) 60, texts[ 27 ], (byte) 10 );
		new Font2( empty, (byte) 0, texts[ 6 ], (byte) 31 );
 		 GameConfig.keysYesNo = new Font2( texts[ 19 ], (byte) 53, texts[ 20 ], (byte) 54 );
 		 GameConfig.keysBackSelect = new Font2( texts[ 23 ], (byte) 8, texts[ 21 ], (byte) 6 );
 		 GameConfig.keysMoreGames = new Font2( texts[ 21 ], (byte) 125, texts[ 21 ], (byte) 126 );
	}

      /**
       * Blanks both soft-key labels and hides the bar so nothing from the previous screen shows
       * over the progress display, then sets loading so the next update runs load stages.
       */
      private void startLoading()
      {
		Hud.setLabels( "", (byte) 0, "", (byte) 16 );
          Hud.setBarVisible(false);

          loading = true;
     }

	/**
	 * Draws one value from GameUtil.nextInt and discards it, then replaces the saved blocks with
	 * four empty slots.
	 */
	public final void clearCache()
	{
		GameUtil.nextInt( 99 );
		GameConfig.savedStates = new byte[ 4 ][];
	}

	 /**
	  * Reads the layout writeState produces: stateIndex, a marker that is not checked, a block
	  * count, a length and that many bytes for each block, then a second marker that is not
	  * checked.
	  */
	 public static void readState(DataInputStream in)
     throws Exception
    {
        GameConfig.stateIndex = in.readInt();
        // leading marker, not checked
        in.readInt();

        int len = in.readInt();

        // With a count of zero, savedStates keeps its previous value; otherwise it becomes four
        // fresh slots, so the count must not exceed four.
        if( len > 0 )
        {
		    GameConfig.savedStates = new byte[ 4 ][];
            for(int i = 0; i < len; i++ )
            {
                int x = in.readInt();

                // Zero-length entries, which writeState emits for null slots, stay null, so a null
                // slot survives a round trip.
                if( x > 0 )
                {
		    		GameConfig.savedStates[i] = new byte[x];
                    in.readFully(GameConfig.savedStates[i], 0, x);
                }
            }
        }

        // trailing marker, not checked
        in.readInt();
    }

     /**
      * Writes stateIndex, marker 69, the slot count, each slot as a length plus its bytes, then
      * marker 70. Example: stateIndex 2 with slots {null, 3 bytes, null, null} writes 2, 69, 4, 0,
      * 3, the three bytes, 0, 0, 70.
      */
     public static void writeState(DataOutputStream out)
      throws Exception
    {
        out.writeInt(GameConfig.stateIndex);
        out.writeInt(69);

        int len = 0;
        if( GameConfig.savedStates != null )
        {
            len = GameConfig.savedStates.length;
            out.writeInt(len);

            for(int x = 0; x < len; x++ )
            {
				if( GameConfig.savedStates[x] == null )
				{
					out.writeInt(0);
				}
				else
				{
                    int i = GameConfig.savedStates[x].length;
                    out.writeInt(i);

                    out.write(GameConfig.savedStates[x], 0, i);
                }
            }
        }
        else
		{
            // A null array is written as count zero, which readState reads back without touching
            // savedStates.
            out.writeInt(0);
		}

        out.writeInt(70);
    }

     /**
      * Runs once per frame in one of three modes; the link-request check at the end runs after the
      * loading and normal modes, but not after the starting mode, which returns early.
      */
     public final void update()
     {
	if( starting == true )
	{
	    if( GameConfig.currentState != GameConfig.screenState )
	    {
			switch( GameConfig.screenState )
			{
				case 71:
				case 72:
				case 73:
                case 74:
                case 75:
                case 76:
					// Codes 71 to 76 index stateCodes by offset, so 73 picks stateCodes[2]; that
					// entry then indexes stateValues.
					GameConfig.stateIndex = GameConfig.stateCodes[ GameConfig.screenState - 71 ];
					GameConfig.stateValue = GameConfig.stateValues[ GameConfig.stateIndex ];

					starting = false;
					startLoading();
				break;
			 }
	    }
		current.update();
		return;
	}
    else if( loading == true )
    {
		// Each call performs exactly one stage and then increments loadStageCount, so loading
		// spans nine calls and paint can show progress between them; stage 0 does no work, so the
		// first progress frame appears before any image loads.
		switch( loadStageCount )
		{
			case 0:
                break;

            case 1:
                GameConfig.backdropImage =
                    GameUtil.loadImage("/grass.png");

		    // The grass array is created once and reused on later loads; its five slots are filled
		    // from grass01.png through grass05.png.
		    if( GameConfig.grassImages == null )
			{
				GameConfig.grassImages = new Image[5];
            }

            for(int j = 0;
                j < 5; j++ )
		    {
		        GameConfig.grassImages[j] = GameUtil.loadImage( "/grass0" + (j + 1) + ".png");
		    }
		
		    GameConfig.headerImage =  GameUtil.loadImage( "/headerfooter.png");

		    GameConfig.headerHeight = GameConfig.headerImage.getHeight();
                break;

            case 2:
                // Runs before the later stages construct the menu and game screens, so the
                // soft-key label pairs already exist in GameConfig when those screens are built.
                createScreens();

		    new Assets();

		    menu = new MenuManager(canvas);

                 break;

             case 3:
		    challenge = new GameChallenge(canvas );
			break;

             case 4:
		    freePlay = new FreePlayScreen(canvas );
			break;

             case 5:
		    arcade = new ArcadeScreen( canvas );
                break;

             case 6:
		tutorial = new LevelScreen( canvas );
		break;

             case 7:
		intro = new SplashScreen();
		break;

            // Reached when loadStageCount equals loadTotalSteps (8): loading ends and screenState
            // becomes 0 while currentState (still -3 from the constructor on a first load)
            // differs, so the next update takes the switch path, sets current to the intro and
            // calls its onEnter.
            default:
				loading = false;
				GameConfig.screenState = 0;

				current = intro;
				GameConfig.introDone = true;
				GameConfig.menuVisible = false;
                break;
        }
        loadStageCount++;
		}
		else
		{

	    // The switch runs only when screenState has changed, and copying it into currentState
	    // afterwards makes each change take effect once; codes not listed leave current as it was.
	    if( GameConfig.currentState != GameConfig.screenState )
        {
			switch( GameConfig.screenState )
			{
			case 0:
				current = intro;
				GameConfig.menuVisible = false;
                    break;

			case 1:
	                    current = menu;

					// When menuLocked is set, the menu's visibility and selection are left
					// unchanged.
					if( GameConfig.menuLocked == false )
					{
				GameConfig.menuVisible = true;
				GameConfig.selectedIndex = 0;
				}
				break;

                 case 80:
				current = arcade;
                GameConfig.menuVisible = false;
				break;

             case 82:
				current = freePlay;
                GameConfig.menuVisible = false;
				break;

            case 85:
				current = tutorial;
				GameConfig.menuVisible = false;
				break;

		    case 84:
				current = challenge;
				GameConfig.menuVisible = false;
				break;
			}

			// State 21 saves and shuts down the canvas instead of entering a screen; current still
			// receives one more update below.
			if( GameConfig.screenState == 21 )
			{
				GameConfig.menuVisible = false;
				canvas.saveState();
				canvas.shutdown();
			}
			else
			{
				current.onEnter();
			}
		    GameConfig.currentState = GameConfig.screenState;
        }

		current.update();
	}

	// The flag is cleared before the request, so the request is not repeated every frame; any
	// exception from the platform request is ignored.
	if( GameConfig.linkRequested == true )
	{
	    GameConfig.linkRequested = false;

	    try
	    {
					if( GameConfig.linkAllowed == true )
		{
			midlet.platformRequest( "http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel" );
                            // Link mode 1 quits the application after issuing the request.
                            if( GameConfig.linkMode == 1 )
			    {
				midlet.quit();
				}
		}

	    }
	    catch( Exception ex )
	    {
	    }
	}
    }

     /**
      * Follows update's modes: in loading mode the pause overlay takes precedence over the
      * progress display, and in normal mode it replaces the current screen.
      */
     public final void paint(Graphics g)
     {
           if( starting == true )
          {
		g.setColor( 0x10205A );
		g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );

		g.setColor( 0xFFFFFF );
		current.paint(g);

                 return;
	    }

            if( loading == true )
	    {
            int h = canvas.getHeight();
            int w = canvas.getWidth();

		g.setColor( 0x000000 );
		g.fillRect( 0, 0, w, h );

		if( pauseShown == true )
		{
			paintOverlay(g );

		    return;
		}

		// The loading caption is drawn only once the language table exists.
		if( GameConfig.langStrings != null )
		{
			g.setColor( 0xFFFFFF );

			g.setColor( 0xFFFFFF );
			g.drawString( GameConfig.langStrings[ 43 ], GameConfig.centerX, GameConfig.centerY,
				Graphics.TOP | Graphics.HCENTER );
		}

		// The bar frame is half the canvas wide and a twentieth of it high, centered horizontally
		// and two bar heights above the bottom margin; a 240x320 canvas gives a 120x16 frame at x
		// 60.
		int ww = w / 2;
		int hh = h / 20;

		int xx = ww / 2;
		int yy = h - hh * 2 - GameConfig.margin;


		g.setColor( 0xFFFFFF );
		g.drawRect( xx, yy, ww, hh );

		g.setClip( xx + 1, yy + 1,
		    ww - 1, hh - 1 );

		// Fill width is ww*loadStageCount/loadTotalSteps minus 2; with ww 120 at stage 4 that is
		// 58, and at stage 0 the width is negative, so MIDP draws nothing.
		g.fillRect( xx + 1, yy + 1,
			(ww * loadStageCount / loadTotalSteps) - 2,
			hh - 1 );

		// Restores the clip to the full canvas so later drawing is not confined to the bar.
		g.setClip( 0, 0, w, h );

                 return;
	    }

	    if( pauseShown == true )
	    {
		paintOverlay(g );

               return;
	    }

            current.paint(g);
	}

      /**
       * Fills the screen dark blue, draws the level-select background when a backdrop image more
       * than one pixel tall is loaded and the menu exists, then draws the paused text centered at
       * half the bar height.
       */
      private void paintOverlay(Graphics g )
     {
	String paused = GameConfig.langStrings[ 44 ];

		int x = (GameConfig.screenWidth / 2);
		int y = (GameConfig.barY / 2);

		GameConfig.mainBitmap.measureText( paused + "WW" );

		g.setColor( 0x000033 );
		g.fillRect( 0, 0, GameConfig.screenWidth, GameConfig.screenHeight );

		if( GameConfig.backdropImage != null )
		{
			if((GameConfig.backdropImage.getHeight() != 1)
				 && (menu != null) )
			{
			    LevelSelectScreen.drawBackground(g );
			}
		}

		GameConfig.mainBitmap.drawText( g, paused, x, y, Graphics.TOP | Graphics.HCENTER );

		GameConfig.mainBitmap.drawText( g, paused, x - 1, y - 1, Graphics.TOP | Graphics.HCENTER );
    }

      /**
       * Translates a key to the game's own codes: digit, star and pound keys are checked first,
       * and only if none matches is the game action used, with 7 for anything else. Digits 2, 4,
       * 6, 8 and 5 give the same codes as up, left, right, down and fire (3, 1, 2, 4, 5), so the
       * keypad and the direction keys steer alike.
       */
      public static int mapKey(int key, int game)
     {
	int newKey = 0;

	 switch( key )
	 {
	     case Canvas.KEY_NUM0:
	newKey = 27;
		 break;

	     case Canvas.KEY_NUM1:
	newKey = 18;
		 break;

	     case Canvas.KEY_NUM2:
	newKey = 3;
		 break;

	     case Canvas.KEY_NUM3:
	newKey = 20;
		 break;

	     case Canvas.KEY_NUM4:
	newKey = 1;
		 break;

	     case Canvas.KEY_NUM5:
	newKey = 5;
		 break;

	     case Canvas.KEY_NUM6:
	newKey = 2;
		 break;

	     case Canvas.KEY_NUM7:
	newKey = 24;
		 break;

	     case Canvas.KEY_NUM8:
	newKey = 4;
		 break;

	     case Canvas.KEY_NUM9:
	newKey = 26;
		 break;

	     case Canvas.KEY_POUND:
	newKey = 29;
		 break;

	     case Canvas.KEY_STAR:
	newKey = 28;
		 break;
	 }

	if( newKey != 0 )
	{
	    return newKey;
	}

	 switch( game )
	 {
	     case Canvas.DOWN:
	newKey = 4;
		 break;

	     case Canvas.LEFT:
	newKey = 1;
		 break;

	     case Canvas.FIRE:
	newKey = 5;
		 break;

	     case Canvas.RIGHT:
	newKey = 2;
		 break;

	     case Canvas.UP:
	newKey = 3;
		 break;

	     default:
	newKey = 7;
		 break;
	 }

	return newKey;
    }

     /**
      * Keys are dropped while loading, when the screens may not exist yet.
      */
     public final void keyPressed(int key)
     {
	if( loading == false )
	{
	    current.handleKey(key );
	}
    }
}
