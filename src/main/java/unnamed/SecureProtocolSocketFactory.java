package unnamed;

import java.io.IOException;
import java.net.Socket;

/**
 * An interface for secure protocol sockets created by layering over an 
 * existing socket.
 */
public interface SecureProtocolSocketFactory extends ProtocolSocketFactory {
	
	/**
	 * Returns a socket layered over an existing socket connected to the 
	 * named host, at the given port.
	 *
	 * @param socket the existing socket
	 * @param host the host name/IP
	 * @param port the port on the host
	 * @param autoClose a flag for closing the underlying socket when the created
	 * socket is closed
	 * 
	 * @return Socket a new socket
	 * 
	 * @throws IOException if an I/O error occurs while creating the socket
	 */
	public Socket createSocket(
		Socket socket, 
		String host, 
		int port, 
		boolean autoClose
	) throws IOException;
	
}
