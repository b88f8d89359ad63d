package com.talnodor.android.beacon.detector;

import android.content.Intent;

import com.zalralor.devpackage.home.HomeServicesTest;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.App;

import org.junit.Test;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BeaconSettingsTest extends HomeServicesTest {

	/**
	 * When the config enables the beacon detector, the launch configures it and its
	 * settings come from the beacon backend; a key the backend does not set keeps its default.
	 */
	@Test
	public void launchRefreshesTheDetectorSettings() throws Exception {
		loadConfig(new String[] {"kTalnoDorEnabled=true", "kTalnoDorApiKey=beacon-key"});
		launchMain(new Intent(App.get(), Main.class));
		// Settings arrive on another thread; once the foreground scan period reads "2000" the
		// backend's answer has been applied, so the asserts below hold.
		waitFor(() -> "2000".equals(BISConfiguration.get(BISConfiguration.KEY_foregroundBluetoothScanPeriod)));

		assertEquals("beacon-key", StubServer.last("/api/bis_initialization").query.get("apiKey"));
		assertEquals("120000", BISConfiguration.get(BISConfiguration.KEY_backgroundBluetoothBetweenScanPeriod));
		assertEquals("10000", BISConfiguration.get(BISConfiguration.KEY_backgroundBluetoothScanPeriod));
		assertEquals("52c31396-9dea-44ec-9542-710e59bdf53e", BISConfiguration.get("beaconRegionUuid"));
		// A key the backend does not set and that has no default reads as null.
		assertNull(BISConfiguration.get("unknownKey"));
	}

	/** Without an answer from the backend the stored settings stay. */
	@Test
	public void unreachableBackendKeepsTheStoredSettings() throws Exception {
		StubServer.on("/api/bis_initialization", request -> {
			throw new IllegalStateException("backend down");
		});
		boolean[] configured = new boolean[1];
		BISDetector.configure("beacon-key", App.get(), () -> configured[0] = true);
		// Set after configure starts but before its callback runs, so a failed backend call must
		// leave this value in place.
		BISConfiguration.set(BISConfiguration.KEY_locationMonitoringInterval, "600000");
		waitFor(() -> configured[0]);

		assertEquals("600000", BISConfiguration.get(BISConfiguration.KEY_locationMonitoringInterval));
		// "1100" is the default, untouched when the backend gives no answer.
		assertEquals("1100", BISConfiguration.get(BISConfiguration.KEY_foregroundBluetoothScanPeriod));
	}
}
