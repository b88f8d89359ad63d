/*
 * Holds one record as parallel key and value arrays, where a key's position gives its value, plus
 * optional named lists of nested rows. Lookups take a string key or an integer resource id
 * resolved through Keys.get, and both scan the keys for an index. Getters trim the value and fall
 * back to "" or -1 on any failure, while setters log the failure and leave the row unchanged.
 * addValue grows both arrays by one entry.
 */
package com.zalralor.models;

import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/** Creates a data type consisting of key/value pairs.
 *
 */
public class DataRow implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = DataRow.class.getName();
	
	/**
	 * Public and matched by index; the constructors size each array separately.
	 */
	public String[] keys;
	public String[] values;
	/**
	 * Created lazily by addChild; null means the row has no children.
	 */
	private Map<String, List<DataRow>> children;
	private String compareKey = "";

	/**
	 * Both arrays start full of nulls, which getIndex skips and getValue turns into "".
	 */
	public DataRow(int size) {
		keys = new String[size];
		values = new String[size];
	}

	/**
	 * Copies each list in iteration order, so position i of keys pairs with position i of values.
	 */
	public DataRow(List<String> keys, List<String> values) {
		this.keys = new String[keys.size()];
		this.values = new String[values.size()];
		int i = 0, j = 0;
		for (String key : keys) {
			this.keys[  i ] = key;
			i++;
		}
		for (String value : values) {
			this.values[  j ] = value;
			j++;
		}
	}

	/**
	 * Appends under key, creating the map and list on demand, so several rows can share one key.
	 */
	public void addChild(String key, DataRow row) {
		if (children == null)
			children = new HashMap<String, List<DataRow>>();

		List<DataRow> rows = children.get(key);
		if (rows == null) {
			rows = new ArrayList<DataRow>();
			children.put(key, rows);
		}
		rows.add(row);
	}
	
	/**
	 * Returns only the first row added under key, or null when there is none.
	 */
	public DataRow getChild(String key) {
		if (children != null) {
			List<DataRow> rows = children.get(key);
			if (rows != null)
				return rows.get(0);
		}
		return null;
	}
	
	public DataRow getChild(int key_res) {
		return getChild(Keys.get(key_res));
	}
	
	/**
	 * A list in children is never empty, because addChild adds a row right after creating it.
	 */
	public boolean hasChild(String key) {
		return children != null && children.get(key) != null;
	}
	
	public boolean hasChild(int key_res) {
		return hasChild(Keys.get(key_res));
	}
	
	public List<DataRow> getChildren(int key) {
		if (children != null) {
			List<DataRow> kids = children.get(Keys.get(key));
			if (kids != null)
				return kids;
		}
		return Collections.emptyList();
	}
	
	public List<DataRow> getChildren(String key) {
		if (children != null) {
			List<DataRow> kids = children.get(key);
			if (kids != null)
				return kids;
		}
		return Collections.emptyList();
	}	
	
	/**
	 * Counts distinct child keys, not rows: two rows under one key give 1.
	 */
	public int getChildCount() {
		if (children == null)
			return 0;
		return children.size();
	}
	
	/**
	 * Any failure, such as an unknown key yielding index -1 or a null value, is swallowed and
	 * yields "".
	 */
	public String getValue(String key) {
		try {
			return values[getIndex(key)].trim();
		} catch (Exception e) {}
		return "";
	}
	
	/**
	 * An unknown key throws at index -1 and is only logged, so this never adds a key; addValue
	 * does that.
	 */
	public void setValue(String key, String value) {
		try {
			 values[getIndex(key)] = value;
		} catch (Exception e) {
			L.v(TAG, "", e);
		}
	}
	
	public void setValue(int key_res, String value) {
		try {
			 values[getIndex(Keys.get(key_res))] = value;
		} catch (Exception e) {
			L.v(TAG, "", e);
		}
	}
	
	public String getValue(int key_res) {
		try {
			return values[getIndex(Keys.get(key_res))].trim();
		} catch (Exception e) {}
		return "";
	}
	
	/**
	 * A missing key or unparsable text also gives -1: " 42 " yields 42, while "4x" yields -1.
	 */
	public int getInt(String key) {
		try {
			return Integer.valueOf(values[getIndex(key)].trim());
		} catch (Exception e) {}
		return -1;
	}
	
	public int getInt(int key_res) {
		try {
			return Integer.valueOf(values[getIndex(Keys.get(key_res))].trim());
		} catch (Exception e) {}
		return -1;
	}
	
	public long getLong(String key) {
		try {
			return Long.valueOf(values[getIndex(key)].trim());
		} catch (Exception e) {}
		return -1;
	}
	
	public long getLong(int key_res) {
		try {
			return Long.valueOf(values[getIndex(Keys.get(key_res))].trim());
		} catch (Exception e) {}
		return -1;
	}
	
	/**
	 * Scans every key without stopping, so with duplicate keys the last match wins; a null or
	 * unknown key gives -1.
	 */
	public int getIndex(String key) {
		int index = -1;
		int i = 0;
		for (String k : keys) {
			if ((k != null) && k.equals(key)) {
				index = i;
			}
			i++;
		}
		return index;
	}
	
	/**
	 * Does not check for an existing key, so adding a key twice makes getIndex find the newer
	 * pair.
	 */
	public void addValue(String key, String value) {
		int k, v;
		k = keys.length;
		v = values.length;
		keys = Arrays.copyOf(keys, k + 1);
		keys[k] = key;
		values = Arrays.copyOf(values, v +1);
		values[v] = value;
		L.d(TAG, Strings.build("DataRow value added: key=", key, " value=", value));
	}
	
	public void updateValue(int key, String value) {
		updateValue(Keys.get(key), value);
	}
	
	public void updateValue(String key, String value) {
		try {
			int index = getIndex(key);
			// Writes only when Utils.isEqual reports a change; a missing key throws at index -1
			// and is logged as an error.
			if (!Utils.isEqual(value, values[index])) {
				values[index] = value;
			}
		} catch (Exception e) {
			L.e(TAG, "Could not update DataRow value", e);
		}
	}

	/**
	 * Compares the DataRow to another by comparing the keys, the values and the first child under each child key.
	 * Null keys or values on either side are skipped.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DataRow))
			return false;
		DataRow other = (DataRow) o;
		// Because && binds tighter than ||, this falls back to identity when both key arrays are
		// null or both value arrays are null.
		if (keys == null && other.keys == null || values == null && other.values == null)
			return super.equals(o);
		boolean equal = keys.length == other.keys.length && values.length == other.values.length;
		if (!equal)
			return false;
		for (int i = 0; i < keys.length; i++) {
			String myKey = keys[i];
			String otherKey = other.keys[i];
			if (myKey == null || otherKey == null)
				continue;
			if (!myKey.equals(otherKey))
				return false;
		}
		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			String otherValue = other.values[i];
			if (value == null || otherValue == null)
				continue;
			if (!value.equals(otherValue))
				return false;
		}
		
		// Both rows need the same number of child keys, and only the first row under each key is
		// compared.
		if (getChildCount() == other.getChildCount()) {
			if (getChildCount() > 0) {
				Set<String> keys = children.keySet();
				for (String key : keys) {
					DataRow myChild = getChild(key);
					DataRow otherChild = other.getChild(key);
					// If other has no child under key, otherChild is null and the comparison
					// returns false.
					if (!myChild.equals(otherChild))
						return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the values alone; keys and children take no part.
		if (values == null)
			return super.hashCode();
		return Arrays. asList(values).hashCode();	
	}
	
	/**
	 * Sets the compare key; null is ignored.
	 */
	public void setCompareKey(String s) {
		if (s != null)
			compareKey = s;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keys.length; ++i) {
			sb.append(keys[i]);
			sb.append(": ").append(values[i]);
			sb.append("\n");
		}
		// Creates an empty children map as a side effect, so getChildCount still returns 0
		// afterwards.
		if (children == null)
			children = new HashMap<String, List<DataRow>>();
		
		Set<Entry<String, List<DataRow>>> entrySet = children.entrySet();
		for (Entry<String, List<DataRow>> entry : entrySet) {
			sb.append("Child Key: ");
			sb.append(entry.getKey());
			// Prints each child key with its row count, not the child rows themselves.
			sb.append(" (").append(String.valueOf(entry.getValue().size())).append(")");
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Builds a fresh list, so changing it does not touch the row.
	 */
	public List<String> getArrayListValues() {
		List<String> values = new ArrayList<String>();
		for (String str : this.values)
			values.add(str);
		return values;
	}
	
	public List<String> getArrayListKeys() {
		List<String> keys = new ArrayList<String>();
		for (String str : this.keys)
			keys.add(str);
		return keys;
	}
}
