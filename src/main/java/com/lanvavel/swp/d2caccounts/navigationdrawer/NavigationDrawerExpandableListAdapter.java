/*
 * Feeds an expandable navigation-drawer list. Top-level entries come from an ordered list, and
 * each entry's sub-entries are looked up in a map keyed by that entry. Rows are inflated once and
 * then reused, with their child views cached in a holder stored as the row's tag. Each row is then
 * bound from its MenuItem. A row is highlighted when its title equals the static selectedItem
 * string held by NavigationDrawerFragment. Children of the Preferences group are drawn as
 * show/hide toggles whose wording comes from shared preferences.
 */
package com.lanvavel.swp.d2caccounts.navigationdrawer;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.Labels;
import com.lanvavel.swp.d2caccounts.model.MenuItem;
import com.lanvavel.swp.d2caccounts.utils.Constants;
import com.lanvavel.swp.d2caccounts.utils.Utility;

import java.util.List;
import java.util.Map;

public class NavigationDrawerExpandableListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<MenuItem> mMenuItemList;
    /**
     * Keyed by the same MenuItem objects that appear in mMenuItemList; a group with no entry, or a
     * null value, counts as having no children.
     */
    private Map<MenuItem, List<MenuItem>> mMenuItemsMap;
    /**
     * Supplies the Preferences group title and the linked and held-away labels, which are matched
     * against group titles and the selection.
     */
    private Labels mLabels;

    public NavigationDrawerExpandableListAdapter(Context context, List<MenuItem> menuItemsList,
            Map<MenuItem, List<MenuItem>> menuItemsMap, Labels labels) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mMenuItemList = menuItemsList;
        this.mMenuItemsMap = menuItemsMap;
        this.mLabels = labels;
    }

    @Override
    public int getGroupCount() {
        return mMenuItemList.size();
    }

    @Override
    public MenuItem getGroup(int groupPosition) {
        return mMenuItemList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds reports false: the id of an item
        // changes if the lists are reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // lookups are cached in the tag. Otherwise the cached holder is reused, which avoids
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_navigation_drawer_group_item, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.navigation_drawer_item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.navigation_drawer_item_title);
            viewHolder.indicator = (ImageView) convertView.findViewById(R.id.navigation_drawer_item_icon_indicator);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindGroupView(groupPosition, isExpanded, viewHolder, convertView);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        List<MenuItem> subMenuItemList = mMenuItemsMap.get(mMenuItemList.get(groupPosition));
        // A missing map entry yields 0 rather than throwing, so leaf groups are safe to query.
        return (subMenuItemList != null) ? subMenuItemList.size() : 0;
    }

    @Override
    public MenuItem getChild(int groupPosition, int childPosition) {
        // Requires the group to have a map entry; the list only asks for children when
        // getChildrenCount is above 0.
        return mMenuItemsMap.get(mMenuItemList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.element_navigation_drawer_item, parent, false);
            // The child layout has no indicator, so a child holder leaves indicator null and
            // bindChildView never touches it.
            viewHolder = new ViewHolder();

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.navigation_drawer_item_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.navigation_drawer_item_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        bindChildView(groupPosition, childPosition, viewHolder, convertView);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    private void bindGroupView(int groupPosition, boolean isExpanded, ViewHolder viewHolder, View convertView) {
        MenuItem menuItem = getGroup(groupPosition);
        String title = menuItem.getTitle();

        viewHolder.icon.setImageResource(menuItem.getIconResId());
        viewHolder.title.setText(title);

        // Expandable groups show an up or down arrow and are never highlighted. A childless group
        // acts as a leaf entry and gets the selected background when its title matches. For
        // example, if selectedItem is "Accounts" and a childless group is titled "Accounts", that
        // row turns drawer_item_selected_bg_color.
        if (getChildrenCount(groupPosition) > 0) {
            viewHolder.indicator.setVisibility(View.VISIBLE);
            viewHolder.indicator.setImageResource((isExpanded) ? R.drawable.arrow_up : R.drawable.arrow_down);
            // Every branch sets a background explicitly, because a recycled row would otherwise
            // keep the color of the item it last showed.
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        } else {
            viewHolder.indicator.setVisibility(View.INVISIBLE);
            if (NavigationDrawerFragment.selectedItem != null && NavigationDrawerFragment.selectedItem.equals(title)) {
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drawer_item_selected_bg_color));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }
        }
    }

    private void bindChildView(int groupPosition, int childPosition, ViewHolder viewHolder, View convertView) {

        MenuItem menuItem = getChild(groupPosition, childPosition);

        viewHolder.icon.setImageResource(menuItem.getIconResId());

        // Preferences children are the linked / held-away toggles
        if (getGroup(groupPosition).getTitle().equals(mLabels.getPreferences())) {
            // With both flags on, position 0 is the linked toggle and position 1 is the held-away
            // toggle. With only one flag on, every child in this group renders that single toggle
            // whatever its position.
            if (Constants.IS_LINKED && Constants.IS_HELDAWAY) {
                switch (childPosition) {
                    case 0:
                        showLinked(viewHolder, convertView);
                        break;
                    case 1:
                        showHeldaway(viewHolder, convertView);
                        break;
                }

            } else if (Constants.IS_LINKED) {
                showLinked(viewHolder, convertView);
            } else if (Constants.IS_HELDAWAY) {
                showHeldaway(viewHolder, convertView);
            }
        } else {
            String title = menuItem.getTitle();
            viewHolder.title.setText(title);

            // Ordinary children use submenu_color as their unselected background, which differs
            // from the transparent background of groups.
            if (NavigationDrawerFragment.selectedItem != null && NavigationDrawerFragment.selectedItem.equals(title)) {
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drawer_item_selected_bg_color));
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.submenu_color));
            }
        }


    }


    private void showLinked(ViewHolder viewHolder, View convertView) {
        // The preference value decides the verb. If key_linked is true and the label is "Linked
        // Accounts", the row reads "Hide Linked Accounts"; if it is false, the row reads "Show
        // Linked Accounts".
        boolean isLinked = Utility.getSharedPrefBooleanData(mContext, "key_linked");
        String linkedAccountsLabel = mLabels.getLinkedAccountsLabel();
        if (isLinked) {
            viewHolder.title.setText(Utility.getResourceString(mContext, R.string.hide) + " " + linkedAccountsLabel);
        } else {
            viewHolder.title.setText(Utility.getResourceString(mContext, R.string.show) + " " + linkedAccountsLabel);
        }

        // Selection is compared with the bare label, not with the displayed "Show …" or "Hide …"
        // text.
        if (NavigationDrawerFragment.selectedItem != null && NavigationDrawerFragment.selectedItem.equals(linkedAccountsLabel)) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drawer_item_selected_bg_color));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.submenu_color));
        }
    }


    /**
     * Same logic as showLinked, but driven by the key_heldaway preference and the held-away label.
     */
    private void showHeldaway(ViewHolder viewHolder, View convertView) {
        boolean isHeldaway = Utility.getSharedPrefBooleanData(mContext, "key_heldaway");
        String heldawayAccountsLabel = mLabels.getHeldAwayAccountLabel();

        if (isHeldaway) {
            viewHolder.title.setText(Utility.getResourceString(mContext, R.string.hide) + " " + heldawayAccountsLabel);
        } else {
            viewHolder.title.setText(Utility.getResourceString(mContext, R.string.show) + " " + heldawayAccountsLabel);
        }

        if (NavigationDrawerFragment.selectedItem != null && NavigationDrawerFragment.selectedItem.equals(heldawayAccountsLabel)) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.drawer_item_selected_bg_color));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.submenu_color));
        }
    }

    /**
     * Caches the row's views so that binding only sets values. The indicator is filled in only for
     * group rows.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView indicator;
        TextView title;
    }
}
