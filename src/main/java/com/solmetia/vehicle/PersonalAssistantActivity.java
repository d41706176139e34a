/*
 * Hosts the app's web interface inside a Capacitor bridge activity, registers two plugins and
 * exposes this object to page scripts as "AppInterface". Page scripts use it to track location,
 * reverse-geocode fixes, upload a position to a REST server, request runtime permissions, manage
 * calendar events, copy a speech model and save text to storage. Speech-recognition results arrive
 * through the RecognitionListener callbacks, and onResults sends an SMS built from the caller's
 * contact name, the optional address and a predefined message. Several steps share mutable fields:
 * the location listener writes emergencyLocation, while the geocoding, coordinate and SMS methods
 * read it. So requestLocationUpdates must deliver a fix before getLatitude or getLongitude are
 * used, and a calendar must exist before addEvent runs. A banner ad is attached to the web view
 * once the mobile ads SDK finishes initializing.
 */
package com.solmetia.vehicle;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solmetia.plugin.ContactPlugin;
import com.solmetia.plugin.MessagePlugin;
import com.solmetia.vehicle.util.AppConstant;
import com.solmetia.vehicle.util.InnovativeUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a RecognitionListener, it receives onPartialResults and onResults bundles and reads the
 * recognized text from their "hyp" key.
 */
