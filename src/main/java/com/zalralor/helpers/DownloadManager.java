package com.zalralor.helpers;

import com.zalralor.dataaccess.DataAccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;

/**
 * Downloads files the screens show from disk: PDFs into the cache's pdf folder (kept while they
 * are shown) and images into the feeds' disk cache, where DataAccess.isOnDisk finds them.
 */
public class DownloadManager {

    @Inject
    public DownloadManager() {
    }

    /** Downloads the PDF (again, when it is stored already) and emits its file. */
    public Observable<File> loadPdfFile(final String url) {
        return Observable.fromCallable(() -> download(url, pdfFile(url)));
    }

    /** The stored PDF, downloaded first when it is not on disk. */
    public Observable<File> getPdfFile(final String url) {
        return Observable.fromCallable(() -> {
            File file = pdfFile(url);
            return file.isFile() ? file : download(url, file);
        });
    }

    /**
     * A file that cannot be deleted is only logged, and the caller is not told.
     */
    public void deletePdfFile(String url) {
        File file = pdfFile(url);
        if (file.exists() && !file.delete()) {
            L.w(DownloadManager.class.getName(), "could not delete " + file);
        }
    }

    /** Downloads the image into the disk cache now; throws when it cannot be had. */
    public void loadImage(String url) throws IOException {
        download(url, DataAccess.cacheFile(url));
    }

    /**
     * The file name is an md5 of the whole url, then "_", then the last path segment without its
     * query. For example ".../docs/a.pdf?x=1" becomes "<md5>_a.pdf". The md5 prefix keeps two urls
     * ending in the same name apart, and an empty segment falls back to "document.pdf".
     */
    private static File pdfFile(String url) {
        File dir = new File(App.get().getCacheDir(), "pdf");
        dir.mkdirs();
        String name = url.substring(url.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return new File(dir, Strings.md5(url, "") + "_" + (name.isEmpty() ? "document.pdf" : name));
    }

    /**
     * The whole body is held in memory and then replaces any file already at that path. A failed
     * GET throws, and nothing is written.
     */
    private static File download(String url, File file) throws IOException {
        byte[] bytes = HttpClient.get().getBinary(url);
        if (bytes == null) {
            throw new IOException("could not download " + url);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
