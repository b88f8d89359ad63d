/*
 * Acts as the home container that registers system broadcast receivers, routes answers from the
 * shared prompt dialogs, and starts the home background tasks in two timed waves. On the first
 * onStart, startTasks runs after 4 s and launches a keyed set of tasks. It then schedules
 * startOrderedTasks 5 s later, which shows one-time prompts and chains ordered tasks through a
 * message Handler. Each lifecycle callback is forwarded to both task collections, and the boolean
 * fields carry state between callbacks, such as whether the UI can act and whether the progress
 * dialog still needs dismissing. Dialog buttons publish EventResult codes on the injected subject,
 * and the subscriptions made in onCreate turn those codes into preference writes and feature
 * starts.
 */
package com.zalralor.devpackage.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.AudioStateBroadcastReceiver;
import com.zalralor.devpackage.ConnectivityChangeBroadcastReceiver;
import com.zalralor.devpackage.NotificationServicePopupActivity;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.mailinglist.MailingListActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.GooglePlayServicesHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.PolicyAgreementHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MessageDialogFragment;
import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.ui.SignalUI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity used as top level container for all premium features and where are
 * started all background services and tasks that are not linked exclusively to
 * a given activity
 */
public class HomeActivity extends BaseActivity {

    /**
     * Same string as the class's fully qualified name.
     */
    static final String TAG = "com.zalralor.devpackage.home.HomeActivity";

    /**
     * Result codes that MessageDialogFragment buttons carry back through the shared EventResult
     * subject; the filters in onCreate compare against them, so each value must stay distinct from
     * other codes sent on that subject.
     */
    public static final int CLICK_ID_PUSH_POSITIVE = 200001;
    public static final int CLICK_ID_PUSH_NEGATIVE = 200002;
    public static final int CLICK_ID_SIGNAL_POSITIVE = 200003;
    public static final int CLICK_ID_SIGNAL_NEGATIVE = 200004;
    public static final int CLICK_ID_MAILING_LIST_POSITIVE = 200005;
    public static final int CLICK_ID_MAILING_LIST_NEGATIVE = 200006;
    public static final int CLICK_ID_OFFLINE_MODE_POSITIVE = 200007;
    public static final int CLICK_ID_OFFLINE_MODE_NEGATIVE = 200008;

    /**
     * Created in onCreate and shown on the first onStart when the home photos are not yet marked
     * retrieved; it is closed from startOrderedTasks, or on the next onStart when dismissDialog
     * was set.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * Set when startOrderedTasks cannot close the dialog because the activity is stopped or
     * finishing; the next onStart closes it and clears the flag.
     */
    private boolean dismissDialog;
    private boolean resourcesRetrieved;
    /**
     * Per-instance guard so the delayed task launch is scheduled once; a recreated activity starts
     * with false and schedules again.
     */
    private boolean started;
    /**
     * True between onResume and onPause; startOrderedTasks shows its prompts only while this is
     * true.
     */
    private boolean resumed;
    /**
     * Keyed by task TAG, so putting a second task with the same TAG replaces the first; insertion
     * order decides the order in which lifecycle calls reach the tasks.
     */
    private Map<String, IHomeTask> runningTasks = new LinkedHashMap<String, IHomeTask>();
    /**
     * Run one at a time; the Handler built in startOrderedTasks moves through this list by index.
     */
    private List<IHomeTask> orderedTasks = new ArrayList<IHomeTask>();
    /**
     * False from onStop until the next onStart and read when deciding whether the progress dialog
     * can be dismissed.
     */
    private boolean availableUiActions = true;
    private AudioStateBroadcastReceiver audioStateReceiver;
    private ConnectivityChangeBroadcastReceiver connectivityChangeReceiver;

    @Inject
    Subject<EventResult, EventResult> mSubject;

    /**
     * Holds every prompt subscription so that onDestroy can cancel them together.
     */
    private CompositeSubscription mDisposables = new CompositeSubscription();

