/*
 * Last startup step. It initialises LocationHelper, then plays the raw preroll video if it has any
 * bytes, or otherwise opens HomeActivity with the launching intent's extras. It finishes the
 * launching activity in both cases.
 */
package com.zalralor.devpackage.startup;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;

import java.io.InputStream;

class HomeActivityTask extends StartupTaskAbstract {
    static final String TAG = HomeActivityTask.class.getName();
    private FragmentActivity activity;
    
    
    HomeActivityTask(final FragmentActivity act, Handler messageHandler) {
        super(messageHandler);
        activity = act;
    }

    
    
    @Override
    public void execute() {
        L.i(TAG, "Starting home activity");
    	preHomeSetup();

    	// available() on the raw resource stream serves as the size check; if reading it throws,
    	// size stays 0 and the home screen opens directly.
    	InputStream input = activity.getResources().openRawResource(R.raw.preroll);
    	int size = 0;
    	try {
    		size = input.available();
    	} catch (Exception e) {
    		L.e(TAG, e.getMessage(), e);
    	} finally {
    		try {
    			input.close();
    		} catch (Exception ignored) {
    		}
    	}
		if(size > 0){
			// Builds an android.resource URI from the package name and the resource id.
			String fileName = "android.resource://" + activity.getPackageName() + "/" + R.raw.preroll;
			VideoViewActivity.launch(activity, Uri.parse(fileName));
		}else{
			Intent i = new Intent(App.get(), HomeActivity.class);
	        // The extras are forwarded only on this branch, so the video path does not pass them
	        // on.
	        if(activity.getIntent().getExtras()!=null){
	        	i.putExtras(activity.getIntent().getExtras());
	        }
	        activity.startActivity(i);
		}
    	
        // The launching activity finishes on both branches and leaves the back stack.
        activity.finish();
    }
    
    private void preHomeSetup(){
        LocationHelper.init();
    }



    
}
