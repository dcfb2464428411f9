package unnamed;

/**  
* An address that also carries a payload.
*/
public interface Sender extends Address
{

	/**
	 * Returns the payload.
	 * 
	 * @return the payload bytes
	 */
	public byte[] getPayload();

}
