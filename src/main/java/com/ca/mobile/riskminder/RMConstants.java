/*
 * Holds the shared constants of the device-data package: JSON section keys, numeric error codes
 * with their log messages, a library version string, GPS timing limits and the OS name. It has no
 * behaviour of its own; other classes read these values. RMDeviceDetails, for example, uses the
 * JSON null sentinel and the disabled marker for fields, and pairs the JSON error code with its
 * message when it wraps a JSONException in an RMError.
 */
package com.ca.mobile.riskminder;

import org.json.JSONObject;

class RMConstants {
	/**
	 * 
	 *Version of the RM DNA Library
	 */

	final static String RM_DNA_LIBRARY_VERSION = "8.1.0";
	/**
	 * Keys which are used to build device details.
	 */
	static interface JSONKEYS {
		/**
		 * Top-level section names for the collected device data; each is a plain string, so
		 * renaming one changes the JSON that is produced.
		 */
		public final static String COLLECTOR = "collector";
		public final static String COLLECTOR_VERSION = "collectorVersion";
		public final static String DEVICE_SIGNATURE = "deviceSignature";
		public final static String CAMERA = "camera";
		public final static String TELEPHONY = "telephony";
		public final static String BLUETOOTH = "bluetooth";
		public final static String EXTRA = "extra";
		public final static String IP = "ipAddress";
		public final static String LATITUDE = "latitude";
		public final static String LONGITUDE = "longitude";
		public final static String LOCATION = "location";
		public final static String USER_AGENT = "userAgent";
		public final static String BROWSER = "browser";
		public final static String WIFI = "wifi";
		public final static String SYTEM = "system";
		public final static String USER_ENABLED = "userEnabled";
		/**
		 * Marker written in place of an attribute that has been switched off, so a disabled field
		 * can be told apart from one that was read but had no value.
		 */
		public final static String DISABLED = "__SDK_DISABLED__";
		/**
		 * org.json's put drops a key when given a Java null, so this JSON null sentinel is stored
		 * instead; RMDeviceDetails uses it for values that are null, empty or failed to read,
		 * which keeps the key in the output.
		 */
		public final static Object NULL = JSONObject.NULL;
		public final static String SCREEN = "screen";
		public final static String UUID = "uniqueDeviceId";
	}

	/**
	 * Primary Error Code
	 */
	protected static interface ErroCodes {
		/**
		 * Each code is a distinct int; RMDeviceDetails concatenates JSON_ERROR with its message
		 * when logging, giving text such as "1007Exception while preparing ...", and passes the
		 * code and message separately to RMError.
		 */
		public final static int GENERAL_ERROR = 1001;
		public final static int WIFI_ERROR = 1002;
		public final static int LOCATION_ERROR = 1003;
		public final static int SCREEN_DETAILS_ERROR = 1004;
		public final static int TELEPHONY_DETAILS_ERROR = 1005;
		public final static int DEVICE_DETAILS_ERROR = 1006;
		public final static int JSON_ERROR = 1007;
		public final static int SHARD_PREFERENCE_ERROR = 1008;
		public final static int CAMERA_ERROR = 1009;
		public static final int BLUETOOTH_ERROR = 1011;
	}

	/**
	 * Primary Error Messages
	 */
	protected static interface ErroMessages {
		/**
		 * Texts for debug logs and errors; a message need not have a matching code, e.g.
		 * MEMORY_ERROR_MSG is logged on its own when reading total memory fails.
		 */
		public final static String JSON_ERROR_MSG = "Exception while preparing String Object which binds all the device DNA details.";
		public final static String NETMASK_ERROR_MSG = "Exception while extracting wifi Netmask, Gateway and Broadcast Address";
		public final static String WIFI_MAC_IP_ERROR_MSG = "Exception while extracting wifi Mac Address and IP Address";
		public final static String PERM_ERROR_MSG = "Required Permissions are not given";
		public final static String MANDATORY_PERM_ERROR_MSG = "Mandatory permissions are not given";
		public final static String SCREEN_DETAILS_ERROR_MSG = "Exception while extracting the screen details.";
		public final static String WIFI_ERROR_MSG = "Exception while extracting the wifi details";
		public final static String CELLULAR_DATA_ERROR_MSG = "Exception while extracting Mobile Data Connection Information";
		public final static String IMEI_ERROR_MSG = "Exception while extracting IMEI Number";
		public final static String TELEPHONY_DETAILS_ERROR_MSG = "Exception while extracting the telephony details.";
		public final static String CAMERA_ERROR_MSG = "Exception while extracting Camera Details";
		public final static String DEVICE_DETAILS_ERROR_MSG = "Exception while extracting the devie details.";
		public final static String BLUETOOTH_ERROR_MSG = "Exception while extracting the bluetooth details";
		public final static String ACCOUNT_ERROR_MSG = "Exception while extracting Account Information";
		public final static String LOCATION_ERROR_MSG = "Exception while extracting Location Details";
		public final static String HARD_DISK_ERROR_MSG = "Exception while extracting Hard Disk Details";
		public final static String MEMORY_ERROR_MSG = "Exception while extracting Memory Details";
		public final static String PROCESSOR_ERROR_MSG = "Exception while extracting Processor Details";
	}

	static final String RM_DEVICE_ID_KEY = "rmdeviceid";

	/**
	 * GPS wait bounds in milliseconds: 3 * 1000 = 3000 ms and 10 * 1000 = 10000 ms.
	 */
	final static int GPS_MINIMUM_DEFAULT_TIMEOUT = 3 * 1000; // 3 second
	final static int GPS_MAXIMUM_DEFAULT_TIMEOUT = 10 * 1000; // 10
																// second
	final static int MINIMUM_TIME_INTERVAL = 15000;
	final static int MINIMUM_DISTANCE = 100;

	/**
	 * OS Name
	 */
	final static String ANDROID = "Android"; // OS Name
}
