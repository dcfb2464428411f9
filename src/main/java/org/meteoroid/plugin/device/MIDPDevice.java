/*
 * Describes the fixed 360x360 screen and supplies device helpers for MIDP code. These are the
 * mapping of MIDP image transforms onto an Android Matrix, used by Canvas.drawRegion; a
 * Connector.open that hands out SMS connections; and a Canvas over a mutable bitmap. An SMS
 * connection makes SmsText messages addressed to its number. Sending one passes its address and
 * text to SmsChargeService.
 */
package org.meteoroid.plugin.device;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InterruptedIOException;

import unnamed.Address;
import unnamed.Canvas;
import unnamed.MessageConnection;
import unnamed.Screen;
import unnamed.SmsChargeService;
import unnamed.SmsMessage;
import unnamed.TextAddress;

/**
 * The MIDP device that globe's "device" names: a 360x360 screen.
 */
public final class MIDPDevice implements Screen {

    public static final int WIDTH = 360;
    public static final int HEIGHT = 360;

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * No property is known, so every name gets the caller's default back.
     */
    public int getIntProperty(final String propertyName, final int defaultValue) {
        return defaultValue;
    }

    /**
     * MIDP transforms TRANS_NONE 0 to TRANS_MIRROR_ROT90 7: whether each mirrors (about the
     * vertical axis, first) and its clockwise rotation after that.
     */
    private static final boolean[] MIRRORED = {false, true, true, false, true, false, false, true};
    /**
     * Indexed by the transform value, so a value outside 0..7 throws
     * ArrayIndexOutOfBoundsException. For example, 4 (TRANS_MIRROR_ROT270) mirrors and then
     * rotates 270.
     */
    private static final int[] ROTATION = {0, 180, 0, 180, 270, 90, 270, 90};

    /**
     * Applies the MIDP transform to m, after what m already does.
     */
    public static void a(final int transform, final Matrix m) {
        // The post calls act after m's existing transform, and mirroring comes before rotation.
        // Swapping the two would turn every mirrored value's rotation the other way.
        if (MIRRORED[transform]) m.postScale(-1, 1);
        if (ROTATION[transform] != 0) m.postRotate(ROTATION[transform]);
    }

    /**
     * Connector.open. Only "sms://number" connections exist; they send through the SMS charge
     * service.
     */
    public static MessageConnection a(final String url, final int mode, final boolean timeouts) throws IOException {
        if (url.startsWith("sms://")) return new SmsConnection(url.substring("sms://".length()));
        throw new IOException("Connection not supported: " + url);
    }

    /**
     * The graphics of a mutable image, drawing on its bitmap.
     */
    public static final class d extends Canvas {
        public d(final Bitmap bitmap) {
            // The Android canvas draws into the bitmap itself, which Android only allows for a
            // mutable bitmap.
            super(new android.graphics.Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        }
    }

    private static final class SmsConnection implements SmsMessage {
        private final String number;

        SmsConnection(final String number) {
            this.number = number;
        }

        /**
         * A new text message to the connection's number.
         */
        public Address newAddress(final String type) {
            // The type argument is ignored; every message is an SmsText.
            final SmsText message = new SmsText();
            message.setAddress(number);
            return message;
        }

        public void send(final Address message) throws InterruptedIOException {
            // A message that is not a TextAddress, such as one not made by newAddress, fails here
            // with ClassCastException.
            SmsChargeService.send(message.getAddress(), ((TextAddress) message).getText());
        }

        public void close() {
        }
    }

    private static final class SmsText implements TextAddress {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(final String s) {
            address = s;
        }

        public String getText() {
            return text;
        }

        public void setText(final String s) {
            text = s;
        }
    }
}
