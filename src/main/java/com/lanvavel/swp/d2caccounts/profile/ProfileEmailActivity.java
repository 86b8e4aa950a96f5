/*
 * Lets the user replace their email address. The caller passes the current address, an email type
 * and an external party id through createIntent, and onCreate reads them back and builds the
 * toolbar and form. Tapping save runs a chain of checks in onClick, and only when both fields hold
 * the same valid new address does updateEmail post it with ServerAsyncTaskNew. The response
 * returns through onComplete, which routes by URL to handleUpdateEmailData; that method shows a
 * success dialog that closes the screen, a failure dialog, or a toast. Cancel closes at once when
 * both fields are empty and otherwise asks first through showCancelPopup.
 */
package com.lanvavel.swp.d2caccounts.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.EStatementUpdateEmailWrapper;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTaskNew;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * To change the email of the user.
 *
 */
public class ProfileEmailActivity extends BaseActivity implements View.OnClickListener, IAsyncCaller {
    private static final String TAG = ProfileEmailActivity.class.getSimpleName();

    /**
     * Current address from the intent; it is shown as the hint in both fields and compared against
     * the entries so that an unchanged address is rejected.
     */
    private String mEmailId;
    /**
     * Sent back unchanged as emailType in the request body.
     */
    private int mEmailType;
    /**
     * Passed through to the request parameters as externalPartyId.
     */
    private String mExternalPartyId;

    private EditText mEditEmail;
    private EditText mEditConfirmEmail;
    private TextView mTxtCancel, mTxtSave;

    /**
     * The extra keys written here must match the keys read in onCreate, since the activity gets
     * these values from nowhere else.
     */
    public static Intent createIntent(Context context, String emailId, int emailType,
                                      String externalPartyId) {
        Intent intent = new Intent(context, ProfileEmailActivity.class);
        intent.putExtra("ARG_EMAIL_ID", emailId);
        intent.putExtra("ARG_EMAIL_TYPE", emailType);
        intent.putExtra("ARG_EXTERNAL_PARTY_ID", externalPartyId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_email);

        // A missing view or extra is caught below, where the handlers only print the trace. If
        // setUpToolbar throws, initUi never runs and the buttons get no listeners.
        try {
            //Get arguments from the intent
            Intent intent = getIntent();
            mEmailId = intent.getStringExtra("ARG_EMAIL_ID");
            // Falls back to 0 when the caller did not put the extra.
            mEmailType = intent.getIntExtra("ARG_EMAIL_TYPE", 0);
            mExternalPartyId = intent.getStringExtra("ARG_EXTERNAL_PARTY_ID");

            //Setup toolbar
            setUpToolbar();

            //Init UI Components
            initUi();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Setup Toolbar
    private void setUpToolbar() {

        //Setup Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //set background colour of the AppBar
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        //Toolbar Title
        TextView titleTextView = (TextView) findViewById(R.id.app_bar_title);
        titleTextView.setText(Utility.getResourceString(this, R.string.edit_email_address));

        //Status bar color
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary));

        // Tapping the title closes the screen, so the title serves as the toolbar's back control.
        titleTextView.setOnClickListener(onTitleClickListener);
    }

