/*
 * Runs the startup activity Main as a multi-app build: the Resources shadow returns "1219" for
 * app_id, and with that id Main shows the login form these tests use. Tests cover when the login
 * button is enabled, the credentials POST and the hand-off to the gallery picker, what is stored
 * after login, refused logins shown in a dialog, and the picker starting Main again for the chosen
 * app. launch() grants READ_PHONE_STATE first so Main does not stop to ask for it.
 */
package com.zalralor.devpackage.startup;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A multi-app build (app id 1219) logs in to MoroConnect and picks the app to open. */
@Config(shadows = MoroConnectTest.MultiAppResources.class)
public class MoroConnectTest extends AppTest {
	/**
	 * The picker's intent is checked on this Application's shadow, because that is where Main's
	 * start of it is recorded.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginButtonNeedsBothFields() {
		Main main = launch(new Intent(app, Main.class));
		Button login = (Button) main.findViewById(R.id.login_button);
		// The button stays disabled until both fields have text.
		assertFalse(login.isEnabled());
		((EditText) main.findViewById(R.id.username)).setText("fan@example.com");
		// The clear button appears once the user name has text.
		assertEquals(View.VISIBLE, main.findViewById(R.id.clear_username).getVisibility());
		assertFalse(login.isEnabled());
		((EditText) main.findViewById(R.id.password)).setText("secret");
		assertTrue(login.isEnabled());
		// Clearing the user name disables the button again.
		main.findViewById(R.id.clear_username).performClick();
		assertFalse(login.isEnabled());
	}

	@Test
	public void loginPostsCredentialsAndOpensThePicker() throws Exception {
		Main main = launch(new Intent(app, Main.class));
		logIn(main, "fan@example.com", "secret");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent picker = shadowOf(app).getNextStartedActivity();
		assertEquals(MoroConnectGalleryActivity.class.getName(), picker.getComponent().getClassName());
		// The login reply lists two apps, handed to the picker as a serializable list.
		assertEquals(2, ((List<?>) picker.getSerializableExtra("moroConnectItems")).size());
		StubServer.Request post = StubServer.last("/api/moroconnect/login");
		assertEquals("fan@example.com", post.form.get("email"));
		assertEquals("secret", post.form.get("password"));
	}

	/** Logging in keeps the user name for the next time but not the password. */
	@Test
	public void loginKeepsTheUserNameButNotThePassword() throws Exception {
		Main main = launch(new Intent(app, Main.class));
		logIn(main, "fan@example.com", "secret");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("fan@example.com", PreferenceManager.get().getString("moro_connect_username"));
		// The password is stored empty or not at all.
		assertTrue(PreferenceManager.get().getString("moro_connect_password", "").isEmpty());
	}

	@Test
	public void blankFieldOrRefusedLoginSaysInvalidCredentials() throws Exception {
		Main main = launch(new Intent(app, Main.class));
		// A user name of only spaces is refused without any request being sent.
		logIn(main, "   ", "secret");
		waitFor(() -> saysInvalidCredentials(main));
		assertNull(StubServer.last("/api/moroconnect/login"));

		// Earlier dialogs stay in ShadowDialog's list, so it is reset before the second attempt is
		// checked.
		ShadowDialog.reset();
		logIn(main, "fan@example.com", "wrong");
		waitFor(() -> saysInvalidCredentials(main));
		assertNotNull(StubServer.last("/api/moroconnect/login"));
	}

	@Test
	public void pickedAppStartsMainForItsConfig() throws Exception {
		// Two apps; only the first has an image.
		ArrayList<DataRow> apps = new ArrayList<>(Arrays.asList(
				new DataRow(Arrays.asList("kId", "kName", "kImg"), Arrays.asList("754", "Venue Demo", "http://appserver.example/img/photo.png")),
				new DataRow(Arrays.asList("kId", "kName"), Arrays.asList("755", "Other"))));
		MoroConnectGalleryActivity picker = Robolectric.buildActivity(MoroConnectGalleryActivity.class,
				new Intent(app, MoroConnectGalleryActivity.class).putExtra("moroConnectItems", apps)).setup().get();
		android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) picker.findViewById(R.id.gallery);
		// Clicking position 0 passes its id and image as appId and splash_url.
		gallery.performItemClick(null, 0, 0);
		Intent picked = shadowOf(picker).getNextStartedActivity();
		assertEquals(Main.class.getName(), picked.getComponent().getClassName());
		assertEquals("754", picked.getStringExtra("appId"));
		assertEquals("http://appserver.example/img/photo.png", picked.getStringExtra("splash_url"));

		// Main then fetches the config of the picked app, not of the one picked before
		PreferenceManager.get().setString("moro_connect_appId", "111");
		// With 111 stored, the config path must still carry 754, the appId from the intent.
		launch(picked);
		waitFor(() -> requestedConfig() != null);
		assertTrue(requestedConfig(), requestedConfig().startsWith("/api/dynamic_config/754/"));
	}

	/**
	 * Path of the first recorded request under the dynamic config prefix, or null before one
	 * arrives.
	 */
	private static String requestedConfig() {
		for (StubServer.Request request : StubServer.requests()) {
			if (request.path.startsWith("/api/dynamic_config/")) {
				return request.path;
			}
		}
		return null;
	}

	private Main launch(Intent intent) {
		// Granting before setup lets Main find the permission already held during startup.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	private static void logIn(Main main, String user, String password) {
		((EditText) main.findViewById(R.id.username)).setText(user);
		((EditText) main.findViewById(R.id.password)).setText(password);
		main.findViewById(R.id.login_button).performClick();
	}

	/**
	 * Looks for a dialog that is showing and whose standard message view holds the
	 * invalid-credentials text.
	 */
	private static boolean saysInvalidCredentials(Main main) {
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			if (dialog.isShowing() && message != null
					&& main.getString(R.string.moro_connect_invalid_credentials).equals(message.getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Resources of a multi-app build: app id 1219. */
	@Implements(Resources.class)
	public static class MultiAppResources extends ShadowResources {
		/**
		 * The Resources instance being shadowed, used to call the real getText for every other id.
		 */
		@RealObject
		private Resources real;

		@Implementation
		protected CharSequence getText(int id) {
			// Only R.string.app_id is replaced. Shadow.directlyOn calls the real method, skipping
			// this shadow, so it does not recurse.
			return id == R.string.app_id ? "1219"
					: Shadow.directlyOn(real, Resources.class, "getText", ReflectionHelpers.ClassParameter.from(int.class, id));
		}
	}
}
