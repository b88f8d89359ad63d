/*
 * Builds this device's identity and the URL of its remote configuration, and keeps one
 * process-wide instance that refetches that configuration whenever the app returns to the
 * foreground. initConfig must run first: it sets appId, deviceId and configUrl, and until then
 * configUrl is empty for both initConfigModel and the foreground refresh. initConfigModel stores a
 * fetched ConfigModel under the file name dynamic_config. The foreground refresh compares a new
 * fetch with that stored copy and, when they differ, saves the new one and offers to relaunch the
 * app. The static helpers recompute the app and device ids without the instance.
 */
package com.zalralor.config;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zalralor.app_754.R;
import com.zalralor.exceptions.AppInitException;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.IAppStateObserver;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.UUID;

public class ConfigHelper implements IAppStateObserver {
	
	public static final String TAG = ConfigHelper.class.getName();
	private static ConfigHelper configHelper;
	private static final String DS = "/";
	private String deviceId = "";
	private String appId = "";
	private String configUrl = "";
	
	
	/**
	 * Registering here means the instance receives foreground and background changes from the
	 * moment get() creates it; nullify undoes the registration.
	 */
	private ConfigHelper() throws AppInitException {
		App.registerApplicationStateObserver(ConfigHelper.this);
	}
	
	
	/**
	 * Uses double-checked creation: the lock is taken only while no instance exists. If the
	 * constructor throws AppInitException, the error is logged and null is returned, and the next
	 * call tries again.
	 */
	public static ConfigHelper get() {
		if (configHelper == null) {
			//Synchronize threads
			synchronized (ConfigHelper.class) {
				if (configHelper == null) {
					try {
						configHelper = new ConfigHelper();
					} catch (AppInitException e) {
						L.e(TAG, "Application Config Initialization Exception", e);
					}
				}
			}
		}
		return configHelper;
	}
	
	
	/**
	 * After this, the next get() builds and registers a fresh instance whose ids are empty
	 * strings, so initConfig has to be called on it again.
	 */
	public static void nullify() {
		App.unRegisterApplicationStateObserver(configHelper);
		configHelper = null;
	}
	
	
	/**
	 * @param forceTelephony read the device id from the TelephonyManager instead of the stored one
	 */
	public void initConfig(boolean forceTelephony){
		
		PreferenceManager prefMan = PreferenceManager.get();

		// moro connect apps take their app id from the preferences
		appId = App.get().getString(R.string.app_id);
		// For these two app ids, the stored moro_connect_appId preference replaces the resource
		// value. getAppIdStatically applies the same rule, and the two must agree for the fallback
		// device hashes to match.
		if (appId.equals("1219") || appId.equals("10404")) {
			appId = prefMan.getString("moro_connect_appId");
		}
		
		String text;
		// A telephony id that is read successfully is stored, so later runs without forceTelephony
		// still hash the same value.
		if(forceTelephony){
			TelephonyManager tm = (TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE);
			// This local shadows the deviceId field; the field is set only further down, from the
			// hash.
			String deviceId = tm.getDeviceId();
			if(!TextUtils.isEmpty(deviceId)){
				PreferenceManager.get().setString("telephony_device_id", deviceId);
			}
			text = deviceId;
		}else{
			text = PreferenceManager.get().getString("telephony_device_id");
		}
		
		// Both branches hash with the same second argument that getDeviceIdStatically uses, so the
		// two produce the same id for the same input text.
		if (!Utils.isEmpty(text)) { // telephony device id available
			deviceId = Strings.md5(text, "ZalraLorApp");
		} else { // fall back to a stored random UUID
			String deviceUuid = prefMan.getString("device_uuid");
			if (TextUtils.isEmpty(deviceUuid)) {
				// The UUID is made once and persisted, so the fallback id stays stable across
				// launches as long as preferences are kept. The hashed text is then the UUID, an
				// underscore and the app id, for example <uuid>_1234 for app id 1234.
				deviceUuid = UUID.randomUUID().toString();
				prefMan.setString("device_uuid", deviceUuid);
			}
			text = Strings.build(deviceUuid, "_", appId);
			deviceId = Strings.md5(text, "ZalraLorApp");
		}
		
		configUrl = Strings.build(ConfigConsts.Urls.baseUrl.replaceFirst("^http://", "https://"), App.get().getString(R.string.dynamic_config_url) , DS, appId, DS, text, DS, deviceId);
	}
	
	
	public static String getAppIdStatically() {
		String appId = "";

		PreferenceManager prefMan = PreferenceManager.get();
		appId = App.get().getString(R.string.app_id);
		if (appId.equals("1219") || appId.equals("10404")) { // moro connect appId
			appId = prefMan.getString("moro_connect_appId");
		}
		return appId;
	}
	
