/*
 * Carries a username and password through a two-step Arcot login and reports or acts on the
 * result. The constructor pulls in SecureCredentials and starts collecting device data, whose
 * reply onResponse stores for later. provisionAccount posts the username to downloadCredential;
 * onComplete routes each reply by service URL, first to getArcotDetails, which provisions an Arcot
 * account, signs the returned challenge and posts it with risk data to seigwa, then to
 * getChallengeDetails, which stores tokens and opens the next screen or calls back. Results go to
 * the IMfaCaller given at construction, and the object keeps user, password, organisation and flow
 * type between the two replies.
 */
package com.lanvavel.swp.d2caccounts.arcotlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.arcot.aid.lib.AID;
import com.arcot.aid.lib.AIDException;
import com.arcot.aid.lib.Account;
import com.ca.mobile.riskminder.RMDeviceInventory;
import com.ca.mobile.riskminder.RMDeviceInventoryImpl;
import com.ca.mobile.riskminder.RMDeviceInventoryResponseCallBack;
import com.ca.mobile.riskminder.RMError;
import com.ca.mobile.riskminder.RMOptionalAttributes;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.loading.LoadingActivity;
import com.lanvavel.swp.d2caccounts.mfa.util.MFAConstants;
import com.lanvavel.swp.d2caccounts.mfa.util.SecureCredentials;
import com.lanvavel.swp.d2caccounts.utils.QLog;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class MFAOps implements RMDeviceInventoryResponseCallBack, IAsyncCaller {
    private RMDeviceInventory rmDeviceInventory;
    /**
     * Device data JSON from onResponse; stays empty until collection answers, and GetRisk parses
     * it.
     */
    private String deviceDnaResponse = "";
    /**
     * Organisation name from the downloadCredential reply; GetRisk and the seigwa request both
     * read it, so it must be set before them.
     */
    private String mobAPIORG = "";
    private String userId;
    private String password;
    private Context mContext;
    /**
     * Flow type from provisionAccount; getChallengeDetails picks its ALLOW branch by it.
     */
    private String mFlowType;
    private IMfaCaller mIMfaCaller;
    /**
     * Set through the application component's inject call in the constructor; getChallengeDetails
     * uses it to re-encrypt credentials after an expiry.
     */
    @Inject SecureCredentials secureCredentials;

    @Override
    public void onResponse(String resp, RMError rmError) {
        // Stores the reply whatever the RMError says; the three device-id methods below keep
        // nothing, so getRMDeviceId returns null.
        deviceDnaResponse = resp;
    }

    @Override
    public void storeRMDeviceId(String deviceId) {
    }

    @Override
    public void deleteRMDeviceId() {
    }

    @Override
    public String getRMDeviceId() {
        return null;
    }

    public MFAOps(Context context, IMfaCaller iCaller) {
        mContext = context;
        mIMfaCaller = iCaller;
        ((D2CApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
        // Collection starts at construction, ahead of any provisionAccount call; GetRisk reads
        // whatever onResponse has stored by the time the first reply is handled.
        GenerateDeviceSignature();
    }

    public void GenerateDeviceSignature() {
        try {

            rmDeviceInventory =
                    RMDeviceInventoryImpl
                            .getDeviceInventoryInstance(mContext, RMDeviceInventory.DDNA_Mode.SDK);
            List<RMOptionalAttributes.optionalAttributes> attributes = new ArrayList<>();
            //Optional parameters
            attributes.add(RMOptionalAttributes.optionalAttributes.FRONT_CAM);
            attributes.add(RMOptionalAttributes.optionalAttributes.REAR_CAM_SUPPORTED_PICTURE_FORMATS);
            attributes.add(RMOptionalAttributes.optionalAttributes.BROADCAST);
            //Retrieve the latest DDNA data
            rmDeviceInventory.collectDeviceDNA(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the credentials and flow type for the second step, then posts the username and
     * encoded target URL to downloadCredential; the reply comes back through onComplete.
     */
    public void provisionAccount(String userId, String userPwd, String flowType) {
        try {
            this.userId = userId;
            this.password = userPwd;
            mFlowType = flowType;
            JSONObject paramsUserNameJsonObject = new JSONObject();
            paramsUserNameJsonObject.put("userName", userId);
            paramsUserNameJsonObject.put("targetUrl", URLEncoder.encode("https://wealth.portal.example", "UTF-8"));
            // onComplete's cases compare against this same URL string.
            ArcotRestService rs = new ArcotRestService(mContext, "https://auth.service.example/ArcotMobAuthRestServices/downloadCredential", this);
            rs.execute("https://auth.service.example/ArcotMobAuthRestServices/downloadCredential", paramsUserNameJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
                e.printStackTrace();
        }

    }

    /**
     * Builds the risk-evaluation JSON sent as mfp. If deviceDnaResponse is still empty, parsing it
     * throws, the exception is printed and the empty object gives "{}". A device id saved by an
     * earlier successful login is added as an HTTP_COOKIE entry with an empty callerId.
     */
    private String GetRisk(String userId) {
        JSONObject riskInfo = null;
        try {
            riskInfo = new JSONObject();
            JSONObject jsonDDNA = new JSONObject(deviceDnaResponse);
            String dSignature = jsonDDNA.get("deviceSignature").toString();
            String ipAddress = jsonDDNA.get("ipAddress").toString();
            riskInfo.put("action", "EvaluateRiskAction");
            riskInfo.put("deviceSignature", dSignature);
            riskInfo.put("ipAddress", ipAddress);
            riskInfo.put("userId", userId);
            riskInfo.put("orgName", mobAPIORG);
            String deviceId = Utility.getSharedPrefStringData(mContext, "key_device_id");
            if (!deviceId.isEmpty()) {
                JSONObject devId = new JSONObject();
                devId.put("type", "HTTP_COOKIE");
                devId.put("value", deviceId);
                riskInfo.put("deviceId", devId);
                riskInfo.put("callerId", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return riskInfo.toString();
    }

    @Override
    public void onComplete(String serviceName, String response) {
        // A null service name is ignored, as is any URL other than the two this class posts to.
        if(serviceName != null) {
            switch (serviceName) {
                case "https://auth.service.example/ArcotMobAuthRestServices/downloadCredential":
                    getArcotDetails(response);
                    break;
                case "https://auth.service.example/ArcotMobAuthRestServices/seigwa":
                    getChallengeDetails(response);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every failure in this step reports "208": an empty reply, a missing arcotId, challenge or
     * orgName, or any exception.
     */
    private void getArcotDetails(String response) {
        try {
            if (Utility.isValueNullOrEmpty(response)) {
                mIMfaCaller.getMfaResponse("208");
            } else {
                JSONObject jsonObj = new JSONObject(response);
                String arcotId = jsonObj.optString("arcotId");
                String dChallenge = jsonObj.optString("challenge");
                mobAPIORG = jsonObj.optString("orgName");
                if (Utility.isValueNullOrEmpty(arcotId) || Utility.isValueNullOrEmpty(dChallenge) || Utility.isValueNullOrEmpty(mobAPIORG)) {
                    mIMfaCaller.getMfaResponse("208");
                } else {
                    AID api = new AID(mContext);
                    // Provisions a local Arcot account from the arcotId and the issuance service,
                    // then signs the challenge with the password under that account's id.
                    Account actAID = api.provisionAccount(arcotId, "https://issuance.service.example:9744/services/WebFortIssuanceSvc");
                    String signature = api.signWithAccount(dChallenge, actAID.getId(), password);
                    String mfp = GetRisk(userId);
                    JSONObject paramsChalJsonObject = new JSONObject();
                    paramsChalJsonObject.put("userId", userId);
                    paramsChalJsonObject.put("orgName", mobAPIORG);
                    paramsChalJsonObject.put("authKey", password);
                    paramsChalJsonObject.put("signedChallenge", signature);
                    paramsChalJsonObject.put("mfp", mfp);
                    paramsChalJsonObject.put("targetUrl", URLEncoder.encode("https://wealth.portal.example", "UTF-8"));
                    // otpChoice is the constant "true", so the check below passes and otpChoice is
                    // sent on every request.
                    String otpChoice = "true";
                    if ((otpChoice != null) && !otpChoice.isEmpty() && otpChoice.equalsIgnoreCase("true")) {
                        QLog.d("MFAOps Setting otpChoice to true in verify challenge request");
                        paramsChalJsonObject.put("otpChoice", otpChoice);
                    }
                    ArcotRestService rs = new ArcotRestService(mContext, "https://auth.service.example/ArcotMobAuthRestServices/seigwa", this);
                    rs.execute("https://auth.service.example/ArcotMobAuthRestServices/seigwa", paramsChalJsonObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIMfaCaller.getMfaResponse("208");
        } catch (AIDException e) {
            e.printStackTrace();
            mIMfaCaller.getMfaResponse("208");
        }  catch (Exception e) {
            e.printStackTrace();
            mIMfaCaller.getMfaResponse("208");
        }
    }

    /**
     * Acts on the seigwa reply. An empty reply does nothing and calls no one back. A non-success
     * AuthStatus reports "400" and marks credentials expired for touch or PIN logins. A
     * JSONException reports "208", while other exceptions are only printed.
     */
    private void getChallengeDetails(String response) {

        try {
            if (!Utility.isValueNullOrEmpty(response)) {
                JSONObject respObj = new JSONObject(response);
                // AuthStatus is used as a regular expression matched against "success"; a missing
                // field gives an empty pattern, which fails and falls to the "400" branch.
                if ("success".matches(respObj.optString("AuthStatus"))) {
                    // The saved device id is what GetRisk sends back on later logins.
                    Utility.setSharedPrefStringData(mContext, "key_device_id", respObj.optString("deviceId"));
                    // A riskAdvice outside ALERT, INCREASEAUTH and ALLOW matches no branch, so
                    // nothing further happens after the device id is saved.
                    String riskAdvice = respObj.optString("riskAdvice");
                    if ("ALERT".matches(riskAdvice) || "INCREASEAUTH".matches(riskAdvice)) {
                        // Step-up: the credentials, organisation and the server's transaction
                        // details go to AuthorizationActivity in the bundle.
                        Bundle userDetails = new Bundle();
                        userDetails.putString("user", userId);
                        userDetails.putString("pwd", password);
                        userDetails.putString("org", mobAPIORG);
                        userDetails.putString("transactionId", respObj.optString("transactionId"));
                        userDetails.putString("pss", respObj.optString("pss"));
                        userDetails.putString("flowType", mFlowType);
                        userDetails.putString("otp_response", respObj.optString("otp_response"));
                        Intent iStepUp = new Intent(mContext, AuthorizationActivity.class);
                        iStepUp.putExtras(userDetails);
                        // FingerPrintHelper hands in the application context: it needs a new task and has nothing to finish
                        if (!(mContext instanceof Activity)) iStepUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(iStepUp);
                        if (mContext instanceof Activity) ((Activity) mContext).finish();
                    } else if ("ALLOW".matches(riskAdvice)) {
                        String smToken = respObj.optString("SMSession");
                        if (Utility.isValueNullOrEmpty(smToken)) {
                            DialogInterface.OnClickListener positiveOnClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };

                            // Without a session token the user only sees a dialog: the
                            // password-expiry text when SMAUTHREASON is "20", else the
                            // missing-token text.
                            if (respObj.optString("SMAUTHREASON").equals("20")) {
                                Utility.showDialog(mContext, R.string.app_name, R.string.password_expiry_message, positiveOnClickListener);
                            } else{
                                Utility.showDialog(mContext, R.string.app_name, R.string.token_missing_error, positiveOnClickListener);
                            }
                        } else {
                            Utility.setSharedPrefStringData(mContext, "key_smtoken", smToken);
                            Utility.setSharedPrefStringData(mContext, "savedUserInPrefs", userId);
                            // For example, user "u", password "p" and org "o" give "u@p@o"; the
                            // PIN and touch-ID flows receive this string instead of opening a
                            // screen.
                            String credsToPass = userId + "@" + password + "@" + mobAPIORG;
                            if (mFlowType.equalsIgnoreCase("createOrResetPIN")) {
                                mIMfaCaller.getMfaResponse(credsToPass);
                            } else if (mFlowType.equalsIgnoreCase("enableTouchId")) {
                                mIMfaCaller.getMfaResponse(credsToPass);
                            } else {
                                // After an expired-credentials failure, the fresh credentials are
                                // re-encrypted as "user,pwd,org", keyed by MFAConstants.secKey for
                                // touch logins or the entered PIN for PIN logins. The static
                                // ArcotLoginActivity flags are cleared only when encryption
                                // succeeds.
                                if ((ArcotLoginActivity.isCredExpired)) {
                                    String UserCred = userId + "," + password + "," + mobAPIORG;
                                    if (ArcotLoginActivity.isTouchIdLogin) {
                                        if (secureCredentials.cipherUserCredsWithSecretPIN(MFAConstants.secKey, UserCred)) {
                                            ArcotLoginActivity.isTouchIdLogin = false;
                                            ArcotLoginActivity.isCredExpired = false;
                                            QLog.w("TouchCredsExp Updated Successfully!!");
                                        } else {
                                            QLog.w("TouchCredsExp Update failed");
                                        }
                                    } else if (ArcotLoginActivity.isPinLogin){
                                        if (secureCredentials.cipherUserCredsWithSecretPIN(PinLoginActivity.inputPIN, UserCred)) {
                                            PinLoginActivity.inputPIN = "";
                                            ArcotLoginActivity.isCredExpired = false;
                                            ArcotLoginActivity.isPinLogin = false;
                                            QLog.w("PINCredsExp Updated Successfully!!");
                                        } else {
                                            QLog.w("PINCredsExp Update failed");
                                        }
                                    }
                                }
                                // The empty flow type from FingerPrintHelper matches neither named
                                // flow, so its successful login also ends here at LoadingActivity.
                                Intent ihome = new Intent(mContext, LoadingActivity.class);
                                if (!(mContext instanceof Activity)) ihome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(ihome);
                                if (mContext instanceof Activity) ((Activity) mContext).finish();
                            }
                        }
                    }
                } else {
                    // Marking the expiry here lets the next successful ALLOW re-encrypt the stored
                    // credentials.
                    if (ArcotLoginActivity.isTouchIdLogin || ArcotLoginActivity.isPinLogin) {
                        ArcotLoginActivity.isCredExpired = true;
                    }
                    mIMfaCaller.getMfaResponse("400");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mIMfaCaller.getMfaResponse("208");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
