/*
 * Shows a full-screen sign-in summary: a title, the streak length, a seven-day reward row with
 * marked days, and progress lines toward 30-day and 365-day bonuses. The constructor shows the
 * dialog, sizes the window and looks up every view once, keeping the per-day views in pointViews
 * and shadowLayouts so bindData can index them by day. bindData must be called after construction
 * to fill in the values; until then the views show whatever the layout holds.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;

public class SignInTipsDialog {
    public AlertDialog dialog;

    public BaseActivity activity;
    public TextView titleView;
    public TextView daysView;
    public TextView points1View;
    public TextView points2View;
    public TextView points3View;
    public TextView points4View;
    public TextView points5View;
    public TextView points6View;
    public TextView points7View;
    /**
     * Index i holds the view for day i+1; bindData relies on exactly seven entries.
     */
    public TextView []pointViews;
    public TextView points7OtherView;
    public TextView day7View;
    public RelativeLayout shadow1Layout;
    public RelativeLayout shadow2Layout;
    public RelativeLayout shadow3Layout;
    public RelativeLayout shadow4Layout;
    public RelativeLayout shadow5Layout;
    public RelativeLayout shadow6Layout;
    public RelativeLayout shadow7Layout;
    /**
     * Index i is the marker for day i+1; bindData shows the first loginDays % 7 of them and hides
     * the rest, with its own rule on multiples of 7.
     */
    public RelativeLayout []shadowLayouts;
    public TextView monthTipsView;//30天+*金币积分 (还差*天)
    public TextView yearTipsView;//365天+*金币积分 (还差*天)

    public SignInTipsDialog(BaseActivity activity) {
        this.activity = activity;
        dialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        dialog.show();
        dialog.setContentView(R.layout.dialog_qiandao_tips);
        Window window = dialog.getWindow();
        LinearLayout closeBtn = (LinearLayout) window.findViewById(R.id.ll_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = window.getAttributes();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.getWindowManager().getDefaultDisplay();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(0);

        titleView = window.findViewById(R.id.tv_title);
        daysView = window.findViewById(R.id.tv_qiandao_days);
        points1View = window.findViewById(R.id.tv_jifen_1);
        points2View = window.findViewById(R.id.tv_jifen_2);
        points3View = window.findViewById(R.id.tv_jifen_3);
        points4View = window.findViewById(R.id.tv_jifen_4);
        points5View = window.findViewById(R.id.tv_jifen_5);
        points6View = window.findViewById(R.id.tv_jifen_6);
        points7View = window.findViewById(R.id.tv_jifen_7);
        pointViews = new TextView[]{ points1View, points2View, points3View, points4View, points5View,
                points6View, points7View };

        points7OtherView = window.findViewById(R.id.tv_jifen_7_other);
        day7View = window.findViewById(R.id.tv_day_7);

        shadow1Layout = window.findViewById(R.id.rl_shadow_1);
        shadow2Layout = window.findViewById(R.id.rl_shadow_2);
        shadow3Layout = window.findViewById(R.id.rl_shadow_3);
        shadow4Layout = window.findViewById(R.id.rl_shadow_4);
        shadow5Layout = window.findViewById(R.id.rl_shadow_5);
        shadow6Layout = window.findViewById(R.id.rl_shadow_6);
        shadow7Layout = window.findViewById(R.id.rl_shadow_7);
        shadowLayouts = new RelativeLayout[]{ shadow1Layout, shadow2Layout, shadow3Layout,
            shadow4Layout, shadow5Layout, shadow6Layout, shadow7Layout };

        monthTipsView = window.findViewById(R.id.tv_month_tips);
        yearTipsView = window.findViewById(R.id.tv_year_tips);
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * isSign "0" means today is not signed yet and any other value takes the signed branch;
     * extraCoinArr gives the per-day rewards and extraCoin1 the day-7 extra.
     */
    public void bindData(String isXu, int loginDays, String isSign, int[] extraCoinArr,
                         int extraCoin1, int monthExtraCoin, int yearExtraCoin) {
        titleView.setText(isXu);
        // Concatenating with "" turns the int into text; passing the int directly to setText would
        // be read as a string resource id.
        daysView.setText(loginDays + "");
        // Only the first seven rewards are used because there are seven day views; a shorter array
        // leaves the remaining views unchanged.
        int extraCoinArrLen = extraCoinArr.length;
        if (extraCoinArrLen > 7) {
            extraCoinArrLen = 7;
        }
        for (int i = 0; i < extraCoinArrLen; i++) {
            pointViews[i].setText("+" + extraCoinArr[i]);
        }
        points7OtherView.setText("+" + extraCoin1);
        // extraCoin1 appears both in the day-7 badge and in the day-7 label.
        day7View.setText("第 7 天 (额外+" + extraCoin1 + ")");

        // The remainders give the position within the 7-, 30- and 365-day cycles.
        int day7 = loginDays % 7;
        int day30 = loginDays % 30;
        int day365 = loginDays % 365;
        String monthTips, yearTips;
        if (isSign.equals("0")) {
            // 今天未签到
            if (day7 == 0) {
                // 今天是第一天
                for (int i = 0; i < 7; i++) {
                    // Unsigned with loginDays a multiple of 7, including 0, leaves every marker
                    // hidden.
                    shadowLayouts[i].setVisibility(View.GONE);
                }
            } else {
                // Example: loginDays 10 gives day7 3, so markers 0 to 2 show and 3 to 6 hide.
                for (int i = 0; i < day7; i++) {
                    shadowLayouts[i].setVisibility(View.VISIBLE);
                }
                for (int i = day7; i < 7; i++) {
                    shadowLayouts[i].setVisibility(View.GONE);
                }
            }

            // Unsigned at a multiple of 30 reports the full 30 days still to go; otherwise it is
            // 30 - day30, e.g. 20 for loginDays 10.
            if (day30 == 0) {
                monthTips = "30天+" + monthExtraCoin + "金币积分 (还差30天)";
            } else {
                monthTips = "30天+" + monthExtraCoin + "金币积分 (还差" + (30 - day30) + "天)";
            }
            if (day365 == 0) {
                yearTips = "365天+" + yearExtraCoin + "金币积分 (还差365天)";
            } else {
                yearTips = "365天+" + yearExtraCoin + "金币积分 (还差" + (365 - day365) + "天)";
            }
        } else {
            // 今天已签到
            if (day7 == 0) {
                // Once signed, a multiple of 7 marks all seven days, where the unsigned case marks
                // none.
                for (int i = 0; i < 7; i++) {
                    shadowLayouts[i].setVisibility(View.VISIBLE);
                }
            } else {
                for (int i = 0; i < day7; i++) {
                    shadowLayouts[i].setVisibility(View.VISIBLE);
                }
                for (int i = day7; i < 7; i++) {
                    shadowLayouts[i].setVisibility(View.GONE);
                }
            }

            // After signing, reaching a multiple of 30 shows 0 days left instead of 30.
            if (day30 == 0) {
                monthTips = "30天+" + monthExtraCoin + "金币积分 (还差0天)";
            } else {
                monthTips = "30天+" + monthExtraCoin + "金币积分 (还差" + (30 - day30) + "天)";
            }
            // Same rule for the yearly line: 0 days left at a multiple of 365.
            if (day365 == 0) {
                yearTips = "365天+" + yearExtraCoin + "金币积分 (还差0天)";
            } else {
                yearTips = "365天+" + yearExtraCoin + "金币积分 (还差" + (365 - day365) + "天)";
                yearTipsView.setText("365天+" + yearExtraCoin + "金币积分 (还差" + (365 - day365) + "天");
            }
        }
        // Colours the reward amount from index 3, the "+" after "30天", up to the "金币" text.
        // Example: "30天+50金币积分 (还差20天)" colours "+50".
        SpannableString spannableString = new SpannableString(monthTips);
        int firstSymbolIdx = monthTips.indexOf("金币");
        spannableString.setSpan(new ForegroundColorSpan(0xfffe591e), 3, firstSymbolIdx,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        monthTipsView.setText(spannableString);
        spannableString = new SpannableString(yearTips);
        firstSymbolIdx = yearTips.indexOf("金币");
        // The yearly prefix "365天" is one character longer, so the colour starts at index 4.
        spannableString.setSpan(new ForegroundColorSpan(0xfffe591e), 4, firstSymbolIdx,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yearTipsView.setText(spannableString);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
