/*
 * Picks the item activity class to launch for the discography and directory families, based on the
 * configured default item view. It also maps coverflow classes to their list counterparts and view
 * controller names to integer item types.
 */
package com.zalralor.helpers;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.items.DirectoryCoverflowActivity;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.devpackage.music.DiscographyCoverflowActivity;
import com.zalralor.devpackage.music.DiscographyListActivity;

public class SectionHelper {

    public static boolean isCoverflowItem(Class modeUsedClass){
        // This is true only for the two coverflow classes, because getItemListActivityClass
        // returns every other class unchanged.
        return !modeUsedClass.equals(getItemListActivityClass(modeUsedClass));
    }

    public static Class getModeUsedClass(final Class activity){
        // A config value of "list" turns coverflow classes into list classes. Any other value
        // turns either class of a family into its coverflow class.
        if(ConfigManager.get().getValue(R.string.K_ITEM_VIEW_DEFAULT).equals("list")) {
            if (activity.equals(DiscographyCoverflowActivity.class)
                    || activity.equals(DiscographyCoverflowActivity.class)) {

                return DiscographyListActivity.class;

            } else if (activity.equals(DirectoryCoverflowActivity.class) ||
                    activity.equals(DirectoryCoverflowActivity.class)) {

                return DirectoryListActivity.class;

            }
        }else{
            if (activity.equals(DiscographyListActivity.class)
                    || activity.equals(DiscographyCoverflowActivity.class)) {

                return DiscographyCoverflowActivity.class;

            } else if (activity.equals(DirectoryListActivity.class) ||
                    activity.equals(DirectoryCoverflowActivity.class)) {

                return DirectoryCoverflowActivity.class;

            }
        }
        // Classes outside both families fall through unchanged, as do list classes in list mode,
        // so DirectoryListActivity stays DirectoryListActivity.
        return activity;
    }

    //map a coverflow activity to its list counterpart
    public static Class getItemListActivityClass(final Class activity){
        if(activity.equals(DiscographyCoverflowActivity.class)){
            return DiscographyListActivity.class;
        }else if(activity.equals(DirectoryCoverflowActivity.class)){
            return DirectoryListActivity.class;
        }
        return activity;
    }


    //Maps a view controller name to its item type, or -1 if unknown
    public static int getItemType(String activity){
        // Any name not matched below returns -1.
        if(activity.equals("DiscViewController")){
            return 0;
        }else if(activity.equals("ItemsViewController")){
            return 1;
        }else if(activity.equals("DirectoryViewController")){
            return 6;
        }else if(activity.equals("SpeakersViewController")){
            return 5;
        }
        return -1;
    }
}
