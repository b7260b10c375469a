/*
 * Builds the header row for one home-page section, picked by a type string. The constructor sets
 * the title, subtitle and button text for that type and wires the button to open that section's
 * screen. refresh(count) puts the header back in its resting state. For a count that is non-blank
 * and not "0", it starts a timed loop on animHandler. The loop swaps the fixed subtitle and the
 * count text by fading one out and the other in. While paused is true, the handler drops messages,
 * so the loop stops until refresh is called again.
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

import com.selmevia.www.ForumHome;
import com.selmevia.www.InfoIndex;
import com.selmevia.www.LifeServiceAct;
import com.selmevia.www.R;
import com.selmevia.www.ShopHome;
import com.selmevia.www.TabHostAct;
import com.selmevia.www.TuangouHome;

import util.AppUtils;

// 首页各板块通用的标题栏：标题、轮播的副标题和“前往”入口
public class CommonHeadView {
    /**
     * The constructor and the click listener compare the type against these with equals. A type
     * matching none keeps the layout's default texts, and its button does nothing.
     */
    public static final String TYPE_YP = "yp";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_FORUM = "forum";

    public static final String TYPE_SHOP = "shop";
    public static final String TYPE_SHOP_SHANGOU = "shop_shangou";
    public static final String TYPE_SHOP_TUANGOU = "shop_tuangou";
    /**
     * Must not be null, because the constructor calls type.equals on it.
     */
    public String type;
    public View rootView;

    public Context context;
    public TextView subtitleView;

    /**
     * Each field holds the animation last loaded for one step of the loop, so refresh can cancel
     * it and remove its listener. A field is still null if its step never ran.
     */
    public Animation fadeOutTitle;
    public Animation fadeInTitle;
    public Animation fadeInSub;
    public Animation fadeOutSub;

    /**
     * Shows the count text. It stays GONE until step 2 of the loop makes it visible.
     */
    public TextView extraView;
    public String pendingCount = "0";


    public View getRootView() {
        return rootView;
    }

    /**
     * When true, handleMessage returns at once and the pending message is used up, so the loop
     * halts. Setting it back to false does not restart the loop; a later refresh with a non-zero
     * count does.
     */
    public boolean paused = false;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Message codes form a loop. 0 fades the subtitle out and then sends 2 at once. 2 fades the
     * count in and sends 3 after 4000 ms. 3 fades the count out and then sends 1 at once. 1 fades
     * the subtitle in and sends 0 after 4000 ms. So each text stays on screen for about 4 seconds
     * plus the fade time.
     */
    public Handler animHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 暂停时不再继续轮播
            if (paused) return;
            switch (msg.what) {


                case 0:
                    // 开始淡出
                    fadeOutTitle = AnimationUtils.loadAnimation(context, R.anim.alpha_hide_forum_image);
                    subtitleView.startAnimation(fadeOutTitle);
                    fadeOutTitle.setFillAfter(true);
                    fadeOutTitle.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Sending 2 with no delay makes the count appear right as the subtitle
                            // finishes fading.
                            animHandler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    break;
                case 1:
                    // 数量隐藏动画结束后，重新显示固定副标题
                    // 开始淡入
                    fadeInTitle = AnimationUtils.loadAnimation(context, R.anim.alpha_show_forum_image);
                    subtitleView.startAnimation(fadeInTitle);
                    fadeInTitle.setFillAfter(true);
                    fadeInTitle.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Closes the loop, so the cycle repeats until messages are removed or
                            // paused is set.
                            animHandler.sendEmptyMessageDelayed(0, 4000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case 2:
                    // 副标题隐藏动画结束后，显示内容数量
                    extraView.setVisibility(View.VISIBLE);
                    // 开始淡入
                    fadeInSub = AnimationUtils.loadAnimation(context, R.anim.alpha_show_forum_image);
                    extraView.startAnimation(fadeInSub);
                    fadeInSub.setFillAfter(true);
                    fadeInSub.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animHandler.sendEmptyMessageDelayed(3, 4000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
                case 3:
                    // The view stays VISIBLE after this, but fill-after keeps it at the faded-out
                    // state until step 2 fades it back in.
                    fadeOutSub = AnimationUtils.loadAnimation(context, R.anim.alpha_hide_forum_image);
                    extraView.startAnimation(fadeOutSub);
                    fadeOutSub.setFillAfter(true);
                    fadeOutSub.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Sent to the shop screen as the "searchhot" extra. It is empty unless setSearchKeyword is
     * called.
     */
    public String searchKeyword = "";

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public CommonHeadView(Context context, String type) {
        this.context = context;
        this.type = type;
        // Inflated with no parent, so the caller must add getRootView() to its own layout.
        rootView = View.inflate(context, R.layout.home_item_common_head, null);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        subtitleView = rootView.findViewById(R.id.tv_title_small_1);
        extraView = rootView.findViewById(R.id.tv_title_small_2);
        extraView.setVisibility(View.GONE);
        LinearLayout goLayout = rootView.findViewById(R.id.ll_go);
        TextView tvGo = rootView.findViewById(R.id.tv_title_2);
        if (type.equals(TYPE_YP)) {
            titleView.setText("本地服务");
            subtitleView.setText("超过3000商户已入驻");
            tvGo.setText("前往服务");
        } else if (type.equals(TYPE_NEWS)) {
            titleView.setText("热门头条");
            subtitleView.setText("数十万华人都在看");
            tvGo.setText("前往新闻");
        } else if (type.equals(TYPE_FORUM)) {
            titleView.setText("热议话题");
            subtitleView.setText("每分钟都有新话题");
            tvGo.setText("前往论坛");
        } else if (type.equals(TYPE_SHOP)) {
            titleView.setText("大温点评");
            subtitleView.setText("大温吃喝玩乐点评首选");
            tvGo.setText("前往点评");
        } else if (type.equals(TYPE_SHOP_SHANGOU)) {
            titleView.setText("闪购点单");
            subtitleView.setText("便捷又实惠");
            tvGo.setText("前往闪购");
        } else if (type.equals(TYPE_SHOP_TUANGOU)) {
            titleView.setText("团购优惠");
            subtitleView.setText("低至1折");
            tvGo.setText("更多优惠");
        }
        // The listener reads type and searchKeyword when the button is clicked. A keyword set
        // after construction is therefore still used.
        goLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type.equals(TYPE_YP)) {
                    context.startActivity(new Intent(context, LifeServiceAct.class));
                } else if (type.equals(TYPE_NEWS)) {
                    context.startActivity(new Intent(context, InfoIndex.class));
                } else if (type.equals(TYPE_FORUM)) {
                    context.startActivity(new Intent(context, ForumHome.class));
                } else if (type.equals(TYPE_SHOP)) {
                    context.startActivity(new Intent(context, ShopHome.class).putExtra("searchhot", searchKeyword));
                } else if (type.equals(TYPE_SHOP_SHANGOU)) {
                    // Switches the tab in the running TabHostAct instead of starting a new
                    // activity. It does nothing when no instance is set.
                    if (TabHostAct.instance != null) {
                        TabHostAct.instance.switchToShopTab();
                    }
                } else if (type.equals(TYPE_SHOP_TUANGOU)) {
                    context.startActivity(new Intent(context, TuangouHome.class));
                }
            }
        });
    }

    /**
     * Removes every queued step code, so that a repeated call does not leave a second loop running
     * next to the new one.
     */
    public void refresh(String count) {
        animHandler.removeMessages(0);
        animHandler.removeMessages(1);
        animHandler.removeMessages(2);
        animHandler.removeMessages(3);
        // Clears and cancels any running fades and removes their listeners before resetting
        // visibility.
        subtitleView.clearAnimation();
        extraView.clearAnimation();
        if (fadeOutTitle != null) {
            fadeOutTitle.cancel();
            fadeOutTitle.setAnimationListener(null);
        }
        if (fadeInTitle != null) {
            fadeInTitle.cancel();
            fadeInTitle.setAnimationListener(null);
        }
        if (fadeInSub != null) {
            fadeInSub.cancel();
            fadeInSub.setAnimationListener(null);
        }
        if (fadeOutSub != null) {
            fadeOutSub.cancel();
            fadeOutSub.setAnimationListener(null);
        }
        // This is the resting state: subtitle shown, count hidden. It is also the final state when
        // no loop is started.
        subtitleView.setVisibility(View.VISIBLE);
        extraView.setVisibility(View.GONE);
        // Only news and forum get a count text. For example, count "12" on the forum type gives
        // "今日有12条新帖" and the loop starts. A count of "0" or a blank one leaves the header static.
        if (AppUtils.isNotBlank(count) && !count.equals("0")) {
            if (type.equals(TYPE_NEWS)) {
                extraView.setText("过去24hr有" + count  + "条新闻");
            } else if (type.equals(TYPE_FORUM)) {
                extraView.setText("今日有" + count  + "条新帖");
            }
            scheduleNextFlip();
        }
    }


    /**
     * The first fade-out starts 4000 ms after this call.
     */
    public final void scheduleNextFlip() {
        animHandler.sendEmptyMessageDelayed(0, 1000 * 4);
    }

}
