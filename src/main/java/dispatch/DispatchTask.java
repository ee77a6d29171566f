/*
 * A task that the Bluetooth bridge posts to the attached activity's UI thread. Kind 2 starts the
 * carried Intent from the activity through PrinotoBluetoothBridge.startSettingsOnActivity.
 */
package dispatch;

import android.content.Intent;

import com.prinoto.app.MainActivity;
import com.prinoto.app.PrinotoBluetoothBridge;

/**
 * Runs one posted bridge action on the activity.
 */
public final class DispatchTask implements Runnable {
    // Selects the action; 2 opens the settings screen.
    public final int kind;
    public final MainActivity activity;
    public final Intent intent;

    public DispatchTask(int kind, MainActivity activity, Intent intent) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                PrinotoBluetoothBridge.startSettingsOnActivity(this.activity, this.intent);
                break;
        }
    }
}
