/*
 * Per-screen lifecycle: entry, per-tick update, key handling and painting.
 */
import javax.microedition.lcdui.Graphics;

interface GameScreen {

    void onEnter();

    void update();

    void handleKey(int keyCode);

    void paint(Graphics g);
}
