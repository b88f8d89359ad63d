/*
 * One Robolectric test builds a BalloonOverlayView on a bare FragmentActivity, fills it from a map
 * marker and a DataRow, and checks the shown text and the profile intent its avatar starts.
 */
package com.zalralor.map;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.user.UserProfileActivity;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BalloonOverlayViewTest extends AppTest {

	/** The profile balloon shows the pin's title and text; its avatar opens the profile. */
	@Test
	public void avatarOpensTheProfile() throws Exception {
		loadConfig();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// An empty snippet is given on purpose, so the check below can see the snippet view
		// hidden.
		Marker marker = new GoogleMap().addMarker(new MarkerOptions().position(new LatLng(42.36, -71.06)).title("Ann").snippet(""));
		// The row gives the avatar image, the device id and the nickname the click passes on.
		DataRow row = new DataRow(Arrays.asList("kProfileImage", "kDeviceId", "kNickname"),
				Arrays.asList("http://appserver.example/img/player.png", "dev-1", "ann"));
		BalloonOverlayView balloon = new BalloonOverlayView(activity, 0);
		balloon.setData(marker, row);
		assertEquals("Ann", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		// With an empty snippet the snippet view is GONE, not just blank.
		assertEquals(View.GONE, balloon.findViewById(R.id.balloon_item_snippet).getVisibility());

		balloon.findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The device id and nickname come from the DataRow, not from the marker.
		assertEquals("dev-1", profile.getStringExtra("deviceId"));
		assertEquals("ann", profile.getStringExtra("nickname"));
	}
}
