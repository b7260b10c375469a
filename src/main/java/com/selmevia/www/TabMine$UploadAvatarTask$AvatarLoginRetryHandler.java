/*
 * Handles the autoLogin result for an avatar upload whose server reply asked for an automatic
 * re-login. On what 2 it copies the newly stored session into lastSessionId and restarts the
 * upload for the same task's filePath. On 0 and 3 it hides the loading dialog and shows the
 * errorStr text, and on 1 it shows a timeout toast.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class TabMine$UploadAvatarTask$AvatarLoginRetryHandler extends Handler{
    public final TabMine$UploadAvatarTask task;

    public TabMine$UploadAvatarTask$AvatarLoginRetryHandler(TabMine$UploadAvatarTask uploadAvatarTask) {
        task = uploadAvatarTask;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                task.tabMine.dismissLoading();
                task.tabMine.showToast(msg.getData().getString("errorStr"));
                break;
            case 1:
                task.tabMine.dismissLoading();
                task.tabMine.showToast("请求超时，请检查网络后重试");
                break;
            case 2:
                TabMine tabMine = task.tabMine;
                tabMine.lastSessionId = tabMine.prefs.get("userSessionID");
                TabMine$UploadAvatarTask uploadAvatarTask = task;
                uploadAvatarTask.tabMine.uploadAvatarFile(uploadAvatarTask.filePath);
                break;
            case 3:
                task.tabMine.dismissLoading();
                task.tabMine.showToast(msg.getData().getString("errorStr"));
                break;
        }
    }
}
