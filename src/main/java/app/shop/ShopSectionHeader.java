/*
 * Builds the header row for a shop home section, where type selects the title, the first subtitle
 * and what the "more" button opens. The Handler runs an endless alternating fade between two
 * subtitles. startCycle posts step 0 after 4000 ms, and each animation's end posts the next step:
 * 0 to 2 at once, 2 to 3 after 4000 ms, 3 to 1 at once, and 1 to 0 after 4000 ms. Setting stopped
 * makes the handler drop the next message, which ends the chain. resetAnimations removes queued
 * steps, cancels the stored animations and restores the starting visibility.
 */
package app.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selmevia.www.R;
import com.selmevia.www.TabHostAct;
import com.selmevia.www.TuangouHome;

public class ShopSectionHeader {
    /**
     * Any type other than these two keeps the layout's default titles, and the "more" button then
     * does nothing.
     */
    public static final String TYPE_FLASH_SALE = "shop_shangou";
    public static final String TYPE_GROUP_BUY = "shop_tuangou";

    public View rootView;
    public String type;
    public TextView subtitleView;
    public TextView subtitleTwoView;
    public Animation titleOneHideAnim;
    public Animation titleOneShowAnim;
    public Animation titleTwoShowAnim;
    public Animation titleTwoHideAnim;
    public Context context;
    /**
     * Checked on every handler message. Once true, the next message is ignored and no further step
     * is posted; clearing it again does not resume the cycle, so startCycle must be called again.
     */
    public boolean stopped = false;
    public String position = "0";
    // Fades the two subtitles in turn: 0 hides the first, 2 shows the second, 3 hides it, 1 shows the first again
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (stopped) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Each step loads a new Animation and keeps it in a field so resetAnimations
                    // can cancel it and detach its listener.
                    titleOneHideAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_hide_forum_image);
                    subtitleView.startAnimation(titleOneHideAnim);
                    // Fill-after keeps the final alpha, so the faded subtitle stays invisible
                    // after the animation ends.
                    titleOneHideAnim.setFillAfter(true);
                    titleOneHideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The second subtitle starts fading in as soon as the first is hidden,
                            // with no pause.
                            handler.sendEmptyMessage(2);
                        }
                    });
                    break;
                case 1:
                    titleOneShowAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_show_forum_image);
                    subtitleView.startAnimation(titleOneShowAnim);
                    titleOneShowAnim.setFillAfter(true);
                    titleOneShowAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The first subtitle stays visible for 4000 ms before step 0 hides it
                            // again.
                            handler.sendEmptyMessageDelayed(0, 4000L);
                        }
                    });
                    break;
                case 2:
                    // The second subtitle must be made visible first, because the constructor and
                    // resetAnimations leave it GONE.
                    subtitleTwoView.setVisibility(View.VISIBLE);
                    titleTwoShowAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_show_forum_image);
                    subtitleTwoView.startAnimation(titleTwoShowAnim);
                    titleTwoShowAnim.setFillAfter(true);
                    titleTwoShowAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The second subtitle is shown for 4000 ms before step 3 fades it out.
                            handler.sendEmptyMessageDelayed(3, 4000L);
                        }
                    });
                    break;
                case 3:
                    titleTwoHideAnim = AnimationUtils.loadAnimation(context, R.anim.alpha_hide_forum_image);
                    subtitleTwoView.startAnimation(titleTwoHideAnim);
                    titleTwoHideAnim.setFillAfter(true);
                    titleTwoHideAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The first subtitle fades back in right after the second is hidden,
                            // which closes the loop.
                            handler.sendEmptyMessage(1);
                        }
                    });
                    break;
            }
        }
    };

    public String tag = "";

    public ShopSectionHeader(Context context, String type) {
        this.context = context;
        this.type = type;
        rootView = View.inflate(context, R.layout.shop_home_item_common_head, null);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        subtitleView = (TextView) rootView.findViewById(R.id.tv_title_small_1);
        subtitleTwoView = (TextView) rootView.findViewById(R.id.tv_title_small_2);
        // Stays hidden until step 2 of the cycle reveals it.
        subtitleTwoView.setVisibility(View.GONE);
        LinearLayout llGoMore = (LinearLayout) rootView.findViewById(R.id.ll_go);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_title_2);
        if (type.equals(ShopSectionHeader.TYPE_FLASH_SALE)) {
            tvTitle.setText("闪购点单");
            subtitleView.setText("便捷又实惠");
            tv.setText("更多");
        } else if (type.equals(ShopSectionHeader.TYPE_GROUP_BUY)) {
            tvTitle.setText("团购优惠");
            subtitleView.setText("低至1折");
            tv.setText("更多");
        }

        llGoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals(ShopSectionHeader.TYPE_FLASH_SALE)) {
                    TabHostAct tabHostAct = TabHostAct.instance;
                    // If TabHostAct.instance is null, the tap has no effect.
                    if (tabHostAct != null) tabHostAct.switchToShangouTab();
                } else if (type.equals(ShopSectionHeader.TYPE_GROUP_BUY)) {
                    context.startActivity(new Intent(context, TuangouHome.class));
                }
            }
        });
    }

    /**
     * The first fade begins 4000 ms after this call; call it again after resetAnimations to
     * restart the cycle.
     */
    public final void startCycle() {
        handler.sendEmptyMessageDelayed(0, 4000L);
    }

    /**
     * All four step codes are removed from the queue, and each stored animation is cancelled and
     * stripped of its listener. Both subtitles are then set back to the starting visibility. The
     * tag argument is not read here.
     */
    public void resetAnimations(String tag) {
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        subtitleView.clearAnimation();
        subtitleTwoView.clearAnimation();
        if (titleOneHideAnim != null) {
            titleOneHideAnim.cancel();
            titleOneHideAnim.setAnimationListener(null);
        }
        if (titleOneShowAnim != null) {
            titleOneShowAnim.cancel();
            titleOneShowAnim.setAnimationListener(null);
        }
        if (titleTwoShowAnim != null) {
            titleTwoShowAnim.cancel();
            titleTwoShowAnim.setAnimationListener(null);
        }
        if (titleTwoHideAnim != null) {
            titleTwoHideAnim.cancel();
            titleTwoHideAnim.setAnimationListener(null);
        }
        subtitleView.setVisibility(View.VISIBLE);
        subtitleTwoView.setVisibility(View.GONE);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Only sets the flag; queued messages remain, but each one is ignored once it is handled.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


}
