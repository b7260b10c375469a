/*
 * Uploads a compressed avatar on a worker thread and reports the outcome to handler, an
 * AvatarUploadHandler bound to the looper of the thread that built the task. run posts the session
 * and version fields plus TabMine.uploadFiles as a multipart request, then branches on the reply.
 * Transport errors and unparsable JSON send -1, status ok stores the new avatar URL and sends 1,
 * and other server errors send 0 with the text. A forceRelogin reply clears the stored login and
 * opens LoginAct, while forceloginauto starts autoLogin through the handler so
 * AvatarLoginRetryHandler can restart the upload.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.config2.ApiConstants;
import app.config2.AppConstants;
import util.AppUtils;
import app.util.PicUploader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TabMine$UploadAvatarTask implements Runnable{
    public final String filePath;

    @SuppressLint("HandlerLeak")
    public Handler handler;
    public final TabMine tabMine;

    public TabMine$UploadAvatarTask(TabMine tabMine, String str) {
        this.tabMine = tabMine;
        filePath = str;
        handler = new TabMine$UploadAvatarTask$AvatarUploadHandler(this);
    }

    @Override
    public void run() {
        try {
            Map<String, String> args = new HashMap<>();
            args.put("controlAction", "public/saveEditAvatar");
            args.put("os", "android");
            args.put("bigV", tabMine.prefs.get("appVersion_big"));
            args.put("sessionid", tabMine.prefs.get("userSessionID"));
            // The file sent is whatever tabMine.uploadFiles holds when this runs; filePath is only
            // used afterwards as localAvatarPath on success.
            String result = PicUploader.postMultipart(ApiConstants.userToken, args, tabMine.uploadFiles);
            if (result.equals("TIMEOUTERROR") || result.equals("OTHERERROR")) {
                //网络中断或服务器发送给我的数据是失败的
                handler.sendEmptyMessage(-1);
                return;
            }
            JSONObject json = new JSONObject(result);
            if (json.getString("status").equals("ok")) {
                String avatarUrl = json.getString("avatar");
                tabMine.prefs.put("avatar_url", avatarUrl);
                // A new random CURRENT_SHARE_TITLE changes the query that refreshUserUi appends to
                // the avatar URL, so the new picture is downloaded instead of served from cache.
                AppConstants.CURRENT_SHARE_TITLE = "" + new Random().nextInt(100000);
                tabMine.localAvatarPath = this.filePath;
                handler.sendEmptyMessage(1);
                return;
            }
            // get throws JSONException when errorStr is missing, which ends in the -1 failure
            // message.
            String errorStr = json.get("errorStr").toString();
            Message msg = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("error", errorStr);
            if (errorStr.equals("forceRelogin")) {
                tabMine.prefs.put("loginautokey", "");
                tabMine.prefs.put("uid", "");
                tabMine.prefs.put("user_name", "");
                tabMine.prefs.put("userSessionID", "");
                tabMine.startActivity(new Intent(tabMine, LoginAct.class));
                tabMine.dismissLoading();
                return;
            } else if (errorStr.equals("forceloginauto")) {
                tabMine.prefs.put("userSessionID", "");
                // autoLogin is posted to the handler's looper instead of being called on this
                // worker thread; the loading dialog stays up during the retry.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.autoLogin(tabMine, new TabMine$UploadAvatarTask$AvatarLoginRetryHandler(TabMine$UploadAvatarTask.this));
                    }
                });
                return;
            } else {
                msg.what = 0;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            handler.sendEmptyMessage(-1);
            e.printStackTrace();
        } catch (IOException e2) {
            handler.sendEmptyMessage(-1);
            e2.printStackTrace();
        }
    }
}
