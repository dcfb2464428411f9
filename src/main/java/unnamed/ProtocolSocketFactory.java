package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.httpclient.params.HttpConnectionParams;

/**
 * Plain socket creation; SecureProtocolSocketFactory adds layering over an existing socket. Both
 * overloads throw IOException when no socket can be created.
 */
public interface ProtocolSocketFactory {
	
	/**
	 * Creates a socket connection to the specified host and port.
	 *
	 * @param host the host name/IP
	 * @param port the port on the host
	 * @param localAddress the local host name/IP to bind the socket to
	 * @param localPort the port on the local machine
	 * @param params {@link HttpConnectionParams HTTP connection parameters}
	 *
	 * @return Socket a new socket
	 *
	 * @throws IOException if an I/O error occurs while creating the socket
	 */
	public Socket createSocket(
		String host, 
		int port, 
		InetAddress localAddress, 
		int localPort, 
		HttpConnectionParams params
	) throws IOException;
	
	/**
	 * @see ProtocolSocketFactory#createSocket(java.lang.String,int,java.net.InetAddress,int,HttpConnectionParams)
	 */
	public Socket createSocket(
		String host, 
		int port, 
		InetAddress localAddress, 
		int localPort 
	) throws IOException;

}
