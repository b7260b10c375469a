/*
 * Sets up and drives a WebView for one host Activity. configureSettings applies the page settings.
 * bindChromeClient installs a chrome client that turns page file inputs into a permission check
 * plus a PictureSelector dialog, and bindWebViewClient installs PageWebViewClient, which reports
 * page events and decides where each clicked link opens. A pending file request waits in
 * uploadCallback (single file, older WebViews) or uploadCallbackArray (newer ones) until
 * onActivityResult, deliverUploadResult, onPickerCanceled or clearUploadCallbacks answers it and
 * clears the field, so the host has to forward its activity results here.
 */
package app.util;

import util.AppUtils;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dialog.TipsDialog;
import app.permission.PermissionHelper;
import picker.PicSelection;

import com.selmevia.www.AdDetailAct;
import com.selmevia.www.ForumDetail;
import com.selmevia.www.InfoDetail;
import com.selmevia.www.MsgDetail;
import com.view.x5WebView.X5WebView;

import java.io.File;
import java.util.List;

public class WebViewManager<T> {

    /**
     * Pending single-file request from the legacy openFileChooser overloads. It is answered once
     * and then set to null.
     */
    public ValueCallback<Uri> uploadCallback;

    /**
     * Pending request from onShowFileChooser. It may receive several Uris and is likewise answered
     * once, then set to null.
     */
    public ValueCallback<Uri[]> uploadCallbackArray;

    /**
     * File the camera should write to. It becomes the result when a chooser comes back with no
     * intent, or with an intent carrying no data.
     */
    public Uri cameraImageUri;

    /**
     * Set to the Activity passed to the constructor. checkPermissions casts it back to Activity to
     * request permissions, and openCamera only acts when it is one.
     */
    public Context context;

    /**
     * True while onShowCustomView has swapped the page out for a full-screen view;
     * onHideCustomView clears it.
     */
    public boolean fullscreen = false;

    public boolean started = false;

    public PictureSelector imageSelector;

    public PermissionHelper permissionHelper;

    /**
     * The PictureSelector is built once per manager, with an empty second argument. openCamera,
     * launchChooserWithCamera and dispatchEvent all reuse this same selector.
     */
    public WebViewManager(Activity activity) {
        this.context = activity;
        imageSelector = new PictureSelector(activity, "");
    }

