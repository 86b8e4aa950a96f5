/*
 * Carries no arguments: newInstance builds an empty fragment whose view is inflated from
 * fragment_disclaimer.
 */
package com.lanvavel.swp.d2caccounts.disclaimer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavel.swp.d2caccounts.R;

/**
 * Shows the app's disclaimer text (R.string.disclaimer_text) in a scrolling view.
 */
public class DisclaimerFragment extends Fragment {

    public static DisclaimerFragment newInstance() {
        return new DisclaimerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_disclaimer, container, false);
    }
}
