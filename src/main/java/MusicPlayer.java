/*
 * Plays one MIDI resource from the jar through a MMAPI Player. The player is built lazily on the
 * first play() and reused until close() drops it, after which the next play() builds a fresh one.
 * The public looping field is read at each play() to choose single or endless playback. Failures
 * are caught and printed or ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private Player player = null;
    private String midiName = null;
    public  boolean looping = false;

    public MusicPlayer(String midiName) {
        this.midiName = midiName;
    }

    private void loadPlayer() {
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(this.midiName), "audio/midi");
        } catch (Exception ex) {
            System.out.println("MusicPlayer " + ex.getMessage());
        }


    }

    public final void stop() {
        try {
            // Called before play() the player is null, and the resulting exception is swallowed by
            // the catch.
            this.player.stop();
        } catch (Exception ex) {
        }
    }

    public final void rewind() {
        try {
            // Moves playback to the start without stopping it; a following play() starts from
            // there.
            this.player.setMediaTime(0L);
        } catch (Exception ex) {
        }
    }

    public final void play() {
        if (this.player == null) {
            this.loadPlayer();
        }
        try {
            if (looping == false) {
                this.player.realize();
                this.player.prefetch();
                this.player.start();
            } else {
                this.player.realize();
                this.player.prefetch();
                // A loop count of -1 makes the player repeat without end until stopped.
                this.player.setLoopCount(-1);
                this.player.start();
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public final void close() {
        if (this.player != null) {
            this.player.close();
            this.player = null;

            try {
                // Pauses 200 ms after releasing the player, giving the device time to free the
                // audio resource before another player is created.
                Thread.sleep(200);
            } catch (Exception ex) {
            }
        }
    }
}
