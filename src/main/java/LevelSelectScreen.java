/*
 * Shows one menu-style screen whose look and key handling depend on the integer mode: 0 a plain
 * list, 1 a list whose rows cycle through values, 2 a numbered level grid, 3 a scrolling text
 * dialog, 4 and 5 a three-way picker, 6 a level slider, 7 high-score tables, 8 a speech bubble and
 * 9 a full-screen image. init stores the caller's arrays, loads shared images once and computes
 * the popup layout for the chosen mode, while showDialog, showTransition and openHighScores switch
 * mode later. handleKey never runs an action itself; it records the chosen action id in
 * pendingAction and may push a return id onto actionStack, which the back key pops. update, paint
 * and handleKey do nothing until onEnter sets ready, and each keeps the Hud key hints in step with
 * the selection.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelSelectScreen
  implements GameScreen
{
  /**
   * Text area for mode 3; built on the first showDialog and reused after that.
   */
  private ScrollingText dialog;
  /**
   * Scrolling name and score list for mode 7; built on the first openHighScores and refilled
   * afterwards.
   */
  private ScrollMenu scoreMenu;
  /**
   * When set, updateDescription and prepareFreeplay skip the difficulty floor, best time and par
   * text.
   */
  protected boolean freePlay;
  private String[] strings;
  /**
   * Drawn behind each value in mode 1; its width also shifts the value column.
   */
  private Image notchImage;
  /**
   * Grid tile; loadImages points it at the notch image, so grid cells and value notches share one
   * picture.
   */
  private Image tileImage;
  private Image sliderImage;
  private Image lockImage;
  private Image arrowsImage;
  public BitmapFont font;
  private BitmapFont titleFont;
  private BitmapFont numberFont;
  private int menuX;
  private int menuY;
  private int popupY;
  private int rowHeight;
  private int iconWidth;
  private int lineHeight;
  private int listHeight;
  private int popupHeight;
  private int gridHeight;
  private int gridPopupHeight;
  private int gridY;
  private int rowStartY;
  private int rowSpacing;
  private int labelX;
  private int extraRowStartY;
  private int valueX;
  private int valueOffsetY;
  /**
   * Count of rows in mode 1 that have values; the constructor default of 4 is replaced by init.
   */
  private int optionCount;
  /**
   * Rows in mode 1 below the value rows that only trigger an action.
   */
  private int extraItemCount;
  /**
   * Despite the name this holds the full popup height of mode 1, including both frame edges.
   */
  private int listBottomY;
  private int gridStartX;
  private int gridStartY;
  private int cellWidth;
  private int cellHeight;
  private int cellImageWidth;
  private int cellImageHeight;
  private int cellTextX;
  private int cellTextY;
  private int dialogY;
  private int bottomRowY;
  private int dialogX;
  private int dialogTopY;
  private int dialogWidth;
  private int dialogHeight;
  private int dialogPadX;
  private int dialogPadY;
  private String[] optionNames;
  private String title;
  private int[] optionActions;
  private String[][] optionValues;
  private int[] selectedValues;
  private Font2[] optionKeys;
  /**
   * Per row; a value of -1 makes the up/down search in handleKey skip that row, but only outside
   * modes 0 and 8.
   */
  private byte[] optionLocked;
  private boolean ready;
  /**
   * Per level; -1 paints a grey cover in the grid and gives only a back hint, 0 adds the locked
   * text to the slider description, and above 0 lets the slider select the level.
   */
  protected byte[] levelStatus;
  /**
   * Which block of 20 levels (4 rows of 5) the grid shows.
   */
  protected int gridPage;
  /**
   * Meaning depends on mode: a row index in modes 0 and 1, a level index in modes 2 and 6, and a
   * picker column 0 to 2 in modes 4 and 5.
   */
  protected int selected;
  protected int mode;
  protected int returnAction;
  /**
   * Action id left by handleKey for the code that drives this screen; case 0 paint also reads it
   * to recolour row 1.
   */
  protected int pendingAction;
  /**
   * Return ids; slot 0 is never written by pushState, so it stays 0.
   */
  protected int[] actionStack;
  protected int stackTop;
  protected boolean pendingInput;
  protected boolean bubbleOpen;
  protected String bubbleText;
  private boolean smallScreen;
  private boolean titleVisible;
  private int gridOffset;
  private boolean hasBackdrop;
  private boolean initialized;
  /**
   * Defaults only; loadImages replaces all three from the popup board image before any layout uses
   * them.
   */
  public static int popupEdgeHeight = 10;
  public static int popupWidth = 210;
  public static int popupMiddleHeight = 30;
  /**
   * One row per selectable item holding x, y, width and height; each layout method builds a fresh
   * array for the current mode.
   */
  private int[][] gridRects;
  private int modalTop;
  private int modalHeight;
  private int modalX;
  private int panelY;
  private int panelWidth;
  private int panelHeight;
  private int scoreListY;
  private int scoreListHeight;
  /**
   * Which of the three score tables (0 to 2) mode 7 shows.
   */
  private int tableIndex;
  private int rowTop;
  /**
   * Three columns by two rows of tab images; the second row is drawn for the selected tab.
   */
  private Image modeImage;
  private int[] cellX;
  private int cellRowY;
  private int cellW;
  private int cellH;
  private int regionTop;
  private int regionHeight;
  private int wrapWidth;
  private int subtitleY;
  private int descStartY;
  private int difficultyW;
  private int difficultyH;
  private int[] difficultyX;
  private int difficultyY;
  private int headerY;
  private String[] modeNames;
  private String[] difficultyNames;
  private String[] descriptionLines;
  private Image modesImage;
  private Image difficultyImage;
  private Image currentImage;
  private String[] currentNames;
  private String headerText;
  private String descriptionText;
  private int sliderX;
  private int sliderY;
  private int sliderW;
  private int sliderH;
  private int sliderCursorX;
  /**
   * Pixel distance between neighbouring level numbers on the slider.
   */
  private int sliderStep;
  /**
   * Lowest level the slider may select; raised by difficulty outside free play.
   */
  private int minLevel;
  private int leftArrowX;
  private int leftArrowY;
  private int arrowW;
  private int arrowH;
  
  public LevelSelectScreen()
  {
    optionCount = 4;
    extraItemCount = 2;
    actionStack = new int[10];
    stackTop = 0;
    strings = GameConfig.langStrings;
    // The upper-cased copy is discarded, so this line changes no state.
    strings[45].toUpperCase();
    initialized = false;
    tableIndex = 0;
    String[] upperNames = { strings[11].toUpperCase(), strings[12].toUpperCase(), strings[13].toUpperCase() };
    modeNames = new String[] { this.strings[72], this.strings[73], this.strings[74] };
    difficultyNames = new String[] { this.strings[75], this.strings[76], this.strings[77] };
    ready = false;
    selected = 0;
    gridPage = 0;
    bubbleOpen = false;
    // Screens up to 132 pixels tall pin the grid just below the header instead of centring it.
    smallScreen = GameConfig.screenHeight <= 132;
    // The title line in the header is drawn only on screens taller than 120 pixels.
    titleVisible = GameConfig.screenHeight > 120;
  }
  
  public void onEnter()
  {
    // Until this runs, update, paint and handleKey return at once, so init can prepare everything
    // first.
    ready = true;
  }
  
  /**
   * The arrays are kept by reference, not copied, so the value changes made in mode 1 land in the
   * caller's currentChoiceValues.
   */
  public final void init(int modeId, String titleText, String[] optionNames, int[] actionIds, String[][] choiceValues, int[] currentChoiceValues, byte[] availabilityStates, Font2[] optionKeyList, int selectedIndex, byte[] lockStates)
  {
    mode = modeId;
    title = titleText;
    this.optionNames = optionNames;
    optionActions = actionIds;
    optionValues = choiceValues;
    selectedValues = currentChoiceValues;
    levelStatus = availabilityStates;
    optionKeys = optionKeyList;
    selected = selectedIndex;
    optionLocked = lockStates;
    // Sets hint keys from optionKeys before any layout; optionKeys must be non-empty and, if
    // longer than one, index selectedIndex.
    applySelection(null);
    // Must come before the layout below, because popupEdgeHeight, popupMiddleHeight and the
    // highlighter width come from images loaded there.
    loadImages();
    int top = GameConfig.headerHeight;
    int areaHeight = GameConfig.screenHeight - top;
    iconWidth = GameConfig.highlighterImage.getWidth();
    lineHeight = GameConfig.mainBitmap.lineHeight;
    menuX = ((GameConfig.screenWidth - iconWidth) / 2);
    rowHeight = (lineHeight + 6);
    listHeight = rowHeight * this.optionNames.length;
    // Rounds the list height up to whole middle bands so the popup frame tiles it exactly; for
    // example 3 rows of 18 give 54, and with bands of 30 the remainder 24 adds 6 to reach 60.
    if (listHeight % popupMiddleHeight != 0) {
      listHeight += popupMiddleHeight - listHeight % popupMiddleHeight;
    }
    popupHeight = (listHeight + popupEdgeHeight * 2);
    // The list and its frame are centred separately in the area below the header, so the frame
    // extends one edge height above the first row.
    menuY = (top + (areaHeight - listHeight) / 2);
    popupY = (top + (areaHeight - popupHeight) / 2);
    // The grid popup height is sized for six rows and rounded the same way; dialogs, score tables
    // and pickers reuse it.
    gridHeight = rowHeight * 6;
    if (gridHeight % popupMiddleHeight != 0) {
      gridHeight += popupMiddleHeight - gridHeight % popupMiddleHeight;
    }
    gridPopupHeight = (gridHeight + popupEdgeHeight * 2);
    gridY = (top + (areaHeight - gridPopupHeight) / 2);
    if (mode == 0)
    {
      layoutGridRows();
    }
    else if (mode == 8)
    {
      Image portrait = GameUtil.loadImage(null);
      SpeechBubble.instance.setPortrait(portrait);
      SpeechBubble.instance.setText(bubbleText);
      bubbleOpen = true;
    }
    else if (mode == 1)
    {
      rowSpacing = (lineHeight + 4);
      // Labels start this far left of centre and values sit this far right, minus half a notch, so
      // both columns fit inside the highlighter bar.
      int labelOffset = GameConfig.highlighterImage.getWidth() / 2 - GameConfig.mainBitmap.measureText("W");
      labelX = (GameConfig.centerX - labelOffset);
      valueX = (GameConfig.centerX + labelOffset - notchImage.getWidth() / 2);
      valueOffsetY = (lineHeight / 2);
      optionCount = this.optionValues.length;
      extraItemCount = (this.optionNames.length - optionCount);
      // Height is value rows, half a line of gap, action rows and two frame edges; with lineHeight
      // 14, 3 value rows and 1 action row that is 54 + 7 + 20 + 20 = 101 when edges are 10.
      listBottomY = (rowSpacing * optionCount + lineHeight / 2 + rowHeight * extraItemCount);
      listBottomY += popupEdgeHeight * 2;
      rowStartY = (top + (areaHeight - listBottomY) / 2);
      extraRowStartY = (rowStartY + rowSpacing * optionCount + lineHeight / 2);
      layoutRows();
    }
    else if (mode == 2)
    {
      // Twenty cells per page, so selection 45 opens page 2; an index past page 2 falls back to
      // level 0.
      gridPage = (this.selected / 20);
      if (gridPage > 2)
      {
        gridPage = 0;
        this.selected = 0;
      }
      cellImageHeight = tileImage.getHeight();
      cellImageWidth = tileImage.getWidth();
      // Gap derived from a 118-pixel span holding three tiles; a 30-pixel tile gives (118 - 90) /
      // 2 = 14, so cells are 44 apart.
      int gap = (118 - cellImageWidth * 3) / 2;
      cellWidth = (cellImageWidth + gap);
      // Centres five cells horizontally and adds one gap; on a 240-wide screen 14 + (240 - 220) /
      // 2 = 24.
      gridStartX = (gap + (GameConfig.screenWidth - cellWidth * 5) / 2);
      cellHeight = (cellImageHeight + gap);
      int gridBlockHeight = cellHeight;
      // Block height is six cell heights plus half a tile; a text line is added when centring it
      // vertically.
      gridBlockHeight += cellHeight * 5 + cellImageHeight / 2;
      dialogY = (top + (areaHeight - (gridBlockHeight + lineHeight)) / 2);
      gridStartY = (smallScreen ? top + 3 : dialogY + cellHeight);
      bottomRowY = (smallScreen ? GameConfig.screenHeight : dialogY + gridBlockHeight);
      cellTextX = (cellImageWidth / 2);
      cellTextY = (cellImageHeight / 2);
      if (mode == 2) {
        layoutMode(true);
      }
    }
    else if ((mode == 4) || (mode == 5))
    {
      prepareDifficulty();
    }
    else if (mode == 6)
    {
      prepareFreeplay();
    }
  }
  
  private void loadImages()
  {
    // Runs once per instance; the shared images in GameConfig are also loaded only while still
    // null.
    if (initialized) {
      return;
    }
    initialized = true;
    if (GameConfig.speechTipImage == null) {
      GameConfig.speechTipImage = GameUtil.loadImage("/speech_bubble_tip.png");
    }
    // A backdrop one pixel tall counts as no backdrop, and paint then skips drawBackground.
    hasBackdrop = ((GameConfig.backdropImage != null) && (GameConfig.backdropImage.getHeight() != 1));
    if (GameConfig.popupBoardImage == null) {
      GameConfig.popupBoardImage = GameUtil.loadImage("/popupboard.png");
    }
    popupWidth = GameConfig.popupBoardImage.getWidth();
    // The board image is split into five equal bands: one top edge, three middle and one bottom
    // edge; a 50-pixel image gives edges of 10 and a middle of 30.
    popupEdgeHeight = GameConfig.popupBoardImage.getHeight() / 5;
    popupMiddleHeight = popupEdgeHeight * 3;
    if (GameConfig.popupShadowImage == null) {
      GameConfig.popupShadowImage = GameUtil.loadImage("/popupboard_shadow.png");
    }
    if (GameConfig.highlighterImage == null) {
      GameConfig.highlighterImage = GameUtil.loadImage("/highlighter.png");
    }
    if (modesImage == null) {
      modesImage = GameUtil.loadImage("/modesWithHighlights.png");
    }
    if (difficultyImage == null) {
      difficultyImage = GameUtil.loadImage("/difficultyWithHighlights.png");
    }
    if (sliderImage == null) {
      sliderImage = GameUtil.loadImage("/freeplaySlider.png");
    }
    if (lockImage == null) {
      lockImage = GameUtil.loadImage("/freeplay_lock.png");
    }
    if (arrowsImage == null) {
      arrowsImage = GameUtil.loadImage("/freeplay_arrows.png");
    }
    if (GameConfig.lastImage == null) {
      GameConfig.lastImage = GameUtil.loadImage("/last.png");
    }
    if (notchImage == null) {
      notchImage = GameUtil.loadImage("/notch.png");
    }
    if (tileImage == null) {
      tileImage = notchImage;
    }
    if (modeImage == null) {
      // Screens taller than 176 pixels reuse the full-size difficulty sheet for the score tabs;
      // smaller screens load a smaller sheet.
      modeImage = (GameConfig.screenHeight > 176 ? difficultyImage : GameUtil.loadImage("/difficultyWithHighlightsSmall.png"));
    }
    if (GameConfig.mainBitmap == null)
    {
      try
      {
        GameConfig.mainBitmap = GameConfig.mainBitmap;
      }
      catch (Exception ignored) {}
    }
    font = GameConfig.mainBitmap;
    titleFont = numberFont = font;
  }
  
  public final void showTransition(Font2 keys)
  {
    // Hides the header title for the full-screen image of mode 9.
    titleVisible = false;
    mode = 9;
    Hud.setState(keys);
  }
  
  public final void showDialog(Font2 keys, String title, String body)
  {
    BitmapFont bodyFont = GameConfig.mainBitmap;
    dialogX = ((GameConfig.screenWidth - GameConfig.popupBoardImage.getWidth()) / 2);
    dialogTopY = gridY;
    dialogWidth = (GameConfig.screenWidth - dialogX * 2);
    dialogHeight = gridPopupHeight;
    dialogPadX = 5;
    dialogPadY = 5;
    int bodyHeightOffset = 0;
    // On screens under 300 pixels tall the text area is shortened by half an edge height so it
    // stays inside the frame.
    if (GameConfig.screenHeight < 300) {
      bodyHeightOffset = popupEdgeHeight / 2;
    }
    if (dialog == null) {
      dialog = new ScrollingText(dialogX, dialogTopY, dialogWidth, dialogHeight - bodyHeightOffset, dialogPadX, dialogPadY, bodyFont);
    } else {
      dialog.setBounds(dialogX, dialogTopY, dialogWidth, dialogHeight - bodyHeightOffset, dialogPadX, dialogPadY, bodyFont);
    }
    mode = 3;
    this.title = title;
    dialog.onEnter();
    dialog.setText(body);
    Hud.setState(keys);
  }
  
  public void update()
  {
    if (!ready) {
      return;
    }
    if (bubbleOpen)
    {
      if (SpeechBubble.instance.active) {
        return;
      }
      if (!SpeechBubble.instance.isPortraitDone()) {
        return;
      }
      bubbleOpen = false;
      applySelection(getSelectedKeys());
    }
    if (mode == 3) {
      dialog.update();
    }
    if (mode == 7) {
      scoreMenu.update();
    }
  }
  
  public void handleKey(int keyCode)
  {
    if (!ready) {
      return;
    }
    // Keys go to the bubble while it is active; once it is inactive and its portrait is done the
    // key falls through to normal handling even though update has not yet cleared bubbleOpen.
    if (bubbleOpen)
    {
      if (SpeechBubble.instance.active)
      {
        SpeechBubble.instance.onKey(keyCode);
        return;
      }
      if (!SpeechBubble.instance.isPortraitDone()) {
        return;
      }
    }
    // Back key: hands the top return id to pendingAction and pops it, but never below slot 0, so
    // pressing back at the bottom keeps giving 0.
    if (keyCode == 8)
    {
      pendingAction = actionStack[stackTop];
      if (stackTop > 0) {
        stackTop -= 1;
      }
      return;
    }
    switch (mode)
    {
    case 0: 
    {
      if ((keyCode == 3) || (keyCode == 4))
      {
        boolean found = false;
        int count = optionNames.length;
        // The search moves one row and wraps at either end; inside case 0 mode is 0, so the first
        // test ends the loop after one step and the lock check is not reached.
        while (!found)
        {
          if (keyCode == 3) {
            selected -= 1;
          } else if (keyCode == 4) {
            selected += 1;
          }
          if (selected < 0) {
            selected = (count - 1);
          } else if (selected >= count) {
            selected = 0;
          }
          if ((mode == 0) || (mode == 8)) {
            found = true;
          } else if (optionLocked[selected] != -1) {
            found = true;
          }
        }
        break;
      }
      if ((keyCode == 5) || (keyCode == 6))
      {
        // Action 26 is passed on without clearing the hints or pushing a return id.
        if (optionActions[selected] == 26)
        {
          pendingAction = optionActions[selected];
          return;
        }
        Hud.setState(GameConfig.keysNone);
        // Remembers where back should lead before handing over the chosen action.
        pushState(returnAction);
        pendingAction = optionActions[selected];
        return;
      }
      break;
    }
    case 1: 
    {
      int previous = selected;
      if (keyCode == 3) {
        selected -= 1;
      } else if (keyCode == 4) {
        selected += 1;
      }
      // Up and down move across both value rows and action rows and wrap; with 3 value rows and 1
      // action row, up from row 0 goes to row 3.
      int total = optionCount + extraItemCount;
      if (selected < 0) {
        selected = (total - 1);
      } else if (selected >= total) {
        selected = 0;
      }
      applySelection(null);
      if (selected < optionCount)
      {
        int value = selectedValues[selected];
        // Code 1 steps the value back, while codes 2, 5 and 11 step it forward, wrapping by the
        // number of choices; with 3 choices, value 2 stepped forward becomes 0.
        if (keyCode == 1) {
          value--;
        } else if ((keyCode == 2) || (keyCode == 5) || (keyCode == 11)) {
          value++;
        }
        int valueCount = optionValues[selected].length;
        if (value < 0) {
          value = valueCount - 1;
        } else if (value >= valueCount) {
          value = 0;
        }
        selectedValues[selected] = value;
        // The row's action fires only when the key did not move to another row, so plain up and
        // down presses report nothing.
        if (previous == selected) {
          pendingAction = optionActions[selected];
        }
        return;
      }
      if ((keyCode == 5) || (keyCode == 6))
      {
        Hud.setState(GameConfig.keysNone);
        pushState(returnAction);
        pendingAction = optionActions[selected];
        return;
      }
      break;
    }
    case 2: 
    {
      // Row 3 has only four cells; column 4 is skipped there when moving left, right, up or down.
      int row = selected / 5 % 4;
      int col = selected % 5;
      if (keyCode == 1)
      {
        col--;
        if ((row == 3) && (col < 0)) {
          col = 3;
        } else if (col < 0) {
          col = 4;
        }
      }
      else if (keyCode == 2)
      {
        col++;
        if ((row == 3) && (col == 4)) {
          col = 0;
        } else if (col >= 5) {
          col = 0;
        }
      }
      else if (keyCode == 3)
      {
        // Moving up from column 4 of the top row lands on row 2, because row 3 has no column 4.
        if ((--row < 0) && (col == 4)) {
          row = 2;
        } else if (row < 0) {
          row = 3;
        }
      }
      else if (keyCode == 4)
      {
        if (++row >= 4) {
          row = 0;
        }
        if ((row == 3) && (col == 4)) {
          row = 0;
        }
      }
      // The index is rebuilt from row and column only, so it stays in 0 to 19.
      selected = (row * 5 + col);
      if ((keyCode == 5) || (keyCode == 6))
      {
        Hud.setState(GameConfig.keysNone);
        // Every grid cell reports the same action, optionActions[0].
        pendingAction = optionActions[0];
        return;
      }
      break;
    }
    case 3: 
      dialog.handleKey(keyCode);
      // After the dialog has taken the key, the hints are reset to the back set.
      applySelection(GameConfig.keysBack);
      return;
    case 7: 
      moveHighScores(keyCode);
      return;
    case 4: 
    case 5: 
      moveDifficulty(keyCode);
      return;
    case 6: 
      moveFreeplay(keyCode);
      return;
    case 8: 
    case 9: 
    default: 
      return;
    }
  }
  
  /**
   * Pre-increments, so the first push fills slot 1; the array holds ten ints, so pushes may run at
   * most nine ahead of pops.
   */
  public final void pushState(int stateIndex)
  {
    stackTop += 1;
    actionStack[stackTop] = stateIndex;
  }
  
  public void paint(Graphics g)
  {
    if (!ready) {
      return;
    }
    int screenCenterX = GameConfig.screenWidth / 2;
    // Vertical centre of row 0; later rows add rowHeight each.
    int firstRowY = menuY + lineHeight / 2;
    int lineHeightHalf = lineHeight / 2;
    if ((GameConfig.backdropImage != null) && (hasBackdrop)) {
      drawBackground(g);
    }
    if (titleVisible) {
      drawTitle(g);
    }
    switch (mode)
    {
    case 2: 
      if (tileImage != null) {
        drawGrid(g, gridOffset);
      }
      break;
    case 8: 
      if ((SpeechBubble.instance.active) || (!SpeechBubble.instance.isPortraitDone())) {
        SpeechBubble.instance.paint(g);
      }
      break;
    case 3: 
      drawPopupFrame(g, dialogTopY, dialogHeight);
      dialog.paint(g);
      break;
    case 9: 
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(GameConfig.lastImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
      break;
    case 0: 
      int rows = optionNames.length;
      g.setColor(215572);
      drawPopupFrame(g, popupY, popupHeight);
      for (int i = 0; i < rows; i++)
      {
        // The highlighter is drawn only when there is more than one row to choose from.
        if ((selected == i) && (rows > 1)) {
          g.drawImage(GameConfig.highlighterImage, screenCenterX, firstRowY + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Row 1 draws with a different glyph fill while pendingAction is 2.
        font.glyphs.fillColor = ((i == 1) && (pendingAction == 2) ? -1 : -99072);
        font.drawText(g, optionNames[i], screenCenterX, firstRowY + i * rowHeight, Graphics.HCENTER | Graphics.VCENTER);
      }
      break;
    case 1: 
      int y = rowStartY;
      g.setColor(215572);
      // The frame starts a fifth of a row spacing above the first value row.
      drawPopupFrame(g, y - rowSpacing / 5, listBottomY);
      for (int i = 0; i < optionCount; i++)
      {
        int value = selectedValues[i];
        if (i == selected) {
          g.drawImage(GameConfig.highlighterImage, screenCenterX, y + valueOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        }
        font.drawText(g, optionNames[i], labelX, y + valueOffsetY, Graphics.VCENTER | Graphics.LEFT);
        g.drawImage(notchImage, valueX, y + valueOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        GameConfig.mainBitmap.drawText(g, optionValues[i][value], valueX, y + valueOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        y += rowSpacing;
      }
      int extraY = extraRowStartY;
      int idx = optionCount;
      for (int i = 0; i < extraItemCount; i++)
      {
        if (idx == selected) {
          g.drawImage(GameConfig.highlighterImage, screenCenterX, extraY + lineHeightHalf, Graphics.HCENTER | Graphics.VCENTER);
        }
        font.drawText(g, optionNames[idx], screenCenterX, extraY + lineHeightHalf, Graphics.HCENTER | Graphics.VCENTER);
        idx++;
        extraY += rowHeight;
      }
      break;
    case 4: 
    case 5: 
      paintDifficulty(g);
      break;
    case 6: 
      paintFreeplay(g);
      break;
    case 7: 
      paintHighScores(g);
      break;
    default: 
      break;
    }
  }
  
  public static void drawBackground(Graphics g)
  {
    g.setColor(1908993);
    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    g.drawImage(GameConfig.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.drawImage(GameConfig.backdropImage, GameConfig.centerX, GameConfig.headerHeight, Graphics.HCENTER | Graphics.TOP);
  }
  
  public final void drawPopupFrame(Graphics g, int y, int h)
  {
    // Counts whole middle bands that fit, so a height of 80 with edges of 10 and bands of 30 gives
    // two.
    int middleCount = (h - popupEdgeHeight * 2) / popupMiddleHeight;
    int x = (GameConfig.screenWidth - popupWidth) >> 1;
    // Each slice is clipped and the board is shifted up so only the wanted band shows: the top
    // edge at offset 0, middles one edge up and the bottom edge an edge plus a middle up.
    g.setClip(x, y, popupWidth, popupEdgeHeight);
    g.drawImage(GameConfig.popupBoardImage, x, y, Graphics.TOP | Graphics.LEFT);
    y += popupEdgeHeight;
    for (int i = 0; i < middleCount; i++)
    {
      g.setClip(x, y, popupWidth, popupMiddleHeight);
      g.drawImage(GameConfig.popupBoardImage, x, y - popupEdgeHeight, Graphics.TOP | Graphics.LEFT);
      y += popupMiddleHeight;
    }
    g.setClip(x, y, popupWidth, popupEdgeHeight);
    g.drawImage(GameConfig.popupBoardImage, x, y - popupEdgeHeight - popupMiddleHeight, Graphics.TOP | Graphics.LEFT);
    resetClip(g);
    // The shadow is drawn below the bottom edge after the clip has been reset.
    g.drawImage(GameConfig.popupShadowImage, x, y + popupEdgeHeight, Graphics.TOP | Graphics.LEFT);
  }
  
  private static void resetClip(Graphics g)
  {
    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
  }
  
  public final void drawGrid(Graphics g, int bounce)
  {
    // First level index of the page; page 1 starts at 20.
    int level = gridPage * 4 * 5;
    int width = tileImage.getWidth();
    int height = tileImage.getHeight();
    for (int row = 0; row < 4; row++)
    {
      for (int col = 0; col < 5; col++)
      {
        int x = gridStartX + col * cellWidth;
        int y = gridStartY + row * cellHeight;
        String text = level + 1 + "";
        g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
        titleFont.drawText(g, text, x + cellTextX, y + cellTextY, Graphics.HCENTER | Graphics.VCENTER);
        // The selected cell repeats its number raised by bounce and gets a two-pixel white
        // outline.
        if (selected == level)
        {
          numberFont.drawText(g, text, x + cellTextX, y + cellTextY - bounce, Graphics.HCENTER | Graphics.VCENTER);
          g.setColor(16777215);
          g.drawRect(x, y, width, height - 1);
          g.setColor(16777215);
          g.drawRect(x + 1, y + 1, width - 2, height - 3);
        }
        // Locked levels are covered by a grey box with a black border, drawn over the number.
        if (levelStatus[level] == -1)
        {
          g.setColor(10066329);
          g.fillRect(x, y, width, height);
          g.setColor(0);
          g.drawRect(x, y, width, height);
        }
        level++;
        // Drawing stops after index 24, so page 1 shows only five cells.
        if (level == 25) {
          return;
        }
      }
    }
  }
  
  public final void drawTitle(Graphics g)
  {
    int x = GameConfig.screenWidth / 2;
    int y = GameConfig.headerHeight / 2;
    font.drawText(g, title, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
  
  /**
   * Hint keys come from the override if given, else from the only entry, else from the entry for
   * the selected row.
   */
  private void applySelection(Font2 overrideKeys)
  {
    Font2 keys;
    if (overrideKeys != null) {
      keys = overrideKeys;
    } else if (optionKeys.length == 1) {
      keys = optionKeys[0];
    } else {
      keys = optionKeys[selected];
    }
    Hud.setState(keys);
    Hud.setBarVisible(true);
  }
  
  private Font2 getSelectedKeys()
  {
    // Checked in order: an open bubble or pending input gives no keys, a level with status -1
    // gives only back, and anything else gives optionKeys[0].
    return bubbleOpen ? GameConfig.keysNone : pendingInput ? GameConfig.keysNone : levelStatus[selected] == -1 ? GameConfig.keysBack : optionKeys[0];
  }
  
  private void layoutGridRows()
  {
    // One rectangle per action, stacked rowHeight apart from menuY at the highlighter width.
    int count = optionActions.length;
    int y = menuY;
    gridRects = new int[count][4];
    for (int i = 0; i < count; i++)
    {
      gridRects[i][0] = menuX;
      gridRects[i][1] = y;
      gridRects[i][2] = iconWidth;
      gridRects[i][3] = lineHeight;
      y += rowHeight;
    }
  }
  
  private void layoutRows()
  {
    int count = optionCount + extraItemCount;
    int y = rowStartY;
    gridRects = new int[count][4];
    for (int i = 0; i < count; i++) {
      if (i < optionCount)
      {
        gridRects[i][0] = menuX;
        gridRects[i][1] = y;
        gridRects[i][2] = iconWidth;
        gridRects[i][3] = lineHeight;
        y += rowSpacing;
        // After the last value row the next rectangle starts at the action rows, skipping the
        // half-line gap.
        if (i == optionCount - 1) {
          y = extraRowStartY;
        }
      }
      else
      {
        gridRects[i][0] = menuX;
        gridRects[i][1] = y;
        gridRects[i][2] = iconWidth;
        gridRects[i][3] = lineHeight;
        y += rowHeight;
      }
    }
  }
  
  private void layoutMode(boolean fullGrid)
  {
    int rows = 3;
    int count = 15;
    if (fullGrid)
    {
      rows = 4;
      // The full grid is four rows of five cells, two cells on the row below at the first and last
      // column, and a bottom item, 23 rectangles in all; without it, three rows give exactly 15.
      count = 23;
    }
    int index = 0;
    int positionX = 0;
    int positionY = gridStartY;
    int imgH = tileImage.getHeight();
    int imgW = tileImage.getWidth();
    gridRects = new int[count][4];
    for (int row = 0; row < rows; row++)
    {
      positionX = gridStartX;
      for (int col = 0; col < 5; col++)
      {
        gridRects[index][0] = positionX;
        gridRects[index][1] = positionY;
        gridRects[index][2] = imgW;
        gridRects[index][3] = imgH;
        positionX += cellWidth;
        index++;
      }
      positionY += cellHeight;
    }
    if (fullGrid)
    {
      gridRects[index][0] = gridStartX;
      gridRects[index][1] = positionY;
      gridRects[index][2] = imgW;
      gridRects[index][3] = imgH;
      index++;
      gridRects[index][0] = (gridStartX + cellWidth * (5 - 1));
      gridRects[index][1] = positionY;
      gridRects[index][2] = imgW;
      gridRects[index][3] = imgH;
      index++;
      gridRects[index][0] = menuX;
      gridRects[index][1] = bottomRowY;
      gridRects[index][2] = iconWidth;
      gridRects[index][3] = lineHeight;
    }
  }
  
  private void layoutDialogRow()
  {
    int count = 3;
    int index = 0;
    gridRects = new int[count][4];
    for (int column = 0; column < count; column++)
    {
      gridRects[index][0] = cellX[index];
      gridRects[index][1] = cellRowY;
      gridRects[index][2] = cellW;
      gridRects[index][3] = cellH;
      index++;
    }
  }
  
  private void layoutDifficultyRow()
  {
    int count = 3;
    int index = 0;
    gridRects = new int[count][4];
    for (int column = 0; column < count; column++)
    {
      gridRects[index][0] = difficultyX[index];
      gridRects[index][1] = difficultyY;
      gridRects[index][2] = difficultyW;
      gridRects[index][3] = difficultyH;
      index++;
    }
  }
  
  private void layoutSliderRow()
  {
    gridRects = new int[3][4];
    gridRects[0][0] = leftArrowX;
    gridRects[0][1] = leftArrowY;
    gridRects[0][2] = arrowW;
    gridRects[0][3] = arrowH;
    gridRects[1][0] = (GameConfig.screenWidth - leftArrowX - arrowW);
    gridRects[1][1] = leftArrowY;
    gridRects[1][2] = arrowW;
    gridRects[1][3] = arrowH;
    // The centre box is wide enough for four digits and sits over the slider; the right arrow
    // mirrors the left one about the screen centre.
    int textW = GameConfig.mainBitmap.measureText("9999");
    gridRects[2][0] = (GameConfig.centerX - textW / 2);
    gridRects[2][1] = sliderY;
    gridRects[2][2] = textW;
    gridRects[2][3] = sliderH;
  }
  
  public final void openHighScores(Font2 keys)
  {
    BitmapFont smallFont = GameConfig.mainBitmap;
    int lineSpacing = smallFont.lineHeight;
    // Panel width is the board width less a twentieth of it.
    int width = GameConfig.popupBoardImage.getWidth() - GameConfig.popupBoardImage.getWidth() / 20;
    int height = gridPopupHeight;
    int x = GameConfig.centerX - width / 2;
    int y = gridY;
    // After an arcade game the table for the current difficulty opens first.
    if (GameConfig.arcadeEnded) {
      tableIndex = GameConfig.difficulty;
    }
    String[] names = GameConfig.highScoreNames[tableIndex];
    int[] scores = GameConfig.highScores[tableIndex];
    int paddingX = GameConfig.screenWidth / 20;
    cellW = (modeImage.getWidth() / 3);
    cellH = (modeImage.getHeight() / 2);
    modalTop = y;
    modalHeight = height;
    rowTop = (modalTop + lineSpacing);
    // This first cellRowY only places the score list below the tabs; it is recomputed further
    // down.
    cellRowY = (rowTop + lineSpacing / 2);
    panelY = (cellRowY + cellH + lineSpacing);
    scoreListY = panelY;
    scoreListHeight = (modalHeight - (scoreListY - modalTop) - lineSpacing);
    panelHeight = scoreListHeight;
    modalX = x;
    panelWidth = width;
    if (scoreMenu == null) {
      scoreMenu = new ScrollMenu(names, scores, smallFont, x + paddingX, scoreListY, width - 10, scoreListHeight);
    } else {
      scoreMenu.setItems(names, scores);
    }
    scoreMenu.reset();
    int tabsHeight = scoreListY - modalTop;
    // Tabs sit a third of the way down the tab area, plus 3 pixels.
    cellRowY = (modalTop + tabsHeight / 3 + 3);
    cellX = new int[3];
    // Tabs are 1.5 cell widths apart around the centre; with cellW 40 and centre 180 their left
    // edges are 100, 160 and 220.
    int spacing = cellW + cellW / 2;
    int centerX = GameConfig.centerX - cellW / 2;
    cellX[0] = (centerX - spacing);
    cellX[1] = centerX;
    cellX[2] = (centerX + spacing);
    mode = 7;
    title = strings[9];
    // Must follow the cellX and cellRowY values above, which it copies into gridRects.
    layoutDialogRow();
    Hud.setState(keys);
  }
  
  private void moveHighScores(int keyCode)
  {
    // Left and right cycle through the three tables with wrap and reload the list; other keys are
    // ignored.
    if (keyCode == 1)
    {
      tableIndex -= 1;
      if (tableIndex < 0) {
        tableIndex = 2;
      }
      refreshHighScores();
    }
    else if (keyCode == 2)
    {
      tableIndex += 1;
      if (tableIndex > 2) {
        tableIndex = 0;
      }
      refreshHighScores();
    }
  }
  
  private void refreshHighScores()
  {
    scoreMenu.setItems(GameConfig.highScoreNames[tableIndex], GameConfig.highScores[tableIndex]);
    // The list is reset after each refill.
    scoreMenu.reset();
  }
  
  private void paintHighScores(Graphics g)
  {
    drawPopupFrame(g, modalTop, modalHeight);
    g.setColor(1908993);
    g.fillRect(modalX, panelY, panelWidth, panelHeight);
    String[] texts = { strings[11], strings[14], strings[13] };
    int paddingX = cellW / 2;
    int lineSpacing = GameConfig.mainBitmap.lineHeight;
    for (int i = 0; i < 3; i++)
    {
      resetClip(g);
      GameConfig.mainBitmap.drawText(g, texts[i], cellX[i] + paddingX, cellRowY - lineSpacing, Graphics.HCENTER | Graphics.TOP);
      // Clips to one tab and shifts the sheet left by i cells so column i shows; the selected tab
      // shifts it up one cell to show the second row.
      g.setClip(cellX[i], cellRowY, cellW, cellH);
      if (tableIndex == i) {
        g.drawImage(modeImage, cellX[i] - cellW * i, cellRowY - cellH, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(modeImage, cellX[i] - cellW * i, cellRowY, Graphics.TOP | Graphics.LEFT);
      }
    }
    scoreMenu.paint(g);
  }
  
  public final void prepareDifficulty()
  {
    // Mode 4 uses the mode sheet and names, and any other mode that reaches here uses the
    // difficulty sheet and names; both sheets are three columns by two rows.
    if (mode == 4)
    {
      currentImage = modesImage;
      currentNames = modeNames;
      headerText = this.strings[49];
    }
    else
    {
      currentImage = difficultyImage;
      currentNames = difficultyNames;
      headerText = this.strings[10];
    }
    int lineSpacing = GameConfig.mainBitmap.lineHeight;
    int baseFontLineHeight = GameConfig.mainBitmap.lineHeight;
    difficultyH = (currentImage.getHeight() / 2);
    int spacing = GameConfig.mainBitmap.lineHeight;
    regionHeight = gridPopupHeight;
    regionTop = gridY;
    // Screens taller than 240 pixels get two lines above the header, smaller ones one.
    headerY = (regionTop + (GameConfig.screenHeight > 240 ? spacing * 2 : spacing));
    subtitleY = (headerY + lineSpacing);
    difficultyY = (subtitleY + baseFontLineHeight);
    descStartY = (difficultyY + difficultyH + spacing);
    difficultyW = (currentImage.getWidth() / 3);
    difficultyX = new int[3];
    // Step is one cell plus two thirds, rounded down per third; a 45-pixel cell gives 45 + 30 =
    // 75.
    int cellSpacing = difficultyW + difficultyW / 3 * 2;
    int centerX = GameConfig.centerX - difficultyW / 2;
    difficultyX[0] = (centerX - cellSpacing);
    difficultyX[1] = centerX;
    difficultyX[2] = (centerX + cellSpacing);
    wrapWidth = GameConfig.popupBoardImage.getWidth();
    wrapWidth = GameConfig.popupBoardImage.getWidth();
    // Screens up to 132 wide use a 5-pixel margin, wider ones 20; selected must already be 0 to 2,
    // since only three names exist.
    descriptionLines = (GameConfig.screenWidth <= 132 ? GameConfig.mainBitmap.wrap(currentNames[selected], wrapWidth - 5) : GameConfig.mainBitmap.wrap(currentNames[selected], wrapWidth - 20));
    layoutDifficultyRow();
  }
  
  private void moveDifficulty(int keyCode)
  {
    int before = selected;
    selected = cycleIndex(keyCode, selected, 3);
    // The text is rewrapped only when the selection changed.
    if (before != selected) {
      descriptionLines = (GameConfig.screenWidth <= 132 ? GameConfig.mainBitmap.wrap(currentNames[selected], wrapWidth - 5) : GameConfig.mainBitmap.wrap(currentNames[selected], wrapWidth - 20));
    }
    if ((keyCode == 5) || (keyCode == 6))
    {
      Hud.setState(GameConfig.keysNone);
      pushState(returnAction);
      // Each of the three columns reports its own action, so optionActions needs at least three
      // entries.
      pendingAction = optionActions[selected];
    }
  }
  
  /**
   * Codes 1 and 2 step down or up inside 0 to max - 1 with wrap; any other code returns current
   * unchanged.
   */
  private static int cycleIndex(int keyCode, int current, int max)
  {
    if (keyCode == 1) {
      current--;
      if (current < 0) {
        current = max - 1;
      }
    } else if (keyCode == 2) {
      current++;
      if (current > max - 1) {
        current = 0;
      }
    }
    return current;
  }
  
  private void paintDifficulty(Graphics g)
  {
    resetClip(g);
    drawPopupFrame(g, regionTop, regionHeight);
    font.drawText(g, headerText, GameConfig.centerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
    // Subtitle comes from optionNames at the same index as the picked column.
    GameConfig.mainBitmap.drawText(g, optionNames[selected], GameConfig.centerX, subtitleY, Graphics.HCENTER | Graphics.VCENTER);
    for (int idx = 0; idx < 3; idx++)
    {
      g.setClip(difficultyX[idx], difficultyY, difficultyW, difficultyH);
      if (selected == idx) {
        g.drawImage(currentImage, difficultyX[idx] - difficultyW * idx, difficultyY - difficultyH, Graphics.TOP | Graphics.LEFT);
      } else {
        g.drawImage(currentImage, difficultyX[idx] - difficultyW * idx, difficultyY, Graphics.TOP | Graphics.LEFT);
      }
    }
    resetClip(g);
    int lineCount = descriptionLines.length;
    int lineSpacing = descStartY;
    int lineHeight = GameConfig.mainBitmap.lineHeight;
    for (int idx = 0; idx < lineCount; idx++)
    {
      GameConfig.mainBitmap.drawText(g, descriptionLines[idx], GameConfig.centerX, lineSpacing, Graphics.HCENTER | Graphics.VCENTER);
      lineSpacing += lineHeight;
    }
    resetClip(g);
  }
  
  public final void prepareFreeplay()
  {
    minLevel = 0;
    // Starts on the highest level among the first 25 with status above 0; if none has, selected
    // keeps its earlier value.
    for (int idx = 0; idx < 25; idx++) {
      if (levelStatus[idx] > 0) {
        selected = idx;
      }
    }
    if (!freePlay)
    {
      // Outside free play, difficulty 1 starts at level index 2 and difficulty 2 at index 5, and
      // the slider cannot go lower.
      if (GameConfig.difficulty == 1)
      {
        if (selected < 2) {
          selected = 2;
        }
        minLevel = 2;
      }
      else if (GameConfig.difficulty == 2)
      {
        if (selected < 5) {
          selected = 5;
        }
        minLevel = 5;
      }
    }
    int lineSpacing = GameConfig.mainBitmap.lineHeight;
    sliderH = sliderImage.getHeight();
    int lineHeight = GameConfig.mainBitmap.lineHeight;
    regionHeight = gridPopupHeight;
    regionTop = gridY;
    headerY = (regionTop + (GameConfig.screenHeight > 240 ? lineHeight * 2 : lineHeight));
    sliderY = (headerY + lineSpacing);
    descStartY = (sliderY + sliderH + lineSpacing);
    wrapWidth = GameConfig.popupBoardImage.getWidth();
    wrapWidth = GameConfig.popupBoardImage.getWidth();
    sliderW = sliderImage.getWidth();
    sliderX = ((GameConfig.screenWidth - sliderW) / 2);
    arrowW = (arrowsImage.getWidth() / 2);
    arrowH = arrowsImage.getHeight();
    leftArrowX = (sliderX - arrowW - arrowW / 2);
    leftArrowY = (sliderY + (sliderImage.getHeight() - arrowH) / 2);
    // Half the track beside a centred lock is split into steps about one lock wide; a 180-pixel
    // slider with a 16-pixel lock gives pad 6, inner (180 - 12 - 16) / 2 = 76, 4 ticks and a step
    // of 19.
    int pad = sliderW / 30;
    int trackInnerWidth = sliderW - pad * 2 - lockImage.getWidth();
    trackInnerWidth /= 2;
    int lockWidth = lockImage.getWidth();
    int tickCount = trackInnerWidth / lockWidth;
    sliderStep = (trackInnerWidth / tickCount);
    if (sliderStep < lockWidth / 2)
    {
      tickCount--;
      sliderStep = (trackInnerWidth / tickCount);
    }
    sliderCursorX = GameConfig.centerX;
    updateDescription();
    // Key 0 matches no branch, so this only clamps to minLevel, refreshes the text and sets the
    // hints.
    moveFreeplay(0);
    layoutSliderRow();
  }
  
  private void moveFreeplay(int keyCode)
  {
    // Left and right stop at 0 and 24 instead of wrapping, then the difficulty floor is applied.
    if (keyCode == 1)
    {
      selected -= 1;
      if (selected < 0) {
        selected = 0;
      }
    }
    else if (keyCode == 2)
    {
      selected += 1;
      if (selected > 24) {
        selected = 24;
      }
    }
    if (selected < minLevel) {
      selected = minLevel;
    }
    updateDescription();
    Hud.setState(levelStatus[selected] > 0 ? GameConfig.keysSelectBack : GameConfig.keysBack);
    // Only a level with status above 0 can be chosen; it becomes the current level and reports
    // optionActions[0].
    if (((keyCode == 5) || (keyCode == 6)) && (levelStatus[selected] > 0))
    {
      GameConfig.levelIndex = selected;
      Hud.setState(GameConfig.keysNone);
      pendingAction = optionActions[0];
    }
  }
  
  private void updateDescription()
  {
    if (freePlay)
    {
      headerText = strings[32];
      descriptionText = strings[73];
    }
    else
    {
      String[] gameModes = { strings[11], strings[12], strings[13] };
      headerText = gameModes[GameConfig.difficulty];
      // Par is the difficulty's time limit plus 60 seconds; a limit of 90 shows as 150s.
      int parScore = GameChallenge.timeLimits[GameConfig.difficulty][selected] + 60;
      int bestTime = GameConfig.bestTimes[selected];
      String bestTimeText = "---";
      // Best times of 1000 or more are shown as dashes.
      if (bestTime < 1000) {
        bestTimeText = bestTime + "s";
      }
      descriptionText = GameUtil.replaceAll(strings[119], "%1", parScore + "s") + "\n";
      descriptionText = descriptionText + GameUtil.replaceAll(strings[120], "%1", bestTimeText + "") + "\n\n";
      // Status 0 adds the locked text; otherwise a recorded time adds strings[78] only if it fits
      // on one wrapped line, and no time adds strings[79].
      if (levelStatus[selected] == 0) {
        descriptionText = (descriptionText + strings[45]);
      } else if (bestTime < 1000) {
        String[] lines = GameConfig.mainBitmap.wrap(strings[78], wrapWidth - 20);
        if (lines.length == 1) {
          descriptionText += strings[78];
        }
      } else {
        descriptionText = (descriptionText + strings[79]);
      }
    }
    // The whole text, including its line breaks, is wrapped again with a 20-pixel margin.
    descriptionLines = GameConfig.mainBitmap.wrap(descriptionText, wrapWidth - 20);
  }
  
  private void paintFreeplay(Graphics g)
  {
    resetClip(g);
    drawPopupFrame(g, regionTop, regionHeight);
    font.drawText(g, headerText, GameConfig.centerX, headerY, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(sliderImage, sliderX, sliderY, Graphics.TOP | Graphics.LEFT);
    int entryX = sliderCursorX;
    for (int idx = 0; idx < 25; idx++)
    {
      // Level idx lands at the centre plus (idx - selected) steps, so the selected level sits at
      // sliderCursorX and the rest slide past it.
      int drawX = entryX - selected * sliderStep;
      // Only levels inside the slider image and at or above minLevel are drawn.
      if ((drawX >= sliderX) && (drawX <= sliderX + sliderW) && (idx >= minLevel)) {
        if (levelStatus[idx] > 0) {
          GameConfig.mainBitmap.drawText(g, idx + 1 + "", drawX, sliderY + sliderH / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
          // Levels at status 0 or below show a lock with the number 6 pixels lower.
          g.drawImage(lockImage, drawX, sliderY + sliderH / 2, Graphics.HCENTER | Graphics.VCENTER);
          GameConfig.mainBitmap.drawText(g, idx + 1 + "", drawX, sliderY + sliderH / 2 + 6, Graphics.HCENTER | Graphics.VCENTER);
        }
      }
      entryX += sliderStep;
    }
    int lineCount = descriptionLines.length;
    int lineSpacing = descStartY;
    int lineHeight = GameConfig.mainBitmap.lineHeight;
    for (int idx = 0; idx < lineCount; idx++)
    {
      GameConfig.mainBitmap.drawText(g, descriptionLines[idx], GameConfig.centerX, lineSpacing, Graphics.HCENTER | Graphics.VCENTER);
      lineSpacing += lineHeight;
    }
    if (GameConfig.showArrows)
    {
      // The arrow sheet holds two frames side by side; the left arrow shows the first and the
      // right arrow is shifted one frame left to show the second.
      g.setClip(leftArrowX, leftArrowY, arrowW, arrowH);
      g.drawImage(arrowsImage, leftArrowX, leftArrowY, Graphics.TOP | Graphics.LEFT);
      g.setClip(GameConfig.screenWidth - leftArrowX - arrowW, leftArrowY, arrowW, arrowH);
      g.drawImage(arrowsImage, GameConfig.screenWidth - leftArrowX - arrowW - arrowW, leftArrowY, Graphics.TOP | Graphics.LEFT);
    }
    resetClip(g);
  }
}
