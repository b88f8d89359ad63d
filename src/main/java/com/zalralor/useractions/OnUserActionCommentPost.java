package com.zalralor.useractions;

/**
 * Told when a comment or message was posted.
 */
public interface OnUserActionCommentPost extends MoroActionCallback {
	/**
	 * Only a successful post is reported here, together with its message.
	 */
	void onCommentPostedSuccessfully(String resultMsg);
}
