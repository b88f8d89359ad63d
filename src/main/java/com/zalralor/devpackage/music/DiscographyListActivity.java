package com.zalralor.devpackage.music;

import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.items.DirectoryListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

/**
 * The discography section: the records from the discography path as a list, each with its
 * cover (K_CFIMAGE); a tap opens the record's detail (ItemsDetailActivity, item type 0). Extras
 * "title", "mCategoryId" (optional).
 */
public class DiscographyListActivity extends DirectoryListActivity {

	@Override
	protected int getSectionItemType() {
		return 0;
	}

	@Override
	protected String getListUrl() {
		// With no category the path gets "0".
		return confMan.getDiscographyUrl(Utils.isEmpty(categoryId) ? "0" : categoryId);
	}

	@Override
	protected String getSection() {
		return AppSections.DISCOGRAPHY;
	}

	@Override
	protected String getImageUrl(DataRow row) {
		// The coverflow image comes first. When it is empty the row's K_IMG is used, whatever that
		// holds, empty included.
		String cover = row.getValue(R.string.K_CFIMAGE);
		return Utils.isEmpty(cover) ? row.getValue(R.string.K_IMG) : cover;
	}
}
