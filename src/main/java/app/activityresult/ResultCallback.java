/*
 * Receives the parsed result of an activity launched through a ResultRegistry.
 */
package app.activityresult;

/**
 * A callback for an activity result.
 */
public interface ResultCallback {
    void onActivityResult(Object result);
}
