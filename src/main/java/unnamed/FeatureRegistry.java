/*
 * Lets runtime parts exchange Android Messages without knowing each other. A sender gets a Message
 * from SystemManager's Handler. sendMessage then posts a Runnable that walks the handlers in
 * registration order on that Handler's thread. Names given to message codes appear only in the
 * debug log.
 */
package unnamed;

import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message bus of the runtime. Messages are obtained from SystemManager's Handler and handed,
 * on that Handler's thread, to the registered handlers in order until one consumes it.
 */
public final class FeatureRegistry {

    public static final String LOG_TAG = "FeatureRegistry";

    private static final SparseArray<String> messageNames = new SparseArray<String>();

    /**
     * Copy-on-write, so a handler can be added during a dispatch; the running loop keeps the list
     * it started with.
     */
    private static final CopyOnWriteArrayList<MessageHandler> handlers = new CopyOnWriteArrayList<MessageHandler>();

    public static interface MessageHandler {
        /**
         * Returns true when the message is consumed, so later handlers don't see it.
         */
        public boolean handleMessage(final Message message);
    }

    protected static void init() {
        handlers.clear();
        messageNames.clear();
    }

    protected static void onDestroy() {
        // Message names stay registered; only init clears them.
        handlers.clear();
    }

    public static void registerMessage(final int what, final String name) {
        messageNames.put(what, name);
    }

    public static void registerMessageName(final int what, final String name) {
        registerMessage(what, name);
    }

    public static void addHandler(final MessageHandler handler) {
        handlers.add(handler);
    }

    public static Message obtainMessage(final int what, final Object obj) {
        return SystemManager.getHandler().obtainMessage(what, obj);
    }

    public static boolean sendMessage(final Message message) {
        // The Runnable captures the Message and reads it, so the Message itself is never sent to
        // its target. The result tells whether the post was queued.
        return SystemManager.getHandler().post(new Runnable() {
            public void run() {
                Log.d(LOG_TAG, "Dispatch " + messageNames.get(message.what, String.valueOf(message.what)));
                for (MessageHandler handler : handlers) {
                    if (handler.handleMessage(message)) break;
                }
            }
        });
    }
}
