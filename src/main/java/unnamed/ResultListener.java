/*
 * Callback receiving a pending result together with an integer code.
 */
package unnamed;

public interface ResultListener {
    void onResult(PendingResult<?> result, int code);
}
