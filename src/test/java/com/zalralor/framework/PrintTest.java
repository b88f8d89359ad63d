/*
 * Robolectric tests check that WebActivity's print button hands a job to PrintManager, and that
 * PDFPrintDocumentAdapter copies a downloaded PDF or reports failure when the file is absent.
 * RecordingPrintManager replaces PrintManager.print for the whole class and keeps the last job
 * name and adapter in static fields, which config() clears before every test. The PDF test then
 * calls the captured adapter itself, onLayout and then onWrite, in the order the print framework
 * uses, and compares the written bytes with the file on disk.
 */
package com.zalralor.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.helpers.PDFPrintDocumentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = PrintTest.RecordingPrintManager.class)
public class PrintTest extends AppTest {

	/** Keeps the print jobs the app hands to the system's print manager. */
	@Implements(PrintManager.class)
	public static class RecordingPrintManager {
		/**
		 * Static, so the tests can read what was recorded without reaching the shadow instance;
		 * only the last print call is kept.
		 */
		static String jobName;
		static PrintDocumentAdapter adapter;

		@Implementation
		protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
			jobName = printJobName;
			adapter = documentAdapter;
			// No test uses the returned job, so no PrintJob is built.
			return null;
		}
	}

	@Before
	public void config() {
		loadConfig();
		// Without this reset, the waitFor on the adapter in the PDF test could pass at once on an
		// adapter left by an earlier test.
		RecordingPrintManager.jobName = null;
		RecordingPrintManager.adapter = null;
	}

	/**
	 * setup() runs the activity through create, start and resume, so the page load has begun when
	 * this returns.
	 */
	private static WebActivity open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("url", url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/** A page is printed from the web view at once (the print button is live). */
	@Test
	public void pageIsPrinted() {
		WebActivity activity = open("http://appserver.example/pages/about.html");
		View print = activity.findViewById(R.id.print_button);
		assertTrue(print.isClickable());
		print.performClick();
		// The expected name is the app_name string followed by " Web Document".
		assertEquals(activity.getString(R.string.app_name) + " Web Document", RecordingPrintManager.jobName);
	}

	/** A downloaded PDF is printed byte for byte through PDFPrintDocumentAdapter. */
	@Test
	public void pdfIsPrintedFromTheDownload() throws Exception {
		WebActivity activity = open("http://appserver.example/pages/guide.pdf");
		waitFor(() -> activity.pdfView.getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.print_button).performClick();
		// The adapter can arrive after the click returns, so the test polls for it instead of
		// reading it at once.
		waitFor(() -> RecordingPrintManager.adapter != null);
		assertTrue(RecordingPrintManager.adapter instanceof PDFPrintDocumentAdapter);
		// Only the end of the name is checked: it must end in the downloaded file's name.
		assertTrue(RecordingPrintManager.jobName.endsWith("guide.pdf"));

		// One-slot array, because the anonymous callback can capture only effectively final
		// locals; the array stays final while its slot is written.
		final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
		// Null old and new attributes are passed; the test reads only the content type the
		// callback reports.
		RecordingPrintManager.adapter.onLayout(null, null, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
				info[0] = documentInfo;
			}
		}, new Bundle());
		// If onLayoutFinished had not run before onLayout returned, info[0] would still be null
		// and this line would throw.
		assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info[0].getContentType());

		File out = File.createTempFile("printed", ".pdf");
		final boolean[] written = {false};
		// All pages are requested, and the output is a fresh temporary file opened read-write.
		RecordingPrintManager.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
				ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(),
				new PrintDocumentAdapter.WriteResultCallback() {
					@Override
					public void onWriteFinished(PageRange[] pages) {
						written[0] = true;
					}
				});
		// The flag shows that onWriteFinished ran before onWrite returned.
		assertTrue(written[0]);
		// The printed file must equal the bytes of stubs/data/pages/guide.pdf exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/pages/guide.pdf").toPath()), Files.readAllBytes(out.toPath()));
	}

	/** A PDF that is gone by the time it is printed fails the print job instead of leaving it waiting. */
	@Test
	public void missingPdfFailsThePrint() throws Exception {
		// Nothing in this test creates this file, so the adapter is given a path with no file
		// behind it.
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf");
		final boolean[] failed = {false};
		// The adapter is built directly from a name and a path, with no activity involved.
		new PDFPrintDocumentAdapter(RuntimeEnvironment.getApplication(), gone.getName(), gone.getPath()).onWrite(
				new PageRange[]{PageRange.ALL_PAGES},
				ParcelFileDescriptor.open(File.createTempFile("printed", ".pdf"), ParcelFileDescriptor.MODE_READ_WRITE),
				new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
					// Only onWriteFailed is overridden, so a successful write would leave failed
					// false and fail the assertion.
					@Override
					public void onWriteFailed(CharSequence error) {
						failed[0] = true;
					}
				});
		assertTrue(failed[0]);
	}
}
