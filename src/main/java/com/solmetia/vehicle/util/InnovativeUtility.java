/*
 * Static helpers for sending an SMS, copying a tree of bundled assets under www/static/ to
 * external storage or the app's data directory, deleting paths with a shell rm, locating the
 * speech model folder and guessing whether the device is a tablet. The copy helpers share the
 * static isSdcardStorage flag: copyFileOrDir() refreshes it from the activity on reaching a
 * directory, and copyFile() and getSpeechModelPath() read it, so until a directory copy runs they
 * assume external storage.
 */
package com.solmetia.vehicle.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.solmetia.vehicle.PersonalAssistantActivity;
import com.solmetia.vehicle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InnovativeUtility {
	public static String SPEECH_MODEL_BASE = "www/static/";
	public static String SPEECH_MODEL_BASE_PHONE = "/data/data/";
	public static String COMPRESSED_FILE_SUFFIX = ".zip";
	public static String SPEECH_MODEL_SUBPATH = "speechmodel";
	public static String PACKAGE_NAME = "com.solmetia.vehicle";
	
	/**
	 * Starts as true; only copyFileOrDir() changes it, taking the value from
	 * PersonalAssistantActivity.
	 */
	private static boolean isSdcardStorage = true;

	public static void sendSMS(Activity activity, String sPhoneNo, String sMsg) {
		SmsManager smsManager = SmsManager.getDefault();
		// The sent-status callback is a PendingIntent over an empty Intent, and no delivery report
		// is requested.
		smsManager.sendTextMessage(sPhoneNo, null, sMsg,
				PendingIntent.getActivity(activity, 0, new Intent(), 0),
				null);
	}

	public static void copyFileOrDir(Activity activity, String path)
			throws IOException {
		AssetManager assetManager = activity.getAssets();
		String assets[] = null;
		try {
			// AssetManager.list() returns an empty array for a plain file, so an empty list sends
			// the path to copyFile(); otherwise the path is a directory, which is created and then
			// walked entry by entry.
			assets = assetManager.list(SPEECH_MODEL_BASE + path);
			if (assets.length == 0) {
				copyFile(activity, path);
			} else {
				String storagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String fullPath = storagePath + File.separator + path;
				if ((isSdcardStorage = ((PersonalAssistantActivity)activity).isSdcardStorage()) == false) {
					fullPath = SPEECH_MODEL_BASE_PHONE + PACKAGE_NAME
							+ File.separator + path;
				}
				File dir = new File(fullPath);
				if (!dir.exists()) {
					// mkdir() creates only the last level, which is enough because the recursion
					// creates each directory before descending into its children.
					dir.mkdir();
					Log.i(InnovativeUtility.class.getName(), "storagePath=" + storagePath
							+ File.separator + path);
				}
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(activity, path + "/" + assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e(InnovativeUtility.class.getName(),
					"I/O Exception while copying files/dirs", ex);
			throw ex;
		}
		Toast.makeText(activity.getApplicationContext(),
				activity.getString(R.string.copy_success), Toast.LENGTH_LONG)
				.show();
	}

	public static void copyFile(Activity activity, String filename)
			throws IOException {
		AssetManager assetManager = activity.getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(SPEECH_MODEL_BASE + filename);
			String newFileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + filename;
			if (isSdcardStorage == false) {
				newFileName = SPEECH_MODEL_BASE_PHONE + PACKAGE_NAME
						+ File.separator + filename;
			}
			File outFile = new File(newFileName);
			out = new FileOutputStream(outFile);
			// The buffer is the bytes available now or 1024, whichever is larger: 300 available
			// gives 1024 bytes, and 5000 available gives 5000.
			byte[] buffer = new byte[Math.max(in.available(), 1024)];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				// Compressed files are removed from the target path
				if (filename.endsWith(COMPRESSED_FILE_SUFFIX)) {
					newFileName = newFileName.substring(0, newFileName
							.lastIndexOf(File.separator) + 1)
							+ filename.substring(filename
									.lastIndexOf(File.separator) + 1);
					deleteFiles(newFileName);
				}
			}
			// Each stream is set to null after closing, so the finally block closes only streams
			// left open by an exception.
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (IOException e) {
			Log.e(InnovativeUtility.class.getName(),
					"Exception while copying files. " + e);
			throw e;
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}

	public final static void copyInputStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[Math.max(in.available(), 1024)];
		int read;

		// Reads until read() returns -1 and then closes both streams, so callers must not use
		// either stream afterwards.
		while ((read = in.read(buffer)) >= 0) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.close();
	}

	/** Deletes specified files or directory recursively. **/
	public static void deleteFiles(String newFileName) {
		File newFile = new File(newFileName);
		if (newFile.exists()) {
			// The rm -r process is started but not waited for, so the path may still exist when
			// this returns; a failure to start it is only logged.
			String[] deleteCmd = { "rm", "-r", newFileName };
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) {
				Log.e(InnovativeUtility.class.getName(),
						"Exception while delete files/dirs. " + e);
			}
		}
	}

	/**
	 * Gives the speechmodel folder under external storage or under
	 * /data/data/com.solmetia.vehicle, depending on the last stored flag.
	 */
	public static String getSpeechModelPath() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		if (isSdcardStorage == false)
			path = SPEECH_MODEL_BASE_PHONE + PACKAGE_NAME;
		return path + File.separator + SPEECH_MODEL_SUBPATH;
	}

	/**
	 * A phone type of NONE counts as a tablet; any other phone type returns false.
	 */
	public static boolean isTablet(Activity activity) {
		TelephonyManager manager = (TelephonyManager) activity
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		//If a telephone exists then this isn't a tablet, not fool proof.
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			return true;
		return false;
	}

	
	public static boolean isTabletDevice(Activity activity) {
		// test screen size: only extra large screens count
		Configuration con = activity.getApplicationContext()
				.getResources().getConfiguration();
		// Only an extra-large screen at medium, high or extra-high density counts; any other
		// density, and any smaller screen size, returns false.
		if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				return true;
			case DisplayMetrics.DENSITY_MEDIUM:
				return true;
			case DisplayMetrics.DENSITY_XHIGH:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
}
