package unnamed;

/**
 * Represents a collection of HTTP protocol parameters.
 */
public interface ParameterSet {

    /**
     * Returns the parameter with the given name.
     *
     * @param paramName the parameter name
     * @return a parameter object
     */
    Object getParameter(String paramName);
    
}
