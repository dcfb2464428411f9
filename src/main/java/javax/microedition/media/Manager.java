/*
 * Turns a MIDP audio stream into a Player backed by Android's MediaPlayer. createPlayer copies the
 * whole stream into a new temp file, wraps it in an AndroidPlayer and registers that with
 * SoundManager. The player then owns the file: close deletes it and unregisters the player. The
 * player keeps its own MIDP state and moves it forward on demand. start calls prefetch, which
 * calls realize, so a single start from UNREALIZED creates, prepares and starts the MediaPlayer in
 * turn.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;

import unnamed.SoundManager;
import unnamed.SystemManager;

/**
 * Makes players over Android's MediaPlayer. MediaPlayer can't read a stream, so the stream is
 * written to a temp file in the app's cache dir and played from there.
 */
public final class Manager {

    /**
     * The type is not checked; MediaPlayer finds the format from the file's content.
     */
    public static Player createPlayer(final InputStream stream, final String type) throws IOException, MediaException {
        final File file = File.createTempFile("player", ".mid", SystemManager.getActivity().getCacheDir());
        final FileOutputStream out = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing in finally releases the file handle even when reading the stream throws;
            // that IOException then reaches the caller.
            out.close();
        }
        final Player player = new AndroidPlayer(file);
        SoundManager.addPlayer(player);
        return player;
    }

    private static final class AndroidPlayer implements Player, VolumeControl, MediaPlayer.OnCompletionListener {

        private final File file;

        private MediaPlayer mediaPlayer;

        /**
         * Volatile because onCompletion, which also writes it, may run on a different thread from
         * the game code that calls start and stop.
         */
        private volatile int state = UNREALIZED;

        /**
         * -1 means loop for ever; it is read only in start, so a change applies at the next start.
         */
        private int loopCount = 1;

        /**
         * Volume 0..100, kept here so that a level set before realize is applied when the
         * MediaPlayer is made.
         */
        private int level = 100;

        AndroidPlayer(final File file) {
            this.file = file;
        }

        public void realize() throws MediaException {
            // Any state past UNREALIZED, CLOSED included, makes this a no-op. If a step below
            // throws, state stays UNREALIZED and the cause's toString becomes the MediaException
            // message.
            if (state != UNREALIZED) return;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(SoundManager.getVolumeMode());
                mediaPlayer.setDataSource(file.getAbsolutePath());
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setVolume(level / 100f, level / 100f);
            } catch (Exception e) {
                throw new MediaException(e.toString());
            }
            state = REALIZED;
        }

        public void prefetch() throws MediaException {
            realize();
            if (state != REALIZED) return;
            try {
                mediaPlayer.prepare();
            } catch (Exception e) {
                throw new MediaException(e.toString());
            }
            state = PREFETCHED;
        }

        public void start() throws MediaException {
            prefetch();
            if (state != PREFETCHED) return;
            mediaPlayer.setLooping(loopCount == -1);
            mediaPlayer.start();
            state = STARTED;
        }

        /**
         * Pauses; the next start goes on from there.
         */
        public void stop() throws MediaException {
            if (state != STARTED) return;
            mediaPlayer.pause();
            state = PREFETCHED;
        }

        /**
         * MediaPlayer only loops for ever or plays once, so any count but -1 plays once.
         */
        public void setLoopCount(final int count) {
            loopCount = count;
        }

        public int getState() {
            return state;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public int setLevel(final int level) {
            // Clamps to 0..100: 150 becomes 100, and a level of 50 gives MediaPlayer a volume of
            // 0.5 on both channels.
            this.level = Math.max(0, Math.min(100, level));
            if (mediaPlayer != null) mediaPlayer.setVolume(this.level / 100f, this.level / 100f);
            return this.level;
        }

        public void deallocate() {
            // Below PREFETCHED there is nothing prepared to stop, and this also covers CLOSED,
            // which is 0. After MediaPlayer.stop, the next prefetch calls prepare again.
            if (state < PREFETCHED) return;
            mediaPlayer.stop();
            state = REALIZED;
        }

        public void close() {
            // A second close does nothing. Dropping the released MediaPlayer keeps setLevel from
            // touching it.
            if (state == CLOSED) return;
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = null;
            file.delete();
            state = CLOSED;
            SoundManager.removePlayer(this);
        }

        /**
         * A track played to its end is back in PREFETCHED, so start plays it again from the top.
         */
        public void onCompletion(final MediaPlayer mp) {
            if (state == STARTED) state = PREFETCHED;
        }
    }
}
