import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScratchTest {
    static void p(String s) throws Exception {
        GameCanvas c = Emulator.canvas;
        System.out.println("### " + s + " screen=" + GameConfig.currentState + " req=" + GameConfig.screenState + " menu=" + c.board.menu.returnAction
          + " mode=" + c.board.menu.mode + " sel=" + c.board.menu.selected
          + " arcade=" + GameManager.title.state + "/" + GameManager.title.pendingState + " keys=" + Hud.leftIcon + "," + Hud.rightIcon
          + " score=" + GameConfig.score + " stage=" + GameConfig.stageNumber + " left=" + GameManager.title.secondsLeft + " pieces=" + GameManager.title.board.moves);
    }
    @Test
    public void explore() throws Exception {
        Emulator.start();
        Emulator.press(Canvas.KEY_NUM5); p("play");
        Emulator.press(Canvas.KEY_NUM4); p("left");
        Emulator.press(Canvas.KEY_NUM5); p("arcade");
        Emulator.press(Canvas.KEY_NUM5); p("easy");
        for (int i = 0; i < 6; i++) { Emulator.press(Canvas.KEY_NUM5); p("key"); }
        Emulator.frames(40); p("later");
        for (int i = 0; i < 4; i++) { Emulator.press(Canvas.KEY_POUND); Emulator.frames(40); p("hint"); }
        Emulator.frames(100); p("later");
        GameManager.title.secondsLeft = 1; GameConfig.score = 500;
        for (int i = 0; i < 4; i++) { Emulator.frames(20); p("later"); }
        Emulator.press(Canvas.KEY_NUM2); p("up");
        Emulator.press(-6); p("left soft");
        Emulator.frames(20); p("later");
        System.out.println("### table " + java.util.Arrays.toString(GameConfig.stringTables[0]) + java.util.Arrays.toString(GameConfig.stageScores[0]));
    }
}
