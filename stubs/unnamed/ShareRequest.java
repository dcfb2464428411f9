package unnamed;

/**
 * Stand-in for the share service's request engine (the outside sign-in/social service is not
 * available). Session only stores and returns it.
 */
public class ShareRequest {
}
