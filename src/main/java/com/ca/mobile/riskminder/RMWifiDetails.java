/*
 * Reads Wi-Fi state from WifiManager and its DHCP info into a JSONObject of enabled state, MAC,
 * IP, netmask, gateway and broadcast entries. The four Attributes switches choose between a real
 * value and "__SDK_DISABLED__", and absent or empty values become the RMConstants.JSONKEYS.NULL
 * placeholder. Addresses arrive as packed ints and are turned into dotted strings by intToIP. The
 * device IP is also kept in the static ipAddress field, which each getDetails call resets before
 * refilling.
 */
package com.ca.mobile.riskminder;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

class RMWifiDetails {

    static String MAC_ADDRESS = "macAddress";
    static String IP_ADDRESS = "ipAddress";
    static String NETMASK = "netmaskAddress";
    static String GATEWAY = "gatewayAddress";
    static String BROADCAST = "broadcastAddress";
    static String CONNECTED = "connected";
    /**
     * This is static and is assigned only when Wi-Fi is enabled and connection info exists.
     * Otherwise getDetails reports NULL.
     */
    static Object ipAddress = RMConstants.JSONKEYS.NULL;


    /**
     * Switches for four of the fields. Each displayString equals that field's JSON key, which
     * getDummyJSON relies on. Disabling is process-wide because the constants are shared; MAC and
     * IP have no switch.
     */
    public enum Attributes{
        CONNECTED("connected"),
        NETMASK("netmaskAddress"),
        GATEWAY("gatewayAddress"),
        BROADCAST("broadcastAddress");

        String displayString;
        boolean isEnabled;

        Attributes(String displayString){
            this.displayString=displayString;
            isEnabled=true;
        }

        public void disable(){
            isEnabled=false;
        }
    }

    /**
     * Builds an object holding only the four Attributes keys, each set to defaultVal. getDetails
     * returns it with the placeholder when the Wi-Fi permission is denied, so that result has no
     * macAddress or ipAddress entries.
     */
    public static JSONObject getDummyJSON(Object defaultVal) throws RMError{
        JSONObject wifiObject = new JSONObject();
        try{
            for(Attributes attribute : Attributes.values()){
                wifiObject.put(attribute.displayString, defaultVal);
            }
        }catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.",jse);
            throw new RMError(jse, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return wifiObject;
    }


    /**
     * Same effect as calling disable() directly on the constant.
     */
    public static void disableAttribute(Attributes attributeName){
        attributeName.disable();
    }

    public JSONObject getDetails(Context mContext) throws RMError{
        JSONObject wifiObject = new JSONObject();
        try{
            Object macAddress = RMConstants.JSONKEYS.NULL;
            Object netmaskAddress = RMConstants.JSONKEYS.NULL;
            Object gatewayAddress = RMConstants.JSONKEYS.NULL;
            Object broadcastAddress = RMConstants.JSONKEYS.NULL;
            ipAddress = RMConstants.JSONKEYS.NULL;

            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            // The connected entry carries isWifiEnabled, so it tells whether Wi-Fi is switched on
            // rather than whether a network is joined.
            if(Attributes.CONNECTED.isEnabled)
                wifiObject.put(CONNECTED, wifiManager.isWifiEnabled());
            else
                wifiObject.put(CONNECTED, "__SDK_DISABLED__");

            if (mWifiInfo != null)
            {
                macAddress = mWifiInfo.getMacAddress();
                // The IP is read only while Wi-Fi is enabled; otherwise the placeholder set by the
                // reset above remains.
                if(wifiManager.isWifiEnabled()) {
                    int ipAddressWifi = mWifiInfo.getIpAddress();
                    ipAddress = intToIP(ipAddressWifi);
                }
                if(macAddress == null || macAddress.toString().isEmpty())
                    macAddress = RMConstants.JSONKEYS.NULL;
                if(ipAddress == null || ipAddress.toString().isEmpty())
                    ipAddress = RMConstants.JSONKEYS.NULL;
            }
            else{
                RMDebugLog.d("Exception while extracting wifi Mac Address and IP Address");
            }

            wifiObject.put(MAC_ADDRESS, macAddress);
            wifiObject.put(IP_ADDRESS, ipAddress);

            // A null DHCP info leaves every enabled address field below as the placeholder.
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (Attributes.NETMASK.isEnabled){
                netmaskAddress = dhcpInfo != null ? (intToIP(dhcpInfo.netmask)) : RMConstants.JSONKEYS.NULL;
            }
            else{
                netmaskAddress = "__SDK_DISABLED__";
            }

            if (Attributes.GATEWAY.isEnabled){
                gatewayAddress = dhcpInfo != null ? (intToIP(dhcpInfo.gateway)) : RMConstants.JSONKEYS.NULL;
                if (gatewayAddress == null || gatewayAddress.toString().isEmpty()){
                    gatewayAddress = RMConstants.JSONKEYS.NULL;
                }
            }
            else{
                gatewayAddress = "__SDK_DISABLED__";
            }

            if(Attributes.BROADCAST.isEnabled)
            {
                broadcastAddress = dhcpInfo != null ? (intToIP((dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask)) : RMConstants.JSONKEYS.NULL;
                if (broadcastAddress == null || broadcastAddress.toString().isEmpty()){
                    broadcastAddress = RMConstants.JSONKEYS.NULL;
                }
            }
            else{
                broadcastAddress = "__SDK_DISABLED__";
            }

            wifiObject.put(NETMASK, netmaskAddress);
            wifiObject.put(GATEWAY, gatewayAddress);
            wifiObject.put(BROADCAST, broadcastAddress);
        }catch (SecurityException se){
            // A permission failure discards any partial result and returns the dummy object filled
            // with the placeholder.
            RMDebugLog.d("ACCESS_WIFI_STATE Mandatory permissions are not given", se);
            return getDummyJSON(RMConstants.JSONKEYS.NULL);
        }catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.",jse);
            throw new RMError(jse, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return wifiObject;
    }

    public static Object intToIP(int ipObject) {
        Object ipAddress = null;
        try{
            ipAddress = (ipObject & 0xFF) + "." + ((ipObject >> 8) & 0xFF) + "." + ((ipObject >> 16) & 0xFF) + "." + (ipObject >> 24 & 0xFF);
        }
        catch (Exception exception) {
            RMDebugLog.d("Exception while generating IP Address" , exception);
            ipAddress = RMConstants.JSONKEYS.NULL;
        }
        return ipAddress;
    }
}
