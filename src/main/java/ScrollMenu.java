/*
 * Lays out and draws a list clipped to a box. With fewer than two values it is a single centred
 * column; otherwise it is a ranked table of labels and values with one highlighted row. When the
 * rows do not fit, update() waits two seconds' worth of ticks and then scrolls the list upward one
 * pixel per tick, wrapping it back in from the bottom. reset() computes column positions and, once
 * per finished arcade game, inserts the current score into the table, then zeroes the score and
 * saves progress.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {

    private String labels[];
    private int values[];
    private int pageCount;
    private int rowHeight;
    private int itemCount;
    private int visibleRows;
    private int scrollOffset;
    private boolean scrolling, scrollable;
    private int pauseTicks;
    private int selectedIndex;
    private BitmapFont font;
    private int top, left, height, color;
    private int rankX, labelX, valueX;
    private boolean showNumbers;
    private int numberWidth;
    private final int rowsPerPage;

    /**
     * The fixed defaults are replaced by the arguments. values must be set before setLabels,
     * because the row height depends on values.length.
     */
    public ScrollMenu(String[] labels, int[] values,
            BitmapFont font, int left, int top, int width, int height) {
        this.top = 70;
        this.left = 20;
        this.height = 100;
        this.color = 0xffffff;
        this.values = values;
        this.font = font;
        this.left = left;
        this.top = top;
        this.height = height;
        setLabels(labels);
        rowsPerPage = 10;
        setColor(0x561400);
    }

    public final void setItems(String labels[], int values[]) {
        this.values = values;
        setLabels(labels);
    }

    private void setLabels(String labels[]) {
        this.labels = labels;
        // Tables get 3 extra pixels per row. When the rows do not fit, one row is reserved and
        // pages are counted: 25 items with 7 usable rows give 25 / 7 - 1 = 2, plus 1 for the
        // remainder, giving 3.
        rowHeight = this.values.length < 2 ? font.lineHeight : font.lineHeight + 3;
        itemCount = this.labels.length;
        visibleRows = height / rowHeight;
        if (itemCount <= visibleRows) {
            pageCount = 0;
            scrollable = false;
        } else {
            visibleRows--;
            if (visibleRows <= 0) {
                visibleRows = 1;
            }
            pageCount = (itemCount / visibleRows) - 1;
            if (itemCount % visibleRows > 0) {
                pageCount++;
            }
            scrollable = true;
        }
        selectedIndex = GameConfig.highScoreCount + 1;
    }

    private void setColor(int color) {
        this.color = color;
    }

    /**
     * The value column keeps 5.5 digit widths from the right edge. Labels are centred in the
     * remaining gap for a width of rowsPerPage digits and nudged when the spare space is a digit
     * or less. If labels would reach the rank column, ranks are hidden and labels move left.
     */
    public final void reset() {
        scrollOffset = 0;
        scrolling = false;
        pauseTicks = GameConfig.tickRate * 2;
        showNumbers = true;
        numberWidth = font.measureText("9");
        rankX = left;
        valueX = GameConfig.screenWidth - left - numberWidth * 11 / 2;
        int labelStart = rankX + numberWidth * 3;
        int labelSpace = valueX - labelStart;
        labelX = labelStart + (labelSpace / 2);
        labelX -= numberWidth * rowsPerPage / 2;
        int spareWidth = labelSpace - (numberWidth * rowsPerPage);
        if (spareWidth <= numberWidth) {
            labelX = labelX + numberWidth / 2;
            valueX = valueX + numberWidth;
        }
        if (labelX <= rankX + numberWidth * 2) {
            labelX = rankX - GameConfig.screenWidth / 20 + 2;
            left = labelX;
            showNumbers = false;
        }
        // Insertion runs only on screen state 26 or right after an arcade game, and clearing
        // arcadeEnded keeps it from repeating.
        if (GameConfig.screenState != 26 && !GameConfig.arcadeEnded) {
            return;
        }
        GameConfig.arcadeEnded = false;
        selectedIndex = GameConfig.highScoreCount + 1;
        if (GameConfig.score <= 0) {
            return;
        }
        // The score takes the first slot whose value it strictly exceeds, so ties rank below
        // existing entries. With highScoreCount 10 and slot 3, entries 3 to 8 shift to 4 to 9 and
        // the old entry 9 is dropped.
        for (int i = 0; i < GameConfig.highScoreCount; i++) {
            if (GameConfig.score > values[i]) {
                selectedIndex = i;
                break;
            }
        }

        if (selectedIndex < GameConfig.highScoreCount) {
            for (int i = GameConfig.highScoreCount - 2; i >= selectedIndex; i--) {
                labels[i + 1] = labels[i];
                values[i + 1] = values[i];
            }
            labels[selectedIndex] = GameConfig.pickedCode;
            values[selectedIndex] = GameConfig.score;
        }
        GameConfig.score = 0;
        MenuManager.instance.saveProgress();
    }

    public final void update() {
        if (!scrollable) {
            return;
        }
        if (scrolling) {
            scrollOffset--;
            // Once the last row is a full row above the top, the offset jumps to height, so the
            // list re-enters from the bottom.
            int end = (top + rowHeight * (itemCount - 1)) + scrollOffset;
            if (end < (top - rowHeight)) {
                scrollOffset = height;
            }
            return;
        }
        if (pauseTicks-- <= 0) {
            scrolling = true;
        }
    }

    public final void paint(Graphics g) {
        int y = top;
        g.setColor(color);
        int rowAbove = top - rowHeight;
        int bottom = top + height;
        int menuWidth = (GameConfig.screenWidth - left * 2) + numberWidth;
        g.setClip(left, top, menuWidth, height);
        // Top of a vertically centred block, used only for single-column lists that do not scroll.
        int centeredY = (top + height / 2) - (rowHeight * itemCount / 2);
        for (int i = 0; i < itemCount; i++) {
            int yPos = (y + rowHeight * i) + scrollOffset;
            // Only rows between one row above the top and the bottom are drawn; the clip trims
            // partial rows.
            if (yPos > rowAbove && yPos < bottom) {
                if (values.length < 2) {
                    if (!scrollable) {
                        font.drawText(g, labels[i], GameConfig.screenWidth / 2, centeredY + rowHeight * i, Graphics.HCENTER | Graphics.TOP);
                    } else {
                        font.drawText(g, labels[i], GameConfig.screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.setColor(selectedIndex == i ? 0x555555 : color);
                    if (showNumbers) {
                        // Ranks count from 1 and are zero-padded to two digits, so row 6 shows
                        // "07".
                        if (i + 1 < 10) {
                            font.drawText(g, "0" + (i + 1), rankX, yPos, Graphics.LEFT | Graphics.TOP);
                        } else {
                            font.drawText(g, "" + (i + 1), rankX, yPos, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    font.drawText(g, labels[i], labelX, yPos, Graphics.LEFT | Graphics.TOP);
                    font.drawText(g, values[i] + "", valueX, yPos, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
