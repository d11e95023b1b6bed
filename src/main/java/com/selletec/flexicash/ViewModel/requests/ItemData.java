/*
 * Holds the values of one list item, set once in the constructor and read through getters. With no
 * setters, the values never change after construction.
 */
package com.selletec.flexicash.ViewModel.requests;

public class ItemData {
    private int id;
    private String title;
    private int count;
    private boolean active;
    private String description;
    private int sortOrder;
    private int rank;
    private String icon;

    /**
     * Arguments are stored as given, without checks, so title, description and icon can be null.
     * sortOrder is kept but has no getter.
     */
    public ItemData(int id, String title, int count, boolean active, String description,
                    int sortOrder, int rank, String icon) {
        this.id = id;
        this.title = title;
        this.count = count;
        this.active = active;
        this.description = description;
        this.sortOrder = sortOrder;
        this.rank = rank;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public String getDescription() {
        return description;
    }

    public int getRank() {
        return rank;
    }
}
