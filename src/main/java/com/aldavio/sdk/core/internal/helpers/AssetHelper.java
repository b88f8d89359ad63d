package com.aldavio.sdk.core.internal.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper class for asset reading helper functions.
 */
public class AssetHelper {

    /**
     * Copies one file from the android assets to another.
     * @param context Current application context.
     * @param file Full path to the file in the asset.
     * @param dstPath Full path to the destination file.
     */
    public static void copyAssetToPath(Context context, String file, String dstPath) {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            inStream = getAssetStream(context, file, AssetManager.ACCESS_STREAMING);
            outStream = new FileOutputStream(dstPath);

            // The 160 KB buffer cuts down on read calls for large assets when they are copied in
            // streaming mode.
            byte[] buffer = new byte[160 * 1024];
            int bytesRead;
            // The loop ends on a read of zero or less, so a stream that returns zero bytes without
            // reaching the end stops the copy early.
            while ((bytesRead = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, and the destination file may be left partly
            // written.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed even on failure; either may still be null if opening failed.
            IOHelper.close(inStream);
            IOHelper.close(outStream);
        }
    }

    /**
     * Returns the asset converted to a Bitmap.
     * @param context Current application context.
     * @param file Full path to the file in the asset.
     * @return Bitmap containing the asset.
     */
    public static Bitmap getAssetBitmap(Context context, String file) {
        byte[] rawBytes = getAssetBytes(context, file);

        // Decoding is delegated to the shared bitmap helper, which receives the whole asset in
        // memory.
        return BitmapHelper.decodeByteArray(rawBytes);
    }

    /**
     * Returns the asset as a byte array.
     * @param context Current application context.
     * @param file Full path to the file in the asset.
     * @return Byte array which contains the asset.
     */
    public static byte[] getAssetBytes(Context context, String file) {
        InputStream stream = null;
        ByteArrayOutputStream bytes = null;

        try {
            byte[] buffer = new byte[1024];
            // Buffer access suits small assets that are read completely into memory.
            stream = getAssetStream(context, file, AssetManager.ACCESS_BUFFER);

            int read;
            bytes = new ByteArrayOutputStream();
            while ((read = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }

            bytes.flush();
            // An empty asset gives an empty array, not null.
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOHelper.close(stream);
            IOHelper.close(bytes);
        }
    }

    /**
     * Returns the asset contents as a String.
     * @param context Current application context.
     * @param file Full path to the file in the asset.
     * @return String which contains the asset.
     */
    public static String getAssetAsString(Context context, String file) {
        InputStream stream = null;

        try {
            stream = getAssetStream(context, file, AssetManager.ACCESS_BUFFER);
            return DataHelper.getTextFromStream(stream);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOHelper.close(stream);
        }
    }

    /**
     * Returns an input stream to an asset resource.
     * @param context Current application context.
     * @param file Full path to the file in the asset.
     * @param accessMode Access mode for the asset.
     * @return Input stream which contains the asset.
     */
    public static InputStream getAssetStream(Context context, String file, int accessMode) {
        try {
            return context.getAssets().open(file, accessMode);
        } catch (Exception e) {
            // A missing asset surfaces as an unchecked exception from every method of this class,
            // never as null.
            throw new RuntimeException(e);
        }
    }
}
