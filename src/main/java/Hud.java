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
    public static Font2 sharedState;

    /** Owning game canvas. */
    private GameCanvas owner;

    /** When true the soft-key bar is always painted. */
    private static boolean suspended;

    /** Current left soft-key label. */
    private static String title;

    /** Current right soft-key label. */
    private static String subtitle;

    /** Byte-coded icon identifier for the left soft key. */
    public static byte leftIcon;

    /** Byte-coded icon identifier for the right soft key. */
    public static byte rightIcon;

    /** Saved copy of {@link #title} for later restoration. */
    private static String savedTitle;

    /** Saved copy of {@link #subtitle} for later restoration. */
    private static String savedSubtitle;

    /** Saved copy of {@link #leftIcon} for later restoration. */
    private static byte savedLeftIcon;

    /** Saved copy of {@link #rightIcon} for later restoration. */
    private static byte savedRightIcon;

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
        title = "";
        subtitle = "";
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
     * @param leftIcon   left soft-key icon byte code
     * @param rightLabel right soft-key label
     * @param rightIcon  right soft-key icon byte code
     */
    public static void setLabels(String leftLabel, byte leftIcon, String rightLabel, byte rightIcon) {
        title = leftLabel;
        subtitle = rightLabel;
        Hud.leftIcon = leftIcon;
        Hud.rightIcon = rightIcon;
    }

    /**
     * Applies a HUD state descriptor, updating labels accordingly.
     *
     * @param state the target state descriptor
     */
    public static void setState(Font2 state) {
        sharedState = state;
        title = state.title;
        subtitle = state.subtitle;
        leftIcon = state.leftIcon;
        rightIcon = state.rightIcon;
    }

    /**
     * Saves the current labels so they can be restored after a temporary change.
     */
    public final void saveLabels() {
        if (!this.saved) {
            savedTitle = title;
            savedLeftIcon = leftIcon;
            savedSubtitle = subtitle;
            savedRightIcon = rightIcon;
            this.saved = true;
        }
    }

    /**
     * Restores the labels previously saved by {@link #saveLabels()}.
     */
    public final void restoreLabels() {
        if (this.saved) {
            title = savedTitle;
            leftIcon = savedLeftIcon;
            subtitle = savedSubtitle;
            rightIcon = savedRightIcon;
            this.saved = false;
        }
    }

    /**
     * Controls whether the soft-key bar is always painted.
     *
     * @param hidden true to paint the soft-key bar
     */
    public static void setSuspended(boolean hidden) {
        suspended = hidden;
    }

    /**
     * Returns the left icon code for -1, otherwise the right icon code.
     *
     * @param param soft-key selector
     * @return the selected icon code
     */
    public static int pickIcon(int param) {
        int idx = 0;
        byte result = param == -1 ? leftIcon : rightIcon;
        return result;
    }

    /**
     * Renders the soft-key bar and optional debug overlay.
     *
     * @param g the graphics context to draw into
     */
    public final void paint(Graphics g) {
        boolean draw = true;
        if (!suspended) {
            draw = false;
            if (GameManager.overlay) {
                draw = true;
            }
        }
        if (draw) {
            g.setClip(0, 0, this.width, this.height);
            int rightX = this.height - this.iconHeight;
            int leftX = 0;
            g.setClip(2, rightX, this.iconWidth, this.iconHeight);

            if (leftIcon == 58) {
                g.drawImage(this.iconSheet, 2 - 0 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
            } else if (leftIcon == 54) {
                g.drawImage(this.iconSheet, 2 - 1 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
            } else if (leftIcon == 125) {
                g.setClip(0, rightX - 5, this.icons[4].getWidth(), this.icons[4].getHeight());
                g.drawImage(this.icons[4], 0, rightX - 5, Graphics.TOP | Graphics.LEFT);
            } else if (leftIcon != 0) {
                if (this.owner.board.menu.returnAction == 2) {
                    g.setClip(0, rightX - 5, this.icons[0].getWidth(), this.icons[0].getHeight());
                    g.drawImage(this.icons[0], 0, rightX - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.board.menu.returnAction == 15) {
                    g.setClip(0, rightX - 5, this.icons[2].getWidth(), this.icons[2].getHeight());
                    g.drawImage(this.icons[2], 0, rightX - 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.iconSheet, 2 - 0 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
                }
            }

            int rightXStart = this.width - this.iconWidth - 2;
            g.setClip(rightXStart, rightX, this.iconWidth, this.iconHeight);
            if (rightIcon != 0) {
                if (rightIcon == 8 || rightIcon == 16) {
                    g.drawImage(this.iconSheet, rightXStart - 2 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
                } else if (rightIcon == 10) {
                    g.drawImage(this.iconSheet, rightXStart - 3 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
                } else if (rightIcon == 126) {
                    g.setClip(rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, rightX - 5, this.icons[5].getWidth(), this.icons[5].getHeight());
                    g.drawImage(this.icons[5], rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, rightX - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.board.menu.returnAction == 2) {
                    g.setClip(rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, rightX - 5, this.icons[1].getWidth(), this.icons[1].getHeight());
                    g.drawImage(this.icons[1], rightXStart - this.icons[1].getWidth() + 1 * this.iconWidth, rightX - 5, Graphics.TOP | Graphics.LEFT);
                } else if (this.owner.board.menu.returnAction == 15) {
                    g.setClip(rightXStart - this.icons[3].getWidth() + 1 * this.iconWidth, rightX - 5, this.icons[3].getWidth(), this.icons[3].getHeight());
                    g.drawImage(this.icons[3], rightXStart - this.icons[3].getWidth() + 1 * this.iconWidth, rightX - 5, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(this.iconSheet, rightXStart - 1 * this.iconWidth, rightX, Graphics.TOP | Graphics.LEFT);
                }
            }

            if (GameConfig.cheatEnabled && GameConfig.currentState != 80 && GameConfig.currentState != 82 && GameConfig.currentState != 84) {
                GameConfig.mainBitmap.drawText(g, "CHEAT: ON", this.width / 2, this.height - this.lineHeight - 1, Graphics.TOP | Graphics.HCENTER);
            }

            g.setClip(0, 0, this.width, this.height);
        }
    }
}
