package unnamed;

/**
 * An interface for providing sets of parameters.
 */
public interface ParamsProvider {
	
    /**
     * Returns a set of default parameters.
     *
     * @return a set of default parameters
     */
    ParameterSet getDefaultParams();
    
}
