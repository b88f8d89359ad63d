/*
 * Keeps detector settings as strings under fixed keys, read from persistent storage with built-in
 * defaults as the fallback. update() fetches initialization data over REST and stores each entry,
 * so later get calls return fetched values instead of defaults.
 */
package com.talnodor.android.beacon.detector;

import java.util.HashMap;
import java.util.Map;

class BISConfiguration {
    private static final String TAG = "BIS_CONFIG";

    /**
     * These keys are also switch case labels in getDefault, so they must stay compile-time
     * constant strings.
     */
    static final String KEY_foregroundBluetoothScanPeriod = "foregroundBluetoothScanPeriod";
    static final String KEY_foregroundBluetoothBetweenScanPeriod =
                        "foregroundBluetoothBetweenScanPeriod";
    static final String KEY_backgroundBluetoothScanPeriod = "backgroundBluetoothScanPeriod";
    static final String KEY_backgroundBluetoothBetweenScanPeriod =
                        "backgroundBluetoothBetweenScanPeriod";
    static final String KEY_locationMonitoringInterval = "locationMonitoringInterval";

    static String get(String key) {
        // A stored value always wins; only a null result falls back to the default.
        String result = BISPersistentStorage.getString(key);
        if (result == null) {
            result = getDefault(key);
        }

        return result;
    }

    static void set(String key, String value){
        BISPersistentStorage.storeString(key, value);
    }


    private static String getDefault(String key){
        // Keys other than the five below match no case and return null.
        String result = null;
        switch (key) {
            case KEY_foregroundBluetoothScanPeriod:
                result = "1100";
                break;
            case KEY_foregroundBluetoothBetweenScanPeriod:
                result = "0";
                break;
            case KEY_backgroundBluetoothScanPeriod:
                result = "10000";
                break;
            case KEY_backgroundBluetoothBetweenScanPeriod:
                result = "60000";
                break;
            case KEY_locationMonitoringInterval:
                result = "5340000";
                break;
        }

        return result;
    }

    static boolean update(){
        HashMap<String,String> data = BISDetectorREST.getInitializationData();
        // When nothing is fetched, storage is left untouched and the caller gets false.
        if (data == null) {
            return false;
        }

        // Every fetched entry is stored, including keys with no default here.
        for(Map.Entry<String, String> entry : data.entrySet()){
            BISConfiguration.set(entry.getKey(), entry.getValue());
        }

        return true;
    }
}
