package com.zalralor.exceptions;

/**
 * Thrown when the app cannot set up its configuration.
 */
public class AppInitException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds.
	 */
	private static final long serialVersionUID = 1L;

	public AppInitException(String message) {
		super(message);
	}
}
