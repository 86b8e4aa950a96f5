/*
 * Builds the "extra" section of the device JSON: the number of accounts on the device and whether
 * the lock screen is secured. Each value can be switched off through its Attributes constant, and
 * then the field reads __SDK_DISABLED__.
 */
package com.ca.mobile.riskminder;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class collects details like Account count,Security Policy Information
 */
class RMExtraDetails {
    /**
     * JSON keys, separate from the enum constants of the same names.
     */
    String ACCOUNT = "account";
    String SECURITY_POLICY="securityPolicy";
    public enum Attributes{
        ACCOUNT,
        SECURITY_POLICY;
        /**
         * Mutable flag on each constant, so a disable applies process-wide to every later
         * getDetails call.
         */
        boolean isEnabled = true;
        public void disable(){
            isEnabled=false;
        }
    }

    /**
     * This Method is responsible for collecting Extra Attributes
     */
    protected JSONObject getDetails(Context context) throws RMError {
        JSONObject extraObj = new JSONObject();
        try {
            try{
                // The account count needs GET_ACCOUNTS; without it, or on any failure while
                // reading accounts, the NULL placeholder is stored.
                if(Attributes.ACCOUNT.isEnabled) {
                    int accountStatus= context.getPackageManager().checkPermission(Manifest.permission.GET_ACCOUNTS, context.getPackageName());
                    if (accountStatus == PackageManager.PERMISSION_GRANTED) {
                        AccountManager am = AccountManager.get(context);
                        // Example: two registered accounts give account: 2.
                        int count = am.getAccounts().length;
                        extraObj.put(ACCOUNT, count);
                    } else {
                        extraObj.put(ACCOUNT, RMConstants.JSONKEYS.NULL);
                    }
                }
                else{
                    extraObj.put(ACCOUNT,"__SDK_DISABLED__");
                }
            }catch(Exception e){
                RMDebugLog.d("Exception while extracting Account Information",e);
                extraObj.put(ACCOUNT, RMConstants.JSONKEYS.NULL);
            }
            if(Attributes.SECURITY_POLICY.isEnabled){
                KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
                if(km!=null){
                    // isKeyguardSecure is true when unlocking needs a PIN, pattern or password, or
                    // the SIM is locked.
                    extraObj.put(SECURITY_POLICY,km.isKeyguardSecure());
                }
                else{
                    extraObj.put(SECURITY_POLICY,RMConstants.JSONKEYS.NULL);
                }
            }else{
                extraObj.put(SECURITY_POLICY, "__SDK_DISABLED__");
            }

        } catch (JSONException e) {
            RMDebugLog.d("1007Exception while preparing String Object which binds all the device DNA details.", e);
            // Only JSONException is wrapped in RMError; other runtime failures in the keyguard
            // lookup reach the caller unwrapped.
            throw new RMError(e, RMConstants.ErroCodes.JSON_ERROR, "Exception while preparing String Object which binds all the device DNA details.");
        }
        return extraObj;
    }

}
