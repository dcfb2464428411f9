package unnamed;

import java.io.InterruptedIOException;

/**
 * Stand-in for the operator's SMS charge service, which can't be reached from here. It answers
 * unpaid: every send fails, unless a test has called setAccepting(true).
 */
public final class SmsChargeService {

    private static boolean accepting = false;

    /**
     * For tests only.
     */
    public static void setAccepting(final boolean accept) {
        accepting = accept;
    }

    /**
     * Number and text are ignored; when accepting is set, nothing is sent at all.
     */
    public static void send(final String number, final String text) throws InterruptedIOException {
        if (!accepting) throw new InterruptedIOException("SMS charge service unavailable");
    }
}
