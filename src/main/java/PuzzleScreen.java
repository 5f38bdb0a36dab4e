/*
 * Runs the puzzle screen as a byte-coded state machine: state 10 pages through intro text on a
 * timer, 15 waits for a key and then requests 25, and 30 is live play, with 25 and 35 also drawing
 * the board. Handlers write the next state into pendingState rather than state itself, and load
 * does the same with a saved state. update ages the transient message, derives secondsLeft from
 * the wall clock, advances the page timer, and in state 30 cycles between showing a message box
 * (waiting, with actionDelay counting down) and idle checks for blocked or stuck boards, dead ends
 * and early-level hints. handleKey resets those delays and passes keys in state 30 to the Board,
 * while paint layers background, state content, footer, undo and hint icons and the message box.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主游戏屏幕的状态机，负责菜单、答题、提示和计时等全部交互
 */
public class PuzzleScreen implements GameScreen {
    /**
     * Shared language table; the indices used below (56 to 60, 89 to 100) pick fixed messages.
     */
    protected String[] texts = GameConfig.langStrings;

    protected Board board;//棋盘逻辑
    /**状态机**/
    protected byte state = -1;
    /**
     * state starts at -1, pendingState at -2 and resumeState at -3, so the three never match
     * before a real state is assigned; pendingState holds the state requested next, and
     * resumeState is what update requests when the page timer expires outside states 10 and 30.
     */
    protected byte pendingState = -2;
    protected byte resumeState = -3;

    /**
     * Soft-key state captured from Hud when play is suspended and handed back to Hud.setState when
     * onEnter resumes a held game.
     */
    protected Font2 savedKeys;

    /**
     * Ticks left on the page timer; update decrements it only while timerActive.
     */
    protected int timerTicks;//计时

    protected boolean timerActive;//计时器

    /**
     * SHORT_DELAY (10 × tickRate) is twice LONG_DELAY (5 × tickRate) despite the names; LONG_DELAY
     * times each message box and SHORT_DELAY the idle gap after one closes.
     */
    protected static final int SHORT_DELAY = GameConfig.tickRate * 10;
    protected static final int LONG_DELAY = GameConfig.tickRate * 5;

    /**
     * Ticks before the visible message closes or, when not waiting, before the idle reminder or
     * auto hint may appear; a negative value closes a message on the next update.
     */
    protected int actionDelay;

    /**
     * True while a message box is on screen; paint shows messageBox only then, and update counts
     * actionDelay down before closing it.
     */
    protected boolean waiting;

    /**
     * Wall-clock time in ms at which the countdown last started, the origin for elapsedMillis.
     */
    protected long pausedAt;
    protected long elapsedMillis;
    /**
     * secondsLeft is recomputed from secondsAtPause, the count given to startTimer, on each update
     * while the countdown runs; it stays frozen while stopped, so a restart from secondsLeft skips
     * the paused time.
     */
    protected long secondsLeft;
    protected long secondsAtPause;
    protected boolean countdownRunning;

    protected int elapsedSeconds;

    /**
     * Popup geometry from showTitle; titleX ends up holding the popup's top y, not an x, and
     * titleHeight its total height.
     */
    protected int titleX;
    protected int titleHeight;
    protected String titleText;
    protected int titleY;

    protected Image endImage;

    /**撤销**/
    private Image undoImage;//撤销图标
    private int undoX;//撤销X坐标
    private int undoY;//撤销Y坐标
    private int undoWidth;//撤销宽度
    private int undoHeight;//撤销高度

    /**底部按钮**/
    private Image hintsImage;
    private int hintsX;
    private int hintsY;
    private int hintsWidth;
    private int hintsHeight;

    /**
     * Whether the undo and hint icons are drawn permanently; set in the constructor from the free
     * footer space.
     */
    private boolean showHints;
    private boolean messageVisible;//是否可见
    private int messageTicks;//显示时长

    /**
     * Automatic hints shown so far; set to 0 only in the constructor, capping auto hints at 3 for
     * the lifetime of this screen.
     */
    private int hintCount;

