/*
 * Tests SoundPlayer in two ways: by playing an arcade game through emulated key presses and
 * reading which track the canvas's player loaded, and by building a separate SoundPlayer and
 * calling update by hand. Both tests set the GameConfig sound fields, which every player reads,
 * and read private SoundPlayer fields by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Music after yes, effects on game events, the options turning them on and off. */
public class SoundTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }


    /**
     * getDeclaredField finds only fields declared on the object's runtime class itself, so an
     * inherited or misspelled name throws NoSuchFieldException.
     */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * The cast assumes the private player field holds a MidiPlayer; its currentTrack names the
     * last track loaded.
     */
    static String track(SoundPlayer sound) throws Exception {
        return ((MidiPlayer) Emulator.field(sound, "player")).currentTrack;
    }

    @Test
    public void aHintInAGameLoadsItsEffect() throws Exception {
        // These are the defaults the emulator start leaves, with the theme already playing.
        assertTrue(GameConfig.musicEnabled && GameConfig.soundAllowed);
        assertEquals(1, GameConfig.musicLevel);
        assertEquals("theme", track(Emulator.canvas.soundPlayer));
        // effects play while the music is off
        GameConfig.musicLevel = 0;
        ArcadeScreen arcade = GameManager.arcade;
        Emulator.play(0);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.selectUntil(arcade, 30);
        Emulator.press(Canvas.KEY_POUND);
        // Both conditions must hold, so the star press below comes only after the hint's move has
        // stopped sliding.
        Emulator.waitFor("the hint's fling", new Emulator.Check() {
            public boolean ok() throws Exception {
                return "fling".equals(track(Emulator.canvas.soundPlayer)) && !GameManager.arcade.board.sliding;
            }
        }, 5000);
        Emulator.press(Canvas.KEY_STAR);
        assertEquals("undo", track(Emulator.canvas.soundPlayer));
        assertEquals(5, Emulator.field(Emulator.canvas.soundPlayer, "currentSound"));
    }

    @Test
    public void musicOffStopsItAndEffectsWaitForTheMusicAndThePause() throws Exception {
        // The canvas's own player is held paused with the longest wait for the whole test, so only
        // the new player acts on the shared GameConfig values.
        SoundPlayer game = Emulator.canvas.soundPlayer;
        set(game, "paused", Boolean.TRUE);
        set(game, "pauseTicks", Integer.valueOf(Integer.MAX_VALUE));
        // The finally block restores the music level and the canvas player's wait even when an
        // assertion fails.
        try {
            SoundPlayer sound = new SoundPlayer();
            GameConfig.musicLevel = 1;
            GameConfig.effectsLevel = 1;
            GameConfig.pendingSound = -1;
            sound.update();
            assertEquals("theme", track(sound));
            assertEquals(0, Emulator.field(sound, "currentSound"));
            // no effect while the music is on
            GameConfig.pendingSound = 3;
            sound.update();
            assertEquals(0, Emulator.field(sound, "currentSound"));
            // music off stops it
            GameConfig.pendingSound = -1;
            GameConfig.musicLevel = 0;
            sound.update();
            assertEquals(-1, Emulator.field(sound, "currentSound"));
            // after a pause the effect waits tickRate frames
            sound.pause();
            GameConfig.pendingSound = 3;
            // The loop runs tickRate - 1 updates; with a tickRate of 10 that is 9, and the pending
            // effect is still waiting afterwards.
            for (int i = 1; i < GameConfig.tickRate; i++) {
                sound.update();
            }
            assertEquals(3, GameConfig.pendingSound);
            // The update at tick tickRate takes the pending effect and plays it.
            sound.update();
            assertEquals(3, Emulator.field(sound, "currentSound"));
            assertEquals("hit", track(sound));
        } finally {
            GameConfig.musicLevel = 1;
            set(game, "pauseTicks", Integer.valueOf(0));
        }
    }
}
