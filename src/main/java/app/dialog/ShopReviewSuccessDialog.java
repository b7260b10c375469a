/*
 * Picks one of five layouts by the type string and shows it full-screen and dimmed. It then wires
 * whichever action views that layout contains to onClick, which forwards each tap to a
 * ShopPingjiaSuccess activity. Views are looked up after setContentView, so the lookups only see
 * the chosen layout. Optional views that come back null are left unwired. The coupon texts are
 * filled in later through setQuanTexts.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopPingjiaSuccess;

public class ShopReviewSuccessDialog implements View.OnClickListener
{
    /**
     * Each value selects one layout in the constructor. Matching uses equals, so the caller's type
     * string must match exactly.
     */
    public static String TYPE_JINBI_QUAN = "jinbi_quan";
    public static String TYPE_JINBI_CHOUJIANG = "jinbi_choujiang";
    public static String TYPE_JINBI = "jinbi";
    public static String TYPE_CHOUJIANG = "choujiang";
    public static String TYPE_QUAN = "quan";


    public AlertDialog mDialog;
    public BaseActivity activity ;
    public String type ;
    public TextView wanshanDianpingView, quanView, quanDescView, choujiangView ;
    public LinearLayout giftCenterRow ;


    public ShopReviewSuccessDialog(BaseActivity activity, String type)
    {
        this.activity = activity ;
        this.type = type ;

        mDialog = new AlertDialog.Builder(activity, R.style.MyDialog).create();
        mDialog.show();

        // A null type throws here. A type that matches none of the five constants sets no custom
        // layout, so the ll_close and ll_gift_center lookups below find nothing.
        if ( this.type.equals(TYPE_JINBI) )
        {
            mDialog.setContentView(R.layout.dialog_shop_pingjia_jinbi);
        }
        else if ( this.type.equals(TYPE_CHOUJIANG) )
        {
            mDialog.setContentView(R.layout.dialog_shop_pingjia_choujiang);
        }
        else if ( this.type.equals(TYPE_JINBI_QUAN) )
        {
            mDialog.setContentView(R.layout.dialog_shop_pingjia_jinbi_quan);
        }
        else if ( this.type.equals(TYPE_QUAN) )
        {
            mDialog.setContentView(R.layout.dialog_shop_pingjia_quan);
        }
        else if ( this.type.equals(TYPE_JINBI_CHOUJIANG) )
        {
            mDialog.setContentView(R.layout.dialog_shop_pingjia_jinbi_choujiang);
        }

        Window window = mDialog.getWindow();

        //close button / ok button
        LinearLayout btnCancel = window.findViewById(R.id.ll_close);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //size
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is dimmed behind and stretched to full size, and setWindowAnimations(0) below
        // removes the enter and exit animations.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        window.setWindowAnimations(0);

        //wanshan dianping
        wanshanDianpingView = window.findViewById(R.id.tv_wanshan_dianping);
        // This view is null for layouts that lack it, and then it gets no listener. quanView and
        // choujiangView follow the same rule.
        if ( wanshanDianpingView != null )
            wanshanDianpingView.setOnClickListener(this);

        //view quan
        quanView = window.findViewById(R.id.tv_quan);
        if ( quanView != null )
            quanView.setOnClickListener(this);

        //gift center redirect button
        giftCenterRow = window.findViewById(R.id.ll_gift_center);
        giftCenterRow.setOnClickListener(this);

        //lottery
        choujiangView = window.findViewById(R.id.tv_choujiang);
        if ( choujiangView!= null )
            choujiangView.setOnClickListener(this);

        //quan desc
        quanDescView = window.findViewById(R.id.tv_quan_desc);

    }

    /**
     * Both strings are parsed as HTML: descHtml goes to the description, couponHtml to the coupon
     * view. A view missing from the current layout is skipped.
     */
    public void setQuanTexts(String descHtml, String couponHtml)
    {
        if ( quanDescView != null )
            quanDescView.setText(Html.fromHtml(descHtml));

        if ( quanView != null )
            quanView.setText(Html.fromHtml(couponHtml));

    }

    @Override
    public void onClick(View view)
    {
        // Each case forwards only when the activity is a ShopPingjiaSuccess. For any other
        // BaseActivity the tap does nothing. No case dismisses the dialog itself, so closing it is
        // left to ll_close or to the activity.
        switch (view.getId())
        {
            // The mapping is: gift center row to openGiftCenter, tv_wanshan_dianping to
            // openEditReview, tv_quan to openCouponCenter, and tv_choujiang to openLotteryCenter.
            case R.id.ll_gift_center:
                if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openGiftCenter();
                else if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openGiftCenter();
                break;

            case R.id.tv_wanshan_dianping:
                if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openEditReview();
                else if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openEditReview();
                break;

            case R.id.tv_quan:
                if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openCouponCenter();
                else if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openCouponCenter();
                break;
            case R.id.tv_choujiang:
                if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openLotteryCenter();
                else if ( activity instanceof ShopPingjiaSuccess )
                    ((ShopPingjiaSuccess)activity).openLotteryCenter();
                break;
            default:
                break;
        }

    }

    public void dismiss()
    {
        mDialog.dismiss();
    }

    public AlertDialog getDialog()
    {
        return mDialog;
    }
}
