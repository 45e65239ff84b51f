/*
 * Bound service whose onBind dispatches on the intent action. A licensing-status check and a
 * license-check result can each end in a message to the user, and before that message the
 * package's stored datasets and counter are deleted. An unsuspend action is passed on as a
 * broadcast. Any other action returns the binder from the delegate created in onCreate, which
 * Android runs before onBind.
 */
package com.valvoria.appsi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppsiDatabase;
import unnamed.PluginMessageHandler;
import unnamed.ServiceBinderHelper;

public class AppsiBinder extends Service {

    ServiceBinderHelper binderDelegate;

    @Override
    public IBinder onBind(Intent intent) {
        // A null intent gives a null action, which matches no constant, so the delegate's binder
        // is returned.
        String action = intent == null ? null : intent.getAction();

        // This check does not end the dispatch. Control then reaches the chain below, and because
        // its action matches neither branch there, the delegate's binder is still returned.
        if ("com.valvoria.appsi.AppsiBinder.CHECK_LICENSING_STATUS".equals(action)) {
            handleLicenseResponse(intent.getStringExtra("com.valvoria.appsi.AppsiBinder.EXTRA_PACKAGE_NAME"));
        }

        // Both of these actions return a null binder, so a client binding with them receives no
        // interface and the bind only delivers the request.
        if ("com.valvoria.appsisupport.alcr".equals(action)) {
            handleAlcrIntent(intent);
        } else if ("com.valvoria.appsi.ACTION_UNSUSPEND".equals(action)) {
            sendBroadcast(new Intent("com.valvoria.appsi.UNSUSPEND_APPSI"));
        } else {
            return binderDelegate.getBinder();
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        binderDelegate = new PluginMessageHandler(this);
    }

    private void handleAlcrIntent(Intent intent) {
        // If the result extra is missing it defaults to 2, which takes the default branch and is
        // handled as a validation failure.
        int result = intent.getIntExtra("com.valvoria.appsisupport.alcr_r", 2);
        String packageName = intent.getStringExtra("com.valvoria.appsisupport.alcr_pkg");
        if (packageName == null) return;
        switch (result) {
        case 0:
            AppsiDatabase.recordStrike(packageName);
            break;
        case 1:
            AppsiDatabase.resetCounter(packageName);
            break;
        default:
            // This extra may be absent, in which case null is passed through as the message.
            String message = intent.getStringExtra("com.valvoria.appsisupport.alcr_l");
            AppsiDatabase.markDismissed(packageName);
            showMessage(packageName, R.string.licence_error_validation_failed, message);
        }
    }

    /**
     * Every path that shows a message first deletes the package's datasets and counter, then
     * starts MessageActivity.
     */
    private void showMessage(String packageName, int resId, String message) {
        AppsiDatabase db = AppsiDatabase.getInstance();
        db.deleteDatasetsForPackage(this, packageName);
        AppsiDatabase.removeCounter(packageName);
        startActivity(MessageActivity.createIntent(this, packageName, resId, message));
    }

    private void handleLicenseResponse(String packageName) {
        // Only these three counter states produce a message; any other value leaves everything
        // unchanged.
        int counterState = AppsiDatabase.getCounterState(packageName);
        switch (counterState) {
        case -906751470:
            showMessage(packageName, R.string.licence_error_error_response, null);
            break;
        case 257307593:
            showMessage(packageName, R.string.licence_error_validation_failed, null);
            break;
        case 1418351032:
            showMessage(packageName, R.string.licence_error_no_response, null);
            break;
        }
    }

}
