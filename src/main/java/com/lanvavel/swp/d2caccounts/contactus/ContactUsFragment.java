/*
 * Shows contact details: postal and website, phone, and email, plus optionally a list of
 * representatives. It takes the contact and feature flags from the firm branding text when a firm
 * version is stored and branding exists, and from the app config otherwise. Each flag shows or
 * hides one section together with its divider. Taps open the dialler, the browser or an email
 * chooser. When the representative feature is on, a POST via ServerAsyncTask reports back to
 * onComplete, which routes by URL to handleDsrData. That method parses the JSON with Gson,
 * inflates one row per contact and clears the host's progress indicator. The fragment casts its
 * activity to ContactUsActivity, so it must be hosted there.
 */
package com.lanvavel.swp.d2caccounts.contactus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lanvavel.swp.d2caccounts.D2CApplication;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.arcotlogin.IAsyncCaller;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.BrandingText;
import com.lanvavel.swp.d2caccounts.model.Contact;
import com.lanvavel.swp.d2caccounts.model.DsrList;
import com.lanvavel.swp.d2caccounts.model.DsrModel;
import com.lanvavel.swp.d2caccounts.model.Features;
import com.lanvavel.swp.d2caccounts.model.FirmConfig;
import com.lanvavel.swp.d2caccounts.utils.ApiConstants;
import com.lanvavel.swp.d2caccounts.utils.ServerAsyncTask;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment containing contact us details.
 */
public class ContactUsFragment extends Fragment implements IAsyncCaller {
    /**
     * Key passed to cancelPendingRequest when the view is destroyed.
     */
    private static final String TAG = ContactUsFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated before any listener that reads it is attached.
     */
    private Contact mContact;

    public static ContactUsFragment newInstance() {
        ContactUsFragment fragment = new ContactUsFragment();
        Bundle args = new Bundle();
        // The bundle is empty; the fragment reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Any exception, including a missing config or view, is only printed, and sections not yet
        // handled keep the visibility from the layout.
        try {
            // Get the saved version info in order to check firmConfig version
            String firmVersion = Utility.getSharedPrefStringData(getActivity(), "key_firm_version");
            BrandingText brandingText = null;
            FirmConfig firmConfig = FirmConfig.getInstance(getActivity());

            // Branding text is consulted only when a firm version has been saved and FirmConfig
            // returned an instance.
            if (!Utility.isValueNullOrEmpty(firmVersion) && firmConfig != null) {
                brandingText = firmConfig.getBrandingText();
            }
            AppConfig appConfig = AppConfig.getInstance(getActivity());

            final Features features;
            // Contact and features always come from the same source, branding text or app config,
            // so flags and details stay consistent.
            if (!Utility.isValueNullOrEmpty(firmVersion) && brandingText != null) {
                mContact = brandingText.getContact();
                features = brandingText.getFeatures();
            } else {
                mContact = appConfig.getContact();
                features = appConfig.getFeatures();
            }

            LinearLayout lly_write_to_us = (LinearLayout) view.findViewById(R.id.contact_us_write_to_us_layout);
            LinearLayout lly_phone = (LinearLayout) view.findViewById(R.id.contact_us_phone_layout);
            LinearLayout lly_email = (LinearLayout) view.findViewById(R.id.contact_us_email_layout);
            View view_write_to_us = view.findViewById(R.id.view_contact_us_write_to_us);
            View view_phone = view.findViewById(R.id.view_contact_us_phone);
            View view_email = view.findViewById(R.id.view_contact_us_email);
            int primaryColor = ContextCompat.getColor(getActivity(), R.color.primary);

            if (features.isShowWritetoUS()) {
                lly_write_to_us.setVisibility(View.VISIBLE);
                view_write_to_us.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.contact_us_name_text)).setText(mContact.getCompanyName());
                ((TextView) view.findViewById(R.id.contact_us_address_text)).setText(mContact.getAddress());
                ((TextView) view.findViewById(R.id.contact_us_postcode_text)).setText(mContact.getPostcode());
                TextView website = (TextView) view.findViewById(R.id.contact_us_website_text);
                website.setText(mContact.getWebsite());
                website.setOnClickListener(onClickListener);
                //Setting text color for labels and links from firm config
                ((TextView) view.findViewById(R.id.contact_us_write_to_us)).setTextColor(primaryColor);
                website.setTextColor(primaryColor);
            } else {
                lly_write_to_us.setVisibility(View.GONE);
                view_write_to_us.setVisibility(View.GONE);
            }

