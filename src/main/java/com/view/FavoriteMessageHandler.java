/*
 * Handles the reply to the automatic login started by FavoriteRequestCallback: it clears the
 * owner's deleting flag first, then shows an error or timeout toast, or on code 2 passes the saved
 * row position to MyFavoriteListView.deleteItemFor.
 */
package com.view;

import android.os.Handler;
import android.os.Message;

class FavoriteMessageHandler extends Handler
{

	public final FavoriteRequestCallback	callback;
	
	FavoriteMessageHandler( FavoriteRequestCallback callback )
	{
		this.callback = callback;
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg );
		MyFavoriteListView.setDeleting( callback.owner, false );

		// Codes 0 and 3 read their text from the errorStr bundle key; any unknown code does
		// nothing.
		switch ( msg.what )
		{
		case 0:
			callback.owner.activity.showToast( msg.getData().getString( "errorStr" ) );
			break;
		case 1:
			callback.owner.activity.showToast( "请求超时，请检查网络后重试" );
			break;
		case 2:
			MyFavoriteListView.deleteItemFor( callback.owner, callback.position );
			break;
		case 3:
			callback.owner.activity.showToast( msg.getData().getString( "errorStr" ) );
			break;
		default:
			break;
		}
	}
};
