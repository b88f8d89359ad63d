package com.zalralor.devpackage.mailinglist;

import android.app.Activity;
import android.widget.LinearLayout;

import com.zalralor.models.DataRow;

import java.util.List;

/**
 * PLACEHOLDER (issue 6, mailing list): the sign-up form helper with the members
 * MailingListActivity calls; it builds no form and submits nothing.
 */
public class MailingListHelper {

	public void init(Activity activity, DataRow mailingList, LinearLayout content) {
	}

	public int validateInput() {
		return 0;
	}

	public String submit() {
		return null;
	}

	public static class MailingListResponse {
		public List<Result> errors;
	}

	public static class Result {
		public String code;
	}
}
