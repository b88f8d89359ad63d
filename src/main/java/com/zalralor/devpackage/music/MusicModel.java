package com.zalralor.devpackage.music;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * A music feed: the music section's tracks (music path), the tracks to play at launch (autoplay
 * path) or one track's detail (music detail path). One row per track under "tracks" (kGuid,
 * kTitle, kArtist, kMusicUrl, kImgurl, kDescription; kType "stream" marks a live MPEG stream
 * instead of a track file) and the section's header image url under "kHeader".
 */
public class MusicModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = MusicModel.class.getName();
	public static final String TYPE_STREAM = "stream";

	private String header;

	public MusicModel(String url) throws Exception {
		// The constructor blocks on the network, so it must not run on the main thread. A failed
		// download, a parse failure or a root that is not a dictionary throws.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		dataRows.addAll(NSUtils.parseList(rootDict, "tracks", Collections.<String>emptyList()));
		// kHeader is read from the root, not from the tracks.
		header = NSUtils.parseString(rootDict, "kHeader");
	}

	/** The header image url, or null. */
	public String getHeader() {
		return header;
	}
}
