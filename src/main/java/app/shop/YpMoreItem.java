/*
 * Supplies the trailing "more" item for a home-page list through ItemViewFactory. createView
 * inflates a fixed layout, whatever the type, and the attach, detach and alpha callbacks do
 * nothing.
 */
package app.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selmevia.www.R;

import cn.davidsu.library.ItemViewFactory;

public class YpMoreItem implements ItemViewFactory {
    public static final String TYPE_YP = "yp";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_FORUM = "forum";
    public static final String TYPE_SHOP_SHANGOU = "shop_shangou";
    public String type;
    public TextView textView;

    public YpMoreItem(String type) {
        this.type = type;
    }

    @Override
    public View createView(@NonNull ViewGroup container) {
        // Passing false to inflate uses the container only for layout params. Adding the view is
        // left to whoever calls createView.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.include_home_yp_item_more_white, container, false);
    }

    @Override
    public void attachView(View view) {

    }

    @Override
    public void detachView(View view) {

    }

    @Override
    public void animateAlpha(float alpha, View view) {

    }

}