    /**
     * Launches the required asynchronous operations for initializing the
     * many app features
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mSubject stays null until the component injects it just below, so nothing before the
        // subscriptions may read it.
        this.init();
        ((App) this.getApplicationContext()).getComponent().inject(this);

        // A launcher start on top of an existing task just closes this extra instance
        if(!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        // An "action" extra, when present and non-empty, is run through LaunchActionHelper with
        // the recent-activity section.
        final String actionCommand = getIntent().getExtras() != null
                ? getIntent().getExtras().getString("action") : null;
        if(actionCommand != null && !actionCommand.isEmpty()) {
            new LaunchActionHelper(this, actionCommand, AppSections.RECENT_ACTIVITY).run();
        }

        //Se verifica si la notificación contiene data para la campaña
        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("queueId") != null) {
            Intent intent = new Intent(this, NotificationServicePopupActivity.class);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
        }

        GATrackingHelper.trackScreen(GAScreen.HOME);

        // Register Audio State Broadcast receiver
        audioStateReceiver = new AudioStateBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(audioStateReceiver, intentFilter);

        // Register connectivity change broadcast receiver
        connectivityChangeReceiver = new ConnectivityChangeBroadcastReceiver();
        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        networkIntentFilter.addAction("android.intent.action.SERVICE_STATE");
        registerReceiver(connectivityChangeReceiver, networkIntentFilter);

        //Listen Notifications Popup
        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_OFFLINE_MODE_POSITIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handleOfflineModePositiveClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_OFFLINE_MODE_NEGATIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handleOfflineModeNegativeClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_PUSH_POSITIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handlePushPositiveClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_PUSH_NEGATIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handlePushNegativeClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_MAILING_LIST_POSITIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handleMailingListPositiveClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_SIGNAL_POSITIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handleSignal360PositiveClick();
            }
        }));

        mDisposables.add(mSubject.filter(new Func1<EventResult, Boolean>() {
            @Override public Boolean call(EventResult eventResult) {
                return eventResult.getResultCode() == CLICK_ID_SIGNAL_NEGATIVE;
            }
        }).subscribe(new Action1<EventResult>() {
            @Override public void call(EventResult eventResult) {
                handleSignal360NegativeClick();
            }
        }));

        initProgressDialog();

        // Stamps the time of every creation, including launches from notifications.
        PreferenceManager.get().setLong("clicked_time", System.currentTimeMillis());

    }

    private void handlePushNegativeClick() {
        // Writes declined_push as true, which makes both push methods return early from then on.
        updatePushNotificationsEnabled(false);
    }

    private void handlePushPositiveClick() {
        updatePushNotificationsEnabled(true);
        // declined_push becomes false, then registration starts at once instead of waiting for the
        // next start.
        GooglePlayServicesHelper.registerGCMUser(this);
    }

    private void handleOfflineModeNegativeClick() {
        // Marks the prompt as answered with acceptance false, so the condition in
        // processOfflineMode fails and the prompt is never shown again.
        prefMan.setBoolean("userAcceptedBatch", false);
        prefMan.setBoolean("userPromptedForBatchDownload", true);
    }

    private void handleOfflineModePositiveClick() {
        prefMan.setBoolean("userAcceptedBatch", true);
        // prompted and accepted both true lets later passes of processOfflineMode start the
        // download directly without asking again.
        prefMan.setBoolean("userPromptedForBatchDownload", true);
        BatchDownloadManager.get().start(HomeActivity.this);
    }

    private void handleMailingListPositiveClick() {
        startActivity(new Intent(App.get(), MailingListActivity.class));
    }

    private void handleSignal360NegativeClick() {
        prefMan.setBoolean("accepted_signal", false);
    }

    /**
     * Stores consent and, when the feature is enabled in config, initializes and starts Signal
     * with the same steps onStart uses. It then adds the button layout to the container, or hides
     * the container when the feature is disabled.
     */
    private void handleSignal360PositiveClick() {
        prefMan.setBoolean("accepted_signal", true);
        if(confMan.isSignal360Enabled()) {
            //Initialize the SDK
            Signal.get().initialize(this, this, confMan.getSignal360ApiKey());
            SignalUI.get().initialize(this, this, R.class);
            //Start data gathering
            Signal.get().start();
            //Request necessary permissions if needed.
            Signal.get().requestPermissions(this);
        }
        ViewGroup rootView = (ViewGroup) findViewById(R.id.signal360_container);
        if(confMan.isSignal360Enabled()){
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.signal360_button_layout, rootView, false);
            rootView.addView(view);
        }
        rootView.setVisibility(confMan.isSignal360Enabled() ? LinearLayout.VISIBLE : LinearLayout.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The activity's own onStop runs first; both collections are stopped before UI actions are
        // flagged unavailable.
        for (IHomeTask task : runningTasks.values()) {
            task.stop();
        }

        for (IHomeTask task : orderedTasks) {
            task.stop();
        }

        this.availableUiActions = false;
    }

