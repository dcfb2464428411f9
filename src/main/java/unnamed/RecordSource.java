/*
 * Marker interface joining Record and ConnectionSource without adding members.
 */
package unnamed;

public interface RecordSource extends Record, ConnectionSource {

}
