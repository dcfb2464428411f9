package unnamed;

/**
 * This class represents an exception meaning that the record store specified could not be found.
 */
public final class RecordStoreNotFoundException extends RecordStoreException
{
	/**
	 * Thrown by openStore when the store is absent and creation is off.
	 */
	private static final long serialVersionUID = 1L;
}
