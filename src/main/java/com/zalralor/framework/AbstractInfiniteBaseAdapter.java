/*
 * Makes a list of rows appear endless. With two or more items it reports Integer.MAX_VALUE
 * positions and maps each position past the real items back into range using an offset fixed on
 * first use. Subclasses only build the view for a real index.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 A base adapter that can be used to make sliding ImageView carousels.
 
 */
public abstract class AbstractInfiniteBaseAdapter extends BaseAdapter {

    protected String urlKey = "";
    protected List<DataRow> items = new ArrayList<>();
    /**
     * True until generateHelpValue has computed the offset; once false, helpVal never changes.
     */
    private Boolean isFirstSet = true;
    private int helpVal = 0;

    
    protected Activity mActivity;


    public AbstractInfiniteBaseAdapter(Activity activity) {
        this.mActivity = activity;
    }
    
    public int getHelpVal() {
    	return helpVal;
    }

    @Override
    public int getCount() {
        // Zero or one item is reported as-is, so a single image does not repeat.
        return items.size() <= 1 ? items.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        if (position < items.size())
            return position;

        generateHelpValue(position);
        position = (position + helpVal) % items.size();

        return position;
    }

    @Override
    public long getItemId(int position) {
        if (position < items.size()) {
            return position;
        }

        generateHelpValue(position);
        position = (position + helpVal) % items.size();

        return position;
    }

    @Override
    public View getView(int position, View arg1, ViewGroup arg2) {
        if (position < items.size()) {
            return makeImageView(position);
        }
        generateHelpValue(position);
        position = (position + helpVal) % items.size();

        return makeImageView(position);
    }
    
    protected abstract View makeImageView(int index);

    public void setImageUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public void setItems(List<DataRow> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * On its first call, increments helpVal until helpVal + position is a multiple of the item
     * count, so that position maps to index 0. For example, with 3 items and position 4, helpVal
     * reaches 2 because 6 % 3 == 0. Later calls leave it unchanged.
     */
    private void generateHelpValue(int position) {
        if (isFirstSet) {
            while (true) {
                helpVal++;
                int k;
                if (helpVal + position >= items.size()) {
                    k = (helpVal + position) % items.size();
                    isFirstSet = false;
                } else {
                    k = 0;
                }
                if (k == 0) {
                    break;
                }
            }
        }
    }
}
