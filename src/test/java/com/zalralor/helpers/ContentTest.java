/*
 * Tests PhotosHelper locking by unlock group, the move of locked states from the legacy store,
 * ContentManager's viewed flag, and the sizes that PhotocardHelper's two Glide transformations
 * produce. photo() builds DataRows keyed by the names Keys.get looks up for the GUID, unlock-group
 * and hidden columns.
 */
package com.zalralor.helpers;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.models.DataRow;
import com.zalralor.models.LegacyLockedContentModel;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ContentTest extends AppTest {

	/**
	 * Keys and values are two parallel lists, so each value must be in the same position as its
	 * key.
	 */
	private static DataRow photo(String guid, String group, String hidden) {
		return new DataRow(Arrays.asList(Keys.get(R.string.K_GUID), Keys.get(R.string.K_UNLOCK_GROUP_ID), Keys.get(R.string.K_HIDDEN)),
				Arrays.asList(guid, group, hidden));
	}

	/** A hidden photo is locked until unlocked; unlocking it opens its whole group, and it stays open. */
	@Test
	public void hiddenPhotoUnlocksWithItsGroup() {
		PhotosHelper photos = new PhotosHelper();
		DataRow first = photo("11", "g1", "1");
		DataRow second = photo("12", "g1", "1");
		assertTrue(photos.isLocked(first));
		// A row with no group and hidden "0" is never locked.
		assertFalse(photos.isLocked(photo("13", "", "0")));
		photos.unlockItem(first);
		// The checks below follow refreshContentManager, so they read the state after unlockItem.
		photos.refreshContentManager();
		assertFalse(photos.isLocked(first));
		assertFalse(photos.isLocked(second));
		// A hidden row in another group stays locked.
		assertTrue(photos.isLocked(photo("14", "g2", "1")));
	}

	/** States of the legacy store are carried over once; content is "viewed" after its first look. */
	@Test
	public void legacyStatesMigrateAndViewsAreRemembered() {
		LegacyLockedContentModel legacy = new LegacyLockedContentModel();
		// Item 21 gets the value 2 in the legacy map, which is then saved under the name
		// legacy_locked_content.
		legacy.getItemMap().put(21L, 2);
		FileSystemAccessor.get().putObjectToFile("legacy_locked_content", legacy);
		// A new PhotosHelper must read that saved state and treat photo 21 as unlocked, although
		// its row says hidden "1".
		assertFalse(new PhotosHelper().isLocked(photo("21", "", "1")));

		assertFalse(ContentManager.newInstance().hasBeenViewed("modal-5"));
		// Two separate instances: the first call answers false and records the view, so the second
		// answers true.
		assertTrue(ContentManager.newInstance().hasBeenViewed("modal-5"));
	}

	/** The preview fills the card with the picture centred; the card photo keeps the ratio. */
	@Test
	public void photocardTransformations() {
		Bitmap source = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		BitmapPoolAdapter pool = new BitmapPoolAdapter();
		PhotocardHelper.PhotocardPreviewTransformation preview = new PhotocardHelper.PhotocardPreviewTransformation(App.get(), 150, 150);
		// The preview fills the full 150 x 150 card even though the source is 300 x 200.
		Bitmap card = preview.transform(pool, source, 150, 150);
		assertEquals(150, card.getWidth());
		assertEquals(150, card.getHeight());

		PhotocardHelper.PhotocardTransformation full = new PhotocardHelper.PhotocardTransformation(App.get(), 150, 150);
		Bitmap scaled = full.transform(pool, source, 150, 150);
		assertEquals(150, scaled.getWidth());
		// The full card keeps the 3:2 ratio: a width of 150 gives 150 / 1.5 = 100 in height.
		assertEquals(100, scaled.getHeight());
		// Glide keys cached results by transformation id, so equal ids could serve one
		// transformation's result for the other.
		assertNotEquals(preview.getId(), full.getId());
	}
}
