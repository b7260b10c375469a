/*
 * Offers a list of map apps and, on a tap, launches the chosen one with an intent that carries the
 * stored destination address. The constructor builds one row per MapAppInfo, and each row gets its
 * own click listener that captures that app. Three package names are recognised, and each gets its
 * own URI format with the URI-encoded address. The popup covers the whole window and is shown at
 * the top of the activity's decor view by toggle. It dismisses on cancel, after a row tap, or
 * through the root layout.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.List;

import app.model.MapAppInfo;
import util.AppUtils;

public class MapChooserPopup extends PopupWindow implements OnClickListener {

    public Activity activity;// 上下文对象

    public RelativeLayout rootLayout;// pop窗口布局
    public LinearLayout cancelLayout, mapList;
    public View rootView;

    /**
     * Rows are built once, in the constructor, so changing items afterwards has no visible effect.
     * The address field, in contrast, is read when a row is tapped, so a later change to it is
     * used.
     */
    public List<MapAppInfo> items = new ArrayList<>();
    public String address = "";

    public MapChooserPopup(Activity activity, List<MapAppInfo> items, String address) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rootView = inflater.inflate(R.layout.popupwindow_choose_map, null);
        this.items = items;
        this.address = address;
        int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        int w = activity.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(rootView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        setAnimationStyle(0);
        this.update();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);

        rootLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_root);
        rootLayout.setOnClickListener(this);

        LinearLayout title = (LinearLayout) rootView.findViewById(R.id.ll_title);
        // The title bar gets this popup as its listener, so taps on it are consumed and never
        // reach the root layout's toggle. onClick has no case for its id, so such a tap does
        // nothing.
        title.setOnClickListener(this);

        mapList = (LinearLayout) this.rootView.findViewById(R.id.ll_map_list);
        // Cleared first, so the list holds only rows built from items, whatever the layout file
        // contains.
        mapList.removeAllViews();
        // When AppUtils reports the list as empty, no rows are added, but the popup can still show
        // with its cancel row.
        if (AppUtils.isListNotEmpty(items)) {
            int len = items.size();
            for (int i = 0; i < len; i++) {
                // Declared final so each row's listener keeps the app from its own loop iteration.
                final MapAppInfo mapApp = items.get(i);
                View mapItemView = View.inflate(activity, R.layout.choose_map_item, null);
                TextView tvTitle = (TextView) mapItemView.findViewById(R.id.tv_title);
                tvTitle.setText(mapApp.getName());

                mapList.addView(mapItemView);
                mapItemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String packName = mapApp.getPackageName();
                        // A package name that matches none of the three branches launches nothing,
                        // but the popup still dismisses below.
                        if (packName.equals("com.google.android.apps.maps")) {
                            // The address is URI-encoded before it is appended.
                            Uri mURI = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                            // setPackage limits resolution to that one app, so the geo query is
                            // not offered to other handlers.
                            Intent mIntent = new Intent("android.intent.action.VIEW", mURI);
                            mIntent.setPackage("com.google.android.apps.maps");
                            activity.startActivity(mIntent);

                        } else if (packName.equals("com.autonavi.minimap")) {
                            // Route-planning URI with the encoded address as the destination. For
                            // example, a space in the address becomes %20, so the value stays a
                            // single query parameter.
                            Uri uri = Uri.parse("amapuri://route/plan/?dname=" + Uri.encode(address));
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            intent.setPackage("com.autonavi.minimap");
                            activity.startActivity(intent);

                        } else if (packName.equals("com.baidu.BaiduMap")) {
                            // This intent gets data only, with neither an action nor a target
                            // package, unlike the two branches above.
                            Intent i1 = new Intent();
                            String uriString = "baidumap://map/direction?" + "destination=" + Uri.encode(address);
                            i1.setData(Uri.parse(uriString));
                            activity.startActivity(i1);

                        }

                        // Runs after whichever branch was taken, including none, so every row tap
                        // closes the popup.
                        dismiss();
                    }
                });
            }
        }

        cancelLayout = (LinearLayout) rootView.findViewById(R.id.ll_cancel);
        cancelLayout.setOnClickListener(this);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Anchored to the decor view at Gravity.TOP. With match-parent size, the popup covers the
     * activity's window.
     */
    public void toggle() {
        if (!this.isShowing()) {
            this.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
            this.dismiss();
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                // The root can only be tapped while the popup is showing, so toggle here always
                // acts as dismiss.
                this.toggle();
                break;
            case R.id.ll_cancel:
                this.dismiss();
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
