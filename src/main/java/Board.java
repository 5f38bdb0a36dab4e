import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Board implements GameScreen {
    public int moves;
    public boolean running = false;
    protected boolean blocked;
    protected boolean stuck;
    private boolean initialised = false;
    protected PuzzleHints hints;
    protected int cursorRow;
    protected int cursorCol;
    private int pulseTimer;
    private int selCol;
    private byte selPiece;
    protected int pieceCount;
    private Piece[] pieces;
    private byte[][] grid;
    protected boolean animating;
    private int animIndex;
    private int animTimer;
    private int[] drawOrder;
    private final static byte EMPTY = -1; // 0xFF
    private byte[][][] history;
    protected int historySize;
    private int[] rowFlags;
    private int[] colFlags;
    private int extraData;

    protected int originX;
    protected int originY;
    protected int levelIndex;
    private int levelId;
    private int dirX;
    private int dirY;
    protected boolean selecting;
    protected boolean sliding;
    private boolean hintPending;
    private int hintDir;
    private int hintRow;
    private int hintCol;
    private int slideSpeed;
    private Image arrowRightImage;
    private Image arrowUpImage;
    private Image wrongMoveImage;
    private Image selectorImage;
    private int selectorHalf;
    private int selRow;
    private boolean pulseOn;
    protected int[][] cellRects;
    private int levelOffset;
    private int accumX;
    private int accumY;
    private int markCol;
    private int markRow;
    private int markType;
    private int[] bounceOffsets;
    private int bounceIndex;
    private int wrongCol;
    private int wrongRow;
    private boolean bounceUp;
    private int bounceTimer;
    private final int bounceDelay;

    static {
        int[][] directions = new int[][] {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };
    }

    public Board() {
        int[][] tileTable = new int[][] {
            {16, 0, 0, 0, 0, 100, 0, 0}, {4, 0, 52, 80, 64, 0, 38, 0}, {64, 66, 0, 2, 64, 33, 16, 20}, {0, 2, 2, 64, 8, 27, 34, 0}, {0, 0, 20, 72, 64, 1, 1, 50}, {34, 4, 3, 1, 0, 32, 1, 65}, {0, 18, 2, 17, 0, 16, 24, 36}, {4, 1, 64, 80, 16, 1, 16, 9}, {8, 100, 0, 0, 16, 1, 24, 12}
        };
        int[][] slotTable = new int[][] {
            {45, 53, 37, 255}, {18, 16, 14, 35}, {52, 49, 23, 18}, {13, 14, 11, 43}, {15, 34, 6, 27}, {7, 3, 5, 47}, {35, 23, 37, 36}, {38, 37, 7, 50}, {41, 25, 29, 30}
        };
        int[] colorTable = new int[] {
            117, 136, 55, 140, 136, 200, 162, 119, 217
        };
        this.historySize = 0;
        this.levelIndex = -1;
        this.levelId = -1;
        this.slideSpeed = 0;
        this.levelOffset = 0;
        this.accumX = 0;
        this.accumY = 0;
        this.markCol = -1;
        this.markRow = -1;
        this.markType = -1;
        this.bounceOffsets = new int[] {1, 2, 3, 4, 5, 4, 3, 2};
        this.bounceIndex = 0;
        this.wrongCol = -1;
        this.wrongRow = -1;
        this.bounceTimer = 0;
        this.bounceDelay = 1 * GameConfig.tickRate;
        this.initialised = false;
        this.hints = new PuzzleHints();
        this.grid = new byte[8][8];
        this.pieces = new Piece[20];
        for (int i = 0; i < 20; i++) this.pieces[i] = new Piece();
    }

    public final void onEnter() {
        GameConfig.currentState = GameConfig.screenState;
        this.blocked = false;
        this.stuck = false;
        this.loadImages();
        this.computeCellRects();
        this.initialised = true;
    }

    public final void startLevel(int difficulty) {
        boolean shouldRestart;
        this.running = true;
        this.animating = false;
        shouldRestart = GameConfig.hasSavedState;
        if (shouldRestart) this.restart();
        else this.loadLevel(difficulty);
    }

    private void loadLevel(int difficulty) {
        byte n2;
        this.animating = true;
        this.animIndex = 0;
        this.animTimer = 1;
        // variant of each piece in the fixed tutorial layout
        int[] spawnOrder = new int[]{1, 2, 0, 3};

        if (GameConfig.tutorialRunning) {
            this.levelOffset= 0;
            this.rowFlags = new int[]{0, 0, 8, 0, 0, 0, 17, 8};
            this.levelOffset = 1;
            this.colFlags = new int[]{255, 255, 255, 255};
            this.extraData = 1;
            this.cursorRow = 0;
            this.cursorCol = 5 + this.levelOffset;
            this.markRow = -1;
            this.markCol = -1;
            this.wrongRow = -1;
            this.wrongCol = -1;
            this.sliding = false;
            this.slideSpeed = 0;
            this.accumX = 0;
            this.accumY = 0;
        } else {
            this.loadLevelFile("/compactLevelData.dat");
        }
        this.moves = 0;
        int[] n5 = GameUtil.shuffledIndices(5);
        int n6 = 5;
        int[] n7 = GameUtil.shuffledIndices(n6);
        int[] n8 = GameUtil.shuffledIndices(n6);
        int[] n9 = new int[15];
        for (n2 = 0; n2 < 5; ++n2) {
            n9[n2] = n5[n2];
        }
        for (n2 = 0; n2 < 5; ++n2) {
            n9[n2 + 5] = n7[n2];
        }
        for (n2 = 0; n2 < 5; ++n2) {
            n9[n2 + 10] = n8[n2];
        }
        byte b = 0;
        byte[][] n10 = new byte[8][7];
        for (byte b2 = 0; b2 < 8; ++b2) {
            int n11 = this.rowFlags[b2];
            for (byte b3 = 0; b3 < 7; ++b3) {
                if (n11 % 2 != 0) {
                    n10[b2][b3] = b++;
                } else {
                    n10[b2][b3] = -1;
                }
                n11 >>= 1;
            }
        }
        this.moves = (int)b;
        this.pieceCount = this.moves;
        for (byte b4 = 0; b4 < 8; ++b4) {
            for (byte b5 = 0; b5 < 8; ++b5) {
                if (b4 >= 7) {
                    this.grid[b4][b5] = -1;
                    continue;
                }
                byte b6 = n10[b5][b4];
                n2 = b6;
                this.grid[b4][b5] = n2;
                if (n2 == -1) continue;
                Piece.loadImages();
                this.pieces[n2].x = b5 * 30;
                this.pieces[n2].y = b4 * 30;
                this.pieces[n2].offsetX = this.originX;
                this.pieces[n2].offsetY = this.originY;
                if (GameConfig.tutorialRunning) {
                    this.pieces[n2].colorIndex = n2;
                    this.pieces[n2].rotation = spawnOrder[n2];
                } else {
                    Piece piece = this.pieces[n2];
                    int n13 = n2 < n9.length ? n9[n2] : GameUtil.nextInt(5);
                    piece.colorIndex = n13;
                    Piece piece2 = this.pieces[n2];
                    int n14 = GameUtil.nextInt(4);
                    piece2.rotation = n14;
                }
                this.pieces[n2].animRow = Piece.IDLE_ROW;
                this.pieces[n2].animFrame = 0;
            }
        }
        if (!GameConfig.tutorialRunning) {
            GameUtil.nextInt(this.pieceCount);
            this.cursorRow = this.pieces[0].y / 30;
            this.cursorCol = this.pieces[0].x / 30;
        }
        this.drawOrder = GameUtil.shuffledIndices(this.pieceCount);
        this.hints.initHints(this.colFlags, this.extraData, this.pieceCount, difficulty);
        this.historySize = 0;
        this.saveHistory();
        this.selecting = false;
        this.dirX = 0;
        this.dirY = 0;
        GameConfig.saveRequested = true;
    }

    private void restart() {
        byte[][] grid = this.grid;
        logBoard(grid);
        this.selecting = false;
        this.dirX = 0;
        this.dirY = 0;
    }

    private void loadLevelFile(String path) {
        byte[] bytes = GameUtil.readResource(path, this);
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            this.levelIndex = GameConfig.levelIndices[GameConfig.difficulty];
            if (this.levelIndex >= 100) this.levelIndex = 0;

            int offset = 14 * (100 * GameConfig.difficulty + this.levelIndex);
            dataStream.skipBytes(offset);
            int n = dataStream.readByte();
            while (this.levelId == n && this.levelIndex != 99) {
                dataStream.skipBytes(13);
                ++this.levelIndex;
                n = dataStream.readByte();
            }

            this.rowFlags = new int[8];
            for (int i = 0; i < 8; ++i) {
                this.rowFlags[i] = dataStream.readByte();
            }

            this.colFlags = new int[4];
            for (int i = 0; i < 4; ++i) {
                this.colFlags[i] = dataStream.readUnsignedByte();
            }
            this.extraData = dataStream.readUnsignedByte();
            this.levelId = n;
            dataStream.close();
            GameConfig.levelIndices[GameConfig.difficulty] = (byte)(this.levelIndex + 1);
        } catch (Exception ex) {
        }
    }

    public final void handleKey(int key) {
        if (this.animating) {
            return;
        }

        if (!this.sliding && !this.hintPending) {
            switch (key) {
                case 6:
                case 5:
                    if (this.selecting) {
                        this.selecting = false;
                    } else if (this.grid[this.cursorRow][this.cursorCol] != EMPTY) {
                        this.selecting = true;
                    }
                    break;
                default:
                    if (key == 1 || key == 2 || key == 3 || key == 4) {
                        if (this.selecting) {
                            this.hintDir = key;
                            this.hintRow = this.cursorRow;
                            this.hintCol = this.cursorCol;
                            this.hintPending = true;
                            this.selecting = false;
                            return;
                        }
                        if (key == 1) {
                            --this.cursorCol;
                        } else if (key == 2) {
                            ++this.cursorCol;
                        } else if (key == 3) {
                            --this.cursorRow;
                        } else if (key == 4) {
                            ++this.cursorRow;
                        }
                        if(this.cursorCol < 0) {
                            this.cursorCol = 7;
                        } else if (this.cursorCol >= 8) {
                            this.cursorCol = 0;
                        }
                        if (this.cursorRow < 0) {
                            this.cursorRow = 7;
                        } else if (this.cursorRow >= 8) {
                            this.cursorRow = 0;
                        }
                    }
                    break;
            }
            if (this.sliding) {
                return;
            }
            if (key == 29) {
                byte targetState = -1;
                if (this.hints.canShowHint()) {
                    this.useHint();
                    targetState = 4;
                } else if (this.hints.hintEnabled && PuzzleScreen.unscored) {
                    this.useHint();
                    targetState = 4;
                } else {
                    targetState = 3;
                }
                GameConfig.pendingSound = targetState;
            } else if (key == 28) {
                this.undo();
            }
            this.showSoftKeys();
        }
    }

    private void applyHintMove() {
        this.selectPiece(this.hintRow, this.hintCol);
        this.blocked = false;
        this.stuck = false;
        if (this.hintDir == 1) {
            this.slideLeft();
        } else if (this.hintDir == 2) {
            this.slideRight();
        } else if (this.hintDir == 3) {
            this.slideUp();
        } else if (this.hintDir == 4) {
            this.slideDown();
        }
        if (this.blocked || this.stuck) {
            this.selecting = false;
        }
        this.hintPending = false;
    }

    private void slideLeft() {
        int n = 0;
        byte targetState = -1;
        if (this.hintCol != 0) {
            if (this.grid[this.hintRow][this.hintCol - 1] != EMPTY) {
                this.blocked = true;
                targetState = 3;
            } else {
                int n2 = this.hintCol - 2;
                while (n2 >= 0) {
                    if (this.grid[this.hintRow][n2] != EMPTY) {
                        n = 1;
                        this.selRow = this.hintRow;
                        this.selCol = this.hintCol;
                        this.startSlide(this.selRow, this.selCol, this.selRow, n2 + 1, 1);
                        break;
                    }
                    --n2;
                }
                if (n != 0) {
                    this.dirX = -1;
                    this.dirY = 0;
                    this.sliding = true;
                    targetState = 6;
                } else {
                    this.stuck = true;
                    targetState = 3;
                }
            }
        } else {
            this.stuck = true;
            targetState = 3;
        }
        GameConfig.pendingSound = targetState;
    }

    private void slideRight() {
        int n = 0;
        byte targetState = -1;
        if (this.hintCol != 7) {
            if (this.grid[this.hintRow][this.hintCol + 1] != EMPTY) {
                this.blocked = true;
                targetState = 3;
            } else {
                int n2 = this.hintCol + 2;
                while (n2 < 8) {
                    if (this.grid[this.hintRow][n2] != EMPTY) {
                        n = 1;
                        this.selRow = this.hintRow;
                        this.selCol = this.hintCol;
                        this.startSlide(this.selRow, this.selCol, this.selRow, n2 - 1, 0);
                        break;
                    }
                    ++n2;
                }
                if (n != 0) {
                    this.dirX = 1;
                    this.dirY = 0;
                    this.sliding = true;
                    targetState = 6;
                } else {
                    this.stuck = true;
                    targetState = 3;
                }
            }
        } else {
            this.stuck = true;
            targetState = 3;
        }
        GameConfig.pendingSound = targetState;
    }

    private void slideUp() {
        int n = 0;
        byte targetState = -1;
        if (this.hintRow != 0) {
            if (this.grid[this.hintRow - 1][this.hintCol] != EMPTY) {
                this.blocked = true;
                targetState = 3;
            } else {
                int n2 = this.hintRow - 2;
                while (n2 >= 0) {
                    if (this.grid[n2][this.hintCol] != EMPTY) {
                        n = 1;
                        this.selRow = this.hintRow;
                        this.selCol = this.hintCol;
                        this.startSlide(this.selRow, this.selCol, n2 + 1, this.selCol, 3);
                        break;
                    }
                    --n2;
                }
                if (n != 0) {
                    this.dirX = 0;
                    this.dirY = -1;
                    this.sliding = true;
                    targetState = 6;
                } else {
                    this.stuck = true;
                    targetState = 3;
                }
            }
        } else {
            this.stuck = true;
            targetState = 3;
        }
        GameConfig.pendingSound = targetState;
    }

    private void slideDown() {
        int n = 0;
        byte targetState = -1;
        if (this.hintRow != 7) {
            if (this.grid[this.hintRow + 1][this.hintCol] != EMPTY) {
                this.blocked = true;
                targetState = 3;
            } else {
                int n2 = this.hintRow + 2;
                while (n2 < 8) {
                    if (this.grid[n2][this.hintCol] != EMPTY) {
                        n = 1;
                        this.selRow = this.hintRow;
                        this.selCol = this.hintCol;
                        this.startSlide(this.selRow, this.selCol, n2 - 1, this.selCol, 2);
                        break;
                    }
                    ++n2;
                }
                if (n != 0) {
                    this.dirX = 0;
                    this.dirY = 1;
                    this.sliding = true;
                    targetState = 6;
                } else {
                    this.stuck = true;
                    targetState = 3;
                }
            }
        } else {
            this.stuck = true;
            targetState = 3;
        }
        GameConfig.pendingSound = targetState;
    }

    public final void update() {

        if (!this.initialised) {
            return;
        }
        --this.pulseTimer;
        if (this.pulseTimer < 0) {
            this.pulseOn = !this.pulseOn;
            this.pulseTimer = GameConfig.tickRate / 10;
        }
        if (GameConfig.tutorialRunning) {
            ++this.bounceIndex;
            if (this.bounceIndex >= this.bounceOffsets.length) {
                this.bounceIndex = 0;
            }
            --this.bounceTimer;
            if (this.bounceTimer < 0) {
                this.bounceUp = !this.bounceUp;
                this.bounceTimer = this.bounceDelay;
                if (this.bounceUp) {
                    this.bounceTimer += this.bounceDelay;
                }
            }
        }
        if (this.animating) {
            --this.animTimer;
            if (this.animTimer < 0) {
                ++this.animIndex;
                if (this.animIndex < this.pieceCount) {
                    this.animTimer = GameConfig.tickRate / 8;
                } else {
                    this.animating = false;
                }
            }
        }
        if (this.hintPending && !this.sliding) {
            this.applyHintMove();
        }
        if (this.sliding) {
            if (GameConfig.screenWidth <= 240) {
                this.slideSpeed = 2;
            } else if (GameConfig.screenWidth <= 400) {
                this.slideSpeed = 4;
            } else {
                this.slideSpeed = 8;
            }
            this.accumX += this.dirX * this.slideSpeed;
            this.accumY += this.dirY * this.slideSpeed;
            if (this.dirX != 0) {
                final Piece[] pieces = this.pieces;
                final byte selPiece = this.selPiece;
                pieces[selPiece].x += this.accumX;
            } else {
                final Piece[] pieces2 = this.pieces;
                final byte selPiece2 = this.selPiece;
                pieces2[selPiece2].y += this.accumY;
            }
            Piece.FRAME_STEP = 2;
        }
        for (int i = 0; i < this.pieceCount; ++i) {
            if (i == this.selPiece && this.sliding) {
                this.pieces[i].animating = true;
                this.pieces[i].update();
                if (this.dirX < 0) {
                    this.pieces[i].direction = 1;
                } else if (this.dirX > 0) {
                    this.pieces[i].direction = 0;
                } else if (this.dirY < 0) {
                    this.pieces[i].direction = 3;
                } else if (this.dirY > 0) {
                    this.pieces[i].direction = 2;
                }
            } else {
                this.pieces[i].animating = false;
                this.pieces[i].update();
            }
        }
        if (this.sliding) {
            boolean b = false;
            if (this.dirX < 0) {
                final int row = this.pieces[this.selPiece].row;
                int col;
                if ((col = this.pieces[this.selPiece].col) - 1 >= 0) {
                    if (this.pieces[this.selPiece].x <= this.pieces[this.selPiece].targetX) {
                        this.pieces[this.selPiece].x = this.pieces[this.selPiece].targetX;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row;
                        this.selCol = col - 1;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selCol - 1; j >= 0; --j) {
                            if (this.grid[this.selRow][j] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, this.selRow, j + 1, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, this.selRow, -1, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].x >= -30) {
                    return;
                }
            } else if (this.dirX > 0) {
                final int row = this.pieces[this.selPiece].row;
                int col;
                if ((col = this.pieces[this.selPiece].col) + 1 < 8) {
                    if (this.pieces[this.selPiece].x >= this.pieces[this.selPiece].targetX) {
                        this.pieces[this.selPiece].x = this.pieces[this.selPiece].targetX;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row;
                        this.selCol = col + 1;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selCol + 1; j < 8; ++j) {
                            if (this.grid[this.selRow][j] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, this.selRow, j - 1, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, this.selRow, 8, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].x <= GameConfig.screenWidth) {
                    return;
                }
            } else if (this.dirY < 0) {
                final int row = this.pieces[this.selPiece].row;
                final int col = this.pieces[this.selPiece].col;
                if (row - 1 >= 0) {
                    if (this.pieces[this.selPiece].y <= this.pieces[this.selPiece].targetY) {
                        this.pieces[this.selPiece].y = this.pieces[this.selPiece].targetY;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row - 1;
                        this.selCol = col;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selRow - 1; j >= 0; --j) {
                            if (this.grid[j][col] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, j + 1, col, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, -1, col, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].y >= -30) {
                    return;
                }
            } else {
                if (this.dirY <= 0) {
                    return;
                }
                final int row = this.pieces[this.selPiece].row;
                final int col = this.pieces[this.selPiece].col;
                if (row + 1 < 8) {
                    if (this.pieces[this.selPiece].y >= this.pieces[this.selPiece].targetY) {
                        this.pieces[this.selPiece].y = this.pieces[this.selPiece].targetY;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row + 1;
                        this.selCol = col;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selRow + 1; j < 8; ++j) {
                            if (this.grid[j][col] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, j - 1, col, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, 8, col, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].y <= GameConfig.screenHeight) {
                    return;
                }
            }
            this.endMove();
        }
    }

    public final void paint(final Graphics g) {
        if (!this.initialised) {
            return;
        }
        if (this.animating) {
            boolean b = false;
            for (int i = 0; i < this.pieceCount; ++i) {
                if (i == this.animIndex) {
                    return;
                }
                final int n = this.drawOrder[i];
                this.pieces[n].paint(g);
            }
        }
        byte b2;
        for (int j = 0; j < 8; ++j) {
            for (int k = 0; k < 8; ++k) {
                if ((b2 = this.grid[j][k]) != Board.EMPTY) {
                    this.pieces[b2].paint(g);
                }
            }
        }
        if (GameConfig.tutorialRunning && this.wrongMoveImage != null && this.arrowRightImage != null) {
            if (this.markCol != -1 && this.markRow != -1) {
                final int n2 = this.originX + this.markCol * 30 + 15;
                final int n3 = this.originY + this.markRow * 30 + 15;
                final int n4 = this.bounceOffsets[this.bounceIndex];
                switch (this.markType) {
                    case 0: {
                        g.drawImage(this.arrowRightImage, n2 + n4, n3, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 1: {
                        GameUtil.drawMirrored(g, this.arrowRightImage, n2 + n4, n3, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        break;
                    }
                    case 2: {
                        if (this.arrowUpImage != null) {
                            GameUtil.drawRotated180(g, this.arrowUpImage, n2, n3 + n4, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        } else {
                            GameUtil.drawRotated90(g, this.arrowRightImage, n2, n3 + n4, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        }
                        break;
                    }
                    case 3: {
                        if (this.arrowUpImage != null) {
                            g.drawImage(this.arrowUpImage, n2, n3 + n4, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            GameUtil.drawRotated270(g, this.arrowRightImage, n2, n3 + n4, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        }
                        break;
                    }
                }
            }
            if (this.bounceUp && this.wrongCol != -1 && this.wrongRow != -1) {
                final int x = this.originX + this.wrongCol * 30 + 15;
                final int y = this.originY + this.wrongRow * 30 + 15;
                g.drawImage(this.wrongMoveImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (this.running && this.moves > 1) {
            final int originX = this.cursorCol * 30 + this.originX;
            final int originY = this.cursorRow * 30 + this.originY;
            g.setClip(originX, originY, this.selectorHalf, this.selectorHalf);
            if (!this.selecting && this.pulseOn) {
                g.drawImage(this.selectorImage, originX - this.selectorHalf, originY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.selectorImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameUtil.resetClip(g);
    }

    public final String getMoveText() {
        if (this.hints.totalHints > 9) {
            return "9";
        }
        return this.hints.totalHints + "";
    }

    private void loadImages() {
        if (this.arrowRightImage == null) {
            this.arrowRightImage = GameUtil.loadImage("/arrow_right.png");
        }
        if (this.arrowUpImage == null) {
            this.arrowUpImage = GameUtil.loadImage("/arrow_up.png");
        }
        if (this.wrongMoveImage == null) {
            this.wrongMoveImage = GameUtil.loadImage("/wrong_move.png");
        }
        if (this.selectorImage == null) {
            this.selectorImage = GameUtil.loadImage("/selector1.png");
        }
        this.selectorHalf = this.selectorImage.getWidth() / 2;
        this.originX = 0;
        this.originY = GameConfig.headerHeight + 0;
    }

    private void moveSelectedPiece(final int n, final int n2) {
        this.slideSpeed = 2;
        this.accumX = 2;
        this.accumY = 2;
        this.grid[this.selRow][this.selCol] = Board.EMPTY;
        this.grid[n][n2] = this.selPiece;
        this.pieces[this.selPiece].x = n2 * 30;
        this.pieces[this.selPiece].y = n * 30;
    }

    private void selectPiece(final int selRow, final int selCol) {
        this.selRow = selRow;
        this.selCol = selCol;
        this.selPiece = this.grid[this.selRow][this.selCol];
        this.pieces[this.selPiece].x = this.selCol * 30;
        this.pieces[this.selPiece].y = this.selRow * 30;
    }

    private void startSlide(final int fromRow, final int fromCol, final int toRow, final int toCol, final int dir) {
        this.pieces[this.selPiece].x = fromCol * 30;
        this.pieces[this.selPiece].y = fromRow * 30;
        this.pieces[this.selPiece].targetX = toCol * 30;
        this.pieces[this.selPiece].targetY = toRow * 30;
        this.pieces[this.selPiece].col = toCol;
        this.pieces[this.selPiece].row = toRow;
        if (dir != -1) {
            this.hints.pushMove(fromRow, fromCol, dir);
        }
    }

    private void endMove() {
        if (GameConfig.tutorialRunning) {
            this.pieces[this.selPiece].animFrame = 0;
        }
        this.dirX = 0;
        this.dirY = 0;
        this.slideSpeed = 0;
        this.accumX = 0;
        this.accumY = 0;
        this.grid[this.selRow][this.selCol] = Board.EMPTY;
        this.sliding = false;
        this.saveHistory();
        final byte[][] grid = this.grid;
        logBoard(grid);
        GameConfig.saveRequested = true;
        this.showSoftKeys();
    }

    private void showSoftKeys() {
        if (GameConfig.tutorialRunning) {
            return;
        }
        Font2 keys = null;
        if (this.sliding || this.dirX != 0 || this.dirY != 0) {
            keys = GameConfig.keysNone;
        } else {
            if (!this.running || this.moves <= 1) {
                return;
            }
            if (this.grid[this.cursorRow][this.cursorCol] != Board.EMPTY) {
                keys = GameConfig.keysSelectPause;
            } else {
                keys = GameConfig.keysPause;
            }
        }
        Hud.setState(keys);


    }

    private void useHint() {
        int row = 0, col = 0, dir = 0;

        if (this.hints.currentHint < 4) {
            int[] expected = this.hints.nextExpectedMove();
            row = expected[0];
            col = expected[1];
            dir = expected[2];
        } else {
            this.hints.setupBoard(this.grid);
            row = this.hints.targetRow;
            col = this.hints.targetCol;
            dir = this.hints.targetDir;
        }
        int expected = dir;
        if (dir != -1) {
            this.hintDir = new int[]{2, 1, 4, 3}[dir];
            this.hintRow = row;
            this.hintCol = col;
            this.hintPending = true;
            this.selecting = false;
        } else {
            row = 0;
            col = 0;
            this.hints.currentHint--;
            GameUtil.log("HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR!");
        }
        this.cursorRow = row;
        this.cursorCol = col;
    }

    protected final boolean hasDeadEnd() {
        int n3;
        for (int i = 0; i < 8; ++i) {
            n3 = 0;
            for (int j = 0; j < 8; ++j) {
                if (!this.isEmpty(j, i)) {
                    if (++n3 > 1 && this.isEmpty(j - 1, i)) {
                        return true;
                    }
                }
            }
        }
        for (int j = 0; j < 8; ++j) {
            n3 = 0;
            for (int i = 0; i < 8; ++i) {
                if (!this.isEmpty(j, i)) {
                    if (++n3 > 1 && this.isEmpty(j, i - 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEmpty(final int n, final int n2) {
        if (this.grid[n2][n] == Board.EMPTY) {
            return true;
        }
        return false;
    }

    private void saveHistory() {
        if (this.history == null) {
            this.historySize = 0;
            this.history = new byte[20][8][8];
        }
        this.moves = 0;
        final byte[][] array = new byte[8][8];
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                array[i][j] = this.grid[i][j];
                if (this.grid[i][j] != Board.EMPTY) {
                    ++this.moves;
                }
            }
        }
        this.history[this.historySize] = array;
        ++this.historySize;
    }

    protected final void undo() {
        if (this.historySize > 1) {
            GameConfig.pendingSound = 5;
            --this.historySize;
            final byte[][] array = this.history[this.historySize - 1];
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    final byte grid = array[i][j];
                    this.grid[i][j] = grid;
                    if (grid != Board.EMPTY) {
                        this.pieces[grid].x = j * 30;
                        this.pieces[grid].y = i * 30;
                    }
                }
            }
            this.hints.popMove();
        }
        this.selecting = false;
    }

    private static void logBoard(final byte[][] array) {
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                if (array[i][j] != Board.EMPTY) {
                    String text = array[i][j] + "";
                }
            }
        }
    }

    protected final void resetToStart() {
        this.wrongRow = -1;
        this.wrongCol = -1;
        this.cursorRow = 0;
        this.cursorCol = 5 + this.levelOffset;
        this.handleKey(5);
        this.handleKey(4);
    }

    protected final void setupTutorialStart() {
        if (this.sliding) {
            this.sliding = false;
            this.dirX = 0;
            this.dirY = 0;
            this.slideSpeed = 0;
            this.accumX = 0;
            this.accumY = 0;
            this.pieces[0].animFrame=0;
        }
        if (this.selecting) {
            this.handleKey(5);
        }
        this.grid[0][5 + this.levelOffset] = Board.EMPTY;
        this.grid[3][5 + this.levelOffset] = 2;
        this.pieces[2].y = 90;
        this.pieces[2].x = (5 + this.levelOffset) * 30;
        this.grid[4][5 + this.levelOffset] = Board.EMPTY;
        this.pieces[1].y = -500;
        this.pieces[1].x = -500;
        this.markRow = 3;
        this.markCol = 4 + this.levelOffset;
        this.markType = 0;
        this.wrongRow = 3;
        this.wrongCol = 4 + this.levelOffset;
        this.cursorRow = 3;
        this.cursorCol = 5 + this.levelOffset;
    }

    protected final void setupTutorialArrow() {
        this.markRow = 4;
        this.markCol = 5 + this.levelOffset;
        this.markType = 3;
        this.wrongRow = 4;
        this.wrongCol = 5 + this.levelOffset;
    }

    protected final void clearMarkers() {
        final int n = -1;
        this.markRow = n;
        this.markCol = n;
        final int n2 = -1;
        this.wrongRow = n2;
        this.wrongCol = n2;
    }

    protected final void setupTutorialSlide() {
        this.markRow = 3;
        this.markCol = 6 + this.levelOffset;
        this.markType = 1;
        this.cursorRow = 3;
        this.cursorCol = 5 + this.levelOffset;
    }

    protected final void setupTutorialFinal() {
        this.markRow = 3;
        this.markCol = 2;
        this.markType = 0;
        this.cursorRow = 3;
        this.cursorCol = 3;
    }

    protected final void clearMarkerIndices() {
        final int n = -1;
        this.markRow = n;
        this.markCol = n;
    }

    protected final void save(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeByte(this.levelId);
            dataOutputStream.writeByte(this.levelIndex - 1);
            dataOutputStream.writeByte(this.moves);
            dataOutputStream.writeByte(this.pieceCount);
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    dataOutputStream.writeByte(this.grid[i][j]);
                }
            }
            for (int k = 0; k < 20; ++k) {
                for (int l = 0; l < 8; ++l) {
                    for (int n = 0; n < 8; ++n) {
                        dataOutputStream.writeByte(this.history[k][l][n]);
                    }
                }
            }
            dataOutputStream.writeByte(this.historySize);
            for (int n2 = 0; n2 < 20; ++n2) {
                dataOutputStream.writeShort(this.pieces[n2].x);
                dataOutputStream.writeShort(this.pieces[n2].y);
                dataOutputStream.writeByte(this.pieces[n2].colorIndex);
                dataOutputStream.writeByte(this.pieces[n2].rotation);
            }
            this.hints.save(dataOutputStream);
        } catch (Exception ex) {
            GameUtil.log("****************************Error saving Board.java");
        }
    }

    protected final void load(final DataInputStream dataInputStream) {
        try {
            this.levelId = dataInputStream.readByte();
            this.levelIndex = dataInputStream.readByte();
            this.moves = dataInputStream.readByte();
            this.pieceCount = dataInputStream.readByte();
            this.grid = new byte[8][8];
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    this.grid[i][j] = dataInputStream.readByte();
                }
            }
            this.history = new byte[20][8][8];
            for (int k = 0; k < 20; ++k) {
                for (int l = 0; l < 8; ++l) {
                    for (int n = 0; n < 8; ++n) {
                        this.history[k][l][n] = dataInputStream.readByte();
                    }
                }
            }
            this.historySize = dataInputStream.readByte();
            this.pieces = new Piece[20];
            for (int n2 = 0; n2 < 20; ++n2) {
                this.pieces[n2] = new Piece();
                Piece.loadImages();
                this.pieces[n2].x = dataInputStream.readShort();
                this.pieces[n2].y = dataInputStream.readShort();
                this.pieces[n2].colorIndex = dataInputStream.readByte();
                this.pieces[n2].rotation = dataInputStream.readByte();
                this.pieces[n2].offsetX = this.originX;
                this.pieces[n2].offsetY = this.originY;
            }
            for (int n4 = 0; n4 < 8; ++n4) {
                for (int n5 = 0; n5 < 8; ++n5) {
                    byte b;
                    if ((b = this.grid[n4][n5]) != Board.EMPTY) {
                        this.pieces[b].x = n5 * 30;
                        this.pieces[b].y = n4 * 30;
                    }
                }
            }
            this.hints.load(dataInputStream);
        } catch (Exception ex) {
            GameUtil.log("****************************Error loading Board.java");
        }
    }

    private void computeCellRects() {
        this.cellRects = new int[64][4];
        int n3;
        int i = n3 = 0;
        int n4 = this.originY;
        for (int j = 0; j < 8; ++j) {
            int n6 = this.originX;
            for (int k = 0; k < 8; ++k) {
                this.cellRects[i][0] = n6;
                this.cellRects[i][1] = n4;
                this.cellRects[i][2] = 30;
                this.cellRects[i][3] = 30;
                n6 += 30;
                ++i;
            }
            n4 += 30;
        }
    }
}
