/*
 * Takes the outcome of a request to remove one favorite and applies it to the owning
 * MyFavoriteListView, using the item id and row position it was built with. Success removes that
 * row. A forced re-login clears the stored session values, and an automatic login is retried
 * through FavoriteMessageHandler. Every path that gets past the detached check clears the deleting
 * flag, and only the automatic-login path sets it again.
 */
package com.view;

import android.content.Intent;

import com.selmevia.www.LoginAct;

import util.AppUtils;

import callback.ResultCallback;

import org.json.JSONObject;

class FavoriteRequestCallback implements ResultCallback
{

	public final String					itemId;
	
	public final int						position;
	
	public final MyFavoriteListView		owner;
	
	FavoriteRequestCallback( MyFavoriteListView owner, String itemId, int position )
	{
		this.owner = owner;
		this.itemId = itemId;
		this.position = position;
	}
	
	@Override
	public void handleErrorStr( String errStr )
	{
		// A detached view gets no UI updates, so the error is dropped here.
		if ( MyFavoriteListView.isDetached( owner ) )
			return;

		owner.activity.dismissLoading();
		MyFavoriteListView.setDeleting( owner, false );
		if ( errStr.equals( "forceRelogin" ) )
		{
			owner.sessionStore.putString( "loginautokey", "" );
			owner.sessionStore.putString( "uid", "" );
			owner.sessionStore.putString( "user_name", "" );
			owner.sessionStore.putString( "userSessionID", "" );
			owner.activity.startActivity( new Intent( owner.activity, LoginAct.class ) );
		}else if ( errStr.equals( "forceloginauto" ) )
		{
			owner.sessionStore.putString( "userSessionID", "" );
			// Deleting stays true while the automatic login runs; FavoriteMessageHandler clears it
			// when the reply arrives and still holds this callback's position.
			MyFavoriteListView.setDeleting( owner, true );
			AppUtils.autoLogin( owner.activity, new FavoriteMessageHandler( this ) );
		}else
		{
			owner.activity.showToast( errStr );
		}
	}

	@Override
	public void handleOkResult( JSONObject res )
	{
		MyFavoriteListView.setDeleting( owner, false );
		// The shared list entry is updated before the detached check, so it changes even when the
		// view is already gone.
		if ( owner.category.equals( "dianpu" ) )
		{
			AppUtils.updateListEntry( owner.activity, "shoucang_shop", itemId, "delete" );
		}else if ( owner.category.equals( "forum" ) )
		{
			AppUtils.updateListEntry( owner.activity, "shoucang_forum", itemId, "delete" );
		}

		if ( MyFavoriteListView.isDetached( owner ) )
			return;
		owner.activity.showToast( "取消收藏成功" );
		MyFavoriteListView.getAdapter( owner ).dataChanged = true;
		// position must still index the same row, because removing by index shifts every later row
		// down by one.
		MyFavoriteListView.getItems( owner ).remove( position );
		MyFavoriteListView.getAdapter( owner ).notifyDataSetChanged();
		owner.activity.dismissLoading();
		if ( MyFavoriteListView.getItems( owner ).size() == 0 )
		{
			owner.reload();
		}
	}
	
	@Override
	public void handleTimeOut()
	{
		if ( MyFavoriteListView.isDetached( owner ) )
			return;

		owner.activity.showToast( "请求超时，请检查网络后再试" );
		MyFavoriteListView.setDeleting( owner, false );
		owner.activity.dismissLoading();
	}
	
	@Override
	public void handleUnknowResult( String errorStr )
	{
		if ( MyFavoriteListView.isDetached( owner ) )
			return;

		owner.activity.showToast( errorStr );
		MyFavoriteListView.setDeleting( owner, false );
		owner.activity.dismissLoading();
	}

}
