/*
 * Builds a full-screen popup with a transparent background that asks the user to confirm
 * exchanging one goods item. The constructor inflates the layout and fills in the item label and
 * the price, with a unit chosen by pay type and the user's two balances. It also registers this
 * object as the click listener for the backdrop, the content box and the confirm and cancel
 * buttons. toggle shows the window at the top of the activity's decor view, or hides it if it is
 * already showing. Confirming hides the popup and then passes the stored goods id, pay type, price
 * and name to the host's exchangeGift.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.DimDialog;

import com.selmevia.www.BaseActivity;
import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;

public class ExchangePopup extends PopupWindow implements View.OnClickListener {

    public BaseActivity activity;

    public View contentView;

    public DimDialog dialog;


    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;

    public String goodsId;  // 货物ID
    public String payType; // 支付方式
    public String price; // 价格
    public String goodsName; // 商品名称
    /**
     * savePrice and goodsName are joined with a full-width colon and parsed as HTML, so markup in
     * either string is rendered; for example "<b>Sale</b>" and "Pen" shows a bold Sale followed by
     * ：Pen. jinbi and jifen are only shown as text.
     */
    public ExchangePopup(BaseActivity context, String savePrice, String goodsId, String goodsName, String payType, String price, int jinbi, int jifen){
        super(context);

        activity = context;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mInflater.inflate(R.layout.popupwindow_shop_detail_duihuan, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.setAnimationStyle(0);
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // The window is MATCH_PARENT in both directions, so rl_root fills the screen behind the
        // content and catches taps outside it, which onClick treats as close.
        rootLayout = (RelativeLayout)contentView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);
        contentLayout = (LinearLayout)contentView.findViewById(R.id.ll_content);
        // Giving the content box a listener makes it clickable, so taps on it are consumed and
        // reach the default branch instead of falling through to the backdrop's close case.
        contentLayout.setOnClickListener(this);

        this.goodsId = goodsId;
        this.payType = payType;
        this.price = price;
        this.goodsName = goodsName;

        TextView nameView = (TextView)contentView.findViewById(R.id.tv_name);
        nameView.setText(Html.fromHtml(savePrice + "：" + goodsName));
        TextView priceView = (TextView)contentView.findViewById(R.id.tv_price);
        // Any payType other than "jinbi" gets the combined coin-and-points unit; payType must be
        // non-null because equals is called on it.
        if(payType.equals("jinbi")) {
            priceView.setText(price + "金币");
        }else{
            priceView.setText(price + "金币积分");
        }

        TextView duihuanView = (TextView)contentView.findViewById(R.id.tv_duihuan);
        duihuanView.setOnClickListener(this);

        TextView cancelView = (TextView)contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        //我的金币和金币积分
        ((TextView)contentView.findViewById(R.id.tv_jinbi)).setText(jinbi+"");
        ((TextView)contentView.findViewById(R.id.tv_jifen)).setText(jifen+"");

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Used both to open and to close the popup; the anchor is the decor view, with zero offsets
     * and TOP gravity.
     */
    public void toggle() {
        if(!this.isShowing()) {
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        }else{
            this.dismiss();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            // The popup is hidden before the exchange request starts; the cast requires the popup
            // to have been built with a ShopDetailAct, and the fourth argument is passed as an
            // empty string.
            case R.id.tv_duihuan: {
                toggle();
                ((ShopDetailAct)activity).exchangeGift(goodsId, payType, price, "", goodsName);
            }
            break;
            case R.id.tv_cancel:
            // Cancel and backdrop taps only happen while the popup is showing, so toggle closes it
            // here.
            case R.id.rl_root: {
                toggle();
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
