package com.zalralor.devpackage.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalralor.AppTest;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.views.MessageDialogFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import backendstub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the home services' tests: a configuration made for the test (the stand-in's one with
 * some values and tabs changed), the home screen run to its prompts, and the launch through Main.
 */
public abstract class HomeServicesTest extends AppTest {

	@Before
	public void freshServices() throws Exception {
		// process-wide helpers that hold the context of the app they were first made in
		Field permissions = RxPermissions.class.getDeclaredField("instance");
		permissions.setAccessible(true);
		// The field is static, hence the null target.
		permissions.set(null, null);
	}

	/**
	 * Loads the stand-in's configuration with the given values ("kKey=value") and, when tabs are
	 * given, only those tab controllers.
	 */
	protected static ConfigManager loadConfig(String[] values, String... tabs) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/dynamic_config.plist")), StandardCharsets.UTF_8);
		for (String value : values) {
			// Each value needs an '=', otherwise indexOf gives -1 and substring throws. The value
			// is split at the first '=', so "kHomeViewStyle=kSlideshow" gives key "kHomeViewStyle"
			// and value "kSlideshow".
			String key = value.substring(0, value.indexOf('='));
			String entry = "<key>" + key + "</key><string>" + value.substring(key.length() + 1) + "</string>";
			// Only the first string-valued entry for the key is replaced. quoteReplacement keeps
			// '$' and '\' in the value literal.
			String replaced = xml.replaceFirst("<key>" + key + "</key><string>[^<]*</string>", Matcher.quoteReplacement(entry));
			// If nothing matched (the key is missing or not a string), the entry is added right
			// after the first <dict>.
			xml = replaced.equals(xml) ? xml.replaceFirst("<dict>", "<dict>\n" + Matcher.quoteReplacement(entry)) : replaced;
		}
		if (tabs.length > 0) {
			// The whole kTabData array is replaced, and each tab's controller name doubles as its
			// display name.
			StringBuilder rows = new StringBuilder("<key>kTabData</key>\n<array>\n");
			for (String tab : tabs) {
				rows.append("<dict><key>kTabController</key><string>").append(tab)
						.append("</string><key>kTabDisplayName</key><string>").append(tab).append("</string></dict>\n");
			}
			// (?s) lets .*? cross lines. The lazy match ends at the first </array> after the key.
			// Without kTabData, nothing changes.
			xml = xml.replaceFirst("(?s)<key>kTabData</key>\\s*<array>.*?</array>", Matcher.quoteReplacement(rows + "</array>"));
		}
		// The lambda needs an effectively final copy.
		final String config = xml;
		ConfigHelper.get().initConfig(false);
		String uuid = PreferenceManager.get().getString(PreferenceManager.Preferences.DEVICE_UUID);
		// The route's path is made from the device UUID and device id read just above. It is
		// registered before initConfigModel runs.
		StubServer.on("/api/dynamic_config/754/" + uuid + "_754/" + ConfigHelper.get().getDeviceId(), request -> config);
		ConfigHelper.get().initConfigModel();
		// The cached manager is dropped, so get() returns one made after this config.
		ConfigManager.nullify();
		return ConfigManager.get();
	}

	/** Opens the home screen and runs it to its prompts: tasks after 4 s, ordered tasks and prompts 5 s later. */
	protected static ActivityController<HomeActivity> startHome() {
		return startHome(new Intent(App.get(), HomeActivity.class));
	}

	protected static ActivityController<HomeActivity> startHome(Intent intent) {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		// The idle is split in two, so work posted by the 4 s tasks and due 5 s later also runs.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return home;
	}

	/** The prompt with the title shown on the screen, or null. */
	protected static MessageDialogFragment prompt(HomeActivity home, int titleRes) {
		for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MessageDialogFragment && fragment.getArguments() != null
					&& home.getString(titleRes).equals(String.valueOf(fragment.getArguments().getCharSequence("TITLE_KEY")))) {
				return (MessageDialogFragment) fragment;
			}
		}
		return null;
	}

	/** Taps the prompt's yes (or its no). */
	protected static void answer(MessageDialogFragment prompt, boolean yes) {
		((AlertDialog) prompt.getDialog()).getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		// This runs the work the click posted (preference writes, service starts) before the
		// caller asserts.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Launches the app with the intent as the launcher or a push tap does (phone-state permission
	 * given, disclaimer accepted) and returns the home screen's intent its startup chain makes.
	 */
	protected static Intent launchMain(Intent intent) throws Exception {
		shadowOf(App.get()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PreferenceManager.get().setBoolean("hasAcceptedDisclaimer", true);
		ActivityController<Main> main = Robolectric.buildActivity(Main.class, intent).setup();
		final Intent[] home = new Intent[1];
		// Main may start other activities first. Those are drained until HomeActivity's intent
		// appears.
		waitFor(() -> {
			Intent next = shadowOf(main.get()).getNextStartedActivity();
			if (next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
				home[0] = next;
			}
			return home[0] != null;
		});
		return home[0];
	}

	/** Like AppTest.waitFor, for work that takes longer (the batch download). */
	protected static void waitLong(Callable<Boolean> condition, int seconds) throws Exception {
		// The 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// The sleep gives background threads time between looper runs.
			Thread.sleep(50);
		}
	}

	/**
	 * The batch download manager is made once per process, and a test process runs many apps: its
	 * notifications go to the app under test from here on.
	 */
	protected static void freshBatchDownloadManager() throws Exception {
		// The private constructor is opened only to make a throwaway instance. Its
		// notificationMan, made now, is copied into the process-wide instance.
		Constructor<BatchDownloadManager> constructor = BatchDownloadManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		BatchDownloadManager fresh = constructor.newInstance();
		Field notifications = BatchDownloadManager.class.getDeclaredField("notificationMan");
		notifications.setAccessible(true);
		notifications.set(BatchDownloadManager.get(), notifications.get(fresh));
	}
}
