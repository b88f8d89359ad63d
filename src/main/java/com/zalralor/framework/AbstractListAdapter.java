/*
 * Base list adapter over DataRow items that callers replace wholesale with setItems or empty with
 * clearItems, each of which refreshes attached views. The constructor prepares the layout
 * inflater, the configuration manager and a circular drawable made from the placeholder resource,
 * kept for subclasses to use. Item clicks do nothing unless a subclass overrides onItemClick.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    protected LayoutInflater mInflater;
    protected Activity activity;
    protected List<DataRow> items = new ArrayList<>();
    protected Handler handler = new Handler();
    protected ConfigManager confMan;
    protected RoundedBitmapDrawable errorBitmapDrawable;

    public AbstractListAdapter(Activity activity) {
        this.activity = activity;
        confMan = ConfigManager.get();
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources res = activity.getResources();
        // The placeholder is decoded once per adapter and made circular, so subclasses can reuse
        // one drawable for every row instead of decoding it per view.
        Bitmap errorBitmap = BitmapFactory.decodeResource(res, Utils.getPlaceholderId());
        errorBitmapDrawable = RoundedBitmapDrawableFactory.create(res, errorBitmap);
        errorBitmapDrawable.setCircular(true);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<DataRow> data) {
        // The rows are copied into items, so later changes to data do not affect the adapter;
        // passing null throws.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow rows across setItems.
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    protected String getString(int id) {
        return activity == null ? "" : activity.getString(id);
    }
}
