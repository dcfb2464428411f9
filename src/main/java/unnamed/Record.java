package unnamed;

/**
 * Marker interface without members; RecordSource joins it with ConnectionSource.
 */
public interface Record {

}
