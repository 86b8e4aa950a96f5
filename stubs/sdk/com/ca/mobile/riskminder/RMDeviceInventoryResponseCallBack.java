// Stand-in for the RiskMinder DDNA SDK interface (outside SDK, not in the first commit): the caller's callback.
package com.ca.mobile.riskminder;

/**
 * Receives the collected device DNA and stores the RiskMinder device id for the SDK.
 */
public interface RMDeviceInventoryResponseCallBack {

    void onResponse(String deviceDna, RMError error);

    void storeRMDeviceId(String deviceId);

    void deleteRMDeviceId();

    String getRMDeviceId();
}