            if (features.isShowPhoneNumber()) {
                lly_phone.setVisibility(View.VISIBLE);
                view_phone.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.contact_us_phone_text)).setText(mContact.getPhoneNumber());
                ((TextView) view.findViewById(R.id.contact_us_support_hours)).setText("("+Utility.getResourceString(getActivity(), R.string.contact_us_support_hours) + mContact.getSupportHours() + ")");
                //Setting text color for labels and links from firm config
                ((TextView) view.findViewById(R.id.contact_us_mobile_label)).setTextColor(primaryColor);
                // The whole phone row is clickable, while in the write-to-us section only the
                // website text is.
                lly_phone.setOnClickListener(onClickListener);
            } else {
                lly_phone.setVisibility(View.GONE);
                view_phone.setVisibility(View.GONE);
            }

            if (features.isShowEmailUS()) {
                lly_email.setVisibility(View.VISIBLE);
                view_email.setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.contact_us_email_text)).setText(mContact.getEmailAddress());
                //Setting text color for labels and links from firm config
                ((TextView) view.findViewById(R.id.contact_us_email_label)).setTextColor(primaryColor);
                lly_email.setOnClickListener(onClickListener);
            } else {
                lly_email.setVisibility(View.GONE);
                view_email.setVisibility(View.GONE);
            }

            if (features.isShowDSRContact()) {
                // Asynchronous; the representative rows appear later, when the response arrives.
                getDsrList();//call dsr web service
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves the phone row, website text and email row, dispatching on view id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Callback.onClick_ENTER(v);
            switch (v.getId()) {
                case R.id.contact_us_phone_layout:
                    openDialler(mContact.getPhoneNumber());
                    break;
                case R.id.contact_us_website_text:
                    openWebsite();
                    break;
                case R.id.contact_us_email_layout:
                    openEmail(mContact.getEmailAddress());
                    break;
                default:
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    private void openWebsite() {
        D2CApplication.getInstance().sendUserAction(Utility.getResourceString(getActivity(), R.string.website_link_tapped)); /* Tracking custom tap event */
        final Uri uri = getWebsiteUri(mContact.getWebsite());
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private Uri getWebsiteUri(final String website) {
        return Uri.parse(!(website.startsWith("http://") || website.startsWith("https://")) ? "http://" + website : website);
    }

    private void openDialler(final String phoneNumber) {
        final Uri uri = getPhoneUri(phoneNumber);
        final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }

    private Uri getPhoneUri(final String phoneNumber) {
        // Adds the tel: scheme when it is absent: "0123 456" becomes "tel:0123 456".
        return Uri.parse(!phoneNumber.startsWith("tel:") ? "tel:" + phoneNumber : phoneNumber);
    }

    private void openEmail(final String emailAddress) {
        D2CApplication.getInstance().sendUserAction(Utility.getResourceString(getActivity(), R.string.email_action_tapped)); /* Tracking custom tap event */
        final Uri uri = getEmailAddresUri(emailAddress);
        final Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // ACTION_SENDTO with a mailto URI, wrapped in a chooser titled by contact_us_send_email.
        startActivity(Intent.createChooser(intent, getString(R.string.contact_us_send_email)));
    }

    private Uri getEmailAddresUri(final String emailAddress) {
        // fromParts encodes the address as the scheme-specific part, so characters in it need no
        // manual escaping.
        return Uri.fromParts("mailto", emailAddress, null);
    }

    //*************************** Service Call for DSR ********************************

    private void getDsrList() {
        // Without a network only a dialog is shown, and the progress indicator is never turned on.
        if (Utility.isNetworkAvailable(getActivity())) {
            Map<String, String> requestParams = new LinkedHashMap<>();
            // LinkedHashMap keeps the parameters in insertion order.
            requestParams.put("fields", "dsrName,dsrTitle,dsrPhoneNumber,dsrEmail");
            requestParams.put("entityId", ApiConstants.ENTITY_ID);
            new ServerAsyncTask(getActivity(), "POST", "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/entity/contactUs", requestParams, this, false).execute();
            ((ContactUsActivity) getActivity()).updateProgress(true);
        } else {
            Utility.showDialog(getActivity(), R.string.internet_connection);
        }
    }

    private void showDsrList(List<DsrModel> dsrList) {
        try {
            // The response can arrive after the fragment is detached or its view destroyed; in
            // that case nothing is drawn.
            if ((getActivity() != null) && (isAdded()) && (getView() != null)) {
                View view = getView();
                int primaryColor = ContextCompat.getColor(getActivity(), R.color.primary);
                LinearLayout lly_dsr = (LinearLayout) view.findViewById(R.id.lly_dsr);
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < dsrList.size(); i++) {
                    final DsrModel dsrModel = dsrList.get(i);
                    View childView = layoutInflater.inflate(R.layout.element_contact_us_dsr_list_item, null);
                    TextView dsr_name_text = (TextView) childView.findViewById(R.id.dsr_name_text);
                    TextView dsr_phone_number_text = (TextView) childView.findViewById(R.id.dsr_phone_number_text);
                    TextView dsr_email_text = (TextView) childView.findViewById(R.id.dsr_email_text);

                    // Each field is hidden when null or empty; a row is still added even if all
                    // three are hidden.
                    if (Utility.isValueNullOrEmpty(dsrModel.getDsrName())) {
                        dsr_name_text.setVisibility(View.GONE);
                    } else {
                        dsr_name_text.setVisibility(View.VISIBLE);
                        dsr_name_text.setText(dsrModel.getDsrName());
                    }

                    if (Utility.isValueNullOrEmpty(dsrModel.getDsrPhoneNumber())) {
                        dsr_phone_number_text.setVisibility(View.GONE);
                    } else {
                        dsr_phone_number_text.setVisibility(View.VISIBLE);
                        dsr_phone_number_text.setText(dsrModel.getDsrPhoneNumber());

                        // The listener captures this iteration's final dsrModel, so each row dials
                        // its own number.
                        dsr_phone_number_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Callback.onClick_ENTER(v);
                                openDialler(dsrModel.getDsrPhoneNumber());
                                Callback.onClick_EXIT();
                            }
                        });

                    }

                    if (Utility.isValueNullOrEmpty(dsrModel.getDsrEmail())) {
                        dsr_email_text.setVisibility(View.GONE);
                    } else {
                        dsr_email_text.setVisibility(View.VISIBLE);
                        dsr_email_text.setText(dsrModel.getDsrEmail());
                        dsr_email_text.setTextColor(primaryColor);

                        dsr_email_text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Callback.onClick_ENTER(v);
                                openEmail(dsrModel.getDsrEmail());
                                Callback.onClick_EXIT();
                            }
                        });

                    }
                    // Rows are appended without clearing lly_dsr first, so every successful
                    // response adds its own set.
                    lly_dsr.addView(childView);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any outstanding request tagged with TAG once the view is gone.
        D2CApplication.getInstance().cancelPendingRequest(TAG);
    }

    @Override
    public void onComplete(String requestUrl, String response) {

        // Dispatch relies on the exact URL string used in getDsrList; a response for any other URL
        // is ignored.
        switch (requestUrl) {
            case "https://mobile.portal.example/api/portfolio-accounting-soa/rest/services/entity/contactUs":
                handleDsrData(response);
                break;
            default:
                break;
        }
    }

    private void handleDsrData(String response) {
        try {
            if (!Utility.isValueNullOrEmpty(response)) {
                final Gson gson = new GsonBuilder().serializeNulls().create();
                final DsrList dsrList = gson.fromJson(response, DsrList.class);
                // Rows are drawn only when the status is successful and a contact list is present;
                // an empty list draws nothing.
                if (Utility.isStatusSuccess(dsrList)) {
                    if ((dsrList.getContacts() != null)) {
                        showDsrList(dsrList.getContacts());
                    }
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Utility.navigateToLogin(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for success and failure alike, so the indicator from getDsrList is cleared
            // whenever the activity is still attached.
            if (getActivity() != null)
                ((ContactUsActivity) getActivity()).updateProgress(false);
        }
    }

}
