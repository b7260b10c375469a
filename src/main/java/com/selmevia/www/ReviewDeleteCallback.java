/*
 * Handles the outcome of a review delete request made from ShopDetailAct, hiding the loading
 * indicator and reporting the result. If the server demands an auto-login, it clears the stored
 * session ID and runs AppUtils.autoLogin again with a ReviewDeleteCallbackHandler, which calls
 * deleteComment for the same record once that succeeds. A forced relogin blanks the stored login
 * values and opens LoginAct. On success it also posts the review and shop ids to a follow-up
 * endpoint.
 */
package com.selmevia.www;

import android.content.Intent;

import callback.ResultCallback;
import app.config2.ApiConstants;
import app.model.ItemRecord;
import util.AppUtils;
import app.util.HttpHelper;
import app.util.Md5Hasher;

import com.config.MyApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class ReviewDeleteCallback implements ResultCallback
{
	public final ShopDetailAct activity;
	public final ItemRecord record;

	public void handleErrorStr(String errorStr)
	{
		this.activity.dismissLoading();
		this.activity.isDeleteRequesting = false;

		if (errorStr.equals("forceRelogin"))
		{
			// All four stored login values are blanked before LoginAct opens and this screen
			// finishes.
			ShopDetailAct.getShopCommentLoader(this.activity).putString("loginautokey", "");
			ShopDetailAct.getShopCommentLoader(this.activity).putString("uid", "");
			ShopDetailAct.getShopCommentLoader(this.activity).putString("user_name", "");
			ShopDetailAct.getShopCommentLoader(this.activity).putString("userSessionID", "");
			this.activity.startActivity(new Intent(this.activity, LoginAct.class));
			this.activity.finish();
		}
		else if (errorStr.equals("forceloginauto"))
		{
			// Raised again here, while every other outcome clears it, so the flag stays set until
			// ReviewDeleteCallbackHandler gets the auto-login result.
			this.activity.isDeleteRequesting = true;
			ShopDetailAct.getShopCommentLoader(this.activity).putString("userSessionID", "");
			AppUtils.autoLogin(this.activity, new ReviewDeleteCallbackHandler(this));
		}
		else
		{
			this.activity.showToast(errorStr);
		}
	}

	public void handleOkResult(JSONObject okobj)
	{
		this.activity.dismissLoading();
		this.activity.isDeleteRequesting = false;
		this.activity.showToast("点评已删除");
		MyApplication.getInstance().finishShopDetail(this.activity.shopId);
		HashMap params = new HashMap();
		params.put("rid", this.record.getFileRef());
		params.put("sid", this.activity.shopId);
		// The key is the MD5 of a fixed prefix joined with the review's file ref, with 16 passed
		// as md5's second argument. The request is posted with a null callback, so its reply is
		// not handled here.
		params.put("key", new Md5Hasher().md5("REVIEW_SALT_PLACEHOLDER" + this.record.getFileRef(), 16));
		HttpHelper.postToUrl(this.activity, ApiConstants.rootUrl + "dianpu/php/update_review_app.php", params, 0, null);
	}

	public void handleTimeOut()
	{
		this.activity.dismissLoading();
		this.activity.isDeleteRequesting = false;
		this.activity.showToast("请求超时，请检查网络后再试");
	}

	public void handleUnknowResult(String unknownStr)
	{
		this.activity.dismissLoading();
		this.activity.isDeleteRequesting = false;
		this.activity.showToast(unknownStr);
	}

	public ReviewDeleteCallback(ShopDetailAct activity, ItemRecord record)
	{
		this.activity = activity;
		this.record = record;
	}
}
