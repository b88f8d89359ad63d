package com.tbruyelle.rxpermissions;

/**
 * Stand-in for RxPermissions' answer for one permission: its name, whether it was granted, and
 * whether the app should explain why it needs it before asking again.
 */
public class Permission {
	public final String name;
	public final boolean granted;
	public final boolean shouldShowRequestPermissionRationale;

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}
}
