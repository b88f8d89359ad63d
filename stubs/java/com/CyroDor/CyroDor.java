package com.CyroDor;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CrowdPix renderer (it lights the phone's screen as one pixel of a crowd light
 * show; not available): each call reads what CrowdPixDisplayController's statics say to show and
 * records it, in order, instead of drawing it.
 */
public class CyroDor {
	private static final List<String> shown = new ArrayList<>();

	private static synchronized void show(String what) {
		shown.add(what);
	}

	/** What the renderer was told to show, oldest first. */
	public static synchronized List<String> shown() {
		return new ArrayList<>(shown);
	}

	public static synchronized void reset() {
		shown.clear();
	}

	/** Sets the display up. */
	public static void a() {
		show("init");
	}

	/** Fades from one colour to another over the time given. */
	public static void a(int fromColor, int toColor, int durationMs, boolean flag) {
		show(String.format("fade #%08x>#%08x %dms", fromColor, toColor, durationMs));
	}

	/** Turns the display off. */
	public static void b() {
		show("disable");
	}

	/** Shows the current colour level. */
	public static void c() {
		show(String.format("level #%08x", CrowdPixDisplayController.level));
	}

	public static void d() {
		show("power " + (CrowdPixDisplayController.powerOn ? "on" : "off"));
	}

	public static void e() {
		show("pixel " + CrowdPixDisplayController.pixelRow + "," + CrowdPixDisplayController.pixelCol);
	}

	public static void f() {
		show("text " + CrowdPixDisplayController.text);
	}

	/** The lower third line. */
	public static void g() {
		show("lowerThird " + CrowdPixDisplayController.lltText);
	}

	/** The call to action. */
	public static void h() {
		show("cta " + CrowdPixDisplayController.ctaText + " " + CrowdPixDisplayController.ctaLink
				+ (CrowdPixDisplayController.ctaExtra.isEmpty() ? "" : " " + CrowdPixDisplayController.ctaExtra));
	}

	public static void i() {
		show("push " + CrowdPixDisplayController.pushMessage);
	}

	public static void j() {
		show("position " + CrowdPixDisplayController.pixelRow + "," + CrowdPixDisplayController.pixelCol);
	}

	public static void k() {
		show("sound " + CrowdPixDisplayController.soundFile);
	}
}
