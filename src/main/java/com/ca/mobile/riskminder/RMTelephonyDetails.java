/*
 * Collects cellular and SIM facts from the Android TelephonyManager into one JSONObject for the
 * device profile. getDetails drives the work. For each field covered by Attributes, it reads the
 * value only while that constant's isEnabled flag is set, and writes "__SDK_DISABLED__" once the
 * field has been disabled. Otherwise a missing manager, a null or empty reading, or an unready SIM
 * leaves the RMConstants.JSONKEYS.NULL placeholder. Three helpers turn raw manager values into
 * labels: getNetworkType, getPhoneType and getIMEINumber. GetLocalIpAddress scans network
 * interfaces for an IPv4 address, but only when the caller passed no Wi-Fi address. Every gathered
 * value is put into the JSON object together at the end.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries the cell IP it last reported in ipAddress, while the IMEI lives in a
 * static field shared by all instances.
 */
class RMTelephonyDetails {

    /**
     * Keys written by getDetails; a fully filled result has exactly one entry for each of these
     * thirteen keys.
     */
    static String CARRIER_NAME = "carrierName";
    static String CARRIER_ISO_COUNTRY_CODE = "carrierIsoCountryCode";
    static String NETWORK_TYPE = "networkType";
    static String PHONE_TYPE = "phoneType";
    static String SIM_ISO_COUNTRY_CODE = "simIsoCountryCode";
    static String SIM_OPERATOR_NAME = "simOperatorName";
    static String SIM_SERIAL_NUMBER = "simSerialNumber";
    static String SUBSCRIBER_ID = "subscriberId";
    static String CELL_IP_ADDRESS = "cellIpAddress";
    static String IS_ROAMING_NETWORK = "isRoamingNetwork";
    static String IMEI_NUMBER = "imeiNumber";
    static String CARRIER_MOBILE_COUNTRY_CODE = "carrierMobileCountryCode";
    static String CARRIER_MOBILE_NETWORK_CODE = "carrierMobileNetworkCode";

    /**
     * Written under cellIpAddress. It is recomputed only when getDetails receives the NULL
     * placeholder as the Wi-Fi IP; otherwise whatever value the field already holds is reported.
     */
    public Object ipAddress = RMConstants.JSONKEYS.NULL;
    /**
     * Static, so each getDetails call on any instance overwrites the IMEI stored by the previous
     * one.
     */
    static Object imei ;

    /**
     * Per-field switches read by getDetails. Enum constants are single shared instances, so
     * disable() on one turns that field off for every later call in the process, and nothing shown
     * turns it back on. IMEI, SIM serial, subscriber ID and cell IP have no switch here.
     */
    public enum Attributes{
        CARRIER_NAME,
        IS_ROAMING_NETWORK,
        CARRIER_ISO_COUNTRY_CODE,
        NETWORK_TYPE,
        SIM_OPERATOR_NAME,
        CARRIER_MOBILE_COUNTRY_CODE,
        CARRIER_MOBILE_NETWORK_CODE,
        SIM_ISO_COUNTRY_CODE,
        PHONE_TYPE;

        boolean isEnabled=true;
        Attributes(){
            isEnabled=true;
        }
        public void disable(){
            isEnabled=false;
        }
    }

