package com.zalralor.helpers;

import android.net.Uri;

import com.zalralor.dataaccess.DataAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;

/**
 * Downloads files into the app's cache: images for offline use (where DataAccess.isOnDisk finds
 * them) and the PDF documents the web screens show and print (one file per url, under the
 * document's own name).
 */
public class DownloadManager {
	public static final String TAG = DownloadManager.class.getName();

	@Inject
	public DownloadManager() {
	}

	/** Fetches the image into the disk cache now (call it off the main thread); throws when it cannot. */
	public void loadImage(String url) throws Exception {
		save(url, DataAccess.cacheFile(url));
	}

	/** Fetches the document afresh; the observable gives its file. */
	public Observable<File> loadPdfFile(final String url) {
		return Observable.fromCallable(() -> save(url, pdfFile(url)));
	}

	/** The document's file, fetched only when it is not on disk yet. */
	public Observable<File> getPdfFile(final String url) {
		return Observable.fromCallable(() -> {
			File file = pdfFile(url);
			return file.exists() ? file : save(url, file);
		});
	}

	public void deletePdfFile(String url) {
		File file = pdfFile(url);
		if (file.exists() && !file.delete()) {
			L.w(TAG, "could not delete " + file);
		}
	}

	private static File pdfFile(String url) {
		File dir = new File(new File(App.get().getCacheDir(), "pdf"), Strings.md5(url, ""));
		String name = Uri.parse(url).getLastPathSegment();
		return new File(dir, Utils.isEmpty(name) ? "document.pdf" : name);
	}

	/** Writes to a temporary file first, so a failed download leaves nothing behind. */
	private static File save(String url, File file) throws IOException {
		byte[] body = HttpClient.get().getBinary(url);
		if (body == null) {
			throw new IOException("could not download " + url);
		}
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(body);
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("could not store " + url);
		}
		return file;
	}
}
