/*
 * Runs LocationCloudService on the port of the app's url string and walks sendLocationToCloud
 * through its answers. These are an unregistered user name, a registered but unpaid user, and a
 * paid user whose location the server stores. It ends with the server stopped.
 */
package com.solmetia.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.solmetia.vehicle.util.AppConstant;

import java.net.URI;

import org.junit.Test;

import cloud.LocationCloudService;

public class CloudUploadTest extends ActivityTest {
    @Test
    public void uploadAnswersRegistrationPaymentSuccessOrError() throws Exception {
        application.grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The hyphenated line number still matches the registered "5550100", since getPhone keeps
        // only the digits.
        telephony.setLine1Number("555-0100");
        locate(51.5, -0.1);
        // Uses the port of R.string.url so the activity's posts reach this server.
        LocationCloudService cloud = new LocationCloudService(URI.create(activity.getString(R.string.url)).getPort());
        try {
            cloud.register("ann", "5550100");
            activity.setUserName("bob");
            activity.sendLocationToCloud();
            assertTrue(awaitToast().startsWith("Your username has not registered with this phone."));

            activity.setUserName("ann");
            activity.sendLocationToCloud();
            assertTrue(awaitToast().contains("US$4.99/Month"));

            // Marked paid, the user's upload is stored and answered with USER_SUCCESS.
            cloud.setPayment("ann", AppConstant.USER_SUCCESS);
            activity.sendLocationToCloud();
            assertEquals("Location uploaded successfully", awaitToast());
            // Stored as locX and locY joined by a comma.
            assertEquals("51.5,-0.1", cloud.lastLocation("ann"));
        } finally {
            cloud.stop();
        }
        // With the server stopped, the post fails and the activity asks the user to retry.
        activity.sendLocationToCloud();
        assertEquals("error while posting data, please retry.", awaitToast());
    }
}
