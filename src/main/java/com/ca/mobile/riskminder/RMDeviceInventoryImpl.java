/*
 * Builds a device-fingerprint JSON object and hands it, as a string, to the caller's callback.
 * collectDeviceDNA fills a "deviceSignature" object section by section from helper collectors,
 * choosing real values or placeholders by runtime permission checks. It then either answers at
 * once or leaves the answer to a GPSCordinates listener. That listener answers on a location fix
 * or when the provider is disabled, and a MessageHandler timeout answers with null coordinates if
 * neither comes in time. The single shared instance, the static GPS timeout and the disable flags
 * set through disableAttributes all carry over from one collection to the next.
 */
package com.ca.mobile.riskminder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for Creating the sdk Object, Binding all the details and returns the instance of RM sdk
 */
public class RMDeviceInventoryImpl extends RMDeviceInventory {


    /**
     * Process-wide single instance, created by the first getDeviceInventoryInstance call; it keeps
     * that call's context and mode.
     */
    private static RMDeviceInventory deviceInventory = null;
    private Context context = null;
    private String deviceID = null;
    /**
     * Location wait of the latest collection; the fix and provider-disabled callbacks cancel the
     * timeout through this field's handlerConstant.
     */
    private GPSCordinates mGPSCordinates = null;
    /**
     * Built afresh by each collectDeviceDNA call and read later by the location callbacks and the
     * timeout, which serialize whatever object this field holds at that moment.
     */
    private JSONObject jsonDNA = null;
    /**
     * Shared by all instances; clamped by the three-argument factory and read each time a location
     * wait is armed.
     */
    private static long GPSTimeOut = RMConstants.GPS_MINIMUM_DEFAULT_TIMEOUT;
    private MessageHandler mJsonReponseHandler = null;
    private DDNA_Mode mode= DDNA_Mode.DEFAULT;
    /**
     * IP chosen by the latest collectDeviceDNA; it holds the NULL placeholder until a collection
     * has set it.
     */
    Object ipAddress=RMConstants.JSONKEYS.NULL;
    /**
     * Only disableAttributes sets it, and nothing in this class sets it back, so it holds for
     * every later collection.
     */
    boolean locationDisable=false;//set false to enable the location attributes
    boolean postListener=false;//set true to post the response without waiting for a location update
    RMCameraDetails cameraObj;

    /**
     * One location wait per collection: constructing it arms the timeout and registers for
     * updates, and a fix, a disabled provider or the timeout then answers the callback.
     */
    private class GPSCordinates implements LocationListener {
        private LocationManager locationManager = null;
        /**
         * Cleared by the fix and provider-disabled callbacks; the timeout posts only while it is
         * still true.
         */
        private boolean isGPSNotResponded = true;
        private RMDeviceInventoryResponseCallBack callBack = null;
        /**
         * Low 32 bits of the clock at arming time, used as the message's what so the timeout can
         * be matched and cancelled.
         */
        private int handlerConstant;

        /**
         * Arms the timeout before registering for updates, so an early fix can cancel it. Updates
         * come from the network provider when online and from the GPS provider otherwise. A
         * failure in requestLocationUpdates, such as a SecurityException, is only logged, and the
         * timeout that is already armed still posts the JSON without coordinates.
         */
        private GPSCordinates(Context contxt, RMDeviceInventoryResponseCallBack listener) throws RMError {
            try {
                callBack = listener;
                locationManager = (LocationManager) contxt.getSystemService(Context.LOCATION_SERVICE);
                Message msg = new Message();
                // The message carries this instance, so each timeout answers the collection that
                // armed it.
                handlerConstant =(int) System.currentTimeMillis();
                msg.what = handlerConstant;
                msg.obj = this;
                // The no-argument Handler binds to the calling thread's Looper, so the timeout
                // runs on that thread; it replaces any earlier collection's handler in the shared
                // field.
                mJsonReponseHandler = new MessageHandler();
                mJsonReponseHandler.sendMessageDelayed(msg, GPSTimeOut);
                //checking the network connectivity for fetching througa network provider else gps provider
                if (RMUtils.isOnline(context))
                    locationManager.requestLocationUpdates(locationManager.NETWORK_PROVIDER, RMConstants.MINIMUM_TIME_INTERVAL, RMConstants.MINIMUM_DISTANCE, this);
                else
                    locationManager.requestLocationUpdates(locationManager.GPS_PROVIDER, RMConstants.MINIMUM_TIME_INTERVAL, RMConstants.MINIMUM_DISTANCE, this);
            }catch(SecurityException e){
                RMDebugLog.d("Location Required Permissions are not given");
            }catch (Exception e) {
                RMDebugLog.d("1003Exception while extracting Location Details", e);
            }
        }


