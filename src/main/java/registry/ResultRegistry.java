/*
 * Keeps the activity-result registrations of one activity. register gives a key its request code
 * and adds an ActivityResultLifecycleObserver to the owner's lifecycle, which puts the key's
 * contract and callback into keyToCallback while the owner is started. dispatch hands a result for
 * a request code to that callback, parsed by its contract; with no callback it keeps the raw
 * ActivityResult in pendingResultsBundle for the observer's next ON_START. onLaunch is the
 * owner's part: it starts whatever the contract asks for.
 */
package registry;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.activityresult.ActivityResult;
import app.activityresult.ActivityResultLauncher;
import app.activityresult.ActivityResultLifecycleObserver;
import app.activityresult.ActivityResultRegistration;
import app.activityresult.LifecycleHolder;
import app.activityresult.ResultCallback;

import callback.CallbackBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A registry of activity-result launchers and their callbacks.
 */
public abstract class ResultRegistry {
    public final LinkedHashMap keyToRequestCode = new LinkedHashMap();
    public final ArrayList launchedKeys = new ArrayList();
    public final LinkedHashMap keyToCallback = new LinkedHashMap();
    public final LinkedHashMap parsedPendingResults = new LinkedHashMap();
    public final Bundle pendingResultsBundle = new Bundle();
    // One LifecycleHolder per key, its list holding the key's observers.
    public final LinkedHashMap keyToLifecycle = new LinkedHashMap();
    private int nextRequestCode = 1;

    // Starts the launch that contract describes for input; the result comes back through dispatch.
    public abstract void onLaunch(int requestCode, CallbackBase contract, Object input);

    public final ActivityResultLauncher register(String key, LifecycleOwner owner, CallbackBase contract, ResultCallback callback) {
        if (!this.keyToRequestCode.containsKey(key)) {
            this.keyToRequestCode.put(key, this.nextRequestCode++);
        }
        LifecycleHolder holder = (LifecycleHolder) this.keyToLifecycle.get(key);
        if (holder == null) {
            holder = new LifecycleHolder((LifecycleRegistry) owner.getLifecycle());
            this.keyToLifecycle.put(key, holder);
        }
        ActivityResultLifecycleObserver observer = new ActivityResultLifecycleObserver(this, key, callback, contract);
        holder.lifecycle.addObserver(observer);
        holder.observers.add(observer);
        return new ActivityResultLauncher(this, key, contract);
    }

    // Returns false when no key holds requestCode.
    public final boolean dispatch(int requestCode, int resultCode, Intent data) {
        for (Object entry : this.keyToRequestCode.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            if (((Number) pair.getValue()).intValue() != requestCode) continue;
            String key = (String) pair.getKey();
            this.launchedKeys.remove(key);
            ActivityResultRegistration registration = (ActivityResultRegistration) this.keyToCallback.get(key);
            if (registration != null) {
                registration.callback.onActivityResult(registration.contract.parseResult(data, resultCode));
            } else {
                this.parsedPendingResults.remove(key);
                this.pendingResultsBundle.putParcelable(key, new ActivityResult(data, resultCode));
            }
            return true;
        }
        return false;
    }

    public final void unregister(String key) {
        this.keyToRequestCode.remove(key);
        this.launchedKeys.remove(key);
        this.keyToCallback.remove(key);
        this.parsedPendingResults.remove(key);
        this.pendingResultsBundle.remove(key);
        LifecycleHolder holder = (LifecycleHolder) this.keyToLifecycle.remove(key);
        if (holder != null) {
            for (Object observer : holder.observers) {
                holder.lifecycle.removeObserver((LifecycleObserver) observer);
            }
            holder.observers.clear();
        }
    }
}
