/*
 * Loads the user's Twitter followers through TwitterHelper and lists them in a RecyclerView with a
 * select-all toggle and a count line. The selected ids are posted to the invite URL, together with
 * the stored username and password, on a background thread. Results come back as DataReadyRunnable
 * objects posted on the handler, and onDestroy disables them. The select-all and invite buttons
 * stay disabled until followers have loaded.
 */
package com.zalralor.devpackage.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.TwitterHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterFriendsInviteListActivity extends BaseActivity implements TwitterHelper.TwitterGetFollowersInterface {

	public static final String TAG = TwitterFriendsInviteListActivity.class.getName();

	/**
	 * Dialog id used by showDialog, onCreateDialog and removeDialog.
	 */
	public static final int SUBMITTING_PROGRESS = 0;

	private RecyclerView recyclerView;
	private FriendsInviteListAdapter listAdapter;
	private RelativeLayout emptyView;
	private RelativeLayout progress;
	private View selectAllBtn;
	private View inviteSelectedBtn;

	/**
	 * Replaced in setViews by the "accountType" extra; it becomes null if that extra is absent.
	 */
	private String accountType = "twitter";
	/**
	 * Written on the submit thread and read by submitResultReady after the handler post.
	 */
	private String submitResult;

	/**
	 * True means the next tap on the select-all button selects every row.
	 */
	private boolean selectAllMode = true;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_friends_invite_list );

		toolbar = findViewById( R.id.toolbar );
		ViewBuilder.toolBar( toolbar, getString( R.string.invite_friends ), R.string.ic_close, this );
		// Must be created before setViews, because setViews calls setBottomButtonsEnabled, which
		// dereferences inviteSelectedBtn.
		inviteSelectedBtn = addFontIconToToolBar( R.string.ic_post_comment );
		inviteSelectedBtn.setOnClickListener( inviteSelected );

		setViews();
		getExternalFriends();
	}

	public void setViews() {
		View v = findViewById( R.id.window_container );
		ViewBuilder.windowBackground( v );
		accountType = extras.getString( "accountType" );

		progress = (RelativeLayout)findViewById( R.id.progress_component_large );
		TextView infoText = (TextView)findViewById( R.id.tab_desc_text );
		infoText.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_MAIN_COLOR ) );
		infoText.setTextSize( 14 );
		// Shows a count of 0 until the followers arrive.
		infoText.setText( String.format( getString( R.string.friends_to_invite ), 0 ) );

		((TextView)findViewById( R.id.select_all_text )).setTextColor( ThemeManager.get().getColor( R.string.K_ACCENT_TEXT_COLOR ) );
		((TextView)findViewById( R.id.select_all_text )).setTextSize( 14 );
		ViewBuilder.divider( findViewById( R.id.divider ) );

		selectAllBtn = findViewById( R.id.select_all_button );
		selectAllBtn.setOnClickListener( selectAll );

		setBottomButtonsEnabled( false );

		emptyView = (RelativeLayout)findViewById( R.id.container );
		emptyView.setVisibility( View.GONE );

		listAdapter = new FriendsInviteListAdapter( this );

		recyclerView = (RecyclerView)findViewById( R.id.recycler_view );

		ViewBuilder.recyclerView(recyclerView);

		recyclerView.setLayoutManager( new LinearLayoutManager( recyclerView.getContext() ) );
		recyclerView.setAdapter( listAdapter );
	}

	private void getExternalFriends() {
		progress.setVisibility( View.VISIBLE );
		TwitterHelper.getTwitterFollowers( this );
	}

	private View.OnClickListener selectAll = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// First tap: the mode is true, so the label becomes "deselect all", the adapter is
			// told true, and the flag flips to false. The second tap reverses each step.
			if( selectAllMode ) {
				((TextView)selectAllBtn.findViewById( R.id.select_all_text )).setText( getString( R.string.deselect_all ) );
			} else {
				((TextView)selectAllBtn.findViewById( R.id.select_all_text )).setText( getString( R.string.select_all ) );
			}
			listAdapter.setSelectAllMode( selectAllMode );
			listAdapter.notifyDataSetChanged();

			selectAllMode = !selectAllMode;
		}
	};

	private View.OnClickListener inviteSelected = new View.OnClickListener() {
		@Override
		public void onClick( View v ) {
			// Guarding against an empty selection here also keeps submit from running with no ids.
			if( listAdapter.getInvites().isEmpty() ) {
				MoroToast.makeText( R.string.no_friends_selected, Toast.LENGTH_SHORT, 215132 );
			} else {
				showDialog( SUBMITTING_PROGRESS );
				submit();
			}
		}
	};

	private void setBottomButtonsEnabled( boolean enabled ) {
		selectAllBtn.setEnabled( enabled );
		inviteSelectedBtn.setEnabled( enabled );
	}

	/**
	 * onTwitterGetFollowersSuccess stores the follower list with setData before posting, and
	 * execute reads it as data.
	 */
	private volatile DataReadyRunnable accountDetailsReady = new DataReadyRunnable() {
		@Override public void execute() {

			emptyView.setVisibility( View.GONE );
			listAdapter.setItems( (ArrayList<DataRow>)data );

			setBottomButtonsEnabled( true );
			progress.setVisibility( View.GONE );

			TextView infoText = (TextView)findViewById( R.id.tab_desc_text );
			int count = listAdapter.getItemCount();
			// A count of 1 picks the singular string; any other count, 0 included, picks the
			// plural one.
			int desId = count == 1 ? R.string.friend_to_invite : R.string.friends_to_invite;
			infoText.setText( String.format( getString( desId ), count ) );
		}
	};

	/**
	 * Shows the no-results text in the empty view and keeps both buttons disabled.
	 */
	private volatile DataReadyRunnable error = new DataReadyRunnable() {
		@Override public void execute() {
			int textColor = ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR );

			TextView titleTV = (TextView)findViewById( R.id.title );
			titleTV.setTextColor( textColor );
			titleTV.setText( getString( R.string.no_results_found_title_invite ) );

			TextView bodyTV = (TextView)findViewById( R.id.body );
			bodyTV.setTextColor( textColor );
			bodyTV.setText( getString( R.string.no_results_found_body_invite ) );
			progress.setVisibility( View.GONE );
			setBottomButtonsEnabled( false );
			emptyView.setVisibility( View.VISIBLE );
		}
	};

	private void submit() {
		setBottomButtonsEnabled( false );

		final String url = confMan.getFriendsInviteUrl( accountType );
		final HttpClient httpClient = HttpClient.get();
		final ArrayList<NameValuePair> params = new ArrayList<>();
		StringBuffer externalUserIds = new StringBuffer();
		// The stored username and password are sent with the invite list.
		params.add( new BasicNameValuePair( "username", prefMan.getString( "twitter_username" ) ) );
		params.add( new BasicNameValuePair( "password", prefMan.getString( "twitter_pass" ) ) );
		for( DataRow dataRow : listAdapter.getInvites() ) {
			externalUserIds.append( dataRow.getValue( "id" ) ).append( "," );
		}

		// Removes the trailing comma, so ids 11 and 22 give "11,22". This needs at least one
		// selected id; with none, the delete range would start at -1 and throw.
		externalUserIds = externalUserIds.delete( externalUserIds.toString().length() - 1, externalUserIds.toString().length() );
		params.add( new BasicNameValuePair( "friend_list", externalUserIds.toString() ) );
		// The POST runs off the main thread; its response string is handed back through
		// submitResult.
		Thread th = ThreadFactory.newThread( new Runnable() {
			public void run() {

				submitResult = httpClient.postRequest( url, params );
				handler.post( submitResultReady );
			}
		}, Strings.build( TAG, "->", "submit()" ) );
		th.start();
	}

	private volatile DataReadyRunnable submitResultReady = new DataReadyRunnable() {
		@Override public void execute() {
			removeDialog( SUBMITTING_PROGRESS );
			int follows = 0;
			String msg;
			// Only a response equal to "false", ignoring case, counts as failure. A null or any
			// other response is treated as success.
			if( submitResult != null && submitResult.equalsIgnoreCase( "false" ) ) {
				msg = getString( R.string.error_try_again );
				follows = 1;
			} else {
				msg = getString( R.string.additions_invite_success );
			}
			MoroToast.makeText( msg, Toast.LENGTH_SHORT );
			finish();
			// The follower list is requested again only when the submit succeeded.
			if( follows == 0 ) {
				getExternalFriends();
			}
		}
	};

	/**
	 * The SUBMITTING_PROGRESS dialog is indeterminate and cannot be cancelled, so it stays up
	 * until submitResultReady removes it. Any other id gets no dialog.
	 */
	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog dialog = null;
		switch( id ) {
			case SUBMITTING_PROGRESS:
				ProgressDialog pd = new ProgressDialog( this );
				pd.setMessage( getString( R.string.saving_additions ) );
				pd.setIndeterminate( true );
				pd.setCancelable( false );
				dialog = pd;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	/**
	 * Follower results are posted to the handler so the adapter and views are updated on its
	 * thread.
	 */
	@Override public void onTwitterGetFollowersSuccess( ArrayList<DataRow> data ) {
		accountDetailsReady.setData( data );
		handler.post( accountDetailsReady );
	}

	@Override public void onTwitterGetFollowersFailure() {
		handler.post( error );
	}

	/**
	 * Disables each of the three runnables that background callbacks post, before the base
	 * teardown runs.
	 */
	@Override protected void onDestroy() {
		error.setEnabled( false );
		accountDetailsReady.setEnabled( false );
		submitResultReady.setEnabled( false );
		super.onDestroy();
	}
}
