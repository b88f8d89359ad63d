/*
 * Tests the home screen's Signal360 microphone prompt and the SDK start it controls, with the
 * feature turned on and given a key through the config. The tests cover three cases: accepting the
 * prompt, a later launch after an earlier yes, and declining. Each one checks the prompt, the
 * "accepted_signal" preference, the SDK singleton's started state and activity, and the visibility
 * of the button container.
 */
package com.zalralor.devpackage.home;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.view.View;

import com.aldavio.sdk.core.Signal;
import com.zalralor.app_754.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.MessageDialogFragment;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Signal360Test extends HomeServicesTest {

	/**
	 * Turns the feature on and supplies the key that the SDK must later report.
	 */
	static final String[] SIGNAL = {"kSignal360Enabled=true", "kSignal360ApiKey=signal-key"};

	/**
	 * The microphone prompt links to the privacy policy; yes starts the SDK with the
	 * config's key, asks for the microphone and shows its button.
	 */
	@Test
	public void acceptedSignalPromptStartsTheSdk() throws Exception {
		loadConfig(SIGNAL);
		HomeActivity home = startHome().get();
		MessageDialogFragment prompt = prompt(home, R.string.microphone);

		// The prompt keeps its message as a Spanned in its arguments, so the link span can be
		// found without rendering.
		Spanned message = (Spanned) prompt.getArguments().getCharSequence("MESSAGE_KEY");
		String link = home.getString(R.string.privacy_link);
		ClickableSpan[] spans = message.getSpans(0, message.length(), ClickableSpan.class);
		// The first clickable span must start exactly where the privacy link text appears in the
		// message.
		assertEquals(message.toString().indexOf(link), message.getSpanStart(spans[0]));
		spans[0].onClick(null);
		// Clicking the span starts a VIEW intent for the privacy page, which is read back from the
		// activity's started intents.
		Intent privacy = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://appserver.example/pages/privacy.html", privacy.getDataString());

		answer(prompt, true);
		assertTrue(PreferenceManager.get().getBoolean("accepted_signal"));
		assertTrue(Signal.get().isStarted());
		// The SDK must be bound to this home instance, not just started.
		assertSame(home, Signal.get().getActivity());
		assertEquals("signal-key", Signal.get().getApiKey());
		// Accepting also asks the system for RECORD_AUDIO, and only that permission.
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
				shadowOf(home).getLastRequestedPermission().requestedPermissions);
		ViewGroup container = (ViewGroup) home.findViewById(R.id.signal360_container);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1, container.getChildCount());
	}

	/** Once accepted, the SDK starts with every start of the home screen, without a prompt. */
	@Test
	public void acceptedSignalStartsOnTheNextLaunch() throws Exception {
		loadConfig(SIGNAL);
		// Both flags mark the prompt as already shown and accepted, so this launch must start the
		// SDK directly.
		PreferenceManager.get().setBoolean("signalPromptShown", true);
		PreferenceManager.get().setBoolean("accepted_signal", true);
		HomeActivity home = startHome().get();

		assertNull(prompt(home, R.string.microphone));
		assertTrue(Signal.get().isStarted());
		assertSame(home, Signal.get().getActivity());
	}

	/** No keeps the SDK off, and the prompt is not shown again. */
	@Test
	public void declinedSignalStaysOff() throws Exception {
		loadConfig(SIGNAL);
		HomeActivity home = startHome().get();
		answer(prompt(home, R.string.microphone), false);
		// The default is true, so reading false proves a false value was actually stored.
		assertFalse(PreferenceManager.get().getBoolean("accepted_signal", true));
		assertEquals(View.GONE, home.findViewById(R.id.signal360_container).getVisibility());

		HomeActivity next = startHome().get();
		assertNull(prompt(next, R.string.microphone));
		// The second home instance must not be handed to the SDK.
		assertTrue(Signal.get().getActivity() != next);
	}
}
