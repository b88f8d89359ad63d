/*
 * Reads and changes the lock state of photo rows through a ContentManager, passing each row's GUID
 * and unlock group under the PHOTOS section.
 */
package com.zalralor.helpers;

import com.zalralor.app_754.R;
import com.zalralor.constants.AppSections;
import com.zalralor.models.DataRow;

public class PhotosHelper {

    private ContentManager contentManager;

    public PhotosHelper() {
        refreshContentManager();
    }

    public void refreshContentManager() {
        contentManager = ContentManager.newInstance();
    }

    public int getLockState(DataRow dataRow) {
        String id = dataRow.getValue(R.string.K_GUID);
        // Non-numeric GUIDs are checked as "0".
        id = Utils.isNumeric(id) ? id : "0";
        String groupId = dataRow.getValue(R.string.K_UNLOCK_GROUP_ID);
        return contentManager.getItemState(id, groupId, AppSections.PHOTOS, dataRow.getValue(R.string.K_HIDDEN));
    }


    /**
     * Any state other than 1 counts as unlocked.
     */
    public boolean isLocked(DataRow dataRow) {
        // 1 is the locked state
        return getLockState(dataRow) == 1;
    }

    public void unlockItem(DataRow dataRow) {
        // Unlocking passes the raw GUID with no numeric check.
        contentManager.unlockItem(dataRow.getValue(R.string.K_GUID), dataRow.getValue(R.string.K_UNLOCK_GROUP_ID),
                AppSections.PHOTOS, dataRow.getValue(R.string.K_UNLOCK_METHOD));
    }
}
