package com.selmevia.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.MyApplication;
import com.umeng.analytics.MobclickAgent;

import app.model.ShopTimeSlot;
import app.popup.AreaChooserPopup;
import model.ActivityHelper;
import util.AppUtils;

import java.util.ArrayList;

/**
 * Opening hours of the shop being added. PostShopActivity_Two starts it with its shopTimeList (the
 * "shopTimeList" extra); each entry is one row here: the week days it covers, its kind (one period,
 * two periods, open 24 hours) and its times, picked from timeNames through AreaChooserPopup
 * (type post_shop_time_hour, which calls setAreaForRow with the tapped time field). Saving hands a
 * new list back through PostShopActivity_Two.refreshShopTimes and closes the screen; leaving
 * without saving changes nothing there. Child i of timeLayout and entry i of slotList always
 * describe the same row.
 */
public class ShopAddTimeAct extends BaseFragment implements View.OnClickListener {
    public static ShopAddTimeAct instance;
    /** Index i of ShopTimeSlot.openDays is this day. */
    public static final String[] weekDayNames = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /** The kinds of a row, by ShopTimeSlot type. */
    public static final String[] typeNames = {"单次营业", "多次营业", "24小时营业"};
    /** The times offered by the time chooser: every half hour of the day. */
    public static final String[] timeNames = new String[48];

    static {
        for (int i = 0; i < 48; i++) {
            timeNames[i] = String.format("%02d:%02d", i / 2, (i % 2) * 30);
        }
    }

    public static final int[] weekDayIds = {R.id.tv_week_1, R.id.tv_week_2, R.id.tv_week_3,
            R.id.tv_week_4, R.id.tv_week_5, R.id.tv_week_6, R.id.tv_week_7};
    public static final int[] typeIds = {R.id.tv_type_once, R.id.tv_type_twice, R.id.tv_type_allday};

    public MyApplication app;
    public RelativeLayout btnLeft;
    public TextView tvTitle;
    public LinearLayout timeLayout;
    public TextView tvAddTime;
    public TextView tvSaveTime;
    public ArrayList<ShopTimeSlot> slotList = new ArrayList<ShopTimeSlot>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restored from saved state, none of the setup below runs.
        if (savedInstanceState != null) {
            return;
        }
        instance = this;
        setContentView(R.layout.act_shop_add_time);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity(this);
        setImmersionBarConfig(activityHelper);
        app = MyApplication.getInstance();
        app.addActivity(this);

