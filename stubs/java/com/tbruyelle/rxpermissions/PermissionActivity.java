package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.os.Bundle;

/**
 * Part of the RxPermissions stand-in: an invisible activity that shows the system permission
 * dialog and passes the answer (granted, and whether to show a rationale) to RxPermissions.
 */
public class PermissionActivity extends Activity {
	static final String EXTRA_PERMISSIONS = "permissions";
	private static final int REQUEST_CODE = 42;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean[] rationale = new boolean[permissions.length];
		for (int i = 0; i < permissions.length; i++) {
			rationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
		}
		RxPermissions.getInstance(this).onRequestPermissionsResult(permissions, grantResults, rationale);
		finish();
	}
}
