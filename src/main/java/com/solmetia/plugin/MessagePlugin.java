/*
 * Sends a text for web code in one of three ways, chosen by the "method" argument: an SMS view
 * intent, saving the message through the host activity's storage, or an smsto send intent.
 * sendMessage picks the path and resolves with a "value" that is "success" unless the storage path
 * fails.
 */
package com.solmetia.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.solmetia.vehicle.PersonalAssistantActivity;

@CapacitorPlugin(name = "MessagePlugin")
public class MessagePlugin extends Plugin {

    private String TAG = "MessagePlugin";

    /**
     * Values of the "method" argument, used as case labels. Any value other than 0 or 1 goes to
     * the smsto path.
     */
    public final int METHOD_SEND_INTENT = 0;
    public final int METHOD_SEND_STORAGE = 1;
    public final int METHOD_SEND_SMS = 2;


    @PluginMethod
    public void sendMessage(PluginCall call) {
        JSObject ret = new JSObject();

        String phone = call.getString("phone");
        String message = call.getString("message");
        int method = call.getInt("method");
        switch (method) {
            case METHOD_SEND_INTENT:
                invokeSMSIntent(phone, message);
                break;
            case METHOD_SEND_STORAGE:
                // sending to storage
                if (!saveToStorage((PersonalAssistantActivity) getActivity(), message)) {
                    ret.put("value", "Permission denied or IOException");
                }
                break;
            default:
                // any other method opens the SMS app
                sendSMS(getActivity(), phone, message);
                break;
        }
        // Only the storage path can set "value" before this point, so every other path reports
        // success even when no activity was started.
        if (!ret.has("value")) {
            ret.put("value", "success");
        }
        call.resolve(ret);

    }

    /**
     * invoke the SMS activity
     */
    private void invokeSMSIntent(String phone, String msg) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", phone);
        intent.putExtra("sms_body", msg);
        intent.setType("vnd.android-dir/mms-sms");
        getActivity().startActivity(intent);
    }

    /**
     * @return boolean save the message to storage
     */
    private boolean saveToStorage(PersonalAssistantActivity activity, String message) {
        // The write is tried only after the activity reports permission. The result is false if
        // permission is refused or if the activity's saveToStorage returns false.
        boolean permission_granted = activity.requestStoragePermission();
        Log.d(TAG, "We are entering execute in SMSMessage saveToStorage ++++---- " + permission_granted);
        if (permission_granted) {
            if(activity.saveToStorage(message)){
                return true;
            }
        }
        return false;
    }


    /**
     * Open the SMS app with the message prefilled
     */
    private void sendSMS(Activity activity, String phone, String message) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // The smsto: URI carries the recipient; phone "555" gives smsto:555.
        sendIntent.setData(Uri.parse("smsto:" + phone));
        sendIntent.putExtra("sms_body", message);

        // The intent is started only when some app resolves it, which avoids
        // ActivityNotFoundException. With no SMS app installed nothing opens.
        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
            Log.d(TAG, "We are entering execute in SMSMessage sendSMS ++++---- ");
            activity.startActivity(sendIntent);
        }
    }

}
