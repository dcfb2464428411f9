package unnamed;

/**
 * Thrown when a record id is not found in the record store.
 */
public final class InvalidRecordIdException extends RecordStoreException 
{
	/**
	 * Being a RecordStoreException, it is caught by handlers for that type.
	 */
	private static final long serialVersionUID = 1L;
}
