package unnamed;

import java.io.InterruptedIOException;

/**
 * This interface is used to send a message to an address.
 */
public interface SmsMessage extends MessageConnection
{

  /**
   * These names identify the message kinds and carry no behavior of their own.
   */
  public static final String TEXT_MESSAGE = "text";
  public static final String BINARY_MESSAGE = "binary";
  public static final String MULTIPART_MESSAGE = "multipart";

  /**
   * Declared to throw InterruptedIOException, so callers must handle an interrupted send.
   */
  public abstract void send(Address paramAddress)
    throws InterruptedIOException;

  public abstract Address newAddress(String paramString);

}
