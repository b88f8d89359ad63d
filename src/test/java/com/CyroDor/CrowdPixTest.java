package com.CyroDor;

import android.graphics.Color;

import com.zalralor.AppTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class CrowdPixTest extends AppTest {

	private final CrowdPixDisplayController controller = new CrowdPixDisplayController();

	@Before
	public void freshRenderer() {
		CrowdPixDisplayController.lastCommand = "";
		CyroDor.reset();
	}

	/** Text, lower third, call to action, push and sound commands reach the renderer; a repeat does nothing. */
	@Test
	public void commandsReachTheRenderer() {
		controller.handleMessage("txt:Hello stadium");
		controller.handleMessage("txt:Hello stadium");
		controller.handleMessage("llt:Section 112");
		controller.handleMessage("cta:Get tickets,http://appserver.example/pages/about.html");
		controller.handleMessage("push:Half time!");
		controller.handleMessage("snd:cheer.wav");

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
		controller.handleMessage("x:2;y:251,0,0,255,255");
		controller.handleMessage("x:1;y:251,0,0,255,255");
		controller.handleMessage("x:1;y:245,0,255,0,4");
		controller.handleMessage("x:1;y:0,0,0,0,0");

		assertEquals(Arrays.asList("text ", "lowerThird ", "init",
				String.format("level #%08x", Color.RED), "pixel 252,7",
				String.format("level #%08x", Color.BLUE), "power on",
				String.format("level #%08x", Color.GREEN), String.format("fade #%08x>#%08x 100ms", Color.BLACK, Color.GREEN),
				String.format("level #%08x", Color.BLACK), "power off", "disable", "pixel 0,0"),
				CyroDor.shown());
	}
}
