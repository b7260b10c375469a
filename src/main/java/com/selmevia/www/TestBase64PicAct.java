/*
 * Shows a bitmap, decoded from fixed Base64 image data held in onCreate, in an ImageView, and
 * offers static helpers that turn a Bitmap into Base64 text and back. The nested ResultHandler
 * turns a JSON response into an HTML page for the WebView, updates the title and content labels,
 * and stores url, content, title and id. onClick later forwards those fields to other activities.
 * The shared destroyed flag is set in onDestroy, and every ResultHandler method checks it first so
 * that no dialog or toast touches a finished screen.
 */
package com.selmevia.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import model.ActivityHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.util.WebViewManager;

import restore.ActivityRestoreHelper;

import callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base64 图片解码测试界面
 */
public class TestBase64PicAct extends BaseActivity implements View.OnClickListener {

    /**
     * 是否被销毁
     */
    public boolean destroyed;

    /**
     * 后退
     */
    public RelativeLayout backButtonLayout;

    /**
     * 查看的网址
     */
    public String url;

    /**
     * 编辑的文本内容
     */
    public String content;

    /**
     * 编辑的标题
     */
    public String title;

    /**
     * id值
     */
    public String id;

    /**
     * 标题
     */
    public TextView titleView;

    /**
     * 内容
     */
    public TextView contentView;

    public TextView subtitleView;

    public TextView footerView;

    public LinearLayout containerLayout;

    /**
     * Receives the HTML built in ResultHandler.handleOkResult and is torn down in onDestroy unless
     * savedState is set.
     */
    public WebView webView;

    public boolean loaded = false;

    public WebViewManager loader;

    /**
     * Looked up in initViews, which must run before onCreate sets the decoded bitmap on it.
     */
    public ImageView imageView;


    /**
     * Callback for a JSON request. Each of its four methods returns at once when destroyed is
     * true, and otherwise dismisses the progress dialog on every path.
     */
    public class ResultHandler implements ResultCallback {

        @Override
        @SuppressLint({"SimpleDateFormat", "SetJavaScriptEnabled"})
        public void handleOkResult(JSONObject response) {
            if (destroyed) {
                return;
            }
            try {
                // getString throws JSONException when the key is absent, which sends control to
                // the catch block below and closes the screen.
                String content = response.getString("editor");
                // An empty string and the literal text "null" both count as no content. In that
                // case nothing is loaded and only the progress dialog is dismissed.
                if (!content.equals("") && !content.equals("null")) {
                    // Everything from the last occurrence of the fixed contact notice onward is
                    // cut off, so text plus notice plus trailer keeps only the text; the same
                    // notice is appended once again inside the page below.
                    int index = content.lastIndexOf("联系我时请说明是在maplehub看到的");
                    if (index != -1) {
                        content = content.substring(0, index);
                    }
                    // Raw newlines collapse to spaces in HTML, so "a\nb" becomes "a<br />b" to
                    // keep its line breaks.
                    content = content.replaceAll("\n", "<br />");
                    // Wraps the text in a full document whose styles keep images within 99% of the
                    // width and iframes within 100%, so wide media does not force sideways
                    // scrolling.
                    content = "<!doctype html><html><head>" +
                            "<meta charset='utf-8'>" +
                            "<title>maplehub.example</title>" +
                            "<style type='text/css'>" +
                            "body {padding:0px;margin:0px;}" +
                            "#contentBox {line-height:25px;font-size:16px;table-include_arrow_up:fixed;word-break:break-all;overflow:hidden;}" +
                            "#contentBox img {max-width:99%;height:auto} " +
                            "iframe{  max-width: 100%!important;}" +
                            "</style></head><body><div id='contentBox'>" + content + "<p style='line-height:20px'>联系我时请说明是在maplehub看到的，谢谢！</p></div></body></html>";
                    // The charset given here, utf-8, matches the meta tag in the generated page.
                    webView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
                    String titleStr = response.getString("title");
                    titleView.setText("标题:" + titleStr);
                    String textareaStr = response.getString("textarea");
                    contentView.setText("内容:"+textareaStr);
                    // url feeds the tv_show click, and the three fields below are handed to the
                    // edit screen on the tv_edit click.
                    url = response.getString("url");
                    // Qualified with the outer instance because the local variable content shadows
                    // the field of the same name.
                    TestBase64PicAct.this.content = response.getString("in_textarea");
                    title = response.getString("in_text");
                    id = response.getString("id");

                    dismissProgressDialog();


                } else {
                    dismissProgressDialog();
                }


            } catch (JSONException e) {
                // When the response lacks an expected key, the exception text is shown and the
                // screen closes, unless it is already destroyed.
                if (destroyed) {
                    return;
                }
                e.printStackTrace();
                dismissProgressDialog();
                showToast(e.toString());
                finish();
            }


        }

