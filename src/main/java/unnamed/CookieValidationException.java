package unnamed;

/**
 * Signals a problem with a cookie.
 */
public final class CookieValidationException extends HttpProtocolException {
    
    /** Creates a new CookieValidationException */
    public CookieValidationException() {
        // JAVADOC: No operation
    }
    
    /**
     * Creates a new CookieValidationException with the specified detail 
     * message.
     * @param message The exception detail message
     */
    public CookieValidationException(String message) {
        // The exception declared by CookieAttributeHandler.validate; it extends
        // HttpProtocolException, not AuthException.
        super(message);
    }
    
}
