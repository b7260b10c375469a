package com.selmevia.www;

import android.content.Intent;

import util.AppUtils;

import org.json.JSONObject;

public class ForumHome$NoticeCountCallback
  implements callback.ResultCallback
{
  public final ForumHome home;
  public final boolean silent;

  public ForumHome$NoticeCountCallback(ForumHome home, boolean silent)
  {
    this.home = home;
    this.silent = silent;
  }
  
  public void handleErrorStr(String errorStr)
  {
    this.home.loadingNotice = false;

    if (this.home.destroyed)
      return;

    this.home.dismissLoading();
    if (errorStr.equals("forceRelogin"))
    {
      this.home.prefs.putString("loginautokey", "");
      this.home.prefs.putString("uid", "");
      this.home.prefs.putString("user_name", "");
      this.home.prefs.putString("userSessionID", "");
      this.home.startActivity(new Intent(this.home, LoginAct.class));
    }
    else if (errorStr.equals("forceloginauto"))
    {
      this.home.prefs.putString("userSessionID", "");
      AppUtils.autoLogin(this.home, new ForumHome$NoticeCountCallback$ReloginHandler(this), false);
    }
    else if (!this.silent)
    {
      this.home.showToast(errorStr);
    }
  }

  @Override
  public void handleTimeOut() {
    this.home.loadingNotice = false;

    if (this.home.destroyed)
      return;

    if (!this.silent) {
      this.home.showToast("请求超时，请稍后再试");
    }
    this.home.dismissLoading();
  }

  @Override
  public void handleUnknowResult(String errorStr) {
    this.home.loadingNotice = false;
    if (this.home.destroyed) {
      return;
    }
    if (!this.silent) {
      this.home.showToast(errorStr);
    }
    this.home.dismissLoading();
  }

  @Override
  public void handleOkResult(JSONObject result)
  {
    this.home.applyNoticeCount(result, true, this.silent);
  }
}
