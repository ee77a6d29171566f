/*
 * Pairs the contract that parses a raw result with the callback that receives the parsed value.
 * The lifecycle observer stores one of these per key in the registry each time it starts.
 */
package app.activityresult;

import callback.CallbackBase;

/**
 * A class that encapsulates the registration details for an activity result.
 * It holds a reference to the callback that will be invoked with the result of the activity
 * and the contract used to parse that result.
 */
public final class ActivityResultRegistration {
    // The callback to be invoked when the activity result is available.
    public final ResultCallback callback;
    // The contract used to parse the activity result.
    public final CallbackBase contract;

    /**
     * Constructs an ActivityResultRegistration instance with the specified contract and callback.
     *
     * @param contract The contract used to parse the result.
     * @param callback The callback to be invoked with the result of the activity.
     */
    public ActivityResultRegistration(CallbackBase contract, ResultCallback callback) {
        // The parameter order is contract then callback, the reverse of the order the fields are
        // declared in.
        this.contract = contract;
        this.callback = callback;
    }
}
