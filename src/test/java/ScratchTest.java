import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ScratchTest {
    static void p(String s) throws Exception {
        GameCanvas c = Emulator.canvas;
        System.out.println("### " + s + " screen=" + GameConfig.currentState + " req=" + GameConfig.screenState + " menu=" + c.board.menu.returnAction
          + " pend=" + c.board.menu.pendingAction + " mode=" + c.board.menu.mode + " sel=" + c.board.menu.selected
          + " arcade=" + GameManager.title.state + "/" + GameManager.title.pendingState + " keys=" + Hud.leftIcon + "," + Hud.rightIcon);
    }
    @Test
    public void explore() throws Exception {
        Emulator.start();
        p("start");
        Emulator.press(Canvas.KEY_NUM5); p("play");
        Emulator.press(Canvas.KEY_NUM5); p("arcade");
        Emulator.press(Canvas.KEY_NUM5); p("easy");
        Emulator.frames(10); p("later");
        for (int i = 0; i < 5; i++) { Emulator.press(-6); p("soft left"); }
        Emulator.frames(30); p("later");
        Emulator.press(Canvas.KEY_NUM5); p("select");
        Emulator.press(Canvas.KEY_NUM8); p("down");
        Emulator.frames(60); p("later");
        Emulator.press(-7); p("pause");
        Emulator.frames(10); p("later");
    }
}