    /**
     * Set when a key 29 or key 28 request produced a refusal message, so update clears it with the
     * blocked and stuck flags when that message closes.
     */
    private boolean promptShown = false;

    /**
     * Mode 1 hides the hint count, uses the bare default message and never starts the countdown.
     */
    protected byte mode;
    protected BitmapFont font;

    /**
     * Five upper-cased texts, indices 56 to 60.
     */
    protected String[] praiseTexts = {
            this.texts[56].toUpperCase(),
            this.texts[57].toUpperCase(),
            this.texts[58].toUpperCase(),
            this.texts[59].toUpperCase(),
            this.texts[60].toUpperCase()
    };
    protected int praiseIndex;

    /**
     * Offsets of the hint counter text from the hints icon x and from the screen bottom.
     */
    private int hintOffsetY = 0;
    private int hintOffsetX = 0;
    /**
     * Pixel widths of seven and of three zeros in the main bitmap font.
     */
    protected int scoreFieldWidth;
    protected int numberFieldWidth;
    protected int timeBarFrame;
    protected Image timeBackground;
    protected Image timeSegments;
    /**
     * Both are replaced in the constructor from the time images.
     */
    protected int segmentWidth = 15;
    protected int segmentHeight = 16;
    /**
     * Debug toggle on key 27 that makes update return at once, freezing timers and messages.
     */
    private boolean fakePaused = false;
    protected int menuPosition;
    protected ScrollingText menuBox;
    protected ScrollingText messageBox;
    /**
     * Pages shown in turn by nextMenuItem; menuPosition indexes it.
     */
    private String[] menuLines;
    /**
     * Lead text of the default message built by showMessage(null).
     */
    private String defaultTitle = texts[95];
    /**
     * Rows 0 and 1 hold the undo and hints icon bounds as x, y, width, height.
     */
    protected int[][] hitRects;
    protected boolean paused;
    protected boolean titleShown;
    protected boolean finished;
    /**
     * Static, so every instance shares it and it survives onEnter when a held game resumes; only a
     * fresh start resets it.
     */
    protected static boolean unscored;


    public PuzzleScreen(GameCanvas canvas) {//构造方法
        board = new Board();
        hintsImage = GameUtil.loadImage("/Hints.png");//提示图标
        undoImage = GameUtil.loadImage("/undo.png");//撤销图标

        undoWidth = undoImage.getWidth();
        undoHeight = undoImage.getHeight();
        // Undo sits left of centre with a gap of a third of its width, and hintsX mirrors it: on a
        // 240-wide screen with centerX 120 and 30-pixel icons, undoX = 120-30-10 = 80 and hintsX =
        // 240-80-30 = 130, each 10 pixels from the centre.
        undoX = GameConfig.centerX - undoWidth - undoWidth / 3;
        undoY = GameConfig.screenHeight - undoHeight - 2;

        hintsWidth = hintsImage.getWidth();
        hintsHeight = hintsImage.getHeight();
        hintsX = GameConfig.screenWidth - undoX - undoWidth;//提示图标 X坐标 = 整个屏幕的宽度-撤销图标的坐标-撤销图标的宽度
        hintsY = undoY;
        hintOffsetY = -9;
        hintOffsetX = 20;

        // Icons stay on screen only if the height left under the header plus 240 pixels can hold
        // the hints icon, unless forceHints overrides.
        int margin = GameConfig.headerImage.getHeight() + 240;
        showHints = (GameConfig.screenHeight - margin) >= hintsHeight;
        if (GameConfig.forceHints) {
            showHints = true;
        }
        font = GameConfig.mainBitmap;
        endImage = GameUtil.loadImage("/EndOfPuzzle.png");
        timeBackground = GameUtil.loadImage("/timeBG.png");
        timeSegments = GameUtil.loadImage("/timeSegments.png");
        segmentWidth = timeBackground.getWidth();
        // Example: a 176-pixel-tall segment strip with a 16-pixel-wide background gives 176/16 - 1
        // = 10.
        segmentHeight = (timeSegments.getHeight() / segmentWidth) - 1;
        scoreFieldWidth = GameConfig.mainBitmap.measureText("0000000");
        numberFieldWidth = GameConfig.mainBitmap.measureText("000");
        hintCount = 0;
    }

