/*
 * Downloads the property list at the given URL and parses it into three results. The "features"
 * list becomes the inherited data rows, the "categories" list becomes a separate list, and an
 * optional "feature" dictionary becomes a single row. Bookkeeping keys are dropped from every row.
 * All work happens in the constructor, and the getters only return what it built.
 */
package com.zalralor.devpackage.features;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeaturesModel extends AbstractDataRowModel {

	private static final long serialVersionUID = 1L;
	
	public static final String TAG = FeaturesModel.class.getName();
	
	/**
	 * These are string resource ids, not key text, so they must be resolved through resources
	 * before they can be compared with a row's keys.
	 */
	public static final int NAME = R.string.K_NAME;
	public static final int TITLE = R.string.K_TITLE;
	public static final int IMGURL = R.string.K_IMGURL;
	public static final int IMG_HEIGHT = R.string.K_IMG_HEIGHT;
	public static final int URL = R.string.K_SIMPLE_URL;
	
	private List<DataRow> categories = new ArrayList<DataRow>();
	private DataRow feature;
	
	/**
	 * These keys are removed from every parsed row, including the single feature row.
	 */
	private final List<String> omittedKeys = Arrays.asList(new String[] { "id", "entitiy_id", "category_id", 
		"section_id", "parent_id", "content_guid", "children", "sequence", "created", "bg_image", "row_image", "featured_image" } );
	
	/**
	 * Default Constructor
	 * @param url
	 * @throws Exception
	 */
	public FeaturesModel(String url) throws Exception {
		
		// The cast assumes the root of the property list is a dictionary; any other root type
		// throws out of the constructor.
		NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
		
		dataRows.addAll(NSUtils.parseList(rootDict, "features", omittedKeys));
		categories.addAll(NSUtils.parseList(rootDict, "categories", omittedKeys));
		
		// When the "feature" key is absent or not a dictionary, feature stays null and getItem
		// returns null.
		if (NSUtils.hasChildDict(rootDict, "feature"))
			feature = NSUtils.parseDictComplete((NSDictionary)rootDict.objectForKey("feature"), omittedKeys);
		
		// fall back to the categories when there are no features
		if (dataRows.size() == 0 && categories.size() > 0) {
			// The fallback adds the same DataRow references, so dataRows and categories then share
			// their row objects.
			dataRows.addAll(categories);
		}
		
	}

	public List<DataRow> getCategories() {
		return categories;
	}

	public DataRow getItem() {
		return feature;
	}
	
}
