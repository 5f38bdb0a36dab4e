/*
 * Models one coloured ball. All pieces share five colour sprite sheets and one blink sheet, which
 * loadImages() must load before any paint. Each update() runs a random blink timer and steps a
 * 12-frame roll. The roll runs forward or backward depending on where direction sits in this
 * rotation's frameOrder row, and eases back to frame 0 when not animating. paint() clips to one
 * 24x24 cell at x and y plus offsets and draws the cell chosen by animFrame and animRow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Piece {

    protected int offsetX = 0;
    protected int offsetY = 0;
    protected int targetX = 0;
    protected int targetY = 0;
    protected int fromX = 0;
    protected int fromY = 0;
    protected int colorIndex = 0;
    protected int rotation = 0;
    protected int x = 0;
    protected int y = 0;
    protected int col = 0;
    protected int row = 0;
    protected boolean animating = false;
    private boolean blinking;
    protected int animFrame;
    protected int animRow;
    private int frameCount;
    protected int direction;
    private static Image[] ballImages;
    private static Image blinkImage;
    private int blinkTimer;
    private int blinkCounter;
    /**
     * One row per rotation. A direction matching entry 0 or 1 rolls the frame backward and one
     * matching 2 or 3 rolls it forward. Entries 1 and 3 use ANIM_ROW and entries 0 and 2 use
     * IDLE_ROW.
     */
    private int[][] frameOrder = new int[][]{{0, 2, 1, 3}, {1, 3, 0, 2}, {3, 0, 2, 1}, {2, 1, 3, 0}};
    protected static byte IDLE_ROW = 0;
    protected static byte ANIM_ROW = 1;
    protected static byte FRAME_STEP = 1;
    /**
     * Easing back to rest moves two frames per tick, twice the rolling speed.
     */
    protected static byte DECAY_STEP = 2;
    /**
     * Set to -1 in the constructor, shifting every piece one pixel left.
     */
    private int drawOffset = 0;

    public Piece() {
        this.animFrame = 0;
        this.animRow = Piece.IDLE_ROW;
        this.frameCount = 12;
        // The first blink comes after a random delay of GameUtil.nextInt(tickRate*10) plus one
        // ticks.
        this.blinkTimer = GameUtil.nextInt(GameConfig.tickRate * 10) + 1;
        this.blinkCounter = 2;
        this.drawOffset = -1;
    }

    public static void loadImages() {
        // Loads only once. colorIndex indexes ballImages, so it must be 0 to 4.
        if (ballImages == null) {
            ballImages = new Image[5];
            ballImages[0] = GameUtil.loadImage("/ball_red.png");
            ballImages[1] = GameUtil.loadImage("/ball_yellow.png");
            ballImages[2] = GameUtil.loadImage("/ball_green.png");
            ballImages[3] = GameUtil.loadImage("/ball_blue.png");
            ballImages[4] = GameUtil.loadImage("/ball_pink.png");
            blinkImage = GameUtil.loadImage("/blink.png");
        }
    }

    public final void update() {
        // A blink is cancelled while a rolling frame is showing, so the blink sheet only replaces
        // idle frames.
        if (this.animRow != Piece.IDLE_ROW || this.animFrame != 0) {
            this.blinking = false;
        } else if (!this.blinking) {
            // The post-decrement compare adds two ticks: a timer of 3 fires on the fifth call,
            // after 3, 2, 1 and 0.
            if (this.blinkTimer-- < 0) {
                this.blinkCounter = GameUtil.nextInt(GameConfig.tickRate / 5);
                this.blinking = true;
            }
        } else if (this.blinkCounter-- < 0) {
            this.blinkTimer = GameUtil.nextInt(GameConfig.tickRate * 10) + 1;
            this.blinking = false;
        }
        if (this.animating) {
            if (this.direction != this.frameOrder[this.rotation][0] && this.direction != this.frameOrder[this.rotation][1]) {
                if (this.direction != this.frameOrder[this.rotation][2] && this.direction != this.frameOrder[this.rotation][3]) {
                    // A direction not in this rotation's row leaves the frame unchanged.
                    return;
                }
                this.animFrame += Piece.FRAME_STEP;
                if (this.animFrame >= this.frameCount) {
                    this.animFrame = 0;
                }
                this.animRow = this.direction != this.frameOrder[this.rotation][2] ? Piece.ANIM_ROW : Piece.IDLE_ROW;
            } else {
                this.animFrame -= Piece.FRAME_STEP;
                if (this.animFrame < 0) {
                    // Stepping back from frame 0 wraps to frame 11.
                    this.animFrame = this.frameCount - 1;
                }
                this.animRow = this.direction != this.frameOrder[this.rotation][0] ? Piece.ANIM_ROW : Piece.IDLE_ROW;
            }
        } else if (this.animFrame != 0) {
            if (this.direction == this.frameOrder[this.rotation][0] || this.direction == this.frameOrder[this.rotation][1]) {
                if (this.animFrame < this.frameCount) {
                    this.animFrame += Piece.DECAY_STEP;
                }
                if (this.animFrame < this.frameCount) {
                    return;
                }
            } else if (this.direction == this.frameOrder[this.rotation][2] || this.direction == this.frameOrder[this.rotation][3]) {
                if (this.animFrame > 0) {
                    this.animFrame -= Piece.DECAY_STEP;
                }
                if (this.animFrame > 0) {
                    return;
                }
            } else {
                // Any other direction keeps the current frame.
                return;
            }

            this.animFrame = 0;
            this.animRow = Piece.IDLE_ROW;
        }
    }

    public final void paint(Graphics g) {
        // The cell is inset three pixels and shifted by drawOffset and the offsets.
        int x1 = this.x + 3 + this.drawOffset;
        int y1 = this.y + 3;
        x1 += this.offsetX;
        y1 += this.offsetY;
        // The clip limits drawing to one 24x24 cell, so drawing a whole sheet shifted shows only
        // one frame.
        g.setClip(x1, y1, 24, 24);
        if (this.blinking) {
            switch (this.rotation) {
                case 0:
                    // In the blink sheet, colorIndex picks the column and the row is always 0.
                    GameUtil.drawRotated90(g, blinkImage, x1, y1, Graphics.TOP | Graphics.LEFT, this.colorIndex * 24, 0, 24, 24);
                    break;
                case 1:
                    GameUtil.drawRotated270(g, blinkImage, x1, y1, Graphics.TOP | Graphics.LEFT, this.colorIndex * 24, 0, 24, 24);
                    break;
                case 2:
                    g.drawImage(blinkImage, x1 - this.colorIndex * 24, y1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    GameUtil.drawRotated180(g, blinkImage, x1, y1, Graphics.TOP | Graphics.LEFT, this.colorIndex * 24, 0, 24, 24);
            }
        } else {
            switch (this.rotation) {
                case 0:
                    GameUtil.drawRotated90(g, ballImages[this.colorIndex], x1, y1, Graphics.TOP | Graphics.LEFT, this.animFrame * 24, this.animRow * 24, 24, 24);
                    break;
                case 1:
                    GameUtil.drawRotated270(g, ballImages[this.colorIndex], x1, y1, Graphics.TOP | Graphics.LEFT, this.animFrame * 24, this.animRow * 24, 24, 24);
                    break;
                case 2:
                    // Rotation 2 draws the whole sheet shifted by frame and row, relying on the
                    // clip.
                    g.drawImage(ballImages[this.colorIndex], x1 - this.animFrame * 24, y1 - this.animRow * 24, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    GameUtil.drawRotated180(g, ballImages[this.colorIndex], x1, y1, Graphics.TOP | Graphics.LEFT, this.animFrame * 24, this.animRow * 24, 24, 24);
            }
        }
        // Resetting the clip keeps later drawing from being limited to this cell.
        GameUtil.resetClip(g);
    }

}
