/*
 * Keeps each Module created by class name in a set so onDestroy can call every one's onDestroy;
 * initialize does nothing.
 */
package unnamed;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;

public final class FeatureManager {
    public static final String LOG_TAG = "FeatureManager";

    private static HashSet features = new HashSet();

    protected static void initialize() {}

    protected static void onDestroy() {
        if (!features.isEmpty()) {
            for (Iterator i = features.iterator(); i.hasNext();) {
                ((Module) i.next()).onDestroy();
            }
        }
    }

    public static Module createFeature(String className, String allocParam) {
        Module feature = null;

        try {
            feature = (Module) Class.forName(className).newInstance();
            // The module joins the set only after onMessage returns; if that throws, the instance
            // is still returned but never destroyed.
            feature.onMessage(allocParam);

            features.add(feature);
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        }

        return feature;
    }
}
