package com.CyroDor;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Drives the display from text commands; shared display state lives in static fields that the
 * CyroDor callbacks read.
 */
public class CrowdPixDisplayController {

	public static String lastCommand = "";
	public static String text = "";
	public static String lltText = "";
	public static String ctaText = "";
	public static String ctaLink = "";
	public static String ctaExtra = "";
	public static boolean enabled = true;
	public static String pushMessage = "";
	public static String soundFile = "";

	public static boolean powerOn = false;
	public static int level = 0;
	public static int pixelRow = 0;
	public static int pixelCol = 0;
	public static boolean hidden = false;

	public ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
	int currentColor;
	public int sessionId = 1;
	public int frame = 1;
	int lastType;
	int lastParam;
	public boolean initialized = false;
	volatile int messageCount = 0;
	int frameDelay = -1;
	String lastCtaMessage = "";
	String lastPushMessage = "";
	String lastSoundMessage = "";
	Random random = new Random();

	/**
	 * Resets the duplicate-detection state so the next color, pixel or message is applied even if
	 * it matches the previous one.
	 */
	public void clearState() {
		// No frame colour is transparent; -1 would be white.
		currentColor = Color.TRANSPARENT;
		lastType = -1;
		lastParam = -1;
		frameDelay = -1;
		lastCtaMessage = "";
		lastPushMessage = "";
		lastSoundMessage = "";
	}

	public void setLevel(int level) {

		CrowdPixDisplayController.level = level;
		currentColor = level;
		CyroDor.c();

	}

	/**
	 * Skips the call when the row and column equal the last recorded code and param, so a repeated
	 * pixel command does nothing.
	 */
	public void setPixel(int pixelRow, int pixelCol) {

		// Don't do duplicate pixel selection
		if (lastType == pixelRow && lastParam == pixelCol) {
			return;
		}

		CrowdPixDisplayController.pixelRow = pixelRow;
		CrowdPixDisplayController.pixelCol = pixelCol;

		CyroDor.e();

	}

	/**
	 * Drops any pending message so only the newest one is handled; each call also starts a worker
	 * that handles the queue, one worker at a time.
	 */
	public void enqueueMessage(String message) {
		queue.clear();
		queue.offer(message);
		startWorker();

	}

	public void setPowerOn(boolean powerOn) {
		CrowdPixDisplayController.powerOn = powerOn;
		CyroDor.d();
	}

	/**
	 * Codes 1 and 7 both map to yellow and 2 and 9 both map to red; any code outside 0 to 9 gives
	 * black.
	 */
	public int colorForCode(int colorCode) {

		int color = 0;
		switch (colorCode) {
		case 0:
			color = Color.BLACK;
			break;
		case 1:
			color = Color.YELLOW;
			break;
		case 2:
			color = Color.RED;
			break;
		case 3:
			color = Color.WHITE;
			break;
		case 4:
			color = Color.CYAN;
			break;
		case 5:
			color = Color.BLUE;
			break;
		case 6:
			color = Color.GREEN;
			break;
		case 7:
			color = Color.YELLOW;
			break;
		case 8:
			color = Color.MAGENTA;
			break;
		case 9:
			color = Color.RED;
			break;
		default:
			color = Color.BLACK;
			break;

		}

		return color;

	}

	/**
	 * Workers take turns on the queue, so messages are handled one at a time and in order; a
	 * worker ends once the queue is empty.
	 */
	public void startWorker() {
		new Thread(new Runnable() {
			public void run() {
				synchronized (queue) {
					String message;

					// Get the next message
					while ((message = (String) queue.poll()) != null) {

						// Handle logic for this message
						handleMessage(message);
					}
				}
			}
		}).start();
	}

	public void setPosition(int pixelRow, int pixelCol) {
		CrowdPixDisplayController.pixelRow = pixelRow;
		CrowdPixDisplayController.pixelCol = pixelCol;

		CyroDor.j();
	}