        /**
         * A null location is ignored. On a real fix it stops updates, marks the wait answered and
         * cancels the timeout. It then writes latitude and longitude into the location object
         * already in jsonDNA and posts the JSON. If that object is missing or a put fails, the
         * catch still posts the JSON, with a LOCATION_ERROR.
         */
        @Override

        public void onLocationChanged(Location location) {
            if (location != null) {
                try {
                    RMDebugLog.d("GPS Info:Latitude:" + location.getLatitude() + ",Longitude:" + location.getLongitude());
                    removelLocationUpdateListener();
                    setGPSNotResponded(false);
                    mJsonReponseHandler.removeMessages(mGPSCordinates.handlerConstant);
                    JSONObject jsonLocation = jsonDNA.getJSONObject("deviceSignature").getJSONObject("location");
                    jsonLocation.put("latitude", location.getLatitude());
                    jsonLocation.put("longitude", location.getLongitude());
                    jsonDNA.getJSONObject("deviceSignature").put("location", jsonLocation);
                    RMDebugLog.d("****on location changed");
                    callBack.onResponse(jsonDNA.toString(), null);
                } catch (Exception e) {
                    RMDebugLog.d("1003Exception while extracting Location Details", e);
                    callBack.onResponse(jsonDNA.toString(), new RMError(e, RMConstants.ErroCodes.LOCATION_ERROR, "Exception while extracting Location Details"));
                }
            }
        }

        /**
         * A disabled provider ends the wait at once; the location keeps the null coordinates that
         * collectDeviceDNA put in, and no error is reported.
         */
        @Override
        public void onProviderDisabled(String provider) {
            try {
                RMDebugLog.d("Risk Minder GPS Information: GPS Provider is Disabled");
                removelLocationUpdateListener();
                setGPSNotResponded(false);
                mJsonReponseHandler.removeMessages(mGPSCordinates.handlerConstant);
                callBack.onResponse(jsonDNA.toString(), null);
            } catch (Exception e) {
                RMDebugLog.d("1003Exception while extracting Location Details", e);
                callBack.onResponse(jsonDNA.toString(), new RMError(e, RMConstants.ErroCodes.LOCATION_ERROR, "Exception while extracting Location Details"));
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            RMDebugLog.d("Risk Minder GPS Information:GPS Provider is Enabled ");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            RMDebugLog.d("Risk Minder GPS Information:GPS status has been changed.");
        }

        public boolean isGPSNotResponded() {
            return isGPSNotResponded;
        }

        public void setGPSNotResponded(boolean isGPSNotResponded) {
            this.isGPSNotResponded = isGPSNotResponded;
        }

        /**
         * Unregisters this listener; the fix, provider-disabled and timeout paths all call it so
         * updates stop once an answer is sent.
         */
        private void removelLocationUpdateListener() {
            locationManager.removeUpdates(this);
        }

    }

    /**
     * Posts the collected details without location once the GPS wait time has elapsed
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Posts for the collection that armed this timeout, and only if neither a fix nor a
            // disabled provider has answered yet.
            GPSCordinates gps = (GPSCordinates) msg.obj;
            // The JSON posted is whatever jsonDNA holds now, with the null coordinates set before
            // the wait began.
            if (gps != null && msg.what == gps.handlerConstant && gps.isGPSNotResponded()) {
                gps.removelLocationUpdateListener();
                gps.callBack.onResponse(jsonDNA.toString(), null);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Package-private; callers go through getDeviceInventoryInstance. The camera collector made
     * here is replaced at each collection.
     */
    RMDeviceInventoryImpl(Context contxt, DDNA_Mode ddna_mode) {
        context = contxt;
        mode=ddna_mode;
        cameraObj = new RMCameraDetails();

    }

