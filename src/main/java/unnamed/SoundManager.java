/*
 * Keeps the volume stream type used by init and two lists of players. One list holds every
 * registered player; the other holds those stopped by a system pause. init points the activity's
 * volume keys at the chosen stream and registers a FeatureRegistry handler. On MSG_SYSTEM_ON_PAUSE
 * the handler stops the started players and records them; on MSG_SYSTEM_ON_RESUME it restarts
 * them. Players come and go through addPlayer and removePlayer, and onDestroy closes every
 * registered one.
 */
package unnamed;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Message;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Sound of the runtime: the volume mode from globe's VolumeMode picks the stream that the volume
 * keys control and the players play on. It keeps the live players, pauses those playing with the
 * system and closes them all on destroy.
 */
public final class SoundManager {

    /**
     * Read by init only once, so a setVolumeMode call made after init does not change the
     * activity's volume-key stream.
     */
    private static int volumeMode = AudioManager.STREAM_MUSIC;

    private static final Vector<Player> players = new Vector<Player>();

    /**
     * The players that the system pause stopped, started again on resume.
     */
    private static final Vector<Player> pausedPlayers = new Vector<Player>();

    public static void setVolumeMode(final int mode) {
        volumeMode = mode;
    }

    public static int getVolumeMode() {
        return volumeMode;
    }

    public static void addPlayer(final Player player) {
        players.addElement(player);
    }

    public static void removePlayer(final Player player) {
        players.removeElement(player);
        // The player is also dropped from the paused list, so a later resume does not restart a
        // player that was already removed.
        pausedPlayers.removeElement(player);
    }

    protected static void init(final Activity activity) {
        activity.setVolumeControlStream(volumeMode);

        FeatureRegistry.addHandler(new FeatureRegistry.MessageHandler() {

            public boolean handleMessage(final Message message) {
                if (message.what == SystemManager.MSG_SYSTEM_ON_PAUSE) {
                    // Iterates over a snapshot array, so players added or removed while others are
                    // stopping do not disturb the loop.
                    final Player[] all = new Player[players.size()];
                    players.copyInto(all);
                    for (int i = 0; i < all.length; i++) {
                        // Only players that are playing are stopped and recorded; one the game had
                        // already stopped stays stopped after resume.
                        if (all[i].getState() == Player.STARTED) {
                            try {
                                all[i].stop();
                                // Recorded only when stop succeeded; a player whose stop throws
                                // MediaException is left out and not restarted.
                                pausedPlayers.addElement(all[i]);
                            } catch (MediaException e) {
                            }
                        }
                    }
                } else if (message.what == SystemManager.MSG_SYSTEM_ON_RESUME) {
                    final Player[] paused = new Player[pausedPlayers.size()];
                    pausedPlayers.copyInto(paused);
                    // The list is cleared before restarting, so a second resume message finds
                    // nothing and restarts no player twice.
                    pausedPlayers.removeAllElements();
                    for (int i = 0; i < paused.length; i++) {
                        // One the game deallocated or closed meanwhile stays as it is.
                        if (paused[i].getState() == Player.PREFETCHED) {
                            try {
                                paused[i].start();
                            } catch (MediaException e) {
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    protected static void onDestroy() {
        final Player[] all = new Player[players.size()];
        players.copyInto(all);
        for (int i = 0; i < all.length; i++) {
            // Every registered player is closed from a snapshot of the list.
            all[i].close();
        }
    }
}
