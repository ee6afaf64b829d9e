/*
 * Keeps at most one MMAPI player at a time. play closes the current player first, builds a new one
 * from the MIDI resource, then applies the stored volume before starting it. Any failure during
 * creation or start leaves player null.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: tune id plays "/music/id.mid" through MMAPI, id -1 stops. Game.volume, Game.musicId and
 * GameCanvas.musicEnabled keep what was last applied.
 */
public class SoundPlayer {
    Player player = null;

    /**
     * The volume is stored even when there is no player, so the next play applies it.
     */
    public void setVolume(int volume) {
        Game.volume = volume;
        if (player != null) {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        }
    }

    public void play(byte id, int loops) {
        if (player != null) {
            player.close();
            player = null;
        }
        // Set before the early return, so id -1 records the music as off and leaves musicId
        // unchanged.
        GameCanvas.musicEnabled = id != -1;
        if (id == -1) {
            return;
        }
        Game.musicId = id;
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/music/" + id + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            // Realized before setVolume, because MMAPI hands out controls only once a player is
            // realized.
            player.realize();
            setVolume(Game.volume);
            player.start();
        } catch (Exception exception) {
            player = null;
            System.out.println("music error");
        }
    }
}
