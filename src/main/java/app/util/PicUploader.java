/*
 * Uploads one picture file as a multipart POST on a background thread and reports the outcome
 * through a PicUploadListener. uploadFile puts the record's avatar path into pendingFiles, sets
 * the static uploading flag and starts a thread. That thread picks a server action from the table
 * name, gathers app, device and session values from PrefsStore, and calls postMultipart. The JSON
 * reply updates the SerialRecord. A Handler created on the calling thread receives a result code,
 * so the listener callbacks run on that thread and uploading is cleared there; uploadFile must be
 * called from a thread with a Looper.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.ApiConstants;
import app.model.SerialRecord;

public class PicUploader {
    /**
     * These are the table names passed to uploadFile; each one selects the controlAction that is
     * sent, and TABLE_SHOP_OA_PIC instead selects a separate upload URL.
     */
    public static final String TABLE_SHOP_PINGJIA = "shop_pingjia";
    public static final String TABLE_SHOP_PINGJIA_NEW = "shop_pingjia_new";
    public static final String TABLE_PERSON_YELLOWPAGE = "person_yellowpage";
    public static final String TABLE_SHOP_PIC = "shop_pic";
    public static final String TABLE_SHOP_OA_PIC = "shop_oa_pic";
    public static final String TABLE_FORUM_COMMENT = "forum_comment";
    public static final String TABLE_FORUM = "forum";
    public static final String TABLE_FORUM_REPLY = "forum_reply";
    public static final String TABLE_SHOP_POST_PIC = "shop_post_pic";
    // 判断我是否正在上传照片。
    public static boolean uploading = false;
    public Context context;
    /**
     * Supplies the version, device, session and login values added to each upload request.
     */
    public PrefsStore settings;

    public boolean ready;

    /**
     * Maps each form field name to its file for the request in flight; it is replaced with a new
     * map on each uploadFile call and read by the background thread.
     */
    public HashMap<String, File> pendingFiles;

    /** Set by the screens for the picture being sent (taken by the camera or picked). */
    public boolean fromCamera;

    public PicUploader(Context context) {
        this.context = context;
        settings = new PrefsStore(context);
        // uploading is static, so constructing any uploader clears the flag for all of them.
        uploading = false;
    }

    /**
     * Writes each text parameter, then each file, as a part separated by ApiConstants.requestUuid,
     * ends with the closing boundary, and returns the whole response body decoded as UTF-8. The
     * Content-Type header constant has to declare that same boundary for the server to split the
     * parts. A null files map sends text parts only, and connection or read errors propagate as
     * IOException.
     */
    public static String postMultipart(String actionUrl, Map<String, String> params,
                                       Map<String, File> files) throws IOException {
        URL uri = new URL(actionUrl);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        // 设置当前连接允许向其写入数据
        conn.setReadTimeout(45000);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", "exampleApp");
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charsert", "UTF-8");
        conn.setRequestProperty("Content-Type", ApiConstants.multipartContentType);
        StringBuilder sb = new StringBuilder();
        // Text parts are built whole in memory and written in one piece before any file. Each part
        // ends with CRLF so the next boundary starts on its own line.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append("--");
            sb.append(ApiConstants.requestUuid);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + "\r\n");
            sb.append("Content-Type: text/plain; charset=UTF-8" + "\r\n");
            sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
            sb.append("\r\n");
            sb.append(entry.getValue());
            sb.append("\r\n");
        }
        DataOutputStream outStream = null;
        try {
            outStream = new DataOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset even though each part declares UTF-8.
            outStream.write(sb.toString().getBytes());
            // 发送文件数据
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append("--");
                    sb1.append(ApiConstants.requestUuid);
                    sb1.append("\r\n");
                    sb1.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + file.getValue().getName()
                            + "\"\r\n");
                    sb1.append("Content-Type: application/octet-stream; charset=UTF-8" + "\r\n");
                    sb1.append("\r\n");
                    outStream.write(sb1.toString().getBytes());
                    // File contents are streamed in 1 KB chunks instead of being loaded whole; the
                    // finally closes the file even if a write fails.
                    InputStream is = new FileInputStream(file.getValue());
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // This CRLF separates the file bytes from the next boundary line.
                    outStream.write("\r\n".getBytes());
                }
            }
            // 说明数据已经结束
            outStream.write(("--" + ApiConstants.requestUuid + "--" + "\r\n").getBytes());
            outStream.flush();
            // 读取响应内容
            InputStream in = conn.getInputStream();
            try {
                int ch;
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                while ((ch = in.read()) != -1) {
                    b.write(ch);
                }
                return b.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
            // This finally closes the stream and disconnects both on success and on any exception.
            conn.disconnect();
        }
    }

    public void upload(String filePath, SerialRecord record, PicUploadListener listener, boolean flag,
                       String extra, String table) {
        uploadFile(filePath, record, listener, flag, extra, table);
    }

    /**
     * Sends record.getAvatar() under the form field "uploadedfile" and returns at once; the
     * outcome arrives later through listener. flag and extra are handed back unchanged to the
     * callbacks.
     */
    public void uploadFile(final String filePath, final SerialRecord record, final PicUploadListener listener, final boolean flag,
                           final String extra, final String table) {
        pendingFiles = new HashMap<String, File>();
        File file = new File(record.getAvatar());
        pendingFiles.put("uploadedfile", file);
        uploading = true;
        new Thread(new Runnable() {
            @SuppressLint("HandlerLeak")
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(android.os.Message msg) {
                    super.handleMessage(msg);
                    // Code -1 means no usable reply (a network error, bad JSON or a marker
                    // string), 0 means the server refused with an errorStr, and 1 means success.
                    switch (msg.what) {
                        case -1:// 发送失败
                            listener.onError(null, record, flag, extra);
                            break;
                        case 0:// 发送失败
                            Bundle data = msg.getData();
                            String error = data.getString("error");
                            listener.onError(error, record, flag, extra);
                            break;
                        case 1:// 发送成功
                            listener.onSuccess2(record, flag, extra);
                            break;
                        default:
                            break;
                    }
                    // 图片如果上传成功或者失败,即意味着我已经上传完了，可以上传别的图片。
                    uploading = false;
                }
            };

            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // The shop review, shop picture and shop post tables share one action, and the
                    // forum tables share another. TABLE_SHOP_OA_PIC and unknown tables send no
                    // controlAction.
                    if (table.equals(TABLE_PERSON_YELLOWPAGE)) {
                        params.put("controlAction", "infos/uploadPicSave");
                    } else if (table.equals(TABLE_SHOP_PINGJIA) || table.equals(TABLE_SHOP_PINGJIA_NEW)) {
                        params.put("controlAction", "dianpu/uploadPicSave");
                    } else if (table.equals(TABLE_SHOP_PIC)) {
                        params.put("controlAction", "dianpu/uploadPicSave");
                    } else if (table.equals(TABLE_FORUM_COMMENT)) {
                        params.put("controlAction", "forum/uploadPicSave");
                    } else if (table.equals(TABLE_FORUM)) {
                        params.put("controlAction", "forum/uploadPicSave");
                    } else if (table.equals(TABLE_FORUM_REPLY)) {
                        params.put("controlAction", "forum/uploadPicSave");
                    } else if (table.equals(TABLE_SHOP_POST_PIC)) {
                        params.put("controlAction", "dianpu/uploadPicSave");
                    }
                    params.put("os", "android");
                    params.put("bigV", settings.get("appVersion_big"));
                    AppInfo appInfo = new AppInfo();

                    params.put("build", appInfo.getBuild(context));
                    params.put("version", appInfo.getVersion(context));
                    params.put("country", settings.get("server_country"));
                    params.put("isgoogleplay", "1");
                    params.put("packagename", "com.example.app");
                    params.put("phone_model", settings.get("phone_model"));
                    params.put("phone_system_version", settings.get("phone_system._version"));
                    params.put("sessionid", settings.get("userSessionID"));
                    params.put("useruid", settings.get("uid"));
                    params.put("loginkey", settings.get("loginautokey"));
                    params.put("from", "app");
                    // Sends the default locale's language code, such as "en" or "zh".
                    Locale defLoc = Locale.getDefault();
                    params.put("language", defLoc.getLanguage() + "");
                    String result = "";
                    // TABLE_SHOP_OA_PIC posts to a fixed path under ApiConstants.appUrl; every
                    // other table posts to ApiConstants.userToken.
                    if (table.equals(TABLE_SHOP_OA_PIC)) {
                        result = postMultipart(ApiConstants.appUrl
                                + "static/dianpumanage/uploadPicSave.php", params, pendingFiles);
                    } else {
                        result = postMultipart(ApiConstants.userToken, params, pendingFiles);
                    }

                    // These two marker strings count as failure without any JSON parsing.
                    if (result.equals("TIMEOUTERROR") || result.equals("OTHERERROR")) {
                        handler.sendEmptyMessage(-1);
                    } else {
                        JSONObject jb = new JSONObject(result);
                        String status = jb.getString("status");
                        // On "ok", the server's picture id is stored on the record, and size is
                        // saved as the record total only when it is present and not JSON null.
                        if (status.equals("ok")) {
                            String picid = jb.getString("pic");
                            record.setRecordId(picid);
                            if (!jb.isNull("size")) {
                                int size = jb.getInt("size");
                                record.setTotal(size);
                            }
                            handler.sendEmptyMessage(1);
                        } else {
                            // A refusal sets the record id to "fail" and forwards errorStr in the
                            // message bundle under "error", which the handler reads back.
                            record.setRecordId("fail");
                            Message msg = Message.obtain();
                            Bundle data = new Bundle();
                            data.putString("error", jb.get("errorStr").toString());
                            msg.what = 0;
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                } catch (IOException e) {
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The listener is called on the thread that started the upload. error is null for connection
     * or parse failures and holds the server's errorStr for refusals.
     */
    public interface PicUploadListener {

        void onSuccess2(SerialRecord sr, boolean oneBatch, String adHocKey);

        void onError(String error, SerialRecord sr, boolean oneBatch, String adHocKey);

    }

}
