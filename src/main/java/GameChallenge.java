/*
 * Runs the timed challenge mode, where each level means clearing a fixed number of furball boards
 * before a time limit set by difficulty and level. Key input and board progress only set
 * pendingState; update() sees that it differs from state and calls showState(), which runs the
 * entry actions for that state and then makes it current. A level goes from the intro (15) through
 * board setup (25), play (30), praise (35) and the next-board step (45), ending at the results
 * screen (47), or at the timeout screen (53) and end screen (55). Whenever saveRequested is set,
 * update() writes level, difficulty, score, elapsed time, board count and the unscored flag into
 * GameConfig.savedStates[2]. On entry that slot is read back, unless the game is on hold.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class GameChallenge extends PuzzleScreen {

    /**
     * Read from texts once, at construction, and shown above the level intro only on screens 300
     * pixels or taller.
     */
    String introText = texts[82];
    // seconds still to be counted into the bonus at the end of a level
    private long secondsToCount;
    // time limits in seconds for all levels and difficulties
    public static int[][] timeLimits = {
        {//easy
            45 * 2, 75 * 2, 90 * 2, 105 * 2, 165 * 2, 195 * 2, 240 * 2, 360 * 2, 420 * 2, 540 * 2,
            630 * 2, 780 * 2, 930 * 2, 1260 * 2, 1470 * 2, 1710 * 2, 2010 * 2, 2370 * 2, 2760 * 2, 3240 * 2, 3780 * 2,
            4440 * 2, 5190 * 2, 6060 * 2, 7110 * 2
        },
        {
            // medium
            15 * 2, 25 * 2, 30 * 2, 40 * 2, 55 * 2, 70 * 2, 85 * 2, 120 * 2, 150 * 2, 180 * 2,
            225 * 2, 270 * 2, 300 * 2, 420 * 2, 480 * 2, 570 * 2, 690 * 2, 780 * 2, 930 * 2, 1080 * 2, 1290 * 2,
            1500 * 2, 1740 * 2, 2040 * 2, 2400 * 2
        },
        {
            // difficult
            10 * 2, 15 * 2, 20 * 2, 25 * 2, 35 * 2, 40 * 2, 50 * 2, 70 * 2, 85 * 2, 105 * 2,
            120 * 2, 150 * 2, 180 * 2, 240 * 2, 270 * 2, 330 * 2, 390 * 2, 450 * 2, 510 * 2,
            600 * 2, 720 * 2, 840 * 2, 990 * 2, 1140 * 2, 1350 * 2
        }
    };
    /**
     * Hints passed to board.startLevel for each board. After every cleared board it is refreshed
     * from board.hints.totalHints, so hints left on one board carry into the next board of the
     * same level.
     */
    private int numHints;
    /**
     * Boards to clear per level, indexed by levelIndex. handleKey keeps levelIndex at 24 or below,
     * so only the first 25 entries are reached that way.
     */
    private int[] levelFurballs = {
        3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6,
        7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7
    };
    /**
     * Boards still to clear in the current level. State 45 decrements it, and when it reaches 0
     * the level is won and its results screen follows.
     */
    private int furballCount;
    /**
     * One tip per level, indexed by levelIndex, shown at the bottom of the level intro.
     */
    private String[] levelTips;
    /**
     * Set only when the player advances past the last level, so state 55 shows the completion
     * title instead of the plain end screen.
     */
    private boolean finalLevel;
    // if short screen, skip intro
    private boolean shortScreen;

    public GameChallenge(GameCanvas parent) {
        super(parent);

        int[] base = {0, 2, 5};
        int[] remainder = {1, 1, 2};
        levelTips = new String[]{texts[133], texts[134], texts[135], texts[136], texts[137], texts[138], texts[139],
                texts[140], texts[141], texts[142], texts[143], texts[144], texts[145], texts[146],
                texts[147], texts[148], texts[149], texts[150], texts[151], texts[152], texts[153], texts[154],
                texts[155], texts[156], texts[157]};

        // Any mode other than 0 sends a cleared board to the praise state 35 instead of the
        // time-bonus count in state 40.
        mode = 2;
        // Screens shorter than 300 pixels leave introText out of the level intro so the remaining
        // lines fit.
        shortScreen = (GameConfig.screenHeight < 300);
    }

    /**
     * gameOnHold is set when a title screen handed control away, so returning keeps the current
     * state instead of restarting or reloading the level.
     */
    public final void onEnter() {
        super.onEnter();
        if (!GameConfig.gameOnHold) {
            startOrLoadGame();
        }
        Hud.setBarVisible(true);
    }

    // starts the level, either from a saved game or from scratch
    private void startOrLoadGame() {
        // if a game has been saved, resume
        if (GameConfig.savedStates[2] == null) {
            // With no saved slot the level starts fresh at the intro; otherwise loadState restores
            // it, and it falls back to resetLevel if reading fails.
            resetLevel();
        } else {
            loadState(GameConfig.savedStates[2]);
        }
    }

    /**
     * Starts the current level from scratch: hints, time, board count and score are reset,
     * unscored is cleared, and the intro (15) is queued. It serves a new game, a retry from the
     * end screen and a failed load.
     */
    private void resetLevel() {
        numHints = hintsForLevel(GameConfig.levelIndex);
        secondsLeft = levelTime();
        furballCount = levelFurballs[GameConfig.levelIndex];
        GameConfig.score = 0;

        PuzzleScreen.unscored = false;
        pendingState = 15;

        finalLevel = false;
    }

    // number of hints for a level, depending on the difficulty
    private static int hintsForLevel(int level) {
        int hints = 1;
        if (GameConfig.difficulty == 0) {
            hints = 3;
        }
        if (GameConfig.difficulty == 2 ? level > 7 : level > 6) {
            hints++;
        }
        return hints;
    }

    // time limit of the current level plus one minute
    private static int levelTime() {
        // For example, easy at level index 0 gives 45 * 2 + 60 = 150 seconds.
        return timeLimits[GameConfig.difficulty][GameConfig.levelIndex] + 60;
    }

    public final void handleKey(int command) {
        // While a piece is sliding, every key goes to the board alone, so no state change can cut
        // into the move.
        if (board.sliding) {
            board.handleKey(command);
            return;
        }
        String text = "";

        if (state == 30) {
            if (command == 29) {
                // With one or fewer pieces left the board already counts as cleared (see update),
                // so the request is dropped and logged.
                if (board.piecesLeft <= 1) {
                    GameUtil.log("avoiding bug: number of furballs remaining = " + board.piecesLeft);
                    return;
                }
                // ask for confirmation before giving up the level
                if (board.hints.hintEnabled && !PuzzleScreen.unscored && !board.hints.canShowHint()) {
                    finished = true;
                    text += texts[92] + "\n\n";
                    text += texts[93];
                    showTitle(texts[91], text);
                    showMessage(null);
                    setWaitTimer(PuzzleScreen.SHORT_DELAY);
                    Hud.setState(GameConfig.keysYesNo);
                }
            } else {
                // While the dialog is open, 53 accepts: the level becomes unscored, play resumes,
                // a save is requested, and the held command 29 goes to the board. 54 only closes
                // the dialog.
                if (finished) {
                    if (command == 53) {
                        PuzzleScreen.unscored = true;
                        resumeGame();
                        GameConfig.saveRequested = true;
                        finished = false;
                        board.handleKey(29);
                    } else {
                        if (command == 54) {
                            finished = false;
                        }
                    }
                }
            }
        }
        // On the timeout screen, confirming resumes play in state 30. The level was marked
        // unscored on entry to state 53, so play continues without a countdown. 54 goes to the end
        // screen.
        if (state == 53) {
            if (command == 53 || command == 5) {
                pendingState = 30;
            } else {
                if (command == 54) {
                    pendingState = 55;
                }
            }
        } else {
            // On the end screen, confirming restarts the level and goes straight to board setup,
            // skipping the intro. 54 clears gameOnHold and switches screenState to 1.
            if (state == 55) {
                if (command == 53 || command == 5) {
                    resetLevel();
                    pendingState = 25;
                } else {
                    if (command == 54) {
                        pendingState = 55;
                        GameConfig.gameOnHold = false;
                        GameConfig.screenState = 1;
                    }
                }
            } else {
                // Leaving the results screen advances the level. Moving past index 24 pins it at
                // 24 and ends the run.
                if (state == 47 && (command == 12 || command == 6 || command == 5)) {
                    GameConfig.levelIndex++;
                    if (GameConfig.levelIndex >= 25) {
                        GameConfig.levelIndex = 24;
                        finalLevel = true;
                        pendingState = 55;
                    } else {
                        // Only the per-level values are recomputed here; unlike resetLevel, the
                        // score is kept.
                        numHints = hintsForLevel(GameConfig.levelIndex);
                        furballCount = levelFurballs[GameConfig.levelIndex];
                        secondsLeft = levelTime();
                        pendingState = 15;
                    }
                }
            }
        }
        // While the confirmation dialog is open (finished), keys are not forwarded to the base
        // screen.
        if (!finished) {
            super.handleKey(command);
        }
    }

    /**
     * Runs the entry actions for pendingState and then commits it as state. Because update calls
     * this only when the two differ, each entry action runs once per transition.
     */
    private void showState() {
        clearWait();
        String text;

        switch (pendingState) {
            case 15:
                // A stored best time below 1000 counts as a recorded one, and only then is the
                // best-time line shown.
                boolean setBest = (GameConfig.bestTimes[GameConfig.levelIndex] < 1000);
                text = "";
                if (!shortScreen) {
                    text += introText + "\n\n";
                }
                text += GameUtil.replaceAll(texts[118], "%1", furballCount + "") + "\n";
                text += GameUtil.replaceAll(texts[119], "%1", secondsLeft + "s") + "\n";
                if (setBest) {
                    text += GameUtil.replaceAll(texts[120], "%1", GameConfig.bestTimes[GameConfig.levelIndex] + "s");
                    text += "\n\n";
                } else {
                    text += "\n";
                }
                text += texts[132].toUpperCase() + "\n";
                text += levelTips[GameConfig.levelIndex] + "\n";
                showTitle(texts[32] + " " + (GameConfig.levelIndex + 1), text);
                Hud.setState(GameConfig.keysOk);

                break;
            case 25:
                board.startLevel(numHints);
                break;
            case 30:
                // Each start of play requests a save. The countdown starts only for a scored
                // level, so a level continued after a timeout plays untimed.
                GameConfig.saveRequested = true;
                board.running = true;
                showMessage(null);
                setWaitTimer(PuzzleScreen.SHORT_DELAY);
                if (!PuzzleScreen.unscored) {
                    startTimer(secondsLeft);
                }
                GameConfig.hasSavedState = false;
                Hud.setState(GameConfig.keysPlay);
                break;
            case 35:
                // Picks a random praise line and stops the board, then sets a timer of two ticks
                // with resumeState 45.
                praiseIndex = GameUtil.nextInt(praiseTexts.length);
                board.running = false;
                setTimer(GameConfig.tickRate * 2);
                resumeState = 45;
                Hud.setState(GameConfig.keysNone);
                break;
            case 40:
                Hud.setState(GameConfig.keysNone);
                break;
            case 45:
                // For example, in a 3-board level the third cleared board takes furballCount to 0,
                // so resumeState becomes 47 with a 2-tick timer. Otherwise the next board is set
                // up after half a tick.
                furballCount--;
                if (furballCount > 0) {
                    setTimer(GameConfig.tickRate / 2);
                    resumeState = 25;
                } else {
                    setTimer(2);
                    resumeState = 47;
                }
                numHints = board.hints.totalHints;

                break;
            case 47:
                // Clearing a level unlocks the next one for the current difficulty only.
                if (GameConfig.levelIndex + 1 < 25) {
                    MenuManager.challengeUnlocked[GameConfig.difficulty][GameConfig.levelIndex + 1] = 1;
                }
                text = "";
                long best = GameConfig.bestTimes[GameConfig.levelIndex];
                // Time used is the limit minus the seconds left. For example, 150 - 40 = 110
                // seconds, which replaces the stored best if it is lower.
                long time = levelTime() - secondsLeft;
                if (time < best) {
                    text += texts[117] + "\n\n";
                    best = time;
                    GameConfig.bestTimes[GameConfig.levelIndex] = (int) time;
                }
                text += GameUtil.replaceAll(texts[119], "%1", levelTime() + "s") + "\n";
                text += GameUtil.replaceAll(texts[121], "%1", time + "s") + "\n";
                text += GameUtil.replaceAll(texts[120], "%1", best + "s") + "\n\n";

                // The next-level prompt is left off on the last level.
                if (GameConfig.levelIndex < 24) {
                    text += texts[124];
                }
                showTitle(texts[129], text);
                Hud.setState(GameConfig.keysOk);
                break;
            case 53:
                // On timeout the countdown stops and the level becomes unscored. solved is the
                // number of boards cleared so far: for example, 5 boards with 2 left gives 3 of 5.
                countdownRunning = false;

                PuzzleScreen.unscored = true;
                GameConfig.saveRequested = true;
                finished = false;
                int total = levelFurballs[GameConfig.levelIndex];
                int solved = total - furballCount;

                text = GameUtil.replaceAll(texts[102], "%1", solved + "");
                text = GameUtil.replaceAll(text, "%2", total + "");
                text += "\n\n" + texts[104];
                showTitle(texts[41], text);
                Hud.setState(GameConfig.keysYesNo);
                break;
            case 55:
                if (finalLevel) {
                    text = texts[116] + "\n-";
                    text += texts[113];
                    showTitle(texts[131], text);
                } else {
                    text = texts[113];
                    showTitle(texts[42], text);
                }
                // Clearing the saved slot means the next entry into this screen starts a fresh
                // level.
                GameConfig.savedStates[2] = null;
                Hud.setState(GameConfig.keysYesNo);

                break;
            default:
                break;
        }
        state = pendingState;
    }

    public final void update() {
        super.update();

        // At most one pending transition is applied per update call.
        if (state != pendingState) {
            showState();
        }
        switch (state) {
            case 10:
                updateMenu();
                break;
            case 25:
                board.update();
                // start playing when the board is ready
                if (!board.animating) {
                    pendingState = 30;
                }
                break;
            case 30:
                // the actual game
                board.update();
                // A board counts as cleared when one piece remains and no slide is in progress.
                if (board.piecesLeft != 1 || board.sliding) {
                    break;
                }

                GameConfig.pendingSound = 2;
                stopCountdown();
                clearWait();

                // An odd remainder is rounded up to even because state 40 counts in steps of 2.
                // For example, 37 becomes 38, which takes 19 updates.
                if ((secondsLeft % 2) != 0) {
                    secondsToCount = secondsLeft + 1;
                } else {
                    secondsToCount = secondsLeft;
                }
                // A cleared board on an unscored level skips the praise and bonus steps and goes
                // straight to the end screen.
                if (!PuzzleScreen.unscored) {
                    if (mode == 0) {
                        pendingState = 40;
                    } else {
                        pendingState = 35;
                    }
                } else {
                    pendingState = 55;
                }
                break;
            case 40:
                // count the remaining time into the bonus
                if (secondsToCount > 0) {
                    secondsToCount -= 2;
                    elapsedSeconds += 2;
                    GameConfig.score += 2;
                } else {
                    pendingState = 45;
                }
                break;
            default:
                break;
        }
        // The timeout waits for a slide to finish, so a move that clears the board cannot be cut
        // off halfway.
        if (countdownRunning && !board.sliding && secondsLeft <= 0) {
            secondsLeft = 0;
            stopCountdown();
            pendingState = 53;
            GameConfig.pendingSound = 1;
        }
        if (secondsLeft <= 0) {
            secondsLeft = 0;
        }
        // if required, save the state
        if (GameConfig.saveRequested) {
            GameConfig.savedStates[2] = saveState();
            GameConfig.saveRequested = false;
        }
        // Once a title has been shown, control passes to screenState 1 with gameOnHold set, so
        // onEnter later resumes instead of reloading.
        if (titleShown) {
            titleShown = false;
            GameConfig.gameOnHold = true;
            GameConfig.screenState = 1;
        }

        // segment of the timer image to show
        timeBarFrame = (secondsLeft != 0) ? (int) (segmentHeight - (secondsLeft * segmentHeight / levelTime())) : 0;
    }

    /**
     * The header is always drawn. The title overlay follows for states 15, 53 and 55, and for 30
     * only while the confirmation dialog is open. State 35 draws the praise text, and state 47
     * also draws the title text and menu box.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        paintHeader(g);
        switch (state) {
            case 15:
                break;
            case 30:
                if (finished) {
                    break;
                }
                return;
            case 35:
                font.drawText(g, praiseTexts[praiseIndex], GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
                return;
            case 40:
                return;
            case 47:
                paintTitle(g);
                GameConfig.mainBitmap.drawText(g, titleText, GameConfig.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
                menuBox.paint(g);
                return;
            case 53:
            case 55:
                break;
            default:
                return;
        }
        paintTitle(g);
    }

    private void paintHeader(Graphics graphics) {
        boolean large = GameConfig.screenHeight > 300;
        graphics.drawImage(GameConfig.headerImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // furball counter, level indicator and timer
        int timerX = GameConfig.centerX;
        // The board counter sits at a third of the centre x, and the level number mirrors it from
        // the right edge.
        int furballX = timerX / 3;
        int levelX = GameConfig.screenWidth - furballX;
        // Screens taller than 300 pixels get a header offset of a twentieth of the height and the
        // timer label. Smaller screens draw the labels at -2.
        int headerY = (!large) ? -2 : GameConfig.screenHeight / 20;
        int fontHeight = GameConfig.mainBitmap.lineHeight;
        // Screens narrower than 200 pixels use a different text for the board-counter label.
        if (GameConfig.screenWidth < 200) {
            GameConfig.mainBitmap.drawText(graphics, texts[39], furballX, headerY, Graphics.HCENTER | Graphics.TOP);
        } else {
            GameConfig.mainBitmap.drawText(graphics, texts[38], furballX, headerY, Graphics.HCENTER | Graphics.TOP);
        }
        if (large) {
            GameConfig.mainBitmap.drawText(graphics, texts[36], timerX, headerY, Graphics.HCENTER | Graphics.TOP);
        }
        GameConfig.mainBitmap.drawText(graphics, texts[32], levelX, headerY, Graphics.HCENTER | Graphics.TOP);
        headerY += fontHeight;
        int rectY = headerY;
        int rectHeight = fontHeight;
        int rectWidth = numberFieldWidth;
        graphics.setColor(0x561400);
        graphics.fillRect(furballX - rectWidth / 2, rectY, rectWidth, rectHeight);
        GameConfig.mainBitmap.drawText(graphics, furballCount + "", furballX, rectY, Graphics.HCENTER | Graphics.TOP);
        graphics.fillRect(levelX - rectWidth / 2, rectY, rectWidth, rectHeight);
        GameConfig.mainBitmap.drawText(graphics, (GameConfig.levelIndex + 1) + "", levelX, rectY, Graphics.HCENTER | Graphics.TOP);

        // On small screens the timer image is centred vertically instead of sitting under the
        // counters.
        if (!large) {
            headerY = GameConfig.screenHeight / 2 - timeBackground.getHeight() / 2;
        }
        graphics.drawImage(timeBackground, timerX, headerY, Graphics.HCENTER | Graphics.TOP);
        // The clip is one segment square. timeSegments is shifted up by timeBarFrame segments so
        // only that frame shows, and the image is skipped once time runs out or the level is
        // unscored.
        graphics.setClip(timerX - segmentWidth / 2, headerY, segmentWidth, segmentWidth);
        if (secondsLeft > 0 && !PuzzleScreen.unscored) {
            graphics.drawImage(timeSegments, timerX, headerY - timeBarFrame * segmentWidth, Graphics.HCENTER | Graphics.TOP);
        }
        GameUtil.resetClip(graphics);
    }

    /**
     * Saves menu progress first, then writes the fields in the exact order loadState reads them;
     * changing one side means changing the other. It returns null if writing fails.
     */
    private byte[] saveState() {
        MenuManager.instance.saveProgress();
        byte[] ba = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            // basic data
            dos.writeByte(GameConfig.levelIndex);
            dos.writeByte(GameConfig.difficulty);
            dos.writeInt(GameConfig.score);
            // time in this game
            dos.writeInt(elapsedSeconds);
            // furball counter
            dos.writeByte(furballCount);
            dos.writeBoolean(PuzzleScreen.unscored);
            super.save(dos);
            dos.flush();
            ba = bao.toByteArray();
            // finish
            dos.close();
        } catch (Exception e) {
            GameUtil.log("****************************Error saving GameChallenge.java");
        }

        return ba;
    }

    /**
     * hasSavedState becomes true only after every field and the base screen data have been read.
     * Any exception logs the error and restarts the level from scratch.
     */
    private void loadState(byte[] state) {
        GameConfig.hasSavedState = false;
        if (state == null) {
            return;
        }
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(state);
            DataInputStream dis = new DataInputStream(bin);
            GameConfig.levelIndex = dis.readByte();
            GameConfig.difficulty = dis.readByte();
            GameConfig.score = dis.readInt();
            elapsedSeconds = dis.readInt();
            furballCount = dis.readByte();
            PuzzleScreen.unscored = dis.readBoolean();
            super.load(dis);
            dis.close();
            GameConfig.hasSavedState = true;
        } catch (Exception e) {
            GameUtil.log("****************************Error loading GameChallenge.java");
            resetLevel();
        }
    }
}
