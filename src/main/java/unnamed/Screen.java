/*
 * Declares a drawable surface with a size, lifecycle callbacks and integer properties read with a
 * default.
 */
package unnamed;

public interface Screen {
    public int getWidth();

    public int getHeight();
    
    public void onCreate();
    
    public void onDestroy();
    
    public int getIntProperty(final String propertyName, int defaultValue);
}