	/**
	 * Handles one command; a message equal to the previous one is ignored before any parsing.
	 */
	public void handleMessage(String message) {
		int sessionIndex;
		int code, param, color;
		int duration;
		String colorDataStr;
		String[] messageArray;
		String[] colors;

		if (message == null || message.equals("")) {
			return;
		} else if (message.equals(lastCommand)) {
			return;
		}
		lastCommand = message;

		// If we haven't initialized the display, initialize now
		if (!initialized) {
			initialized = true;

			CrowdPixDisplayController.text = "";
			CyroDor.f();
			CrowdPixDisplayController.lltText = "";
			CyroDor.g();
			CyroDor.a();
		}

		hidden = false;

		// Every prefix check reads the first 4 or 5 characters, so a non-empty message shorter
		// than that throws.
		if ((message.substring(0, 4).equals("txt:") == true)) {

			ctaExtra = "";
			pixelRow = 0;
			pixelCol = 0;
			CrowdPixDisplayController.text = message.substring(4, message.length());
			CyroDor.f();

			return;

		} else if ((message.substring(0, 4).equals("llt:")) == true) {

			CrowdPixDisplayController.lltText = message.substring(4,
					message.length());
			CyroDor.g();

			return;

		} else if ((message.substring(0, 4).equals("cta:")) == true) {

			// This compares references, not contents, so only the same string instance is treated
			// as a repeat.
			if (message == lastCtaMessage) {
				return;
			}

			// Parse the CTA info
			String[] ctaInfo = message.substring(4, message.length()).split(
					"\\,");

			CrowdPixDisplayController.text = "";
			CrowdPixDisplayController.ctaText = ctaInfo[0];
			CrowdPixDisplayController.ctaLink = ctaInfo[1];
			if (ctaInfo.length >= 3) {
				CrowdPixDisplayController.pixelRow = 0;
				CrowdPixDisplayController.pixelCol = 0;
				CrowdPixDisplayController.ctaExtra = ctaInfo[2];
			}

			CyroDor.h();

			lastCtaMessage = message;

			return;

		} else {

			// Any message other than cta clears the last cta, so the same cta sent again after it
			// is shown again.
			lastCtaMessage = "";

			if ((message.substring(0, 5).equals("push:")) == true) {

				if (message == lastPushMessage) {
					return;
				}

				CrowdPixDisplayController.pushMessage = message.substring(5,
						message.length());

				CyroDor.i();

				lastPushMessage = message;

				return;

			} else {

				lastPushMessage = "";

				if ((message.substring(0, 4).equals("snd:")) == true) {

					if (message == lastSoundMessage) {
						return;
					}

					CrowdPixDisplayController.soundFile = message.substring(4,
							message.length());

					CyroDor.k();

					lastSoundMessage = message;

					return;

				} else {

					lastSoundMessage = "";

				}

			}

		}

		if (sessionId == -1) {
			sessionId = 1;
		}

		if (frame == -1) {
			frame = 1;
		}

		// Frame messages look like "x:session;y:c,r,g,b,p,..."; the second field is indexed
		// without a check.
		messageArray = message.split("\\;");

		// Check for the correct session in the message
		sessionIndex = Integer.parseInt(messageArray[0].split("\\:")[1]);

		colorDataStr = messageArray[1];
		if (sessionIndex != sessionId) {
			return;
		}

		// This compares references, so a parsed empty string does not take this branch.
		if (colorDataStr != "") {
			colors = colorDataStr.split("\\:")[1].split("\\,");
			// Each frame uses five values: code, red, green, blue, param. Frame 2 reads indexes 5
			// to 9 and needs at least 10 values.
			if (((frame - 1) * 5 + 5) > colors.length) {
				return;
			}
			String[] frameMessage = Arrays.copyOfRange(colors,
					(frame - 1) * 5, (frame - 1) * 5 + 5);
			if (frameMessage.length == 5) {
				code = Integer.parseInt(frameMessage[0]);
				color = Color.rgb(Integer.parseInt(frameMessage[1]),
						Integer.parseInt(frameMessage[2]),
						Integer.parseInt(frameMessage[3]));
				param = Integer.parseInt(frameMessage[4]);
			} else {
				reset();
				return;
			}
		} else {
			code = 255;
			param = 0;
			color = Color.BLACK;
		}

		// Scheduled animations capture this counter and stop when a newer message has changed it.
		messageCount += 1;

		if (color != currentColor) {
			setLevel(color);
		}

		/*
		 * 255 - Do nothing 
		 * 252 and above - Set pixel
		 * 251 - Power on if param is 255, else power off
		 * 201-250 - Color transition, param * 25 duration
		 * 51-200 - Alternating frames, param * 5 duration
		 * 41-50 - Set position
		 * 31-40 - Hide crowdpix, set pixel
		 * 1-30 - Set pixel
		 * 0 - Disable screen
		 */

		// Do nothing
		if (code == 255) {
			return;
		}

		// Set pixel
		if (code >= 252) {
			setPixel(code, param);
			lastType = code;
			lastParam = param;
			return;
		}

		// Power on/off
		if (code >= 251) {
			if (param == 255) {
				setPowerOn(true);
			} else {
				setPowerOn(false);
			}
			lastType = code;
			lastParam = param;
			return;
		}

		// Single transition from black to the color
		if (code >= 241) {
			// For example, param 4 gives 100 ms; anything below 40 ms is raised to 40.
			duration = param * 25;

			if (duration < 40) {

				duration = 40;
			}

			// This first-use assignment is overwritten on the next line, so frameDelay always ends
			// up equal to duration.
			if (frameDelay == -1) {
				frameDelay = duration;
			}

			currentColor = Color.BLACK;
			frameDelay = duration;

			showColorTransition(Color.BLACK, color, currentColor, duration,
					frameDelay, messageCount, true, code == 250);
			return;

		}

		// Single transition from the color to black
		if (code >= 231) {
			duration = param * 25;

			if (duration < 40) {
				duration = 40;
			}

			if (frameDelay == -1) {
				frameDelay = duration;
			}

			currentColor = color;
			frameDelay = duration;

			showColorTransition(color, Color.BLACK, currentColor, duration,
					frameDelay, messageCount, true, code == 240);
			return;

		}

		// Repeating transition starting from black
		if (code >= 221) {
			duration = param * 25;

			if (duration < 40) {
				duration = 40;
			}

			if (frameDelay == -1) {
				frameDelay = duration;
			}

			// Codes 221 to 230 keep currentColor, unlike the single transitions above, which reset
			// it first.
			showColorTransition(Color.BLACK, color, currentColor, duration,
					frameDelay, messageCount, false, code == 230);
			return;

		}

		// Repeating transition starting from the color
		if (code >= 201) {
			duration = param * 25;

			if (duration < 40) {
				duration = 40;
			}

			if (frameDelay == -1) {
				frameDelay = duration;
			}

			showColorTransition(color, Color.BLACK, currentColor, duration,
					frameDelay, messageCount, false, code == 220);
			return;

		}

		// Alternate a random color and black
		if (code >= 151) {
			// For example, param 20 gives 100 ms; param 7 gives 35 ms, which is raised to 40.
			duration = param * 5;

			if (duration < 40) {
				duration = 40;
			}

			// Get a random color code for the transition
			color = colorForCode(randomInRange(1, 9));

			scheduleFrame(color, Color.BLACK, duration, 0, messageCount, false,
					code == 200);
			return;

		}

		// A new random color on every frame
		if (code >= 101) {
			duration = param * 5;

			if (duration < 40) {
				duration = 40;
			}

			scheduleFrame(color, Color.BLACK, duration, 0, messageCount, true,
					code == 150);
			return;

		}

		// Alternate the color and black
		if (code >= 51) {
			duration = param * 5;

			if (duration < 40) {
				duration = 40;
			}

			scheduleFrame(color, Color.BLACK, duration, 0, messageCount, false,
					code == 100);
			return;

		}

		// Set position
		if (code >= 41) {
			setPosition(code, param);
			lastType = code;
			lastParam = param;
			return;

		}

		// Hide
		if (code >= 31) {

			hidden = true;

		} else if (code >= 1) {

			hidden = false;

		} else if (code >= 0) {

			// Disable
			setLevel(Color.BLACK);
			setPowerOn(false);
			disable();
			setPixel(0, 0);

			return;

		} else {

			return;

		}

		// Clear the text if we're doing any kind of pixel selection
		CrowdPixDisplayController.text = "";

		setPixel(code, param);

		lastType = code;
		lastParam = param;

	}

