/*
 * Uploads form fields and one file from a content Uri as a multipart/form-data POST and reduces
 * the outcome to a ReturnCode. upload() reads the whole file into memory first, then writes the
 * field parts, the file part and the closing boundary in that order. It counts as done only when a
 * 2xx reply's trimmed body begins with "true"; each failure is logged and mapped to a code, not
 * thrown.
 */
package com.zalralor.helpers;

import android.net.Uri;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts form fields and one file (a content Uri, e.g. a photo from the camera or the gallery) as
 * multipart/form-data. Blocking: call upload() off the main thread.
 */
public class MultipartPostRequest {
    public static final String TAG = MultipartPostRequest.class.getName();

    public enum ReturnCode {
        /** The server took the post ("true"). */
        uploadedSuccessfully,
        /** The file could not be read. */
        fileNotFound,
        /** No answer, an error status or a refusal. */
        uploadFailed
    }

    private final String url;
    private final List<NameValuePair> params;
    private final Uri file;
    private final String fileField;

    public MultipartPostRequest(String url, List<NameValuePair> params, Uri file, String fileField) {
        this.url = url;
        this.params = params;
        this.file = file;
        this.fileField = fileField;
    }

    public ReturnCode upload() {
        byte[] fileBytes;
        // The file is read before any connection is opened, so an unreadable Uri returns
        // fileNotFound without contacting the server.
        try (InputStream in = App.get().getContentResolver().openInputStream(file)) {
            if (in == null) {
                return ReturnCode.fileNotFound;
            }
            fileBytes = readAll(in);
        } catch (Exception e) {
            L.e(TAG, "cannot read " + file, e);
            return ReturnCode.fileNotFound;
        }
        String type = null;
        try {
            // The type is optional: a failure here only logs, and the file part falls back to
            // image/jpeg.
            type = App.get().getContentResolver().getType(file);
        } catch (Exception e) {
            L.w(TAG, "no type for " + file);
        }
        // A new boundary for each upload, "----" plus Strings.md5 of the current nanoTime.
        String boundary = "----" + Strings.md5(String.valueOf(System.nanoTime()), "");
        try {
            HttpURLConnection connection = (HttpURLConnection) HttpClient.get().makeUrlConnection(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = connection.getOutputStream()) {
                for (NameValuePair pair : params) {
                    // Each part is "--boundary", its header, a blank line, then the content; a
                    // null value is sent empty.
                    write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName() + "\"\r\n\r\n"
                            + (pair.getValue() == null ? "" : pair.getValue()) + "\r\n");
                }
                // The Uri's last path segment is the file name the server sees, "image" when there
                // is none.
                String name = file.getLastPathSegment() == null ? "image" : file.getLastPathSegment();
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + name
                        + "\"\r\nContent-Type: " + (type == null ? "image/jpeg" : type) + "\r\n\r\n");
                out.write(fileBytes);
                // The CRLF ends the file bytes; the boundary with a trailing "--" ends the body.
                write(out, "\r\n--" + boundary + "--\r\n");
            }
            int status = connection.getResponseCode();
            String answer = "";
            // A non-2xx status leaves answer empty, which maps to uploadFailed just like a reply
            // such as "false".
            if (status >= 200 && status < 300) {
                try (InputStream in = connection.getInputStream()) {
                    answer = new String(readAll(in), StandardCharsets.UTF_8).trim();
                }
            }
            connection.disconnect();
            return answer.startsWith("true") ? ReturnCode.uploadedSuccessfully : ReturnCode.uploadFailed;
        } catch (Exception e) {
            L.e(TAG, "POST " + url, e);
            return ReturnCode.uploadFailed;
        }
    }

    private static void write(OutputStream out, String text) throws java.io.IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
