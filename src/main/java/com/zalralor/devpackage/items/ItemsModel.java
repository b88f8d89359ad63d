/*
 * Downloads a binary plist from the given URL inside the constructor and parses it there, so
 * network or parse failures surface as the constructor's exception. Each dictionary under "items"
 * becomes a DataRow without the omitted keys. The extras arrays of all items are gathered into one
 * flat list.
 */
package com.zalralor.devpackage.items;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ItemsModel extends AbstractDataRowModel {

	public static final int	    TITLE           = R.string.K_TITLE;
	public static final int	    SUBTEXT         = R.string.K_SUBTEXT;
	public static final int	    DESCRIPTION     = R.string.K_DESCRIPTION;
	public static final int	    DESCRIPTION_NO_HTML     = R.string.DESCRIPTION_NO_HTML;
	public static final int	    IMG             = R.string.K_IMG;
	public static final int	    ID              = R.string.K_ID;
	public static final int	    GUID            = R.string.K_GUID;
	public static final int	    EXTRAS          = R.string.K_EXTRAS;

	private static final long	    serialVersionUID	= 1L;

	/**
	 * These keys are dropped from each item row; extras are parsed with an empty list, so they
	 * keep every key.
	 */
	private List<String>	    omittedKeys	    = Arrays.asList("entity_id", "type_id", "created", "modified", "sortorder", "thumbnail_img", "width", "height", "url", "likes");

	public static final String TAG = "com.zalralor.devpackage.items.ItemsModel";
	private List<DataRow>	    extras;

	public ItemsModel(String url) throws Exception {

		NSDictionary top = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));

		NSArray items_l = (NSArray) top.objectForKey("items");

		NSObject[] items_l_arr  = items_l.getArray();

		// Extras from all items are appended in order into this single list, so with several items
		// getExtras mixes their sections.
		extras = new ArrayList<DataRow>();

		for (NSObject obj : items_l_arr) {
			NSDictionary item_dict = (NSDictionary) obj;

			DataRow row = NSUtils.parseDictComplete(item_dict, omittedKeys);
			dataRows.add(row);
			
			NSObject extrasNSO = item_dict.objectForKey(Keys.get(EXTRAS));
			if (extrasNSO != null && extrasNSO instanceof NSArray) {				
				NSObject[] extras_l_arr = ((NSArray) extrasNSO).getArray();
				for (NSObject extra : extras_l_arr) {
					extras.add(NSUtils.parseDictComplete((NSDictionary)extra, Collections.EMPTY_LIST));
				}
				// Releases the raw extras array once its entries are copied into DataRows.
				NSUtils.nullArray(extras_l_arr);
			}

			// Recycles the item dictionary once the row and extras have been extracted.
			item_dict.recycle();
		}

	}

	public List<DataRow> getExtras() {
		return extras;
	}
}
