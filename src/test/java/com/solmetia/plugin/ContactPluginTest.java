/*
 * Drives ContactPlugin through the instance registered on the activity's bridge: saveContact with
 * a listArgs string, and showContact through a pick intent whose result is fed back to the
 * activity. The save helper polls the call for its resolved value rather than reading it at once,
 * and the first test also waits for every thread started during the save and requires that each
 * has ended. The saved contacts land in the contacts provider that ActivityTest registers, and
 * they are read back from there.
 */
package com.solmetia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.solmetia.vehicle.ActivityTest;

import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ContactPluginTest extends ActivityTest {
    /**
     * The value saveContact resolves with when the contact was written.
     */
    private static final String SAVED = "The contact is added successfully.";

    /**
     * Tests pass listArgs as comma-separated key-value pairs without the enclosing braces.
     */
    private JSObject save(String listArgs) throws InterruptedException {
        PluginCall call = new PluginCall(new JSObject().put("listArgs", listArgs));
        plugin().saveContact(call);
        // Polls up to 500 times at 10 ms, about 5 seconds, and returns null if the call is still
        // unresolved by then.
        for (int i = 0; i < 500 && call.getResolved() == null; i++) {
            Thread.sleep(10);
        }
        return call.getResolved();
    }

    /**
     * Looks the plugin up by its registered name, so the same instance the app uses is exercised.
     */
    private ContactPlugin plugin() {
        return (ContactPlugin) activity.getBridge().getPlugin("ContactPlugin").getInstance();
    }

    @Test
    public void saveContactWritesItToTheProviderOrReportsTheFailureAndLeavesNoThread() throws Exception {
        // Any thread absent from this snapshot afterwards was started by the save; each must end
        // within 5 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertEquals(SAVED, save("\"name\":\"Ann\",\"phone\":\"5550100\",\"email\":\"ann@example.com\"").get("value"));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
        // Queries aggregate contacts; one save must yield exactly one, carrying the saved name as
        // its display name.
        Cursor contacts = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);
        contacts.moveToFirst();
        assertEquals(1, contacts.getCount());
        assertEquals("Ann", contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
        contacts.close();

        // Text that is not JSON resolves with the failure message instead of throwing.
        assertEquals("Failed to add the contact, please check your config and try again.",
                save("not json").get("value"));
    }

    @Test
    public void pickedContactResolvesItsNamePhoneAndEmailAndACancelledPickNothing() throws Exception {
        application.grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The two saves give contact ids 1 and 2, so the picked uri with id 2 below names the
        // second contact saved.
        save("\"name\":\"Bob\",\"phone\":\"5550199\"");
        save("\"name\":\"Ann\",\"phone\":\"5550100\",\"email\":\"ann@example.com\"");

        PluginCall pick = new PluginCall(new JSObject());
        plugin().showContact(pick);
        // showContact must start an ACTION_PICK activity for result; receiveResult then hands the
        // picked contact uri back to the activity.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
        // Read without polling: the call is resolved by the time receiveResult returns.
        JSObject contact = pick.getResolved();
        assertEquals("success", contact.get("action"));
        assertEquals("Ann", contact.get("name"));
        assertEquals("5550100", contact.get("phone"));
        assertEquals("ann@example.com", contact.get("email"));

        // A cancelled pick with null data resolves with an empty object.
        pick = new PluginCall(new JSObject());
        plugin().showContact(pick);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(0, pick.getResolved().length());
    }
}
