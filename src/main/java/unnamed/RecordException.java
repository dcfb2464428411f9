/*
 * Checked exception carrying no message and no fields of its own.
 */
package unnamed;

public final class RecordException extends Exception
{
	private static final long serialVersionUID = 1L;
}
