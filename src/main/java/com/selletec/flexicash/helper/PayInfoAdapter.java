/*
 * Shows transaction items as list rows of amount, date, account number, payment method and status,
 * and narrows them by an account number search. The adapter keeps two references: allItems, the
 * full list given at construction, and items, the list currently shown, which start as the same
 * list. Filtering builds copies from allItems, and publishResults swaps items for the result and
 * refreshes the list, so getCount and getView always read the current filtered list.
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

public class PayInfoAdapter extends ArrayAdapter<TransactionItem> implements Filterable {
    /**
     * List currently shown; replaced by each filter result.
     */
    private ArrayList<TransactionItem> items;
    private PayInfoFilter filter;
    /**
     * Full list that every search scans; it is never reassigned, so clearing the search brings all
     * rows back.
     */
    private ArrayList<TransactionItem> allItems;
    private Activity activity;

    public PayInfoAdapter(Activity a, int layoutResourceId, int textViewResourceId,
                          ArrayList<TransactionItem> items) {
        super(a, layoutResourceId, textViewResourceId, items);
        this.items = items;
        this.activity = a;
        this.allItems = items;
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not the list held by the base ArrayAdapter.
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so all searches go through the same filter object.
        if (filter == null) {
            filter = new PayInfoFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change whenever the filter changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        PayInfoHolder holder;
        // A recycled row already carries its holder in its tag, so views are looked up only when a
        // row is first inflated.
        if (row == null) {
            row = inflater.inflate(R.layout.payinfo, parent, false);
            holder = new PayInfoHolder(row);
            row.setTag(holder);
        } else {
            holder = (PayInfoHolder) row.getTag();
        }

        holder.balanceView.setText(items.get(position).getMoney());
        holder.dateView.setText(items.get(position).getCreatedAt());
        holder.numberView.setText(items.get(position).getAccountNumber());
        holder.methodView.setText(items.get(position).getPaymentMethod());
        holder.statusView.setText(items.get(position).getStatus());
        return row;
    }

    private static class PayInfoHolder {
        private TextView balanceView;
        private TextView dateView;
        private TextView numberView;
        private TextView methodView;
        private TextView statusView;

        PayInfoHolder(View view) {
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
    private class PayInfoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence filterStr) {
            FilterResults results = new FilterResults();

            // A null or empty search skips the scan and returns the full list without copying.
            if (filterStr != null && filterStr.length() > 0) {
                final ArrayList<TransactionItem> searchResultsList;
                searchResultsList = new ArrayList<TransactionItem>();

                for (int i = 0; i < allItems.size(); i++) {
                    // Plain case-sensitive substring match, so a search of 12 keeps account 0123
                    // but not 0321.
                    if (allItems.get(i).getAccountNumber().contains(filterStr.toString())) {
                        // Matches are new items with five fields copied, so rows shown after a
                        // search are not the objects held in allItems.
                        TransactionItem transactionResults = new TransactionItem();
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
            // The base Filter class delivers this on the UI thread, so items is replaced and the
            // list notified where the list view reads it.
            items = (ArrayList<TransactionItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
