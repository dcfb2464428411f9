/*
 * Volume control of a Player, obtained by casting an entry of getControls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

    /**
     * Level 0..100; returns the level set.
     */
    public int setLevel(int level);
}