        @Override
        public void handleErrorStr(String errorStr) {
            if (destroyed) {
                return;
            }
            dismissProgressDialog();
            showToast(errorStr);
        }

        @Override
        public void handleTimeOut() {
            if (destroyed) {
                return;
            }
            dismissProgressDialog();
            // A timeout only shows a fixed retry message and leaves the screen open.
            showToast("请求超时，请稍后再试");
        }

        @Override
        public void handleUnknowResult(String error) {
            if (destroyed) {
                return;
            }

            dismissProgressDialog();
            showToast(error);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics agent can measure how long this screen is
        // visible.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void finish() {
        // Drops this screen from the application's activity registry, which onCreate added it to.
        // The exit animation then reverses the in_from_right and out_from_left pair used on entry.
        MyApplication.getInstance().removeActivity(TestBase64PicAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_show:
                // If no successful response has arrived yet, url is still null and is passed on as
                // such.
                Intent intent_web = new Intent();
                intent_web.setClass(this, AdWebviewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("isShowShare", "0");
                intent_web.putExtras(bundle);
                startActivity(intent_web);
                break;
            case R.id.tv_edit:
                Intent intent = new Intent();
                // Hands the stored content, title and id to the editor screen under the same key
                // names.
                intent.setClass(this, TestWebviewActEdit.class);
                Bundle bundle_ = new Bundle();
                bundle_.putString("content", content);
                bundle_.putString("title", title);
                bundle_.putString("id", id);
                intent.putExtras(bundle_);
                startActivity(intent);
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance only restores its state and returns, so no layout, registration or
        // bitmap setup runs on that path.
        if (savedInstanceState != null) {
            ActivityRestoreHelper.restore(this);
            return;
        }
        // A user who is not logged in gets the tip and the screen finishes before any layout is
        // set.
        if (!isLoggedIn()) {
            showNoNetworkTip();
            finish();
            return;
        }

        destroyed = false;
        setContentView(R.layout.act_test_base64_pic);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        app = MyApplication.getInstance();
        // Registration here is undone by removeActivity in finish.
        app.addActivity(this);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.init(this);

        initImmersionBar(activityHelper);

        initViews();

        // Fixed Base64 image data that is decoded and shown as the screen's only picture.
        String imgagebase64 = "iVBORw0KGgoAAAANSUhEUgAAAFUAAAAeCAIAAADSCMWiAAAG60lEQVRYhdVZZ1STVxh+mYqoaJQ4CCAQLD0QkKGSMAPI8igIZTiwIO5UVNDiQqu4FUWrODDKwULdWhXDEUQ4AdQyHWDAxsgIKqDIDiR89Ec88WsCyZcQbfuc++O7z33Hfe4OqAgQPsiPha7eabmZg7VSIumF9EgFwg4RLk9c82bmDtbq0IsUaKqKkSry6p87LO92j4sCnROC8WiyD7lBYXchzKITWUfWDTGIEOLjIR2NRp2KiX+X6Sf8EBNfTf+yiE5wnDFGU5Z4UGD+/wuISXmTED5FKaHE55/SxxF9B7meUEoO7DjqEYTFTCR+rHvHEDN+o/kvXnDALj0WozGetqfx5Nav2h8RMO3/WUc0FE7A7+0tYeYZJ4ZLN3PqWC76/mbiAaP+rGgF10hZAfPcvnhD0+9w+AlCZm1sGNqg2vjzccgceVaxFBY7muWy/ymMiq5+rfXf2d5+elccwdgkZNUa6ZZ61Kvch5i2PUaUPyr41NysN8XIlGQJAAiCqKoOOs3y3X9oFDfhAMDZ8JpkE4f1cvksFxUVVZH42X65AOATlyhprFzxj7PvbwwJ2Be1anuZv4ik79/T0tw0sIMA4Su3dPM6F7vMoBJwDzNuKj24zPLLynAqARdkZ97e3iIiX1dXLnS05dZx0JaVZ08KEL7i6z+y+ALdLkKSv3j0cOrRQwBg6+xqaDoVh8erqalrj9bB6+lNIzuoqatjT0G3GB75gidXrwKtvu/t6dmYkAh2hnN8u1pLyADQy+P5mRMtZ5IPpF8Vd5A+nG/+YnXzOuWaAZqfF5WAoxJw5w7Gv2uoE5LVFeVxS8MCrM2KmDmDrRpJsr29Jf9+RnFBblNjg8y8PlPZAoQf4U65+OthsaYiZg6VgHM31JX0kqH/4IY1niaTYkL905MSWc9Lsej3IxGpBFzc0jBJhd5EvdlmBp9amoXMMos/Ra0vn5aEzCD5kYgLKNYVZUUifomH46YfQ2o5rzCOfnVF+eo5s+pr2GIq3A11z+7fKWkvbTX2CQRva2tMLSw7O9pbdhvRNLxGjtaxcXK2cXSxcXKeoEeQdEEQpK3lIwCQPb1EZMiTK5dnBvcjCJ/f28Pre/qowMHbFwBOPbMGgBGd07u0i0xJlsdu3YtdGFT7qrqjrVXoyLiUHrxytUeAHAckfjJhNA4X4Uohz/J28plNMDapLC3uaGujP2ASjE1EZnUlEfq2F0D6/dcnEKC3a+vHD0xGRs6t64fIW7wT5zr5ztl++pykl5fRZKSvL/78RXsPTzR/83xy0i/bAGDD4USv4PkDZmxraYkJ9h85WodoQeL39ITSoibqG2BUXlNddS351OuXlW7+gVra2hXFRfmMu10dHREbNy9YM/jvJbn2tmg7xYYFia2xkHEuAoSfZZQWZGdOJeBy7lwX8+LWcTxNJlEJuOKCXCnBa9hVwuMjKX4b9i4lbFrvpj9uffBc9DnS2vpxhS/VZ6o+ekOJFUz3f9PteAB4pEoTVs2mWVuRHXC6eLRNWlM2AKRENlmRHQCg6ulTsSA6OFyfQECaaT+N7CAl1zCtEeoaGlb2lDdVLMaldCzdA4CMtNT+/v5QWpSGpqaI1B41yorswOvq3LJ4fv1rNgBcKJskVuS7/3rT6/r8xqqpqWsOHz6oDY93nX4mn5Hh5h8YuHSFiH+cfb/qWfmiqGjpV+CV0ydtnJyJ5qTcO3/si1oVfSBhsM2Cxv61tAnhN2SaRVi/FWPk089hvVRTVzcgmpZ1O1lrMaUbd3d2oEdK+jsUAHjdXVnXrjj6zN7A0KCHjXnPrV9EtgUAz6DQ8YuuyOxbf9aahjecbUnJaHLn8iX5mRkAoK6hwWDXC8mDZWd+tv48MXLoL7yfOUxLy9YJ099/fOPG34vH9MvkQtkkmTa2PTcs7ckyzd5z6wEAfTHdTUs9tnkjAEx3ddub+rukC9bX2N20VHbFi7V7Dw7YamaGZ7Ea0cxEbgpg0ya5JsXgU0uLMJAtHv6pXIj3dXWuc/2J5hY+oYsGdME0/8l741euY3M/7ELfRkrRhsbO46wdUWai6nqTxqNsvBT7oWAevulmoy4Mpl9Z2mz0HEu5+Qr0DwCOx16NOvDl5RN+MztlnodMr115lO0uhdizqCSXjJdkRdoQBAmyNk84RKz8EOI7f+Al9C2xm+S+7fkDZUZEPwau36CJPQ8KshnC18hbbo0CLyXFymKKJrr66e4c6fatlABJMndMDJZcMvZ//Wt2WQHzU3Nz2PoNyhx1DLiRfzLAkfa1swys/5pR4Q8cyhBDL6t/m0yQfY78uxj4QTKg+K6t/djj9h4/LJf4mCmX0dW1v2F3lQO1w5eKMf/L//8METZRq0uPJwm//walUoR1Ct8+aQAAAABJRU5ErkJggg==";

        Bitmap bm = decodeBase64(imgagebase64);

        // Logs the decoded bitmap's size for checking the result.
        System.out.println("print info bitmap.width = " + bm.getWidth() +
                ",bitmap.height = " + bm.getHeight());
        imageView.setImageBitmap(bm);


    }

    /**
     * Only the back button gets a click listener here.
     */
    public final void initViews() {
        backButtonLayout = (RelativeLayout) findViewById(R.id.btn_left);
        backButtonLayout.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.img);

    }





    /**
     * bitmap转base64字符串
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        // Stays null for a null bitmap or on IOException, so callers must handle a null result.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 100 drops any alpha channel, so transparent areas are not kept
                // in the encoded text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the full bytes after the close above.
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output, so the text is not a single
                // line.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转bitmap
     */
    public static Bitmap decodeBase64(String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decode = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode, 0, decode.length);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set before any cleanup so ResultHandler callbacks that arrive later return early.
        destroyed = true;
        if (savedState != null) {
            return;
        }
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.removeAllViews();
            webView.destroy();
        }


    }




}
