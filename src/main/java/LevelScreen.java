/*
 * Runs a step-by-step sequence on top of PuzzleScreen. Keys and the board's flags only queue a
 * step in pendingState, and update() enters it through applyState(), which runs the matching
 * board call, rebuilds the framed text box and picks the Hud card before committing state.
 * Steps 0 to 9 show a wrapped label over the board's drawing, 15 shows a title and 25 hands
 * painting to the board. The sequence is left by setting GameConfig.screenState to 1.
 */
import javax.microedition.lcdui.Graphics;

public final class LevelScreen extends PuzzleScreen {

    /**
     * One label per step 0 to 9, indexed by pendingState in buildTextBox. The array is filled from
     * texts after the PuzzleScreen constructor has run.
     */
    String[] labels = new String[]{
            this.texts[163], this.texts[164], this.texts[165],
            this.texts[166], this.texts[167], this.texts[168],
            this.texts[169], this.texts[170], this.texts[171], this.texts[172]
    };
    /**
     * Ticks left in step 2 before this.board.resetToStart() runs again. Applying step 2 sets it to -1,
     * and it is held at twice tickRate while this.board.sliding is true.
     */
    private int countdown;
    /**
     * Set by an accepted key in steps 7 and 8 and cleared on every step change. update() turns it
     * into the next step once this.board.sliding is false.
     */
    private boolean actionPressed;
    private ScrollingText textBox;
    /**
     * Cleared on every step change; in step 2 it jumps straight to step 3.
     */
    private boolean skipRequested;