    /**
     * Returns the shared instance, creating it on first use; later calls ignore the context and
     * mode they pass.
     */
    public static RMDeviceInventory getDeviceInventoryInstance(Context contxt,DDNA_Mode ddna_mode) {
        if (deviceInventory == null) {
            deviceInventory = new RMDeviceInventoryImpl(contxt,ddna_mode);
        }
        return deviceInventory;
    }

    public static RMDeviceInventory getDeviceInventoryInstance(Context contxt, long GPSWaitTimeOut,DDNA_Mode ddna_mode) {

        // Clamps the wait: a value at or below GPS_MINIMUM_DEFAULT_TIMEOUT becomes that minimum, a
        // value at or above GPS_MAXIMUM_DEFAULT_TIMEOUT becomes that maximum, and anything between
        // is kept. It runs even when the instance already exists, so it changes the wait of every
        // later collection.
        GPSTimeOut = GPSWaitTimeOut > RMConstants.GPS_MINIMUM_DEFAULT_TIMEOUT ? (GPSWaitTimeOut >= RMConstants.GPS_MAXIMUM_DEFAULT_TIMEOUT ? RMConstants.GPS_MAXIMUM_DEFAULT_TIMEOUT : GPSWaitTimeOut) : RMConstants.GPS_MINIMUM_DEFAULT_TIMEOUT;
        if (deviceInventory == null) {
            deviceInventory = new RMDeviceInventoryImpl(contxt,ddna_mode);
        }
        return deviceInventory;
    }



