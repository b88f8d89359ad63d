/*
 * Fetches the category's links feed and opens the tapped link. getData asks DataAccess for a fresh
 * copy of the links url with this activity as the listener, and getTypedData casts the delivered
 * object to LinksModel. A tapped row with an empty link does nothing. A row whose external-browser
 * value is true goes to a system ACTION_VIEW intent; any other row goes to WebActivity with the
 * extras title and url.
 */
package com.zalralor.devpackage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.LinksModel;

/**
 * The links section: the configured links of the category, each opened in the in-app browser or,
 * when the link asks for it, in the device's browser.
 */
public class LinksActivity extends BaseLinksListActivity {
	public static final String TAG = LinksActivity.class.getName();

	@Override
	protected void getData() {
		DataAccess.newInstance().getFreshData(confMan.getLinksUrl(categoryId), "Links", this);
	}

	@Override
	protected AbstractDataRowModel getTypedData(Object object) {
		return (LinksModel) object;
	}

	@Override
	protected void clickItem(DataRow dataItem) {
		String link = dataItem.getValue(LinksModel.LINK);
		if (Utils.isEmpty(link)) {
			return;
		}
		if (Utils.isTrue(dataItem.getValue(LinksModel.EXTERNAL_BROWSER))) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			} catch (ActivityNotFoundException e) {
				L.e(TAG, "no browser for " + link);
			}
		} else {
			Intent intent = new Intent(context, WebActivity.class);
			intent.putExtra("title", dataItem.getValue(LinksModel.TITLE));
			intent.putExtra("url", link);
			startActivity(intent);
		}
	}
}
