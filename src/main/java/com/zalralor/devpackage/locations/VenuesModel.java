/*
 * Builds the venue list from raw property-list bytes: the root dictionary's "venues" entry goes to
 * the shared parseSimpleList, which is told to leave out address, city, state, zip and phone. The
 * int constants are string resource ids used as field keys.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class VenuesModel extends AbstractDataRowModel {
    public static final int ID = R.string.K_ID;
    public static final int NAME = R.string.K_NAME;
    public static final int LAT = R.string.K_GEOLAT;
    public static final int LON = R.string.K_GEOLONG;
    public static final int IMAGE = R.string.K_IMAGE;
    private static final long serialVersionUID = 1L;
    public static final String TAG = VenuesModel.class.getName();
    private List<String> omittedKeys = Arrays.asList("address", "city", "state", "zip", "phone");

    public VenuesModel(byte[] rawData) throws Exception {
        // The cast fails if the root is not a dictionary; parser and cast errors both reach the
        // caller through the throws clause.
        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(rawData);
        super.parseSimpleList(rootDict, "venues", omittedKeys);
    }

}
