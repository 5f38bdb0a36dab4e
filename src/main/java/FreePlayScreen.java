/*
 * A free-play puzzle mode driven by a numeric phase machine. handleKey and update only set
 * pendingState, and update then calls applyPhase, which runs the entry actions of the new phase
 * and commits it to state. Each level gives the player a number of shots: every scored board
 * cleared down to one piece uses a shot, and at zero shots the level ends with a summary and
 * unlocks the next level. Progress is written to GameConfig.savedStates[1] by saveState whenever
 * saveRequested is set, and loadState reads it back on entry. paint draws a header with shots left
 * and the 1-based level, plus the title or praise text of the current phase.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class FreePlayScreen extends PuzzleScreen {

    String[] labels;
    String hint;
    private long timer;
    /**
     * Time limit per puzzle, indexed by GameConfig.difficulty; for example, difficulty 1 gives 90
     * seconds.
     */
    private int[] puzzleTimes;
    private int numHints;
    /**
     * Upper bound on shots per level, indexed by GameConfig.levelIndex (0–24). Answering yes to a
     * dialog adds one shot only while shots is below this bound.
     */
    public static int[] levelLimits;
    private int shots;
    private String[] tips;
    /**
     * Tells which yes/no dialog is open: true for the one opened by key 26, false for the one
     * opened by key 29 in phase 30.
     */
    private boolean retrying;

   public FreePlayScreen(GameCanvas canvasRef) {
      super(canvasRef);
      this.labels = new String[]{texts[86], texts[87], texts[88]};
      this.hint = texts[81];
      this.puzzleTimes = new int[]{120, 90, 70};
      // Holds 26 entries. Phase 47 reads index levelIndex + 2 only when levelIndex is at most 23,
      // so the index stays within 0–25.
      this.tips = new String[]{texts[133],texts[134],texts[135],texts[136],texts[137],texts[138],texts[139],texts[140],texts[140],texts[141],texts[142],texts[143],texts[144],texts[145],texts[146],texts[147],texts[148],texts[149],texts[150],texts[151],texts[152],texts[153],texts[154],texts[155],texts[156],texts[157]};
      this.retrying = false;
      // With mode 1, a cleared board goes to phase 35 (praise text) instead of phase 40
      // (time-bonus count-down).
      this.mode = 1;
   }

   public final void onEnter() {
      super.onEnter();
      // While the game is on hold, the current phase and board are kept as they are, so nothing is
      // restarted or reloaded.
      if (!GameConfig.gameOnHold) {
         this.startOrLoadGame();
      }

      Hud.setBarVisible(true);
   }

   private void startOrLoadGame() {
      if (GameConfig.savedStates[1] == null) {
         this.startNewGame();
      } else {
         this.loadState(GameConfig.savedStates[1]);
      }

   }

   /**
    * Resets the run and picks the first phase: 10 shows the labels menu when hints are on,
    * otherwise 15 shows the hint title.
    */
   private void startNewGame() {
      this.numHints = 0;
      this.secondsLeft = this.puzzleTimes[GameConfig.difficulty];
      this.shots = initialShots(GameConfig.levelIndex);
      GameConfig.score = 0;
      unscored = false;
      if (!GameConfig.showHints) {
         this.pendingState = 15;
      } else {
         this.pendingState = 10;
      }

   }

   /**
    * Starts at 2 and adds one for each threshold passed. For example, level 5 passes 1, 2 and 4,
    * giving 5 shots, and any level above 15 gives 8.
    */
   private static int initialShots(int level) {
      int count = 2;
      if (level > 1) {
         ++count;
      }

      if (level > 2) {
         ++count;
      }

      if (level > 4) {
         ++count;
      }

      if (level > 7) {
         ++count;
      }

      if (level > 11) {
         ++count;
      }

      if (level > 15) {
         ++count;
      }

      return count;
   }

   public final void handleKey(int keyCode) {
      // While the board is sliding, every key goes to the board and none reaches the dialogs or
      // phases below.
      if (super.board.sliding) {
         super.board.handleKey(keyCode);
      } else {
         if (super.finished) {
            // Dialog opened by key 29: yes (53) adds a shot up to the cap, marks the next clear as
            // unscored and passes 29 on to the board. Any other key only leaves the dialog open
            // or, for 54, closes it.
            if (!this.retrying) {
               if (keyCode == 53) {
                  // When one piece or fewer is left, the yes answer is ignored and the dialog
                  // stays open.
                  if (super.board.piecesLeft <= 1) {
                     GameUtil.log(new StringBuffer().append("avoiding bugX: number of furballs remaining = ").append(super.board.piecesLeft).toString());
                     return;
                  }

                  if (this.shots < levelLimits[GameConfig.levelIndex]) {
                     ++this.shots;
                  }

                  unscored = true;
                  super.finished = false;
                  super.board.handleKey(29);
                  return;
               }

               if (keyCode == 54) {
                  super.finished = false;
               }

               return;
            }

            // Retry dialog: yes adds a shot up to the cap and restarts the level through phase 25,
            // and no closes the dialog.
            if (keyCode == 53) {
               if (this.shots < levelLimits[GameConfig.levelIndex]) {
                  ++this.shots;
               }

               super.finished = false;
               this.retrying = false;
               this.pendingState = 25;
            } else if (keyCode == 54) {
               super.finished = false;
               this.retrying = false;
            }
         }

         if (super.state == 30) {
            if (keyCode == 29) {
               if (super.board.piecesLeft <= 1) {
                  GameUtil.log(new StringBuffer().append("avoiding bug1: number of furballs remaining = ").append(super.board.piecesLeft).toString());
                  return;
               }

               if (super.board.hints.hintEnabled && !unscored && !super.board.hints.canShowHint()) {
                  super.finished = true;
                  String prefix = "";
                  String text = new StringBuffer().append(prefix).append(texts[107]).append("\n\n").toString();
                  text = new StringBuffer().append(text).append(texts[108]).toString();
                  this.showTitle(texts[126], text);
                  this.showMessage(null);
                  this.setWaitTimer(SHORT_DELAY);
                  Hud.setState(GameConfig.keysYesNo);
               }
            } else if (keyCode == 26 && !super.finished) {
               this.retrying = true;
               super.finished = true;
               String prefix = "";
               String text = new StringBuffer().append(prefix).append(texts[105]).append("\n\n").toString();
               if (this.shots < levelLimits[GameConfig.levelIndex]) {
                  text = new StringBuffer().append(text).append(texts[106]).append("\n").toString();
               }

               this.showTitle(texts[125], text);
               this.showMessage(null);
               this.setWaitTimer(SHORT_DELAY);
               Hud.setState(GameConfig.keysYesNo);
            }
         }

         // Time-out dialog: 53 or 5 resumes play in phase 30, and 54 moves to the game-over phase
         // 55.
         if (super.state == 53) {
            if (keyCode != 53 && keyCode != 5) {
               if (keyCode == 54) {
                  this.pendingState = 55;
               }
            } else {
               this.pendingState = 30;
            }
         } else if (super.state == 55) {
            if (keyCode != 53 && keyCode != 5) {
               if (keyCode == 54) {
                  super.pendingState = 55;
                  GameConfig.gameOnHold = false;
                  GameConfig.screenState = 1;
               }
            } else {
               // startNewGame sets its own pendingState, and the line after it overrides that, so
               // the menu and hint phases are skipped and a level starts at once.
               this.startNewGame();
               this.pendingState = 25;
            }
         } else if (super.state == 47 && (keyCode == 12 || keyCode == 6 || keyCode == 5)) {
            ++GameConfig.levelIndex;
            if (GameConfig.levelIndex >= 25) {
               GameConfig.savedStates[1] = null;
               GameConfig.levelIndex = 24;
               super.pendingState = 55;
               GameConfig.gameOnHold = false;
               GameConfig.screenState = 1;
            } else {
               this.shots = initialShots(GameConfig.levelIndex);
               this.pendingState = 25;
            }
         }

         // The base handler sees keys only when no dialog is open.
         if (!super.finished) {
            super.handleKey(keyCode);
         }

      }
   }

   /**
    * Runs once for each phase change, before pendingState is copied into state at the end. Timed
    * phases set resumeState as the phase that follows their timer.
    */
   private void applyPhase() {
      this.clearWait();
      String text;
      switch(super.pendingState) {
      case 10:
         this.showMenu(this.labels);
         this.setTimer(3 * GameConfig.tickRate);
         super.resumeState = 15;
         Hud.setState(GameConfig.keysOk);
         break;
      case 15:
         this.showTitle(texts[53], this.hint);
         Hud.setState(GameConfig.keysOk);
         break;
      case 25:
         super.board.startLevel(this.numHints);
         break;
      case 30:
         GameConfig.saveRequested = true;
         super.praiseIndex = GameUtil.nextInt(super.praiseTexts.length);
         super.board.running = true;
         showMessage(null );
         this.setWaitTimer(SHORT_DELAY);
         GameConfig.hasSavedState = false;
         Hud.setState(GameConfig.keysPlay);
         break;
      case 35:
         super.board.running = false;
         this.setTimer(2 * GameConfig.tickRate);
         super.resumeState = 45;
         Hud.setState(GameConfig.keysNone);
         break;
      case 40:
         Hud.setState(GameConfig.keysNone);
         break;
      case 45:
         // Each scored clear uses one shot. With shots left, the level is replayed after tickRate
         // / 2; otherwise the summary (47) follows after a wait of 2.
         --this.shots;
         if (this.shots > 0) {
            this.setTimer(GameConfig.tickRate / 2);
            super.resumeState = 25;
         } else {
            this.setTimer(2L);
            super.resumeState = 47;
         }
         break;
      case 47:
         String prefix = "";
         // Only levelIndex 24 reaches this branch, and it shows the final-level text.
         if (GameConfig.levelIndex + 2 > 25) {
            text = new StringBuffer().append(prefix).append(texts[159]).toString();
            this.showTitle(texts[130], text);
         } else if (GameConfig.levelIndex + 2 <= 25 && MenuManager.freePlayUnlocked[GameConfig.levelIndex + 1] == 0) {
            text = new StringBuffer().append(prefix).append(GameUtil.fillIn(texts[114], "%1", new StringBuffer().append(GameConfig.levelIndex + 2).append("").toString())).append("\n\n").toString();
            text = new StringBuffer().append(text).append(texts[132].toUpperCase()).append("\n").toString();
            text = new StringBuffer().append(text).append(this.tips[GameConfig.levelIndex + 2]).append("\n").toString();
            this.showTitle(texts[128], text);
         } else {
            text = new StringBuffer().append(prefix).append(GameUtil.fillIn(texts[115], "%1", new StringBuffer().append(GameConfig.levelIndex + 1).append("").toString())).append("\n\n").toString();
            text = new StringBuffer().append(text).append(texts[132].toUpperCase()).append("\n").toString();
            text = new StringBuffer().append(text).append(this.tips[GameConfig.levelIndex + 2]).append("\n").toString();
            this.showTitle(texts[129], text);
         }

         Hud.setState(GameConfig.keysOk);
         // The unlock happens after the text is chosen, so the newly-unlocked message appears only
         // the first time a level is finished.
         if (GameConfig.levelIndex + 1 < 25) {
            MenuManager.freePlayUnlocked[GameConfig.levelIndex + 1] = 1;
         }
         break;
      case 53:
         super.countdownRunning = false;
         unscored = true;
         GameConfig.saveRequested = true;
         super.finished = false;
         text = new StringBuffer().append(texts[103]).append("\n\n").append(texts[104]).toString();
         this.showTitle(texts[40], text);
         Hud.setState(GameConfig.keysYesNo);
         break;
      case 55:
         text = new StringBuffer().append(texts[111]).append("\n\n").append(texts[112]).toString();
         text = GameUtil.fillIn(text, "%1", new StringBuffer().append(GameConfig.score).append("").toString());
         this.showTitle(texts[42], text);
         GameConfig.savedStates[1] = null;
         Hud.setState(GameConfig.keysYesNo);
      }

      // Committing here stops applyPhase from running again on the next update unless a new
      // pendingState is set.
      super.state = super.pendingState;
   }

   public final void update() {
      super.update();
      if (super.finished && Hud.softKeys != GameConfig.keysYesNo) {
         Hud.setState(GameConfig.keysYesNo);
      }

      // Phase changes requested during the last key press or tick take effect here, before this
      // tick's phase work.
      if (super.state != super.pendingState) {
         this.applyPhase();
      }

      switch(super.state) {
      case 10:
         this.updateMenu();
         break;
      case 25:
         super.board.update();
         if (!super.board.animating) {
            this.pendingState = 30;
         }
         break;
      case 30:
         super.board.update();
         // The board counts as solved when one piece remains and nothing is sliding.
         if (super.board.piecesLeft == 1 && !super.board.sliding) {
            GameConfig.pendingSound = 2;
            this.stopCountdown();
            this.clearWait();
            // secondsLeft is rounded up to an even number because phase 40 counts it down in steps
            // of 2. For example, 37 becomes 38, which takes 19 ticks, each adding 2 to both score
            // and elapsedSeconds.
            if (super.secondsLeft % 2L != 0L) {
               this.timer = super.secondsLeft + 1L;
            } else {
               this.timer = super.secondsLeft;
            }

            if (!unscored) {
               if (super.mode == 0) {
                  this.pendingState = 40;
               } else {
                  this.pendingState = 35;
               }
            } else {
               unscored = false;
               this.pendingState = 25;
            }
         }
         break;
      case 40:
         if (this.timer > 0L) {
            this.timer -= 2L;
            super.elapsedSeconds += 2;
            GameConfig.score += 2;
         } else {
            this.pendingState = 45;
         }
      // These phases need no per-tick work here; the timers set in applyPhase drive them.
      case 35:
      case 45:
      case 47:
      case 53:
      case 55:
      }

      // Time runs out only while the countdown is running and no piece is sliding. secondsLeft is
      // clamped to 0 and the time-out dialog (53) opens.
      if (super.countdownRunning && !super.board.sliding && super.secondsLeft <= 0L) {
         super.secondsLeft = 0L;
         this.stopCountdown();
         this.pendingState = 53;
         GameConfig.pendingSound = 1;
      }

      // Saving comes after all state changes of this tick, so the snapshot matches the phase just
      // applied.
      if (GameConfig.saveRequested) {
         GameConfig.savedStates[1] = this.saveState();
         GameConfig.saveRequested = false;
      }

      if (super.titleShown) {
         super.titleShown = false;
         GameConfig.gameOnHold = true;
         GameConfig.screenState = 1;
      }

   }

   public final void paint(Graphics g) {
      super.paint(g);
      this.paintHeader(g);
      switch(super.state) {
      case 15:
      case 53:
      case 55:
         this.paintTitle(g);
         break;
      case 30:
         if (super.finished) {
            this.paintTitle(g);
         }
         break;
      case 35:
         super.font.drawText(g, super.praiseTexts[super.praiseIndex], GameConfig.centerX, GameConfig.centerY, Graphics.HCENTER | Graphics.VCENTER);
      case 40:
      case 45:
      default:
         break;
      case 47:
         this.paintTitle(g);
      }

   }

   /**
    * Header labels are centred at one quarter and three quarters of the screen width. On screens
    * taller than 300 px the top is screenHeight / 20 (320 gives 16), otherwise -2. The value boxes
    * sit one line height lower.
    */
   private void paintHeader(Graphics g) {
      g.drawImage(GameConfig.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      int leftX = GameConfig.centerX / 2;
      int rightX = GameConfig.screenWidth - leftX;
      int y = -2;
      if(GameConfig.screenHeight>300)
      {
          y = GameConfig.screenHeight / 20;
      }
      int lineHeight = GameConfig.mainBitmap.lineHeight;
      GameConfig.mainBitmap.drawText(g, texts[38], leftX, y, Graphics.TOP | Graphics.HCENTER);
      GameConfig.mainBitmap.drawText(g, texts[32], rightX, y, Graphics.TOP | Graphics.HCENTER);
      int boxHeight = lineHeight;
      y += lineHeight;
      int boxWidth = super.numberFieldWidth;
      g.setColor(5641216);
      g.fillRect(leftX - boxWidth / 2, y, boxWidth, boxHeight);
      GameConfig.mainBitmap.drawText(g, new StringBuffer().append(this.shots).append("").toString(), leftX, y, Graphics.TOP | Graphics.HCENTER);
      g.fillRect(rightX - boxWidth / 2, y, boxWidth, boxHeight);
      GameConfig.mainBitmap.drawText(g, new StringBuffer().append(GameConfig.levelIndex + 1).append("").toString(), rightX, y, Graphics.TOP | Graphics.HCENTER);
   }

   /**
    * Writes levelIndex, difficulty, score, elapsedSeconds, shots and unscored, then the base-class
    * state. loadState must read these in the same order. Returns null if writing throws.
    */
   private byte[] saveState() {
      MenuManager.instance.saveProgress();
      byte[] data = null;

      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeByte(GameConfig.levelIndex);
         out.writeByte(GameConfig.difficulty);
         out.writeInt(GameConfig.score);
         out.writeInt(super.elapsedSeconds);
         out.writeByte(this.shots);
         out.writeBoolean(unscored);
         super.save(out);
         out.flush();
         data = bytes.toByteArray();
         out.close();
      } catch (Exception e) {
         GameUtil.log("****************************Error saving GameFreePlay.java");
      }

      return data;
   }

   private void loadState(byte[] data) {
      // hasSavedState becomes true only after every field has been read. A failed read starts a
      // new game, and null data leaves all fields unchanged.
      GameConfig.hasSavedState = false;
      if (data != null) {
         try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            GameConfig.levelIndex = in.readByte();
            GameConfig.difficulty = in.readByte();
            GameConfig.score = in.readInt();
            super.elapsedSeconds = in.readInt();
            this.shots = in.readByte();
            unscored = in.readBoolean();
            super.load(in);
            in.close();
            GameConfig.hasSavedState = true;
         } catch (Exception e) {
            GameUtil.log("****************************Error loading GameFreePlay.java");
            this.startNewGame();
         }

      }
   }

   static {
      // One entry per level index 0–24; each one is at least initialShots for that level.
      levelLimits = new int[]{2, 3, 4, 4, 5, 5, 5, 6,  6,6,6,7,7,7,7,8,8,8,8,8,8,8,8,8,8};
   }
}
