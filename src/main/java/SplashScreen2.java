/*
 * Runs the startup splash on its own thread. run() shows the logo for two seconds and waits on a
 * sound yes/no prompt when hasSound is set. It then repaints once per keyframes row, sleeping for
 * that row's delay, and finally frees its player and images and hands the canvas back by clearing
 * splashShowing and splash. paint() draws by the static screenState: 0 the logo, 1 the logo plus prompt,
 * 2 the animation. onKey() answers the prompt and pause() closes the MIDI player. Most flags are
 * static, so they carry over between instances.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SplashScreen2 implements Runnable {

    int screenWidth;
    int screenHeight;

    GameCanvas canvas;
    public static boolean soundOn = false;
    public static boolean running = true;
    public static boolean firstRun = true;
    public static boolean waitingForKey = false;
    Image promptImage = null;
    /**
     * -1 until the constructor sets 0; then 0 is logo, 1 is prompt and 2 is animation.
     */
    private static int screenState = -1;
    String resourcePath = "";
    /**
     * When false, the prompt and music are skipped and the animation follows the logo directly.
     */
    private static boolean hasSound = true;
    Image logoImage = null;
    Image logoBackground = null;
    private volatile Thread loopThread;
    /**
     * 0 means no earlier frame, so the first frame gets no extra pacing sleep.
     */
    long lastFrameTime = 0L;
    public boolean paused = false;
    /**
     * Minimum spacing in milliseconds between frames, also used as the delay of most keyframe
     * rows.
     */
    public static int frameDelay = 40;
    Image logo51 = null;
    Image logo52 = null;
    Player player;
    Image backgroundImage = null;
    Image[] logoFrames;
    /**
     * Current keyframes row; run() advances it unless paused and stops at keyframes.length.
     */
    public static int frameIndex = 0;
    /**
     * X positions of the three slots: xSmall for screens narrower than 240, xLarge otherwise.
     */
    int[] xSmall = new int[]{35, 88, 140};
    int[] xLarge = new int[]{48, 119, 191};
    int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * Besides being y offsets, the bounceOffsets values select which image a slot with image 5 shows.
     */
    int[] bounceOffsets = new int[]{18, 15, -2, 0};
    /**
     * Each row holds three image and y pairs, one per slot, then a delay in milliseconds at index
     * 6. Image -1 leaves the slot empty; 0 to 4 index logoFrames, with 3 and 4 also forcing the
     * left and right x; 5 selects by its bounceOffsets value. The first row shows frames 2, 0 and 1 at y
     * 136 for 1500 ms.
     */
    int[][] keyframes = new int[][]{
            {2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 1500},
            {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameDelay},
            {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameDelay},
            {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameDelay, 2},
            {-1, this.bounceOffsets[0], -1, this.bounceOffsets[0], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[0], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[1], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[2], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[3], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[0], -1, this.bounceOffsets[0], frameDelay},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[1], 5, this.bounceOffsets[0], frameDelay, 1},
            {-1, this.bounceOffsets[0], 5, this.bounceOffsets[2], 5, this.bounceOffsets[1], frameDelay},
            {5, this.bounceOffsets[0], 5, this.bounceOffsets[3], 5, this.bounceOffsets[2], frameDelay},
            {5, this.bounceOffsets[1], 5, this.bounceOffsets[0], 5, this.bounceOffsets[3], frameDelay},
            {5, this.bounceOffsets[2], 5, this.bounceOffsets[1], 5, this.bounceOffsets[0], frameDelay},
            {5, this.bounceOffsets[3], 5, this.bounceOffsets[2], 5, this.bounceOffsets[1], frameDelay},
            {5, this.bounceOffsets[0], 5, this.bounceOffsets[3], 5, this.bounceOffsets[2], frameDelay},
            {5, this.bounceOffsets[1], 5, this.bounceOffsets[0], 5, this.bounceOffsets[3], frameDelay},
            {5, this.bounceOffsets[2], 2, this.offsets[0], 5, this.bounceOffsets[0], frameDelay},
            {5, this.bounceOffsets[3], 2, this.offsets[1], 5, this.bounceOffsets[1], frameDelay},
            {5, this.bounceOffsets[0], 2, this.offsets[2], 5, this.bounceOffsets[2], frameDelay},
            {5, this.bounceOffsets[1], 2, this.offsets[3], 5, this.bounceOffsets[3], frameDelay},
            {5, this.bounceOffsets[2], 2, this.offsets[4], 5, this.bounceOffsets[0], frameDelay},
            {5, this.bounceOffsets[3], 2, this.offsets[5], 5, this.bounceOffsets[1], frameDelay},
            {3, this.offsets[0], 2, this.offsets[6], 5, this.bounceOffsets[2], frameDelay},
            {3, this.offsets[1], 2, this.offsets[6], 5, this.bounceOffsets[3], frameDelay},
            {3, this.offsets[2], 2, this.offsets[6], 5, this.bounceOffsets[0], frameDelay},
            {3, this.offsets[3], 2, this.offsets[6], 5, this.bounceOffsets[1], frameDelay},
            {3, this.offsets[4], 2, this.offsets[6], 5, this.bounceOffsets[2], frameDelay},
            {3, this.offsets[5], 2, this.offsets[6], 5, this.bounceOffsets[3], frameDelay},
            {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], frameDelay},
            {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], frameDelay},
            {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], frameDelay},
            {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}
    };

    private static void setScreenState(int newState) {
        if (screenState != newState) {
            screenState = newState;
        }
    }

    /**
     * Loads only missing images. On failure both are cleared so the next paint retries, and false
     * moves paint to the prompt state.
     */
    private boolean loadLogoImages() {
        try {
            if (this.logoImage == null) {
                this.logoImage = Image.createImage(this.resourcePath + "/logo.png");
            }
            if (this.logoBackground == null) {
                this.logoBackground = Image.createImage(this.resourcePath + "/b.png");
            }
            return true;
        } catch (IOException e) {
            this.logoImage = null;
            this.logoBackground = null;
            System.out.println("asd" + e);
            return false;
        }
    }

    /**
     * A false return makes paint draw the prompt as text instead.
     */
    private boolean loadSoundPrompt() {
        try {
            if (this.promptImage == null) {
                this.promptImage = Image.createImage(this.resourcePath + "/soundAsk.png");
            }
            return true;
        } catch (IOException e) {
            this.promptImage = null;
            return false;
        }
    }

    /**
     * Drops every image, the player and the resource path once the run loop has ended.
     */
    private void releaseImages() {
        this.promptImage = null;
        this.resourcePath = null;
        this.logoImage = null;
        this.logoBackground = null;
        this.backgroundImage = null;

        byte i = 0;
        while (this.logoFrames != null && i < this.logoFrames.length) {
            this.logoFrames[i] = null;
            ++i;
        }
        this.logo51 = null;
        this.logo52 = null;
        this.player = null;
    }

    /**
     * Width and height come from GameConfig.screenWidth and GameConfig.screenHeight. The player is
     * prepared only when hasSound is set.
     */
    public SplashScreen2(GameCanvas canvas) {
        int[] edgeCoords = new int[]{0, this.screenWidth - this.screenWidth / 10, this.screenHeight / 2,
                this.screenWidth / 10, this.screenHeight / 2, this.screenWidth - this.screenWidth / 10,
                this.screenHeight / 2, this.screenWidth / 10, 0, 0, this.screenHeight / 2, this.screenWidth / 10,
                this.screenHeight / 2, 0, this.screenHeight / 2, this.screenWidth / 10};

        this.canvas = canvas;
        this.screenWidth = GameConfig.screenWidth;
        this.screenHeight = GameConfig.screenHeight;
        if (hasSound) {
            initPlayer();
        }
        setScreenState(0);
    }

    /**
     * resume() only clears paused, so a player closed here is not restarted.
     */
    public final void pause() {
        this.paused = true;
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
        } catch (Exception e) {
        }
    }

    public final void resume() {
        this.paused = false;
    }

    public final void onKey(int keyCode) {
        if (waitingForKey) {
            // -6 turns sound on and selects music track 1, and -7 turns it off. Either answer ends
            // the wait, moves to the animation and drops the logo background and prompt.
            if (keyCode == -6) {
                soundOn = true;
                running = true;
                waitingForKey = false;
                GameConfig.effectsLevel = 1;
                GameConfig.musicLevel = 1;
            } else if (keyCode == -7) {
                soundOn = false;
                running = true;
                waitingForKey = false;
            }
            if (keyCode == -6 || keyCode == -7) {
                GameConfig.musicEnabled = true;
                GameConfig.soundAllowed = true;
                setScreenState(2);
                this.logoBackground = null;
                this.promptImage = null;
            }
        }
    }

    public final void paint(Graphics g) {
        int imageHeight;
        g.setColor(0);
        // Each frame starts from a black screen.
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        switch (SplashScreen2.screenState) {
            case 0:
            case 1:
                if (this.loadLogoImages()) {
                    // The logo is centred horizontally just above mid-height.
                    g.drawImage(this.logoImage, this.screenWidth / 2 - this.logoImage.getWidth() / 2,
                            this.screenHeight / 2 - this.logoImage.getHeight() - 5, Graphics.TOP | Graphics.LEFT);
                    this.logoImage.getWidth();
                    int yPos = this.screenHeight / 2;
                    // On screens taller than 128 and up to 176, the background sits lower by its
                    // own height.
                    if (this.screenHeight > 128 && this.screenHeight <= 176) {
                        imageHeight = this.logoBackground.getHeight();
                    } else {
                        imageHeight = 0;
                    }
                    g.drawImage(this.logoBackground, this.screenWidth / 2,
                            yPos + imageHeight + this.logoBackground.getHeight() / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    setScreenState(1);
                }
                if (!hasSound) {
                    setScreenState(2);
                    this.logoImage = null;
                    this.logoBackground = null;
                } else if (SplashScreen2.screenState == 1) {
                    if (this.loadSoundPrompt()) {
                        // The prompt image is drawn BOTTOM|LEFT. The text fallback asks in Chinese
                        // whether to turn music on and puts yes and no at the bottom-left and
                        // bottom-right corners.
                        g.drawImage(this.promptImage, 0, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.setColor(255, 255, 255);
                        g.drawString("是否开启音乐", this.screenWidth / 2,
                                this.screenHeight - 25, Graphics.HCENTER | Graphics.BOTTOM);
                        g.drawString("是", 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("否", this.screenWidth - 1, this.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                break;
            case 2:
                // If the animation images cannot load, clearing running ends the frame loop in
                // run().
                if (!this.loadBackgroundImages()) {
                    running = false;
                } else if (running) {
                    this.drawAnimation(g);
                }
        }
    }

    private synchronized void clearThread() {
        if (this.loopThread != null) {
            this.loopThread = null;
        }
    }

    public final void run() {
        try {
            // Only the first run shows the logo for two seconds and raises the prompt; without
            // sound, the animation starts directly.
            if (firstRun) {
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                Thread.sleep(2000L);
                if (hasSound) {
                    setScreenState(1);
                }
                firstRun = false;
                if (hasSound) {
                    waitingForKey = true;
                } else {
                    running = true;
                }
            }
            // Polls every 200 ms until onKey answers the prompt.
            while (waitingForKey) {
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                Thread.sleep(200L);
            }
            while (running) {
                // At the first row, music starts if sound is on; otherwise the player is closed.
                if (frameIndex == 0 && hasSound) {
                    this.playOrStop();
                }
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                Thread.sleep(this.keyframes[frameIndex][6]);
                // While paused, the same row is shown again.
                if (!this.paused) {
                    ++frameIndex;
                }
                // Pacing: if less than frameDelay passed since the last frame, the remainder is
                // slept; for example, 30 ms elapsed gives another 10 ms.
                if (this.lastFrameTime != 0L) {
                    long elapsed = System.currentTimeMillis() - this.lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                }
                this.lastFrameTime = System.currentTimeMillis();
                if (frameIndex >= this.keyframes.length) {
                    running = false;
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally block always releases the player and images and returns the canvas, even
            // when the loop ends through an exception.
            if (this.player != null) {
                try {
                    this.player.stop();
                    this.player.close();
                } catch (IllegalStateException | MediaException exc) {
                    exc.printStackTrace();
                }
                this.player = null;
            }
            this.releaseMedia();
            this.clearThread();
            this.releaseImages();
            this.canvas.splashShowing = false;
            this.canvas.splash = null;
            System.gc();
        }
    }

    /**
     * Loads only missing images; any failure returns false.
     */
    private boolean loadBackgroundImages() {
        try {
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage(this.resourcePath + "/bg0.png");
            }
            if (this.logoFrames == null) {
                this.logoFrames = new Image[6];
                for (int i = 0; i < 6; ++i) {
                    this.logoFrames[i] = Image.createImage(this.resourcePath + "/logo" + i + ".png");
                }
            }
            if (this.logo51 == null) {
                this.logo51 = Image.createImage(this.resourcePath + "/logo51.png");
            }
            if (this.logo52 == null) {
                this.logo52 = Image.createImage(this.resourcePath + "/logo52.png");
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void initPlayer() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.resourcePath + "/sound1.mid"), "audio/midi");
            this.player.realize();
            // Loop count 1 plays the tune once.
            this.player.setLoopCount(1);
        } catch (Exception e) {
        }
    }

    private void playOrStop() {
        try {
            if (!soundOn) {
                this.player.close();
                this.player = null;
            } else if (this.player != null) {
                this.player.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the prompt, background and logo images, and stops and closes the player when sound is
     * enabled.
     */
    private void releaseMedia() {
        this.promptImage = null;
        this.backgroundImage = null;
        this.logo51 = null;
        this.logo52 = null;
        if (hasSound) {
            try {
                if (this.player != null) {
                    this.player.stop();
                    this.player.close();
                    this.player = null;
                }
            } catch (IllegalStateException | MediaException exc) {
                exc.printStackTrace();
            }
        }
    }

    private void drawAnimation(Graphics g) {
        // The background is drawn at top-left and the three slots are drawn over it.
        g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        byte slot = 0;
        while (slot < 3) {
            if (this.keyframes[frameIndex][slot * 2] != -1) {
                // For example, image 2 at offset 16 in slot 0 on a narrow screen is drawn centred
                // at x 35, y 150.
                int xPos = (this.screenWidth < 240 ? this.xSmall : this.xLarge)[slot];
                if (this.keyframes[frameIndex][slot * 2] == 3) {
                    xPos = (this.screenWidth < 240 ? this.xSmall : this.xLarge)[0];
                } else if (this.keyframes[frameIndex][slot * 2] == 4) {
                    xPos = (this.screenWidth < 240 ? this.xSmall : this.xLarge)[2];
                }
                if (this.keyframes[frameIndex][slot * 2] == 5) {
                    // Slots 1 and 2 shift logo51 and logo52 one pixel left.
                    int[] zOffsets = new int[]{0, -1, -1};
                    if (this.keyframes[frameIndex][slot * 2 + 1] == this.bounceOffsets[0]) {
                        // The fourth bounceOffsets value draws nothing in this slot.
                        g.drawImage(this.logo51, xPos + zOffsets[slot], 107, Graphics.HCENTER | Graphics.TOP);
                    } else if (this.keyframes[frameIndex][slot * 2 + 1] == this.bounceOffsets[1]) {
                        g.drawImage(this.logoFrames[this.keyframes[frameIndex][slot * 2]], xPos, 134, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.keyframes[frameIndex][slot * 2 + 1] == this.bounceOffsets[2]) {
                        g.drawImage(this.logo52, xPos + zOffsets[slot], 106, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.drawImage(this.logoFrames[this.keyframes[frameIndex][slot * 2]], xPos,
                            this.keyframes[frameIndex][slot * 2 + 1] + 100 + 34, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            ++slot;
        }
    }
}
