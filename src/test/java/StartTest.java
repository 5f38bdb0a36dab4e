import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertTrue(SplashScreen2.soundOn);
        assertSame(canvas.manager.menu, canvasCurrent(canvas));
        // strings: a last line with no line break after it is kept
        assertEquals("last", GameUtil.readLines("noLineBreak.txt")[1]);
        // a splash whose run ends before the animation still hands the canvas back
        new SplashScreen2(canvas).run();
        assertFalse(canvas.splashShowing);
    }

    static Object canvasCurrent(GameCanvas canvas) throws Exception {
        java.lang.reflect.Field f = GameManager.class.getDeclaredField("current");
        f.setAccessible(true);
        return f.get(canvas.manager);
    }
}
