package com.zalralor.helpers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a choice dialog (share to, log in with, photo source): each row an optional icon
 * and its text; the option key tells the click handlers which one was picked.
 */
public class DialogOptionsListAdapter extends BaseAdapter {
    private final Activity activity;
    private List<OptionItem> items = new ArrayList<>();

    public DialogOptionsListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** One option: its key (e.g. "twitter"), its text and its icon (a drawable id, or null). */
    public class OptionItem {
        /**
         * An inner, non-static class, so it needs an adapter to create it: adapter.new
         * OptionItem(...).
         */
        public String option;
        public String text;
        public Integer icon;

        public OptionItem(String option, String text, Integer icon) {
            this.option = option;
            this.text = text;
            this.icon = icon;
        }
    }

    public void setItems(List<OptionItem> items) {
        // Null clears the list. The given list is kept as is, so later changes to it show only
        // after notifyDataSetChanged.
        this.items = items == null ? new ArrayList<OptionItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views. Icon, visibility and text are reset below, so
        // nothing carries over from the previous row.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_option_item, parent, false);
        }
        OptionItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.option_icon);
        // Both null and 0 mean no icon, since 0 is never a valid resource id.
        if (item.icon == null || item.icon == 0) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(item.icon);
        }
        TextView text = (TextView) convertView.findViewById(R.id.option_text);
        text.setText(item.text);
        // The text colour is read from the theme on each bind.
        text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        return convertView;
    }
}
