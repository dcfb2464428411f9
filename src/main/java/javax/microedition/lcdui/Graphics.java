/*
 * Gives MIDP code the lcdui anchor names, each equal to unnamed.Canvas's value, so combinations
 * such as HCENTER|TOP (17) pass through unchanged.
 */
package javax.microedition.lcdui;

import unnamed.Canvas;

/**
 * The MIDP anchor constants; the drawing itself is unnamed.Canvas.
 */
public final class Graphics {
    public static final int HCENTER = Canvas.HCENTER;
    public static final int LEFT = Canvas.LEFT;
    public static final int RIGHT = Canvas.RIGHT;
    public static final int TOP = Canvas.TOP;
    public static final int BOTTOM = Canvas.BOTTOM;
}
