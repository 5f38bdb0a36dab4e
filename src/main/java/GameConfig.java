/*
 * Holds the game's shared state as static fields that GameCanvas, SoundPlayer and the game classes
 * read and write directly; no instance is ever created. Timing fields pace the loop, and language
 * tables are indexed by languageIndex. The sound fields work as a request channel: code sets
 * pendingSound or musicLevel, and SoundPlayer.update acts on them each frame. Fields start at
 * Java defaults unless set here, and GameCanvas.loadSettings fills most configuration at startup.
 */
import javax.microedition.lcdui.Image;

public final class GameConfig {

	/** base tick rate used to scale frame-count delays */
	public static int tickRate = 0;
	/** when set, the game loop skips most frame sleeps */
	public static boolean turboMode = false ;
	/** when false, the game loop does not repaint */
	public static boolean drawingEnabled = true;
	/** frame counter since game has been started */
	public static int frameCounter = 0 ;

	/* globals */
	public static int currentLevel ;
	public static int highScore;
	public static int moveCount; 
	public static int timeLimit;
	public static int stageNumber;
	public static int lastResult;
	/**
	 * GameCanvas.hideNotify treats value 21 specially, saving and shutting down instead of
	 * pausing.
	 */
	public static int screenState;
	public static int lockCount; 
	public static String appVersion;
	public static int credits;
	public static String username;
	public static boolean infoVisible;
	public static boolean showHints;
	public static int operatorMode;
	public static String operatorMenu;
	public static String operatorUrl;
	public static String operatorPrompt;
	public static String operatorLogo;
	public static boolean operatorReady;
	public static boolean extraFlag;
	

	/* images */
	public static Image logoImage;
	public static Image iconImage;
	public static Image[] tileImages;
	public static Image headerImage;
	public static Image frameImage;
	public static Image cardImage;
	public static Image backImage;
	public static Image dialogImage;
	public static Image cursorImage;
	public static BitmapFont imageLoader;
	/* /images */

	public static byte[] mapData;
	public static boolean mapLoaded;
	public static int[] scoreTable;
	public static boolean cheatEnabled;
	
	/*	sounds */
    /** volume for each music and effects level: 0 off, 1 on */
    public static int[] volumeLevels = { 0, 100 };
    public static int soundVolume;
    /** a game was left for the in-game menu and goes on at its next enter */
    public static boolean gameOnHold;
    public static int sfxCursor;
    public static boolean vibrateOn;
    public static boolean debugMode;
    public static int soundIndex;
    /**
     * SoundPlayer loads index 0 as background music and index pendingSound for other sounds, so
     * pendingSound must stay below the length of 7.
     */
    public static String[] soundKeys = { "theme", "gameover", "complete", "hit", "hint", "undo", "fling" };
	/** effects level: 0 off, a positive value selects its volumeLevels entry */
	public static int effectsLevel;
	/**
	 * Music level: 0 means no background music; a positive value selects its volumeLevels entry.
	 */
	public static int musicLevel;
	public static boolean musicEnabled;
	public static boolean soundAllowed;
    /**
     * Sound request read by SoundPlayer.update: -2 stops playback, -1 means nothing pending.
     * update resets it to -1 whenever it gets past its pause and musicEnabled checks.
     */
    public static int pendingSound;
	/* /sound */
    
	public static BitmapFont mainBitmap;
	public static BitmapFont backBitmap;
	public static String[] langStrings;



	// soft-key sets that Hud.setState shows, built by GameManager.createScreens
	public static Font2 keysSelectBack;
	public static Font2 keysSelectExit;    
	public static Font2 keysBack;    
	public static Font2 keysChangeExit;    
	public static Font2 keysChangeBack;    
	public static Font2 keysNone;    
	public static Font2 keysSelectPause;    
	public static Font2 keysSelect;    
	public static Font2 keysOk;    
	public static Font2 keysContinueBack;
	public static Font2 keysPlay;
	public static Font2 keysYesNo;
	public static Font2 keysBackSelect;
	public static Font2 keysMoreGames;	       
	                                 

    public static String defaultLanguage;     	/** default language code */
    public static int languageIndex;	     	/** current language */
	/**
	 * Maps each available language position to its languageCodes index; built by
	 * GameCanvas.loadSettings.
	 */
	public static int[] languageMap;
	
    /**
     * Order matters: languageIndex indexes this array, messages and the language name tables, and
     * all of them list the same seven languages in the same order.
     */
    public static String[] languageCodes   = { 
    	"en", 
    	"fr"  , 
    	"de"   , 
    	"it"  , 
    	"es"  ,  
    	"pt",
    	"au"
	};
	
    public static String[] messages = {  // screen orientation prompt per language
			"Please change the orientation of the screen to view this application",
			"Veuillez modifier l'orientation de l'\ufffdcran pour voir cette application.",	
			"Bitte \ufffdndere die Ausrichtung des Bildschirms f\ufffdr diese Anwendung.",
			"Modifica l'orientamento dello schermo per visualizzare questa applicazione",
			"Para ver la aplicaci\ufffdn, cambia la orientaci\ufffdn de la pantalla.",
			"Por favor modificar a orienta\ufffd\ufffdo do ecr\ufffd para visualizar esta aplica\ufffd\ufffdo",
			"Please change the orientation of the screen to view this application"
    };  
    
