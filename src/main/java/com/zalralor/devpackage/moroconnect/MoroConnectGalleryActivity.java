/*
 * Reads the app list once in onCreate. AppsAdapter draws one icon per entry, and both gallery
 * listeners index the same list by position. A selection only updates the name label. A click
 * calls openApp, which starts Main with the chosen app's id and splash image and closes this
 * screen.
 */
package com.zalralor.devpackage.moroconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The MoroConnect app picker: the apps of the "moroConnectItems" extra in a gallery of their
 * icons, the selected one named below. Picking an app starts Main again for that app ("appId",
 * and its splash image as "splash_url").
 */
public class MoroConnectGalleryActivity extends BaseActivity {
	public static final String TAG = MoroConnectGalleryActivity.class.getName();

	/**
	 * Stays empty when the extra is missing, so the gallery shows nothing instead of failing on
	 * null.
	 */
	private List<DataRow> apps = new ArrayList<>();

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moro_connect_gallery);
		if (extras != null && extras.getSerializable("moroConnectItems") != null) {
			// Replaced only when the extra exists. The cast expects the sender to have put a list
			// of DataRow there.
			apps = (List<DataRow>) extras.getSerializable("moroConnectItems");
		}

		final TextView name = (TextView) findViewById(R.id.app_name);
		MoroGallery gallery = (MoroGallery) findViewById(R.id.gallery);
		gallery.setAdapter(new AppsAdapter());
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				name.setText(apps.get(position).getValue(R.string.K_NAME));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Clears the label whenever the gallery has no selection, for example when the
				// list is empty.
				name.setText("");
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openApp(apps.get(position));
			}
		});
	}

	private void openApp(DataRow app) {
		Intent intent = new Intent(this, Main.class);
		// CLEAR_TOP closes any activities above an existing Main in the task, so the back stack
		// does not pile up when switching apps.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("appId", app.getValue(R.string.K_ID));
		intent.putExtra("splash_url", app.getValue(R.string.K_IMG));
		startActivity(intent);
		// Finishing keeps the picker out of the back stack once an app is chosen.
		finish();
	}

	private class AppsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, which holds because the list does not change after onCreate.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is an ImageView; otherwise a new one is made.
			ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MoroConnectGalleryActivity.this);
			// Size and scale are set on every call, for reused and new views alike, so each cell
			// is a square of Utils.pix(120).
			int size = Utils.pix(120);
			icon.setLayoutParams(new MoroGallery.LayoutParams(size, size));
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String url = apps.get(position).getValue(R.string.K_ICON_IMGURL);
			// With no icon url, the bundled icon is set directly. With a url, the same icon stands
			// in while Glide loads.
			if (Utils.isEmpty(url)) {
				icon.setImageResource(R.drawable.icon);
			} else {
				Glide.with(MoroConnectGalleryActivity.this).load(url).placeholder(R.drawable.icon).into(icon);
			}
			return icon;
		}
	}
}
