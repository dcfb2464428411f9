/*
 * Checked error of the media players, carrying only a text reason.
 */
package javax.microedition.media;

public class MediaException extends Exception {

    public MediaException(final String reason) {
        super(reason);
    }
}
