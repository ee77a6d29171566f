/*
 * The activity Android starts. While it lives it is the Bluetooth bridge's attached activity, and
 * it drives its LifecycleRegistry from its own lifecycle. Its registry asks Android for permissions
 * on launch and takes the answer back in onRequestPermissionsResult; permissionLauncher hands the
 * parsed grant to PrinotoBluetoothBridge.INSTANCE.onPermissionResult.
 */
package com.prinoto.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.activityresult.ActivityResultLauncher;

import callback.CallbackBase;

import registry.ResultRegistry;

/**
 * The app's activity and lifecycle owner.
 */
public final class MainActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    public final ResultRegistry registry = new ResultRegistry() {
        @Override
        public void onLaunch(int requestCode, CallbackBase contract, Object input) {
            requestPermissions(new String[] {(String) input}, requestCode);
        }
    };
    public ActivityResultLauncher permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.permissionLauncher = this.registry.register("bluetooth_connect", this, new CallbackBase(1),
                result -> PrinotoBluetoothBridge.INSTANCE.onPermissionResult(Boolean.TRUE.equals(result)));
        PrinotoBluetoothBridge.INSTANCE.attach(this);
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onStop() {
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PrinotoBluetoothBridge.INSTANCE.detach(this);
        this.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.registry.dispatch(requestCode, RESULT_OK, new Intent().putExtra(CallbackBase.GRANT_RESULTS, grantResults));
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.lifecycle;
    }
}
