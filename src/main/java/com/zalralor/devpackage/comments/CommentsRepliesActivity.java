/*
 * Builds the reply thread screen. onCreate sets up the toolbar and, when the parent comment row
 * came in the extras, fills the header views from it through initUI. On first creation only, it
 * adds a CommentsListFragment for the replies. That fragment is built from the comment type,
 * controller, owner id and parent comment id extras, with profile mode off. After a re-creation
 * the fragment manager restores the existing fragment, so the savedInstanceState check keeps a
 * second copy from being added.
 */
package com.zalralor.devpackage.comments;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailActivity;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * A comment's reply thread: the comment on top, its replies under it, and the comment bar to
 * reply. Extras as the comments list sends them: "comment_type", "parentComment" (the comment's
 * row), "commentId", "itemId", "controller".
 */
public class CommentsRepliesActivity extends BaseDetailActivity {
	public static final String TAG = CommentsRepliesActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments_replies);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, getString(R.string.comments), R.string.ic_arrow_back, this);
		ViewBuilder.windowBackground(findViewById(R.id.root_view));

		// If there is no extras bundle or no parent row, the header views stay as laid out and
		// initUI is skipped.
		DataRow parent = extras == null ? null : (DataRow) extras.getSerializable(CommentsListFragment.PARENT_COMMENT_KEY);
		if (parent != null) {
			initUI(parent);
		}
		if (savedInstanceState == null && extras != null) {
			CommentsListFragment replies = CommentsListFragment.newInstance(
					extras.getString(CommentsListFragment.COMMENT_TYPE_KEY),
					extras.getString("controller"),
					extras.getString(CommentsListFragment.COMMENTS_OWNER_ID_KEY),
					extras.getString(CommentsListFragment.PARENT_COMMENT_ID_KEY),
					false);
			getSupportFragmentManager().beginTransaction().replace(R.id.comments_container, replies).commit();
		}
	}

	/** Shows the comment the replies answer: its author, age, text and photo. */
	public void initUI(DataRow parentComment) {
		if (parentComment == null) {
			return;
		}
		String nickname = parentComment.getValue(R.string.K_NICKNAME);
		SpannableStringBuilder details = new SpannableStringBuilder(nickname + " "
				+ DateUtil.getTimeElapsed(parentComment.getValue(R.string.K_CREATED)));
		// The bold span runs from 0 to the nickname's length. For nickname "Ann" it covers the
		// first three characters, so the elapsed time after the space stays plain.
		details.setSpan(new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		TextView detailsTV = (TextView) findViewById(R.id.comment_details_tv);
		detailsTV.setText(details);
		detailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		TextView bodyTV = (TextView) findViewById(R.id.comment_tv);
		String body = parentComment.getValue(R.string.K_BODY);
		bodyTV.setText(body);
		// An empty or null body hides the text view completely, so the header shows no blank line.
		bodyTV.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
		bodyTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

		final ImageView avatar = (ImageView) findViewById(R.id.avatar_iv);
		// The avatar is requested as a bitmap so that setResource can wrap it in a circular
		// drawable rather than showing Glide's square crop.
		Glide.with(this).load(parentComment.getValue(R.string.K_PROFILE_IMAGE)).asBitmap().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(avatar) {
					@Override
					protected void setResource(Bitmap bitmap) {
						RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
						circle.setCircular(true);
						avatar.setImageDrawable(circle);
					}
				});

		ImageView attachment = (ImageView) findViewById(R.id.attachment_iv);
		String photo = UrlUtils.getListImageUrl(parentComment);
		// Visibility is set in both branches, so the attachment view matches this comment whatever
		// the layout's default is.
		if (TextUtils.isEmpty(photo)) {
			attachment.setVisibility(View.GONE);
		} else {
			attachment.setVisibility(View.VISIBLE);
			Glide.with(this).load(photo).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(attachment);
		}
	}
}
