package unnamed;

/**
 * This class represents an exception meaning that the record store is full in the RMS.
 */
public final class RecordStoreFullException extends RecordStoreException
{
	/**
	 * Explicit serial version; otherwise Java derives one from the class structure.
	 */
	private static final long serialVersionUID = 1L;
}
