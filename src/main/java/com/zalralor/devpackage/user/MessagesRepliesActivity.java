/*
 * Shows the replies to one message, identified by the "parentId" and "userId" extras. It requests
 * the messages URL through DataAccess with itself as callback, then moves results onto the
 * handler, where the adapter is filled or an empty view is shown. The toolbar comment icon opens
 * posting via OnMessageClickListener; a successful post triggers a forced reload. A long-press
 * delete sends a request on a background thread and then reloads the same way.
 */
package com.zalralor.devpackage.user;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnMessageClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;

public class MessagesRepliesActivity extends BaseActivity implements OnUserActionCommentPost {

	public static final String TAG = MessagesRepliesActivity.class.getName();

	private MessagesListAdapter listAdapter;
	/**
	 * Set by onDataReady and read both when filling the list and when resolving a context menu
	 * position to a message id.
	 */
	private MessagesModel messagesModel;
	/**
	 * Looked up lazily on the first error and then reused; getMessages hides it before each load.
	 */
	private RelativeLayout emptyView;
	private RelativeLayout progress;

	private OnMessageClickListener messageClickListener;

	private String parentId;
	private String userId;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_messages_list );

		// These keys match the extras MessagesListAdapter.showMessages puts in the intent.
		userId = extras.getString( "userId" );
		parentId = extras.getString( "parentId" );

		messageClickListener = new OnMessageClickListener( this, userId, parentId, this );

		configToolBar( getString( R.string.messages ) );
		ViewBuilder.addFontIconToToolBar( toolbar, R.string.ic_content_comment ).setOnClickListener( messageClickListener );

		View v = findViewById( R.id.content );
		ViewBuilder.windowBackground( v );

		progress = (RelativeLayout)findViewById( R.id.progress_component_large );
		listAdapter = new MessagesListAdapter( this );
		// In replies mode, tapping a reply does not open another thread.
		listAdapter.setIsReplies( true );
		ListView listView = (ListView)findViewById( android.R.id.list );
		v = ViewBuilder.listView( listView, listAdapter, null );
		ViewBuilder.windowBackground( v );
		registerForContextMenu( listView );
		// The first load uses getData. Reloads after posting or deleting pass true and use
		// getFreshData.
		getMessages( false );

		// Pull-to-refresh is turned off; reloads happen only through getMessages.
		findViewById( R.id.swipe_refresh_layout ).setEnabled( false );
	}

	private void getMessages( boolean forceRefresh ) {
		if( emptyView != null ) {
			emptyView.setVisibility( View.GONE );
		}
		operationRunning( true );
		// serviceUrl is an inherited field, set to the replies URL for this parent before each
		// request.
		serviceUrl = confMan.getMessagesUrl( parentId );
		if( forceRefresh ) {
			DataAccess.newInstance().getFreshData( serviceUrl, AppSections.MESSAGE_REPLIES, this );
		} else {
			DataAccess.newInstance().getData( serviceUrl, AppSections.MESSAGE_REPLIES, this );
		}
	}

	/**
	 * Until the first successful load, the large progress component is shown; after that, only the
	 * title bar indeterminate indicator is used. The window container is disabled while an
	 * operation runs.
	 */
	private void operationRunning( boolean running ) {
		if( initialized ) {
			setProgressBarIndeterminateVisibility( running );
		} else {
			progress.setVisibility( running ? View.VISIBLE : View.GONE );
		}
		findViewById( R.id.window_container ).setEnabled( !running );
	}

	/**
	 * Data callbacks only post runnables, so every view change happens on the handler's thread.
	 */
	@Override public void onDataError( Exception e ) {
		handler.post( error );
	}

	@Override public void onDataReady( Object data ) {
		messagesModel = (MessagesModel)data;
		handler.post( messagesReady );
	}

	@Override public void onCommentPostedSuccessfully( String postString ) {
		getMessages( true );
	}

	private void showEmptyView() {
		if( emptyView == null ) {
			emptyView = (RelativeLayout)findViewById( R.id.container );
			int textColor = ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR );

			TextView titleTV = (TextView)findViewById( R.id.title );
			titleTV.setText( getString( R.string.no_messages ) );
			titleTV.setTextColor( textColor );

			TextView bodyTV = (TextView)findViewById( R.id.body );
			bodyTV.setText( getString( R.string.no_messages_body ) );
			bodyTV.setTextColor( textColor );
		}
		emptyView.setVisibility( View.VISIBLE );
	}

	private Runnable messagesReady = new Runnable() {
		@Override public void run() {
			// The adapter gets every parsed row from getData, not only getRootMessages.
			listAdapter.setItems( messagesModel.getData() );
			operationRunning( false );
			// Set only after a successful load, which switches operationRunning to the title bar
			// indicator for later operations.
			initialized = true;
		}
	};

	private Runnable error = new Runnable() {
		@Override public void run() {
			listAdapter.clearItems();
			showEmptyView();
			operationRunning( false );
		}
	};

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );
		// Item id 5 is the id matched in onContextItemSelected.
		menu.add( 0, 5, 0, R.string.delete );
	}

	@Override
	public boolean onContextItemSelected( MenuItem item ) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch( item.getItemId() ) {
			case 5:
				// The list position indexes messagesModel.getData(), the same list handed to the
				// adapter, so the positions line up with the rows shown.
				String messageId = messagesModel.getData().get( info.position ).getValue( R.string.K_ID );
				deleteMessage( messageId );
				break;
		}
		return false;
	}

	private void deleteMessage( final String messageId ) {
		operationRunning( true );
		// The delete request runs off the main thread. Its response string is not inspected, and
		// messageDeleted is posted in every case, causing a forced reload.
		Thread th = ThreadFactory.newThread( new Runnable() {
			@Override
			public void run() {
				String url = confMan.getMessagesDeleteUrl( messageId );
				HttpClient.get().makeHttpGetRequestGetString( url );

				handler.post( messageDeleted );
			}
		}, Strings.build( TAG, "->", "deleteMessage()" ) );
		th.start();
	}

	private Runnable messageDeleted = new Runnable() {
		@Override
		public void run() {
			getMessages( true );
		}
	};
}
