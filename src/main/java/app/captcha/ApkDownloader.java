/*
 * Downloads an update APK into the app's external cache folder on a background thread, then starts
 * the system installer for it. The constructor builds and shows a progress dialog that the user
 * cannot dismiss by going back. Its cancel button sets the shared cancelled flag, which the
 * download loop checks. run() is the entry point: it calls downloadFile() and, if a file comes
 * back and exists, installApk(). Progress and failures from the worker reach the UI as Handler
 * messages, and on failure the handler closes the dialog, shows a toast and, with forceExit, exits
 * the app.
 */
package app.captcha;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.config.MyApplication;
import com.selmevia.www.R;

import app.config2.PrefKeys;
import app.dialog.DimDialog;
import app.permission.PermissionHelper;
import app.util.PrefsStore;
import app.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ApkDownloader
implements Runnable {
    public String url;
    public String fileName;
    public Context context;
    public PermissionHelper callback;
    /**
     * When true, a failure, a user cancel or missing storage closes the whole app instead of just
     * dismissing the dialog.
     */
    public boolean forceExit;
    /**
     * Set by the cancel button and by every failure path. The read loop checks it between reads,
     * and downloadFile() deletes the partial file when it is set.
     */
    public boolean cancelled;
    public DimDialog progressDialog;
    public ProgressBar progressBar;
    public Button cancelButton;
    public TextView percentText;
    // what: 0 = progress update, -1 = download failed, -2 = no external storage
    @SuppressLint(value={"HandlerLeak"})
    public Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // arg1 holds the percentage computed and clamped to 0..100 in downloadFile().
                    ApkDownloader.this.percentText.setText(msg.arg1 + "%");
                    break;
                }
                case -1: {
                    ApkDownloader.this.progressDialog.dismiss();
                    ToastUtil.show(ApkDownloader.this.context, "\u4e0b\u8f7d\u5931\u8d25");
                    // Without forceExit the user stays in the app after the toast; with it the app
                    // is closed.
                    if (!ApkDownloader.this.forceExit) break;
                    MyApplication.getInstance().exitApp();
                    break;
                }
                case -2: {
                    ApkDownloader.this.progressDialog.dismiss();
                    ToastUtil.show(ApkDownloader.this.context, "\u8bf7\u63d2\u5165sdcard");
                    if (!ApkDownloader.this.forceExit) break;
                    MyApplication.getInstance().exitApp();
                }
            }
        }
    };

    /**
     * The no-argument Handler and the dialog are both created on the calling thread, so the
     * constructor must run on a thread with a Looper (normally the UI thread) before run() is
     * started on a worker.
     */
    public ApkDownloader(PermissionHelper callback, Context context, String url, String fileName, boolean forceExit) {
        this.callback = callback;
        this.context = context;
        this.url = url;
        this.fileName = fileName;
        this.forceExit = forceExit;
        // progressBar is still null in a newly built object, so the dialog is always created here.
        if (this.progressBar == null) {
            this.progressDialog = new DimDialog(context, R.style.dialog_loading);
            this.progressDialog.setContentViewWithDim(R.layout.dialog_download, 0.6f);
            this.progressBar = (ProgressBar)this.progressDialog.getWindow().findViewById(R.id.download_progressbar);
            this.cancelButton = (Button)this.progressDialog.getWindow().findViewById(R.id.download_cancle);
            this.percentText = (TextView)this.progressDialog.getWindow().findViewById(R.id.download_percent);
            // Back-press cannot close the dialog, so the cancel button is the only way out for the
            // user.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            this.cancelButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Only raises the flag; the worker stops after its current read returns and
                    // then deletes the partial file.
                    ApkDownloader.this.cancelled = true;
                    ApkDownloader.this.progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Blocks while downloading. Returns null after a cancel, a -1 failure or unmounted storage
     * (-2), each already reported through the handler or by exiting. With a malformed URL it
     * returns the unwritten file, which run() screens out with exists().
     */
    public File downloadFile(String url, String fileName2) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File pathFile = new File(this.context.getExternalCacheDir().getPath() + "/Sample.example/updateApk/");
            String directory = this.context.getExternalCacheDir().getPath() + "/Sample.example/updateApk/";
            String file = this.context.getExternalCacheDir().getPath() + "/Sample.example/";
            // The parent folder is created before updateApk/ because mkdir() creates only one
            // level.
            File hhFile = new File(file);
            if (!hhFile.exists()) {
                hhFile.mkdir();
            }
            File captchaFile = new File(directory);
            if (!captchaFile.exists()) {
                captchaFile.mkdir();
            }
            File apkFile = new File(directory + fileName2);
            // Canonical paths reject a fileName2 such as "../x.apk" that would resolve outside
            // updateApk/.
            if (!ApkDownloader.isInsideDirectory(captchaFile, apkFile)) {
                this.handler.sendEmptyMessage(-1);
                return null;
            }
            // An existing file is reused without downloading. run() deletes Sample.apk first, so
            // that fixed name is always fetched fresh.
            if (apkFile.exists()) {
                return apkFile;
            }
            try {
                URL apkUrl = new URL(url);
                HttpURLConnection conn = null;
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection)apkUrl.openConnection();
                    conn.connect();
                    // getContentLength() returns -1 when the server sends no length. In that case
                    // the bar's max is left unchanged and no percent messages are sent, because of
                    // the continue below.
                    int total = conn.getContentLength();
                    if (total > 0) this.progressBar.setMax(total);
                    inputStream = conn.getInputStream();
                    fos = new FileOutputStream(apkFile);
                    long duration = 0L;
                    byte[] buffer = new byte[256];
                    // A non-200 status goes through the cancelled path, so the empty file just
                    // created is deleted afterwards.
                    if (conn.getResponseCode() != 200) {
                        this.cancelled = true;
                        this.handler.sendEmptyMessage(-1);
                    } else {
                        while (true) {
                            int length = inputStream.read(buffer);
                            // Cancel is seen only between 256-byte reads, so stopping waits for
                            // the current read to return.
                            if (length == -1 || this.cancelled) {
                                fos.flush();
                                break;
                            }
                            fos.write(buffer, 0, length);
                            duration += length;
                            if (total <= 0) continue;
                            // Example: 512 of 2048 bytes gives 0.25 * 100 = 25. The clamp caps the
                            // value when more bytes arrive than Content-Length announced.
                            int value = (int)((double)duration * 1.0 / (double)total * 100.0);
                            if (value > 100) {
                                value = 100;
                            }
                            // Progress is set in bytes because max was set to total bytes.
                            this.progressBar.setProgress((int)duration);
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.arg1 = value;
                            this.handler.sendMessage(msg);
                        }
                    }
                    // The normal path closes everything here. The finally block closes again, and
                    // closeQuietly tolerates the repeat.
                    conn.disconnect();
                    fos.close();
                    inputStream.close();
                    this.progressDialog.dismiss();
                }
                catch (IOException e) {
                    // Marking cancelled sends I/O failures into the delete and forceExit handling
                    // below.
                    this.cancelled = true;
                    this.handler.sendEmptyMessage(-1);
                }
                finally {
                    ApkDownloader.closeQuietly(fos);
                    ApkDownloader.closeQuietly(inputStream);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // This covers user cancels and failures alike, so a partial file is never left behind
            // for the exists() shortcut to reuse.
            if (this.cancelled) {
                apkFile.delete();
                if (this.forceExit) {
                    MyApplication.getInstance().exitApp();
                }
                return null;
            }
            return apkFile;
        }
        this.handler.sendEmptyMessage(-2);
        return null;
    }

    /**
     * A null-tolerant close that swallows IOException, so cleanup in finally cannot replace the
     * outcome with an exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * The trailing separator stops a sibling such as updateApkX from matching the updateApk
     * prefix. If a path cannot be resolved, the file counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e) {
            return false;
        }
    }

    /**
     * From Android N a content Uri from this package's FileProvider authority is used instead of a
     * file Uri. The authority string must match the provider declared for the app.
     */
    public final void openApk(File file) {
        Intent installIntent = new Intent();
        installIntent.addFlags(268435456);
        installIntent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this.context, "com.selmevia.www.fileprovider", file);
            installIntent.addFlags(1);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            installIntent.addFlags(268435456);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        this.context.startActivity(installIntent);
    }

    /**
     * Reached from run() on the worker thread. When install permission is missing, the settings
     * launch is posted to the UI thread, which requires context to be an Activity.
     */
    public final void installApk(final File file) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean canInstall = this.context.getPackageManager().canRequestPackageInstalls();
            if (canInstall) {
                this.openApk(file);
            } else {
                ((Activity)this.context).runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // Sends the user to grant unknown-source installs, using request code
                        // 1000, and stores installApkFlag as "1". The APK is not opened on this
                        // path.
                        PrefsStore prefs = new PrefsStore(ApkDownloader.this.context);
                        Uri packageURI = Uri.parse("package:" + ApkDownloader.this.context.getPackageName());
                        Intent intent2 = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
                        ((Activity)ApkDownloader.this.context).startActivityForResult(intent2, 1000);
                        prefs.put(PrefKeys.installApkFlag, "1");
                    }
                });
            }
        } else {
            this.openApk(file);
        }
    }

    @Override
    public void run() {
        // Deletes a previously downloaded Sample.apk so downloadFile() fetches it again instead of
        // returning the old copy.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File file = new File(this.context.getExternalCacheDir().getPath() + "/Sample.example/updateApk/Sample.apk");
            if (file.exists()) {
                file.delete();
            }
        }
        // apkFile can be non-null yet missing (malformed URL), hence the exists() check before
        // installing.
        File apkFile = this.downloadFile(this.url, this.fileName);
        if (apkFile != null) {
            if (!apkFile.exists()) return;
            this.installApk(apkFile);
            return;
        }
    }

}
