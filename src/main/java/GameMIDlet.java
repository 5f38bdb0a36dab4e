import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    // the main view of the game
    private GameCanvas canvas;
    private boolean first = true;

    public void startApp() throws MIDletStateChangeException {
        if (first) {
            canvas = new GameCanvas(this);
            first = false;
        }
        if (!canvas.isShown()) {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        // while a game is running the canvas is paused and resumed instead of pausing the MIDlet
        if (GameConfig.screenState == 21) {
            GameConfig.gameOnHold = false;
            canvas.pause();
            canvas.showNotify();
        } else {
            canvas.hideNotify();
            notifyPaused();
        }
    }

    public final void quit() {
        try {
            notifyDestroyed();
        } catch (Exception e) {
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        canvas.pause();
    }
}
