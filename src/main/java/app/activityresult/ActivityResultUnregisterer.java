/*
 * Keeps a registry and the key of one registration. The contract argument is accepted but not
 * kept, so only the registry and key are available to later code.
 */
package app.activityresult;

import base.LauncherBase;

import callback.CallbackBase;

import registry.ResultRegistry;

/**
 * A launcher bound to a registry and a key.
 */
public final class ActivityResultUnregisterer extends LauncherBase {
    // The registry managing activity result registrations.
    public final ResultRegistry registry;
    // The key associated with the registration.
    public final String key;

    /**
     * Constructs an ActivityResultUnregisterer instance with the specified registry, key, and contract.
     *
     * @param registry The registry managing registrations.
     * @param key The key associated with the registration.
     * @param contract The contract (not stored).
     */
    public ActivityResultUnregisterer(ResultRegistry registry, String key, CallbackBase contract) {
        // super(0) passes the same fixed value to LauncherBase that ActivityResultLauncher passes.
        super(0);
        this.registry = registry;
        this.key = key;
    }
}
