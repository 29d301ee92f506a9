/*
 * Implements ServiceListener without adding any members of its own.
 */
package unnamed;

public final class NoOpListener implements ServiceListener {
}