    //To close this screen on Click of toolbar title
    private final View.OnClickListener onTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);
            finish();
            com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
        }
    };

    //Initialize UI Components
    private void initUi() {
        mEditEmail = (EditText) findViewById(R.id.edit_email);
        mEditConfirmEmail = (EditText) findViewById(R.id.edit_confirm_email);
        mTxtCancel = (TextView) findViewById(R.id.txt_cancel);
        mTxtSave = (TextView) findViewById(R.id.txt_save);

        //Set Existing Email ID as a Hint
        mEditEmail.setHint(mEmailId);
        mEditConfirmEmail.setHint(mEmailId);

        //SetOn Click Listener
        mTxtCancel.setOnClickListener(this);
        // Both buttons route to this activity's onClick, which tells them apart by view id.
        mTxtSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        com.syletix.apm.common.android.adk.Callback.onClick_ENTER(view);
        // Both fields are read and trimmed before the switch, so cancel and save see the same
        // values, and leading or trailing spaces never reach validation or the request.
        String editEmail = mEditEmail.getText().toString().trim();
        String editConfirmEmail = mEditConfirmEmail.getText().toString().trim();
        switch (view.getId()) {
            case R.id.txt_cancel:
                // The screen closes without a prompt only when both fields count as empty by
                // Utility's test; text in either field leads to the confirmation popup instead.
                if (Utility.isValueNullOrEmpty(editEmail) &&
                        Utility.isValueNullOrEmpty(editConfirmEmail)) {
                    finish();
                } else {
                    showCancelPopup();
                }
                break;
            case R.id.txt_save:
                //Validate Email ID
                if (!Utility.isValueNullOrEmpty(editEmail)) {
                    // The pattern is matched case-insensitively, so letters of either case pass
                    // the format check.
                    if (editEmail.matches("(?i)\\A[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\z")) {
                        // The comparison is exact and case-sensitive, so an entry that differs
                        // from the current address only in letter case passes this check and is
                        // sent.
                        if (!mEmailId.equals(editEmail)) {
                            //Validate Confirm Email ID
                            if (!Utility.isValueNullOrEmpty(editConfirmEmail)) {
                                // The confirm field must pass the same pattern on its own, so a
                                // malformed confirm entry is reported as a format error before the
                                // mismatch test runs.
                                if (editConfirmEmail.matches("(?i)\\A[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\z")) {
                                    if (!mEmailId.equals(editConfirmEmail)) {
                                        //If all the values are entered check whether both the entered
                                        // values are same or not
                                        if (editEmail.equals(editConfirmEmail)) {
                                            // Reached only when both entries are non-empty, well
                                            // formed, different from the current address and equal
                                            // to each other. If both fields hold the current
                                            // address, the check above stops it at the not-updated
                                            // toast instead.
                                            updateEmail(editEmail);
                                        } else {
                                            Utility.showToastMessage(this, R.string.emailId_mismatching);
                                        }
                                    } else {
                                        Utility.showToastMessage(this, R.string.emailId_not_updated);
                                    }
                                } else {
                                    Utility.showToastMessage(this, R.string.invalid_emailId_format);
                                }
                            } else {
                                Utility.showToastMessage(this, R.string.please_enter_emailId);
                            }
                        } else {
                            Utility.showToastMessage(this, R.string.emailId_not_updated);
                        }
                    } else {
                        Utility.showToastMessage(this, R.string.invalid_emailId_format);
                    }
                }else {
                    Utility.showToastMessage(this, R.string.please_enter_emailId);
                }
                break;
        }
        com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
    }

    private void updateEmail(String editEmail) {
        try {
            // A LinkedHashMap keeps insertion order, so the parameters reach the task in the order
            // they are put here.
            LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
            parameters.put("entityId", ApiConstants.ENTITY_ID);
            // Concatenating with an empty string turns the value into its String form.
            parameters.put("firmId", "" + Constants.FIRM_ID);
            // The ternary yields the same boolean that isFirmUser returns, and the concatenation
            // sends it as the text true or false.
            parameters.put("isFirmemployee", "" + ((Utility.isFirmUser(this)) ? (true) :
                    (false)));
            parameters.put("externalPartyId", mExternalPartyId);

            //Input to API
            JSONObject emailAddressData = new JSONObject();
            emailAddressData.put("emailAddress", editEmail);
            emailAddressData.put("primaryFlg", ApiConstants.PROFILE_PRIMARY_FLG);
            emailAddressData.put("emailType", mEmailType);
            // Stored as a nested JSONObject rather than a string, so the email data travels as a
            // structured object inside the parameters.
            parameters.put("emailAddressData",emailAddressData);

            // The task reports back to this activity's onComplete with this same URL string. That
            // method switches on the identical literal, so changing one without the other leaves
            // the response unhandled.
            ServerAsyncTaskNew serverAsyncTask = new ServerAsyncTaskNew(this,
                    "POST", "https://mobile.example/api/portfolio-accounting-soa/rest/services/e-statement/update-user-primary-email",
                    parameters, this, true);
            serverAsyncTask.execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(String url, String response) {
        try {
            // Only the update URL is handled; a response for any other URL is ignored.
            switch (url) {
                case "https://mobile.example/api/portfolio-accounting-soa/rest/services/e-statement/update-user-primary-email":
                    handleUpdateEmailData(response);
                    break;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleUpdateEmailData(String response) {
        try {
            if (response != null) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // A body that cannot be parsed into the wrapper throws JsonSyntaxException, which
                // is handled below.
                EStatementUpdateEmailWrapper data = gson.fromJson(response,
                        EStatementUpdateEmailWrapper.class);

                // Success needs the wrapper, its updateEmail part and a service result that
                // Utility accepts; if any part is missing, the code falls to the else branch
                // instead of throwing.
                if (data != null && data.getUpdateEmail() != null &&
                        Utility.isUpdateStatusSuccess(data.getUpdateEmail().getServiceResult())) {

                    DialogInterface.OnClickListener positiveOnClickListener = new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The screen closes only after the user dismisses the dialog,
                                    // so the success message stays visible until then.
                                    finish();
                                }
                            };
                    Utility.showDialog(this, R.string.app_name, R.string.email_update_success,
                            positiveOnClickListener);
                } else {
                    // Only a status of exactly "Failure" shows the failure dialog. Any other
                    // status, an empty body or a missing status shows a server-error toast.
                    if(data != null && "Failure".equals(data.getStatus())) {
                        Utility.showDialog(this, R.string.app_name, R.string.email_update_failure);
                    }else {
                        Utility.showToastMessage(this, R.string.server_error);
                    }
                }
            } else {
                // A null response means the task delivered no body, and it is reported as a server
                // error.
                Utility.showToastMessage(this, R.string.server_error);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException json) {
            json.printStackTrace();
            // A body that is not valid JSON for the wrapper sends the user to the login screen
            // instead of showing a message.
            Utility.navigateToLogin(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    *Method to show Cancel Popup
     */
    private void showCancelPopup() {
        // Built from a two-button layout: No dismisses only the dialog, while Yes dismisses it and
        // also closes the screen.
        final Dialog dialogCancel = new Dialog(this);
        dialogCancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCancel.setContentView(R.layout.dialog_with_two_buttons);
        dialogCancel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a tap outside closes the dialog, so the user must choose one of
        // the two buttons.
        dialogCancel.setCancelable(false);
        dialogCancel.setCanceledOnTouchOutside(false);

        TextView txtTitle = (TextView) dialogCancel.findViewById(R.id.txtTitle);
        txtTitle.setTextColor(ContextCompat.getColor(this, R.color.primary));
        TextView txtMessage = (TextView) dialogCancel.findViewById(R.id.txtMessage);
        txtMessage.setText(Utility.getResourceString(this, R.string.email_update_cancel_alert));

        TextView
                txtDisagree = (TextView) dialogCancel.findViewById(R.id.txt_no),
                txtAgree = (TextView) dialogCancel.findViewById(R.id.txt_yes);

        //Set Text
        txtDisagree.setText(Utility.getResourceString(this, R.string.no));
        txtAgree.setText(Utility.getResourceString(this, R.string.yes));

        txtDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);
                dialogCancel.dismiss();
                com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
            }
        });

        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.syletix.apm.common.android.adk.Callback.onClick_ENTER(v);
                dialogCancel.dismiss();
                // The dialog is dismissed before finish so it does not stay attached to the window
                // of a finishing activity.
                finish();
                com.syletix.apm.common.android.adk.Callback.onClick_EXIT();
            }
        });
        dialogCancel.show();

        // Called after show, so any vibration accompanies the visible popup; whether it vibrates
        // is decided inside Utility.
        Utility.vibrateWhenAda(this);
    }

    @Override
    public void onPause() {
        // As in every lifecycle override here, the Callback hook runs before the superclass call.
        com.syletix.apm.common.android.adk.Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        com.syletix.apm.common.android.adk.Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        com.syletix.apm.common.android.adk.Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart() {
        com.syletix.apm.common.android.adk.Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume() {
        com.syletix.apm.common.android.adk.Callback.onResume(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        com.syletix.apm.common.android.adk.Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        com.syletix.apm.common.android.adk.Callback.onStop(this);
        super.onStop();
    }

}
