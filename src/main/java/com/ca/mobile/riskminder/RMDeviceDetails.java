/*
 * Gathers one snapshot of Android system properties into a JSON object: build fields, Android ID,
 * locale, radio version, app label, a root heuristic, time zone, ADB setting, data-partition size,
 * total RAM and CPU core count. getDetails drives the work, filling the instance's info object in
 * a fixed order and calling the ROM helpers and isRooted along the way, while also caching a few
 * results in static fields. Missing values become JSON null and switched-off attributes become the
 * disabled marker. A JSONException from any put is wrapped in an RMError, whereas other read
 * failures are logged and replaced locally.
 */
package com.ca.mobile.riskminder;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class RMDeviceDetails {
	
	private static final int MAX_CONNECTION_TRIES = 3;
	
	/**
	 * Static, so values from the most recent getDetails call are shared by every instance;
	 * processorCount, androidID and ram are set by getDetails, and rom is set by the ROM helpers.
	 */
	static int processorCount;
	static Object pseudoID,androidID,ram, rom;
	
	
	
	/**
	 * Switches for optional attributes; each constant starts enabled, and because enum constants
	 * are process-wide, disable() on one turns that attribute off for every later getDetails call.
	 * A disabled attribute is not read and is written as JSONKEYS.DISABLED instead.
	 */
	public enum Attributes {

		LOCALE(true),
		RADIO(true),
		DEBUGGER_ATTACHED(true)
		;

		boolean isEnabled;

		private Attributes(boolean isEnabled)
		{
			this.isEnabled = isEnabled;
		}

		public void disable()
		{
			this.isEnabled = false;
		}

	}





	/****************JSON Keys for system information ********************/
	static String LOCALE = "locale";
	/**
	 * JSON field names inside the system-details object built by getDetails.
	 */
	static String ANDROID_ID = "androidId";
	static String OS_VERSION = "osVersion";
	static String DEVICE = "deviceName";
	static String MODEL = "model";
	static String BOARD = "board";
	static String BRAND = "brand";
	static String HOST = "host";
	static String ID = "id";
	static String PRODUCT = "product";
	static String TYPE = "type";
	static String USER = "user";
	static String CPU_ABI = "cpuAbi";
	static String CPU_ABI2 = "cpuAbi2";
	static String HARDWARE = "hardware";
	static String MANUFACTURER = "manufacturer";
	static String SERIAL = "serial";
	static String TAGS = "tags";
	static String RADIO = "radio";
	static String PLATFORM = "platform";
	static String JAILBROKEN = "jailBroken";
	static String DEBUGGER_ATTACHED = "debuggerAttached";
	static String NUM_OF_PROCESSORS = "numberOfProcessors";
	static String TIMEZONE = "timeZone";
	static String TOTAL_DISK = "totalDiskSpace";
	static String TOTAL_MEMORY = "totalMemory";
	static String PROCESS_NAME = "processName";
	static String SYSTEM_NAME = "systemName";
	/**
	 * One JSON object per instance; repeated getDetails calls write into this same object,
	 * overwriting each key, and return the same reference.
	 */
	JSONObject info = new JSONObject();

	protected JSONObject getDetails(Context mContext) throws JSONException, RMError {
		// Start as the disabled marker and are replaced only when the matching Attributes switch
		// is on, so a disabled attribute still appears in the output with the marker value.
		Object localeName = RMConstants.JSONKEYS.DISABLED;
		Object radio = RMConstants.JSONKEYS.DISABLED;
		try {
			// For example SDK_INT 28 gives "Android28".
			info.put(PLATFORM, "Android" + Build.VERSION.SDK_INT);
			androidID = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// Null or empty values become JSONObject.NULL; the same check repeats for each Build
			// field below.
			if (androidID == null || androidID.toString().isEmpty())
				androidID = RMConstants.JSONKEYS.NULL;

			info.put(ANDROID_ID, androidID);


			Object sd = android.os.Build.VERSION.RELEASE;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(OS_VERSION, sd);

			sd = android.os.Build.DEVICE;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(DEVICE, sd);


			sd = android.os.Build.MODEL;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(MODEL, sd);

			sd = android.os.Build.BOARD;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(BOARD, sd);

			sd = android.os.Build.BRAND;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(BRAND, sd);

			sd = android.os.Build.HOST;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(HOST, sd);

			sd = android.os.Build.ID;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(ID, sd);

			sd = android.os.Build.TYPE;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(TYPE, sd);

			sd = android.os.Build.USER;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(USER, sd);

			sd = android.os.Build.CPU_ABI;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(CPU_ABI, sd);

			sd = android.os.Build.CPU_ABI2;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(CPU_ABI2, sd);
			
			sd = android.os.Build.HARDWARE;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(HARDWARE, sd);


			sd = android.os.Build.MANUFACTURER;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(MANUFACTURER, sd);
			
			sd = android.os.Build.SERIAL;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(SERIAL, sd);

			sd = android.os.Build.TAGS;

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(TAGS, sd);

			if (Attributes.RADIO.isEnabled) {
				radio = Build.getRadioVersion();
				if (radio == null || radio.toString().isEmpty())
					radio = RMConstants.JSONKEYS.NULL;
			}

			if (Attributes.LOCALE.isEnabled) {
				localeName = mContext.getResources().getConfiguration().locale
						.getDisplayName();
				if (localeName == null || localeName.toString().isEmpty())
					localeName = RMConstants.JSONKEYS.NULL;
			}


			info.put(LOCALE, localeName);
			info.put(RADIO, radio);
			// labelRes is 0 when the app label is not a string resource; in that case the label is
			// loaded through the PackageManager instead of getString.
			int labelRes = mContext.getApplicationInfo().labelRes;
			info.put(PROCESS_NAME, labelRes != 0 ? mContext.getString(labelRes)
					: mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());
			info.put(SYSTEM_NAME, "Android OS");
			// The root check does file checks and runs shell commands synchronously, so this call
			// can block until each which su process exits.
			boolean isRooted = isRooted();
			info.put(JAILBROKEN, isRooted);

			sd = TimeZone.getDefault().getID().toString();

			if (sd == null || sd.toString().isEmpty())
				sd = RMConstants.JSONKEYS.NULL;

			info.put(TIMEZONE, sd);
			if (Attributes.DEBUGGER_ATTACHED.isEnabled) {
				try {
					// ADB_ENABLED is read with default 0; only the value 1 gives true, and any
					// failure stores JSON null for the key.
					int debuggerAttached = Settings.Secure.getInt(
							mContext.getContentResolver(),
							Settings.Secure.ADB_ENABLED, 0);
					info.put(DEBUGGER_ATTACHED, (debuggerAttached == 1));
				} catch (Exception e) {
					// Exception while extracting the devie details.
					RMDebugLog.d(RMConstants.ErroMessages.DEVICE_DETAILS_ERROR_MSG, e);
					info.put(DEBUGGER_ATTACHED, RMConstants.JSONKEYS.NULL);
				}
			} else {
				RMDebugLog.d(RMConstants.ErroMessages.HARD_DISK_ERROR_MSG);
				info.put(DEBUGGER_ATTACHED, RMConstants.JSONKEYS.DISABLED);
			}

			File path = Environment.getDataDirectory();
			new StatFs(path.getPath());
			
			// The two branches cover every SDK level: 18 and lower use the int-based StatFs
			// getters, while higher levels use the long-based ones annotated for API 18.
			if(Build.VERSION.SDK_INT <= 18){
				getROMDetailsApiBelow18();
			}else if(Build.VERSION.SDK_INT > 18){
				getROMDetailsApiAbove18();
			}

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			try {
				if (activityManager != null) {
					activityManager.getMemoryInfo(mi);
					// totalMem is in bytes; dividing by 1048576 gives whole MiB, e.g. 3221225472 /
					// 1048576 = 3072. The static ram keeps the value as a string, while the JSON
					// gets the number.
					ram = Long.toString(mi.totalMem / 1048576);
					info.put(TOTAL_MEMORY, mi.totalMem / 1048576);
				} else {
					info.put(TOTAL_MEMORY, RMConstants.JSONKEYS.NULL);
				}
			} catch (Exception e) {
				// Exception while extracting Memory Details
				RMDebugLog.d(RMConstants.ErroMessages.MEMORY_ERROR_MSG, e);
				info.put(TOTAL_MEMORY, RMConstants.JSONKEYS.NULL);
			}


			try {
				// Get number of cores
				File dir = new File("/sys/devices/system/cpu/");
				// listFiles returns null if the directory cannot be listed; files.length then
				// throws, and the catch below stores JSON null instead of a count.
				File[] files = dir.listFiles(new CpuFilter());

				processorCount = files.length;
				info.put(NUM_OF_PROCESSORS, processorCount);
			} catch (Exception e) {
				// Exception while extracting Processor Details
				RMDebugLog.d(RMConstants.ErroMessages.PROCESSOR_ERROR_MSG, e);
				info.put(NUM_OF_PROCESSORS, RMConstants.JSONKEYS.NULL);
			}


		} catch (JSONException e) {
			RMDebugLog.d(RMConstants.ErroCodes.JSON_ERROR + RMConstants.ErroMessages.JSON_ERROR_MSG, e);
			throw new RMError(e, RMConstants.ErroCodes.JSON_ERROR,
					RMConstants.ErroMessages.JSON_ERROR_MSG);
		}
		return info;
	}
	
	@TargetApi(18)
	private void getROMDetailsApiAbove18() throws JSONException {
		try {
			StatFs stat;
			File path = Environment.getDataDirectory();
			stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			rom = Long.toString((totalBlocks * blockSize) / 1048576);
			info.put(TOTAL_DISK, rom);
		} catch (Exception e) {
			// Exception while extracting Hard Disk Details
			RMDebugLog.d(RMConstants.ErroMessages.HARD_DISK_ERROR_MSG);
			info.put(TOTAL_DISK, RMConstants.JSONKEYS.NULL);
		}
	}

	/**
	 * Same calculation as getROMDetailsApiAbove18 but using the older StatFs getters; blockSize is
	 * held as a long before multiplying, so the product is computed in long.
	 */
	private void getROMDetailsApiBelow18() throws JSONException {
		try {
			StatFs stat;
			File path = Environment.getDataDirectory();
			stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			@SuppressWarnings("deprecation")
			long totalBlocks = stat.getBlockCount();
			rom = Long.toString((totalBlocks * blockSize) / 1048576);
			info.put(TOTAL_DISK, rom);
		} catch (Exception e) {
			// Exception while extracting Hard Disk Details
			RMDebugLog.d(RMConstants.ErroMessages.HARD_DISK_ERROR_MSG);
			info.put(TOTAL_DISK, RMConstants.JSONKEYS.NULL);
		}
	}

	/**
	 * Accepts names such as cpu0 or cpu12, and their count is used as the number of processors;
	 * entries such as cpufreq or cpuidle fail the cpu[0-9]+ match.
	 */
	class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Checks whether the given command runs and exits with status 0.
	 * @param command The command to run.
	 */
	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		Process process = null;
		try {
			// Success means the process exited with status 0. Its output is never read.
			process = Runtime.getRuntime().exec(command);
			executedSuccesfully = process.waitFor() == 0;
		} catch (IOException e) {
			executedSuccesfully = false;
		} catch (InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared when it threw, so callers can still
			// see the interrupt.
			Thread.currentThread().interrupt();
			executedSuccesfully = false;
		} finally {
			if (process != null) {
				// Destroyed in finally so the started child process is released whether waitFor
				// returned or was interrupted.
				process.destroy();
			}
		}

		return executedSuccesfully;
	}

	/**
	 * Heuristics to determine if this device is rooted or not.
	 * @return true if we are rooted.
	 */
	private static boolean isRooted(){
		// The result is true when the build tags contain "test-keys". Otherwise it is true only if
		// Superuser.apk exists or one of the "which su" commands exits with status 0.
		boolean result = true;
		String tags = Build.TAGS;
		// The || chain stops at the first probe that succeeds, so later which su commands run only
		// when earlier checks fail.
		if(tags == null || !tags.contains("test-keys")){
			boolean canCheckSu =
					new File("/system/app/Superuser.apk").exists() ||
							canExecuteCommand("/system/xbin/which su") ||
							canExecuteCommand("/system/bin/which su") ||
							canExecuteCommand("which su");

			if(!canCheckSu){
				result = false;
			}
		}

		return result;
	}
}
