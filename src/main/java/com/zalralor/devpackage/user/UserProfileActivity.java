package com.zalralor.devpackage.user;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (compile only) for a user's profile screen (area I, no owner yet): opened by
 * OnAvatarClickListener with the extras "deviceId" and "nickname".
 */
public class UserProfileActivity extends BaseActivity {
}
