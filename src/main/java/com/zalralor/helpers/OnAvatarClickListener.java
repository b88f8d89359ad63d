package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.devpackage.user.UserProfileActivity;

/**
 * A tap on a user's avatar: opens that user's profile (UserProfileActivity, extras deviceId and
 * nickname). A user without a device id has no profile to open.
 */
public class OnAvatarClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String deviceId;
    private final String nickname;

    public OnAvatarClickListener(Activity activity, String deviceId, String nickname) {
        this.activity = activity;
        this.deviceId = deviceId;
        this.nickname = nickname;
    }

    @Override
    public void onClick(View v) {
        // Utils.isEmpty also treats a blank, all-space id as missing, so no profile opens for it.
        if (Utils.isEmpty(deviceId)) {
            return;
        }
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("deviceId", deviceId);
        // The nickname goes along even when null or empty; only the device id decides whether the
        // profile opens.
        intent.putExtra("nickname", nickname);
        activity.startActivity(intent);
    }
}