        initViews();
        Intent intent = getIntent();
        ArrayList<ShopTimeSlot> passed = (ArrayList<ShopTimeSlot>) intent.getSerializableExtra("shopTimeList");
        // The rows edit copies, so the caller's list changes only when the hours are saved.
        if (AppUtils.isListNotEmpty(passed)) {
            int size = passed.size();
            for (int i = 0; i < size; i++) {
                addTimeRow(copySlot(passed.get(i)));
            }
        } else {
            addTimeRow(new ShopTimeSlot());
        }
    }

    public final void initViews() {
        btnLeft = (RelativeLayout) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("营业时间");
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);
        tvAddTime = (TextView) findViewById(R.id.tv_add_time);
        tvAddTime.setOnClickListener(this);
        tvSaveTime = (TextView) findViewById(R.id.tv_save_time);
        tvSaveTime.setOnClickListener(this);
    }

    public static ShopTimeSlot copySlot(ShopTimeSlot slot) {
        ShopTimeSlot copy = new ShopTimeSlot();
        copy.setType(slot.getType());
        String[] days = new String[7];
        String[] openDays = slot.getOpenDays();
        for (int n = 0; n < 7; n++) {
            days[n] = (openDays != null && n < openDays.length && "1".equals(openDays[n])) ? "1" : "0";
        }
        copy.setOpenDays(days);
        copy.setStartTime(slot.getStartTime());
        copy.setEndTime(slot.getEndTime());
        copy.setSecondStartTime(slot.getSecondStartTime());
        copy.setSecondEndTime(slot.getSecondEndTime());
        return copy;
    }

    /**
     * Inflates one row for slot and appends both. Day and kind buttons toggle the slot; the time
     * fields open the time chooser with the field as its anchor.
     */
    public void addTimeRow(final ShopTimeSlot slot) {
        final View row = View.inflate(this, R.layout.shop_add_time_item, null);
        slotList.add(slot);
        timeLayout.addView(row);
        for (int n = 0; n < 7; n++) {
            final int day = n;
            TextView tvDay = (TextView) row.findViewById(weekDayIds[n]);
            tvDay.setText(weekDayNames[n]);
            tvDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] openDays = slot.getOpenDays();
                    openDays[day] = openDays[day].equals("1") ? "0" : "1";
                    refreshRow(row, slot);
                }
            });
        }
        for (int t = 0; t < 3; t++) {
            final int type = t;
            TextView tvType = (TextView) row.findViewById(typeIds[t]);
            tvType.setText(typeNames[t]);
            tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slot.setType(type);
                    refreshRow(row, slot);
                }
            });
        }
        int[] timeIds = {R.id.tv_start_time, R.id.tv_end_time, R.id.tv_second_start_time, R.id.tv_second_end_time};
        for (int id : timeIds) {
            final TextView tvTime = (TextView) row.findViewById(id);
            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AreaChooserPopup popup = new AreaChooserPopup(ShopAddTimeAct.this, timeNames,
                            AreaChooserPopup.typePostShopTimeHour, tvTime);
                    popup.toggle(timeLayout);
                }
            });
        }
        TextView tvDelete = (TextView) row.findViewById(R.id.tv_delete_time);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = timeLayout.indexOfChild(row);
                if (index != -1) {
                    timeLayout.removeViewAt(index);
                    slotList.remove(index);
                    refreshDeleteButtons();
                }
            }
        });
        refreshRow(row, slot);
        refreshDeleteButtons();
    }

    /** Shows a row as its slot holds it: chosen days and kind marked, the times its kind needs. */
    public void refreshRow(View row, ShopTimeSlot slot) {
        String[] openDays = slot.getOpenDays();
        for (int n = 0; n < 7; n++) {
            TextView tvDay = (TextView) row.findViewById(weekDayIds[n]);
            boolean open = openDays[n].equals("1");
            tvDay.setBackgroundResource(open ? R.drawable.post_shop_choose_yes : R.drawable.post_shop_choose_no);
            tvDay.setTextColor(open ? 0xffffffff : 0xff333333);
        }
        for (int t = 0; t < 3; t++) {
            TextView tvType = (TextView) row.findViewById(typeIds[t]);
            boolean chosen = slot.getType() == t;
            tvType.setBackgroundResource(chosen ? R.drawable.post_shop_choose_yes : R.drawable.post_shop_choose_no);
            tvType.setTextColor(chosen ? 0xffffffff : 0xff333333);
        }
        row.findViewById(R.id.ll_first_time).setVisibility(slot.getType() == 2 ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.ll_second_time).setVisibility(slot.getType() == 1 ? View.VISIBLE : View.GONE);
        showTime((TextView) row.findViewById(R.id.tv_start_time), slot.getStartTime(), "开始时间");
        showTime((TextView) row.findViewById(R.id.tv_end_time), slot.getEndTime(), "结束时间");
        showTime((TextView) row.findViewById(R.id.tv_second_start_time), slot.getSecondStartTime(), "开始时间");
        showTime((TextView) row.findViewById(R.id.tv_second_end_time), slot.getSecondEndTime(), "结束时间");
    }

    public void showTime(TextView tv, String time, String hint) {
        if (AppUtils.isNotBlank(time)) {
            tv.setText(time);
            tv.setTextColor(0xff333333);
        } else {
            tv.setText(hint);
            tv.setTextColor(0xffb3b3b3);
        }
    }

    /** The only row left cannot be deleted. */
    public void refreshDeleteButtons() {
        int size = timeLayout.getChildCount();
        for (int i = 0; i < size; i++) {
            timeLayout.getChildAt(i).findViewById(R.id.tv_delete_time)
                    .setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The time chooser's answer: timeNames[index] goes into the field that opened it (anchor) and
     * into the matching time of that field's row.
     */
    public void setAreaForRow(int index, View anchor) {
        if (index < 0 || index >= timeNames.length) {
            return;
        }
        for (int i = 0; i < timeLayout.getChildCount(); i++) {
            View row = timeLayout.getChildAt(i);
            if (row.findViewById(anchor.getId()) != anchor) {
                continue;
            }
            ShopTimeSlot slot = slotList.get(i);
            String time = timeNames[index];
            int id = anchor.getId();
            if (id == R.id.tv_start_time) {
                slot.setStartTime(time);
            } else if (id == R.id.tv_end_time) {
                slot.setEndTime(time);
            } else if (id == R.id.tv_second_start_time) {
                slot.setSecondStartTime(time);
            } else if (id == R.id.tv_second_end_time) {
                slot.setSecondEndTime(time);
            }
            refreshRow(row, slot);
            break;
        }
    }

    /**
     * Checks every row (a day chosen, the times its kind needs), then hands a new list to
     * PostShopActivity_Two, which copies it into its own list. A row left untouched (no day, no
     * time, first kind) is dropped.
     */
    public final void saveTimes() {
        ArrayList<ShopTimeSlot> result = new ArrayList<ShopTimeSlot>();
        int size = slotList.size();
        for (int i = 0; i < size; i++) {
            ShopTimeSlot slot = slotList.get(i);
            boolean anyDay = false;
            for (String d : slot.getOpenDays()) {
                if (d.equals("1")) {
                    anyDay = true;
                }
            }
            boolean anyTime = AppUtils.isNotBlank(slot.getStartTime()) || AppUtils.isNotBlank(slot.getEndTime());
            if (!anyDay && !anyTime && slot.getType() == 0) {
                continue;
            }
            if (!anyDay) {
                navigateTo("请选择营业日");
                return;
            }
            if (slot.getType() != 2 && (!AppUtils.isNotBlank(slot.getStartTime())
                    || !AppUtils.isNotBlank(slot.getEndTime()))) {
                navigateTo("请选择营业时间");
                return;
            }
            if (slot.getType() == 1 && (!AppUtils.isNotBlank(slot.getSecondStartTime())
                    || !AppUtils.isNotBlank(slot.getSecondEndTime()))) {
                navigateTo("请选择第二个营业时段");
                return;
            }
            result.add(copySlot(slot));
        }
        if (PostShopActivity_Two.instance != null) {
            PostShopActivity_Two.instance.refreshShopTimes(result);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_add_time:
                addTimeRow(new ShopTimeSlot());
                break;
            case R.id.tv_save_time:
                saveTimes();
                break;
        }
    }

    @Override
    public void finish() {
        MyApplication.getInstance().removeActivity(ShopAddTimeAct.class);
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
