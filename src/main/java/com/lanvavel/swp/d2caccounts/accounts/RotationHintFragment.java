/*
 * Shows a hint screen in which a phone image and its caption keep rocking between 0 and 90
 * degrees. newInstance attaches an empty arguments bundle. onViewCreated starts a separate
 * animation on each view and makes a tap anywhere on the root pop the back stack.
 */
package com.lanvavel.swp.d2caccounts.accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;

public class RotationHintFragment extends Fragment {

    public static final String TAG = "RotationHintFragment";

    public static RotationHintFragment newInstance() {
        RotationHintFragment fragment = new RotationHintFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rotation_hint, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view gets its own RotateAnimation instance from makeRotateAnimation, so the two run
        // independently.
        view.findViewById(R.id.rotation_hint_phone_image).startAnimation(makeRotateAnimation());
        view.findViewById(R.id.rotation_hint_text).startAnimation(makeRotateAnimation());

        view.findViewById(R.id.rotation_hint_root).setOnClickListener(onClickListener);
    }

    private RotateAnimation makeRotateAnimation() {
        // Pivots of 0.5 relative to self rotate each view about its own centre.
        RotateAnimation rotate = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        // REVERSE with INFINITE repeats plays 0→90 over 1200 ms, then 90→0, and continues for as
        // long as the view shows.
        rotate.setRepeatMode(RotateAnimation.REVERSE);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        return rotate;
    }

    /**
     * This field is initialised at construction, so it exists before onViewCreated attaches it.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // Pops the most recent back-stack entry, which dismisses this hint when it was added
            // with addToBackStack.
            getActivity().getSupportFragmentManager().popBackStack();
            Callback.onClick_EXIT();
        }
    };
}