	/**
	 * Unlike initConfig, this method reads the telephony id only when READ_PHONE_STATE is granted
	 * and never creates a UUID. With no telephony id and no stored device_uuid, it returns null.
	 */
	public static String getDeviceIdStatically(){
		String text;
		String deviceId = null;
		if(RxPermissions.getInstance(App.get()).isGranted(Manifest.permission.READ_PHONE_STATE)){
			TelephonyManager tm = (TelephonyManager) App.get().getSystemService(Context.TELEPHONY_SERVICE);
			text = tm.getDeviceId();
			if(!TextUtils.isEmpty(text)){
				PreferenceManager.get().setString("telephony_device_id", text);
			}
		}else{
			text = PreferenceManager.get().getString("telephony_device_id");
		}
		
		if (!Utils.isEmpty(text)) { // telephony device id available
			deviceId = Strings.md5(text, "ZalraLorApp");
		} else { // fall back to the stored UUID, if any
			String deviceUuid = PreferenceManager.get().getString("device_uuid");
			if (TextUtils.isEmpty(deviceUuid)) {
				return null;
			}
			text = Strings.build(deviceUuid, "_" , getAppIdStatically());
			deviceId = Strings.md5(text, "ZalraLorApp");
		}
		return deviceId;
	}
	
	
	public String getDeviceId() {
		return this.deviceId;
	}

	public String getAppId() {
		return this.appId;
	}
	
	
	/**
	 * Fetches on the calling thread, because the ConfigModel constructor downloads synchronously.
	 * On failure nothing is written, and any earlier dynamic_config file stays in place.
	 */
	public void initConfigModel() {
		try {
			ConfigModel newConfigModel = new ConfigModel(configUrl);
			FileSystemAccessor.get().putObjectToFile("dynamic_config", newConfigModel);
		} catch (AppInitException e) {
			L.e(TAG, "error fetching fresh tabs data");
		}
	}

	
	@Override
	public void handleApplicationsStateChange(final boolean inBackground) {
		L.i(TAG, "handleApplicationsStateChange() refresh config data when coming back from background: " + inBackground);
		// Only a return to the foreground triggers a refetch; going to the background does
		// nothing.
		if (!inBackground) {
			try {
				final Context context = App.get();
				if (context != null) {
					
					L.i(TAG, "retreive fresh configModel data");
					// The download runs in doInBackground; the comparison and the dialog run in
					// onPostExecute, which AsyncTask calls on the main thread.
					new AsyncTask<String, ConfigModel, ConfigModel>() {
						
						@Override
						protected ConfigModel doInBackground(String... params) {
							try {
								return new ConfigModel(params[0]);
							} catch (AppInitException e) {
								L.e(TAG, "", e);
							}
							return null;
						}

						@Override
						protected void onPostExecute(final ConfigModel freshConfigModel) {
							if (freshConfigModel != null) {
								Object object = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
								// With no cached copy, the fresh model is dropped, not saved; in
								// this class only initConfigModel writes a first copy.
								if (object != null) {
									
									ConfigModel cachedConfigModel = (ConfigModel) object;
									// Detects a change through ConfigModel equality. The
									// background check skips the update if the user left the app
									// again during the fetch.
									if (!freshConfigModel.equals(cachedConfigModel) && !App.isApplicationInBackground()) {
										// Saved before the dialog, so the new config is on disk
										// even if the user declines or the dialog cannot be shown.
										FileSystemAccessor.get().putObjectToFile("dynamic_config", freshConfigModel);
										try {
											new AlertDialog.Builder(context)
												.setIcon(R.drawable.icon)
												.setTitle(context.getString(R.string.reload_content_title))
												.setMessage(context.getString(R.string.reload_content_message))
												.setPositiveButton(R.string.yes,
														new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent i = context.getPackageManager()
																.getLaunchIntentForPackage(context.getPackageName());
														// Restarts the package's launch activity; CLEAR_TOP
														// removes the activities above it when it is already
														// in the task.
														i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
														context.startActivity(i);
													}
												})
												.setNegativeButton(R.string.no_thanks,
														new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create().show();
										} catch (WindowManager.BadTokenException bte) {
											// The dialog is built on the context from App.get();
											// if the window manager refuses it, the failure is
											// only logged.
											L.e(TAG,  bte.getMessage(), bte);
										}
									}
								}
							}
						}
					}.execute(configUrl);
				}
			} catch (Exception e) { // the cached config stays in use
				L.e(TAG, "Exception retrieving configuration remotely", e);
			}
		}
	}
}
