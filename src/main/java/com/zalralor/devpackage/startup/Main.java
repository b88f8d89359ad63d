/*
 * Runs the app's launch screen: after the phone-state permission prompt it initialises
 * configuration, then shows either a Moro Connect login form or a splash screen that loads
 * configuration in the background and starts a chain of startup tasks. Login text goes through a
 * background HTTP request into a MoroConnectModel, whose rows are passed to
 * MoroConnectGalleryActivity. The startup chain is driven by the static startupHandler: each task
 * is built with it and reports back with message codes that advance, retry or quit. With no usable
 * network it shows a warning screen; tapping it re-checks the network after three seconds.
 */
package com.zalralor.devpackage.startup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.talnodor.android.beacon.detector.BISDetector;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.zalralor.config.ConfigHelper;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.moroconnect.MoroConnectGalleryActivity;
import com.zalralor.devpackage.moroconnect.MoroConnectModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.ApiUtils;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MessageDialogFragment;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main extends BaseActivity{

	public static final String TAG = Main.class.getName();
	
	/**
	 * Static so startup tasks and other classes can reach the running chain through
	 * getStartupHandler; it is null until setupClientTasks runs and again after onDestroy.
	 */
	private static Handler startupHandler;
	/**
	 * Rows returned by the Moro Connect request; onDataReady replaces this list, and
	 * moroConnectLogin sends it as the "moroConnectItems" extra.
	 */
	private ArrayList<DataRow> items;
	
	private ImageView splashImageView;
	private EditText username;
	private EditText password;
	private Button loginBtn;
	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	private ProgressBar progress;
	/**
	 * Set by determineAppId when the app id resource is one of the two listed ids and no "appId"
	 * extra arrived; it switches startup and canStartup to the login path.
	 */
	private boolean showMoroConnectLogin;
	
	private MoroConnectModel moroConnectModel;
	private ProgressDialog mProgressDialog;

	private Snackbar introSnackbar;
	private ViewGroup parent;

	public Main() {
		items = new ArrayList<>();
	}
	
	/**
	 * Posted for empty credentials, a response that fails to parse, or a result without usable
	 * rows; it re-enables moroConnectLogin and closes the progress dialog before showing the
	 * failure dialog.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();
			MessageDialogFragment.newInstance(Main.this.getString(R.string.moro_connect_login_failed),
                    Main.this.getString(R.string.moro_connect_invalid_credentials),
                    Main.this.getString(R.string.ok),
                    -1, null, -1)
                    .show(Main.this.getSupportFragmentManager(), "");
		}
	};
	
	/**
	 * Runs once at least one usable row has arrived, and posts moroConnectLogin, which opens the
	 * gallery with the current items.
	 */
	private Runnable dataReady = new Runnable() {	
		public void run() {
			moroConnectLogin.setEnabled(true);
			hideProgress();
			handler.post(moroConnectLogin);
		}
	};
	
	/**
	 * Posted 3000 ms after a tap on the warning screen: if the network is now up it restarts
	 * startup, otherwise it only hides the spinner again, so the user can tap once more.
	 */
	private StateCheckRunnable noConnectionRunnable = new StateCheckRunnable() {
		@Override
		public void execute() {
			if (Utils.isNetworkUp()) {
				startup();
			} else {
				progress.setVisibility(View.GONE);
			}
		}
	};
	
	@SuppressLint("NewApi")
	private StateCheckRunnable moroConnectLogin = new StateCheckRunnable() {
		@Override
		public void execute() {
			Intent intent = new Intent(context, MoroConnectGalleryActivity.class);
			intent.putExtra("moroConnectItems", items);
			startActivity(intent);
		}
	};

    /**
     * Finishes the activity and then ends the whole process with exit code 0; used for back
     * presses, for message code 2 and five seconds after a failed configuration load.
     */
    private StateCheckRunnable forceQuit = new StateCheckRunnable() {
        @Override
        public void execute() {
            finish();
            System.exit(0);
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());

		getWindow().setFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.main);

		// Calls nullify on both config classes and clears confMan, so the null check after
		// initConfigManager reflects this launch and not values left from an earlier run in the
		// same process.
		ConfigHelper.nullify();
		ConfigManager.nullify();
		confMan = null;
		parent = (ViewGroup) findViewById(R.id.main_parent_layout);
		determineAppId(); // stores a picked app's id before initConfig reads it
		// Configuration is initialised only after the permission answer is known, passing true
		// when READ_PHONE_STATE is granted and false when it is permanently refused.
		if(RxPermissions.getInstance(this).isGranted(Manifest.permission.READ_PHONE_STATE)) {
			ConfigHelper.get().initConfig(true);
			proceedStartup();
		} else {
			introSnackbar = Snackbar.make(parent, getResources().getString(R.string.phone_state_permission_message), Snackbar.LENGTH_INDEFINITE);
			introSnackbar.show();
			requestPhoneState();
		}
	}

	private void requestPhoneState() {
		RxPermissions.getInstance(this).requestEach(Manifest.permission.READ_PHONE_STATE)
				.subscribe(permission -> {
					// The intro snackbar exists only when onCreate had to ask, so it may be null
					// when this is reached through the rationale snackbar's retry.
					if(introSnackbar != null)
						introSnackbar.dismiss();
					if(permission.granted) {
						ConfigHelper.get().initConfig(true);
						proceedStartup();
					} else {
						if(permission.shouldShowRequestPermissionRationale) {
							Snackbar snackbar = ViewBuilder.largeSnackbar(parent, getResources().getString(R.string.phone_state_permission_message_extended), Snackbar.LENGTH_INDEFINITE);
							snackbar.setAction("Ok", view -> {
								snackbar.dismiss();
								requestPhoneState();
							});
							snackbar.show();
						}else{
							ConfigHelper.get().initConfig(false);
							proceedStartup();
						}
					}
				}, e -> L.e(TAG, e.getMessage()));
	}

	private void proceedStartup() {
		// canStartup is false only when offline and either the login form is needed or no cached
		// "dynamic_config" can be read; then the warning screen is shown instead.
		if (canStartup()) {
			startup();
		} else {
			noConnection();
		}
	}

	private void determineAppId() {
		
		String configAppId = getString(R.string.app_id);
		if ("1219".equals(configAppId) || "10404".equals(configAppId)) {
			prefMan.setBoolean("is_moro_connect", true);
			// extras may be null, in which case appId is an empty string and the login form is
			// shown; a non-empty appId is stored and the login is skipped.
			String appId = extras == null ? "" : extras.getString("appId");
			
			if (Utils.isEmpty(appId)) {
				showMoroConnectLogin = true;
			} else {
				prefMan.setString("moro_connect_appId", appId);
			}
		}
	}
	
	private void startup() {
		if (showMoroConnectLogin) {
			showMoroConnect();
		} else {
			L.i(TAG, "********************** BEGINNING INIT **********************");
			showSplashAndStart();
		}
	}

	private boolean canStartup() {
		if (!Utils.isNetworkUp()) {	
			if (showMoroConnectLogin) {
				return false;
			} else {
				// Offline start is allowed only when a cached configuration object could be read
				// from storage.
				return FileSystemAccessor.get().getReadFileToObject("dynamic_config") != null;	
			}
		}
		
		return true;
	}
	
	private void initMainLayout() {
		splashImageView = (ImageView) findViewById(R.id.splash_image);
        splashImageView.setScaleType(ScaleType.CENTER_CROP);
        progress = (ProgressBar) findViewById(R.id.progress_bar);
	}
	
	private void showSplashAndStart() {
		initMainLayout();
		
        findViewById(R.id.no_init_title).setVisibility(View.GONE);
        findViewById(R.id.no_init_body).setVisibility(View.GONE);
	    	    
        String splashUrl = extras == null ? "" : extras.getString("splash_url");
        
        if(Utils.isEmpty(splashUrl)){
            splashImageView.setImageResource(R.drawable.splash);
        } else {
            Glide.with(this)
                 .load(splashUrl)
                 .centerCrop()
                 .diskCacheStrategy(DiskCacheStrategy.RESULT)
                 .into(splashImageView);
        }
                
        initPoweredByGraphic();
        
		// Load config data in the background
        (new RetrieveConfigurationTask()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        (new InitTwitterSDK()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	private void showMoroConnect() {
		setContentView(R.layout.moro_connect);
		
		// Only the second of the two ids swaps in the alternative logo; both ids share the rest of
		// the login form.
		if ("10404".equals(getString(R.string.app_id))) {
			((ImageView) findViewById(R.id.logo)).setImageResource(R.drawable.ic_logo_connect_wl);
		}
		
		loginBtn = (Button) findViewById(R.id.login_button);
		loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // moroConnectLogin is switched off for the duration of the request; error and
                // dataReady switch it back on.
                moroConnectLogin.setEnabled(false);
                getApps();
            }
        });
		
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		
		username.addTextChangedListener(new LoginInputTextWatcher(findViewById(R.id.clear_username), username));
		// Restores the last username saved by getApps; through the watcher this also shows its
		// clear button when the value is not empty.
		username.setText(prefMan.getString("moro_connect_username"));
		password.addTextChangedListener(new LoginInputTextWatcher(findViewById(R.id.clear_password), password));
		password.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits, and only while the button is enabled; returning
                // false leaves the default editor handling in place.
                if (actionId==EditorInfo.IME_ACTION_GO) {
                    if (loginBtn != null && loginBtn.isEnabled()) {
                        loginBtn.performClick();
                    }
                }
                return false;
            }
        });
		updateSubmitButtonState();
	}

    private void updateSubmitButtonState() {
        // Checks untrimmed text, so a field holding only spaces enables the button; getApps then
        // trims it to empty and posts error.
        if (username.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
            loginBtn.setEnabled(false);
            loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_disabled));
            loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_hint_color));
        } else {
            loginBtn.setEnabled(true);
            loginBtn.setBackgroundColor(ApiUtils.getColor(R.color.mc_login_btn_enabled));
            loginBtn.setTextColor(ApiUtils.getColor(R.color.mc_text_color));
        }
    }

    private void showProgress() {
    	// The dialog is built once and reused for later attempts; it cannot be cancelled by back
    	// or outside touches, so only hideProgress closes it.
    	if (mProgressDialog == null) {
		    mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.loading));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setCanceledOnTouchOutside(false);
    	}
        mProgressDialog.show();
    }
	
    private void hideProgress() {
    	mProgressDialog.dismiss();
    }
	
	private void getApps() {
	    showProgress();
	    
		String u = ((EditText) findViewById(R.id.username)).getText().toString().trim();
		String p = ((EditText) findViewById(R.id.password)).getText().toString().trim();
		
		// The username is kept for the next visit, while any stored password is removed, so only
		// the username is ever restored.
		prefMan.setString("moro_connect_username", u);
		prefMan.remove("moro_connect_password");
		
        if (Utils.isEmpty(u) || Utils.isEmpty(p)) {
            handler.post(error);
            return;
        }
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", u));
        params.add(new BasicNameValuePair("password", p));
        
        ThreadFactory.newThread(new Runnable() {
			public void run() {
				String mcUrl = Strings.build("https://app-backend.example", getString(R.string.moro_connect_url));
				// Runs on a separate thread; any exception from parsing the response, including a
				// null byte array, ends in onDataError rather than escaping the thread.
				byte[] json = HttpClient.get().postRequestGetBytes(mcUrl, params);
				try {
					moroConnectModel = new MoroConnectModel(json);
					onDataReady();
				} catch (Exception e) {
					L.e(TAG, "", e);
					onDataError();
				}
			}
		}, Strings.build(TAG, "->", "loadWebView()")).start();
	}
	
	public void onDataError() {
		handler.post(error);
	}
	
	public void onDataReady() {
		// Example: one row with an empty K_ID value posts error; one row with an id, or two or
		// more rows of any kind, posts dataReady; an empty list posts error.
		items = (ArrayList<DataRow>) moroConnectModel.getData();
		
		if (items.size() == 1) {
			if (!Utils.isEmpty(items.get(0).getValue(R.string.K_ID))) {
				handler.post(dataReady);
			} else {
				handler.post(error);
			}
		} else if (items.size() > 1) {
			handler.post(dataReady);
		} else {
			handler.post(error);
		}
	}
	
	private void noConnection(){
        initMainLayout();
        progress.setVisibility(View.GONE);
        splashImageView.setScaleType(ScaleType.CENTER_CROP);
        splashImageView.setImageResource(R.drawable.warning_bg);
        
        TextView title = (TextView) findViewById(R.id.no_init_title);
        title.setText(getString(R.string.unable_connect));
        ViewBuilder.addTextShadow(title);
        title.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Puts the title just below the vertical centre: half the device height plus
        // Utils.pix(20).
        rl.topMargin = Utils.getDeviceHeight() / 2 + Utils.pix(20);
        title.setVisibility(View.VISIBLE);

        TextView body = (TextView) findViewById(R.id.no_init_body);
        body.setText(Strings.build(getString(R.string.check_network), "\n", "\n", getString(R.string.tap_refresh)));
        body.setTextColor(Color.WHITE);
        body.setTextSize(12);
        ViewBuilder.addTextShadow(body);
        body.setVisibility(View.VISIBLE);
        
        splashImageView.setOnClickListener( new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				progress.setVisibility(View.VISIBLE);
				// The progress bar appears at once, and the network check follows 3000 ms later
				// through noConnectionRunnable.
				handler.postDelayed(noConnectionRunnable, 3000);
			}
		});
    }

	private void initPoweredByGraphic() {
		String certType = prefMan.getString("certType");
		// A stored certType wins; the string resource is used only when the preference is empty.
		certType = Utils.isEmpty(certType) ? getString(R.string.cert_type) : certType;
		if ("external".equalsIgnoreCase(certType)) {
	        poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
	        poweredByWrapper.setVisibility(View.VISIBLE); //show the powered-by badge
	        
	        poweredByText = (TextView) findViewById(R.id.powered_by_text);
	        poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
	        poweredByText.setTextColor(Color.GRAY);
	        poweredByText.setTextSize(9);
	        
	        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) progress.getLayoutParams();
	        // Raises the progress bar by Utils.pix(15) so it sits above the badge; this needs
	        // progress to be set by initMainLayout first.
	        rl.bottomMargin = Utils.pix(15); //move up above the powered-by badge
		}
	}
	
	private void setupClientTasks() {	
		//Start without waiting for results
		(new RecordLoginTask(startupHandler)).execute();
		
		final List<IStartupTask> tasks = new ArrayList<IStartupTask>();
		
		// The handler is created before the tasks because each task takes it in its constructor;
		// the list is filled afterwards and read from inside handleMessage.
		startupHandler = new Handler(Looper.getMainLooper()) {
			
			// Index of the running task, starting at 0. Example: after DataDisclaimerTask sends 3
			// it becomes 1 and AppUpdateTask runs; after HomeActivityTask sends 3 it becomes 3,
			// not below the size of 3, so nothing more runs.
			int startupTaskIdx;
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					// current task done, run the next one
					++startupTaskIdx;
					
					if (startupTaskIdx < tasks.size()) {
						tasks.get(startupTaskIdx).execute();
					}					
				} else if (msg.what == 4) {
					// retry the current task
					tasks.get(startupTaskIdx).execute();
				} else if (msg.what == 2) {
                    forceQuit.run();
                }
			}			
		};
				
		tasks.add(new DataDisclaimerTask(this, startupHandler));
		tasks.add(new AppUpdateTask(this, startupHandler));		
		tasks.add(new HomeActivityTask(this, startupHandler));

		// Only the first task is started here; each later one starts when the previous sends code
		// 3.
		tasks.get(0).execute();
	}
	
	public static Handler getStartupHandler() {
		return startupHandler;
	}
	
	@Override
	protected void onDestroy() {
		noConnectionRunnable.setEnabled(false);
		moroConnectLogin.setEnabled(false);
        forceQuit.setEnabled(false);
        // Drops the static reference so the handler and its task list, which hold this activity,
        // are not reached through getStartupHandler after destruction.
        startupHandler = null;	
		
		super.onDestroy();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
        forceQuit.run();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The return from the update screen counts as completion of AppUpdateTask, moving the
		// chain to the next task.
		if (requestCode == AppUpdateTask.REQUEST_UPDATE) {
			Message.obtain(startupHandler, 3).sendToTarget();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The 9 key starts the same login request as the login button, without the button's
		// enabled check.
		if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
			moroConnectLogin.setEnabled(false);			
			getApps();			
		    return true;		    
		} else {
		    return super.onKeyDown(keyCode, event);
		}
	}
	
	private class LoginInputTextWatcher implements TextWatcher {

		private View clearButton;
		
		public LoginInputTextWatcher(View clearButton, EditText targetClear) {
			this.clearButton = clearButton;
			
			// The clear button empties its own field, which in turn fires afterTextChanged and
			// hides the button.
			this.clearButton.setOnClickListener(v -> targetClear.setText(""));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
            updateSubmitButtonState();
			// The clear button is visible only while the field has text.
			clearButton.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			L.i(TAG, "Retrieving fresh tabs data.");
			// Initializing configuration
			ConfigHelper.get().initConfigModel();

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// initConfigManager sets confMan; if it is still null the user sees a toast and the
			// process exits five seconds later.
			initConfigManager();
			if (confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				handler.postDelayed(forceQuit, 5000);
			} else {
				L.i(TAG, Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));

				// Proceed with the client specific workflow
				setupClientTasks();
				
				// The beacon detector is configured only when configuration enables it, using the
				// key that configuration supplies.
				if(confMan.isTalnoDorEnabled())
					BISDetector.configure(confMan.getTalnoDorApiKey(), getApplicationContext(), null);
			}
		}
		
	}

	private class InitTwitterSDK extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Repeats the configuration check because this task is queued independently; on
			// failure it schedules its own forced quit as well.
			if (confMan == null) {
				L.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				handler.postDelayed(forceQuit, 5000);
			} else {
				TwitterConfig config = new TwitterConfig.Builder(Main.this)
						.logger(new DefaultLogger(Log.DEBUG))
						.twitterAuthConfig(new TwitterAuthConfig(confMan.getTwitterKey(), confMan.getTwitterSecret()))
						.debug(true)
						.build();

				Twitter.initialize(config);
			}
		}

	}
}
