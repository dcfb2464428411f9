/*
 * Marker interface extending MessageConnection without adding any members.
 */
package unnamed;

public interface MessageSource extends MessageConnection {
}
