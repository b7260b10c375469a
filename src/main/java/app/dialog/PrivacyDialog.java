/*
 * Shows a full-screen, non-cancellable privacy consent dialog over a startup activity and routes
 * the user's choice back to it. The constructor does all the work: it shows the dialog, sets the
 * custom layout, styles the message with spans, and wires three click handlers. Declining finishes
 * the activity, while agreeing stores the consent flag and app version in PrefsStore, starts push
 * setup and calls the activity's startup fetch. Two links open AdWebviewAct with a URL in the
 * intent extras. The buttons cast the activity to Start, so it must be a Start instance.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppInfo;
import util.AppUtils;
import app.util.PrefsStore;
import com.config.MyApplication;
import com.umeng.message.PushAgent;
import com.selmevia.www.AdWebviewAct;
import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.Start;
import com.view.TextViewNotLongClick;

/**
 * 类描述：隐私提示框
 */
public class PrivacyDialog {
    /**
     * Created and shown in the constructor, so it is already visible once the constructor returns.
     */
    public AlertDialog dialog;
    public PrefsStore prefs;
    public PushAgent pushAgent;
    public BaseActivity activity;


    /**
     * Building the object displays the dialog at once; there is no separate show step.
     */
    public PrivacyDialog(final BaseActivity activity) {
        prefs = new PrefsStore(activity);
        this.activity = activity;
        // AlertDialog installs its own layout when first shown, so show() has to come before
        // setContentView or the custom layout would be replaced.
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_yinsi_tips);
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the first back press keeps the dialog open; together with
                // setCancelable(false), only the two buttons can close it.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });

