/*
 * Saves and reads one device contact through the Android contacts provider. save builds a single
 * batch: an insert of a raw contact with null account type and name, then one data-row insert for
 * each of name, phone and email present in the JSON. Each data row points back to the raw contact
 * through the batch's first result. After the batch is applied, the new raw contact is queried for
 * its aggregate contact id, which is the id getContactById takes to read the data rows back into
 * JSON.
 */
package com.solmetia.plugin;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContactAccessor over the ContactsContract API: a raw contact with one data row for each of the
 * name, phone and email.
 */
public class ContactAccessorSdk5 implements ContactAccessor {

    private static final String LOG_TAG = "ContactAccessorSdk5";
    /**
     * Used only for its ContentResolver, through which both methods write and query.
     */
    private final Activity activity;

    public ContactAccessorSdk5(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String save(JSONObject contact) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This insert must stay at index 0 of ops: addData back-references index 0 for
        // RAW_CONTACT_ID, and results[0].uri below is read as this row's uri.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        // optString with a null default gives null for an absent key, so addData skips that row;
        // an object with only name and phone yields three operations: raw contact, name, phone.
        addData(ops, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, contact.optString("name", null));
        addData(ops, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, contact.optString("phone", null));
        addData(ops, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, contact.optString("email", null));
        ContentResolver resolver = activity.getContentResolver();
        try {
            // applyBatch runs the operations in list order, so results[0] belongs to the raw
            // contact insert.
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            // Reads CONTACT_ID, the aggregate contact that getContactById queries by, rather than
            // returning the raw contact's own id from the uri.
            Cursor cursor = resolver.query(results[0].uri, new String[]{RawContacts.CONTACT_ID}, null, null, null);
            String contactId = null;
            // A null cursor or an empty result leaves contactId null, which callers see the same
            // way as a failed save.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(0);
                }
                cursor.close();
            }
            return contactId;
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(LOG_TAG, "Could not save the contact.", e);
            return null;
        }
    }

    /**
     * Appends a data-row insert only for a non-null value; back reference 0 ties it to the raw
     * contact insert, so this must be called after that insert is in ops.
     */
    private void addData(ArrayList<ContentProviderOperation> ops, String mimetype, String column, String value) {
        if (value != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, mimetype)
                    .withValue(column, value)
                    .build());
        }
    }

    @Override
    public JSONObject getContactById(String id) throws JSONException {
        // Fetches MIMETYPE and DATA1 of every data row of the contact; display name, phone number
        // and email address are all stored in DATA1 by the platform, and the mimetype tells which
        // one a row holds.
        Cursor cursor = activity.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.MIMETYPE, Data.DATA1}, Data.CONTACT_ID + "=?", new String[]{id}, null);
        if (cursor == null) {
            return null;
        }
        JSONObject contact = null;
        // The JSON is created on the first row, so an id with no data rows returns null rather
        // than an object holding only the id.
        while (cursor.moveToNext()) {
            if (contact == null) {
                contact = new JSONObject().put("id", id);
            }
            String mimetype = cursor.getString(0);
            // Rows of any other mimetype are ignored; when several rows share a mimetype, the last
            // one read wins because put replaces the key.
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                contact.put("name", cursor.getString(1));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                contact.put("phone", cursor.getString(1));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                contact.put("email", cursor.getString(1));
            }
        }
        cursor.close();
        return contact;
    }
}
