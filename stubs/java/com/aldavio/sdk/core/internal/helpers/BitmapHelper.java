package com.aldavio.sdk.core.internal.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Signal360 SDK's bitmap helper (not available).
 */
public class BitmapHelper {

	/** The decoded image, or null when the bytes are not one. */
	public static Bitmap decodeByteArray(byte[] bytes) {
		return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
