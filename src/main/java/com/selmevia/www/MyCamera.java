/*
 * Runs a full-screen, portrait photo capture screen on JCameraView with still capture only. A
 * successful shot is saved as a JPEG named by timestamp in PicturePicker.getSaveDir(). The "type"
 * extra then picks a screen whose static instance receives the path; any unmatched type returns it
 * as a RESULT_OK extra, and the activity finishes. Camera permission goes through
 * PermissionHelper: a grant sets resumeCapture, which lets onResume start the preview. A denial,
 * or returning from the settings dialog still without permission, finishes the screen.
 */
package com.selmevia.www;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.cjt2325.cameralibrary.JCameraView;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ConfirmDialog;
import app.dialog.ForumCommentDialog;

import model.ActivityHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import util.AppUtils;
import app.util.PicturePicker;
import app.util.PrefsStore;

import app.permission.PermissionHelper;

import app.camera.CaptureListener;
import app.camera.CameraErrorListener;

import app.config2.AppConstants;

public class MyCamera extends BaseActivity implements View.OnClickListener {

    public PrefsStore prefs;
    public JCameraView cameraView;
    public String cameraType;
    public boolean destroyed = false;
    public PermissionHelper permissionHelper;
    public ConfirmDialog permissionDialog;
    /**
     * The first onResume only clears this flag; later resumes run the check for a return from
     * settings without permission.
     */
    public boolean firstResume = true;

    /**
     * Set only by onPermissionGranted; until then onResume does not resume the camera view.
     */
    public boolean resumeCapture = false;

    @Override
    public void finish() {
        // Removes this screen from the application's activity registry, then plays the reverse
        // slide animation.
        com.config.MyApplication.getInstance().removeActivity(MyCamera.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            // 返回
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            return;
        }

        // Window flags and orientation are set before setContentView.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.act_test_mycamera);
        this.overridePendingTransition(R.anim.in_from_right,
                R.anim.out_from_left);
        com.config.MyApplication.getInstance().addActivity(this);

        ActivityHelper helper = new ActivityHelper();
        helper.attach(this);
        initImmersionBar(helper);

        // Unlike the screen setup above, the login check runs after the layout is set and the
        // activity is registered; finish removes that registration again.
        if (isLoggedIn() == false) {
            showNoNetworkTip();
            finish();
            return;
        }

        // A missing or blank type becomes "", so the equals checks never see null and fall through
        // to the RESULT_OK branch.
        this.cameraType = this.getIntent().getStringExtra("type");
        if (AppUtils.isBlank(this.cameraType)) {
            this.cameraType = "";
        }
        prefs = new PrefsStore(this);

        this.cameraView = (JCameraView) this.findViewById(R.id.jcameraview);

        // Drops the last character of POST_IMAGE_DIR, so "dir/" becomes "dir". This path is given
        // for video, but the features allow capture only.
        String path = AppConstants.POST_IMAGE_DIR
                .substring(0, AppConstants.POST_IMAGE_DIR.length() - 1);

        this.cameraView.setSaveVideoPath(path);
        this.cameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);

