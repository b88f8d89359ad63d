package com.zalralor.devpackage.locations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.BaseTextFragment;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The info tab of a book item: its extras (the item's K_EXTRAS rows, each a section with a
 * "title" such as "Description" or "Excerpt" and its "body") one under the other, each under its
 * header. The "Buy" section is no text (it is the screen's Buy button). Makes room for the mini
 * player as BaseTextFragment does.
 */
public class BookInfoListFragment extends BaseTextFragment {
    public static final String ITEM = "item";
    /** The key naming an extra's section. */
    public static final String SECTION = "title";
    public static final String BUY = "Buy";

    public static BookInfoListFragment newInstance(DataRow item) {
        Bundle args = new Bundle();
        args.putSerializable(ITEM, item);
        BookInfoListFragment fragment = new BookInfoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The field of the first extra whose section is the one named, or null when there is none. */
    public static String getValueForExtraSection(String section, String field, ArrayList<DataRow> extras) {
        if (extras == null) {
            return null;
        }
        for (DataRow extra : extras) {
            if (section.equals(extra.getValue(SECTION))) {
                return extra.getValue(field);
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        scroll.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        LinearLayout sections = new LinearLayout(getActivity());
        sections.setOrientation(LinearLayout.VERTICAL);
        sections.setPadding(0, 0, 0, Utils.pix(16));
        scroll.addView(sections);

        DataRow item = (DataRow) getArguments().getSerializable(ITEM);
        // Without an item the tab stays empty apart from its padding.
        List<DataRow> extras = item == null ? new ArrayList<DataRow>() : item.getChildren(R.string.K_EXTRAS);
        for (DataRow extra : extras) {
            String title = extra.getValue(SECTION);
            String body = extra.getValue("body");
            // A section with no body gets no header either, so no empty header is shown.
            if (BUY.equals(title) || Utils.isEmpty(body)) {
                continue;
            }
            sections.addView(new HeaderTextView(getActivity(), title));
            // Inflated against sections without attaching, so its layout params fit the
            // LinearLayout before addView.
            TextView text = (TextView) inflater.inflate(R.layout.book_info_section, sections, false);
            // The body comes as HTML and is shown as plain text.
            ViewBuilder.bodyText(text, Strings.convertToNonHtml(body));
            text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
            sections.addView(text);
        }
        return scroll;
    }
}
