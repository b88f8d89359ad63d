package com.aldavio.sdk.core.internal;

import android.app.Activity;

import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.db.DatabaseHelper;
import com.aldavio.sdk.core.internal.helpers.AssetHelper;
import com.aldavio.sdk.core.internal.helpers.ZipHelper;
import com.aldavio.sdk.core.objects.SignalEvent;
import com.zalralor.AppTest;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Signal360 SDK's committed parts, on the SDK stand-in. */
public class SignalSdkPartsTest extends AppTest {

	/** The SDK's database opens on the SDK's activity, one file per SDK version, and keeps its records. */
	@Test
	public void databaseKeepsRecordsAndTracksItsHolders() throws Exception {
		// A real, set-up activity, because the SDK is initialized with it and the database path
		// comes from it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Signal.get().initialize(activity, activity, "signal-key");

		DatabaseHelper helper = DatabaseHelper.get();
		helper.getEventDao().create(new SignalEvent());
		assertEquals(1, helper.getEventDao().queryForAll().size());
		// The file is named after the package, e.g. package a.b gives a.b.sonic.db.4.0.
		assertTrue(activity.getDatabasePath(activity.getPackageName() + ".sonic.db.4.0").exists());

		// A thread that never got the helper must get IllegalStateException when it releases it.
		Thread other = new Thread(() -> {
			try {
				DatabaseHelper.release();
				fail("released by a thread that did not hold it");
			} catch (IllegalStateException expected) {
				// only the holders release
			}
		});
		other.start();
		// Joined before this thread releases, so the other attempt happens while this thread still
		// holds the helper.
		other.join();
		DatabaseHelper.release();
		// Released and closed, so the next get() has to make a new helper instead of returning the
		// closed one.
		helper.close();
		DatabaseHelper next = DatabaseHelper.get();
		assertTrue(next != helper);
		DatabaseHelper.release();
		next.close();
	}

	/** Assets are read whole, as text or copied to a file; a missing one is an error. */
	@Test
	public void assetsAreReadAndCopied() throws Exception {
		// Read straight from the source tree, so the test has to run from the module folder.
		byte[] font = Files.readAllBytes(Paths.get("src/main/assets/fonts/iconfont.ttf"));
		assertArrayEquals(font, AssetHelper.getAssetBytes(App.get(), "fonts/iconfont.ttf"));
		// The expected text is the bytes decoded as UTF-8, so the helper must decode them the same
		// way.
		assertEquals(new String(font, "UTF-8"), AssetHelper.getAssetAsString(App.get(), "fonts/iconfont.ttf"));

		File copy = new File(App.get().getFilesDir(), "iconfont.ttf");
		AssetHelper.copyAssetToPath(App.get(), "fonts/iconfont.ttf", copy.getPath());
		assertArrayEquals(font, Files.readAllBytes(copy.toPath()));
		try {
			AssetHelper.getAssetBytes(App.get(), "fonts/missing.ttf");
			fail("missing asset");
		} catch (RuntimeException expected) {
			// reported as an unchecked error
		}
	}

	/**
	 * A zip is extracted with or without its folders; files already there are kept when replacing
	 * is off, and still count; an entry leaving the folder fails it.
	 */
	@Test
	public void zipIsExtractedSafely() throws Exception {
		File dir = App.get().getFilesDir();
		File zip = zip(new File(dir, "content.zip"), "audio/a.wav", "b.txt");
		File tree = new File(dir, "tree");
		// Third argument keeps folders, fourth replaces existing files; the result counts entries,
		// both of them here.
		assertEquals(2, ZipHelper.extractZipFile(zip, tree, true, true, null));
		assertTrue(new File(tree, "audio/a.wav").isFile());

		File flat = new File(dir, "flat");
		// The four-argument form returns a success flag instead of a count.
		assertTrue(ZipHelper.extractZipFile(zip, flat, false, true));
		assertTrue(new File(flat, "a.wav").isFile());
		// With replacing off, the files already there are kept and still counted, so 2 again.
		assertEquals(2, ZipHelper.extractZipFile(zip, flat, false, false, null));

		File evil = zip(new File(dir, "evil.zip"), "../outside.txt");
		// "../outside.txt" would land in dir beside the target folder; it is refused, counts
		// nothing and creates no file.
		assertEquals(0, ZipHelper.extractZipFile(evil, new File(dir, "evil"), true, true, null));
		assertTrue(!new File(dir, "outside.txt").exists());
	}

	/** Extracting a zip leaves no file descriptor of it open. */
	@Test
	public void extractionLeavesTheZipClosed() throws Exception {
		File zip = zip(new File(App.get().getFilesDir(), "closed.zip"), "a.txt");
		assertEquals(1, ZipHelper.extractZipFile(zip, new File(App.get().getFilesDir(), "closed"), true, true, null));
		// On Linux /proc/self/fd lists the process's open descriptors as links; none may resolve
		// to the zip.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertTrue(!zip.getCanonicalPath().equals(fd.getCanonicalPath()));
		}
	}

	/**
	 * Each entry's content is its own name in UTF-8, so no extracted file is empty.
	 */
	private static File zip(File file, String... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		assertNotNull(file);
		return file;
	}
}
