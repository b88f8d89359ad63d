/*
 * Keeps one Java-serialized object per named file under the app's files directory. The name
 * overloads resolve to a File and call the synchronized File overloads, so reads and writes on the
 * shared instance never overlap. Any error is logged and ends as a skipped write or a null read.
 */
package com.zalralor.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialized objects in the app's private files.
 */
public class FileSystemAccessor {
    private static final String TAG = FileSystemAccessor.class.getName();
    private static FileSystemAccessor instance;

    /**
     * Created lazily on first use; the synchronized method keeps two threads from each building an
     * instance.
     */
    public static synchronized FileSystemAccessor get() {
        if (instance == null) {
            instance = new FileSystemAccessor();
        }
        return instance;
    }

    private File file(String name) {
        return new File(App.get().getFilesDir(), name);
    }

    public void putObjectToFile(String name, Object object) {
        putObjectToFile(file(name), object);
    }

    /** The stored object, or null when there is none or it cannot be read. */
    public Object getReadFileToObject(String name) {
        return getReadFileToObject(file(name));
    }

    public synchronized void putObjectToFile(File file, Object object) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        } catch (Exception e) {
            L.e(TAG, "could not write " + file, e);
        }
    }

    public synchronized Object getReadFileToObject(File file) {
        // A missing file is the normal "nothing stored" case, so it returns null without logging.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            L.e(TAG, "could not read " + file, e);
            return null;
        }
    }
}
