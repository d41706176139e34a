/*
 * Base for the app's Robolectric tests. Before each test it registers the contacts and calendar
 * content providers under their platform authorities, builds PersonalAssistantActivity through its
 * lifecycle, and waits for the first toast, keeping its text in splash. Subclasses use the shared
 * shadows to grant permissions and set telephony values, deliver GPS fixes with locate, and wait
 * for later toasts with awaitToast. Geocoder is replaced by GeocoderAnswers, whose static list is
 * emptied before each activity starts.
 */
package com.solmetia.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import providers.CalendarProvider;
import providers.ContactsProvider;

/**
 * Starts the activity as Android does, with the device's contacts and calendar providers
 * standing in, and waits for its splash toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ActivityTest.GeocoderAnswers.class)
public abstract class ActivityTest {
    protected ActivityController<PersonalAssistantActivity> controller;
    protected PersonalAssistantActivity activity;
    protected ShadowApplication application;
    protected ShadowTelephonyManager telephony;
    /**
     * Text of the first toast shown after setup.
     */
    protected String splash;
    /**
     * How many toasts awaitToast has already seen, so each call waits for a newer one.
     */
    private int toasts;

    @Before
    public void startActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        application = shadowOf(app);
        telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The list is static and outlives a test, so it is emptied before the activity can
        // geocode.
        GeocoderAnswers.addresses.clear();
        // Registered before the activity is built so anything it queries during setup finds the
        // providers.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        controller = Robolectric.buildActivity(PersonalAssistantActivity.class).setup();
        activity = controller.get();
        splash = awaitToast();
    }

    /** Runs the main looper until the next toast shows, and gives its text. */
    protected String awaitToast() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 seconds; each idle runs work posted to the main
        // looper, such as toasts. If none arrives, the latest older toast's text is returned.
        for (int i = 0; i < 1000 && application.getShownToasts().size() == toasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Records the count so the next call waits for a toast after this one.
        toasts = application.getShownToasts().size();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Has the app ask for location updates, then delivers this location from GPS. */
    protected void locate(double latitude, double longitude) {
        // Registers the activity's listener before the fix is simulated, or the fix would reach no
        // one.
        activity.requestLocationUpdates();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        // Runs the main looper so the location callback is delivered before locate returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Geocoder every instance of which answers these addresses. */
    @Implements(Geocoder.class)
    public static class GeocoderAnswers {
        /**
         * Shared by every Geocoder instance; a test adds addresses to choose the answer.
         */
        static final List<Address> addresses = new ArrayList<Address>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the shared list itself.
            return addresses;
        }
    }
}
