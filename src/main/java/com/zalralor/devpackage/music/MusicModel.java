package com.zalralor.devpackage.music;

import com.zalralor.framework.AbstractDataRowModel;

/**
 * PLACEHOLDER (issue 5, music): the music feed model, with the member BatchDownloadManager calls.
 */
public class MusicModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public String getHeader() {
		return null;
	}
}
