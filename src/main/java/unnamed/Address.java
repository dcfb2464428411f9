package unnamed;

/**
 * An object holding the address of a message recipient.
 */
public interface Address {

	/**
	 * Returns the address of the message recipient
	 * @return the address of the message recipient
	 */
	public String getAddress();

	/**
	 * Sets the address of the message recipient
	 * @param s the address to be set
	 */
	public void setAddress(String s);

}