    /**Method to get the telephony details
     */
    protected JSONObject getDetails(Context mContext , Object WifiIp) throws RMError {
        // Filled only after all values are gathered. Any exception other than JSONException thrown
        // during gathering is therefore caught below, and this object is returned empty.
        JSONObject telephonyObject = new JSONObject();

        // Each value starts as the NULL placeholder, which is what gets reported when the manager
        // is missing or a guarded read is skipped.
        Object carrierName = RMConstants.JSONKEYS.NULL;
        Object networkType = RMConstants.JSONKEYS.NULL;
        Object simIsoCountryCode = RMConstants.JSONKEYS.NULL;
        Object carrierIsoCountryCode = RMConstants.JSONKEYS.NULL;
        Object carrierMobileCountryCode = RMConstants.JSONKEYS.NULL;
        Object carrierMobileNetworkCode = RMConstants.JSONKEYS.NULL;
        Object simOperatorName = RMConstants.JSONKEYS.NULL;
        Object phoneType = RMConstants.JSONKEYS.NULL;
        Object simSerialNumber = RMConstants.JSONKEYS.NULL;
        Object subscriberId = RMConstants.JSONKEYS.NULL;
        try {
            // Can be null. Each direct read below checks it first, so a null manager leaves those
            // fields as the placeholder instead of throwing.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (Attributes.CARRIER_NAME.isEnabled){
                if (null != tm) {
                    carrierName = tm.getNetworkOperatorName();
                    if (carrierName == null || carrierName.toString().isEmpty()){
                        carrierName = RMConstants.JSONKEYS.NULL;
                    }
                }
            }else{
                carrierName = "__SDK_DISABLED__";
            }

            if (Attributes.CARRIER_MOBILE_COUNTRY_CODE.isEnabled){
                // Operator-derived fields are read only when the SIM reports SIM_STATE_READY; any
                // other SIM state leaves them as the placeholder.
                if (null != tm && tm.getSimState()== TelephonyManager.SIM_STATE_READY) {

                    // The network operator string is the mobile country code followed by the
                    // network code, so the first three characters are the country code; for
                    // example "310260" gives "310". Strings shorter than three characters leave
                    // the placeholder.
                    String carrierMobileDetails = tm.getNetworkOperator();
                    if(carrierMobileDetails!=null && carrierMobileDetails.toString().length() >= 3){
                        carrierMobileCountryCode=carrierMobileDetails.toString().substring(0,3);
                    }
                }
            }else{
                carrierMobileCountryCode = "__SDK_DISABLED__";
            }

            if (Attributes.CARRIER_MOBILE_NETWORK_CODE.isEnabled){
                if (null != tm && tm.getSimState()== TelephonyManager.SIM_STATE_READY) {
                    // Everything after the first three characters is the network code, so "310260"
                    // gives "260". The strict greater-than check means a bare "310" leaves the
                    // placeholder rather than producing an empty code.
                    String carrierMobileDetails = tm.getNetworkOperator();
                    if(carrierMobileDetails!=null && carrierMobileDetails.toString().length() > 3){
                        carrierMobileNetworkCode=carrierMobileDetails.toString().substring(3);
                    }
                }
            }else{
                carrierMobileNetworkCode = "__SDK_DISABLED__";
            }

            if (Attributes.SIM_OPERATOR_NAME.isEnabled){
                if (null != tm && tm.getSimState()== TelephonyManager.SIM_STATE_READY) {
                    simOperatorName = tm.getSimOperatorName();
                    if (simOperatorName == null || simOperatorName.toString().isEmpty()){
                        simOperatorName = RMConstants.JSONKEYS.NULL;
                    }
                }
            }else {
                simOperatorName = "__SDK_DISABLED__";
            }

            if (Attributes.CARRIER_ISO_COUNTRY_CODE.isEnabled){
                if (null != tm) {
                    carrierIsoCountryCode = tm.getNetworkCountryIso();
                    if (carrierIsoCountryCode == null || carrierIsoCountryCode.toString().isEmpty()){
                        carrierIsoCountryCode = RMConstants.JSONKEYS.NULL;
                    }
                }
            } else {
                carrierIsoCountryCode = "__SDK_DISABLED__";
            }

            if (Attributes.NETWORK_TYPE.isEnabled){
                // Network and phone type come from helpers that fetch their own manager. Those
                // helpers return either a label or the placeholder, so the null and empty check
                // here only passes their result through.
                networkType = getNetworkType(mContext);
                if (networkType == null || networkType.toString().isEmpty()){
                    networkType = RMConstants.JSONKEYS.NULL;
                }

            }else {
                networkType = "__SDK_DISABLED__";
            }

            if (Attributes.PHONE_TYPE.isEnabled){
                phoneType = getPhoneType(mContext);
                if (phoneType == null || phoneType.toString().isEmpty()){
                    phoneType = RMConstants.JSONKEYS.NULL;
                }
            }else {
                phoneType = "__SDK_DISABLED__";
            }

            if (Attributes.SIM_ISO_COUNTRY_CODE.isEnabled){
                if (null != tm) {
                    simIsoCountryCode = tm.getSimCountryIso();
                    if (simIsoCountryCode == null || simIsoCountryCode.toString().isEmpty()){
                        simIsoCountryCode = RMConstants.JSONKEYS.NULL;
                    }
                }
            }else {
                simIsoCountryCode = "__SDK_DISABLED__";
            }

            // SIM serial and subscriber ID need READ_PHONE_STATE. A SecurityException is caught
            // here so collection continues, and any of the two not yet read stays as the
            // placeholder.
            if (null != tm) {
                try{
                    simSerialNumber = tm.getSimSerialNumber();
                    subscriberId = tm.getSubscriberId();
                    if (simSerialNumber == null || simSerialNumber.toString().isEmpty()) {
                        simSerialNumber = RMConstants.JSONKEYS.NULL;
                    }
                    if (subscriberId == null || subscriberId.toString().isEmpty()) {
                        subscriberId = RMConstants.JSONKEYS.NULL;
                    }
                }catch (SecurityException se){
                    RMDebugLog.d("READ_PHONE_STATE Mandatory permissions are not given",se);
                }
            }
            // The cell IP is looked up only when the caller has no Wi-Fi IP, signalled by passing
            // the NULL placeholder. A null WifiIp makes equals throw, and the generic catch then
            // returns the still-empty object.
            if(WifiIp.equals(RMConstants.JSONKEYS.NULL)) {
                ipAddress = GetLocalIpAddress();
                if((ipAddress.toString()).equalsIgnoreCase("0.0.0.0"))
                    ipAddress = RMConstants.JSONKEYS.NULL;
            }

            Object isRoaming = RMConstants.JSONKEYS.NULL;

            if (Attributes.IS_ROAMING_NETWORK.isEnabled){
                // Yields Boolean TRUE or FALSE from the manager, or the placeholder when no
                // manager is available.
                isRoaming = null != tm ? tm.isNetworkRoaming() ? Boolean.TRUE : Boolean.FALSE : RMConstants.JSONKEYS.NULL;
            }else{
                isRoaming = "__SDK_DISABLED__";
            }

            // getIMEINumber handles its own exceptions, so a missing permission yields the
            // placeholder instead of aborting the whole collection.
            imei = getIMEINumber(mContext);
            if (imei == null || imei.toString().isEmpty()){
                imei = RMConstants.JSONKEYS.NULL;
            }

            telephonyObject.put(IMEI_NUMBER,imei);
            telephonyObject.put(CARRIER_ISO_COUNTRY_CODE,carrierIsoCountryCode);
            telephonyObject.put(CARRIER_NAME, carrierName);
            telephonyObject.put(CARRIER_MOBILE_COUNTRY_CODE, carrierMobileCountryCode);
            telephonyObject.put(SIM_OPERATOR_NAME, simOperatorName);
            telephonyObject.put(CARRIER_MOBILE_NETWORK_CODE, carrierMobileNetworkCode);
            telephonyObject.put(NETWORK_TYPE, networkType);
            telephonyObject.put(PHONE_TYPE, phoneType);
            telephonyObject.put(SIM_ISO_COUNTRY_CODE, simIsoCountryCode);
            telephonyObject.put(IS_ROAMING_NETWORK, isRoaming);
            telephonyObject.put(CELL_IP_ADDRESS, ipAddress);
            telephonyObject.put(SIM_SERIAL_NUMBER,simSerialNumber);
            telephonyObject.put(SUBSCRIBER_ID, subscriberId);

        } catch (JSONException jse) {
            // A JSON failure is the only error passed up, wrapped as RMError with JSON_ERROR. Any
            // other exception is only logged, and the empty or partly filled object is returned.
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", jse);
            throw new RMError(jse, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details.");
        } catch (Exception e) {
            RMDebugLog.d("1005Exception while extracting the telephony details.", e);
        }
        return telephonyObject;
    }

