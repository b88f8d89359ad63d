/*
 * Section header built in code: a vertical layout that inflates a header layout holding a title
 * and a divider, styles both and adds it as its only child. The label comes from the constructor
 * argument or the XML text attribute, and falls back to the inflated title's own text. Headers
 * created for the user account or profile activities whose label equals one of three string
 * resources get an extra top margin on the divider.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.user.UserAccountActivity;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class HeaderTextView extends LinearLayout {
	public static final String TAG = HeaderTextView.class.getName();

	private TextView textView;
    private ImageView divider;
	private String label = "";
	
	/**
	 * Only the Activity constructor can set this, so headers inflated from XML never get the extra
	 * divider margin.
	 */
	private boolean userInfoScreen = false;

	public HeaderTextView(Activity ctx, String value) {
		super(ctx);
		if(ctx instanceof UserAccountActivity || ctx instanceof UserProfileActivity)
        	userInfoScreen = true;
		// A null or empty value keeps the empty-string default, so the equals checks in init run
		// on a non-null label.
		if(!Utils.isEmpty(value)) label = value;
		init();
	}
	
	public HeaderTextView(Context context, AttributeSet attset) {
		super(context, attset);
		TypedArray a = context.obtainStyledAttributes(attset, new int[] { android.R.attr.text });
		// May be null when the XML gives no text attribute.
		label = a.getString(0);
		a.recycle();
		init();
	}

	/**
	 * The label is stored even when empty, but the title only changes for a non-empty value, which
	 * is shown in upper case.
	 */
	public void setText(String value) {
		label = value;
		if(textView != null && !Utils.isEmpty(value)) {
			textView.setText(value.toUpperCase());
		}
	}
	
	private void init() {
        // AbsListView layout params let this view be placed directly into a list as a row.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP | Gravity.LEFT);

        LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.help_header, null);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        headerLayout.setPadding(0, 0, 0, Utils.pix(10));

        textView = (TextView) headerLayout.findViewById(R.id.title);
        // Falls back to the text already in the inflated title when no label was supplied.
        if(Utils.isEmpty(label) && textView.getText() != null) label = textView.getText().toString();
        divider = (ImageView) headerLayout.findViewById(R.id.divider);

        ViewBuilder.sectionDelimiter(divider);
        
        
        // Example: created by the profile activity with a label equal to the accounts string, the
        // divider's top margin becomes Utils.pix(16) and its other margins stay; from any other
        // activity the margins are untouched.
        if((label.equals(getResources().getString(R.string.my_stats))
        		|| label.equals(getResources().getString(R.string.accounts))
        		|| label.equals(getResources().getString(R.string.social))) 
        		&& userInfoScreen) {
        	ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        	mp.setMargins(mp.leftMargin, Utils.pix(16), mp.rightMargin, mp.bottomMargin);
        	divider.setLayoutParams(mp);
        }
        
        ViewBuilder.newsTitleText(textView, label);
        textView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        addView(headerLayout);
	}

    public void setDividerVisible(boolean visible){
        divider.setVisibility(visible? VISIBLE: GONE);
    }


    /**
     * Invalidates after every layout pass so the header redraws with its new bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        this.invalidate();
    }
}
