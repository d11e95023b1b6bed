/*
 * Shows transaction items as rows of id, amount, date, account number, payment method and status,
 * and narrows them by an account number search. allItems holds the full list from the constructor
 * and items the list being shown; both begin as the same list. A search builds copies of the
 * matching items from allItems, and publishResults puts that result in items and refreshes, so
 * getCount and getView read only the current result.
 */
package com.selletec.flexicash.helper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.history.TransactionItem;

import java.util.ArrayList;

public class PayInfoSingleAdapter extends ArrayAdapter<TransactionItem> implements Filterable {
    /**
     * Rows currently shown; each filter result replaces it.
     */
    private ArrayList<TransactionItem> items;
    private PayInfoSingleFilter filter;
    /**
     * Full list that each search starts from; never reassigned, so an empty search can restore
     * every row.
     */
    private ArrayList<TransactionItem> allItems;
    private Activity activity;

    public PayInfoSingleAdapter(Activity a, int layoutResourceId, int textViewResourceId,
                                ArrayList<TransactionItem> items) {
        super(a, layoutResourceId, textViewResourceId, items);
        this.items = items;
        this.activity = a;
        this.allItems = items;
    }

    @Override
    public int getCount() {
        // Size of the shown list, which after a search can be smaller than the list the base
        // ArrayAdapter holds.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Lazily created once, then shared by all later searches.
        if (filter == null) {
            filter = new PayInfoSingleFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the shown list, so they shift as searches change it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        PayInfoSingleHolder holder;
        // Inflates and caches a holder only for a new row; a recycled row gets its holder back
        // from the tag, saving six view lookups per bind.
        if (row == null) {
            row = inflater.inflate(R.layout.payinfo_single, parent, false);
            holder = new PayInfoSingleHolder(row);
            row.setTag(holder);
        } else {
            holder = (PayInfoSingleHolder) row.getTag();
        }

        holder.idView.setText(items.get(position).getId());
        holder.balanceView.setText(items.get(position).getMoney());
        holder.dateView.setText(items.get(position).getCreatedAt());
        holder.numberView.setText(items.get(position).getAccountNumber());
        holder.methodView.setText(items.get(position).getPaymentMethod());
        holder.statusView.setText(items.get(position).getStatus());
        return row;
    }

    private static class PayInfoSingleHolder {
        private TextView idView;
        private TextView balanceView;
        private TextView dateView;
        private TextView numberView;
        private TextView methodView;
        private TextView statusView;

        PayInfoSingleHolder(View view) {
            // Looks up the six row views once in the layout inflated by getView; the id view is
            // what sets this row apart from the one in PayInfoAdapter.
            idView = view.findViewById(R.id.id);
            balanceView = view.findViewById(R.id.balance);
            dateView = view.findViewById(R.id.date);
            numberView = view.findViewById(R.id.number);
            methodView = view.findViewById(R.id.method);
            statusView = view.findViewById(R.id.status);
        }
    }

    /**
     * Filters the transactions by account number. An empty filter string restores the full list.
     */
    private class PayInfoSingleFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterStr) {
            FilterResults results = new FilterResults();

            // Null or empty input skips the scan and hands back allItems itself.
            if (filterStr != null && filterStr.length() > 0) {
                final ArrayList<TransactionItem> searchResultsList;
                searchResultsList = new ArrayList<TransactionItem>();

                for (int i = 0; i < allItems.size(); i++) {
                    // Case-sensitive substring test on the account number: a search of 45 keeps
                    // 1456 and 9045 but drops 5401.
                    if (allItems.get(i).getAccountNumber().contains(filterStr.toString())) {
                        // Matches are copies carrying the six shown fields.
                        TransactionItem transactionResults = new TransactionItem();
                        transactionResults.setId(allItems.get(i).getId());
                        transactionResults.setAccountNumber(allItems.get(i).getAccountNumber());
                        transactionResults.setMoney(allItems.get(i).getMoney());
                        transactionResults.setStatus(allItems.get(i).getStatus());
                        transactionResults.setCreatedAt(allItems.get(i).getCreatedAt());
                        transactionResults.setPaymentMethod(allItems.get(i).getPaymentMethod());
                        searchResultsList.add(transactionResults);
                    }
                }
                results.count = searchResultsList.size();
                results.values = searchResultsList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults
                filterResults) {
            // The base Filter calls this on the UI thread; the unchecked cast holds because both
            // branches of performFiltering store an ArrayList.
            items = (ArrayList<TransactionItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
