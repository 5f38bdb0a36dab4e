/*
 * Lets the player pick a three-letter code, with each slot cycling through A to Z. onKey moves a
 * cursor between slots or steps the letter under it, wrapping at both ends, and rewrites
 * GameConfig.pickedCode after every key. paint draws the letters in a row, with small triangles
 * above and below the cursor's slot.
 */
import javax.microedition.lcdui.Graphics;

public final class LetterPicker {
  private final char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
      'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
  private String[] chosen = new String[3];
  private int itemCount = letters.length;
  private int[] indices = new int[3]; // contains indexes of array 'letters'
  private int cursor = 0;
  private int slots = chosen.length;

  private BitmapFont font;
  private int charWidth;
  /**
   * baseY is the letters' vertical center, and offset is the gap from it to each cursor triangle.
   */
  private int baseY, offset;
  private int[][] cellRects; // each row contains x, y, width, height;

  public LetterPicker() {
    // initially show 'AAA'
    for (int i = 0; i < slots; i++)
      chosen[i] = letters[indices[i]] + "";
    // extract code
    GameConfig.pickedCode = chosen[0] + "" + chosen[1] + "" + chosen[2] + "";

    font = GameConfig.mainBitmap;
    charWidth = font.measureText("W") * 2; // width of each letter
    // bring down the text
    baseY = GameConfig.screenHeight <= 260 ? GameConfig.centerY + GameConfig.centerY / 3
        : GameConfig.centerY + 50;
    // For baseY above, a 220-pixel-high screen with centerY 110 gives 110 + 36 = 146; screens
    // taller than 260 use centerY + 50.
    offset = font.lineHeight + 5;

    layoutCells();
  }

  /**
   * Codes 1 and 2 move the cursor, and 3 and 4 step the letter back or forward; these are the
   * left, right, up and down codes mapKey returns. Any other code leaves the letters unchanged but
   * still refreshes pickedCode.
   */
  public final void onKey(int CODE) {
    // handle left,right to move picking cursor
    if (CODE == 1) {
      cursor--;
      if (cursor < 0)
        cursor = slots - 1;
    } else if (CODE == 2) {
      cursor++;
      if (cursor >= slots)
        cursor = 0;
    }

    // handle up,down to alter between letters
    else if (CODE == 3) {
      indices[cursor]--;
      if (indices[cursor] < 0)
        indices[cursor] = itemCount - 1;
    } else if (CODE == 4) {
      indices[cursor]++;
      if (indices[cursor] >= itemCount)
        indices[cursor] = 0;
    }

    chosen[cursor] = letters[indices[cursor]] + "";

    // extract code whenever any letter is modified
    GameConfig.pickedCode = chosen[0] + "" + chosen[1] + "" + chosen[2] + "";
  }

  public final void paint(Graphics graphics) {
    int xx, yy;

    // text (upper row)
    xx = GameConfig.centerX - charWidth;
    yy = baseY;
    for (int i = 0; i < slots; i++) {
      font.drawText(graphics, chosen[i] + "", xx, yy, Graphics.HCENTER | Graphics.VCENTER);
      xx += charWidth;
    }

    // picking cursor(upper row)
    {
      yy = baseY;
      xx = GameConfig.centerX - charWidth;
      drawTriangleUp(graphics, xx + cursor * charWidth, yy - offset, charWidth / 2);
    }

    // picking cursor(lower row)
    {
      yy = baseY;
      xx = GameConfig.centerX - charWidth;
      drawTriangleDown(graphics, xx + cursor * charWidth, yy + offset, charWidth / 2);
    }
  }

  /**
   * Row k spans x-k to x+k, one pixel lower each step, so the apex sits at (x, y) and the shape
   * points up; drawing stops once a row is size pixels wide, so size 10 draws six rows, the last
   * 11 pixels wide.
   */
  private static void drawTriangleUp(Graphics graphics, int x, int y, int size) {
    int currentX = 0, currentY = 0;

    for (int step = 0; step < size; step++) {
      graphics.drawLine(x + currentX, y + currentY, x + step, y + currentY);

      if (x + step - (x + currentX) >= size)
        return;

      currentX--;
      currentY++;
    }
  }

  /**
   * Draws the same rows as drawTriangleUp, but each row moves one pixel up, so the apex at (x, y)
   * points down.
   */
  private static void drawTriangleDown(Graphics graphics, int x, int y, int size) {
    int currentX = 0, currentY = 0;

    for (int step = 0; step < size; step++) {
      graphics.drawLine(x + currentX, y + currentY, x + step, y + currentY);

      if (x + step - (x + currentX) >= size)
        return;

      currentX--;
      currentY--;
    }
  }

  /**
   * Records six square cells of side charWidth, three per row at the letter spacing: the upper row
   * starts above the cursor triangles' line and the lower row at baseY.
   */
  private void layoutCells() {
    cellRects = new int[6][4]; // 6 cells (3x2) with four attributes each x,y,width,height;

    int index = 0;
    int startX, startY, cellX, cellY, row, col;

    // start from left top corner of cell(upper row)
    startX = GameConfig.centerX - charWidth - charWidth / 4;
    startY = baseY - offset;

    startX -= 0;

    // go bit up
    startY -= charWidth / 4;

    cellY = startY;
    for (row = 0; row < 2; row++) {
      if (row == 1)
        cellY = baseY;

      cellX = startX;
      for (col = 0; col < 3; col++) {
        cellRects[index][0] = cellX - charWidth / 4;
        cellRects[index][1] = cellY;
        cellRects[index][2] = charWidth;
        cellRects[index][3] = charWidth;

        cellX += charWidth;
        index++;
      }
    }
  }
}
