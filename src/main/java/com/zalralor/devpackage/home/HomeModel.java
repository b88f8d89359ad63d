package com.zalralor.devpackage.home;

import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Collections;

/**
 * The home pictures feed: one row per picture under "photos" (kId, kPlatform "all" or "iphoneX",
 * kOneX the image url) and, when the server has one, the action modal under "modal".
 */
public class HomeModel extends AbstractDataRowModel {
    private static final long serialVersionUID = 1L;
    public static final String TAG = HomeModel.class.getName();

    private DataRow modalDataRow;

    /**
     * Fetches and parses on the calling thread. It throws when the download fails or the root is
     * not a dictionary.
     */
    public HomeModel(String url) throws Exception {
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
        dataRows.addAll(NSUtils.parseList(rootDict, "photos", Collections.<String>emptyList()));
        // Without a "modal" dictionary the modal stays null.
        if (NSUtils.hasChildDict(rootDict, "modal")) {
            modalDataRow = NSUtils.parseDictComplete((NSDictionary) rootDict.objectForKey("modal"), null);
        }
        // A feed without pictures is still a good answer: the home screen then shows its
        // background only.
        forceIsDataReady = true;
    }

    /** The action modal, or null. */
    public DataRow getModalDataRow() {
        return modalDataRow;
    }
}
