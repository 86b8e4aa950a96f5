/*
 * Declares the public contract for a device-inventory object: a DDNA_Mode choice, static factory
 * entry points, and abstract operations for attribute control, logging, identity and version
 * queries, and collecting device DNA through a response callback.
 */
package com.ca.mobile.riskminder;

import android.content.Context;

import java.util.List;

public abstract class RMDeviceInventory implements RMOptionalAttributes {
	

	public enum DDNA_Mode
	{
		DEFAULT,
		SERVER,
		CUSTOM,
		SDK
	}

	public static RMDeviceInventory getDeviceInventoryInstance(Context applicationContext, DDNA_Mode mode) {
		return null;
	}

	public static RMDeviceInventory getDeviceInventoryInstance(Context applicationContext, long gpsTimeOut, DDNA_Mode mode) {
		return null;
	}

	public abstract void disableAttributes(List<optionalAttributes> disabled);

	public abstract void setDebugLoggable(boolean status);

	public abstract String getVersion();

	public abstract String getDeviceIPAddress();

	public abstract String getRMDeviceId();

	public abstract void setRMDeviceId(String rmDeviceid);

	public abstract void collectDeviceDNA(RMDeviceInventoryResponseCallBack dc);

}
