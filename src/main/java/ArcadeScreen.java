/*
 * Runs a timed arcade mode as a state machine on top of the base puzzle screen: handlers set
 * pendingState, and on the next update() onStateChange() performs that state's entry work once and
 * copies it into state. After the intro (10 or 15), play cycles through board setup (25), play
 * (30), score count-up (40) and stage progress (45). It leaves through the end screens 47, 53, 54
 * and 55. Score, stage, difficulty and the save slot savedStates[0] live in GameConfig and are
 * shared with other screens. The screen snapshots itself whenever saveRequested is set and either
 * reloads or restarts from onEnter().
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class ArcadeScreen extends PuzzleScreen {

    /**
     * Seconds allowed per difficulty, indexed by GameConfig.difficulty; also the ceiling for
     * secondsLeft after a bonus and the divisor for the time bar.
     */
    private int[] TIME_LIMITS;
    private int[] STARTING_HINTS;
    /**
     * First stage index for each difficulty, so harder difficulties start further in; it is the
     * base that countPuzzlesToUnlock subtracts from the stage.
     */
    private int[] LEVEL_START;
    /**
     * secondsLeft when the current timed play began; the puzzle score uses startTime - secondsLeft
     * as the seconds spent, and the value is saved as a short.
     */
    private long startTime;
    private int hintsLeft;
    /**
     * Puzzles still to solve before the stage advances; counts down in state 45.
     */
    private int numberOfPuzzlesToUnlockNextLevel;
    /**
     * Starting value of the counter for the current stage; it is not saved, so it is recomputed
     * after loading, and the halfway hint bonus compares against it.
     */
    private int maxNumberOfPuzzlesToUnlockNextLevel;
    private LetterPicker initialsPicker;
    /**
     * Points from the last solved puzzle still to be added to the score during state 40;
     * deltaScore keeps the full amount for the bar fraction, and countStep is the amount added per
     * tick.
     */
    private long scoreEarned;
    private int countStep;
    private long deltaScore;
    String[] menuItems = { texts[84], texts[83], texts[87], texts[88] };
    String title = texts[80];

    public ArcadeScreen(GameCanvas gameCanvas) {
        super(gameCanvas);
        // Score tables per difficulty; not used by this screen.
        int[][] levels = {
            {96, 112, 132, 154, 181, 213, 250, 293, 344, 403, 473, 555, 627, 709, 801, 905, 1018, 1145, 1289, 1450, 1631, 1835, 2065, 2323, 2613},
            {40, 46, 55, 64, 75, 88, 104, 122, 143, 168, 197, 231, 261, 295, 333, 377, 424, 477, 537, 604, 679, 764, 860, 967, 1088},
            {16, 18, 22, 25, 30, 35, 41, 48, 57, 67, 78, 92, 104, 118, 133, 150, 169, 190, 214, 241, 271, 305, 344, 387, 435}
        };
        int[] scales = {25, 50, 100};
        TIME_LIMITS = new int[]{4 * 60, 3 * 60, 2 * 60};
        LEVEL_START = new int[]{0, 2, 5};
        STARTING_HINTS = new int[]{4, 3, 2};
        mode = 0;
        initialsPicker = new LetterPicker();
    }

    /**
     * When gameOnHold is set (update() sets it while another screen shows a title), re-entering
     * keeps the current game instead of loading or restarting.
     */
    public final void onEnter() {
        super.onEnter();
        if (!GameConfig.gameOnHold) {
            startOrLoadGame();
        }
        Hud.setBarVisible(true);
    }

    private void startOrLoadGame() {
        // A null slot means there is no saved arcade game; the maximum is recomputed on both paths
        // because saveState does not store it.
        if (GameConfig.savedStates[0] == null) {
            startNewLevel();
        } else {
            loadState(GameConfig.savedStates[0]);
        }
        maxNumberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[GameConfig.difficulty], GameConfig.stageNumber);
    }

    /**
     * Resets hints, stage, time, score and the unlock counter for the current difficulty, then
     * queues the menu intro (10) or the title intro (15) depending on showHints. Here stage equals
     * LEVEL_START, so the counter starts at 2.
     */
    private void startNewLevel() {
        int level = GameConfig.difficulty;
        hintsLeft = STARTING_HINTS[GameConfig.difficulty];
        GameConfig.stageNumber = LEVEL_START[level];
        secondsLeft = TIME_LIMITS[level];
        startTime = secondsLeft;
        numberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[GameConfig.difficulty], GameConfig.stageNumber);
        GameConfig.score = 0;
        elapsedSeconds = 0;
        unscored = false;
        if (!GameConfig.showHints) {
            pendingState = 15;
        } else {
            pendingState = 10;
        }
    }

    /**
     * Needs 2 puzzles plus one for each stage past the difficulty's start, capped by a limit that
     * grows with the stage. Example: level 2 at stage 9 gives 2 + 7 = 9, which the stage < 13
     * branch caps at 7; level 0 at stage 3 gives 5, capped at 4.
     */
    private static int countPuzzlesToUnlock(int level, int stage) {
        int puzzlesToUnlock;
        puzzlesToUnlock = 2 + (stage - level);
        if (stage < 4) {
            return Math.min(puzzlesToUnlock, 4);
        }
        if (stage < 6) {
            return Math.min(puzzlesToUnlock, 5);
        }
        if (stage < 8) {
            return Math.min(puzzlesToUnlock, 6);
        }
        if (stage < 13) {
            return Math.min(puzzlesToUnlock, 7);
        }
        return Math.min(puzzlesToUnlock, 8);
    }

    public final void handleKey(int keyCode) {
        // While pieces are sliding, every key goes only to the board, and the state logic below is
        // skipped.
        if (board.sliding) {
            board.handleKey(keyCode);
            return;
        }
        // finished marks the yes/no prompt shown below: code 53 switches to unscored play and
        // forwards code 29 to the board, while code 54 only dismisses the prompt; neither reaches
        // super.handleKey.
        if (finished) {
            if (keyCode == 53) {
                unscored = true;
                finished = false;
                GameUtil.log("board.processKey() called from Arcade");
                board.handleKey(29);
            } else if (keyCode == 54) {
                finished = false;
            }
            GameUtil.log("4");
            return;
        }
        String message = "";
        if (state == 30) {
            if (keyCode == 29) {
                // The update loop treats one remaining piece as solved, so this key is ignored at
                // that point.
                if (board.piecesLeft <= 1) {
                    GameUtil.log("avoiding bug: number of furballs remaining = " + board.piecesLeft);
                    return;
                }
                if (!board.hints.hintEnabled) {
                    GameUtil.log("1");
                } else if (unscored) {
                    GameUtil.log("2");
                } else if (!board.hints.canShowHint()) {
                    GameUtil.log("number of furballs remaining = " + board.piecesLeft);
                    finished = true;
                    message = message + texts[92] + "\n\n";
                    message = message + texts[93];
                    showTitle(texts[91], message);
                    showMessage(null);
                    setWaitTimer(PuzzleScreen.SHORT_DELAY);
                    Hud.setState(GameConfig.keysYesNo);
                    GameUtil.log("3");
                }
            }
        } else if (state == 53) {
            // State 53 follows a time-out without a high score: one choice resumes play (unscored,
            // so no countdown), the other moves to the final prompt 55.
            if (keyCode == 53 || keyCode == 5) {
                pendingState = 30;
            } else if (keyCode == 54) {
                pendingState = 55;
            }
        } else if (state == 55) {
            // In 55, one choice starts a fresh game at the board-setup state; the other ends
            // arcade mode and hands control to screen state 1.
            if (keyCode == 53 || keyCode == 5) {
                startNewLevel();
                pendingState = 25;
            } else if (keyCode == 54) {
                pendingState = 55;
                GameConfig.gameOnHold = false;
                GameConfig.arcadeEnded = true;
                GameConfig.screenState = 1;
            }
        } else if (state == 54) {
            // In state 54, codes 12 and 6 end initials entry, clear the save slot and leave; every
            // other key edits the initials.
            if (keyCode == 12 || keyCode == 6) {
                GameConfig.savedStates[0] = null;
                GameConfig.gameOnHold = false;
                GameConfig.arcadeEnded = true;
                GameConfig.screenState = 1;
            } else {
                initialsPicker.onKey(keyCode);
            }
        } else if (state == 47 && (keyCode == 12 || keyCode == 6 || keyCode == 5)) {
            // A new high score must beat the last entry of the difficulty's table, so a tie with
            // that entry does not qualify.
            int scoreCount = GameConfig.highScores[GameConfig.difficulty].length;
            if (GameConfig.score > GameConfig.highScores[GameConfig.difficulty][scoreCount - 1]) {
                pendingState = 54;
            } else {
                GameConfig.savedStates[0] = null;
                pendingState = 55;
                GameConfig.gameOnHold = false;
                GameConfig.arcadeEnded = true;
                GameConfig.screenState = 1;
            }
        }
        if (!finished) {
            super.handleKey(keyCode);
        }
    }

    /**
     * Runs once per transition and before state is overwritten at the end, so each case can still
     * read the old state.
     */
    private void onStateChange() {
        clearWait();
        String text;
        switch (pendingState) {
            case 10:
                showMenu(this.menuItems);
                setTimer(GameConfig.tickRate * 3);
                resumeState = 15;
                Hud.setState(GameConfig.keysOk);
                break;
            case 15:
                showTitle(texts[51], title);
                Hud.setState(GameConfig.keysOk);
                break;
            case 25:
                elapsedSeconds = 0;
                board.startLevel(hintsLeft);
                break;
            case 30:
                // Entering play requests a snapshot for the next update. startTime is reset only
                // when not resuming a loaded game, so time already spent before saving still
                // counts toward the score. Unscored play starts no countdown.
                GameConfig.saveRequested = true;
                board.running = true;
                showMessage(null);
                setWaitTimer(PuzzleScreen.SHORT_DELAY);
                if (!unscored) {
                    if (!GameConfig.hasSavedState) {
                        startTime = secondsLeft;
                    }
                    startTimer(secondsLeft);
                }
                GameConfig.hasSavedState = false;
                Hud.setState(GameConfig.keysPlay);
                break;
            case 40:
                board.running = false;
                Hud.setState(GameConfig.keysNone);
                break;
            case 45:
                // One puzzle is solved. When the counter reaches zero the stage advances with one
                // extra hint; going past stage 24 ends the run through state 47 instead of setting
                // up a board.
                numberOfPuzzlesToUnlockNextLevel--;
                if (numberOfPuzzlesToUnlockNextLevel == 0) {
                    GameConfig.stageNumber++;
                    if (GameConfig.stageNumber >= 25) {
                        GameConfig.stageNumber = 24;
                        setTimer(GameConfig.tickRate / 2);
                        resumeState = 47;
                        break;
                    }
                    numberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[GameConfig.difficulty], GameConfig.stageNumber);
                    maxNumberOfPuzzlesToUnlockNextLevel = numberOfPuzzlesToUnlockNextLevel;
                    GameUtil.log("numberOfPuzzlesToUnlockNextLevel = " + numberOfPuzzlesToUnlockNextLevel);
                    hintsLeft = board.hints.totalHints + 1;
                } else {
                    hintsLeft = board.hints.totalHints;
                    // Halfway bonus hint: with a maximum of 6 it is given when the counter reaches
                    // 3, and only past stage 4 (stage 5 on difficulty 2).
                    if (numberOfPuzzlesToUnlockNextLevel == maxNumberOfPuzzlesToUnlockNextLevel / 2
                            && (GameConfig.difficulty == 2 ? GameConfig.stageNumber > 5 : GameConfig.stageNumber > 4)) {
                        hintsLeft++;
                    }
                }
                // Time bonus: a fifth of the limit plus the board's bonus.
                long bonusTime = TIME_LIMITS[GameConfig.difficulty] * 20 / 100 + board.pieceCount * 3;
                secondsLeft += bonusTime;
                // Example on difficulty 0: 240 * 20 / 100 = 48, plus 3 per piece, so 10 pieces add
                // 78; with 200 seconds left the total of 278 is capped at 240.
                if (secondsLeft > TIME_LIMITS[GameConfig.difficulty]) {
                    secondsLeft = TIME_LIMITS[GameConfig.difficulty];
                }
                setTimer(GameConfig.tickRate / 2);
                resumeState = 25;
                break;
            case 47:
                text = texts[116];
                showTitle(texts[131], text);
                GameConfig.savedStates[0] = null;
                Hud.setState(GameConfig.keysOk);
                break;
            case 53:
                // Both time-out screens stop the countdown, mark play unscored and clear the save
                // slot; the snapshot that saveRequested triggers on this update then refills it.
                countdownRunning = false;
                unscored = true;
                GameConfig.saveRequested = true;
                finished = false;
                text = texts[103] + "\n\n" + texts[104];
                showTitle(texts[40], text);
                GameConfig.savedStates[0] = null;
                Hud.setState(GameConfig.keysYesNo);
                break;
            case 54:
                countdownRunning = false;
                unscored = true;
                GameConfig.saveRequested = true;
                finished = false;
                text = GameUtil.fillIn(texts[110], "%1", GameConfig.score + "");
                text = text + "\n\n";
                text = text + texts[109];
                // The trailing blank lines leave room below the text, where paint draws the
                // initials picker in this state.
                text = text + "\n\n\n\n\n";
                showTitle(texts[42], text);
                GameConfig.savedStates[0] = null;
                Hud.setState(GameConfig.keysOk);
                break;
            case 55:
                text = GameUtil.fillIn(texts[111] + "\n\n" + texts[112], "%1", GameConfig.score + "");
                showTitle(texts[42], text);
                GameConfig.savedStates[0] = null;
                Hud.setState(GameConfig.keysYesNo);
                break;
            default:
                break;
        }
        state = pendingState;
    }

    /**
     * Order per tick: base update, one-off entry work for a changed state, the state's own work,
     * the time-out check, the snapshot, the hand-off to a title, and the time bar frame.
     */
    public final void update() {
        super.update();
        if (state != pendingState) {
            onStateChange();
        }
        switch (state) {
            case 10:
                updateMenu();
                break;
            case 25:
                board.update();
                if (!board.animating) {
                    pendingState = 30;
                }
                break;
            case 30:
                board.update();
                // Solved once one piece remains and nothing slides. Score = limit / seconds taken
                // + 2 * stage; for example, a limit of 180, 30 seconds taken and stage 4 give 6 +
                // 8 = 14. A zero time is replaced with 10 because dividing a long by zero throws.
                if (board.piecesLeft == 1 && !board.sliding) {
                    GameConfig.pendingSound = 2;
                    stopCountdown();
                    clearWait();
                    long timeLimit = TIME_LIMITS[GameConfig.difficulty];
                    int stageBonus = GameConfig.stageNumber * 2;
                    long timeTaken;
                    if ((timeTaken = startTime - secondsLeft) == 0L) {
                        timeTaken = 10L;
                    }
                    scoreEarned = timeLimit / timeTaken + stageBonus;
                    // Larger scores count up in bigger steps, so the count-up lasts only a few
                    // ticks; a score below tickRate adds 1 per tick.
                    if (scoreEarned < GameConfig.tickRate) {
                        countStep = 1;
                    } else if (scoreEarned < GameConfig.tickRate * 2) {
                        countStep = 2;
                    } else if (scoreEarned < GameConfig.tickRate * 3) {
                        countStep = 4;
                    } else if (scoreEarned < GameConfig.tickRate * 4) {
                        countStep = 8;
                    } else {
                        countStep = 16;
                    }
                    deltaScore = scoreEarned;
                    // Unscored solves skip the count-up and go straight to the end screens.
                    if (!unscored) {
                        pendingState = 40;
                    } else {
                        int scoreCount = GameConfig.highScores[GameConfig.difficulty].length;
                        if (GameConfig.score > GameConfig.highScores[GameConfig.difficulty][scoreCount - 1]) {
                            pendingState = 54;
                        } else {
                            pendingState = 55;
                        }
                    }
                }
                break;
            case 40:
                if (scoreEarned > 0L) {
                    // The last step is trimmed so the score gains exactly scoreEarned.
                    // elapsedSeconds serves as the counter that paint shows in states 40 and 45.
                    if (scoreEarned < countStep) {
                        countStep = (int) scoreEarned;
                    }
                    scoreEarned -= countStep;
                    elapsedSeconds += countStep;
                    GameConfig.score += countStep;
                    if (scoreEarned > 0L) {
                        // The bar frame is the fraction already counted: with deltaScore 14,
                        // segmentHeight 10 and 7 points left, 10 - 70 / 14 = 5.
                        scoreBarFrame = (int) (segmentHeight - scoreEarned * segmentHeight / deltaScore);
                    } else {
                        scoreBarFrame = 0;
                    }
                } else {
                    pendingState = 45;
                    scoreBarFrame = 0;
                }
                break;
            default:
                break;
        }
        // Time-out is checked only while the countdown runs and nothing slides; the same
        // high-score test chooses between 54 and 53.
        if (countdownRunning && !board.sliding && secondsLeft <= 0L) {
            secondsLeft = 0L;
            stopCountdown();
            int scoreCount = GameConfig.highScores[GameConfig.difficulty].length;
            if (GameConfig.score > GameConfig.highScores[GameConfig.difficulty][scoreCount - 1]) {
                pendingState = 54;
            } else {
                pendingState = 53;
            }
            GameConfig.pendingSound = 1;
        }
        if (secondsLeft <= 0L) {
            secondsLeft = 0L;
        }
        // Saving after the state work means the snapshot includes any state entered on this tick.
        if (GameConfig.saveRequested) {
            GameConfig.savedStates[0] = saveState();
            GameConfig.saveRequested = false;
        }
        // A title shown by the base class hands control to screen state 1, and sets gameOnHold so
        // onEnter resumes instead of restarting.
        if (titleShown) {
            titleShown = false;
            GameConfig.gameOnHold = true;
            GameConfig.screenState = 1;
        }
        if (secondsLeft != 0L) {
            // Frames count time used: a 240-second limit with 60 left and segmentHeight 8 gives 8
            // - 2 = 6.
            timeBarFrame = (int) (segmentHeight - secondsLeft * segmentHeight / TIME_LIMITS[GameConfig.difficulty]);
        } else {
            timeBarFrame = 0;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        paintHeader(g);
        // During play only the header is drawn, unless the give-up prompt is up. States 15, 53 and
        // 55, and play with that prompt, end in paintTitle.
        switch (state) {
            case 15:
                break;
            case 30:
                if (finished) {
                    break;
                }
                return;
            case 40:
            case 45:
                // A quarter of the image width, used to place the counted value right of centre
                // and the score bar left of it.
                int x = endImage.getWidth() / 2 / 2;
                g.drawImage(endImage, GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
                GameConfig.mainBitmap.drawText(g, "=", GameConfig.centerX,
                        GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
                GameConfig.mainBitmap.drawText(g, elapsedSeconds + "", GameConfig.centerX + x, GameConfig.centerY,
                        Graphics.HCENTER | Graphics.VCENTER);
                drawScoreBar(g, x);
                return;
            case 47:
                paintTitle(g);
                GameConfig.mainBitmap.drawText(g, titleText, GameConfig.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
                menuBox.paint(g);
                return;
            case 53:
            case 55:
                break;
            case 54:
                paintTitle(g);
                GameConfig.mainBitmap.drawText(g, titleText, GameConfig.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
                menuBox.paint(g);
                initialsPicker.paint(g);
                return;
            default:
                return;
        }
        paintTitle(g);
    }
    private int scoreBarFrame;

    /**
     * Clips to one segmentWidth square and shifts the segment strip up by scoreBarFrame squares,
     * so only one frame of it shows over the background.
     */
    private void drawScoreBar(Graphics g, int n) {
        int x, y;
        x = (GameConfig.centerX - n - segmentWidth / 2);
        y = (GameConfig.centerY - segmentWidth / 2);
        g.drawImage(timeBackground, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y, segmentWidth, segmentWidth);
        if (scoreBarFrame > 0) {
            g.drawImage(timeSegments, x, y - scoreBarFrame * segmentWidth, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintHeader(Graphics g) {
        // Screens taller than 300 pixels put the labels at a twentieth of the height and show a
        // middle label; on shorter screens the time bar is moved to vertical centre.
        boolean wide = GameConfig.screenHeight > 300;
        int y, h, x1, x2, x3;
        g.drawImage(GameConfig.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        x3 = GameConfig.centerX;
        // Side columns sit a third of the way to centre, mirrored: a 240-wide screen with centerX
        // 120 gives columns at 40 and 200.
        x1 = x3 / 3;
        x2 = GameConfig.screenWidth - x1;
        y = -2;
        if (wide) {
            y = GameConfig.screenHeight / 20;
        }
        h = GameConfig.mainBitmap.lineHeight;

        GameConfig.mainBitmap.drawText(g, texts[37], x1, y, Graphics.HCENTER | Graphics.TOP);

        if (wide) {
            GameConfig.mainBitmap.drawText(g, texts[36], x3, y, Graphics.HCENTER | Graphics.TOP);
        }

        GameConfig.mainBitmap.drawText(g, texts[32], x2, y, Graphics.HCENTER | Graphics.TOP);
        y += h;

        g.setColor(0x561400);
        g.fillRect(x1 - scoreFieldWidth / 2, y, scoreFieldWidth, h);
        GameConfig.mainBitmap.drawText(g, GameConfig.score + "", x1, y, Graphics.HCENTER | Graphics.TOP);

        g.fillRect(x2 - numberFieldWidth / 2, y, numberFieldWidth, h);
        // The stage is shown counting from 1, while stageNumber counts from 0.
        GameConfig.mainBitmap.drawText(g, (GameConfig.stageNumber + 1) + "", x2, y, Graphics.HCENTER | Graphics.TOP);
        if (!wide) {
            y = GameConfig.screenHeight / 2 - timeBackground.getHeight() / 2;
        }
        g.drawImage(timeBackground, x3, y, Graphics.HCENTER | Graphics.TOP);
        g.setClip(x3 - segmentWidth / 2, y, segmentWidth, segmentWidth);
        if (secondsLeft > 0L && !unscored) {
            g.drawImage(timeSegments, x3, y - timeBarFrame * segmentWidth, Graphics.HCENTER | Graphics.TOP);
        }
        GameUtil.resetClip(g);
    }

    /**
     * The field order must match loadState exactly, and the base class data comes last. Progress
     * is saved first. On any exception this returns null, which startOrLoadGame treats as no saved
     * game.
     */
    private byte[] saveState() {
        MenuManager.instance.saveProgress();
        byte[] stateData = null;
        try {
            ByteArrayOutputStream baos;
            DataOutputStream dos;

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeShort((short) startTime);
            dos.writeByte(GameConfig.stageNumber);
            dos.writeByte(GameConfig.difficulty);
            dos.writeInt(GameConfig.score);
            dos.writeInt(elapsedSeconds);
            dos.writeByte(numberOfPuzzlesToUnlockNextLevel);
            dos.writeBoolean(unscored);

            super.save(dos);

            dos.flush();
            stateData = baos.toByteArray();
            dos.close();
        } catch (Exception e) {
            GameUtil.log("****************************Error saving GameArcade.java");
        }
        return stateData;
    }

    /**
     * Reads the fields in saveState's order. hasSavedState becomes true only on success, so
     * entering play keeps the loaded startTime; a failed read falls back to a fresh level.
     */
    private void loadState(byte stateData[]) {
        GameConfig.hasSavedState = false;
        if (stateData == null) {
            return;
        }
        try {
            ByteArrayInputStream bais;
            DataInputStream dis;
            bais = new ByteArrayInputStream(stateData);
            dis = new DataInputStream(bais);

            startTime = dis.readShort();
            GameConfig.stageNumber = dis.readByte();
            GameConfig.difficulty = dis.readByte();
            GameConfig.score = dis.readInt();
            elapsedSeconds = dis.readInt();
            numberOfPuzzlesToUnlockNextLevel = dis.readByte();
            unscored = dis.readBoolean();

            super.load(dis);

            dis.close();
            GameUtil.log("Start Time: " + startTime);
            GameUtil.log("Time Left: " + secondsLeft);
            GameUtil.log("Time taken so far..." + (startTime - secondsLeft));
            GameConfig.hasSavedState = true;
        } catch (Exception e) {
            GameUtil.log("****************************Error loading GameArcade.java");
            startNewLevel();
        }
    }
}
