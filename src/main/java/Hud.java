import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Heads-Up Display.
 *
 * <p>Draws the soft-key icons at the bottom of the screen and the
 * cheat indicator.
 *
 * <h3>Soft key bar layout</h3>
 * <pre>
 * ┌──────────────────────────────────────────────────────────────┐
 * │  Left icon                                       Right icon  │
 * └──────────────────────────────────────────────────────────────┘
 * </pre>
 */
public final class Hud {

    /** Last HUD state applied through {@link #setState(Font2)}. */
    public static Font2 softKeys;

    /** Owning game canvas. */
    private GameCanvas owner;

    /** When true the soft-key bar is always painted. */
    private static boolean barVisible;

    /** Current left soft-key label. */
    private static String leftLabel;

    /** Current right soft-key label. */
    private static String rightLabel;

    /** Command code of the left soft key; it also picks the left icon. */
    public static byte leftCommand;

    /** Command code of the right soft key; it also picks the right icon. */
    public static byte rightCommand;

    /** Saved copy of {@link #leftLabel} for later restoration. */
    private static String savedLeftLabel;

    /** Saved copy of {@link #rightLabel} for later restoration. */
    private static String savedRightLabel;

    /** Saved copy of {@link #leftCommand} for later restoration. */
    private static byte savedLeftCommand;

    /** Saved copy of {@link #rightCommand} for later restoration. */
    private static byte savedRightCommand;

    /** HUD font; supplies the line height. */
    private BitmapFont font;

    /** Pixel height of a single text line. */
    private int lineHeight;

    /** Screen width in pixels. */
    private int width;

    /** Screen height in pixels. */
    private int height;

    /** Whether the label state has been saved via {@link #saveLabels()}. */
    private boolean saved;

    /** Combined sprite sheet for soft-key icons (loaded on demand). */
    private Image iconSheet;

    /** Individual HUD icon images indexed 0–5 (loaded on demand). */
    private Image[] icons;

    /** Width of a single icon in the sprite sheet. */
    private int iconWidth;

    /** Height of the sprite sheet in pixels. */
    private int iconHeight;

    /** True once icon resources have been loaded. */
    private boolean loaded;

    /**
     * Constructs a HUD for the given canvas.
     *
     * @param owner  parent game canvas
     * @param width  screen width in pixels
     * @param height screen height in pixels
     */
    public Hud(GameCanvas owner, int width, int height) {
        this.icons = new Image[6];
        this.loaded = false;
        this.owner = owner;
        this.width = width;
        this.height = height;
        this.font = GameConfig.mainBitmap;
        this.lineHeight = this.font.lineHeight;
        GameConfig.margin = this.lineHeight;
        leftLabel = "";
        rightLabel = "";
        this.saved = false;
    }

    /**
     * Loads HUD icon resources on demand. Safe to call multiple times.
     */
    public final void loadIcons() {
        if (!this.loaded) {
            this.iconSheet = GameUtil.loadImage("/softIcons.png");
            this.icons[0] = GameUtil.loadImage("/b0.png");
            this.icons[1] = GameUtil.loadImage("/b1.png");
            this.icons[2] = GameUtil.loadImage("/b2.png");
            this.icons[3] = GameUtil.loadImage("/b3.png");
            this.icons[4] = GameUtil.loadImage("/b4.png");
            this.icons[5] = GameUtil.loadImage("/b5.png");
            this.iconWidth = this.iconSheet.getWidth() / 4;
            this.iconHeight = this.iconSheet.getHeight();
            this.loaded = true;
        }
    }

    /**
     * Sets both soft-key labels at once.
     *
     * @param leftLabel  left soft-key label
     * @param leftCommand  left soft-key command code
     * @param rightLabel right soft-key label
     * @param rightCommand right soft-key command code
     */
    public static void setLabels(String leftLabel, byte leftCommand, String rightLabel, byte rightCommand) {
        Hud.leftLabel = leftLabel;
        Hud.rightLabel = rightLabel;
        Hud.leftCommand = leftCommand;
        Hud.rightCommand = rightCommand;
    }

    /**
     * Applies a HUD state descriptor, updating labels accordingly.
     *
     * @param state the target state descriptor
     */
    public static void setState(Font2 state) {
        softKeys = state;
        leftLabel = state.leftLabel;
        rightLabel = state.rightLabel;
        leftCommand = state.leftCommand;
        rightCommand = state.rightCommand;
    }

