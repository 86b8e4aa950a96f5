/*
 * Full-screen detail view for one glossary item. The item is passed in as a parcelable intent
 * extra built by createIntent. onCreate colours the status bar and toolbar with the primary
 * colour, then reads the item and fills the title and description views. The app bar title acts as
 * a back control by finishing the activity. Each lifecycle override reports to Callback before
 * calling the superclass.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.BaseActivity;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;

/**
 * The glossary details activity
 *
 */
public class GlossaryDetailsActivity extends BaseActivity
{
    /**
     * Key under which createIntent stores the item and onCreate reads it back.
     */
    public static final String EXTRA_GLOSSARY_ITEM = "EXTRA_GLOSSARY_ITEM";

    /**
     * Finishing returns to whichever screen started this activity.
     */
    private final View.OnClickListener onTitleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Callback.onClick_ENTER(v);
            finish();
            Callback.onClick_EXIT();
        }
    };

    /**
     * Creates intent to start the activity with the needed parameters
     *
     * @param context      the context of the component containing the intent
     * @param glossaryItem a glossary item
     * @return intent for starting the activity
     */
    public static Intent createIntent(Context context, GlossaryItem glossaryItem)
    {
        Intent intent = new Intent(context, GlossaryDetailsActivity.class);
        // The item travels as a Parcelable, which is why onCreate reads it with
        // getParcelableExtra.
        intent.putExtra(EXTRA_GLOSSARY_ITEM, glossaryItem);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glossary_details);

        // Status bar and toolbar both use the primary colour, so the two bars match.
        setStatusBarColor(ContextCompat.getColor(this, R.color.primary));
        findViewById(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.primary));

        // The label text view's click listener is used to back out
        TextView titleTextView = (TextView) findViewById(R.id.app_bar_title);
        titleTextView.setText(getString(R.string.glossary_details_title));
        titleTextView.setOnClickListener(onTitleClickListener);

        // The activity must be started with this extra, as createIntent does. Without it this is
        // null and the following getTitle call throws.
        GlossaryItem glossaryItem = getIntent().getParcelableExtra(EXTRA_GLOSSARY_ITEM);

        TextView glossaryDetailListTitle = (TextView) findViewById(R.id.glossary_details_title);
        // The item's title goes into the content area; the app bar shows the fixed details title
        // instead.
        glossaryDetailListTitle.setText(glossaryItem.getTitle());

        TextView glossaryDetailListDescription = (TextView) findViewById(R.id.glossary_details_description);
        glossaryDetailListDescription.setText(glossaryItem.getDescription());
    }

    @Override
    public void onPause()
    {
        Callback.onPause(this);
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle)
    {
        Callback.onPostCreate(this);
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume()
    {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    @Override
    public void onRestart()
    {
        Callback.onRestart(this);
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        Callback.onResume(this);
        super.onResume();
    }

    /**
     * Unlike the other overrides, onStart is public here; it still reports before the superclass
     * call.
     */
    @Override
    public void onStart()
    {
        Callback.onStart(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Callback.onStop(this);
        super.onStop();
    }
}