    /**
     * Any certificate error cancels the load, so the page with the SSL error does not open. An
     * exception thrown while cancelling is only printed.
     */
    public static void cancelSsl(final Context context, WebView webView, SslErrorHandler handler, SslError error) {
        try {
            handler.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets and clears the file upload callbacks.
     */
    public void clearUploadCallbacks() {
        // Answering with null ends a pending request as an empty choice. The fields are cleared
        // afterwards so this method can't answer the same request twice.
        if(uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if(uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(null);
            uploadCallbackArray = null;
        }
    }

    /** The picture picker was closed without a choice: the page's file input gets nothing. */
    public void onPickerCanceled() {
        clearUploadCallbacks();
    }

    /**
     * Validate permissions
     */
    public boolean checkPermissions() {

        int read;
        int camera;

        // Before Android 6.0, permissions are granted at install time, so the method falls through
        // to true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // From Android 13, image access is checked with READ_MEDIA_IMAGES; older versions
            // check WRITE_EXTERNAL_STORAGE. Camera access is needed in both cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
                camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                if(read == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {

                    int REQUEST_SELECT_FILE = 1;

                    // The permission request is asynchronous, so this call still returns false.
                    // The user's answer goes to the Activity's onRequestPermissionsResult, and the
                    // page's current chooser request is not served.
                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            new String[] { Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA },
                            REQUEST_SELECT_FILE
                    );
                    return false;
                }

            } else {
                read = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                camera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);

                if(read == PackageManager.PERMISSION_GRANTED && camera == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {

                    int REQUEST_SELECT_FILE = 1;

                    ActivityCompat.requestPermissions(
                            (Activity) context,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
                            REQUEST_SELECT_FILE
                    );
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Turns the picture picker's static selection list into file Uris. It returns null when
     * nothing is selected or any path fails, so callers must treat null as no selection. Example:
     * two selected paths give a two-element array in the same order.
     */
    public final Uri[] getSelectedUris() {

        Uri[] result = null;

        try {
            if (PicSelection.selectedPaths.size() > 0) {
                result = new Uri[PicSelection.selectedPaths.size()];

                for(int i = 0; i < PicSelection.selectedPaths.size(); i++) {
                    String pic = PicSelection.selectedPaths.get(i);
                    Uri uri = Uri.fromFile(new File(pic));
                    result[i] = uri;
                }
            }
        } catch (Exception e) {

        }

        return result;

    }

    /***
     * Handle activity result.
     */
    public void onActivityResult(WebView webView, int code, int resultCode, Intent intent) {

        if (null == webView)
            return;

        if(resultCode == Activity.RESULT_OK) {

            // Request code 0 carries a single result: the intent's data, or the camera file when
            // no intent came back. Request code 1 means the picture picker finished, and its
            // choices are read from PicSelection. A RESULT_OK with any other code leaves both
            // callbacks pending.
            if(code == 0) {
                if (null != uploadCallback) {
                    Uri result = null;
                    if(intent == null)
                        result = cameraImageUri;
                    else if (resultCode == Activity.RESULT_OK) {
                        result = intent.getData();
                    }
                    uploadCallback.onReceiveValue(result);
                    uploadCallback = null;
                }
                if (null != uploadCallbackArray)
                    deliverUploadResult(intent);
            } else if (code == 1) {
                // The legacy single-file callback can take only one Uri, so it gets the first
                // selection, while the array callback gets all of them.
                Uri[] uris = this.getSelectedUris();
                if(uris != null && uris.length > 0) {
                    if(null != uploadCallback) {
                        uploadCallback.onReceiveValue(uris[0]);
                        uploadCallback = null;
                    }
                    if(null != uploadCallbackArray) {
                        uploadCallbackArray.onReceiveValue(uris);
                        uploadCallbackArray = null;
                    }

                } else {
                    if(null != uploadCallback) {
                        uploadCallback.onReceiveValue(null);
                        uploadCallback = null;
                    }
                    if(null != uploadCallbackArray) {
                        uploadCallbackArray.onReceiveValue(null);
                        uploadCallbackArray = null;
                    }

                }
            }

        } else if(resultCode == Activity.RESULT_CANCELED) {
            // A cancelled activity answers both pending requests with null, so the page's file
            // input is released.
            if(null != uploadCallback) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
            if(null != uploadCallbackArray) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
        }

    }

    /**
     * Convert the activity result to URI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void deliverUploadResult(Intent intent) {

        // A data string replaces any ClipData list because it is checked later, and the camera
        // file is used only when the intent has neither. Example: an intent with three ClipData
        // items plus a data string yields a one-element array. uploadCallbackArray must be
        // non-null when this runs.
        Uri[] result = null;

        if (intent == null) {
            // No intent means the camera app wrote straight to cameraImageUri. The single element
            // is null if no camera file was prepared.
            result = new Uri[]{cameraImageUri};
        } else {

            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();

            if (clipData != null) {
                result = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    result[i] = item.getUri();
                }

            }

            if (dataString != null) {
                result = new Uri[]{Uri.parse(dataString)};
            }

            if(clipData == null && dataString == null && cameraImageUri != null) {
                result = new Uri[]{cameraImageUri};
            }

        }

        uploadCallbackArray.onReceiveValue(result);
        uploadCallbackArray = null;
    }


    public final void openCamera() {

        // Serves the legacy chooser path. It prepares a timestamped IMG_<millis>.jpg under the
        // external cache's webapp.example/imageCacheCamera folder, then opens the picker dialog
        // limited to one picture.
        if (context instanceof Activity) {

            String baseDirPath = context.getExternalCacheDir().getPath()
                    + File.separator
                    + "webapp.example"
                    + File.separator
                    + "imageCacheCamera";
            File imageFilePath = new File(baseDirPath);
            if (!imageFilePath.exists()) {
                imageFilePath.mkdirs();
            }

            File imageFile = new File(imageFilePath + File.separator
                    + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

            cameraImageUri = Uri.fromFile(imageFile);

            imageSelector.configure(cameraImageUri, this, false);

            imageSelector.showPickerDialog();

        }
    }

    /**
     * Open the native app internal camera.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void launchChooserWithCamera(WebChromeClient.FileChooserParams fileChooserParams) {

        String baseDirPath = context.getExternalCacheDir().getPath()
                + File.separator
                + "webapp.example"
                + File.separator
                + "imageCacheCamera";

        // Uses the same cache folder as openCamera. Below, Android 7.0 and later get a content Uri
        // from the app's FileProvider authority, because file Uris can't be handed to another app
        // there; older versions get a plain file Uri.
        File imageFilePath = new File(baseDirPath);
        if (!imageFilePath.exists()) {
            imageFilePath.mkdirs();
        }
        File imageFile = null;
        imageFile = new File(imageFilePath + File.separator
                + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

        // FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            cameraImageUri = FileProvider.getUriForFile(context, "com.selmevia.www.fileprovider", imageFile);
        else
            cameraImageUri = Uri.fromFile(imageFile);

        // Multiple selection is allowed only when the page's input asks for MODE_OPEN_MULTIPLE.
        // Null params mean a single picture.
        boolean multiple = fileChooserParams != null && fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

        imageSelector.configure(cameraImageUri, this, multiple);

        imageSelector.showPickerDialog();
    }

    /**
     * Passes an event name and JSON payload on to the picture selector's options. It does nothing
     * when imageSelector is null.
     */
    public void dispatchEvent(String eventName, String jsonData) {
        if (null != imageSelector)
            imageSelector.setOptions(eventName, jsonData);
    }

    /**
     * Configures the given web view with defaults and settings.
     */
    public void configureSettings(WebView webView) {

        // Applies a fixed profile. JavaScript, DOM storage and databases are on, and zoom works by
        // gesture with the on-screen controls hidden. The page is scaled to fit the width, caching
        // is off, and text zoom is pinned at 100 percent so the system font size doesn't rescale
        // pages.
        started = false;

        WebSettings settings = webView.getSettings();

        settings.setAllowFileAccess(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // A wide viewport plus overview mode lays the page out at its declared width, then zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        // With multiple windows off, links that target a new window load in this same view.
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        // Enable database
        settings.setDatabaseEnabled(true);

        // Enable Storage
        settings.setDomStorageEnabled(true);

        // Enable JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);

        // Path for database
        settings.setDatabasePath(context.getDir("databases", 0).getPath());

        // Geolocation
        settings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());

        // Enable plugins
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Set the render priority
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Don't use the cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        int SDK_INT = Build.VERSION.SDK_INT;

        // Don't show native zoom controls
        settings.setDisplayZoomControls(false);

        // Don't let web content that resides in a file system access other web content that also resides in the file system.
        settings.setAllowFileAccessFromFileURLs(false);

        // Allow passive mixed (http/https) content on 5.0 and later
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http content, such as images, while
            // still blocking riskier mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // setAcceptThirdPartyCookies() was added in Android 5.0.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cookies set by content from other domains embedded in the page are accepted for this
            // view.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // 文字大小調整
        settings.setTextZoom(100);

    }

    public boolean isFullscreen() {
        return this.fullscreen;
    }

    /**
     * Sets the permission helper used by the file chooser.
     */
    public void setPermissionHelper(PermissionHelper helper) {
        permissionHelper = helper;
    }

    /**
     * Installs the chrome client that handles file choosers, fullscreen views and JS alerts.
     */
    public void bindChromeClient(WebView webView, final ProgressListener listener) {

        // The chrome client is an anonymous class, so it shares this manager's callback fields and
        // full-screen flag. Its own three fields remember what onShowCustomView swapped out.
        webView.setWebChromeClient(new WebChromeClient() {

            View customView;

            View originalView;

            WebChromeClient.CustomViewCallback customViewCallback;

            /**
             * 文件上传支持
             */
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // These openFileChooser overloads are not overrides; older WebViews find and call
                // them for file inputs. Each one stores the single-file callback and opens the
                // picker.
                Log.i("test", "openFileChooser 2");
                uploadCallback = uploadMsg;
                openCamera();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.i("test", "openFileChooser 1");
                uploadCallback = uploadMsg;
                openCamera();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){

                Log.i("test", "openFileChooser 3");

                // On Lollipop and later, onShowFileChooser handles uploads, so this overload
                // answers the request with null at once instead of opening a second picker.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    uploadCallback = uploadMsg;
                    openCamera();
                } else {
                    uploadCallback = uploadMsg;
                    clearUploadCallbacks();
                }

            }

            /**
             * Event handler over page title receiving
             * @param view Received page, whom title will be set up
             * @param title Actual title for the page
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Title and progress are passed on only when a listener was supplied.
                if (null != listener)
                    listener.onReceivedTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (null != listener)
                    listener.onProgressChanged(newProgress);
            }

            @Override
            public void onHideCustomView() {
                // Tells WebView the full-screen view is gone, then puts the original page view
                // back into the parent that the full-screen view occupied.
                if(customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                    customViewCallback = null;
                }
                if(customView != null) {
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.addView(originalView);
                }
                fullscreen = false;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The bound view must be an X5WebView, or this cast fails. The page view is
                // removed from its parent and the full-screen view takes its place; both are
                // remembered so onHideCustomView can reverse the swap.
                X5WebView reference = (X5WebView) webView;
                ViewGroup parent = (ViewGroup) reference.getParent();
                parent.removeView(reference);
                parent.addView(view);
                customView = view;
                originalView = reference;
                customViewCallback = callback;
                fullscreen = true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the app shows the alert itself. result.confirm() on the
                // button lets the page's script continue past alert().
                final TipsDialog dialog = new TipsDialog(context);
                dialog.setMessage(message);
                dialog.setPositiveText("确定").setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        result.confirm();
                    }
                });
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                                final FileChooserParams fileChooserParams) {

                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());

                // With a PermissionHelper, the answer arrives later, so the method returns true at
                // once and stores the callback in every outcome. A full grant opens the picker,
                // while a partial grant or a denial answers null, and a system denial also shows
                // the denied-permissions dialog.
                if(permissionHelper != null) {

                    permissionHelper.request(new PermissionHelper.PermissionCallback() {

                        @Override
                        public void onIndividualPermissionGranted(String[] grantedPermissions) {
                            uploadCallbackArray = filePathCallback;
                            clearUploadCallbacks();
                        }

                        @Override
                        public void onPermissionGranted() {
                            uploadCallbackArray = filePathCallback;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                launchChooserWithCamera(fileChooserParams);
                            }
                        }

                        @Override
                        public void onPermissionDenied() {
                            uploadCallbackArray = filePathCallback;
                            clearUploadCallbacks();
                        }

                        @Override
                        public void onPermissionDeniedBySystem(List<String> deniedPermissionList) {
                            uploadCallbackArray = filePathCallback;
                            clearUploadCallbacks();
                            permissionHelper.showDeniedDialog(context, deniedPermissionList);
                        }

                    });

                    return true;

                } else {
                    // Without a helper, granted permissions open the picker. Otherwise
                    // checkPermissions has just asked the user, and returning false leaves the
                    // callback to WebView's default handling, so the user picks again after
                    // granting.
                    if (checkPermissions()) {
                        uploadCallbackArray = filePathCallback;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            launchChooserWithCamera(fileChooserParams);
                        }
                        return true;
                    }

                    return false;
                }
            }

        });
    }

    /**
     * PageWebViewClient is an inner class, so its link routing and dialing use this manager's
     * context.
     */
    public void bindWebViewClient(WebView webView, final PageListener pageListener) {
        webView.setWebViewClient(new PageWebViewClient(pageListener));
    }

    // The names some screens use for the three set-up steps

    public void setupWebView(WebView webView) {
        configureSettings(webView);
    }

    public void initSettings(WebView webView) {
        configureSettings(webView);
    }

    public void setPageListener(WebView webView, PageListener pageListener) {
        bindWebViewClient(webView, pageListener);
    }

    public void setProgressListener(WebView webView, ProgressListener listener) {
        bindChromeClient(webView, listener);
    }

    /**
     * onReceivedError is reported only for main-frame failures; failing images or scripts are not
     * passed on.
     */
    public interface PageListener {
        void onPageStarted(String path);
        void onReceivedError();
        void onPageFinished();
    }

    /**
     * Receives page title updates and load progress from 0 to 100, as passed on by the chrome
     * client.
     */
    public interface ProgressListener {
        void onReceivedTitle(String title);
        void onProgressChanged(int newProgress);
    }

    public class PageWebViewClient extends WebViewClient {

        public PageListener pageListener;

        public PageWebViewClient(PageListener pageListener) {
            this.pageListener = pageListener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (null != pageListener)
                pageListener.onPageFinished();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String path, Bitmap favicon) {
            Log.i("webview onPageStarted", "webview onPageStarted");
            if (null != pageListener)
                pageListener.onPageStarted(path);
            super.onPageStarted(view, path, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called only from Android 6.0 on. isForMainFrame limits reports to
            // the page itself.
            super.onReceivedError(view, request, error);
            if (null != pageListener && request.isForMainFrame())
                pageListener.onReceivedError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView mWebView, String url) {


            // Every link is handled here and true is returned on every path, so WebView does not
            // navigate by itself; staying in the page is done with an explicit loadUrl. tel: links
            // open the dialer instead.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }


            // ForumDetail keeps the clicked URL in replyUserName and loads it in place only when
            // it contains postUrl or PostNoticeUrl. Any other URL goes to AppUtils.openUrl.
            if(context instanceof ForumDetail) {
                ForumDetail host = (ForumDetail) context;
                host.replyUserName = url;
                if (AppUtils.isNotBlank(url) && (host.replyUserName.indexOf(host.postUrl) != -1 || host.replyUserName.indexOf(host.PostNoticeUrl) != -1))
                    mWebView.loadUrl(url);
                else
                    AppUtils.openUrl(context, url);
            } else if (context instanceof MsgDetail) {
                MsgDetail host = (MsgDetail) context;
                // Message pages stay in place only for URLs containing pmUrl; other URLs go to
                // AppUtils.openUrl.
                if (AppUtils.isNotBlank(url) && url.indexOf(host.pmUrl) != -1)
                    mWebView.loadUrl(url);
                else
                    AppUtils.openUrl(context, url);
            } else if (context instanceof InfoDetail) {
                // Info pages send every link to AppUtils.openUrl.
                AppUtils.openUrl(context, url);
            } else if(context instanceof AdDetailAct) {

                boolean b = false;

                // On ad pages, a URL containing the "c" domain from getVppDomain followed by m/
                // reloads the ad page through loadAdPage rather than following the link. Other
                // URLs go to AppUtils.openUrl.
                String cUrl = AppUtils.getVppDomain(context, "c") + "m/";
                if(url.contains(cUrl)) {
                    b = true;
                }

                if(b) {
                    AdDetailAct host = (AdDetailAct) context;
                    host.loadAdPage();
                } else {
                    AppUtils.openUrl(context, url);
                }

            } else if (url.endsWith(".apk")) {
                // For any other host, .apk links are handed to the system with ACTION_VIEW, and
                // the rest load in this view. The .apk check is not reached for the four hosts
                // above.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                context.startActivity(intent);
            } else {
                mWebView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Every SSL error goes to cancelSsl, which aborts the load.
            cancelSsl(context, webView, handler, error);
        }
    }
}
