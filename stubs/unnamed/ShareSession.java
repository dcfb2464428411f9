package unnamed;

/**
 * Stand-in for the share service's session state (the outside sign-in/social service is not
 * available). Session only creates it.
 */
public class ShareSession {
}
