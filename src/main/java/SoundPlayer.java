import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI music and effects from the archive. Tracks and effects are numbered from the first entry
 * given to load, and one player sounds at a time.
 */
public final class SoundPlayer {

    public SpriteArchive archive;
    public int first;
    public Player player;

    public final void load(SpriteArchive archive, int first) {
        this.archive = archive;
        this.first = first;
    }

    /**
     * Stops what plays, then plays entry first + track while sound is 1. loops -1 repeats for ever
     * and 0 plays once.
     */
    public final void play(int track, int loops, int sound) {
        unload();
        if (sound != 1) {
            return;
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(archive.readEntry(first + track)), "audio/midi");
            if (loops != 0) {
                player.setLoopCount(loops);
            }
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Plays entry first + n once; -1 stops what plays.
     */
    public final void playEffect(int n, int sound) {
        if (n < 0) {
            unload();
        } else {
            play(n, 0, sound);
        }
    }

    public final void unload() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
