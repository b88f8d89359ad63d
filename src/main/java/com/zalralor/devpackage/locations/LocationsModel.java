/*
 * Downloads a binary property list from a path and exposes its location entries as DataRow
 * objects. The int constants are string resource IDs that callers pass to DataRow.getValue to read
 * each field. The constructor does the network fetch and parsing, so it blocks and lets any
 * failure propagate to its caller.
 */
package com.zalralor.devpackage.locations;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.Arrays;
import java.util.List;

public class LocationsModel extends AbstractDataRowModel{

    public static final int ADDRESS = R.string.K_ADDRESS;
    public static final int CATEGORY_ID = R.string.K_CATEGORY_ID;
    public static final int CITY = R.string.K_CITY;
    public static final int COUNTRY = R.string.K_COUNTRY;
    public static final int DESCRIPTION = R.string.K_DESCRIPTION;
    public static final int ICON_IMGURL = R.string.K_ICON_IMGURL;
    public static final int ID = R.string.K_ID;
    public static final int IMGURL = R.string.K_IMGURL;
    public static final int LAT = R.string.K_LAT;
    public static final int LOCATIONS = R.string.K_LOCATIONS;
    public static final int LON = R.string.K_LON;
    public static final int NAME = R.string.K_NAME;
    public static final int OPENTABLE = R.string.K_OPENTABLE;
    public static final int PHONE = R.string.K_PHONE;
    public static final int PIN_COLOR = R.string.K_PIN_COLOR;
    public static final int POSTAL_CODE = R.string.K_POSTAL_CODE;
    public static final int STATE = R.string.K_STATE;
    public static final int STORE_HOURS = R.string.K_STORE_HOURS;
    public static final int URL = R.string.K_MUSIC_URL;

	private static final long serialVersionUID = 1L;
    /**
     * Keys passed to parseSimpleList to be left out of the rows.
     */
    private List<String> omittedKeys = Arrays.asList("entity_id", "created");
	public   static final String TAG = LocationsModel.class.getName();

    /**
     * The parsed root is cast to NSDictionary, so a plist whose root is not a dictionary throws
     * ClassCastException.
     */
    public LocationsModel(String path) throws Exception {
        HttpClient client = HttpClient.get();
        byte bytes[] = client.getBinary(path);
        NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(bytes);
        parseSimpleList(rootDict, "locations", omittedKeys);
    }

    @Override
    public List<DataRow> getData(){
        return dataRows;
    }

    public  void clearData() {
        if(dataRows != null) {
            dataRows.clear();
        }
    }


}
