/*
 * Pairs a lifecycle of type LifecycleRegistry with a list created empty for each holder. Both
 * fields are final, so the list object is never replaced and only its contents can change.
 */
package app.activityresult;

import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

/**
 * A class that holds a reference to a lifecycle and a list kept alongside it.
 */
public final class LifecycleHolder {
    // Reference to the lifecycle of the component
    public final LifecycleRegistry lifecycle;
    // Observers added to this lifecycle for the holder's key
    public final ArrayList observers;

    /**
     * Constructs a LifecycleHolder instance with the specified lifecycle.
     *
     * @param lifecycle The lifecycle of the component to be held.
     */
    public LifecycleHolder(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
        this.observers = new ArrayList();
    }
}
