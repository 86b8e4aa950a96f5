/*
 * Supplies goal names to a spinner from the list given to the constructor, which it keeps by
 * reference. The closed spinner and its drop-down rows use different layouts, and both show the
 * goal's name. The closed view hides its arrow when the list holds one goal or none.
 */
package com.lanvavel.swp.d2caccounts.goals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.GoalNameModel;

import java.util.List;

public class GoalsSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<GoalNameModel> mGoalNameModelList;

    public GoalsSpinnerAdapter(Context context, List<GoalNameModel> goalNameModelList) {
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mGoalNameModelList = goalNameModelList;
    }

    @Override
    public int getCount() {
        return mGoalNameModelList.size();
    }

    @Override
    public GoalNameModel getItem(int position) {
        return mGoalNameModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an item's id changes if the list is reordered.
        return position;
    }

    private String getItemTitle(int position) {
        return mGoalNameModelList.get(position).getGoalName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is not used, so the arrow state
        // is always recomputed from the current list size.
        View view = mLayoutInflater.inflate(R.layout.element_transactions_type_spinner_item, parent, false);
        TextView titleText = (TextView) view.findViewById(R.id.transactions_type_spinner_item_text);
        titleText.setText(getItemTitle(position));
        View arrow = view.findViewById(R.id.transactions_type_spinner_item_arrow);
        // For example, a list of one goal gives GONE and a list of two gives VISIBLE.
        arrow.setVisibility(mGoalNameModelList.size() <= 1 ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled drop-down row is reused when one is passed in; only its text is reset.
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.element_accounts_spinner_dropdown_item, parent, false);
        }
        TextView titleText = (TextView) view.findViewById(R.id.accounts_spinner_dropdown_item_text);
        titleText.setText(getItemTitle(position));
        return view;
    }
}