public class PersonalAssistantActivity extends BridgeActivity implements
		RecognitionListener {
	/**
	 * File name that saveToStorage writes, replacing any earlier content, in the app-specific
	 * Downloads directory.
	 */
	public static final String STORAGE_DOWNLOAD_FILE = "VehicleMessageToSend.txt";

	/**
	 * Holds -1 while a permission request is pending and the grant code once it is known;
	 * requestResourcePermission and onRequestPermissionsResult both write it.
	 */
	private int app_permission_granted = 0;
	/**
	 * Text set by the page through setPredefinedMsg; onResults appends it at the end of every SMS.
	 */
	private String predefinedMsg;

	private LocationManager locationManager;
	private LocationListener emergencyLocListener;
	/**
	 * Latest fix from EmergencyLocationListener; it is null until the first fix and again after
	 * removeLocationUpdates.
	 */
	private Location emergencyLocation;
	/**
	 * When true, onResults inserts the geocoded address of emergencyLocation into the SMS.
	 */
	private boolean isSendLocation = false;
	private boolean receivingLocation = false;
	private Thread rec_thread;
	private String userName;
	private String alarmTime;
	/**
	 * Written on the upload worker thread and read by the toast runnable that the worker posts to
	 * the UI thread afterwards.
	 */
	private String showString = "";

	/**
	 * Set by copySpeechModel according to whether the given path contains "sdcard".
	 */
	private boolean isSdcardStorage = true;
	/**
	 * Request codes passed to ActivityCompat.requestPermissions, so onRequestPermissionsResult can
	 * tell the answers apart.
	 */
	public static final int REQUEST_CALENDAR = 100;
	public static final int REQUEST_READ_PHONE_STATE = 101;
	public static final int REQUEST_READ_WRITE_CONTACT = 102;
	public static final int REQUEST_SEND_SMS = 103;
	public static final int REQUEST_READ_CONTACT_SEND_SMS = 104;
	public static final int REQUEST_READ_LOCATION = 105;
	public static final int REQUEST_WRITE_STORAGE = 106;
	private PersonalCalendar personalCalendar;

	public static final String LOG_TAG = "PersonalAssistantActivity";

	private WebView appWebView;

	/**
	 * onActivityResult hands results carrying this request code to ContactPlugin.
	 */
	public static final int PICK_CONTACT = 1;

	/**
	 * Created lazily by addAdvertise after ads initialization, so each lifecycle method checks for
	 * null before forwarding to it.
	 */
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The plugins are registered before super.onCreate so that the bridge built there includes
		// both of them.
		registerPlugin(ContactPlugin.class);
		registerPlugin(MessagePlugin.class);

		super.onCreate(savedInstanceState);

		initparam();
		// The one-shot handler thread posts the splash toast to the UI thread with zero delay and
		// then shuts itself down.
		HandlerThread ht = new HandlerThread("advertise");
		ht.start();
		Handler handler = new Handler(ht.getLooper());
		handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String message = getString(R.string.splash_message);
								Toast t = Toast.makeText(
										PersonalAssistantActivity.this,
										message, Toast.LENGTH_LONG);
								t.show();
							}
						});
						// quitSafely lets the already posted work finish and then ends the thread,
						// which serves no further purpose.
						ht.quitSafely();
					}
				}, 0);

	}

	/**
	 * Polls getBridge once a second on the calling thread until it is non-null, then wires the web
	 * view. Any exception, including an interrupted sleep, is logged and shown as a toast instead
	 * of crashing onCreate.
	 */
	private void initparam() {
		try {
			// wait until the bridge has been created
			while (this.getBridge() == null) {
				Thread.sleep(1000);
			}
			appWebView = this.getBridge().getWebView();

			// expose javascript interface
			appWebView.addJavascriptInterface(this, "AppInterface");

            // The banner is added only inside the completion callback, so no ad request is sent
            // before the SDK is ready.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    addAdvertise();
                }
            });



		} catch (Exception e) {
			Log.d(LOG_TAG, "setup error " + e);
			String message = "Please fix issues and try to restart the app. Error "
					+ e;
			Toast t = Toast.makeText(PersonalAssistantActivity.this, message,
					Toast.LENGTH_LONG);
			t.show();

		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();

	}

	@Override
	public synchronized void onResume() {

		if (adView != null) {
			adView.resume();
		}
		super.onResume();

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ContactPlugin is looked up by name each time; a request code other than PICK_CONTACT is
		// left to the superclass only.
		if (requestCode == PICK_CONTACT) {
			ContactPlugin contactPlugin = (ContactPlugin) this
					.getBridge()
					.getPlugin("ContactPlugin").getInstance();
			contactPlugin.activityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onError(int error) {
	}

	@JavascriptInterface
	public void setAppointmentAlarm(String time) {
		alarmTime = time;
	}

	/**
	 * Precondition: setAppointmentAlarm was called with a decimal string, e.g. "15" gives 15; null
	 * or non-numeric text makes parseInt throw NumberFormatException.
	 */
	int getAppointmentAlarm() {
		return Integer.parseInt(alarmTime);
	}

	@JavascriptInterface
	public void setPredefinedMsg(String msg) {
		predefinedMsg = msg;
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		// Partial hypotheses are only logged and never act on anything.
		String hyp = partialResults.getString("hyp");
		Log.i(getClass().getName(), "partialResults=" + hyp);
	}

	@Override
	public void onResults(Bundle results) {
		// The recognized text is used as the SMS destination, while phNumber is this device's own
		// line number.
		String number = results.getString("hyp");
		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phNumber = mTelephonyMgr.getLine1Number();

		Cursor c = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
				new String[] { String.valueOf(phNumber) }, null);

		String name = "";
		// If several contacts match, the loop keeps the last display name; with no match, name
		// stays "".
		while (c.moveToNext()) {
			name = c.getString(c
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
		}
		// For example, name "Alex" and number "5550100" give " [name:Alex, phone number:5550100]
		// ", to which the address and then predefinedMsg are appended.
		String msg = " [name:" + name + ", phone number:" + phNumber + "] ";

		if (isSendLocation) {
			msg += " @ " + getAddressForLocation(getApplicationContext(),
					emergencyLocation);
		}

		Log.i(getClass().getName(), "send sms to " + number);

		msg += predefinedMsg;
		InnovativeUtility.sendSMS(this, number, msg);
	}

	@JavascriptInterface
	public String getAddressForLocation() {
		return getAddressForLocation(getApplicationContext(),
				emergencyLocation);
	}

	@JavascriptInterface
	public String getAddressForLocation(Context context, Location location) {
		// A missing fix yields "" rather than the location_not_found text returned by the
		// coordinate overload.
		if (location == null) {
			return "";
		}
		return getAddressForLocation(location.getLatitude(),
				location.getLongitude());
	}

	@JavascriptInterface
	public String getAddressForLocation(double latitude, double longitude) {
		List<Address> addresses;
		Geocoder gc = new Geocoder(PersonalAssistantActivity.this,
				Locale.getDefault());
		try {

			// Asks for up to 100 candidates but uses only the first address line of the first one.
			// An IOException, for example when the geocoder backend is unreachable, returns
			// location_not_found, and so does an empty result.
			addresses = gc.getFromLocation(latitude, longitude, 100);
		} catch (IOException e) {
			Log.i(getClass().getName(), "Exception in getAddressForLocation: "
					+ e.toString());
			return getString(R.string.location_not_found);
		}

		if (addresses != null && addresses.size() > 0) {
			return addresses.get(0).getAddressLine(0);
		}
		return getString(R.string.location_not_found);
	}

	/**
	 * location service
	 */

	public class EmergencyLocationListener implements LocationListener {

		/**
		 * Every fix from either registered provider overwrites the shared field, so readers always
		 * see the most recent one, whichever provider produced it.
		 */
		@Override
		public void onLocationChanged(Location location) {
			emergencyLocation = location;
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	@JavascriptInterface
	public void requestLocationUpdates() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			emergencyLocListener = new EmergencyLocationListener();
		}
		int minTime = 0;
		float minDistance = 3;

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, minDistance, emergencyLocListener);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, minTime, minDistance,
				emergencyLocListener);
		receivingLocation = true;
	}

	@JavascriptInterface
	public void removeLocationUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(emergencyLocListener);
		receivingLocation = false;
		emergencyLocation = null;
		locationManager = null;
		emergencyLocListener = null;
	}

	@JavascriptInterface
	public void isSendLocation(boolean isSend) {
		// Also sets receivingLocation, so the two flags follow each other whenever the page
		// toggles this.
		isSendLocation = isSend;
		receivingLocation = isSend;
	}

	@JavascriptInterface
	public double getLatitude() {
		return emergencyLocation.getLatitude();
	}

	@JavascriptInterface
	public double getLongitude() {
		return emergencyLocation.getLongitude();
	}

	@JavascriptInterface
	public String getUserName() {
		return userName;
	}

	@JavascriptInterface
	public void setUserName(String user) {
		userName = user;
	}

	@JavascriptInterface
	public String getPhone() {
		StringBuffer sb = new StringBuffer(); // the line number is only read
												// once permission has been
												// granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager mTelephonyMgr = (TelephonyManager) this
                    .getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String number = mTelephonyMgr.getLine1Number();
            // remove non digits
            for (int i = 0; number != null && i < number.length(); i++) {
                char c = number.charAt(i);
                if (c >= '0' && c <= '9')
                    sb.append(c);
            }
        }
		return sb.toString();
	}

	@JavascriptInterface
	public void sendLocationToCloud() {

		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte status = queryRESTurl(PersonalAssistantActivity.this
							.getString(R.string.url)
							+ "/rest/locationreceiverservice?" + "username="
							+ URLEncoder.encode(String.valueOf(
									PersonalAssistantActivity.this.userName), "UTF-8")
							+ "&phone="
							+ PersonalAssistantActivity.this.getPhone()
							+ "&locX="
							+ PersonalAssistantActivity.this.getLatitude()
							+ "&locY="
							+ PersonalAssistantActivity.this.getLongitude());
					// Any byte that equals none of the listed constants leaves showString as it
					// was, so the previous message is shown again.
					if (status != AppConstant.USER_ERROR)
						// the server answers with a single ASCII status digit
						switch (status) {
						case AppConstant.USER_NOT_FOUND:
							showString = "Your username has not registered with this phone. Please visit and register @  http://assistant-cloud.example/";
							break;
						case AppConstant.USER_NOT_PAID:
							// A second request fetches the fee shown in the unpaid message; on
							// failure queryPayment falls back to DEFAULT_PAYMENT.
							String paymentFee = queryPayment(PersonalAssistantActivity.this
									.getString(R.string.url)
									+ "/PaymentServlet?"
									+ 0);
							showString = "You have not paid to post your position consumed by users. Only paypal payment is accepted at the moment which is US$"
									+ paymentFee
									+ "/Month.(Since the policy could be changed, we will let users know at the time.)";
							break;
						case AppConstant.USER_DELAYED_PAYMENT:
							showString = "You have delayed payment. Please organise your payment and retry again. ";
							break;
						case AppConstant.USER_SUCCESS:
							showString = "Location uploaded successfully";
							break;
						case AppConstant.USER_PHONE_NOT_FOUND:
							showString = "This username have not a match registered phone. Check you phone number in settings and modify it in the cloud service.";
							break;
						default:
							break;
						}
					else
						showString = "error while posting data, please retry.";

					// Toasts must be shown on the UI thread, so the message is posted there after
					// the worker has set showString.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							Toast.makeText(getApplicationContext(), showString,
									Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					Log.i(getClass().toString(),"error while sendLocationToCloud "+e.toString());

				}	

			}
		});
		th.start();
	}

	/**
	 * Returns USER_ERROR when the body is missing or a protocol or I/O error occurs. Otherwise the
	 * result is the first byte of the body, and the HTTP status line is only logged. With an empty
	 * body, read leaves buf[0] at 0, so 0 is returned.
	 */
	private byte queryRESTurl(String url) {
		byte res = AppConstant.USER_ERROR;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();
				byte[] buf = new byte[1];
				inputStream.read(buf);
				Log.i(getClass().toString(),
						"username=" + userName + "Status:["
								+ httpResponse.getStatusLine().toString()
								+ "]" + "Result:[" + buf[0] + "]");
				inputStream.close();
				res = buf[0];

			}
		} catch (ClientProtocolException e) {
			Log.i(getClass().toString(),
					"There was a protocol based error " + e.toString());
		} catch (IOException e) {
			Log.i(getClass().toString(),"There was an IO Stream related error "+ e.toString());
		}
		return res;
	}

	/**
	 * Reads at most six bytes of the body and keeps digits and dots, e.g. "9.99\r\n" becomes
	 * "9.99". Slots that read never filled stay 0 and fall into the default branch.
	 * DEFAULT_PAYMENT is returned when there is no body or an error occurs.
	 */
	private String queryPayment(String url) {
		String res = AppConstant.DEFAULT_PAYMENT;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				InputStream inputStream = httpEntity.getContent();
				byte[] buf = new byte[6];
				inputStream.read(buf);
				// keep only digits and the decimal point
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 6; i++) {
					switch (buf[i]) {
					case 0x30:
					case 0x31:
					case 0x32:
					case 0x33:
					case 0x34:
					case 0x35:
					case 0x36:
					case 0x37:
					case 0x38:
					case 0x39:
						// Subtracting the code of '0' gives the digit's int value, which
						// StringBuffer appends as its decimal text, e.g. 0x37 appends "7".
						sb.append(buf[i] - 0x30);
						break;
					case 0x2e:
						sb.append('.');
						break;
					default:
						break;
					}
				}
				Log.i(getClass().toString(),
						"username=" + "Status:["
								+ httpResponse.getStatusLine().toString()
								+ "]" + "Result:[" + sb.toString()+"]" +"in queryPayment");
				inputStream.close();
				res = sb.toString();
			}
		} catch (ClientProtocolException e) {
			Log.i(getClass().toString(),
					"There was a protocol based error in queryPayment " + e.toString());
		} catch (IOException e) {
			Log.i(getClass().toString(),"There was an IO Stream related error in queryPayment "+ e.toString());
		}
		return res;
	}

	@JavascriptInterface
	public String getSdCard() {
		// Reads a static field shared through InnovativeUtility; setSdCard replaces it for every
		// code that uses that field.
		return InnovativeUtility.SPEECH_MODEL_BASE_PHONE;
	}

	@JavascriptInterface
	public void setSdCard(String path) {
		InnovativeUtility.SPEECH_MODEL_BASE_PHONE = path;
	}

	@JavascriptInterface
	public boolean isSdcardStorage() {
		return isSdcardStorage;
	}

	@JavascriptInterface
	public void copySpeechModel(String path) {
		if (path != null) {
			if (path.indexOf("sdcard") != -1) {
				isSdcardStorage = true;
			} else {
				isSdcardStorage = false;
			}
			try {
				InnovativeUtility.copyFileOrDir(this,
						InnovativeUtility.SPEECH_MODEL_SUBPATH);
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.speechmodel_error),
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Calendar
	 */
	@JavascriptInterface
	public void initPersonalCalendar(final int pos) {
		// The calendar is built asynchronously on the UI thread, so this call returns before
		// personalCalendar is assigned.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				personalCalendar = new PersonalCalendar(
						PersonalAssistantActivity.this, pos);
			}
		});
	}

	/**
	 * Like the other request methods below, this returns true only when every listed permission is
	 * already granted. Otherwise it starts the system dialog and returns false, and the answer
	 * arrives later in onRequestPermissionsResult.
	 */
	@JavascriptInterface
	public boolean requestCalendarPermission() {
		String[] myPerms = new String[2];
		myPerms[0] = Manifest.permission.WRITE_CALENDAR;
		myPerms[1] = Manifest.permission.READ_CALENDAR;
		return requestResourcePermission(myPerms, REQUEST_CALENDAR);
	}

	@JavascriptInterface
	public boolean requestPhonePermission() {
		String[] myPerms = new String[1];
		myPerms[0] = Manifest.permission.READ_PHONE_STATE;
		return requestResourcePermission(myPerms, REQUEST_READ_PHONE_STATE);
	}

	@JavascriptInterface
	public boolean requestContactPermission() {
		String[] myPerms = new String[2];
		myPerms[0] = Manifest.permission.WRITE_CONTACTS;
		myPerms[1] = Manifest.permission.READ_CONTACTS;
		return requestResourcePermission(myPerms, REQUEST_READ_WRITE_CONTACT);
	}

	@JavascriptInterface
	public boolean requestSmsPermission() {
		String[] myPerms = new String[1];
		myPerms[0] = Manifest.permission.SEND_SMS;
		return requestResourcePermission(myPerms, REQUEST_SEND_SMS);
	}

	@JavascriptInterface
	public boolean requestContact_Sms_Permission() {
		String[] myPerms = new String[2];
		myPerms[0] = Manifest.permission.READ_CONTACTS;
		myPerms[1] = Manifest.permission.SEND_SMS;
		return requestResourcePermission(myPerms, REQUEST_READ_CONTACT_SEND_SMS);
	}

	@JavascriptInterface
	public boolean requestStoragePermission() {
		String[] myPerms = new String[2];
		myPerms[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		myPerms[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
		return requestResourcePermission(myPerms, REQUEST_WRITE_STORAGE);
	}

	@JavascriptInterface
	public boolean requestLocationPermission() {
		String[] myPerms = new String[2];
		myPerms[0] = Manifest.permission.ACCESS_FINE_LOCATION;
		myPerms[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
		return requestResourcePermission(myPerms, REQUEST_READ_LOCATION);
	}

	/**
	 * app_permission_granted is reset to -1 first, so a pending request reads as not granted. For
	 * example, calendar write granted and read denied gives all_granted false, triggers a request
	 * and returns false.
	 */
	public boolean requestResourcePermission(String[] perms, int perm_code) {
		app_permission_granted = -1;
		boolean all_granted = true;
		for (String perm : perms)
			all_granted = all_granted
					&& (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED);

		if (!all_granted) {

			ActivityCompat.requestPermissions(this, perms, perm_code);
		} else {

			app_permission_granted = PackageManager.PERMISSION_GRANTED;
		}
		return app_permission_granted == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first entry of grantResults is stored, so for two-permission requests the
		// second answer does not change the field. REQUEST_WRITE_STORAGE reaches the default
		// branch and leaves the field as it was.
		switch (requestCode) {
		case REQUEST_CALENDAR:
		case REQUEST_READ_PHONE_STATE:
		case REQUEST_READ_WRITE_CONTACT:
		case REQUEST_SEND_SMS:
		case REQUEST_READ_CONTACT_SEND_SMS:
		case REQUEST_READ_LOCATION:
			app_permission_granted = grantResults.length > 0 ? grantResults[0]
					: PackageManager.PERMISSION_DENIED;
			break;
		default:
			break;
		}
	}

	// returns the calendars as a string of a json object
	@JavascriptInterface
	public String getInitPersonalCalendar() throws JSONException {
		// Replaces any calendar created by initPersonalCalendar and returns "{}" when
		// READ_CALENDAR is missing or getCalendars returns null.
		personalCalendar = new PersonalCalendar(this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			JSONObject jobj = personalCalendar.getCalendars();
			if (jobj != null)
				return jobj.toString();
		}

		return new JSONObject().toString();
	}

	@JavascriptInterface
	public void addEvent(final String selectedCalendarId, final String eventDate,
			final String eventTime, final String address, final String name,
			final String phone) {

		// Needs personalCalendar to have been created by initPersonalCalendar or
		// getInitPersonalCalendar. Because removePersonalCalendar also posts to the UI thread,
		// runnables execute in the order they were posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				personalCalendar.setSelectedCalendarId(selectedCalendarId);
				personalCalendar.addEvent(eventDate, eventTime, address, name,
						phone);
			}
		});
	}

	@JavascriptInterface
	public void removePersonalCalendar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				personalCalendar = null;
			}
		});
	}

	@JavascriptInterface
	public boolean isTablet() {
		return InnovativeUtility.isTablet(this);
	}

	@JavascriptInterface
	public boolean isTabletDevice() {
		return InnovativeUtility.isTabletDevice(this);
	}

	public boolean saveToStorage(String text) {
		boolean flag = false;
		File mFile;
		try {
			// Writes to the app-specific external Downloads directory and overwrites the file each
			// time. The finally block closes the stream even when the write fails, and any
			// IOException makes the method return false.
			mFile = new File(getApplicationContext().getExternalFilesDir(
					Environment.DIRECTORY_DOWNLOADS), STORAGE_DOWNLOAD_FILE);
			FileOutputStream os = new FileOutputStream(mFile);
			try {
				os.write(text.getBytes());
			} finally {
				os.close();
			}
			flag = true;
		} catch (IOException e) {
			flag = false;
		}
		return flag;
	}

	public View getAppView() {
		return appWebView;
	}

	private void addAdvertise() {
		// The banner view is created only on the first call; later calls load a new request into
		// the same view.
		if (adView == null) {
			adView = new AdView(this);
			AdSize adSize = AdSize.BANNER;
			adView.setAdSize(adSize);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		}
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		appWebView.addView(adView, params);
		// Places the banner near the bottom of the web view, e.g. a 1920 px high view with a 50 dp
		// BANNER gives 1920 - 150 - 20 = 1750.
		adView.setY(appWebView.getHeight()
				- adView.getAdSize().getHeight() * 3 - 20);
	}

}
