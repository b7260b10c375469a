/*
 * Drop-down menu with edit and delete for one shop review. After setCallback or setItem supplies
 * the review, a tap forwards it to the review-list callback when one is set, or otherwise to a
 * ShopDetailAct host, and then closes the menu. When no item has been set, a tap only dismisses
 * the menu.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selmevia.www.R;
import com.selmevia.www.ShopDetailAct;

import app.model.ItemRecord;
import app.shop.ShopReviewList2;
import app.util.DisplayUtils;

public class ShopReviewMenu extends PopupWindow implements OnClickListener {
    public boolean dirty = false;
    public Context context;
    public ItemRecord item;
    public ShopReviewList2 callback;

    public ShopReviewMenu(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popupwindow_my_pingjia_operate_shop_detail, null);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置PopupWindow的宽、高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(0);
        ((LinearLayout) contentView.findViewById(R.id.ll_edit)).setOnClickListener(this);
        ((LinearLayout) contentView.findViewById(R.id.ll_delete)).setOnClickListener(this);
        dirty = false;
    }

    /**
     * Passing a null callback routes both actions to a hosting ShopDetailAct instead.
     */
    public void setCallback(ShopReviewList2 callback, ItemRecord item) {
        this.item = item;
        this.callback = callback;
    }

    /**
     * Drops below the anchor, raised by 8 dp converted to pixels, so the menu overlaps the
     * anchor's lower edge.
     */
    public void toggle(View view) {
        if (this.isShowing())
            this.dismiss();
        else
            this.showAsDropDown(view, 0, -DisplayUtils.dpToPx(context, 8.0F));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_edit:
                // A null item skips both routes; dismiss still runs.
                if (this.item != null) {
                    if (callback != null) {
                        callback.openEditReview(item);
                    } else {
                        // The fallback applies only when the context is a ShopDetailAct; with any
                        // other context, the tap just dismisses the menu.
                        if (this.context instanceof ShopDetailAct) {
                            ((ShopDetailAct) this.context).editComment(this.item);
                        }
                    }
                }
                this.dismiss();
                break;
            case R.id.ll_delete:
                if (this.item != null) {
                    if (callback != null) {
                        callback.showDeleteConfirm(item);
                    } else {
                        if (this.context instanceof ShopDetailAct) {
                            ((ShopDetailAct) this.context).showDeleteCommentDialog(this.item);
                        }
                    }
                }
                this.dismiss();
                break;
        }
    }

    /**
     * Changes the target review but keeps any callback set earlier, so the list route stays
     * active.
     */
    public void setItem(ItemRecord item) {
        this.item = item;
    }

}