    /**
     * A held game (gameOnHold) keeps its state and restarts the countdown from the saved
     * secondsLeft only if it was paused in a scored, non-mode-1 game; otherwise everything
     * restarts with 60 seconds and pendingState 10 for the intro pages.
     */
    public void onEnter() {
        GameConfig.currentState = GameConfig.screenState;
        if (GameConfig.gameOnHold) {
            if (paused && mode != 1 && !unscored) {
                startTimer(secondsLeft);
            }
            Hud.setState(savedKeys);
        } else {
            secondsLeft = 60;
            state = -1;
            pendingState = 10;
            elapsedSeconds = 0;
            unscored = false;
            GameConfig.score = 0;
            messageVisible = false;
            messageTicks = 0;
        }
        // Runs in both cases, after the state above is settled; the hit rectangles are rebuilt
        // from the icon layout fixed in the constructor.
        board.onEnter();
        initHitRects();
        paused = false;
        waiting = false;
        System.currentTimeMillis();
        GameConfig.gameStarted = true;
    }

    /**
     * setWaitTimer also drops any visible message; stopCountdown only clears the flag, leaving
     * secondsLeft at its last value for the next startTimer.
     */
    public final void pauseGame() {
        setWaitTimer(2 * SHORT_DELAY);
        savedKeys = Hud.softKeys;
        paused = true;
        stopCountdown();
    }

    public final void resumeGame() {
        // The countdown restarts only during play (state 30), from the frozen secondsLeft.
        if (mode != 1 && state == 30 && !unscored) {
            startTimer(secondsLeft);
        }
        paused = false;
        waiting = false;
        System.currentTimeMillis();
    }

    public void handleKey(int keyCode) {
        // Like pauseGame, but also raises titleShown and gameOnHold and records the current state
        // as homeScreen, so the next onEnter resumes instead of restarting.
        if (keyCode == 10) {
            setWaitTimer(2 * SHORT_DELAY);//开启暂停菜单设定等待时间
            savedKeys = Hud.softKeys;
            paused = true;//允许暂停
            titleShown = true;
            GameConfig.gameOnHold = true;
            GameConfig.homeScreen = GameConfig.currentState;
            stopCountdown();
            return;
        }
        switch (state) {
            case 10:
                // -1 makes the next update's timer test pass at once, skipping the rest of this
                // page's wait, provided the page timer is active.
                timerTicks = -1;
                return;
            case 15:
                pendingState = 25;

                return;
            case 30:
                // Any key restarts the idle delay, 2 × tickRate without a dead end or 2 ×
                // SHORT_DELAY with one; if a blocked, stuck or refusal message is up, -1 instead
                // closes it on the next update.
                if (!board.blocked && !board.stuck && !promptShown) {//没有冲突、没有卡住且没有显示提示
                    if (!board.hasDeadEnd()) {//没有死胡同
                        setWaitTimer(2 * GameConfig.tickRate);
                    } else {
                        setWaitTimer(2 * SHORT_DELAY);
                    }
                } else {
                    actionDelay = -1;
                }
                if (keyCode == 29) {//点击事件触发 是否显示提示
                    messageVisible = true;//消息是可见的
                    messageTicks = 3 * GameConfig.tickRate;//显示tick
                    if (!board.hints.hintEnabled) {//如果不允许提示
                        promptShown = true;//按下提示
                        showMessage(texts[90]);
                        waiting = true;//等待
                        actionDelay = LONG_DELAY;
                        return;
                    }
                    // Refused when hints are disabled, or in a scored game when Hints reports none
                    // can be shown; an unscored game skips the second check. Both refusals return
                    // before the key reaches the board.
                    if (!unscored && !board.hints.canShowHint()) {
                        promptShown = true;//按下提示
                        showMessage(texts[89]);
                        waiting = true;//等待
                        actionDelay = LONG_DELAY;
                        return;
                    }
                } else if (keyCode == 28) {
                    // Refusal message when all but one history entry came from hints; unlike key
                    // 29, the key still goes on to the board.
                    if (board.historySize - board.hints.numHintsUsed == 1 && board.hints.numHintsUsed > 0) {
                        promptShown = true;//按下提示
                        showMessage(texts[94]);
                        waiting = true;
                        actionDelay = LONG_DELAY;
                    }
                } else if (GameConfig.debugMode) {//调试模式
                    // Debug keys: 18 sets piecesLeft to 1, 20 starts a 5-second countdown outside
                    // mode 1, 27 toggles fakePaused.
                    if (keyCode == 18) {
                        board.piecesLeft = 1;
                    } else if (keyCode == 20) {
                        if (mode != 1) {
                            //启动计时器
                            startTimer(5);
                        }
                    } else if (keyCode == 27) {
                        fakePaused = !fakePaused;
                        GameUtil.log("fakePause = " + fakePaused);
                    }
                }
                board.handleKey(keyCode);
                return;
            default:
                return;
        }
    }

