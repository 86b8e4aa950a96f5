/*
 * Shows the signed-in user's profile and links to screens that edit it. On every resume it
 * requests the profile over the network, parses the JSON reply into a ProfileModel, shows only the
 * name, address and email sections that have values, and rebuilds the phone rows. Which edit icons
 * and delivery rows appear is decided once, when the view is created, from static flags; firm
 * users need one extra flag. The email type and external party id from the last successful reply
 * are kept in fields and handed to the email screen when its icon is tapped. The host activity
 * must be a ProfileActivity, because the code casts it to show and hide progress.
 */
package com.lanvavel.swp.d2caccounts.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.ProfileModel;
import com.lanvavel.swp.d2caccounts.model.ProfilePhoneModel;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Create a fragment containing and inflating a layout.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Also serves as the request-queue tag, so onDestroyView cancels only the requests this
     * fragment queued.
     */
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * These are filled by showProfile. The email view's current text is what the email screen
     * receives, so before a successful reply it holds whatever the layout set.
     */
    private TextView mTxtName, mTxtAddress, mTxtEmail;
    private LinearLayout mLlyPhoneNumbers;
    private LinearLayout mLlyProfileNameRoot, mLlyProfileAddressRoot, mLlyProfileEmailRoot;
    private ImageView mEmailIcon;
    private ImageView mDeliveryIcon;
    private ImageView mProxyIcon;
    private ImageView mProspectusIcon;
    /**
     * Set only when a reply succeeds. Until then they hold 0 and null, and those are the values
     * passed if the email icon is tapped early.
     */
    private int mEmailType;
    private String mExternalPartyId;
    /**
     * Visibility of these rows is set once in initUi from the flags and is never changed by the
     * profile reply.
     */
    private LinearLayout mLlyProfileDeliveryRoot;
    private LinearLayout mLlyProxyDeliveryRoot;
    private LinearLayout mLlyProspectusDeliveryRoot;

    public ProfileFragment() {
    }

    /**
     * Create a new instance of this fragment.
     *
     * @return A new instance of fragment {@link ProfileFragment}.
     */
    public static ProfileFragment newInstance() {
        ProfileFragment f = new ProfileFragment();
        // The arguments bundle is attached empty; nothing is put in it.
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before onResume calls getProfileData, because its reply writes into
        // these fields.
        initUi(view);
        // One-time notice: after the toast is shown, the flag is cleared through Utility using the
        // same key.
        if (Utility.getSharedPrefBooleanData(getActivity(), "key_show_profile")) {
            Utility.showToastMessageLong(getActivity(), R.string.delivery_method_electronic_update_in_profile);
            Utility.clearSharedPrefStringData(getActivity(), "key_show_profile");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than once means that returning from the email or delivery screens
        // reloads the profile, so edits made there show up.
        getProfileData();
    }

    /**
     * This method is used to initialize the views.
     *
     * @param view Instance of view on which views are added.
     */
    private void initUi(View view) {
        // Set label color
        int primaryColor = ContextCompat.getColor(getActivity(), R.color.primary);
        // The labels are tinted at runtime with the primary colour rather than relying on the
        // layout.
        TextView nameLabel = (TextView) view.findViewById(R.id.name_label);
        nameLabel.setTextColor(primaryColor);
        TextView addressLabel = (TextView) view.findViewById(R.id.address_label);
        addressLabel.setTextColor(primaryColor);
        TextView emailLavel = (TextView) view.findViewById(R.id.email_label);
        emailLavel.setTextColor(primaryColor);

        mTxtName = (TextView) view.findViewById(R.id.profile_name_text);
        mTxtAddress = (TextView) view.findViewById(R.id.profile_address_text);
        mTxtEmail = (TextView) view.findViewById(R.id.profile_email_address_text);
        mLlyProfileNameRoot = (LinearLayout) view.findViewById(R.id.lly_profile_name_root);
        mLlyProfileAddressRoot = (LinearLayout) view.findViewById(R.id.lly_profile_address_root);
        mLlyProfileEmailRoot = (LinearLayout) view.findViewById(R.id.lly_profile_email_root);
        mLlyPhoneNumbers = (LinearLayout) view.findViewById(R.id.lly_phone_numbers);
        mEmailIcon = (ImageView) view.findViewById(R.id.email_icon);
        mDeliveryIcon = (ImageView) view.findViewById(R.id.delivery_icon);
        mProxyIcon = (ImageView) view.findViewById(R.id.proxy_icon);
        mProspectusIcon = (ImageView) view.findViewById(R.id.prospectus_icon);
        mLlyProfileDeliveryRoot = (LinearLayout) view.findViewById(R.id.lly_profile_delivery_root);
        mLlyProxyDeliveryRoot = (LinearLayout) view.findViewById(R.id.lly_profile_proxy_root);
        mLlyProspectusDeliveryRoot = (LinearLayout) view.findViewById(R.id.lly_prospectus_proxy_root);

        // Name, address and email start hidden and appear only when the reply has a value for
        // them. The three delivery rows are set again right away by the branch below.
        mLlyProfileNameRoot.setVisibility(View.GONE);
        mLlyProfileAddressRoot.setVisibility(View.GONE);
        mLlyProfileEmailRoot.setVisibility(View.GONE);
        mLlyProfileDeliveryRoot.setVisibility(View.GONE);
        mLlyProxyDeliveryRoot.setVisibility(View.GONE);
        mLlyProspectusDeliveryRoot.setVisibility(View.GONE);
        mEmailIcon.setOnClickListener(this);
        mDeliveryIcon.setOnClickListener(this);
        mProxyIcon.setOnClickListener(this);
        mProspectusIcon.setOnClickListener(this);
        // Firm users need IS_FIRM_USER_EDIT_PROFILE on top of the same two flags. For example,
        // with IS_EMAIL_EDIT and IS_PROFILE_EDIT true but IS_FIRM_USER_EDIT_PROFILE false, a firm
        // user gets no email icon while other users do. For email only the icon is toggled, since
        // the email row itself depends on data; for the other three the whole row is toggled.
        if (Utility.isFirmUser(getActivity())) {
            if(Constants.IS_EMAIL_EDIT && Constants.IS_PROFILE_EDIT && Constants.IS_FIRM_USER_EDIT_PROFILE)
                mEmailIcon.setVisibility(View.VISIBLE);
            else
                mEmailIcon.setVisibility(View.GONE);

            if(Constants.IS_STATEMENT_DELIVERY_EDIT && Constants.IS_PROFILE_EDIT && Constants.IS_FIRM_USER_EDIT_PROFILE)
                mLlyProfileDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProfileDeliveryRoot.setVisibility(View.GONE);

            if(Constants.IS_PROXY_EDIT && Constants.IS_PROFILE_EDIT && Constants.IS_FIRM_USER_EDIT_PROFILE)
                mLlyProxyDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProxyDeliveryRoot.setVisibility(View.GONE);

            if(Constants.IS_PROSPECTUS_EDIT && Constants.IS_PROFILE_EDIT && Constants.IS_FIRM_USER_EDIT_PROFILE)
                mLlyProspectusDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProspectusDeliveryRoot.setVisibility(View.GONE);
        } else {
            // Users who are not firm users need only the item's own flag plus IS_PROFILE_EDIT.
            if (Constants.IS_EMAIL_EDIT && Constants.IS_PROFILE_EDIT)
                mEmailIcon.setVisibility(View.VISIBLE);
            else
                mEmailIcon.setVisibility(View.GONE);

            if (Constants.IS_STATEMENT_DELIVERY_EDIT && Constants.IS_PROFILE_EDIT)
                mLlyProfileDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProfileDeliveryRoot.setVisibility(View.GONE);

            if (Constants.IS_PROXY_EDIT && Constants.IS_PROFILE_EDIT)
                mLlyProxyDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProxyDeliveryRoot.setVisibility(View.GONE);

            if (Constants.IS_PROSPECTUS_EDIT && Constants.IS_PROFILE_EDIT)
                mLlyProspectusDeliveryRoot.setVisibility(View.VISIBLE);
            else
                mLlyProspectusDeliveryRoot.setVisibility(View.GONE);
        }
    }

    /**
     * This method is used to show profile details.
     *
     * @param profileInfo Instance of {@link ProfileModel}.
     */
    private void showProfile(ProfileModel profileInfo) {
        try {
            // The reply can arrive after the fragment has been detached; in that case nothing is
            // touched.
            if (isAdded() && getActivity() != null) {
                // Client name
                if (!Utility.isValueNullOrEmpty(profileInfo.getClientName())) {
                    mLlyProfileNameRoot.setVisibility(View.VISIBLE);
                    mTxtName.setText(profileInfo.getClientName());
                }
                // Address
                if (!Utility.isValueNullOrEmpty(profileInfo.getHomeAddress())) {
                    mLlyProfileAddressRoot.setVisibility(View.VISIBLE);
                    mTxtAddress.setText(profileInfo.getHomeAddress());
                }
                // Email
                if (!Utility.isValueNullOrEmpty(profileInfo.getEmailAddress())) {
                    mLlyProfileEmailRoot.setVisibility(View.VISIBLE);
                    mTxtEmail.setText(profileInfo.getEmailAddress());
                }
                // Phone details
                showPhoneNumbers(profileInfo.getPhoneDetails());
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to show phone numbers.
     *
     * @param phoneInfo List of {@link ProfilePhoneModel}.
     */
    private void showPhoneNumbers(List<ProfilePhoneModel> phoneInfo) {
        try {
            // A null or empty list leaves the existing rows untouched. A non-empty list clears the
            // container first, so repeated resumes do not stack duplicate rows.
            if (phoneInfo != null && phoneInfo.size() > 0) {
                // Clear phone list
                mLlyPhoneNumbers.removeAllViews();
                // Dynamically create view for phone number information
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // One inflated row is added per entry, in list order.
                for (int i = 0; i < phoneInfo.size(); i++) {
                    ProfilePhoneModel phone = phoneInfo.get(i);
                    // The row is inflated with no parent, so the layout_ attributes on its root
                    // are ignored. addView gives it default LinearLayout parameters.
                    View child = inflater.inflate(R.layout.element_profile_phone_numbers, null);
                    // Phone number type
                    TextView phoneType = (TextView) child.findViewById(R.id.profile_phone_type);
                    phoneType.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary));
                    phoneType.setText(phone.getPhoneNumType());
                    // Phone number
                    TextView phoneNumber = (TextView) child.findViewById(R.id.profile_phone_number);
                    phoneNumber.setText(phone.getPhoneNumber());
                    // Add phone number
                    mLlyPhoneNumbers.addView(child);
                }
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to get profile details
     */
    private void getProfileData() {
        try {
            // When offline, a dialog is shown instead and no request is sent, so the progress
            // indicator is never turned on.
            if (Utility.isNetworkAvailable(getActivity())) {
                // Create request with webservice URL
                LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
                parameters.put("fields",
                        "clientName,homeAddress,emailAddress,phoneNumType,phoneNumber,emailType,externalPartyId");
                // ENTITY_ID fills the single %s slot in the path. The fields parameter above is
                // then appended by ApiConstants.getURLWithParameters.
                String url = String.format("https://mobile.accounts.example/api/portfolio-accounting-soa/rest/services/user/%s/profile",
                        ApiConstants.ENTITY_ID);
                StringRequest profileRequest = new StringRequest(
                        Request.Method.GET,
                        ApiConstants.getURLWithParameters(url, parameters),
                        profileResponseListener,
                        profileErrorListener) {
                    // Headers are fetched from Utility each time the request asks for them, rather
                    // than being built once when the request is created.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return Utility.getHeaders(getActivity());
                    }
                };
                // Add request
                D2CApplication.getInstance().addToRequestQueue(profileRequest, TAG);
                // Show progress bar
                ((ProfileActivity) getActivity()).updateProgress(true);
            } else {
                Utility.showDialog(getActivity(), R.string.internet_connection);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success listener to handle profile response.
     */
    private Response.Listener<String> profileResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Initialize gson object
                Gson gson = new GsonBuilder().serializeNulls().create();
                // Fetch profile
                ProfileModel profileInfo = gson.fromJson(response, ProfileModel.class);
                // There are three outcomes: success stores the email details and fills the views;
                // the no-data status shows a fixed message; any other status shows the server's
                // own error text.
                if (Utility.isStatusSuccess(profileInfo)) {
                    // Stored before showProfile runs, so the email screen gets them even if
                    // showProfile skips updating the views because the fragment was detached.
                    mEmailType = profileInfo.getEmailType();
                    mExternalPartyId = profileInfo.getExternalPartyId();
                    showProfile(profileInfo);
                } else if (Utility.isStatusNoData(profileInfo)) {
                    Utility.showToastMessage(getActivity(), R.string.profile_error);
                } else {
                    Utility.showToastMessage(getActivity(), profileInfo.getErrorText());
                }
            } catch (JsonSyntaxException e) {
                // A reply that is not valid JSON for ProfileModel sends the user to the login
                // screen, after the stack trace is printed.
                e.printStackTrace();
                Utility.navigateToLogin(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path through onResponse, so progress is hidden on success, on a
                // failed status and on either exception. The null check covers a fragment that has
                // already been detached.
                if (getActivity() != null)
                    ((ProfileActivity)getActivity()).updateProgress(false);
            }
        }
    };

    /**
     * Error listener to handle error occurred while getting profile.
     */
    private Response.ErrorListener profileErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // With no activity the error is dropped silently. Otherwise progress is hidden first,
            // and Utility then shows a dialog for the network error.
            if (getActivity() != null) {
                ((ProfileActivity)getActivity()).updateProgress(false);
                Utility.showUnAuthErrorDialog(volleyError, getActivity());
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clear request queue
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public void onClick(View view) {
        // Paired with the exit call after the switch. Every click, including one from an id not
        // listed here, passes through both calls.
        Callback.onClick_ENTER( view );
        switch (view.getId()) {
            case R.id.email_icon:
                // Navigate to profile email screen
                navigateToProfileEmailActivity();
                break;
            case R.id.delivery_icon:
                // Navigate to profile delivery methods screen
                navigateToProfileDeliveryMedthodsActivity("ARG_ESTATEMENT");
                break;
            case R.id.proxy_icon:
                // Navigate to profile delivery methods screen
                navigateToProfileDeliveryMedthodsActivity("ARG_PROXY");
                break;
            case R.id.prospectus_icon:
                // Navigate to profile delivery methods screen
                navigateToProfileDeliveryMedthodsActivity("ARG_PROSPECTUS");
                break;
        }
        Callback.onClick_EXIT();
    }
    private void navigateToProfileEmailActivity() {
        Intent intent = ProfileEmailActivity.createIntent(getActivity(),
                mTxtEmail.getText().toString(), mEmailType, mExternalPartyId);
        getActivity().startActivity(intent);
    }

    private void navigateToProfileDeliveryMedthodsActivity(String deliveryType) {
        // The chosen delivery type string is packed into the intent by the target screen's own
        // factory method.
        Intent intent = ProfileDeliveryMethodsActivity.createIntent(getActivity(), deliveryType);
        getActivity().startActivity(intent);
    }
}
