/*
 * Parses a comma-separated list of key:value pairs into a map that is then looked up by key.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;

public final class Configuration {

    private HashMap values = new HashMap();

    public Configuration(final String args) {
        if (args != null && args.length() > 0) {
            final String[] pairs = args.split(",");
            for (int i = 0; i < pairs.length; i++) {
                final int startIndex = pairs[i].indexOf(":");
                if (startIndex != -1) {
                    final String key = pairs[i].substring(0, startIndex).trim();
                    // Splits at the first colon only, so a value may itself contain colons; keys
                    // are trimmed but values are not, and a repeated key keeps its last value.
                    final String value = pairs[i].substring(startIndex + 1);

                    values.put(key, value);
                } else {
                    Log.w("Configuration", "Unkown args for configuration." + pairs[i]);
                }
            }
        }
    }

    public final String getValue(final String key) {
        // Returns null for a key that was never parsed.
        return (String) values.get(key);
    }

}
