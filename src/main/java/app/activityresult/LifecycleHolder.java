/*
 * Pairs a lifecycle of type w_2 with a list created empty for each holder. Both fields are final,
 * so the list object is never replaced and only its contents can change.
 */
package app.activityresult;

import androidx.lifecycle.w_2;

import java.util.ArrayList;

/**
 * A class that holds a reference to a lifecycle and a list kept alongside it.
 */
public final class LifecycleHolder {
    // Reference to the lifecycle of the component
    public final w_2 lifecycle;
    // List kept alongside this lifecycle
    public final ArrayList pending;

    /**
     * Constructs a LifecycleHolder instance with the specified lifecycle.
     *
     * @param lifecycle The lifecycle of the component to be held.
     */
    public LifecycleHolder(w_2 lifecycle) {
        this.lifecycle = lifecycle;
        this.pending = new ArrayList();
    }
}
