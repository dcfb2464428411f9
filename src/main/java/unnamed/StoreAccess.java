package unnamed;

import java.io.IOException;

import org.meteoroid.plugin.device.MIDPDevice;

public final class StoreAccess {

	/**
	 * READ_WRITE equals READ | WRITE.
	 */
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	public static MessageConnection openStore(final String url) throws IOException {
		// Always opens READ_WRITE with timeouts, whatever the caller intends.
		return MIDPDevice.a(url, READ_WRITE, true);
	}
}
