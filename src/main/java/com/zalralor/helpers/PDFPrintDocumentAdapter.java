/*
 * Hands an existing PDF file to the Android print framework without changing its bytes. The
 * framework calls onLayout first, which reports one document under fileName with no page count. It
 * then calls onWrite, which copies the file at filePath into the destination descriptor. Both
 * callbacks answer only through the callback objects they receive.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.support.annotation.RequiresApi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapter for printing PDF
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class PDFPrintDocumentAdapter extends PrintDocumentAdapter {

    private Context context;
    private String fileName;
    private String filePath;

    public PDFPrintDocumentAdapter(Context context, String fileName, String filePath) {
        super();
        this.context = context;
        this.fileName = fileName;
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {

        // A layout the framework has already cancelled is reported as cancelled and returns before
        // any document info is built.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // No page count is set, so the framework learns the number of pages from the PDF it
        // receives.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(fileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

        // Passing true says the layout changed, so the framework asks for a fresh write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The streams are declared outside the try so the finally block can close whichever ones
        // were opened.
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(filePath);
            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] buf = new byte[1024];
            int bytesRead;

            // The file is copied in 1024-byte chunks until read returns -1; a 2500-byte file goes
            // through as 1024, 1024, then 452.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // The whole file is written whatever pages were requested, so all pages are reported.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (FileNotFoundException ee) {
            //Catch exception
            ee.printStackTrace();
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            //Catch exception
            e.printStackTrace();
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Errors while closing are only logged, because success or failure has already been
            // sent to the callback.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

}
