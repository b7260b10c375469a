package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import app.config2.AppConstants;
import app.dialog.ForumCommentDialog;

import com.selmevia.www.CommonPicAct;
import com.selmevia.www.EditMyInfo_New;
import com.selmevia.www.PostDongtaiAct;
import com.selmevia.www.PostForumAct;
import com.selmevia.www.PostForumReplyAct;
import com.selmevia.www.PostPerInfosActivity;
import com.selmevia.www.PostPingjia;
import com.selmevia.www.PostShopActivity;
import com.selmevia.www.PostShopOaPicAct;
import com.selmevia.www.PostShopPicAct;
import com.selmevia.www.PostYpInfosActivity;
import com.selmevia.www.TabMine;
import com.solreTor.ImageGridActivity;

import java.io.File;

/**
 * The "take a photo / choose from the album" choice of the screens that post pictures. The type
 * given to the constructor names the screen, with the same words as MyCamera's "type" extra
 * ("avatar", "forum", "shop_pingjia", ...): a photo is taken through that screen's openCamera(),
 * and the album opens ImageGridActivity with the matching source, which hands the picked pictures
 * back to that screen (through picker.PicSelection).
 * Also holds the folder where pictures for a post are written, and their compression.
 */
public class PicturePicker {
    public final Activity activity;
    public final String type;
    /** Stops a second dialog from opening while one is up. */
    public boolean dialogShowing = false;

    public PicturePicker(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    /**
     * The folder (ending in "/") for camera shots and compressed pictures of a post, created if
     * missing; null when external storage is not mounted.
     */
    public static String getSaveDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String path = AppConstants.POST_IMAGE_DIR;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** The same folder, for the cache size shown in the settings. */
    public static String getCachePath() {
        return getSaveDir();
    }

    /**
     * Writes sourcePath upright and no wider than widthLimit pixels as JPEG to outPath; see
     * {@link PictureSelector#saveCompressedImage}.
     */
    public static boolean compressAndSave(String sourcePath, String outPath, float widthLimit, boolean deleteSource) {
        return PictureSelector.saveCompressedImage(sourcePath, outPath, widthLimit, deleteSource);
    }

    /** Same as {@link #showPickerDialog()}. */
    public void showPicker() {
        showPickerDialog();
    }

    public void showPickerDialog() {
        if (dialogShowing || activity == null || activity.isFinishing()) {
            return;
        }
        dialogShowing = true;
        final String[] items = {"拍照", "相册"};
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialogShowing = false;
                        if (which == 0) {
                            takePhoto();
                        } else {
                            chooseFromAlbum();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** Opens the camera of the screen this picker belongs to. */
    public void takePhoto() {
        if ("forum_comment".equals(type)) {
            if (ForumCommentDialog.instance != null) {
                ForumCommentDialog.instance.openCamera();
            }
        } else if ("avatar_my_info".equals(type) && activity instanceof EditMyInfo_New) {
            ((EditMyInfo_New) activity).openAvatarCamera();
        } else if ("avatar".equals(type) && activity instanceof TabMine) {
            ((TabMine) activity).openCamera();
        } else if ("shop_pingjia".equals(type) && activity instanceof CommonPicAct) {
            ((CommonPicAct) activity).openCamera();
        } else if ("shop_pingjia_new".equals(type) && activity instanceof PostPingjia) {
            ((PostPingjia) activity).openCamera();
        } else if ("forum".equals(type) && activity instanceof PostForumAct) {
            ((PostForumAct) activity).openCamera();
        } else if ("forum_reply".equals(type) && activity instanceof PostForumReplyAct) {
            ((PostForumReplyAct) activity).openCamera();
        } else if ("person".equals(type) && activity instanceof PostPerInfosActivity) {
            ((PostPerInfosActivity) activity).openCamera();
        } else if ("shop_pic".equals(type) && activity instanceof PostShopPicAct) {
            ((PostShopPicAct) activity).openCamera();
        } else if ("yellowpage".equals(type) && activity instanceof PostYpInfosActivity) {
            ((PostYpInfosActivity) activity).openCamera();
        } else if ("dongtai".equals(type) && activity instanceof PostDongtaiAct) {
            ((PostDongtaiAct) activity).openCamera();
        } else if ("shop_post_pic".equals(type) && activity instanceof PostShopActivity) {
            ((PostShopActivity) activity).openCamera();
        } else if ("shop_oa_pic".equals(type) && activity instanceof PostShopOaPicAct) {
            ((PostShopOaPicAct) activity).openCamera();
        } else {
            System.out.println("print info PicturePicker: no camera for type " + type);
        }
    }

    /** Opens the album grid; its confirm hands the picked pictures to this picker's screen. */
    public void chooseFromAlbum() {
        ImageGridActivity.currentSource = getAlbumSource(type);
        activity.startActivity(new Intent(activity, ImageGridActivity.class));
    }

    /** The album grid's source for a picker type. */
    public static String getAlbumSource(String type) {
        if ("person".equals(type)) {
            return ImageGridActivity.SOURCE_PERSON;
        } else if ("yellowpage".equals(type)) {
            return ImageGridActivity.SOURCE_YELLOW_PAGE;
        } else if ("avatar".equals(type)) {
            return ImageGridActivity.SOURCE_AVATAR;
        } else if ("avatar_my_info".equals(type)) {
            return ImageGridActivity.SOURCE_AVATAR_MY_INFO;
        } else if ("shop_pingjia".equals(type)) {
            return ImageGridActivity.SOURCE_SHOP_PINGJIA;
        } else if ("shop_pingjia_new".equals(type)) {
            return ImageGridActivity.SOURCE_SHOP_PINGJIA_NEW;
        } else if ("shop_pic".equals(type)) {
            return ImageGridActivity.SOURCE_SHOP_PIC;
        } else if ("forum_comment".equals(type)) {
            return ImageGridActivity.SOURCE_FORUM_COMMENT;
        } else if ("forum".equals(type)) {
            return ImageGridActivity.SOURCE_FORUM;
        } else if ("forum_reply".equals(type)) {
            return ImageGridActivity.SOURCE_FORUM_REPLY;
        } else if ("dongtai".equals(type)) {
            return ImageGridActivity.SOURCE_DONGTAI;
        } else if ("shop_post_pic".equals(type)) {
            return ImageGridActivity.SOURCE_SHOP_POST_PIC;
        } else if ("shop_oa_pic".equals(type)) {
            return ImageGridActivity.SOURCE_SHOP_OA_PIC;
        }
        return ImageGridActivity.SOURCE_NONE;
    }
}
