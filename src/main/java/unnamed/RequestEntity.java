package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Defines a request entity that is written with the request body 
 * to an {@link OutputStream}.
 */
public interface RequestEntity {
    
    /**
     * Tests if the entity can be written multiple times.
     * 
     * @return <code>true</code> if content can be written multiple times, 
     *  <code>false</code> otherwise
     */
    boolean isRepeatable();

    /**
     * Returns the content type of the request body.
     *
     * @return the content type
     */
    String getContentType();

    /**
     * Returns the length of the request body.
     *
     * @return the content length
     */
    long getContentLength();

    /**
     * Writes the request body to the specified stream.
     *
     * @param out the output stream to write to
     *
     * @throws IOException when an I/O error occurs writing the request
     */
    void writeRequest(OutputStream out) throws IOException;
    
}
