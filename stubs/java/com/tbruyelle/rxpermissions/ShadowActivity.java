package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Part of the RxPermissions stand-in: the invisible screen that asks the system for the
 * permissions and hands the user's reply back to RxPermissions.
 */
public class ShadowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra("permissions"), 42);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		RxPermissions.getInstance(this).onRequestPermissionsResult(permissions, grantResults);
		finish();
	}
}
