package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Stand-in for the RxPermissions library (not served by Maven Central): a small working
 * replacement with only the members the app calls. A permission not yet granted is asked for
 * through the invisible PermissionActivity, which hands the answer back here.
 */
public class RxPermissions {
	private static RxPermissions instance;
	private final Context context;
	/** Permissions being asked for, each with the subject that gets its answer. */
	private final Map<String, PublishSubject<Permission>> pending = new HashMap<>();

	private RxPermissions(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RxPermissions getInstance(Context context) {
		if (instance == null) {
			instance = new RxPermissions(context);
		}
		return instance;
	}

	public boolean isGranted(String permission) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** One answer per permission, in the order asked; granted ones answer at once. */
	public Observable<Permission> requestEach(String... permissions) {
		List<Observable<Permission>> answers = new ArrayList<>();
		ArrayList<String> toAsk = new ArrayList<>();
		synchronized (pending) {
			for (String permission : permissions) {
				if (isGranted(permission)) {
					answers.add(Observable.just(new Permission(permission, true, false)));
					continue;
				}
				PublishSubject<Permission> subject = pending.get(permission);
				if (subject == null) {
					subject = PublishSubject.create();
					pending.put(permission, subject);
					toAsk.add(permission);
				}
				answers.add(subject);
			}
		}
		if (!toAsk.isEmpty()) {
			Intent intent = new Intent(context, PermissionActivity.class);
			intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, toAsk.toArray(new String[toAsk.size()]));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return Observable.concat(Observable.from(answers));
	}

	/** True when every permission was granted. */
	public Observable<Boolean> request(String... permissions) {
		return requestEach(permissions).toList().map(list -> {
			for (Permission permission : list) {
				if (!permission.granted) {
					return false;
				}
			}
			return true;
		});
	}

	/** The answer of the system dialog, from PermissionActivity. */
	void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean[] rationale) {
		for (int i = 0; i < permissions.length; i++) {
			PublishSubject<Permission> subject;
			synchronized (pending) {
				subject = pending.remove(permissions[i]);
			}
			if (subject != null) {
				boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
				subject.onNext(new Permission(permissions[i], granted, rationale[i]));
				subject.onCompleted();
			}
		}
	}
}