    /**Method to get the IMEI Number of the device
     */
    private static Object getIMEINumber(Context mContext){
        // Returns getDeviceId from the telephony manager, or the placeholder when the manager is
        // absent, the permission is missing or any exception occurs. A null or empty ID is passed
        // back as given, and getDetails replaces it with the placeholder.
        Object imeiNo= RMConstants.JSONKEYS.NULL;
        try{
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != tm)
            {
                imeiNo = tm.getDeviceId();
            }
        }catch (SecurityException se){
            RMDebugLog.d("READ_PHONE_STATE Mandatory permissions are not given");
        }catch(Exception e){
            RMDebugLog.d("Exception while extracting IMEI Number");
        }
        return imeiNo;
    }

    /**Method to get the phone type of the device
     * GSM or CDMA or SIP
     */
    private static Object getPhoneType(Context mContext) throws Exception {
        // Maps the manager's phone-type constant to a label. The two SDK branches differ only in
        // that newer SDKs also map PHONE_TYPE_SIP to "SIP". Any unmatched value, or a null
        // manager, returns the placeholder rather than "UNKNOWN".
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Object phoneType = RMConstants.JSONKEYS.NULL;
        // On GINGERBREAD_MR1 and older, a SIP phone type has no case and falls through to default,
        // leaving the placeholder.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (null != tm) {
                switch (tm.getPhoneType()) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        phoneType = "GSM";
                        break;
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        phoneType = "CDMA";
                        break;
                    case TelephonyManager.PHONE_TYPE_NONE:
                        phoneType = "NONE";
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (null != tm) {
                switch (tm.getPhoneType()) {
                    case TelephonyManager.PHONE_TYPE_GSM:
                        phoneType = "GSM";
                        break;
                    case TelephonyManager.PHONE_TYPE_CDMA:
                        phoneType = "CDMA";
                        break;
                    case TelephonyManager.PHONE_TYPE_NONE:
                        phoneType = "NONE";
                        break;
                    case TelephonyManager.PHONE_TYPE_SIP:
                        phoneType = "SIP";
                        break;
                    default:
                        break;
                }
            }
        }
        return phoneType;
    }

    /**Method to get the network type of the device
     *  LTE or EDGE or UMTS or HSDPA or UNKNOWN
     */
    private static Object getNetworkType(Context mContext) throws Exception {
        // Maps the manager's network-type constant to a label in three SDK tiers: the base set up
        // to GINGERBREAD_MR1, eHRPD and LTE added up to HONEYCOMB, and HSPA+ added above that.
        // Unmatched types give "UNKNOWN"; only a null manager leaves the placeholder.
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        Object networkType = RMConstants.JSONKEYS.NULL;
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            if (null != tm) {
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA: Either IS95A or IS95B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        // Labels are emitted exactly as written, including the spaces in "HSDPA ",
                        // " eHRPD " and "HSPA+ ", so any consumer comparing them must match those
                        // strings.
                        networkType = "HSDPA ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "iDEN";
                        break;
                    default:
                        networkType = "UNKNOWN";
                        break;
                }
            } else {
                RMDebugLog.d("Exception while extracting the telephony details.");
            }
        } else if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (null != tm) {
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA: Either IS95A or IS95B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "iDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = " eHRPD ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "LTE";
                        break;
                    default:
                        networkType = "UNKNOWN";
                        break;
                }
            } else {
                RMDebugLog.d("Exception while extracting the telephony details.");
            }
        } else {
            // Newest tier: adds HSPA+ to the HONEYCOMB set.
            if (null != tm) {
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "CDMA: Either IS95A or IS95B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "UMTS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "HSDPA ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "iDEN";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = " eHRPD ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "HSPA+ ";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "LTE";
                        break;
                    default:
                        networkType = "UNKNOWN";
                        break;
                }
            } else {
                RMDebugLog.d("Exception while extracting the telephony details.");
            }
        }
        return networkType;
    }

    /**Method that gets the current IPv4 address of the device
     *  from the last non-loopback interface address.
     */
    private Object GetLocalIpAddress() {
        // Walks every address of every interface and keeps the last one that is IPv4 and not
        // loopback, so with several candidates the last one enumerated wins. Returns the
        // placeholder if nothing matches or the scan throws.
        Object ip = RMConstants.JSONKEYS.NULL;
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    // The check runs on the textual host address, so IPv6 addresses are skipped
                    // here.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                        ip = inetAddress.getHostAddress().toString();
                }
            }
        }catch (SecurityException se){
            RMDebugLog.d("INTERNET Mandatory permissions are not given",se);
        }catch (Exception e) {
            RMDebugLog.d("Exception while extracting Mobile Data Connection Information", e);
        }
        return ip;
    }
}
