package com.aldavio.sdk.core.internal.helpers;

import com.aldavio.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Wrapper class for zip related file operations.
 */
public class ZipHelper {
	private final static String TAG = "ZipHelper";

	public interface UnzipProgressListener {
		void unzipFileEntryComplete(int unzippedFileCount, int totalZipEntries);
		void unzipFileEntryCount(int zipFileEntryCount);
	}

	/**
	 * Unzips a zip file to a destination folder
	 * @param zipFile Zip file to unzip.
	 * @param destDir Destination folder.
	 * @param unpackDirectories Unpack all zip file entries.  If no, store all files in the root folder.
	 * @param replaceExisting If a file exists, replace it in the filesystem.
	 * @return True if the files were unzipped successfully, false otherwise.
	 */
	public static boolean extractZipFile(File zipFile, File destDir, boolean unpackDirectories, boolean replaceExisting) {
		// A return of true needs at least one counted entry, so an empty archive reports false.
		return extractZipFile(zipFile, destDir, unpackDirectories, replaceExisting, null) > 0;
	}

	/**
	 * Unzips a zip file to a destination folder
	 * @param zipFile Zip file to unzip.
	 * @param destDir Destination folder.
	 * @param keepDirectoryStructure Unpack all zip file entries.  If no, store all files in the root folder.
	 * @param replaceExisting If a file exists, replace it in the filesystem.
	 * @param listener Callback for unzip progress, may be null.
	 * @return Count of extracted files, zero if failed
	 */
	public static int extractZipFile(File zipFile, File destDir, boolean keepDirectoryStructure, boolean replaceExisting, UnzipProgressListener listener) {

		// A missing archive or a destination folder that cannot be created gives zero before
		// anything is opened.
		if (!zipFile.exists() || !(destDir.exists() || destDir.mkdirs())) {
			return 0;
		}

		ZipInputStream zipFileInputStream = null;
		FileInputStream inputStream = null;
		FileOutputStream fileOut = null;

		int size, totalZippedFiles = 0;
		int unzippedFileCount = 0;

		try {
			// The central directory count includes directory entries, which the loop also counts,
			// so both totals stay comparable.
			ZipFile centralDirectory = new ZipFile(zipFile);
			totalZippedFiles = centralDirectory.size();
			centralDirectory.close();
			Log.v(TAG, "Unzipping " + zipFile.getAbsolutePath() + " with " + totalZippedFiles);

			if (listener != null) {
				listener.unzipFileEntryCount(totalZippedFiles);
			}

			inputStream = new FileInputStream(zipFile);
			zipFileInputStream = new ZipInputStream(inputStream);

			byte[] buffer = new byte[20 * 1024];
			ZipEntry zipEntry;
			String destCanonicalPath = destDir.getCanonicalPath();

			while ((zipEntry = zipFileInputStream.getNextEntry()) != null) {
				String zipFileName = zipEntry.getName();

				if (!keepDirectoryStructure && !zipEntry.isDirectory()) {
					// Flattening keeps only the last path segment, so same-named files in
					// different folders overwrite or skip each other.
					if (zipFileName.indexOf("/") >= 0) {
						zipFileName = zipFileName.substring(zipFileName.lastIndexOf("/") + 1);
					}
				}

				File targetFile = new File(destDir.getAbsolutePath() + "/" + zipFileName);

				// Reject entries that would resolve outside the destination folder.
				String targetCanonicalPath = targetFile.getCanonicalPath();
				// The separator suffix keeps a sibling such as "dest2" from passing as inside
				// "dest".
				if (!targetCanonicalPath.equals(destCanonicalPath)
						&& !targetCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
					// The exception is caught below and makes the whole extraction return zero,
					// though files written so far stay on disk.
					throw new IOException("Zip entry outside of destination folder: " + zipFileName);
				}

				// Since ordering of directories are not guaranteed, create the parent directories if required.
				if (keepDirectoryStructure && !targetFile.getParentFile().exists()) {
					targetFile.getParentFile().mkdirs();
				}

				// Directory entries are still counted when structure is flattened, even though
				// nothing is created for them.
				if (zipEntry.isDirectory() && keepDirectoryStructure) {
					targetFile.mkdirs();
				} else if (!zipEntry.isDirectory()) {
					// Existing files that may not be replaced are skipped; they count as done, so
					// the totals still match.
					if (targetFile.exists() && !replaceExisting) {
						unzippedFileCount++;
						continue;
					}

					if (targetFile.exists()) {
						targetFile.delete();
					}

					targetFile.createNewFile();
					fileOut = new FileOutputStream(targetFile);

					try {
						while ((size = zipFileInputStream.read(buffer, 0, buffer.length)) > 0) {
							fileOut.write(buffer, 0, size);
						}
						fileOut.flush();
					}
					finally {
						// Each output file is closed per entry; the outer finally covers failures
						// between open and this block.
						IOHelper.close(fileOut);
					}

					Log.v(TAG, "zip entry name = " + zipFileName + ", target file = " + targetFile.getAbsolutePath());
				}

				unzippedFileCount++;

				if (listener != null) {
					listener.unzipFileEntryComplete(unzippedFileCount, totalZippedFiles);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error extracting zip file: " + zipFile.getAbsolutePath(), e);
			// Any error resets the count, so a partial extraction is reported as zero.
			unzippedFileCount = 0;
		} finally {
			IOHelper.close(zipFileInputStream);
			IOHelper.close(inputStream);
			IOHelper.close(fileOut);
		}

		// A stream that yields fewer entries than the central directory lists is treated as
		// corrupt. Example: 10 listed and 9 read gives zero.
		if (unzippedFileCount != totalZippedFiles) {
			Log.d(TAG, String.format("Corrupt file, unzip count (%d) does not equal unzipped count (%d)", totalZippedFiles, unzippedFileCount));
			return 0;
		}
		return totalZippedFiles;
	}
}
