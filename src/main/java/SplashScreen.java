/*
 * Runs the startup sequence in two phases, driven by update and paint. While the static running
 * flag is true it steps through numbered animation scenes built from /N.png images, each drawn for
 * a few updates at a per-scene position; after scene 26 it frees those images and clears running.
 * It then shows a list of logo images, each on its background color for a tick-based dwell, and
 * sets GameConfig.screenState to 1 after the last one. A key press cuts the current logo's dwell
 * short.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Splash Screen class
public final class SplashScreen  implements GameScreen {

    private final int   centerY          = GameConfig.screenHeight / 2;
    /**
     * One and a half times tickRate; with a tickRate of 10 this is 15 ticks.
     */
    private final int   shortDwell       = 3 * GameConfig.tickRate / 2;
    private final int[] backgroundColors = new int[] { 0, 0, 0, 0 };
    private final int[] imageY           = new int[] { centerY, centerY, centerY, centerY };
    private final int[] dwellTicks;
    private final String[] imagePaths;
    private boolean        splash = false;
    private Image          image;
    private int            elapsed;
    private int            step;
    private boolean        init;
	/**
	 * Static, so once the scene run has finished it stays false, and later entries go straight to
	 * the logo phase.
	 */
	public static boolean running=true ;
	public int sceneid;
	public int sceneX,sceneY,frames;
	public Image scenesImg;
	private Image[] scenesImgs;

	public SplashScreen() {

        // Dwell per step, counted in update calls and matched to imagePaths by index; a tickRate
        // of 10 gives {50, 15, 15, 30}.
        dwellTicks = new int[] { 5 * GameConfig.tickRate, shortDwell, shortDwell, 3 * GameConfig.tickRate };
        imagePaths = new String[] { "/gmg.png", "/logo-playerx.png", "/logo-cc.png", "/SplashScreen.png" }; 

		int[] offsets = {0, 8, 0, -4, 0, 2};
		
	}


    public final void onEnter() {
        if(running) {
        	loadImages();
        	this.startScene(1);
        }
    	// Operator mode 3 starts at step 0 and puts the operator logo path in slot 0; any other
    	// mode jumps straight to the last entry.
    	if (GameConfig.operatorMode  == 3) {
            step = 0;
            imagePaths[step] = new StringBuffer("/").append(GameConfig.operatorLogo).toString();
        }
        else {
            step = 3;
        }
        image = GameUtil.loadImage(imagePaths[step]);
        // If the operator logo loads with a height of 1, the sequence falls back to step 1.
        if (GameConfig.operatorMode == 3 && image.getHeight() == 1) {
            step = 1;
            image = GameUtil.loadImage(imagePaths[step]);
        }
        init = true;
        Hud.setLabels(GameConfig.defaultLabel, (byte)0, GameConfig.defaultLabel, (byte)0);
        // This is replaced after the load above, so the new path is used only when update later
        // advances to the last step.
        this.imagePaths[this.imagePaths.length - 1] = "/SplashScreen-en.png";
    }

    public final void handleKey(int keyCode) {
        // Pushes elapsed past the current dwell, so the next update advances to the next step.
        if (step < imagePaths.length) 
            elapsed = dwellTicks[step] + 1;
        }

	private void loadImages() {

		// Holds 27 slots, one for each scene id from 0 to 26.
		if(scenesImgs==null) scenesImgs = new Image[27];
    	for (int i=0;i<scenesImgs.length;i++) {
			// The ascending order matters: each aliased slot reuses an image at a lower index that
			// the default branch has already loaded, so scenes that share artwork load it only
			// once.
			switch (i) {
			case 1:
			case 3:
			case 4:
				scenesImgs[i] = scenesImgs[0];
				break;

			case 5:
				scenesImgs[i] = scenesImgs[2];
				break;

			case 13:
			case 17:
				scenesImgs[i] = scenesImgs[9];
				break;

			case 14:
			case 18:
				scenesImgs[i] = scenesImgs[10];
				break;
			case 15:
			case 19:
				scenesImgs[i] = scenesImgs[11];
				break;
			case 16:
			case 20:
				scenesImgs[i] = scenesImgs[12];
				break;

			default:
				// For example, i = 7 loads /7.png.
				scenesImgs[i] =  GameUtil.loadImage(new StringBuffer("/").append(i).append(".png").toString());
					break;
			}
		}
	}
	private void releaseImages() {
		scenesImgs = null;
		scenesImg =null;
	}

	/**
	 * Resets frames and sets the draw position for the scene. Ids 0 and 3 have no case and keep
	 * the previous position, which drawScene ignores for them.
	 */
	private void startScene(int id) {
		sceneid = id;
		frames =0;
		switch (id) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 13:
		case 17:
		case 21:
			sceneX = GameConfig.screenWidth >>1;
			sceneY = GameConfig.screenHeight >>1;
			break;

		case 10:
		case 14:
		case 18:
			sceneX = GameConfig.screenWidth /3;
			sceneY = GameConfig.screenHeight >>1;
			break;

		case 11:
		case 15:
		case 19:
			sceneX = GameConfig.screenWidth /6;
			sceneY = GameConfig.screenHeight >>1;
			break;
		case 12:
		case 16:
		case 20:
			sceneX = GameConfig.screenWidth /2 +3;
			sceneY = GameConfig.screenHeight >>3;
			break;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26: 
			sceneX = GameConfig.screenWidth >>1;
			sceneY = (GameConfig.screenHeight >>1) - 8;
			break;
		}

		scenesImg = scenesImgs[id];

		measureImage(2);
		measureImageOffset(-3);
	}


    private void measureImage(int xOffset) {
    	int tmp1 = scenesImg.getHeight();
    }
    private void measureImageOffset(int yOffset) {
    	int tmp2 = scenesImg.getHeight();
    }

    private void updateScene() {
    	switch (sceneid) {
    	case 0:	//dummy scene
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
    	case 7:
    	case 8:
    	case 9:
    	case 13:
    	case 17:
    	case 22:
    	case 23:
    	case 24:
    	case 25:
    		// frames is 0 when scene 1 is started by onEnter, and 1 after a switch made here,
    		// because the increment below follows startScene. With a threshold of 2, scene 1
    		// therefore lasts four updates and later scenes three more; a threshold of 3 adds one
    		// to each.
    		if (frames>2) {
    			this.startScene(sceneid + 1);
    		}
    		break;
    	case 10:
    	case 11:
    	case 12:
    	case 14:
    	case 15:
    	case 16:
    	case 18:
    	case 19:
    	case 20:
    	case 21:
    		if (frames>3) {
    			this.startScene(sceneid + 1);
    		}
    		break;
    	case 26:
    		if (frames>2) {
    			// After the last scene the images are dropped and running is cleared, so update
    			// and paint switch to the logo phase.
    			releaseImages();
    			running = false;
    		}
    		break;
    	}
    	frames++;
    	frames %= 500;
    		
    }


	private void drawScene(Graphics g) {
    	// Scenes 0 and 3 are plain black frames.
    	if(sceneid !=0 && sceneid !=3) {
    		g.setColor(0x000000);
    		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

    		g.drawImage(scenesImg,sceneX, sceneY, Graphics.HCENTER|Graphics.VCENTER);
    	}
    	else {
    		g.setColor(0x000000);
    		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    	}
	}

    public final void update() {
    	if(running) updateScene();
    	else {

    		// Starting from elapsed 0 with a dwell of 30, elapsed reaches 31 after 31 calls and
    		// call 32 advances, so each step lasts dwell + 2 updates.
    		if (elapsed > dwellTicks[step]) {
    			if (step == imagePaths.length - 1) {
    				image = null;
    				// After the last logo, control passes to screen state 1, and clearing init
    				// stops further painting.
    				GameConfig.screenState = 1;
    				init = false;
    				return;
    			}
    			else {
    				image = null;
    				image = GameUtil.loadImage(imagePaths[++step]);
    				elapsed = 0;
    			}
    		}
    		else elapsed += 1;
    	}
    }


    public final void paint(Graphics g) {
        if (!init)
            return;
        if (running) {
        	drawScene(g);
        	return;
        }
        else {
            g.setColor(backgroundColors[step]);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            if (image != null) {
                // While splash is false, the final step's image hangs from the top edge; every
                // other image is centered at mid-screen through imageY.
                if (step == 3 && !splash)
                    g.drawImage(image, GameConfig.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                else
                    g.drawImage(image, GameConfig.screenWidth / 2, imageY[step], Graphics.HCENTER|Graphics.VCENTER);
            }
       }
    }
}