    /**
     * Saves the current labels so they can be restored after a temporary change.
     */
    public final void saveLabels() {
        if (!this.saved) {
            savedLeftLabel = leftLabel;
            savedLeftCommand = leftCommand;
            savedRightLabel = rightLabel;
            savedRightCommand = rightCommand;
            this.saved = true;
        }
    }

    /**
     * Restores the labels previously saved by {@link #saveLabels()}.
     */
    public final void restoreLabels() {
        if (this.saved) {
            leftLabel = savedLeftLabel;
            leftCommand = savedLeftCommand;
            rightLabel = savedRightLabel;
            rightCommand = savedRightCommand;
            this.saved = false;
        }
    }

    /**
     * Controls whether the soft-key bar is always painted.
     *
     * @param visible true to paint the soft-key bar
     */
    public static void setBarVisible(boolean visible) {
        barVisible = visible;
    }

    /**
     * Returns the left command code for -1, otherwise the right command code.
     *
     * @param softKey soft-key selector
     * @return the selected command code
     */
    public static int softKeyCommand(int softKey) {
        return softKey == -1 ? leftCommand : rightCommand;
    }

    /**
     * Renders the soft-key bar and optional debug overlay.
     *
     * @param g the graphics context to draw into
     */
    public final void paint(Graphics g) {
        boolean draw = true;
        if (!barVisible) {
            draw = false;
            if (GameManager.pauseShown) {
                draw = true;
            }
        }
        if (draw) {
            g.setClip(0, 0, this.width, this.height);
            int iconY = this.height - this.iconHeight;
            g.setClip(2, iconY, this.iconWidth, this.iconHeight);

            if (leftCommand == 58) {
                g.drawImage(this.iconSheet, 2 - 0 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
            } else if (leftCommand == 54) {
                g.drawImage(this.iconSheet, 2 - 1 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
            } else if (leftCommand == 125) {
                g.setClip(0, iconY - 5, this.icons[4].getWidth(), this.icons[4].getHeight());
                g.drawImage(this.icons[4], 0, iconY - 5, Graphics.TOP | Graphics.LEFT);
            } else if (leftCommand != 0) {
                if (this.owner.manager.menu.returnAction == 2) {
                    g.setClip(0, iconY - 5, this.icons[0].getWidth(), this.icons[0].getHeight());
                    g.drawImage(this.icons[0], 0, iconY - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.manager.menu.returnAction == 15) {
                    g.setClip(0, iconY - 5, this.icons[2].getWidth(), this.icons[2].getHeight());
                    g.drawImage(this.icons[2], 0, iconY - 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.iconSheet, 2 - 0 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
                }
            }

            int rightXStart = this.width - this.iconWidth - 2;
            g.setClip(rightXStart, iconY, this.iconWidth, this.iconHeight);
            if (rightCommand != 0) {
                if (rightCommand == 8 || rightCommand == 16) {
                    g.drawImage(this.iconSheet, rightXStart - 2 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
                } else if (rightCommand == 10) {
                    g.drawImage(this.iconSheet, rightXStart - 3 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
                } else if (rightCommand == 126) {
                    g.setClip(rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, iconY - 5, this.icons[5].getWidth(), this.icons[5].getHeight());
                    g.drawImage(this.icons[5], rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, iconY - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.manager.menu.returnAction == 2) {
                    g.setClip(rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, iconY - 5, this.icons[1].getWidth(), this.icons[1].getHeight());
                    g.drawImage(this.icons[1], rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, iconY - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.manager.menu.returnAction == 15) {
                    g.setClip(rightXStart - this.icons[3].getWidth() + 1 * this.iconWidth, iconY - 5, this.icons[3].getWidth(), this.icons[3].getHeight());
                    g.drawImage(this.icons[3], rightXStart - this.icons[3].getWidth() + 1 * this.iconWidth, iconY - 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.iconSheet, rightXStart - 1 * this.iconWidth, iconY, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (GameConfig.cheatEnabled && GameConfig.currentState != 80 && GameConfig.currentState != 82 && GameConfig.currentState != 84) {
                GameConfig.mainBitmap.drawText(g, "CHEAT: ON", this.width / 2, this.height - this.lineHeight - 1, Graphics.TOP | Graphics.HCENTER);
            }

            g.setClip(0, 0, this.width, this.height);
        }
    }
}
