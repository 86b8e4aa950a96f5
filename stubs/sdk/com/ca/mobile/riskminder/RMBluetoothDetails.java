// Stand-in for the RiskMinder DDNA SDK class (outside SDK, not in the first commit): Bluetooth section of the DNA.
package com.ca.mobile.riskminder;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "bluetooth" section from BluetoothAdapter, with the NULL and "__SDK_DISABLED__" conventions of its siblings.
 */
class RMBluetoothDetails {

    public enum Attributes {
        MAC_ADDRESS("macAddress"),
        SUPPORTED("supported"),
        BLUETOOTH_CONNECTED("connected");

        String displayString;
        boolean isEnabled = true;

        Attributes(String displayString) {
            this.displayString = displayString;
        }

        public void disable() {
            isEnabled = false;
        }
    }

    /** Every key set to defaultVal. */
    public static JSONObject getDummyJSON(Object defaultVal) throws RMError {
        JSONObject bluetoothObject = new JSONObject();
        try {
            for (Attributes attribute : Attributes.values()) {
                bluetoothObject.put(attribute.displayString, defaultVal);
            }
        } catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", jse);
            throw new RMError(jse, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return bluetoothObject;
    }

    public JSONObject getBluetoothDetailsJSONObj(Context context) throws RMError {
        JSONObject bluetoothObject = new JSONObject();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Object macAddress = RMConstants.JSONKEYS.NULL;
            Object connected = RMConstants.JSONKEYS.NULL;
            if (adapter != null) {
                macAddress = adapter.getAddress();
                if (macAddress == null || macAddress.toString().isEmpty()) {
                    macAddress = RMConstants.JSONKEYS.NULL;
                }
                connected = adapter.isEnabled();
            }
            put(bluetoothObject, Attributes.MAC_ADDRESS, macAddress);
            put(bluetoothObject, Attributes.SUPPORTED, adapter != null);
            put(bluetoothObject, Attributes.BLUETOOTH_CONNECTED, connected);
        } catch (JSONException jse) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", jse);
            throw new RMError(jse, 1007, "Exception while preparing String Object which binds all the device DNA details.");
        } catch (Exception e) {
            RMDebugLog.d("1011Exception while extracting the bluetooth details", e);
            return getDummyJSON(RMConstants.JSONKEYS.NULL);
        }
        return bluetoothObject;
    }

    private static void put(JSONObject obj, Attributes attribute, Object value) throws JSONException {
        obj.put(attribute.displayString, attribute.isEnabled ? value : RMConstants.JSONKEYS.DISABLED);
    }
}
