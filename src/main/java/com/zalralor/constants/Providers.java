package com.zalralor.constants;

public class Providers {
	/** Base of the privacy policy page when the config names none; the app id follows it. */
	public static final String MORO_PRIVACY_URL = "https://appserver.example/privacy";
}
