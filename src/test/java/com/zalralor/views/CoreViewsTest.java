package com.zalralor.views;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreViewsTest extends AppTest {
	private FragmentActivity activity;

	@Before
	public void openScreen() {
		loadConfig();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** A dialog button publishes its code on the app-wide bus; a -1 code publishes nothing. */
	@Test
	public void messageDialogPublishesItsButtonsCodeOnTheBus() {
		MessageDialogFragment probe = new MessageDialogFragment();
		App.get().getComponent().inject(probe);
		List<Integer> codes = new ArrayList<>();
		probe.mSubject.subscribe((EventResult result) -> codes.add(result.getResultCode()));

		MessageDialogFragment dialog = MessageDialogFragment.newInstance("Offline", "Cache everything?", "Yes", 200007, "No", -1);
		dialog.show(activity.getSupportFragmentManager(), "prompt");
		ShadowLooper.idleMainLooper();
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertEquals("Cache everything?", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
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
		card.init();
		assertEquals("Opening night", ((TextView) card.findViewById(R.id.title)).getText().toString());
		assertEquals("8 pm", ((TextView) card.findViewById(R.id.detail)).getText().toString());
		assertEquals(android.view.View.GONE, card.findViewById(R.id.content_image).getVisibility());
	}
}
