package com.zalralor.views;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreViewsTest extends AppTest {
	private FragmentActivity activity;

	@Before
	public void openScreen() {
		loadConfig();
		// A fresh plain activity for each test hosts the views under test.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** A dialog button publishes its code on the app-wide bus; a -1 code publishes nothing. */
	@Test
	public void messageDialogPublishesItsButtonsCodeOnTheBus() {
		// The probe is never shown; it is injected only to reach the same bus the dialog publishes
		// on.
		MessageDialogFragment probe = new MessageDialogFragment();
		App.get().getComponent().inject(probe);
		List<Integer> codes = new ArrayList<>();
		probe.mSubject.subscribe((EventResult result) -> codes.add(result.getResultCode()));

		// The "No" button carries the code -1, which must publish nothing.
		MessageDialogFragment dialog = MessageDialogFragment.newInstance("Offline", "Cache everything?", "Yes", 200007, "No", -1);
		dialog.show(activity.getSupportFragmentManager(), "prompt");
		// show() commits the fragment later on the main thread; without idling, getDialog() would
		// still be null.
		ShadowLooper.idleMainLooper();
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertEquals("Cache everything?", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
		// "No" is clicked first, so a -1 event would make the list hold two codes.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, codes.size());
		assertEquals(200007, (int) codes.get(0));
	}

	/** The blocking progress dialog shows its text and cannot be cancelled. */
	@Test
	public void progressDialogBlocks() {
		new ProgressDialogFragment("Submitting").show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ((ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG)).getDialog();
		assertTrue(dialog instanceof ProgressDialog);
		// Not cancelable, so the back key and outside touches do not dismiss it.
		assertFalse(shadowOf(dialog).isCancelable());
	}

	/** The toolbar shows its title in the theme colour, takes buttons, and its up button goes back. */
	@Test
	public void toolbarTitleButtonsAndUp() {
		ToolbarView toolbar = new ToolbarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.toolbarTitle, "Events").build());
		activity.setContentView(toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		assertEquals("Events", title.getText().toString());
		assertEquals(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), title.getCurrentTextColor());
		toolbar.addIconButton(R.string.ic_search);
		assertEquals(1, ((android.view.ViewGroup) toolbar.findViewById(R.id.buttons_layout)).getChildCount());
		// The up button must finish the hosting activity.
		toolbar.findViewById(R.id.up_button_layout).performClick();
		assertTrue(activity.isFinishing());
	}

	/** The associated-content card shows its title, subtitle and detail, and no image without a url. */
	@Test
	public void associatedContentCard() {
		AssociatedContentView card = new AssociatedContentView(activity);
		card.setTitle("Opening night");
		card.setSubtitle("Main stage");
		card.setDetail("8 pm");
		// The setters come before init(); the test relies on init() to put the values into the
		// views.
		card.init();
		assertEquals("Opening night", ((TextView) card.findViewById(R.id.title)).getText().toString());
		assertEquals("8 pm", ((TextView) card.findViewById(R.id.detail)).getText().toString());
		// No image url was set, so the image view is gone.
		assertEquals(android.view.View.GONE, card.findViewById(R.id.content_image).getVisibility());
	}

	/** The error banner, once shown, slides back out of sight. */
	@Test
	public void toolbarErrorBannerSlidesBackOut() {
		ToolbarView toolbar = new ToolbarView(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(toolbar);
		View banner = toolbar.findViewById(R.id.layout_message_error);
		// The banner's hidden offset, taken before it is shown, is where it must end up again.
		float hidden = banner.getTranslationY();
		toolbar.showMessageError("Offline");
		// Four seconds of main-looper time must cover sliding in, staying and sliding back; the
		// offset may differ by up to half a pixel.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(hidden, banner.getTranslationY(), 0.5f);
	}

	/** A default action button knows which action it is for. */
	@Test
	public void defaultActionButtonKnowsItsType() {
		ActionButton like = new ActionPanel(activity).createDefaultActionButton(ActionButton.Type.LIKE, null);
		assertEquals(ActionButton.Type.LIKE, like.getType());
	}

	/** A check box declared checked shows its checked glyph. */
	@Test
	public void checkBoxDeclaredCheckedShowsItsGlyph() {
		FontCheckBox box = new FontCheckBox(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build());
		assertEquals(activity.getString(R.string.ic_checkbox_selected), box.getText().toString());
	}

	/** A radio button declared checked shows its checked glyph. */
	@Test
	public void radioButtonDeclaredCheckedShowsItsGlyph() {
		FontRadioButton radio = new FontRadioButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.checked, "true").build());
		assertEquals(activity.getString(R.string.ic_checked), radio.getText().toString());
	}

	/** After the page count shrinks below the current page, a page within the new count is highlighted. */
	@Test
	public void pageDotsHighlightAfterTheCountShrinks() {
		PageControl dots = new PageControl(activity);
		// Page 4 lies past the new count of 2, so the highlight must move within range.
		dots.setPageCount(5);
		dots.setCurrentPage(4);
		dots.setPageCount(2);
		dots.setCurrentPage(1);
		// assertNotSame compares drawable objects: dots 0 and 1 must not share one background.
		assertNotSame(((ViewGroup) dots.getChildAt(0)).getChildAt(0).getBackground(), ((ViewGroup) dots.getChildAt(1)).getChildAt(0).getBackground());
	}
}
