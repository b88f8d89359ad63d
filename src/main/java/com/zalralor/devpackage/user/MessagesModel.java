/*
 * Downloads a property list from a URL synchronously inside the constructor and turns its
 * "messages" entries into the inherited dataRows, dropping the keys in omittedKeys. It then
 * collects the rows whose parent id is "0" as top-level messages. Parse and network failures
 * propagate out of the constructor as exceptions.
 */
package com.zalralor.devpackage.user;

import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesModel extends AbstractDataRowModel {

	public static final String TAG = MessagesModel.class.getName();
	private static final long serialVersionUID = 1;

	/**
	 * These are string resource ids used as DataRow keys, the same keys MessagesListAdapter reads
	 * with getValue.
	 */
	public static final int ID = R.string.K_ID;
	public static final int NICKNAME = R.string.K_NICKNAME;
	public static final int PROFILE_IMAGE = R.string.K_PROFILE_IMAGE;
	public static final int PARENT_ID = R.string.K_PARENT_ID;
	public static final int BODY = R.string.K_BODY;
	public static final int CREATED = R.string.K_CREATED;
	public static final int REPLY_COUNT = R.string.K_REPLY_COUNT;
	public static final int SENDER_DEVICE_ID = R.string.K_FROM_DEVICE_ID;

	/**
	 * Entries with these keys are not copied into the parsed rows.
	 */
	private List<String> omittedKeys = Arrays.asList( "timeago", "replies", "app_id" );
	private List<DataRow> rootMessages = new ArrayList<>();

	public MessagesModel( String url ) throws Exception {
		byte[] data = HttpClient.get().getBinary( url );

		// The root of the property list is expected to be a dictionary; any other root type makes
		// this cast throw.
		NSDictionary dict = (NSDictionary)PropertyListParser.parse( data );
		parseSimpleList( dict, "messages", omittedKeys );

		for( DataRow dataRow : dataRows ) {
			String value = dataRow.getValue( PARENT_ID );
			// Parent id "0" marks a top-level message. Roots keep the order they have in dataRows.
			if( value.equals( "0" ) ) {
				rootMessages.add( dataRow );
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes made by a caller are seen by this model.
	 */
	public List<DataRow> getRootMessages() {
		return rootMessages;
	}
}
