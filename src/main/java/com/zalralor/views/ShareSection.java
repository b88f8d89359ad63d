/*
 * Builds a share prompt with a header, a centered description and a themed button by inflating
 * share_app_section and adding it to this RelativeLayout. init wires the caller's click listener
 * to the button.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.ViewBuilder;

public class ShareSection extends RelativeLayout {

    public static final String TAG = ShareSection.class.getName();

    /**
     * These are resource ids, not text. title has no setter; the other two must be set before
     * init, which resolves all three.
     */
    private int title = R.string.share_app;
    private int description = R.string.share_app_desc;
    private int buttonText = R.string.share_app_button_text;

    public ShareSection(Context context) {
        super(context);
    }

    public ShareSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public void setButtonText(int buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Each call inflates and appends a fresh section, so one call per view shows a single prompt.
     */
    public void init(View.OnClickListener listener) {
        Context context = App.get();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's layout attributes are not applied and
        // addView gives it default parameters.
        RelativeLayout shareAppContent = (RelativeLayout)
                inflater.inflate(R.layout.share_app_section, null, false);

        ((HeaderTextView) shareAppContent.findViewById(R.id.share_app_header)).setText(context.getString(title));
        TextView description = (TextView) shareAppContent.findViewById(R.id.share_app_txt);

        // Gravity and color are set after ViewBuilder.bodyText so they win over whatever it
        // applied.
        ViewBuilder.bodyText(description, context.getString(this.description));
        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

        Button shareButton = (Button) shareAppContent.findViewById(R.id.share_app_button);
        ViewBuilder.buttonStyle(shareButton, true);
        shareButton.setText(context.getString(buttonText));
        shareButton.setOnClickListener(listener);
        addView(shareAppContent);

    }
}