    public LevelScreen(GameCanvas canvas) {
        super(canvas);
        this.mode = 3;
        // With a screen height below 300, step 2 shows texts[173] instead.
        if (GameConfig.screenHeight < 300) {
            this.labels[2] = this.texts[173];
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // With music off, the sequence opens on the title step 15. Hud is suspended either way.
        if (!GameConfig.gameOnHold) {
            this.startTutorial();
        }
        Hud.setBarVisible(true);
    }

    private void startTutorial() {
        // Clears the inherited unscored flag and queues step 15; the switch happens on the next
        // update().
        unscored = false;
        this.pendingState = 15;
    }

    @Override
    public final void handleKey(int key) {
        // In the title step every key goes to the PuzzleScreen handler.
        if (this.state == 15) {
            super.handleKey(key);
            return;
        }
        // Key 8 leaves the sequence, but handling continues, so the same key still reaches textBox
        // below.
        if (key == 8) {
            GameConfig.gameOnHold = false;
            GameConfig.screenState = 1;
        }
        // textBox stays null until the first buildTextBox.
        if (this.textBox != null) {
            this.textBox.handleKey(key);
        }
        if (this.state < 9) {
            if (this.state == 2) {
                if (key == 12 || key == 6 || key == 5) {
                    this.pendingState = 3;
                }
            } else if (this.state == 6) {
                // While info is visible, steps 6 to 8 take no keys here; textBox has already seen the
                // key.
                if (GameConfig.infoVisible) {
                    return;
                }
                if (key == 12 || key == 6 || key == 5) {
                    // Confirm is forwarded as key 5 before step 7 is queued.
                    this.board.handleKey(5);
                    this.pendingState = 7;
                    return;
                }
            } else if (this.state == 7) {
                if (GameConfig.infoVisible) {
                    return;
                }
                // In step 7 only key 1 counts. actionPressed lets update() move to step 8 once
                // the board is no longer sliding.
                if (key == 1) {
                    this.board.handleKey(1);
                    this.actionPressed = true;
                    return;
                }
            } else if (this.state == 8) {
                if (GameConfig.infoVisible) {
                    return;
                }
                // Keys 12 and 6 always match here, and key 5 only while this.board.selecting is
                // false. The match switches the Hud card but keeps the step.
                if (key == 12 || key == 6 || key == 5 && !this.board.selecting) {
                    this.board.handleKey(5);
                    Hud.setState(GameConfig.keysBack);
                    return;
                }
                // while selecting, key 2 marks actionPressed, which update() turns into step 9.
                if (key == 2 && this.board.selecting) {
                    this.board.handleKey(2);
                    this.actionPressed = true;
                    return;
                }
            } else if (key == 12 || key == 6 || key == 5) {
                this.pendingState = (byte) (this.state + 1);
                return;
            }
        } else if (this.state == 9) {
            if (key == 12 || key == 6 || key == 5) {
                GameConfig.gameOnHold = false;
                GameConfig.screenState = 1;
            }
        }
    }

    /**
     * Runs the entry actions of pendingState, then commits it. Waits and both press flags are
     * reset first, so a press made in the previous step cannot advance the new one. keysContinueBack
     * is the default card that later cases override.
     */
    private void applyState() {
        this.clearWait();
        this.actionPressed = false;
        this.skipRequested = false;
        Hud.setState(GameConfig.keysContinueBack);
        switch (this.pendingState) {
            case -1: {
                this.buildTextBox();
                Hud.setState(GameConfig.keysContinueBack);
                break;
            }
            case 0: {
                this.buildTextBox();
                Hud.setState(GameConfig.keysContinueBack);
                break;
            }
            // Step 25 has no label, so buildTextBox is not called.
            case 25: {
                this.board.startLevel(0);
                break;
            }
            case 2: {
                this.board.resetToStart();
                // With -1, the first tick after the slide ends drops it to -2 and flings the demo
                // again at once.
                this.countdown = -1;
                this.buildTextBox();
                break;
            }
            case 3: {
                this.board.setupTutorialStart();
                this.buildTextBox();
                break;
            }
            case 4: {
                this.board.setupTutorialArrow();
                this.buildTextBox();
                break;
            }
            case 5: {
                this.board.clearMarkers();
                this.buildTextBox();
                break;
            }
            case 6: {
                Hud.setState(GameConfig.infoVisible ? GameConfig.keysBack : GameConfig.keysSelectBack);
                this.buildTextBox();
                break;
            }
            case 7: {
                this.board.setupTutorialSlide();
                this.buildTextBox();
                Hud.setState(GameConfig.keysBack);
                break;
            }
            case 8: {
                this.board.setupTutorialFinal();
                this.buildTextBox();
                if (GameConfig.infoVisible) {
                    Hud.setState(GameConfig.keysBack);
                    break;
                } else {
                    Hud.setState(GameConfig.keysSelectBack);
                }
                break;
            }
            case 9: {
                this.board.clearMarkerIndices();
                this.buildTextBox();
                break;
            }
            // The title step uses texts 161 and 162 and no label, since labels covers only steps 0
            // to 9.
            case 15: {
                this.showTitle(this.texts[161], this.texts[162]);
                Hud.setState(GameConfig.keysOk);
                break;
            }
            default: {
                this.buildTextBox();
            }
        }
        // Committed last, so update() keeps seeing a pending change until the entry actions have
        // run.
        this.state = this.pendingState;
    }

    @Override
    public final void update() {
        super.update();
        // A step queued by a key is entered and checked within the same tick.
        if (this.state != this.pendingState) {
            this.applyState();
        }
        if (this.textBox != null) {
            this.textBox.update();
        }
        if (this.state == 25) {
            this.board.update();
            // Step 25 returns to step 0 once this.board.animating is false.
            if (!this.board.animating) {
                this.pendingState = 0;
            }
        } else if (this.state <= 9) {
            this.board.update();
            if (this.state == 2) {
                // After the slide ends, the countdown drops once per tick, with undo while it
                // is 0 or more and the demo fling once it is negative. With tickRate 20 it starts at 40,
                // ticks 1 to 40 undo, and tick 41 flings.
                if (!this.board.sliding) {
                    if (this.skipRequested) {
                        this.pendingState = 3;
                        // Returning here skips the titleShown check for this tick.
                        return;
                    }
                    this.countdown--;
                    if (this.countdown < 0) {
                        this.board.resetToStart();
                    } else {
                        this.board.undo();
                    }
                } else {
                    this.countdown = GameConfig.tickRate * 2;
                }
            } else if (this.state == 6 && GameConfig.infoVisible && this.actionPressed) {
                if (!(this.board.sliding || !this.actionPressed)) {
                    this.pendingState = 8;
                }
            } else if (this.state == 7) {
                if (!(this.board.sliding || !this.actionPressed)) {
                    this.pendingState = 8;
                }
            } else if (this.state == 8 && !this.board.sliding && this.actionPressed) {
                this.pendingState = 9;
            }
        }
        // titleShown is consumed once and leaves the sequence.
        if (this.titleShown) {
            this.titleShown = false;
            GameConfig.screenState = 1;
        }
    }

    @Override
    public final void paint(Graphics g) {
        // Layers are drawn back to front: background, the step's content, then paintHeader on top.
        LevelSelectScreen.drawBackground(g);
        if (this.state == 15) {
            this.paintTitle(g);
        } else if (this.state == 25) {
            this.board.paint(g);
        } else if (this.state <= 9) {
            this.board.paint(g);
            this.paintTextBox(g);
        }
        this.paintHeader(g);
    }

    private void paintHeader(Graphics g) {
        // texts[8] sits at the screen's centre across and half of the header's height down.
        g.drawImage(GameConfig.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int halfHeight = GameConfig.headerHeight / 2;
        GameConfig.mainBitmap.drawText(g, this.texts[8], GameConfig.centerX, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Lays out textBox for the label of pendingState. The width is the screen width less 10 percent,
     * centred, and the height is one line more than the wrapped text, set above the bottom of
     * the screen with a one-line gap. With a width of 176 the box is 159 wide at x 8, and text wraps
     * at 157 when padX is 1.
     */
    private void buildTextBox() {
        int padX;
        int boxWidth;
        BitmapFont font = GameConfig.mainBitmap;
        padX = GameConfig.screenWidth < 208 ? 1 : 5;
        String text = this.labels[this.pendingState];
        // With info visible, steps 6 and 8 use alternate texts.
        if (GameConfig.infoVisible) {
            if (this.pendingState == 6) {
                text = this.texts[174];
            } else if (this.pendingState == 8) {
                text = this.texts[175];
            }
        }
        boxWidth = GameConfig.screenWidth - GameConfig.screenWidth * 10 / 100;
        String[] lines = font.wrap(text, boxWidth - padX * 2);
        int boxX = (GameConfig.screenWidth - boxWidth) / 2;
        int rowCount = lines.length + 1;
        int boxHeight = rowCount * font.lineHeight;
        int boxY = GameConfig.screenHeight - boxHeight - font.lineHeight;
        // Below 208, the height is fixed at three lines, and below 190 the bottom gap is dropped.
        if (GameConfig.screenHeight < 208) {
            boxHeight = font.lineHeight * 3;
            boxY = GameConfig.screenHeight < 190 ? GameConfig.screenHeight - boxHeight : GameConfig.screenHeight - boxHeight - font.lineHeight;
        }
        // The first call creates textBox, and later calls only move and resize it.
        if (this.textBox == null) {
            this.textBox = new ScrollingText(boxX, boxY, boxWidth, boxHeight, padX, 1, font);
        } else {
            this.textBox.setBounds(boxX, boxY, boxWidth, boxHeight, padX, 1, font);
        }
        this.textBox.setText(text);
    }

    private void paintTextBox(Graphics g) {
        // The frame uses the area set by buildTextBox, and the text is painted over it.
        GameUtil.drawFrame(g, this.textBox.x, this.textBox.y, this.textBox.width, this.textBox.height);
        this.textBox.paint(g);
    }

}
