package com.zalralor.helpers;

import com.zalralor.models.DataRow;
import com.zalralor.plist.NSArray;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns property list dictionaries into DataRows.
 */
public class NSUtils {

    /**
     * One row with every plain value of the dictionary, less the omitted keys. A nested
     * dictionary becomes a child row under its key, an array of dictionaries one child row each.
     */
    public static DataRow parseDictComplete(NSDictionary dict, List<String> omit) {
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<String> childKeys = new ArrayList<>();
        List<DataRow> childRows = new ArrayList<>();
        for (String key : dict.keySet()) {
            // The same omit list is passed down, so it applies at every depth.
            if (omit != null && omit.contains(key)) {
                continue;
            }
            NSObject value = dict.objectForKey(key);
            if (value instanceof NSDictionary) {
                childKeys.add(key);
                childRows.add(parseDictComplete((NSDictionary) value, omit));
            } else if (value instanceof NSArray) {
                // Non-dictionary elements are dropped, so an array of plain values is not kept at
                // all. Each dictionary becomes its own child under the same key, so a key may
                // repeat.
                for (NSObject element : ((NSArray) value).getArray()) {
                    if (element instanceof NSDictionary) {
                        childKeys.add(key);
                        childRows.add(parseDictComplete((NSDictionary) element, omit));
                    }
                }
            } else {
                keys.add(key);
                // Plain values are kept as their toString text; keys and values stay
                // index-aligned.
                values.add(value == null ? null : value.toString());
            }
        }
        DataRow row = new DataRow(keys, values);
        // Children are added after the row is built, in the dictionary's key order.
        for (int i = 0; i < childKeys.size(); i++) {
            row.addChild(childKeys.get(i), childRows.get(i));
        }
        return row;
    }

    /** One row per dictionary of the array under the key; empty when there is none. */
    public static List<DataRow> parseList(NSDictionary dict, String key, List<String> omit) {
        List<DataRow> rows = new ArrayList<>();
        NSObject value = dict.objectForKey(key);
        if (value instanceof NSArray) {
            for (NSObject element : ((NSArray) value).getArray()) {
                if (element instanceof NSDictionary) {
                    rows.add(parseDictComplete((NSDictionary) element, omit));
                }
            }
        }
        return rows;
    }

    /** The text under the key, or null. */
    public static String parseString(NSDictionary dict, String key) {
        NSObject value = dict.objectForKey(key);
        return value == null ? null : value.toString();
    }

    /** The texts of the array under the key, or null when there is no array. */
    public static List<String> parseStringList(NSDictionary dict, String key) {
        NSObject value = dict.objectForKey(key);
        // A key holding a single value gives null, not a one-item list.
        if (!(value instanceof NSArray)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (NSObject element : ((NSArray) value).getArray()) {
            list.add(element.toString());
        }
        return list;
    }

    public static boolean hasChildDict(NSDictionary dict, String key) {
        return dict.objectForKey(key) instanceof NSDictionary;
    }

    /**
     * Clears every slot; a null array is ignored.
     */
    public static void nullArray(NSObject[] array) {
        if (array != null) {
            java.util.Arrays.fill(array, null);
        }
    }
}
