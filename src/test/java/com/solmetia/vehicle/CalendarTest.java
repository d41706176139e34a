/*
 * Puts three calendars into the provider before each test, the last two sharing one account name.
 * The tests then check the JSON list getInitPersonalCalendar gives once calendar permissions are
 * granted. They also check the spinner initPersonalCalendar adds and the calendar id its choice
 * passes on. Finally they check the insert intent addEvent starts, or the toast it shows when the
 * date format does not match.
 */
package com.solmetia.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.widget.Spinner;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class CalendarTest extends ActivityTest {
    @Before
    public void addCalendars() {
        // Inserted in this order, so the provider gives ids 1, 2 and 3, which the assertions below
        // rely on.
        for (String account : new String[]{"home@example.com", "work@example.com", "work@example.com"}) {
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
            activity.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        }
    }

    @Test
    public void calendarListHasOneCalendarPerAccountOnceGranted() throws Exception {
        // Without calendar permissions the list is the empty object "{}".
        assertEquals("{}", activity.getInitPersonalCalendar());
        assertFalse(activity.requestCalendarPermission());
        assertEquals("{}", activity.getInitPersonalCalendar());

        application.grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        assertTrue(activity.requestCalendarPermission());
        JSONObject calendars = new JSONObject(activity.getInitPersonalCalendar());
        // One entry per account name, keyed by the first calendar id carrying it: "1" and "2";
        // calendar 3 repeats account 2 and is left out.
        assertEquals(2, calendars.length());
        assertEquals("home@example.com", calendars.get("1"));
        assertEquals("work@example.com", calendars.get("2"));
    }

    @Test
    public void pickerListsTheCalendarsAtItsTopMarginAndChoosingOneSetsItsId() {
        // The spinner is added as the last child of the web view's parent, with the given top
        // margin, and lists all three calendars without merging accounts.
        activity.initPersonalCalendar(40);
        ViewGroup content = (ViewGroup) activity.getAppView().getParent();
        Spinner spinner = (Spinner) content.getChildAt(content.getChildCount() - 1);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) spinner.getLayoutParams()).topMargin);
        assertEquals(3, spinner.getCount());
        assertEquals("work@example.com", spinner.getItemAtPosition(2).toString());

        // Idling runs the selection listener, which sets the chosen calendar's id, "3", on the
        // activity's personalCalendar.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // personalCalendar is read by reflection from the activity's field of that name.
        PersonalCalendar calendar = ReflectionHelpers.getField(activity, "personalCalendar");
        calendar.addEvent("05/03/2024", "14:30", "1 High Street", "Ann", "5550100");
        assertEquals("3", shadowOf(activity).getNextStartedActivity()
                .getStringExtra(CalendarContract.Events.CALENDAR_ID));
    }

    @Test
    public void appointmentGoesToTheCalendarAppForTwentyMinutesOrTheFormatIsRefused() throws Exception {
        activity.getInitPersonalCalendar();
        // Dates are day/month/year: "05/03/2024" at "14:30" is 5 March 2024, Calendar month 2, in
        // local time.
        activity.addEvent("7", "05/03/2024", "14:30", "1 High Street", "Ann", "5550100");
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("7", insert.getStringExtra(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Appointment", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("An appointment with Ann 5550100", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("1 High Street", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long start = insert.getLongExtra(CalendarContract.Events.DTSTART, 0);
        Calendar expected = Calendar.getInstance();
        // Seeding from start before setting the fields keeps its seconds and milliseconds, so only
        // date, hour and minute are compared.
        expected.setTimeInMillis(start);
        expected.set(2024, 2, 5, 14, 30);
        assertEquals(expected.getTimeInMillis(), start);
        // The event lasts 20 minutes: 20 * 60 * 1000 = 1,200,000 ms after the start.
        assertEquals(start + 20 * 60 * 1000, insert.getLongExtra(CalendarContract.Events.DTEND, 0));

        // A hyphenated date does not match the format, so a dateTimeFormat_error toast is shown
        // instead.
        activity.addEvent("7", "05-03-2024", "14:30", "1 High Street", "Ann", "5550100");
        assertEquals(activity.getString(R.string.dateTimeFormat_error), awaitToast());
    }
}
