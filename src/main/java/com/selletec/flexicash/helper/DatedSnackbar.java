/*
 * Pairs a snackbar with a date and a priority and orders such pairs by date alone, earliest first;
 * priority plays no part in the order.
 */
package com.selletec.flexicash.helper;

import android.support.design.widget.Snackbar;

import java.util.Date;

public class DatedSnackbar implements Comparable {
    public int priority;
    public Snackbar snackbar;
    public Date date;

    public DatedSnackbar(Date date, Snackbar snackbar, int priority) {
        this.date = date;
        this.snackbar = snackbar;
        this.priority = priority;
    }

    public int compareDate(DatedSnackbar compare) {
        if (this.date.getTime() > compare.date.getTime())
            return 1;
        else if (this.date.getTime() < compare.date.getTime())
            return -1;
        else
            return 0;
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException when given anything but a DatedSnackbar.
        return compareDate((DatedSnackbar) obj);
    }

}
