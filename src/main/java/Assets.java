/*
 * Caches screen size from GameConfig.screenWidth and screenHeight in statics when constructed,
 * derives centerX and boundSize, and lets setClipToScreen restore a full-screen clip.
 */
import javax.microedition.lcdui.Graphics;

final class Assets {

    static int screenWidth;
    static int screenHeight;
    static int centerX;
    int boundSize;

    Assets() {
        screenWidth = GameConfig.screenWidth;
        screenHeight = GameConfig.screenHeight;
        centerX = screenWidth / 2;
        // For example, 176 by 208 gives 172.
        this.boundSize = Math.min(screenWidth, screenHeight) - 4;
        Math.min(screenWidth, screenHeight);
        new SpeechBubble();
    }

    static void setClipToScreen(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }
}
