/*
 * IOException subtype that adds no fields or behaviour beyond a serial version id.
 */
package unnamed;

import java.io.IOException;

public final class StorageException extends IOException {

	private static final long serialVersionUID = 1L;

}
