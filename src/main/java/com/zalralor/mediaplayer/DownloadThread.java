/*
 * Downloads one music URL from a DataRow into the app cache on a background thread, so playback
 * can start before the file is complete. The constructor prepares the connection and the target
 * file path, named after the row's GUID. run copies the stream in 1 KB chunks. Once 160000 bytes
 * are written, it posts the callback to the handler one time, after a one-second delay. The
 * volatile done flag is set by done() from any thread, and also when run ends normally or fails.
 * Callers poll isDone and read the growing file through getPath or getFd.
 */
package com.zalralor.mediaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Process;

import com.zalralor.app_754.R;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

public class DownloadThread extends Thread {
    public static final String TAG = DownloadThread.class.getName();
    /**
     * This subdirectory is appended to the app's cache directory.
     */
    public static final String SAVE_DIR = "/livestream";
    /**
     * With full 1024-byte reads, the 157th read brings currPos to 160768, the first value at or
     * above 160000, and that read triggers the callback.
     */
    public static final int BUFFER_BEFORE_PLAY = 160000;
    /**
     * It is volatile because done() may be called from another thread while run is reading it in
     * its loop.
     */
    private volatile boolean done = false;
    private boolean notified = false;

    private DataRow item;
    private File dir;
    private File file;

    private URLConnection connection;
    private long currPos;
    private String fileName;

    private Handler handler;
    private Runnable callback;
    private Context context;

    public DownloadThread(Context context, Handler handler, DataRow item, Runnable callback) {
        super(Strings.build(TAG, "->", "constructor"));
        this.callback = callback;
        this.context = context;
        this.item = item;
        this.handler = handler;
        // Only the connection object is created here; the network connection opens when run calls
        // getInputStream.
        connection = HttpClient.get().makeUrlConnection(item.getValue(R.string.K_MUSIC_URL));
        buildFileName();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try (FileOutputStream fileWriter = new FileOutputStream(file);
             InputStream inputStream = connection.getInputStream()) {

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // The stop flag is checked after each read returns, so a done() call takes effect
                // once the current read completes, and that chunk is not written.
                if (done) {
                    break;
                }
                fileWriter.write(buffer, 0, bytesRead);
                currPos += bytesRead;

                if (currPos >= BUFFER_BEFORE_PLAY && !notified) {
                    // postDelayed runs the callback on the handler's thread one second later; the
                    // notified flag keeps it to a single post per download.
                    handler.postDelayed(callback, 1000L);
                    notified = true;
                }
            }

        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        // This runs after both normal completion and an exception, so isDone reports true whenever
        // writing has stopped.
        done();
    }

    public void buildFileName() {
        // The same GUID always maps to the same file, and the FileOutputStream in run overwrites
        // it on each download.
        fileName = this.item.getValue(R.string.K_GUID) + ".mp3";
        dir = new File(context.getCacheDir() + SAVE_DIR);
        dir.mkdirs();
        file = new File(dir.getAbsolutePath(), fileName);
    }

    public void done() {
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * Returns null if the file can't be opened. The stream is left open so the descriptor stays
     * valid for the caller.
     */
    public FileDescriptor getFd() {
        FileDescriptor fd = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            fd = fis.getFD();
        } catch (Exception e) {
            L.e(TAG, "", e);
        }
        return fd;
    }
}
