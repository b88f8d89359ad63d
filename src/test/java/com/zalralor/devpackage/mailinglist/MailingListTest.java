/*
 * Drives the mailing-list sign-up, from the home screen's prompt into the form, through
 * client-side checks and the POST, to the toast shown for success, a backend error code, a failed
 * request or an unreadable reply. The form's inputs are the EditText children of its content
 * layout in layout order, so fill() sets values by position: first name first, email second and
 * age fourth, as the POST assertions show. submit() waits for the form to finish, so the
 * validation test clicks directly, because a refused form stays open.
 */
package com.zalralor.devpackage.mailinglist;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalralor.app_754.R;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeServicesTest;
import com.zalralor.helpers.App;
import com.zalralor.views.MessageDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MailingListTest extends HomeServicesTest {

	/**
	 * Empty list of config overrides, for tests that need no config value replaced.
	 */
	private static final String[] NO_VALUES = {};

	/** Yes to the mailing-list prompt opens the form from the config; it posts and says it is done. */
	@Test
	public void promptOpensTheFormThatSignsUp() throws Exception {
		loadConfig(NO_VALUES, "NewsViewController", "FeedbackViewController");
		HomeActivity home = startHome().get();
		MessageDialogFragment prompt = prompt(home, R.string.mailing_list);
		assertEquals("Join the Venue Demo mailing list for news and offers.",
				prompt.getArguments().getCharSequence("MESSAGE_KEY").toString());

		// Answering yes only records the started intent; Robolectric does not launch it, so the
		// form is built from that intent by hand.
		answer(prompt, true);
		Intent next = shadowOf(home).getNextStartedActivity();
		MailingListActivity form = Robolectric.buildActivity(MailingListActivity.class, next).setup().get();
		List<EditText> inputs = inputs(form);
		// The form's four inputs come from the config's form definition.
		assertEquals(4, inputs.size());
		fill(inputs, "Ana", "ana@example.com", "28001", "30");
		submit(form);

		StubServer.Request post = StubServer.last("/api/mailing_list_post");
		assertEquals("Ana", post.form.get("firstName"));
		assertEquals("ana@example.com", post.form.get("email"));
		assertEquals("30", post.form.get("age"));
		assertEquals(App.get().getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	/**
	 * An error code in the backend's answer is shown instead of the success message (the
	 * form served here leaves out the first name, which the backend's config requires).
	 */
	@Test
	public void backendErrorCodeIsShown() throws Exception {
		// The override makes the first name optional in the app, so the empty name passes the
		// local checks and the backend's error 4001 comes back.
		loadConfig(new String[] {"required=false"});
		MailingListActivity form = Robolectric.buildActivity(MailingListActivity.class).setup().get();
		fill(inputs(form), "", "ana@example.com", "", "");
		submit(form);
		assertEquals(App.get().getString(R.string.mailing_list_error_4001), ShadowToast.getTextOfLatestToast());
	}

	/** A missing required input, or an age under 13, is refused before anything is sent. */
	@Test
	public void incompleteOrUnderageFormIsNotSent() throws Exception {
		loadConfig(NO_VALUES);
		MailingListActivity form = Robolectric.buildActivity(MailingListActivity.class).setup().get();
		List<EditText> inputs = inputs(form);

		// An empty email among the required inputs gives the empty-field message.
		fill(inputs, "Ana", "", "", "");
		form.findViewById(R.id.submit_button).performClick();
		waitFor(() -> App.get().getString(R.string.error_msg_empty).equals(ShadowToast.getTextOfLatestToast()));

		// Age 12 is under 13, so the age message is shown; neither attempt may produce a POST.
		fill(inputs, "Ana", "ana@example.com", "", "12");
		form.findViewById(R.id.submit_button).performClick();
		waitFor(() -> App.get().getString(R.string.mailing_list_copa_error_message).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(StubServer.last("/api/mailing_list_post"));
	}

	/** A sign-up the backend never answered is not reported as done. */
	@Test
	public void unansweredSignUpIsNoSuccess() throws Exception {
		loadConfig(NO_VALUES);
		// The handler throws, so the sign-up gets no answer and must end with the try-again
		// message.
		StubServer.on("/api/mailing_list_post", request -> {
			throw new IllegalStateException("backend down");
		});
		MailingListActivity form = Robolectric.buildActivity(MailingListActivity.class).setup().get();
		fill(inputs(form), "Ana", "ana@example.com", "", "");
		submit(form);
		assertEquals(App.get().getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
	}

	/** A reply that cannot be read is not reported as done. */
	@Test
	public void unreadableReplyIsNoSuccess() throws Exception {
		loadConfig(NO_VALUES);
		StubServer.on("/api/mailing_list_post", request -> "<html>Service Unavailable</html>");
		MailingListActivity form = Robolectric.buildActivity(MailingListActivity.class).setup().get();
		fill(inputs(form), "Ana", "ana@example.com", "", "");
		submit(form);
		assertEquals(App.get().getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Only direct children that are EditText are kept, so labels or other views in between do not
	 * shift the indexes.
	 */
	private static List<EditText> inputs(MailingListActivity form) {
		LinearLayout content = (LinearLayout) form.findViewById(R.id.mailing_list_content);
		List<EditText> inputs = new ArrayList<>();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof EditText) {
				inputs.add((EditText) content.getChildAt(i));
			}
		}
		return inputs;
	}

	/**
	 * Sets only as many inputs as there are values; more values than inputs throws
	 * IndexOutOfBoundsException.
	 */
	private static void fill(List<EditText> inputs, String... values) {
		for (int i = 0; i < values.length; i++) {
			inputs.get(i).setText(values[i]);
		}
	}

	/** Taps submit and waits for the form to close after the backend's answer. */
	private static void submit(MailingListActivity form) throws Exception {
		form.findViewById(R.id.submit_button).performClick();
		// Requires both a recorded POST and a finishing form; the second wait makes sure a toast
		// exists before callers read its text.
		waitFor(() -> StubServer.last("/api/mailing_list_post") != null && form.isFinishing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}
}
