package unnamed;

/**
 * An interface to be implemented for objects interested in 
 * response consumption events. 
 */
public interface ResponseListener {

	/**
	 * Informs the listener about the response consumption.
	 */
	void responseConsumed();

}
