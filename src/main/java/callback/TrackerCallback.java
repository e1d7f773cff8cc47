package callback;

/**
 * Marker for the tracker's callback; it declares no methods.
 */
public interface TrackerCallback {
}
