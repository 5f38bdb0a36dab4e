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
                return !canvas.splashShowing && GameConfig.currentState == 1 && canvas.manager.menu.returnAction == 2;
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
        final int end = GameConfig.frameCounter + n;
        waitFor(n + " frames", new Check() {
            public boolean ok() { return GameConfig.frameCounter >= end; }
        }, 5000 + 100 * n);
    }

    /** One key press, taken by the game loop in the next frame. */
    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        waitFor("the key to be taken", new Check() {
            public boolean ok() { return canvas.pendingInput == 0; }
        }, 5000);
        frames(2);
    }

    /** On a list menu, moves to an item and selects it (main menu: 0 play, 3 options, 4 help, 5 about). */
    static void open(int item) throws Exception {
        while (canvas.manager.menu.selected != item) {
            press(javax.microedition.lcdui.Canvas.KEY_NUM8);
        }
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
    }

    /** In a game: pause, Quit on the in-game menu, and yes. */
    static void quitGame() throws Exception {
        press(-7);
        open(3);
        press(-6);
    }

    /** From the main menu: Play, the mode (0 arcade, 1 free play, 2 challenge), then select. */
    static void play(int mode) throws Exception {
        open(0);
        for (int i = canvas.manager.menu.selected; i != mode && canvas.manager.menu.mode == 4; i = canvas.manager.menu.selected) {
            press(i < mode ? javax.microedition.lcdui.Canvas.KEY_NUM6 : javax.microedition.lcdui.Canvas.KEY_NUM4);
        }
        press(javax.microedition.lcdui.Canvas.KEY_NUM5);
    }

    /** Presses select until the screen's state is the given one or past it. */
    static void selectUntil(final PuzzleScreen screen, final int state) throws Exception {
        for (int i = 0; i < 20 && screen.state < state; i++) {
            press(javax.microedition.lcdui.Canvas.KEY_NUM5);
            frames(10);
        }
        waitFor("state " + state, new Check() {
            public boolean ok() { return screen.state >= state; }
        }, 10000);
    }

    /** Solves the dealt puzzle (a record of 4 pieces) by its stored moves, with the keys. */
    static void solve(final PuzzleScreen screen) throws Exception {
        waitFor("play", new Check() {
            public boolean ok() { return screen.state == 30; }
        }, 10000);
        byte[] record = new byte[14];
        java.io.InputStream in = Emulator.class.getResourceAsStream("/compactLevelData.dat");
        in.skip(14 * (100 * GameConfig.difficulty + GameConfig.levelIndices[GameConfig.difficulty] - 1));
        in.read(record);
        int[] keys = { javax.microedition.lcdui.Canvas.KEY_NUM8, javax.microedition.lcdui.Canvas.KEY_NUM2,
                javax.microedition.lcdui.Canvas.KEY_NUM6, javax.microedition.lcdui.Canvas.KEY_NUM4 };
        for (int move = 0; screen.board.piecesLeft > 1; move++) {
            int cell = record[9 + move];
            while (screen.board.cursorRow != cell / 8) {
                press(javax.microedition.lcdui.Canvas.KEY_NUM8);
            }
            while (screen.board.cursorCol != cell % 8) {
                press(javax.microedition.lcdui.Canvas.KEY_NUM6);
            }
            press(javax.microedition.lcdui.Canvas.KEY_NUM5);
            final int was = screen.board.piecesLeft;
            press(keys[(record[13] >> (2 * move)) & 3]);
            waitFor("the fling", new Check() {
                public boolean ok() { return screen.board.piecesLeft < was; }
            }, 10000);
        }
    }

    /** Calls a private method of the class on target (null for a static one). */
    static Object call(Class type, Object target, String name, Class[] types, Object... args) throws Exception {
        java.lang.reflect.Method m = type.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Reads a private field of the object's class. */
    static Object field(Object target, String name) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
