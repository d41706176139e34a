/*
 * Checks that the speech model files are copied out of the app and that a recognised number is
 * sent an SMS. For a path starting with "/sdcard" the files go to external storage; otherwise they
 * go under the sdCard prefix plus the package name. The SMS text is built from the owner's saved
 * contact, the geocoded address and the predefined message.
 */
package com.solmetia.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SmsManager;

import com.solmetia.plugin.ContactAccessorSdk5;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

public class SpeechAndSmsTest extends ActivityTest {
    private static final String MODEL = "speechmodel/placeholder.model";

    @Test
    public void speechModelIsCopiedToExternalStorageOrUnderTheSdCardPath() throws Exception {
        // A "/sdcard" path copies under the external storage directory's speechmodel folder and
        // shows copy_success.
        activity.copySpeechModel("/sdcard/vehicle");
        assertTrue(new File(Environment.getExternalStorageDirectory(), MODEL).isFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "speechmodel/empty.model").isFile());
        assertEquals(activity.getString(R.string.copy_success), awaitToast());

        File base = Files.createTempDirectory("data").toFile();
        new File(base, "com.solmetia.vehicle").mkdir();
        // The prefix carries its own trailing slash, and the package folder must already exist
        // beneath it.
        activity.setSdCard(base + "/");
        activity.copySpeechModel("/data/vehicle");
        assertTrue(new File(base, "com.solmetia.vehicle/" + MODEL).isFile());

        // A prefix whose folder does not exist ends in the speechmodel_error toast.
        activity.setSdCard(new File(base, "missing") + "/");
        activity.copySpeechModel("/data/vehicle");
        assertEquals(activity.getString(R.string.speechmodel_error), awaitToast());
    }

    @Test
    public void recognisedNumberGetsAnSmsWithOwnerAddressAndMessage() throws Exception {
        // The contact's phone equals the line number set below, so the activity can find the
        // owner's name from its own number.
        new ContactAccessorSdk5(activity).save(new JSONObject().put("name", "Ann").put("phone", "5550100"));
        application.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        telephony.setLine1Number("5550100");
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 High Street");
        // Added before locate so the geocoder has this address when the fix arrives.
        GeocoderAnswers.addresses.add(address);
        locate(51.5, -0.1);
        activity.isSendLocation(true);
        activity.setPredefinedMsg("Please call me.");

        Bundle results = new Bundle();
        // The "hyp" entry carries the recognised text; a number there becomes the SMS destination.
        results.putString("hyp", "5550199");
        activity.onResults(results);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550199", sms.getDestinationAddress());
        // Owner name and phone in brackets, " @ " and the address, then the predefined message
        // appended with no separator.
        assertEquals(" [name:Ann, phone number:5550100]  @ 1 High StreetPlease call me.", sms.getText());
    }
}
