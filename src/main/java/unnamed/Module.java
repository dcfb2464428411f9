/*
 * Declares callbacks for a component that receives named messages and is later torn down.
 */
package unnamed;

public interface Module {
    public void onMessage(final String messageName);
    
    public void onDestroy();
}
