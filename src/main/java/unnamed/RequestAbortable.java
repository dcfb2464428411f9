package unnamed;

/**
 * An interface for objects that can report whether a request was aborted.
 */
public interface RequestAbortable {

	/**
	 * A flag indicating if the request has been aborted or not.
	 * 
	 * @return boolean Whether the request has been aborted
	 */
	public boolean isAborted();
}