    /**
     * 启动倒计时器
     */
    protected final void startTimer(long countTime) {
        // update derives secondsLeft from this start time, e.g. startTimer(60) followed by 2500 ms
        // gives 60 - 2500/1000 = 58.
        pausedAt = System.currentTimeMillis();
        elapsedMillis = 0;//已用时间 = 0
        secondsLeft = countTime;//剩余秒数
        secondsAtPause = countTime;//起始秒数
        countdownRunning = true;//倒计时运行
        System.currentTimeMillis();
    }

    protected final void stopCountdown() {//停止倒计时
        countdownRunning = false;
    }

    public void update() {//更新方法
        if (fakePaused) {//是否 假暂停
            return;
        }
        if (messageVisible) {//按下提示
            messageTicks--;//逻辑提示 tick--
            if (messageTicks <= 0) {
                messageVisible = false;//不可见
            }
        }
        if (countdownRunning && !paused) {//如果 倒计时运行 且 没有暂停
            elapsedMillis = System.currentTimeMillis() - pausedAt;//已用时间 = 当前时间 - 开始时间
            secondsLeft = secondsAtPause - (elapsedMillis / 1000);//剩余秒数 = 起始秒数 - 已用秒数
        }
        // Post-decrement: a timer set to n fires on the (n+1)-th update. In state 10 it turns the
        // page; outside 10 and 30 it requests resumeState and stops; in state 30 nothing happens
        // here.
        if (timerActive && timerTicks-- <= 0) {
            if (state == 10) {
                nextMenuItem();//进入菜单项
            } else if (state != 30) {
                pendingState = resumeState;//待定状态 = 恢复状态
                timerActive = false;//计时器不生效
            }
        }
        if (state == 30) {
            if (!finished) {
                // While a message is up the board checks below are skipped until actionDelay runs
                // out; then the blocked, stuck and refusal flags are cleared together, the message
                // box is reset to the default text, and the idle delay restarts at SHORT_DELAY.
                if (waiting) {//等待时间
                    if (actionDelay-- > 0) {
                        return;
                    }
                    if (board.blocked || board.stuck || promptShown) {
                        board.blocked = false;
                        board.stuck = false;
                        promptShown = false;
                        showMessage(null);
                    }
                    waiting = false;
                    actionDelay = SHORT_DELAY;
                } else if (board.blocked) {
                    showMessage(texts[98]);
                    waiting = true;
                    actionDelay = LONG_DELAY;
                } else if (board.stuck) {
                    showMessage(texts[99]);
                    waiting = true;
                    actionDelay = LONG_DELAY;
                } else if (actionDelay-- <= 0 && !board.hasDeadEnd()) {
                    showMessage(texts[100]);
                    waiting = true;
                    actionDelay = LONG_DELAY;
                } else {
                    // 仅在前几关且提示可用时自动显示提示信息，最多3次
                    if (actionDelay > 0 || hintCount >= 3
                            || (GameConfig.difficulty != 0 || (GameConfig.levelIndex + 1) >= 5)
                            && (GameConfig.difficulty != 1 || (GameConfig.levelIndex + 1) >= 7)
                            && (GameConfig.difficulty != 2 || (GameConfig.levelIndex + 1) >= 9)
                            || board.hints.currentMove != 0 && board.hints.currentMove != board.hints.numHintsUsed
                            || board.hints.totalHints <= 0) {
                        return;
                    }
                    // Reached only when the delay has run out, fewer than 3 auto hints were shown,
                    // the 1-based level is below 5, 7 or 9 for difficulty 0, 1 or 2 (never for
                    // other difficulties), the current move is 0 or equals the hints used, and
                    // totalHints is positive. Example: difficulty 1 at levelIndex 5 (level 6)
                    // qualifies; levelIndex 6 (level 7) does not.
                    hintCount++;
                    // The default message built for null carries the remaining hint count, or the
                    // unscored text.
                    showMessage(null);
                    waiting = true;
                    actionDelay = LONG_DELAY;
                }
            }
        }
    }

