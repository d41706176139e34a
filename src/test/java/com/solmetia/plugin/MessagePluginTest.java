/*
 * Sends one fixed phone number and message through MessagePlugin.sendMessage using each of three
 * methods. Method 0 opens an activity by the SMS mime type with address and sms_body extras.
 * Method 1 writes the message to a file in the app's external downloads directory, but only after
 * storage permissions are granted. Method 2 starts whatever activity resolves an ACTION_SENDTO
 * smsto intent.
 */
package com.solmetia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.solmetia.vehicle.ActivityTest;
import com.solmetia.vehicle.PersonalAssistantActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MessagePluginTest extends ActivityTest {
    /**
     * The resolved value is read straight after sendMessage returns, so every method must resolve
     * the call before returning.
     */
    private String send(int method) throws Exception {
        PluginCall call = new PluginCall(new JSObject().put("phone", "5550100").put("message", "Running late").put("method", (Object) method));
        ((MessagePlugin) activity.getBridge().getPlugin("MessagePlugin").getInstance()).sendMessage(call);
        return call.getResolved().getString("value");
    }

    @Test
    public void messageGoesToTheSmsActivityStorageOrAnSmsApp() throws Exception {
        assertEquals("success", send(0));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("5550100", sms.getStringExtra("address"));
        assertEquals("Running late", sms.getStringExtra("sms_body"));

        // Without storage permissions method 1 resolves with this failure text.
        assertEquals("Permission denied or IOException", send(1));
        // Drops activities started so far, so the null check after the first method 2 call sees
        // only what method 2 starts.
        shadowOf(activity).clearNextStartedActivities();
        application.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("success", send(1));
        // The file holds only the message text, under the name given by
        // PersonalAssistantActivity.STORAGE_DOWNLOAD_FILE.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                PersonalAssistantActivity.STORAGE_DOWNLOAD_FILE);
        assertEquals("Running late", new String(Files.readAllBytes(saved.toPath())));

        // With no activity resolving the SENDTO intent, method 2 starts nothing; its return value
        // is not checked here.
        send(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "sms.app";
        smsApp.activityInfo.name = "sms.app.Compose";
        Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550100"));
        // Registering a resolver for this exact intent lets method 2 find an app and start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(sendTo, smsApp);
        assertEquals("success", send(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(sendTo.getAction(), started.getAction());
        assertEquals(sendTo.getData(), started.getData());
        assertEquals("Running late", started.getStringExtra("sms_body"));
    }
}
