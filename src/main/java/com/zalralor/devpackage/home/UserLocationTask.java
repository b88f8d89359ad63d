package com.zalralor.devpackage.home;

/**
 * PLACEHOLDER (issue 6, home services): the home task for the user's location; does nothing.
 */
public class UserLocationTask extends HomeTaskAbstract {
	public static final String TAG = UserLocationTask.class.getName();

	public UserLocationTask(HomeActivity activity) {
		super(activity);
	}

	@Override
	public void execute() {
	}
}
