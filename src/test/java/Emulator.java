import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Test helper: starts GameMIDlet once per JVM in MicroEmulator's headless mode, answers the sound
 * prompt and waits for the main menu; then hands out the canvas and drives it with keys and frames.
 */
final class Emulator {

    static GameCanvas canvas;
    static GameMIDlet midlet;

    static synchronized GameCanvas start() throws Exception {
        if (canvas != null) {
            return canvas;
        }
        System.setProperty("java.awt.headless", "true");
        Thread t = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--device",
                        "org/microemu/device/large/device.xml", "--appclassloader", "system", "GameMIDlet" });
            }
        });
        t.setDaemon(true);
        t.start();
        waitFor("the canvas", new Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() != null
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        }, 20000);
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        waitFor("the sound prompt", new Check() {
            public boolean ok() { return SplashScreen2.waitingForKey; }
        }, 20000);
        canvas.keyPressed(-6);
        waitFor("the main menu", new Check() {
            public boolean ok() {
                return !canvas.menuMode && GameConfig.currentState == 1 && canvas.board.menu.returnAction == 2;
            }
        }, 60000);
        return canvas;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the game thread run n more frames. */
    static void frames(int n) throws Exception {
        int end = GameConfig.frameCounter + n;
        while (GameConfig.frameCounter < end) {
            Thread.sleep(5);
        }
    }

    /** One key press, taken by the game loop in the next frame. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        waitFor("the key to be taken", new Check() {
            public boolean ok() { return canvas.pendingInput == 0; }
        }, 5000);
        frames(2);
    }
}
