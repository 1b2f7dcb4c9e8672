/*
 * Wraps a MIDI player that handles one resource at a time. load releases any earlier player and
 * its stream, then opens the named resource and creates a new player; play and stop act on that
 * player. Errors are printed and not rethrown.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import ro.xeo.microemulator.mapper.MicroeditionMapper;

public final class MidiPlayer implements PlayerListener {
    InputStream  stream;
    Player       player = null;

    public MidiPlayer() {
        
    }

    public final void load(String id) {
        try {
            // Stopping and closing the old player before replacing it lets it release its
            // resources.
            if (player != null) {
                player.stop();
                player.close();
                player = null;
                stream.close();
                stream = null;
            }
            stream    = MicroeditionMapper.getResourceAsStream(this.getClass(), id);
            player    = Manager.createPlayer(stream, "audio/midi");
            stream.reset();
        } catch (Exception e) {
            System.out.println("midi init fail");
        }
    }

    public final void play(boolean loop) {
        try {
            // A loop count of -1 repeats without end, and 1 plays once. Only the looping case is
            // prefetched before start.
            player.setLoopCount(loop ? -1 : 1);
            if (loop) {
                player.prefetch();
            }
            player.start();
        } catch (Exception e) {
            System.out.println("midi play fail");
            e.printStackTrace();
        }
    }

    public final void stop () {
        if(player!=null)
        try {
            player.stop();
        } catch (Exception e) {
            System.out.println("midi stop fail");
            e.printStackTrace();
        }
    }

    /**
     * The listener callback is empty, so player events are ignored.
     */
    public final void playerUpdate(Player p1, String event, Object eventData) {
    }
}
