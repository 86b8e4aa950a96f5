/*
 * Lists the attributes a client may switch off and ties each one to the JSON section that holds
 * it. The group strings match the section keys under deviceSignature. disableAttributes uses a
 * constant's group to pick the collector, and its name to find the same-named flag there.
 */
package com.ca.mobile.riskminder;

public interface RMOptionalAttributes {

    public final static String WIFI="wifi";
    public final static String SYSTEM="system";
    public final static String TELEPHONY="telephony";
    public final static String CAMERA="camera";
    public final static String BLUETOOTH="bluetooth";
    public final static String LOCATION="location";
    public final static String EXTRA="extra";
    /**
     * No optionalAttributes constant uses this group.
     */
    public final static String SCREEN="screen";

    public static enum optionalAttributes{

        /**
         * Constant names must match the same-named constants in the collector's Attributes enum
         * for their group.
         */
        LATITUDE(LOCATION),
        LONGITUDE(LOCATION),
        NETMASK(WIFI),
        BROADCAST(WIFI),
        GATEWAY(WIFI),
        CONNECTED(WIFI),
        FRONT_CAM_SUPPORTED_PICTURE_FORMATS(CAMERA),
        REAR_CAM_SUPPORTED_PICTURE_FORMATS(CAMERA),
        FRONT_CAM_SUPPORTED_PICTURE_SIZES(CAMERA),
        REAR_CAM_SUPPORTED_PICTURE_SIZES(CAMERA),
        NUMBER_OF_CAMERAS(CAMERA),
        REAR_CAM(CAMERA),
        FRONT_CAM(CAMERA),
        AUTO_FOCUS(CAMERA),
        FLASH(CAMERA),
        MAC_ADDRESS(BLUETOOTH),
        SUPPORTED(BLUETOOTH),
        BLUETOOTH_CONNECTED(BLUETOOTH),
        CARRIER_NAME(TELEPHONY),
        IS_ROAMING_NETWORK(TELEPHONY),
        CARRIER_ISO_COUNTRY_CODE(TELEPHONY),
        NETWORK_TYPE(TELEPHONY),
        SIM_OPERATOR_NAME(TELEPHONY),
        CARRIER_MOBILE_COUNTRY_CODE(TELEPHONY),
        CARRIER_MOBILE_NETWORK_CODE(TELEPHONY),
        SIM_ISO_COUNTRY_CODE(TELEPHONY),
        PHONE_TYPE(TELEPHONY),
        RADIO(SYSTEM),
        DEBUGGER_ATTACHED(SYSTEM),
        LOCALE(SYSTEM),
        ACCOUNT(EXTRA),
        SECURITY_POLICY(EXTRA);
        /**
         * Group key given to the constructor and read through getJsonObj.
         */
        String JSONObj;
        optionalAttributes(String obj){
            JSONObj = obj;
        }
        public String getJsonObj(){
            return JSONObj;
        }
    }
}