    /**
     * Executes a call to destroy all running tasks
     */
    @Override
    protected void onDestroy() {
        // Receivers are not registered when onCreate finished early
        if (audioStateReceiver != null) {
            unregisterReceiver(audioStateReceiver);
        }
        if (connectivityChangeReceiver != null) {
            unregisterReceiver(connectivityChangeReceiver);
        }

        // Tasks are destroyed and the batch download is stopped before the subscriptions are
        // cancelled and the superclass is torn down.
        for (IHomeTask task : runningTasks.values()) {
            task.destroy();
        }

        for (IHomeTask task : orderedTasks) {
            task.destroy();
        }

        BatchDownloadManager.get().stop();
        // The bus outlives this activity: its prompt handlers must not run once it is gone.
        mDisposables.unsubscribe();

        super.onDestroy();

    }

    /**
     * Executes a call to pause all running tasks
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the tasks pause, so an ordered-task pass that runs while paused skips
        // every prompt.
        this.resumed = false;

        for (IHomeTask task : runningTasks.values()) {
            task.pause();
        }

        for (IHomeTask task : orderedTasks) {
            task.pause();
        }
    }

    /**
     * Executes a call to resume all paused tasks
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;

        if (runningTasks != null) {
            for (IHomeTask task : runningTasks.values()) {
                task.resume();
            }
        }

        for (IHomeTask task : orderedTasks) {
            task.resume();
        }

    }

    /**
     * Finishes the activity when the 'MoroConnect' flag is set; otherwise
     * falls back to the default back behaviour
     */
    @Override
    public void onBackPressed() {
        if (prefMan.getBoolean("is_moro_connect", false)) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forwards notification campaign data to the popup activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //Se verifica si la notificación contiene data para la campaña
        if (intent.getExtras() != null && intent.getExtras().getSerializable("queueId") != null) {
            Intent i = new Intent(this, NotificationServicePopupActivity.class);
            i.putExtras(intent.getExtras());
            startActivity(i);
        }
    }

