package callback;

/**
 * The host that a location delegate reports to (ActivityDelegate.getHost).
 */
public interface LocationCallback2 {
}
