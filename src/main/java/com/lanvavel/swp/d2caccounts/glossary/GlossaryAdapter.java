/*
 * Backs a ListView of glossary titles and keeps a filtered view of a full item list.
 * updateFilterText rebuilds the filtered list by case-insensitive substring match on titles and
 * then notifies the list. getCount, getItem and getItemId all read the filtered list, so positions
 * always refer to visible rows. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for glossary items
 *
 */
public class GlossaryAdapter extends BaseAdapter
{
    private LayoutInflater layoutInflater;
    /**
     * What the list actually shows; replaced with a new list on every filter update.
     */
    private List<GlossaryItem> filteredGlossaryItems;
    /**
     * The full list as passed in; filtering reads it but never changes it.
     */
    private List<GlossaryItem> glossaryItems;

    /**
     * Constructor
     *
     * @param context        the context
     * @param glossaryItems list of glossary items
     */
    public GlossaryAdapter(Context context, List<GlossaryItem> glossaryItems)
    {
        layoutInflater = LayoutInflater.from(context);
        this.glossaryItems = glossaryItems;
        // Filtering with the empty string keeps every item, because every title contains "", so
        // the list starts complete.
        updateFilterText("");
    }

    /**
     * Rebuilds the filtered list from scratch, keeping original order. For example "acc" keeps
     * "Account" and "Accrual" but drops "Balance". A null text is treated as empty, which shows
     * all items.
     */
    public void updateFilterText(String updatedText)
    {
        filteredGlossaryItems = new ArrayList<GlossaryItem>();

        if (updatedText == null)
        {
            updatedText = "";
        }

        for (GlossaryItem glossaryItem : glossaryItems)
        {
            // Both sides are lowercased, so the match ignores case; the default locale is used.
            if (glossaryItem.getTitle().toLowerCase().contains(updatedText.toLowerCase()))
            {
                filteredGlossaryItems.add(glossaryItem);
            }
        }
        // Without this call the ListView would keep showing rows from the previous filter.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return filteredGlossaryItems.size();
    }

    @Override
    public GlossaryItem getItem(int position)
    {
        // Positions index the filtered list, so a row's position yields the item shown in that
        // row.
        return filteredGlossaryItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position in the current filtered list, so it changes when the filter
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View view = convertView;

        // A new row is inflated only when there is nothing to recycle. Its ViewHolder saves
        // repeated findViewById calls on later reuse.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.element_glossary_term, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.glossary_item_title);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        bindView(viewHolder, position);
        return view;
    }

    /**
     * Writes the title of the filtered item at this position into the row's text view.
     */
    public void bindView(ViewHolder viewHolder, int position)
    {
        GlossaryItem glossaryItem = getItem(position);

        viewHolder.title.setText(glossaryItem.getTitle());
    }

    class ViewHolder
    {
        TextView title;
    }
}