    /**
     * Starts this activity and, the first time only, schedules the home tasks
     * to be launched within four seconds
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.availableUiActions = true;

        // Finishes a dismissal that startOrderedTasks had to defer while the activity was stopped.
        if (mProgressDialog != null && mProgressDialog.isShowing() && dismissDialog) {
            mProgressDialog.dismiss();
            dismissDialog = false;
        }

        if (!started) {
            // If an earlier instance already stored homePhotosRetrieved, no progress dialog is
            // shown at all.
            this.resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");
            if (!resourcesRetrieved) {
                mProgressDialog.show();
            }
            // startTasks runs 4000 ms after the first start and startOrderedTasks 5000 ms later,
            // so prompts appear about 9 s after the first onStart.
            handler.postDelayed(new Runnable() {
                public void run() {
                    startTasks();
                }
            }, 4000);
            started = true;
        }

        // On the first start both collections are still empty, because the tasks are created later
        // by the delayed runnables; their first start() call comes on a later onStart.
        if (runningTasks != null) {
            for (IHomeTask task : runningTasks.values()) {
                task.start();
            }
        }

        for (IHomeTask task : orderedTasks) {
            task.start();
        }

        // Signal is initialized and started again on every start once the user has accepted it and
        // config enables it.
        if (confMan != null && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal")) {
            Signal.get().initialize(this, this, confMan.getSignal360ApiKey());
            SignalUI.get().initialize(this, this, R.class);
            Signal.get().start();
            Signal.get().requestPermissions(this);
        }
    }

    /**
     * Launches the execution of the home triggered tasks
     */
    private void startTasks() {
        // Clearing first means a repeated call replaces the three keyed tasks instead of adding to
        // them.
        runningTasks.clear();
        runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));

        runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
        runningTasks.put(UserLocationTask.TAG, new UserLocationTask(this));

        // Tasks run in insertion order: user interface, media player, then location.
        for (IHomeTask task : runningTasks.values()) {
            task.execute();
        }

        // Refreshes an existing push registration without prompting; the prompt itself waits for
        // startOrderedTasks.
        updatePushNotificationsToken();

        handler.postDelayed(new Runnable() {
            public void run() {
                startOrderedTasks();
            }
        }, 5000);

        //mark the home photos as retrieved after a timeout
        if (!resourcesRetrieved) setHomeResourcesRetrieved();
    }

    /**
     * Initializes the Geo Fencing task and then executes all tasks that require
     * the user to interact with the app or occur one at a time (in order)
     */
    private void startOrderedTasks() {
        // The anonymous Handler keeps its own position in orderedTasks and reacts to messages from
        // the tasks it is given. A what of 3 moves to the next task, a what of 4 runs the current
        // task again, and any other value sets initialized on the activity.
        Handler handler = new Handler() {

            int startupTaskIdx = 0;

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == 3) {
                    // Example: with GeoFencingTask as the only entry, the index goes from 0 to 1,
                    // the check 1 < 1 fails, and nothing else runs.
                    startupTaskIdx++;
                    if (startupTaskIdx < orderedTasks.size()) {
                        final IHomeTask next = orderedTasks.get(startupTaskIdx);

                        // The next task runs 500 ms later through the activity's handler, not this
                        // one.
                        HomeActivity.this.handler.postDelayed(new Runnable() {
                            public void run() {
                                next.execute();
                            }
                        }, 500);
                    }
                } else if (msg.what == 4) {
                    orderedTasks.get(startupTaskIdx).execute();
                } else {
                    HomeActivity.this.initialized = true;
                }

            }
        };

        // GeoFencingTask receives this Handler, so it can send the messages handled above.
        orderedTasks.add(new GeoFencingTask(this, handler));

        // Dismissal needs a started, non-finishing activity; otherwise it waits for the next
        // onStart through dismissDialog.
        if (availableUiActions && !isFinishing() && mProgressDialog != null) {
            mProgressDialog.dismiss();
        } else {
            dismissDialog = true;
        }

        // startOrderedTasks is scheduled only once per instance, so prompts skipped here because
        // the activity was paused or finishing are not retried until the activity is created
        // again.
        if (!isFinishing() && resumed) {
            processSignal360();

            //Check for Offline mode
            if (!getString(R.string.app_id).equals("409")) {
                processOfflineMode();
            }

            promptPushNotifications();
            processMailingList();
        }

        // Only the first task is started here; the rest follow as the Handler receives what 3
        // messages.
        if(!orderedTasks.isEmpty()) {
            IHomeTask firstTask = orderedTasks.get(0);
            firstTask.execute();
        }
    }

    private void processSignal360() {
        boolean hasPromptBeenSeen = prefMan.getBoolean("signalPromptShown");
        if(confMan.isSignal360Enabled() && !hasPromptBeenSeen){
            // The flag is stored before the dialog is shown, so the prompt appears at most once,
            // even if it is dismissed without an answer.
            prefMan.setBoolean("signalPromptShown", true);

            String privacyUrl = getString(R.string.privacy_link);
            // The format fills in the app name and the privacy link, and the span below is placed
            // on the position of that link in the formatted text.
            String fullSystemMessage = String.format(getString(R.string.signal_message), confMan.getAppName(),
                    privacyUrl);

            SpannableString spannableMessage = new SpannableString(fullSystemMessage);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PolicyAgreementHelper.openPrivacyPolicyArticle(HomeActivity.this, false);
                }
            };

            // The clickable range starts at the first occurrence of the link and runs its length;
            // for example, a 20-character link at index 40 covers [40, 60), so tapping there opens
            // the privacy policy.
            spannableMessage.setSpan(clickableSpan,
                    fullSystemMessage.indexOf(privacyUrl),
                    fullSystemMessage.indexOf(privacyUrl) + privacyUrl.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            MessageDialogFragment.newInstance(getString(R.string.microphone),
                    spannableMessage,
                    getString(R.string.yes),
                    CLICK_ID_SIGNAL_POSITIVE,
                    getString(R.string.no_thanks),
                    CLICK_ID_SIGNAL_NEGATIVE)
                    .show(getSupportFragmentManager(), "");
        }
    }

    private void processMailingList() {
        // The prompt needs the "FeedbackViewController" section in config, no earlier showing, and
        // a working network; the shown flag is set before the dialog appears.
        boolean isService = confMan.hasSection("FeedbackViewController");
        boolean promptShown = prefMan.getBoolean("mailingListPromptShown");
        boolean isNetworkAvailable = Utils.isNetworkUp();
        if (isService && !promptShown && isNetworkAvailable) {
            prefMan.setBoolean("mailingListPromptShown", true);
            final String defaultMessage = getString(R.string.mailing_list_header);
            // A non-empty custom message from config replaces the default header text.
            String customMessage = confMan.getValue(R.string.K_CUSTOM_MESSAGE);
            MessageDialogFragment.newInstance(getString(R.string.mailing_list),
                    !Utils.isEmpty(customMessage) ? customMessage : defaultMessage,
                    getString(R.string.yes),
                    CLICK_ID_MAILING_LIST_POSITIVE,
                    getString(R.string.no_thanks),
                    CLICK_ID_MAILING_LIST_NEGATIVE)
                    .show(getSupportFragmentManager(), "");
        }
    }

    private void updatePushNotificationsToken() {
        // Skipped after a decline and for the app ids "1219" and "10404"; otherwise the token is
        // refreshed only when registered_gcm is already true.
        boolean alreadyDeclined = prefMan.getBoolean("declined_push", false);
        boolean isSpecialApp = "1219".equals(confMan.getAppId()) || "10404".equals(confMan.getAppId());
        if(alreadyDeclined || isSpecialApp) return;

        // update PNs token if the prompt already seen
        if(prefMan.getBoolean("registered_gcm")) {
            GooglePlayServicesHelper.registerGCMUser(this);
        }

    }

    private void promptPushNotifications() {
        boolean alreadyDeclined = prefMan.getBoolean("declined_push", false);
        boolean isSpecialApp = "1219".equals(confMan.getAppId()) || "10404".equals(confMan.getAppId());
        if(alreadyDeclined || isSpecialApp) return;

        // push_updated_33 forces one registration with no prompt, then is removed so later passes
        // fall through to the registered_gcm check.
        if(prefMan.getBoolean("push_updated_33")) {
            GooglePlayServicesHelper.registerGCMUser(this);
            prefMan.remove("push_updated_33");
        } else if (!prefMan.getBoolean("registered_gcm")) {
            MessageDialogFragment.newInstance(getString(R.string.push_settings),
                    String.format(getString(R.string.push_message), confMan.getAppName()),
                    getString(R.string.yes),
                    CLICK_ID_PUSH_POSITIVE,
                    getString(R.string.no_thanks),
                    CLICK_ID_PUSH_NEGATIVE)
                    .show(getSupportFragmentManager(), "");
        }

    }

    private void processOfflineMode() {
        // Offline mode counts as configured when the config value is anything other than "none",
        // the default used when the key is absent.
        boolean offline = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
        boolean accepted = prefMan.getBoolean("userAcceptedBatch");
        boolean downloaded = prefMan.getBoolean("batchDownloadFinished", false);
        boolean prompted = prefMan.getBoolean("userPromptedForBatchDownload", false);
        // With network up, offline mode configured and nothing downloaded: not yet prompted shows
        // the dialog (even if an accepted flag is already stored); prompted and accepted starts
        // the download; prompted and declined does nothing.
        if (Utils.isNetworkUp() && offline && !downloaded && (!prompted || accepted)) {
            if (prompted && accepted) {
                BatchDownloadManager.get().start(HomeActivity.this);
            } else {
                MessageDialogFragment.newInstance(getString(R.string.offline_caching),
                        getString(R.string.offline_caching_question),
                        getString(R.string.yes),
                        CLICK_ID_OFFLINE_MODE_POSITIVE,
                        getString(R.string.no_thanks),
                        CLICK_ID_OFFLINE_MODE_NEGATIVE)
                        .show(getSupportFragmentManager(), "");
            }
        }
    }

    /**
     * Schedules a preference entry to set the home photos as retrieved after
     * a delay
     */
    private void setHomeResourcesRetrieved() {
        // Fires 15000 ms after startTasks, about 19 s after the first onStart; later instances
        // then start without the progress dialog.
        handler.postDelayed(new Runnable() {
            public void run() {
                prefMan.setBoolean("homePhotosRetrieved", true);
            }
        }, 15000);
    }

    private void updatePushNotificationsEnabled(boolean pushEnabled) {
        // Stored inverted, so a false argument records a decline.
        prefMan.setBoolean("declined_push", !pushEnabled);
    }

    /**
     * Creates the app loading progress dialog
     */
    private void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        // The dialog cannot be cancelled by back or outside taps, so only the code paths in
        // onStart and startOrderedTasks close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

}
