/*
 * Holds a lazily created process-wide Session and a separate lazily created ShareSession, plus the
 * config and engine set on the session.
 */
package unnamed;

public final class Session {

    private static Session instance = null;

    private static ShareSession stateManager = null;

    private AccessToken config;

    private String configId;

    private String configName;

    private ShareRequest engine;

    private Session() {
    };

    public synchronized static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }

        return instance;
    }

    /**
     * Creates the ShareSession on the first call and returns that same one afterwards.
     */
    public static ShareSession getStateManager() {
        if (stateManager == null) {
            stateManager = new ShareSession();
        }

        return stateManager;
    }

    /**
     * Copies the config's name and id at the time of the call; a null config is stored and then
     * getName throws NullPointerException.
     */
    public final void setConfig(final AccessToken config) {
        this.config = config;
        configName = this.config.getName();
        configId = this.config.getId();
    }

    public final void setEngine(final ShareRequest engine) {
        this.engine = engine;
    }

    public final ShareRequest getEngine() {
        return this.engine;
    }

}
