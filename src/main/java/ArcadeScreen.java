import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class ArcadeScreen extends PuzzleScreen {

    private int[] TIME_LIMITS;
    private int[] PUZZLES_PER_LEVEL;
    private int[] LEVEL_START;
    private long startTime;
    private int puzzleLimit;
    private int numberOfPuzzlesToUnlockNextLevel;
    private int maxNumberOfPuzzlesToUnlockNextLevel;
    private LetterPicker top5Menu;
    private long scoreEarned;
    private int powerUpRate;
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
        PUZZLES_PER_LEVEL = new int[]{4, 3, 2};
        mode = 0;
        top5Menu = new LetterPicker();
    }

    public final void onEnter() {
        super.onEnter();
        if (!Globals.resume) {
            initHitRects();
        }
        Hud.setSuspended(true);
    }

    private void initHitRects() {
        if (Globals.savedStates[0] == null) {
            startNewLevel();
        } else {
            loadState(Globals.savedStates[0]);
        }
        maxNumberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[Globals.difficulty], Globals.stage);
    }

    private void startNewLevel() {
        int level = Globals.difficulty;
        puzzleLimit = PUZZLES_PER_LEVEL[Globals.difficulty];
        Globals.stage = LEVEL_START[level];
        timeLeft = TIME_LIMITS[level];
        startTime = timeLeft;
        numberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[Globals.difficulty], Globals.stage);
        Globals.score = 0;
        elapsedSeconds = 0;
        soundOn = false;
        if (!Globals.showHelp) {
            pendingState = 15;
        } else {
            pendingState = 10;
        }
    }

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
        if (board.sliding) {
            board.handleKey(keyCode);
            return;
        }
        if (finished) {
            if (keyCode == 53) {
                soundOn = true;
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
                if (board.moves <= 1) {
                    GameUtil.log("avoiding bug: number of furballs remaining = " + board.moves);
                    return;
                }
                if (!board.hints.hintEnabled) {
                    GameUtil.log("1");
                } else if (soundOn) {
                    GameUtil.log("2");
                } else if (!board.hints.canShowHint()) {
                    GameUtil.log("number of furballs remaining = " + board.moves);
                    finished = true;
                    message = message + texts[92] + "\n\n";
                    message = message + texts[93];
                    showTitle(texts[91], message);
                    showMessage(null);
                    setWaitTimer(PuzzleScreen.SHORT_DELAY);
                    Hud.setState(Globals.keysYesNo);
                    GameUtil.log("3");
                }
            }
        } else if (state == 53) {
            if (keyCode == 53 || keyCode == 5) {
                pendingState = 30;
            } else if (keyCode == 54) {
                pendingState = 55;
            }
        } else if (state == 55) {
            if (keyCode == 53 || keyCode == 5) {
                startNewLevel();
                pendingState = 25;
            } else if (keyCode == 54) {
                pendingState = 55;
                Globals.resume = false;
                Globals.arcadeEnded = true;
                Globals.screen = 1;
            }
        } else if (state == 54) {
            if (keyCode == 12 || keyCode == 6) {
                Globals.savedStates[0] = null;
                Globals.resume = false;
                Globals.arcadeEnded = true;
                Globals.screen = 1;
            } else {
                top5Menu.onKey(keyCode);
            }
        } else if (state == 47 && (keyCode == 12 || keyCode == 6 || keyCode == 5)) {
            int scoreCount = Globals.highScores[Globals.difficulty].length;
            if (Globals.score > Globals.highScores[Globals.difficulty][scoreCount - 1]) {
                pendingState = 54;
            } else {
                Globals.savedStates[0] = null;
                pendingState = 55;
                Globals.resume = false;
                Globals.arcadeEnded = true;
                Globals.screen = 1;
            }
        }
        if (!finished) {
            super.handleKey(keyCode);
        }
    }

    private void onStateChange() {
        clearWait();
        String text;
        switch (pendingState) {
            case 10:
                showPages(this.menuItems);
                setTimer(Globals.fps * 3);
                resumeState = 15;
                Hud.setState(Globals.keysOk);
                break;
            case 15:
                showTitle(texts[51], title);
                Hud.setState(Globals.keysOk);
                break;
            case 25:
                elapsedSeconds = 0;
                board.startLevel(puzzleLimit);
                break;
            case 30:
                Globals.saveRequested = true;
                board.inputEnabled = true;
                showMessage(null);
                setWaitTimer(PuzzleScreen.SHORT_DELAY);
                if (!soundOn) {
                    if (!Globals.stateLoaded) {
                        startTime = timeLeft;
                    }
                    startCountdown(timeLeft);
                }
                Globals.stateLoaded = false;
                Hud.setState(Globals.keysPlay);
                break;
            case 40:
                board.inputEnabled = false;
                Hud.setState(Globals.keysNone);
                break;
            case 45:
                numberOfPuzzlesToUnlockNextLevel--;
                if (numberOfPuzzlesToUnlockNextLevel == 0) {
                    Globals.stage++;
                    if (Globals.stage >= 25) {
                        Globals.stage = 24;
                        setTimer(Globals.fps / 2);
                        resumeState = 47;
                        break;
                    }
                    numberOfPuzzlesToUnlockNextLevel = countPuzzlesToUnlock(LEVEL_START[Globals.difficulty], Globals.stage);
                    GameUtil.log("numberOfPuzzlesToUnlockNextLevel = " + numberOfPuzzlesToUnlockNextLevel);
                    puzzleLimit = board.hints.count + 1;
                } else {
                    puzzleLimit = board.hints.count;
                    if (numberOfPuzzlesToUnlockNextLevel == maxNumberOfPuzzlesToUnlockNextLevel / 2
                            && (Globals.difficulty == 2 ? Globals.stage > 5 : Globals.stage > 4)) {
                        puzzleLimit++;
                    }
                }
                // Time bonus: a fifth of the limit plus the board's bonus.
                long bonusTime = (long) (TIME_LIMITS[Globals.difficulty] * 20 / 100) + board.bonus * 3;
                timeLeft += bonusTime;
                if (timeLeft > TIME_LIMITS[Globals.difficulty]) {
                    timeLeft = TIME_LIMITS[Globals.difficulty];
                }
                setTimer(Globals.fps / 2);
                resumeState = 25;
                break;
            case 47:
                text = texts[116];
                showTitle(texts[131], text);
                Globals.savedStates[0] = null;
                Hud.setState(Globals.keysOk);
                break;
            case 53:
                countdownRunning = false;
                soundOn = true;
                Globals.saveRequested = true;
                finished = false;
                text = texts[103] + "\n\n" + texts[104];
                showTitle(texts[40], text);
                Globals.savedStates[0] = null;
                Hud.setState(Globals.keysYesNo);
                break;
            case 54:
                countdownRunning = false;
                soundOn = true;
                Globals.saveRequested = true;
                finished = false;
                text = GameUtil.joinWithSeparator(texts[110], "%1", Globals.score + "");
                text = text + "\n\n";
                text = text + texts[109];
                text = text + "\n\n\n\n\n";
                showTitle(texts[42], text);
                Globals.savedStates[0] = null;
                Hud.setState(Globals.keysOk);
                break;
            case 55:
                text = GameUtil.joinWithSeparator(texts[111] + "\n\n" + texts[112], "%1", Globals.score + "");
                showTitle(texts[42], text);
                Globals.savedStates[0] = null;
                Hud.setState(Globals.keysYesNo);
                break;
            default:
                break;
        }
        state = pendingState;
    }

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
                if (board.moves == 1 && !board.sliding) {
                    Globals.endReason = 2;
                    stopCountdown();
                    clearWait();
                    long timeLimit = TIME_LIMITS[Globals.difficulty];
                    int stageBonus = Globals.stage * 2;
                    long timeTaken;
                    if ((timeTaken = startTime - timeLeft) == 0L) {
                        timeTaken = 10L;
                    }
                    scoreEarned = timeLimit / timeTaken + stageBonus;
                    if (scoreEarned < Globals.fps) {
                        powerUpRate = 1;
                    } else if (scoreEarned < Globals.fps * 2) {
                        powerUpRate = 2;
                    } else if (scoreEarned < Globals.fps * 3) {
                        powerUpRate = 4;
                    } else if (scoreEarned < Globals.fps * 4) {
                        powerUpRate = 8;
                    } else {
                        powerUpRate = 16;
                    }
                    deltaScore = scoreEarned;
                    if (!soundOn) {
                        pendingState = 40;
                    } else {
                        int scoreCount = Globals.highScores[Globals.difficulty].length;
                        if (Globals.score > Globals.highScores[Globals.difficulty][scoreCount - 1]) {
                            pendingState = 54;
                        } else {
                            pendingState = 55;
                        }
                    }
                }
                break;
            case 40:
                if (scoreEarned > 0L) {
                    scoreEarned -= (long) powerUpRate;
                    elapsedSeconds += powerUpRate;
                    Globals.score += powerUpRate;
                    if (scoreEarned > 0L) {
                        stackHeight = (int) (segmentHeight - scoreEarned * segmentHeight / deltaScore);
                    } else {
                        stackHeight = 0;
                    }
                } else {
                    pendingState = 45;
                    stackHeight = 0;
                }
                break;
            default:
                break;
        }
        if (countdownRunning && !board.sliding && timeLeft <= 0L) {
            timeLeft = 0L;
            stopCountdown();
            int scoreCount = Globals.highScores[Globals.difficulty].length;
            if (Globals.score > Globals.highScores[Globals.difficulty][scoreCount - 1]) {
                pendingState = 54;
            } else {
                pendingState = 53;
            }
            Globals.endReason = 1;
        }
        if (timeLeft <= 0L) {
            timeLeft = 0L;
        }
        if (Globals.saveRequested) {
            Globals.savedStates[0] = saveState();
            Globals.saveRequested = false;
        }
        if (titleShown) {
            titleShown = false;
            Globals.resume = true;
            Globals.screen = 1;
        }
        if (timeLeft != 0L) {
            scoreDisplay = (int) (segmentHeight - timeLeft * segmentHeight / TIME_LIMITS[Globals.difficulty]);
        } else {
            scoreDisplay = 0;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        paintHints(g);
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
                int x = endImage.getWidth() / 2 / 2;
                g.drawImage(endImage, Globals.centerX, Globals.centerY, Graphics.HCENTER | Graphics.VCENTER);
                Globals.numberFont.drawText(g, "=", Globals.centerX,
                        Globals.centerY, Graphics.HCENTER | Graphics.VCENTER);
                Globals.numberFont.drawText(g, elapsedSeconds + "", Globals.centerX + x, Globals.centerY,
                        Graphics.HCENTER | Graphics.VCENTER);
                drawFurballs(g, x);
                return;
            case 47:
                paintTime(g);
                Globals.titleFont.drawText(g, titleText, Globals.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
                menuBox.paint(g);
                return;
            case 53:
            case 55:
                break;
            case 54:
                paintTime(g);
                Globals.titleFont.drawText(g, titleText, Globals.centerX, titleY, Graphics.HCENTER | Graphics.TOP);
                menuBox.paint(g);
                top5Menu.paint(g);
                return;
            default:
                return;
        }
        paintTime(g);
    }
    private int stackHeight;

    private void drawFurballs(Graphics g, int n) {
        int x, y;
        x = (Globals.centerX - n - segmentWidth / 2);
        y = (Globals.centerY - segmentWidth / 2);
        g.drawImage(timeBackground, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, y, segmentWidth, segmentWidth);
        if (stackHeight > 0) {
            g.drawImage(timeSegments, x, y - stackHeight * segmentWidth, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintHints(Graphics g) {
        boolean wide = Globals.screenHeight > 300;
        int y, h, x1, x2, x3;
        g.drawImage(Globals.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        x3 = Globals.centerX;
        x1 = x3 / 3;
        x2 = Globals.displayWidth - x1;
        y = -2;
        if (wide) {
            y = Globals.displayHeight / 20;
        }
        h = Globals.menuFont.lineHeight;

        Globals.menuFont.drawText(g, texts[37], x1, y, Graphics.HCENTER | Graphics.TOP);

        if (wide) {
            Globals.menuFont.drawText(g, texts[36], x3, y, Graphics.HCENTER | Graphics.TOP);
        }

        Globals.menuFont.drawText(g, texts[32], x2, y, Graphics.HCENTER | Graphics.TOP);
        y += h;

        g.setColor(0x561400);
        g.fillRect(x1 - hourCode / 2, y, hourCode, h);
        Globals.numberFont.drawText(g, Globals.score + "", x1, y, Graphics.HCENTER | Graphics.TOP);

        g.fillRect(x2 - minuteCode / 2, y, minuteCode, h);
        Globals.numberFont.drawText(g, (Globals.stage + 1) + "", x2, y, Graphics.HCENTER | Graphics.TOP);
        if (!wide) {
            y = Globals.displayHeight / 2 - timeBackground.getHeight() / 2;
        }
        g.drawImage(timeBackground, x3, y, Graphics.HCENTER | Graphics.TOP);
        g.setClip(x3 - segmentWidth / 2, y, segmentWidth, segmentWidth);
        if (timeLeft > 0L && !soundOn) {
            g.drawImage(timeSegments, x3, y - scoreDisplay * segmentWidth, Graphics.HCENTER | Graphics.TOP);
        }
        GameUtil.resetClip(g);
    }

    private byte[] saveState() {
        MenuManager.instance.loadImages();
        byte[] stateData = null;
        try {
            ByteArrayOutputStream baos;
            DataOutputStream dos;

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            dos.writeShort((short) startTime);
            dos.writeByte(Globals.stage);
            dos.writeByte(Globals.difficulty);
            dos.writeInt(Globals.score);
            dos.writeInt(elapsedSeconds);
            dos.writeByte(numberOfPuzzlesToUnlockNextLevel);
            dos.writeBoolean(soundOn);

            super.save(dos);

            dos.flush();
            stateData = baos.toByteArray();
            dos.close();
        } catch (Exception e) {
            GameUtil.log("****************************Error saving GameArcade.java");
        }
        return stateData;
    }

    private void loadState(byte stateData[]) {
        Globals.stateLoaded = false;
        if (stateData == null) {
            return;
        }
        try {
            ByteArrayInputStream bais;
            DataInputStream dis;
            bais = new ByteArrayInputStream(stateData);
            dis = new DataInputStream(bais);

            startTime = dis.readShort();
            Globals.stage = dis.readByte();
            Globals.difficulty = dis.readByte();
            Globals.score = dis.readInt();
            elapsedSeconds = dis.readInt();
            numberOfPuzzlesToUnlockNextLevel = dis.readByte();
            soundOn = dis.readBoolean();

            super.load(dis);

            dis.close();
            GameUtil.log("Start Time: " + startTime);
            GameUtil.log("Time Left: " + timeLeft);
            GameUtil.log("Time taken so far..." + (startTime - timeLeft));
            Globals.stateLoaded = true;
        } catch (Exception e) {
            GameUtil.log("****************************Error loading GameArcade.java");
            startNewLevel();
        }
    }
}
