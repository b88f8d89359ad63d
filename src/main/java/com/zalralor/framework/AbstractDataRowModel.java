/*
 * Base for models that hold an ordered list of DataRow records parsed from property-list
 * dictionaries. Subclasses fill dataRows, for example through parseSimpleList, and callers read it
 * directly, grouped by a column, or searched for a column value. Equality and hashing follow the
 * list contents, and subclasses can set forceIsDataReady so isDataReadyForced reports true.
 */
package com.zalralor.framework;

import com.zalralor.helpers.L;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbstractDataRowModel implements Serializable {

    public static final String TAG_ABSTRACT_DATA_ROW_MODEL = AbstractDataRowModel.class.getName();

    public static final long serialVersionUID = 1L;

    /**
     * Rows keep insertion order; getData returns this same list, so changes a caller makes to it
     * change the model.
     */
    protected final List<DataRow> dataRows = new ArrayList<>();

    protected boolean forceIsDataReady;

    public AbstractDataRowModel() {
    }

    public List<DataRow> getData() {
        return dataRows;
    }

    public DataRow getFirst() {
        // Throws IndexOutOfBoundsException when no rows are loaded.
        return dataRows.get(0);
    }

    public int getCount() {
        return dataRows.size();
    }

    /**
     * Appends one row per dictionary in the array stored under objKey, keeping only the columns
     * named in listKeys; existing rows are kept, and a non-array value or a non-dictionary element
     * fails its cast.
     */
    protected void parseSimpleList(NSDictionary nsDictStats, String objKey, List<String> listKeys) throws Exception {
        NSArray nsList = (NSArray) nsDictStats.objectForKey(objKey);
        NSObject[] nsListArr = nsList.getArray();
        DataRow row;
        for (NSObject element : nsListArr) {
            NSDictionary nsDict = (NSDictionary) element;
            row = NSUtils.parseDictComplete(nsDict, listKeys);
            dataRows.add(row);
        }

        NSUtils.nullArray(nsListArr);
    }

    /**
     * Groups rows by the string in column groupByColIdx, keeping first-seen group order and row
     * order within each group; for example, values A, B, A give {A: [r1, r3], B: [r2]}.
     */
    public LinkedHashMap<String, List<DataRow>> buildGroupedData(int groupByColIdx) {
        LinkedHashMap<String, List<DataRow>> result = new LinkedHashMap<>();

        for (DataRow row : dataRows) {
            String groupStr = row.getValue(groupByColIdx);
            List<DataRow> dataList = result.get(groupStr);
            if (dataList == null) {
                dataList = new ArrayList<>();
                result.put(groupStr, dataList);
            }
            dataList.add(row);
        }

        return result;
    }

    /**
     * Returns the position of the first row whose column equals match, or null if no row does;
     * every row checked must hold a non-null value in that column.
     */
    public Integer getItemIndex(int indexCol, String match) {
        Integer idx = 0;
        for (DataRow dr : dataRows) {
            if (dr.getValue(indexCol).equals(match))
                return idx;

            idx++;
        }

        return null;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof AbstractDataRowModel) {
            AbstractDataRowModel that = (AbstractDataRowModel) other;
            // Compare lengths
            if (this.dataRows.size() != that.dataRows.size())
                L.d(TAG_ABSTRACT_DATA_ROW_MODEL, "DataModel comparison: lengths not same");
            // The result rests only on list equality, which compares rows pairwise; the length
            // check above only logs.
            result = (this.dataRows.equals(that.dataRows));
            L.d(TAG_ABSTRACT_DATA_ROW_MODEL, Strings.build("DataModel comparison: .equals() is ", String.valueOf(result)));
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (dataRows != null) ? dataRows.hashCode() : 0;
    }

    public boolean isDataReadyForced() {
        return forceIsDataReady;
    }
}
