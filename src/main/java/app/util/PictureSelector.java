/*
 * Drives image or file selection for an activity. showPickerDialog offers camera, album and, for
 * select type "1", any file, then launches the matching activity with request code 0 for camera
 * and file and 1 for album, leaving the results to the activity's onActivityResult. configure and
 * setOptions should run before the dialog, because the click handlers read outputUri, multiple and
 * maxCount only when an item is chosen. dialogShowing keeps a second dialog from opening and lets
 * a cancel reach the callback only once. saveCompressedImage is a separate static helper that
 * turns a photo upright, caps its width and rewrites it as JPEG.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.solreTor.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import picker.PicSelection;

public class PictureSelector {

    public static final String LOG_TAG = "GetPicture";
    public String tempName = null;
    public String tempPath = null;
    public Activity activity = null;
    public Uri outputUri;
    public String title;
    /**
     * Only its onPickerCanceled is called here, and only when the dialog is backed out of or
     * cancelled without a choice.
     */
    public WebViewManager callback;
    public boolean dialogShowing;
    public boolean multiple = false;
    /**
     * Kept as a string and parsed in choosePhoto; a blank or non-numeric value falls back to 9.
     */
    public String maxCount = "9";
    /**
     * "1" adds the file option to the dialog; any other value shows camera and album only.
     */
    public String selectType = "0";
    public static String sPath;

    /**
     * Constructor.
     */
    public PictureSelector(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
        this.dialogShowing = false;
    }

    public static boolean saveCompressedImage(String sourcePath, String outPath,
                                              float wLimit, boolean deleteSource) {
        boolean res = false;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A full decode rather than a bounds-only pass, so the whole bitmap is loaded at source
        // resolution before any scaling.
        opts.inJustDecodeBounds = false;

        // decodeFile returns null for a missing or undecodable file; the first dereference then
        // throws inside the try, and the method returns false.
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, opts);
        try {
            int degree = AppUtils.getExifRotation(sourcePath);
            // Any other value leaves the bitmap as decoded.
            if (degree == 90 || degree == 180 || degree == 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The same factor is applied to both axes, so the aspect ratio holds: a 3000x4000
            // image with a 1080 limit scales by 0.36 to 1080x1440. Narrower images are never
            // enlarged.
            if (bitmap.getWidth() > wLimit) {
                float scale = wLimit / bitmap.getWidth();
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            FileOutputStream out = null;
            File outFile = new File(outPath);
            try {
                // If the file or stream can't be created, the error is only printed and out stays
                // null, so compress throws and the outer catch returns false.
                outFile.createNewFile();
                out = new FileOutputStream(outFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            try {
                out.flush();
                out.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "SAVE_IMAGE_ERR");
                res = false;
            }
            // The source is removed only after a successful write and close, so a failed save
            // never deletes the original.
            if (res && deleteSource) {
                File file = new File(sourcePath);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Sets the camera output uri, the cancel callback and whether several items may be picked.
     */
    public void configure(Uri outputUri, WebViewManager callback, boolean multiple) {
        this.outputUri = outputUri;
        this.callback = callback;
        this.multiple = multiple;
    }

    public void setOptions(String maxSelectCount, String selectType) {
        this.maxCount = maxSelectCount;
        this.selectType = selectType;
    }

    /**
     * Shows a dialog to take a photo or pick from the album; with select type "1" a file may be picked too.
     */
    public void showPickerDialog() {
        // The flag blocks a second dialog while one is open; item choices, back presses and
        // cancels all clear it.
        if (!this.dialogShowing) {
            this.dialogShowing = true;

            if (selectType.equals("1")) {
                final String TITLE = "选择文件位置";
                final String[] ITEMS = {"拍照", "相册", "文件"};
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(TITLE)
                        .setItems(ITEMS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        takePicture(dialog);
                                        break;
                                    case 1:
                                        choosePhoto(dialog);
                                        break;
                                    case 2:
                                        pickFile(dialog);
                                        break;
                                }
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // The flag is cleared before returning false, so the dialog still
                                // handles back and cancels itself. onCancel then sees the flag
                                // false and does not call the callback a second time.
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && dialogShowing) {
                                    dialogShowing = false;
                                    if (callback != null) {
                                        callback.onPickerCanceled();
                                    }
                                }
                                return false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Also reached by touching outside the dialog, which
                                // setCanceledOnTouchOutside allows; the flag check keeps a back
                                // press already reported above from being reported twice.
                                if (dialogShowing && callback != null) {
                                    callback.onPickerCanceled();
                                }
                                dialogShowing = false;
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                // Same dialog without the file item, so which only ever takes 0 or 1 here.
                final String TITLE = "选择文件位置";
                final String[] ITEMS = {"拍照", "相册"};
                final AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(TITLE)
                        .setItems(ITEMS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        takePicture(dialog);
                                        break;
                                    case 1:
                                        choosePhoto(dialog);
                                        break;
                                }
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && dialogShowing) {
                                    dialogShowing = false;
                                    if (callback != null) {
                                        callback.onPickerCanceled();
                                    }
                                }
                                return false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (dialogShowing && callback != null) {
                                    callback.onPickerCanceled();
                                }
                                dialogShowing = false;
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        }
    }

    private void takePicture(DialogInterface dialog) {
        // dismiss, unlike cancel, does not fire the cancel listener, so choosing an item never
        // reports a cancel.
        dialog.dismiss();
        dialogShowing = false;
        //Take a picture
        PicSelection.selectedPaths.clear();
        PicSelection.selectedUris.clear();
        PicSelection.selectedCount = 0;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo to outputUri instead of returning a thumbnail,
        // so outputUri has to be set through configure first.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, 0);
    }

    private void choosePhoto(DialogInterface dialog) {
        dialog.dismiss();
        dialogShowing = false;
        //Choose photo from folder
        if (multiple) {
            // For example, maxCount "5" gives 5 for both limits, while "" or "abc" keeps 9.
            int maxSingle = 9;
            try {
                if (AppUtils.isNotBlank(maxCount)) {
                    maxSingle = Integer.parseInt(maxCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The grid gets its limits only through these static fields, since the intent carries
            // no extras. In single mode only maxSinglePick is reset, so maxTotalPick keeps
            // whatever an earlier call set.
            ImageGridActivity.maxSinglePick = maxSingle;
            ImageGridActivity.maxTotalPick = maxSingle;
        } else {
            ImageGridActivity.maxSinglePick = 1;
        }
        Intent intent = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    private void pickFile(DialogInterface dialog) {
        dialog.dismiss();
        dialogShowing = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (multiple) {
            // Lets the picker return several items, delivered through the result's ClipData rather
            // than a single data Uri.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // Shares request code 0 with the camera, so the result handler can't tell the two apart by
        // code alone.
        activity.startActivityForResult(intent, 0);
    }


}
