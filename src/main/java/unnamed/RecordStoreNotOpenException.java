package unnamed;

/**
 * This class represents an exception meaning that the record store is not open
 */
public final class RecordStoreNotOpenException extends RecordStoreException
{
	/**
	 * Thrown by the open guard once closeStore has marked the store closed.
	 */
	private static final long serialVersionUID = 1L;
}
