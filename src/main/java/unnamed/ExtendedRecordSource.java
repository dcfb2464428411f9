/*
 * Marker interface: a RecordSource subtype that declares no members of its own.
 */
package unnamed;

public interface ExtendedRecordSource extends RecordSource {

}
