/*
 * Shows wrapped text in a padded box one page at a time, sliding between pages by one line height
 * per frame. setBounds fixes the geometry, and setText wraps the text and works out the lines per
 * page and the last page index. handleKey starts a page turn and update advances it on each frame,
 * so further keys are ignored until repeated update calls finish it. paint draws the visible lines
 * and the page arrows.
 */
import javax.microedition.lcdui.Graphics;

/**
 *This class implements the GameScreen interface.
 *The class is used to display text messages which scroll one page at a time
 */

public final class ScrollingText
        implements GameScreen {

    protected BitmapFont font;
    /**
     * Delegates to setBounds, so a new box starts on the first page with the default colors and no
     * centering.
     */
    public ScrollingText(int left, int top, int boxWidth, int boxHeight, int padX, int padY, BitmapFont bitmapfont) {
        setBounds(left, top, boxWidth, boxHeight, padX, padY, bitmapfont);
    }

    public final void onEnter() {
        scrollOffset = 0;
        scrollIndex = 0;
    }

    public final void setBounds(int left, int top, int boxWidth, int boxHeight, int padX, int padY, BitmapFont bitmapfont) {
        onEnter();
        x = left;
        y = top;
        width = boxWidth;
        height = boxHeight;
        paddingX = padX;
        paddingY = padY;
        topY = y + paddingY;
        // textWidth is the wrap width given to font.wrap; setText replaces visibleHeight.
        textWidth = width - paddingX * 2;
        visibleHeight = height - paddingY * 2;
        font = bitmapfont;
        centered = false;
        textColor = 0x561400;
        scrollColor = 0x561400;
    }

    public final void setText(String s) {
        scrollOffset = 0;
        scrolling = false;
        scrollStep = 0;
        lineHeight = font.lineHeight;
        lines = null;
        lines = font.wrap(s, textWidth);
        lineCount = lines.length;
        scrollIndex = 0;
        scrollBlocked = false;
        // When the text overflows, two lines of a full page are given up to leave room for the
        // arrows at arrowY, keeping at least one line per page.
        linesPerPage = (height - paddingY) / lineHeight;
        if (lineCount <= linesPerPage) {
            maxScroll = 0;
            linesPerPage = lineCount;
        }
        else {
            linesPerPage -= 2;
            if (linesPerPage <= 0)
                linesPerPage = 1;
            maxScroll = lineCount / linesPerPage;
            if (lineCount % linesPerPage == 1 || lineCount % linesPerPage == 0)
                maxScroll--;
        }
        visibleHeight = linesPerPage * lineHeight;
        // Screens wider than 132 pixels get 10-pixel arrows; other screens get 6-pixel arrows.
        arrowSize = GameConfig.screenWidth > 0x84 ? 10 : 6;
        // arrowY lies one line below the last line of a page.
        arrowY = topY + lineHeight * (linesPerPage + 1) - paddingY / 2;
    }

    /**
     * Code 3 turns to the previous page and code 4 to the next. Other codes, and any code while a
     * page turn is running, do nothing. A positive step moves the text down, and a negative step
     * moves it up.
     */
    public final void handleKey(int direction) {
        if (scrolling)
            return;
        switch (direction) {
            case 3:
                moveBy(-1);
                scrollStep = font.lineHeight;
                break;

            case 4:
                moveBy(1);
                scrollStep = -font.lineHeight;
                break;
        }
    }

    /**
     * The slide starts only when the new index stays within 0 to maxScroll. A press past either
     * end is clamped and starts nothing, so update ignores the step handleKey set.
     */
    private void moveBy(int delta) {
        scrollBlocked = false;
        if (scrolling)
            return;
        scrollIndex += delta;
        if (scrollIndex < 0)
            scrollIndex = 0;
        else
        if (scrollIndex > maxScroll)
            scrollIndex = maxScroll;
        else
            scrolling = true;
    }

    /**
     * Moves the text one step per call and stops once the first line of the target page reaches
     * topY. Example: with lineHeight 12 and 4 lines per page, turning to page 1 needs scrollOffset
     * -48, which four steps of -12 reach.
     */
    public final void update() {
        if (scrolling) {
            scrollOffset += scrollStep;
            int pageY = topY + lineHeight * (scrollIndex * linesPerPage) + scrollOffset;
            if (scrollStep < 0 ? pageY <= topY : pageY >= topY)
                scrolling = false;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(textColor);
        int centerX = x + width / 2;
        int minY = topY - lineHeight;
        int topBound = topY + visibleHeight + lineHeight;

        // With no paging and centered false, the lines form a block centred vertically in the box;
        // otherwise they follow scrollOffset down from topY.
        int startY = (y + height / 2) - visibleHeight / 2;
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
            if ((maxScroll <= 0) && (!centered)) {
                int lineY = startY + lineHeight * lineIndex;
                // centerX marks the middle of each line.
                font.drawText(g, lines[lineIndex], centerX, lineY, Graphics.HCENTER | Graphics.TOP);
            } 
            else {
                int lineY = topY + lineHeight * lineIndex + scrollOffset;
                // Lines are drawn only from one line above topY to one line below the page, so
                // lines sliding in or out still show.
                if (lineY > minY && lineY < topBound)
                    font.drawText(g, lines[lineIndex], centerX, lineY, Graphics.HCENTER | Graphics.TOP);
            }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (maxScroll > 0) {
            g.setColor(scrollColor);
            int scrollXStart = centerX - arrowSize / 2;
            int scrollXEnd = centerX + arrowSize / 2;
            int scrollYStart = arrowY + (font.lineHeight - arrowSize);
            // The up arrow appears after the first page, and the down arrow before the last page
            // unless scrollBlocked is set.
            if (scrollIndex > 0)
                drawUpArrow(g, scrollXStart, scrollYStart, arrowSize);
            if (scrollIndex < maxScroll && !scrollBlocked)
                drawDownArrow(g, scrollXEnd, scrollYStart, arrowSize);
        }
    }

    /**
     * Draws rows that widen by one pixel on each side going down from a tip at left, stopping once
     * a row is size wide. Example: size 6 gives widths 0, 2, 4 and 6, so the tip points up.
     */
    private static void drawUpArrow(Graphics g, int left, int top, int size) {
        int offsetX = 0;
        int offsetY = 0;
        for (int index = 0; index < size; index++) {
            g.drawLine(left + offsetX, top + offsetY, left + index, top + offsetY);
            if (left + index - (left + offsetX) >= size) {
                break;
            }
            offsetX--;
            offsetY++;
        }
    }

    /**
     * Draws rows that narrow by one pixel on each side, from a base spanning left to left + size
     * down to a tip at left + size / 2. Example: size 6 gives widths 6, 4, 2 and 0, and paint
     * places it right of the up arrow.
     */
    private static void drawDownArrow(Graphics g, int left, int top, int size) {
        int offsetX = 0;
        int offsetY = 0;
        for (int index = size; index > 0; index--) {
            g.drawLine(left + offsetX, top + offsetY, left + index, top + offsetY);
            if (left + index <= left + offsetX) {
                break;
            }
            offsetX++;
            offsetY++;
        }
    }

    protected String[] lines;
    /**
     * Current page, from 0 to maxScroll.
     */
    private int scrollIndex;
    private int maxScroll;
    private int lineHeight;
    private int lineCount;
    private int linesPerPage;
    private int textColor;
    private int scrollColor;
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private int topY;
    private int textWidth;
    private int visibleHeight;
    private int paddingX;
    private int paddingY;
    /**
     * Pixel shift applied to every line: 0 on the first page, then minus one page height for each
     * page after it.
     */
    private int scrollOffset;
    private int scrollStep;
    private boolean scrolling;
    /**
     * When true, the down arrow is hidden; setText and moveBy clear it.
     */
    private boolean scrollBlocked;
    protected boolean centered;
    private int arrowY;
    private int arrowSize;
}
