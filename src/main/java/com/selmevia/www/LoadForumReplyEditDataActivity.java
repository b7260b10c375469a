/*
 * Loads an existing forum reply for editing and hands it to the reply editor, showing only a
 * loading screen in between. onCreate calls loadReplyEditData, which posts the thread id, reply id
 * and stored session id. ReplyEditResultCallback turns the response into publishBean and a list of
 * attachment records, and openPostForumReply forwards them to PostForumReplyAct and closes this
 * screen. Every failure path dismisses the loading dialog, shows a message or the login screen,
 * and finishes. An auto-login retry re-enters loadReplyEditData.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.SerialRecord;
import app.model.SettingsBean;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadForumReplyEditDataActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled by handleOkResult: theme holds the reply's "message" value and font size holds its
	 * "reply_msg" body. It is then passed on under "publishBean".
	 */
	public SettingsBean                     publishBean;
	public PrefsStore                  preferences;
	/**
	 * Created in handleOkResult with the push flag already set, so openPostForumReply must run
	 * after that and only adds the remaining extras.
	 */
	public Intent                           forwardIntent;
	public ArrayList<SerialRecord>          attachments;

	/**
	 * threadId and replyId come from the launching intent, while postId comes from the server
	 * response.
	 */
	public String                           threadId;
	public String                           replyId;
	public String                           postId;
	public boolean                      push = false;

	/**
	 * Passing 0, 0 after finishing drops the exit animation for this screen.
	 */
	@Override
	public void finish ( ) {
		super.finish();
		overridePendingTransition( 0, 0 );
	}

	@Override
	public void onCreate ( Bundle bundle ) {
		super.onCreate( bundle );
		// Only a fresh start loads; when the activity is recreated from saved state, no fields are
		// set and no request is sent.
		if ( bundle == null ) {

			preferences = new PrefsStore( this );

			this.setContentView( R.layout.act_load_publish_data);

			overridePendingTransition( R.anim.in_from_right, R.anim.out_from_left );

			ActivityHelper helper = new ActivityHelper( );
			helper.attach( this );
			this.initImmersionBar( helper );

			// Being the later call, 0, 0 is the transition that takes effect when opening.
			overridePendingTransition( 0, 0 );
			this.loadReplyEditData( );
		}
	}

	@Override
	public void onClick (View v) {
	}

	@Override
	public void onPause ( ) {
		super.onPause();

		MobclickAgent.onPause( this );
	}

	@Override
	public void onResume ( ) {
		super.onResume();

		MobclickAgent.onResume( this );
	}

	public void loadReplyEditData ( ) {
		// Without a login there is no session to send, so the screen closes before any request.
		if ( !this.isLoggedIn() ) {
			this.showNoNetworkTip();
			this.finish();
			return;
		}

		this.showLoading2( "加载中..." );
		// The user cannot dismiss the dialog, so each callback method dismisses it itself before
		// finishing or forwarding.
		this.setLoadingCancelable( false );

		HashMap<String, String> params = new HashMap<String, String>( );
		Intent intent = this.getIntent( );
		threadId = intent.getStringExtra( "tid" );
		replyId = intent.getStringExtra( "replyid" );
		// The push flag is only carried through: handleOkResult copies it onto forwardIntent for
		// the editor.
		push=getIntent().getBooleanExtra("isPush",false);

		params.put( "tid", threadId );
		// The reply id arrives as the "replyid" extra but is sent as "pid".
		params.put( "pid", replyId );

		String sessionId = preferences.getString( "userSessionID" );
		params.put( "sessionid", sessionId );
		params.put( "controlAction", "forum/replyEdit5.6");

		// Uses a limit of 15 * 1000 = 15000 before handleTimeOut runs.
		ApiClient.postDefault( this, params, 15 * 1000, new ReplyEditResultCallback( ) );
	}

	public class ReplyEditResultCallback implements ResultCallback {
		@Override
		public void handleOkResult (JSONObject json) {
			publishBean = new SettingsBean( );

			try {
				// getString returns "res" as text even when it holds an object. An empty result
				// such as [] is therefore stopped here, before getJSONObject would throw; a
				// missing "res" throws into the catch below.
				String state = json.getString( "res" );
				if ( AppUtils.isBlank( state ) || state.equals( "[]" ) ) {
					LoadForumReplyEditDataActivity.this.dismissLoading();
					LoadForumReplyEditDataActivity.this.showToast( "该帖回复不支持手机端编辑" );
					LoadForumReplyEditDataActivity.this.finish();
					return;
				}
				JSONObject nodeRes = json.getJSONObject( "res" );
				String topicTitle = nodeRes.getString( "message" );

				// The pid from the response, not the one that was sent, is what openPostForumReply
				// passes on.
				postId=nodeRes.getString("pid");
				publishBean.setTheme( topicTitle );

				String content = nodeRes.optString( "reply_msg" );
				if ( AppUtils.isBlank( content ) ) {
					content = "";
				}
				publishBean.setFontSize( content );

				// 加载附件信息
				attachments = new ArrayList<SerialRecord>( );
				forwardIntent = new Intent( );
				forwardIntent.putExtra( "isPush" ,push);
				// A missing "attachment" array, or a missing key in any item, throws and abandons
				// the whole load; an empty array gives an empty list.
				JSONArray attachmentArray = json.getJSONArray( "attachment" );
				int len = attachmentArray.length( );
				for ( int i = 0; i < len; i++ ) {
					JSONObject atachmentItem = attachmentArray.getJSONObject( i );

					SerialRecord sr = new SerialRecord( );

					String attachment = atachmentItem.getString( "attachment" );
					String smallAttachment = atachmentItem.getString( "small_attachment" );
					String attaId = atachmentItem.getString( "aid" );

					// Each record stores the small_attachment value as remark, the attachment
					// value as record id and the parsed aid as score. For example, aid "42" gives
					// score 42. Every record gets state "2".
					sr.setRemark( smallAttachment );
					sr.setRecordId( attachment );
					sr.setScore( Integer.parseInt( attaId ) );
					sr.setState( "2" );

					attachments.add( sr );
				}


				openPostForumReply();

			} catch ( JSONException e ) {
				e.printStackTrace( );

				LoadForumReplyEditDataActivity.this.dismissLoading();
				// The exception text itself becomes the toast.
				LoadForumReplyEditDataActivity.this.showToast( e.toString( ) );
				LoadForumReplyEditDataActivity.this.finish();
			}
		}

		@Override
		public void handleErrorStr (String errorStr) {
			LoadForumReplyEditDataActivity.this.dismissLoading();

			// forceRelogin wipes four saved login keys and opens LoginAct. forceloginauto clears
			// only the session id and tries to log in again.
			if ( errorStr.equals( "forceRelogin" ) ) {
				LoadForumReplyEditDataActivity.this.preferences.putString( "loginautokey", "" );
				LoadForumReplyEditDataActivity.this.preferences.putString( "uid", "" );
				LoadForumReplyEditDataActivity.this.preferences.putString( "user_name", "" );
				LoadForumReplyEditDataActivity.this.preferences.putString( "userSessionID", "" );
				LoadForumReplyEditDataActivity.this.getIntent();

				LoadForumReplyEditDataActivity.this.startActivity( new Intent( LoadForumReplyEditDataActivity.this, LoginAct.class ) );
				LoadForumReplyEditDataActivity.this.finish();
			} else if ( errorStr.equals( "forceloginauto" ) ) {
				LoadForumReplyEditDataActivity.this.preferences.putString( "userSessionID", "" );
				// 自动登录后根据结果重新加载或退出
				AppUtils.autoLogin( LoadForumReplyEditDataActivity.this, new Handler( ) {
					@Override
					public void handleMessage (Message msg) {
						super.handleMessage( msg );
						// Only result 2 re-runs loadReplyEditData, which reads the renewed session
						// id from preferences. Results 0, 1 and 3 show a message and close.
						switch ( msg.what ) {
							case 0:
								LoadForumReplyEditDataActivity.this.showToast( msg.getData().getString( "errorStr" ) );
								LoadForumReplyEditDataActivity.this.finish();
								break;

							case 1:
								LoadForumReplyEditDataActivity.this.showToast( "请求超时，请检查网络后重试" );
								LoadForumReplyEditDataActivity.this.finish();
								break;

							case 2:

								LoadForumReplyEditDataActivity.this.loadReplyEditData();
								break;

							case 3:
								LoadForumReplyEditDataActivity.this.showToast( msg.getData().getString( "errorStr" ) );
								LoadForumReplyEditDataActivity.this.finish();
								break;
						}
					}
				} );
			} else {
				LoadForumReplyEditDataActivity.this.showToast( errorStr );
				LoadForumReplyEditDataActivity.this.finish();
			}
		}

		@Override
		public void handleUnknowResult (String result) {
			LoadForumReplyEditDataActivity.this.dismissLoading();
			LoadForumReplyEditDataActivity.this.showToast( result );
			LoadForumReplyEditDataActivity.this.finish();
		}

		@Override
		public void handleTimeOut ( ) {
			LoadForumReplyEditDataActivity.this.dismissLoading();
			LoadForumReplyEditDataActivity.this.showToast( "请求超时，请检查网络后再试" );
			LoadForumReplyEditDataActivity.this.finish();
		}
	}

	/**
	 * Relies on handleOkResult having set forwardIntent, attachments, postId and publishBean. It
	 * always sets "isRemoteData" to true.
	 */
	public void openPostForumReply ( ) {
		this.forwardIntent.setClass( this, PostForumReplyAct.class );
		this.forwardIntent.putExtra( "tid", threadId );
		this.forwardIntent.putExtra( "pid", postId );
		this.forwardIntent.putExtra( "isRemoteData", true );
		this.forwardIntent.putExtra( "picList", attachments );
		this.forwardIntent.putExtra( "publishBean", publishBean );

		this.dismissLoading();

		this.startActivity( this.forwardIntent );
		this.finish();
	}
}
