/*
 * Marker interface that declares no members beyond those of MessageConnection.
 */
package unnamed;

public interface ConnectionSource extends MessageConnection {

}
