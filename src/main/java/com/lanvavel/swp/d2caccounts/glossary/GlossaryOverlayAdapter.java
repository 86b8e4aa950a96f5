/*
 * Backs the glossary overlay list, showing each item's title and description in a recycled row.
 * Unlike the searchable list adapter, it shows the given list unfiltered and in order. Row views
 * are reused through a ViewHolder stored in the view's tag, and bindView fills them from the item
 * at the row's position.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;

import java.util.List;

/**
 * List adapter for glossary overlay items
 *
 */
public class GlossaryOverlayAdapter extends BaseAdapter
{
    /**
     * Shown as given; the adapter never filters or changes it.
     */
    private List<GlossaryItem> glossaryItems;
    private LayoutInflater layoutInflater;
    /**
     * Kept so bindView can resolve the title colour from resources.
     */
    private Context mContext;

    /**
     * Constructor
     *
     * @param context        the context
     * @param glossaryItems list of glossary items
     */
    public GlossaryOverlayAdapter(Context context, List<GlossaryItem> glossaryItems)
    {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        this.glossaryItems = glossaryItems;
    }

    @Override
    public int getCount()
    {
        return glossaryItems.size();
    }

    @Override
    public GlossaryItem getItem(int position)
    {
        return glossaryItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the list position; there is no other stable id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        View view = convertView;

        // A row is inflated only when there is no recycled view. Later binds reuse the saved title
        // and description views.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.element_glossary_overlay_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.glossary_overlay_item_title);
            viewHolder.description = (TextView) view.findViewById(R.id.glossary_overlay_item_description);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        bindView(viewHolder, position);
        return view;
    }

    public void bindView(ViewHolder viewHolder, int position)
    {
        GlossaryItem glossaryItem = getItem(position);

        // The title takes the primary colour on each bind, so every row gets it whether new or
        // recycled.
        viewHolder.title.setTextColor(ContextCompat.getColor(mContext, R.color.primary));
        viewHolder.title.setText(glossaryItem.getTitle());
        viewHolder.description.setText(glossaryItem.getDescription());
    }

    class ViewHolder
    {
        TextView title;
        TextView description;
    }
}