        // 设置窗口全屏显示
        Window window = dialog.getWindow();
        // MATCH_PARENT on both sides plus the dim flag makes the dialog cover the whole screen
        // over a darkened activity.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度
        window.setAttributes(lp);
        window.setWindowAnimations(0); // 不使用窗口动画
        // The layout's msg view must be a TextViewNotLongClick or this cast throws
        // ClassCastException.
        TextViewNotLongClick msgTextView = (TextViewNotLongClick) window.findViewById(R.id.msg);
        // Spans below locate their targets with indexOf on exact substrings of this text, so any
        // wording change here must be copied into those calls.
        String msgText = "亲爱的用户，感谢您选择并使用CityLink城市通APP，为了更好的保护您的个人信息安全，请您充分了解在使用CityLink城市通过程中我们可能收集、使用或共享您个人信息的情形。我们会根据您使用服务的具体功能需要收集您的个人信息。\n\n1：为了向您提供一键分享服务，我们的产品集成友盟+ U-Share SDK，将收集您的设备标识信息（如IMEI/android ID/IDFA等）和您需要分享的社交账户公开信息，以便完成一键分享服务。为了您的信息安全，我们已与第三方SDK服务商进行数据安全保密约定，这些公司会严格遵守我们的数据隐私和安全要求。除非得到您的同意，我们不会与其共享您的个人身份信息。为便于您更好地了解【友盟+】采集的数据类型及用途，以及何保护您的个人信息，您可以登陆https://www.umeng.com/page/policy了解【友盟+】隐私权政策。\n2：为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。\n3：为您提供本地生活信息服务功能，需要获得您的地理位置信息；\n4：为您提供信息发布服务功能，需要获取您的存储权限（图片库等）、定位信息、手机设备信息等；\n5：我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。\n\n其他更多说明，您可以查阅《CityLink城市通-隐私政策》。\nCityLink城市通将严格保护您的个人信息，确保信息安全。您在点击同意下列协议前，请务必审慎阅读，并充分理解协议条款内容，尤其是加粗的条款。";
        SpannableString spanStr = new SpannableString(msgText);
        // The clickable range starts at the policy URL in the text and runs 33 characters, exactly
        // the length of that URL string, so only the URL itself is tappable.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setClass(activity, AdWebviewAct.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.umeng.com/page/policy");
                // Passed as a string flag to AdWebviewAct alongside the URL.
                bundle.putString("isShowShare", "0");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            // The empty override skips the default link underline and color, so the URL keeps the
            // red bold look of its paragraph.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, msgText.indexOf("https://www.umeng.com/page/policy"), msgText.indexOf("https://www.umeng.com/page/policy") + 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Paragraphs 1, 2 and 5 each get a red and a bold span from the paragraph's start for a
        // fixed count (270, 50, 131 characters); if indexOf returns -1 because the text changed,
        // setSpan throws IndexOutOfBoundsException.
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), msgText.indexOf("1：为了向您提供一键分享服务，我们的产品集成友盟+ U-Share SDK，将收集您的设备标识信息（如IMEI/android ID/IDFA等）和您需要分享的社交账户公开信息，以便完成一键分享服务。为了您的信息安全，我们已与第三方SDK服务商进行数据安全保密约定，这些公司会严格遵守我们的数据隐私和安全要求。除非得到您的同意，我们不会与其共享您的个人身份信息。为便于您更好地了解【友盟+】采集的数据类型及用途，以及何保护您的个人信息，您可以登陆https://www.umeng.com/page/policy了解【友盟+】隐私权政策。\n"), msgText.indexOf("1：为了向您提供一键分享服务，我们的产品集成友盟+ U-Share SDK，将收集您的设备标识信息（如IMEI/android ID/IDFA等）和您需要分享的社交账户公开信息，以便完成一键分享服务。为了您的信息安全，我们已与第三方SDK服务商进行数据安全保密约定，这些公司会严格遵守我们的数据隐私和安全要求。除非得到您的同意，我们不会与其共享您的个人身份信息。为便于您更好地了解【友盟+】采集的数据类型及用途，以及何保护您的个人信息，您可以登陆https://www.umeng.com/page/policy了解【友盟+】隐私权政策。\n") + 270, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), msgText.indexOf("1：为了向您提供一键分享服务，我们的产品集成友盟+ U-Share SDK，将收集您的设备标识信息（如IMEI/android ID/IDFA等）和您需要分享的社交账户公开信息，以便完成一键分享服务。为了您的信息安全，我们已与第三方SDK服务商进行数据安全保密约定，这些公司会严格遵守我们的数据隐私和安全要求。除非得到您的同意，我们不会与其共享您的个人身份信息。为便于您更好地了解【友盟+】采集的数据类型及用途，以及何保护您的个人信息，您可以登陆https://www.umeng.com/page/policy了解【友盟+】隐私权政策。\n"), msgText.indexOf("1：为了向您提供一键分享服务，我们的产品集成友盟+ U-Share SDK，将收集您的设备标识信息（如IMEI/android ID/IDFA等）和您需要分享的社交账户公开信息，以便完成一键分享服务。为了您的信息安全，我们已与第三方SDK服务商进行数据安全保密约定，这些公司会严格遵守我们的数据隐私和安全要求。除非得到您的同意，我们不会与其共享您的个人身份信息。为便于您更好地了解【友盟+】采集的数据类型及用途，以及何保护您的个人信息，您可以登陆https://www.umeng.com/page/policy了解【友盟+】隐私权政策。\n") + 270, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), msgText.indexOf("2：为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。\n"), msgText.indexOf("2：为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。\n") + 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), msgText.indexOf("2：为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。\n"), msgText.indexOf("2：为了提供分享功能，我们的产品集成友盟+SDK，SDK将采集您的设备标识和您需要分享的社交账户。\n") + 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(Color.RED), msgText.indexOf("5：我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。\n"), msgText.indexOf("5：我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。\n") + 131, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new StyleSpan(Typeface.BOLD), msgText.indexOf("5：我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。\n"), msgText.indexOf("5：我们的产品集成友盟+SDK，友盟+SDK需要收集您的设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）以提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。\n") + 131, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTextView.setText(spanStr);
        // Without LinkMovementMethod the ClickableSpan would never receive taps.
        msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // 为取消按钮添加事件
        Button noBtn = (Button) window.findViewById(R.id.negative_btn);
        // Declining closes the dialog and finishes the Start activity, so the app goes no further
        // without consent.
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ((Start) activity).finish();
            }
        });

        // 为确认按钮添加事件,保存同意状态并继续启动
        Button okBtn = (Button) window.findViewById(R.id.positive_btn);
        // Dismisses first, then saves consent, then starts push setup and finally resumes startup,
        // so push setup runs only after agreement is stored.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PrefsStore pref = new PrefsStore(activity);
                // Marks agreement with the value "1", alongside the current app version from
                // AppInfo, probably so the startup code can compare it on a later launch.
                pref.put("yinsi_xieyi_agree","1");
                AppInfo appInfo = new AppInfo();
                pref.put("yinsi_xieyi_version",appInfo.getVersion(activity));
                // The null check skips push setup when there is no application instance rather
                // than throwing.
                if(MyApplication.getInstance()!=null){
                    MyApplication.getInstance().initPush();
                }
                ((Start) activity).beginStartupFetch();
            }
        });

        // 打开隐私政策页面
        TextView tv_yinsi_url = (TextView) window.findViewById(R.id.tv_yinsi_url);
        // Opens the app's own privacy page in the same web activity, with sharing turned off.
        tv_yinsi_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, AdWebviewAct.class);
                Bundle bundle = new Bundle();
                // The path is appended directly to the domain returned for "app", with no
                // separator added here.
                String url = AppUtils.getVppDomain(activity, "app") + "static/html/privacy_cn.html";
                bundle.putString("url", url);
                bundle.putString("isShowShare", "0");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Closes the dialog without finishing the activity; both buttons call it before acting.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Returns the same dialog the constructor created and showed.
     */
    public AlertDialog getDialog() {
        return dialog;
    }
}
