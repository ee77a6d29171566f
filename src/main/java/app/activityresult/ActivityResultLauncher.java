/*
 * Starts an activity for a result through a ResultRegistry. launch looks up the request code
 * stored for this launcher's key and records the key as launched. It then asks the registry to
 * perform the launch with that code, the contract and the caller's input. The key must already
 * have a request code, and a launch that throws takes the key back out of the launched list.
 */
package app.activityresult;

import base.LauncherBase;

import callback.CallbackBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import registry.ResultRegistry;

/**
 * Launches an activity for a result through a registry, using the key
 * under which the launcher was registered.
 */
public final class ActivityResultLauncher extends LauncherBase {
    // The key associated with the activity result registration.
    public final String key;
    // The contract passed to the registry on launch.
    public final CallbackBase contract;
    // The registry managing activity result registrations.
    public final ResultRegistry registry;

    /**
     * Constructs an ActivityResultLauncher with the specified registry, key, and contract.
     *
     * @param registry The registry managing activity result registrations.
     * @param key The key associated with the launcher.
     * @param contract The contract passed to the registry on launch.
     */
    public ActivityResultLauncher(ResultRegistry registry, String key, CallbackBase contract) {
        super(0);
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    /**
     * Launches the activity with the provided input.
     *
     * @param input The input object required to launch the activity.
     */
    public final void launch(Object input) {
        ResultRegistry registry = this.registry;
        LinkedHashMap requestCodes = registry.keyToRequestCode;

        ArrayList launchedKeys = registry.launchedKeys;
        Object requestCode = requestCodes.get(this.key);

        // Throw an exception if the launcher hasn't been registered.
        if (requestCode == null) {
            // A null request code means no code is stored for this key, and the method fails
            // before changing any registry state.
            throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with"
                    + " contract " + this.contract + " and input " + input + ". You must ensure the"
                    + " ActivityResultLauncher is registered before calling launch().");
        }

        // Cast the requestCode to an integer and add the key to the launched keys list.
        int rc = ((Number) requestCode).intValue();
        // Adding the key before onLaunch and removing it in the catch block means a launch that
        // throws leaves no entry behind for this attempt.
        launchedKeys.add(this.key);

        try {
            // Launch with the specified request code, contract, and input.
            registry.onLaunch(rc, this.contract, input);
        } catch (Exception e) {
            // In case of an exception, remove the key from the launched keys and rethrow.
            launchedKeys.remove(this.key);
            // The original exception is rethrown unchanged after the rollback.
            throw e;
        }
    }
}
