/*
 * Drives AppsiBinder in Robolectric the way plugins would: messages go through the Messenger it
 * returns for a handshake intent, and intents go to onBind for launch checks and licence results.
 * Each test reads the outcome from HomeRegistries.isStored and from the MessageActivity intent
 * that the service starts. Queued messages are processed only when the main looper is idled, so
 * each send is followed by an idle before the replies are read.
 */
package com.valvoria.appsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppsiDatabase;
import unnamed.HomeRegistries;

/**
 * The plugin handshake and the licence check, through the AppsiBinder service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsiBinderTest {
    /**
     * Bundle key under which both the sent message and the reply carry the dataset uri.
     */
    static final String URI = "com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI";
    Application app;
    AppsiBinder binder;

    @Before
    public void setUp() throws Exception {
        // The registry is forgotten before each test gets a fresh service.
        HomeRegistries.forget();
        app = RuntimeEnvironment.getApplication();
        binder = Robolectric.setupService(AppsiBinder.class);
    }

    @Test
    public void handshakeActivatesDatasetAndAnswersStatus() throws Exception {
        final List<Message> replies = new ArrayList<Message>();
        Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the original message once handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        });
        // A handshake action yields a binder, which is wrapped so messages can be sent to the
        // service.
        Messenger appsi = new Messenger(binder.onBind(new Intent("com.example.plugin.HANDSHAKE")));
        Uri dataset = Uri.parse("dataset://com.example.plugin/0");

        // 103 activates the dataset and is answered with a 103 that echoes its uri.
        appsi.send(message(103, dataset, replyTo));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeRegistries.isStored(dataset));
        assertEquals(103, replies.get(0).what);
        assertEquals(dataset, replies.get(0).getData().getParcelable(URI));

        // 102 asks for status; its reply is the second one collected, hence index 1.
        appsi.send(message(102, dataset, replyTo));
        shadowOf(Looper.getMainLooper()).idle();
        Bundle status = replies.get(1).getData();
        assertEquals(102, replies.get(1).what);
        assertEquals(2, status.getInt("com.valvoria.appsisupport.EXTRA_APPSI_STATUS"));
        assertEquals("1.0", status.getString("com.valvoria.appsisupport.EXTRA_APPSI_VERSION"));
        assertEquals("com.valvoria.appsisupport.VALUE_PLUGIN_ACTIVE",
                status.getString("com.valvoria.appsisupport.EXTRA_PLUGIN_ACTIVE"));
    }

    @Test
    public void unansweredLaunchesDisablePluginAndShowMessage() {
        String pkg = "com.example.hits";
        Uri dataset = Uri.parse("dataset://" + pkg + "/0");
        AppsiDatabase.insertDatasetIfAbsent(app, dataset);
        // Seven launches with no licence reply leave the plugin stored and start no activity, and
        // the eighth disables it.
        for (int i = 0; i < 7; i++) {
            launch(pkg);
        }
        assertTrue(HomeRegistries.isStored(dataset));
        assertNull(shadowOf(app).getNextStartedActivity());

        launch(pkg);
        assertFalse(HomeRegistries.isStored(dataset));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(R.string.licence_error_no_response,
                message.getIntExtra("com.valvoria.appsi.MessageActivity.EXTRA_MESSAGEID", 0));

        // Running that intent must show a dialog whose positive button finishes the activity.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, message).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that work posted by the click runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alcrStrikesCountAndResetClears() {
        String pkg = "com.example.strikes";
        Uri dataset = Uri.parse("dataset://" + pkg + "/0");
        AppsiDatabase.insertDatasetIfAbsent(app, dataset);
        // After four result-0 replies and then one result-1 reply, the next launch still keeps the
        // dataset, so the test expects the success to clear the earlier strikes.
        for (int i = 0; i < 4; i++) {
            alcr(pkg, 0, null);
        }
        alcr(pkg, 1, null);
        launch(pkg);
        assertTrue(HomeRegistries.isStored(dataset));

        // Four result-0 replies with no success after them make the next launch disable the plugin
        // with the error-response message.
        for (int i = 0; i < 4; i++) {
            alcr(pkg, 0, null);
        }
        launch(pkg);
        assertFalse(HomeRegistries.isStored(dataset));
        assertEquals(R.string.licence_error_error_response, shadowOf(app).getNextStartedActivity()
                .getIntExtra("com.valvoria.appsi.MessageActivity.EXTRA_MESSAGEID", 0));
    }

    @Test
    public void alcrFailureDisablesAtOnceWithLog() {
        String pkg = "com.example.invalid";
        Uri dataset = Uri.parse("dataset://" + pkg + "/0");
        AppsiDatabase.insertDatasetIfAbsent(app, dataset);
        // Result 2 disables the plugin without any launch, and the log text reaches
        // MessageActivity as EXTRA_LOG.
        alcr(pkg, 2, "server said no");
        assertFalse(HomeRegistries.isStored(dataset));
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(R.string.licence_error_validation_failed,
                message.getIntExtra("com.valvoria.appsi.MessageActivity.EXTRA_MESSAGEID", 0));
        assertEquals("server said no", message.getStringExtra("com.valvoria.appsi.MessageActivity.EXTRA_LOG"));
    }

    /**
     * Builds a binder message with the given what, the dataset stored under URI, and replies sent
     * to replyTo.
     */
    static Message message(int what, Uri dataset, Messenger replyTo) {
        Message msg = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putParcelable(URI, dataset);
        msg.setData(data);
        msg.replyTo = replyTo;
        return msg;
    }

    /** A plugin launch as Appsi.startComponentAction does it: the hit, then the check bind. */
    void launch(String pkg) {
        AppsiDatabase.recordHit(pkg);
        Intent intent = new Intent("com.valvoria.appsi.AppsiBinder.CHECK_LICENSING_STATUS");
        intent.setClassName(app, AppsiBinder.class.getName());
        intent.putExtra("com.valvoria.appsi.AppsiBinder.EXTRA_PACKAGE_NAME", pkg);
        binder.onBind(intent);
    }

    /**
     * Sends a licence result as an intent to onBind; the service must answer it with no binder.
     */
    void alcr(String pkg, int result, String log) {
        Intent intent = new Intent("com.valvoria.appsisupport.alcr");
        intent.putExtra("com.valvoria.appsisupport.alcr_r", result);
        intent.putExtra("com.valvoria.appsisupport.alcr_pkg", pkg);
        intent.putExtra("com.valvoria.appsisupport.alcr_l", log);
        assertNull(binder.onBind(intent));
    }
}
