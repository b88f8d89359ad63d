package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Stand-in for the RxPermissions library (not served by Maven Central): a small working
 * replacement with only the members the app calls.
 */
public class RxPermissions {
	private static RxPermissions instance;
	private final Context context;
	/** The pending answers, by permission. */
	private final Map<String, PublishSubject<Boolean>> pending = new HashMap<>();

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
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Emits once: true when every permission is granted. The ones not granted yet are asked for
	 * through ShadowActivity, and the answer comes when the user has replied.
	 */
	public Observable<Boolean> request(final String... permissions) {
		return Observable.defer(() -> {
			java.util.List<String> missing = new java.util.ArrayList<>();
			java.util.List<Observable<Boolean>> answers = new java.util.ArrayList<>();
			synchronized (pending) {
				for (String permission : permissions) {
					if (isGranted(permission)) {
						continue;
					}
					PublishSubject<Boolean> answer = pending.get(permission);
					if (answer == null) {
						answer = PublishSubject.create();
						pending.put(permission, answer);
						missing.add(permission);
					}
					answers.add(answer);
				}
			}
			if (answers.isEmpty()) {
				return Observable.just(true);
			}
			if (!missing.isEmpty()) {
				Intent intent = new Intent(context, ShadowActivity.class);
				intent.putExtra("permissions", missing.toArray(new String[0]));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return Observable.concat(Observable.from(answers)).toList().map(granted -> !granted.contains(false));
		});
	}

	/** The user's reply, from ShadowActivity. */
	void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length; i++) {
			PublishSubject<Boolean> answer;
			synchronized (pending) {
				answer = pending.remove(permissions[i]);
			}
			if (answer != null) {
				answer.onNext(grantResults[i] == PackageManager.PERMISSION_GRANTED);
				answer.onCompleted();
			}
		}
	}
}
