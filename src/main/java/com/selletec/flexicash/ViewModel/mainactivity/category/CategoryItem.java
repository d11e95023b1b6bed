/*
 * Immutable-reference record of a category: an id, a name and a list of item strings.
 */
package com.selletec.flexicash.ViewModel.mainactivity.category;

import java.util.ArrayList;

public class CategoryItem {
    private int id;
    private String name;
    private ArrayList<String> items;
    /**
     * Keeps the caller's list itself, so later changes to it show through getItems.
     */
    public CategoryItem(int id, String name, ArrayList<String> items){
        this.id=id;
        this.name=name;
        this.items=items;
    }
    public int getId(){return id;}
    public String getName(){ return name;}
    public ArrayList<String> getItems(){ return items;}
}
