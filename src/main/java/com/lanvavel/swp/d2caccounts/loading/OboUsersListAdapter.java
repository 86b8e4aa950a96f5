/*
 * Lists clients in a RecyclerView with text search. The adapter keeps the full list and a filtered
 * list that starts as the same list object. Binding, counting and clicks all read the filtered
 * list, and the Filter returned by getFilter replaces it. A row click passes the client at that
 * row to the OboAdapterListener given to the constructor.
 */
package com.lanvavel.swp.d2caccounts.loading;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.ClientDetails;

import java.util.ArrayList;
import java.util.List;

public class OboUsersListAdapter extends RecyclerView.Adapter<OboUsersListAdapter.OboViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Source list for every filter pass; filtering never changes it.
     */
    private List<ClientDetails> mUserDetailsList;
    /**
     * The list the rows actually show; it starts as the same object as mUserDetailsList and is
     * replaced in publishResults.
     */
    private List<ClientDetails> mUserDetailsListFiltered;
    private OboAdapterListener mOboAdapterListener;
    private LayoutInflater mLayoutInflater;

    public class OboViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txt_user_name, txt_user_id;

        public OboViewHolder(View view) {
            super(view);
            txt_user_name = (TextView) view.findViewById(R.id.txt_user_name);
            txt_user_id = (TextView) view.findViewById(R.id.txt_user_id);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Callback.onClick_ENTER(v);
            // send selected client in callback
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the holder is being removed or the data
            // has changed and not yet been laid out; such clicks send nothing.
            if (position != RecyclerView.NO_POSITION) {
                // The position indexes the filtered list because that is the list the rows were
                // bound from.
                mOboAdapterListener.onOboSelectedUser(mUserDetailsListFiltered.get(position));
            }
            Callback.onClick_EXIT();
        }
    }

    public OboUsersListAdapter(Context context, List<ClientDetails> userDetailsList, OboAdapterListener oboAdapterListener) {
        this.mContext = context;
        this.mUserDetailsList = userDetailsList;
        this.mUserDetailsListFiltered = userDetailsList;
        this.mOboAdapterListener = oboAdapterListener;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public OboViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.element_obo_list_item, parent, false);
        return new OboViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OboViewHolder holder, int position) {
        // Reads from the filtered list, so the positions match what is currently shown after a
        // search.
        ClientDetails clientDetails = mUserDetailsListFiltered.get(position);
        holder.txt_user_name.setText(clientDetails.getClientName());
        holder.txt_user_id.setText(clientDetails.getClientUserId());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return ((mUserDetailsListFiltered != null) ? mUserDetailsListFiltered.size() : 0);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Filter runs this on a background thread; a null constraint would throw at
                // toString.
                String charString = charSequence.toString();
                List<ClientDetails> resultList;
                // An empty query hands back the full list object itself, so clearing the search
                // restores every client.
                if (charString.isEmpty()) {
                    resultList = mUserDetailsList;
                } else {
                    List<ClientDetails> filteredList = new ArrayList<>();
                    for (ClientDetails row : mUserDetailsList) {

                        // match on client name or client user id, ignoring case
                        if (row.getClientName().toLowerCase().contains(charString.toLowerCase())
                                || row.getClientUserId().toLowerCase().contains(charString.toLowerCase())) {
                            // Each matching row is added once, even if both fields match, and
                            // keeps its original order; for example, the query "ab" matches a user
                            // id "XAB12". A null name or user id would throw here.
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result list on the main thread and redraws all rows; the full list
                // itself is left unchanged.
                mUserDetailsListFiltered = (ArrayList<ClientDetails>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the caller that owns the list; it is called from a row click with the client
     * shown in that row.
     */
    public interface OboAdapterListener {
        void onOboSelectedUser(ClientDetails clientDetails);
    }
}
