package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for thecheeselibrary's ActivityResultBus (not served by Maven
 * Central): an activity posts its results here and the started StatedFragments receive them.
 * postQueue delivers on the main thread after the current message, to the subscribers then
 * registered.
 */
public class ActivityResultBus {

	/** Receives the events posted on the bus. */
	public interface Subscriber {
		void onEvent(Object event);
	}

	private static ActivityResultBus instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Subscriber> subscribers = new ArrayList<>();

	public static synchronized ActivityResultBus getInstance() {
		if (instance == null) {
			instance = new ActivityResultBus();
		}
		return instance;
	}

	public synchronized void register(Subscriber subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
		}
	}

	public synchronized void unregister(Subscriber subscriber) {
		subscribers.remove(subscriber);
	}

	/** Delivers the event at once to the registered subscribers. */
	public void post(Object event) {
		List<Subscriber> current;
		synchronized (this) {
			current = new ArrayList<>(subscribers);
		}
		for (Subscriber subscriber : current) {
			subscriber.onEvent(event);
		}
	}

	/** Delivers the event on the main thread, once the current work there is done. */
	public void postQueue(final Object event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				post(event);
			}
		});
	}
}
