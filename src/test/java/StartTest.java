import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenu() throws Exception {
        GameCanvas canvas = Emulator.start();
        assertTrue(SplashScreen2.soundOn);
        assertSame(canvas.board.menu, canvasCurrent(canvas));
    }

    static Object canvasCurrent(GameCanvas canvas) throws Exception {
        java.lang.reflect.Field f = GameManager.class.getDeclaredField("current");
        f.setAccessible(true);
        return f.get(canvas.board);
    }
}
