/*
 * Creates the footer item view for an ItemViewFactory user. createView inflates the "more" layout
 * against the parent without attaching it, and the alpha, attach and detach callbacks leave the
 * view as it is.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selmevia.www.R;

import cn.davidsu.library.ItemViewFactory;

public class ShopMoreFooter implements ItemViewFactory {

    public TextView moreText;

    public ShopMoreFooter() {
    }

    @Override
    public View createView(@NonNull ViewGroup parent) {
        // Passing the parent with false gives the view matching layout params and leaves adding it
        // to the caller.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.include_shop_biguang_shangquan_item_more, parent, false);
    }

    @Override
    public void animateAlpha(float alpha, View itemView) {

    }

    @Override
    public void attachView(View itemView) {

    }

    @Override
    public void detachView(View itemView) {

    }

}
