/*
 * Base fragment that, on attach, captures the application context, the configuration manager, and
 * the category id and title passed as arguments. If the category is missing it defaults to "0". It
 * implements every OnDataReadyListener callback as a no-op, so subclasses override only the ones
 * they need. It also offers a hideProgress runnable that hides the progress view if one has been
 * set.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

public class AbstractFragment extends Fragment implements OnDataReadyListener {
    protected Context context;
    protected View view;
    protected String title;
    protected RelativeLayout progress;
    protected String categoryId;
    protected Handler handler = new Handler();
    protected boolean initialized;
    protected String serviceUrl;
    protected String detailController;
    protected Bundle extras;
    protected PreferenceManager prefMan = PreferenceManager.get();
    protected String commentType = "";
    protected ConfigManager confMan;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(false);

        context = App.get();
        confMan = ConfigManager.get();

        extras = getArguments();
        if (extras != null) {
            categoryId = extras.getString("mCategoryId");
            title = extras.getString("title");
        }
        // Runs after the argument read, so a missing bundle and a missing key both fall back to
        // "0".
        if (categoryId == null)
            categoryId = "0";
    }

    protected String getShareType() {
        return "";
    }

    /**
     * progress stays null unless a subclass assigns it, and then the null check makes this a
     * no-op.
     */
    protected StateCheckRunnable hideProgress = new StateCheckRunnable() {
        @Override
        public void execute() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDataReady(Object data) {

    }

    @Override
    public void onDataReady(Object data, String message) {

    }

    @Override
    public void onDataReady(Object data, String message, Object extra) {

    }

    @Override
    public void onDataError(Exception e) {

    }

    @Override
    public void onDataError(Exception e, String message) {

    }

    @Override
    public void onDataError(Exception e, String message, Object extra) {

    }



}
