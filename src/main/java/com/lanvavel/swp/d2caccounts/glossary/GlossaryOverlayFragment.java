/*
 * Overlay panel listing the glossary items AppConfig selects for a given activity name. A close
 * control pops the back stack, and an optional disclaimer button opens DisclaimerActivity.
 * newInstance stores the flag and activity name as arguments, which onViewCreated reads back to
 * load the items and decide whether to show the button. The close icon, close text and disclaimer
 * button share the primary colour.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.disclaimer.DisclaimerActivity;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;

import java.util.List;

/**
 * Fragment displaying glossary items and their descriptions
 *
 */
public class GlossaryOverlayFragment extends Fragment
{
    public static final String TAG = "GlossaryOverlayFragment";

    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String ARG_SHOW_DISCLAIMER = "ARG_SHOW_DISCLAIMER";
    private static final String ARG_ACTIVITY_NAME = "ARG_ACTIVITY_NAME";

    private final View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            // One listener serves both the close layout and the disclaimer button, so it branches
            // on the clicked view's id.
            switch (v.getId())
            {
                case R.id.glossary_overlay_close_layout:
                    // Popping undoes the last back-stack transaction, which closes the overlay
                    // when it was added with one.
                    getFragmentManager().popBackStack();
                    break;

                case R.id.glossary_overlay_disclaimer_button:
                    getActivity().startActivity(DisclaimerActivity.createIntent(getActivity()));
                    break;
            }
            Callback.onClick_EXIT();
        }
    };

    /**
     * Creates a new instance of the glossary overlay fragment.
     *
     * @param showDisclaimer whether to show the disclaimer button
     * @param activityName   Name of the activity that the overlay is associated with
     * @return a glossary overlay fragment
     */
    public static GlossaryOverlayFragment newInstance(Boolean showDisclaimer, String activityName)
    {
        GlossaryOverlayFragment glossaryOverlayFragment = new GlossaryOverlayFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_DISCLAIMER, showDisclaimer);
        args.putString(ARG_ACTIVITY_NAME, activityName);
        glossaryOverlayFragment.setArguments(args);

        return glossaryOverlayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_glossary_overlay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.glossary_overlay_close_layout).setOnClickListener(onClickListener);

        // tint the close button with the primary colour
        int primaryColor = ContextCompat.getColor(getActivity(), R.color.primary);
        ImageView closeButtonImageView = (ImageView) view.findViewById(R.id.glossary_overlay_close_icon);
        closeButtonImageView.setColorFilter(primaryColor);

        TextView closeButtonTextView = (TextView) view.findViewById(R.id.txtClose);
        closeButtonTextView.setTextColor(primaryColor);

        ListView listView = (ListView) view.findViewById(R.id.glossary_overlay_listview);

        Bundle args = getArguments();

        // retrieve list of glossary entries
        String activityName = args.getString(ARG_ACTIVITY_NAME);
        // Items are chosen by activity name; a null result is handled when binding the list below.
        List<GlossaryItem> glossaryItems = AppConfig.getInstance(getActivity()).getGlossaryItemsForOverlay(activityName);

        // Show the disclaimer button
        if (args.getBoolean(ARG_SHOW_DISCLAIMER))
        {
            View disclaimerButton = view.findViewById(R.id.glossary_overlay_disclaimer_button);
            disclaimerButton.setBackgroundColor(primaryColor);
            disclaimerButton.setVisibility(View.VISIBLE);
            disclaimerButton.setOnClickListener(onClickListener);

            // add padding to the footer
            View footer = new View(getActivity());
            int footerHeight = getResources().getDimensionPixelSize(R.dimen.glossary_popover_list_footer_height);
            // Rows inside a ListView need AbsListView layout params. The footer is also added
            // before the adapter is set.
            footer.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, footerHeight));
            listView.addFooterView(footer);
        }

        // bind list
        if (getActivity() != null && glossaryItems != null)
        {
            listView.setAdapter(new GlossaryOverlayAdapter(getActivity(), glossaryItems));
        }
    }
}
