/*
 * Receives the upload task's outcome. The loading dialog is hidden and avatarUploading is cleared
 * for every message code. Code -1 shows a generic failure toast, 0 shows the bundle's error text
 * and 1 refreshes the avatar.
 */
package com.selmevia.www;

import android.os.Handler;
import android.os.Message;

public class TabMine$UploadAvatarTask$AvatarUploadHandler extends Handler {
    public final TabMine$UploadAvatarTask task;

    public TabMine$UploadAvatarTask$AvatarUploadHandler(TabMine$UploadAvatarTask uploadAvatarTask) {
        task = uploadAvatarTask;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        task.tabMine.dismissLoading();
        switch (msg.what) {
            case -1:
                task.tabMine.showToast("修改头像失败");
                break;
            case 0:
                task.tabMine.showToast(msg.getData().getString("error"));
                break;
            case 1:
                // Clearing the static avatarLoaded makes refreshUserUi load the avatar again,
                // preferring the local file the task stored in localAvatarPath.
                TabMine.avatarLoaded = false;
                task.tabMine.refreshUserUi();
                break;
        }
        task.tabMine.avatarUploading = false;
    }
}
