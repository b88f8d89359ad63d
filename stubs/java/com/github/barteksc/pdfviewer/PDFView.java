package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for AndroidPdfViewer's PDFView (a PDF renderer on pdfium, not served by Maven Central):
 * a plain view that draws nothing. It keeps the file it is given, counts its pages from the
 * document's page objects and remembers the page it was asked to show.
 */
public class PDFView extends View {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

	private File file;
	private int pageCount;
	private int currentPage;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public int getPageCount() {
		return pageCount;
	}

	public void jumpTo(int page) {
		currentPage = Math.max(0, Math.min(page, pageCount - 1));
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** The file shown, or null before a load. */
	public File getFile() {
		return file;
	}

	private void show(File file) {
		this.file = file;
		currentPage = 0;
		pageCount = 0;
		// The file is read and its pages counted on the caller's thread; AndroidPdfViewer loads in
		// the background.
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			Matcher m = PAGE.matcher(new String(bytes, 0, read, StandardCharsets.ISO_8859_1));
			while (m.find()) {
				pageCount++;
			}
		} catch (IOException e) {
			pageCount = 0;
		}
		invalidate();
	}

	/** The load options of one document. */
	public class Configurator {
		private final File file;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator spacing(int spacing) {
			return this;
		}

		public void load() {
			show(file);
		}
	}
}
