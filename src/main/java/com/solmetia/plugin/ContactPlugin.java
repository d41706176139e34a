/*
 * Lets web code pick a device contact and get back its name, phone and email, or save a new
 * contact from JSON. showContact stores the call and opens the system contact picker.
 * activityResult later reads the chosen contact through content-resolver queries and resolves that
 * stored call. saveContact does its work on a worker thread through ContactAccessorSdk5 and
 * resolves with a status message. Both flows share the callback and contactObject fields, so a new
 * call replaces any call that is still waiting.
 */
package com.solmetia.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.solmetia.vehicle.PersonalAssistantActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "ContactPlugin")
public class ContactPlugin extends Plugin {

    /**
     * Request code that activityResult matches to recognise the picker's result.
     */
    private static final int PICK_CONTACT = 1;
    private static final String LOG_TAG = "ContactPlugin";
    /**
     * Result payload, reset at the start of each plugin call; it stays empty when activityResult
     * has nothing to add.
     */
    private JSObject contactObject = new JSObject();
    /**
     * Call waiting for a result: showContact and saveContact set it, and activityResult or the
     * save worker resolves it.
     */
    private PluginCall callback;
    private ContactAccessor contactAccessor;

    @PluginMethod
    public void showContact(PluginCall call) {
        callback = call;
        contactObject = new JSObject();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        this.getActivity().startActivityForResult(intent, PICK_CONTACT);
    }

    /**
     * The stored call is resolved on every path. Name, phone and email are filled only when
     * hasPermission is true, the request code is PICK_CONTACT and the result is RESULT_OK;
     * otherwise the empty object set by showContact is returned.
     */
    public void activityResult(int requestCode, int resultCode, Intent data) {
        if(hasPermission(super.getActivity())) {
            if ((requestCode == PICK_CONTACT) && (resultCode == Activity.RESULT_OK)) {
                Context context = super.getActivity().getApplicationContext();
                Uri contactData = data.getData();
                Cursor cursor = context.getContentResolver().query(contactData, null, null, null, null);
                // Uses only the first row of the picked contact. With no row nothing is added, but
                // the call is still resolved below.
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String number = null;
                    // HAS_PHONE_NUMBER is read as text and parsed; only the value 1 triggers the
                    // phone lookup.
                    int hasNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                    if (hasNumber == 1) {
                        Cursor numbers = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);
                        // Each row overwrites number, so a contact with several numbers returns
                        // the last row's value; the email loop below works the same way.
                        while (numbers.moveToNext()) {
                            number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        numbers.close();
                    }
                    String emailAddress = null;
                    Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
                    while (emails.moveToNext()) {
                        emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }
                    emails.close();

                    String contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    Log.d(LOG_TAG, "===================================" + contactName);

                    contactObject.put("action", "success");
                    contactObject.put("name", contactName);
                    contactObject.put("phone", number);
                    contactObject.put("email", emailAddress);
                }
                cursor.close();
            }
        }
        callback.resolve(contactObject);
    }

    @PluginMethod
    public void saveContact(PluginCall call) {
        callback = call;
        contactObject = new JSObject();
        if (contactAccessor == null) {
            contactAccessor = new ContactAccessorSdk5(getBridge().getActivity());
        }
        final JSONObject contact = call.getData();
        final ExecutorService threadPool = Executors.newFixedThreadPool(2);
        threadPool.execute(new Runnable() {
            public void run() {
                JSONObject savedContact = null;

                try {
                    // listArgs holds object members without the outer braces, which are added
                    // here: "name":"Ann" becomes {"name":"Ann"}. If parsing fails, the error is
                    // logged and the failure message is sent.
                    JSONObject jsonObject = new JSONObject("{" + contact.get("listArgs") + "}");
                    // save returns an id or null. The contact is then read back by that id, so
                    // success is reported only when the saved contact can be fetched.
                    String contactId = contactAccessor.save(jsonObject);
                    if (contactId != null) {
                        savedContact = contactAccessor.getContactById(contactId);
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "JSON fail.", e);
                }
                if (savedContact != null) {
                    contactObject.put("value", "The contact is added successfully.");

                } else {
                    contactObject.put("value", "Failed to add the contact, please check your config and try again.");
                }
                callback.resolve(contactObject);
            }
        });
        // shutdown lets the queued task run to the end but stops the pool from taking more, so its
        // threads exit afterwards.
        threadPool.shutdown();
    }


    /**
     * The answer comes wholly from the host activity's requestContactPermission. Any other
     * activity type makes the cast throw ClassCastException.
     */
    private boolean hasPermission(Activity activity) {
        if (((PersonalAssistantActivity) activity).requestContactPermission()) {
            return true;
        } else {
            return false;
        }
    }

}
