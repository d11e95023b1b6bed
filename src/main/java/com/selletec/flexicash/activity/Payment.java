/*
 * Shows the payment history as a two-page ViewPager, with pending first and paid second, switched
 * by a RadioGroup. It also serves as the SessionProvider for its pages by handing out one lazily
 * created AppPreferences, and it finishes on the Up button.
 */
package com.selletec.flexicash.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.selletec.flexicash.R;
import com.selletec.flexicash.ViewModel.contracts.SessionProvider;
import com.selletec.flexicash.adapters.TabPagerAdapter;
import com.selletec.flexicash.fragment.PaidPaymentsFragment;
import com.selletec.flexicash.fragment.PendingPaymentsFragment;
import com.selletec.flexicash.helper.AppPreferences;

/**
 * Payment history: the pending and paid withdrawals in two tabs. The banner extras MainActivity
 * puts on the intent are read by the two pages.
 */
public class Payment extends AppCompatActivity implements SessionProvider {
    /** Page size of both history lists. */
    public static int pageLimit = 10;
    /**
     * Created on the first getSession call and reused afterwards, so both pages share one
     * instance.
     */
    private AppPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order matters: the radio listener sends the paid tab to index 1 and any other
        // checked id to index 0, so pending must be added first.
        adapter.addFragment(new PendingPaymentsFragment(), getString(R.string.pending));
        adapter.addFragment(new PaidPaymentsFragment(), getString(R.string.paid));
        viewPager.setAdapter(adapter);
        RadioGroup tabs = findViewById(R.id.paymenttabs);
        tabs.setOnCheckedChangeListener((group, checkedId) ->
                viewPager.setCurrentItem(checkedId == R.id.paidtab ? 1 : 0));
    }

    @Override
    public AppPreferences getSession() {
        if (session == null) {
            // Passes itself as the activity, so the permission request, keyboard and settings
            // helpers have an activity to work on.
            session = new AppPreferences(this, this);
        }
        return session;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen and returns to whatever opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