	/**
	 * Alternates the two colors every duration ms on the main looper, flipping direction each
	 * time, until a newer message arrives.
	 */
	final void scheduleFrame(final int nextColor, final int _currentColor,
			final int duration, final int direction, final int segmentedCounter,
			final Boolean randomColor, final Boolean powerOn) {

		// A newer message has taken over the display; this animation just stops.
		if (segmentedCounter != messageCount) {
			return;
		}

		int first = nextColor;
		int second = _currentColor;

		// Get a random color code for the transition
		if (randomColor) {
			first = colorForCode(randomInRange(1, 9));
			second = first;
		}

		final boolean showFirst;
		if (direction == 1) {
			showFirst = false;
		} else {
			showFirst = true;
		}
		if (showFirst == true)
			setLevel(first);
		else
			setLevel(second);

		if (powerOn) {
			if (showFirst == true) {
				setPowerOn(true);
			} else {
				setPowerOn(false);
			}
		}

		final int shownFirst = first;
		final int shownSecond = second;

		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {

				scheduleFrame(shownFirst, shownSecond, duration,
						showFirst ? 1 : 0, segmentedCounter, randomColor,
						powerOn);
			}
		}, duration);

	}

	/**
	 * Runs one transition; when singleTransition is false it reschedules itself with the endpoints
	 * swapped, looping back and forth.
	 */
	final void showColorTransition(final int fromColor, final int toColor,
			final int _currentColor, final int duration,
			final int frameDelay, final int segmentedCounter,
			final Boolean singleTransition, final Boolean powerOn) {

		// A newer message has taken over the display; this animation just stops.
		if (segmentedCounter != messageCount) {
			return;
		}

		currentColor = _currentColor;

		CyroDor.a(fromColor, toColor, duration, false);

		if (powerOn) {
			setPowerOn(true);
			
			// Short delay after powering on, at most 100 ms
			int delay = 100;
			// For example, a 60 ms duration gives a 15 ms delay.
			if (duration < 100) {
				delay = duration / 4;
			}
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {

					CyroDor.c();

				}
			}, delay);

		}

		if (!singleTransition) {

			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {

					showColorTransition(toColor, fromColor, fromColor,
							duration, duration, segmentedCounter,
							false, powerOn);

				}
			}, duration);

		}

	}

	private void reset() {
		setPowerOn(false);
	}

	private void disable() {
		enabled = false;
		CyroDor.b();
	}

	/**
	 * Both bounds are inclusive; max must be at least min or nextInt throws.
	 */
	public int randomInRange(int min, int max) {

		return random.nextInt(max - min + 1) + min;

	}

}
