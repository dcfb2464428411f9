/*
 * Gives game code the stream for a jar resource path; the lookup, and any IOException it raises,
 * belong to SystemManager.openAsset.
 */
package javax.microedition.enhance;

import java.io.IOException;
import java.io.InputStream;

import unnamed.SystemManager;

public final class MIDPHelper {

    /**
     * The resource stream for a jar path such as "/ui.x6f", read from the asset that
     * SystemManager.openAsset maps the name to.
     */
    public static InputStream m(final String path) throws IOException {
        return SystemManager.openAsset(path);
    }
}
