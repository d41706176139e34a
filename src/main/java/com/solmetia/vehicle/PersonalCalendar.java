/*
 * Shows a spinner of the device's calendars above the activity's main view and hands new
 * appointments for the chosen calendar to the calendar app. The two-argument constructor runs
 * layout(), which fills m_calendars through getCalendars(), binds that array to the spinner and
 * attaches the spinner to the app view's parent. A selection stores its calendar id in
 * m_selectedCalendarId, which addEvent() later puts into an ACTION_INSERT intent.
 */
package com.solmetia.vehicle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCalendar {
	/**
	 * One entry per provider row, in cursor order; the spinner adapter and the selection listener
	 * both index this array.
	 */
	private MyCalendar[] m_calendars;
	/**
	 * Sent as the calendar id of each new event; stays "0" until a spinner selection or
	 * setSelectedCalendarId() replaces it.
	 */
	private String m_selectedCalendarId = "0";
	private Activity activity;
	private Spinner m_spinner_calendar;
	private int position;

	public PersonalCalendar(Activity activity) {
		this.activity = activity;
	}

	public PersonalCalendar(Activity activity, int position) {
		this.activity = activity;
		// layout() applies the position as the spinner's top margin in pixels.
		this.position = position;
		layout();
	}

	/**
	 * Calendars must load before populateCalendarSpinner() builds its adapter from m_calendars,
	 * and the activity must be a PersonalAssistantActivity, because the parent of its app view
	 * receives the spinner.
	 */
	private void layout() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = position;
		m_spinner_calendar = (Spinner) inflater.inflate(R.layout.personal_calendar, null);
		m_spinner_calendar.setLayoutParams(params);

		try {
			getCalendars();
		} catch (Exception e) {
		}

		populateCalendarSpinner();
		((ViewGroup) ((PersonalAssistantActivity) activity).getAppView().getParent())
				.addView(m_spinner_calendar);
	}

	private void populateCalendarSpinner() {
		ArrayAdapter<MyCalendar> adapter = new ArrayAdapter<MyCalendar>(
				activity, android.R.layout.simple_spinner_item, m_calendars);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner_calendar.setAdapter(adapter);
		m_spinner_calendar.setSelection(0);
		m_spinner_calendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// ArrayAdapter reports an item's id as its position, so id indexes m_calendars
				// directly: picking the third entry gives id 2 and stores m_calendars[2].id.
				m_selectedCalendarId = m_calendars[(int) id].id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	// Fetches all the calendars present in your device
	public JSONObject getCalendars() throws JSONException {
		// One pass fills m_calendars with every row, while the returned JSON keeps a calendar id
		// only for the first row of each account name: rows (1,"a"), (2,"a"), (3,"b") give three
		// spinner entries but {"1":"a","3":"b"}. Returns null when there is no cursor or no rows.
		JSONObject result = new JSONObject();
		Set<String> calendarModules = new HashSet<String>();
		String[] projection = new String[] {
				CalendarContract.Calendars._ID,
				CalendarContract.Calendars.ACCOUNT_NAME };
		// older versions use displayName instead of the account name
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			projection = new String[] { CalendarContract.Calendars._ID,
					"displayName" };
		}
		Cursor calendarCur = activity.getContentResolver().query(
				CalendarContract.Calendars.CONTENT_URI, projection, null, null,
				null);
		if (calendarCur == null) {
			return null;
		}
		m_calendars = new MyCalendar[calendarCur.getCount()];
		int iAccName;
		int nCount = 0;
		int nAccNameIndex = 1, nCalIdIndex = 0;
		if (calendarCur.moveToFirst()) {
			iAccName = calendarCur.getColumnIndex(projection[nAccNameIndex]);
			int iCalId = calendarCur.getColumnIndex(projection[nCalIdIndex]);
			do {
				String sAccName = calendarCur.getString(iAccName);
				String sCalId = calendarCur.getString(iCalId);

				if (!calendarModules.contains(sAccName)) {
					result.put(sCalId, sAccName);
				}
				calendarModules.add(sAccName);
				m_calendars[nCount] = new MyCalendar(sAccName, sCalId);
				nCount++;
			} while (calendarCur.moveToNext());
		}
		calendarCur.close();
		if (nCount > 0) {
			return result;
		}
		return null;
	}

	public void addEvent(String sDate, String sTime, String sLocation,
			String sFirstName, String sLastName) {
		// getInstance() starts from the current moment, and set() below replaces only year through
		// minute, so the current seconds and milliseconds remain.
		Calendar cDate = Calendar.getInstance();
		int nDD = 0;
		// Expects day/month/year and hours:minutes. A missing separator makes indexOf return -1
		// and substring throw StringIndexOutOfBoundsException, so the format error is shown and no
		// intent is sent.
		try {
			nDD = Integer.parseInt(sDate.substring(0,
					sDate.indexOf("/")));
			sDate = sDate.substring(sDate.indexOf("/") + 1);
			// Calendar months are zero-based, so a month field of 3 becomes 2.
			int nMM = Integer.parseInt(sDate.substring(0,
					sDate.indexOf("/"))) - 1;
			sDate = sDate
					.substring(sDate.indexOf("/") + 1);
			int nYYYY = Integer.parseInt(sDate);
			int nHH = Integer.parseInt(sTime.substring(0,
					sTime.indexOf(":")));
			sTime = sTime.substring(sTime.indexOf(":") + 1);
			int nMin = Integer.parseInt(sTime);
			cDate.set(nYYYY, nMM, nDD, nHH, nMin);

		} catch (StringIndexOutOfBoundsException exception) {
			Toast.makeText(
					activity.getApplicationContext(),
					activity.getString(R.string.dateTimeFormat_error),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent startCal = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		startCal.putExtra(CalendarContract.Events.CALENDAR_ID, m_selectedCalendarId);
		startCal.putExtra(CalendarContract.Events.TITLE, "Appointment");
		startCal.putExtra(CalendarContract.Events.DESCRIPTION, "An appointment with "
				+ sFirstName + " " + sLastName);
		startCal.putExtra(CalendarContract.Events.EVENT_LOCATION, sLocation);
		startCal.putExtra(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		startCal.putExtra(CalendarContract.Events.DTSTART,
				cDate.getTimeInMillis());
		// events last 20 minutes
		startCal.putExtra(CalendarContract.Events.DTEND,
				cDate.getTimeInMillis() + 1200000L);
		startCal.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
		startCal.putExtra(CalendarContract.Events.HAS_ALARM, true);
		// Let the calendar app insert the event
		activity.startActivity(startCal);
	}

	private void addReminder(int nEventId) {
		// Adds an alert reminder to the given event, using the alarm time
		// (in hours) set in the activity.
		ContentValues reminder = new ContentValues();
		reminder.put(CalendarContract.Reminders.EVENT_ID, nEventId);
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		// The activity's alarm value is in hours and the provider wants minutes, so 2 hours is
		// stored as 120.
		reminder.put(CalendarContract.Reminders.MINUTES,
				((PersonalAssistantActivity) this.activity)
						.getAppointmentAlarm() * 60);

		ContentResolver cr = activity.getContentResolver();
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			uri = Uri.parse("content://com.android.calendar/reminders");
		} else {
			uri = Uri.parse("content://calendar/reminders");

		}
		// The success toast appears only when the provider returns a row URI; a null result passes
		// silently.
		Uri newRow = cr.insert(uri, reminder);
		if (newRow != null)
			Toast.makeText(activity,
					activity.getString(R.string.personal_calendar_success),
					Toast.LENGTH_SHORT).show();
	}

	public void setSelectedCalendarId(String id) {
		m_selectedCalendarId = id;
	}
}
