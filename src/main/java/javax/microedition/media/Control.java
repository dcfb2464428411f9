package javax.microedition.media;

/**
 * A control of a Player, as returned by Player.getControls.
 */
public interface Control {
}
