/*
 * Binds message rows to list items. Each row shows a circular avatar loaded through Glide, the
 * message body, and a details line of the bold nickname plus elapsed time. A reply count goes into
 * its own view when the layout has one, and is otherwise appended to the details line with an icon
 * glyph. Views are reused through a MessageViewHolder kept in the row's tag. Tapping a row opens
 * MessagesRepliesActivity for that message unless setIsReplies(true) was called.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

class MessagesListAdapter extends AbstractListAdapter {

	static final String TAG = MessagesListAdapter.class.getName();
	/**
	 * False by default. When true, onItemClick does nothing, so rows shown inside a reply thread
	 * do not open further threads.
	 */
	private boolean isReplies;

	MessagesListAdapter( Activity ctx ) {
		super( ctx );
	}

	@Override
	public View getView( int position, View rowView, ViewGroup parent ) {
		DataRow dataRow = items.get( position );

		final MessageViewHolder holder;
		// Only a new row is inflated and gets a holder. A recycled row already carries its holder
		// in its tag, so its view lookups are not repeated.
		if( rowView == null ) {
			rowView = mInflater.inflate( R.layout.my_message_item, parent, false );
			holder = new MessageViewHolder( rowView );
			rowView.setTag( holder );
		} else {
			holder = (MessageViewHolder)rowView.getTag();
		}

		String profileImage = dataRow.getValue( R.string.K_PROFILE_IMAGE );
		// The load is asynchronous. setResource is overridden so the decoded bitmap is wrapped in
		// a circular RoundedBitmapDrawable instead of being set as a plain square image.
		Glide.with( activity )
				.load( profileImage )
				.asBitmap()
				.centerCrop()
				.skipMemoryCache( false )
				.diskCacheStrategy( DiskCacheStrategy.ALL )
				.into( new BitmapImageViewTarget( holder.mAvatarIV ) {
					@Override
					protected void setResource( Bitmap resource ) {
						RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create( activity.getResources(), resource );
						circularBitmapDrawable.setCircular( true );
						holder.mAvatarIV.setImageDrawable( circularBitmapDrawable );
					}
				} );

		String comment = dataRow.getValue( R.string.K_BODY );
		holder.mCommentTV.setText( comment );
		// INVISIBLE rather than GONE keeps the body's space in the layout when there is no text.
		holder.mCommentTV.setVisibility( TextUtils.isEmpty( comment ) ? View.INVISIBLE : View.VISIBLE );

		String nickname = dataRow.getValue( R.string.K_NICKNAME );
		String details = nickname + " " + DateUtil.getTimeElapsed( dataRow.getValue( R.string.K_CREATED ) );

		int replyCount = dataRow.getInt( R.string.K_REPLY_COUNT );
		// length of the reply count text appended to details, 0 when shown in its own view
		int appendedCountLength = 0;
		// A recycled row may still show the previous row's count, so it is cleared before the zero
		// check below.
		if( holder.mCommentCountTV != null ) {
			holder.mCommentCountTV.setText( "" );
		}
		if( replyCount > 0 ) {
			// For replyCount 3 this is two spaces, "3", a space, then the icon string. With no
			// separate count view it is appended to details, and its length is kept so the spans
			// below can find it.
			String supportingText = "  " + replyCount + " " + getString( R.string.ic_content_comment );
			if( holder.mCommentCountTV == null ) {
				details += supportingText;
				appendedCountLength = supportingText.length();
			} else {
				holder.mCommentCountTV.setText( supportingText );
				holder.mCommentCountTV.setTypeface( FontIcon.iconTypeface );
				holder.mCommentCountTV.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR ) );
			}
		}

		SpannableStringBuilder sb = new SpannableStringBuilder( details );

		// Bolds exactly the nickname, which always starts details at index 0.
		sb.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );

		// Example for a one-character icon string: details "ann 2h" plus "  3 X" is 11 characters.
		// The icon span covers indices 9 to 11 (" X"), and the bold span covers 6 to 10 ("  3 "),
		// leaving the glyph itself unbolded.
		if( appendedCountLength > 0 ) {
			CustomTypefaceSpan iconSpan = new CustomTypefaceSpan( FontIcon.iconTypeface );
			sb.setSpan( iconSpan, sb.length() - 2, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE );
			sb.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), sb.length() - appendedCountLength, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
		}
		holder.mCommentDetailsTV.setText( sb );
		holder.mCommentDetailsTV.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR ) );
		holder.mCommentTV.setTextColor( ThemeManager.get().getColor( R.string.K_CONTENT_TEXT_MAIN_COLOR ) );
		return ViewBuilder.listViewRow( rowView, position, false, null );
	}

	/**
	 * Only the root message list reacts to taps; see isReplies.
	 */
	@Override public void onItemClick( AdapterView<?> l, View v, int position, long id ) {
		if( !isReplies ) {
			showMessages( position );
		}
	}

	/**
	 * Passes the message id as "parentId" and the sender device id as "userId", the extras
	 * MessagesRepliesActivity reads in onCreate. A row with no id opens nothing.
	 */
	private void showMessages( int position ) {
		DataRow dataRow = items.get( position );
		String parentId = dataRow.getValue( R.string.K_ID );
		String deviceId = dataRow.getValue( R.string.K_FROM_DEVICE_ID );
		if( Utils.isEmpty( parentId ) ) {
			return;
		}
		Intent intent = new Intent( App.get(), MessagesRepliesActivity.class );
		intent.putExtra( "parentId", parentId );
		intent.putExtra( "userId", deviceId );
		activity.startActivity( intent );

	}

	void setIsReplies( boolean isReplies ) {
		this.isReplies = isReplies;
	}

	/**
	 * Caches the child views of one row. mCommentCountTV is null when the layout has no
	 * comment_count_tv, and getView then appends the count to the details text instead.
	 */
	public class MessageViewHolder {
		public ImageView mAvatarIV;
		public TextView mCommentTV;
		public TextView mCommentDetailsTV;
		public TextView mCommentCountTV;

		public MessageViewHolder( View iView ) {
			mAvatarIV = (ImageView)iView.findViewById( R.id.avatar_iv );
			mCommentTV = (TextView)iView.findViewById( R.id.comment_tv );
			mCommentDetailsTV = (TextView)iView.findViewById( R.id.comment_details_tv );
			mCommentCountTV = (TextView)iView.findViewById( R.id.comment_count_tv );
		}

		@Override
		public String toString() {
			return super.toString() + " '" + mCommentTV.getText();
		}
	}
}
