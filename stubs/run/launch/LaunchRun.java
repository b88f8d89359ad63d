package launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, with the backend stand-in up: the manifest's launcher activity,
 * then on as a user would (grants the permission, accepts the disclaimer) until the home screen.
 * Each screen passed is printed (activity and visible text) and drawn to target/launch/NN-name.png.
 * Run it with: mvn -B test -Dtest=LaunchRun
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchRun extends AppTest {
	@Override
	protected boolean bindsMusicService() {
		return true;
	}

	private final File out = new File("target/launch");
	private int shot;

	@Test
	public void launch() throws Exception {
		out.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// the host binds the app's music service when the home screen asks for it
		MediaPlayerService player = Robolectric.buildService(MediaPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), player.onBind(null));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = start(launcher);
		screen(main, "launch");

		// the user grants the phone-state permission in the system dialog
		Activity asker = start(shadowOf(app).getNextStartedActivity());
		ShadowActivity.PermissionsRequest request = shadowOf(asker).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		int[] granted = new int[request.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		asker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

		// the configuration comes, then the data disclaimer shows
		waitFor(() -> alert() != null);
		screen(main, "disclaimer");
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// the last step opens the home screen
		waitFor(main::isFinishing);
		Activity home = start(shadowOf(app).getNextStartedActivity());
		screen(home, "home-loading");
		idle(Duration.ofSeconds(4));
		waitFor(() -> home.findViewById(com.zalralor.devpackage.R.id.home_gallery_container) != null
				&& ((ViewGroup) home.findViewById(com.zalralor.devpackage.R.id.home_gallery_container)).getChildCount() > 0);
		idle(Duration.ofSeconds(6));
		pause(1500);
		screen(home, "home-prompts");

		// the user declines push messages and closes the promotion
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
				((android.support.v7.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (dialog.isShowing() && dialog.findViewById(com.zalralor.devpackage.R.id.modal_close) != null) {
				dialog.findViewById(com.zalralor.devpackage.R.id.modal_close).performClick();
			}
		}
		pause(500);
		screen(home, "home");
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the clock run: delayed work on the main thread happens, background work gets time. */
	private static void idle(Duration duration) throws Exception {
		for (long ms = 0; ms < duration.toMillis(); ms += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
	}

	private static void pause(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static AlertDialog alert() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Prints the screen's activity and visible text, and saves its picture with any dialogs on top. */
	private void screen(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		List<View> dialogs = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				dialogs.add(dialog.getWindow().getDecorView());
				collect(dialog.getWindow().getDecorView(), texts);
			}
		}
		String file = String.format("%02d-%s.png", ++shot, name);
		System.out.println("SCREEN " + shot + ": " + activity.getClass().getName() + " -> target/launch/" + file);
		for (String text : texts) {
			System.out.println("    " + text);
		}

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (View dialog : dialogs) {
			canvas.drawColor(Color.argb(110, 0, 0, 0));
			canvas.save();
			canvas.translate((decor.getWidth() - dialog.getWidth()) / 2f, (decor.getHeight() - dialog.getHeight()) / 2f);
			dialog.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream png = new FileOutputStream(new File(out, file))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (text.length() > 0) {
				texts.add(view.getClass().getSimpleName() + ": " + text.toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
