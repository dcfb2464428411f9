package unnamed;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpMethod;

/**
 * An authentication scheme processes challenges and produces
 * an authorization string for given credentials.
 */
public interface AuthScheme {

	/**
	 * Processes an authentication challenge received from the server.
	 *
	 * @param challenge The authentication challenge value
	 * 
	 * @throws ChallengeException is thrown if challenge could not be
	 * processed.
	 */
	void processChallenge(final String challenge) 
		throws ChallengeException;

	/**
	 * Returns the scheme name.
	 */
	String getSchemeName(); 
	
	/**
	 * Returns the realm this authentication scheme is applicable to.
	 */
	String getRealm(); 

	/**
	 * Returns <code>true</code> if the scheme is connection-based,
	 * <code>false</code> otherwise.
	 * 
	 * @return <code>boolean</code> indicating whether this scheme is 
	 * connection-based or not.
	 */
	boolean isConnectionBased();
	
	/**
	 * Returns <code>true</code> if authentication is completed,
	 * <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if authentication is complete, 
	 *   <code>false</code> otherwise.
	 */
	boolean isComplete();
	
	/**
	 * Produces an authorization string for the given set of 
	 * {@link Credentials}.
	 * 
	 * @param credentials The set of credentials to be used for authentication
	 * @param method The method being authenticated
	 *
	 * @return An authorization string for the given set of {@link Credentials}.
	 */
	String authenticate(Credentials credentials, HttpMethod method);

}
