package com.zalralor.devpackage;

import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backendstub.StubServer;

/**
 * Test data of the section screens: the stand-in's data files, and the config served with a
 * change.
 */
public final class StubConfig {
	private StubConfig() {
	}

	/** The text of stubs/data/NAME.plist. */
	public static String data(String name) {
		// The path is relative to the working directory, so tests must run from the module root.
		try {
			return new String(Files.readAllBytes(new File("stubs/data", name + ".plist").toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plist text without the dicts that contain the text. */
	public static String withoutRowsContaining(String xml, String text) {
		// Matches innermost dicts only: the tempered dot refuses a nested opening dict, so an
		// outer dict is never removed whole. Trailing whitespace goes with each match.
		Matcher dict = Pattern.compile("<dict>(?:(?!<dict>).)*?</dict>\\s*", Pattern.DOTALL).matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (dict.find()) {
			// quoteReplacement keeps any dollar sign or backslash in a kept dict literal.
			dict.appendReplacement(sb, dict.group().contains(text) ? "" : Matcher.quoteReplacement(dict.group()));
		}
		dict.appendTail(sb);
		return sb.toString();
	}

	/** Fetches and caches the stand-in's config with one text replaced, as the launch does. */
	public static ConfigManager loadConfigReplacing(String from, String to) {
		ConfigHelper.get().initConfig(false);
		String uuid = PreferenceManager.get().getString(PreferenceManager.Preferences.DEVICE_UUID);
		String path = "/api/dynamic_config/754/" + uuid + "_754/" + ConfigHelper.get().getDeviceId();
		String config = data("dynamic_config");
		// Fails when the text is absent, since a replace that changes nothing would let the test
		// run on the unchanged config.
		if (!config.contains(from)) {
			throw new IllegalArgumentException(from);
		}
		StubServer.on(path, request -> config.replace(from, to));
		ConfigHelper.get().initConfigModel();
		return ConfigManager.get();
	}
}
