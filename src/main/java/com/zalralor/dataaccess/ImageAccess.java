package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.ThreadFactory;

import java.io.FileOutputStream;

/**
 * Downloads images into the same disk cache as the feeds.
 */
public class ImageAccess {
	private static ImageAccess instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized ImageAccess get() {
		if (instance == null) {
			instance = new ImageAccess();
		}
		return instance;
	}

	public static boolean exists(String url) {
		return DataAccess.isOnDisk(url);
	}

	/**
	 * Downloads the image in the background (again, when overwrite is set, even if it is stored)
	 * and then runs onDone on the main thread, whether or not the download worked.
	 */
	public void put(final String url, final boolean overwrite, final Runnable onDone) {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				// Without overwrite, a file already in the cache is kept and no request is made.
				// onDone still runs in either case.
				if (overwrite || !exists(url)) {
					byte[] bytes = HttpClient.get().getBinary(url);
					// Null bytes write nothing, so a cached copy is never replaced by an empty
					// file.
					if (bytes != null) {
						try (FileOutputStream out = new FileOutputStream(DataAccess.cacheFile(url))) {
							out.write(bytes);
						} catch (Exception e) {
							L.e(ImageAccess.class.getName(), "could not store " + url, e);
						}
					}
				}
				if (onDone != null) {
					// Posted to the main looper so onDone may touch views.
					handler.post(onDone);
				}
			}
		}, "ImageAccess").start();
	}
}