        this.cameraView.setTip("");
        this.cameraView.setErrorLisenter(new CameraErrorListener() {
            @Override
            public void onError() {
                MyCamera.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPermissionError() {
                MyCamera.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        this.cameraView.setJCameraLisenter(new CaptureListener() {
            @Override
            public void onCapture(Bitmap bitmap) {
                // The name has 14 digits at one-second resolution, so two shots in the same second
                // share a name and saveBitmap deletes the earlier file first.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                Date date = new Date(System.currentTimeMillis());
                String ts_path = formatter.format(date);
                String jpgPath = PicturePicker.getSaveDir() + ts_path + ".jpg";
                if (saveBitmap(bitmap, jpgPath)) {
                    // Each known type hands the path to that screen's static instance; when the
                    // instance is null, the path is dropped and the screen still finishes.
                    if (cameraType.equals("avatar")) {
                        if (TabMine.instance != null) {
                            TabMine.instance.onAvatarCaptured(jpgPath);
                        }
                    } else if (cameraType.equals("forum_comment")) {
                        if (ForumCommentDialog.instance != null) {
                            ForumCommentDialog.instance.onCameraPhoto(jpgPath);
                        }
                    } else if (cameraType.equals("shop_pingjia")) {
                        if (CommonPicAct.instance != null) {
                            CommonPicAct.instance.onPhotoTaken(jpgPath);
                        }
                    } else if (cameraType.equals("shop_pingjia_new")) {
                        if (PostPingjia.instance != null) {
                            PostPingjia.instance.onPhotoTaken(jpgPath);
                        } else if (PostPingjia.instance != null) {
                            PostPingjia.instance.onPhotoTaken(jpgPath);
                        }
                    } else if (cameraType.equals("forum")) {
                        if (PostForumAct.instance != null) {
                            PostForumAct.instance.addCapturedPicture(jpgPath);
                        }
                    } else if (cameraType.equals("forum_reply")) {
                        if (PostForumReplyAct.instance != null) {
                            PostForumReplyAct.instance.addCapturedPhoto(jpgPath);
                        }
                    } else if (cameraType.equals("person")) {
                        if (PostPerInfosActivity.instance != null) {
                            PostPerInfosActivity.instance.addTakenPhoto(jpgPath);
                        }
                    } else if (cameraType.equals("shop_pic")) {
                        if (PostShopPicAct.instance != null) {
                            PostShopPicAct.instance.addCameraPic(jpgPath);
                        } else if (PostShopPicAct.instance != null) {
                            PostShopPicAct.instance.addCameraPic(jpgPath);
                        }
                    } else if (cameraType.equals("yellowpage")) {
                        if (PostYpInfosActivity.instance != null) {
                            PostYpInfosActivity.instance.addPhotoFromCamera(jpgPath);
                        }
                    } else if (cameraType.equals("dongtai")) {
                        if (PostDongtaiAct.instance != null) {
                            PostDongtaiAct.instance.onPhotoTaken(jpgPath);
                        }
                    } else if (cameraType.equals("shop_post_pic")) {
                        if (PostShopActivity.instance != null) {
                            PostShopActivity.instance.addCapturedPic(jpgPath);
                        } else if (PostShopActivity.instance != null) {
                            PostShopActivity.instance.addCapturedPic(jpgPath);
                        }
                    } else if (cameraType.equals("shop_oa_pic")) {
                        if (PostShopOaPicAct.instance != null) {
                            PostShopOaPicAct.instance.onPhotoTaken(jpgPath);
                        }
                    } else if (cameraType.equals("avatar_my_info")) {
                        if (EditMyInfo_New.instance != null) {
                            EditMyInfo_New.instance.handleCapturedPhoto(jpgPath);
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("path", jpgPath);

                        // The caller reads the file location from the "path" extra.
                        setResult(RESULT_OK, intent);
                    }
                    // Runs after any successful save, whichever branch handled the path.
                    finish();
                } else {
                    // On a failed save the screen stays open so the user can try again.
                    showToast("拍照失败");
                }
            }

            @Override
            public void onRecord(String videoPath,
                    Bitmap firstFrame) {
            }

            @Override
            public void onCancel() {
                // Finishes without calling setResult, so the caller gets the default
                // RESULT_CANCELED.
                finish();
            }
        });


        // Asks for the camera permission only, using request code 100, which
        // onRequestPermissionsResult hands back to the helper.
        permissionHelper = new PermissionHelper(this, new String[] {
                Manifest.permission.CAMERA
        }, 100);
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                resumeCapture = true;
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {
            }

            @Override
            public void onPermissionDenied() {
                // Finishes and shows a toast naming the camera permission from string resources.
                finish();
                showToast("无" + getResources().getString(R.string.permission_name_camera) + "权限");
            }

            @Override
            public void onPermissionDeniedBySystem(final List<String> systemDeniedPermissions) {
                // Builds the settings dialog for permissions the system reports as denied; its
                // cancel button dismisses the dialog and finishes the screen.
                permissionDialog = permissionHelper.createSettingsDialog(
                        MyCamera.this, systemDeniedPermissions);
                permissionDialog.setNegativeButton("取消").setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                permissionDialog.dismiss();
                                finish();
                            }
                        });
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        if (savedState != null) {
            return;
        }
        // Camera preview is paused only when no saved state is set, matching the guard in
        // onResume.
        this.cameraView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper is null when onCreate returned early, so results are passed on only when it
        // exists.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        if (savedState != null) {
            return;
        }
        if (firstResume) {
            firstResume = false;
        } else {
            // All three must hold: the settings dialog was created, it is no longer showing, and
            // the camera is still not granted. That is the state after returning from system
            // settings without enabling the camera, and it closes the screen.
            if (permissionDialog != null
                    && !permissionDialog.getDialog().isShowing()
                    && !permissionHelper.hasPermissions(new String[] {
                    Manifest.permission.CAMERA
            })) {
                finish();
                showToast("无" + getResources().getString(R.string.permission_name_camera) + "权限");
            }
        }
        // The preview resumes only after a grant, never on a plain resume without permission.
        if (resumeCapture) {
            cameraView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the status and navigation bars in sticky immersive mode, reapplied on every
        // onStart.
        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }



    /**
     * Deletes any existing file, writes the bitmap as JPEG at quality 100, flushes, and closes the
     * stream in finally even when compress throws. Returns true only when every step succeeds; any
     * exception is printed and false is returned.
     */
    public final boolean saveBitmap(Bitmap bm, String picName) {

        try {
            File f = new File(picName);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
