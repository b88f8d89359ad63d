package com.zalralor.helpers;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

/**
 * Toasts on the app context, shown on the main thread from any thread. A toast given a tag
 * replaces the one still showing with the same tag instead of queueing behind it.
 */
public class MoroToast {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread through the handler, so it needs no lock. It keeps the last
     * toast per tag until that is replaced.
     */
    private static final SparseArray<Toast> tagged = new SparseArray<>();

    public static void makeText(int res, int duration) {
        // The text is resolved on the calling thread; only showing waits for the main thread.
        makeText(App.get().getString(res), duration, 0);
    }

    public static void makeText(int res, int duration, int tag) {
        makeText(App.get().getString(res), duration, tag);
    }

    public static void makeText(String text, int duration) {
        makeText(text, duration, 0);
    }

    public static void makeText(final String text, final int duration, final int tag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(App.get(), text, duration);
                // Tag 0 means untagged: such toasts queue normally and are never cancelled here.
                if (tag != 0) {
                    Toast previous = tagged.get(tag);
                    if (previous != null) {
                        previous.cancel();
                    }
                    tagged.put(tag, toast);
                }
                toast.show();
            }
        });
    }
}
