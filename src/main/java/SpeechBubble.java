/*
 * Shows text in a framed box that reveals one more character per paint call and pages through
 * wrapped lines. setText wraps the text and splits it into pages, paint draws the box, a blinking
 * marker when more pages follow and the revealed characters, and onKey either completes the
 * current page or advances to the next, deactivating after the last. Layout values are static and
 * computed in the constructor, and the most recently constructed bubble is kept in instance for
 * hideBubble.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpeechBubble {
  /** wrapped text lines */
  String[] lines;
  /** current page */
  int pageIndex;
  /** number of pages */
  int pageCount;
  /** number of characters revealed on the current page */
  int charCount;
  BitmapFont font;

  int tick;
  /** lines per page */
  static int linesPerPage = 3;

  /**
   * Box geometry shared by all bubbles, set in the constructor and in layout.
   */
  static int boxWidth, boxX, boxY, textY, textWidth, boxHeight;
  static SpeechBubble instance;
  boolean active;
  int tipX;

  Image portrait, bubbleTip;

  /**
   * Works on the most recently constructed bubble, so one must exist; it hides the box and sets
   * tipX to the position isPortraitDone treats as done.
   */
  static void hideBubble() {
    instance.active = false;
    if (instance.portrait != null) {
      instance.tipX = Assets.screenWidth + instance.portrait.getWidth();
    }
  }

  SpeechBubble() {
    instance = this;
    font = GameConfig.mainBitmap;

    bubbleTip = GameUtil.loadImage("/speech_bubble_tip.png");

    if (GameConfig.screenWidth <= 132) // small devices
      linesPerPage = 4;

    // The box is 90% of the smaller screen side wide; 240x320 gives a width of 216 at x 12.
    boxWidth = Math.min(Assets.screenWidth, Assets.screenHeight);
    boxWidth = (boxWidth * 9) / 10;
    boxX = (Assets.screenWidth - boxWidth) / 2;
    textWidth = boxWidth - font.measureText("  ");
    // The box is one line taller than a page of text, which with textY below leaves half a line of
    // padding above and below the text.
    boxHeight = (linesPerPage + 1) * font.lineHeight;

    layout();
  }

  private void layout() {
    /*
     * boxY, textY, boxHeight must be updated to achieve required layout
     */

    if (portrait == null) {
      // message box towards bottom
      boxY = Assets.screenHeight - boxHeight - font.lineHeight * 3;
    } else {
      // message box adjacent to portrait
      boxY = Assets.screenHeight - portrait.getHeight();
      boxY = boxY - boxHeight;
    }

    // message box at center
    boxY = GameConfig.centerY - boxHeight / 2;

    // Whichever branch ran, boxY ends centered on centerY, and the text starts half a line below
    // the box top.
    textY = boxY + font.lineHeight / 2;
  }

  /**
   * An image one pixel tall counts as no portrait.
   */
  final void setPortrait(Image portrait) {
    this.portrait = portrait;

    // ignore dummy image
    if (this.portrait != null && this.portrait.getHeight() == 1) {
      this.portrait = null;
    }

    if (this.portrait != null) {
      tipX = Assets.screenWidth + portrait.getWidth();
    }

    // update y coordinate of layout depending on the presence of the portrait.
    layout();
  }

  final void setText(String text) {
    lines = font.wrap(text, textWidth);
    active = true;
    charCount = 0;
    pageIndex = 0;
    // The page count is the line count divided by linesPerPage, rounded up: 7 lines at 3 per page
    // give 2 pages plus 1 for the remainder, so 3.
    pageCount = lines.length / linesPerPage;
    if ((lines.length % linesPerPage) != 0) {
      pageCount++;
    }

    if (portrait != null) {
      tipX = Assets.screenWidth + portrait.getWidth();
    }
  }

  /**
   * True when there is no portrait, or when tipX has reached screenWidth plus the portrait width,
   * the value each setter here assigns.
   */
  final boolean isPortraitDone() {
    if (portrait == null)
      return true;

    if (tipX >= Assets.screenWidth + portrait.getWidth())
      return true;
    else
      return false;
  }

  /**
   * tick advances on every call, even when nothing is drawn, and drives the blinking marker;
   * charCount advances by one per drawn frame, which produces the typing reveal.
   */
  final void paint(Graphics graphics) {
    tick++;
    if (lines == null) {
      return;
    }

    if (!active) {
      return;
    }

    {
      Assets.setClipToScreen(graphics);

      // draw rect
      graphics.setColor(0xEEEEEE);
      graphics.fillRect(boxX, boxY, boxWidth, boxHeight);

      // outer frame
      graphics.setColor(0x000000);
      graphics.drawLine(boxX, boxY - 1, boxX + boxWidth - 1, boxY - 1);
      graphics.drawLine(boxX, boxY + boxHeight, boxX + boxWidth - 1, boxY + boxHeight);
      graphics.drawLine(boxX - 1, boxY, boxX - 1, boxY + boxHeight - 1);
      graphics.drawLine(boxX + boxWidth, boxY, boxX + boxWidth, boxY + boxHeight - 1);

      // inner frame
      graphics.setColor(0x888888);
      graphics.drawLine(boxX, boxY, boxX, boxY + boxHeight - 1);
      graphics.drawLine(boxX, boxY, boxX + boxWidth - 1, boxY);

      int tipY = boxY + boxHeight;
      // This local shadows the tipX field, so drawing the tip does not affect isPortraitDone.
      int tipX;

      // bubble tip
      if (portrait != null) {
        tipX = boxX + (boxWidth * 4 / 5);

        graphics.drawImage(bubbleTip, tipX, tipY, Graphics.TOP | Graphics.RIGHT);
      }

      {
        // blinking triangle
        if (pageIndex < pageCount - 1) {
          // The marker shows only when more pages follow, and only during the upper half of each
          // tickRate cycle.
          if (tick % GameConfig.tickRate > GameConfig.tickRate / 2) {
            graphics.setColor(0x000000);
            tipX = boxX + boxWidth;
            int TRI_BASE = 5;

            tipX -= TRI_BASE;
            tipX -= 2;
            tipY = boxY + boxHeight;
            tipY -= 3;
            tipY -= 2;

            int xx, yy;
            xx = tipX;
            yy = tipY;

            graphics.setColor(0x000000);
            // Rows 5, 3 and 1 pixels wide, each shifted one pixel right and one row down, form a
            // downward triangle near the box's lower right corner.
            for (int i = TRI_BASE; i > 0; i -= 2) {
              graphics.fillRect(xx + ((TRI_BASE - i) / 2), yy, i, 1);
              yy++; // go down
            }
          }
        }
      }

      // text
      {
        int y;

        y = textY;

        // clip to displayable lines
        int start = pageIndex * linesPerPage;
        int end = Math.min(lines.length, start + linesPerPage);

        // left holds the characters still to show on this page; whole lines are drawn centered
        // until a line is not shorter than left.
        int left = charCount;
        int lnLen;
        for (int i = start; i < end; i++) {
          // draw centered, line by line
          lnLen = lines[i].length();
          if (lnLen < left) {
            // draw whole line
            font.drawText(graphics, lines[i], Assets.centerX, y, Graphics.TOP | Graphics.HCENTER);
            left -= lnLen;
          } else {
            // draw a part of this line
            int tx = Assets.centerX - font.measureText(lines[i]) / 2;
            font.drawText(graphics, lines[i].substring(0, left), tx, y, Graphics.TOP | Graphics.LEFT);
            break;
          }

          y += font.lineHeight;
        }
      }
      charCount++;
    }
  }

  /**
   * Returns true only once charCount exceeds the total length of the current page's lines, that
   * is, after the whole page has been drawn.
   */
  final boolean isRevealing() {
    int total = 0;

    // clip to displayable lines
    int start = pageIndex * linesPerPage;
    int end = Math.min(lines.length, start + linesPerPage);

    for (int i = start; i < end; i++) {
      total += lines[i].length();
    }

    if (total < charCount)
      return true;
    else
      return false;
  }

  /**
   * Only keys 5, 4 and 12 act: on a fully shown page they go to the next page, and after the last
   * page the bubble deactivates; otherwise charCount jumps to 10000 so the next paint shows the
   * whole page, provided the page is shorter than that. Returns whether the bubble is still
   * active.
   */
  final boolean onKey(int KEY) {
    if (!active)
      return false;

    switch (KEY) {
      case 5:
      case 4:
      case 12:
        if (isRevealing()) {
          pageIndex++;
          charCount = 0;

          if (pageIndex >= pageCount) {
            active = false;
          }
        } else {
          // reveal the whole page at once
          charCount = 10000;
        }
        break;
    }

    return active;
  }
}
