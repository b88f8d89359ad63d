package com.zalralor.devpackage.music;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * The music feed, and a track's detail, which has the same form: one row per track under "music"
 * (kGuid, kTitle, kArtist, kMusicUrl, its images) and the section's header image under "header".
 * Written for the batch download; the music screens (issue 5) may need more of it.
 */
public class MusicModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MusicModel.class.getName();

	private String header;

	public MusicModel(String url) throws Exception {
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRows.addAll(NSUtils.parseList(rootDict, "music", Collections.<String>emptyList()));
		header = NSUtils.parseString(rootDict, "header");
	}

	/** The header image url, or null. */
	public String getHeader() {
		return header;
	}
}