    public void paint(Graphics g) {
        // Must run before footerTop is computed, because it assigns GameConfig.bgImage, whose
        // height sets the footer top.
        PuzzleScreen.paintBackground(g);
        switch (state) {
            case 10:
                paintMenu(g);
                break;
            case 25:
                board.paint(g);
                break;
            case 30:
            case 35:
                board.paint(g);
                GameUtil.resetClip(g);
                break;
        }
        // The footer fill starts one pixel under the header and background images and is a full
        // screen height tall, reaching past the bottom edge.
        int footerTop = GameConfig.headerImage.getHeight() + GameConfig.bgImage.getHeight() + 1;
        g.setColor(1908993);
        g.fillRect(0, footerTop, GameConfig.screenWidth, GameConfig.screenHeight);
        GameUtil.resetClip(g);
        // Icons appear if space allows or while a transient message counts down; the hint count is
        // hidden in unscored games and in mode 1.
        if (showHints || messageVisible) {
            g.drawImage(undoImage, undoX, undoY, Graphics.TOP | Graphics.LEFT);//撤销图标
            g.drawImage(hintsImage, hintsX, hintsY, Graphics.TOP | Graphics.LEFT);//提示图标
            if (!unscored && mode != 1) {
                GameConfig.mainBitmap.drawText(g, board.getHintsText(), hintsX + hintOffsetX, GameConfig.screenHeight + hintOffsetY, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        // The message box needs both the global showHints setting and an active wait.
        if (GameConfig.showHints && waiting) {
            paintMessage(g);
        }
    }

    public static void paintBackground(Graphics g) {//绘制背景
        g.setColor(1908993);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Chooses the grass image by 1-based level: levels 1, 6, 11, 16, 21 use index 0; 2, 7, 12,
        // 17, 22 index 1; 3, 8, 13, 18, 23 index 2; 4, 9, 14, 19, 24 index 3; every other level,
        // multiples of 5 and anything above 24 included, index 4. Example: levelIndex 11 is level
        // 12, image 1.
        GameConfig.bgImage = GameConfig.grassImages[((GameConfig.levelIndex + 1) != 1 && ((GameConfig.levelIndex + 1) != 6 && (GameConfig.levelIndex + 1) != 11 && (GameConfig.levelIndex + 1) != 16 && (GameConfig.levelIndex + 1) != 21)) ? (((GameConfig.levelIndex + 1) != 2 && ((GameConfig.levelIndex + 1) != 7 && (GameConfig.levelIndex + 1) != 12 && (GameConfig.levelIndex + 1) != 17 && (GameConfig.levelIndex + 1) != 22)) ? (((GameConfig.levelIndex + 1) != 3 && ((GameConfig.levelIndex + 1) != 8 && (GameConfig.levelIndex + 1) != 13 && (GameConfig.levelIndex + 1) != 18 && (GameConfig.levelIndex + 1) != 23)) ? (((GameConfig.levelIndex + 1) != 4 && ((GameConfig.levelIndex + 1) != 9 && (GameConfig.levelIndex + 1) != 14 && (GameConfig.levelIndex + 1) != 19 && (GameConfig.levelIndex + 1) != 24)) ? 4 : 3) : 2) : 1) : 0];//切换背景
        g.drawImage(GameConfig.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);//绘制顶部图像
        g.drawImage(GameConfig.bgImage, GameConfig.centerX, GameConfig.headerHeight, Graphics.HCENTER | Graphics.TOP);
    }

    private void paintMessage(Graphics g) {//提示语
        GameUtil.drawFrame(g, messageBox.x, messageBox.y, messageBox.width, messageBox.height);
        messageBox.paint(g);
    }

    protected final void paintTitle(Graphics g) {//绘制标题框
        // drawPopupFrame gets titleX as the top y and titleHeight as the height computed by
        // showTitle, so showTitle must run first.
        MenuManager.instance.drawPopupFrame(g, titleX, titleHeight);
        GameConfig.mainBitmap.drawText(g, titleText, GameConfig.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
        menuBox.paint(g);
    }

    protected final void setTimer(long delay) {//设置UI更新计时器
        // Arms the page timer; the value counts update calls, not milliseconds.
        this.timerTicks = (int) delay;
        timerActive = true;
    }

    protected final void setWaitTimer(int delay) {//设置等待时间
        // Also hides any visible message at once, because paint shows messageBox only while
        // waiting.
        this.actionDelay = delay;
        waiting = false;
    }

    protected final void clearWait() {
        waiting = false;
    }

    protected final void showMenu(String[] entries) {//显示菜单
        // The box is 90% of the screen width by integer math (240 gives 216), centred, five lines
        // tall on screens up to 132 pixels wide and four otherwise. Only the first entry is shown;
        // nextMenuItem pages the rest.
        menuLines = entries;
        menuPosition = 0;
        BitmapFont active;
        int lines;
        active = GameConfig.mainBitmap;
        int boxWidth = GameConfig.screenWidth - (GameConfig.screenWidth * 10) / 100;
        lines = GameConfig.screenWidth <= 132 ? 5 : 4;//窄屏使用5行
        int boxHeight = lines * active.lineHeight;
        int boxX = (GameConfig.screenWidth - boxWidth) / 2;//菜单框居中
        int boxY = GameConfig.centerY - (boxHeight / 2);
        if (menuBox == null) {
            menuBox = new ScrollingText(boxX, boxY, boxWidth, boxHeight, 10, 5, active);
        } else {
            menuBox.setBounds(boxX, boxY, boxWidth, boxHeight, 10, 5, active);
        }
        menuBox.setText(menuLines[menuPosition]);
    }

    /**
     * With null text builds the default message: defaultTitle alone in mode 1, defaultTitle plus
     * texts[97] when unscored, otherwise defaultTitle plus texts[96] with %1 replaced by
     * totalHints.
     */
    protected final void showMessage(String text) {//显示提示框，text为空时使用默认提示
        String message;
        if (text == null) {
            if (mode == 1) {
                message = defaultTitle;
            } else {
                StringBuffer builder;
                String tailText;
                if (unscored) {
                    builder = new StringBuffer().append(defaultTitle).append(" ");
                    tailText = texts[97];
                } else {
                    builder = new StringBuffer().append(defaultTitle).append(" ");
                    tailText = GameUtil.fillIn(texts[96], "%1", new StringBuffer().append(board.hints.totalHints).append("").toString());
                }
                message = builder.append(tailText).toString();
            }
        } else {
            message = text;
        }
        BitmapFont active = GameConfig.mainBitmap;
        int boxWidth = GameConfig.screenWidth - (GameConfig.screenWidth * 10) / 100;//提示框宽度
        String[] wrappedLines = active.wrap(message, boxWidth - 20);
        // The box is one line taller than the wrapped text, e.g. 3 wrapped lines at lineHeight 12
        // give 4 × 12 = 48 pixels, centred on centerY.
        int lines = wrappedLines.length + 1;
        int boxHeight = lines * active.lineHeight;
        int boxX = (GameConfig.screenWidth - boxWidth) / 2;
        int boxY = GameConfig.centerY - (boxHeight / 2);
        if (messageBox == null) {
            messageBox = new ScrollingText(boxX, boxY, boxWidth, boxHeight, 10, 5, active);
        } else {
            messageBox.setBounds(boxX, boxY, boxWidth, boxHeight, 10, 5, active);
        }
        messageBox.setText(message);
    }

    protected final void showTitle(String title, String body) {
        titleText = title;
        BitmapFont active = GameConfig.mainBitmap;
        int margin = active.measureText("W");
        int verticalGap = active.lineHeight / 4;
        int boxWidth = GameConfig.popupBoardImage.getWidth();
        String[] wrappedLines = active.wrap(body, boxWidth - margin * 2);
        int lines = wrappedLines.length + 1;
        int headerHeight = active.lineHeight / 2;
        // Layout is built from y = 0 and then shifted by yOffset to centre it. Example: lineHeight
        // 12, 3 wrapped body lines, popupEdgeHeight 8, screenHeight 320: boxHeight 48, titleHeight
        // 48+12+6+12+16 = 94, yOffset 113, so the popup top titleX is 113, titleY 119 and boxY
        // 137.
        titleX = 0;
        titleY = titleX + headerHeight;
        int titleLineHeight = GameConfig.mainBitmap.lineHeight;
        int boxHeight = active.lineHeight * lines;
        int boxX = (GameConfig.screenWidth - boxWidth) / 2;
        int boxY = titleY + titleLineHeight + headerHeight;
        titleHeight = boxHeight + titleLineHeight + headerHeight + active.lineHeight + (LevelSelectScreen.popupEdgeHeight * 2);

        int yOffset = (GameConfig.screenHeight - titleHeight) / 2;
        titleX += yOffset;
        titleY += yOffset;
        boxY += yOffset;
        if (menuBox == null) {
            menuBox = new ScrollingText(boxX, boxY, boxWidth, boxHeight, margin, verticalGap, active);
        } else {
            menuBox.setBounds(boxX, boxY, boxWidth, boxHeight, margin, verticalGap, active);
        }
        menuBox.setText(body);
    }

    /**
     * Requires showMenu to have set menuLines. Shows the next page and re-arms the timer for 3 ×
     * tickRate ticks; after the last page it requests state 15 and stops the timer.
     */
    protected final void nextMenuItem() {//渲染菜单
        menuPosition++;
        if (menuPosition < menuLines.length) {
            menuBox.setText(menuLines[menuPosition]);
            setTimer(GameConfig.tickRate * 3);
        } else {
            pendingState = 15;
            timerActive = false;
        }
    }

    protected final void updateMenu() {
        menuBox.update();
    }

    private void paintMenu(Graphics g) {
        GameUtil.drawFrame(g, menuBox.x, menuBox.y, menuBox.width, menuBox.height);
        menuBox.paint(g);
    }

    /**
     * Writes the state byte, then secondsLeft as a long, then the board; load reads in this same
     * order. Failures are only logged.
     */
    protected final void save(DataOutputStream dos) {//保存数据
        try {
            dos.writeByte(state);//当前状态
            dos.writeLong(secondsLeft);//剩余秒数
            board.save(dos);//调用棋盘保存数据
        } catch (Exception ex) {
            GameUtil.log("****************************Error saving Game.java");
        }
    }

    protected final void load(DataInputStream dis) {//加载数据
        try {
            // The saved state goes into pendingState with state at -1, so it is requested like any
            // other transition rather than set directly; a failure part-way leaves whatever fields
            // were read so far.
            state = -1;
            pendingState = dis.readByte();
            secondsLeft = dis.readLong();
            board.load(dis);
        } catch (Exception e) {
            GameUtil.log("****************************Error loading Game.java");
        }
    }


    private void initHitRects() {//计算 撤销图标（undoX,undoY）和 提示图标（hintsX,hintsY）位置
        hitRects = new int[2][4];
        hitRects[0][0] = undoX;
        hitRects[0][1] = undoY;
        hitRects[0][2] = undoWidth;
        hitRects[0][3] = undoHeight;
        hitRects[1][0] = hintsX;
        hitRects[1][1] = hintsY;
        hitRects[1][2] = hintsWidth;
        hitRects[1][3] = hintsHeight;
    }

}
