/*
 * Adapts a Properties table to Android's AttributeSet, so attribute lookups by namespace and name
 * read from properties instead of XML. Each name-based lookup joins namespace and attribute with
 * no separator to form the property key. When that key is absent, the lookup falls back to the
 * given default. The index-based methods ignore their arguments and return a fixed zero, false or
 * null.
 */
package unnamed;

import android.util.AttributeSet;

import java.util.Properties;

public final class PropertiesAttributeSet implements AttributeSet {

    private Properties properties;

    public PropertiesAttributeSet(final Properties properties) {
        this.properties = properties;
    }

    public final boolean getAttributeBooleanValue(final int idx, final boolean defVal) {
        return false;
    }

    public final boolean getAttributeBooleanValue(final String namespace, final String attribute, final boolean defVal) {
        // A key that is present but holds text other than "true" (any case) gives false, not
        // defVal.
        return this.properties.containsKey(namespace + attribute) ? Boolean.parseBoolean(this.properties.getProperty(namespace + attribute)) : defVal;
    }

    public final int getAttributeCount() {
        // Counts every property, not only those under one namespace.
        return this.properties.size();
    }

    public final float getAttributeFloatValue(final int idx, final float defVal) {
        return 0.0F;
    }

    public final float getAttributeFloatValue(final String namespace, final String attribute, final float defVal) {
        // A present key with malformed text makes parseFloat throw NumberFormatException rather
        // than fall back to defVal; the int lookup below behaves the same way.
        return this.properties.containsKey(namespace + attribute) ? Float.parseFloat(this.properties.getProperty(namespace + attribute)) : defVal;
    }

    public final int getAttributeIntValue(final int idx, final int defVal) {
        return 0;
    }

    public final int getAttributeIntValue(final String namespace, final String attribute, final int defVal) {
        return this.properties.containsKey(namespace + attribute) ? Integer.parseInt(this.properties.getProperty(namespace + attribute)) : defVal;
    }

    public final int getAttributeListValue(final int idx, final String[] options, final int defVal) {
        return 0;
    }

    public final int getAttributeListValue(final String namespace, final String attribute, final String[] options, final int defVal) {
        // Returns the number of comma-separated parts in the stored value, not an index into
        // options; for example "a,b,c" gives 3 whatever options holds.
        return this.properties.containsKey(namespace + attribute) ? this.properties.getProperty(namespace + attribute).split(",").length : defVal;
    }

    public final String getAttributeName(final int idx) {
        return null;
    }

    public final int getAttributeNameResource(final int idx) {
        return 0;
    }

    public final int getAttributeResourceValue(final int idx, final int defVal) {
        return 0;
    }

    public final int getAttributeResourceValue(final String namespace, final String attribute, final int defVal) {
        return 0;
    }

    public final int getAttributeUnsignedIntValue(final int idx, final int defVal) {
        return 0;
    }

    public final int getAttributeUnsignedIntValue(final String namespace, final String attribute, final int defVal) {
        return 0;
    }

    public final String getAttributeValue(final int idx) {
        return null;
    }

    public final String getAttributeValue(final String namespace, final String attribute) {
        // String concatenation turns a null namespace into the text "null" inside the key.
        return this.properties.getProperty(namespace + attribute);
    }

    public final String getClassAttribute() {
        return null;
    }

    public final String getIdAttribute() {
        return null;
    }

    public final int getIdAttributeResourceValue(final int defVal) {
        return 0;
    }

    public final String getPositionDescription() {
        return null;
    }

    public final int getStyleAttribute() {
        return 0;
    }
}
