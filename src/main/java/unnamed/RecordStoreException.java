package unnamed;

/**
 * This class acts as a basic RecordStoreException
 *
 */
public class RecordStoreException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * This no-argument form, used by the store, leaves the message null.
	 */
	public RecordStoreException()
	  {
	  }

	  public RecordStoreException(String message)
	  {
		  super(message);
	  }
}
