/*
 * Ties one result registration to a lifecycle. On ON_START it puts a registration of contract and
 * callback into the registry's keyToCallback map, replacing any earlier one for the key, and
 * delivers results that are waiting. On ON_STOP it removes that map entry, and on ON_DESTROY it
 * asks the registry to unregister the key. Delivery checks two stores in turn: the map of
 * already-parsed pending results and the raw ActivityResult saved in a Bundle. A single start can
 * therefore invoke the callback twice.
 */
package app.activityresult;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bundle.BundleUtils;

import callback.CallbackBase;

import java.util.LinkedHashMap;

import registry.ResultRegistry;

/**
 * A lifecycle observer that manages the registration and unregistration of
 * a contract and its callback in a registry,
 * handling lifecycle events to ensure that callbacks are delivered appropriately.
 */
public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    // The registry used to manage activity result registrations.
    public final ResultRegistry registry;
    // The key associated with the activity result.
    public final String key;
    // The callback to be invoked when the activity result is available.
    public final ResultCallback callback;
    // The contract used to parse the activity result.
    public final CallbackBase contract;

    /**
     * Constructs an ActivityResultLifecycleObserver with the specified parameters.
     *
     * @param registry The registry managing activity result registrations.
     * @param key The key associated with the activity result.
     * @param callback The callback to be invoked upon receiving the activity result.
     * @param contract The contract used to parse the result.
     */
    public ActivityResultLifecycleObserver(ResultRegistry registry, String key, ResultCallback callback, CallbackBase contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    /**
     * Handles lifecycle events of the observed component.
     *
     * @param source The LifecycleOwner that is associated with the current lifecycle event.
     * @param event The lifecycle event that has occurred.
     */
    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Handle ON_START event.
        if (Lifecycle.Event.ON_START == event) {
            // Register the callback and contract in the registry.
            this.registry.keyToCallback.put(this.key, new ActivityResultRegistration(this.contract, this.callback));

            // Check if there is a pending result for this key.
            LinkedHashMap pendingResults = this.registry.parsedPendingResults;
            String key = this.key;
            // containsKey is used rather than a null check on get, so a pending result stored as
            // null is still delivered and removed.
            if (pendingResults.containsKey(key)) {
                // If a pending result exists, retrieve it and remove it from the pending results.
                Object pendingResult = pendingResults.get(key);
                // The entry is removed before the callback runs, so each stored parsed result is
                // handed over once.
                pendingResults.remove(key);

                // Invoke the callback with the pending result.
                this.callback.onActivityResult(pendingResult);
            }

            // Check for a result stored in the registry's bundle.
            Bundle savedState = this.registry.pendingResultsBundle;
            ActivityResult result = (ActivityResult) BundleUtils.getParcelable(savedState, key);
            if (result != null) {
                // If a result is found, remove it from the bundle and invoke the callback.
                savedState.remove(key);
                // Bundle entries are still raw ActivityResult objects. They go through
                // contract.parseResult with the returned Intent and result code, so the callback
                // receives parsed values from both stores.
                this.callback.onActivityResult(this.contract.parseResult(result.data, result.resultCode));
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            // On ON_STOP, remove the callback and contract from the registry.
            this.registry.keyToCallback.remove(this.key);
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            // On ON_DESTROY, unregister the activity result by key.
            this.registry.unregister(this.key);
        }
    }
}
