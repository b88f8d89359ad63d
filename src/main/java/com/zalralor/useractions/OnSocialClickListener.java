/*
 * Handles a tap on a social login option. When an agreement subject is supplied, a tap goes ahead
 * only if its latest value is true; otherwise a privacy-policy toast appears and the dialog stays
 * open. The tapped row is looked up in the adapter: "twitter" starts Twitter login, and any other
 * key starts Facebook login through BaseSocialActivity.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.helpers.DialogOptionsListAdapter;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.TwitterHelper;

import rx.subjects.BehaviorSubject;

/**
 * Handles clicks on the social login options.
 */
public class OnSocialClickListener implements DialogInterface.OnClickListener {
	private Activity activity;
	private DialogOptionsListAdapter optionsListAdapter;
	/**
	 * Stays null when the three-argument constructor is used, which turns off the agreement check.
	 */
	private BehaviorSubject<Boolean> agreementSubject;

	/**
	 * Constructs a new instance based on the passed parameters.
	 *
	 * @param activity the activity context
	 * @param optionsListAdapter the adapter holding the login options
	 */
	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int social_title) {
        this.activity = activity;
        this.optionsListAdapter = optionsListAdapter;
	}

	public OnSocialClickListener(Activity activity, DialogOptionsListAdapter optionsListAdapter, int social_title, BehaviorSubject<Boolean> agreementSubject) {
        this.activity = activity;
        this.optionsListAdapter = optionsListAdapter;
		this.agreementSubject = agreementSubject;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(agreementSubject == null){
			process(dialog, which);
		}else{
			// A BehaviorSubject's getValue returns its most recently emitted value, so the check
			// uses the agreement state at the moment of the tap.
			if(agreementSubject.getValue()){
				process(dialog, which);
			}else{
				MoroToast.makeText(R.string.privacy_policy_required, Toast.LENGTH_SHORT);
			}
		}

	}

	private void process(DialogInterface dialog, int which){
		DialogOptionsListAdapter.OptionItem option = (DialogOptionsListAdapter.OptionItem) optionsListAdapter.getItem(which);
		// A null option key becomes "", which is not "twitter" and so takes the Facebook branch.
		String loginOption = (option.option == null ? "" : option.option.toLowerCase());

		// Any key other than "twitter" goes to Facebook, and that branch casts the activity, so
		// the activity must be a BaseSocialActivity there.
		if ("twitter".equals(loginOption)) {
			dialog.dismiss();
			TwitterHelper.loginTwitter(activity);
		} else {
			((BaseSocialActivity) activity).performFbLogin();
			dialog.dismiss();
		}
	}
}
