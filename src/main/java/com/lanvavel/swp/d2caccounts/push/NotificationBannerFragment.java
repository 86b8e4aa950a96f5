/*
 * Shows a push message as a banner fragment that removes itself with a slide-to-top animation,
 * either when tapped or 4 seconds after its view is created. newInstance stores the message in the
 * arguments and onViewCreated reads it back. The dismissed flag lets the removal transaction run
 * at most once, and it also stops any removal once the fragment has detached.
 */
package com.lanvavel.swp.d2caccounts.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.utils.ColorUtils;

public class NotificationBannerFragment extends Fragment {

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    /**
     * This flag is set by the first dismiss() call or by onDetach. Both the tap and the delayed
     * runnable go through dismiss(), so whichever fires second does nothing.
     */
    private boolean dismissed = false;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Callback.onClick_ENTER(v);
            dismiss();
            Callback.onClick_EXIT();
        }
    };

    /**
     * The message is kept in the arguments, so it survives the framework recreating the fragment.
     */
    public static NotificationBannerFragment newInstance(final String pushMessage){
        final NotificationBannerFragment notificationBannerFragment = new NotificationBannerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, pushMessage);
        notificationBannerFragment.setArguments(args);
        return notificationBannerFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_banner, container, false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //set the background color using the tertiary color
        final int bgColor = ColorUtils.adjustAlpha(ContextCompat.getColor(getActivity(), R.color.tertiary), 0.95f);
        view.findViewById(R.id.notifcation_banner_root).setBackgroundColor(bgColor);

        // The whole inflated view is the tap target, not only the text.
        view.setOnClickListener(onClickListener);
        final String message = getArguments().getString(ARG_MESSAGE);
        ((TextView)view.findViewById(R.id.notifcation_banner_text)).setText(message);

        //auto dismiss the view after 4 seconds
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 4000 ms after the view is created, even if the banner was already
                // tapped away. The dismissed check inside dismiss() turns that late call into a
                // no-op.
                dismiss();
            }
        },  4000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Marking the fragment dismissed on detach keeps a still-pending delayed runnable from
        // starting a transaction on a detached fragment.
        dismissed = true;
    }

    private void dismiss(){
        if (!dismissed){
            dismissed = true;
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            // For a remove transaction only the exit animation (exit_to_top) plays. enter_from_top
            // applies when a fragment is added.
            ft.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_top);
            ft.remove(this);
            // The delayed runnable can fire after the activity has saved its state. A plain
            // commit() would throw IllegalStateException there.
            ft.commitAllowingStateLoss();
        }
    }
}
