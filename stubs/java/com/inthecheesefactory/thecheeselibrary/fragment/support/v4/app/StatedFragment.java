package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.support.v4.app.Fragment;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;

/**
 * Small working replacement for thecheeselibrary's StatedFragment (not served by Maven Central):
 * a support Fragment that, while started, receives the activity results its host posts on the
 * ActivityResultBus through onActivityResult, as a nested or pager fragment otherwise would not.
 */
public class StatedFragment extends Fragment {

	private final ActivityResultBus.Subscriber resultSubscriber = new ActivityResultBus.Subscriber() {
		@Override
		public void onEvent(Object event) {
			if (event instanceof ActivityResultEvent) {
				ActivityResultEvent result = (ActivityResultEvent) event;
				onActivityResult(result.getRequestCode(), result.getResultCode(), result.getData());
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		ActivityResultBus.getInstance().register(resultSubscriber);
	}

	@Override
	public void onStop() {
		ActivityResultBus.getInstance().unregister(resultSubscriber);
		super.onStop();
	}
}
