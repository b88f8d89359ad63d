package com.zalralor.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a list row with an avatar, a title and a subtitle, kept in the row's tag.
 */
public class SimpleAvatarRowViewHolder {
	/**
	 * Nothing here fills these fields; whoever creates the row sets them.
	 */
	public TextView title;
	public TextView subtitle;
	public ImageView avatar;
}