    /**
     * This method is responsible for collectiing the device DNA details
     * It will return the json string through the listener which is passed by the Client
     */
    @Override
    public void collectDeviceDNA(RMDeviceInventoryResponseCallBack listener) {

        // Each call starts a fresh jsonDNA and resets postListener, so one instance serves
        // repeated collections. Sections are added in a fixed order, and an exception leaves the
        // sections added so far in the JSON sent with the error.
        jsonDNA = new JSONObject();
        postListener=false;
        try {

            Object wifiIPAddress=RMConstants.JSONKEYS.NULL;
            cameraObj=new RMCameraDetails();
            JSONObject jsonInfo=new JSONObject();
            jsonDNA.put("deviceSignature",jsonInfo);
            String sdkName="Android";
            // collector and collectorVersion name the platform and the version string from
            // getVersion.
            jsonDNA.getJSONObject("deviceSignature").put("collector",sdkName);
            jsonDNA.getJSONObject("deviceSignature").put("collectorVersion",getVersion());

            RMDeviceDetails deviceObj = new RMDeviceDetails();
            JSONObject deviceInfoObj=deviceObj.getDetails(context);
            jsonDNA.getJSONObject("deviceSignature").put("system", deviceInfoObj);



            RMScreenDetails screenObj = new RMScreenDetails();
            JSONObject screenInfoObj=screenObj.getDetails(context);
            jsonDNA.getJSONObject("deviceSignature").put("screen", screenInfoObj);

            //user agent of the device
            JSONObject browserInfo=new JSONObject();
            // Backslashes are dropped and slashes turned into spaces, so "Dalvik/2.1.0 (Linux; U;
            // Android 10)" becomes "Dalvik 2.1.0 (Linux; U; Android 10)". A null agent is put as
            // null, which org.json treats as removing the key, so userAgent is left out.
            String val= System.getProperty("http.agent");
            if(val!=null && !val.equalsIgnoreCase("")) {
                val=val.replace("\\","");
                val=val.replace("/"," ");
            }
            browserInfo.put("userAgent",val);
            jsonDNA.getJSONObject("deviceSignature").put("browser", browserInfo);


            // Filled below with coordinates or placeholders and attached only after the GPS wait
            // is armed.
            JSONObject locationJSON=new JSONObject();
            // Without the ACCESS_WIFI_STATE permission the Wi-Fi IP stays the NULL placeholder.
            int wifiStatus= context.getPackageManager().checkPermission(Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
            //checking the permission to collect the Network info if the Permission is given, it will collect the Info
            if( wifiStatus == PackageManager.PERMISSION_GRANTED) {
                // With the permission, the Wi-Fi section is marked userEnabled true, and the IP
                // read from RMWifiDetails' static ipAddress after getDetails becomes the first IP
                // candidate.
                RMWifiDetails wifiObj = new RMWifiDetails();
                JSONObject wifiInfoObj=wifiObj.getDetails(context);
                    wifiInfoObj.put("userEnabled",true);
                    jsonDNA.getJSONObject("deviceSignature").put("wifi", wifiInfoObj);
                    wifiIPAddress=RMWifiDetails.ipAddress;
                }
            else{
                // userEnabled tells the receiver whether the Wi-Fi values are real or
                // placeholders.
                JSONObject wifiInfoObj=RMWifiDetails.getDummyJSON(JSONObject.NULL);
                wifiInfoObj.put("userEnabled",false);
                jsonDNA.getJSONObject("deviceSignature").put("wifi", wifiInfoObj);
                RMDebugLog.d("Mandatory Permission READ_WIFI_STATE is not given which returns wifi attributes as empty ");
            }

            RMTelephonyDetails telephonyObj = new RMTelephonyDetails();
            // The Wi-Fi IP is handed to the telephony collector, and the collector's own ipAddress
            // is read back right after as the fallback IP.
            JSONObject telephonyInfoObj=telephonyObj.getDetails(context,wifiIPAddress);
            jsonDNA.getJSONObject("deviceSignature").put("telephony", telephonyInfoObj);
            Object telephonyIPAddress=telephonyObj.ipAddress;


            // Camera and Bluetooth follow the same rule: real details with the permission, a
            // getDummyJSON placeholder without it.
            int cameraStatus= context.getPackageManager().checkPermission(Manifest.permission.CAMERA, context.getPackageName());
            if (cameraStatus == PackageManager.PERMISSION_GRANTED) {
                jsonDNA.getJSONObject("deviceSignature").put("camera",cameraObj.getDetails(context));
            } else {
                jsonDNA.getJSONObject("deviceSignature").put("camera",RMCameraDetails.getDummyJSON(JSONObject.NULL));
            }


            int bluetoothStatus= context.getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, context.getPackageName());
            //checking the permission to collect the bluetooth info if the Permission is given, it will collect the Info
            if( bluetoothStatus == PackageManager.PERMISSION_GRANTED) {
                RMBluetoothDetails bluetoothObj = new RMBluetoothDetails();
                JSONObject bluetoothInfoObj=bluetoothObj.getBluetoothDetailsJSONObj(context);
                jsonDNA.getJSONObject("deviceSignature").put("bluetooth", bluetoothInfoObj);
            }else{
                jsonDNA.getJSONObject("deviceSignature").put("bluetooth",RMBluetoothDetails.getDummyJSON(JSONObject.NULL));
            }



            RMExtraDetails extraObj = new RMExtraDetails();
            JSONObject extraJSON=extraObj.getDetails(context);
            jsonDNA.getJSONObject("deviceSignature").put("extra", extraJSON);

            //IP Address
            if(wifiIPAddress.toString().equalsIgnoreCase("null"))
                ipAddress= telephonyIPAddress;
            else
                ipAddress=wifiIPAddress;
            // Example: if the Wi-Fi IP's text is "null" in any case, the telephony IP is stored,
            // and otherwise the Wi-Fi IP wins. The choice is kept in ipAddress for
            // getDeviceIPAddress and written at the top level, beside deviceSignature.
            jsonDNA.put("ipAddress", ipAddress);

            //GPS
            int locationStatus= context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
            // Disabling is checked before permission. If location was disabled, both coordinates
            // read __SDK_DISABLED__ and the answer goes out at once. With fine-location
            // permission, a GPS wait starts with null coordinates that the listener may fill.
            // Otherwise null coordinates are sent at once.
            if(locationDisable){
                locationJSON.put("latitude","__SDK_DISABLED__");
                locationJSON.put("longitude","__SDK_DISABLED__");
                postListener=true;
            }
           else if (locationStatus==PackageManager.PERMISSION_GRANTED) {
                //checking the dangerous permission to collect the location info if the Permission is given, it will collect the Info
                locationJSON.put("latitude",JSONObject.NULL);
                locationJSON.put("longitude", JSONObject.NULL);
                // The callback goes to GPSCordinates, which answers later; postListener stays
                // false, so nothing is sent below.
                mGPSCordinates = new GPSCordinates(context, listener);
            }else{
                locationJSON.put("latitude",JSONObject.NULL);
                locationJSON.put("longitude",JSONObject.NULL);
                postListener=true;
            }


            // onLocationChanged reads this same location object back out of jsonDNA to fill in the
            // coordinates.
            jsonDNA.getJSONObject("deviceSignature").put("location", locationJSON);

            // In the paths without a wait, the answer is sent here.
            if(postListener){
                listener.onResponse(jsonDNA.toString(), null);
            }

        } catch (JSONException e) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", e);
            // Every failure still answers the callback, with the partial JSON and an RMError; an
            // RMError from a collector is passed through unchanged.
            listener.onResponse(jsonDNA.toString(), new RMError(e, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details."));

        } catch (RMError e) {
            listener.onResponse(jsonDNA.toString(), e);
        }

        catch (Exception e) {
            e.printStackTrace();
            listener.onResponse(jsonDNA.toString(), new RMError(e, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details."));
        }

    }

    @Override
    public void setRMDeviceId(String rmDeviceID) {
        this.deviceID = rmDeviceID;
    }

    @Override
    public String getRMDeviceId() {
        return null;
    }

    @Override
    public void setDebugLoggable(boolean val) {
        // Switches RMDebugLog's logging, which every class here uses for its log output.
        RMDebugLog.setLoggable(val);
}

    /**
     * This Method is responsible for returning IP Address
     */
    @Override
    public String getDeviceIPAddress() {
        // Before any collection this returns the placeholder's text; after one, the IP chosen by
        // the latest collectDeviceDNA.
        return ipAddress.toString();
    }

    @Override
    public void disableAttributes(List<RMOptionalAttributes.optionalAttributes> DDNA_Attributes) {
    try {
    // An empty list changes nothing. Flags set here live in each collector's enum constants, so
    // they apply to every later collection, and nothing here turns them back on.
    if(DDNA_Attributes.size()!=0) {
        Iterator<RMOptionalAttributes.optionalAttributes> it= DDNA_Attributes.iterator();
        while (it.hasNext()) {
            RMOptionalAttributes.optionalAttributes attribute = it.next();
            // The group picks the collector, and the constant's name must also exist in that
            // collector's Attributes enum. Otherwise valueOf throws, the catch logs it, and the
            // rest of the list is skipped.
            String className=attribute.getJsonObj();
            String name=attribute.name();
            RMDebugLog.d("Name "+attribute.name());

            switch (className) {
                case RMOptionalAttributes.WIFI:
                    // Example: NETMASK has the group wifi, so
                    // RMWifiDetails.Attributes.valueOf("NETMASK") is disabled.
                    RMWifiDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.TELEPHONY:
                    RMTelephonyDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.SYSTEM:
                    RMDeviceDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.BLUETOOTH:
                    RMBluetoothDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.CAMERA:
                    RMCameraDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.EXTRA:
                    RMExtraDetails.Attributes.valueOf(name).disable();
                    break;
                case RMOptionalAttributes.LOCATION:
                    // LATITUDE and LONGITUDE both land here and switch off the whole location
                    // section, not a single coordinate.
                    locationDisable=true;//means location will disabled
                    break;


            }
        }
    }
    }catch (Exception E){
        RMDebugLog.d("Something Rong!!");
    }
    }

    /**
     * This method is responsible for returning the SDK VERSION
     */
    @Override
    public String getVersion() {
        // Also sent as collectorVersion in every collection.
        return "8.1.0";
    }

}
