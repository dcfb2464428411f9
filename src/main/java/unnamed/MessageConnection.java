/*
 * Declares only close, which can throw an IOException the caller must handle.
 */
package unnamed;

import java.io.IOException;

/**
 * A Generic Connection Framework connection, as StoreAccess.openStore opens it. It is released
 * with close.
 */
public interface MessageConnection {

    public void close() throws IOException;
}
