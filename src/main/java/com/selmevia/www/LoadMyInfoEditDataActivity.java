/*
 * Loads the signed-in user's profile and opens EditMyInfo with it, showing only a loading screen
 * meanwhile. onCreate calls loadProfile, which posts the stored session id to the
 * public/getprofile action. MyInfoEditResultCallback copies the response fields into a
 * UserProfile, and openEditMyInfo forwards it under "publishBean" and closes this screen. Error,
 * timeout and unknown results dismiss the dialog and finish. A forced re-login clears stored keys
 * and opens LoginAct, and a successful auto-login re-runs loadProfile.
 */
package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;
import app.model.UserProfile;

import java.util.HashMap;

import app.util.ApiClient;
import util.AppUtils;
import app.util.PrefsStore;

import callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadMyInfoEditDataActivity extends BaseActivity implements View.OnClickListener {

	public PrefsStore          preferences;
	/**
	 * Created fresh on each ok response and read by openEditMyInfo. It is complete only once
	 * handleOkResult has set its last field.
	 */
	public UserProfile              userProfile;
	public Intent                   editIntent;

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
		// Only a fresh start loads; a screen recreated from saved state sends no request and stays
		// on the loading layout.
		if ( bundle == null) {

			preferences = new PrefsStore( this );

			this.setContentView( R.layout.act_load_publish_data);

			overridePendingTransition( R.anim.in_from_right, R.anim.out_from_left );

			ActivityHelper helper = new ActivityHelper( );
			helper.attach( this );
			this.initImmersionBar( helper );

			// Being the later call, 0, 0 is the transition that takes effect when opening.
			overridePendingTransition( 0, 0 );
			this.loadProfile( );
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

	public void loadProfile ( ) {
		// Without a login there is no session to send, so the screen closes before any request.
		if ( !this.isLoggedIn() ) {
			this.showNoNetworkTip();
			this.finish();
			return;
		}

		this.showLoading2( "加载中..." );
		// The user cannot dismiss the dialog, so every callback path must dismiss it itself.
		this.setLoadingCancelable( false );

		HashMap<String, String> params = new HashMap<String, String>( );

		// No user id is sent; the request identifies the user only by the stored session id.
		String uid = preferences.getString( "userSessionID" );
		params.put( "sessionid", uid );
		params.put( "controlAction", "public/getprofile" );

		// Uses a limit of 15 * 1000 = 15000 before handleTimeOut runs.
		ApiClient.postDefault( this, params, 15 * 1000, new MyInfoEditResultCallback( ) );
	}

	public class MyInfoEditResultCallback implements ResultCallback {

		public JSONArray                attachmentArray;

		@Override
		public void handleOkResult (JSONObject json) {
			// Every field is read with getString, so any missing key throws. The load is then
			// abandoned without a toast, unlike the other failure paths.
			userProfile = new UserProfile( );
			try {

				String nickname = json.getString( "nickname" );
				// Blank text values are stored as "", whereas gender and the three birth fields
				// are passed through unchanged.
				if ( AppUtils.isBlank( nickname ) ) {
					nickname = "";
				}
				userProfile.setNickname( nickname );

				userProfile.setGender( json.getString( "gender" ) );
				userProfile.setBirthYear( json.getString( "birthyear" ) );
				userProfile.setBirthMonth( json.getString( "birthmonth" ) );
				userProfile.setBirthday( json.getString( "birthday" ) );

				String email = json.getString( "email" );
				if ( AppUtils.isBlank( email ) ) {
					email = "";
				}
				userProfile.setEmail( email );

				String tel = json.getString( "tel" );
				if ( AppUtils.isBlank( tel ) ) {
					tel = "";
				}
				userProfile.setTel( tel );

				// The "mobile" value is stored with setNote, while "tel" goes to setTel.
				String note = json.getString( "mobile" );
				if ( AppUtils.isBlank( note ) ) {
					note = "";
				}
				userProfile.setNote( note );

				String city = json.getString( "city" );
				if ( AppUtils.isBlank( city ) ) {
					city = "";
				}
				userProfile.setCity( city );

				String address = json.getString( "address" );
				if ( AppUtils.isBlank( address ) ) {
					address = "";
				}
				userProfile.setAddress( address );

				String graduateSchool = json.getString( "graduateschool" );
				if ( AppUtils.isBlank( graduateSchool ) ) {
					graduateSchool = "";
				}
				userProfile.setGraduateSchool( graduateSchool );

				String company = json.getString( "company" );
				if ( AppUtils.isBlank( company ) ) {
					company = "";
				}
				userProfile.setCompany( company );

				String occupation = json.getString( "occupation" );
				if ( AppUtils.isBlank( occupation ) ) {
					occupation = "";
				}
				userProfile.setOccupation( occupation );

				String identity = json.getString( "identity" );
				if ( AppUtils.isBlank( identity ) ) {
					identity = "";
				}
				userProfile.setIdentity( identity );

				String wechat = json.getString( "wechat" );
				if ( AppUtils.isBlank( wechat ) ) {
					wechat = "";
				}
				userProfile.setWechat( wechat );

				String qq = json.getString( "qq" );
				if ( AppUtils.isBlank( qq ) ) {
					qq = "";
				}
				userProfile.setQq( qq );

				// Reached only after every field parsed, so the editor never receives a partly
				// filled profile.
				openEditMyInfo( );

			} catch ( JSONException e ) {
				e.printStackTrace( );
				// No message is shown here; the screen just closes.
				LoadMyInfoEditDataActivity.this.dismissLoading();
				LoadMyInfoEditDataActivity.this.finish();
			}
		}

		@Override
		public void handleErrorStr (String errorStr) {
			LoadMyInfoEditDataActivity.this.dismissLoading();

			// forceRelogin wipes four saved login keys and opens LoginAct. forceloginauto clears
			// only the session id and tries to log in again.
			if ( errorStr.equals( "forceRelogin" ) ) {
				LoadMyInfoEditDataActivity.this.preferences.putString( "loginautokey", "" );
				LoadMyInfoEditDataActivity.this.preferences.putString( "uid", "" );
				LoadMyInfoEditDataActivity.this.preferences.putString( "user_name", "" );
				LoadMyInfoEditDataActivity.this.preferences.putString( "userSessionID", "" );
				LoadMyInfoEditDataActivity.this.getIntent();

				LoadMyInfoEditDataActivity.this.startActivity( new Intent( LoadMyInfoEditDataActivity.this, LoginAct.class ) );
				LoadMyInfoEditDataActivity.this.finish();
			} else if ( errorStr.equals( "forceloginauto" ) ) {
				LoadMyInfoEditDataActivity.this.preferences.putString( "userSessionID", "" );
				// 自动登录后根据结果重新加载或退出
				AppUtils.autoLogin( LoadMyInfoEditDataActivity.this, new Handler( ) {
					@Override
					public void handleMessage (Message msg) {
						super.handleMessage( msg );
						// Only result 2 re-runs loadProfile, which reads the renewed session id
						// from preferences. Results 0, 1 and 3 show a message and close.
						switch ( msg.what ) {
							case 0:
								LoadMyInfoEditDataActivity.this.showToast( msg.getData().getString( "errorStr" ) );
								LoadMyInfoEditDataActivity.this.finish();
								break;

							case 1:
								LoadMyInfoEditDataActivity.this.showToast( "请求超时，请检查网络后重试" );
								LoadMyInfoEditDataActivity.this.finish();
								break;

							case 2:

								LoadMyInfoEditDataActivity.this.loadProfile();
								break;

							case 3:
								LoadMyInfoEditDataActivity.this.showToast( msg.getData().getString( "errorStr" ) );
								LoadMyInfoEditDataActivity.this.finish();
								break;
						}
					}
				} );
			} else {
				LoadMyInfoEditDataActivity.this.showToast( errorStr );
				LoadMyInfoEditDataActivity.this.finish();
			}
		}

		@Override
		public void handleUnknowResult (String result) {
			LoadMyInfoEditDataActivity.this.dismissLoading();
			LoadMyInfoEditDataActivity.this.showToast( result );
			LoadMyInfoEditDataActivity.this.finish();
		}

		@Override
		public void handleTimeOut ( ) {
			LoadMyInfoEditDataActivity.this.dismissLoading();
			LoadMyInfoEditDataActivity.this.showToast( "请求超时，请检查网络后再试" );
			LoadMyInfoEditDataActivity.this.finish();
		}
	}

	/**
	 * The profile travels under the same "publishBean" key the reply loader uses. This screen
	 * finishes right after starting EditMyInfo.
	 */
	public void openEditMyInfo ( ) {
		Intent intent = new Intent();
		intent.setClass( this, EditMyInfo.class );


		intent.putExtra( "publishBean", userProfile );

		this.dismissLoading();

		this.startActivity( intent );
		this.finish();
	}

}
