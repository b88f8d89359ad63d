package com.zalralor.devpackage.news;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a part of a text in the given typeface (e.g. the icon font's glyphs), keeping the style
 * (bold, italic) set on that part.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface typeface;

	public CustomTypefaceSpan(Typeface typeface) {
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Measuring applies the same changes as drawing, so measured widths match what is drawn.
		apply(paint);
	}

	private void apply(Paint paint) {
		Typeface old = paint.getTypeface();
		int oldStyle = old == null ? 0 : old.getStyle();
		// Style bits the text had but the new typeface lacks are faked. BOLD is 1 and ITALIC 2.
		// Bold italic text (3) in a regular typeface (0) fakes both. In a bold typeface (1) it
		// fakes only italic.
		int fake = oldStyle & ~typeface.getStyle();
		if ((fake & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}
		if ((fake & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}
		paint.setTypeface(typeface);
	}
}
