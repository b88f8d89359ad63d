package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.view.View;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.Utils;
import com.zalralor.useractions.OnMessageClickListener;

/**
 * Another user's profile (profile path, UserProfileModel): avatar and nickname, and a line to
 * send that user a private message (a new thread). Extras "deviceId" (the user) and "nickname"
 * (shown until the profile is in).
 */
public class UserProfileActivity extends BaseUserActivity {
	public static final String TAG = UserProfileActivity.class.getName();
	/** DataAccess section of the profile feed. */
	public static final String SECTION = "UserProfile";

	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A profile has no message list.
		findViewById(android.R.id.list).setVisibility(View.GONE);
		// With no extras deviceId is null, and that null still goes to the profile url and the
		// message listener.
		deviceId = extras == null ? null : extras.getString("deviceId");
		String nickname = extras == null ? null : extras.getString("nickname");
		if (!Utils.isEmpty(nickname)) {
			setToolbarTitle(nickname);
		}

		addSection(R.string.social);
		// Parent "0" makes the message start a new thread.
		addOption(R.string.send_message, new OnMessageClickListener(this, deviceId, "0", null));

		progress.setVisibility(View.VISIBLE);
		// The three-argument request answers through the one-argument onDataReady and onDataError
		// below.
		DataAccess.newInstance().getFreshData(confMan.getUserProfileUrl(deviceId), SECTION, this);
	}

	@Override
	protected void onDestroy() {
		profileReady.setEnabled(false);
		super.onDestroy();
	}

	@Override
	public void onDataReady(Object data) {
		profileReady.setData(data);
		handler.post(profileReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private final DataReadyRunnable profileReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			showUser(((UserProfileModel) data).getFirst());
		}
	};
}
