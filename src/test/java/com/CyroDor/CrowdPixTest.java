package com.CyroDor;

import android.graphics.Color;

import com.zalralor.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;

public class CrowdPixTest extends AppTest {

	private final CrowdPixDisplayController controller = new CrowdPixDisplayController();

	@Before
	public void freshRenderer() {
		// Each test starts with no last command and an empty renderer log, so a command from one
		// test cannot suppress a repeat in another.
		CrowdPixDisplayController.lastCommand = "";
		CyroDor.reset();
	}

	/** Text, lower third, call to action, push and sound commands reach the renderer; a repeat does nothing. */
	@Test
	public void commandsReachTheRenderer() {
		controller.handleMessage("txt:Hello stadium");
		// Identical to the previous command, so it adds nothing to the log.
		controller.handleMessage("txt:Hello stadium");
		controller.handleMessage("llt:Section 112");
		controller.handleMessage("cta:Get tickets,http://appserver.example/pages/about.html");
		controller.handleMessage("push:Half time!");
		controller.handleMessage("snd:cheer.wav");

		// Every log starts with "text ", "lowerThird " and "init" before the first command's
		// entry.
		assertEquals(Arrays.asList("text ", "lowerThird ", "init", "text Hello stadium", "lowerThird Section 112",
				"cta Get tickets http://appserver.example/pages/about.html", "push Half time!", "sound cheer.wav"),
				CyroDor.shown());
	}

	/**
	 * A frame of the current session sets the colour and the pixel, powers the screen or
	 * fades; another session's frame and code 0 (disable) behave as their codes say.
	 */
	@Test
	public void framesDriveColourPixelAndFades() {
		controller.handleMessage("x:1;y:252,255,0,0,7");
		// Carries session 2 while the frames around it carry session 1.
		controller.handleMessage("x:2;y:251,0,0,255,255");
		controller.handleMessage("x:1;y:251,0,0,255,255");
		controller.handleMessage("x:1;y:245,0,255,0,4");
		// Code 0 disables, which the log shows as "disable" followed by pixel 0,0.
		controller.handleMessage("x:1;y:0,0,0,0,0");

		// Colours are logged as eight hex digits of ARGB, e.g. Color.RED as #ffff0000.
		assertEquals(Arrays.asList("text ", "lowerThird ", "init",
				String.format("level #%08x", Color.RED), "pixel 252,7",
				String.format("level #%08x", Color.BLUE), "power on",
				String.format("level #%08x", Color.GREEN), String.format("fade #%08x>#%08x 100ms", Color.BLACK, Color.GREEN),
				String.format("level #%08x", Color.BLACK), "power off", "disable", "pixel 0,0"),
				CyroDor.shown());
	}

	/** Messages sent in quick succession are handled one at a time. */
	@Test
	public void messagesAreHandledOneAtATime() throws Exception {
		AtomicInteger inside = new AtomicInteger(), most = new AtomicInteger();
		// Counts how many calls are inside handleMessage at once; the 50 ms park widens the window
		// in which two calls could overlap.
		CrowdPixDisplayController counting = new CrowdPixDisplayController() {
			@Override
			public void handleMessage(String message) {
				most.accumulateAndGet(inside.incrementAndGet(), Math::max);
				LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
				super.handleMessage(message);
				inside.decrementAndGet();
			}
		};
		counting.enqueueMessage("txt:One");
		counting.enqueueMessage("txt:Two");
		// Waiting for the second message means both calls have already recorded their entry.
		waitFor(() -> CyroDor.shown().contains("text Two"));
		// 1 means the second call never started before the first one ended.
		assertEquals(1, most.get());
	}

	/** Once the queued message is handled, no worker thread is left running. */
	@Test
	public void workerEndsOnceTheQueueIsHandled() throws Exception {
		controller.enqueueMessage("txt:Doors open");
		// Fails if a thread running code of a nested class of the controller is still alive once
		// the message is shown.
		waitFor(() -> CyroDor.shown().contains("text Doors open") && !workerRunning());
	}

	/** A power-on sent during an animation stays on when the animation's next frame was due. */
	@Test
	public void newerCommandIsNotUndoneByTheAnimationItReplaced() {
		controller.handleMessage("x:1;y:60,255,0,0,20");
		// Sent while the animation started by the frame before is still running.
		controller.handleMessage("x:1;y:251,0,0,255,255");
		// Advances the main looper by a second, past the animation's next frame, so a late frame
		// would overwrite the power-on.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		List<String> shown = CyroDor.shown();
		assertEquals("power on", shown.get(shown.size() - 1));
	}

	private static boolean workerRunning() {
		// A frame of any nested or anonymous class of the controller, on any live thread, counts
		// as a running worker.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(CrowdPixDisplayController.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}
}