	public static byte mode;
	public static byte[][] tileData;
	public static boolean gameOver;
	public static boolean wonGame;
	/** height of headerImage, the header strip */
	public static int headerHeight;
	
	public static String[] menuLabels;
	
	public static int[] levelCosts;
	
	/**
	 * Thresholds in descending order; highScoreCount is derived from the array length, so the two
	 * always agree.
	 */
	public static final int[] scoreTiers = { 20000,  10000, 5000, 4000, 3000, 2000, 1000, 500, 200, 100 };
	
	public static final int highScoreCount = scoreTiers.length;
	
	public static boolean autoPlay = false;
	
	public static int undoCount = 0;
	
	public static String lastMessage = "";
	
	public static int[][] defaultHighScores = {
							{1000, 900, 800, 700, 600, 500, 400, 300, 200, 100},	
							{1000, 900, 800, 700, 600, 500, 400, 300, 200, 100},
							{1000, 900, 800, 700, 600, 500, 400, 300, 200, 100}
								};
	public static int[][] highScores;
	
	public static String[][] highScoreNames;

	/* screen size, set by GameManager */
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	/** bottom margin below the play area: the soft-key line height, set by Hud */
	public static int margin;
	public static int barY;

	/* screens */
	/** screen that GameManager shows now; screenState is the one asked for */
	public static int currentState;
	/** game screen that the in-game menu goes back to */
	public static int homeScreen;
	public static boolean menuVisible;
	public static boolean menuLocked;
	public static int selectedIndex;
	public static boolean introDone;
	public static boolean gameStarted;
	public static boolean busy;
	public static int stateIndex;
	public static int stateValue;
	public static int[] stateCodes;
	public static int[] stateValues;
	public static int[] timeLimits;
	public static boolean linkRequested;
	public static boolean linkAllowed;
	public static int linkMode;
	public static String defaultLabel = "";
	public static String infoBody;

	/* images shared by the screens */
	public static Image backdropImage;
	public static Image[] grassImages;
	public static Image bgImage;
	public static Image popupBoardImage;
	public static Image popupShadowImage;
	public static Image highlighterImage;
	public static Image speechTipImage;
	public static Image lastImage;
	public static boolean showArrows;
	public static boolean forceHints;

	/* game */
	/** 0 easy, 1 medium, 2 difficult */
	public static int difficulty;
	/** level 0 to 24 */
	public static int levelIndex;
	/** next puzzle record of each difficulty */
	public static int[] levelIndices = new int[3];
	public static int score;
	/** the tutorial is running */
	public static boolean tutorialRunning;
	/** a game came from its save slot */
	public static boolean hasSavedState;
	public static boolean saveRequested;
	/** the arcade run ended: its score goes into the high-score table */
	public static boolean arcadeEnded;
	/** initials picked for a high score */
	public static String pickedCode;

	/* saving: slots 0 arcade, 1 free play, 2 challenge, 3 progress */
	public static byte[][] savedStates;
	public static int saveSlot;
	public static byte[] slotFlags;
	/** best time of each challenge level, 1000 when none */
	public static int[] bestTimes;
	public static String[] slotNames;
	public static int[] slotValues;

	static {
		String[] languageNames = { 
			"English", 
			"Fran\ufffdais", 
			"Deutsch", 
			"Italiano", 
			"Espa\ufffdol",
			"Portugu\ufffds",
			"Australian"
		};
		
		String[] languageSelections = {
			"Select", 
			"S\ufffdlect.", 
			"W\ufffdhlen",
			"Scegli",
			"Sel.",
			"Selec.",
			"Select"
		};
		
		String[] languageWaitMessages = {
			"Please wait...",
			"Patience...",
			"Bitte warten...",
			"Attendere...",
			"Espera...",
			"Aguarda...",
			"Please wait..."
		};
		
		String[] continents = {
			"0-Alaska1.png", 
			"1-BritishColombia.png", 
			"2-Utah2.png", 
			"3-Mexico.png", 
			"4-Amazon.png",
			"5-Rio2.png",
			"6-Africa.png",
			"7-Libya.png",
			"8-Moscow.png",
			"9-Russia.png",
			"10-Mongolia.png",
			"11-China.png",
			"12-Indonesia.png",
			"13-Australia.png",
			"14-Australia2.png"
		};
		
		// Fifteen entries, the same count as the continents image names above.
		int[] levelLocation = {5, 3, 2, 4, 1, 4, 1, 2, 3, 5, 1, 2, 4, 5, 3};
		
		String[] stageNames = { 
			"ABC", "DEF", "GHI", "JKL", "MNO", "PQR", "STU", "VWX", "YZA", "BCD"
		};
	}
	
}
