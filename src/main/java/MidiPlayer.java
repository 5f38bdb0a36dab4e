/*
 * Plays one MIDI track at a time from resources packaged with the application, using the Mobile
 * Media API. loadTrack releases any player it holds, then builds a new one through realize and
 * prefetch and stores it, with its name, in player and currentTrack. play, stop, isPlaying and
 * setVolume then act on that stored player. Each state change is followed by a polling loop that
 * sleeps 10 ms per check and gives up after 250 ms, so callers block briefly but never for longer
 * than that. Failures from the media layer are caught and swallowed throughout.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer  implements PlayerListener {
    private Player player    = null;
    private VolumeControl volumeControl;
    /**
     * Name of the last track loaded successfully; loadTrack compares against it to skip reloading
     * the same track, and it is null after a teardown.
     */
    public  String        currentTrack;
    /**
     * False only while startPlayback runs; play returns early when it is false, so starts do not
     * overlap.
     */
    private boolean       ready = true;


    /**
     * Ignores every player event; the methods below poll getState instead of reacting to
     * callbacks.
     */
    public final void playerUpdate(Player play, String event, Object eventData) {
    }

    
    /**
     * A null path only releases the current player. An unchanged path does nothing, so vol is not
     * applied to a track that is already loaded.
     */
    public final void loadTrack(String path,int vol) {
        if (path == null || !path.equals(currentTrack)) { // new track?
            if (player != null) {
                // stop midi playing if playing
                try {
                    if (player.getState() == Player.STARTED) player.stop();
                }
                catch (Exception ex) {}
                // deallocate player
                try {
                    // deallocate is skipped for CLOSED and UNREALIZED players, which hold no
                    // acquired resources to release.
                    if (player.getState() != Player.CLOSED &&
                        player.getState() != Player.UNREALIZED)
                        player.deallocate();
                }
                catch (Exception ex) {}
                // close player
                try {
                    player.close();
                }
                catch (Exception ex) {}
                // wait until it reaches the closed state
                long force = System.currentTimeMillis() + 250;
                // Polls every 10 ms for up to 250 ms until the old player reports CLOSED, and
                // leaves the loop on timeout whatever its state.
                while (player.getState() != Player.CLOSED) {
                    try {
                        Thread.sleep(10);
                    }
                    catch (Exception exx) {}
                    if (System.currentTimeMillis() >= force)
                        break; // exit!                        
                }
                currentTrack = null;
                player          = null;
            }

            if (path != null) {
                InputStream in = null;
                javax.microedition.media.Player p = null;
                try {
                    // prepare the path
                    String resource = "/" + path + ".mid";
                    // read from jar
                    in  = getClass().getResourceAsStream(resource);
                    // The stream comes from "/" + path + ".mid" at the classpath root, so path
                    // "intro" reads /intro.mid. A missing resource gives a null stream, which
                    // createPlayer rejects with an exception that lands in the catch below.
                    p   = Manager.createPlayer(in, "audio/midi");
                    p.realize();

                    long realize = System.currentTimeMillis() + 250;
                    // Realization can finish in the background; this loop waits for REALIZED with
                    // the same 10 ms polling and 250 ms limit.
                    while (p.getState() != Player.REALIZED) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (Exception exx) {}
                        if (System.currentTimeMillis() >= realize)
                            break; // exit!                        
                    }
                    // Sound level
                    if (p.getState() == Player.REALIZED) {
                        // Volume is set only if realization finished in time; VolumeControl levels
                        // run from 0 to 100.
                        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                        if (vc != null) {
                            vc.setLevel(vol); // Level sound volume
                        }
                    }
                    p.prefetch();
                    long prefetch = System.currentTimeMillis() + 250;
                    // The same bounded wait is used for PREFETCHED. After a timeout the player is
                    // stored anyway, in whatever state it reached.
                    while (p.getState() != Player.PREFETCHED) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (Exception exx) {}
                        if (System.currentTimeMillis() >= prefetch)
                            break; // exit!                       
                    }
                    // close the stream
                    in.close();
                    // Reached only when no exception occurred, so player and currentTrack are set
                    // together.
                    player = p;
                    currentTrack = path;
                }
                catch (Exception ex) {
                    // On any failure the half-built player and its stream are closed and player is
                    // cleared, leaving no track loaded.
                    if (p != null)
                        p.close();
                    try {
                        if (in != null)
                            in.close();
                    }
                    catch (Exception exx) {}
                    player          = null;
                }
            }
        }
    }

    public final void play() {
        GameUtil.log("play called...");
        if (!ready) 
            return;
        if (player == null)  
            return;
        this.startPlayback();
    }

    /**
     * Starts the stored player and blocks for up to 250 ms until it reports STARTED; ready stays
     * false for that time.
     */
    private void startPlayback() {
            ready = false;
            if (player != null) {
                try {
                    // A failed start is swallowed, and the wait loop then runs until its timeout.
                    player.start();
                }
                catch (Exception ex) {}
                try {
                    // enter waiting loop until it actually starts playing
                    long waitStart = System.currentTimeMillis() + 250;
                    while (player.getState() != Player.STARTED) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (Exception exx) {}
                        // timeout?
                        if (System.currentTimeMillis() >= waitStart)
                            break; // exit!
                    }
                }
                catch (Exception ex) {}
            }
            GameUtil.log("Thread ended!");
            ready = true;
    }

    /**
     * Stops the player and releases its resources but keeps player and currentTrack. A later
     * loadTrack with the same name therefore does nothing, and play restarts this same player;
     * under the Mobile Media API, start acquires the resources again implicitly.
     */
    public final void stop() {
        if (player != null) {
            try {
                if (player.getState() == Player.STARTED) player.stop();
            }
            catch (Exception ex) {}
            try {
                if (player.getState() != Player.CLOSED &&
                    player.getState() != Player.UNREALIZED)
                    player.deallocate();
            }
            catch (Exception ex) {}
        }
    }


    /**
     * Returns true only in the STARTED state; it returns false when there is no player or getState
     * throws.
     */
    public final boolean isPlaying() {
        if (player == null) return false;
        try {
            return player.getState()       == Player.STARTED;
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * Looks up the VolumeControl again on each call. With no player loaded the lookup throws, the
     * exception is caught, and the method returns without any change.
     */
    public final void setVolume(int vol) {
        try {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        }
        catch (Exception ex) {
            volumeControl = null;
        }

        if (volumeControl == null)
            return; // no volume control for some reason

        try {
            volumeControl.setLevel(vol);
        }
        catch (Exception err) {} // unsupported feature
    }
}
