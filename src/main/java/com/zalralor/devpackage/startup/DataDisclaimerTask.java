/*
 * Startup step that asks the user to accept a disclaimer when the use_disclaimer string resource
 * is true and no acceptance is stored under hasAcceptedDisclaimer. It reports the outcome to
 * Main's startup handler: message 3 when no dialog is needed or the user accepts, and message 2
 * when the user rejects.
 */
package com.zalralor.devpackage.startup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

class DataDisclaimerTask extends StartupTaskAbstract {
    static final String TAG = DataDisclaimerTask.class.getName();
    private FragmentActivity activity;
    private PreferenceManager prefMan = PreferenceManager.get();
    
    
    DataDisclaimerTask(final FragmentActivity act, Handler messageHandler) {
        super(messageHandler);
        activity = act;
    }

    
    
    @Override
    public void execute() {
        // The single & evaluates both sides, but the result is the same as &&: the dialog appears
        // only when the resource is true and the stored flag is false; otherwise message 3 is sent
        // at once.
        if ( Utils.isTrue(App.get().getString(R.string.use_disclaimer)) 
        		& !prefMan.getBoolean("hasAcceptedDisclaimer")){
        	final DialogFragment df = new DisclaimerDialog();
			df.show(activity.getSupportFragmentManager(), "disclaimer");
        	// No message is sent on this path; a button in the dialog sends it later.
        	return;
        }else{
            L.i(TAG,"No disclaimer used");
        	Message.obtain(Main.getStartupHandler(), 3).sendToTarget();
        }        
    }
    
  
    //######################  INNER CLASS  ################################

    public static class DisclaimerDialog extends DialogFragment {
    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    		return new AlertDialog.Builder(getActivity())
    				.setIcon(R.drawable.icon)
    				.setMessage(R.string.application_disclaimer_text)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				L.i(TAG,"User accepted dislcaimer");
    				// The flag is stored before the message goes out, so later starts skip the
    				// dialog.
    				PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
    				Message.obtain(Main.getStartupHandler(), 3).sendToTarget();
    			}
    		})
    		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				L.w(TAG,"User rejected dislcaimer. Aborting.");
    				// Storing false means the dialog appears again on the next start; the dialog
    				// is dismissed before message 2 is sent.
    				PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", false);
    				dismiss();
    				Message.obtain(Main.getStartupHandler(), 2).sendToTarget();
    			}
    		})
    		.create();
    	}
    }
}
