package com.zalralor.devpackage;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalralor.helpers.Utils;

/**
 * The push campaign popup (a dialog-styled screen): the push's "title" (else the app's name) and
 * "message", closed with OK. Its notification (extra "id") is taken off the status bar.
 */
public class NotificationServicePopupActivity extends AppCompatActivity {
	public static final String TAG = NotificationServicePopupActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_popup);

		// An intent without extras gets an empty bundle, so the lookups below return null instead
		// of throwing.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		String title = extras.getString("title");
		setTitle(Utils.isEmpty(title) ? getString(R.string.app_name) : title);
		((TextView) findViewById(R.id.popup_message)).setText(extras.getString("message"));
		findViewById(R.id.popup_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Checked first because getInt returns 0 for a missing key, which would cancel
		// notification 0.
		if (extras.containsKey("id")) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(extras.getInt("id"));
		}
	}
}
