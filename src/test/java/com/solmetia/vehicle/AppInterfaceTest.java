/*
 * Calls the activity's methods for permissions, location, reverse geocoding, phone number and
 * tablet detection, and checks what each returns. Each test first sets the shadow state it needs:
 * granted permissions, the line number or phone type, GPS or network fixes, geocoder addresses or
 * screen qualifiers.
 */
package com.solmetia.vehicle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AppInterfaceTest extends ActivityTest {
    @Test
    public void grantedGroupIsTrueRefusedOneAsksTheSystemAndThePhoneNeedsItsOwnPermission() {
        // Only calendar permissions are granted, so getPhone stays empty despite the line number,
        // before and after the calendar request returns true.
        application.grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        telephony.setLine1Number("5550100");
        assertEquals("", activity.getPhone());
        assertTrue(activity.requestCalendarPermission());
        assertEquals("", activity.getPhone());

        // Location is not granted: the request returns false and asks the system with
        // REQUEST_READ_LOCATION for fine and coarse location.
        assertFalse(activity.requestLocationPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PersonalAssistantActivity.REQUEST_READ_LOCATION, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        // An empty results array and a fully granted one must both be handled without throwing;
        // neither gives access to the phone number.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("", activity.getPhone());
    }

    @Test
    public void locationComesFromGpsAndNetworkUntilUpdatesAreRemoved() {
        application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS fix is read back exactly, hence the zero delta.
        locate(51.5, -0.1);
        assertEquals(51.5, activity.getLatitude(), 0);
        assertEquals(-0.1, activity.getLongitude(), 0);

        // A later network fix replaces the GPS one, so updates from both providers reach the
        // activity.
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(48.8);
        network.setLongitude(2.3);
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48.8, activity.getLatitude(), 0);
        assertEquals(2.3, activity.getLongitude(), 0);

        // Once updates are removed, a further fix is simulated and the address still comes back
        // empty.
        activity.removeLocationUpdates();
        shadowOf(locationManager).simulateLocation(network);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.getAddressForLocation());
    }

    @Test
    public void addressIsTheGeocodersFirstLineOrNotFound() {
        // Before any fix the address is empty.
        assertEquals("", activity.getAddressForLocation());
        application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate(51.5, -0.1);
        // With a fix but no geocoder addresses the activity answers its location_not_found string.
        assertEquals(activity.getString(R.string.location_not_found), activity.getAddressForLocation());

        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 High Street");
        GeocoderAnswers.addresses.add(address);
        // With an address the answer is its first line.
        assertEquals("1 High Street", activity.getAddressForLocation());
    }

    @Test
    public void phoneIsOnlyTheLineNumbersDigits() {
        application.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Permission alone gives empty while no line number is set.
        assertEquals("", activity.getPhone());
        // Only digits are kept: "+44 20-7946 0018" becomes "442079460018".
        telephony.setLine1Number("+44 20-7946 0018");
        assertTrue(activity.requestPhonePermission());
        assertEquals("442079460018", activity.getPhone());
    }

    @Test
    public void tabletIsADeviceWithoutRadioOrAnXlargeScreenAtMediumToExtraHighDensity() {
        // isTablet follows the phone type alone: GSM gives false, PHONE_TYPE_NONE gives true.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertFalse(activity.isTablet());
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(activity.isTablet());

        // isTabletDevice reads the screen configuration: default qualifiers give false, xlarge at
        // hdpi true, xlarge at ldpi false.
        assertFalse(activity.isTabletDevice());
        RuntimeEnvironment.setQualifiers("xlarge-hdpi");
        assertTrue(activity.isTabletDevice());
        RuntimeEnvironment.setQualifiers("xlarge-ldpi");
        assertFalse(activity.isTabletDevice());
    }
}
